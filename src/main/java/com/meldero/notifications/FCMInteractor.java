/*
 * Sends this device's stored push token to the server once. postFCMTokenToServer checks a saved
 * sent-flag. If the flag is unset, it passes the saved DEVICE_TOKEN to sendFCMTokenToServer. That
 * method POSTs the token with device details as JSON through WebServiceCallAsyncTask. Only a
 * successful response sets the flag, so failed or skipped sends are retried on the next call.
 */
package com.meldero.notifications;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;

import java.util.HashMap;

public class FCMInteractor {

    /**
     * Kept so the async success callback can open preferences after this method returns.
     */
    Context context;
    EPICPreferences preferences;

    public FCMInteractor(Context context) {
        this.context = context;
        preferences = new EPICPreferences(context);
    }

    /**
     * Stops once IsTokenSent is true. Until then, every call attempts the send again.
     */
    public void postFCMTokenToServer() {
        boolean isSent = preferences.getBoolean("IsTokenSent");
        if (!isSent) {
            String token = preferences.getString("DEVICE_TOKEN");
            sendFCMTokenToServer(token);
        }
    }

    void sendFCMTokenToServer(String token) {
        // An empty or null token skips the request without setting the flag, so a later call can
        // send it once the token is stored.
        if (!TextUtils.isEmpty(token)) {
            String url = "https://api.movieservice.example/PMMWebAPI/AddUpdateNotificationToken/";
            HashMap<Object, Object> hashMap = new HashMap<>();
            hashMap.put("NotificationToken", token);
            hashMap.put("DeviceType", "Android");
            hashMap.put("DeviceName", EPICUtils.getDeviceName());
            hashMap.put("DeviceID", EPICUtils.getUniqueId(context));
            hashMap.put("Source", "Android");
            // Gson serializes the map into a flat JSON object of the five fields.
            String data = new Gson().toJson(hashMap);
            WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(url, context, "POST", data, new WebserviceCallListener() {
                @Override
                public void onSuccess(Object response) {
                    EPICPreferences preferences = new EPICPreferences(context);
                    // Marking success here is what stops postFCMTokenToServer from sending again.
                    preferences.storeData("IsTokenSent", true);
                }

                // Failure leaves IsTokenSent unset, which allows a retry on the next post call.
                @Override
                public void onFailure(Object error) {

                }
            }, false);
            // Runs asynchronously, so the flag is not yet set when this method returns.
            asyncTask.execute();
        }

    }
}
