/*
 * Binds a list of ReturnObject items into home-screen cards. onCreateViewHolder inflates one card
 * layout. onBindViewHolder fills in the title, the price badge and the thumbnail, plus a resume
 * bar for Continue Watching rows, which is read from the local database through VideoSeekDetails.
 * Binding tags each clickable view with its position and routes taps through a
 * CustomOnClickListener back to onClick, which hands the tapped item to the RVItemClickListener
 * given to setItemClickListener. The subscription flag is read from preferences once, in the
 * constructor, while the user ID is re-read on every bind; updateDataSet replaces the whole list
 * and redraws it.
 */
package com.meldero.adapters.homescreen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldero.R;
import com.meldero.component.RVItemClickListener;
import com.meldero.dao.ReturnObject;
import com.meldero.dao.VideoSeekDetails;
import com.meldero.database.DatabaseHelper;
import com.meldero.listeners.CustomOnClickListener;
import com.meldero.listeners.OnClickCallback;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.FontUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterRVHorizontalList extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnClickCallback {
    private LayoutInflater inflater;
    private ArrayList<ReturnObject> listOfData;
    private Context context;
    private RVItemClickListener<ReturnObject> itemClickListener;
    private DatabaseHelper helper;
    /**
     * Overwritten on each bind of a Continue Watching row and only read within that same bind.
     */
    private int userID;
    /**
     * Read once when the adapter is built, so a later change to the stored flag is not reflected
     * until a new adapter is created.
     */
    private boolean isSubscribed = false;
    private EPICPreferences preferences;

    public AdapterRVHorizontalList(Context context, ArrayList<ReturnObject> listOfData) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listOfData = listOfData;
        isSubscribed = new EPICPreferences(context).getBoolean("IS_USER_SUBSCRIBE");
        preferences = new EPICPreferences(this.context);
        helper = DatabaseHelper.getInstance(this.context);
        helper.exportDBToSDcard(context);
    }

    public void setItemClickListener(RVItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.row_item_home_list_item_view, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        FontUtils.setCustomFont(holder.itemView, context.getAssets());
        // Only rows whose show type matches "Continue Watching" (case ignored) get a resume bar;
        // it is hidden on other rows, recycled ones included, and for a guest.
        holder.progressbar.setVisibility(View.GONE);
        if (listOfData.get(position).getShowType().equalsIgnoreCase("Continue Watching")) {
            VideoSeekDetails seekDetails = new VideoSeekDetails();
            String strUserID = preferences.getString("USER_ID");
            // USER_ID is stored as a string and parsed on every such bind; a value of 0 skips the
            // database lookup, so the bar stays hidden.
            userID = Integer.parseInt(strUserID);
            if (userID != 0) {
                holder.progressbar.setVisibility(View.VISIBLE);
                seekDetails = seekDetails.getByShowIDUserID(helper, listOfData.get(position).getShowID(), userID);
                float resumeWindow = seekDetails.seekWindow;
                float resumePosition = seekDetails.seekValue;
                float duration = seekDetails.duration;
                Log.e("-->strUserID", "" + strUserID);
                Log.e("-->Show Id", "" + listOfData.get(position).getShowID());
                Log.e("-->resumeWindow", "" + resumeWindow);
                Log.e("-->resumePosition", "" + resumePosition);
                Log.e("-->show time", "" + duration);

                // Watched share on the 0..100 bar: seekValue 30 of duration 120 gives 25. A fully
                // watched item, whose position equals its duration, is drawn as 0 rather than 100.
                // Only the secondary progress is set.
                float percent = (resumePosition / duration) * 100f;
                Log.e("-->percent", "" + percent);
                if (resumePosition == duration) {
                    holder.progressbar.setSecondaryProgress(0);
                } else {
                    holder.progressbar.setSecondaryProgress((int) percent);
                }
                holder.progressbar.setMax(100);
            }
        }

        try {
            ReturnObject episode = listOfData.get(position);
            holder.tvTextHeader.setText(getImageTitle(episode));
            // Badge rule: rental (TVOD) items show the rent icon. Otherwise the badge is hidden
            // for paid items or subscribed users, and the free patch is shown for the rest. Each
            // branch sets visibility explicitly because holders are reused for other items.
            holder.ivFreeImage.setVisibility(View.VISIBLE);
            if (episode.IsTVOD) {
                holder.ivFreeImage.setImageResource(R.drawable.ic_rent);
                holder.ivFreeImage.setVisibility(View.VISIBLE);
                holder.ivFreeImage.invalidate();
            } else {
                if (episode.isIsPaid() || isSubscribed) {
                    holder.ivFreeImage.setVisibility(View.GONE);
                } else {
                    holder.ivFreeImage.setImageResource(R.drawable.free_patch);
                    holder.ivFreeImage.setVisibility(View.VISIBLE);
                    holder.ivFreeImage.invalidate();
                }
            }
            try {
                // A non-null getIsImage chooses between the media URL (true) and the preview image
                // (false); null falls back to the preview image.
                String imgUrl = "";
                if (episode.getIsImage() != null) {
                    if (episode.getIsImage())
                        imgUrl = episode.getMediaURL();
                    else
                        imgUrl = episode.getPreviewImageUrl();
                } else {
                    imgUrl = episode.getPreviewImageUrl();
                }
                ColorDrawable whiteDrawable = new ColorDrawable(Color.WHITE);
                loadUrlWithPicasso(holder, imgUrl, whiteDrawable);
            } catch (Exception e) {
                // If choosing the URL fails, a load of a fixed address is still started, so the
                // card gets the white placeholder instead of keeping a recycled thumbnail.
                ColorDrawable whiteDrawable = new ColorDrawable(Color.WHITE);
                loadUrlWithPicasso(holder, "www.google.com", whiteDrawable);
            }

            // Listeners are attached only when every step above succeeds; the outer catch discards
            // any exception without logging, leaving the row partly bound.
            setListener(holder, position);
        } catch (Exception e) {

        }
    }

    /**
     * Loads the image scaled to the thumbnail's size, showing white while loading and on failure.
     * Either outcome hides the per-card loading spinner, so the spinner never stays up after a
     * failed download.
     */
    private void loadUrlWithPicasso(final ItemViewHolder holder, String imgUrl, ColorDrawable whiteDrawable) {
        Picasso.with(context)
                .load(imgUrl)
                .placeholder(whiteDrawable)
                .error(whiteDrawable)
                .fit()
                .into(holder.ivPlaceHolder, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (holder.pbProgress != null) {
                            holder.pbProgress.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError() {
                        if (holder.pbProgress != null) {
                            holder.pbProgress.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Picks the first non-empty of name, episode name and show name, in that order, and returns an
     * empty title if all three are empty.
     */
    private String getImageTitle(ReturnObject object) {
        String imageTitle = "";
        if (!TextUtils.isEmpty(object.getName())) {
            imageTitle = object.getName();
        } else if (!TextUtils.isEmpty(object.getEpisodeName())) {
            imageTitle = object.getEpisodeName();
        } else if (!TextUtils.isEmpty(object.getShowName())) {
            imageTitle = object.getShowName();
        }
        return imageTitle;
    }

    /**
     * Stores the bind-time position as the tag of each of the four tappable views and shares one
     * CustomOnClickListener built around this adapter, so onClick can recover the row from
     * whichever view was tapped.
     */
    private void setListener(ItemViewHolder rootHolder, int position) {
        rootHolder.ivPlaceHolder.setTag(position);
        rootHolder.ivFreeImage.setTag(position);
        rootHolder.ivRemoveVideo.setTag(position);
        rootHolder.tvTextHeader.setTag(position);
        CustomOnClickListener clickListener = new CustomOnClickListener(this);
        rootHolder.ivPlaceHolder.setOnClickListener(clickListener);
        rootHolder.ivFreeImage.setOnClickListener(clickListener);
        rootHolder.ivRemoveVideo.setOnClickListener(clickListener);
        rootHolder.tvTextHeader.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return listOfData.size();
    }

    @Override
    public void onClick(View v) {
        RVItemClickListener<ReturnObject> itemClickListener = this.itemClickListener;
        try {
            if (itemClickListener != null) {
                int position = (int) v.getTag();
                ReturnObject returnObject = listOfData.get(position);
                switch (v.getId()) {
                    case R.id.ivPlaceHolder:
                    case R.id.ivFreeImage:
                    case R.id.ivRemoveVideo:
                    case R.id.tvTextHeader:
                        this.itemClickListener.onItemClicked(v, position, returnObject);
                        break;
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * A null list is replaced by an empty one so getItemCount and binding never dereference null.
     * The given list is kept, not copied, and every row is redrawn.
     */
    public void updateDataSet(ArrayList<ReturnObject> dataSetList) {
        if (dataSetList == null)
            this.listOfData = new ArrayList<>(0);
        else {
            this.listOfData = dataSetList;
        }
        notifyDataSetChanged();
    }

    /**
     * Caches the card's views once per inflation. pbProgress is null-checked in the Picasso
     * callbacks because findViewById returns null when the layout has no view with that id.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPlaceHolder, ivFreeImage, ivRemoveVideo;
        TextView tvTextHeader;
        ProgressBar pbProgress, progressbar;

        ItemViewHolder(View itemView) {
            super(itemView);
            ivPlaceHolder = (ImageView) itemView.findViewById(R.id.ivPlaceHolder);
            ivFreeImage = (ImageView) itemView.findViewById(R.id.ivFreeImage);
            ivRemoveVideo = (ImageView) itemView.findViewById(R.id.ivRemoveVideo);
            tvTextHeader = (TextView) itemView.findViewById(R.id.tvTextHeader);
            pbProgress = (ProgressBar) itemView.findViewById(R.id.pbProgress);
            progressbar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        }
    }
}
