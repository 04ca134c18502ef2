/*
 * Single no-argument callback that signals that more items should be loaded.
 */
package com.meldero.listeners;

public interface OnLoadMoreListener {
    void onLoadMore();
}
