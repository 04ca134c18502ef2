/*
 * Shows the splash layout and, after a fixed delay, opens HomeActivity. onCreate starts a
 * background sweep that cancels downloads the database reports as expired, saves any showid from a
 * launch URI in preferences, asks FCMInteractor to post the push token, and schedules a one-shot
 * TimerTask. When that task fires, it finishes this screen, adjusts the stored user id and starts
 * Home. Pausing or pressing back cancels the shared Timer, so Home opens only if the splash stays
 * in front for the whole delay.
 */
package com.meldero.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.dao.DownloadDetails;
import com.meldero.database.DatabaseHelper;
import com.meldero.notifications.FCMInteractor;
import com.meldero.utils.DownloadHelper;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Delay in milliseconds, passed straight to Timer.schedule for the launch task.
     */
    private static final long SPLASH_TIME_OUT = 3000;
    private Context mContext;
    private EPICPreferences preferences;
    private static final String DELETE_EXPIRED_DOWNLOADS = "DELETE_EXPIRED_DOWNLOADS";
    /**
     * Shared by LaunchNextActivity, which schedules on it, and by onPause and onBackPressed, which
     * cancel it.
     */
    private Timer timer;
    private TimerTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        EPICApplication.getInstance().trackScreenView("" + getClass().getSimpleName());
        mContext = this;
        //phones are locked to portrait mode
        if (!EPICUtils.isTablet(mContext)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // delete expired downloads
        new DownloadDetails().getByDownloadId(DatabaseHelper.getInstance(getApplicationContext()), -1L);
        deleteExpiredDownloads(getApplicationContext());

        preferences = new EPICPreferences(mContext);

        /********************************** for DEEP LINKING  ********************************/

        Intent intent = getIntent();
        final Uri data = intent.getData();
        // Only launches that carry a URI change the preference. In that case OPEN_FROM_DEEP_LINK
        // is always written, as "" when the query has no showid, which replaces any value left by
        // an earlier link.
        if (data != null) {
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(data.toString());

            String showId = sanitizer.getValue("showid");
            if (TextUtils.isEmpty(showId))
                showId = "";
            preferences.storeData("OPEN_FROM_DEEP_LINK", showId);
        }
        /************************************************************************************/

        // Post FCM token to server
        new FCMInteractor(SplashActivity.this).postFCMTokenToServer();

        // Must be created before LaunchNextActivity runs, because that method schedules its task
        // on this Timer.
        timer = new Timer();

        LaunchNextActivity();


    }


    /**
     * Runs the sweep on its own HandlerThread so the database query and cancellations stay off the
     * main thread; the method returns right after posting.
     */
    private void deleteExpiredDownloads(final Context applicationContext) {
        HandlerThread handlerThread = new HandlerThread(DELETE_EXPIRED_DOWNLOADS);
        handlerThread.start();
        Handler deleteExpiredRequestHandler = new Handler(handlerThread.getLooper());
        deleteExpiredRequestHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(applicationContext);
                    Date currentDateTime = Calendar.getInstance().getTime();
                    SimpleDateFormat formatter = new SimpleDateFormat(EPICUtils.DATE_FORMAT, Locale.getDefault());
                    String dateString = "";
                    try {
                        // Formats the current time with EPICUtils.DATE_FORMAT for the expiry
                        // query; a formatting error is ignored and the empty default is passed on.
                        dateString = formatter.format(currentDateTime);
                    } catch (Exception e) {
                    }
                    ArrayList<DownloadDetails> listOfDetails = new DownloadDetails().getAllExpiredDownloads(databaseHelper, dateString);
                    DownloadHelper downloadHelper = new DownloadHelper(applicationContext);
                    // Each expired row is cancelled by its download id through DownloadHelper. An
                    // exception stops the rest of the loop and is only printed.
                    for (DownloadDetails details : listOfDetails) {
                        downloadHelper.cancelDownload(details.getDownloadId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The thread ends once its one task has run.
        handlerThread.quitSafely();
    }

    private void LaunchNextActivity() {

        // The TimerTask runs on the Timer's background thread, not the main thread. It finishes
        // the splash before starting Home from that thread.
        task = new TimerTask() {
            @Override
            public void run() {
                finish();
                moveToHome();
            }
        };

        // Fires once after SPLASH_TIME_OUT, unless timer.cancel() runs first.
        timer.schedule(task, SPLASH_TIME_OUT);
    }


    /*** Opens the Home activity.
     * The stored user id is reset to "0" when it is empty or the user is not remembered.
     */
    private void moveToHome() {
        Intent homeIntent;

        String userID = preferences.getString("USER_ID");
        if (userID.isEmpty()) {
            preferences.storeData("USER_ID", "0");
        }

        try {
            // If reading the flag throws, the id keeps whatever the empty check left, and Home
            // still opens.
            boolean isRemember = preferences.getBoolean("REMEMBER_USER");
            if (!isRemember)
                preferences.storeData("USER_ID", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }


        homeIntent = new Intent(mContext, HomeActivity.class);
        startActivity(homeIntent);
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The only connection callback with a body; it logs the error message under the tag "TAG".
        Log.e("TAG", connectionResult.getErrorMessage());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Cancelling drops the pending task, so backing out does not open Home later.
        timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause before the delay ends, such as switching apps, finishes the splash and cancels
        // the timer, so Home is not started in that case.
        finish();
        timer.cancel();
    }


}
