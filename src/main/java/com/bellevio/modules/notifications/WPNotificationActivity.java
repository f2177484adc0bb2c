/*
 * Shows the member's notifications as a list under a four-tab bar and routes taps to other
 * screens. After the views are injected, it reads the user id, finds a location from the device or
 * from the member's default, and that location step then issues one authenticated Volley request.
 * The JSON array reply is parsed with Gson into Notification objects and either handed to an
 * adapter or replaced by a no-data message. Tapping an item picks a screen from its event type and
 * passes the notification along as JSON. Selecting a tab starts another activity or opens the side
 * drawer.
 */
package com.bellevio.modules.notifications;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPBaseActivity;
import com.bellevio.WPConfig;
import com.bellevio.modules.appointments.WPAppointmentsActivity_;
import com.bellevio.modules.benefits.WPBenefitsActivity_;
import com.bellevio.modules.careGaps.WPRemindersActivity_;
import com.bellevio.modules.carePlans.WPCarePlanActivity_;
import com.bellevio.modules.careTeam.WPCareTeamActivity_;
import com.bellevio.modules.caseHistory.WPCaseHistoryActivity_;
import com.bellevio.modules.classes.WPCourseActivity_;
import com.bellevio.modules.healthAccounts.WPHealthAccountActivity_;
import com.bellevio.modules.orders.WPOrdersActivity_;
import com.bellevio.modules.progress.WPProgressActivity_;
import com.bellevio.modules.services.WPServicesActivity_;
import com.bellevio.modules.specialists.WPSpecialistsActivity_;
import com.bellevio.modules.tasks.WPTaskActivity_;
import com.bellevio.modules.tasks.data.Notification;
import com.bellevio.shared.LocationDetectionService;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

/**
 * The layout is injected from activity_notification, and the class listens for tab changes itself
 * so that selecting a tab can start another screen.
 */
@SuppressLint("NewApi")
@EActivity(R.layout.activity_notification)
public class WPNotificationActivity extends WPBaseActivity implements
	OnTabChangeListener {

    public WPNotificationActivity() {
	
    }

    @ViewById(R.id.imgv_back)
    ImageView				imgv_back;

    @ViewById(R.id.tv_pageHeader)
    TextView				tv_pageHeader;

    @ViewById(R.id.lv_notificationItems)
    ListView				listViewNotificationItems;
    /**
     * Replaced by a new adapter each time renderNotifications runs.
     */
    WPNotificationAdapter	notificationAdapter;

    @ViewById
    RelativeLayout			rlNoDataMsg;

    @ViewById
    TextView				tvResultMessage;

    /**
     * Set only in getTabs; onResume touches it inside a try block, so an exception there is just
     * logged.
     */
    TabHost					tabHost;

    @Pref
    BelleVioPreferences_ preference;

    String					date		= "";
    /**
     * Keeps getTabs from adding the four tabs a second time.
     */
    boolean					isTabCreated= false;

    private String			name;

    private List<Notification>	notificationsList;
    private Context			mContext;
    private Long			patientId;
    /**
     * These defaults stay in effect when neither the device location nor the member's default
     * location supplies coordinates.
     */
    private Integer			refZipCode					= WPConfig.DEFAULT_ZIPCODE;
    private double			refLatitude					= WPConfig.DEFAULT_LATITUDE;
    private double			refLongitude				= WPConfig.DEFAULT_LONGITUDE;
    private LocationDetectionService	locationService;

    @ViewById
    LinearLayout		lo_notifications;

    @ViewById
    RelativeLayout		rloPictureWrapper;

    @AfterViews
    void bindAdapter() {
	mContext = getApplicationContext();
	getIntent().getExtras();
	patientId = Long.valueOf(preference.userId().get());

	readCurrentLocation();

	configureActionBarComponent("Notifications","notifications");

	if (!isTabCreated) {
	    getTabs();
	}
    }

    /**
     * Builds the member-events URL from patientId and the current reference coordinates. Locale.US
     * keeps the decimal separator a dot on any device, and %.14f always writes fourteen decimals,
     * so a latitude of 40.5 becomes 40.50000000000000.
     */
    private void loadNotificationsAsynchronously() {
	// prepare notification URI

	// call API 

	String URL = String
		.format(Locale.US, "%sresources/memberEvents/%d?messageChannel=Mobile+Notification&latitude=%.14f&longitude=%.14f",
			"https://service.example/", patientId, refLatitude, refLongitude
			);
	JsonArrayRequest request = new JsonArrayRequest(URL,
		new Response.Listener<JSONArray>() {
		    @Override
		    public void onResponse(JSONArray response) {
			try {
			    // Parsing json
			    notificationsList = new Gson()
				    .fromJson(response.toString(),
					    new TypeToken<List<Notification>>() {
					    }.getType());
			    // The loading wrapper is hidden whether or not any data arrived.
			    rloPictureWrapper.setVisibility(View.GONE);
			    // check if response has any data
			    // if not show message No Data Found

			    if (notificationsList != null && notificationsList.size()>0) {
				renderNotifications(notificationsList);
			    } else {
				rlNoDataMsg.setVisibility(View.VISIBLE);
			    }
			    
			} catch (Exception e) {
			    e.printStackTrace();
			    rloPictureWrapper.setVisibility(View.GONE);
			    rlNoDataMsg.setVisibility(View.VISIBLE);
			}
			
		    }
		}, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
			rloPictureWrapper.setVisibility(View.GONE); 
			error.printStackTrace();
			System.out.println("ERROR");
		    }
		}) {
	    @Override
	    public Map<String, String> getHeaders() throws AuthFailureError {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("auth-token", protocolPreferences.authToken()
			.get());
		return headers;
	    }
	};
	// Initial timeout of 10 s with two retries and a backoff multiplier of 2. Volley grows the
	// timeout by timeout × multiplier after each failure, so the three attempts wait 10 s, 30 s
	// and 90 s.
	request.setRetryPolicy(new DefaultRetryPolicy(10000,
		2,
		2.0F));

	VolleyHelper.init(getApplicationContext());
	VolleyHelper.getRequestQueue().add(request);

    }

    /**
     * show the notifications section
     * @param notificationsList
     */
    protected void renderNotifications(List<Notification> notificationsList) {
	// Reveals the list container, which stays hidden when no data arrives.
	lo_notifications.setVisibility(View.VISIBLE);
	notificationAdapter = new WPNotificationAdapter(notificationsList, this);
	listViewNotificationItems.setAdapter(notificationAdapter);
    }

    /**
     * notification list item on click listener
     * @param notification
     */
    @ItemClick(R.id.lv_notificationItems)
    public void listItemClicked(Notification notification) {
   	Intent i=null;
	String eventName = notification.event.toUpperCase();
	
	Class<?> activityToNavigate = null;
	// CAMPAIGN_GOAL_REENGAGE, CAMPAIGN_GOAL_START and PLAN_ENROLLMENT all lead to the benefits
	// screen.
	switch (eventName) {
	case "APPOINTMENT":
	    activityToNavigate = WPAppointmentsActivity_.class;
	    break;
	case "ASSESSMENT":
	    activityToNavigate = WPProgressActivity_.class;
	    break;
	case "CAMPAIGN_GOAL_REENGAGE":
	    activityToNavigate = WPBenefitsActivity_.class;
	    break;
	case "CAMPAIGN_GOAL_START":
	    activityToNavigate = WPBenefitsActivity_.class;
	    break;
	case "CARE_INTERACTION":
	    activityToNavigate = WPCarePlanActivity_.class;
	    break;
	case "CLAIM":
	    activityToNavigate = WPHealthAccountActivity_.class;
	    break;
	case "ENCOUNTER":
	    activityToNavigate = WPCaseHistoryActivity_.class;
	    break;
	case "ORDER":
	    activityToNavigate = WPOrdersActivity_.class;
	    break;
	case "PLAN_ENROLLMENT":
	    activityToNavigate = WPBenefitsActivity_.class;
	    break;
	case "RULE_BASED_EVENT":
	    activityToNavigate = WPRemindersActivity_.class;
	    break;
	case "SEARCH":
	    activityToNavigate = WPSpecialistsActivity_.class;
	    break;
	case "TASK":
	    activityToNavigate = WPTaskActivity_.class;
	    break;
	}
	if (activityToNavigate!=null)
	{
	    i = new Intent(mContext, activityToNavigate);
	    // The whole notification travels as a JSON string under the extra notificationJsonStr.
	    String notificationObj = WPUtil.getJSONString(notification);
	    i.putExtra("notificationJsonStr", notificationObj);
	    startActivity(i);
	}	

    }
    
    /**
     * Both branches end in userLocationSet, so each call issues exactly one notifications request
     * once the coordinates are settled.
     */
    private void readCurrentLocation() {
	// Get the location manager
	locationService = new LocationDetectionService(this);
		
	Location latestLocation = locationService.getLatestLocation();

	// Call location changed will spoof the location data into the refLat, refLon...
	if (latestLocation!=null)
	    onLocationChanged(latestLocation);
	// otherwise use default location from local data
	else 
	    locationFallback();
    }
    
    @Override
    protected void onResume() {
	super.onResume();
	try {
	    // Brings the bar back to the notifications tab whenever the activity returns to the front.
	    tabHost.setCurrentTab(0);

	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    @Override
    protected void onPause() {
	super.onPause();
	try {
	    // Stops GPS use while the activity is not in the foreground.
	    if(locationService!=null)
		locationService.stopUsingGPS();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    /**
     * Stores the coordinates, derives a zip code from them, and then starts the notification load,
     * which reads the stored coordinates.
     */
    public void onLocationChanged(Location location) {
	
	refLatitude = location.getLatitude();
	refLongitude = location.getLongitude();
	
	// convert the latitude and longitude into a zip code
	refZipCode = WPUtil.getZipCodeFromLocation(this, refLatitude, refLongitude);
	userLocationSet();
    }

    private void locationFallback() {
	// If the member location or its geoPt is missing, the current reference values are kept and
	// the load still runs.
	com.bellevio.modules.tasks.data.Location location = WPUtil.getDefaultMemberLocation();
	
	if (location!=null && location.geoPt!=null)
	{
	    refLatitude = location.geoPt.latitude;
	    refLongitude = location.geoPt.longitude;
	    refZipCode = WPUtil.getZipCodeFromLocation(this, refLatitude, refLongitude);
	}
	userLocationSet();
    }
    
    private void userLocationSet() {
	loadNotificationsAsynchronously();
    }
    
    void getTabs() {
	// Tab tags must match the names that onTabChanged compares against. The listener is registered
	// after the tabs are added, so selecting the first tab during setup does not call
	// onTabChanged.
	tabHost = (TabHost) findViewById(android.R.id.tabhost);
	tabHost.setup();
	setNewTab(this, tabHost, "tabNotifications", "Notifications", R.id.tab1);
	setNewTab(this, tabHost, "tabTasks", "My Day", R.id.tab2);
	setNewTab(this, tabHost, "tabCareTeam", "Care Team", R.id.tab3);
	setNewTab(this, tabHost, "tabMore", "More", R.id.tab4);
	tabHost.setOnTabChangedListener(this);
	tabHost.setCurrentTab(0);// always start with notifications tab
	isTabCreated = true;

    }

    private void setNewTab(Context context, TabHost tabHost, String tag,
	    String title, int contentID) {
	// The indicator is inflated with the TabHost's own context, and the content id names a view
	// that is already in the layout.
	TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
	tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title,
		contentID));
	tabSpec.setContent(contentID);
	tabHost.addTab(tabSpec);
    }

    /**
     * The index parameter receives the tab's content id, which picks the icon; only the
     * notifications tab gets bold text, marking it as the current screen. Any other id falls back
     * to the launcher icon.
     */
    private View getTabIndicator(Context context, String title, int index) {
	View view = LayoutInflater.from(context).inflate(R.layout.tab_layout,
		null);
	TextView tv = (TextView) view.findViewById(R.id.tvTab);
	ImageView imgvTabIcon = (ImageView) view.findViewById(R.id.imgvTabIcon);
	
	tv.setText(title);
	switch (index) {
	case R.id.tab1:
	    imgvTabIcon.setImageResource(R.drawable.nav_notifications);
	    tv.setTypeface(null, Typeface.BOLD);
	    break;
	case R.id.tab2:
	    imgvTabIcon.setImageResource(R.drawable.nav_myday);
	    break;
	case R.id.tab3:
	    imgvTabIcon.setImageResource(R.drawable.nav_careteam);
	    break;
	case R.id.tab4:
	    imgvTabIcon.setImageResource(R.drawable.more);
	    break;
	default:
	    imgvTabIcon.setImageResource(R.drawable.ic_launcher);
	    break;
	}
	
	return view;
    }

    @Override
    public void onTabChanged(String tabId) {
	if (tabId.equalsIgnoreCase("tabTasks")) {
	    Intent i = new Intent(getApplicationContext(),
		    WPTaskActivity_.class);
	    i.putExtra("date", getFormattedSelectedDateString());
	    i.putExtra("patientId", patientId);
	    startActivity(i);
	} else if (tabId.equalsIgnoreCase("tabCarePlans")) {
	    Intent i = new Intent(getApplicationContext(),
		    WPCaseHistoryActivity_.class);
	    i.putExtra("date", getFormattedSelectedDateString());
	    i.putExtra("patientId", patientId);
	    startActivity(i);
	} else if (tabId.equalsIgnoreCase("tabMore")) {
	    mDrawerLayout.openDrawer(Gravity.LEFT);
	    tabHost.setCurrentTab(0);
	} else if (tabId.equalsIgnoreCase("tabCourse")) {
	    Intent i = new Intent(getApplicationContext(),
		    WPCourseActivity_.class);
	    i.putExtra("date", getFormattedSelectedDateString());
	    startActivity(i);
	} else if (tabId.equalsIgnoreCase("tabProgress")) {
	    Intent i = new Intent(getApplicationContext(),
		    WPProgressActivity_.class);
	    i.putExtra("date", getFormattedSelectedDateString());
	    i.putExtra("viewType", "DetailView");
	    i.putExtra("patientId", Long.valueOf(patientId));
	    startActivity(i);
	} else if (tabId.equalsIgnoreCase("tabCareTeam")) {
	    Intent i = new Intent(getApplicationContext(),
		    WPCareTeamActivity_.class);
	    i.putExtra("date", getFormattedSelectedDateString());
	    startActivity(i);
	} else if (tabId.equalsIgnoreCase("tabAppointments")) {
	    Intent i = new Intent(getApplicationContext(),
		    WPAppointmentsActivity_.class);
	    i.putExtra("date", getFormattedSelectedDateString());
	    startActivity(i);
	} else if (tabId.equalsIgnoreCase("tabOrders")) {
	    Intent i = new Intent(getApplicationContext(),
		    WPOrdersActivity_.class);
	    i.putExtra("date", getFormattedSelectedDateString());
	    startActivity(i);
	} else if (tabId.equalsIgnoreCase("tabSearchDoctors")) {
	    Intent i = new Intent(getApplicationContext(),
		    WPSpecialistsActivity_.class);
	    i.putExtra("date", getFormattedSelectedDateString());
	    startActivity(i);
	} else if (tabId.equalsIgnoreCase("tabSearchServices")) {
	    Intent i = new Intent(getApplicationContext(),
		    WPServicesActivity_.class);
	    i.putExtra("date", getFormattedSelectedDateString());
	    i.putExtra("originActivity", "Task");
	    startActivity(i);
	}
    }

    String getFormattedSelectedDateString() {
	// The day is computed in the member's time zone rather than the device's, so day 5 of month 3
	// gives "05-03-" followed by the four-digit year.
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

	dateFormat.setTimeZone(WPConfig.MEMBER_TIMEZONE);

	String date = dateFormat
		.format(DateUtils.getCurrentDate());
	return date;
    }
}
