package com.bellevio.modules.carePlans;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the care plan journey list, one WPCarePlanJourneyItemView per task of the selected tab.
 */
public class WPCarePlanJourneyAdapter extends BaseAdapter {

	protected WPCarePlanJourneyActivity parentActivity;

	List<Tasks> tasksList = new ArrayList<Tasks>();
	Context context;

	/**
	 * Keeps the caller's list by reference.
	 */
	public WPCarePlanJourneyAdapter(Context context, List<Tasks> tasksList) {
		this.context = context;
		this.tasksList = tasksList;
	}

	@Override
	public int getCount() {
		return tasksList.size();
	}

	@Override
	public Tasks getItem(int position) {
		return tasksList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across list changes.
		return position;
	}

	/**
	 * Each call builds and binds a new row: bind hides empty fields and does not show them again.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WPCarePlanJourneyItemView journeyItemView = WPCarePlanJourneyItemView_.build(context);
		journeyItemView.bind(getItem(position));
		return journeyItemView;
	}
}
