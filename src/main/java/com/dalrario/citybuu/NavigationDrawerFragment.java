/*
 * Drives a side drawer that shows either the signed-in user's own profile, with an editable photo,
 * details text and social-link toggles, or a read-only card for a selected place or another user.
 * setUpDrawer fills the drawer for the current Parse user. setUpDrawerForFoursquare and
 * setUpDrawerForParse fill it for an Item, open it and load a missing picture in the background,
 * and the close listener built in setUp brings back the own-profile view. The host must call setUp
 * before the drawer is opened, and onCreateView builds the view and initialises Parse. A photo
 * change passes through onActivityResult twice: first picker and EXIF rotation, then crop and
 * upload.
 */
package com.dalrario.citybuu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.DataAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.soundcloud.android.crop.Crop;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.LinkedInApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * The public setUp, setUpDrawer* and set* methods are the host's entry points. Lifecycle callbacks
 * and async callbacks share the fields below, so several of them hold state from one step of a
 * flow until the next.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Root of the inflated drawer layout. Every view lookup in this class goes through it, so it
     * must not be used before onCreateView has run.
     */
    private ScrollView mDrawerScrollView;
    
    /**
     * One dialog shared by the Facebook, Twitter, LinkedIn and photo-upload flows. Each flow
     * replaces it with a new instance, and dismissProgress closes whichever one is current.
     */
    ProgressDialog progress;

    /**
     * Supplied by the host through setUp. Until then it is null, and isDrawerOpen reports false.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Built in setUp and given the new configuration in onConfigurationChanged, which therefore
     * needs setUp to have run first.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Starts true, is cleared in onAttach and is set again in onDetach. Async callbacks test it
     * before they call getActivity() or getResources(), which need an attached fragment.
     */
    boolean isDetached = true;

    /**
     * Request code for the image-source chooser. onActivityResult uses it to tell the picker's
     * result apart from the crop result.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Holds the full-size photo between decoding, rotation, crop and upload, and is recycled
     * before a new one is decoded.
     */
    Bitmap bitmap;
    Bitmap croppedBitmap;

    /**
     * Refreshed in onResume so that it stays bound to the current host activity. The Facebook
     * login and onActivityResult both use it.
     */
    SimpleFacebook mSimpleFacebook;

    /**
     * Carries the image location from one step of the photo flow to the next: the camera target,
     * then the picked or rotated image, then the crop result.
     */
    public Uri outputFileUri;

    /**
     * The external-storage file that the camera writes to and that the rotated image is saved
     * over. It is deleted once the crop result has been uploaded.
     */
    File tempCameraImageFile;

    /**
     * Looked up in onCreateView. Its click starts the Twitter login, and its onActivityResult gets
     * every result so that login can finish.
     */
    TwitterLoginButton twitterLoginButton;

    /**
     * The second step of Facebook linking. Once login succeeds, the profile ID is saved on the
     * Parse user. Every failure path turns the Facebook toggle off, shows an error toast and
     * closes the progress dialog, but only while the fragment is attached.
     */
    OnProfileListener onProfileListener = new OnProfileListener() {

        @Override
        public void onComplete(Profile profile) {
            Log.i("TAGTAG - FACEBOOK", "My username is = " + profile.getId());
            // Two fields are stored, facebookEnabled and facebookID, and they are saved together
            // in a single saveInBackground call.
            ParseUser puser = ParseUser.getCurrentUser();
            puser.put("facebookEnabled", true);
            puser.put("facebookID", profile.getId());
            puser.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // On success the progress dialog is closed even if the fragment has been
                    // detached. On failure the toggle is reset as well, but only when the fragment
                    // is attached.
                    if(e == null)dismissProgress();
                    else {
                        if(!isDetached)
                        {
                            Toast.makeText(getActivity(), getResources().getString(R.string.a_problem_occured), Toast.LENGTH_LONG).show();
                            ToggleButton faceToggle = (ToggleButton) mDrawerScrollView.findViewById(R.id.toggleFace);
                            faceToggle.setChecked(false);
                            dismissProgress();
                        }
                    }
                }
            });
        }

        @Override
        public void onFail(String reason) {
            // The superclass handler runs first, then the UI is reset. The log line comes last, so
            // a detached fragment logs nothing.
            super.onFail(reason);
            if(!isDetached)
            {
                Toast.makeText(getActivity(), getResources().getString(R.string.a_problem_occured), Toast.LENGTH_LONG).show();
                ToggleButton faceToggle = (ToggleButton) mDrawerScrollView.findViewById(R.id.toggleFace);
                faceToggle.setChecked(false);
                dismissProgress();
                Log.d("TAGTAG - FACEBOOK - fail - read", reason);
            }
        }

        @Override
        public void onException(Throwable throwable) {
            super.onException(throwable);
            if(!isDetached)
            {
                Toast.makeText(getActivity(), getResources().getString(R.string.a_problem_occured), Toast.LENGTH_LONG).show();
                ToggleButton faceToggle = (ToggleButton) mDrawerScrollView.findViewById(R.id.toggleFace);
                faceToggle.setChecked(false);
                dismissProgress();
                Log.d("TAGTAG - FACEBOOK - exception - read", throwable.getMessage());
            }
        }

        // Only logs. The progress dialog shown by performFacebookLogin stays up until the profile
        // callback ends.
        @Override
        public void onThinking() {
            super.onThinking();
            Log.i("TAGTAG - FACEBOOK - thinking - read", "");
        }

    };

    /**
     * The first step of Facebook linking, started by performFacebookLogin. A successful login does
     * not update the toggle or the dialog by itself. It only requests the profile, and
     * onProfileListener finishes the work.
     */
    OnLoginListener onLoginListener = new OnLoginListener() {

        @Override
        public void onLogin() {
            // Only the ID property is requested, because the ID is the only field
            // onProfileListener stores.
            Profile.Properties properties = new Profile.Properties.Builder()
                    .add(Profile.Properties.ID)
                    .build();
            mSimpleFacebook.getProfile(properties, onProfileListener);
            Log.i("TAGTAG - FACEBOOK", "Logged in");
        }

        // Declining the requested permissions is treated the same way as a failed login: the
        // toggle goes off, a toast is shown and the dialog closes.
        @Override
        public void onNotAcceptingPermissions(Permission.Type type) {
            Log.w("TAGTAG - FACEBOOK", String.format("You didn't accept %s permissions", type.name()));
            if(!isDetached)
            {
                Toast.makeText(getActivity(), getResources().getString(R.string.a_problem_occured), Toast.LENGTH_LONG).show();
                ToggleButton faceToggle = (ToggleButton) mDrawerScrollView.findViewById(R.id.toggleFace);
                faceToggle.setChecked(false);
                dismissProgress();
            }
        }

        @Override
        public void onFail(String s) {
            Log.i("TAGTAG - FACEBOOK - fail - login", s);
            if(!isDetached)
            {
                Toast.makeText(getActivity(), getResources().getString(R.string.a_problem_occured), Toast.LENGTH_LONG).show();
                ToggleButton faceToggle = (ToggleButton) mDrawerScrollView.findViewById(R.id.toggleFace);
                faceToggle.setChecked(false);
                dismissProgress();
            }
        }

        @Override
        public void onException(Throwable throwable) {
            Log.i("TAGTAG - FACEBOOK - exception - login", throwable.getMessage());
            if(!isDetached)
            {
                Toast.makeText(getActivity(), getResources().getString(R.string.a_problem_occured), Toast.LENGTH_LONG).show();
                ToggleButton faceToggle = (ToggleButton) mDrawerScrollView.findViewById(R.id.toggleFace);
                faceToggle.setChecked(false);
                dismissProgress();
            }
        }

        @Override
        public void onThinking() {
            Log.i("TAGTAG - FACEBOOK - thinking - login", "");
        }


    };

    /**
     * An ExifInterface orientation constant read from the picked image. It selects the rotation
     * applied before cropping.
     */
    int exifOrientation = 0;

    /**
     * The crop output file in app-private storage, made by doCrop and read back and deleted when
     * the crop result arrives.
     */
    File tempFile = null;

    /**
     * False while the drawer shows a place or another user. The profile picture opens the image
     * picker only when this is true, and closing the drawer while it is false rebuilds the
     * own-profile view.
     */
    boolean isCurrentUser = true;

    /**
     * Marker name for the route screen, taken from the last place shown.
     */
    String nameForRotaCiz = "";
    /**
     * -1 here, or in lonForRotaCiz, means no route target. The route button's click does nothing
     * while either is -1.
     */
    double latForRotaCiz = -1;
    double lonForRotaCiz = -1;

    /**
     * The Item the drawer currently shows, or null for the own profile. Late image responses
     * compare their item's id with this one and are dropped if the drawer has moved on. For
     * example, open A, then B: A's picture arrives, lastItem.id is B, and A's picture is ignored.
     */
    Item lastItem = null;

    /**
     * Set from outside through these public fields. -1 means no known position, which keeps the
     * route button from doing anything.
     */
    public double currentLat = -1;
    public double currentLng = -1;

    /**
     * Receiver of the new small picture after a crop. parentMainPage is tried first and
     * parentNeVar only if it is null. The route button also calls parentNeVar directly.
     */
    public neVar parentNeVar = null;
    public MainPage parentMainPage = null;

    /**
     * Checks only length and first character; the input field already limits entry to digits.
     * "5551234567" (10) passes, "05551234567" (11, leading 0) passes, "15551234567" (11, leading
     * 1) fails, and "555" fails.
     */
    private boolean isGSMValid(String gsmNeu)
    {
        Log.d("TAGTAG", "Gsm: " + gsmNeu);

        if(gsmNeu.length() != 10 && gsmNeu.length() != 11) return false;

        if(gsmNeu.length() == 11 && gsmNeu.charAt(0) != '0') return false;
        return true;
    }

    /**
     * Does nothing when no dialog has been created yet or the current one is already closed, so
     * every flow can call it at any exit without keeping track.
     */
    public void dismissProgress()
    {
        if(progress != null && progress.isShowing())
        {
            progress.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh instance is fetched here so that login and onActivityResult use one bound to the
        // current activity. Both assume onResume has already run.
        mSimpleFacebook = SimpleFacebook.getInstance(getActivity());
    }

    /**
     * Handles two request codes in turn. REQUEST_CODE brings the chosen photo, which is rotated
     * and handed to the crop screen. Crop.REQUEST_CROP brings the square crop, which is shown,
     * cached on disk and uploaded. Any other code only goes to the two login helpers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Every result first goes to the Facebook and Twitter login helpers, because their login
        // screens report back through this same callback.
        mSimpleFacebook.onActivityResult(getActivity(), requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        twitterLoginButton.onActivityResult(requestCode, resultCode, data);
        // Crop result. tempFile was created by doCrop and now holds the square image.
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            try {
                // The dialog stays up until the Parse save callback finishes. It may also never
                // close if decoding or reading throws an IOException, because those catch blocks
                // only print the error.
                progress = new ProgressDialog(getActivity());
                progress.setTitle(getString(R.string.ProgressDialog_Title));
                progress.setMessage(getString(R.string.ProgressDialog_Text));
                progress.setCanceledOnTouchOutside(false);
                progress.show();
                // The previous bitmap, if any, is recycled before the field is overwritten.
                if(bitmap != null) bitmap.recycle();
                outputFileUri = Uri.fromFile(tempFile);
                InputStream stream = getActivity().getContentResolver().openInputStream(outputFileUri);
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                // The crop is passed through bitmapStuff.getCroppedBitmap before it is shown and
                // sent to the parent screen. The disk cache and the upload use the uncropped
                // bitmap.
                croppedBitmap = bitmapStuff.getCroppedBitmap(bitmap);
                ImageView profImg = (ImageView) mDrawerScrollView.findViewById(R.id.userImageView);
                profImg.setImageBitmap(croppedBitmap);

                // At most one parent is notified. MainPage takes precedence when both are set.
                if(parentMainPage != null) parentMainPage.smallPicChanged(croppedBitmap);
                else if(parentNeVar != null)parentNeVar.smallPicChanged(croppedBitmap);
                
                // bunlar disk
                final String fname = "1";
                // The full-quality PNG goes to private file "1", which setUpDrawer reads back to
                // show the user's picture without downloading it.
                FileOutputStream fos = null;
                try {
                        fos = getActivity().openFileOutput(fname, Context.MODE_PRIVATE);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                } catch (IOException e) {
                        e.printStackTrace();
                }
                
                // A second PNG encoding, this time into memory, supplies the bytes for the Parse
                // file stored under the user's imageFile key.
                ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream2);
                byte[] byteArray = stream2.toByteArray();
                // Create the ParseFile
                ParseFile file = new ParseFile("userimage.png", byteArray);
                ParseUser currentuser = ParseUser.getCurrentUser();
                currentuser.put("imageFile", file);
                // The upload runs in the background. The dialog closes on success, and on failure
                // the error is logged and a toast is shown if the fragment is still attached.
                currentuser.saveInBackground(new SaveCallback(){
                    @Override
                    public void done(ParseException e){
                        if(e==null)dismissProgress();
                        else {
                            Log.d("TAGTAG", e.getMessage());
                            if(!isDetached)Toast.makeText(getActivity().getApplicationContext(), getString(R.string.unable_to_connect_error), Toast.LENGTH_LONG).show();
                            dismissProgress();
                        }
                    }
                });
                
                // Recycled only after both PNG encodings have read it. The ImageView and the
                // parent show croppedBitmap.
                if(bitmap != null)bitmap.recycle();
    
                // Both working files are removed. The private file "1" written above is kept.
                if(tempFile != null)tempFile.delete();
                if(tempCameraImageFile != null)tempCameraImageFile.delete();
            }
            catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }

        if (resultCode == Activity.RESULT_OK) {

            Uri selectedImageUri;

            // Picker result, started from openImageIntent.
            if(requestCode == REQUEST_CODE) // watch request code
            {
                boolean isCamera;
                // A null result Intent, or one whose action is ACTION_IMAGE_CAPTURE, is taken to
                // be a camera shot already written to outputFileUri. Anything else is a picked
                // content Uri taken from data.
                if(data == null)isCamera = true;
                else
                {
                    final String action = data.getAction();
                    if(action == null) isCamera = false;
                    else isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }

                if(isCamera)
                {
                    selectedImageUri = outputFileUri;
                }
                else
                {
                    selectedImageUri = data.getData();
                    outputFileUri = data.getData();
                }

                // Two path candidates: the raw Uri path and the MediaStore DATA column. The
                // MediaStore one wins when getPath finds it, and it is needed because
                // ExifInterface and File take file-system paths, not content Uris.
                String filemanagerstring = selectedImageUri.getPath();
                String selectedImagePath = getPath(selectedImageUri);

                // Stays empty if both candidates are null. ExifInterface is then given an empty
                // path, and its IOException skips the rotation and the save below.
                String path = "";
                if(selectedImagePath!=null)
                    path = selectedImagePath;
                else if(filemanagerstring!=null)
                    path = filemanagerstring;

                File myFile = null;
                if(selectedImagePath != null)myFile = new File(selectedImagePath);
                else if(filemanagerstring!= null)myFile = new File(filemanagerstring);

                // The orientation is reset before the EXIF read, so a failed read leaves 0 and not
                // the value from the last image.
                exifOrientation = 0;

                // Reads the orientation, decodes the image, rotates it to upright and writes it as
                // PNG to the external file, so that the crop screen gets an upright copy.
                try {
                    // A missing orientation tag yields ORIENTATION_NORMAL, which no case in the
                    // switch matches, so the image is left as it is.
                    ExifInterface ei = new ExifInterface(path);
                    exifOrientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    outputFileUri = Uri.fromFile(myFile);
                    InputStream stream = getActivity().getContentResolver().openInputStream(outputFileUri);
                    bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();

                    // Only the 90, 180 and 270 tags are handled. Mirrored orientations fall
                    // through unchanged.
                    switch (exifOrientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            bitmap = RotateBitmap(bitmap, 90);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            bitmap = RotateBitmap(bitmap, 180);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            bitmap = RotateBitmap(bitmap, 270);
                            break;
                    }

                    // The same external file that openImageIntent gives the camera. A camera shot
                    // is therefore read and then overwritten with its rotated version.
                    File root = new File(Environment
                            .getExternalStorageDirectory()
                            + File.separator);
                    final String fname = "1";
                    tempCameraImageFile = new File(root,fname);
                    // From here on outputFileUri points at the rotated copy, which doCrop passes
                    // to the crop screen.
                    outputFileUri = Uri.fromFile(tempCameraImageFile);

                    OutputStream outStream = getActivity().getContentResolver().openOutputStream(
                            outputFileUri);

                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                    outStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

                // The crop is started even when the block above failed. It then uses whatever
                // outputFileUri was last set to.
                try {
                    doCrop();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the shared progress dialog and starts login. The listeners above close the dialog on
     * every outcome.
     */
    void performFacebookLogin()
    {
        progress = new ProgressDialog(getActivity());
        progress.setTitle(getResources().getString(R.string.ProgressDialog_Title));
        progress.setMessage(getResources().getString(R.string.ProgressDialog_Text));
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        mSimpleFacebook.login(onLoginListener);
    }

    /**
     * Looks up the file-system path of a MediaStore Uri through its DATA column. Returns null when
     * the resolver gives no cursor.
     */
    public String getPath(Uri uri) {
        String path = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);

        if(cursor!=null)
        {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Reads the first row. A query that returns rows gives the path of the first one.
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        }

        return path;
    }

    /**
     * Creates the private output file and launches the square crop screen on outputFileUri. Its
     * result comes back as Crop.REQUEST_CROP.
     */
    private void doCrop() throws IOException {
        // The suffix has no dot, so the file is named like crop123456png. Only this class reads
        // it, through tempFile.
        tempFile = File.createTempFile("crop", "png", getActivity().getFilesDir());
        Uri tempUri = Uri.fromFile(tempFile);
        // Started from the host activity, so the result goes to the activity's onActivityResult.
        new Crop(outputFileUri).output(tempUri).asSquare().start(getActivity());
    }

    /**
     * Returns a new bitmap rotated by angle degrees, with filtering on. The source is neither
     * changed nor recycled. A 400x300 source at 90 gives a 300x400 result, and at 180 it stays
     * 400x300.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Opens one chooser that offers the gallery picker plus one entry for each camera app. All
     * camera entries write to the same external file.
     */
    private void openImageIntent() {

        // Determine Uri of camera image to  save.
        File root = new File(Environment
                .getExternalStorageDirectory()
                + File.separator);
        final String fname = "1";
        tempCameraImageFile = new File(root,fname);
        // Stored before the chooser opens, because a camera result may come back with no Uri and
        // onActivityResult then falls back to this field.
        outputFileUri = Uri.fromFile(tempCameraImageFile);

        // Camera.

        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getActivity().getPackageManager();
        // Each activity able to handle ACTION_IMAGE_CAPTURE gets its own explicit Intent, so the
        // chooser can list them beside the gallery option.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for(ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            // Tells the camera where to write the full-size image.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }

        // Filesystem.

        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of filesystem options.

        final Intent chooserIntent = Intent.createChooser(galleryIntent, getResources().getString(R.string.select_image_source));

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        // Started through the activity with REQUEST_CODE. onActivityResult then takes the camera
        // or picker branch.
        getActivity().startActivityForResult(chooserIntent, REQUEST_CODE);

    }

    /**
     * Shows the signed-in user's own profile. It sets the cached picture, reveals the settings,
     * view count, toggles and editable details, and hides the call and route controls. It does
     * nothing but log when no user is signed in. It also runs after the drawer closes on someone
     * else's card.
     */
    public void setUpDrawer() // for current user
    {
        // Clearing lastItem makes any image request still running for a previously shown item drop
        // its result.
        lastItem = null;
        final ParseUser currentuser = ParseUser.getCurrentUser();

        if(currentuser != null)
        {
            // The cached private file "1" is read only when the user has an uploaded picture. If
            // the file is missing or cannot be decoded, the default avatar is shown instead.
            if(currentuser.getParseFile("imageFile") != null) {
                try {
                    FileInputStream fisImage = getActivity().openFileInput("1");
                    Bitmap bitmap = BitmapFactory.decodeStream(fisImage);
                    fisImage.close();
                    ImageView profImg = (ImageView) mDrawerScrollView.findViewById(R.id.userImageView);
                    if(bitmap != null)
                    {
                        bitmap = bitmapStuff.getCroppedBitmap(bitmap);
                        profImg.setImageBitmap(bitmap);
                    }
                    else {
                        putDefaultImage();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                    putDefaultImage();
                }
            }
            else{
                putDefaultImage();
            }
            // SETTINGS
            FrameLayout settings = (FrameLayout) mDrawerScrollView.findViewById(R.id.ayarlarView);
            // The settings block appears only on the own profile. Both Item views hide it.
            settings.setVisibility(View.VISIBLE);

            FrameLayout gsmFrame = (FrameLayout) mDrawerScrollView.findViewById(R.id.gsmFrame);
            gsmFrame.setVisibility(View.GONE);

            final TextView goruntulenmeSayisi = (TextView) mDrawerScrollView.findViewById(R.id.goruntulenmeSayisiView);
            goruntulenmeSayisi.setVisibility(View.VISIBLE);
            final ImageView gorSayIcon = (ImageView) mDrawerScrollView.findViewById(R.id.goruntulenmeSayisiIcon);
            gorSayIcon.setVisibility(View.VISIBLE);
            // Looks up the user's row in the view-count class. The count is shown only if the
            // lookup succeeds and the fragment is still attached, so the text keeps its old value
            // on failure.
            ParseQuery<ParseObject> gorSayisiQuery = new ParseQuery<ParseObject>("goruntulenmeSayisi");
            gorSayisiQuery.whereEqualTo("userID", currentuser.getObjectId());
            gorSayisiQuery.getFirstInBackground(new GetCallback<ParseObject>(){
                @Override
                public void done(ParseObject object, ParseException e) {
                    if(e==null){
                        if(!isDetached)
                        {
                            goruntulenmeSayisi.setText(getString(R.string.Goruntulenme_Sayisi) + object.get("goruntulenmeSayisi"));
                        }
                    }
                }
            });

            // gsm is captured here and later fills the number dialog of the messaging toggle.
            String name = currentuser.getString("usernameDefault");
            final String gsm = currentuser.getString("GSM");
            TextView tvName = (TextView) mDrawerScrollView.findViewById(R.id.userNameView);
            tvName.setText(name);

            FrameLayout rota_ciz = (FrameLayout) mDrawerScrollView.findViewById(R.id.rotaCizButton);
            // Clearing the route target keeps the route button inert even though the button is
            // hidden.
            latForRotaCiz = -1;
            lonForRotaCiz = -1;
            rota_ciz.setVisibility(View.GONE);

            LinearLayout socialGroup = (LinearLayout) mDrawerScrollView.findViewById(R.id.socialsGroup);
            LinearLayout socialToggles = (LinearLayout) mDrawerScrollView.findViewById(R.id.socialToggles);
            // Own profile: the link toggles are shown and the icon row used for other users is
            // hidden.
            socialGroup.setVisibility(View.GONE);
            socialToggles.setVisibility(View.VISIBLE);

            // facebook
            final ToggleButton faceButton = (ToggleButton) mDrawerScrollView.findViewById(R.id.toggleFace);
            // The cast unboxes the stored value, so the user record must hold a Boolean under this
            // key. The same holds for the three toggles below.
            if((boolean) currentuser.get("facebookEnabled"))
            {
                faceButton.setChecked(true);
            }
            else faceButton.setChecked(false);

            // A ToggleButton has already flipped when its click listener runs, so isChecked() is
            // the state the user asked for. The dialog confirms it: Yes links or unlinks, and No
            // flips the button back.
            faceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Connecting starts the Facebook login. Disconnecting only
                                    // clears the flag, which is saved whenever the network allows.
                                    if(faceButton.isChecked())
                                    {
                                        performFacebookLogin();
                                    }
                                    else
                                    {
                                        ParseUser puser = ParseUser.getCurrentUser();
                                        puser.put("facebookEnabled", false);
                                        puser.saveEventually();
                                        faceButton.setChecked(false);
                                    }
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Undoes the flip that the click already made.
                                    faceButton.setChecked(!faceButton.isChecked());
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // Unchecked after the click means the user is turning the link off, so the
                    // disconnect question is asked.
                    if(!faceButton.isChecked()){
                        builder.setMessage(getString(R.string.Alert_Dialog_Disconnect_Facebook)).setPositiveButton(getString(R.string.Alert_Dialog_Yes), dialogClickListener)
                                .setNegativeButton(getString(R.string.Alert_Dalog_No), dialogClickListener).show();
                    }
                    else{
                        builder.setMessage(getString(R.string.Alert_Dialog_Connect_Facebook)).setPositiveButton(getString(R.string.Alert_Dialog_Yes), dialogClickListener)
                                .setNegativeButton(getString(R.string.Alert_Dalog_No), dialogClickListener).show();
                    }
                }
            });


            // twitter
            final ToggleButton twitterButton = (ToggleButton) mDrawerScrollView.findViewById(R.id.toggleTwitter);
            // Twitter mirrors the Facebook toggle, except that linking goes through
            // twitterLoginButton.
            if((boolean) currentuser.get("twitterEnabled"))
            {
                twitterButton.setChecked(true);
            }
            else twitterButton.setChecked(false);

            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    if(twitterButton.isChecked())
                                    {
                                        progress = new ProgressDialog(getActivity());
                                        progress.setTitle(getResources().getString(R.string.ProgressDialog_Title));
                                        progress.setMessage(getResources().getString(R.string.ProgressDialog_Text));
                                        progress.setCanceledOnTouchOutside(false);
                                        progress.show();

                                        // The callback is set just before the click, so each
                                        // attempt gets a callback that sees this toggle. The
                                        // result arrives through onActivityResult, which forwards
                                        // it to the button.
                                        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
                                            @Override
                                            public void success(Result<TwitterSession> result) {
                                                Log.d("TAGTAG - Twitter - success", result.data.getUserName());
                                                ParseUser puser = ParseUser.getCurrentUser();
                                                puser.put("twitterEnabled", true);
                                                puser.put("twitterUserName", result.data.getUserName());
                                                // twitterEnabled and twitterUserName are saved
                                                // together with saveEventually, so the change is
                                                // kept and sent later if offline.
                                                puser.saveEventually();
                                                if(!isDetached)
                                                {
                                                    twitterButton.setChecked(true);
                                                    dismissProgress();
                                                }
                                            }

                                            @Override
                                            public void failure(TwitterException exception) {
                                                Log.d("TAGTAG - Twitter - failure", exception.getMessage());
                                                if(!isDetached)twitterButton.setChecked(false);
                                                dismissProgress();
                                            }
                                        });

                                        // A programmatic click starts the same Twitter sign-in
                                        // that a tap on the library button would.
                                        twitterLoginButton.performClick();

                                    }
                                    else
                                    {
                                        ParseUser puser = ParseUser.getCurrentUser();
                                        puser.put("twitterEnabled", false);
                                        puser.saveEventually();
                                        if(!isDetached)twitterButton.setChecked(false);
                                    }
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Flips the button back to its state before the click, but
                                    // only while the fragment is attached.
                                    if(!isDetached)twitterButton.setChecked(!twitterButton.isChecked());
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    if(!twitterButton.isChecked()){
                        builder.setMessage(getString(R.string.Alert_Dialog_Disconnect_Twitter)).setPositiveButton(getString(R.string.Alert_Dialog_Yes), dialogClickListener)
                                .setNegativeButton(getString(R.string.Alert_Dalog_No), dialogClickListener).show();
                    }
                    else{
                        builder.setMessage(getString(R.string.Alert_Dialog_Connect_Twitter)).setPositiveButton(getString(R.string.Alert_Dialog_Yes), dialogClickListener)
                                .setNegativeButton(getString(R.string.Alert_Dalog_No), dialogClickListener).show();
                    }
                }
            });


            // linkedIn
            final ToggleButton linkedInButton = (ToggleButton) mDrawerScrollView.findViewById(R.id.toggleLinkedIn);
            // LinkedIn linking uses scribe OAuth 1.0a: request token, browser authorization, a
            // typed verifier, access token, then one signed profile request.
            if((boolean) currentuser.get("linkedinEnabled"))
            {
                linkedInButton.setChecked(true);
            }
            else linkedInButton.setChecked(false);

            linkedInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    if(linkedInButton.isChecked())
                                    {

                                        progress = new ProgressDialog(getActivity());
                                        progress.setTitle(getResources().getString(R.string.ProgressDialog_Title));
                                        progress.setMessage(getResources().getString(R.string.ProgressDialog_Text));
                                        progress.setCanceledOnTouchOutside(false);
                                        progress.show();

                                        // The scribe OAuth calls block on network I/O, so they run
                                        // off the UI thread. Looper.prepare here and Looper.loop
                                        // at the end give this thread a message loop for the
                                        // verifier dialog built on it. loop() returns when the
                                        // dialog is dismissed, so the thread lives while it is up.
                                        // If linking fails or is given up, linkFailed turns the
                                        // toggle off again.
                                        final Runnable linkFailed = new Runnable() {
                                            @Override
                                            public void run() {
                                                if(!isDetached)linkedInButton.setChecked(false);
                                            }
                                        };
                                        // Runs getRequestToken and opens the browser. It then
                                        // builds the verifier dialog on this same thread.
                                        Thread requestTokenThread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try
                                                {
                                                    // Must come before the AlertDialog is built, because
                                                    // a dialog needs a Looper on the thread that creates
                                                    // it.
                                                    Looper.prepare();
                                                    final OAuthService service = new ServiceBuilder()
                                                            .provider(LinkedInApi.class)
                                                            .apiKey(getResources().getString(R.string.linkedin_api_key))
                                                            .apiSecret(getResources().getString(R.string.linkdein_api_secret))
                                                            .build();
                                                    // The requestToken is final so that
                                                    // accessTokenThread can pair it with the verifier
                                                    // later.
                                                    final Token requestToken = service.getRequestToken();
                                                    // Every occurrence of "authenticate" in the
                                                    // authorization URL is replaced with "authorize"
                                                    // before the URL is opened in the browser.
                                                    String authUrl = service.getAuthorizationUrl(requestToken).replace("authenticate", "authorize");
                                                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
                                                    // Opens the authorization page. The user signs in
                                                    // there and is shown a numeric code to type into the
                                                    // dialog below.
                                                    startActivity(intent);
                                                    dismissProgress();

                                                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                                                    alert.setTitle(getResources().getString(R.string.linkedin_verification_alert_title));
                                                    alert.setMessage(getResources().getString(R.string.linkedin_verification_alert_text));

                                                    final EditText input = new EditText(getActivity());
                                                    alert.setView(input);

                                                    input.setText("");
                                                    // Digits only, matching the numeric verifier that
                                                    // the authorization page shows.
                                                    input.setKeyListener(DigitsKeyListener.getInstance());

                                                    alert.setPositiveButton(getResources().getString(R.string.linkedin_verification_alert_positive_button), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            // getAccessToken and send are blocking network
                                                            // calls, so they run on another worker thread and
                                                            // not on the dialog's thread.
                                                            Thread accessTokenThread = new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try
                                                                    {
                                                                        Verifier v = new Verifier(input.getText().toString());
                                                                        Token accessToken = service.getAccessToken(requestToken, v);

                                                                        // A GET on the signed-in member's own profile,
                                                                        // signed with the new access token.
                                                                        OAuthRequest request = new OAuthRequest(Verb.GET, "https://api.linkedin.com/v1/people/~");
                                                                        service.signRequest(accessToken, request);
                                                                        Response response = request.send();
                                                                        String resp = response.getBody();

                                                                        // Takes the text after the first <url> up to the
                                                                        // first & or </url>. For example,
                                                                        // "<url>abc&x=1</url>" gives "abc" and
                                                                        // "<url>abc</url>" gives "abc".
                                                                        Pattern p = Pattern.compile("<url>(.*?)(&|</url>)");
                                                                        Matcher m = p.matcher(resp);
                                                                        // If no url element is found, nothing is stored and
                                                                        // linkFailed turns the toggle off.
                                                                        if(m.find()) {
                                                                            String link = m.group(1);

                                                                            Log.d("TAGTAG - LinkedIn", "link: " + link);

                                                                            // linkedinEnabled and linkedinLink are saved
                                                                            // together with saveEventually.
                                                                            ParseUser puser = ParseUser.getCurrentUser();
                                                                            puser.put("linkedinEnabled", true);
                                                                            puser.put("linkedinLink", link);
                                                                            puser.saveEventually();

                                                                            // update toggle

                                                                            if(!isDetached)
                                                                            {
                                                                                // This code runs on a worker thread, so the toggle
                                                                                // update is posted to the UI thread. Posting to the
                                                                                // button, as linkFailed does, reaches the same
                                                                                // thread.
                                                                                getActivity().runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        ToggleButton linkedInButton = (ToggleButton) mDrawerScrollView.findViewById(R.id.toggleLinkedIn);
                                                                                        linkedInButton.setChecked(true);
                                                                                    }
                                                                                });
                                                                            }
                                                                        }
                                                                        else linkedInButton.post(linkFailed);
                                                                    }
                                                                    catch (Exception e)
                                                                    {
                                                                        e.printStackTrace();
                                                                        // Any failure in the exchange or the request,
                                                                        // including a wrong verifier, turns the toggle off
                                                                        // on the UI thread.
                                                                        linkedInButton.post(linkFailed);
                                                                    }


                                                                }
                                                            });
                                                            accessTokenThread.start();

                                                        }
                                                    });
                                                    // Cancelling with Back or a tap outside counts as
                                                    // giving up.
                                                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                        public void onCancel(DialogInterface dialog) {
                                                            linkedInButton.post(linkFailed);
                                                        }
                                                    });

                                                    // Quitting the Looper on dismiss lets Looper.loop
                                                    // below return, so the thread ends. This covers both
                                                    // the positive button and cancel.
                                                    alert.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                        public void onDismiss(DialogInterface dialog) {
                                                            Looper.myLooper().quit();
                                                        }
                                                    });

                                                    Looper.loop();
                                                }
                                                catch (Exception e)
                                                {
                                                    // Reached when the request token or the dialog setup
                                                    // fails, before the user sees the dialog. The
                                                    // progress dialog closes and the toggle goes off.
                                                    e.printStackTrace();
                                                    dismissProgress();
                                                    linkedInButton.post(linkFailed);
                                                }

                                            }
                                        });
                                        requestTokenThread.start();

                                    }
                                    else
                                    {
                                        // Unlinking only clears the flag. The stored link is kept.
                                        ParseUser puser = ParseUser.getCurrentUser();
                                        puser.put("linkedinEnabled", false);
                                        puser.saveEventually();
                                        linkedInButton.setChecked(false);
                                    }
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    linkedInButton.setChecked(!linkedInButton.isChecked());
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    if(!linkedInButton.isChecked()){
                        builder.setMessage(getString(R.string.Alert_Dialog_Disconnect_LinkedIn)).setPositiveButton(getString(R.string.Alert_Dialog_Yes), dialogClickListener)
                                .setNegativeButton(getString(R.string.Alert_Dalog_No), dialogClickListener).show();
                    }
                    else{
                        builder.setMessage(getString(R.string.Alert_Dialog_Connect_LinkedIn)).setPositiveButton(getString(R.string.Alert_Dialog_Yes), dialogClickListener)
                                .setNegativeButton(getString(R.string.Alert_Dalog_No), dialogClickListener).show();
                    }
                }
            });



            // messaging
            final ToggleButton messagingButton = (ToggleButton) mDrawerScrollView.findViewById(R.id.toggleMessaging);

            // The messaging toggle has no login. Turning it on needs a phone number accepted by
            // isGSMValid.
            if((boolean) currentuser.get("whatsappEnabled"))
            {
                messagingButton.setChecked(true);
            }
            else messagingButton.setChecked(false);

            messagingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    if(messagingButton.isChecked())
                                    {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                                        alert.setTitle(getResources().getString(R.string.gsm_request_title));
                                        alert.setMessage(getResources().getString(R.string.gsm_request_text));

                                        // Not cancelable, so the dialog can only be closed through
                                        // the positive button after a valid number.
                                        alert.setCancelable(false);

                                        final EditText input = new EditText(getActivity());
                                        alert.setView(input);

                                        // Prefilled with the number stored on the user when the
                                        // drawer was set up.
                                        if(gsm!=null)input.setText(gsm);
                                        else input.setText("");
                                        input.setKeyListener(DigitsKeyListener.getInstance());

                                        // The null listener is replaced in onShow. A listener set
                                        // on the builder would close the dialog on any press.
                                        alert.setPositiveButton(getResources().getString(R.string.linkedin_verification_alert_positive_button), null);

                                        // Created rather than shown through the builder, so that
                                        // the OnShowListener can reach the real button before the
                                        // first press.
                                        final AlertDialog d = alert.create();

                                        // the positive button only closes the dialog once a valid number is entered
                                        d.setOnShowListener(new DialogInterface.OnShowListener() {

                                            @Override
                                            public void onShow(DialogInterface dialog) {

                                                // The button exists only after the dialog is shown,
                                                // which is why its listener is attached here.
                                                Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                                                b.setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View view) {
                                                        String neuGsm = input.getText().toString();
                                                        Log.d("TAGTAG - messaging", "neuGSM: " + neuGsm);
                                                        if(isGSMValid(neuGsm)) {
                                                            // GSM is put on the user captured in setUpDrawer,
                                                            // and the flag on the result of getCurrentUser().
                                                            // saveEventually then persists both.
                                                            currentuser.put("GSM", neuGsm);

                                                            ParseUser puser = ParseUser.getCurrentUser();
                                                            puser.put("whatsappEnabled", true);
                                                            puser.saveEventually();
                                                            messagingButton.setChecked(true);
                                                            d.dismiss();
                                                        }
                                                        else{
                                                            input.setError(getString(R.string.gsm_error));
                                                        }
                                                    }
                                                });
                                            }
                                        });

                                        // Shown after the listener is set, so the positive button
                                        // is rewired on first display.
                                        d.show();

                                    }
                                    else
                                    {
                                        ParseUser puser = ParseUser.getCurrentUser();
                                        puser.put("whatsappEnabled", false);
                                        puser.saveEventually();
                                        messagingButton.setChecked(false);
                                    }
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    messagingButton.setChecked(!messagingButton.isChecked());
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    if(!messagingButton.isChecked()){
                        builder.setMessage(getString(R.string.Alert_Dialog_Disconnect_Messaging)).setPositiveButton(getString(R.string.Alert_Dialog_Yes), dialogClickListener)
                                .setNegativeButton(getString(R.string.Alert_Dalog_No), dialogClickListener).show();
                    }
                    else{
                        builder.setMessage(getString(R.string.Alert_Dialog_Connect_Messaging)).setPositiveButton(getString(R.string.Alert_Dialog_Yes), dialogClickListener)
                                .setNegativeButton(getString(R.string.Alert_Dalog_No), dialogClickListener).show();
                    }
                }
            });

            // details
            TextView detailsTV = (TextView) mDrawerScrollView.findViewById(R.id.detailsTextView);
            // Own profile: the read-only text is hidden and the editable field, the update button
            // and its label are shown.
            detailsTV.setVisibility(View.GONE);
            final EditText detailsET = (EditText) mDrawerScrollView.findViewById(R.id.detailsEditText);
            detailsET.setVisibility(View.VISIBLE);
            // Filled from the stored details. A user without details gets null, which the EditText
            // shows as empty.
            detailsET.setText((String) currentuser.get("details"));
            ImageView detailsUB = (ImageView) mDrawerScrollView.findViewById(R.id.detailsUpdateButton);
            detailsUB.setVisibility(View.VISIBLE);
            mDrawerScrollView.findViewById(R.id.detailsUpdateWord).setVisibility(View.VISIBLE);
            // Saves the edited text as details. The result toast appears only if the fragment is
            // still attached.
            detailsUB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ParseUser puser = ParseUser.getCurrentUser();
                    puser.put("details", detailsET.getText().toString());
                    puser.saveInBackground(new SaveCallback(){
                        @Override
                        public void done(ParseException e){
                            if(isDetached)return;
                            if(e == null)
                            {
                                Toast.makeText(getActivity(), getResources().getString(R.string.successful), Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                Toast.makeText(getActivity(), getResources().getString(R.string.failed), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        }
        else {
            Log.e("TAGTAG", "currentuser is null");
        }
    }

    /**
     * Shows a place from Foursquare: name, phone, route button, and its picture if the Item
     * carries one. Otherwise it opens the drawer with a loading image and fetches the venue's
     * first photo.
     */
    public void setUpDrawerForFoursquare(final Item item)
    {
        Log.d("TAGTAG - Drawer", item.id);
        // Stored before any request starts, so responses can be checked against the item that is
        // shown.
        lastItem = item;

        // SETTINGS
        FrameLayout settings = (FrameLayout) mDrawerScrollView.findViewById(R.id.ayarlarView);
        settings.setVisibility(View.GONE);

        FrameLayout gsmFrame = (FrameLayout) mDrawerScrollView.findViewById(R.id.gsmFrame);
        TextView tvGSM = (TextView) mDrawerScrollView.findViewById(R.id.GSMView);
        // The call row appears only for a non-empty gsm. An empty string is handled the same as
        // null.
        if(item.gsm!=null && !item.gsm.equals("")) {
            tvGSM.setText(item.gsm);
            gsmFrame.setVisibility(View.VISIBLE);
        }
        else {
            tvGSM.setText("");
            gsmFrame.setVisibility(View.GONE);
        }

        TextView tvName = (TextView) mDrawerScrollView.findViewById(R.id.userNameView);
        tvName.setText(item.name);

        FrameLayout rota_ciz = (FrameLayout) mDrawerScrollView.findViewById(R.id.rotaCizButton);
        // Places with a location get a route target and a visible route button. The click listener
        // set in onCreateView reads these fields.
        if(item.loc != null)
        {
            latForRotaCiz = item.loc.getLatitude();
            lonForRotaCiz = item.loc.getLongitude();
            nameForRotaCiz = item.name;
            rota_ciz.setVisibility(View.VISIBLE);
        }
        else {
            latForRotaCiz = -1;
            lonForRotaCiz = -1;
            rota_ciz.setVisibility(View.GONE);
        }

        LinearLayout socialGroup = (LinearLayout) mDrawerScrollView.findViewById(R.id.socialsGroup);
        LinearLayout socialToggles = (LinearLayout) mDrawerScrollView.findViewById(R.id.socialToggles);
        socialGroup.setVisibility(View.GONE);
        // Places show neither link toggles nor link icons.
        socialToggles.setVisibility(View.GONE);

        // details
        TextView detailsMTV = (TextView) mDrawerScrollView.findViewById(R.id.detailsTextView);
        EditText detailsET = (EditText) mDrawerScrollView.findViewById(R.id.detailsEditText);
        ImageView detailsB = (ImageView) mDrawerScrollView.findViewById(R.id.detailsUpdateButton);

        TextView gsTV = (TextView) mDrawerScrollView.findViewById(R.id.goruntulenmeSayisiView);
        final ImageView gorSayIcon = (ImageView) mDrawerScrollView.findViewById(R.id.goruntulenmeSayisiIcon);
        gorSayIcon.setVisibility(View.GONE);

        detailsMTV.setVisibility(View.GONE);
        detailsET.setVisibility(View.GONE);
        detailsB.setVisibility(View.GONE);
        mDrawerScrollView.findViewById(R.id.detailsUpdateWord).setVisibility(View.GONE);
        gsTV.setVisibility(View.GONE);


        // If item.resim is already present, no network request is made.
        if(item.resim != null)
        {
            ImageView profImg = (ImageView) mDrawerScrollView.findViewById(R.id.userImageView);
            profImg.setImageBitmap(item.resim);
            isCurrentUser = false;
            openDrawer();
        }
        else
        {
            // The loading image is shown and the drawer opened before the request, so the panel is
            // visible while the picture downloads.
            putLoadingImage();
            isCurrentUser = false;
            openDrawer();

            // Venue details request with the app's client id, secret and version taken from
            // resources. The log line below leaves them out.
            final String link = "https://api.foursquare.com/v2/venues/" + item.id + "?client_id=" + getString(R.string.Foursquare_ID) + "&client_secret=" + getString(R.string.Foursquare_SecretCode) + "&v=" + getString(R.string.Foursquare_Version);
            Log.d("TAGTAG - drawer", "foursquare venue linki: " + "https://api.foursquare.com/v2/venues/" + item.id);
            final AsyncHttpClient client = new AsyncHttpClient();
            // The response handler runs on the thread that made the request, so the UI updates
            // inside it are made directly.
            client.get(link, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        JSONObject responseObject = response.getJSONObject("response");
                        JSONObject venue = responseObject.getJSONObject("venue");

                        // Stays false unless a photo prefix and suffix are found. Every missing
                        // level then ends in the default image below.
                        boolean almostDone = false;

                        if (venue.has("photos")) {
                            JSONObject photos = venue.getJSONObject("photos");
                            if (photos.has("groups")) {
                                JSONArray grouplar = photos.getJSONArray("groups");
                                // getJSONObject(0) throws on an empty array. The catch below then
                                // shows the default image, just as it does for missing keys.
                                JSONObject group0 = grouplar.getJSONObject(0);
                                if (group0.has("items")) {
                                    JSONArray itemlar = group0.getJSONArray("items");
                                    JSONObject item0 = itemlar.getJSONObject(0);

                                    // photo var
                                    if (item0.has("prefix") && item0.has("suffix")) {
                                        String prefix = item0.getString("prefix");
                                        String suffix = item0.getString("suffix");

                                        almostDone = true;

                                        // The size token goes between prefix and suffix. For
                                        // example, "p/" and "/s.jpg" give "p/width200/s.jpg".
                                        final String photoLink = prefix + "width200" + suffix;

                                        Log.d("TAGTAG - drawer", "foursquare photoLink: " + photoLink);
                                        final AsyncHttpClient client = new AsyncHttpClient();
                                        client.get(photoLink, new DataAsyncHttpResponseHandler() {

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                // The picture is applied only while attached, while
                                                // the drawer is open, and while lastItem is still
                                                // this item. Otherwise a late response could
                                                // overwrite a newer card.
                                                if (!isDetached && isDrawerOpen() && lastItem != null && lastItem.id.equals(item.id)) {
                                                    ImageView profImg = (ImageView) mDrawerScrollView.findViewById(R.id.userImageView);

                                                    // An undecodable body gives null, and the default
                                                    // image is shown.
                                                    Bitmap bmp = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);

                                                    if (bmp != null) {
                                                        bmp = bitmapStuff.getCroppedBitmap(bmp);
                                                        profImg.setImageBitmap(bmp);

                                                    } else {
                                                        putDefaultImage();
                                                    }

                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                if (!isDetached && isDrawerOpen() && lastItem != null && lastItem.id.equals(item.id)) {
                                                    putDefaultImage();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                        // No usable photo data, so the loading image is replaced with the default,
                        // under the same guard as above.
                        if (!almostDone) {
                            if (!isDetached && isDrawerOpen() && lastItem != null && lastItem.id.equals(item.id)) {
                                putDefaultImage();
                            }
                        }
                    }
                    catch (JSONException e) {
                        // A malformed or partial response also ends with the default image, if
                        // this item is still shown.
                        e.printStackTrace();
                        if(!isDetached && isDrawerOpen() && lastItem != null && lastItem.id.equals(item.id)) {
                            putDefaultImage();
                        }
                    }

                }
            });

        }

    }

    /**
     * Opens the Facebook web profile page for the given id in whatever app handles the view
     * Intent.
     */
    public void newFacebookIntent(String id)
    {
        Log.d("TAGTAG - openFace", "2");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/" + id));
        startActivity(intent);
    }

    /**
     * Opens the SMS composer addressed to number, with an empty body.
     */
    void openMessagingContact(String number) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("address", number);
        sendIntent.putExtra("sms_body",""); 
        // The "sms:" data Uri with no number routes the Intent to messaging apps, and the address
        // extra fills in the recipient.
        sendIntent.setData(Uri.parse("sms:")); 
        getActivity().startActivity(sendIntent);
    }

    /**
     * Shows another app user: name, details, and four link icons enabled from the Item's flags. It
     * adds one to that user's view count, and loads the picture from Parse when the Item has none.
     */
    public void setUpDrawerForParse(final Item item)
    {
        Log.d("TAGTAG - Drawer", item.id);

        // Every opening of this card adds one to the viewed user's count. increment is sent as a
        // counter operation and saved with saveEventually. Nothing is done if no count row is
        // found.
        final ParseQuery<ParseObject> gorSayisiQuery = new ParseQuery<ParseObject>("goruntulenmeSayisi");
        gorSayisiQuery.whereEqualTo("userID", item.id);
        gorSayisiQuery.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    object.increment("goruntulenmeSayisi");
                    object.saveEventually();
                }
            }
        });

        // Set after the view-count query is started but before any image request, so the image
        // guard below sees this item.
        lastItem = item;

        Log.d("TAGTAG - Drawer", "Retrieved the user.");

        // SETTINGS
        FrameLayout settings = (FrameLayout) mDrawerScrollView.findViewById(R.id.ayarlarView);
        settings.setVisibility(View.GONE);

        FrameLayout gsmFrame = (FrameLayout) mDrawerScrollView.findViewById(R.id.gsmFrame);
        gsmFrame.setVisibility(View.GONE);

        final TextView goruntulenmeSayisi = (TextView) mDrawerScrollView.findViewById(R.id.goruntulenmeSayisiView);
        final ImageView gorSayIcon = (ImageView) mDrawerScrollView.findViewById(R.id.goruntulenmeSayisiIcon);
        gorSayIcon.setVisibility(View.GONE);
        goruntulenmeSayisi.setVisibility(View.GONE);

        TextView tvName = (TextView) mDrawerScrollView.findViewById(R.id.userNameView);
        tvName.setText(item.name);

        FrameLayout rota_ciz = (FrameLayout) mDrawerScrollView.findViewById(R.id.rotaCizButton);
        rota_ciz.setVisibility(View.GONE);

        LinearLayout socialGroup = (LinearLayout) mDrawerScrollView.findViewById(R.id.socialsGroup);
        LinearLayout socialToggles = (LinearLayout) mDrawerScrollView.findViewById(R.id.socialToggles);
        // Other users get the read-only icon row, and the toggles are hidden.
        socialGroup.setVisibility(View.VISIBLE);
        socialToggles.setVisibility(View.GONE);

        // facebook
        final ImageView faceButton = (ImageView) mDrawerScrollView.findViewById(R.id.facebookButton);
        // final so that the click listener can capture it. It is blank when Facebook is off, and
        // the Boolean tag then blocks the click anyway.
        final String faceUserID;
        if(item.faceEnabled)
        {
            faceButton.setBackgroundResource(R.drawable.back_of_facebook);
            // The tag holds whether this link is enabled. Each click listener reads it at click
            // time and unboxes it as a Boolean.
            faceButton.setTag(true);
            faceUserID = item.faceID;
        }
        else{
            faceButton.setBackgroundResource(R.drawable.back_of_facebook_unauthorized);
            faceButton.setTag(false);
            faceUserID = "";
        }

        // The listener is replaced each time a user is shown, so it always captures the current
        // user's values.
        faceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAGTAG", "onClick - Facebook - Tag: " + (((boolean)faceButton.getTag())?"true":"false"));
                if((boolean)faceButton.getTag())
                    newFacebookIntent(faceUserID);
            }
        });

        // Twitter
        final ImageView twitterButton = (ImageView) mDrawerScrollView.findViewById(R.id.twitterButton);
        // Twitter follows the Facebook pattern: the drawable and tag reflect twitterEnabled, and
        // the captured name is used on click.
        final String twitterUserName;
        if(item.twitterEnabled)
        {
            twitterButton.setBackgroundResource(R.drawable.back_of_twitter);
            twitterButton.setTag(true);
            twitterUserName = item.twitterUserName;
        }
        else{
            twitterButton.setBackgroundResource(R.drawable.back_of_twitter_unauthorized);
            twitterButton.setTag(false);
            twitterUserName = "";
        }

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAGTAG", "onClick - Twitter - Tag: " + (((boolean)twitterButton.getTag())?"true":"false"));
                if((boolean)twitterButton.getTag()){
                    // Tries the Twitter app's own scheme first. If no app handles it,
                    // startActivity throws and the browser profile page is opened instead.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + twitterUserName)));
                        Log.d("TAGTAG", "neuIntent - DONE - normal");
                    } catch (Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + twitterUserName)));
                        Log.d("TAGTAG", "neuIntent - DONE - exception");
                    }
                }
            }
        });


        // LinkedIN
        final ImageView linkedinButton = (ImageView) mDrawerScrollView.findViewById(R.id.linkedInButton);
        // LinkedIn opens the stored profile link directly as a view Intent.
        final String linkedinLink;
        if(item.linkedinEnabled)
        {
            linkedinButton.setBackgroundResource(R.drawable.back_of_linkedin);
            linkedinButton.setTag(true);
            linkedinLink = item.linkedInLink;
        }
        else{
            linkedinButton.setBackgroundResource(R.drawable.back_of_linkedin_unauthorized);
            linkedinButton.setTag(false);
            linkedinLink = "";
        }

        linkedinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAGTAG", "onClick - LinkedIn - Tag: " + (((boolean)linkedinButton.getTag())?"true":"false"));
                if((boolean)linkedinButton.getTag())
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkedinLink));
                    startActivity(intent);
                }
            }
        });

        // messaging
        final ImageView messagingButton = (ImageView) mDrawerScrollView.findViewById(R.id.messagingButton);
        // Messaging has no captured value. The click reads item.gsm directly.
        if(item.whatsappEnabled)
        {
            messagingButton.setBackgroundResource(R.drawable.back_of_messaging);
            messagingButton.setTag(true);
        }
        else
        {
            messagingButton.setBackgroundResource(R.drawable.back_of_messaging_unauthorized);
            messagingButton.setTag(false);
        }

        messagingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAGTAG", "onClick - Whatsapp - Tag: " + (((boolean)messagingButton.getTag())?"true":"false"));
                if((boolean)messagingButton.getTag())
                {
                    openMessagingContact(item.gsm);
                }
            }
        });

        // details
        TextView detailsTV = (TextView) mDrawerScrollView.findViewById(R.id.detailsTextView);
        detailsTV.setVisibility(View.VISIBLE);
        // Details are shown read-only here. The editable field belongs to the own profile.
        detailsTV.setText(item.details);
        EditText detailsET = (EditText) mDrawerScrollView.findViewById(R.id.detailsEditText);
        detailsET.setVisibility(View.GONE);
        ImageView detailsUB = (ImageView) mDrawerScrollView.findViewById(R.id.detailsUpdateButton);
        detailsUB.setVisibility(View.GONE);
        mDrawerScrollView.findViewById(R.id.detailsUpdateWord).setVisibility(View.GONE);


        // As in the Foursquare view, an image already on the Item is used without a network call.
        if(item.resim != null)
        {
            ImageView profImg = (ImageView) mDrawerScrollView.findViewById(R.id.userImageView);
            profImg.setImageBitmap(item.resim);
            isCurrentUser = false;
            openDrawer();
        }
        else
        {
            putLoadingImage();
            isCurrentUser = false;
            openDrawer();

            // Looks up the Parse user by object id to get their imageFile.
            final ParseQuery<ParseUser> query = ParseUser.getQuery();
            query.whereEqualTo("objectId", item.id);
            query.getFirstInBackground(new GetCallback<ParseUser>() {
                public void done(ParseUser user, ParseException e) {
                    // The same stale-result guard as for places. A result for a card no longer
                    // shown is dropped.
                    if(!isDetached  && isDrawerOpen() && lastItem != null && lastItem.id.equals(item.id))
                    {
                        // user is null when the lookup fails, either through an error or because
                        // no row is found.
                        if (user == null) {
                            putDefaultImage();
                            Log.d("TAGTAG - Drawer", "The getFirst request failed.");
                        } else {
                            // A user with no uploaded picture gets the default avatar, and no
                            // download is started.
                            ParseFile image = user.getParseFile("imageFile");
                            if (image == null) {
                                putDefaultImage();
                                return;
                            }
                            // Downloads the file bytes in the background. The guard is checked
                            // again because the user may have moved on during this second request.
                            image.getDataInBackground(new GetDataCallback() {
                                public void done(byte[] data, ParseException e) {

                                    if(!isDetached  && isDrawerOpen() && lastItem != null && lastItem.id.equals(item.id))
                                    {
                                        if (e == null) {
                                            ImageView profImg = (ImageView) mDrawerScrollView.findViewById(R.id.userImageView);

                                            // Undecodable bytes fall back to the default avatar.
                                            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

                                            if (bmp != null) {
                                                bmp = bitmapStuff.getCroppedBitmap(bmp);
                                                profImg.setImageBitmap(bmp);
                                            } else {
                                                putDefaultImage();
                                            }

                                        } else {
                                            e.printStackTrace();
                                            putDefaultImage();
                                        }
                                    }

                                }
                            });
                        }
                    }
                }
            });
        }

    }

    /**
     * Shows the bundled default avatar, passed through bitmapStuff.getCroppedBitmap like every
     * other picture here. It needs an attached fragment and a created view.
     */
    public void putDefaultImage()
    {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar);
        bitmap = bitmapStuff.getCroppedBitmap(bitmap);
        ImageView profImg = (ImageView) mDrawerScrollView.findViewById(R.id.userImageView);
        profImg.setImageBitmap(bitmap);
    }

    /**
     * The same as putDefaultImage, but with the loading drawable. It is shown while an Item's
     * picture is fetched.
     */
    public void putLoadingImage()
    {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
        bitmap = bitmapStuff.getCroppedBitmap(bitmap);
        ImageView profImg = (ImageView) mDrawerScrollView.findViewById(R.id.userImageView);
        profImg.setImageBitmap(bitmap);
    }
    
    /**
     * Opens the drawer container registered in setUp, so setUp must have run first.
     */
    public void openDrawer()
    {
    	mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }
    
    /**
     * Needed before the route button is used, since its click calls parentNeVar. After a crop, it
     * is notified only when parentMainPage is null.
     */
    public void setNeVar(neVar parent)
    {
    	parentNeVar = parent;
    }
    
    /**
     * After a crop, this parent takes precedence over neVar.
     */
    public void setMainPage(MainPage parent)
    {
    	parentMainPage = parent;
    }

    /**
     * Builds the drawer view and wires the listeners that do not depend on who is shown: call,
     * route and profile picture. The per-person listeners are attached later by the setUpDrawer*
     * methods.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

    	// Parse is initialised before any other Parse call in this class. This runs each time the
    	// view is created.
    	Parse.initialize(getActivity(), getString(R.string.Parse_ApplicationID0), getString(R.string.Parse_clientKey));
    	
        mDrawerScrollView = (ScrollView) inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);

        // Found now so that onActivityResult and the Twitter toggle can use it. Both assume the
        // view exists.
        twitterLoginButton = (TwitterLoginButton) mDrawerScrollView.findViewById(R.id.twitter_login_button);

        // gsm button
        ImageView gsmView = (ImageView) mDrawerScrollView.findViewById(R.id.gsmButton);
        // Dials the number currently shown in GSMView. ACTION_DIAL only opens the dialer with the
        // number filled in and places no call.
        gsmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextView tvGSM = (TextView) mDrawerScrollView.findViewById(R.id.GSMView);
                String gsm = tvGSM.getText().toString();
                // Trimmed so that spaces around the displayed number do not end up in the tel:
                // Uri.
                String uri = "tel:" + gsm.trim() ;
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));

                startActivity(intent);
            }
        });

        // rota cizin view'i bulunur..
        FrameLayout rota_cizView = (FrameLayout) mDrawerScrollView.findViewById(R.id.rotaCizButton);
        // Starts the route screen for the current place. The click is ignored unless both the
        // place position and the device position are known, that is, none of the four is -1.
        rota_cizView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(latForRotaCiz != -1 && lonForRotaCiz != -1 && currentLat != -1 && currentLng != -1 )
                {
                    Intent intent = new Intent(getActivity(), MapsActivity.class);
                    intent.putExtra("latitude", latForRotaCiz);
                    intent.putExtra("longtitude", lonForRotaCiz);
                    intent.putExtra("current_latitude", currentLat);
                    intent.putExtra("current_longtitude", currentLng);
                    intent.putExtra("markerName", nameForRotaCiz);
                    // The extra key spellings, including "longtitude", must match the ones the
                    // receiving screen reads. parentNeVar must be set here.
                    intent.putExtra("isNeVar", parentNeVar.isNeVar());
                    // Only when neVar reports true are its marker names, latitudes and longitudes
                    // passed along.
                    if(parentNeVar.isNeVar())
                    {
                    	intent.putExtra("markerNames", parentNeVar.getMarkerNames());
                        intent.putExtra("markerLats", parentNeVar.getMarkerLats());
                        intent.putExtra("markerLons", parentNeVar.getMarkerLons());
                    }
                    startActivity(intent);
                }
            }
        });

        ImageView profImg = (ImageView) mDrawerScrollView.findViewById(R.id.userImageView);
        // Tapping the picture starts a photo change only on the own profile. On other cards it
        // does nothing.
        profImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isCurrentUser)
                {
                    openImageIntent();
                }
            }
        });
        return mDrawerScrollView;
    }

    /**
     * False until setUp has supplied the DrawerLayout. The late-image guards depend on this.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * The drawer container view found through the id passed to setUp. openDrawer and isDrawerOpen
     * act on it.
     */
    private View mFragmentContainerView;

    /**
     * Called by the host after attaching the fragment. It records the container and layout, tags
     * the container as the left drawer, and installs the toggle whose close handler restores the
     * own profile.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // the tag marks this drawer as the left one
        mFragmentContainerView.setTag(true);
        // set a custom shadow that overlays the main content when the drawer
        // opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        {
            @Override
            public void onDrawerClosed(View drawerView) {
            	// The tag tells the drawers apart. Only the left drawer, tagged true in setUp,
            	// resets its contents on close. A drawer view tagged false is logged as the right
            	// one.
            	if ((boolean) drawerView.getTag()) {
            		Log.d("TAGTAG - drawerClosed", "Left Drawer Closed!");
            		// Closing after a place or another user was shown rebuilds the own profile, so
            		// the next opening shows the signed-in user.
            		if (!isCurrentUser) { // set up drawer for current user
                        setUpDrawer();
                        isCurrentUser = true;
                        Log.d("TAGTAG - drawerClosed", "Left Drawer returned to original!");
                    }
                    else {
                    	// Closing on the own profile hides the soft keyboard that the details
                    	// field may have opened.
                    	EditText myEditText = (EditText) getActivity().findViewById(R.id.detailsEditText);
                    	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    	imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
                    	Log.d("TAGTAG - drawerClosed", "Already current user!");
                    }
                } else {
                	Log.d("TAGTAG - drawerClosed", "Right Drawer Closed!");
                }
            }
            
            @Override
            public void onDrawerOpened(View drawerView) {

            }
        };
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        // The toggle becomes the layout's listener, so it gets the open and close events, and the
        // handler above runs on every close.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TAGTAG - navdraw", "attach");
        // Cleared before the superclass call. From here on, async callbacks may use getActivity().
        isDetached = false;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        Log.d("TAGTAG - navdraw", "detach");
        // Set before the superclass call. Callbacks that arrive after this return without touching
        // the activity.
        isDetached = true;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The toggle is given the new configuration so its drawer icon stays right. This needs
     * mDrawerToggle from setUp.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Per the navigation drawer design guidelines, updates the action bar to show the global app
     * 'context', rather than just what's in the current screen.
     */
    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    /**
     * The cast requires the host to be an ActionBarActivity. The support action bar is returned.
     */
    private ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    /**
     * No items of its own are handled. Every selection goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
