package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's constants (ExoPlayer 2 is not served from Maven Central): the two the
 * app uses as "no position" and "no window".
 */
public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int INDEX_UNSET = -1;

    private C() {
    }
}
