/*
 * Tests the download path from the details screen's download icon through quality and network
 * choices to a DownloadManager request and a DownloadDetails row, then the completion broadcast,
 * the progress notification service, the offline list with playback and removal, and the removal
 * of expired rows at start. Server state is set up with raw POSTs, and sign-in is only the stored
 * USER_ID. Some tests skip the screens and call DownloadHelper.downloadFile with a ReturnObject
 * built by show. Requests are read, and their status and byte counts set, through
 * ShadowDownloadManager, and the DatabaseHelper singleton is closed and cleared after each test so
 * rows do not carry over.
 */
package com.meldero.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.meldero.Host;
import com.meldero.R;
import com.meldero.activities.DownloadListActivity;
import com.meldero.activities.SplashActivity;
import com.meldero.activities.ValidateTVODDialog;
import com.meldero.activities.ValidateVideoSubscriptionDialog;
import com.meldero.dao.DownloadDetails;
import com.meldero.dao.ReturnObject;
import com.meldero.database.DatabaseHelper;
import com.meldero.exoplayer.LocalVideoPlayerActivity;
import com.meldero.exoplayer.PlayerActivity;
import com.meldero.services.DownloadNotificationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    private static final String MEDIA = "http://media-api.example/media/";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    private static final long DAY = 86400000L;
    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();
    private final DownloadManager downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

    @After
    public void closeDatabase() throws Exception {
        // The helper's private static singleton is closed and set to null by reflection, so the
        // next getInstance opens a new helper.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((DatabaseHelper) instance.get(null)).close();
        instance.set(null, null);
    }

    private static void post(String op, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://webapi.example/PMMWebAPI/" + op).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // A setup call that the server refuses fails the test here rather than in a later, less
        // clear assertion.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** User 1 signs up on this device (and buys a monthly subscription); the app keeps the sign-in. */
    private void signUp(boolean subscribed) throws Exception {
        post("RegisterUser", "{\"UserEmail\":\"a@b.example\",\"Password\":\"pw\",\"DeviceCode\":\"robolectric0001\"}");
        if (subscribed) {
            post("NewAddUpdateUserSubscription", "{\"Receipt\":\"r1\",\"UserID\":1,\"SubscriptionID\":1}");
        }
        new EPICPreferences(app).storeData("USER_ID", "1");
    }

    private void open(int showId) {
        host.start(new Intent(app, PlayerActivity.class).putExtra("SHOW_ID", showId));
        // The download icon existing means the details layout has been built.
        host.waitUntil(() -> host.current().findViewById(R.id.imgDownload) != null);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void waitForQualities() {
        // Only a showing dialog with the quality title counts, since the latest dialog can still
        // be an earlier one.
        host.waitUntil(() -> dialog() != null && dialog().isShowing()
                && app.getString(R.string.quality_choice_title).equals(String.valueOf(shadowOf(dialog()).getTitle())));
    }

    private void choose(int quality, String network) {
        // quality is the list position, 0 high, 1 medium and 2 low as the labels below show;
        // network is the id of a radio button on the next screen.
        shadowOf(dialog()).clickOnItem(quality);
        host.settle();
        ((RadioButton) host.view(network)).setChecked(true);
        host.click("btn_ok");
    }

    private List<DownloadDetails> rows() {
        return new DownloadDetails().getAll(DatabaseHelper.getInstance(app), app);
    }

    private ShadowDownloadManager.ShadowRequest request(long downloadId) {
        // getRequest gives null once a download is removed or if it never existed, and that null
        // is passed on instead of being extracted.
        DownloadManager.Request request = ((ShadowDownloadManager) Shadow.extract(downloadManager)).getRequest(downloadId);
        return request == null ? null : (ShadowDownloadManager.ShadowRequest) Shadow.extract(request);
    }

    /** The app's request to start the download notification service. */
    private Intent startedService() {
        // Each call drains the started-service queue up to the first matching intent, so other
        // services are skipped and a second call sees only later starts.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(DownloadNotificationService.class.getName())) {
                return i;
            }
        }
        return null;
    }

    private static void assertNear(long expected, String date) throws Exception {
        long at = new SimpleDateFormat(EPICUtils.DATE_FORMAT).parse(date).getTime();
        // Parsed with the app's DATE_FORMAT and allowed to differ by under an hour, since the app
        // reads the clock at its own moment.
        assertTrue(date, Math.abs(at - expected) < 3600000);
    }

    private static ReturnObject show(int id, String expiry) {
        // Gson writes the expiry, so null becomes JSON null and a date becomes a quoted string;
        // show(104, null) gives a MediaURL of MEDIA + "104/show.ism/manifest(format=m3u8-aapl)".
        return new Gson().fromJson("{\"MovieDetails\":{\"ShowID\":" + id + ",\"Name\":\"Movie " + id + "\",\"MediaURL\":\"" + MEDIA + id
                + "/show.ism/manifest(format=m3u8-aapl)\",\"TransactionExpiryDate\":" + new Gson().toJson(expiry) + "}}", ReturnObject.class);
    }

    @Test
    public void subscriberDownloadsAMovieFromItsDetails() throws Exception {
        signUp(true);
        open(104);
        host.click("imgDownload");
        waitForQualities();
        List<String> labels = new ArrayList<>();
        for (CharSequence item : shadowOf(dialog()).getItems()) {
            labels.add(item.toString());
        }
        // Each label joins a level, a resolution and a size with two decimals, and this order
        // fixes the indexes that choose uses.
        assertEquals(Arrays.asList("High - 1080p  (4.71GB)", "Medium - 720p  (1.83GB)", "Low - 240p  (0.41GB)"), labels);
        shadowOf(dialog()).clickOnItem(1);
        host.settle();
        // Pressing OK before a network option is chosen is refused with a toast.
        host.click("btn_ok");
        assertEquals("Please select one option", ShadowToast.getTextOfLatestToast());
        ((RadioButton) host.view("rb_wifi_download")).setChecked(true);
        host.click("btn_ok");

        DownloadDetails row = rows().get(0);
        assertEquals(1, rows().size());
        assertEquals(104, row.getShowID());
        // Medium, 720p, is stored as the file name show_1280x720_2250.mp4.
        assertEquals("show_1280x720_2250.mp4", row.getVideoQuality());
        assertEquals("1", row.getUserID());
        // A monthly subscriber's download ends 30 days from now.
        assertNear(new Date().getTime() + 30 * DAY, row.getTransactionEndDate());
        ShadowDownloadManager.ShadowRequest request = request(row.getDownloadId());
        // The request URL is MEDIA, the show id and the chosen file, here MEDIA +
        // "104/show_1280x720_2250.mp4".
        assertEquals(MEDIA + "104/show_1280x720_2250.mp4", request.getUri().toString());
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
        assertNotNull(startedService());
        // After queuing, the icon switches to the no-download drawable, and the server logs the
        // download with user and show.
        assertEquals(R.drawable.no_download_ic, shadowOf(((ImageView) host.view("imgDownload")).getDrawable()).getCreatedFromResId());
        host.waitUntil(() -> !backend.Backend.log().isEmpty());
        assertEquals("[{movielogdownload={UserID=1, ShowId=104}}]", backend.Backend.log().toString());

        // The system finishes the download and says so.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The download id in the broadcast is how the app finds the row to mark successful.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, row.getDownloadId()));
        host.settle();
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, new DownloadDetails().getByDownloadId(DatabaseHelper.getInstance(app), row.getDownloadId()).getDownloadStatus());

        host.click("imgDownload");
        // A second click on a finished download is refused with a toast.
        assertEquals("This movie is already downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qualitiesShowWhereTheDecimalSeparatorIsAComma() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma; the label must still read 4.71, and the
        // old default is restored in finally so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            signUp(true);
            open(104);
            host.click("imgDownload");
            waitForQualities();
            assertEquals("High - 1080p  (4.71GB)", shadowOf(dialog()).getItems()[0].toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void downloadIsRefusedOrGoesThroughTheRentalAndSubscriptionGates() throws Exception {
        new EPICPreferences(app).storeData("USER_ID", "0");
        open(101);
        host.click("imgDownload");
        // A guest gets the sign-in toast.
        assertEquals(app.getString(R.string.not_login_downoad), ShadowToast.getTextOfLatestToast());

        signUp(false);
        open(103);
        host.click("imgDownload");
        // Movie 103 cannot be downloaded at all.
        assertEquals("This movie is not available to download", ShadowToast.getTextOfLatestToast());

        // A free movie without an expiry date still needs a subscription to be downloaded.
        open(101);
        host.click("imgDownload");
        // The subscription dialog shows its download message; declining leaves no row.
        host.waitUntil(() -> host.current() instanceof ValidateVideoSubscriptionDialog && dialog().isShowing());
        assertEquals(app.getString(R.string.subscribe_dialog_to_download), shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();

        open(107);
        host.click("imgDownload");
        assertTrue(host.current() instanceof ValidateTVODDialog);
        // The rental dialog gets the price formatted into its message as 49.00.
        assertEquals(app.getString(R.string.tvod_dialog_to_download, "49.00"), shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();
        assertTrue(host.current() instanceof PlayerActivity);
        // After both refusals no download row exists.
        assertEquals(0, rows().size());

        // Once rented, the movie downloads without the gate and expires with the rental.
        post("SaveFortumoOnlineReceipt", "{\"billing_status\":\"2\",\"message_id\":\"m1\",\"user_id\":\"1\",\"SHOWID\":\"107\","
                + "\"price_amount\":\"49.00\",\"service_id\":\"nightmarket-rent\"}");
        // With the rental saved on the server, show 107 now reaches the quality list directly.
        open(107);
        host.click("imgDownload");
        waitForQualities();
        // Low quality over mobile data.
        choose(2, "rb_mobile_download");
        DownloadDetails row = rows().get(0);
        assertEquals("show_426x240_400.mp4", row.getVideoQuality());
        // The rental's download ends two days from now.
        assertNear(new Date().getTime() + 2 * DAY, row.getTransactionEndDate());
        // Mobile data was chosen, so the request is not limited to Wi-Fi.
        assertTrue(request(row.getDownloadId()).getAllowedNetworkTypes() != DownloadManager.Request.NETWORK_WIFI);
    }

    @Test
    public void offlineMoviesShowProgressPlayAndRemove() {
        // Calling downloadFile directly queues the request and writes the row without the screens
        // or a sign-in.
        new DownloadHelper(app).downloadFile(show(101, null), "show_1280x720_2250.mp4", false);
        long id = rows().get(0).getDownloadId();
        ShadowDownloadManager.ShadowRequest request = request(id);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(200);
        // 50 of 200 bytes is 25%, the figure both the notification and the list must show.
        request.setBytesSoFar(50);
        // The service is started with the very intent the app asked for.
        host.startService(DownloadNotificationService.class, startedService());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Downloading 1 movie(s)", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(25, notification.extras.getInt(Notification.EXTRA_PROGRESS));

        host.start(new Intent(app, DownloadListActivity.class).putExtra("ACTIVITY_TYPE", "OFFLINE_MOVIES"));
        assertEquals("Movie 101", host.text("tv_movie_title"));
        assertEquals("Downloading", host.text("tv_movie_download_status"));
        assertEquals("25%", host.text("tv_download_progress"));
        request.setBytesSoFar(200);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // No broadcast is sent this time, so the list and the notification pick up the new status
        // only as time passes.
        host.waitFor(1200);
        assertEquals("Downloaded", host.text("tv_movie_download_status"));
        // A finished row hides its progress text, and the progress notification is gone.
        assertEquals(View.INVISIBLE, host.current().findViewById(R.id.tv_download_progress).getVisibility());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, rows().get(0).getDownloadStatus());

        host.click("iv_movie_preview");
        VideoView video = (VideoView) host.current().findViewById(R.id.VideoView);
        assertTrue(host.current() instanceof LocalVideoPlayerActivity);
        // The local player plays the file at the request's destination.
        assertEquals(request.getDestination().toString(), ((ShadowVideoView) Shadow.extract(video)).getVideoURIString());
        assertEquals(ShadowVideoView.START, ((ShadowVideoView) Shadow.extract(video)).getCurrentVideoState());
        host.back();

        host.click("iv_movie_remove");
        assertEquals("Do you want to delete this movie?", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(0, rows().size());
        // Removing a row also removes its DownloadManager request, and the empty list shows the
        // no-movies text.
        assertNull(request(id));
        assertEquals(View.VISIBLE, host.view("txtNoOfflineMovies").getVisibility());
    }

    @Test
    public void removingOneOfSeveralOfflineMoviesLeavesTheOtherRows() {
        for (int id : new int[]{101, 104, 107}) {
            // Three rows with the same quality, one each for shows 101, 104 and 107.
            new DownloadHelper(app).downloadFile(show(id, null), "show_426x240_400.mp4", false);
        }
        host.start(new Intent(app, DownloadListActivity.class));
        RecyclerView list = (RecyclerView) host.view("rvDownloadList");
        View first = list.getChildAt(0);
        for (int removed = 1; removed <= 2; removed++) {
            // The second row is removed twice: first 104, then 107, which has moved up into its
            // place.
            host.click("iv_movie_remove", 1);
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.waitFor(1000);
            assertEquals(3 - removed, list.getChildCount());
            // The first row keeps the same view object, so removals below it leave it in place.
            assertEquals(first, list.getChildAt(0));
        }
        assertEquals(1, rows().size());
        assertEquals("Movie 101", host.text("tv_movie_title"));
    }

    @Test
    public void expiredDownloadsAreMarkedThenRemovedAtStart() {
        DownloadHelper helper = new DownloadHelper(app);
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(new Date().getTime() + DAY));
        // Expiries in two formats and none: a past timestamp with a T, a date for tomorrow, and
        // null.
        helper.downloadFile(show(101, "2001-02-03T04:05:06"), "show_426x240_400.mp4", false);
        helper.downloadFile(show(104, tomorrow), "show_426x240_400.mp4", false);
        helper.downloadFile(show(107, null), "show_426x240_400.mp4", false);
        List<DownloadDetails> rows = rows();
        // Stored end dates become date, space, time: the T turns into a space and a bare date
        // gains 00:00:00.
        assertEquals("2001-02-03 04:05:06", rows.get(0).getTransactionEndDate());
        assertEquals(tomorrow + " 00:00:00", rows.get(1).getTransactionEndDate());
        assertNull(rows.get(2).getTransactionEndDate());
        // The destination file is named by show id, an underscore and the quality file.
        assertTrue(request(rows.get(1).getDownloadId()).getDestination().getPath().endsWith("/104_show_426x240_400.mp4"));

        host.start(new Intent(app, DownloadListActivity.class));
        RecyclerView list = (RecyclerView) host.view("rvDownloadList");
        for (int i = 0; i < 3; i++) {
            // Only the past-dated first row shows the expired marker; tomorrow's row and the
            // undated one do not.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, list.getChildAt(i).findViewById(R.id.ll_showExpired).getVisibility());
        }

        host.start(new Intent(app, SplashActivity.class));
        // Starting the splash screen deletes the expired row.
        host.waitUntil(() -> rows().size() == 2);
        assertEquals(104, rows().get(0).getShowID());
        // rows still holds the list read before the splash, so index 0 is the expired 101 row,
        // whose request is gone, and index 1 is 104, whose request remains.
        assertNull(request(rows.get(0).getDownloadId()));
        assertTrue(request(rows.get(1).getDownloadId()) != null);
    }
}
