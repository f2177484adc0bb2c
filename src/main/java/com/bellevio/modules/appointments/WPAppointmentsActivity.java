/*
 * Shows the signed-in user's appointments in an upcoming tab and a past tab, optionally limited to
 * one care plan. renderPage builds the tabs, reads the intent extras and starts one network
 * request; readAppointments then splits and sorts the reply into two lists that onTabChanged later
 * swaps into the same ListView. The two tab flags are shared state: they decide which list
 * readAppointments shows if the reply arrives after the user has switched tabs. A popup menu links
 * to the care plan's other screens, and tapping an appointment opens its detail screen.
 */
package com.bellevio.modules.appointments;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPBaseActivity;
import com.bellevio.modules.carePlans.WPCarePlanDetailActivity_;
import com.bellevio.modules.carePlans.WPCarePlanGoalsActivity_;
import com.bellevio.modules.carePlans.WPCarePlanJourneyActivity_;
import com.bellevio.modules.careTeam.WPCareTeamActivity_;
import com.bellevio.modules.tasks.data.Appointment;
import com.bellevio.modules.tasks.data.CarePlan;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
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

@EActivity(R.layout.activity_my_appointments)
public class WPAppointmentsActivity extends WPBaseActivity implements TabHost.OnTabChangeListener, PopupMenu.OnMenuItemClickListener {

	@ViewById
	ListView lvAppointments;

	/**
	 * Read from preferences in renderPage and sent as the auth-token header on every request, so
	 * it must be set before fetchAppointments runs.
	 */
	String authToken;
	String date;
	WPAppointmentsAdapter appointmentsAdapter;
	@ViewById
	TextView tvNoTaskMsg;
	/**
	 * Both lists stay null until a non-empty reply arrives, and onTabChanged treats null the same
	 * as empty.
	 */
	List<Appointment> upComingAppointmentList = null;
	List<Appointment> expiredAppointmentList = null;
	/**
	 * Exactly one of these two flags is true at a time; onTabChanged sets both together.
	 */
	boolean isUpComingTabSelected = true;
	boolean isExpiredTabSelected = false;
	@Pref
	BelleVioPreferences_ preferences_;
	@ViewById 
    ProgressBar pbLoadingImage;
	
	TabHost tabHost;
	/**
	 * Guards getTabs so the two tabs are added only once.
	 */
	boolean tabsDisplayed = false;
	@ViewById
	RelativeLayout rloPictureWrapper;

	@ViewById
	ImageView imgvContextMenu;


	/**
	 * Only a value above zero switches fetchAppointments to the care plan endpoint.
	 */
	private Long carePlanId = null;
	
	private String originActivity = null;

	private String careplanObj;

	/**
	 * Parsed from the carePlanJsonStr extra; the popup menu actions read its id and JSON, so they
	 * rely on that extra having been passed.
	 */
	private CarePlan carePlan;

	@ViewById
	RelativeLayout rl_pageHeader;

	@SuppressLint("SimpleDateFormat")
	@AfterViews
	void renderPage() {
		// Tabs are built first so that tabHost exists before any reply or tab change touches it.
		getTabs();
		Bundle bundle = this.getIntent().getExtras();
		authToken = preferences_.authToken().get();

		if (bundle != null) {
			if (bundle.containsKey("date")) {
				this.date = bundle.getString("date");
			}
			if (bundle.containsKey("carePlanId")) {
				this.carePlanId = bundle.getLong("carePlanId");
			}
			if (bundle.get("carePlanJsonStr") != null) {
				careplanObj = bundle.getString("carePlanJsonStr");
				carePlan = new Gson().fromJson(careplanObj, CarePlan.class);
			}
			if (bundle.getString("originActivity") != null){
				originActivity = bundle.getString("originActivity");
			}
		}
		// Exactly one header is shown: with an origin the system action bar is hidden and the
		// layout's own header stays, otherwise the layout header is removed.
		if (originActivity != null && originActivity.length()>0){
			ActionBar actionBar = getActionBar();
			actionBar.hide();
		}else{
			rl_pageHeader.setVisibility(View.GONE);
		}
		configureActionBarComponent("My Appointments","myappointments");

		selectedDate = date;
		fetchAppointments();

	}

	/**
	 * Sends one asynchronous GET whose JSON array reply goes to readAppointments, or to the error
	 * listener, which only hides the spinner and shows the empty message.
	 */
	private void fetchAppointments() {
		String url = "https://backend.example//resources/appointment/myappointments";
		// A null or non-positive carePlanId keeps the user-wide endpoint.
		if(carePlanId != null && carePlanId>0){
			url = "https://backend.example//resources/appointment/carePlan?carePlanId="+carePlanId;
		}
		JsonArrayRequest arrayRequest = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						readAppointments(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are logged. The progress bar is hidden and the empty message shown,
						// since neither list is filled.
						System.out.println("ERROR:::::::::"+error);
						pbLoadingImage.setVisibility(View.GONE);
						tvNoTaskMsg.setVisibility(View.VISIBLE);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("auth-token", authToken);
				return headers;
			}
		};
		// Volley allows up to three attempts, with the timeout growing by twice itself each retry:
		// 10 s, then 30 s, then 90 s.
		arrayRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2,
				(float) 2.0));
		// init is called on every fetch so the shared queue exists before it is used here.
		VolleyHelper.init(getApplicationContext());
		RequestQueue requestQueue = VolleyHelper.getRequestQueue();
		requestQueue.add(arrayRequest);
	}

	/**
	 * Deserialises the reply into Appointment objects, sorts them into the two lists and shows
	 * whichever list matches the currently selected tab.
	 */
	protected void readAppointments(JSONArray response) {
		Type typeToken = new TypeToken<List<Appointment>>() { }.getType();
		final List<Appointment> appointmentList = (List<Appointment>) new Gson().fromJson(response.toString(), typeToken);
		pbLoadingImage.setVisibility(View.GONE);
		// A null or empty reply leaves both lists null, so either tab shows the empty message.
		if (appointmentList == null || appointmentList.isEmpty()) {
			tvNoTaskMsg.setVisibility(View.VISIBLE);
		} else {
			this.upComingAppointmentList = new ArrayList<Appointment>();
			expiredAppointmentList = new ArrayList<Appointment>();

			// Future booked or requested appointments are upcoming, everything else is past
			for(Appointment appointment : appointmentList){
				String startDateStr = appointment.startTime;
				try {
					// An appointment whose start time fails to parse is caught below and lands in
					// neither list.
					final Date startDate = DateUtils.getDateParser(null).parse(startDateStr);
					Date currentDate = DateUtils.getCurrentDate();
					// Example: with now at 10:00, a booked one at 11:00 is upcoming, a cancelled
					// one at 11:00 is past, and a booked one at 09:00 is past.
					if (currentDate.before(startDate) && ("booked".equalsIgnoreCase(appointment.status) || ("requested".equalsIgnoreCase(appointment.status)))) {
						upComingAppointmentList.add(appointment);
					}else{
						expiredAppointmentList.add(appointment);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Upcoming runs soonest first; past runs most recent first.
			sortAppointments(upComingAppointmentList,true);
			sortAppointments(expiredAppointmentList,false);
			// Only the selected tab's list is attached here; the other one is attached when its
			// tab is picked.
			if (isUpComingTabSelected) {
				if (upComingAppointmentList == null
						|| upComingAppointmentList.isEmpty()) {
					tvNoTaskMsg.setVisibility(View.VISIBLE);
				} else {
					appointmentsAdapter = new WPAppointmentsAdapter(
							getApplicationContext(), upComingAppointmentList);
					lvAppointments.setVisibility(View.VISIBLE);
					lvAppointments.setAdapter(appointmentsAdapter);
				}
			} else if (isExpiredTabSelected) {
				if (expiredAppointmentList == null
						|| expiredAppointmentList.isEmpty()) {
					tvNoTaskMsg.setVisibility(View.VISIBLE);
				} else {
					appointmentsAdapter = new WPAppointmentsAdapter(
							getApplicationContext(), expiredAppointmentList);
					lvAppointments.setVisibility(View.VISIBLE);
					lvAppointments.setAdapter(appointmentsAdapter);
				}
			}

		}
	}

	/**
	 * Sorts in place by parsed start time; descending order is achieved by swapping the two
	 * operands rather than negating the result.
	 */
	private void sortAppointments(List<Appointment> appointmentList, final boolean isAscending) {
		final SimpleDateFormat sdf = DateUtils.getDateParser(null);
		Collections.sort(appointmentList, new Comparator<Appointment>() {
			@Override
			public int compare(Appointment appt1, Appointment appt2) {

				// Missing start times are treated as now
				if(appt1.startTime == null){
					// Writing the current time back into the appointment keeps later comparisons
					// of it consistent, and the value is also what the detail screen later
					// receives.
					appt1.startTime = sdf.format(DateUtils.getCurrentDate());
				}
				if(appt2.startTime == null){
					appt2.startTime =  sdf.format(DateUtils.getCurrentDate());
				}
				int returnValue = 0;
				try {
					if(isAscending){
					returnValue = sdf.parse(appt1.startTime).compareTo(sdf.parse(appt2.startTime));
					}else{
						returnValue = sdf.parse(appt2.startTime).compareTo(sdf.parse(appt1.startTime));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return returnValue;
			}
		});
	}

	

	
	/**
	 * Tab tags tabUpcoming and tabExpired must match the strings onTabChanged compares against.
	 */
	void getTabs(){
		if(!tabsDisplayed){
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
	        tabHost.setup();
	        setNewTab(this,tabHost, "tabUpcoming","UPCOMING", R.id.tab1 );
	        setNewTab(this,tabHost, "tabExpired","PAST", R.id.tab2 );
	        tabHost.setOnTabChangedListener(this) ;
	        // Tab 0 is upcoming, matching the initial value of isUpComingTabSelected.
	        tabHost.setCurrentTab(0);
	        tabsDisplayed=true;
	        // Styling runs after setCurrentTab so the selected tab gets the bold, highlighted look
	        // from the start.
	        setTabColor(tabHost);
	        tabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_MIDDLE);
	        tabHost.getTabWidget().setDividerDrawable(R.drawable.border);
	      
		}
	}
	
	
	
	private void setNewTab(Context context, TabHost tabHost, String tag, String title, int contentID ) {
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        // The indicator is a custom view holding only the title text.
        tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title,contentID));
        tabSpec.setContent(contentID);
        tabHost.addTab(tabSpec);
	}
	
	private View getTabIndicator(Context context, String title, int index) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout_without_images, null);
        TextView tv = (TextView) view.findViewById(R.id.tvTab);
        tv.setText(title);
        switch(index){
        default:
        break;
        }
        return view;
	}
	
	@Click(R.id.ibBack)
	void clickBack(){
		finish();
	}
	
	@Override
	public void onTabChanged(String tabId) {
		setTabColor(tabHost);
		if(tabId.equalsIgnoreCase("tabExpired")){
			this.isUpComingTabSelected = false;
			isExpiredTabSelected  = true;
			if (expiredAppointmentList == null) {
				tvNoTaskMsg.setVisibility(View.VISIBLE);
				lvAppointments.setVisibility(View.GONE);
			} else if (expiredAppointmentList.isEmpty()) {
				tvNoTaskMsg.setVisibility(View.VISIBLE);
				lvAppointments.setVisibility(View.GONE);
			} else {
				tvNoTaskMsg.setVisibility(View.GONE);
				appointmentsAdapter = new WPAppointmentsAdapter(
						getApplicationContext(), expiredAppointmentList);
				lvAppointments.setVisibility(View.VISIBLE);
				lvAppointments.setAdapter(appointmentsAdapter);
			}
		}else if(tabId.equalsIgnoreCase("tabUpcoming")){
			this.isUpComingTabSelected = true;
			isExpiredTabSelected  = false;
			if (upComingAppointmentList == null) {
				tvNoTaskMsg.setVisibility(View.VISIBLE);
				lvAppointments.setVisibility(View.GONE);
			} else if (upComingAppointmentList.isEmpty()) {
				tvNoTaskMsg.setVisibility(View.VISIBLE);
				lvAppointments.setVisibility(View.GONE);
			} else {
				appointmentsAdapter = new WPAppointmentsAdapter(
						getApplicationContext(), upComingAppointmentList);
				lvAppointments.setVisibility(View.VISIBLE);
				lvAppointments.setAdapter(appointmentsAdapter);
				tvNoTaskMsg.setVisibility(View.GONE);
			}

		}
		
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	private void setTabColor(TabHost tabhost) {
		// Every tab is reset to the plain background and normal text before the current one is
		// highlighted, so only one tab ever looks selected.
		for(int i=0;i<tabhost.getTabWidget().getChildCount();i++) 
        {
		 
         tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.border_bottom);
           ((TextView) tabhost.getTabWidget().getChildAt(i).findViewById(R.id.tvTab)).setTypeface(null, Typeface.NORMAL);
        } 
		 
	    tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundResource(R.drawable.wp_edittext);
	    ((TextView) tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).findViewById(R.id.tvTab)).setTypeface(null, Typeface.BOLD);
	}
	
	@Click(R.id.imgvContextMenu)
	public void optionMenuClicked(){
		showPopup();
	}
	
	/**
	 * The popup is anchored to the context-menu icon and styled through a themed wrapper around
	 * the application context.
	 */
	private void showPopup() {
		Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
		PopupMenu popup = new PopupMenu(wrapper, imgvContextMenu);
		popup.setOnMenuItemClickListener(this);
		popup.getMenu().add(0, R.id.overview, 0, "Overview");
		popup.getMenu().add(0, R.id.goals, 0, "Goals");
		popup.getMenu().add(0, R.id.journey, 0, "Journey");
		popup.getMenu().add(0, R.id.careteam, 0, "Care Team");
		popup.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) { 
	        case R.id.overview:
	        	openCarePlanDetails();
	        	return true;
	        case R.id.journey:
	        	openJourney();
	        	return true;
	        case R.id.goals:
	        	openGoals();
	        	return true;
	        case R.id.careteam:
	        	openCareTeam();
	        	return true;
	    }
		return true;
	}
	
	public void openJourney() {
		Intent intent = new Intent(getApplicationContext(), WPCarePlanJourneyActivity_.class);
		// The journey and goals screens take the care plan id under "id", while the care team
		// screen takes it under "carePlanId".
		intent.putExtra("id", carePlan.id);
		startActivity(intent);
	}
	
	public void openCareTeam() {
		Intent intent = new Intent(getApplicationContext(), WPCareTeamActivity_.class);
		intent.putExtra("carePlanId", carePlan.id);
		intent.putExtra("originActivity", "Careplans");
		startActivity(intent);
	}
	
	public void openGoals() {
		Intent intent = new Intent(getApplicationContext(), WPCarePlanGoalsActivity_.class);
		intent.putExtra("id", carePlan.id);
		String benefitPlanObj = WPUtil.getJSONString(carePlan);
		intent.putExtra("carePlanJsonStr", benefitPlanObj);
		startActivity(intent);
	}
	private void openCarePlanDetails() {
		 Intent intent = new Intent(getApplicationContext(),WPCarePlanDetailActivity_.class);
		 String benefitPlanObj = WPUtil.getJSONString(carePlan);
	 	 intent.putExtra("carePlanJsonStr",benefitPlanObj);
	 	 startActivity(intent);
	}

	/**
	 * Forwards the screen's date and the tapped appointment as JSON; NEW_TASK is set on the
	 * intent.
	 */
	@ItemClick(R.id.lvAppointments)
	public void listItemClicked(Appointment appt){
		Intent appointmentTimelineIntent = new Intent(getApplicationContext(), WPAppointmentPostConfirmationActivity_.class);
		appointmentTimelineIntent.putExtra("originActivity","Appointments");
		appointmentTimelineIntent.putExtra("date", this.date);
		String apptJSON = WPUtil.getJSONString(appt);
		appointmentTimelineIntent.putExtra("appointmentJSON",apptJSON);
		appointmentTimelineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(appointmentTimelineIntent);
	}
	
}
