package com.dalrario.citybuu;

import android.graphics.Bitmap;

import com.parse.ParseGeoPoint;

/**
 * One entry that the drawer can show: another user (setUpDrawerForParse) or a venue
 * (setUpDrawerForFoursquare).
 */
public class Item {

    public String id;
    public String name;
    public String gsm;
    public ParseGeoPoint loc;
    public Bitmap resim;

    public boolean faceEnabled;
    public String faceID;
    public boolean twitterEnabled;
    public String twitterUserName;
    public boolean linkedinEnabled;
    public String linkedInLink;
    public boolean whatsappEnabled;

    public String details;

    @Override
    public String toString() {
        return name;
    }
}
