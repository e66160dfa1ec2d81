/*
 * Drives the sign-up screen through its Facebook, Twitter and LinkedIn buttons and checks what
 * each one fills in. Each test starts from App.reset() and may first sign an account into the
 * Facebook or Twitter library classes. It then opens sign-up, clicks a button and polls with
 * App.idleUntil until the picture, the text or the progress dialog settles. The LinkedIn tests go
 * through authorizeLinkedIn, which follows the started browser intent and reads the verification
 * code from the fetched page. It then answers the code dialog on the thread that owns it, typing
 * either that code or a deliberately wrong one.
 */
package com.dalrario.citybuu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The sign-up form filled from Facebook, Twitter and LinkedIn, through the web stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInFillTest {

    // the colours of the stand-in's pictures (stubs/web/pictures)
    static final int FACEBOOK_AYSE = 0xFFE91E63;
    static final int TWITTER_BURAK = 0xFF009688;
    static final int LINKEDIN_ALI = 0xFF673AB7;

    /**
     * Every test begins from App.reset(), so no sign-in or screen state carries over from the test
     * before.
     */
    @Before
    public void freshApp() {
        App.reset();
    }

    /**
     * The picture arrives after the click has returned, so the picturAdded flag is polled first.
     * Only then is the bitmap shown in resim checked for roundness and the expected colour.
     */
    private static void awaitPicture(Uyelik uyelik, int colour) {
        App.idleUntil("the picture", () -> uyelik.picturAdded);
        App.assertRoundPicture(App.shownBitmap(uyelik.resim), colour);
    }

    @Test
    public void facebookFillsNameEmailAndPicture() {
        // Signing in before the click makes the library's login succeed and getProfile answer from
        // this profile. Without it, login ends in onFail, which the next test relies on.
        SimpleFacebook.signIn(new Profile("100200300", "Ayşe Kaya", "ayse.kaya@example.com"));
        Uyelik uyelik = App.openSignUp();
        uyelik.findViewById(R.id.facebookView).performClick();
        awaitPicture(uyelik, FACEBOOK_AYSE);
        assertEquals("Ayşe Kaya", App.text(uyelik, R.id.nameView));
        assertEquals("ayse.kaya@example.com", App.text(uyelik, R.id.emailView));
        // This is polled rather than asserted at once, because the progress dialog closes
        // asynchronously.
        App.idleUntil("the progress closed", () -> !uyelik.progress.isShowing());
    }

    @Test
    public void facebookSignedOutClosesTheProgressAndFillsNothing() {
        // No account is signed in, so login reports onFail. The screen must still close its
        // progress dialog and leave both fields empty.
        Uyelik uyelik = App.openSignUp();
        uyelik.findViewById(R.id.facebookView).performClick();
        App.idleUntil("the progress closed", () -> !uyelik.progress.isShowing());
        assertEquals("", App.text(uyelik, R.id.nameView));
        assertEquals("", App.text(uyelik, R.id.emailView));
        assertFalse(uyelik.picturAdded);
    }

    @Test
    public void twitterFillsNameAndPicture() {
        // Only a session handle is given. The display name asserted below is not part of it, so it
        // has to come from what the click fetches.
        Twitter.signIn(new TwitterSession("burak_tw"));
        Uyelik uyelik = App.openSignUp();
        uyelik.findViewById(R.id.twitterView).performClick();
        awaitPicture(uyelik, TWITTER_BURAK);
        assertEquals("Burak Demir", App.text(uyelik, R.id.nameView));
    }

    /** Opens the LinkedIn authorization in the "browser", reads its code and types the given one. */
    static AlertDialog authorizeLinkedIn(android.app.Activity host, boolean rightCode) throws Exception {
        // peekNextStartedActivity does not consume the intent, so it is still there for
        // getNextStartedActivity on the next line.
        App.idleUntil("the browser", () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String page;
        // Fetches the page the intent points to, as a browser would, so the verifier a user would
        // copy can be read from it.
        try (InputStream in = new URL(browser.getDataString()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("https://api.linkedin.com/uas/oauth/authorize?oauth_token="));
        // Captures the digits inside the element whose id is verifier. If find() fails, the page
        // itself is used as the failure message.
        Matcher code = Pattern.compile("id=\"verifier\">(\\d+)<").matcher(page);
        assertTrue(page, code.find());

        // Requiring an EditText as the custom view picks out the verification dialog from any
        // other alert that may be showing.
        App.idleUntil("the verification dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        // the dialog lives on the sign-in thread: answer it there
        Thread[] signIn = new Thread[1];
        // The one-slot array lets the posted lambda record which thread it ran on, since a lambda
        // can only capture effectively final locals.
        dialog.getWindow().getDecorView().post(() -> {
            signIn[0] = Thread.currentThread();
            // A wrong code is the right one with 1 put in front, so 123456 becomes 1123456 and can
            // never match.
            input.setText(rightCode ? code.group(1) : "1" + code.group(1));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        // signIn[0] stays null until the post has run. Waiting for that thread to end means the
        // answer was consumed before the dialog is returned.
        App.idleUntil("the sign-in thread to end with its dialog", () -> signIn[0] != null && !signIn[0].isAlive());
        return dialog;
    }

    @Test
    public void linkedInFillsNameAndPictureWithTheRightCode() throws Exception {
        Uyelik uyelik = App.openSignUp();
        uyelik.findViewById(R.id.linkedInView).performClick();
        authorizeLinkedIn(uyelik, true);
        awaitPicture(uyelik, LINKEDIN_ALI);
        assertEquals("Ali Veli", App.text(uyelik, R.id.nameView));
    }

    @Test
    public void linkedInWithAWrongCodeFillsNothing() throws Exception {
        Uyelik uyelik = App.openSignUp();
        uyelik.findViewById(R.id.linkedInView).performClick();
        AlertDialog dialog = authorizeLinkedIn(uyelik, false);
        // After the dialog closes, a further 1500 ms of idling gives any late fill the chance to
        // appear before the test asserts that nothing was filled.
        App.idleUntil("the dialog answered", () -> !dialog.isShowing());
        App.idleFor(1500);
        assertEquals("", App.text(uyelik, R.id.nameView));
        assertFalse(uyelik.picturAdded);
    }
}
