/*
 * Shows coverage for a chosen care match as a column of coverage views, one per subscription.
 * renderPage reads the match, a search filter context and an optional master subscription from the
 * intent extras; a non-null master subscription is shown directly and no request is made.
 * Otherwise loadCorePlans fetches the member's core plans with a Volley request, readCorePlans
 * parses them with Gson, and showCorePlans hides the spinner and adds the views. A popup menu
 * leads back to search with the match label as the search term, or back home.
 */
package com.bellevio.modules.findCare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.model.CareMatchItem;
import com.bellevio.model.SearchFilterContext;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.tasks.data.Subscription;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.util.WPUtil;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;

@EActivity(R.layout.activity_care_coverage_list)
public class WPCareCoverageListActivity  extends Activity  implements PopupMenu.OnMenuItemClickListener {
	
	@ViewById LinearLayout loCoverageListWrapper;
	@ViewById TextView tvHeading;
	@ViewById TextView tvBriefSummary;
	@ViewById ScrollView detailsWrapperScrollView;
	@ViewById ProgressBar pbLoadingWhole;
	@ViewById ImageView contextMenu;
	@ViewById RelativeLayout loRowViewWrapper;
	Context mContext;
	
    /**
     * Set from the application's patientId in renderPage before loadCorePlans puts it in the
     * request.
     */
    long memberId = 0L;
    
    CareMatchItem match;
    
    private SearchFilterContext filterContext = null;
    private Long planId = null;
        
    /**
     * Runs after the annotated views are injected, so tvHeading and loCoverageListWrapper can be
     * used here.
     */
    @AfterViews
    void renderPage ()
    {
    	memberId = WPApplication.get().patientId;
    	
    	Bundle bundle =this.getIntent().getExtras();
    	
    	if (bundle != null) {
    		
    		if (bundle.containsKey("searchFilterContextJSON"))
    		filterContext=new Gson().fromJson(bundle.getString("searchFilterContextJSON"), SearchFilterContext.class);
    		
    		// match stays null when matchJSON is absent.
    		if (bundle.containsKey("matchJSON")) {
    			match=new Gson().fromJson(bundle.getString("matchJSON"), CareMatchItem.class);
    			tvHeading.setText(match.label);
    		}
    		
    		// True only when a master subscription was parsed and shown, in which case the network
    		// load is skipped.
    		boolean showedFalloutScreen=false;
			if (bundle.containsKey("masterSubscriptionJSON")) {
				Subscription masterSubscription = new Gson().fromJson(bundle.getString("masterSubscriptionJSON"), Subscription.class);
				if (masterSubscription != null) {
					showedFalloutScreen=true;
				    showCorePlans(Arrays.asList(masterSubscription));
				}
			}
			
			if (showedFalloutScreen) return; 
    	}
    	
    	// Reached when there are no extras, no master subscription key, or the key parsed to null.
    	loadCorePlans();
    	
    }
    
    private void loadCorePlans()
    {
    	try {
    		// The request carries the current member id and the application's member organisation
    		// id as query parameters.
    		String URL = "https://backend.example/resources/subscriptions/corePlans?memberId=" + memberId + "&organizationId=" + WPApplication.get().memberOrgId;
		     JsonArrayRequest req = new JsonArrayRequest(URL,
		    		 new Response.Listener<JSONArray>() { 
		             @Override 
		             public void onResponse(JSONArray response) { 
		            	 // Volley delivers responses on the main thread, so the views can be
		            	 // changed from here.
		            	 readCorePlans(response);
		             } 
		         }, new Response.ErrorListener() { 
		             @Override 
		             public void onErrorResponse(VolleyError error) { 
		                 // Failures are logged, the spinner is hidden and a message is shown.
		                 System.out.println("ERROR:::::::::" +  error);
		                 // On failure the spinner is hidden and no coverage view is added, so the
		                 // list area stays empty.
		                 pbLoadingWhole.setVisibility(View.GONE);
		                 WPUtil.showToast(getApplicationContext(), "Unable to check coverage. Please try again.");
		             } 
		         }) {
		    	 	 @Override
		    	 	 public Map<String, String> getHeaders() throws AuthFailureError {
		    	 		 HashMap<String, String> headers = new HashMap<String, String>();
				 	         // The token is read from the application when Volley asks for
				 	         // headers, not when the request object is built.
				 	         headers.put("auth-token",  WPApplication.get().authToken);
				 	         return headers;
				 	 }
		     };
		        
		     // A first timeout of 10000 ms, 2 retries and a backoff of 2 give three attempts, with
		     // timeouts growing as 10000 + 10000*2 = 30000 ms and then 30000 + 30000*2 = 90000 ms.
		     req.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2f));
		     // The helper is initialised before its queue is fetched, on every load.
		     VolleyHelper.init(getApplicationContext());
	         VolleyHelper.getRequestQueue().add(req);        
       } catch (Exception e) { 
           e.printStackTrace();
       } 
    }
    
    private void readCorePlans(JSONArray response) {
    	
    	Gson gson = new Gson();
    	// A TypeToken keeps the List<Subscription> element type, which a plain class literal would
    	// lose to erasure.
    	Type type = new TypeToken<List<Subscription>>(){}.getType();
    	List<Subscription> coreSubscriptions = gson.fromJson(response.toString(), type);
    	
    	showCorePlans(coreSubscriptions);
    }
    
    private void showCorePlans(List<Subscription> coreSubscriptions) {
    	
    	pbLoadingWhole.setVisibility(View.GONE);
    	
     	// isNotEmpty is false for both null and an empty list, so either case reaches the else
     	// branch.
     	if (CollectionUtils.isNotEmpty(coreSubscriptions)) {
     		
     		// Create Views for all plans
     		for (Subscription coreSubscription : coreSubscriptions) {
     			addEnrollmentCoverageView(coreSubscription);
	      	}
      		
    	} else {
    		
    	  	// Exactly one view is added, bound with a null subscription.
    	  	addEnrollmentCoverageView(null);
        	
    	} 
    }
    
    private void addEnrollmentCoverageView(Subscription coreSubscription)
    {
    	WPCareCoverageView view = WPCareCoverageView_.build(this);
 	   	view.bind(coreSubscription, match);
 	   	// Views are appended after any already in the wrapper; nothing clears it first.
 	   	loCoverageListWrapper.addView(view);
    }
    
    /**
     * Leading the user to Find Care screen passing the original search term
     * so they can search again
     */
    public void findCare()
    {
    	Intent intent  = new Intent(WPCareCoverageListActivity.this, WPFindCareActivity_.class);
    	// The search term is passed only when a match was read from the extras.
    	if (match != null) intent.putExtra("searchTerm", match.label);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    
    @Click(R.id.loBackButton)
    void clickBack()
    { 
    	finish();
    }
    
    @Click(R.id.contextMenu)
	public void optionMenuClicked()
	{
		// The popup is themed through a wrapper around the application context with the PopupMenu
		// style.
		Context wrapper = new ContextThemeWrapper(this.getApplicationContext(), R.style.PopupMenu);
		PopupMenu popup = new PopupMenu(wrapper, this.contextMenu);
		popup.setOnMenuItemClickListener(this);
		popup.getMenu().add("Back to Search");
		popup.getMenu().add("Back To Home");
		popup.show();
	}
    
    @Override
	public boolean onMenuItemClick(MenuItem item) {
		
		boolean homePage = false;
		// Titles are compared ignoring case; any other title, including "Back to Search", leads to
		// findCare.
		if ("Back To Home".equalsIgnoreCase(item.getTitle().toString())) {
			homePage=true;
			WPUtil.backToHome(this);
		} else {
			findCare();
		}
		// The click is reported as handled only for the home item.
		return homePage;
	}
}
