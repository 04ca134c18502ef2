/*
 * Holds a pager filled from a list of slide objects and turns to the next page on a repeating
 * timer. addSlider and removeAllSliders change the list and notify the inner adapter, which builds
 * each page from a slide's getView. The same notification makes a linked PagerIndicator rebuild
 * its dots. The timer is a runnable on a main-thread handler that reposts itself; setDuration and
 * attaching to a window start it, and detaching from a window stops it.
 */
package com.meldero.component.autoslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Banner: a pager of slides that moves on to the next slide every duration milliseconds.
 */
public class SliderLayout extends RelativeLayout {

    private final ArrayList<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();
    /**
     * Tied to the main looper, so the timer's page changes run on the UI thread whichever thread
     * creates the view.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SliderAdapter mAdapter = new SliderAdapter();
    private ViewPager mViewPager;
    private long mDuration;

    /**
     * Each tick moves one page ahead with a smooth scroll and wraps at the end: with 3 slides,
     * page 2 goes to (2 + 1) % 3 = 0. It reposts itself even while the list is empty, so slides
     * added later start moving on the next tick.
     */
    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            int count = mSliders.size();
            if (count > 0) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
            }
            mHandler.postDelayed(this, mDuration);
        }
    };

    public SliderLayout(Context context) {
        super(context);
        init(context);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mViewPager = new ViewPager(context);
        mViewPager.setAdapter(mAdapter);
        // Index 0 places the pager beneath any children added from XML or later, such as an
        // indicator.
        addView(mViewPager, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void setCustomIndicator(PagerIndicator indicator) {
        // The indicator gets this layout's adapter, so its dot count follows the same slide list.
        indicator.setViewPager(mViewPager, mAdapter);
    }

    public void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        mAdapter.notifyDataSetChanged();
    }

    public void removeAllSliders() {
        mSliders.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Starts moving on by itself every duration milliseconds.
     */
    public void setDuration(long duration) {
        mDuration = duration;
        // Removing any pending tick first keeps a single cycle running when the duration is set
        // again, and the first move waits one full new duration.
        mHandler.removeCallbacks(mCycle);
        mHandler.postDelayed(mCycle, mDuration);
    }

    public void setCurrentPosition(int position) {
        mViewPager.setCurrentItem(position);
    }

    public int getCurrentPosition() {
        return mViewPager.getCurrentItem();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler.removeCallbacks(mCycle);
        // A zero or never-set duration leaves the timer off after reattaching, until setDuration
        // is called.
        if (mDuration > 0) {
            mHandler.postDelayed(mCycle, mDuration);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks while the view is off a window, so the handler holds no pending move for
        // a detached pager.
        mHandler.removeCallbacks(mCycle);
        super.onDetachedFromWindow();
    }

    private class SliderAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mSliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mSliders.get(position).getView();
            container.addView(view);
            // The page view itself serves as the key object; isViewFromObject checks it by
            // identity and destroyItem removes it.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Slides are rebuilt on every change.
            return POSITION_NONE;
        }
    }
}
