/*
 * Displays one task response as a reading with its unit and, when present, the time it was taken.
 */
package com.bellevio.modules.tasks;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_measurement_task_response)
public class WPMeasurementResponseView extends RelativeLayout {
	@ViewById
	TextView tvReading;
	@ViewById
	TextView tvTimeTaken;
	Context context;

	private TaskResponse currentTaskResponse;	

	public WPMeasurementResponseView(Context context) {
		super(context);
		this.context = context;
	}

	public void bind(TaskResponse currentTaskResponse) {
		this.currentTaskResponse = currentTaskResponse;
		renderUI();
	}

	void renderUI() {
		try {
			String r = "";
			// A null or empty unit gives no suffix. A value of 120 with unit "mmHg" shows "120
			// mmHg", while with no unit the text ends in a trailing space.
			if (this.currentTaskResponse.unit != null
					&& !(this.currentTaskResponse.unit.isEmpty())) {
				r = currentTaskResponse.unit;
			} else {
				r = "";
			}
			tvReading.setText(String.valueOf(currentTaskResponse.userRespondedValue) + " " + r);

			// With no reading time, the time view keeps whatever text it already had.
			if (currentTaskResponse.readingTime != null
					&& !currentTaskResponse.readingTime.isEmpty()) {
				tvTimeTaken.setText (String.valueOf(currentTaskResponse.readingTime));
			}

		} catch (Exception e) {
			// Any exception, such as one from a null response passed to bind, is printed and stops
			// the remaining updates.
			e.printStackTrace();
		}
	}
}
