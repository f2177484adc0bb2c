/*
 * Adapts a list of BenefitPlan objects for a list view, building one WPPlanView per row. plans
 * must be assigned before use, because getCount reads its size directly. getView builds a fresh
 * view on each call without reusing convertView, sets its episode text and then binds the plan.
 * The episode text comes from the adapter-wide episode field when that is not blank, otherwise
 * from the plan's own episode list for episodic plans.
 */
package com.bellevio.modules.benefits;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.BenefitPlan;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@EBean
public class WPPlanAdapter extends BaseAdapter {

	@RootContext
	Context mContext;


	private boolean isRecommendedPlan = false;

	public List<BenefitPlan> plans;

	/**
	 * When not blank, this text overrides each plan's own episodes on every row.
	 */
	public String episode = null;

	public WPPlanAdapter() {}

	public int getCount() {
		return plans.size();
	}

	public BenefitPlan getItem(int position) {
		return plans.get(position);
	}

	/**
	 * The row position doubles as the id, so ids are not stable if plans is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	@AfterInject
	void initAdapter() {
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		BenefitPlan plan = getItem(position);

		WPPlanView view = WPPlanView_.build(mContext);

		String planEpisodes = this.episode;
		// For example, with episode blank, paymentType EPISODIC and episodes [A, B], the row gets
		// "A, B". Any other payment type, or an empty list, keeps the blank episode value.
		if(StringUtils.isBlank(planEpisodes) && plan.paymentType != null) {
			if(plan.paymentType.equals("EPISODIC")) {
				if(CollectionUtils.isNotEmpty(plan.episodes)) {
					planEpisodes = StringUtils.join(plan.episodes, ", ");
				}
			}
		}
		// episode is assigned before bind(), so the value is already in place while the plan is
		// bound.
		view.episode = planEpisodes;
		view.bind(plan);
		return view;
	}
}
