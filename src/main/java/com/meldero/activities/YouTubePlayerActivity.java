/*
 * Takes the URL that FullscreenPlayerActivity.getMediaUrl picks from the SHOW_DETAILS extra and
 * loads it into a WebView with JavaScript enabled. The activity passes its resume and pause on to
 * the WebView, and the back key moves through the page history before the activity closes.
 */
package com.meldero.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldero.R;
import com.meldero.dao.ReturnObject;

/**
 * Plays a YouTube video by opening its page in a {@link WebView}.
 */
public class YouTubePlayerActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        ReturnObject showDetail = (ReturnObject) getIntent().getSerializableExtra("SHOW_DETAILS");

        webView = (WebView) findViewById(R.id.webViewYouTube);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links stay in this WebView; the chrome client lets the page play its video.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(FullscreenPlayerActivity.getMediaUrl(showDetail));
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        // The WebView is paused before super.onPause so page playback halts as the activity leaves
        // the foreground.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The back key first goes back through pages opened inside the view; the activity finishes
        // only when there is no history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
