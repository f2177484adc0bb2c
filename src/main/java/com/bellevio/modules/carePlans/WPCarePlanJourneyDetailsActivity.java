/*
 * Shows one task's details: the name, assignee and status from the taskObj JSON extra, then the
 * date, reading time and minutes spent from the task's first response, and a navigation view for
 * the task's case. setExtras parses the task and sends two independent GET requests keyed by the
 * task id. Each request renders its own section when its reply arrives, in whichever order they
 * complete, and both send the stored token as the auth-token header.
 */
package com.bellevio.modules.carePlans;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPBaseActivity;
import com.bellevio.modules.caseHistory.WPCaseComponentNavView;
import com.bellevio.modules.caseHistory.WPCaseComponentNavView_;
import com.bellevio.modules.tasks.data.Case;
import com.bellevio.modules.tasks.data.TaskResponse;
import com.bellevio.modules.tasks.data.Tasks;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

@EActivity(R.layout.activity_journeydetails)
public class WPCarePlanJourneyDetailsActivity extends WPBaseActivity{
	
	@ViewById
	LinearLayout loCaseComponentNavWrapper;
	@ViewById
	RelativeLayout rloPictureWrapper;
	@ViewById
	ProgressBar pbLoadingImage;
	@ViewById
	LinearLayout loDateAndTimeWrapper;
	@ViewById
	LinearLayout loTimeSpent;
	@ViewById
	TextView tvDateAndTime;
	@ViewById
	TextView tvStatus;
	@ViewById(R.id.tv_pageHeader)
	TextView tv_pageHeader;
	@ViewById
	TextView tvProviderName;
	@ViewById
	TextView tvTimeSpent;
	Tasks task = new Tasks();
	@Pref
	BelleVioPreferences_ preference;
	
	private Case caseObj;
	
	@AfterViews
	void setExtras() {
		
		// The queue is initialized here because both loaders below add their requests to the
		// shared queue.
		VolleyHelper.init(getApplicationContext());
		
		Bundle extras = getIntent().getExtras();
    	String taskStr = extras.getString("taskObj");
		task = (Tasks) WPUtil.getObjectFromJSONString( new TypeToken<Tasks>(){}, taskStr );
		Long taskId = task.id;
		Long caseId = task.caseId;
		
		task = (Tasks) WPUtil.getObjectFromJSONString( new TypeToken<Tasks>(){}, taskStr );
		
		
		// When the task cannot be parsed, neither request is sent and the header fields keep their
		// layout defaults.
		if(task !=null){
			if(task.name!=null && ! task.name.isEmpty()){
				tv_pageHeader.setText(task.name);
			}
			if(task.assignedToName!=null && ! task.assignedToName.isEmpty()){
			tvProviderName.setText(task.assignedToName);
			
			}else{
				
				tvProviderName.setVisibility(View.GONE);
			}
			// An empty or missing status hides the status view instead of showing blank text.
			if(task.status!=null && ! task.status.isEmpty()){
				tvStatus.setText(task.status);
				
				}else{
					
					tvStatus.setVisibility(View.GONE);
					
				}
			
			// The two requests run in parallel, and neither waits for the other.
			loadCaseByTaskId(task.id);
			loadTaskResponseByTaskId(task.id);
		}
		
	}
	
	private void loadCaseByTaskId(Long id){
    	String getDiseasesURL = "https://api.example/resources/cases/search?slim=HIGH&taskId="+id;
    	String getDiseaseUrl = getDiseasesURL;
        JsonArrayRequest loadCaseRequest = new JsonArrayRequest(getDiseaseUrl,
	        new Response.Listener<JSONArray>() {
	            @Override
	            public void onResponse(JSONArray response) {
	            	
	            	// Only the first case in the array is rendered. An empty array hides the
	            	// loading picture and shows nothing in its place.
	            	List<Case> casesList = new Gson().fromJson(response.toString(), new TypeToken<List<Case>>(){}.getType());
	            	rloPictureWrapper.setVisibility(View.GONE);
		            
		    		if(casesList!=null && casesList.size()>0){
		    			
		    			renderPastCare(casesList.get(0));
		    			
		    		}                                              
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	rloPictureWrapper.setVisibility(View.GONE);
	            	System.out.println("ERROR");
	            	// A case load failure hides the loading picture and shows a long toast.
	            	Toast.makeText(WPCarePlanJourneyDetailsActivity.this, "Unable to load case details", Toast.LENGTH_LONG).show();
	            }
	        }) {
	    	@Override
  	  		public Map<String, String> getHeaders() throws AuthFailureError {
	    		HashMap<String, String> headers = 
						new HashMap<String, String>();
				
				headers.put("auth-token",preference.authToken().get());
				return headers;
  	  		}
	    };
	    VolleyHelper.getRequestQueue().add(loadCaseRequest);
	}

	
	private void loadTaskResponseByTaskId(Long taskId) {
    	String notesUrl = "https://api.example/resources/cases/taskResponse?taskId="+taskId;
        JsonArrayRequest loadTaskReponseRequest = new JsonArrayRequest(notesUrl,
	        new Response.Listener<JSONArray>() {
	            @Override
	            public void onResponse(JSONArray response) {
	            	
	            	// Only the first response is rendered. Unlike the case request, a successful
	            	// reply here leaves the loading picture as it is.
	            	List<TaskResponse> taskResponseList = new Gson().fromJson(response.toString(), new TypeToken<List<TaskResponse>>(){}.getType());
	            	
		            
		    		if(taskResponseList!=null && taskResponseList.size()>0){
		    			
		    			renderTaskResponse(taskResponseList.get(0));
		    			
		    		}                                              
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	// A failure here hides the loading picture without showing a message.
	            	rloPictureWrapper.setVisibility(View.GONE);
	            	System.out.println("ERROR");
	            }
	        }) {
	    	@Override
  	  		public Map<String, String> getHeaders() throws AuthFailureError {
	    		HashMap<String, String> headers = 
						new HashMap<String, String>();
				
				headers.put("auth-token",preference.authToken().get());
				return headers;
  	  		}
	    };
	    VolleyHelper.getRequestQueue().add(loadTaskReponseRequest);
	    }

private void renderTaskResponse(TaskResponse taskResponse) {
		
		
		// The formatted target date and the raw readingTime are joined with " at ". readingTime is
		// shown as stored, without formatting.
		tvDateAndTime.setText(DateUtils.getMMMddyyyyDateString(taskResponse.responseTargetDate, false)+" at "+taskResponse.readingTime);
		// Time spent appears only for a positive value; for example, 15 becomes " 15 minutes".
		// Zero or less leaves that row as the layout set it.
		if(taskResponse.time>0){
			
			tvTimeSpent.setText(" "+taskResponse.time+" minutes");
			loTimeSpent.setVisibility(View.VISIBLE);
		}
		
		// The date row is made visible only once a task response has been rendered.
		loDateAndTimeWrapper.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps the case and adds a new navigation view to the wrapper. The case request calls this
	 * once per load, so each call appends one view.
	 */
	void renderPastCare(Case theCaseObj) {
			
		caseObj = theCaseObj;
		WPCaseComponentNavView componentsNavView = WPCaseComponentNavView_
				.build(this);
		componentsNavView.bind(caseObj.patientId, caseObj);
		loCaseComponentNavWrapper.addView(componentsNavView);
	}
	
	@Click(R.id.leftIcon)

    void goBack(){
    	finish();
    }
	 
}
