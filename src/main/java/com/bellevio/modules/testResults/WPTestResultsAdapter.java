/*
 * Feeds TestResult rows to the test results ListView, keeping the list it was given rather than a
 * copy and building a new WPTestResultsItemView for each row.
 */
package com.bellevio.modules.testResults;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.TestResult;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class WPTestResultsAdapter extends BaseAdapter{

	List<TestResult> testResultList = new ArrayList<TestResult>();
	Context context;

	protected WPTestResultsActivity parentActivity;

	public WPTestResultsAdapter(List<TestResult> testResultList,
			Context context)  {
		this.testResultList = testResultList;

		this.context = context;
	}


	@Override
	public int getCount() {
		return testResultList.size();
	}

	@Override
	public TestResult getItem(int position) {
		return testResultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates and binds a fresh row; a ParseException
        // from bind is printed and the partly bound row is still returned.
        WPTestResultsItemView testResultItemView = WPTestResultsItemView_.build(context);
        try {
			testResultItemView.bind(getItem(position));
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return testResultItemView;

    }
}
