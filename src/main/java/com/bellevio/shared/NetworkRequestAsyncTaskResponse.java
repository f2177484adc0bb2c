/*
 * Posts a task response to the server off the main thread while a modal progress dialog is shown.
 * On success it shows a toast and opens the task screen for the same date with the panel named by
 * key selected. A non-empty groupCode picks the list-returning endpoint, otherwise the
 * single-object one is used, and neither reply is kept.
 */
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

import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;

public class NetworkRequestAsyncTaskResponse extends AsyncTask<String, Void, Boolean>{
	TaskResponseObject taskResponseObject;
	List<TaskResponseObject> taskResponseObjectList;
	RestClient client ;
	Context context;
	boolean isReturnFromActivity;
	/**
	 * Public and sent as defaultPanelKey, so a caller can change it before execute to open a
	 * different panel.
	 */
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
		// Replaces whatever dialog the constructor received; this is the dialog that onPostExecute
		// dismisses.
		dialog = ProgressDialog.show(context, "Please Wait","Capturing Your Response....");

	}

	@Override
	protected java.lang.Boolean doInBackground(String... arg0) {
		try {
			// A null or an empty groupCode both fall through to the single-object post.
			if(taskResponseObject.groupCode != null && !taskResponseObject.groupCode.isEmpty())
			client.postTaskResponseByGroupCode(taskResponseObject);
			else
			client.postTaskResponse(taskResponseObject);
			
		} catch (HttpStatusCodeException e) {
			// The server refused the post, so nothing was saved.
			e.printStackTrace();
			return false;
		} catch (ResourceAccessException e) {
			// The server was not reached, so nothing was saved.
			e.printStackTrace();
			return false;
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Returns true once the post went through, even when reading the unkept reply failed, so
		// the success toast and navigation run only then.
		return true;
	}
	protected void onPostExecute(java.lang.Boolean result) {
		if (result) {
			WPUtil.showToast(context, "Your response is successfully saved.");
			Intent intent = new Intent(context, WPTaskActivity_.class);
			intent.putExtra("date", date);
			intent.putExtra("defaultPanelKey", key);
			intent.putExtra("isReturnFromActivity", true);
			// Needed because context may not be an Activity, and startActivity from a non-Activity
			// Context throws without this flag.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			System.out.println("ERROR");
		}
		// Runs on both outcomes and depends on onPreExecute having set dialog.
		dialog.dismiss();
	}
}
