/*
 * Robolectric tests that sign up a new user, switch a social toggle in the drawer, confirm with
 * Yes, and then check the flags saved on the Parse Server. Facebook and Twitter succeed only after
 * the test signs into their SDK; LinkedIn is finished through a shared authorization helper with a
 * right or a wrong code. Two cases cover failure: a toggle that flips back when login fails, and a
 * save whose session was ended and whose fragment is gone before the reply arrives.
 */
package com.dalrario.citybuu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ToggleButton;

import com.parse.ParseUser;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Connecting Facebook, Twitter and LinkedIn from the drawer's toggles. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Before
    public void freshApp() {
        // Every test starts signed out of Parse, Facebook and Twitter.
        App.reset();
    }

    /** Taps the toggle on and answers Yes. */
    private static ToggleButton switchOn(MainPage main, int id) {
        ToggleButton toggle = (ToggleButton) main.findViewById(id);
        toggle.performClick();
        // The click checks the toggle at once, before the confirm dialog is answered.
        assertTrue(toggle.isChecked());
        App.answer(DialogInterface.BUTTON_POSITIVE);
        return toggle;
    }

    @Test
    public void facebookToggleSavesTheProfileId() {
        MainPage main = App.signUp("Ayşe", App.uniqueEmail("ayse"));
        // Signing in before the tap lets the Facebook login return this profile, whose id must
        // then reach the server.
        SimpleFacebook.signIn(new Profile("100200300", "Ayşe Kaya", "ayse.kaya@example.com"));
        ToggleButton face = switchOn(main, R.id.toggleFace);
        // The flag and the id are saved asynchronously, so each is polled from the server.
        App.awaitOnServer(ParseUser.getCurrentUser().getObjectId(), "facebookEnabled", true);
        App.awaitOnServer(ParseUser.getCurrentUser().getObjectId(), "facebookID", "100200300");
        assertTrue(face.isChecked());
    }

    /** Signed out of Facebook and Twitter: each login fails, its toggle is unchecked again and the progress closes. */
    @Test
    public void signedOutTogglesUncheckAgain() {
        MainPage main = App.signUp("Ayşe", App.uniqueEmail("ayse"));
        for (int id : new int[]{R.id.toggleFace, R.id.toggleTwitter}) {
            ToggleButton toggle = switchOn(main, id);
            // reset left both SDKs signed out, so the login fails and the toggle is unchecked
            // again right after Yes.
            assertFalse(toggle.isChecked());
            assertFalse(main.mNavigationDrawerFragment.progress.isShowing());
        }
    }

    @Test
    public void facebookSaveFailingAfterTheUserLeftChangesNothing() throws Exception {
        MainPage main = App.signUp("Ayşe", App.uniqueEmail("ayse"));
        SimpleFacebook.signIn(new Profile("100200300", "Ayşe Kaya", "ayse.kaya@example.com"));
        // With the session deleted, the app's save of the Facebook flags fails on the server.
        App.endSession();
        main.findViewById(R.id.toggleFace).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // leave as soon as Yes has started the save, before its reply can come in
        while (main.mNavigationDrawerFragment.progress == null) shadowOf(Looper.getMainLooper()).runOneTask();
        // Detaching the fragment here means the failing reply reaches a fragment with no activity;
        // the test passes if nothing throws during the two seconds of idling.
        App.leave(main);
        App.idleFor(2000);
    }

    @Test
    public void twitterToggleSavesTheUserName() {
        MainPage main = App.signUp("Burak", App.uniqueEmail("burak"));
        Twitter.signIn(new TwitterSession("burak_tw"));
        ToggleButton twitter = switchOn(main, R.id.toggleTwitter);
        App.awaitOnServer(ParseUser.getCurrentUser().getObjectId(), "twitterEnabled", true);
        App.awaitOnServer(ParseUser.getCurrentUser().getObjectId(), "twitterUserName", "burak_tw");
        assertTrue(twitter.isChecked());
    }

    @Test
    public void linkedInToggleSavesTheProfileLink() throws Exception {
        MainPage main = App.signUp("Ali", App.uniqueEmail("ali"));
        ToggleButton linkedIn = switchOn(main, R.id.toggleLinkedIn);
        // true completes the authorization with a working code, after which the app saves the
        // profile link.
        SignInFillTest.authorizeLinkedIn(main, true);
        App.awaitOnServer(ParseUser.getCurrentUser().getObjectId(), "linkedinEnabled", true);
        App.awaitOnServer(ParseUser.getCurrentUser().getObjectId(), "linkedinLink", "https://www.linkedin.com/profile/view?id=4711");
        assertTrue(linkedIn.isChecked());
    }

    @Test
    public void linkedInWithAWrongCodeUnchecksTheToggleAgain() throws Exception {
        MainPage main = App.signUp("Ali", App.uniqueEmail("ali"));
        ToggleButton linkedIn = switchOn(main, R.id.toggleLinkedIn);
        SignInFillTest.authorizeLinkedIn(main, false);
        App.idleUntil("the toggle unchecked", () -> !linkedIn.isChecked());
        // optBoolean gives false both when the flag was saved as false and when it was never
        // saved.
        assertFalse(App.user(ParseUser.getCurrentUser().getObjectId()).optBoolean("linkedinEnabled"));
    }
}
