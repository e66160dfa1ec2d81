/*
 * Sign-in stand-in for the Twitter Kit: the REST client of a session, handing services on to
 * retrofit 1.9 at https://api.twitter.com.
 */
package com.twitter.sdk.android.core;

import retrofit.RestAdapter;

public class TwitterApiClient {

    private final RestAdapter restAdapter;

    public TwitterApiClient(TwitterSession session) {
        restAdapter = new RestAdapter.Builder().setEndpoint("https://api.twitter.com").build();
    }

    protected <T> T getService(Class<T> cls) {
        return restAdapter.create(cls);
    }
}
