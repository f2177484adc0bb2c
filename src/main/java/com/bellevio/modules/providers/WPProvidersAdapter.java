/*
 * Adapter for the provider list, backed by providerList, which the activity replaces after each
 * response; a row's position also serves as its id.
 */
package com.bellevio.modules.providers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.Provider;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class WPProvidersAdapter extends BaseAdapter {

	@RootContext
	Context mContext;

	/**
	 * Starts empty, so getCount returns 0 before the activity assigns a list.
	 */
	List<Provider> providerList = new ArrayList<Provider>();

	@Override
	public int getCount() {
		return providerList.size();
	}

	@Override
	public Provider getItem(int position) {
		return providerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@AfterInject
	void initAdapter() {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is built on every call and convertView is never reused, so each row is
		// bound to a fresh view.
		WPProviderItemView providerItemView = WPProviderItemView_.build(mContext);
		providerItemView.bind(getItem(position));
		return providerItemView;
	}
}
