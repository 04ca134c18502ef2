/*
 * Single callback that receives a swipe direction string, such as "left" or "right".
 */
package com.meldero.listeners;

public interface GestureDetectListener {
    void onSwipe(String direction);
}
