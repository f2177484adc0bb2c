package com.bellevio.modules.benefits;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.Subscription;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * List adapter over recommended plans, one WPRecommendedPlanView per subscription. The owning view
 * replaces subscriptions before it sets the adapter.
 */
@EBean
public class WPRecommendedPlanAdapter extends BaseAdapter {

	@RootContext
	Context mContext;

	public List<Subscription> subscriptions = new ArrayList<Subscription>();

	@AfterInject
	void initAdapter() {
	}

	@Override
	public int getCount() {
		return subscriptions.size();
	}

	@Override
	public Subscription getItem(int position) {
		return subscriptions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every call builds and binds a new plan card.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WPRecommendedPlanView view = WPRecommendedPlanView_.build(mContext);
		view.bind(getItem(position));
		return view;
	}
}
