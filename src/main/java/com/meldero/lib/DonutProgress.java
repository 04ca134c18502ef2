/*
 * Draws a ring whose coloured part grows clockwise with a progress value out of 100, over a full
 * ring in a second colour, and centres an optional text inside it. The colours, stroke width and
 * text size come from resources in the constructor. setProgress and setText store a value and
 * request a redraw, and onDraw rebuilds the ring bounds from the current size on every pass.
 */
package com.meldero.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.meldero.R;

/**
 * Ring showing a progress out of 100, with an optional text in its middle.
 */
public class DonutProgress extends View {

    private static final int MAX = 100;

    private final Paint mFinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw, so onDraw allocates no new rectangle.
     */
    private final RectF mRing = new RectF();
    private int mProgress;
    private String mText;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = getResources().getDimension(R.dimen.donut_stroke_width);
        mFinishedPaint.setStyle(Paint.Style.STROKE);
        mFinishedPaint.setStrokeWidth(stroke);
        mFinishedPaint.setColor(ContextCompat.getColor(context, R.color.donut_finished));
        mUnfinishedPaint.setStyle(Paint.Style.STROKE);
        mUnfinishedPaint.setStrokeWidth(stroke);
        mUnfinishedPaint.setColor(ContextCompat.getColor(context, R.color.donut_unfinished));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.donut_text_size));
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.donut_text));
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is drawn centred on its outline, so insetting by half the stroke keeps the
        // whole stroke inside the view.
        float inset = mFinishedPaint.getStrokeWidth() / 2;
        mRing.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The full oval is the background track; the arc is then painted over it.
        canvas.drawOval(mRing, mUnfinishedPaint);
        // Starts at angle 0, the three o'clock point, and sweeps clockwise: progress 25 gives 360
        // × 25 / 100 = 90 degrees.
        canvas.drawArc(mRing, 0, 360f * mProgress / MAX, false, mFinishedPaint);
        if (!TextUtils.isEmpty(mText)) {
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down to centre the glyphs: with height 100, ascent -30 and descent 8, y = 50 + 11 =
            // 61.
            float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(mText, getWidth() / 2f, y, mTextPaint);
        }
    }
}
