/* Sign-in stand-in for the Simple Facebook library: what getProfile reports. */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener {

    public abstract void onComplete(Profile profile);

    public void onFail(String reason) {
    }

    public void onException(Throwable throwable) {
    }

    public void onThinking() {
    }
}
