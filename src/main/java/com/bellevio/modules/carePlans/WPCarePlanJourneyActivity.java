/*
 * Shows the tasks of one care plan in a list split across three tabs (Pending, Completed and View
 * All) and links to related care plan screens. After the views are bound, renderPage reads the
 * plan id and plan JSON from the intent extras, builds the tabs, and sends one GET for the plan's
 * timeline tasks. readResponse stores the parsed tasks in tasksList and renders them for whichever
 * tab the three selection flags mark. Later tab changes refilter that same list without another
 * request. Each render binds a new adapter, and tapping a row opens the task details screen with
 * the task passed as JSON.
 */
package com.bellevio.modules.carePlans;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPBaseActivity;
import com.bellevio.modules.appointments.WPAppointmentsActivity_;
import com.bellevio.modules.careTeam.WPCareTeamActivity_;
import com.bellevio.modules.tasks.data.CarePlan;
import com.bellevio.modules.tasks.data.Tasks;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@SuppressLint("NewApi")
@EActivity(R.layout.activity_careplanjourney)
public class WPCarePlanJourneyActivity extends WPBaseActivity implements TabHost.OnTabChangeListener, PopupMenu.OnMenuItemClickListener{
	
	TabHost tabHost;
	
	String authToken;
	
	/**
	 * Exactly one of these three flags is true at a time. onTabChanged sets them, and readResponse
	 * reads them to choose what to render. Pending starts true because tab 0 is the Pending tab.
	 */
	boolean isAllSelected = false;
	boolean isCompletedSelected = false;
	boolean isPendingSelected = true;
	
	/**
	 * Guards getTabs so the three tabs are added to the TabHost only once, even if getTabs is
	 * called again.
	 */
	boolean tabsDisplayed = false;
	
	@Pref
	BelleVioPreferences_ preferences;
	
	@ViewById(R.id.tv_pageHeader)
	TextView tv_pageHeader;
	
	@ViewById
	RelativeLayout rlNoDataMsg;
	
	
	@ViewById(R.id.contextMenu)
	ImageView btnContextMenu;
    
	
	/**
	 * Plan id from the "id" extra. If the extra is absent this stays null, and the request URL
	 * then ends in the text null.
	 */
	Long carePlanId;
	
	@ViewById
	ListView tasksListView;
	
	@ViewById
	ProgressBar pbLoadingImage;
	
	@ViewById
	TextView tvNoTasksMsg;
	
    WPCarePlanJourneyAdapter wpCarePlanJourneyAdapter;
    
    @ViewById
	RelativeLayout rloPictureWrapper;
    
    /**
     * All tasks from the last successful load. The tabs filter this list rather than fetching
     * again. It starts empty, so a tab change before the response arrives shows the no-tasks
     * notice.
     */
    List <Tasks> tasksList = new ArrayList<Tasks>(); 
    /**
     * Tasks whose status matches the current tab; rebuilt on each filter pass.
     */
    List <Tasks> filteredTasksList = new ArrayList<Tasks>(); 
    /**
     * Parsed from the carePlanJsonStr extra. Every menu action reads its id or serializes it back
     * into the next screen's intent, so it must be set before the menu is used.
     */
    private CarePlan carePlan;
	private String careplanObj;
	private String originActivity =null;
	Context mContext;
	
	
	@AfterViews
	void renderPage(){
		
		Bundle extras = this.getIntent().getExtras();
		// The key is checked with get first because getLong returns 0 for a missing key, which
		// would be indistinguishable from a real id.
		if(extras.get("id")!=null){
			carePlanId = extras.getLong("id");
    		
    	}
    	
    	if(extras.get("carePlanJsonStr")!=null){
    		
    		careplanObj = extras.getString("carePlanJsonStr");
        	carePlan = new Gson().fromJson(careplanObj, CarePlan.class);
    		
    	}
		
		// Tabs are built before the request is sent, so the Pending tab and its flag are already
		// in place when readResponse decides what to show.
		getTabs();
		
		authToken = preferences.authToken().get();
		showAllTasks(carePlanId);
		
		
		
	}
	
	
	private void getTabs(){
		if (!tabsDisplayed){
			// setup must run before any tab is added when the TabHost is looked up by id rather
			// than supplied by a TabActivity.
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
	        tabHost.setup(); 
	        
	        // The call order fixes the tab indexes: Pending is 0, Completed is 1 and View All is
	        // 2. That is why setCurrentTab(0) below selects Pending, matching the initial
	        // isPendingSelected flag.
	        setNewTab(this, tabHost, "tabPending", "Pending", R.id.tab3);
	        setNewTab(this, tabHost, "tabCompleted", "Completed", R.id.tab2);
	        setNewTab(this, tabHost, "tabViewAll", "View All", R.id.tab1);
	        
	        tabHost.setCurrentTab(0);           
	        // The listener is attached only after tab 0 is selected, so that initial selection
	        // does not reach onTabChanged.
	        tabHost.setOnTabChangedListener(this);
	        tabsDisplayed = true;
	        
	        setTabColor(tabHost);
	    	tabHost.getTabWidget().setShowDividers(2); 
	    	tabHost.getTabWidget().setDividerDrawable(R.drawable.border);
		}
        
    }
	
	
	/**
	 * Each tab shows the view with contentID as its content and a text-only indicator built by
	 * getTabIndicator from the TabHost's context.
	 */
	private void setNewTab(Context context, TabHost tabHost, String tag, String title, int contentID) {
    	TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title, contentID));
        tabSpec.setContent(contentID);
        tabHost.addTab(tabSpec);
    }
	
	@Override
	public void onTabChanged(String tabId) {
		// Restyling comes first so the newly current tab is bold whichever branch runs below.
		setTabColor(tabHost);
		// These tags must match the ones given in getTabs. An unknown tag changes only the
		// styling.
		if(tabId.equalsIgnoreCase("tabViewAll")) {
			isCompletedSelected   = false;
			isPendingSelected = false;
			isAllSelected = true;
			
			// The loading picture is shown before rendering. renderJourney hides it again.
			tvNoTasksMsg.setVisibility(View.GONE);
			rloPictureWrapper.setVisibility(View.VISIBLE);
			tasksListView.setVisibility(View.GONE);
			// View All renders the full list without filtering, so the loading picture shown above
			// is hidden again at once.
			renderJourney(tasksList);
		} else if(tabId.equalsIgnoreCase("tabCompleted")){
			
			
			filteredTasksList.clear();
			isCompletedSelected   = true;
			isPendingSelected = false;
			isAllSelected = false;
			
			tvNoTasksMsg.setVisibility(View.GONE);
			rloPictureWrapper.setVisibility(View.VISIBLE);
			tasksListView.setVisibility(View.GONE);

				// Filters the already loaded list. If the request has not returned yet, the notice
				// stays until readResponse renders again for this tab.
				showCurrentTabTasks(tasksList,"COMPLETED");
		
		}else if(tabId.equalsIgnoreCase("tabPending")){
			
			filteredTasksList.clear();
			isCompletedSelected   = false;
			isPendingSelected = true;
			isAllSelected = false;
			
			tvNoTasksMsg.setVisibility(View.GONE);
			rloPictureWrapper.setVisibility(View.VISIBLE);
			tasksListView.setVisibility(View.GONE);

				showCurrentTabTasks(tasksList,"PENDING");
		
		}
			
	}
	
	// Shows only the tasks whose status matches filterStr, or a notice when none match.
private void showCurrentTabTasks(List <Tasks> tasksList, String filterStr){
		
		
		// With a null or empty list the no-tasks notice is shown instead of the loading picture.
		if(tasksList!=null && tasksList.size()>0){
			rloPictureWrapper.setVisibility(View.GONE);
			tasksListView.setVisibility(View.VISIBLE);
			filteredTasksList = new ArrayList<Tasks>();
			for(Tasks task : tasksList){
				// The comparison ignores case, so a status of "Completed" matches the filter
				// "COMPLETED" and is kept for the Completed tab.
				if(task.status.toUpperCase().equalsIgnoreCase(filterStr)){
					filteredTasksList.add(task);
				}
				
				
			}
			// Only a non-empty match list replaces the adapter. Otherwise the list view is hidden
			// and the notice is shown, while the previous adapter stays attached.
			if(filteredTasksList !=null && filteredTasksList.size()>0){
				renderJourney(filteredTasksList);
			}else{
				
				tasksListView.setVisibility(View.GONE);
				tvNoTasksMsg.setText("No tasks found. If you think this is an error, please contact your concierge.");
				tvNoTasksMsg.setVisibility(View.VISIBLE);
			}
				
			
		}else{
			rloPictureWrapper.setVisibility(View.GONE);
			tasksListView.setVisibility(View.GONE);
			tvNoTasksMsg.setText("No tasks found. If you think this is an error, please contact your concierge.");
			tvNoTasksMsg.setVisibility(View.VISIBLE);
		}
	}
	
private void showAllTasks(Long carePlanId){
		
		String URL = "https://api.example/resources/cases/task/search?isTimeline=true&carePlanId="+carePlanId;
		
		StringRequest loadTasksRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
	    @Override
	    public void onResponse(String response) {
	        try {
	        	// Views switch before parsing, so if readResponse throws, the list view stays
	        	// visible with whatever adapter it already had.
	        	rloPictureWrapper.setVisibility(View.GONE);
	    		tasksListView.setVisibility(View.VISIBLE);
	        	readResponse(response);
	          
	        } catch (Exception e) {
	            // A parse or render failure is only printed; no notice is shown to the user.
	            e.printStackTrace();
	        }
	    }
	}, new Response.ErrorListener() {
	    @Override
	    public void onErrorResponse(VolleyError error) {
	    	// On failure the trace is printed and a notice replaces the loading picture.
	    	error.printStackTrace();
	    	rloPictureWrapper.setVisibility(View.GONE);
	    	tasksListView.setVisibility(View.GONE);
	    	tvNoTasksMsg.setText("Unable to load tasks. Please try again later.");
	    	tvNoTasksMsg.setVisibility(View.VISIBLE);
	    }
	}) {
	    @Override
  	  	public Map<String, String> getHeaders() throws AuthFailureError {
	    	Map<String, String>  params = new HashMap<String, String>();
	        params.put("auth-token",preferences.authToken().get());
	        return params;
  	  	}
	};
	// Initial timeout 10000 ms, up to 2 retries, backoff multiplier 2.0. Each retry adds the
	// current timeout times the multiplier, giving 10000, then 30000, then 90000 ms.
	loadTasksRequest.setRetryPolicy(new DefaultRetryPolicy(
			10000,
			2,
			2.0f));
	    // init runs before getRequestQueue so the shared queue exists when the request is added.
	    VolleyHelper.init(mContext);
	    VolleyHelper.getRequestQueue().add(loadTasksRequest);
		
	}
/**
 * Every load shows the tasks for the tab that is selected when the response arrives.
 */
protected void readResponse(String response) {
	// The response is a wrapper whose taskConverterList holds the tasks
	if(response!=null && !response.isEmpty()){
		// The whole body is parsed as a single Tasks object, and only its taskConverterList is
		// kept.
		Tasks tasksObj = new Gson().fromJson(response, new TypeToken<Tasks>(){}.getType());
		if(tasksObj!=null){
			// Replaces the list that tab changes filter. If the field is missing, this becomes
			// null and showCurrentTabTasks shows the no-tasks notice.
			tasksList = tasksObj.taskConverterList;
			
			filteredTasksList.clear();
			if(isAllSelected){
				renderJourney(tasksList);
			}else{
				// Any state other than View All or Completed is treated as Pending.
				showCurrentTabTasks(tasksList, isCompletedSelected ? "COMPLETED" : "PENDING");
			}
		}
		
		
	}
	
	}
	
	/**
	 * Hides the loading picture and binds a fresh adapter over the given list on every call.
	 * parentActivity gives the adapter a reference back to this activity.
	 */
	protected void renderJourney(List<Tasks> tasksList) {
		
			rloPictureWrapper.setVisibility(View.GONE);
			tasksListView.setVisibility(View.VISIBLE);
		
		wpCarePlanJourneyAdapter = new WPCarePlanJourneyAdapter(this, tasksList);
		wpCarePlanJourneyAdapter.parentActivity = WPCarePlanJourneyActivity.this;
		tasksListView.setAdapter(wpCarePlanJourneyAdapter);
		
	}
	
	/**
	 * Builds a text-only tab indicator, putting the title into tvTab. The view is inflated without
	 * a parent, so the tab widget supplies its layout params when the tab is added.
	 */
	private View getTabIndicator(Context context, String title, int icon) {
		
		View view = LayoutInflater.from(context).inflate(R.layout.tab_layout_without_images, null);
        TextView tv = (TextView) view.findViewById(R.id.tvTab);
        tv.setText(title);
        switch (icon){
        	case R.id.tab1:
            	break;
            case R.id.tab2:
            	break;
            case R.id.tab3:
            	break;
        }
        
        return view;
   }
	
	@SuppressLint("ResourceAsColor")
	private void setTabColor(TabHost tabhost) {       
        // Resets every tab to the bottom-border background and normal text, then marks only the
        // current tab. It runs at setup and on every tab change.
        for(int i=0;i<tabhost.getTabWidget().getChildCount();i++) { 
            tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.border_bottom); 
            ((TextView) tabhost.getTabWidget().getChildAt(i).findViewById(R.id.tvTab)).setTypeface(null, Typeface.NORMAL); 
        }
        tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundResource(R.drawable.wp_edittext);; 
        ((TextView) tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).findViewById(R.id.tvTab)).setTypeface(null, Typeface.BOLD); 
    }
	
	@Click(R.id.leftIcon)

    void clickBack(){
    	finish();
    }
	
	@ItemClick(R.id.tasksListView)
	public void listItemClicked(Tasks selectedTask){
		
		 // Starting new intent
        Intent in = new Intent(getApplicationContext(),
        		WPCarePlanJourneyDetailsActivity_.class);
        
        // The task is passed as a JSON string under taskObj, and the details screen parses it back
        // from that key.
        String taskObj = WPUtil.getJSONString(selectedTask);
        in.putExtra("taskObj", taskObj);
        startActivity(in);
        
	}
	
	@Click(R.id.contextMenu)
	public void optionMenuClicked(){
		showPopup();

	}

	
	private void showPopup() {
        // Anchored to the context menu icon, so the popup opens beside it.
        PopupMenu popup = new PopupMenu(this, btnContextMenu);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.careplan_options, popup.getMenu());
        // The inflated entries for appointments, goals, journey and careteam are removed.
        // Overview, Goals, Appointments and Care Team are then added with order 0, so they keep
        // the order they are added in, and Journey is not offered.
        popup.getMenu().removeItem(R.id.appointments);
        popup.getMenu().removeItem(R.id.goals);
        popup.getMenu().removeItem(R.id.journey);
        popup.getMenu().removeItem(R.id.careteam);
        popup.getMenu().add(0, R.id.overview, 0, "Overview");
        popup.getMenu().add(0, R.id.goals, 0, "Goals");
        popup.getMenu().add(0, R.id.appointments, 0, "Appointments");
        popup.getMenu().add(0, R.id.careteam, 0, "Care Team");
        popup.show();
    }


	@Override
	public boolean onMenuItemClick(MenuItem item) {
		
	  // Returns true for every item, so the click counts as handled even for ids that match no
	  // case.
	  switch (item.getItemId()) {
	  
	  
        case R.id.overview:
        	openCarePlanDetails();
            break;
        case R.id.goals:
        	openGoals();
    		break;
        case R.id.appointments:
        	openAppointments();
            break;
        case R.id.careteam:
        	openCareTeam();
            break;
        default:
            break;
    }
    return true;
        
	}
	
	public void openAppointments() {
		Intent in = new Intent(getApplicationContext(),
        		WPAppointmentsActivity_.class);
		// Appointments and Care Team both receive the plan id under "carePlanId", "Careplans" as
		// originActivity, and the plan JSON.
		in.putExtra("carePlanId", carePlan.id);
		in.putExtra("originActivity", "Careplans");
    	String benefitPlanObj = WPUtil.getJSONString(carePlan);
    	in.putExtra("carePlanJsonStr", benefitPlanObj);
    	startActivity(in);
		
	}
	
	public void openCareTeam() {
		
		Intent in = new Intent(getApplicationContext(),
        		WPCareTeamActivity_.class);
		in.putExtra("carePlanId", carePlan.id);
		in.putExtra("originActivity", "Careplans");
    	String benefitPlanObj = WPUtil.getJSONString(carePlan);
    	in.putExtra("carePlanJsonStr", benefitPlanObj);
    	startActivity(in);
		
	}
	
	public void openGoals() {
		
		Intent in = new Intent(getApplicationContext(),
    			WPCarePlanGoalsActivity_.class);
		// Goals receives the plan id under "id" rather than "carePlanId", and no originActivity.
		in.putExtra("id", carePlan.id);
    	String benefitPlanObj = WPUtil.getJSONString(carePlan);
    	in.putExtra("carePlanJsonStr", benefitPlanObj);
    	startActivity(in);
    	
	}
	
	private void openCarePlanDetails() {
				
		Intent in = new Intent(getApplicationContext(),
    			WPCarePlanDetailActivity_.class);
    	// Overview receives only the plan JSON, with no separate id extra.
    	String benefitPlanObj = WPUtil.getJSONString(carePlan);
    	 in.putExtra("carePlanJsonStr", benefitPlanObj);
    	 startActivity(in);

	}

}
