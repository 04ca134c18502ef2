package com.meldero.component.autoslider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * One slide of a {@link SliderLayout}: subclasses build its view; this class loads the image and
 * reports taps.
 */
public abstract class BaseSliderView {

    protected Context mContext;
    private String mUrl;
    private ScaleType mScaleType;
    private OnSliderClickListener mOnSliderClickListener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }

    /**
     * Only stored; the image is loaded when bindEventAndShow runs, so set the url before the
     * subclass builds its view.
     */
    public void image(String url) {
        mUrl = url;
    }

    public void setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
    }

    /**
     * Makes a tap on root reach the click listener and loads the image into target.
     */
    protected void bindEventAndShow(View root, ImageView target) {
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (mOnSliderClickListener != null) {
                    // The slide itself is passed, not the tapped view.
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        RequestCreator request = Picasso.with(mContext).load(mUrl);
        // Without Fit, including when no scale type was set, Picasso loads the image without
        // resizing it to target.
        if (mScaleType == ScaleType.Fit) {
            request.fit();
        }
        request.into(target);
    }

    public abstract View getView();

    public enum ScaleType {
        Fit
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }
}
