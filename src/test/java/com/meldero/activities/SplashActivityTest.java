/*
 * Each test seeds the download table and the preferences, starts the app through launch(), then
 * checks what the splash screen changed. Success is read from the stored rows, the preferences and
 * the backend log. launch() captures the current activity before starting, so a Home left from an
 * earlier start cannot satisfy the wait. tokenPosts() turns the backend log into a count of token
 * posts, so a second start can prove that no repeat post was sent.
 */
package com.meldero.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meldero.Host;
import com.meldero.dao.DownloadDetails;
import com.meldero.database.DatabaseHelper;
import com.meldero.exoplayer.PlayerActivity;
import com.meldero.utils.EPICPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the splash screen's work, then Home; a share link or a push message opening a show.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Host host = new Host();
    private final Context app = RuntimeEnvironment.getApplication();
    private final EPICPreferences prefs = new EPICPreferences(app);

    /** Starts the app and lets the splash screen open a new Home. */
    private void launch(Intent intent) {
        // Without this capture, the second launch would return at once, because the Home from the
        // first launch already matches.
        final Activity before = host.current();
        host.start(intent);
        host.waitUntil(() -> host.current() instanceof HomeActivity && host.current() != before);
    }

    private int tokenPosts() {
        // Counts occurrences by splitting with limit -1, which keeps trailing empty pieces. For a
        // log "aXbX" split on "X", the pieces are ["a","b",""], giving 3-1 = 2.
        return backend.Backend.log().toString().split("NotificationToken=" + prefs.getString("DEVICE_TOKEN"), -1).length - 1;
    }

    private boolean downloaded(DatabaseHelper db, long id) {
        return db.checkIfAlreadyExist("DownloadDetails", "DownloadId", "" + id);
    }

    @Test
    public void startRemovesExpiredDownloadsPostsTheTokenAndOpensHome() {
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        // Row 1 ends in the past and row 2 far in the future, so the start should delete only row
        // 1.
        for (String end : new String[]{"2001-01-01 10:00:00", "2999-01-01 10:00:00"}) {
            DownloadDetails row = new DownloadDetails();
            row.setDownloadId(end.startsWith("2001") ? 1 : 2);
            row.setName("The River");
            row.setTransactionEndDate(end);
            row.insertOrUpdate(db, row);
        }
        // REMEMBER_USER is not set here, so this id is expected to be reset to "0".
        prefs.storeData("USER_ID", "7");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(launcher);

        // Waits for the deletion, since it may finish after Home has opened.
        host.waitUntil(() -> !downloaded(db, 1));
        assertTrue(downloaded(db, 2));
        assertEquals("a user not remembered is signed out", "0", prefs.getString("USER_ID"));
        assertTrue(prefs.getBoolean("IsTokenSent"));
        assertEquals(1, tokenPosts());

        // Next start: the token is not posted again; a remembered user stays signed in.
        prefs.storeData("USER_ID", "7");
        prefs.storeData("REMEMBER_USER", true);
        launch(launcher);
        assertEquals("7", prefs.getString("USER_ID"));
        assertEquals(1, tokenPosts());
    }

    @Test
    public void shareLinkOpensTheShowOverHome() {
        // setPackage makes only this app resolve the view intent, whose showid is 104.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/open?showid=104")).setPackage(app.getPackageName()));
        host.click("No");
        // The show's title is read from the view named imgEpicLogo.
        host.waitUntil(() -> host.current() instanceof PlayerActivity && host.text("imgEpicLogo").equals("City of Glass"));
        // Once the link is consumed, the stored deep-link value is back to "EMPTY".
        assertEquals("EMPTY", prefs.getString("OPEN_FROM_DEEP_LINK"));
        // Back lands on Home, so the player was opened on top of it.
        host.back();
        assertTrue(host.current() instanceof HomeActivity);
    }
}
