/*
 * Shows a collapsible panel of training tasks and opens the lesson screen for a tapped task. The
 * host first calls bindFragment with the tasks. That call reverses them and, if any exist, builds
 * a WPBaseTaskAdapter with the TRAINING tag and wires the clicks. The host may then call the
 * overload with responses, which groups them by task id onto each task and refreshes the list.
 * Responses passed before any tasks are stored but not applied. The header toggles the body, while
 * expand and collapse set it directly.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.classes.WPLessonActivity_;
import com.bellevio.modules.tasks.data.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WPTrainingTaskFragment extends Fragment {

	private TextView tvNetEnergy;
	private LinearListView llvTasks;
	private Button btnSubmit;
	private RelativeLayout rl_pageHeader;
	private RelativeLayout rl_pageBody;
	private RelativeLayout rloLoaderWrapper;
	private ScrollView parentScrollView;
	private WPTaskActivity baseActivity;

	private WPBaseTaskAdapter wpTaskAdapter;

	/**
	 * The adapter holds this same list object, so click positions and response mapping act on the
	 * rows actually shown.
	 */
	List<Tasks> trainingTaskList = new ArrayList<Tasks>();

	List<TaskResponse> trainingTaskResponseList = new ArrayList<TaskResponse>();
	private Context context;
	private Long patientId;
	private String date;

	private TextView tvHeading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_training_task, container, false);
		context = getActivity().getApplicationContext();

		rl_pageHeader = (RelativeLayout) v.findViewById(R.id.rl_pageHeader);
		rl_pageBody = (RelativeLayout) v.findViewById(R.id.rl_pageBody);
		tvHeading = (TextView) v.findViewById(R.id.heading);
		llvTasks = (LinearListView) v.findViewById(R.id.llvTasks);
		tvNetEnergy = (TextView) v.findViewById(R.id.tvNetEnergy);
		btnSubmit = (Button) v.findViewById(R.id.btnSubmit);

		rloLoaderWrapper = (RelativeLayout) v.findViewById(R.id.rloPictureWrapper);

		return v;
	}

	public void bindFragment(final List<Tasks> taskList, Long patientId, String date) {

		this.patientId = patientId;
		this.date = date;
		// The caller's list is reversed in place before it is stored, so row 0 shows the caller's
		// last task.
		Collections.reverse(taskList);
		this.trainingTaskList = taskList;

		// An empty list renders nothing, and the loader stays as it was.
		if (this.trainingTaskList != null && this.trainingTaskList.size() > 0) {
			renderTasks();
		}

	}

	/**
	 * Requires onCreateView to have run and the host to be a WPTaskActivity, since this casts the
	 * activity and reads its scroll view.
	 */
	void renderTasks() {

		wpTaskAdapter = new WPBaseTaskAdapter(context, trainingTaskList, "TRAINING");
		addTasks();
		rloLoaderWrapper.setVisibility(View.GONE);
		baseActivity = (WPTaskActivity) getActivity();
		parentScrollView = baseActivity.svTaskGroupWrapper;
		bindControls();

	}

	private void addTasks() {
		llvTasks.setAdapter(wpTaskAdapter);
	}

	/**
	 * Must follow the task overload, because responses apply only when tasks are already bound and
	 * renderTaskResponses uses the adapter that renderTasks created.
	 */
	public void bindFragment(final List<TaskResponse> responseList) {
		this.trainingTaskResponseList = responseList;

		if (this.trainingTaskList != null && this.trainingTaskList.size() > 0) {
			if (this.trainingTaskResponseList != null && this.trainingTaskResponseList.size() > 0) {
				renderTaskResponses();
			}
		}
	}

	private void renderTaskResponses() {

		// updateWithResponse changes the task objects in place and returns the same list, so the
		// adapter keeps the same rows, and notifyDataSetChanged then redraws them.
		wpTaskAdapter.taskList = updateWithResponse(trainingTaskList, trainingTaskResponseList);

		wpTaskAdapter.notifyDataSetChanged();

	}

	private List<Tasks> updateWithResponse(List<Tasks> trainingTaskList, List<TaskResponse> trainingTaskResponseList) {

		// Each task gets a fresh list of the responses whose taskId equals its id, which replaces
		// any earlier mapping; a task with no matches gets an empty list. For tasks 7 and 9 and
		// responses with taskIds 7, 9, 7, task 7 receives two responses and task 9 receives one.
		// The work grows with the number of tasks times the number of responses.
		for (Tasks task : trainingTaskList) {

			List<TaskResponse> mappedResponses = new ArrayList<TaskResponse>();

			for (TaskResponse taskResponse : trainingTaskResponseList) {

				if (task.id == taskResponse.taskId) {
					mappedResponses.add(taskResponse);
				}
			}

			task.responseList = mappedResponses;
		}

		return trainingTaskList;

	}

	// Handle user click and navigate to lesson view
	private void callTrainingActivity(Tasks task) {

		// Passes the lesson details, plus the task id, date and patient id, and marks the origin
		// as Task.
		Intent intent = new Intent(context, WPLessonActivity_.class);
		intent.putExtra("lessonName", task.lessonName);
		intent.putExtra("contentLocation", task.contentLocation);
		intent.putExtra("originActivity", "Task");
		intent.putExtra("className", task.courseName); // We're using class and
														// course name
														// interchangeably
		intent.putExtra("code", task.lessonCode);
		intent.putExtra("lessonImageName", task.lessonImageName);
		intent.putExtra("taskName", task.type);
		intent.putExtra("taskId", task.id);
		intent.putExtra("date", date);
		intent.putExtra("patientId", patientId);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(intent);
	}

	void togglePanel() {

		if (rl_pageBody.getVisibility() == View.VISIBLE) {
			rl_pageBody.setVisibility(View.GONE);
		} else {
			// A header tap never opens the panel when there are no tasks, but closing it always
			// works.
			if (trainingTaskList != null && trainingTaskList.size() > 0) {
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
			public void onItemClick(LinearListView parent, View view, int position, long id) {
				// The position indexes trainingTaskList, which is the same list the adapter shows.
				Tasks trainingTask = trainingTaskList.get(position);
				callTrainingActivity(trainingTask);
			}
		};

		llvTasks.setOnItemClickListener(mListener);

		rl_pageHeader.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				togglePanel();
			}
		});

	}

}
