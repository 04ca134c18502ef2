/*
 * Shows the movie detail screen as a list of collapsible groups. Each row is a title bar with an
 * arrow and "Show More"/"Show Less" text above an ExpandableLayout that holds a nested two-column
 * staggered RecyclerView. Each group's expanded state lives in its AbsGroup model.
 * onBindViewHolder replays that state and builds a fresh AdapterRVChildHolder from the group's
 * map, treating CastCrew groups as cast and every other group as MovieInformation. A title tap
 * goes through onClick to handleGroupTitleClick, which toggles the tapped group from its view
 * state, collapses the group tapped just before it if that group is still expanded, and rebinds
 * the rows it changed. The header listener is passed down to the child adapters.
 */
package com.meldero.adapters.moviedetails;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldero.R;
import com.meldero.component.EmptyRecyclerView;
import com.meldero.component.RVItemClickListener;
import com.meldero.model.AbsGroup;
import com.meldero.model.CastCrew;
import com.meldero.model.Header;
import com.meldero.model.MovieInformation;
import com.meldero.utils.FontUtils;

import java.util.LinkedHashMap;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Custom Adapter to handle X-ELayout RecyclerView items.
 */
public class AdapterRVExpandLayout extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final int GROUP_CAST = 1;
    private static final int GROUP_INFO = 2;
    /**
     * Position of the last tapped group, -1 until the first tap; it is recorded even when that tap
     * collapsed the group.
     */
    private int previousExpandedGroupPosition = -1;
    private Context context;
    private List<AbsGroup> groups;
    /**
     * Set in onAttachedToRecyclerView and needed by handleGroupTitleClick to find the holder of a
     * tapped position, so taps must come after attachment.
     */
    private RecyclerView attachedRecyclerView;
    /**
     * Copied into each new child adapter at bind time, so set it before the list binds.
     */
    private RVItemClickListener<Header> headerClickListener;

    public AdapterRVExpandLayout(List<AbsGroup> listOfGroup, Context c) {
        this.groups = listOfGroup;
        this.context = c;
    }

    public void setHeaderClickListener(RVItemClickListener<Header> listener){
        this.headerClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View parentView = LayoutInflater.from(context).inflate(R.layout.row_item_expand_parent, parent, false);
        return new GroupHolder(parentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupHolder rootHolder = (GroupHolder) holder;
        AbsGroup mGroup = groups.get(position);
        rootHolder.groupName.setText(mGroup.getGroupTitle());
        // The position goes in the tag for onClick to read back, and it is rewritten on every bind
        // so it follows the holder's current position.
        rootHolder.flGroupTitleHolder.setTag(position);
        rootHolder.flGroupTitleHolder.setOnClickListener(this);

        // The model flag drives the view on every bind, including the rebinds that
        // handleGroupTitleClick triggers through notifyItemChanged.
        if (mGroup.isExpanded) {
            rootHolder.expandable_layout.expand(true);
            rootHolder.expand();
        } else {
            rootHolder.expandable_layout.collapse(true);
            rootHolder.collapse();
        }

        // Every group that is not a CastCrew is cast to MovieInformation.
        switch (getGroupType(mGroup)) {
            case GROUP_CAST:
                // The child adapter is attached on every bind, so a recycled holder shows the
                // children of the group it is bound to now.
                bindCastItemToRV(rootHolder, (CastCrew) mGroup);
                break;
            case GROUP_INFO:
                bindInfoItemsToRV(rootHolder, (MovieInformation) mGroup);
                break;

        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Bind cast and crew details to group items
     */
    private void bindCastItemToRV(GroupHolder rootViewHolder, CastCrew group) {
        AdapterRVChildHolder details = new AdapterRVChildHolder(context, group.mapOfHeaders, "Cast & Crew");
        details.setItemClickListener(headerClickListener);
        details.setHasStableIds(true);
        // The two bind methods differ only in the map and the tab name, which must match
        // AdapterRVChildHolder's strings exactly.
        rootViewHolder.rvChildItems.setHasFixedSize(true);
        rootViewHolder.rvChildItems.setAdapter(details);
        // Each bind sets a new two-column vertical staggered layout manager, so child rows fill
        // two columns down the page.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rootViewHolder.rvChildItems.setLayoutManager(layoutManager);
    }

    /**
     * Bind movie details to group items
     */
    private void bindInfoItemsToRV(GroupHolder rootViewHolder, MovieInformation group) {
        AdapterRVChildHolder details = new AdapterRVChildHolder(context, group.mapOfHeaders, "Information");
        details.setItemClickListener(headerClickListener);
        details.setHasStableIds(true);
        rootViewHolder.rvChildItems.setHasFixedSize(true);
        rootViewHolder.rvChildItems.setAdapter(details);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rootViewHolder.rvChildItems.setLayoutManager(layoutManager);
    }

    private int getGroupType(AbsGroup group) {
        // Only the CastCrew type is tested, and all other groups become GROUP_INFO.
        if (group instanceof CastCrew)
            return GROUP_CAST;
        else
            return GROUP_INFO;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps the RecyclerView so a tapped position can be mapped back to its holder; a later
        // attach replaces it.
        attachedRecyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        int groupPosition;
        // The tag is the Integer position set in onBindViewHolder, unboxed here.
        groupPosition = (int) v.getTag();
        // Only taps on the title holder are handled; taps from other views are ignored.
        switch (v.getId()) {
        /*
         * Handle the group title click.
         */
            case R.id.flGroupTitleHolder:
                handleGroupTitleClick(groupPosition);
                break;
        }
    }

    /**
     * Handle group title click.
     *
     * @param groupPosition item position clicked.
     */
    private void handleGroupTitleClick(int groupPosition) {
        // Looks up the holder currently shown at the tapped adapter position.
        GroupHolder holder = (GroupHolder) attachedRecyclerView.findViewHolderForAdapterPosition(groupPosition);
        // The toggle reads the view's state and then writes the model, so later binds show the
        // same state.
        if (holder.expandable_layout.isExpanded()) {
            holder.expandable_layout.collapse(true);
            holder.collapse();
            groups.get(groupPosition).isExpanded = false;
        } else {
            holder.expandable_layout.expand(true);
            holder.expand();
            groups.get(groupPosition).isExpanded = true;
        }

    /*
      * The below code is used to collapse previously expanded group.
      */
        if (previousExpandedGroupPosition != -1 && previousExpandedGroupPosition != groupPosition) {
            // The earlier group may have scrolled out of view, with no holder to ask, so its state
            // is read from the model.
            if (groups.get(previousExpandedGroupPosition).isExpanded) {
                groups.get(previousExpandedGroupPosition).isExpanded = false;
                // Rebinding that row replays its now-false flag, which collapses its layout and
                // turns its arrow if it is on screen.
                notifyItemChanged(previousExpandedGroupPosition);
            }
        }
        // Trace: expand group 0, then tap group 2; group 2 expands, group 0 is still flagged, so
        // it is cleared and rebound, and the previous position becomes 2.
        previousExpandedGroupPosition = groupPosition;
        // Rebinds the tapped row from the model so its title, tag and child list are set again.
        notifyItemChanged(groupPosition);
    }


    private static class GroupHolder extends RecyclerView.ViewHolder {
        TextView groupName;
        ImageView arrow;
        TextView moreLessText;
        ExpandableLayout expandable_layout;
        EmptyRecyclerView rvChildItems;
        View flGroupTitleHolder;

        GroupHolder(View itemView) {
            super(itemView);
            groupName = (TextView) itemView.findViewById(R.id.list_item_genre_name);
            arrow = (ImageView) itemView.findViewById(R.id.list_item_genre_arrow);
            moreLessText = (TextView) itemView.findViewById(R.id.list_item_show_more_less);
            expandable_layout = (ExpandableLayout) itemView.findViewById(R.id.expandable_layout);
            rvChildItems = (EmptyRecyclerView) itemView.findViewById(R.id.rvChildItems);
            TextView tv_emptyData = (TextView) itemView.findViewById(R.id.tv_emptyData);
            // The placeholder text view is registered as the empty view of the child list.
            rvChildItems.setEmptyView(tv_emptyData);
            flGroupTitleHolder = (View) itemView.findViewById(R.id.flGroupTitleHolder);
            FontUtils.setCustomFont(itemView, itemView.getContext().getAssets());
        }

        void expand() {
            animateExpand();
            moreLessText.setText("Show Less");
        }

        void collapse() {
            animateCollapse();
            moreLessText.setText("Show More");
        }

        private void animateExpand() {
            // Turns the arrow from 360 to 180 degrees about its centre; fill-after keeps the final
            // angle, and a 1 ms duration makes it all but instant.
            RotateAnimation rotate = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1);
            rotate.setFillAfter(true);
            arrow.startAnimation(rotate);
        }

        private void animateCollapse() {
            // The reverse turn, from 180 back to 360, puts the arrow back in its collapsed
            // position.
            RotateAnimation rotate = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1);
            rotate.setFillAfter(true);
            arrow.startAnimation(rotate);
        }

    }
}
