/*
 * Activity that reads task details and a comma-separated list of group codes from its launching
 * Intent and shows one pager page per code. showView runs after views are bound: it parses the
 * codes, packs the task fields into a JSONObject shared by every page, and sets the header.
 * OptionPagerAdapter creates a WPFoodItemFragment for each position from the code at that position
 * and the shared JSON. The back button opens the task list on the FOOD panel for the same date.
 */
package com.bellevio.modules.tasks.food;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.tasks.WPTaskActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_food)
public class WPFoodActivity extends FragmentActivity {

	@ViewById
	ViewPager viewPager;
	String[] groupCodes = null;

	@ViewById
	TextView tv_pageHeader;
	long taskId;
	private Long tenantId;
	long patientId;
	String taskName;
	String date;
	JSONObject sourceTask = null;

	@AfterViews
	void showView() {
		Bundle bundle = getIntent().getExtras();
		// Bundle.getLong yields 0 and getString yields null for a missing key, so absent extras
		// become 0 or null rather than failing.
		taskId = bundle.getLong("taskId");
		tenantId = bundle.getLong("tenantId");
		patientId = bundle.getLong("patientId");
		taskName = bundle.getString("taskName");
		date = bundle.getString("date");
		String groupCodesStr = bundle.getString("groupCodes");

		// A trailing comma is dropped before splitting, e.g. "A,B," becomes "A,B" and splits into
		// two codes; a lone "," becomes "" and splits into one empty code.
		if (groupCodesStr != null && !groupCodesStr.isEmpty()) {
			boolean endsWithComma = groupCodesStr.endsWith(",");
			if (endsWithComma) {
				String groupCodesSubstring = groupCodesStr.substring(0, groupCodesStr.length() - 1);
				groupCodesStr = groupCodesSubstring;
			}
			groupCodes = groupCodesStr.split(",");
		}

		try {
			// If a JSONException occurs, it is printed and sourceTask keeps only the fields added
			// before it.
			sourceTask = new JSONObject();
			sourceTask.accumulate("taskId", taskId);
			sourceTask.accumulate("tenantId", tenantId);
			sourceTask.accumulate("patientId", patientId);
			sourceTask.accumulate("taskName", taskName);
			sourceTask.accumulate("date", date);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		tv_pageHeader.setText(taskName);

		// The adapter is set only when at least one code exists; otherwise the pager stays empty.
		if (groupCodes != null && groupCodes.length > 0) {
			viewPager.setAdapter(new OptionPagerAdapter(getSupportFragmentManager(), groupCodes, sourceTask));
		}
	}

	// when back button click // redirect page to TaskList
	@Click(R.id.imgvBack)
	void backButton() {
		// This activity is not finished here, so it remains on the back stack under the task list.
		Intent intent = new Intent(getApplicationContext(), WPTaskActivity_.class);
		intent.putExtra("defaultPanelKey", "FOOD");
		intent.putExtra("date", date);
		intent.putExtra("isReturnFromActivity", true);
		startActivity(intent);
	}

	/**
	 * OptionPage adapter class
	 */
	private class OptionPagerAdapter extends FragmentPagerAdapter {
		private String[] groupCodes = new String[0];
		private JSONObject sourceTask = null;

		public OptionPagerAdapter(FragmentManager fm, String[] groupCodes, JSONObject sourceTask) {
			super(fm);
			this.groupCodes = groupCodes;
			this.sourceTask = sourceTask;
		}

		@Override
		public Fragment getItem(int pos) {
			// Positions are zero-based, so page 0 gets the title "Option 1" and groupCodes[0].
			return WPFoodItemFragment.newInstance("Option " + (pos + 1), groupCodes[pos], this.sourceTask);
		}

		@Override
		public int getCount() {
			return groupCodes.length;
		}

	}

}
