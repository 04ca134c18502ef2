/*
 * Passes every broadcast it receives to the registered callback's onSignUpComplete, without
 * reading the intent.
 */
package com.meldero.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the local broadcast sent after a sign in and tells its callback.
 */
public class SignInReceiver extends BroadcastReceiver {

    /**
     * A single callback; setting another replaces it, and while it is null broadcasts are dropped.
     */
    private SignInReceiverCallback signInReceiverCallback;

    public void setSignInReceiverCallback(SignInReceiverCallback signInReceiverCallback) {
        this.signInReceiverCallback = signInReceiverCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (signInReceiverCallback != null) {
            signInReceiverCallback.onSignUpComplete();
        }
    }

    public interface SignInReceiverCallback {
        void onSignUpComplete();
    }
}
