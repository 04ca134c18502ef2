/*
 * Checks MyFirebaseMessagingService and the notification history screen. push hands the service an
 * intent with payload and showID extras; the tests then expect a notification, the message with a
 * date appended to the PUSH_NOTIFICATION preference, and a content intent that opens the show or
 * Home. The history screen lists what that preference holds, newest first, and sends guests to
 * sign in. Shadows of NotificationManager and PendingIntent let the tests read and fire what was
 * posted.
 */
package com.meldero.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldero.Host;
import com.meldero.R;
import com.meldero.activities.FBGoogleLoginActivity;
import com.meldero.activities.HomeActivity;
import com.meldero.activities.NotififcationHistoryActivity;
import com.meldero.exoplayer.PlayerActivity;
import com.meldero.utils.EPICPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Push messages (job 48) and their history screen (job 47). */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * Suffix stored after each message: three spaces, a colon, two spaces, then a dd-month-yyyy
     * HH:mm:ss date and one more token; DATE.substring(6) drops the six-character separator so the
     * pattern fits the date alone.
     */
    private static final String DATE = "   :  \\d{2}-\\S+-\\d{4} \\d{2}:\\d{2}:\\d{2} \\S+";
    private final Host host = new Host();
    private final Context app = RuntimeEnvironment.getApplication();
    private final EPICPreferences preferences = new EPICPreferences(app);

    private void push(String payload, String showId) {
        host.startService(MyFirebaseMessagingService.class, new Intent().putExtra("payload", payload).putExtra("showID", showId));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void tap(Notification notification) throws PendingIntent.CanceledException {
        // Firing the content intent stands for a tap; settling lets the activity it starts come
        // up.
        notification.contentIntent.send();
        host.settle();
    }

    /** Home's location question answered "No", then its rows loaded. */
    private void homeLoads() {
        // button2 is the id Android gives an AlertDialog's negative button.
        host.click("button2");
        host.waitUntil(() -> host.screen().contains("Paper Boats"));
    }

    private void assertShowOpens(String title) {
        host.waitUntil(() -> host.current() instanceof PlayerActivity && host.text("imgEpicLogo").equals(title));
    }

    @Test
    public void pushIsShownStoredAndOpensItsShowInTheRunningHome() throws Exception {
        preferences.storeData("USER_ID", "0");
        host.start(new Intent(app, HomeActivity.class));
        homeLoads();

        // Sent while Home is running with its rows loaded.
        push("The River is streaming now", "101");

        Notification shown = notifications().get(0);
        assertEquals("Play My Movie", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The River is streaming now", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(preferences.getString("PUSH_NOTIFICATION"), preferences.getString("PUSH_NOTIFICATION").matches("The River is streaming now" + DATE));
        tap(shown);
        // The show opens over Home, so back returns to the running Home.
        assertShowOpens("The River");
        host.back();
        assertTrue(host.current() instanceof HomeActivity);
    }

    @Test
    public void laterPushReplacesTheNotificationIsAppendedAndOpensTheAppWithItsShow() throws Exception {
        // A show id that is not a number gives a notification that opens Home with no SHOW_ID
        // extra.
        push("Trailers this week", "week2");
        Intent opens = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
        assertFalse(opens.hasExtra("SHOW_ID"));

        push("Night Market to rent", "107");
        // The second push replaces the first notification instead of adding one.
        assertEquals(1, notifications().size());
        // The preference keeps every message in arrival order, joined by commas.
        String[] stored = preferences.getString("PUSH_NOTIFICATION").split(",");
        assertEquals(2, stored.length);
        assertTrue(stored[0].matches("Trailers this week" + DATE));
        assertTrue(stored[1].matches("Night Market to rent" + DATE));

        // This test sets no user, so a guest is stored before the tap.
        preferences.storeData("USER_ID", "0");
        tap(notifications().get(0));
        // This tap opens Home, which opens show 107 once its rows have loaded.
        assertTrue(host.current() instanceof HomeActivity);
        homeLoads();
        assertShowOpens("Night Market");
    }

    @Test
    public void historyListsTheStoredMessagesNewestFirst() {
        preferences.storeData("USER_ID", "3");
        push("First message", "101");
        // An empty show id still has its message stored.
        push("Second message", "");

        host.start(new Intent(app, NotififcationHistoryActivity.class));

        assertEquals(app.getString(R.string.notifications), host.text("txtHeading"));
        ListView list = (ListView) host.view("listNotification");
        assertEquals(2, list.getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Second message", ((TextView) newest.findViewById(R.id.txtNotificationMessage)).getText().toString());
        // Each row carries the date without the separator, matched by the rest of the pattern.
        assertTrue(((TextView) newest.findViewById(R.id.txtNotificationDate)).getText().toString().matches(DATE.substring(6)));
        assertTrue(host.screen().contains("First message"));
    }

    @Test
    public void historyWithoutMessagesSaysSoAndAGuestIsSentToSignIn() {
        preferences.storeData("USER_ID", "3");
        host.start(new Intent(app, NotififcationHistoryActivity.class));
        // A signed-in user with no stored messages gets a toast and an empty list.
        assertEquals(app.getString(R.string.no_records_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) host.view("listNotification")).getCount());
        host.back();

        preferences.storeData("USER_ID", "0");
        host.start(new Intent(app, NotififcationHistoryActivity.class));
        assertTrue(host.current() instanceof FBGoogleLoginActivity);
        host.back();
        // A guest is sent to the login screen and no history screen stays beneath it, so back
        // leaves nothing open.
        assertEquals(null, host.current());
    }
}
