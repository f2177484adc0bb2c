/*
 * Feeds a list of Service records into a list widget: getView reuses a recycled row or builds a
 * fresh WPServiceItemView_, then binds the row's service and the shared search filter, which the
 * row uses to start its own price lookup.
 */
package com.bellevio.modules.services;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.model.SearchFilterContext;
import com.bellevio.modules.tasks.data.Service;

import java.util.ArrayList;
import java.util.List;

public class WPServiceAdapter extends BaseAdapter {
	private Context context;
	List<Service> serviceList = new ArrayList<Service>();
	private LayoutInflater mInflater;
	private SearchFilterContext filterContext = new SearchFilterContext();

	public WPServiceAdapter(Context contextParam,
			List<Service> serviceListParam, SearchFilterContext filterParam) {
		this.context = contextParam;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The caller's list is stored, not copied, so addItem and outside changes act on the same
		// list.
		this.serviceList = serviceListParam;
		this.filterContext = filterParam;
	}

	@Override
	public int getCount() {
		return serviceList.size();
	}

	@Override
	public Service getItem(int position) {
		return this.serviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WPServiceItemView v;
			// inflate the layout 
			if (convertView == null)
				v = WPServiceItemView_.build(context);
		else
			v = (WPServiceItemView) convertView;

		// bind data
		v.bind(getItem(position), this.filterContext);
		return v;
	}

	public void addItem(Service item) {
		this.serviceList.add(item);
	}
}
