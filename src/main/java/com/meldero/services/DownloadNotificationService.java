/*
 * Polls the saved download rows once a second on the main thread and keeps one ongoing,
 * low-importance notification listing each pending, running or paused download with its percent.
 * Each start command restarts the poll at once. Each tick reads every DownloadDetails row, stores
 * the final status of rows that succeeded and builds the notification from the rest. When no row
 * is still in progress, the tick cancels the notification and stops the service, so a later
 * download has to start it again.
 */
package com.meldero.services;

import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.meldero.R;
import com.meldero.dao.DownloadDetails;
import com.meldero.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * Shows the progress of the movies being downloaded in one notification, marks finished ones in
 * DownloadDetails, and stops itself when none is left.
 */
public class DownloadNotificationService extends Service {

    private static final int NOTIFICATION_ID = 2001;
    private static final String CHANNEL_ID = "downloads";
    private static final long POLL_INTERVAL = 1000;

    private Handler handler = new Handler(Looper.getMainLooper());
    private NotificationManager notificationManager;

    /**
     * Posts itself again only while showProgress finds work, so the loop ends on its own.
     */
    private Runnable poller = new Runnable() {
        @Override
        public void run() {
            if (showProgress()) {
                handler.postDelayed(this, POLL_INTERVAL);
            } else {
                notificationManager.cancel(NOTIFICATION_ID);
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; before that the builder's channel id
        // has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.offline_movies), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps repeated start commands from running two polling loops side by
        // side.
        handler.removeCallbacks(poller);
        handler.post(poller);
        // After being killed the service is not restarted; the next start command resumes polling.
        return START_NOT_STICKY;
    }

    /**
     * Marks finished rows and shows the progress of the others; false when none is downloading.
     */
    private boolean showProgress() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        ArrayList<String> lines = new ArrayList<>();
        int totalProgress = 0;
        for (DownloadDetails details : new DownloadDetails().getAll(databaseHelper, this)) {
            int status = details.downloadManagerStatus;
            // A successful row is written only once, since after that its stored status matches
            // and it is skipped; failed rows are neither stored nor shown.
            if (status == DownloadManager.STATUS_SUCCESSFUL && details.getDownloadStatus() != status) {
                details.setDownloadStatus(status);
                details.insertOrUpdate(databaseHelper, details);
            } else if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                    || status == DownloadManager.STATUS_PAUSED) {
                String line = details.getName() + "  " + details.progress + "%";
                inboxStyle.addLine(line);
                lines.add(line);
                totalProgress += details.progress;
            }
        }
        if (lines.isEmpty()) {
            return false;
        }
        // Two downloads at 40% and 80% give a bar at 60, and integer division drops any fraction.
        // Ongoing keeps the notification from being swiped away, and alerting only once keeps each
        // one-second update silent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.downloading_movies, lines.size()))
                .setContentText(TextUtils.join(", ", lines))
                .setStyle(inboxStyle)
                .setProgress(100, totalProgress / lines.size(), false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
        return true;
    }

    @Override
    public void onDestroy() {
        // Stops the loop so a destroyed service posts no more ticks.
        handler.removeCallbacks(poller);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
