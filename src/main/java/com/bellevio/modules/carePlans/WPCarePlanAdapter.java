/*
 * Supplies care-plan rows to a ListView. The count and items come from the list given to the
 * constructor, and each getView builds a view through the generated WPCarePlanItemView_ and binds
 * the plan at that position to it.
 */
package com.bellevio.modules.carePlans;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.CarePlan;

import java.util.ArrayList;
import java.util.List;

public class WPCarePlanAdapter extends BaseAdapter {

	protected WPCarePlanActivity parentActivity;

	/**
	 * The empty default is replaced by the constructor argument, so getCount relies on a non-null
	 * list being passed in.
	 */
	List<CarePlan> carePlanList = new ArrayList<CarePlan>();
	Context context;

	public WPCarePlanAdapter(List<CarePlan> carePlanList, Context context) {
		this.carePlanList = carePlanList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return carePlanList.size();
	}

	@Override
	public CarePlan getItem(int position) {
		return carePlanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow list order rather than the plans
		// themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row view is built on every call and convertView is not reused.
		WPCarePlanItemView carePlanItemView = WPCarePlanItemView_.build(context);
		carePlanItemView.bind(getItem(position));
		
		return carePlanItemView;
	}

}
