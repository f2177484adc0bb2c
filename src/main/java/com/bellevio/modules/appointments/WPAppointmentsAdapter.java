package com.bellevio.modules.appointments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.Appointment;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over appointments, one WPAppointmentView per appointment. caller is handed to each row
 * as its callerActivity; "TASK" gives the compact My Day row without menu and heading.
 */
public class WPAppointmentsAdapter extends BaseAdapter {

	List<Appointment> appointmentList = new ArrayList<Appointment>();
	Context mContext;

	/**
	 * Set after construction; null shows the full row with its menu.
	 */
	public String caller;

	/**
	 * Keeps the caller's list by reference.
	 */
	public WPAppointmentsAdapter(Context context, List<Appointment> appointments) {
		this.mContext = context;
		this.appointmentList = appointments;
	}

	@Override
	public int getCount() {
		return appointmentList.size();
	}

	@Override
	public Appointment getItem(int position) {
		return appointmentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable when the list changes.
		return position;
	}

	/**
	 * Builds a new row for every call: bind only ever shows the heading, so a reused row could keep
	 * a heading it should not have. callerActivity is set before bind, which reads it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WPAppointmentView appointmentView = WPAppointmentView_.build(mContext);
		appointmentView.callerActivity = caller;
		appointmentView.bind(getItem(position));
		return appointmentView;
	}
}
