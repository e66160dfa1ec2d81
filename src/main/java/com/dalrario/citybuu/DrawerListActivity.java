package com.dalrario.citybuu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * What MainPage and neVar share: a list beside the profile drawer, and a small picture of the
 * own profile whose tap opens the drawer. Tapping a list item shows it in the drawer.
 */
public abstract class DrawerListActivity extends ActionBarActivity {

    NavigationDrawerFragment mNavigationDrawerFragment;
    ArrayAdapter<Item> adapter;

    /** Binds the drawer, fills it with the own profile and sets up the small picture and the list. */
    void setUpDrawerAndList(final boolean venues) {
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        mNavigationDrawerFragment.setUpDrawer();
        // The small picture starts as the own picture that setUpDrawer has just put in the drawer.
        smallPicChanged(((BitmapDrawable) ((ImageView) findViewById(R.id.userImageView)).getDrawable()).getBitmap());

        findViewById(R.id.smallPicView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationDrawerFragment.openDrawer();
            }
        });

        adapter = new ArrayAdapter<Item>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.itemList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (venues) mNavigationDrawerFragment.setUpDrawerForFoursquare(adapter.getItem(position));
                else mNavigationDrawerFragment.setUpDrawerForParse(adapter.getItem(position));
            }
        });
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
