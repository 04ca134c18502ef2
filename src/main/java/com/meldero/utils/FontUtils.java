/*
 * Walks a view tree depth first and gives each TextView one shared DejaVuSans typeface while
 * keeping that view's own style. The font is read from the assets once, on the first call, and
 * then reused for every later view.
 */
package com.meldero.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Puts the app font on every text view of a view tree.
 */
public class FontUtils {

    /**
     * Null until the first TextView is reached, then kept for the life of the process.
     */
    private static Typeface typeface;

    /**
     * Each text view keeps its own style (bold, italic).
     */
    public static void setCustomFont(View view, AssetManager assets) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // A view with no typeface yet is treated as NORMAL.
            int style = textView.getTypeface() != null ? textView.getTypeface().getStyle() : Typeface.NORMAL;
            textView.setTypeface(getTypeface(assets), style);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setCustomFont(group.getChildAt(i), assets);
            }
        }
    }

    private static synchronized Typeface getTypeface(AssetManager assets) {
        // Synchronized so two threads can't both load the font on the first call.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, "fonts/DejaVuSans.ttf");
        }
        return typeface;
    }
}
