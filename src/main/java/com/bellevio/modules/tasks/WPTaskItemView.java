/*
 * Displays one Task as a row with its heading, data, id and calorie count, using views that
 * AndroidAnnotations injects from the @EViewGroup layout. bind writes straight to the injected
 * TextViews, so it may only be called after that injection.
 */
package com.bellevio.modules.tasks;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.activity_listitem_taskview_separator)
public class WPTaskItemView extends LinearLayout {

	@ViewById(R.id.tittleTextView)
	TextView tittleTextView;

	@ViewById(R.id.value1TextView)
	TextView value1TextView;

	@ViewById(R.id.value2TextView)
	TextView value2TextView;

	@ViewById(R.id.taskIdTextView)
	TextView taskIdTextView;

	public WPTaskItemView(Context context) {
		super(context);
	}

	public void bind(Task calorieDisplay) {
		
		tittleTextView.setText(calorieDisplay.headings);
		value1TextView.setText(calorieDisplay.data);
		taskIdTextView.setText(String.valueOf(calorieDisplay.taskId));
		
		// Zero calories show as blank instead of "0.0"; 250.0 shows "250.0".
		if (calorieDisplay.calories != 0.0) {
			value2TextView.setText(String.valueOf(calorieDisplay.calories));
		}
		else{
			value2TextView.setText("");		
		}
	}
}
