/*
 * Shows movies that are downloaded or still downloading, one row per DownloadDetails, with preview
 * image, title, status and progress read from DownloadHelper each time a row binds. The remove
 * icon opens a yes/no dialog, and confirming it asks DownloadHelper to cancel the download. On
 * success the entry is dropped from the list and the list refreshes. updateData swaps in a new
 * list. Status and progress change on screen only when rows rebind, for example after
 * notifyDataSetChanged.
 */
package com.meldero.adapters;

import android.app.DownloadManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldero.R;
import com.meldero.dao.DownloadDetails;
import com.meldero.listeners.AlertListener;
import com.meldero.model.MovieDownloadStaus;
import com.meldero.utils.CustomeAlert;
import com.meldero.utils.DownloadHelper;
import com.meldero.utils.EPICUtils;
import com.meldero.utils.FontUtils;

import java.util.ArrayList;

public class DownloadListAdapter extends BaseAdapter {
    /**
     * These hold the listener and dialog of the latest delete prompt; the listener callbacks close
     * the dialog through customeAlert.
     */
    AlertListener alertListener = null;
    CustomeAlert customeAlert = null;
    ArrayList<DownloadDetails> alDownloadDetails;
    Context context;
    LayoutInflater layoutInflater;
    DownloadHelper downloadHelper;
    int cellWidth;
    int cellHeight;

    public DownloadListAdapter(ArrayList<DownloadDetails> alDownloadDetails, Context context) {
        this.alDownloadDetails = alDownloadDetails;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        downloadHelper = new DownloadHelper(context);
        // Cell width depends on whether the device is a tablet and, for tablets, on orientation.
        // Each branch sets the height to 0.5625 (9/16) of the width, truncated by the int cast, so
        // a width of 1600 would give a height of 900.
        if (EPICUtils.isTablet(context)) {
            if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
                cellWidth = 3368604;
                cellHeight = (int) (cellWidth * 0.5625);
            } else {
                cellWidth = 4210759;
                cellHeight = (int) (cellWidth * 0.5625);
            }
        } else {

            cellWidth = 8421533;
            cellHeight = (int) (cellWidth * 0.5625);
        }
    }

    @Override
    public int getCount() {
        return alDownloadDetails.size();
    }

    @Override
    public DownloadDetails getItem(int position) {
        return alDownloadDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The row is inflated without a parent view.
            convertView = layoutInflater.inflate(R.layout.list_item_download, null);
            viewHolder.iv_movie_preview = (ImageView) convertView.findViewById(R.id.iv_movie_preview);
            viewHolder.iv_movie_download_pause = (ImageView) convertView.findViewById(R.id.iv_movie_download_pause);
            viewHolder.iv_movie_remove = (ImageView) convertView.findViewById(R.id.iv_movie_remove);
            viewHolder.tv_movie_download_status = (TextView) convertView.findViewById(R.id.tv_movie_download_status);
            viewHolder.tv_movie_title = (TextView) convertView.findViewById(R.id.tv_movie_title);
            viewHolder.tv_download_progress = (TextView) convertView.findViewById(R.id.tv_download_progress);
            viewHolder.rlMain = (RelativeLayout) convertView.findViewById(R.id.rlMain);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The custom font is applied on every bind, including for recycled rows.
        FontUtils.setCustomFont(viewHolder.rlMain, context.getAssets());
        EPICUtils.loadimage(getItem(position).getPreviewImageUrl(), viewHolder.iv_movie_preview, context, null);
        ColorDrawable drawable = new ColorDrawable(Color.WHITE);
        viewHolder.tv_movie_title.setText(getItem(position).getName());
        // The status is queried by the item's download id each time the row binds, so it reflects
        // the download's state at that moment.
        MovieDownloadStaus movieDownloadStaus = downloadHelper.checkDownloadStatus(getItem(position).getDownloadId());
        viewHolder.tv_movie_download_status.setText(movieDownloadStaus.getDownloadStatus());
        viewHolder.tv_download_progress.setText(movieDownloadStaus.getProgress() + "%");
        // Only a successful download shows its preview fully opaque with the percentage hidden;
        // any other DownloadManager status, such as pending, running, paused or failed, dims the
        // image to half and shows progress.
        if (movieDownloadStaus.getDownloadManagerStatus() == DownloadManager.STATUS_SUCCESSFUL) {
            viewHolder.iv_movie_preview.setAlpha(1.0f);
            viewHolder.tv_download_progress.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.iv_movie_preview.setAlpha(0.5f);
            viewHolder.tv_download_progress.setVisibility(View.VISIBLE);
        }
        viewHolder.iv_movie_download_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The final position captured here is the index the delete dialog acts on.
        viewHolder.iv_movie_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(position);
            }
        });
        return convertView;
    }

    public void showDeleteDialog(final int position) {
        alertListener = new AlertListener() {
            @Override
            public void onAlertOKClicked(String string) {
                // The entry is removed only when the helper reports that the cancel succeeded,
                // otherwise a toast is shown; the dialog closes in both cases.
                if (downloadHelper.cancelDownload(getItem(position).getDownloadId())) {
                    alDownloadDetails.remove(position);
                    notifyDataSetChanged();
                } else {
                    EPICUtils.showToast(context, "Unable to remove/cancel movie");
                }
                customeAlert.closeDialog();
            }

            @Override
            public void onAlertCANCELClicked(String string) {
                customeAlert.closeDialog();
            }
        };
        customeAlert = new CustomeAlert(context, "Do you want to delete this movie?", "Yes", "No", alertListener);
        customeAlert.showDialog();
    }

    /**
     * The adapter keeps the passed list reference rather than a copy.
     */
    public void updateData(ArrayList<DownloadDetails> listOFData) {
        alDownloadDetails = listOFData;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView iv_movie_preview, iv_movie_download_pause, iv_movie_remove;
        TextView tv_movie_download_status, tv_movie_title, tv_download_progress;
        public RelativeLayout rlMain;
    }

}
