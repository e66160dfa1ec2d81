/*
 * Venue screen. It reuses the launcher's layout without its venue button, binds the drawer in
 * venue mode, and reads the device's last known position, trying GPS first and then the network.
 * That position is stored on the drawer fragment and sent to the Foursquare venue search, and each
 * venue in the JSON reply becomes an Item in the list. The marker getters turn the listed venues
 * into parallel name, latitude and longitude arrays, index for index in list order.
 */
package com.dalrario.citybuu;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.parse.ParseGeoPoint;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Venues near the device's last known position, from the Foursquare venue search. Tapping one
 * shows it in the drawer, whose route button then draws all of them on the map.
 */
public class neVar extends DrawerListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        // Hidden because this screen is the one that button opens.
        findViewById(R.id.neVarButton).setVisibility(View.GONE);

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setNeVar(this);
        // true routes list taps to setUpDrawerForFoursquare.
        setUpDrawerAndList(true);

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // With neither provider holding a fix, no search is made and the list stays empty.
        if (location == null) {
            Log.d("TAGTAG - neVar", "no location");
            return;
        }
        // Kept on the fragment so the drawer has the device's position.
        mNavigationDrawerFragment.currentLat = location.getLatitude();
        mNavigationDrawerFragment.currentLng = location.getLongitude();

        String link = "https://api.foursquare.com/v2/venues/search?ll=" + location.getLatitude() + "," + location.getLongitude()
                + "&client_id=" + getString(R.string.Foursquare_ID) + "&client_secret=" + getString(R.string.Foursquare_SecretCode)
                + "&v=" + getString(R.string.Foursquare_Version);
        new AsyncHttpClient().get(link, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    JSONArray venues = response.getJSONObject("response").getJSONArray("venues");
                    for (int i = 0; i < venues.length(); i++) {
                        JSONObject venue = venues.getJSONObject(i);
                        Item item = new Item();
                        // id and name are required: a venue lacking either throws, which ends the
                        // loop in the catch below while earlier venues stay listed.
                        item.id = venue.getString("id");
                        item.name = venue.getString("name");
                        JSONObject contact = venue.optJSONObject("contact");
                        // Phone is optional; without one, gsm stays null.
                        if (contact != null) item.gsm = contact.optString("phone", null);
                        JSONObject loc = venue.optJSONObject("location");
                        // A venue without a location object keeps loc null. One that has the
                        // object but lacks lat or lng throws, just like a missing name.
                        if (loc != null) item.loc = new ParseGeoPoint(loc.getDouble("lat"), loc.getDouble("lng"));
                        adapter.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean isNeVar() {
        // True once at least one venue has been listed.
        return adapter.getCount() > 0;
    }

    public String[] getMarkerNames() {
        String[] names = new String[adapter.getCount()];
        for (int i = 0; i < names.length; i++) names[i] = adapter.getItem(i).name;
        return names;
    }

    public double[] getMarkerLats() {
        double[] lats = new double[adapter.getCount()];
        // A venue with no location gives -1, so a venue at index 2 without one yields lats[2] = -1
        // and lons[2] = -1, keeping the three arrays aligned.
        for (int i = 0; i < lats.length; i++) lats[i] = adapter.getItem(i).loc == null ? -1 : adapter.getItem(i).loc.getLatitude();
        return lats;
    }

    public double[] getMarkerLons() {
        double[] lons = new double[adapter.getCount()];
        for (int i = 0; i < lons.length; i++) lons[i] = adapter.getItem(i).loc == null ? -1 : adapter.getItem(i).loc.getLongitude();
        return lons;
    }
}
