/*
 * A ListView adapter over stored notification strings. getView reuses recycled rows through a
 * holder kept in the view's tag. It splits each string at the last separator into a message part
 * and a date part.
 */
package com.meldero.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldero.R;
import com.meldero.utils.FontUtils;

import java.util.List;

/**
 * Stored push messages; each entry is "message   :  date" as MyFirebaseMessagingService saves it.
 */
public class NotificationHistoryAdapter extends BaseAdapter {

    /**
     * Three spaces, a colon and two spaces, six characters in all; the stored strings must use
     * exactly this spacing for the split to work.
     */
    private static final String SEPARATOR = "   :  ";
    private Context mContext;
    private List<String> notificationList;
    private LayoutInflater inflater;

    public NotificationHistoryAdapter(Context context, List<String> notificationList) {
        mContext = context;
        this.notificationList = notificationList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return notificationList.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_notification_history, parent, false);
            holder.txtMessage = (TextView) convertView.findViewById(R.id.txtNotificationMessage);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtNotificationDate);
            FontUtils.setCustomFont(convertView, mContext.getAssets());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The date is after the last separator, so a message may hold the separator itself.
        String notification = notificationList.get(position);
        int index = notification.lastIndexOf(SEPARATOR);
        if (index >= 0) {
            // Example: "Hello   :  Monday" gives the message "Hello" and, starting six characters
            // after the separator's index, the date "Monday".
            holder.txtMessage.setText(notification.substring(0, index));
            holder.txtDate.setText(notification.substring(index + SEPARATOR.length()));
        } else {
            // Without a separator the whole string is the message, and the date is cleared so a
            // recycled row does not keep an old date.
            holder.txtMessage.setText(notification);
            holder.txtDate.setText("");
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView txtMessage;
        TextView txtDate;
    }
}
