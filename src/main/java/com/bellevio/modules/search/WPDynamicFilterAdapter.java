/*
 * Supplies FilterItem rows to a list widget, one WPDynamicFilterView per entry, reading straight
 * from the public filterList. The context used to build row views is injected before initAdapter
 * runs. reasonName and reasonId are only held here for callers.
 */
package com.bellevio.modules.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.model.FilterItem;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class WPDynamicFilterAdapter extends BaseAdapter {
    @RootContext
    Context mContext;

    /**
     * Public and mutable. Edits reach the screen only when the owning list redraws, for example
     * after notifyDataSetChanged.
     */
    public List<FilterItem> filterList = new ArrayList<FilterItem>();
    public String reasonName;
    public String reasonId;


    @Override
    public int getCount() {
        return filterList.size();
    }

    @Override
    public FilterItem getItem(int position) {
        return filterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an item only while the list order
        // does not change.
        return position;
    }

    @AfterInject
    void initAdapter() {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is built on each call and convertView is not reused.
        WPDynamicFilterView view = WPDynamicFilterView_.build(mContext);

        FilterItem filterItem = getItem(position);
        view.bind(filterItem);
        return view;
    }

}
