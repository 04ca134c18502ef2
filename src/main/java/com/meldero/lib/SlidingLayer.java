/*
 * A FrameLayout that shows or hides itself by moving its translationX, either at once or with a
 * 250 ms animation. Every setter and size change recomputes the closed position from the current
 * width, offset and edge, while an open layer is moved to translation 0. With close-on-tap on, an
 * open layer consumes every touch that reaches it and closes when the finger lifts.
 */
package com.meldero.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Side layer that slides in from its edge when opened and back out when closed. When closed,
 * offsetWidth pixels of it stay on screen.
 */
public class SlidingLayer extends FrameLayout {

    /**
     * Any other stickTo value slides the layer out to the right instead.
     */
    public static final int STICK_TO_LEFT = -2;

    private static final int SLIDE_DURATION = 250;

    private int mOffsetWidth;
    private int mStickTo = STICK_TO_LEFT;
    private boolean mCloseOnTapEnabled;
    private boolean mOpened;

    public SlidingLayer(Context context) {
        super(context);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOffsetWidth(int offsetWidth) {
        mOffsetWidth = offsetWidth;
        moveTo(false);
    }

    public void setStickTo(int stickTo) {
        mStickTo = stickTo;
        moveTo(false);
    }

    public void setCloseOnTapEnabled(boolean closeOnTapEnabled) {
        mCloseOnTapEnabled = closeOnTapEnabled;
    }

    public void closeLayer(boolean smooth) {
        mOpened = false;
        moveTo(smooth);
    }

    /**
     * Opens the layer when it is closed, closes it when it is open.
     */
    public void ToggleLayer() {
        mOpened = !mOpened;
        moveTo(true);
    }

    private void moveTo(boolean smooth) {
        float x = 0;
        if (!mOpened) {
            // Width 300 with offset 40 hides 260 px: x is -260 on the left edge and +260
            // otherwise. An offset wider than the view clamps to 0, leaving the layer fully shown.
            int hidden = Math.max(0, getWidth() - mOffsetWidth);
            x = mStickTo == STICK_TO_LEFT ? -hidden : hidden;
        }
        // Stops a running slide so it cannot finish after an instant move and overwrite it.
        animate().cancel();
        if (smooth) {
            animate().translationX(x).setDuration(SLIDE_DURATION);
        } else {
            setTranslationX(x);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // getWidth is 0 before the first layout, so the closed position is computed again once the
        // real width is known.
        moveTo(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A closed layer, or one with close-on-tap off, handles touches as a plain FrameLayout.
        if (!mOpened || !mCloseOnTapEnabled) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            closeLayer(true);
        }
        // Claiming DOWN keeps the following MOVE and UP events coming here, so UP can close the
        // layer.
        return true;
    }
}
