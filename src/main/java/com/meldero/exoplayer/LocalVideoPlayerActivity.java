/*
 * Plays a downloaded video in a VideoView, using the id passed in the launching intent's
 * "DownloadId" extra. onCreate reads the id and looks up the download record. It closes the screen
 * when the id is missing; otherwise it resolves the file's Uri through DownloadHelper and starts
 * playback. Back closes the screen whether the key reaches the media controller or the activity.
 */
package com.meldero.exoplayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.exoplayer2.ExoPlayer;
import com.meldero.R;
import com.meldero.dao.DownloadDetails;
import com.meldero.database.DatabaseHelper;
import com.meldero.utils.DownloadHelper;

/**
 * An activity that plays a downloaded video using a {@link VideoView}.
 */
public class LocalVideoPlayerActivity extends Activity {

    private ExoPlayer player;
    MediaController mediaController;
    long downloadId;
    DownloadDetails downloadDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video_player);
        // -1 is returned when the extra is absent, and it is the value tested below to finish at
        // once.
        downloadId = getIntent().getLongExtra("DownloadId", -1);
        downloadDetails = new DownloadDetails().getByDownloadId(DatabaseHelper.getInstance(this),downloadId);
        if (downloadId==-1){
            finish();
        }else {
            bindControls();
            createExoPlayer();
        }

    }

    private void bindControls() {
    }

    private void createExoPlayer() {


        DownloadHelper downloadHelper = new DownloadHelper(this);
        // The Uri comes from the download id, not from the looked-up record.
        Uri uri = downloadHelper.getFilePathByDownloadId( downloadId);

        // Retrieve the VideoView.
        VideoView mVideoView = (VideoView) findViewById(R.id.VideoView);
        mVideoView.setMediaController( new MediaController(this));
        mVideoView.setVideoURI(uri);
        mVideoView.requestFocus();
        mVideoView.start();
        // Replaces the controller set above with one that finishes the activity on the back key,
        // so back still closes the player while the controller receives key events; the event is
        // then passed on to the default handling.
        mVideoView.setMediaController(new MediaController(this){
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    ((Activity) getContext()).finish();
                }
                return super.dispatchKeyEvent(event);
            }
        });

    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }



    @Override
    public void onBackPressed() {
        releasePlayer();
        finish();
    }
}
