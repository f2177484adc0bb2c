/*
 * A row view for a test task that inflates the medication-task layout and, on bind, stores the
 * task and writes its name into the name text view.
 */
package com.bellevio.modules.classes;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.tasks.data.Tasks;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_medication_task)
public class WPTestsTaskView extends RelativeLayout {
	@ViewById
	TextView nameTextView;
	@ViewById
	TextView frequencyTextView;
	
	Context mContext;
	private Tasks mCurrentTask;
	public WPTestsTaskView(Context context) {
		super(context);
		mContext = context;
	}
	/**
	 * renderUI uses the injected views, so bind is only valid once they have been bound.
	 */
	public void bind(Tasks currentTask) {
		mCurrentTask = currentTask;
		renderUI();
	}
	private void renderUI() {
		nameTextView.setText(mCurrentTask.name);
		
	}
}
