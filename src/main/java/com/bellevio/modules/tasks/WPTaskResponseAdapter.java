/*
 * Supplies rows for a list of TaskResponse entries and picks the row view by a tag fixed at
 * construction. FOOD and EXERCISE share WPTaskResponseView, MEASUREMENT uses
 * WPMeasurementResponseView and MEDICATION uses WPMedicationResponseView. One adapter instance
 * always uses one tag, so every recycled row has the same class, which is what lets getView cast
 * convertView directly.
 */
package com.bellevio.modules.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.medication.WPMedicationResponseView;
import com.bellevio.modules.tasks.medication.WPMedicationResponseView_;

import java.util.ArrayList;
import java.util.List;

public class WPTaskResponseAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;

	/**
	 * After construction this holds the caller's list reference, so addItem appends to the
	 * caller's list.
	 */
	List<TaskResponse> taskResponseList = new ArrayList<TaskResponse>();
	private String tag;

	public WPTaskResponseAdapter(Context contextParam, List<TaskResponse> taskResponseList, String tag) {
		context = contextParam;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.taskResponseList = taskResponseList;
		this.tag = tag;

	}

	public int getCount() {
		return taskResponseList.size();
	}

	public TaskResponse getItem(int position) {
		return taskResponseList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void addItem(final TaskResponse item) {
		taskResponseList.add(item);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This empty View is returned when the tag, compared case-insensitively, matches none of
		// the branches below.
		View taskResponseView = new View(context);

		if (tag.equalsIgnoreCase("FOOD") || tag.equalsIgnoreCase("EXERCISE")) {

			WPTaskResponseView viewController;

			if (convertView == null) {
				viewController = WPTaskResponseView_.build(context);
			} else {

				viewController = (WPTaskResponseView) convertView;
			}
			
			// The view's tag decides whether consumed calories with serving size or burnt calories
			// with minutes are shown. It is set before bind because bind renders immediately.
			viewController.tag =  tag; 
			viewController.bind(getItem(position));
			taskResponseView = viewController;
		}

		else if (tag.equalsIgnoreCase("MEASUREMENT")) {

			WPMeasurementResponseView viewController;

			if (convertView == null) {
				viewController = WPMeasurementResponseView_.build(context);
			} else {

				viewController = (WPMeasurementResponseView) convertView;
			}

			viewController.bind(getItem(position));

			taskResponseView = viewController;
		}
		
		else if (tag.equalsIgnoreCase("MEDICATION")) {

			WPMedicationResponseView viewController;

			if (convertView == null) {
				viewController = WPMedicationResponseView_.build(context);
			} else {

				viewController = (WPMedicationResponseView) convertView;
			}

			viewController.bind(getItem(position));

			taskResponseView = viewController;
		}

		return taskResponseView;
	}

	public void updateTaskView(List<TaskResponse> dietTaskResponseList) {

	}

}
