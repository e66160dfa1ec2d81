/*
 * Sign-in stand-in for the Simple Facebook library (not served on any registry): only the
 * members the app calls. Nobody is signed in by default, so login ends in onFail; a test or a
 * run signs an account in with signIn(profile), and login and getProfile then answer from it.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

public class SimpleFacebook {

    private static final SimpleFacebook instance = new SimpleFacebook();
    private static Profile account;
    private boolean loggedIn;

    public static SimpleFacebook getInstance(Activity activity) {
        return instance;
    }

    /** Signs this account in (null signs out). */
    public static void signIn(Profile profile) {
        account = profile;
        instance.loggedIn = false;
    }

    public void login(OnLoginListener listener) {
        listener.onThinking();
        if (account == null) {
            listener.onFail("no Facebook account is signed in");
            return;
        }
        loggedIn = true;
        listener.onLogin();
    }

    public void getProfile(Profile.Properties properties, OnProfileListener listener) {
        listener.onThinking();
        if (!loggedIn || account == null) {
            listener.onFail("not logged in");
            return;
        }
        listener.onComplete(account.select(properties));
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
