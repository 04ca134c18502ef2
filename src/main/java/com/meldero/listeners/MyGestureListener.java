/*
 * Turns fling gestures into swipe callbacks. GestureDetector calls onFling with the press and
 * release events. A mostly horizontal fling that is fast and long enough is reported to the
 * GestureDetectListener as "left" or "right". A mostly vertical fling is consumed without any
 * callback.
 */
package com.meldero.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Thresholds are in pixels for distance and offset, and pixels per second for velocity; all
     * three must pass on the same axis.
     */
    private static final int SWIPE_MIN_DISTANCE = 150;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
    private static final int SWIPE_MAX_OFF_PATH = 100;


    private Context mContext;

    private GestureDetectListener detectListener;

    public MyGestureListener(Context context, GestureDetectListener listener) {
        this.mContext = context;
        this.detectListener = listener;
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {

        boolean result = false;

        // Positive diffY means the finger moved down, and positive diffX means it moved right.
        float diffY = end.getY() - start.getY();
        float diffX = end.getX() - start.getX();

        // Horizontal case: start x=400, end x=200, y drift 30, velocityX -900 gives diffX=-200,
        // which passes all three checks.
        if (Math.abs(diffY) < SWIPE_MAX_OFF_PATH &&
                Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY
                && Math.abs(diffX) >= SWIPE_MIN_DISTANCE) {
            // In that example diffX is -200, so "right" is reported; any positive diffX reports
            // "left".
            if (diffX < 0) {
                // Swipe Right
                detectListener.onSwipe("right");
            } else {
                // Swipe Left
                detectListener.onSwipe("left");
            }
            result = true;
        } else if (Math.abs(diffX) < SWIPE_MAX_OFF_PATH &&
                Math.abs(velocityY) >= SWIPE_THRESHOLD_VELOCITY
                && Math.abs(diffY) >= SWIPE_MIN_DISTANCE) {
            // Vertical swipes return true so the gesture counts as handled, but no listener is
            // called.
            result = true;
        }

        return result;
    }
}
