/*
 * Lists one patient's test results. bindAdapter reads the optional date, patientId, name and
 * referrer extras, taking the stored user id when no patientId is given, then fires a request to
 * the test results endpoint that sends the stored token in an "auth-token" header. On success Gson
 * decodes the array into TestResult objects, the loading image is hidden, and a non-empty list is
 * sorted newest service date first and bound to WPTestResultsAdapter; otherwise the no-data
 * message shows. Tapping a row serializes its TestResult to JSON and opens the report screen.
 */
package com.bellevio.modules.testResults;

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

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPBaseActivity;
import com.bellevio.modules.tasks.data.TestResult;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

@SuppressLint("NewApi")
@EActivity(R.layout.activity_testresults)
public class WPTestResultsActivity extends WPBaseActivity{

	@ViewById(R.id.lv_testResultItems)
	ListView listViewTestResultItems;

	@ViewById(R.id.imgv_back)
	ImageView imgv_back;

	@ViewById
	RelativeLayout rloPictureWrapper, rlNoDataMsg;

	@ViewById
	ProgressBar pbLoadingImage;

	@Pref
	BelleVioPreferences_ preference;
	
	private Context context;

	WPTestResultsAdapter wpTestResultAdapter;
    /**
     * Copied into selectedDate at the end of bindAdapter; stays empty when no "date" extra is
     * passed.
     */
    String date = "";
    
    @ViewById(R.id.tv_pageHeader)
    TextView tv_pageHeader;
    
    /**
     * Sent as the request's patientId query parameter; the fallback parse throws
     * NumberFormatException when the stored user id is null or not numeric.
     */
    private long patientId;
    
    private List<TestResult> testResultsList;
    
    private String name, referrer;
	
    @AfterViews
	void bindAdapter() {
    	context = getApplicationContext();
		Bundle bundle = getIntent().getExtras();
		// Started without extras: fall back to defaults
		if(bundle == null){
			bundle = new Bundle();
		}
		
		// Set date
		if(bundle.containsKey("date")){
			date = bundle.getString("date");
		}

		// Set patient Id
		if(bundle.containsKey("patientId")){
			patientId = bundle.getLong("patientId");
		}else{
			patientId = Long.valueOf(protocolPreferences.userId().get());
		}
		
		if(bundle.containsKey("name")){
			name = bundle.getString("name");
		}
		
		if(bundle.containsKey("referrer")){
			referrer = bundle.getString("referrer");
		}
		
		// A name of "X" gives the header "X's Test Results"; otherwise the layout's header text
		// stays.
		if(name != null && !name.isEmpty()){
			tv_pageHeader.setText(name + "'s Test Results");
		}
		
		// The request only queues here; its callbacks run later, after the views were bound, which
		// is why they can touch rloPictureWrapper and rlNoDataMsg directly.
		loadTestResultsAsynchronously();
		configureActionBarComponent("Test Results", "testResults");
		selectedDate = this.date;
	}

	/**
	 * The clicked row's adapter item is passed in as the TestResult.
	 */
	@ItemClick(R.id.lv_testResultItems)
	public void listItemClicked(
			TestResult testResults) {

		Intent intent = new Intent(context, WPTestResultReportActivity_.class);
		String testResultObj = WPUtil.getJSONString(testResults);
		intent.putExtra("testResultObj", testResultObj);
		startActivity(intent);
	}
	
	private void loadTestResultsAsynchronously(){
		
		String URL = "https://api.example/resources/order/itemDetails/testResults?patientId=" + patientId; 

		JsonArrayRequest request =  new JsonArrayRequest(
				URL, new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Gson gson = new Gson();
						// The response is a JSON array, so Gson yields a list that may be empty.
						testResultsList = gson.fromJson(response.toString(), new TypeToken<List<TestResult>>(){}.getType());
						rloPictureWrapper.setVisibility(View.GONE);
						
						// An empty array shows the no-data message. A failed request also shows
						// the no-data message.
						if(testResultsList != null && testResultsList.size() > 0){
							renderTestResults(testResultsList);
						}else{
							rlNoDataMsg.setVisibility(View.VISIBLE);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						rloPictureWrapper.setVisibility(View.GONE);
						rlNoDataMsg.setVisibility(View.VISIBLE);
						System.out.println("ERROR");
						error.printStackTrace();
					}
				})
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The token is read from preferences when Volley builds the request headers, not
				// when the request object is created.
				headers.put("auth-token", protocolPreferences.authToken().get());
				return headers;
			}
		};

		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(request);
	}
	
	void renderTestResults(List<TestResult> testResultsList){
		List<TestResult> list = sortListByDate(testResultsList);
		
		wpTestResultAdapter = new WPTestResultsAdapter(list, this);
		wpTestResultAdapter.parentActivity = this;
		
		listViewTestResultItems.setAdapter(wpTestResultAdapter);
	}

	private List<TestResult> sortListByDate(List<TestResult> testResults){
		// Sort list, newest service date first
		if(testResults.size() > 0){
			Collections.sort(testResults, new Comparator<TestResult>() {
				@Override
				public int compare(TestResult object1, TestResult object2) {
					return object2.serviceDate.compareTo(object1.serviceDate);
				}
			});
		}
		return testResults;
	}
}
