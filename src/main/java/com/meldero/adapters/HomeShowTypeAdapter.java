/*
 * Builds the home screen as a vertical list of sections, one per map entry: the key is the heading
 * and the value is the list of shows displayed in a horizontal TwoWayView through
 * ShowVideoAdapter. A row position maps to an entry by turning the map's keys and values into
 * arrays, so section order follows the map's iteration order. The view-all text and the header
 * both carry their row position as a tag. Clicking either one reads that tag back and opens a list
 * screen with that section's shows passed in a bundle. Exceptions during binding and clicking are
 * caught and ignored.
 */
package com.meldero.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldero.R;
import com.meldero.activities.Trailers_ViewAll_Fav_Recently_Epicgram_Activity;
import com.meldero.dao.ReturnObject;
import com.meldero.lib.TwoWayView;
import com.meldero.utils.FontUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class HomeShowTypeAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The LinkedHashMap default keeps insertion order, but the constructor replaces it with the
     * caller's map, whose own iteration order then decides the order of sections.
     */
    private HashMap<String, List<ReturnObject>> AllShowListHashMap = new LinkedHashMap<String, List<ReturnObject>>();

    public HomeShowTypeAdapter(Context context,
                               HashMap<String, List<ReturnObject>> AllShowListHashMap) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.AllShowListHashMap = AllShowListHashMap;
    }

    @Override
    public int getCount() {
        return AllShowListHashMap.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With sections A, B and C in iteration order, position 1 yields B's list; the values are
        // copied into a new array on every call.
        final Object showList = AllShowListHashMap.values().toArray()[position];
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_home_show_type_list,
                    parent, false);
            initializeView(holder, convertView);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        addDataToView(holder, position, showList);
        return convertView;
    }

    /**
     * Set data to view components
     */
    private void addDataToView(ViewHolder holder, int position, Object showList) {
        try {
            // A new inner adapter is created on each bind, so a recycled row never keeps the
            // previous section's shows.
            ShowVideoAdapter mShowFicitonVideoAdapter = new ShowVideoAdapter(
                    mContext, (List<ReturnObject>) showList, true);
            holder.mFictionList.setAdapter(mShowFicitonVideoAdapter);
            // A null key gives an empty heading.
            if (!(AllShowListHashMap.keySet().toArray()[position]==null)){
                holder.txtHeadingFiction.setText(AllShowListHashMap.keySet()
                        .toArray()[position].toString());
            } else {
                holder.txtHeadingFiction.setText("");
            }


            // When the section's first show has the show type "Play My Movie" (ignoring case), the
            // image replaces the heading text; an empty section always shows the text heading.
            if (!((List<ReturnObject>) showList).isEmpty() && "Play My Movie"
                    .equalsIgnoreCase(((List<ReturnObject>) showList).get(0).getShowType())) {
                holder.mImgEpicgram.setVisibility(View.VISIBLE);
                holder.txtHeadingFiction.setVisibility(View.INVISIBLE);
            } else {
                holder.mImgEpicgram.setVisibility(View.INVISIBLE);
                holder.txtHeadingFiction.setVisibility(View.VISIBLE);
            }
            // The tags are reset on every bind so that a recycled row's clicks resolve to the
            // section it now shows.
            holder.txtViewAll.setTag(position);
            holder.rlheaderShow.setTag(position);
        } catch (Exception e) {

        }
    }

    /**
     * Initialize view components
     */
    private void initializeView(ViewHolder holder, View convertView) {
        try {
            holder.txtHeadingFiction = (TextView) convertView
                    .findViewById(R.id.txtHeadingFiction);
            holder.txtViewAll = (TextView) convertView
                    .findViewById(R.id.txtViewAll);
            // The click listeners are set once, when the row is inflated; only the position tags
            // change per bind.
            holder.txtViewAll.setOnClickListener(this);
            holder.rlheaderShow = (RelativeLayout) convertView
                    .findViewById(R.id.rlHeaderShow);
            holder.rlheaderShow.setOnClickListener(this);
            holder.mImgEpicgram = (ImageView) convertView
                    .findViewById(R.id.imgEpicgram);
            holder.mFictionList = (TwoWayView) convertView
                    .findViewById(R.id.hlistFiction);

            holder.rlMain = (RelativeLayout) convertView.findViewById(R.id.rlMain);
            FontUtils.setCustomFont(holder.rlMain,mContext.getAssets());


            convertView.setTag(holder);

        } catch (Exception e) {

        }
    }

    class ViewHolder {
        TextView txtHeadingFiction, txtViewAll;
        TwoWayView mFictionList;
        RelativeLayout rlheaderShow;
        ImageView mImgEpicgram;
        RelativeLayout rlMain;
    }

    @Override
    public void onClick(View v) {
        // The view-all text and the header area trigger the same action.
        switch (v.getId()) {
            case R.id.txtViewAll:
            case R.id.rlHeaderShow:
                viewAllClick(v);
                break;
        }

    }

    /**
     * On click of view all from home page
     */
    private void viewAllClick(View v) {
        try {

            // The tag is the Integer position stored by addDataToView and is unboxed here.
            int position = (int) v.getTag();
            Object showList = AllShowListHashMap.values().toArray()[position];
            List<ReturnObject> viewAll = (List<ReturnObject>) showList;
            Intent showIntent = new Intent(mContext,
                    Trailers_ViewAll_Fav_Recently_Epicgram_Activity.class);
            showIntent.putExtra("ACTIVITY_TYPE", "VIEWALL");
            Bundle args = new Bundle();
            // If the list's class is not Serializable, this cast throws ClassCastException, the
            // catch swallows it and no screen opens.
            args.putSerializable("SHOW_LIST", (Serializable) viewAll);
            showIntent.putExtra("BUNDLE", args);
            mContext.startActivity(showIntent);
            ((Activity) mContext).overridePendingTransition(
                    R.anim.right_to_left, R.anim.hold);
        } catch (Exception e) {

        }

    }


}
