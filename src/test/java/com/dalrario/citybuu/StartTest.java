/*
 * Checks the signed-out start and the sign-up form's local behaviour. First, the sign-up screen
 * opens with its expected views and nobody signed in. Then the keyboard actions and the field
 * icons move focus between the name and e-mail fields. Last, the form's checks mark empty or
 * malformed fields, focus the field that failed, and leave no dialog showing and no user signed
 * in.
 */
package com.dalrario.citybuu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app's start signed out, and the sign-up screen's keyboard and field checks. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshApp() {
        App.reset();
    }

    @Test
    public void signedOutStartShowsSignUpWithAllItsViews() {
        Uyelik uyelik = App.openSignUp();
        assertNull(ParseUser.getCurrentUser());
        int[] ids = {R.id.resim, R.id.nameView, R.id.emailView, R.id.nameImageView, R.id.emailImageView,
                R.id.LogInView, R.id.facebookView, R.id.twitterView, R.id.linkedInView};
        for (int id : ids) assertEquals(View.VISIBLE, uyelik.findViewById(id).getVisibility());
        // Of the views checked, the Twitter login button is the only one that must be hidden.
        assertEquals(View.GONE, uyelik.findViewById(R.id.twitter_login_button).getVisibility());
    }

    @Test
    public void keyboardActionsAndIconsMoveBetweenFieldsAndDoneSignsUp() {
        Uyelik uyelik = App.openSignUp();
        EditText name = (EditText) uyelik.findViewById(R.id.nameView);
        EditText email = (EditText) uyelik.findViewById(R.id.emailView);

        name.requestFocus();
        // The action code passed is R.id.nameView, and focus must then move to the e-mail field.
        name.onEditorAction(R.id.nameView);
        assertTrue(email.hasFocus());

        uyelik.findViewById(R.id.nameImageView).performClick();
        assertTrue(name.hasFocus());
        uyelik.findViewById(R.id.emailImageView).performClick();
        assertTrue(email.hasFocus());

        // "done" on the e-mail runs the sign-up, whose checks mark the empty fields
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(uyelik.getString(R.string.name_empty_error), name.getError().toString());
        assertEquals(uyelik.getString(R.string.email_empty_error), email.getError().toString());
    }

    @Test
    public void signUpChecksMarkTheFieldsAndSendNothing() {
        Uyelik uyelik = App.openSignUp();
        EditText name = (EditText) uyelik.findViewById(R.id.nameView);
        EditText email = (EditText) uyelik.findViewById(R.id.emailView);
        View signUp = uyelik.findViewById(R.id.LogInView);

        name.setText("Ayşe");
        // An address without "@" fails only the e-mail check: the name gets no error and focus
        // lands on the e-mail field.
        email.setText("ayse-at-example");
        signUp.performClick();
        assertNull(name.getError());
        assertEquals(uyelik.getString(R.string.email_error), email.getError().toString());
        assertTrue(email.hasFocus());

        // On the second click the e-mail's earlier error must be gone, and only the emptied name
        // is marked.
        name.setText("");
        email.setText("ayse@example.com");
        signUp.performClick();
        assertEquals(uyelik.getString(R.string.name_empty_error), name.getError().toString());
        assertNull(email.getError());
        assertTrue(name.hasFocus());

        // The checks stop the sign-up before anything is sent, so no progress or error dialog may
        // be showing and no user may be signed in.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing());
        assertNull(ParseUser.getCurrentUser());
    }
}
