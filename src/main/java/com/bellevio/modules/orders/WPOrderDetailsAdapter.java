/*
 * Supplies the items of one order to a list view. Each row is an item view bound to the item at
 * its position. The list starts empty, and the details screen replaces it before attaching the
 * adapter; getCount and getItem read it directly.
 */
package com.bellevio.modules.orders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.ItemDetails;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class WPOrderDetailsAdapter extends BaseAdapter {

    @RootContext
    Context mContext;
    List<ItemDetails> itemList = new ArrayList<ItemDetails>();


    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public ItemDetails getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id identifies an item only while the list stays
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WPOrderDetailsItemView itemView;
        View rowView = new View(mContext);
        // A new row is built when no convertView is passed; a passed-in convertView is reused and
        // bound to the current item.
        if (convertView == null) {
            itemView = WPOrderDetailsItemView_.build(mContext);
            rowView = itemView;
        } else {
            itemView = (WPOrderDetailsItemView) convertView;
            rowView = itemView;
        }
        // Binding runs on both paths, so a reused row always shows the current item.
        itemView.bind(getItem(position));


        return rowView;
    }
}
