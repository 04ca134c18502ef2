/*
 * Lets a horizontal list nested in a vertically scrolling parent keep horizontal swipes. It
 * records where each touch starts. On a move past the touch slop that is wider than it is tall, it
 * tells the parent to stop intercepting for the rest of the gesture.
 */
package com.meldero.component.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Horizontal list inside a vertical one: once a move is mostly horizontal it keeps the gesture
 * by asking its parent not to intercept.
 */
public class HorizontalNestedRecyclerView extends RecyclerView {

    private float mDownX;
    private float mDownY;
    private int mTouchSlop;

    public HorizontalNestedRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalNestedRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalNestedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Distance in pixels the finger must travel before a move counts, scaled for the screen
        // density.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Overriding dispatch rather than intercept means this method sees every event of the gesture,
     * including those that go on to child views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mDownY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(e.getX() - mDownX);
            // Both checks must pass: with slop 8, dx 20 and dy 5 claim the gesture, while dx 6
            // stays below the slop and does not.
            if (dx > mTouchSlop && dx > Math.abs(e.getY() - mDownY)) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(e);
    }
}
