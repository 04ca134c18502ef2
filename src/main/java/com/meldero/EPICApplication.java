package com.meldero;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.meldero.utils.EPICPreferences;

/**
 * The app: starts the Facebook SDK, keeps the push token and the screen resolution in the
 * preferences, and logs screen views and events.
 */
public class EPICApplication extends Application {

    private static final String TAG = "EPICApplication";

    /**
     * Null until Application.onCreate runs; it is set first there so the steps below and every
     * later component can reach it.
     */
    private static EPICApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The SDK is initialised before activateApp records the launch.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        EPICPreferences preferences = new EPICPreferences(this);
        // Firebase is initialised before getToken reads the instance id.
        FirebaseApp.initializeApp(this);
        String token = FirebaseInstanceId.getInstance().getToken();
        // A new token has to be registered again (FCMInteractor).
        if (!token.equals(preferences.getString("DEVICE_TOKEN"))) {
            preferences.storeData("DEVICE_TOKEN", token);
            preferences.storeData("IsTokenSent", false);
        }
        // Goes into URL paths, e.g. "1080x1920".
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        preferences.storeData("DEVICE_RESOLUTION", metrics.widthPixels + "x" + metrics.heightPixels);
    }

    public static EPICApplication getInstance() {
        return instance;
    }

    /**
     * The application object itself, so it outlives any activity that uses it.
     */
    public static Context getContext() {
        return instance;
    }

    /**
     * Only writes to logcat at info level.
     */
    public void trackScreenView(String screenName) {
        Log.i(TAG, "screen " + screenName);
    }

    public void trackEvent(String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }
}
