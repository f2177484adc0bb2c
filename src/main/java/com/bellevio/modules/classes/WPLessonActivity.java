/*
 * Shows one lesson in a web view and, when opened from a task, lets the user mark it completed.
 * After the views bind, showDetails reads the intent extras and either fetches the course by
 * lesson code over Volley or loads a content URL passed in directly. The fields filled on either
 * path are what submitResponse later packs into a TaskResponseObject. These are the lesson name,
 * content location, date, class name, task and user ids. That object is sent through
 * NetworkRequestAsyncTaskResponse, so submitting depends on showDetails having run first.
 */
package com.bellevio.modules.classes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.modules.tasks.data.Course;
import com.bellevio.modules.tasks.data.TaskResponseObject;
import com.bellevio.rest.RestClient;
import com.bellevio.shared.NetworkRequestAsyncTaskResponse;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EActivity(R.layout.activity_lesson)
public class WPLessonActivity extends Activity
{
	@RestService
	RestClient restClient;
	@Pref
	BelleVioPreferences_ protocolPreferences;
	@ViewById
	TextView headingTextView;
	@ViewById
	WebView contentWebView;
	@ViewById
	RelativeLayout rloPictureWrapper;
	@ViewById
	Button addLesson;
	String code;
	long taskId;
	String taskIdStr;
	String lessonCode;
	Course course;
	String taskName;
	String patientIdStr;
	long patientId;
	private String lessonContentLocation;
	private String lessonName;
	String date;
	String className;
	String originActivity;
	String lessonImageName;
	@AfterViews
	void showDetails()
	{
		Bundle bundle = getIntent().getExtras();
		// JavaScript is enabled before any page is loaded into the web view.
		contentWebView.getSettings().setJavaScriptEnabled(true);
		if(bundle.containsKey("originActivity"))
			originActivity = bundle.getString("originActivity");
		// When a page finishes, the picture wrapper is hidden and the web view shown. The
		// add-lesson button appears only if originActivity equals "Task", ignoring case.
		contentWebView.setWebViewClient(new WebViewClient() {
		    public void onPageStarted(WebView view, String url) {

		    }
		    public void onPageFinished(WebView view, String url) {
		       rloPictureWrapper.setVisibility(View.GONE);
		       contentWebView.setVisibility(View.VISIBLE);
		       if(originActivity!=null && originActivity.equalsIgnoreCase("Task"))
		       addLesson.setVisibility(View.VISIBLE);
		    }

		});
		// Any exception in this block, such as a missing or non-numeric stored user id failing in
		// Long.valueOf, is printed and the remaining setup steps are skipped.
		try{	
			if(bundle.containsKey("lessonCode"))
				lessonCode = bundle.getString("lessonCode");
			if(bundle.containsKey("taskId"))
				taskId = bundle.getLong("taskId");
			if(bundle.containsKey("code"))
				code = bundle.getString("code");
			if(bundle.containsKey("taskName"))
				taskName = bundle.getString("taskName");
			patientIdStr = protocolPreferences.userId().get();
			// The user id is kept as a long for the response object built in submitResponse.
			patientId = Long.valueOf(patientIdStr);
			if(bundle.containsKey("lessonImageName"))
				lessonImageName = bundle.getString("lessonImageName");
			// A non-empty lessonCode takes precedence. On that path, lessonName and
			// lessonContentLocation are taken from the fetched course.
			if(lessonCode!=null && !lessonCode.isEmpty())
			{
					date = bundle.getString("date");
					className = bundle.getString("className");
					loadLesson(lessonCode);	
			}
			else
			{
				lessonName = bundle.getString("lessonName");
				lessonContentLocation = bundle.getString("contentLocation");
				date = bundle.getString("date");
				className = bundle.getString("className");
				if(lessonName != null && lessonContentLocation != null)
				{
					headingTextView.setText(lessonName);
					// The web view stays hidden until onPageFinished makes it visible.
					contentWebView.setVisibility(View.GONE);
					contentWebView.loadUrl(lessonContentLocation);
				}
				else
				{
					headingTextView.setText("No details available.");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	void loadLesson(String lessonCode) 
	{ 
		String URL = "https://backend.example//resources/course/lessonCode/"+lessonCode;

		// Passing null as the request body makes Volley's JsonObjectRequest send a GET.
		final JsonObjectRequest lessonJsObjRequest = new JsonObjectRequest(URL, null,new Response.Listener<JSONObject>() {
			
		    @Override
		    public void onResponse(JSONObject response) 
		    {
		    	Gson gson = new Gson();
	    		// Gson maps the JSON into a Course, and its name and content location overwrite
	    		// the fields so submitResponse sends the fetched values.
	    		course = gson.fromJson(response.toString(), new TypeToken<Course>() {}.getType());
	    		 rloPictureWrapper.setVisibility(View.VISIBLE);
			     contentWebView.setVisibility(View.VISIBLE);
		    	if(course!=null)
		    	{
			        lessonName = course.lessonName;
			        lessonContentLocation = course.contentLocation;
			        headingTextView.setText(course.lessonName);	
			        contentWebView.loadUrl(course.contentLocation);
		    	}
		    	else
		    	{
		    		headingTextView.setText("No response");
		    	}
		    }
		}, new Response.ErrorListener()
		{
		    public void onErrorResponse(VolleyError error)
		    {
		    	// On failure a log line is printed and a message is shown in the heading.
		    	System.out.println("ERROR");
		    	headingTextView.setText("No details available.");
		    }   
		 }
		)
		{
		    // Adds the auth token to the request headers
		    @Override
		    public Map<String, String> getHeaders() throws AuthFailureError {
		       HashMap<String, String> headers = new HashMap<String, String>();
		       // The token is read from preferences each time Volley asks for headers, so the
		       // value stored at send time is used.
		       headers.put("auth-token", protocolPreferences.authToken().get());
		       return headers;
		    }
		  };
		  
		// The helper is initialized with the application context before its shared queue is used.
		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(lessonJsObjRequest);
	}
	
	@Click(R.id.backBtn)
	void backButton()
	{
		finish();
		// finish() only schedules the activity to close, so the keypad can still be dismissed on
		// this window afterwards.
		WPUtil.closeKeyPad(getBaseContext(), getWindow(), getWindow().getDecorView().getRootView());
	}
	
	@Click(R.id.addLesson)
	void submitResponse()
	{
		final ProgressDialog d = new ProgressDialog(getApplicationContext());
		final ProgressBar progressBar = new ProgressBar(getApplicationContext());
		// The status is fixed to "Completed", and the date string from the extras is reformatted
		// by DateUtils with both format arguments null.
		TaskResponseObject taskResponseObject = new TaskResponseObject(patientId, taskId, taskName, code, "Completed", DateUtils.getFormatConverted(null, null, date), lessonName,className,
				lessonContentLocation,lessonImageName);
		NetworkRequestAsyncTaskResponse asyncNetworkReq = new NetworkRequestAsyncTaskResponse(taskResponseObject, restClient, this, true,
				date, progressBar, d);
		// The key is set on the task before execute starts it.
		asyncNetworkReq.key = "TRAINING";
		asyncNetworkReq.execute("");
	}
}
