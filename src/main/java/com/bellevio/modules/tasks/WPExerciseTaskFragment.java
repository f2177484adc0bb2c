/*
 * Shows a patient's exercise tasks for one date in a collapsible panel, merges logged responses
 * into them and reports the summed calories to the hosting WPTaskActivity. onCreateView must run
 * first, because the rendering methods use the views it looks up. The task list and the response
 * list arrive through two bindFragment overloads, in either order. Whichever call finds both
 * present builds or refreshes the WPBaseTaskAdapter. Tapping a row opens WPAddExerciseActivity_
 * for that task, and tapping the header shows or hides the body.
 */
package com.bellevio.modules.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.tasks.data.Tasks;
import com.bellevio.modules.tasks.excercise.WPAddExerciseActivity_;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WPExerciseTaskFragment extends Fragment {
	private Context context;
	WPBaseTaskAdapter wpTaskAdapter;
	private ScrollView parentScrollView;
	private RelativeLayout rl_pageHeader,rl_pageBody,rloLoaderWrapper;

	private LinearListView llvTasks;
	private TextView tvHeading,tvNetEnergy,tvComment;
	private Button btnSubmit;
	private WPTaskActivity baseActivity;
	private Long patientId;
	private String date;
	private LinearLayout loCommentWrapper;

	
	List<Tasks> exerciseTaskList = new ArrayList<Tasks>();
	List<TaskResponse> exerciseTaskResponseList = new ArrayList<TaskResponse>();
	
	

	private void addTasks() {
		llvTasks.setAdapter(wpTaskAdapter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

	Bundle savedInstanceState) {

		// Inflating the layout
		View v = inflater.inflate(R.layout.fragment_exercise_task, container, false);
		// The application context is handed to the adapter and used for the exercise Intent.
		context = getActivity().getApplicationContext(); 
		rl_pageHeader=(RelativeLayout)v.findViewById(R.id.rl_pageHeader);
		rl_pageBody=(RelativeLayout)v.findViewById(R.id.rl_pageBody);
		llvTasks = (LinearListView) v.findViewById(R.id.llvTasks);
		loCommentWrapper =(LinearLayout) v.findViewById(R.id.loCommentWrapper);
		tvComment= (TextView) v.findViewById(R.id.tvComment);
		tvNetEnergy = (TextView) v.findViewById(R.id.tvNetEnergy);
		rloLoaderWrapper = (RelativeLayout) v.findViewById(R.id.rloPictureWrapper);
		
		return v;

	}

	
	
	
	/**
	 * Adds burntCalorie over all stored responses, including any not matched to a task, then shows
	 * the total and passes it to the activity. For responses of 120.5 and 80.0 the text is "200.5
	 * Cal"; with no responses it is "0.0 Cal".
	 */
	public void ComputeNetEnergy()
	{
		Double netCalory =0.0;
		Double caloryBurnt =0.0;
		for (TaskResponse tr : exerciseTaskResponseList) {
			netCalory +=tr.burntCalorie;
		}
		String netEnergy = netCalory+" Cal";
		tvNetEnergy.setText(netEnergy);
		// baseActivity must already be set here, and renderTasks assigns it before any call path
		// reaches this line.
		baseActivity.updateExerciseCalory(netCalory);
	}
	
	
	
	/**
	 * Reverses the caller's list in place and keeps that same object, so the caller sees the
	 * reversed order too. Only a non-empty list is rendered, and rendering also merges any
	 * responses that arrived earlier.
	 */
	public void bindFragment(List<Tasks> taskList,Long patientId,String date) {

		this.patientId=patientId;
		this.date=date;
		Collections.reverse(taskList);
		this.exerciseTaskList=taskList;

		if (this.exerciseTaskList != null && this.exerciseTaskList.size() > 0) {
			renderTasks();

		}
	}
	
	/**
	 * Builds a new adapter over the task list and hides the loader. It then attaches the adapter,
	 * merges stored responses, shows the first task's comment and wires the click handlers; each
	 * non-empty task bind replaces the adapter.
	 */
	void renderTasks() {
		
		wpTaskAdapter = new WPBaseTaskAdapter(context,exerciseTaskList,"EXERCISE");
		wpTaskAdapter.parentExerciseFragment = this;
		
		rloLoaderWrapper.setVisibility(View.GONE);

		addTasks();
		// Assigned before renderTaskResponses, because ComputeNetEnergy reports the total through
		// baseActivity.
		baseActivity=(WPTaskActivity)getActivity();
		if (exerciseTaskResponseList != null && exerciseTaskResponseList.size()>0)
		{
			renderTaskResponses();	
		}
		
		// The list is non-empty here, so index 0 exists; after the reversal it is the last task
		// the caller passed. In this class the comment wrapper is only ever made visible.
		Tasks anyTask = exerciseTaskList.get(0);
		if(anyTask.comment!=null && !anyTask.comment.isEmpty())
		{
			loCommentWrapper.setVisibility(View.VISIBLE);
			tvComment.setText(anyTask.comment);	
		}
		
		baseActivity=(WPTaskActivity)getActivity();
		parentScrollView=baseActivity.svTaskGroupWrapper;
		bindControls();

	}

	/**
	 * Stores the responses and merges them only once a non-empty task list exists, which means
	 * renderTasks has already built the adapter.
	 */
	public void bindFragment(List<TaskResponse> responseList,long patientId,String date) {
		this.patientId=patientId;
		this.date=date;
		this.exerciseTaskResponseList = responseList;
		if(exerciseTaskList!=null && exerciseTaskList.size()>0)
		{
			renderTaskResponses();	
		}
	}
	
	
	private void renderTaskResponses() {
			// updateWithResponse fills each task in place and returns the same list, so the
			// adapter keeps that list when it redraws.
			wpTaskAdapter.taskList=updateWithResponse(exerciseTaskList,exerciseTaskResponseList);
			wpTaskAdapter.notifyDataSetChanged();
			ComputeNetEnergy();

	}
	/**
	 * For each task, collects the responses whose taskId matches its id into a new list that
	 * replaces its old responseList. With tasks 3 and 5 and responses for 3, 3 and 7, task 3 gets
	 * two, task 5 gets an empty list and the response for 7 is attached to none.
	 */
	private List<Tasks> updateWithResponse(List<Tasks> exerciseTaskList,List<TaskResponse> exerciseTaskResponseList) {
		for (Tasks task : exerciseTaskList) {
				List<TaskResponse> mappedResponses = new ArrayList<TaskResponse>();
			for(TaskResponse taskResponse: exerciseTaskResponseList)
				if (task.id == taskResponse.taskId) {
					mappedResponses.add(taskResponse);
				}
				task.responseList = mappedResponses;
		}
		return exerciseTaskList;
	}
	
	
	public void callExerciseActivity(Tasks task)
	{
			Intent intent = new Intent(context, WPAddExerciseActivity_.class);
			intent.putExtra("taskName",task.name);
			intent.putExtra("taskId",task.id);
			// tenantId falls back to taskManagerGroupId only when vendorId is null.
			intent.putExtra("tenantId",(task.vendorId!=null)?task.vendorId:task.taskManagerGroupId);
			intent.putExtra("groupCodes",task.groupCodes);	
			intent.putExtra("date",date);
			intent.putExtra("patientId",patientId);
			
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		
	}
	
	/**
	 * Hides an open body, but opens a closed one only when there are tasks, so an empty section
	 * stays shut; expand shows the body without that check.
	 */
	void togglePanel() {
		if(rl_pageBody.getVisibility()==View.VISIBLE)
		{
			rl_pageBody.setVisibility(View.GONE);  
		}
		else
		{
			if(exerciseTaskList!=null && exerciseTaskList.size()>0)
			{
				rl_pageBody.setVisibility(View.VISIBLE);	
			}			
		}
	}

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

				// get the exercise task from selected position
				Tasks dietTask = exerciseTaskList.get(position);
				// The position is looked up in exerciseTaskList, the same list object the adapter
				// was built with.
				callExerciseActivity(dietTask);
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
