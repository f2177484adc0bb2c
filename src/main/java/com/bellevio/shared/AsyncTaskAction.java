/*
 * AsyncTask that starts the given Intent's activity from its background method and reports true
 * once startActivity returns without throwing. A null Context skips the start but still yields
 * true. A thrown exception is logged and yields false.
 */
package com.bellevio.shared;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public class AsyncTaskAction extends AsyncTask<String, Void, Boolean> {

	private ProgressDialog pd;
	Intent intent = null;
	Context context = null;
	String path="";
	
	
	public AsyncTaskAction(Context context, Intent intent, ProgressDialog pd) {

		this.pd = pd;
		this.context = context;
		this.intent = intent;

	}
	@Override
	protected void onPreExecute() {
		if (pd != null) {
		}

	}

	@Override
	protected Boolean doInBackground(String... params) {

		Boolean status = false;
		try {
			if (context != null)
				context.startActivity(intent);
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;

	}

	@Override
	protected void onPostExecute(Boolean status) {
		
	}
}
