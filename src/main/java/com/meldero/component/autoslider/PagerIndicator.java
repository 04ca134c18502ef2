/*
 * Draws one small dot view per page of a pager and keeps the dot of the current page in the
 * selected state. setViewPager links it to a pager and its adapter. A data set observer rebuilds
 * the dots whenever the adapter reports a change, and a page change listener moves the selection
 * when the user or the slider switches pages. Dots are plain views marked through
 * View.setSelected.
 */
package com.meldero.component.autoslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.meldero.R;

/**
 * Row of dots, one per page of a {@link SliderLayout}; the dot of the shown page is selected.
 */
public class PagerIndicator extends LinearLayout {

    private ViewPager mPager;
    private PagerAdapter mAdapter;

    public PagerIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /**
     * SliderLayout.setCustomIndicator calls this with that slider's own pager and adapter. The
     * dots are built at once, so they show before any change is reported.
     */
    void setViewPager(ViewPager pager, PagerAdapter adapter) {
        mPager = pager;
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                makeDots();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
        makeDots();
    }

    private void makeDots() {
        // Old dots go first so the dot count always matches getCount; after three addSlider calls
        // the row holds exactly three dots.
        removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.indicator_dot_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.indicator_dot_margin);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.indicator_dot);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, 0, margin, 0);
            addView(dot, lp);
        }
        // New dots start unselected, so the current page has to be marked again here.
        selectDot(mPager.getCurrentItem());
    }

    private void selectDot(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Only the dot at position is selected. A position with no dot, such as page 0 of an
            // empty pager, selects none.
            getChildAt(i).setSelected(i == position);
        }
    }
}
