/*
 * Reads the show from the SHOW_DETAILS extra and the user id from preferences, parses the SUBTITLE
 * extra into timed cues, and plays the media URL in a VideoView whose controller finishes the
 * activity on the back key. onPrepared records the media length. onResume seeks to the stored
 * position, starts playback and, if there are cues, starts a 250 ms loop that shows the current
 * cue. onPause stops the loop and stores the position once the length is known. getMediaUrl is
 * static and is also used by YouTubePlayerActivity.
 */
package com.meldero.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.exoplayer2.C;
import com.meldero.R;
import com.meldero.dao.ReturnObject;
import com.meldero.dao.VideoSeekDetails;
import com.meldero.database.DatabaseHelper;
import com.meldero.utils.EPICPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays a show's online media in a {@link VideoView} with its SRT subtitles, and keeps the
 * position per show and user in VideoSeekDetails (read by the Continue Watching bars).
 */
public class FullscreenPlayerActivity extends Activity {

    /**
     * Groups 1 to 4 hold the start hours, minutes, seconds and milliseconds, and groups 5 to 8
     * hold the end ones; either a comma or a dot may come before the milliseconds, and hours may
     * have any number of digits.
     */
    private static final Pattern CUE_TIME = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})");
    private static final long SUBTITLE_UPDATE_MS = 250;

    private VideoView mVideoView;
    private TextView txtSubtitle;
    private ArrayList<Cue> cues = new ArrayList<>();
    private Handler handler = new Handler();
    private DatabaseHelper databaseHelper;
    private int showId;
    private int userId;
    /**
     * Stays at ExoPlayer's unset marker, a negative value, until onPrepared, so the duration > 0
     * check in onPause stores nothing before the media is prepared.
     */
    private long duration = C.TIME_UNSET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_player);
        ReturnObject showDetail = (ReturnObject) getIntent().getSerializableExtra("SHOW_DETAILS");
        showId = showDetail.getMovieDetails().getShowID();
        // USER_ID must be stored as a decimal number string for parseInt to succeed.
        userId = Integer.parseInt(new EPICPreferences(this).getString("USER_ID"));
        databaseHelper = DatabaseHelper.getInstance(this);
        // Parsing only fills the cue list, so it can run before the views are looked up.
        parseSubtitle(getIntent().getStringExtra("SUBTITLE"));

        txtSubtitle = (TextView) findViewById(R.id.txtSubtitle);
        mVideoView = (VideoView) findViewById(R.id.videoView);
        mVideoView.setMediaController(new MediaController(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // The activity is finished, and the key event still goes on to the controller's
                // own handling.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    ((Activity) getContext()).finish();
                }
                return super.dispatchKeyEvent(event);
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // MediaPlayer reports the length in milliseconds, the same unit as
                // getCurrentPosition and the stored seek value.
                duration = mp.getDuration();
            }
        });
        mVideoView.setVideoURI(Uri.parse(getMediaUrl(showDetail)));
        mVideoView.requestFocus();
    }

    /**
     * Resumes from the saved position; none, or one at the end, starts from the beginning.
     */
    @Override
    protected void onResume() {
        super.onResume();
        VideoSeekDetails seekDetails = new VideoSeekDetails().getByShowIDUserID(databaseHelper, showId, userId);
        if (seekDetails.seekValue != C.TIME_UNSET && seekDetails.seekValue < seekDetails.duration) {
            // The stored long is cast to int because VideoView seeks in int milliseconds.
            mVideoView.seekTo((int) seekDetails.seekValue);
        }
        mVideoView.start();
        // Without cues no loop is posted and the subtitle view keeps its layout text.
        if (!cues.isEmpty()) {
            handler.post(subtitleUpdater);
        }
    }

    /**
     * Saves the position once the video is prepared (before that its length is unknown). A
     * VideoView plays a single window, 0.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(subtitleUpdater);
        if (duration > 0) {
            new VideoSeekDetails().insertOrUpdate(databaseHelper,
                    new VideoSeekDetails(showId, userId, mVideoView.getCurrentPosition(), 0, duration));
        }
        mVideoView.pause();
    }

    private final Runnable subtitleUpdater = new Runnable() {
        @Override
        public void run() {
            txtSubtitle.setText(getCueText(mVideoView.getCurrentPosition()));
            // Polling every 250 ms means a cue appears or disappears up to a quarter second after
            // its exact time.
            handler.postDelayed(this, SUBTITLE_UPDATE_MS);
        }
    };

    private String getCueText(long position) {
        // A linear scan where the first matching cue wins, so with overlapping cues the earlier
        // one in the file is shown; both ends are inclusive, so a cue from 00:00:01,000 to
        // 00:00:04,000 covers positions 1000 through 4000.
        for (Cue cue : cues) {
            if (position >= cue.start && position <= cue.end) {
                return cue.text;
            }
        }
        // Between cues the empty string clears the subtitle view.
        return "";
    }

    /**
     * SRT blocks are separated by blank lines: an index, "hh:mm:ss,mmm --> hh:mm:ss,mmm", then the
     * text lines. Blocks without a timing line are skipped.
     */
    private void parseSubtitle(String srt) {
        if (TextUtils.isEmpty(srt)) {
            return;
        }
        // Removing carriage returns lets files with CRLF line endings split the same way; a
        // separator line may hold spaces or tabs.
        for (String block : srt.replace("\r", "").split("\n\\s*\n")) {
            String[] lines = block.split("\n");
            for (int i = 0; i < lines.length; i++) {
                Matcher matcher = CUE_TIME.matcher(lines[i]);
                if (matcher.find()) {
                    // The cue text is every line after the timing line, joined with newlines and
                    // trimmed; the index line before it is ignored.
                    String text = TextUtils.join("\n", Arrays.copyOfRange(lines, i + 1, lines.length)).trim();
                    cues.add(new Cue(toMillis(matcher, 1), toMillis(matcher, 5), text));
                    break;
                }
            }
        }
    }

    private static long toMillis(Matcher matcher, int group) {
        // Example: "01:02:03,456" gives ((1*60+2)*60+3)*1000+456 = 3,723,456 ms.
        return ((Long.parseLong(matcher.group(group)) * 60 + Long.parseLong(matcher.group(group + 1))) * 60
                + Long.parseLong(matcher.group(group + 2))) * 1000 + Long.parseLong(matcher.group(group + 3));
    }

    /**
     * The show's own media URL, else its movie details' one, as PlayerActivity picks it.
     */
    static String getMediaUrl(ReturnObject showDetail) {
        // Returns "" when neither URL is set.
        return !TextUtils.isEmpty(showDetail.getMediaURL()) ? showDetail.getMediaURL() :
                (!TextUtils.isEmpty(showDetail.getMovieDetails().getMediaURL()) ? showDetail.getMovieDetails().getMediaURL() : "");
    }

    private static class Cue {
        final long start;
        final long end;
        final String text;

        Cue(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }
}
