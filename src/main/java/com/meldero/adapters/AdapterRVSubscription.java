/*
 * Shows subscription plans in two row types chosen by each item's isSectionHeader flag. Header
 * rows show the item's subscription level as a section title, and plan rows are filled by
 * PlanHolder.bind with this adapter as the click listener. Only a plan row's subscribe button
 * reports clicks; the listener gets the position stored in the button's tag and the item at that
 * position. PlanHolder is public and static so a ListView adapter can reuse it.
 */
package com.meldero.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldero.R;
import com.meldero.component.RVItemClickListener;
import com.meldero.dao.ReturnObject;
import com.meldero.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Available plans grouped under section header rows (ReturnObject.isSectionHeader).
 */
public class AdapterRVSubscription extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * These values only tell the two row kinds apart inside this adapter.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_PLAN = 2;
    private ArrayList<ReturnObject> listOfSubscriptions;
    private LayoutInflater inflater;
    private RVItemClickListener<ReturnObject> rvItemClickListener;

    public AdapterRVSubscription(Context context, ArrayList<ReturnObject> listOfSubscriptions) {
        this.listOfSubscriptions = listOfSubscriptions;
        inflater = LayoutInflater.from(context);
    }

    public void setRvItemClickListener(RVItemClickListener<ReturnObject> rvItemClickListener) {
        this.rvItemClickListener = rvItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The flag decides which holder onCreateViewHolder builds, and onBindViewHolder relies on
        // that match when it checks instanceof.
        return listOfSubscriptions.get(position).isSectionHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_PLAN;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_subscription_header, parent, false));
        }
        // Every view type other than a header gets a plan row.
        return new PlanHolder(inflater.inflate(R.layout.item_subscription, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For a header item, its subscription level is used as the section title.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).txtSectionTitle.setText(listOfSubscriptions.get(position).getSubscriptionLevel());
        } else {
            ((PlanHolder) holder).bind(listOfSubscriptions, position, this);
        }
    }

    /**
     * The list never changes after construction, so positions are stable ids.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return listOfSubscriptions.size();
    }

    /**
     * Subscribe button of a plan row; its tag is the row position.
     */
    @Override
    public void onClick(View v) {
        if (rvItemClickListener != null) {
            // The tag is set by PlanHolder.bind; header rows never get this listener, so every tag
            // seen here comes from a plan row.
            int position = (int) v.getTag();
            rvItemClickListener.onItemClicked(v, position, listOfSubscriptions.get(position));
        }
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView txtSectionTitle;

        HeaderHolder(View itemView) {
            super(itemView);
            txtSectionTitle = (TextView) itemView.findViewById(R.id.txtSectionTitle);
            FontUtils.setCustomFont(itemView, itemView.getContext().getAssets());
        }
    }

    /**
     * A plan row of item_subscription; the ListView SubscriptionAdapter binds its rows with it too.
     */
    public static class PlanHolder extends RecyclerView.ViewHolder {
        TextView txType;
        TextView txtPrice;
        Button btnSubscription;

        public PlanHolder(View convertView) {
            super(convertView);
            txType = (TextView) convertView.findViewById(R.id.txtType);
            txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
            btnSubscription = (Button) convertView.findViewById(R.id.btnSubscribe);
            // Fonts are applied only within the view lnrMain, not to the whole row.
            FontUtils.setCustomFont(convertView.findViewById(R.id.lnrMain), convertView.getContext().getAssets());
        }

        /**
         * The subscribe button gets the position as its tag and listener as its click listener.
         */
        public void bind(List<ReturnObject> response, int position, View.OnClickListener listener) {
            // Any exception while binding is caught and ignored, leaving the row with whatever
            // fields were set before it.
            try {
                ReturnObject subscriptionObject = response.get(position);
                // Without a currency the price text is left as it was.
                if (subscriptionObject.getCurrency() != null) {
                    txtPrice.setText(subscriptionObject.getCurrency()+" "+subscriptionObject.getPrice());
                }
                // onClick uses this tag to find the plan.
                btnSubscription.setTag(position);
                btnSubscription.setOnClickListener(listener);
                txType.setText(subscriptionObject.getSubscriptionLevel());
            } catch (Exception ex) {

            }
        }
    }
}
