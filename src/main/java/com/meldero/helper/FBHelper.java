package com.meldero.helper;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.meldero.dao.ReturnObject;

/**
 * Shares a movie's link with Facebook's share dialog. The caller has registered its share
 * callback on the CallbackManager for the share dialogs' request code, so the result of this
 * dialog reaches it when the activity hands its results to that manager.
 */
public class FBHelper {

    private Context context;

    public FBHelper(Context context, CallbackManager callbackManager) {
        this.context = context;
    }

    public void shareOnFB(String url, ReturnObject showDetail) {
        // showDetail must have movie details; their name becomes the quote.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setQuote(showDetail.getMovieDetails().getName())
                .build();
        // The context must be an Activity; any other context fails this cast.
        new ShareDialog((Activity) context).show(content);
    }
}
