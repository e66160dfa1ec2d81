package com.dalrario.citybuu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;

import com.parse.ParseReset;
import com.parse.ParseUser;
import com.soundcloud.android.crop.Crop;
import com.sromku.simple.fb.SimpleFacebook;
import com.twitter.sdk.android.Twitter;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app from its start and reads the Parse Server with the master key. */
final class App {

    static final String SERVER = "http://127.0.0.1:1337/parse";

    /** A fresh app: Parse reset, both sign-in stand-ins signed out. */
    static void reset() {
        ParseReset.reset();
        // A device grants the manifest's install-time permissions; Robolectric needs telling.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SimpleFacebook.signIn(null);
        Twitter.signIn(null);
    }

    static String uniqueEmail(String name) {
        return name + System.nanoTime() + "@example.com";
    }

    /** Runs the main looper until the condition holds; async callbacks arrive through it. */
    static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for replies that should change nothing. */
    static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil("a while", () -> System.currentTimeMillis() > end);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The launcher, signed out, opens the sign-up screen. */
    static Uyelik openSignUp() {
        MainPage start = Robolectric.buildActivity(MainPage.class).setup().get();
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(Uyelik.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Uyelik.class, next).setup().get();
    }

    /** Types name and e-mail and taps the sign-up button. */
    static void fillAndSignUp(Uyelik uyelik, String name, String email) {
        ((EditText) uyelik.findViewById(R.id.nameView)).setText(name);
        ((EditText) uyelik.findViewById(R.id.emailView)).setText(email);
        uyelik.findViewById(R.id.LogInView).performClick();
    }

    /** Waits for the sign-up to open MainPage, and starts it as the device would. */
    static MainPage mainPageAfterSignUp(Uyelik uyelik) {
        idleUntil("MainPage after sign-up", () -> shadowOf(uyelik).peekNextStartedActivity() != null);
        Intent next = shadowOf(uyelik).getNextStartedActivity();
        assertEquals(MainPage.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainPage.class, next).setup().get();
    }

    static MainPage signUp(String name, String email) {
        Uyelik uyelik = openSignUp();
        fillAndSignUp(uyelik, name, email);
        return mainPageAfterSignUp(uyelik);
    }

    /**
     * Taps the picture, answers the chooser as the gallery would with a 60x30 JPEG whose EXIF
     * says "rotate 90", checks that the crop gets the upright copy, and answers the crop with a
     * 40x40 square of the given colour.
     */
    static void pickAndCropPicture(Activity host, View picture, int colour) throws Exception {
        picture.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).getNextStartedActivity(); // the same start, in the other list
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        File jpeg = new File(host.getCacheDir(), "photo.jpg");
        try (OutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(host).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));

        ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).getNextStartedActivity();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        Bitmap upright = BitmapFactory.decodeFile(crop.intent.getData().getPath());
        assertEquals(30, upright.getWidth());
        assertEquals(60, upright.getHeight());

        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            out.write(png(colour));
        }
        shadowOf(host).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    /** The round picture: the colour in the middle, transparent corners. */
    static void assertRoundPicture(Bitmap shown, int colour) {
        assertEquals(colour, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
    }

    static Bitmap shownBitmap(View imageView) {
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    /** DrawerLayout does not animate by itself here: step it until it is open or closed. */
    static void settleDrawer(android.app.Activity activity, boolean open) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        if (!open) drawer.closeDrawers();
        View panel = activity.findViewById(R.id.navigation_drawer);
        idleUntil("drawer " + (open ? "open" : "closed"), () -> {
            drawer.computeScroll();
            return open ? drawer.isDrawerOpen(panel) : !drawer.isDrawerVisible(panel);
        });
        shadowOf(Looper.getMainLooper()).idle(); // the drawer reports its new state from a posted task
    }

    /** A REST call to the Parse Server with the master key. */
    static JSONObject rest(String method, String path, String json) {
        return rest(method, path, "application/json", json == null ? null : json.getBytes(StandardCharsets.UTF_8));
    }

    static JSONObject rest(String method, String path, String type, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("X-Parse-Application-Id", "citybuuAppId");
            c.setRequestProperty("X-Parse-Master-Key", "citybuuMasterKey");
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return new JSONObject(bytes.toString(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A square PNG of one colour. */
    static byte[] png(int colour) {
        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        square.eraseColor(colour);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        square.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    static Bitmap download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Waits until the server's user row holds the value. */
    static void awaitOnServer(String userId, String key, Object value) {
        idleUntil(key + " = " + value, () -> value.equals(user(userId).opt(key)));
    }

    /** Answers the latest dialog with the given button. */
    static AlertDialog answer(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Ends the signed-in user's session on the server, so the app's next save fails. */
    static void endSession() throws Exception {
        JSONObject session = rest("GET", "/sessions?where=" + where("{\"sessionToken\":\""
                + ParseUser.getCurrentUser().getSessionToken() + "\"}"), null).getJSONArray("results").getJSONObject(0);
        rest("DELETE", "/sessions/" + session.getString("objectId"), null);
    }

    /** The user leaves the screen before a reply comes: the drawer's fragment is detached. */
    static void leave(DrawerListActivity host) {
        host.getSupportFragmentManager().beginTransaction().remove(host.mNavigationDrawerFragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
    }

    static JSONObject user(String id) {
        return rest("GET", "/users/" + id, null);
    }

    static String where(String json) {
        return java.net.URLEncoder.encode(json, StandardCharsets.UTF_8);
    }
}
