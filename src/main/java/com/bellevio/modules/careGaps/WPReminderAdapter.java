/*
 * Feeds a list of reminders to a list widget with one reminder item view per row, reusing a row
 * view whenever the widget offers one.
 */
package com.bellevio.modules.careGaps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.Reminder;

import java.util.ArrayList;
import java.util.List;

public class WPReminderAdapter extends BaseAdapter {
    List<Reminder> reminderList = new ArrayList<Reminder>();
    protected WPRemindersActivity parentActivity;
    Context context;

    /**
     * Keeps the passed list itself rather than a copy, so later changes to it show up after
     * notifyDataSetChanged.
     */
    public WPReminderAdapter(List<Reminder> reminderList, Context context) {
        super();
        this.reminderList = reminderList;
        this.context = context;
    }


    @Override
    public int getCount() {
        return this.reminderList.size();
    }

    @Override
    public Reminder getItem(int position) {
        return this.reminderList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WPReminderItemView itemView;
        if (convertView == null) {
            itemView = WPReminderItemView_.build(context);
        } else {
            // The cast assumes recycled views always come from this adapter's own rows.
            itemView = (WPReminderItemView) convertView;
        }
        // Recycled views must show the item at this position
        itemView.bind(getItem(position));
        return itemView;
    }
}
