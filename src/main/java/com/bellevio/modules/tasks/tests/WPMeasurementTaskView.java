/*
 * A list-row view for one measurement task. It shows the task name, a target-range line built from
 * minValue, maxValue and the unit, an optional comment, and past responses in a LinearListView
 * through WPTaskResponseAdapter. bind stores the task and renders it. Its @ViewById fields are
 * filled by WPMeasurementTaskView_ after inflation, so bind must run on a view that has already
 * been inflated. Tapping the chart icon opens WPProgressActivity_ for this biomarker with the
 * patient id from preferences.
 */
package com.bellevio.modules.tasks.tests;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.progress.WPProgressActivity_;
import com.bellevio.modules.tasks.TaskResponse;
import com.bellevio.modules.tasks.WPTaskResponseAdapter;
import com.bellevio.modules.tasks.data.Tasks;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.view_measurement_task)
public class WPMeasurementTaskView extends RelativeLayout {

	/**
	 * Kept so the adapter can be created and activities started from this view.
	 */
	Context context;

	// Adapter

	private WPTaskResponseAdapter wpTaskResponseAdapter;

	// Input

	private Tasks currentTask;

	/**
	 * Set only when the chart is tapped. If the preference is empty, the previous value is sent,
	 * which is null the first time.
	 */
	private Long patientId;

	// Views

	@ViewById
	RelativeLayout rlResponseWrapper;	
	@ViewById
	ImageView chartImageView;
	@ViewById
	RelativeLayout refrenceWrapper;
	@ViewById
	LinearListView llvResponses;
	@ViewById
	TextView refrenceTextView;
	@ViewById
	LinearLayout loCommentWrapper;
	@ViewById
	TextView tvName;
	@ViewById
	TextView tvComment;

	// Services

	@Pref
	BelleVioPreferences_ protocolPreferences;

	// Constructors

	public WPMeasurementTaskView(Context context) {
		super(context);

		this.context = context;
	}
	public void bind(Tasks task) {

		this.currentTask = task;

		renderUI();
	}

	void renderUI() {

		// Any exception during rendering is printed, and the rest of the render is skipped.
		try {
			boolean isMaxValueInt=false;
			boolean isMinValueInt=false;

			if (currentTask.name != null )tvName.setText(currentTask.name);

			// No space goes before the unit. A unit of "kg" gives "Target Range(kg): ", and with
			// no unit the text is "Target Range: ".
			String tarGetRangeStr="Target Range";

			if(currentTask.unit !=null && !currentTask.unit.isEmpty()){
				tarGetRangeStr=tarGetRangeStr+"("+currentTask.unit+")"+": ";
			}else{
				tarGetRangeStr=tarGetRangeStr+": ";
			}

			// A bound of 0 counts as unset, so the range row appears only when at least one bound
			// is nonzero.
			if(currentTask.minValue !=0 || currentTask.maxValue !=0){
				refrenceTextView.setVisibility(View.VISIBLE);
				refrenceWrapper.setVisibility(View.VISIBLE);
				// Whole numbers are printed without ".0", so 120.0 shows as "120". Infinity is
				// excluded because Math.floor returns infinity unchanged and would pass the
				// equality test.
				if(currentTask.maxValue == Math.floor(currentTask.maxValue) && !Double.isInfinite(currentTask.maxValue))
					isMaxValueInt=true;
				if(currentTask.minValue == Math.floor(currentTask.minValue) && !Double.isInfinite(currentTask.minValue))
					isMinValueInt=true;
				// Only a maximum is set. A max of 140.0 shows "Target Range: 140", and 5.5 shows
				// "Target Range: 5.5".
				if(currentTask.minValue==0){

					if(isMaxValueInt){

						refrenceTextView.setText(tarGetRangeStr + (int)currentTask.maxValue);	

					}else{
						refrenceTextView.setText(tarGetRangeStr + currentTask.maxValue); 

					}
				}
				else if(currentTask.maxValue ==0){
					if(isMinValueInt){
						refrenceTextView.setText(tarGetRangeStr + (int)currentTask.minValue);

					}else{
						refrenceTextView.setText(tarGetRangeStr + currentTask.minValue);

					}
				}else{

					// Both bounds are set, and each is formatted on its own. A min of 70.0 and a
					// max of 99.5 gives "70 - 99.5".
					if(isMaxValueInt && isMinValueInt){
						refrenceTextView.setText(tarGetRangeStr + (int)currentTask.minValue + " - " + (int)currentTask.maxValue);
					}else if (isMaxValueInt){
						refrenceTextView.setText(tarGetRangeStr + currentTask.minValue + " - " + (int)currentTask.maxValue);
					}else if (isMinValueInt){
						refrenceTextView.setText(tarGetRangeStr + (int)currentTask.minValue + " - " + currentTask.maxValue);
					}else{
						refrenceTextView.setText(tarGetRangeStr + currentTask.minValue + " - " + currentTask.maxValue);
					}
				}

			}
			if (currentTask.comment != null && !currentTask.comment.isEmpty()){
				loCommentWrapper.setVisibility(View.VISIBLE);
				tvComment.setText(currentTask.comment);
			}

			// A new adapter is built on each render, and only when the task has at least one
			// response. With none, the responses wrapper keeps its layout visibility.
			if(currentTask.responseList!=null && currentTask.responseList.size()>0){ 

				wpTaskResponseAdapter=new WPTaskResponseAdapter(context,currentTask.responseList,"MEASUREMENT");
				addResponses();
			}

		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	private void addResponses(){
		LinearListView.OnItemClickListener mListener = new LinearListView.OnItemClickListener()
		{
			@Override
			public void onItemClick(LinearListView parent, View view, int position, long id)
			{
				@SuppressWarnings("unused")
				TaskResponse taskResponse = currentTask.responseList.get(position);
			}
		};

		// The wrapper is shown here because renderUI calls addResponses only when there are
		// responses.
		rlResponseWrapper.setVisibility(View.VISIBLE);

		llvResponses.setAdapter(wpTaskResponseAdapter);
		llvResponses.setOnItemClickListener(mListener);
	}
	/**
	 * Opens the progress detail screen for this task's biomarker, using the task name as the key.
	 */
	@Click(R.id.chartImageView)
	void imageClickView(){
		String biomarkerName=currentTask.name;
		Intent intent=new Intent(context,WPProgressActivity_.class);
		intent.putExtra("selectedBiomarkerName", biomarkerName);
		intent.putExtra("viewType", "DetailView");
		String patientIdStr=protocolPreferences.userId().get();
		if(patientIdStr!=null && !patientIdStr.isEmpty())
			patientId=Long.valueOf(patientIdStr);
		intent.putExtra("patientId", patientId);
		// Starting an activity from a plain Context rather than an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);	

	}	
}
