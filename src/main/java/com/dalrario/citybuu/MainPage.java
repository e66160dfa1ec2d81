/*
 * Launcher activity. After the layout is inflated, a signed-out device is sent to the sign-up
 * screen and this activity stops. Otherwise it binds the profile drawer in user mode, wires the
 * button to the venue screen, and fills the list from a background query for every other user,
 * newest first. Each result becomes an Item whose name is the text shown in its list row.
 */
package com.dalrario.citybuu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

/**
 * The launcher. It hosts the profile drawer and lists the other users; tapping one shows that
 * user in the drawer. With nobody signed in it opens the sign-up screen instead.
 */
public class MainPage extends DrawerListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment's onCreateView initializes Parse while this layout is inflated.
        setContentView(R.layout.activity_main_page);
        // Looked up before the sign-in check, since the fragment already exists once
        // setContentView has run.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        if (ParseUser.getCurrentUser() == null) {
            startActivity(new Intent(this, Uyelik.class));
            // finish plus return keeps the rest of onCreate from running, because the user query
            // below calls getObjectId on the current user.
            finish();
            return;
        }

        mNavigationDrawerFragment.setMainPage(this);
        // false makes list taps call setUpDrawerForParse, so the drawer shows the tapped user
        // rather than a venue.
        setUpDrawerAndList(false);

        findViewById(R.id.neVarButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainPage.this, neVar.class));
            }
        });

        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereNotEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
        query.orderByDescending("createdAt"); // the newest users first; a query returns at most 100
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> users, ParseException e) {
                // On a query error only the message is logged and the list stays empty.
                if (e != null) {
                    Log.d("TAGTAG - MainPage", e.getMessage());
                    return;
                }
                for (ParseUser u : users) {
                    Item item = new Item();
                    item.id = u.getObjectId();
                    item.name = u.getString("usernameDefault");
                    item.faceEnabled = u.getBoolean("facebookEnabled");
                    item.faceID = u.getString("facebookID");
                    item.twitterEnabled = u.getBoolean("twitterEnabled");
                    item.twitterUserName = u.getString("twitterUserName");
                    item.linkedinEnabled = u.getBoolean("linkedinEnabled");
                    item.linkedInLink = u.getString("linkedinLink");
                    item.whatsappEnabled = u.getBoolean("whatsappEnabled");
                    item.gsm = u.getString("GSM");
                    item.details = u.getString("details");
                    // Location and picture stay unset on items built from users.
                    adapter.add(item);
                }
            }
        });
    }

}
