/*
 * Filters a snapshot of an item list for a recycler view adapter by case-insensitive substring
 * match on each item's toString, then hands the matches to the adapter and refreshes it.
 * performFiltering builds the result on the filter's worker thread, and publishResults applies it
 * on the UI thread.
 */
package com.meldero.component;

import android.annotation.SuppressLint;
import android.widget.Filter;

import com.meldero.adapters.AdapterRVSearchFilterAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**Perform a Search operation in Recyclerview Adapter
 **/
public class CustomSearchFilter extends Filter {
    private final AdapterRVSearchFilterAdapter adapter;
    private final List<Object> originalList;
    private final List<Object> filteredList;

    public CustomSearchFilter(AdapterRVSearchFilterAdapter adapter, List<Object> originalList) {
        super();
        this.adapter = adapter;
        // The list is copied when the filter is created, so later changes to the caller's list are
        // not seen by searches.
        this.originalList = new LinkedList<>(originalList);
        this.filteredList = new ArrayList<>();
    }

    @Override
    @SuppressLint("DefaultLocale")
    protected FilterResults performFiltering(CharSequence charSequence) {
        filteredList.clear();
        final FilterResults results = new FilterResults();

        // A null or empty query gives an empty result, not the full list.
        if (charSequence != null && charSequence.length() > 0) {
            for (int i = 0; i < originalList.size(); i++) {
                Object item = null;
                if (originalList.get(i) != null) {
                    item = originalList.get(i);
                } else {
                    item = originalList.get(i);
                }
                if (item != null) {
                    // Both sides are upper-cased with the default locale, so the query "ab"
                    // matches an item whose text is "Cable"; null items are skipped.
                    if (item.toString().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        item = originalList.get(i);
                        filteredList.add(item);
                    }
                }
            }
        } else {

            filteredList.clear();
        }

        results.count = filteredList.size();
        // Each run hands over a copy of its own: the next run clears the working list on the
        // filter's thread, possibly before this result reaches the adapter.
        results.values = new ArrayList<>(filteredList);
        return results;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        adapter.setList((ArrayList) filterResults.values);
        adapter.notifyDataSetChanged();
    }
}
