/*
 * Signs up through the app against a running Parse Server and checks the outcome both in the app
 * and with REST queries made through App.rest. The plain sign-up test checks the user row's
 * defaults, a single view-counter row, the installation, the saved preferences and the main page's
 * name. The other tests cover a picked and cropped picture, an e-mail that is already taken, and a
 * refused view-counter creation. That refusal is produced by rewriting the class-level permissions
 * of goruntulenmeSayisi through the schema endpoint, and the permissions are restored afterwards.
 */
package com.dalrario.citybuu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.parse.ParseException;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;

/** Sign-up against the running Parse Server, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpTest {

    @Before
    public void freshApp() {
        App.reset();
    }

    @Test
    public void signUpCreatesTheUserAndOpensMainPageWithTheirDrawer() throws Exception {
        // Each run gets its own address from App.uniqueEmail, so running again against the same
        // server does not hit an existing username.
        String email = App.uniqueEmail("ayse");
        MainPage main = App.signUp("Ayşe Yılmaz", email);

        ParseUser me = ParseUser.getCurrentUser();
        assertEquals(email, me.getUsername());
        // knowing the e-mail is not enough to log in as this user
        assertEquals(ParseException.OBJECT_NOT_FOUND, App.rest("GET", "/login?username=" + App.where(email) + "&password=" + App.where(email), null).getInt("code"));
        JSONObject row = App.user(me.getObjectId());
        assertEquals("Ayşe Yılmaz", row.getString("usernameDefault"));
        // A new user starts with every sharing flag and sustur set to false.
        for (String flag : new String[]{"facebookEnabled", "twitterEnabled", "linkedinEnabled", "whatsappEnabled", "sustur"})
            assertFalse(flag, row.getBoolean(flag));
        assertTrue(row.getBoolean("OnlineStatus"));
        assertEquals("", row.getString("details"));
        // Only the GeoPoint type is asserted here, not its coordinates.
        assertEquals("GeoPoint", row.getJSONObject("geoPoint").getString("__type"));

        // Exactly one counter row with a count of 0 must exist for the new user. A second row
        // would mean the counter was created twice.
        JSONArray views = App.rest("GET", "/classes/goruntulenmeSayisi?where="
                + App.where("{\"userID\":\"" + me.getObjectId() + "\"}"), null).getJSONArray("results");
        assertEquals(1, views.length());
        assertEquals(0, views.getJSONObject(0).getInt("goruntulenmeSayisi"));

        // The installation is polled until exactly one of them carries this user's userID.
        App.idleUntil("installation with userID", () -> App.rest("GET", "/installations?where="
                + App.where("{\"userID\":\"" + me.getObjectId() + "\"}"), null).optJSONArray("results").length() == 1);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Both keys must have been written and be false. The default of true passed to getBoolean
        // makes a missing key fail as well.
        assertTrue(prefs.contains("isOffline") && !prefs.getBoolean("isOffline", true));
        assertTrue(prefs.contains("sustur") && !prefs.getBoolean("sustur", true));

        assertFalse(main.isFinishing());
        assertEquals("Ayşe Yılmaz", ((TextView) main.findViewById(R.id.userNameView)).getText().toString());
    }

    /** Sign-up with a picture: it is turned upright, cropped, shown round, uploaded and kept as "1". */
    @Test
    public void signUpWithAPictureUploadsItAndKeepsItAsFileOne() throws Exception {
        Uyelik uyelik = App.openSignUp();
        App.pickAndCropPicture(uyelik, uyelik.resim, Color.RED);
        App.assertRoundPicture(App.shownBitmap(uyelik.resim), Color.RED);

        App.fillAndSignUp(uyelik, "Zeynep", App.uniqueEmail("zeynep"));
        MainPage main = App.mainPageAfterSignUp(uyelik);

        JSONObject file = App.user(ParseUser.getCurrentUser().getObjectId()).getJSONObject("imageFile");
        Bitmap uploaded = App.download(file.getString("url"));
        // The upload is 40 pixels wide, and its centre pixel at (20, 20) keeps the picked colour.
        assertEquals(40, uploaded.getWidth());
        assertEquals(Color.RED, uploaded.getPixel(20, 20));
        // The same picture is kept in the app's private file "1", which the main page's pictures
        // below are shown from.
        try (InputStream in = uyelik.openFileInput("1")) {
            assertEquals(Color.RED, BitmapFactory.decodeStream(in).getPixel(20, 20));
        }
        // the own profile shows the local picture "1", and so does MainPage's small picture
        App.assertRoundPicture(App.shownBitmap(main.findViewById(R.id.userImageView)), Color.RED);
        App.assertRoundPicture(App.shownBitmap(main.findViewById(R.id.smallPicView)), Color.RED);
    }

    @Test
    public void takenEmailShowsTheAlreadyTakenDialog() {
        String email = App.uniqueEmail("mehmet");
        App.signUp("Mehmet", email);
        // Logging out and resetting gives a signed-out start, so the second sign-up with the same
        // e-mail reaches the server's duplicate check.
        ParseUser.logOut();
        App.reset();

        Uyelik again = App.openSignUp();
        App.fillAndSignUp(again, "Mehmet Again", email);
        String taken = again.getString(R.string.email_already_taken);
        // The dialog is matched by its message, so an unrelated alert cannot end the wait.
        App.idleUntil("the already-taken dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && taken.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The progress dialog must be closed once the refusal has been shown.
        assertFalse(again.progress.isShowing());
    }

    /**
     * Rewrites the class-level permissions of goruntulenmeSayisi so that every operation is open
     * to all, except create, which gets the given entry. An empty string lets no one create, while
     * "\"*\":true" lets everyone create.
     */
    private static void viewCounterCreation(String who) {
        App.rest("PUT", "/schemas/goruntulenmeSayisi", "{\"classLevelPermissions\":{\"find\":{\"*\":true},\"count\":{\"*\":true},"
                + "\"get\":{\"*\":true},\"create\":{" + who + "},\"update\":{\"*\":true},\"delete\":{\"*\":true},"
                + "\"addField\":{\"*\":true},\"protectedFields\":{\"*\":[]}}}");
    }

    /** The user row is made but its view counter is refused once: "try again" finishes that sign-up. */
    @Test
    public void tryAgainAfterTheViewCounterFailedFinishesTheSignUp() throws Exception {
        // Makes sure the class exists so that the PUT below has a schema to change.
        App.rest("POST", "/schemas/goruntulenmeSayisi", "{}"); // refused when it exists already
        viewCounterCreation("");
        Uyelik uyelik = App.openSignUp();
        App.fillAndSignUp(uyelik, "Deniz", App.uniqueEmail("deniz"));
        String failed = uyelik.getString(R.string.connection_error);
        try {
            App.idleUntil("the connection error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        } finally {
            viewCounterCreation("\"*\":true");
        }
        // With creation allowed again, the negative answer retries, and the sign-up finishes on
        // the main page.
        App.answer(DialogInterface.BUTTON_NEGATIVE);
        App.mainPageAfterSignUp(uyelik);
        // Exactly one counter row for the user shows that the retry created it once and did not
        // duplicate it.
        assertEquals(1, App.rest("GET", "/classes/goruntulenmeSayisi?where=" + App.where("{\"userID\":\""
                + ParseUser.getCurrentUser().getObjectId() + "\"}"), null).getJSONArray("results").length());
    }
}
