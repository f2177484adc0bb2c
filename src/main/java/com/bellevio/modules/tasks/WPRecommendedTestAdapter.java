/*
 * Adapts a list of ServiceTest items for a list widget, with one WPRecommendedTestView row per
 * item. The owner passes the list and a date to the constructor and sets parentFragment
 * afterwards. getView copies both values onto each row before binding its item, so a
 * parentFragment set later reaches only rows rendered after that point.
 */
package com.bellevio.modules.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.tests.WPRecommendedTestView;
import com.bellevio.modules.tasks.tests.WPRecommendedTestView_;

import java.util.ArrayList;
import java.util.List;

public class WPRecommendedTestAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	public WPRecommendedTestFragment parentFragment;
	private String date;
	/**
	 * The constructor replaces this with the caller's list reference, so addItem also appends to
	 * the caller's list.
	 */
	List<ServiceTest> testList = new ArrayList<ServiceTest>();

	public WPRecommendedTestAdapter(Context contextParam, List<ServiceTest> testList, String date) {
		context = contextParam;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.testList = testList;
		this.date = date;

	}

	@Override
	public int getCount() {
		return testList.size();
	}

	@Override
	public ServiceTest getItem(int position) {
		return testList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItem(final ServiceTest item) {
		testList.add(item);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View taskView = new View(context);
		WPRecommendedTestView viewController;
		// A recycled row is reused when the list widget passes one; the cast relies on every row
		// having come from this adapter.
		if (convertView == null) {
			viewController = WPRecommendedTestView_.build(context);
		} else {
			viewController = (WPRecommendedTestView) convertView;
		}
		// These are copied on every call, for new and recycled rows alike, so each row has them
		// before bind runs.
		viewController.parentFragment = parentFragment;
		viewController.date = date;
		viewController.bind(getItem(position));
		taskView = viewController;
		return taskView;

	}

}
