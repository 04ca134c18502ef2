package com.meldero.component;

import android.view.View;

// Click listener for RecyclerView items
public interface RVItemClickListener<T> {
    /**
     * pos is the clicked item's position and data is its bound item.
     */
    void onItemClicked(View itemView, int pos, T data);
}
