/*
 * Feeds a list of availability dates to a list view, one WPAvailabilityView per date, and hands
 * each new view the requesting activity so its time-slot clicks can reach it.
 */
package com.bellevio.modules.appointments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.model.Availability;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
class WPAvailabilityAdapter extends BaseAdapter
{

	@RootContext
	Context mContext;
	/**
	 * Must be assigned before the list asks for a count, since getCount reads its size directly.
	 */
	public List<Availability> availabilities;
	WPRequestAppointmentActivity parentActivity = null;

	@Override
	public int getCount() {
		return availabilities.size();
	}

	@Override
	public Availability getItem(int position) {
		return availabilities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable across changes to the list.
		return position;
	}

	@SuppressWarnings("unused")
	@AfterInject
	void initAdapter() {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		WPAvailabilityView availabilityView;

		if (convertView == null) {
			// A new view gets the parent activity before bind, so its slot listeners can reach the
			// activity.
			availabilityView = WPAvailabilityView_.build(mContext);
			availabilityView.parentActivity = this.parentActivity;
			availabilityView.bind(getItem(position));
		} else {
			availabilityView = (WPAvailabilityView) convertView;
		}

		return availabilityView;
	}
}
