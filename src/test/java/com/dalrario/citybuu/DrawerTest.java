/*
 * Robolectric tests with native graphics that drive the profile drawer on MainPage against a
 * running Parse Server, reading results back with the master key. They cover the own profile as
 * first shown, the messaging toggle's number dialog, saving details, and changing and uploading
 * the own picture. They also cover viewing another user seeded directly through REST, and
 * switching social connections off. Two tests end the session and detach the fragment to check
 * that a late failing reply is harmless.
 */
package com.dalrario.citybuu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import android.graphics.BitmapFactory;

/** The profile drawer on MainPage against the running Parse Server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {

    /**
     * Colour expected in the middle of the default avatar shown for a user with no picture.
     */
    static final int DEFAULT_AVATAR = 0xFF607D8B;

    @Before
    public void freshApp() {
        App.reset();
    }

    private static ToggleButton toggle(MainPage main, int id) {
        return (ToggleButton) main.findViewById(id);
    }

    @Test
    public void ownProfileShowsNameViewCountTogglesDetailsAndDefaultAvatar() {
        MainPage main = App.signUp("Elif", App.uniqueEmail("elif"));
        assertEquals("Elif", App.text(main, R.id.userNameView));
        // The count arrives from a background query, so the main looper is run until the label
        // reads zero.
        App.idleUntil("the view count", () -> "Views: 0".equals(App.text(main, R.id.goruntulenmeSayisiView)));
        for (int id : new int[]{R.id.toggleFace, R.id.toggleTwitter, R.id.toggleLinkedIn, R.id.toggleMessaging})
            assertFalse(toggle(main, id).isChecked());
        // In own-profile mode the toggles and the details editor are shown, while the socials
        // group and the route button are hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.socialToggles).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.socialsGroup).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rotaCizButton).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.detailsEditText).getVisibility());
        assertEquals("", App.text(main, R.id.detailsEditText));
        assertEquals(DEFAULT_AVATAR, App.shownBitmap(main.findViewById(R.id.userImageView)).getPixel(48, 48));
    }

    @Test
    public void messagingToggleKeepsTheDialogUntilTheNumberIsValidAndSavesIt() {
        MainPage main = App.signUp("Can", App.uniqueEmail("can"));
        String id = ParseUser.getCurrentUser().getObjectId();
        ToggleButton messaging = toggle(main, R.id.toggleMessaging);

        messaging.performClick();
        // No on the confirm turns the toggle back off.
        App.answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(messaging.isChecked());

        messaging.performClick();
        AlertDialog confirm = App.answer(DialogInterface.BUTTON_POSITIVE);
        // Yes replaces the confirm with a second dialog whose view is the number input.
        AlertDialog gsm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(gsm != confirm && gsm.isShowing());
        EditText input = (EditText) shadowOf(gsm).getView();
        // Neither a five-digit number nor this eleven-digit one is accepted: Yes keeps the dialog
        // open and puts the gsm_error text on the input.
        for (String bad : new String[]{"12345", "11234567890"}) {
            input.setText(bad);
            gsm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(gsm.isShowing());
            assertEquals(main.getString(R.string.gsm_error), input.getError().toString());
        }
        // An accepted number closes the dialog, leaves the toggle on, and is saved as GSM next to
        // whatsappEnabled.
        input.setText("05321234567");
        gsm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(gsm.isShowing());
        assertTrue(messaging.isChecked());
        App.awaitOnServer(id, "whatsappEnabled", true);
        assertEquals("05321234567", App.user(id).optString("GSM"));

        // Switching off takes one confirm and saves the flag as false.
        messaging.performClick();
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(messaging.isChecked());
        App.awaitOnServer(id, "whatsappEnabled", false);
    }

    @Test
    public void detailsUpdateSavesThemAndSaysSo() {
        MainPage main = App.signUp("Deniz", App.uniqueEmail("deniz"));
        ((EditText) main.findViewById(R.id.detailsEditText)).setText("Kahve ve kitap");
        main.findViewById(R.id.detailsUpdateButton).performClick();
        String ok = main.getString(R.string.successful);
        // The success toast is awaited before the server is read for the saved details.
        App.idleUntil("the success toast", () -> ok.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Kahve ve kitap", App.user(ParseUser.getCurrentUser().getObjectId()).optString("details"));
    }

    @Test
    public void changingTheOwnPictureShowsItUploadsItAndKeepsItAsFileOne() throws Exception {
        MainPage main = App.signUp("Ece", App.uniqueEmail("ece"));
        // The picked JPEG reaches the crop upright, and the crop result is a plain blue square.
        App.pickAndCropPicture(main, main.findViewById(R.id.userImageView), Color.BLUE);

        // Both the drawer picture and the small picture show the round version: a blue centre and
        // a transparent corner.
        App.assertRoundPicture(App.shownBitmap(main.findViewById(R.id.userImageView)), Color.BLUE);
        App.assertRoundPicture(App.shownBitmap(main.findViewById(R.id.smallPicView)), Color.BLUE);
        // The unrounded square is also written to the app's private file named 1.
        try (InputStream in = main.openFileInput("1")) {
            assertEquals(Color.BLUE, BitmapFactory.decodeStream(in).getPixel(20, 20));
        }
        String id = ParseUser.getCurrentUser().getObjectId();
        // The upload runs in the background; once imageFile is set, its downloaded pixel must be
        // blue too.
        App.idleUntil("imageFile uploaded", () -> App.user(id).has("imageFile"));
        assertEquals(Color.BLUE, App.download(App.user(id).getJSONObject("imageFile").getString("url")).getPixel(20, 20));
    }

    @Test
    public void pictureUploadFailingAfterTheUserLeftChangesNothing() throws Exception {
        MainPage main = App.signUp("Ece", App.uniqueEmail("ece"));
        // The session is ended first, so the picture upload is rejected; the fragment is then
        // detached, and two seconds of idling must pass without an exception.
        App.endSession();
        App.pickAndCropPicture(main, main.findViewById(R.id.userImageView), Color.BLUE);
        App.leave(main);
        App.idleFor(2000);
    }

    @Test
    public void anotherUsersProfileCountsTheViewLinksOutAndClosingRestoresTheOwn() throws Exception {
        // The other user is seeded with the master key: a green picture file, a user with
        // Facebook, Twitter and messaging on and LinkedIn off, and a view-count row at zero.
        String picture = App.rest("POST", "/files/burak.png", "image/png", App.png(Color.GREEN)).getString("name");
        JSONObject burak = App.rest("POST", "/users", new JSONObject()
                .put("username", App.uniqueEmail("burak")).put("password", "secret")
                .put("usernameDefault", "Burak").put("details", "Merhaba")
                .put("facebookEnabled", true).put("facebookID", "100200")
                .put("twitterEnabled", true).put("twitterUserName", "burak_tw")
                .put("linkedinEnabled", false).put("whatsappEnabled", true).put("GSM", "05320000000")
                .put("imageFile", new JSONObject().put("__type", "File").put("name", picture)).toString());
        String burakId = burak.getString("objectId");
        App.rest("POST", "/classes/goruntulenmeSayisi", "{\"goruntulenmeSayisi\":0,\"userID\":\"" + burakId + "\"}");

        MainPage main = App.signUp("Selin", App.uniqueEmail("selin"));
        ListView list = (ListView) main.findViewById(R.id.itemList);
        // The user list fills from a background query, so the seeded user's row is awaited.
        App.idleUntil("Burak in the list", () -> position(main, burakId) >= 0);
        // The drawer drops replies that arrive while it is not open: open it first (the small
        // picture does), as the animation on a device outlasts a reply from this machine.
        main.findViewById(R.id.smallPicView).performClick();
        App.settleDrawer(main, true);
        int at = position(main, burakId);
        // Tapping that row shows the other user in the drawer through setUpDrawerForParse.
        list.performItemClick(null, at, at);

        assertEquals("Burak", App.text(main, R.id.userNameView));
        assertEquals("Merhaba", App.text(main, R.id.detailsTextView));
        // For someone else, the socials links replace the toggles, and the picture loads
        // asynchronously from the uploaded file.
        assertEquals(View.VISIBLE, main.findViewById(R.id.socialsGroup).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.socialToggles).getVisibility());
        App.idleUntil("Burak's picture", () -> App.shownBitmap(main.findViewById(R.id.userImageView)).getPixel(20, 20) == Color.GREEN);

        main.findViewById(R.id.facebookButton).performClick();
        // Each enabled link starts a view intent built from the saved id or user name; LinkedIn is
        // off, so its button starts nothing.
        assertEquals("http://www.facebook.com/100200", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.twitterButton).performClick();
        assertEquals("twitter://user?screen_name=burak_tw", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.linkedInButton).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.messagingButton).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        // Messaging opens an SMS intent with the saved GSM as its address extra.
        assertEquals("sms:", sms.getDataString());
        assertEquals("05320000000", sms.getStringExtra("address"));

        // Showing the profile raises the seeded count from 0 to 1 on the server.
        App.idleUntil("Burak's view count 1", () -> App.rest("GET", "/classes/goruntulenmeSayisi?where="
                + App.where("{\"userID\":\"" + burakId + "\"}"), null).optJSONArray("results").optJSONObject(0).optInt("goruntulenmeSayisi") == 1);

        // closing the drawer brings the own profile back
        App.settleDrawer(main, false);
        assertEquals("Selin", App.text(main, R.id.userNameView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.socialToggles).getVisibility());
    }

    private static int position(MainPage main, String userId) {
        // Linear search by object id; it returns -1 until the row is in the adapter, which is what
        // the wait above polls.
        for (int i = 0; i < main.adapter.getCount(); i++)
            if (userId.equals(main.adapter.getItem(i).id)) return i;
        return -1;
    }

    @Test
    public void socialTogglesDisconnectOnYesAndFlipBackOnNo() throws Exception {
        // The flags are set through the SDK and a new MainPage is built, so its drawer starts with
        // three checked toggles.
        App.signUp("Mert", App.uniqueEmail("mert"));
        ParseUser me = ParseUser.getCurrentUser();
        me.put("facebookEnabled", true);
        me.put("twitterEnabled", true);
        me.put("linkedinEnabled", true);
        me.save();
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();

        String[] flags = {"facebookEnabled", "twitterEnabled", "linkedinEnabled"};
        int[] ids = {R.id.toggleFace, R.id.toggleTwitter, R.id.toggleLinkedIn};
        // For each toggle, No on the confirm keeps it checked, while Yes unchecks it and saves its
        // flag as false.
        for (int i = 0; i < ids.length; i++) {
            ToggleButton t = toggle(main, ids[i]);
            assertTrue(flags[i], t.isChecked());
            t.performClick();
            App.answer(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(flags[i], t.isChecked());
            t.performClick();
            App.answer(DialogInterface.BUTTON_POSITIVE);
            assertFalse(flags[i], t.isChecked());
            App.awaitOnServer(me.getObjectId(), flags[i], false);
        }
    }
}
