/*
 * Shows a patient's care team in a list, either the medical team or family members, each fetched
 * as a JSON array over Volley with the stored auth token in an "auth-token" header. renderPage
 * reads the launch extras and preferences, builds or hides the two tabs, and starts the medical
 * team request. Switching tabs hides the list, shows the loading wrapper and fetches the other
 * list. The two selection flags are shared with the response callbacks, so a reply for a tab that
 * is no longer selected is dropped. When a care plan JSON is passed in, a popup menu links to that
 * plan's other screens.
 */
package com.bellevio.modules.careTeam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.model.Specialist;
import com.bellevio.modules.appointments.WPAppointmentsActivity_;
import com.bellevio.modules.carePlans.WPCarePlanDetailActivity_;
import com.bellevio.modules.carePlans.WPCarePlanGoalsActivity_;
import com.bellevio.modules.carePlans.WPCarePlanJourneyActivity_;
import com.bellevio.modules.specialists.WPSpecialistDetailActivity_;
import com.bellevio.modules.tasks.data.CarePlan;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

/**
 * Acts as its own tab, row click and popup menu listener, so all three callbacks read the fields
 * below.
 */
@EActivity(R.layout.activity_care_team)
public class WPCareTeamActivity extends Activity implements TabHost.OnTabChangeListener, AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener {
	String patientIdStr;
	long patientId;
	TabHost tabHost;
	View mCustomView;
	ImageView imgPlusView;
	List<User> familyMemberList;
	List<Specialist> specialistList;
	@Bean
	WPCareTeamAdapter careTeamAdapter;
	WPFamilyAdapter familyAdapter;
	/**
	 * Exactly one of these two is true once renderPage has run; the response callbacks check them
	 * to ignore results for a tab the user has left.
	 */
	boolean isMedicTeamSelected = true;
	boolean isFamilyTeamSelected = false;
	/**
	 * Keeps getTabs from adding the two tabs a second time.
	 */
	boolean tabsDisplayed = false;
	String familyId;
	@ViewById
	ListView careTeamListView;
	@Pref
	BelleVioPreferences_ preferences;
	@ViewById
	TextView tvNoTeamMemberMsg;
	@ViewById
	ProgressBar pbLoadingImage;
	String date;
	String authToken;
	@ViewById
	RelativeLayout rloPictureWrapper;
	/**
	 * When true, the tab host is hidden and only the medical list is shown; a carePlanId extra
	 * forces it to true.
	 */
	private boolean hideFamily;
	private CarePlan carePlan;
	private java.lang.String careplanObj;
	/**
	 * Null means the patient's own doctors are listed; a positive id switches the request to that
	 * care plan's team.
	 */
	private Long carePlanId = null;
	@ViewById
	RelativeLayout rl_pageHeader;

	@ViewById(R.id.contextMenu)
	ImageView btnContextMenu;
	private String originActivity = null;
	
	
	@SuppressLint("SimpleDateFormat")
	@AfterViews
	void renderPage() {
		// Read once here; both request header blocks send this value.
		authToken = preferences.authToken().get();
		Bundle bundle =this.getIntent().getExtras();
		if(bundle != null) {
			if(bundle.containsKey("date")) {
				date = this.getIntent().getExtras().getString("date");
			}
			if(bundle.containsKey("hideFamily")) {
				hideFamily = bundle.getBoolean("hideFamily");
			}
			if(bundle.containsKey("carePlanId")) {
				carePlanId = bundle.getLong("carePlanId");
				// A care plan view has no family tab, so the tabs are hidden whatever the
				// hideFamily extra said.
				hideFamily = true;
			}
			if(bundle.containsKey("carePlanJsonStr") && bundle.get("carePlanJsonStr") != null){
				careplanObj = (java.lang.String) bundle.getString("carePlanJsonStr");
				carePlan =  new Gson().fromJson(careplanObj, CarePlan.class);
				// The context menu is shown only when a plan was parsed, which is what lets the
				// open methods below use carePlan without a null check.
				btnContextMenu.setVisibility(View.VISIBLE);
			}
			originActivity = bundle.getString("originActivity");
		}
		
		if(hideFamily == true) {
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			tabHost.setVisibility(View.GONE);
		}
		else {
			getTabs();
		}

		patientIdStr = preferences.userId().get();
		// Long.valueOf throws NumberFormatException if the stored user id is missing or not
		// numeric, before any request is sent.
		patientId = Long.valueOf(patientIdStr);
		familyId = preferences.familyId().get();
		// The medical list is requested here directly because it is shown first, and with the tabs
		// hidden no tab change ever happens.
		getCareTeamDetails(patientId);
		
		// Set before the optional switch to the family tab below, whose tab-change handler flips
		// them again.
		isFamilyTeamSelected = false;
		isMedicTeamSelected = true;
		
		if(carePlanId == null) {
			// Looked up before setCurrentTab(1), because onTabChanged toggles this view's
			// visibility.
			imgPlusView = (ImageView) findViewById(R.id.plusImageView);
			if(bundle != null && bundle.get("originActivity") != null && bundle.getString("originActivity").equalsIgnoreCase("addMember")){
				// Returning from the add-member screen reopens the Family tab, and that tab change
				// starts the family request.
				tabHost.setCurrentTab(1);
			}
			imgPlusView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Intent intent = new Intent(getApplicationContext(),WPAddFamilyMemberActivity_.class);
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	// The date extra received on launch is forwarded to the add-member screen.
                	intent.putExtra("date", date);
	                startActivity(intent);
	            }
	        });
		}
		// Row taps go to onItemClick, which reacts only to vendor members.
		careTeamListView.setOnItemClickListener(this);
	}
	
	void getTabs() {
		// Tabs are added and styled only on the first call.
		if(!tabsDisplayed) {
			// Tab Initialization
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			tabHost.setVisibility(View.VISIBLE);
			// setup() must run before addTab on a TabHost found by id rather than hosted by a
			// TabActivity.
			tabHost.setup();

			// These tag strings are the ids that onTabChanged compares against.
			setNewTab(this, tabHost, "tabMedical", "Medical Team", R.id.tab1);
			setNewTab(this, tabHost, "tabFamily", "Family & Friends", R.id.tab2);

			tabHost.setOnTabChangedListener(this);
			tabHost.setCurrentTab(0);
			tabsDisplayed = true;

			// Styling runs after setCurrentTab(0), so the first tab starts highlighted.
			setTabColor(tabHost);
			tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			tabHost.getTabWidget().setDividerDrawable(R.drawable.border);  
		}
	}

	private void setNewTab(Context context, TabHost tabHost, String tag,
			String title, int contentID) {
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title, contentID));
		tabSpec.setContent(contentID);
		tabHost.addTab(tabSpec);
	}

	private View getTabIndicator(final Context context, String title, int index) {

		View view = LayoutInflater.from(context).inflate(R.layout.tab_layout_without_images, null);
		TextView tv = (TextView) view.findViewById(R.id.tvTab);
		tv.setText(title);

		switch(index) {
		default:
			break;
		}
		return view;
	}

	@Override
	public void onTabChanged(String tabId) {

		// Restyles first; by the time this runs, getCurrentTab already points at the newly chosen
		// tab.
		setTabColor(tabHost);
		if(tabId.equalsIgnoreCase("tabMedical")) {
			imgPlusView.setVisibility(View.GONE);
			isFamilyTeamSelected = false;
			isMedicTeamSelected = true;
			tvNoTeamMemberMsg.setVisibility(View.GONE);
			// The list stays hidden behind the loading wrapper until the response callback swaps
			// them back.
			rloPictureWrapper.setVisibility(View.VISIBLE);
			careTeamListView.setVisibility(View.GONE);
			getCareTeamDetails(patientId);
		} else if(tabId.equalsIgnoreCase("tabFamily")){
			// Only the family tab offers the plus button for adding a member.
			imgPlusView.setVisibility(View.VISIBLE);
			isFamilyTeamSelected = true;
			isMedicTeamSelected = false;
			careTeamListView.setVisibility(View.GONE);
			tvNoTeamMemberMsg.setVisibility(View.GONE);
			rloPictureWrapper.setVisibility(View.VISIBLE);
			getFamilyDetails(familyId);
		}
	}

	@SuppressLint("ResourceAsColor")
	private void setTabColor(TabHost tabhost) {
		// Resets every tab to the plain style, then highlights only the current one with a
		// bordered background and a bold title.
		for(int i=0;i<tabhost.getTabWidget().getChildCount();i++) {
			tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.border_bottom); 
			((TextView) tabhost.getTabWidget().getChildAt(i).findViewById(R.id.tvTab)).setTypeface(null,Typeface.NORMAL);
		}

		tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundResource(R.drawable.wp_edittext);
		((TextView) tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).findViewById(R.id.tvTab)).setTypeface(null,Typeface.BOLD);
	}	

	private void getFamilyDetails(String familyId) {
		// familyId comes from preferences and is appended as-is to the query string.
		String URL = "https://api.example//resources/user/family/members?familyId=" + familyId;
		JsonArrayRequest req = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// Drops a late reply if the user has since switched back to the medical tab.
				if(!isFamilyTeamSelected) {
					return;
				}
				// Gson maps the array to User objects; an empty array gives an empty list, which
				// renderFamilyUI shows as the no-member message.
				familyMemberList = new Gson().fromJson(response.toString(),new TypeToken<List<User>>(){}.getType());        
				careTeamListView.setVisibility(View.VISIBLE);
				rloPictureWrapper.setVisibility(View.GONE);
				renderFamilyUI(familyMemberList);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Logs before the tab check, so a failure is recorded even when its tab is no
				// longer shown.
				VolleyLog.e("Error: ", error.getMessage());
				error.printStackTrace();	
				if(!isFamilyTeamSelected) {
					return;
				}
				// Hides the loading wrapper but leaves the list hidden, so only the toast tells
				// the user what happened.
				rloPictureWrapper.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "Unable to load the list. Please try again.", Toast.LENGTH_SHORT).show();
			}
		}) {

			/* Passing auth tokens in header after login like session id */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("auth-token", authToken);
				return headers;
			}
		};
		// Starts with a 10 s timeout and allows up to 2 retries, multiplying the timeout by the
		// 2.0 factor each time: 10 s, then 30 s, then 90 s.
		req.setRetryPolicy(new DefaultRetryPolicy( 10000, 2, 2.0f));
		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(req);
	}

	protected void renderFamilyUI(List<User> familyMemberList) {
		// A null list and an empty list both show the no-member message instead of the list.
		if(familyMemberList == null) {
			tvNoTeamMemberMsg.setVisibility(View.VISIBLE);
			careTeamListView.setVisibility(View.GONE);
		} else if(familyMemberList.isEmpty()) {
			tvNoTeamMemberMsg.setVisibility(View.VISIBLE);
			careTeamListView.setVisibility(View.GONE);
		} else {
			// A new family adapter is built on each load, unlike the medical list, which reuses
			// the injected careTeamAdapter.
			familyAdapter = new WPFamilyAdapter(getApplicationContext(), familyMemberList);
			careTeamListView.setVisibility(View.VISIBLE);
			careTeamListView.setAdapter(familyAdapter);
			tvNoTeamMemberMsg.setVisibility(View.GONE);
		}
	}

	private void getCareTeamDetails(long patientId) {
		String URL = "https://api.example//resources/myPatients/myDoctors?slim=high&patientId=" + patientId;
		// A carePlanId of 0 or below falls back to the patient's doctors URL.
		if(carePlanId != null && carePlanId > 0) {
			URL = "https://api.example//resources/carePlan/"+carePlanId+"/team";
		}

		JsonArrayRequest req = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				if(!isMedicTeamSelected) {
					return;
				}
				specialistList = new Gson().fromJson(response.toString(),new TypeToken<List<Specialist>>(){}.getType());        
				
				rloPictureWrapper.setVisibility(View.GONE);
				careTeamListView.setVisibility(View.VISIBLE);
				renderSpecialistUI(specialistList);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.e("Error: ", error.getMessage());
				error.printStackTrace();	
				if(!isMedicTeamSelected) {
					return;
				}
				rloPictureWrapper.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "Unable to load the list. Please try again.", Toast.LENGTH_SHORT).show();
			}
		}) {

			/* Passing auth tokens in header after login like session id */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("auth-token", authToken);
				return headers;
			}
		};
		req.setRetryPolicy(new DefaultRetryPolicy( 10000, 2, 2.0f));
		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(req);
	}

	protected void renderSpecialistUI(List<Specialist> specialistList) {
		if(specialistList == null) {
			tvNoTeamMemberMsg.setVisibility(View.VISIBLE);
			careTeamListView.setVisibility(View.GONE);
		} else if(specialistList.isEmpty()) {
			tvNoTeamMemberMsg.setVisibility(View.VISIBLE);
			careTeamListView.setVisibility(View.GONE);
		} else {
			tvNoTeamMemberMsg.setVisibility(View.GONE);
			careTeamListView.setVisibility(View.VISIBLE);
			// Replacing the adapter's list and setting the adapter again makes the ListView
			// re-query it for the new rows.
			careTeamAdapter.specialistList = specialistList;
			careTeamListView.setAdapter(careTeamAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// A row whose view is not a WPCareTeamItemView fails this cast; the catch below logs
			// it and the tap does nothing.
			WPCareTeamItemView careTeamItemView = (WPCareTeamItemView) view;
			// Only vendor members open a detail screen; taps on other rows are ignored.
			if(careTeamItemView.teamMember.isVendor == true) {
				Intent intent = new Intent(getApplicationContext(),WPSpecialistDetailActivity_.class);
				intent.putExtra("id", String.valueOf(careTeamItemView.specialistId));
				intent.putExtra("originActivity","careTeamActivity");
				startActivity(intent);
			}
		}
		catch(Exception ex) {			
			ex.printStackTrace();
		}
	}
	
	@Click(R.id.ivBackImage)
	void clickBack() {
		finish();
	}
	
	@Click(R.id.contextMenu)
	public void optionMenuClicked() {
		showPopup();
	}

	private void showPopup() {
        // Anchored to the context-menu button, which is visible only when a care plan was passed
        // in.
        PopupMenu popup = new PopupMenu(this, btnContextMenu);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.careplan_options, popup.getMenu());
        // The inflated items are removed and four links are re-added below; the care team entry is
        // not re-added, so this screen does not offer itself.
        popup.getMenu().removeItem(R.id.appointments);
        popup.getMenu().removeItem(R.id.goals);
        popup.getMenu().removeItem(R.id.journey);
        popup.getMenu().removeItem(R.id.careteam);

        // All four are added with order 0, so they keep this insertion order.
        popup.getMenu().add(0, R.id.overview, 0, "Overview");
        popup.getMenu().add(0, R.id.goals, 0, "Goals");
        popup.getMenu().add(0, R.id.journey, 0, "Journey");
        popup.getMenu().add(0, R.id.appointments, 0, "Appointments");
        popup.show();
    }
	
	@Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true for every item, so the click counts as handled even when no case matches.
        switch (item.getItemId()) {
        case R.id.overview:
        	openCarePlanDetails();
            break;
        case R.id.journey:
        	openJourney();
            break;
        case R.id.goals:
        	openGoals();
           break;
        case R.id.appointments:
        	openAppointments();
        	break;
        default:
            break;
        }
        return true;
    }
	
	/**
	 * Move user to Journey screen.
	 */
	public void openJourney(){
    	Intent intent = new Intent(getApplicationContext(),WPCarePlanJourneyActivity_.class);
    	// The plan is passed twice: as its id and as a JSON copy built by WPUtil.getJSONString.
    	intent.putExtra("id", carePlan.id);

		java.lang.String benefitPlanObj = WPUtil.getJSONString(carePlan);
		intent.putExtra("carePlanJsonStr", benefitPlanObj);
    	
		startActivity(intent);	
    }
	
	public void openAppointments(){
		Intent intent = new Intent(getApplicationContext(),WPAppointmentsActivity_.class);
		intent.putExtra("carePlanId", carePlan.id);
		// Appointments receives the id under carePlanId, together with an origin tag.
		intent.putExtra("originActivity", "Careplans");
		
		java.lang.String benefitPlanObj = WPUtil.getJSONString(carePlan);
		intent.putExtra("carePlanJsonStr", benefitPlanObj);
		
		startActivity(intent);	
	}
	
	public void openGoals(){
		Intent intent = new Intent(getApplicationContext(),WPCarePlanGoalsActivity_.class);
		intent.putExtra("id", carePlan.id);

		java.lang.String benefitPlanObj = WPUtil.getJSONString(carePlan);
		// Goals receives the JSON under careplanObj rather than carePlanJsonStr.
		intent.putExtra("careplanObj", benefitPlanObj);
		startActivity(intent);	
	}
	
	/**
	 * Open careplan detail screen.
	 */
	private void openCarePlanDetails() {
		// Overview receives only the plan JSON, with no separate id.
		Intent intent = new Intent(getApplicationContext(),WPCarePlanDetailActivity_.class);
		java.lang.String benefitPlanObj = WPUtil.getJSONString(carePlan);
		intent.putExtra("carePlanJsonStr", benefitPlanObj);
		startActivity(intent);	
	}
}
