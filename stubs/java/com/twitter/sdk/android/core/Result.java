/* Sign-in stand-in for the Twitter Kit: a call's data with the HTTP response it came in. */
package com.twitter.sdk.android.core;

import retrofit.client.Response;

public class Result<T> {

    public final T data;
    public final Response response;

    public Result(T data, Response response) {
        this.data = data;
        this.response = response;
    }
}
