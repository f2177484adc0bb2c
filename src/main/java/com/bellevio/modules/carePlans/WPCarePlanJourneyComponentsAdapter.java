/*
 * Adapter that turns a list of case component detail items into WPCaseComponentItemView rows.
 * initAdapter must set the list before the adapter is attached, since getCount reads it directly.
 * context and the public header fields must also be set first, because new rows are built from
 * them, while recycled rows are only rebound to the item at their position.
 */
package com.bellevio.modules.carePlans;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.caseHistory.WPCaseComponentItemView;
import com.bellevio.modules.caseHistory.WPCaseComponentItemView_;
import com.bellevio.modules.tasks.data.CaseComponentDetailItem;

import java.util.List;

public class WPCarePlanJourneyComponentsAdapter extends BaseAdapter{
	@Override
	public int getCount() {
		return componentItems.size();
	}

	@Override
	public CaseComponentDetailItem getItem(int i) {
		return componentItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as the id, so ids shift whenever the list changes.
		return i;
	}
	List <CaseComponentDetailItem> componentItems;
	Context context;
	public String key;
	public String openDate;
	public String specialistName;
	public String specialistImageId;
	public String provider;
	public Long caseId;
	public int componentKey;
	WPCarePlanJourneyDetailsActivity rootActivity;
	
	
	public void initAdapter(List<CaseComponentDetailItem> items) {
		 this.componentItems = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WPCaseComponentItemView view ;
		
		if(convertView == null){
			
			// Header values are passed only when a row is first built; a recycled row keeps the
			// values it was built with.
			view = WPCaseComponentItemView_.build(context,key, openDate, specialistName,specialistImageId, provider);		
		}else {
			view = (WPCaseComponentItemView)convertView;
		}
		view.bind(getItem(position), null);
		return view;
	}

}
