/*
 * Feeds a list of pricing records to a list view, building a new option view for each position and
 * binding that position's record to it.
 */
package com.bellevio.modules.findCare;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.model.DynamicPricing;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class WPCoverageOptionAdapter extends BaseAdapter{
	
	@RootContext
	Context mContext;
	
	/**
	 * Null until assigned, and getCount reads its size, so it must be set before the adapter is
	 * attached.
	 */
	public List<DynamicPricing> coverageOptions;

	@Override
	public int getCount() {
		return coverageOptions.size();
	}
	
	@Override
	public DynamicPricing getItem(int position) {
		return coverageOptions.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@AfterInject
	void initAdapter() {}
	
	/**
	 * convertView is ignored; every call builds and binds a fresh view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		DynamicPricing pricing = this.getItem(position);
		WPCoverageOptionView coverageOptionView = WPCoverageOptionView_.build(mContext);
		coverageOptionView.bind(pricing); 
		
		return coverageOptionView;
	}
}
