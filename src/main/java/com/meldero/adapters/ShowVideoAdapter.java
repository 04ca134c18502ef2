/*
 * Binds a list of ReturnObject episodes to list rows, filling each row's title, badge, thumbnail
 * and watched-progress bar, and handles taps on the row's views in this adapter's own onClick.
 * Each clickable view carries its row position as its tag, and the click handlers use that
 * position to index episodeList. A row tap goes to an injected item listener if one is set;
 * otherwise it opens the player directly or first fetches subtitles. The remove button asks for
 * confirmation and posts a list update, and the success callback then drops the rows whose show ID
 * matches removeEpisodeId. The ACTIVITY_TYPE extra on the host Activity's intent decides which
 * rows show a remove button and which endpoint a removal goes to, and several paths cast the
 * context to Activity.
 */
package com.meldero.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.activities.SearchActivity;
import com.meldero.activities.ValidateVideoSubscriptionDialog;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.component.RVItemClickListener;
import com.meldero.dao.ReturnObject;
import com.meldero.dao.VideoSeekDetails;
import com.meldero.database.DatabaseHelper;
import com.meldero.exception.EPICException;
import com.meldero.exoplayer.PlayerActivity;
import com.meldero.helper.ParseResponse;
import com.meldero.helper.PushNotificationRegistartionHelper;
import com.meldero.helper.RetriveSRTFileHelper;
import com.meldero.listeners.AlertListener;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.CustomeAlert;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;
import com.meldero.utils.FontUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class ShowVideoAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater inflater;
    private List<ReturnObject> episodeList = new ArrayList<>();
    /**
     * The constructor assigns the same list object to both fields, so getSearchListCount and
     * getCount report the same size, and the removals made in the success callback shrink both.
     */
    private List<ReturnObject> searchList = new ArrayList<>();
    private EPICPreferences preferences;
    /**
     * When false, getView skips all data binding and only reloads a fixed placeholder string into
     * the row image.
     */
    private boolean isWebserviceCall = false;
    private DatabaseHelper helper;
    private RVItemClickListener<ReturnObject> rvItemClickListener = null;
    private CustomeAlert customeAlert;
    /**
     * Holds the show ID of the last confirmed removal; the success callback of the removal request
     * reads it to decide which rows to drop.
     */
    private int removeEpisodeId;
    /**
     * Parsed from the USER_ID preference on every bind; a value of zero skips the watched-progress
     * lookup.
     */
    private int userID;

    /**
     * Keeps the caller's list by reference, not a copy, so rows removed after a successful removal
     * also disappear from the list the caller passed in.
     */
    public ShowVideoAdapter(Context context, List<ReturnObject> episodeList, boolean isWebserviceCall) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.episodeList = episodeList;
        this.searchList=episodeList;
        this.isWebserviceCall = isWebserviceCall;
        preferences = new EPICPreferences(mContext);
        helper = DatabaseHelper.getInstance(mContext);

    }

    /**
     * When set, this listener takes over row taps in videoViewClick, replacing the built-in player
     * and subtitle handling.
     */
    public  void setRvItemClickListener(RVItemClickListener<ReturnObject> rvItemClickListener){
        this.rvItemClickListener = rvItemClickListener;
    }
    @Override
    public int getCount() {
        return episodeList.size();
    }

    public int getSearchListCount(){
        return searchList.size();
    }
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its holder is stored as the view tag by declareComponents; a
        // recycled row reads that same holder back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_play_epic_video, parent, false);
            declareComponents(holder, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Without isWebserviceCall no text, badge, tags or listeners are set, so a recycled row
        // keeps whatever it showed before apart from the image.
        if (isWebserviceCall) {

            setDataToView(holder, position);

        } else {
            EPICUtils.loadimage("www.google.com", holder.mImgPlaceHolder, mContext,holder.progressBar);
        }


        return convertView;
    }

    /**
     * The outer catch drops any exception, so a failure partway through leaves the later steps for
     * that row unapplied.
     */
    private void setDataToView(ViewHolder holder, int position) {
        try {
            ReturnObject episode = episodeList.get(position);
            boolean isUserSubscribed = preferences.getBoolean("IS_USER_SUBSCRIBE");
            // The title falls back from name to show name to episode name. Clearing it to an empty
            // string matters because a recycled row would otherwise keep the previous title.
            if (!TextUtils.isEmpty(episode.getName())) {
                holder.txtShowName.setText(episode.getName());
            } else if (!TextUtils.isEmpty(episode.getShowName())) {
                holder.txtShowName.setText(episode.getShowName());
            } else if (!TextUtils.isEmpty(episode.getEpisodeName())) {
                holder.txtShowName.setText(episode.getEpisodeName());
            } else {
                holder.txtShowName.setText("");
            }

            // Rental items always show the rent badge. Paid items, or any item when the user is
            // subscribed, show no badge. Everything else shows the free badge; for example, IsTVOD
            // false, not paid and not subscribed gives the free patch.
            if (episode.IsTVOD) {
                holder.mImgFree.setImageResource(R.drawable.ic_rent);
                holder.mImgFree.setVisibility(View.VISIBLE);
            } else if (episode.isIsPaid() || isUserSubscribed) {
                holder.mImgFree.setVisibility(View.GONE);
            } else {
                holder.mImgFree.setImageResource(R.drawable.free_patch);
                holder.mImgFree.setVisibility(View.VISIBLE);
            }

            // In the FAV, View_Later and RECENTLY_VIEW lists the remove button and progress bar
            // are shown and the badge chosen above is hidden. Other types hide the remove button,
            // and without the extra the button keeps its existing visibility.
            if (((Activity) mContext).getIntent().hasExtra("ACTIVITY_TYPE")) {
                String activity_type = ((Activity) mContext).getIntent().getStringExtra("ACTIVITY_TYPE");
                if (activity_type.equalsIgnoreCase("FAV") || activity_type.equalsIgnoreCase("View_Later") || activity_type.equalsIgnoreCase("RECENTLY_VIEW")) {
                    holder.mImgRemoveVideo.setVisibility(View.VISIBLE);
                    holder.progressbar.setVisibility(View.VISIBLE);
                    holder.mImgFree.setVisibility(View.GONE);
                } else {
                    holder.mImgRemoveVideo.setVisibility(View.GONE);
                }
            }
            // The inner try means an image failure only falls back to the placeholder load;
            // binding still goes on to set the listeners, tags and progress.
            try {
                // A non-null flag picks the image: true uses the media URL itself and false uses
                // the preview image. A null flag uses the preview image, and the show type then
                // chooses between the two loader methods.
                if (episode.getIsImage() != null) {
                    String imgUrl;
                    if (episode.getIsImage()) {
                        imgUrl = episode.getMediaURL();
                    } else {
                        imgUrl = episode.getPreviewImageUrl();
                    }
                    if (episode.getShowType().equals("Play My Movie")) {
                        EPICUtils.loadimageEpicgrams(imgUrl, holder.mImgPlaceHolder, mContext,holder.progressBar);
                    } else {
                        EPICUtils.loadimage(imgUrl, holder.mImgPlaceHolder, mContext,holder.progressBar);
                    }
                } else {
                    String imgUrl = episode.getPreviewImageUrl();
                    if (episode.getShowType().equals("Play My Movie")) {
                        EPICUtils.loadimageEpicgrams(imgUrl, holder.mImgPlaceHolder, mContext,holder.progressBar);
                    } else {
                        EPICUtils.loadimage(imgUrl, holder.mImgPlaceHolder, mContext,holder.progressBar);
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
                EPICUtils.loadimage("www.google.com", holder.mImgPlaceHolder, mContext,holder.progressBar);
            }

            // Listeners are reassigned on every bind and all of them point to this adapter, which
            // dispatches by view ID in onClick.
            holder.mPlayImage.setOnClickListener(this);
            holder.llTotalVideoView.setOnClickListener(this);
            holder.mImgmoreOption.setOnClickListener(this);
            holder.mImgRemoveVideo.setOnClickListener(this);


            // Tags must be reset on every bind because a recycled view would otherwise carry an
            // old position, which the click handlers use to index episodeList.
            holder.mPlayImage.setTag(position);
            holder.llTotalVideoView.setTag(position);
            holder.mImgmoreOption.setTag(position);
            holder.mImgRemoveVideo.setTag(position);


            // Show how far the user has already watched this show
            VideoSeekDetails seekDetails = new VideoSeekDetails();
            String strUserID = preferences.getString("USER_ID");
            // A USER_ID that is not an integer string makes parseInt throw, and the outer catch
            // then ends binding here, after the listeners and tags are already set.
            userID = Integer.parseInt(strUserID);
            if (userID != 0) {
                // Reads the stored seek details for this show and user from the local database
                // through the singleton helper obtained in the constructor.
                seekDetails = seekDetails.getByShowIDUserID(helper, episodeList.get(position).getShowID(), userID);
                float resumeWindow = seekDetails.seekWindow;
                float resumePosition = seekDetails.seekValue;
                float duration = seekDetails.duration;
                Log.e("-->strUserID", "" + strUserID);
                Log.e("-->Show Id", "" + episodeList.get(position).getShowID());
                Log.e("-->resumeWindow", "" + resumeWindow);
                Log.e("-->resumePosition", "" + resumePosition);
                Log.e("-->show time", "" + duration);
                // Float arithmetic: a position of 30 with a duration of 120 gives 25, which is
                // shown as secondary progress 25 out of 100. Float division does not throw on a
                // zero duration.
                float percent = (resumePosition / duration) * 100;
                Log.e("-->percent", "" + percent);

                // A fully watched show, such as 120 of 120, resets the bar to 0 instead of showing
                // 100. The same happens when both values are 0.
                if (resumePosition == duration) {
                    holder.progressbar.setSecondaryProgress(0);
                } else {
                    holder.progressbar.setSecondaryProgress((int) percent);
                }
                // A maximum of 100 lets the percentage above map directly onto the bar.
                holder.progressbar.setMax(100);
            }

        } catch (Exception ex) {

        }

    }

    /**
     * Looks up each child once per inflated row, applies the custom font to the row's root layout,
     * and stores the holder as the tag that getView reads back for recycled rows. If a lookup
     * throws before setTag, the exception is dropped.
     */
    private void declareComponents(ViewHolder holder, View convertView) {
        try {
            holder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            holder.mPlayImage = (ImageView) convertView.findViewById(R.id.imgPlayVideo);
            holder.mImgPlaceHolder = (ImageView) convertView.findViewById(R.id.imgPlaceHolder);
            holder.mImgmoreOption = (ImageView) convertView.findViewById(R.id.imgmoreOption);
            holder.txtShowName = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.llTotalVideoView = (LinearLayout) convertView.findViewById(R.id.llVideoView);
            holder.mImgRemoveVideo = (ImageView) convertView.findViewById(R.id.imgRemoveVideo);
            holder.mImgFree = (ImageView) convertView.findViewById(R.id.imgFree);
            holder.progressBar=(ProgressBar)convertView.findViewById(R.id.progressBar);
            holder.rlMain=(RelativeLayout)convertView.findViewById(R.id.rlMain);
            FontUtils.setCustomFont(holder.rlMain,mContext.getAssets());
            convertView.setTag(holder);

        } catch (Exception ex) {

        }
    }

    @Override
    public void onClick(View v) {
        // Every row's clickable views share these IDs, so the view ID picks the action and the
        // view's tag supplies the row position.
        switch (v.getId()) {
            case R.id.llVideoView:
                videoViewClick(v);
                break;
            case R.id.imgPlayVideo:
                playVideoClick(v);
                break;
            case R.id.imgmoreOption:
                moreOptionClick(v);
                break;
            case R.id.imgRemoveVideo:
                removeClcik(v);
                break;

        }
    }

    /**
     * Shows a Yes/No alert. Only Yes sends the removal request, records the show ID and closes the
     * dialog; the No handler is empty.
     */
    private void removeClcik(View v) {
        try {
            int position = (Integer) v.getTag();
            final ReturnObject episode = episodeList.get((Integer) v.getTag());
            customeAlert = new CustomeAlert(mContext, mContext.getString(R.string.remove_favorite_alert), "Yes", "No", new AlertListener() {
                @Override
                public void onAlertOKClicked(String text) {
                    // removeEpisodeId is set right after the request is started, and the success
                    // callback uses it to find every row with this show ID.
                    callWebserviceForAddToWatchList(episode.getShowID());
                    removeEpisodeId = episode.getShowID();
                    customeAlert.closeDialog();
                }

                @Override
                public void onAlertCANCELClicked(String text) {

                }
            });
            customeAlert.showDialog();
        } catch (Exception ex) {

        }
    }

    private void moreOptionClick(View v) {
        ReturnObject object = episodeList.get((Integer) v.getTag());

    }

    /**
     * A tap on the row body goes to the injected listener when one is set. Otherwise it either
     * launches the player or goes through the subtitle helper. Exceptions are dropped.
     */
    private void videoViewClick(View v) {
        try {
            int position = (Integer) v.getTag();
            ReturnObject episode = episodeList.get((Integer) v.getTag());
            if (rvItemClickListener != null) {
                rvItemClickListener.onItemClicked(v, position, episode);
            } else {
                // Defaults to an empty string so the TRAILER comparison below does not fail when
                // the extra is absent.
                String activityType = "";
                if (((Activity) mContext).getIntent().hasExtra("ACTIVITY_TYPE")) {
                     activityType=((Activity) mContext).getIntent().getStringExtra("ACTIVITY_TYPE");
                }

                // The player opens directly only when the item has no episode ID, the host is not
                // already the player, and the host type is not TRAILER. Every other case hands the
                // whole episode to the subtitle helper.
                if (episode.getEpisodeID() == null && !(mContext instanceof PlayerActivity)&&!activityType.equalsIgnoreCase("TRAILER")) {
                    String url = "";
                    String name;
                    // This fallback checks episode name before show name, unlike the title in
                    // setDataToView. The result is used only as a search suggestion.
                    if (!TextUtils.isEmpty(episode.getName())) {
                        name = episode.getName();
                    } else if (!TextUtils.isEmpty(episode.getEpisodeName())) {
                        name = episode.getEpisodeName();
                    } else if (!TextUtils.isEmpty(episode.getShowName())) {
                        name = episode.getShowName();
                    } else {
                        name = "";
                    }
                    // The intent carries an empty data URI and an empty subtitle, so the show ID
                    // is the only thing in it that identifies the content.
                    Intent mpdIntent = new Intent(mContext, PlayerActivity.class).setData(Uri.parse(url))
                            .putExtra("SUBTITLE", "").putExtra("SHOW_ID", episode.getShowID());
                    mContext.startActivity(mpdIntent);
                    ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
                    // Only taps made from the search screen are recorded as suggestions.
                    if (mContext instanceof SearchActivity) {
                        addSuggestionToPreference(name);
                    }
                } else {
                    RetriveSRTFileHelper retriveFile = new RetriveSRTFileHelper(mContext, episode, false);
                    retriveFile.getSRTFile();
                }

            }
        } catch (Exception ex) {

        }

    }

    /**
     * Keeps a JSON array of unique suggestions under PREFERENCES. A LinkedHashSet drops duplicates
     * and keeps first-insertion order, so with ["a","b"] stored, adding "a" leaves ["a","b"] and
     * adding "c" gives ["a","b","c"].
     */
    private void addSuggestionToPreference(String name) {
        if (preferences == null) {
            preferences = new EPICPreferences(EPICApplication.getContext());
        }
        String hasSetSuggestionJson = preferences.getString("PREFERENCES");
        if (!TextUtils.isEmpty(hasSetSuggestionJson)) {
            Gson gson = new Gson();
            Type type = new TypeToken<LinkedHashSet<String>>() {
            }.getType();
            LinkedHashSet<String> stringSet = gson.fromJson(hasSetSuggestionJson, type);
            stringSet.add(name);
            String json = new Gson().toJson(stringSet);
            preferences.storeData("PREFERENCES", json);
        } else {
            // An empty or missing stored value starts a new set containing only this name.
            LinkedHashSet<String> stringSet = new LinkedHashSet<String>(1);
            stringSet.add(name);
            String json = new Gson().toJson(stringSet);
            preferences.storeData("PREFERENCES", json);
        }

    }

    /**
     * Passes the whole episode as an extra to the subscription-validation screen. This requires
     * ReturnObject to fit one of Intent's putExtra types, such as Serializable or Parcelable.
     */
    private void playVideoClick(View v) {
        try {
            ReturnObject episode = episodeList.get((Integer) v.getTag());
            Intent playIntent = new Intent(mContext, ValidateVideoSubscriptionDialog.class);
            playIntent.putExtra("SHOW_DETAILS", episode);
            mContext.startActivity(playIntent);
        } catch (Exception ex) {

        }
    }

    /**
     * On success, a non-null message from ParseResponse is shown as a toast; then the matching
     * rows are removed, push registration is repeated and the list is refreshed. A null message
     * changes nothing, and failures are ignored.
     */
    WebserviceCallListener removeFromWatchlistCallListener = new WebserviceCallListener() {
        @Override
        public void onSuccess(Object object) {
            try {
                String response = ParseResponse.getResponseMessage(object, mContext);
                if (response != null) {
                    EPICUtils.showToast(mContext,response);

                   if(episodeList!=null && !episodeList.isEmpty()){
                        // Walking backwards keeps the indices of unvisited items valid during
                        // removal and drops every row with that show ID. For example, IDs [5,7,5]
                        // with 5 removed: i=2 is removed, i=1 is kept, i=0 is removed, leaving
                        // [7].
                        for(int i=episodeList.size()-1;i>=0;i--){
                            if(episodeList.get(i).getShowID()==removeEpisodeId){
                                episodeList.remove(i);
                            }
                        }
                   }
                    PushNotificationRegistartionHelper notificationHelper = new PushNotificationRegistartionHelper(mContext);
                    notificationHelper.registerPushNotification();
                    notifyDataSetChanged();

                }
            } catch (EPICException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Object object) {

        }
    };

    /**
     * The endpoint depends on ACTIVITY_TYPE: View_Later and RECENTLY_VIEW each have their own, and
     * any other or absent type uses the watch-list endpoint. The user ID, the given ID and "true"
     * are appended as path segments; user 12 and show 345 give "/12/345/true". The request is a
     * POST with an empty body.
     */
    private void callWebserviceForAddToWatchList(Integer episodeId) {
        String url = "http://media-api.example/PMMWebAPI/AddUpdateUserWatchList";
        if (((Activity) mContext).getIntent().hasExtra("ACTIVITY_TYPE")) {
            String activityType = ((Activity) mContext).getIntent().getStringExtra("ACTIVITY_TYPE");
            if (activityType.equalsIgnoreCase("View_Later")) {
                url = "http://media-api.example/PMMWebAPI/AddUpdateUserViewLaterList";
            } else if (activityType.equalsIgnoreCase("RECENTLY_VIEW")) {
                url = "http://media-api.example/PMMWebAPI/AddUpdateRecentlyViewed";

            } else {
                url = "http://media-api.example/PMMWebAPI/AddUpdateUserWatchList";
            }
        }
        url += "/" + preferences.getString("USER_ID") + "/" + episodeId + "/" + "true";
        WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(url, mContext, "POST", "", removeFromWatchlistCallListener, true);
        asyncTask.execute();
    }

    /**
     * Caches one row's child views. The two progress bars differ only in case: progressbar shows
     * the watched percentage, and progressBar is handed to the image loaders.
     */
    public class ViewHolder {
        TextView txtShowName;
        ImageView mPlayImage;
        ImageView mImgPlaceHolder;
        ImageView mImgmoreOption;
        LinearLayout llTotalVideoView;
        ProgressBar progressbar;
        ImageView mImgRemoveVideo;
        ImageView mImgFree;
        ProgressBar progressBar;
        RelativeLayout rlMain;
    }

}
