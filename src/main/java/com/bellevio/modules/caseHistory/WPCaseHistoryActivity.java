/*
 * Lists a patient's past cases. It reads the patient, display name, date and referrer from the
 * launch extras, fetches the cases with an authenticated Volley request and fills the list through
 * WPCaseAdapter. The response handler hides the loading panel and then shows either the list or a
 * no-data panel; the error handler hides the panel and shows a toast. Tapping a case opens the
 * case detail screen with the case's fields copied into extras. The back icon either finishes this
 * screen or returns home, depending on the referrer.
 */
package com.bellevio.modules.caseHistory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.bellevio.modules.tasks.data.Case;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

@SuppressLint("NewApi")
@EActivity(R.layout.activity_casehistory)
public class WPCaseHistoryActivity extends WPBaseActivity {

	@ViewById(R.id.tv_pageHeader)
	TextView tv_pageHeader;
	
	@ViewById(R.id.lv_caseItems)
	ListView listViewCaseItems;
	
	@ViewById(R.id.imgv_back)
	ImageView imgv_back;
	
	@ViewById
	ProgressBar pbLoadingImage;
	
	@ViewById
	RelativeLayout rloPictureWrapper, rlNoDataMsg;
	
	WPCaseAdapter wpCaseAdapter;
	private Context context;
	private List<Case> caseList;
	/**
	 * Empty unless the extras carry a date; it is passed unchanged to the detail screen and copied
	 * into selectedDate.
	 */
	String date = "";
	private String referrer;
	@Pref
	BelleVioPreferences_ preference;
	private long patientId;
	private String name;
	
	@AfterViews
	void bindAdapter() {

		context = getApplicationContext();		
		// The extras bundle must exist; each value is read only when its key is present, so
		// missing keys leave the field defaults.
		Bundle extras = getIntent().getExtras();
		
		if(extras.containsKey("date")) {
			date = extras.getString("date");
		}
		
		if(extras.containsKey("patientId")) {
			patientId = extras.getLong("patientId");
		}
		else {
			// Without a patientId extra, the signed-in user's id from preferences is used.
			patientId = Long.valueOf(protocolPreferences.userId().get());
		}
		
		if(extras.containsKey("name")) {
			name = extras.getString("name");
		}
		
		if(extras.containsKey("referrer")) {
			referrer = extras.getString("referrer");
		}
		
		// With a non-empty name N the header becomes "Past Care for N"; with no name it stays
		// "Past Care".
		String pageHeader = "Past Care";
		if(name!=null && !name.isEmpty()) {
			pageHeader += " for " + name;
		}
		
		// The request completes later, so the header is configured before any response arrives,
		// and the list stays empty until onResponse renders it.
		loadCasesAsynchronously();
		configureActionBarComponent(pageHeader, "encounters");
		
		selectedDate = date;
	}	
	
	@Override
	protected void myMythod() {
		
	}
	
	private void loadCasesAsynchronously() {
		// The patient id is appended as the last query parameter.
		String URL = "https://api.example/resources/cases/search?slim=HIGH&patientId=" + patientId;
	    JsonArrayRequest request = new JsonArrayRequest(URL,
	            new Response.Listener<JSONArray>() {
	                @Override
	                public void onResponse(JSONArray response) {
	        		    Gson gson = new Gson();
	                	// Gson maps the JSON array onto a list of Case; an empty array gives an
	                	// empty list, which takes the no-data branch below.
	                	caseList = gson.fromJson(response.toString(), new TypeToken<List<Case>>() {}.getType());
	                	
	                	// Hide loader
						rloPictureWrapper.setVisibility(View.GONE);
						
						// Case list exist
						if(caseList!=null && caseList.size() > 0) {
							renderPastCare(caseList);
						}
						//No data message
						else {
							rlNoDataMsg.setVisibility(View.VISIBLE);
						}
	                }
	            }, new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                	// On error the loader is hidden and a short message tells the user the cases
	                	// could not be loaded.
	                	rloPictureWrapper.setVisibility(View.GONE);	                    
	                	System.out.println("ERROR");
	                	Toast.makeText(WPCaseHistoryActivity.this, "Unable to load past care. Please try again.", Toast.LENGTH_LONG).show();
	                }
	            }){
	        @Override
	        public Map<String, String> getHeaders() throws AuthFailureError {
	            HashMap<String, String> params = new HashMap<String, String>();	         
	            params.put("auth-token", protocolPreferences.authToken().get());
	            return params;      	            
	        }
	    };
	    // The helper is initialised with the application context before its queue is used.
	    VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(request);
	}
	
	void renderPastCare(List<Case> caseList) {
		
		wpCaseAdapter = new WPCaseAdapter(caseList, this);
		wpCaseAdapter.parentActivity = this;
		listViewCaseItems.setAdapter(wpCaseAdapter);
	}
	
	@Click(R.id.imgv_back)
	void goBack() {
		
		// A referrer of CT, in any letter case, finishes this screen and returns to the caller;
		// any other or missing referrer goes home through WPUtil.
		if(referrer != null && referrer.equalsIgnoreCase("CT")) {
			this.finish();			
		}
		else {
			WPUtil.backToHome(this);
		}
	}
		
	@ItemClick(R.id.lv_caseItems)
	void callNewActivity(Case item) {
		// The detail screen receives the case both as separate extras and as a whole, serialised
		// to JSON under caseJSON.
		Intent intent = new Intent(getApplicationContext(), WPCaseDetailActivity_.class);
		intent.putExtra("caseId",item.id );
		intent.putExtra("caseJSON", WPUtil.getJSONString(item));
		intent.putExtra("specialistName", item.specialistName);
		intent.putExtra("serviceName", item.serviceName);
		intent.putExtra("openDate", item.openDate);
		intent.putExtra("patientName", item.patientName );
		intent.putExtra("patientId", item.patientId );
		intent.putExtra("date", date);
		intent.putExtra("netBill", item.netBill);
		intent.putExtra("provider", item.provider);
		
		// Only the first specialist image id is passed, as a string; a null or empty array passes
		// an empty string, so the key is always set.
		if((item.specialistImageId != null) && (item.specialistImageId.length > 0)) {
			intent.putExtra("specialistImageId",item.specialistImageId[0].toString() );
		}
		else {
			intent.putExtra("specialistImageId","");
		}		
		startActivity(intent);
	}
}
