/*
 * Lists DownloadDetails rows in a RecyclerView and keeps them current from a
 * DownloadProgressPublisher. Each holder subscribes to the publisher when it is bound and is
 * removed when it is recycled. In between, the publisher calls update on the holder, which writes
 * the new values into the shared list and posts the view changes to the main thread. Taps on the
 * preview or remove image pass through this adapter's onClick, which uses the row position stored
 * as a tag. removeItem deletes a row and rebinds the rows after it so those tags stay correct.
 */
package com.meldero.adapters.downloadlist;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldero.R;
import com.meldero.component.RVItemClickListener;
import com.meldero.dao.DownloadDetails;
import com.meldero.helper.download_monitor.DownloadProgressPublisher;
import com.meldero.listeners.download_progress.DownloadSubscriber;
import com.meldero.utils.EPICUtils;
import com.meldero.utils.FontUtils;

import java.util.ArrayList;

/**
 * This is the adapter for Download list
 * implements {@link View.OnClickListener}
 */
public class AdapterRVDownloadList extends RecyclerView.Adapter<AdapterRVDownloadList.DownloadListItemViewHolder> implements
        View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list is stored as given, not copied. Binding reads from it by position, and
     * holder updates write progress into it by position.
     */
    private ArrayList<DownloadDetails> listOfDownloadDetails;
    private RVItemClickListener<DownloadDetails> itemClickListener;
    /**
     * Holders subscribe to this publisher on every bind. update and getDownloadID are the
     * callbacks it uses.
     */
    private DownloadProgressPublisher progressPublisher;

    /**
     * Constructor
     *
     * @param context             {@link Context}
     * @param listOfDownloadItems {@link ArrayList<DownloadDetails>}
     */
    public AdapterRVDownloadList(Context context, ArrayList<DownloadDetails> listOfDownloadItems, DownloadProgressPublisher progressPublisher) {
        this.context = context;
        this.listOfDownloadDetails = listOfDownloadItems;
        this.progressPublisher = progressPublisher;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Sets item click listener
     *
     * @param itemClickListener {@link RVItemClickListener}
     */
    public void setItemClickListener(RVItemClickListener<DownloadDetails> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public DownloadListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = inflater.inflate(R.layout.list_item_download, parent, false);
        return new DownloadListItemViewHolder(v);
    }

    @Override
    public long getItemId(int position) {
        DownloadDetails downloadDetails = this.listOfDownloadDetails.get(position);
        // Each row's id is its download's id rather than its position.
        return downloadDetails.getDownloadId();
    }

    @Override
    public void onBindViewHolder(DownloadListItemViewHolder holder, int position) {

        // The holder is subscribed before its views are filled. onViewRecycled removes it again,
        // so a reused holder stops receiving another row's progress.
        progressPublisher.addSubscriber(holder);
        DownloadDetails downloadDetails = listOfDownloadDetails.get(position);
        EPICUtils.loadimage(downloadDetails.getPreviewImageUrl(), holder.iv_movie_preview, context, null);
        holder.tv_movie_title.setText(downloadDetails.getName());
        setListeners(holder, position);
        holder.tv_movie_download_status.setText(downloadDetails.status);
        String progress = downloadDetails.progress + "%";
        holder.tv_download_progress.setText(progress);
        // An expired row shows the expired layout and hides the status as INVISIBLE, so the status
        // keeps its space in the layout.
        if (downloadDetails.isExpired) {
            holder.ll_showExpired.setVisibility(View.VISIBLE);
            holder.tv_movie_download_status.setVisibility(View.INVISIBLE);
        } else {
            holder.ll_showExpired.setVisibility(View.GONE);
            holder.tv_movie_download_status.setVisibility(View.VISIBLE);
        }
        // A finished download shows its preview at full opacity and hides the percentage. Any
        // other state dims the preview to half and shows the percentage. update applies the same
        // rule, so any change here must also be made there.
        if (downloadDetails.downloadManagerStatus == DownloadManager.STATUS_SUCCESSFUL) {
            holder.iv_movie_preview.setAlpha(1f);
            holder.tv_download_progress.setVisibility(View.INVISIBLE);
        } else {
            holder.iv_movie_preview.setAlpha(0.5f);
            holder.tv_download_progress.setVisibility(View.VISIBLE);
        }

        FontUtils.setCustomFont(holder.rlMain, context.getAssets());
    }

    private void setListeners(DownloadListItemViewHolder holder, int position) {
        // The position is stored as a tag because one shared listener (this adapter) serves every
        // row. onClick reads the tag back.
        holder.iv_movie_preview.setTag(position);
        holder.iv_movie_remove.setTag(position);
        holder.iv_movie_preview.setOnClickListener(this);
        holder.iv_movie_remove.setOnClickListener(this);
    }

    @Override
    public void onViewRecycled(DownloadListItemViewHolder holder) {
        super.onViewRecycled(holder);
        holder.unSubscribe();
    }

    @Override
    public int getItemCount() {
        return listOfDownloadDetails.size();
    }

    /**
     * Click listener for the item preview and remove views
     *
     * @param v {@link View}
     */
    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The cast unboxes the Integer tag that setListeners stored, which is the position at
            // the last bind.
            int position = (int) v.getTag();
            itemClickListener.onItemClicked(v, position, listOfDownloadDetails.get(position));
        }
    }

    /**
     * This item is used to hold the view
     * implements {@link DownloadSubscriber}
     */
    class DownloadListItemViewHolder extends RecyclerView.ViewHolder implements
            DownloadSubscriber {

        public RelativeLayout rlMain;
        ImageView iv_movie_preview;
        ImageView iv_movie_remove;
        TextView tv_movie_title;
        TextView tv_movie_download_status;
        TextView tv_download_progress;
        View ll_showExpired;

        DownloadListItemViewHolder(View itemView) {
            super(itemView);
            rlMain = itemView.findViewById(R.id.rlMain);
            iv_movie_preview = itemView.findViewById(R.id.iv_movie_preview);
            iv_movie_remove = itemView.findViewById(R.id.iv_movie_remove);
            tv_movie_title = itemView.findViewById(R.id.tv_movie_title);
            tv_movie_download_status = itemView.findViewById(R.id.tv_movie_download_status);
            tv_download_progress = itemView.findViewById(R.id.tv_download_progress);
            ll_showExpired = itemView.findViewById(R.id.ll_showExpired);
        }

        /**
         * update view when publish list receive any change
         *
         * @param progress                {@link Integer}
         * @param status                  {@link String}
         * @param downloadManagerStatus   {@link Integer}
         */
        @Override
        public void update(final int progress, final String status, final int downloadManagerStatus) {
            // The new values are written into the list at once, on the calling thread, so a later
            // rebind shows them. Only the view changes are posted to the main looper, because
            // views must be changed on that thread.
            final int adapterPosition = getAdapterPosition();
            final DownloadDetails downloadDetails = listOfDownloadDetails.get(adapterPosition);
            downloadDetails.progress = progress;
            downloadDetails.status = status;
            downloadDetails.downloadManagerStatus = downloadManagerStatus;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tv_movie_download_status.setText(status);
                    // For example, a progress of 42 is shown as "42%".
                    String progressStr = (progress) + "%";
                    tv_download_progress.setText(progressStr);
                    if (downloadManagerStatus == DownloadManager.STATUS_SUCCESSFUL) {
                        iv_movie_preview.setAlpha(1f);
                        tv_download_progress.setVisibility(View.INVISIBLE);
                    } else {
                        iv_movie_preview.setAlpha(0.5f);
                        tv_download_progress.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        /**
         * unsubscribe view when it is in recycle state
         */
        @Override
        public void unSubscribe() {
            // The publisher can be null, so unsubscribing is skipped when there is none.
            if (progressPublisher != null) {
                progressPublisher.removeSubscriber(this);
            }
        }


        /**
         * get id for the Download
         * @return {@link Long}
         */
        @Override
        public long getDownloadID() {
            // Reads the download id of the row currently at this holder's position, so the id
            // follows the holder when it is rebound.
            int adapterPosition = getAdapterPosition();
            DownloadDetails downloadDetails = listOfDownloadDetails.get(adapterPosition);
            return  downloadDetails.getDownloadId();
        }
    }

    /**
     * This method is used to remove item from the list
     * @param adapterPosition
     */
    public void removeItem(int adapterPosition) {
        // A failure while removing, such as an out-of-range position, is printed and not passed
        // on.
        try {
            // The size is taken before removal; the rows after the removed one move up and are
            // rebound, which refreshes their position tags.
            int size = listOfDownloadDetails.size();
            listOfDownloadDetails.remove(adapterPosition);
            notifyItemRemoved(adapterPosition);
            // For example, with 5 rows and position 1 removed, the range is (1, 3). This covers
            // the rows that were at positions 2–4 and now sit at 1–3, so their tags are refreshed
            // when they are rebound.
            notifyItemRangeChanged(adapterPosition, size - 1 - adapterPosition);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
