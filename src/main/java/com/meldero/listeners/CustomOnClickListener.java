package com.meldero.listeners;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that forwards at most one click per interval to the callback, ignoring rapid
 * repeats.
 */
public class CustomOnClickListener implements View.OnClickListener {

    private OnClickCallback onClickCallback;
    private long mLastClickTime;
    private final int LAST_CLICK_TIME;

    /**
     * Uses a default debounce window of 1000 ms.
     */
    public CustomOnClickListener(OnClickCallback onClickCallback) {
        this.onClickCallback = onClickCallback;
        LAST_CLICK_TIME = 1000;
    }

    public CustomOnClickListener(OnClickCallback onClickCallback, int lastClickInterval) {
        this.onClickCallback = onClickCallback;
        LAST_CLICK_TIME = lastClickInterval;
    }

    @Override
    public void onClick(View v) {

        // Clicks arriving within LAST_CLICK_TIME ms of the last accepted one are dropped;
        // mLastClickTime starts at 0, so the first click after boot-relative time passes.
        if (SystemClock.elapsedRealtime() - mLastClickTime > LAST_CLICK_TIME) {
            mLastClickTime = SystemClock.elapsedRealtime();
            // A null callback still updates the timestamp, so the click is swallowed.
            if (onClickCallback != null)
                onClickCallback.onClick(v);
        }

    }
}
