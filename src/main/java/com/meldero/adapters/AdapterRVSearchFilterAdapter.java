/*
 * Keeps the full suggestion list plus a separate list of the entries shown. A single
 * CustomSearchFilter, created on first request from a copy of the full list, computes matches and
 * hands them back through setList. Each row stores its position as a tag, so a click reports the
 * position and the shown string to the listener.
 */
package com.meldero.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.meldero.R;
import com.meldero.component.CustomSearchFilter;
import com.meldero.component.RVItemClickListener;
import com.meldero.utils.FontUtils;

import java.util.ArrayList;

/**
 * Search history suggestions; shows all of them until the first filter run.
 */
public class AdapterRVSearchFilterAdapter extends RecyclerView.Adapter<AdapterRVSearchFilterAdapter.SuggestionHolder>
        implements Filterable, View.OnClickListener {

    private ArrayList<String> listOfSuggestions;
    private ArrayList<String> listToShow;
    private LayoutInflater inflater;
    private RVItemClickListener<String> itemClickListener;
    private Filter filter;

    public AdapterRVSearchFilterAdapter(ArrayList<String> suggestions, Context context) {
        this.listOfSuggestions = suggestions;
        // A copy, so replacing the shown entries never alters the list passed in.
        this.listToShow = new ArrayList<>(suggestions);
        inflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(RVItemClickListener<String> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Called by CustomSearchFilter with the result list of one run; it is copied.
     */
    public void setList(ArrayList<String> list) {
        this.listToShow = new ArrayList<>(list);
    }

    @Override
    public SuggestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_search_suggestion, parent, false);
        return new SuggestionHolder(v);
    }

    @Override
    public void onBindViewHolder(SuggestionHolder holder, int position) {
        holder.tvSuggestion.setText(listToShow.get(position));
        // The tag is set again on every bind because holders are reused for other positions;
        // onClick reads it.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return listToShow.size();
    }

    /**
     * One filter for the adapter, so a late result of an older query cannot overwrite a newer one.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            // The filter gets a snapshot of the suggestions taken at this first call, so
            // suggestions added to the source list later are not searched.
            filter = new CustomSearchFilter(this, new ArrayList<Object>(listOfSuggestions));
        }
        return filter;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The position comes from the last bind and is looked up in the list shown now, so it
            // must still be in range of that list.
            int position = (int) v.getTag();
            itemClickListener.onItemClicked(v, position, listToShow.get(position));
        }
    }

    public static class SuggestionHolder extends RecyclerView.ViewHolder {
        TextView tvSuggestion;

        SuggestionHolder(View itemView) {
            super(itemView);
            tvSuggestion = (TextView) itemView.findViewById(R.id.tv_adapter_spinner_name);
            FontUtils.setCustomFont(itemView, itemView.getContext().getAssets());
        }
    }
}
