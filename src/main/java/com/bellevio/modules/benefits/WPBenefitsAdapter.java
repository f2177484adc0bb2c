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
 * List adapter over the member's plan subscriptions, one WPBenefitItemView per subscription. The
 * activity replaces subscriptions as a whole before attaching the adapter.
 */
@EBean
public class WPBenefitsAdapter extends BaseAdapter {

	@RootContext
	Context mContext;

	/**
	 * Starts empty, so getCount is 0 until a list is assigned. Positions index this list, which
	 * the activity also reads on a row click.
	 */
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
	 * Builds and binds a fresh row for every call; convertView is not reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WPBenefitItemView view = WPBenefitItemView_.build(mContext);
		view.bind(getItem(position));
		return view;
	}
}
