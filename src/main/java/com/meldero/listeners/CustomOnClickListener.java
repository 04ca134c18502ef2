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
    private final int minClickInterval;

    /**
     * Uses a default debounce window of 1000 ms.
     */
    public CustomOnClickListener(OnClickCallback onClickCallback) {
        this.onClickCallback = onClickCallback;
        minClickInterval = 1000;
    }

    public CustomOnClickListener(OnClickCallback onClickCallback, int lastClickInterval) {
        this.onClickCallback = onClickCallback;
        minClickInterval = lastClickInterval;
    }

    @Override
    public void onClick(View v) {

        // Clicks arriving within minClickInterval ms of the last accepted one are dropped;
        // mLastClickTime starts at 0, so the first click after boot-relative time passes.
        if (SystemClock.elapsedRealtime() - mLastClickTime > minClickInterval) {
            mLastClickTime = SystemClock.elapsedRealtime();
            // A null callback still updates the timestamp, so the click is swallowed.
            if (onClickCallback != null)
                onClickCallback.onClick(v);
        }

    }
}
