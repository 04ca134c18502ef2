package com.meldero.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Tweets a movie and its link through Twitter's tweet page; no Twitter library or login is used.
 */
public class TwitterHelper {

    private static final String TWEET_URL = "https://twitter.com/intent/tweet";

    private Context context;

    public TwitterHelper(Context context, String movieName, String deepLinkShortUrl) {
        this.context = context;
    }

    /**
     * The tweet page needs no setup.
     */
    public void init() {
    }

    public void loginToTwitter(String name, String url) {
        // Values are percent-encoded, so "A & B" goes out as text=A%20%26%20B.
        Uri.Builder builder = Uri.parse(TWEET_URL).buildUpon().appendQueryParameter("text", name);
        // With no url the tweet holds only the name.
        if (!TextUtils.isEmpty(url)) {
            builder.appendQueryParameter("url", url);
        }
        // Without FLAG_ACTIVITY_NEW_TASK this needs an Activity context.
        context.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
    }

    /**
     * The tweet page sends back no result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
