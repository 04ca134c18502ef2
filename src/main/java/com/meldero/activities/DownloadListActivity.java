/*
 * Lists the downloaded movies read from the database in an EmptyRecyclerView, whose "no offline
 * movies" text shows while the list is empty. While the screen is resumed, a main-looper handler
 * runs the poller: it asks DownloadHelper for each subscribed row's status, pushes progress and
 * both status values into that row, then reposts itself. onPause and onDestroy remove the poller,
 * so it stops when the screen is no longer in front. The publisher is shared with the adapter, and
 * the poller casts each subscriber to a view holder. Clicks either play a finished download or
 * open a confirm dialog that cancels the download and drops its row.
 */
package com.meldero.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.adapters.downloadlist.AdapterRVDownloadList;
import com.meldero.component.EmptyRecyclerView;
import com.meldero.component.RVItemClickListener;
import com.meldero.dao.DownloadDetails;
import com.meldero.database.DatabaseHelper;
import com.meldero.exoplayer.LocalVideoPlayerActivity;
import com.meldero.helper.download_monitor.DownloadProgressPublisher;
import com.meldero.listeners.AlertListener;
import com.meldero.listeners.download_progress.DownloadSubscriber;
import com.meldero.model.MovieDownloadStaus;
import com.meldero.utils.CustomeAlert;
import com.meldero.utils.DownloadHelper;
import com.meldero.utils.EPICUtils;

/**
 * The offline movies: their download progress while the screen shows, play and remove.
 */
public class DownloadListActivity extends BaseActivity implements RVItemClickListener<DownloadDetails> {

    /**
     * Milliseconds between poll passes; each pass queries the status of every subscribed row, so a
     * smaller value means more status queries.
     */
    private static final long PROGRESS_INTERVAL = 1000;

    private Context mContext;
    private AdapterRVDownloadList adapter;
    private DownloadProgressPublisher progressPublisher;
    private DownloadHelper downloadHelper;
    /**
     * Bound to the main looper so the poller runs on the UI thread and can touch row views
     * directly.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper());

    /**
     * Sends each bound row the live state of its download, once a second.
     */
    private Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            for (DownloadSubscriber subscriber : progressPublisher.getListOfSubscribers()) {
                // The rows are the adapter's holders; one without a position is skipped this time.
                if (((RecyclerView.ViewHolder) subscriber).getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The status is fetched fresh on every pass rather than cached, so a row
                    // always reflects the download's state at that moment.
                    MovieDownloadStaus status = downloadHelper.checkDownloadStatus(subscriber.getDownloadID());
                    subscriber.update(status.getProgress(), status.getDownloadStatus(), status.getDownloadManagerStatus());
                }
            }
            // Rescheduling at the end keeps passes from overlapping; because onPause also runs on
            // the main thread, its removeCallbacks always finds this queued run and ends the loop.
            progressHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_list);
        EPICApplication.getInstance().trackScreenView("" + getClass().getSimpleName());
        mContext = this;
        back.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txtHeading)).setText(getString(R.string.offline_movies));

        // The publisher must exist before the adapter, which receives it in its constructor.
        downloadHelper = new DownloadHelper(mContext);
        progressPublisher = new DownloadProgressPublisher();
        // The rows are read from the database once, at creation; after that this screen removes
        // rows only through the delete dialog.
        adapter = new AdapterRVDownloadList(mContext,
                new DownloadDetails().getAll(DatabaseHelper.getInstance(mContext), mContext), progressPublisher);
        adapter.setItemClickListener(this);

        EmptyRecyclerView rvDownloadList = (EmptyRecyclerView) findViewById(R.id.rvDownloadList);
        rvDownloadList.setLayoutManager(new LinearLayoutManager(mContext));
        rvDownloadList.setAdapter(adapter);
        // EmptyRecyclerView checks for emptiness both here and in setAdapter, so the order of
        // these two calls does not change the first state shown.
        rvDownloadList.setEmptyView(findViewById(R.id.txtNoOfflineMovies));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // post rather than postDelayed runs the first pass at once, so rows show the current state
        // on resume without waiting a full interval.
        progressHandler.post(progressPoller);
    }

    @Override
    protected void onPause() {
        // The poller is stopped before super.onPause so no pass runs while the screen is leaving
        // the foreground.
        progressHandler.removeCallbacks(progressPoller);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        progressHandler.removeCallbacks(progressPoller);
        super.onDestroy();
    }

    @Override
    public void onItemClicked(View itemView, int pos, DownloadDetails data) {
        switch (itemView.getId()) {
            case R.id.iv_movie_preview:
                // Only a download the system download manager reports as successful and that is
                // not expired can be played; a preview click in any other state does nothing.
                if (data.downloadManagerStatus == DownloadManager.STATUS_SUCCESSFUL && !data.isExpired) {
                    Intent playIntent = new Intent(mContext, LocalVideoPlayerActivity.class);
                    // The local player receives nothing but the download id, under the key
                    // "DownloadId".
                    playIntent.putExtra("DownloadId", data.getDownloadId());
                    startActivity(playIntent);
                    overridePendingTransition(R.anim.right_to_left, R.anim.hold);
                }
                break;
            case R.id.iv_movie_remove:
                showDeleteDialog(pos, data);
                break;
            default:
                break;
        }
    }

    /**
     * The position is captured when the dialog opens and is used unchanged when OK is pressed.
     */
    private void showDeleteDialog(final int position, final DownloadDetails data) {
        CustomeAlert customeAlert = new CustomeAlert(mContext, "Do you want to delete this movie?", "Yes", "No", new AlertListener() {
            @Override
            public void onAlertOKClicked(String s) {
                // The row is removed only when cancelDownload returns true; otherwise the list
                // stays as it is and a toast reports the failure.
                if (downloadHelper.cancelDownload(data.getDownloadId())) {
                    adapter.removeItem(position);
                } else {
                    EPICUtils.showToast(mContext, "Unable to remove/cancel movie");
                }
            }

            @Override
            public void onAlertCANCELClicked(String s) {
            }
        });
        customeAlert.showDialog();
    }
}
