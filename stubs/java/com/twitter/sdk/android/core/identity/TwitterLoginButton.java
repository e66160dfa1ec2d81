/*
 * Sign-in stand-in for the Twitter Kit: the login button. A click logs the signed-in account in
 * (Twitter.signIn) and reports it to the callback; with nobody signed in it reports a failure.
 */
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        TwitterSession session = Twitter.getSessionManager().getActiveSession();
        if (session == null) callback.failure(new TwitterException("no Twitter account is signed in"));
        else callback.success(new Result<TwitterSession>(session, null));
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
