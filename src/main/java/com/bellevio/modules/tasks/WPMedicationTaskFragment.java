/*
 * Shows a patient's medication tasks for one date in a collapsible panel and attaches recorded
 * responses to each. onCreateView must run before binding, because rendering uses the views it
 * finds. Tasks must be bound before responses, because renderTasks does not merge stored
 * responses. Responses bound earlier stay unmerged until the next bindFragment(List<TaskResponse>)
 * call. Tapping a row opens WPMedicationDetailActivity_ for that task, and tapping the header
 * toggles the body.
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
import com.bellevio.modules.tasks.data.Tasks;
import com.bellevio.modules.tasks.medication.WPMedicationDetailActivity_;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WPMedicationTaskFragment extends Fragment {
	private Context context;
	private WPBaseTaskAdapter wpTaskAdapter;
	private ScrollView parentScrollView;
	private RelativeLayout rl_pageHeader, rl_pageBody,rloLoaderWrapper;

	private LinearListView llvTasks;
	private TextView tvHeading, tvNetEnergy;
	private Button btnSubmit;
	private WPTaskActivity baseActivity;
	String date;
	long patientId;

	List<Tasks> medictaionTaskList = new ArrayList<Tasks>();
	List<TaskResponse> medicationTaskResponseList = new ArrayList<TaskResponse>();
	
	

	private void addTasks() {
		llvTasks.setAdapter(wpTaskAdapter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

	Bundle savedInstanceState) {

		// Inflating the layout
		View v = inflater.inflate(R.layout.fragment_medication_task, container, false);
		// The application context is handed to the adapter and used for the detail Intent.
		context = getActivity().getApplicationContext();
		rl_pageHeader = (RelativeLayout) v.findViewById(R.id.rl_pageHeader);
		rl_pageBody = (RelativeLayout) v.findViewById(R.id.rl_pageBody);
		llvTasks = (LinearListView) v.findViewById(R.id.llvTasks);
		tvHeading = (TextView) v.findViewById(R.id.heading);
		tvNetEnergy = (TextView) v.findViewById(R.id.tvNetEnergy);
		btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
		rloLoaderWrapper = (RelativeLayout) v.findViewById(R.id.rloPictureWrapper);

		return v;

	}

	/**
	 * Reverses the caller's list in place and keeps that same object. patientId and date are
	 * stored for the detail Intent, and only a non-empty list is rendered.
	 */
	public void bindFragment(List<Tasks> taskList, long patientId, String date) {
		Collections.reverse(taskList);
		this.medictaionTaskList = taskList;
		this.patientId = patientId;
		this.date = date;
		if (this.medictaionTaskList != null && this.medictaionTaskList.size() > 0) {
			renderTasks();

		}
	}

	/**
	 * Builds a new adapter, attaches it, hides the loader and wires clicks; responses are not
	 * merged here.
	 */
	void renderTasks() {

		wpTaskAdapter = new WPBaseTaskAdapter(context,medictaionTaskList,"MEDICATION");
		addTasks();
		
		rloLoaderWrapper.setVisibility(View.GONE);

		// The host must be a WPTaskActivity, or this cast throws ClassCastException.
		baseActivity=(WPTaskActivity)getActivity();
		parentScrollView=baseActivity.svTaskGroupWrapper;

		bindControls();

	}

	/**
	 * The merge runs when responses are non-empty and the adapter created in renderTasks exists.
	 */
	public void bindFragment(List<TaskResponse> responseList) {
		this.medicationTaskResponseList = responseList;

		if (wpTaskAdapter != null && medicationTaskResponseList != null && medicationTaskResponseList.size()>0)
		{
			renderTaskResponses();	
		}

		
	}
	
	/**
	 * Assigns the list that updateWithResponse filled in place back to the adapter, then redraws.
	 */
	private void renderTaskResponses() {
		wpTaskAdapter.taskList=updateWithResponse(medictaionTaskList, medicationTaskResponseList);
		wpTaskAdapter.notifyDataSetChanged();
	}
	/**
	 * Replaces every task's responseList with a new list of the responses whose taskId matches its
	 * id. A task with no match gets an empty list, and a response with no matching task is not
	 * attached anywhere.
	 */
	private List<Tasks> updateWithResponse(List<Tasks> medictaionTaskList, List<TaskResponse> medicationTaskResponseList) {
		for (Tasks task : medictaionTaskList) {
			List<TaskResponse> mappedResponses = new ArrayList<TaskResponse>();
			for(TaskResponse taskResponse: medicationTaskResponseList)
			if (task.id == taskResponse.taskId) {
				mappedResponses.add(taskResponse);
			}
			task.responseList = mappedResponses;
		}
		return medictaionTaskList;
	}
	
	/**
	 * Passes the task's fields as extras, with the task's type under the key "taskName", plus the
	 * date and patientId from the last task bind.
	 */
	private void callMedictaionDetailActivity(Tasks medicationTask) {
		Intent intent = new Intent(context,WPMedicationDetailActivity_.class);
		intent.putExtra("duration", medicationTask.duration);
		intent.putExtra("dosageForm", medicationTask.dosageForm);
		intent.putExtra("route", medicationTask.route);
		intent.putExtra("frequency", medicationTask.frequency);
		intent.putExtra("medicationName", medicationTask.medicationName);
		intent.putExtra("notes", medicationTask.notes);
		intent.putExtra("startDate", medicationTask.startDate);
		intent.putExtra("taskName", medicationTask.type);
		intent.putExtra("taskId", medicationTask.id);
		intent.putExtra("date",date);
		intent.putExtra("patientId",patientId);
		startActivity(intent);
	}

	/**
	 * A visible body is hidden, while a hidden one is shown only when tasks exist.
	 */
	void togglePanel() {
		if (rl_pageBody.getVisibility() == View.VISIBLE) {
			rl_pageBody.setVisibility(View.GONE);
		} else {
			if(medictaionTaskList!=null && medictaionTaskList.size()>0)
			{
				rl_pageBody.setVisibility(View.VISIBLE);	
			}	
		}
	}

	/**
	 * expand and collapse set the body directly, skipping the task check, and both hide the
	 * loader.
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
				// get the medication task from selected position
				Tasks medicationTask = medictaionTaskList.get(position);

				// The row position indexes medictaionTaskList, the list object the adapter was
				// built with.
				callMedictaionDetailActivity(medicationTask);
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
