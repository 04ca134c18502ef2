/*
 * Handles incoming push messages. onMessageReceived reads a "payload" text and an optional
 * "showID" from the data map and builds an intent to HomeActivity. It adds the show id as an extra
 * only when the id is positive. sendNotification then posts a tappable notification with that
 * intent. After that, storeDataInPreference appends the message and a timestamp to a comma-joined
 * history in preferences. The notification is posted before history storage is attempted.
 */
package com.meldero.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.meldero.R;
import com.meldero.activities.HomeActivity;
import com.meldero.utils.EPICPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    private static final String KEY_SHOW_ID = "showID";
    private static final String KEY_PAYLOAD = "payload";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent;
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Logs the data map only when it has entries; the code below reads the map either way.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }
        Map<String, String> message = remoteMessage.getData();
        String payloadMessage = message.get(KEY_PAYLOAD);
        String showIdStr = message.get(KEY_SHOW_ID);
        int showId = -1;
        // A show id is used only if it is non-empty and all digits. "42" gives 42, "abc" stays -1,
        // and "-5" stays -1 because the minus sign fails isDigitsOnly.
        if (!TextUtils.isEmpty(showIdStr) && TextUtils.isDigitsOnly(showIdStr)) {
            showId = Integer.parseInt(showIdStr);
        }

        // A missing payload becomes "", so the notification and history code below never receive
        // null.
        payloadMessage = TextUtils.isEmpty(payloadMessage) ? "" : payloadMessage;

        //Default instance
        if (showId <= 0) {
            // Ids of 0 or less, including the -1 default, open HomeActivity with no SHOW_ID extra.
            intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Only a positive id gets the SHOW_ID extra, which HomeActivity can read to pick a
            // show.
            intent.putExtra("SHOW_ID", showId);
        }

        sendNotification(payloadMessage, intent);
        storeDataInPreference(payloadMessage);
    }

    private void sendNotification(String messageBody, Intent intent) {

        Log.e(TAG, "notification " + messageBody);

        // Request code 0 with FLAG_UPDATE_CURRENT means a newer message overwrites the extras of
        // the pending intent. FLAG_ONE_SHOT allows the pending intent to be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The BigTextStyle shows the full body when expanded, and setContentText gives the
        // collapsed line. Auto-cancel removes the notification when tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Play My Movie")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(messageBody))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification id 0 is fixed, so each new message replaces the previous notification
        // instead of adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void storeDataInPreference(String msgBody) {
        try {
            // Day, abbreviated month, year, then a 12-hour time with an AM/PM marker, formatted in
            // the device's default locale.
            String pattern = "dd-MMM-yyyy hh:mm:ss a";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            String date = simpleDateFormat.format(new Date());
            EPICPreferences preferences = new EPICPreferences(getApplicationContext());
            List<String> stringList = new ArrayList<>();
            // Rebuilds the stored history by splitting on commas. Any comma inside an earlier
            // message body therefore comes back as separate entries.
            stringList.addAll(Arrays.asList(TextUtils.split(preferences.getString("PUSH_NOTIFICATION"), ",")));
            StringBuilder builder = new StringBuilder();
            // Each entry is the message, then three spaces, a colon and two spaces, then the
            // formatted time.
            builder.append(msgBody.toString()).append("   :  ").append(date);
            stringList.add(builder.toString());
            // Rejoins all entries with commas and overwrites the previous stored value, so the
            // history only grows.
            preferences.storeData("PUSH_NOTIFICATION", TextUtils.join(",", stringList));
        } catch (Exception e) {
            // Any failure here is printed and dropped; the notification has already been posted.
            e.printStackTrace();
        }
    }
}
