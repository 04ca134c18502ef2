/*
 * Lists the names under one cast or crew heading as underlined, clickable text inside a cast row
 * of AdapterRVChildHolder. A tap rebuilds a Header from the tapped entry's id and name, adds the
 * heading given as type, and reports it with the row's adapter position to the listener.
 */
package com.meldero.adapters.moviedetails;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldero.R;
import com.meldero.component.RVItemClickListener;
import com.meldero.model.Header;
import com.meldero.utils.FontUtils;

import java.util.ArrayList;

/**
 * Custom adapter to populate list-items on Movie detail screen.
 */
class AdapterRVMovieCastInfo extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Header> listOfHeaders;
    private RVItemClickListener<Header> itemClickListener;
    /**
     * Holds the parent row's map key, given to every Header this adapter reports.
     */
    private String type ="";
    private Context context;

    AdapterRVMovieCastInfo(Context c, ArrayList<Header> childTitleList, String type) {
        this.listOfHeaders = childTitleList;
        this.context = c;
        this.type = type;
    }

    void setItemClickListener(RVItemClickListener<Header> listener){
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View childView = LayoutInflater.from(context).inflate(R.layout.row_item_expand_cast_crew_child_title, parent, false);
        return new ChildListHolder(childView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ChildListHolder rootHolder = (ChildListHolder) holder;
        rootHolder.tvChildTitle.setText(listOfHeaders.get(position).name);
        SpannableString content = new SpannableString(listOfHeaders.get(position).name);
        // The underline spans the whole name, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        rootHolder.tvChildTitle.setText(content);
        rootHolder.tvChildTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not taken from bind time, so the
                // reported entry is the one the holder shows now.
                int position = rootHolder.getAdapterPosition();
                // getAdapterPosition returns -1 while a layout is pending: the tap names no row.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                String name = listOfHeaders.get(position).name;
                int id = listOfHeaders.get(position).id;
                if (itemClickListener != null) {
                    // An entry with id 42 and name "A" under the heading "Cast" gives Header(42,
                    // "A", "Cast").
                    Header header = new Header(id,name,type);
                    itemClickListener.onItemClicked(v, position,header);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listOfHeaders.size();
    }

    private static class ChildListHolder extends RecyclerView.ViewHolder{
        TextView tvChildTitle;
        ChildListHolder(View itemView) {
            super(itemView);
            tvChildTitle = (TextView) itemView.findViewById(R.id.list_item_favorite_artist_name);
            // The custom font is applied to the whole child row.
            FontUtils.setCustomFont(itemView,itemView.getContext().getAssets());
        }
    }
}
