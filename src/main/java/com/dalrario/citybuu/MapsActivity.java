package com.dalrario.citybuu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The route screen: the target, the own position and, from neVar, every venue marker.
 * Stand-in: no map renderer can be had here, so a plain text view lists what the map would show.
 */
public class MapsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        StringBuilder text = new StringBuilder();
        text.append(getString(R.string.route_from)).append(": ")
                .append(intent.getDoubleExtra("current_latitude", -1)).append(", ")
                .append(intent.getDoubleExtra("current_longtitude", -1)).append('\n');
        text.append(getString(R.string.route_to)).append(": ").append(intent.getStringExtra("markerName")).append(" ")
                .append(intent.getDoubleExtra("latitude", -1)).append(", ")
                .append(intent.getDoubleExtra("longtitude", -1)).append('\n');
        if (intent.getBooleanExtra("isNeVar", false)) {
            String[] names = intent.getStringArrayExtra("markerNames");
            double[] lats = intent.getDoubleArrayExtra("markerLats");
            double[] lons = intent.getDoubleArrayExtra("markerLons");
            for (int i = 0; i < names.length; i++)
                text.append(names[i]).append(" ").append(lats[i]).append(", ").append(lons[i]).append('\n');
        }
        TextView map = new TextView(this);
        map.setText(text);
        setContentView(map);
    }
}
