/*
 * An AdapterView that builds one child per adapter item, measures the children side by side and
 * scrolls the row with scrollX. setAdapter and the adapter's observer only set mDataChanged and
 * request layout; the next onMeasure rebuilds the children through fillChildren. onLayout then
 * places them left to right and clamps the scroll to the measured content width. Each gesture is
 * watched in onInterceptTouchEvent; once it becomes a sideways drag past the touch slop, this view
 * takes it and scrolls by the finger's movement.
 */
package com.meldero.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Horizontal list: lays out every view of its adapter in one row and scrolls it on sideways drags.
 */
public class TwoWayView extends AdapterView<ListAdapter> {

    /**
     * Registered on the current adapter by setAdapter; a change or an invalidation waits for the
     * next measure pass to rebuild.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private ListAdapter mAdapter;
    private boolean mDataChanged;
    /**
     * Sum of the children's measured widths without padding, set in onMeasure and used as the
     * scroll limit.
     */
    private int mContentWidth;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    /**
     * True from the move that crossed the slop until UP or CANCEL in onTouchEvent, or until the
     * next DOWN in onInterceptTouchEvent.
     */
    private boolean mDragging;

    public TwoWayView(Context context) {
        this(context, null);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops the old adapter's changes from rebuilding this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Old children are dropped rather than reused, and the scroll goes back to the start for
        // the new data.
        removeAllViewsInLayout();
        scrollTo(0, 0);
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Positions index children, which match adapter positions after a rebuild; out-of-range
        // positions are ignored, as is any position before the first measure.
        if (position >= 0 && position < getChildCount()) {
            scrollToClamped(getChildAt(position).getLeft() - getPaddingLeft());
        }
    }

    /** Rebuilds the children from the adapter, handing the old ones back as convert views. */
    private void fillChildren() {
        ArrayList<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Child i gets the old child at the same index as its convert view, whatever item it
            // showed; with no old child at that index it gets null.
            View child = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            // With preventRequestLayout true, adding children during measure requests no further
            // layout pass.
            addViewInLayout(child, -1, lp, true);
        }
        mDataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            fillChildren();
        }
        int vertical = getPaddingTop() + getPaddingBottom();
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A fixed width is used exactly; MATCH_PARENT or WRAP_CONTENT is measured UNSPECIFIED,
            // so each child takes its natural width and the row can grow wider than the view.
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, vertical, lp.height));
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        mContentWidth = width;
        // Content of 900 px with padding 10 + 10 asks for 920, and resolveSize caps that at an
        // EXACTLY or AT_MOST width; the part cut off is what scrolling reveals.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + vertical, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // Re-clamping after a data or size change keeps the view from staying scrolled past the
        // new content.
        scrollToClamped(getScrollX());
    }

    private void scrollToClamped(int x) {
        // Content 900, padding 20 and width 400 give a max of 520; content narrower than the view
        // gives 0, so it cannot scroll.
        int max = Math.max(0, mContentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
        scrollTo(Math.max(0, Math.min(x, max)), 0);
    }

    /** Takes the gesture from the item views once it becomes a sideways drag. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastX = mDownX;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfSideways(ev);
                break;
        }
        // True only once a drag has started, so taps and vertical moves still reach the item
        // views.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastX = mDownX;
                // Claiming DOWN gives this view the rest of a gesture that no child took.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || startDragIfSideways(ev)) {
                    // A finger moving 30 px left raises scrollX by 30, bringing items further
                    // right into view.
                    scrollToClamped(getScrollX() + (int) (mLastX - ev.getX()));
                    mLastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean startDragIfSideways(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        // Sideways means the horizontal distance from DOWN beats both the slop and the vertical
        // distance: dx 20 and dy 5 with a slop of 16 start a drag.
        if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            // Resetting mLastX here stops the first scroll step from jumping by the slop distance.
            mLastX = ev.getX();
            // Keeps ancestors from taking the gesture once this view is dragging.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }
}
