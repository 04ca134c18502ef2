/*
 * Shows the rows inside one expanded group of the movie detail screen, taking each row from a
 * LinkedHashMap by its position. With the tab name "Cast & Crew" each entry maps a heading to a
 * list of Header objects, and its row hosts a nested vertical RecyclerView run by
 * AdapterRVMovieCastInfo. With "Information" each entry maps a label to a string, which is shown
 * underlined and clickable. Clicks from both kinds of row reach the one RVItemClickListener. Cast
 * rows copy that listener into their nested adapter when they are bound, so it must be set before
 * binding.
 */
package com.meldero.adapters.moviedetails;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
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
import java.util.LinkedHashMap;

/**
 * Custom adapter to populate list-items on Movie detail screen.
 */
public class AdapterRVChildHolder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type keys returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int KEY_VIEW_CAST_CREW = 1;
    public static final int KEY_VIEW_MOVIE_INFORMATION = 2;
    /**
     * Values are ArrayList<Header> for cast rows or String for information rows, and the casts in
     * onBindViewHolder rely on tabName matching the kind of values.
     */
    private LinkedHashMap<String, ?> childItemMap;
    private RVItemClickListener<Header> itemClickListener;
    private String tabName;


    private Context context;

    /**
     * The map's iteration order fixes row order, since each row is looked up by its index into the
     * key set; tabName picks one view type for every row.
     */
    public AdapterRVChildHolder(Context c, LinkedHashMap<String, ?> childTitleList, String tabName) {
        this.childItemMap = childTitleList;
        this.context = c;
        this.tabName = tabName;
    }

    /**
     * With no listener set, information taps do nothing and nested adapters get null.
     */
    public void setItemClickListener(RVItemClickListener<Header> listener){
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int keyView) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (keyView) {
            case KEY_VIEW_CAST_CREW:
                View castView = LayoutInflater.from(context).inflate(R.layout.row_item_expand_cast_crew_information, parent, false);
                viewHolder = new CastCrewHolder(castView);
                break;
            case KEY_VIEW_MOVIE_INFORMATION:
                View movieInfoView = LayoutInflater.from(context).inflate(R.layout.row_item_expand_movie_information, parent, false);
                viewHolder = new MovieInformationHolder(movieInfoView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type comes only from tabName, so every position in one adapter gets the same
        // type.
        int keyView = getItemViewType(position);
        String mapKey;
        switch (keyView) {
            case KEY_VIEW_CAST_CREW:
                mapKey = getKeyByIndex(childItemMap, position);
                ArrayList<Header> listOfHeader = (ArrayList<Header>) childItemMap.get(mapKey);
                // An entry whose list is empty gets no binding at all, so the holder keeps
                // whatever header text and nested adapter it already had.
                if (listOfHeader.size() > 0) {
                    bindCastCrewInformation((CastCrewHolder) holder, mapKey, listOfHeader);
                }
                break;
            case KEY_VIEW_MOVIE_INFORMATION:
                mapKey = getKeyByIndex(childItemMap, position);
                String mapValue = (String) childItemMap.get(mapKey);
                bindMovieInformation((MovieInformationHolder) holder, mapKey, mapValue);
                break;
        }
    }

    /**
     * Bind items in Information tab of movie details screen
     */
    private void bindMovieInformation(MovieInformationHolder mHolder, String mapKey, String mapValue) {
        mHolder.tvMovieDetail.setText(mapKey);
        mHolder.tvMovieAnswer.setText(mapValue);
        SpannableString content = new SpannableString(mapValue);
        // The underline covers the whole value, from index 0 to its length: a value of "Drama" is
        // underlined over characters 0 to 5.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mHolder.tvMovieAnswer.setText(content);
        mHolder.tvMovieAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Information rows report id 0 and position -1, with the value as the name and
                    // the label as the type: label "Director" with value "X" gives Header(0, "X",
                    // "Director").
                    Header header = new Header(0,mapValue,mapKey);
                    itemClickListener.onItemClicked(v, -1, header);
                }
            }
        });
    }

    /**
     * Bind items in Cast & Crew tab of movie details screen.
     */
    private void bindCastCrewInformation(CastCrewHolder mHolder, String mapKey, ArrayList<Header> listOfHeader) {
        mHolder.tvChildHeader.setText(mapKey);
        // Passing the heading as the nested adapter's type makes every clicked name carry the
        // heading it was listed under.
        AdapterRVMovieCastInfo details = new AdapterRVMovieCastInfo(context, listOfHeader, mapKey);
        details.setItemClickListener(itemClickListener);
        details.setHasStableIds(true);
        mHolder.childTitles.setAdapter(details);
        mHolder.childTitles.setHasFixedSize(true);
        // The layout manager is created only the first time this holder is bound and is kept on
        // later rebinds.
        if(mHolder.childTitles.getLayoutManager() == null){
            // A layout manager can only be attached to one RecyclerView
            mHolder.childTitles.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        }
    }

    @Override
    public int getItemCount() {
        return childItemMap.size();
    }


    @Override
    public long getItemId(int position) {
        // Ids are plain positions, which backs the stable ids that AdapterRVExpandLayout turns on.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Matching is exact and case-sensitive; any other name falls to super, which returns 0,
        // and 0 matches neither key.
        switch (tabName) {
            case "Cast & Crew": {
                return KEY_VIEW_CAST_CREW;
            }
            case "Information":
                return KEY_VIEW_MOVIE_INFORMATION;
            default:
                return super.getItemViewType(position);
        }
    }

    private String getKeyByIndex(LinkedHashMap<String, ?> hMap, int index) {
        // The key set is copied to an array on each call, and index must be below the map size,
        // which getItemCount provides: keys {Director, Writer} and index 1 give "Writer".
        return (String) hMap.keySet().toArray()[index];
    }

    private static class MovieInformationHolder extends RecyclerView.ViewHolder {
        TextView tvMovieDetail;
        TextView tvMovieAnswer;

        MovieInformationHolder(View itemView) {
            super(itemView);
            tvMovieDetail = (TextView) itemView.findViewById(R.id.tv_expand_movie_detail);
            tvMovieAnswer = (TextView) itemView.findViewById(R.id.tv_expand_movie_answer);
            // The font is applied to the whole row view here, while the cast holder applies it
            // only to its header text.
            FontUtils.setCustomFont(itemView, itemView.getContext().getAssets());
        }
    }

    private static class CastCrewHolder extends RecyclerView.ViewHolder {
        TextView tvChildHeader;
        RecyclerView childTitles;

        public CastCrewHolder(View itemView) {
            super(itemView);
            tvChildHeader = (TextView) itemView.findViewById(R.id.tv_expand_cast_header);
            childTitles = (RecyclerView) itemView.findViewById(R.id.rvChildTitle);
            FontUtils.setCustomFont(tvChildHeader, tvChildHeader.getContext().getAssets());
        }
    }

}
