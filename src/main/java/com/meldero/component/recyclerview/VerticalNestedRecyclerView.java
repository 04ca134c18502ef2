/*
 * Lets a vertically scrolling list leave sideways swipes to nested horizontal lists. It does this
 * by not intercepting moves that are more horizontal than vertical.
 */
package com.meldero.component.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Vertical list holding horizontal lists: it leaves mostly-horizontal moves to its children.
 */
public class VerticalNestedRecyclerView extends RecyclerView {

    private float mDownX;
    private float mDownY;

    public VerticalNestedRecyclerView(Context context) {
        super(context);
    }

    public VerticalNestedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalNestedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mDownY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(e.getX() - mDownX) > Math.abs(e.getY() - mDownY)) {
            // Any horizontal lead counts, with no slop check: dx 12 against dy 4 returns false
            // here, so the child keeps the gesture.
            return false;
        }
        // Down events, ties where dx equals dy, and mostly vertical moves all fall through to the
        // normal RecyclerView interception.
        return super.onInterceptTouchEvent(e);
    }
}
