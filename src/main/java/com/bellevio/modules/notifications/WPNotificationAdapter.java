package com.bellevio.modules.notifications;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over member notifications, one WPNotificationItemView per Notification. getItem
 * returns the Notification, which the list's item click receives.
 */
public class WPNotificationAdapter extends BaseAdapter {

    List<Notification> notificationList = new ArrayList<Notification>();
    Context context;

    /**
     * Keeps the caller's list by reference.
     */
    public WPNotificationAdapter(List<Notification> notificationList, Context context) {
        super();
        this.notificationList = notificationList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return notificationList.size();
    }

    @Override
    public Notification getItem(int position) {
        return notificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each call builds and binds a new row, so an expanded body never carries over to another
     * notification.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WPNotificationItemView itemView = WPNotificationItemView_.build(context);
        itemView.bind(getItem(position));
        return itemView;
    }
}
