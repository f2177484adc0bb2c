/*
 * Supplies ServiceBilling entries to a list widget. getView reuses a recycled row or builds a new
 * one through WPServiceBillingItemView_.build, then binds the entry at that position. The list
 * given to the constructor is kept by reference, so addItem and outside changes both act on that
 * same list.
 */
package com.bellevio.modules.claims;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.model.ServiceBilling;

import java.util.ArrayList;
import java.util.List;

public class WPServiceBillingAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;

    List<ServiceBilling> serviceList = new ArrayList<ServiceBilling>();

    public WPServiceBillingAdapter(Context context, List<ServiceBilling> serviceList) {
        super();
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list must not be null, because getCount calls size() on it.
        this.serviceList = serviceList;

    }

    @Override
    public int getCount() {
        return serviceList.size();
    }

    @Override
    public ServiceBilling getItem(int position) {
        return serviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an item's id changes when entries are inserted before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WPServiceBillingItemView serviceItemView;

        if (convertView == null) {
            serviceItemView = WPServiceBillingItemView_.build(context);
        }

        else {
            // The cast holds only if every recycled view passed in came from this adapter's
            // getView.
            serviceItemView = (WPServiceBillingItemView) convertView;
        }

        serviceItemView.bind(getItem(position));

        return serviceItemView;
    }

    public void addItem(ServiceBilling item) {

        // Appending does not notify the list widget, so the caller must call notifyDataSetChanged
        // before the new row appears.
        serviceList.add(item);
    }
}
