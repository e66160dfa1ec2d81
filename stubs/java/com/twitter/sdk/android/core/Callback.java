/*
 * Sign-in stand-in for the Twitter Kit: a retrofit 1.9 callback that hands the result on as a
 * Result and a failure as a TwitterException, so services declared with it run through retrofit.
 */
package com.twitter.sdk.android.core;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class Callback<T> implements retrofit.Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);

    @Override
    public final void success(T t, Response response) {
        success(new Result<T>(t, response));
    }

    @Override
    public final void failure(RetrofitError error) {
        failure(new TwitterException(error.getMessage()));
    }
}
