/*
 * Sign-in stand-in for the Twitter Kit (not served on any registry): only the members the app
 * calls. Nobody is signed in by default; a test or a run signs an account in with
 * signIn(session), which TwitterLoginButton and the session manager then answer from.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterSession;

public class Twitter {

    private static final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

    public static SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    /** Signs this account in (null signs out). */
    public static void signIn(TwitterSession session) {
        sessionManager.setActiveSession(session);
    }
}
