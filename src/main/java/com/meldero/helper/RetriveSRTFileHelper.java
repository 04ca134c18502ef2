/*
 * Fetches a show's subtitle file, if it has one, and then opens PlayerActivity with the media URL,
 * the subtitle text and the show id. getSRTFile either starts an asynchronous GET for the subtitle
 * URL or calls moveToNextActivity directly with an empty subtitle. The listener passes the
 * response body on success and an empty string on failure, so playback starts on every path that
 * throws no exception. The context must be an Activity, because it is cast to apply the transition
 * and, when doFinish is true, to finish the caller.
 */
package com.meldero.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meldero.R;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.dao.ReturnObject;
import com.meldero.exoplayer.PlayerActivity;
import com.meldero.listeners.WebserviceCallListener;

public class RetriveSRTFileHelper {
    Context mContext;
    /**
     * When true, the calling activity is finished after the player starts.
     */
    boolean doFinish=false;
    ReturnObject showDetail;

    public RetriveSRTFileHelper(Context mContext,ReturnObject showDetail,boolean doFinish){
        this.mContext=mContext;
        this.showDetail=showDetail;
        this.doFinish=doFinish;
    }
    public void getSRTFile(){
        try {
            if(showDetail.getSrtURL()!=null) {
                // Escapes only spaces. For example, "a b.srt" becomes "a%20b.srt".
                String url=showDetail.getSrtURL().replace(" ","%20");
                WebServiceCallAsyncTask mWebServiceCallAsyncTask = new WebServiceCallAsyncTask(url, mContext, "GET", "test", subtitleCallListener, false);
                mWebServiceCallAsyncTask.execute();
            }else {
                moveToNextActivity("");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void moveToNextActivity(String strSubtitle)
    {
        try {

            // An exception thrown while resolving the URL or id is caught below, and the player is
            // not opened.
            String url = getUrlFromShowDetails(showDetail);
            int showID = getShowId(showDetail);
            Intent mpdIntent = new Intent(mContext, PlayerActivity.class)
                    .setData(Uri.parse(url))
                    .putExtra("SUBTITLE", strSubtitle)
                    .putExtra("SHOW_ID", showID);
            mContext.startActivity(mpdIntent);
            ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
            if(doFinish){
                ((Activity)mContext).finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    WebserviceCallListener subtitleCallListener=new WebserviceCallListener() {
        @Override
        public void onSuccess(Object object) {
            // The whole response text is passed as the SUBTITLE extra.
            moveToNextActivity(object.toString());
        }

        @Override
        public void onFailure(Object object) {
            moveToNextActivity("");
        }
    };
    /**
     * Prefers the top-level show id when it is positive, falls back to the movie details' id when
     * that is positive, and otherwise returns 0. For example, a null top-level id with nested id
     * 42 gives 42, and top-level 0 with nested -1 gives 0.
     */
    private int getShowId(ReturnObject showDetail) {
        if ((showDetail.getShowID() != null) && (showDetail.getShowID() > 0)) {
            return showDetail.getShowID();
        } else {
            return (showDetail.getMovieDetails().getShowID() > 0) ? showDetail.getMovieDetails().getShowID(): 0;
        }
    }


    /**
     * Uses the same fallback for the media URL: the top-level URL first, then the movie details'
     * URL, then "". TextUtils.isEmpty treats both null and "" as empty.
     */
    private String getUrlFromShowDetails(ReturnObject showDetail) {
        return !TextUtils.isEmpty(showDetail.getMediaURL()) ? showDetail.getMediaURL() :(!TextUtils.isEmpty(showDetail.getMovieDetails().getMediaURL()) ? showDetail.getMovieDetails().getMediaURL():"");
    }
}
