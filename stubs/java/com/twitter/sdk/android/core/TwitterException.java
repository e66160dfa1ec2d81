/* Sign-in stand-in for the Twitter Kit: a failed login or API call. */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
