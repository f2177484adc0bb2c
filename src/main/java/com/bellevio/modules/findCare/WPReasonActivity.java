/*
 * Searches reasons by name on the backend, lists the matching names and opens the detail screen
 * for the one tapped. A search starts from the search key, the search button, or any edit that
 * leaves more than two characters. `search()` checks the input and builds the query, and
 * `searchServices()` shows the spinner and queues a Volley request tagged with this activity.
 * `readResult()` parses the reply into `reasonList` and fills the list with the names in the same
 * order. An item click indexes `reasonList` by list position, so the list and `reasonList` must
 * come from the same response.
 */
package com.bellevio.modules.findCare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.model.Reason;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

@SuppressLint("NewApi")
@EActivity(R.layout.activity_reason)
public class WPReasonActivity extends Activity{
	
	@Pref
	BelleVioPreferences_ preferences_;
	
	@ViewById
	ListView resultListView;
	
	@ViewById
	EditText etName;
	
	@ViewById
	LinearLayout searchWrapperLinearLayout;
	
	@ViewById
	TextView noSearchCriteria;
	
	@ViewById
	ProgressBar pbLoadingResults;
	
	@ViewById
	TextView noResultTextView;
	
	@ViewById
	RelativeLayout rloPictureWrapper;
	
	
	private Context mContext;
	private String originActivity = "";
	
	/**
	 * Last parsed response; list position i shows the name of element i, and
	 * `myListItemPositionClicked` relies on that.
	 */
	private List<Reason> reasonList;
	
	@AfterViews
	void bindAdapter() {
		// The application context is what `goToDetails` builds its intent from, which is why that
		// intent adds `FLAG_ACTIVITY_NEW_TASK`.
		mContext = getApplicationContext();
		bindSearchKeyPad();
	}
	
	
	private void bindSearchKeyPad(){
		etName.setOnEditorActionListener(new OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            // Only the search action is consumed; returning false for any other action leaves
	            // the default editor handling in place.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	                onServiceSearch();
	                handled = true;
	            }
	            return handled;
	        }
	    });
	}
	
	
	
	@Click(R.id.btnSearch)
	void onServiceSearch(){
		// The keyboard is hidden first so the results area is not covered while the request runs.
		WPUtil.closeKeyPad(getBaseContext(), getWindow(), getWindow().getDecorView().getRootView());
		search();
	}
	
	private void search(){
		try {
			 String nameString = etName.getText().toString();
			 // Every query starts with this fixed parameter; the name, when present, is appended
			 // after it.
			 String searchQuery = String.format("slim=high");
			 // Input that is empty or only whitespace shows an error, hides the old results and
			 // sends no request.
			 if (nameString == null || nameString.trim().isEmpty()){
				 noSearchCriteria.setVisibility(View.VISIBLE);
				 resultListView.setVisibility(View.GONE);
				 noSearchCriteria.setError("Please enter search criteria.");
			 }else{
				noSearchCriteria.setVisibility(View.GONE);
				if (nameString != null && !nameString.isEmpty()){
					// The name is URL-encoded as UTF-8, so "back pain" produces
					// "slim=high&name=back+pain".
					searchQuery = searchQuery.concat("&name=" + URLEncoder.encode(nameString, "UTF-8"));
				}
				 
				searchServices(searchQuery);
			 }
		 } catch (Exception e) {
		    // Nothing to do
			e.printStackTrace();
		 }
	}
	
	@TextChange(R.id.etName)
    public void textChangedInName(){
    	// Every change with more than two characters starts a new request, so typing "card" sends
    	// one request at "car" and another at "card"; each new request cancels the earlier one, so
    	// only the latest query fills the list.
    	if (etName.getText().toString().length() > 2){
    		search();
    	}
    }
	
	private void searchServices(String query){
		  // Old results and the no-result text are hidden and the spinner shown until the response
		  // or error callback runs.
		  rloPictureWrapper.setVisibility(View.VISIBLE);
		  pbLoadingResults.setVisibility(View.VISIBLE);
		  noResultTextView.setVisibility(View.GONE);
		  resultListView.setVisibility(View.GONE);
		  try {
				String url = "https://backend.example//resources/reasons?" + query;
				JsonArrayRequest arrayRequest = new JsonArrayRequest(url, 
				                new Response.Listener<JSONArray>() {
				                    @Override
				                    public void onResponse(JSONArray response) {
				                        readResult(response);
				                    }
				                }, new Response.ErrorListener() {
				                    @Override
				                    public void onErrorResponse(VolleyError error) {
				                        //Show error
				                    	pbLoadingResults.setVisibility(View.GONE);
				                    	// Only the spinner is hidden here, so after a failure the
				                    	// list and no-result text stay hidden as set above.
				                    	WPUtil.showToast(getBaseContext(), "ERROR");
				                    }
				                })
				                {
								    /**
								     * Passing some request headers
								     * */
								    @Override
								    public Map<String, String> getHeaders() throws AuthFailureError {
								        HashMap<String, String> headers = new HashMap<String, String>();
								        // The token is read from the application object when
								        // Volley asks for headers, so the value current at send
								        // time is used.
								        headers.put("auth-token", WPApplication.get().authToken);
								        return headers;
								    }
								};
				// 10 s initial timeout, up to 2 retries, and each retry multiplies the timeout by
				// 3 (it adds timeout × 2.0), giving attempts of 10 s, 30 s and 90 s.
				arrayRequest.setRetryPolicy(new DefaultRetryPolicy(
					    10000, 
						2, 
						2.0F
					)
				);
				// The helper is initialised before its queue is fetched on the next lines.
				VolleyHelper.init(getApplicationContext());
				VolleyHelper.getRequestQueue().cancelAll(this);
				arrayRequest.setTag(this);
				VolleyHelper.getRequestQueue().add(arrayRequest);

			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	protected void readResult(JSONArray response){
		Gson gson = new Gson();
		
	    // The response replaces `reasonList` entirely, so an item click afterwards refers to this
	    // response only.
	    reasonList = gson.fromJson(response.toString(), new TypeToken<List<Reason>>(){}.getType());

	    // An empty array shows the "No matching result found." message and hides the list.
	    if (reasonList == null || reasonList.isEmpty()){
			pbLoadingResults.setVisibility(View.GONE);
			searchWrapperLinearLayout.setVisibility(View.VISIBLE);
			resultListView.setVisibility(View.GONE);
			noResultTextView.setVisibility(View.VISIBLE);
			noResultTextView.setText("No matching result found.");
		} else {
			pbLoadingResults.setVisibility(View.GONE);
			noResultTextView.setVisibility(View.GONE);
			resultListView.setVisibility(View.VISIBLE);
			
			List<String> reasonNameList = new ArrayList<>();
			for(Reason reason : reasonList){
				reasonNameList.add(reason.name);
			}
			
		    // Names are added in `reasonList` order, keeping adapter positions aligned with
		    // `reasonList` indexes.
		    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_dropdown_item, reasonNameList);
		    resultListView.setAdapter(adapter);
		}
	}
	
	@ItemClick(R.id.resultListView)
    public void myListItemPositionClicked(int position) {
		goToDetails(reasonList.get(position));
	}
	
	private void goToDetails(Reason reason){
		Intent intent = new Intent(mContext, WPReasonDetailActivity_.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The whole reason is passed as a JSON string under "reasonJSONStr", the key
		// `WPReasonDetailActivity.bindAdapter` checks first.
		String testJSONString = WPUtil.getJSONString(reason);
		intent.putExtra("reasonJSONStr", testJSONString);
		startActivity(intent);
	}
	
	@Click(R.id.back)
	void clickBack() {
		System.out.println("CHAT-LOG: originActivity:" +originActivity);
		// When `originActivity` is "GCM Notification" (case-insensitive) the user is sent home;
		// otherwise this screen just finishes.
		if (originActivity !=null && originActivity.equalsIgnoreCase("GCM Notification")){
			WPUtil.backToHome(this);
		} else {
			System.out.println("CHAT-LOG: Finishing.");
			finish();
		}
	}
}
