/*
 * Adapts a list of case component detail items to rows for a list view. initAdapter must run
 * before the list asks for rows. It reads the case id and the "name" extra from the host
 * activity's intent and stores the item list that getCount and getItem read. getView either builds
 * a new row, passing the header fields (key, open date, specialist, provider), or reuses a
 * recycled row, and then binds the item at that position.
 */
package com.bellevio.modules.carePlans;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.caseHistory.WPCaseComponentItemView;
import com.bellevio.modules.caseHistory.WPCaseComponentItemView_;
import com.bellevio.modules.tasks.data.CaseComponentDetailItem;

import java.util.List;

public class WPCarePlanJourneyItemAdapter extends BaseAdapter{

	Context context;
	WPCarePlanJourneyActivity rootActivity;
	
	public Long caseId;
	public String key;
	public String openDate;
	public String specialistName;
	public String specialistImageId;
	public String provider;
	
	
	List<CaseComponentDetailItem> componentItems;

    public int componentKey;
	
	/**
	 * Assumes initAdapter has already stored the item list.
	 */
	public int getCount() {
		return componentItems.size();
	}

	public CaseComponentDetailItem getItem(int position) {
		return componentItems.get(position);
	}
	
	public void initAdapter(List<CaseComponentDetailItem> items) {
		// Casts context to Activity, so the adapter must be given an activity whose intent has
		// extras.
		Bundle extras = ((Activity) context).getIntent().getExtras();
		this.caseId = extras.getLong("caseId");
		this.key = extras.getString("name");
		this.componentItems = items;
	}
	
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		WPCaseComponentItemView itemView;
		if (convertView == null) {
			// Only newly built rows take the current key and header fields; recycled rows keep the
			// values they were built with.
			itemView = WPCaseComponentItemView_.build(context, this.key, this.openDate,this.specialistName, this.specialistImageId, this.provider);
		} else {
			itemView = (WPCaseComponentItemView)convertView;
		}
		
		itemView.bind(getItem(position),null);
		return itemView; 
	}	
}
