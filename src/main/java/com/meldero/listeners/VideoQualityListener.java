/*
 * Single callback that reports the selected video quality as an int position.
 */
package com.meldero.listeners;

public interface VideoQualityListener {
    void onVideoQualitySelected(int position);
}
