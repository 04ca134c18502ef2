package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's FirebaseMessagingService (Firebase is not served from Maven Central):
 * each Intent the service is started with is one push message. Its string extras are the
 * message's data, the extra "from" its sender; the message goes to onMessageReceived.
 */
public abstract class FirebaseMessagingService extends Service {
    public static final String EXTRA_FROM = "from";

    public abstract void onMessageReceived(RemoteMessage remoteMessage);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    // Only "from" is left out, while Firebase also keeps its own reserved keys out
                    // of the data.
                    if (value != null && !EXTRA_FROM.equals(key)) {
                        data.put(key, value.toString());
                    }
                }
            }
            onMessageReceived(new RemoteMessage(intent.getStringExtra(EXTRA_FROM), data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
