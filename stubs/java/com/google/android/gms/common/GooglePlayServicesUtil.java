package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil (part of the Google sign-in
 * stand-in, see plus.Plus): a plain dialog telling that Google Play services are not available.
 */
public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /**
     * Every code gets an OK-only dialog, with no offer to install Google Play services.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services are not available on this device (error "
                        + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
