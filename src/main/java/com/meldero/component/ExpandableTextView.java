/*
 * Shows text cut to three lines with an ellipsis at the end, and switches between that and the
 * full text each time the view is tapped. All three constructors run the same setup, and the click
 * listener flips the only state, the expanded flag.
 */
package com.meldero.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView shown cut to a few lines; a tap shows the whole text, another tap shortens it again.
 */
public class ExpandableTextView extends TextView {

    /**
     * Line limit while collapsed; both the setup and the collapse branch of the tap handler use
     * it.
     */
    private static final int COLLAPSED_LINES = 3;

    private boolean mExpanded;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExpanded = !mExpanded;
                // Integer.MAX_VALUE acts as no line limit, so every line fits and the end ellipsis
                // no longer appears.
                setMaxLines(mExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
            }
        });
    }
}
