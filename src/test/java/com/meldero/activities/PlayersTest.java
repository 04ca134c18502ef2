/*
 * Tests the show details and full-screen players. An episode found through search opens with its
 * subtitles passed in an intent extra, and the full-screen VideoView shows the cue for its current
 * position. A position saved on leaving the player comes back on replay and in home's Continue
 * Watching row, and the social pages dialog opens pages that depend on its type. details waits
 * until the details screen shows a title, and play taps the play icon and returns the full-screen
 * player's VideoView.
 */
package com.meldero.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.meldero.Host;
import com.meldero.dao.VideoSeekDetails;
import com.meldero.database.DatabaseHelper;
import com.meldero.exception.EPICException;
import com.meldero.exoplayer.PlayerActivity;
import com.meldero.utils.EPICPreferences;
import com.meldero.ws.EPICWS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();
    private final EPICPreferences prefs = new EPICPreferences(app);

    @Before
    public void asTheSplashScreenLeavesIt() {
        prefs.storeData("USER_ID", "0");
        prefs.storeData("COUNTRY", "India");
    }

    private void details(String title) {
        // The title arrives from a web call, so the wait checks both the screen type and the text.
        host.waitUntil(() -> host.current() instanceof PlayerActivity && title.equals(host.text("imgEpicLogo")));
    }

    private VideoView play() {
        host.click("ivPlayIcon");
        assertTrue(host.current() instanceof FullscreenPlayerActivity);
        return (VideoView) host.view("videoView");
    }

    @Test
    public void episodeOpensWithItsSubtitlesWhichThePlayerShows() {
        host.start(new Intent(app, SearchActivity.class));
        host.type("searchViewSpinner", "Pilot");
        host.click("btnSearch");
        host.waitUntil(() -> host.screen().contains("#llVideoView"));
        host.click("llVideoView");
        details("Pilot");
        // The subtitle file's text travels whole in the SUBTITLE extra; the check looks for one
        // cue with its times and its line.
        assertTrue(host.current().getIntent().getStringExtra("SUBTITLE").contains("00:00:05,000 --> 00:00:08,500\nNobody told it to stop."));

        VideoView video = play();
        assertEquals("http://media-api.example/media/106/show.ism/manifest(format=m3u8-aapl)", shadowOf(video).getVideoURIString());
        // Each seek is followed by 300 ms of main-looper time so the subtitle update can run. 2000
        // ms falls in an earlier cue, 6000 ms falls inside the 5.000 to 8.500 s cue, and 4800 ms
        // falls between cues, where the line must be empty.
        video.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("The light still turns.", host.text("txtSubtitle"));
        video.seekTo(6000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Nobody told it to stop.", host.text("txtSubtitle"));
        video.seekTo(4800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("", host.text("txtSubtitle"));
    }

    @Test
    public void episodeOpensWithoutSubtitlesWhenTheyCannotBeFetched() {
        host.start(new Intent(app, SearchActivity.class));
        host.type("searchViewSpinner", "Pilot");
        host.click("btnSearch");
        host.waitUntil(() -> host.screen().contains("#llVideoView"));
        // Going offline after the results are shown makes the subtitle fetch fail; the details
        // screen still opens, with "" rather than null in SUBTITLE.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.click("llVideoView");
        host.waitUntil(() -> host.current() instanceof PlayerActivity);
        assertEquals("", host.current().getIntent().getStringExtra("SUBTITLE"));
    }

    @Test
    public void playerKeepsThePositionWhichHomeShows() throws EPICException {
        // Registers the account so the id stored next has a server record.
        new EPICWS().callPostWebService("http://api.example/PMMWebAPI/RegisterUser", "POST",
                "{\"UserEmail\":\"ann@mail.example\",\"Password\":\"pw\",\"Name\":\"Ann\",\"DeviceCode\":\"robolectric0001\"}");
        prefs.storeData("USER_ID", "1");
        // An empty SUBTITLE extra is how a show without subtitles reaches the player.
        host.start(new Intent(app, PlayerActivity.class).putExtra("SHOW_ID", 101).putExtra("SUBTITLE", ""));
        details("The River");
        VideoView video = play();
        // The shadow VideoView plays no media, so the test calls onPrepared itself with a
        // MediaPlayer that reports 5,760,000 ms; that is the duration saved later.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getDuration() {
                return 5760000;
            }
        });
        video.seekTo(1440000);
        host.back();
        // Back saves the position and the duration for show 101 and user 1 in the local database.
        VideoSeekDetails seek = new VideoSeekDetails().getByShowIDUserID(DatabaseHelper.getInstance(app), 101, 1);
        assertEquals(1440000, seek.seekValue);
        assertEquals(5760000, seek.duration);
        // Playing again resumes at the saved 1,440,000 ms.
        assertEquals(1440000, play().getCurrentPosition());
        host.back();

        host.start(new Intent(app, HomeActivity.class));
        // The negative button refuses the location alert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.waitUntil(() -> host.screen().contains("\"Continue Watching\""));
        assertEquals("The River", host.text("tvTextHeader"));
        // 25 is the saved position as a percentage: 1,440,000 / 5,760,000 = 0.25.
        assertEquals(25, ((ProgressBar) host.view("progressbar")).getSecondaryProgress());
    }

    @Test
    public void socialPagesDialogOpensThePagesOfItsType() {
        // Each click is recorded in host.external in order, so indexes 0 to 3 match the pages
        // array: two pages for type epic, then two for channel.
        host.start(new Intent(app, DialogSocialShareActivity.class).putExtra("ACTIVITY_TYPE", "epic"));
        host.click("imgFB");
        host.click("imgTwitter");
        host.start(new Intent(app, DialogSocialShareActivity.class).putExtra("ACTIVITY_TYPE", "channel"));
        host.click("imgFB");
        host.click("imgTwitter");
        String[] pages = {"https://www.facebook.com/SampleClips", "https://twitter.com/SampleClips",
                "https://www.facebook.com/SampleChannelPage", "https://twitter.com/SampleChannel"};
        for (int i = 0; i < pages.length; i++) {
            assertEquals(Intent.ACTION_VIEW, host.external.get(i).getAction());
            assertEquals(pages[i], host.external.get(i).getDataString());
        }
    }
}
