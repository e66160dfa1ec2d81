/*
 * Tests the nearby-venues screen neVar as reached from MainPage after a sign-up, with the device's
 * last known location set by the test. venuesNearGalata signs up, places the device, follows
 * MainPage's started intent to build neVar and waits for the venues. It then opens the drawer,
 * which must be open for venue details to land in it. The tests tap a venue and check the drawer's
 * name, phone row, photo and buttons, the dial and route intents, and the text MapsActivity shows.
 * The last test checks that a photo arriving after the drawer returned to the own profile is not
 * shown.
 */
package com.dalrario.citybuu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Venues near the device from the Foursquare stand-in, in the drawer and on the route. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VenueTest {

    static final int GALATA_PHOTO = 0xFFFF9800;

    @Before
    public void freshApp() {
        App.reset();
    }

    /** Signed in at Galata, MainPage's control opens neVar, which lists the venues near it. */
    private static neVar venuesNearGalata() {
        MainPage main = App.signUp("Elif", App.uniqueEmail("elif"));
        // This becomes the GPS last known location that neVar reads for its query and later passes
        // on as current_latitude.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.0256);
        here.setLongitude(28.9741);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        main.findViewById(R.id.neVarButton).performClick();
        // The click only starts an intent, so the test builds neVar from that intent itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        neVar venues = Robolectric.buildActivity(neVar.class, next).setup().get();
        // Venues arrive asynchronously, so the wait is on the adapter having at least one item.
        App.idleUntil("the venues", () -> venues.adapter.getCount() > 0);
        // the drawer drops replies that arrive while it is not open: open it first
        venues.findViewById(R.id.smallPicView).performClick();
        // settleDrawer waits until the drawer has finished opening, so that the taps in each test
        // land in an open drawer.
        App.settleDrawer(venues, true);
        return venues;
    }

    /**
     * Calls the list's item-click handling with a null view, using the position as both the
     * position and the id.
     */
    private static void tap(neVar venues, int position) {
        ((ListView) venues.findViewById(R.id.itemList)).performItemClick(null, position, position);
    }

    @Test
    public void aVenueShowsItsPhoneCallRouteAndPhotoAndTheRouteShowsAllVenues() {
        neVar venues = venuesNearGalata();
        // The marker names follow the order of the list, which the taps below rely on: position 0
        // is the first name and position 1 the second.
        assertArrayEquals(new String[]{"Galata Kulesi", "Karakoy Lokantasi"}, venues.getMarkerNames());
        assertTrue(venues.isNeVar());

        tap(venues, 0);
        assertEquals("Galata Kulesi", App.text(venues, R.id.userNameView));
        assertEquals(View.VISIBLE, venues.findViewById(R.id.gsmFrame).getVisibility());
        assertEquals("+902122451160", App.text(venues, R.id.GSMView));
        // The photo loads asynchronously, so the centre-area pixel at (32, 32) is polled until it
        // has the photo's colour.
        App.idleUntil("the venue's photo", () -> App.shownBitmap(venues.findViewById(R.id.userImageView)).getPixel(32, 32) == GALATA_PHOTO);

        venues.findViewById(R.id.gsmButton).performClick();
        // The phone button opens the dialer with the number rather than calling it.
        Intent dial = shadowOf(venues).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+902122451160", dial.getDataString());

        assertEquals(View.VISIBLE, venues.findViewById(R.id.rotaCizButton).getVisibility());
        venues.findViewById(R.id.rotaCizButton).performClick();
        Intent route = shadowOf(venues).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), route.getComponent().getClassName());
        // The latitude is the tapped venue's and current_latitude is the device's, while
        // markerLons carries every venue's longitude in list order.
        assertEquals(41.025631, route.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(41.0256, route.getDoubleExtra("current_latitude", 0), 1e-9);
        assertArrayEquals(new double[]{28.974173, 28.977803}, route.getDoubleArrayExtra("markerLons"), 1e-9);

        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, route).setup().get();
        // MapsActivity shows its data as a TextView, the first child of its content view. That
        // text lists the current position and each venue's name with its coordinates.
        String shown = ((TextView) ((ViewGroup) maps.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.contains("41.0256, 28.9741"));
        assertTrue(shown, shown.contains("Galata Kulesi 41.025631, 28.974173"));
        assertTrue(shown, shown.contains("Karakoy Lokantasi 41.023114, 28.977803"));
    }

    @Test
    public void aVenueWithoutPhotoOrPhoneShowsTheDefaultAvatarAndNoPhoneRow() {
        neVar venues = venuesNearGalata();
        tap(venues, 1);
        assertEquals("Karakoy Lokantasi", App.text(venues, R.id.userNameView));
        // A venue without a phone hides the whole phone row, not just its number.
        assertEquals(View.GONE, venues.findViewById(R.id.gsmFrame).getVisibility());
        // The default avatar also appears asynchronously and is matched at the pixel (48, 48).
        App.idleUntil("the default avatar", () -> App.shownBitmap(venues.findViewById(R.id.userImageView)).getPixel(48, 48) == DrawerTest.DEFAULT_AVATAR);
    }

    /** The drawer went back to the own profile (what closing it does) before the venue's photo came. */
    @Test
    public void aVenuePhotoArrivingAfterTheDrawerWentBackToTheOwnProfileIsDropped() {
        neVar venues = venuesNearGalata();
        tap(venues, 0);
        // The tap starts the photo load, and setUpDrawer then brings back the own profile, the
        // same step that closing the drawer takes.
        venues.mNavigationDrawerFragment.setUpDrawer();
        // Idling for 2000 ms lets a late photo arrive. The own name and the default avatar show
        // that it was dropped rather than shown.
        App.idleFor(2000);
        assertEquals("Elif", App.text(venues, R.id.userNameView));
        assertEquals(DrawerTest.DEFAULT_AVATAR, App.shownBitmap(venues.findViewById(R.id.userImageView)).getPixel(48, 48));
    }
}
