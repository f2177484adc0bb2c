package com.bellevio.modules.orders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.Order;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Adapter over the member's orders. Each row is a WPOrderlistitemView, whose menu offers the
 * actions for the order's status.
 */
@EBean
public class WPOrderAdapter extends BaseAdapter {

    @RootContext
    Context mContext;

    /**
     * Replaced as a whole by the orders screen, already sorted, before setAdapter.
     */
    public List<Order> ordersList = new ArrayList<Order>();

    @AfterInject
    void initAdapter() {
    }

    @Override
    public int getCount() {
        return ordersList.size();
    }

    @Override
    public Order getItem(int position) {
        return ordersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A new row is built for every call, because bind only shows the heading and never hides it
     * again.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WPOrderlistitemView view = WPOrderlistitemView_.build(mContext);
        view.bind(getItem(position));
        return view;
    }
}
