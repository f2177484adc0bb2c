/*
 * Renders a flat list of Task rows, some of which are section headers, for a list widget with two
 * view types. Callers append rows in display order with addItem or addSeperator. addSeperator
 * records the new row's index so that getItemViewType can tell headers from items. getView
 * inflates a fresh layout on every call and fills it according to the task's headings text.
 * Measurement rows show a value and unit with a 12-hour reading time, and medication rows show the
 * name, frequency and time. Completed training rows show a Read label, and any other heading shows
 * values and calories.
 */
package com.bellevio.modules.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellevio.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

@SuppressWarnings("deprecation")
public class WPTaskAdapter extends BaseAdapter {

	/**
	 * These view type ids must stay within 0 to getViewTypeCount() - 1, as BaseAdapter requires.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;

	private Context context;
	private LayoutInflater mInflater;
	List<Task> taskList = new ArrayList<Task>();

	/**
	 * Holds the indexes of header rows in taskList; the indexes stay correct only because rows are
	 * appended and never inserted or removed.
	 */
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

	public WPTaskAdapter(Context contextParam) {
		context = contextParam;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return taskList.size();
	}

	public Task getItem(int position) {

		return taskList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void addItem(final Task item) {
		taskList.add(item);
	}

	/**
	 * Appends a header row and records its index; for example, after two items the header lands at
	 * index 2, and position 2 then reports TYPE_SEPARATOR.
	 */
	public void addSeperator(final Task item) {
		taskList.add(item);
		// save separator position
		mSeparatorsSet.add(taskList.size() - 1);
	}

	@Override
	public int getItemViewType(int position) {
		return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// There are two types, items and headers, and list widgets recycle a view only into a row
		// of the same type.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new holder and a newly inflated view are made on every call, and convertView is not
		// reused, so each row starts from its layout defaults.
		ViewHolder holder = new ViewHolder();

		int rowType = getItemViewType(position);
		View view;
		Task currentTask = taskList.get(position);

		switch (rowType) {

			case TYPE_ITEM:
				view = mInflater.inflate(R.layout.activity_listitem_taskview_item, null);
				holder.value1TextView = (TextView) view.findViewById(R.id.value1TextView);
				holder.value2TextView = (TextView) view.findViewById(R.id.value2TextView);
				holder.value3TextView = (TextView) view.findViewById(R.id.value3TextView);
				holder.value4TextView = (TextView) view.findViewById(R.id.value4TextView);
				holder.value5TextView = (TextView) view.findViewById(R.id.value5TextView);
				holder.taskIdTextView = (TextView) view.findViewById(R.id.taskIdTextView);
				holder.tvReadingTime = (TextView) view.findViewById(R.id.tvReadingTime);

				break;
			case TYPE_SEPARATOR:
				view = mInflater.inflate(R.layout.activity_listitem_taskview_separator, null);
				holder.calorieCountTextView = (TextView) view.findViewById(R.id.calorieCountTextView);
				holder.tittleTextView = (TextView) view.findViewById(R.id.tittleTextView);
				break;
			default:
				view = null;
				break;
		}

		view.setTag(holder);

		switch (rowType) {

			case TYPE_ITEM:

				// Null data leaves value1TextView at its layout text; medication rows overwrite it
				// below anyway.
				if (currentTask.data != null) {
					holder.value1TextView.setText(currentTask.data);
				}

				// The headings text picks the row kind through case-insensitive checks, and each
				// heading matches at most one of the three named branches.
				if (currentTask.headings.equalsIgnoreCase("Measurement")) {

					// A value of exactly 0.0 counts as absent and leaves value2 blank; for
					// example, values 72.5 with unit "kg" shows "72.5 kg", and a null unit shows
					// "72.5 ".
					if (currentTask.values != 0.0) {
						String s;
						if (currentTask.unit != null) {
							s = currentTask.unit;
						} else {
							s = "";
						}
						holder.value2TextView.setText(String.valueOf(currentTask.values) + " " + s);
					}

					if (currentTask.readingTime != null && !currentTask.readingTime.isEmpty()) {

						try {

							String _24HourTime = currentTask.readingTime;
							// Converts a 24-hour reading time to 12-hour form, for example "14:05"
							// to "02:05 PM", with the AM/PM text following the default locale;
							// unparseable text is ignored and tvReadingTime keeps its layout
							// visibility.
							SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
							SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
							Date _24HourDt = _24HourSDF.parse(_24HourTime);
							holder.tvReadingTime.setText(_12HourSDF.format(_24HourDt));
							holder.tvReadingTime.setVisibility(View.VISIBLE);

						} catch (Exception e) {
						}
					}
					// Measurement rows clear value3 and set value4 to a single space instead of
					// showing a calorie label.
					holder.value3TextView.setText("");
					holder.value4TextView.setText(" ");

				}

				if (currentTask.headings.equalsIgnoreCase("Medication")) {

					// Medication rows replace the data text with the medication name and show the
					// reading time in value2. tvReadingTime is made invisible but keeps its space,
					// and this happens only when parsing succeeds.
					holder.value1TextView.setText(currentTask.medicationName);
					holder.value5TextView.setVisibility(View.VISIBLE);
					holder.value5TextView.setText(currentTask.frequency);
					if (currentTask.readingTime != null && !currentTask.readingTime.isEmpty()) {
						try {
							String _24HourTime = currentTask.readingTime;
							SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
							SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
							Date _24HourDt = _24HourSDF.parse(_24HourTime);
							holder.value2TextView.setText(_12HourSDF.format(_24HourDt));
							holder.tvReadingTime.setVisibility(View.INVISIBLE);
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}

				}

				// Status is checked only for training rows; any other status leaves value2 at its
				// layout text.
				if (currentTask.headings.equalsIgnoreCase("Training")
						&& currentTask.status.equalsIgnoreCase("Completed")) {
					holder.value2TextView.setText("Read");

				}

				// Any other heading shows values in value3 and calories in value2. A calorie count
				// of exactly 0.0 clears both value2 and the Calories label.
				if (!(currentTask.headings.equalsIgnoreCase("Measurement")
						|| currentTask.headings.equalsIgnoreCase("Medication") || currentTask.headings
							.equalsIgnoreCase("Training"))) {

					if (currentTask.values != 0.0) {
						holder.value3TextView.setText(String.valueOf(currentTask.values));
					}

					if (currentTask.calories != 0.0) {
						holder.value2TextView.setText(String.valueOf(currentTask.calories));
						holder.value4TextView.setText("Calories");
					}
					else {
						holder.value2TextView.setText("");
						holder.value4TextView.setText("");
					}

				}

				holder.taskIdTextView.setText(String.valueOf(currentTask.taskId));
				break;

			case TYPE_SEPARATOR:

				holder.calorieCountTextView = (TextView) view.findViewById(R.id.calorieCountTextView);
				holder.tittleTextView = (TextView) view.findViewById(R.id.tittleTextView);

				holder.tittleTextView.setText(currentTask.headings);
				// A zero total is shown as blank rather than "0.0".
				if (currentTask.totalCalories != 0.0) {
					holder.calorieCountTextView.setText(String.valueOf(currentTask.totalCalories));
				}
				else{
					holder.calorieCountTextView.setText("");	
				}
				break;

			default:
				break;
		}

		return view;
	}

}
