package com.bellevio.modules.carePlans;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.model.Goal;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the care plan goals list, one WPCarePlanGoalsItemView per Goal. parentActivity must be set
 * before the list asks for rows, because each row draws its chart through it.
 */
public class WPCarePlanGoalsAdapter extends BaseAdapter {

	protected WPCarePlanGoalsActivity parentActivity;

	List<Goal> goalList = new ArrayList<Goal>();
	Context context;

	/**
	 * Binding a row starts that goal's readings request, so each row is built and bound once and
	 * then kept for its position.
	 */
	private SparseArray<WPCarePlanGoalsItemView> itemViews = new SparseArray<WPCarePlanGoalsItemView>();

	/**
	 * Keeps the caller's list by reference.
	 */
	public WPCarePlanGoalsAdapter(List<Goal> goalList, Context context) {
		this.goalList = goalList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return goalList.size();
	}

	@Override
	public Goal getItem(int position) {
		return goalList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row already built for this position is returned again, unless it is bound to another goal.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Goal goal = getItem(position);
		WPCarePlanGoalsItemView goalItemView = itemViews.get(position);
		if (goalItemView == null || goalItemView.mGoal != goal) {
			goalItemView = WPCarePlanGoalsItemView_.build(context);
			goalItemView.bind(goal, parentActivity);
			itemViews.put(position, goalItemView);
		}
		return goalItemView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Changed data must be bound again, so the kept rows are dropped.
		itemViews.clear();
		super.notifyDataSetChanged();
	}
}
