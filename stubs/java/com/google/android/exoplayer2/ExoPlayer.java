package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's player interface (ExoPlayer 2 is not served from Maven Central): the
 * app only declares a field of this type and releases it; its players use VideoView.
 */
public interface ExoPlayer {
    void release();
}
