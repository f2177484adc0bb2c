/*
 * Displays one TaskResponse as a row with the option name and either food or exercise figures.
 * Callers set tag before calling bind, because bind stores the response and renders at once. Any
 * tag other than FOOD, compared case-insensitively, shows the exercise figures.
 */
package com.bellevio.modules.tasks;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_base_task_response)
public class WPTaskResponseView extends RelativeLayout {

	Context context;

	@ViewById
	RelativeLayout rloPictureWrapper;

	@ViewById
	TextView tvName;

	@ViewById
	TextView tvCalorieCount;
	
	@ViewById
	TextView tvServingSize;
	
	@ViewById
	TextView tvTimeTaken;

	/**
	 * The default is FOOD, so a view bound without setting a tag shows consumed calories and
	 * serving size.
	 */
	public String tag = "FOOD";

	private TaskResponse currentTaskResponse;

	public WPTaskResponseView(Context context) {
		super(context);
		this.context = context;
	}

	public void bind(TaskResponse currentTaskResponse) {

		this.currentTaskResponse = currentTaskResponse;

		renderUI();
	}

	void renderUI() {
		try {

			if (currentTaskResponse.taskOptionName != null) {
				tvName.setText(currentTaskResponse.taskOptionName);
			} else {
				tvName.setText("");
			}
			// Each branch makes only its own extra view visible, either serving size or time
			// taken; the other view keeps its layout visibility.
			if("FOOD".equalsIgnoreCase(tag))
			{
				tvCalorieCount.setText(String.valueOf(currentTaskResponse.consumedCalorie +" Cal"));
				tvServingSize.setVisibility(View.VISIBLE);
				tvServingSize.setText(String.valueOf(currentTaskResponse.servingSize + 
						" " + currentTaskResponse.servingUnit));
				
			}
			
			else{
				tvCalorieCount.setText(String.valueOf(currentTaskResponse.burntCalorie +" Cal"));
				tvTimeTaken.setVisibility(View.VISIBLE);
				tvTimeTaken.setText(String.valueOf(currentTaskResponse.time +" mins"));
				
			}

		} catch (Exception e) {
			// Any exception while filling the views is printed, and the row keeps whatever was set
			// before the failure.
			e.printStackTrace();
		}

	}
}
