package com.dalrario.citybuu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

/**
 * The launcher. It hosts the profile drawer and lists the other users; tapping one shows that
 * user in the drawer. With nobody signed in it opens the sign-up screen instead.
 */
public class MainPage extends ActionBarActivity {

    NavigationDrawerFragment mNavigationDrawerFragment;
    ImageView smallPic;
    ArrayAdapter<Item> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment's onCreateView initializes Parse while this layout is inflated.
        setContentView(R.layout.activity_main_page);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        if (ParseUser.getCurrentUser() == null) {
            startActivity(new Intent(this, Uyelik.class));
            finish();
            return;
        }

        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        mNavigationDrawerFragment.setMainPage(this);
        mNavigationDrawerFragment.setUpDrawer();

        setUpSmallPic(this, mNavigationDrawerFragment);

        findViewById(R.id.neVarButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainPage.this, neVar.class));
            }
        });

        adapter = setUpList(this, mNavigationDrawerFragment, false);
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereNotEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> users, ParseException e) {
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
                    adapter.add(item);
                }
            }
        });
    }

    /**
     * The small picture at the top opens the drawer. MainPage and neVar share this and the list.
     */
    static void setUpSmallPic(android.app.Activity activity, final NavigationDrawerFragment fragment) {
        activity.findViewById(R.id.smallPicView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openDrawer();
            }
        });
    }

    /** Tapping an item shows it in the drawer, as a venue or as a user. */
    static ArrayAdapter<Item> setUpList(android.app.Activity activity, final NavigationDrawerFragment fragment, final boolean venues) {
        final ArrayAdapter<Item> adapter = new ArrayAdapter<Item>(activity, android.R.layout.simple_list_item_1);
        ListView list = (ListView) activity.findViewById(R.id.itemList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (venues) fragment.setUpDrawerForFoursquare(adapter.getItem(position));
                else fragment.setUpDrawerForParse(adapter.getItem(position));
            }
        });
        return adapter;
    }

    public void smallPicChanged(Bitmap bitmap) {
        ((ImageView) findViewById(R.id.smallPicView)).setImageBitmap(bitmap);
    }

    /** The picker and the crop are started from this activity; their results go to the drawer. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mNavigationDrawerFragment.onActivityResult(requestCode, resultCode, data);
    }
}
