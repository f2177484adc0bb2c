/*
 * Shows a patient's measurement tasks for one date in a collapsible panel and attaches each task's
 * recorded readings to it. onCreateView must run before binding, since rendering uses the views it
 * finds. Tasks come through bindFragment(List<Tasks>, ...) and readings through
 * bindFragment(List<TaskResponse>), in either order. Rendering the tasks merges readings already
 * stored, and binding readings merges them into tasks already stored. Tapping a row opens
 * WPMeasurementDetailsActivity_ with the task's fields, and tapping the header toggles the body.
 */
package com.bellevio.modules.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.tasks.data.Tasks;
import com.bellevio.modules.tasks.tests.WPMeasurementDetailsActivity_;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WPMeasurementTaskFragment extends Fragment {
	private Context context;
	private WPBaseTaskAdapter wpTaskAdapter;
	private ScrollView parentScrollView;
	public RelativeLayout rl_pageHeader;
	private RelativeLayout rl_pageBody,rloLoaderWrapper;

	private LinearListView llvTasks;

	private WPTaskActivity baseActivity;
	private Long patientId;
	private String date;

	List<Tasks> measurementTaskList = new ArrayList<Tasks>();
	List<TaskResponse> measurementTaskResponseList = new ArrayList<TaskResponse>();
	

	private void addTasks() {
		llvTasks.setAdapter(wpTaskAdapter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

	Bundle savedInstanceState) {

		// Inflating the layout
		View v = inflater.inflate(
				R.layout.fragment_measurement_task, container, false);
		context = getActivity().getApplicationContext();
		rl_pageHeader = (RelativeLayout) v.findViewById(R.id.rl_pageHeader);
		rl_pageBody = (RelativeLayout) v.findViewById(R.id.rl_pageBody);
		llvTasks = (LinearListView) v.findViewById(R.id.llvTasks);
		rloLoaderWrapper = (RelativeLayout) v.findViewById(R.id.rloPictureWrapper);
		return v;

	}

	

	/**
	 * Creates a new adapter over the task list each time, hides the loader, merges any stored
	 * readings, then wires clicks.
	 */
	void renderTasks() {

		wpTaskAdapter = new WPBaseTaskAdapter(context,measurementTaskList,"MEASUREMENT");
		addTasks();
		
		rloLoaderWrapper.setVisibility(View.GONE);
		
		if (measurementTaskResponseList != null && measurementTaskResponseList.size()>0)
		{
			renderTaskResponses();	
		}

		// The host must be a WPTaskActivity, or this cast throws ClassCastException.
		baseActivity=(WPTaskActivity)getActivity();
		parentScrollView=baseActivity.svTaskGroupWrapper;
		bindControls();

	}

	/**
	 * Reverses the given list in place and keeps the same object, so the caller's list ends up
	 * reversed as well; an empty list leaves the panel unrendered.
	 */
	public void bindFragment(List<Tasks> taskList,long patientId,String date) {
		this.patientId=patientId;
		this.date=date;
		Collections.reverse(taskList);
		this.measurementTaskList=taskList;

		if (this.measurementTaskList != null && this.measurementTaskList.size() > 0) {
			renderTasks();
		}
	}
	
	
	

	/**
	 * Replaces the stored readings. The merge is skipped while no tasks are stored, and
	 * renderTasks applies it later.
	 */
	public void bindFragment(List<TaskResponse> responseList) {
		this.measurementTaskResponseList = responseList;
		if (measurementTaskList != null && measurementTaskList.size()>0)
		{
			renderTaskResponses();	
		}
	}
	
	private void renderTaskResponses() {
		wpTaskAdapter.taskList=updateWithResponse(measurementTaskList,measurementTaskResponseList);
		wpTaskAdapter.notifyDataSetChanged();
		
}
	
	/**
	 * Each task gets a fresh list of the readings whose taskId matches its id, and each matched
	 * reading takes the task's unit, overwriting its own. A reading with no matching task is left
	 * out of every list.
	 */
	private List<Tasks> updateWithResponse(List<Tasks> measurementTaskList, List<TaskResponse> measurementTaskResponseList) {
		for (Tasks task : measurementTaskList) {
			List<TaskResponse> mappedResponses = new ArrayList<TaskResponse>();
			for (TaskResponse taskResponse : measurementTaskResponseList)
			if (task.id == taskResponse.taskId) {
				taskResponse.unit = task.unit;
				mappedResponses.add(taskResponse);
			}
			task.responseList = mappedResponses;
		}
		return measurementTaskList;
	}
	
	
	
	/**
	 * Sends the task's fields as extras, with groupCodes under the key "code"; date and patientId
	 * come from the last bindFragment call with tasks.
	 */
	private void callMesurementActivity(Tasks task) {

		
		Intent intent = new Intent(context,WPMeasurementDetailsActivity_.class);
		intent.putExtra("duration", task.duration);
		intent.putExtra("dosageForm", task.dosageForm);
		intent.putExtra("route", task.route);
		intent.putExtra("frequency", task.frequency);
		intent.putExtra("units", task.unit);
		intent.putExtra("medicationName", task.medicationName);
		intent.putExtra("notes", task.notes);
		intent.putExtra("startDate", task.startDate);
		intent.putExtra("taskType", task.type);
		intent.putExtra("taskId", task.id);
		intent.putExtra("name", task.name);
		intent.putExtra("code", task.groupCodes);
		intent.putExtra("date",date);
		intent.putExtra("patientId",patientId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
		
	}

	/**
	 * Closing always works, but opening needs at least one task.
	 */
	void togglePanel() {
		if (rl_pageBody.getVisibility() == View.VISIBLE) {
			rl_pageBody.setVisibility(View.GONE);
		} else {
			if(measurementTaskList!=null && measurementTaskList.size()>0)
			{
				rl_pageBody.setVisibility(View.VISIBLE);	
			}	
		}
	}

	/**
	 * Shows the body even when there are no tasks, unlike togglePanel; expand and collapse both
	 * hide the loader.
	 */
	public void expand() {
		rloLoaderWrapper.setVisibility(View.GONE);
		rl_pageBody.setVisibility(View.VISIBLE);
	}

	public void collapse() {
		rloLoaderWrapper.setVisibility(View.GONE);
		rl_pageBody.setVisibility(View.GONE);
	}


	void bindControls() {

		LinearListView.OnItemClickListener mListener = new LinearListView.OnItemClickListener() {
			@Override
			public void onItemClick(LinearListView parent, View view,
					int position, long id) {

				
				// get the measurement task from selected position
				Tasks measurementTask = measurementTaskList.get(position);
				// The row position indexes measurementTaskList, the same list object the adapter
				// holds.
				callMesurementActivity(measurementTask);
			}
		};

		llvTasks.setOnItemClickListener(mListener);
		
		rl_pageHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePanel();
			}

		
		});

	}

}
