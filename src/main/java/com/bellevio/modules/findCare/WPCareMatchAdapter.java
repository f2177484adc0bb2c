/*
 * Supplies care match items to a list, building a fresh row view for each position and
 * highlighting the first row.
 */
package com.bellevio.modules.findCare;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.model.CareMatchItem;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class WPCareMatchAdapter extends BaseAdapter {

	@RootContext
	Context mContext;
	
	/**
	 * Public and filled by callers; getCount and getItem read it directly.
	 */
	public List<CareMatchItem> matchList = new ArrayList<>();
	
	@Override
	public int getCount() {	
		return matchList.size();
	}

	@Override
	public CareMatchItem getItem(int position) {
		return matchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@AfterInject
	void initAdapter() {}

	/**
	 * A new view is built on every call and convertView is ignored, so the highlight on row 0
	 * never carries over into a recycled row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		WPCareMatchItemView view = WPCareMatchItemView_.build(mContext);
		view.bind(this.getItem(position));
		
		if(position == 0)
			view.highlight();
		
		return view;
	}
	

}
