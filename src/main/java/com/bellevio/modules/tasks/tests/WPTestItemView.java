/*
 * A LinearLayout row whose bind method shows one TestNames entry's name in testNameTextView.
 */
package com.bellevio.modules.tasks.tests;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.tasks.data.TestNames;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.activity_itemdetail_testview)
public class WPTestItemView extends LinearLayout {
	@ViewById(R.id.testNameTextView)
	TextView testNameTextView;


	public WPTestItemView(Context context) {
		super(context);
	}
	/**
	 * The text view is filled only after inflation, so bind must not be called on a view that has
	 * not been inflated yet.
	 */
	public void bind(TestNames testNames){		
		testNameTextView.setText(testNames.name);

	}
}
