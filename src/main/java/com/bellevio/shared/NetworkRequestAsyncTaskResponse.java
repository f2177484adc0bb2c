package com.bellevio.shared;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.bellevio.modules.tasks.WPTaskActivity_;
import com.bellevio.modules.tasks.data.TaskResponseObject;
import com.bellevio.rest.RestClient;
import com.bellevio.util.WPUtil;

import java.util.List;

/**
 * Posts one task response, then reopens the task screen for the same date with the key panel
 * selected.
 */
public class NetworkRequestAsyncTaskResponse extends AsyncTask<String, Void, Boolean>{
	TaskResponseObject taskResponseObject;
	List<TaskResponseObject> taskResponseObjectList;
	RestClient client ;
	Context context;
	boolean isReturnFromActivity;
	public String key = "FOOD";
	String date;
	ProgressBar progressBar;
	ProgressDialog dialog;
	
	public NetworkRequestAsyncTaskResponse(TaskResponseObject taskResponseObject, RestClient restClient, Context context,boolean isReturnFromActivity,String date,ProgressBar progressBar,ProgressDialog dialog) {
		this.taskResponseObject = taskResponseObject;
		this.client = restClient;
		this.context = context;
		this.isReturnFromActivity = isReturnFromActivity;
		this.date = date;
		this.progressBar = progressBar;
		this.dialog = dialog;
	}
	@Override
	protected void onPreExecute() {
		// Replaces any dialog passed to the constructor; onPostExecute dismisses this one.
		dialog = ProgressDialog.show(context, "Please Wait","Capturing Your Response....");

	}

	@Override
	protected java.lang.Boolean doInBackground(String... arg0) {
		try {
			// A non-empty groupCode picks the list-returning call. Both post to the same path, and
			// the reply is not kept.
			if(taskResponseObject.groupCode != null && !taskResponseObject.groupCode.isEmpty())
			client.postTaskResponseByGroupCode(taskResponseObject);
			else
			client.postTaskResponse(taskResponseObject);
			
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Returns true even after a caught exception, so the success toast and navigation always
		// run.
		return true;
	}
	protected void onPostExecute(java.lang.Boolean result) {
		if (result) {
			WPUtil.showToast(context, "Your response is successfully saved.");
			Intent intent = new Intent(context, WPTaskActivity_.class);
			intent.putExtra("date", date);
			intent.putExtra("defaultPanelKey", key);
			intent.putExtra("isReturnFromActivity", true);
			// NEW_TASK allows starting from a context that is not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			System.out.println("ERROR");
		}
		// Dismissed last, after the next activity has been started.
		dialog.dismiss();
	}
}
