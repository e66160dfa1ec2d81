/*
 * Runs a sign-up screen that collects a name, an e-mail and an optional profile picture, then
 * creates a Parse user and logs it in. The name and picture can be prefilled from Facebook,
 * Twitter or LinkedIn, and a picture can also come from the camera or gallery, where it is turned
 * upright by its EXIF tag, rewritten as PNG and cropped square. Login callbacks, the picture
 * pipeline and the sign-up chain all share the activity's fields (name, email, bitmap,
 * picturAdded, progress, outputFileUri and the temp files), so each step reads what the step
 * before it left there. Sign-up runs attemptLogin, then signUpInBackground, a view-counter object,
 * an optional image upload, and afterSignUp, which opens MainPage. onResume must have set
 * mSimpleFacebook before a Facebook login starts or any activity result arrives.
 */
package com.dalrario.citybuu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.soundcloud.android.crop.Crop;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.LinkedInApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

import retrofit.http.GET;
import retrofit.http.Query;

public class Uyelik extends Activity {

    //////////////// członkowie ////////////////

    // interfejs
    private EditText nameView;
    private EditText emailView;
    public ImageView resim;
    private ImageView LogInButton;

    private ImageView facebookButton;
    /**
     * Set again on every onResume; performFacebookLogin and onActivityResult both use it, so both
     * rely on onResume having run first.
     */
    SimpleFacebook mSimpleFacebook;
    /**
     * Found in onCreate. performTwitterLogin sets its callback and clicks it in code, so the
     * custom twitterButton drives this SDK button's login flow.
     */
    TwitterLoginButton twitterLoginButton;
    private ImageView twitterButton;
    private ImageView linkedInButton;
    /**
     * This activity, set in onCreate, used as the Context for dialogs, preferences and intents
     * inside anonymous callbacks, where this refers to the callback.
     */
    Uyelik uyelik;
    /**
     * One shared dialog field. Each login path and attemptLogin replace it with a new dialog, and
     * dismissProgress closes whichever dialog is current.
     */
    ProgressDialog progress;
    /**
     * Kept as a field so the sign-up callback and the retry dialogs can still reach the same user
     * object after attemptLogin has returned.
     */
    ParseUser user;

    /**
     * Reassigned along the picture pipeline: the camera target file, then the gallery URI, then
     * the resolved file, then the rewritten PNG, then the crop output. doCrop reads whatever value
     * it holds at that moment.
     */
    public Uri outputFileUri;
    /**
     * Request code of the image-source chooser. onActivityResult matches it to start the
     * rotate-and-crop step.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Receives the Facebook profile after login, fills the name and e-mail, and starts the picture
     * download, which later closes the progress dialog.
     */
    OnProfileListener onProfileListener = new OnProfileListener() {
        @Override
        public void onComplete(Profile profile) {
            Log.i("TAGTAG - FACEBOOK", "My profile id = " + profile.getId());
            Log.i("TAGTAG - FACEBOOK", "My profile name = " + profile.getName());

            name = profile.getName();
            nameView.setText(profile.getName());
            email = profile.getEmail();
            // If the e-mail is missing, either null or the literal text "null", email is stored as
            // empty and the e-mail field keeps what was typed.
            if (email == null || email.equals("null")) email = "";
            else emailView.setText(email);

            // Requests a 400 by 400 picture for the profile id. GetProfilePicture decodes it into
            // bitmap in the background.
            new GetProfilePicture("https://graph.facebook.com/" + profile.getId() + "/picture?width=400&height=400").execute();
        }
        @Override
        public void onFail(String reason) {
            super.onFail(reason);
            dismissProgress();
            Log.d("TAGTAG - FACEBOOK - fail - read", reason);
        }

        @Override
        public void onException(Throwable throwable) {
            super.onException(throwable);
            dismissProgress();
            Log.d("TAGTAG - FACEBOOK - exception - read", throwable.getMessage());
        }

        @Override
        public void onThinking() {
            super.onThinking();
            Log.i("TAGTAG - FACEBOOK - thinking - read", "");
        }
    };

    /**
     * On a successful Facebook login, asks only for the name and e-mail. Each failure path closes
     * the progress dialog.
     */
    OnLoginListener onLoginListener = new OnLoginListener() {
        @Override
        public void onLogin() {
            Profile.Properties properties = new Profile.Properties.Builder()
                    .add(Profile.Properties.NAME)
                    .add(Profile.Properties.EMAIL)
                    .build();
            // The profile request chains to onProfileListener, so the dialog stays up until the
            // picture download ends or that listener reports a failure.
            mSimpleFacebook.getProfile(properties, onProfileListener);
            Log.i("TAGTAG - FACEBOOK", "Logged in");
        }

        @Override
        public void onNotAcceptingPermissions(Permission.Type type) {
            Log.w("TAGTAG - FACEBOOK", String.format("You didn't accept %s permissions", type.name()));
            dismissProgress();
        }

        @Override
        public void onFail(String s) {
            Log.i("TAGTAG - FACEBOOK - fail - login", s);
            dismissProgress();
        }

        @Override
        public void onException(Throwable throwable) {
            Log.i("TAGTAG - FACEBOOK - exception - login", throwable.getMessage());
            dismissProgress();
        }

        @Override
        public void onThinking() {
            Log.i("TAGTAG - FACEBOOK - thinking - login", "");
        }
    };

    /**
     * Shows a dialog that a touch outside cannot close, then starts the Facebook login. The login
     * and profile listeners close the dialog.
     */
    void performFacebookLogin() {
        progress = new ProgressDialog(Uyelik.this);
        progress.setTitle(getResources().getString(R.string.ProgressDialog_Title));
        progress.setMessage(getResources().getString(R.string.ProgressDialog_Text));
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        mSimpleFacebook.login(onLoginListener);
    }

    void performTwitterLogin() {
        progress = new ProgressDialog(Uyelik.this);
        progress.setTitle(getResources().getString(R.string.ProgressDialog_Title));
        progress.setMessage(getResources().getString(R.string.ProgressDialog_Text));
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        // The callback is set on every call, replacing any earlier one, before the click starts
        // the SDK login. The login result arrives through onActivityResult, which forwards it to
        // twitterLoginButton.
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(com.twitter.sdk.android.core.Result<TwitterSession> result) {
                Log.d("TAGTAG - Twitter - success", result.data.getUserName());

                TwitterSession session = Twitter.getSessionManager().getActiveSession();
                // Builds an API client on the active session so the custom users/show call below
                // can read the display name and the image URL.
                MyTwitterApiClient twitterApiClient = new MyTwitterApiClient(session);
                CustomService cs = twitterApiClient.getCustomService();
                cs.show(result.data.getUserName(), new Callback<LinkedTreeMap>() {
                    @Override
                    public void success(com.twitter.sdk.android.core.Result<LinkedTreeMap> result) {
                        Log.d("TAGTAG - Twitter", result.response.getBody().toString());
                        Log.d("TAGTAG - Twitter", result.data.get("name").toString());
                        Log.d("TAGTAG - Twitter", result.data.get("profile_image_url").toString());

                        name = result.data.get("name").toString();
                        nameView.setText(name);
                        // Strips the "_normal" size suffix from the image URL, e.g.
                        // ".../abc_normal.jpg" becomes ".../abc.jpg", before downloading it.
                        String url = result.data.get("profile_image_url").toString().replace("_normal", "");
                        new GetProfilePicture(url).execute();
                    }

                    @Override
                    public void failure(TwitterException e) {
                        Log.d("TAGTAG - Twitter", "failure: " + e.getMessage());
                    }
                });

                // The dialog closes as soon as the login succeeds. The user lookup and the picture
                // download go on without it.
                dismissProgress();
            }

            @Override
            public void failure(TwitterException exception) {
                Log.d("TAGTAG - Twitter - failure", exception.getMessage());
                dismissProgress();
            }
        });
        twitterLoginButton.performClick();
    }

    /**
     * Runs an OAuth 1 request-token flow off the UI thread. It opens the authorization URL in a
     * browser, asks in a dialog for the numeric verifier, exchanges it for an access token, and
     * reads the member's name and picture.
     */
    void performLinkedInLogin() {
        progress = new ProgressDialog(Uyelik.this);
        progress.setTitle(getResources().getString(R.string.ProgressDialog_Title));
        progress.setMessage(getResources().getString(R.string.ProgressDialog_Text));
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        // One-element arrays let the nested anonymous classes assign and share the service and the
        // request token, because captured locals must be final.
        final OAuthService[] service = new OAuthService[1];
        final Token[] requestToken = new Token[1];

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The worker thread gets its own Looper so the AlertDialog built here can run
                    // on it. Looper.loop further down keeps the thread alive until the dialog is
                    // dismissed.
                    Looper.prepare();
                    service[0] = new ServiceBuilder().provider(LinkedInApi.class)
                            .apiKey(getResources().getString(R.string.linkedin_api_key))
                            .apiSecret(getResources().getString(R.string.linkdein_api_secret)).build();
                    requestToken[0] = service[0].getRequestToken();
                    // "authenticate" in the authorization URL is replaced by "authorize" before
                    // the URL opens in the browser.
                    String authUrl = service[0].getAuthorizationUrl(requestToken[0]).replace("authenticate", "authorize");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
                    startActivity(intent);
                    // The progress dialog closes once the browser is launched, because the next
                    // step waits for the user to type the verifier.
                    dismissProgress();

                    AlertDialog.Builder alert = new AlertDialog.Builder(uyelik);
                    alert.setTitle(getResources().getString(R.string.linkedin_verification_alert_title));
                    alert.setMessage(getResources().getString(R.string.linkedin_verification_alert_text));
                    final EditText input = new EditText(uyelik);
                    alert.setView(input);
                    input.setText("");
                    // Accepts digits only, so the verifier field takes a numeric code.
                    input.setKeyListener(DigitsKeyListener.getInstance());
                    alert.setPositiveButton(getResources().getString(R.string.linkedin_verification_alert_positive_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The token exchange and the two API calls run on another new thread,
                            // since they are network calls and the click arrives on the dialog's
                            // looper thread.
                            Thread t = new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        String v = input.getText().toString();
                                        Verifier verifier = new Verifier(v);

                                        // Swaps the request token and the typed verifier for an
                                        // access token. Every request below is signed with it.
                                        Token accessToken = service[0].getAccessToken(requestToken[0], verifier);
                                        OAuthRequest request = new OAuthRequest(Verb.GET, "http://api.linkedin.com/v1/people/~:(first-name,last-name)");
                                        service[0].signRequest(accessToken, request);
                                        Response response = request.send();
                                        String resp = response.getBody();
                                        Log.d("TAGTAG - linkedin", resp);

                                        String f_name, l_name;
                                        Pattern p;
                                        Matcher m;
                                        // Non-greedy pattern that captures the text after "name>"
                                        // up to the next "<". Each find resumes after the previous
                                        // match; the first capture becomes the first name and the
                                        // second the last name. A part with no match stays empty.
                                        p = Pattern.compile("name>(.*?)<");
                                        m = p.matcher(resp);
                                        f_name = "";
                                        l_name = "";
                                        if (m.find()) {
                                            f_name = m.group(1);
                                            Log.d("TAGTAG - linkedin", "f_name: " + f_name);
                                        }
                                        if (m.find()) {
                                            l_name = m.group(1);
                                            Log.d("TAGTAG - linkedin", "l_name: " + l_name);
                                        }
                                        // If neither part is found, name becomes a single space.
                                        name = f_name + " " + l_name;
                                        // Views may only be changed on the UI thread, so the name
                                        // is posted there.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                nameView.setText(name);
                                            }
                                        });

                                        OAuthRequest request1 = new OAuthRequest(Verb.GET, "http://api.linkedin.com/v1/people/~/picture-urls::(original)");
                                        service[0].signRequest(accessToken, request1);
                                        resp = request1.send().getBody();
                                        Log.d("TAGTAG - linkedin", resp);

                                        String prof_img_lnk;
                                        // Captures the text inside the first element whose tag
                                        // starts with "url". If there is no match, no download
                                        // starts.
                                        m = Pattern.compile("url.*?>(.*?)<").matcher(resp);
                                        if (m.find()) {
                                            prof_img_lnk = m.group(1);
                                            Log.d("TAGTAG - linkedin", "prof_img_lnk: " + prof_img_lnk);
                                            new GetProfilePicture(prof_img_lnk).execute();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            t.start();
                        }
                    });

                    // Showing Dialog Message; its end ends this thread's loop
                    alert.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            Looper.myLooper().quit();
                        }
                    });

                    // Blocks here, handling the dialog's messages on this thread. It returns only
                    // after quit is called in onDismiss, and then the thread ends.
                    Looper.loop();

                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure before the dialog, such as the request-token call, closes the
                    // progress dialog here. Errors after the verifier step are only printed.
                    dismissProgress();
                }
            }
        });
        t.start();
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing, so it does not outlive the activity's window.
        dismissProgress();
        super.onDestroy();
    }

    /**
     * Retrofit interface for Twitter's users/show endpoint. The reply arrives as a Gson map, and
     * performTwitterLogin reads it by key.
     */
    interface CustomService {

        @GET("/1.1/users/show.json")
        void show(@Query("screen_name") String screenName, Callback cb);

    }

    /**
     * Exists only to expose getService for CustomService, bound to the given session.
     */
    class MyTwitterApiClient extends TwitterApiClient {

        public MyTwitterApiClient(TwitterSession session) {
            super(session);
        }

        public CustomService getCustomService() {
            return getService(CustomService.class);
        }

    }

    //////////////// cykl życia ////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uyelik);
        // Kept so anonymous listeners and background threads can use the activity as a Context.
        uyelik = this;

        // uzyskać dostęp do wszystkich elementów interfejsu
        nameView = (EditText) findViewById(R.id.nameView);
        nameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // An editor action whose id equals R.id.nameView, or IME_NULL as from a hardware
                // Enter, moves focus to the e-mail field.
                if (id == R.id.nameView || id == EditorInfo.IME_NULL) {
                    emailView.requestFocus();
                    return true;
                }
                return false;
            }
        });

        emailView = (EditText) findViewById(R.id.emailView);
        // Labels the keyboard action with the login text. The listener below submits only on
        // IME_ACTION_DONE.
        emailView.setImeActionLabel(getString(R.string.login), KeyEvent.KEYCODE_ENTER);
        emailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    Log.d("TAGTAG", "attemtedToLogin!");
                    return true;
                }
                return false;
            }
        });

        // Tapping the icon beside a field focuses that field.
        ImageView nameImageView = (ImageView) findViewById(R.id.nameImageView);
        nameImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameView.requestFocus();
            }
        });

        ImageView emailImageView = (ImageView) findViewById(R.id.emailImageView);
        emailImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailView.requestFocus();
            }
        });

        LogInButton = (ImageView) findViewById(R.id.LogInView);
        LogInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
                Log.d("TAGTAG", "attemtedToLogin!");
            }
        });

        facebookButton = (ImageView) findViewById(R.id.facebookView);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAGTAG", "attemptedToFacebook!");
                performFacebookLogin();
                Log.d("TAGTAG", "attemptedToFacebook! - END");
            }
        });

        // The SDK button is kept only to drive its login flow; twitterButton is what the user
        // taps.
        twitterLoginButton = (TwitterLoginButton) findViewById(R.id.twitter_login_button);
        twitterButton = (ImageView) findViewById(R.id.twitterView);
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAGTAG", "attemptedToTwitter!");
                performTwitterLogin();
                Log.d("TAGTAG", "attemptedToTwitter! - END");
            }
        });

        linkedInButton = (ImageView) findViewById(R.id.linkedInView);
        linkedInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAGTAG", "attemptedToLinkedIn!");
                performLinkedInLogin();
                Log.d("TAGTAG", "attemptedToLinkedIn! - END");
            }
        });

        // Tapping the picture opens the camera-or-gallery chooser.
        resim = (ImageView) findViewById(R.id.resim);
        resim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageIntent();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume so the helper holds a reference to the current activity.
        mSimpleFacebook = SimpleFacebook.getInstance(this);// send reference of a Activity
    }

    /**
     * File on external storage that receives the camera shot and later the rotated PNG. It is
     * deleted after a successful crop.
     */
    File tempCameraImageFile;

    /**
     * Crop output in the app's private files directory. doCrop creates it, and the REQUEST_CROP
     * branch reads and deletes it.
     */
    File tempFile = null;

    /**
     * Crops the image at outputFileUri to a square, written into a new temp file. The result
     * returns to onActivityResult with Crop.REQUEST_CROP.
     */
    private void doCrop() throws IOException
    {
        tempFile = File.createTempFile("crop", "png", getFilesDir());
        final Uri tempUri = Uri.fromFile(tempFile);
        new Crop(outputFileUri).output(tempUri).asSquare().start(this);
    }

    /**
     * Builds a chooser with the gallery GET_CONTENT intent as its main intent and one explicit
     * capture intent per camera app. Every camera intent writes to the same external file through
     * EXTRA_OUTPUT, so onActivityResult knows where a camera shot was saved.
     */
    private void openImageIntent() {

        // Determine Uri of camera image to  save.
        final File root = new File(Environment.getExternalStorageDirectory() + File.separator);
        final String fname = "1";
        tempCameraImageFile = new File(root, fname);
        outputFileUri = Uri.fromFile(tempCameraImageFile);
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Each camera activity found gets its own explicit copy of the capture intent, so it
        // appears as a separate entry in the chooser.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }

        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        final Intent chooserIntent = Intent.createChooser(galleryIntent, getResources().getString(R.string.select_image_source));
        // EXTRA_INITIAL_INTENTS puts the camera entries beside the gallery apps in the same
        // chooser.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        startActivityForResult(chooserIntent, REQUEST_CODE);
    }

    /**
     * The current picture, shared by the gallery or camera decode, the crop result and
     * GetProfilePicture. attemptLogin uploads it when picturAdded is set.
     */
    Bitmap bitmap;

    /**
     * Set only once a picture is shown in resim. It decides whether sign-up uploads an image.
     */
    boolean picturAdded = false;

    /**
     * Returns a new bitmap rotated clockwise by angle degrees, with filtering. For 90 and 270 the
     * width and height swap, so 400x300 rotated by 90 becomes 300x400. The source bitmap is not
     * recycled here.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Every result is first forwarded to the Facebook helper and the Twitter button. Then two
     * branches follow: the crop result shows the picture, and the chooser result rotates the image
     * upright and starts the crop, whose result comes back here again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
        twitterLoginButton.onActivityResult(requestCode, resultCode, data);

        Log.d("TAGTAG", requestCode + " - F");

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK)
        {
            try
            {
                // Frees the previous picture before replacing it.
                if (bitmap != null) bitmap.recycle();

                // Reads back the crop output that doCrop wrote to tempFile.
                outputFileUri = Uri.fromFile(tempFile);
                InputStream stream = getContentResolver().openInputStream(outputFileUri);
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();

                resim.setScaleType(ImageView.ScaleType.CENTER_CROP);
                resim.setImageBitmap(bitmapStuff.getCroppedBitmap(bitmap));
                picturAdded = true;

                // Both temp files are removed once the cropped bitmap is in memory, because
                // decodeStream has already read tempFile in full.
                if (tempFile != null) tempFile.delete();
                if (tempCameraImageFile != null) tempCameraImageFile.delete();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            boolean isCamera;
            // A camera app that writes to EXTRA_OUTPUT may return no data intent, so null data
            // means the camera. Otherwise the capture action marks a camera result and anything
            // else is a gallery URI.
            if (data == null) {
                isCamera = true;
            } else {
                final String action = data.getAction();
                if (action == null) {
                    isCamera = false;
                } else {
                    isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }
            }
            final Uri selectedImageUri;
            if (isCamera == true) {
                selectedImageUri = outputFileUri;
            }
            else {
                selectedImageUri = data.getData();
                outputFileUri = data.getData();
            }

            // Two candidate paths: the media-store DATA column through getPath, and the URI's own
            // path as a fallback. Both path and myFile prefer the first.
            String filemanagerstring = selectedImageUri.getPath();
            String selectedImagePath = getPath(selectedImageUri);
            String path = "";
            if (selectedImagePath != null) {
                path = selectedImagePath;
            }
            else {
                if (filemanagerstring != null) {
                    path = filemanagerstring;
                }
            }

            File myFile = null;

            if (selectedImagePath != null) {
                myFile = new File(selectedImagePath);
            }
            else {
                if (filemanagerstring != null) {
                    myFile = new File(filemanagerstring);
                }
            }

            // Reset so the previous pick's orientation never carries over when ExifInterface
            // fails.
            exifOrientation = 0;

            try {
                // The orientation defaults to normal when the tag is absent, so the switch below
                // applies no rotation.
                ExifInterface ei = new ExifInterface(path);
                exifOrientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // The image is read from the resolved file rather than from the content URI.
                outputFileUri = Uri.fromFile(myFile);
                InputStream stream = getContentResolver().openInputStream(outputFileUri);
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();

                // Only the three pure rotations are handled. Mirrored orientations and the normal
                // one leave the bitmap unchanged.
                switch (exifOrientation)
                {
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

                // The upright image is rewritten as PNG into the same external file the camera
                // uses, so the crop starts from a correctly turned file.
                final File root = new File(Environment.getExternalStorageDirectory() + File.separator);
                final String fname = "1";
                tempCameraImageFile = new File(root, fname);
                outputFileUri = Uri.fromFile(tempCameraImageFile);
                OutputStream ostream = getContentResolver().openOutputStream(outputFileUri);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                ostream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            try
            {
                // Runs after the try block whatever its outcome, using outputFileUri as last set.
                doCrop();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    int exifOrientation = 0;

    /**
     * Resolves a URI to a filesystem path through the media-store DATA column, reading only the
     * first row. Returns null when the query gives no cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = this.managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return null;
    }

    /**
     * Downloads an image URL in the background, decodes it into the shared bitmap, shows it on the
     * UI thread and sets picturAdded.
     */
    class GetProfilePicture extends AsyncTask<Void, Void, Boolean>
    {
        String url = "";

        GetProfilePicture(String _url)
        {
            url = _url;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                URL url = new URL(this.url);
                InputStream is = url.openConnection().getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();

                // Null when the response is not a decodable image. In that case the method returns
                // before dismissProgress.
                if (bitmap == null)
                {
                    Log.d("TAGTAG", "bmp is null");
                    return false;
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        resim.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        resim.setImageBitmap(bitmapStuff.getCroppedBitmap(bitmap));
                        picturAdded = true;
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached after success or after a caught I/O error, and the result is true in both
            // cases.
            dismissProgress();
            return true;
        }
    }

    /**
     * Does nothing before any dialog exists or when it is already hidden, so any path may call it
     * more than once.
     */
    public void dismissProgress() {
        if (progress != null && progress.isShowing())
            progress.dismiss();
    }

    // Wartości pobierane przez pole tekstowe
    String name = "";
    /**
     * Filled by the social logins, then read again from the fields by attemptLogin; the field
     * values are what gets sent.
     */
    String email = "";
    // A random password that only this sign-up knows, so the e-mail alone opens no account.
    String password = "";

    /**
     * Checks the fields, then signs up a Parse user whose username is the e-mail, with default
     * profile flags. On success it creates a view counter, uploads the picture if there is one,
     * and calls afterSignUp.
     */
    public void attemptLogin() {
        // Zresetuj błędy
        emailView.setError(null);
        nameView.setError(null);

        // Czytamy wartości z pola tekstowego
        email = emailView.getText().toString();
        name = nameView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Sprawdź format adresu email
        if (!TextUtils.isEmpty(email) && !isEmailValid(email)) {
            emailView.setError(getString(R.string.email_error));
            focusView = emailView;
            cancel = true;
        }

        // Sprawdź, czy pole jest puste
        if (TextUtils.isEmpty(email)) {
            emailView.setError(getString(R.string.email_empty_error));
            focusView = emailView;
            cancel = true;
        }
        if (TextUtils.isEmpty(name)) {
            nameView.setError(getString(R.string.name_empty_error));
            focusView = nameView;
            cancel = true;
        }

        if (cancel) {
            // Istnieje błąd. Nie zamykaj procesu logowania.
            if (focusView != null) focusView.requestFocus();
        } else {
            // Pokaż postęp logowania i zacznij proces logowania w tle.
            progress = new ProgressDialog(Uyelik.this);
            progress.setTitle(getString(R.string.ProgressDialog_Title));
            progress.setMessage(getString(R.string.ProgressDialog_Text));
            progress.setCanceledOnTouchOutside(false);
            // The back key cannot cancel it either, so it stays up until a callback dismisses it.
            progress.setCancelable(false);
            progress.show();

            user = new ParseUser();
            user.setUsername(email);
            // Kept in a field because afterSignUp logs in with it right after sign-up.
            password = UUID.randomUUID().toString();
            user.setPassword(password);
            user.put("usernameDefault", name);
            user.put("facebookEnabled", false);
            user.put("twitterEnabled", false);
            user.put("linkedinEnabled", false);
            user.put("whatsappEnabled", false);
            user.put("sustur", false);
            user.put("OnlineStatus", true);
            user.put("details", "");
            // A placeholder location of latitude 0, longitude 0.
            user.put("geoPoint", new ParseGeoPoint(0, 0));
            user.signUpInBackground(new SignUpCallback() {
                @Override
                public void done(ParseException e) {

                    if (e == null)
                    {
                        Log.d("TAGTAG", "We are done here!");
                        ParseObject po = null;
                        try {
                            // A separate counter object keyed by the new user's objectId, starting
                            // at 0 and saved synchronously inside this callback.
                            po = new ParseObject("goruntulenmeSayisi");
                            po.put("goruntulenmeSayisi", 0);
                            po.put("userID", user.getObjectId());
                            po.save();
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                            dismissProgress();
                            Log.d("TAGTAG - message", e1.getMessage());
                            Log.d("TAGTAG - code", e1.getCode() + "");
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            // the user exists already: go on from its view counter
                                            progress.show();
                                            // Calling done(null) runs this whole success branch
                                            // again, starting once more from the counter save.
                                            done(null);
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(uyelik);
                            builder.setTitle(getString(R.string.error));
                            builder.setMessage(getString(R.string.connection_error)).setNegativeButton(getString(R.string.try_again), dialogClickListener).show();
                            return;
                        }
                        // With a picture, it is stored privately under a fixed name and uploaded
                        // as the user's imageFile before login. Without one, login follows
                        // directly.
                        if (picturAdded) {
                            final String fname = "1";
                            try {
                                FileOutputStream fos = openFileOutput(fname, Context.MODE_PRIVATE);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.close();
                            } catch (IOException _e) {
                                _e.printStackTrace();
                            }

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            // The same bitmap is encoded again into memory to become the
                            // ParseFile's bytes.
                            byte[] data = stream.toByteArray();

                            ParseFile file = new ParseFile("userimage.png", data);
                            user.put("imageFile", file);
                            user.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) afterSignUp();
                                    else {
                                        Log.d("TAGTAG - message", e.getMessage());
                                        Log.d("TAGTAG - code", e.getCode() + "");
                                        dismissProgress();
                                        // this is the SaveCallback itself, so a retry repeats the
                                        // same save with the same handling.
                                        final SaveCallback retry = this;
                                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        progress.show();
                                                        user.saveInBackground(retry);
                                                        break;
                                                }
                                            }
                                        };
                                        AlertDialog.Builder builder = new AlertDialog.Builder(uyelik);
                                        builder.setTitle(getString(R.string.error));
                                        builder.setMessage(getString(R.string.connection_error)).setNegativeButton(getString(R.string.try_again), dialogClickListener).show();
                                    }
                                }
                            });// save image
                        }
                        else afterSignUp();
                    }
                    else
                    {
                        dismissProgress();
                        // A taken username means the e-mail is already registered. Only an OK
                        // button is shown, with no retry.
                        if (e.getCode() == ParseException.USERNAME_TAKEN) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(uyelik);
                            builder.setTitle(getString(R.string.error));
                            builder.setMessage(getString(R.string.email_already_taken)).setNegativeButton("OK", null).show();
                        }
                        else {
                            Log.d("TAGTAG - message", e.getMessage());
                            Log.d("TAGTAG - code", e.getCode() + "");
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            // The retry runs the whole attempt again, with fresh
                                            // checks and a new random password.
                                            attemptLogin();
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(uyelik);
                            builder.setTitle(getString(R.string.error));
                            builder.setMessage(getString(R.string.connection_error)).setNegativeButton(getString(R.string.try_again), dialogClickListener).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Logs in with the e-mail and the generated password, links the installation to the user,
     * resets two preference flags, and opens MainPage in a new task.
     */
    private void afterSignUp()
    {
        ParseUser.logInInBackground(email, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                dismissProgress();
                if (user != null) {

                    // Hooray! The user is logged in.

                    // Save the current Installation to Parse.
                    ParseInstallation.getCurrentInstallation().put("userID", user.getObjectId());
                    // saveEventually queues the installation save to go out when a connection
                    // allows.
                    ParseInstallation.getCurrentInstallation().saveEventually();

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(uyelik);
                    prefs.edit().putBoolean("isOffline", false).putBoolean("sustur", false).apply();

                    // ana ekrana dön
                    Intent intent = new Intent(uyelik, MainPage.class);
                    // NEW_TASK together with CLEAR_TASK removes this screen and everything under
                    // it, so Back does not return to sign-up.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    Log.d("TAGTAG", "We are done here! - 2");
                } else {
                    Log.d("TAGTAG - message", e.getMessage());
                    Log.d("TAGTAG - code", e.getCode() + "");
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // The retry shows the dialog again and repeats the login with
                                    // the same e-mail and password.
                                    progress.show();
                                    afterSignUp();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(uyelik);
                    builder.setTitle(getString(R.string.error));
                    builder.setMessage(getString(R.string.connection_error)).setNegativeButton(getString(R.string.try_again), dialogClickListener).show();
                }
            }
        });
    }

    /**
     * Checks only that "@" and "." both occur somewhere: "a.b@c" passes and "ab@c" fails.
     */
    private boolean isEmailValid(String email) {
        Log.d("TAGTAG", "Email: " + email);
        return email.contains("@") && email.contains(".");
    }

    /**
     * Adds no menu items of its own and returns the default result.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
