/*
 * Supplies specialist rows to the care team ListView: the activity replaces the public
 * specialistList, and each getView call builds a WPCareTeamItemView, binds the specialist at that
 * position and returns it.
 */
package com.bellevio.modules.careTeam;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.model.Specialist;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class WPCareTeamAdapter extends BaseAdapter {

	@RootContext
	Context mContext;
	/**
	 * Starts empty, so getCount returns 0 until the activity assigns a list.
	 */
	public List<Specialist> specialistList = new ArrayList<Specialist>();

	@AfterInject
	void initAdapter() {
		
	}
	
	@Override
	public int getCount() {
		return specialistList.size();
	}

	@Override
	public Specialist getItem(int position) {
		return specialistList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply the positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		WPCareTeamItemView careTeamItemView;
		// convertView is not reused; every call builds a new row.
		careTeamItemView = WPCareTeamItemView_.build(mContext);
		
		careTeamItemView.bind(getItem(position), null);
		return careTeamItemView;
	}
}
