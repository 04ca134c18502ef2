/*
 * A ListView adapter that fills one row per subscription with its level, its start and end dates
 * in a format resource, its currency and price, and its remaining days in another format resource.
 * Rows are reused through a holder kept in the view's tag, so the four text views are looked up
 * only when a row is first inflated.
 */
package com.meldero.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldero.R;
import com.meldero.dao.ReturnObject;
import com.meldero.utils.FontUtils;

import java.util.List;

/**
 * The user's subscriptions, past and present.
 */
public class SubscriptionHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<ReturnObject> subscriptionList;
    private LayoutInflater inflater;

    public SubscriptionHistoryAdapter(Context context, List<ReturnObject> subscriptionList) {
        mContext = context;
        this.subscriptionList = subscriptionList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return subscriptionList.size();
    }

    @Override
    public Object getItem(int position) {
        return subscriptionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views looked up only when no recycled row is passed in.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_subscription_history, parent, false);
            holder.txtLevel = (TextView) convertView.findViewById(R.id.txtHistoryLevel);
            holder.txtDates = (TextView) convertView.findViewById(R.id.txtHistoryDates);
            holder.txtPrice = (TextView) convertView.findViewById(R.id.txtHistoryPrice);
            holder.txtRemainingDays = (TextView) convertView.findViewById(R.id.txtHistoryRemainingDays);
            FontUtils.setCustomFont(convertView, mContext.getAssets());
            convertView.setTag(holder);
        } else {
            // A recycled row gets back the holder stored when it was first built.
            holder = (ViewHolder) convertView.getTag();
        }
        ReturnObject subscription = subscriptionList.get(position);
        holder.txtLevel.setText(subscription.getSubscriptionLevel());
        // The start and end dates go into the format exactly as their getters return them.
        holder.txtDates.setText(mContext.getString(R.string.subscription_history_dates,
                subscription.getSubscriptionDate(), subscription.getSubscriptionEndDate()));
        // Currency and price are joined by a single space.
        holder.txtPrice.setText(subscription.getCurrency() + " " + subscription.getPrice());
        // The remaining days value is placed into its format resource as it is.
        holder.txtRemainingDays.setText(mContext.getString(R.string.subscription_history_remaining_days,
                subscription.getRemainingDays()));
        return convertView;
    }

    private static class ViewHolder {
        TextView txtLevel;
        TextView txtDates;
        TextView txtPrice;
        TextView txtRemainingDays;
    }
}
