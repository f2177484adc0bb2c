/*
 * Runs the screen where a member requests or books an appointment with a specialist for one
 * service. It reads its starting context from intent extras, then uses a chain of authenticated
 * Volley requests to fill in whichever of specialist, service and reason is missing, and finally
 * shows the price estimate and open time slots. renderPage picks one of four entry paths, and each
 * response handler calls the next step, so fields such as specialist, selectedService,
 * selectedReason, costBreakUp and availabilities are written from callbacks rather than in one
 * place. When the free/busy calendar reports no availability, the page switches to free date and
 * time pickers for a manual request. A search panel overlays the same page to pick another
 * service, and goToConfirmationPage serialises the gathered state into extras for the confirmation
 * screen.
 */
package com.bellevio.modules.appointments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.customControls.DebouncedClickListener;
import com.bellevio.customControls.LinearListView;
import com.bellevio.enums.TimeUnitEnum;
import com.bellevio.model.Availability;
import com.bellevio.model.Coverage;
import com.bellevio.model.FreeBusySlot;
import com.bellevio.model.Reason;
import com.bellevio.model.SearchFilterContext;
import com.bellevio.model.Specialist;
import com.bellevio.model.StatusEnum;
import com.bellevio.model.TimeSlot;
import com.bellevio.modules.careTeam.WPCareTeamActivity_;
import com.bellevio.modules.findCare.WPFamilyMemberPickerView;
import com.bellevio.modules.findCare.WPFamilyMemberPickerView_;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.orders.CostBreakUp;
import com.bellevio.modules.services.WPServiceAdapter;
import com.bellevio.modules.services.WPServiceDetailsActivity_;
import com.bellevio.modules.specialists.WPSpecialistDetailActivity_;
import com.bellevio.modules.specialists.WPSpecialistsActivity_;
import com.bellevio.modules.tasks.data.Appointment;
import com.bellevio.modules.tasks.data.GeoPoint;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.Service;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.modules.tasks.data.VendorDescription;
import com.bellevio.modules.tasks.data.VendorDescriptionTypeEnum;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_request_appointment_time_picker)
public class WPRequestAppointmentActivity extends Activity implements PopupMenu.OnMenuItemClickListener  {

	@ViewById LinearLayout loSearchInterface;	
	@ViewById ListView resultListView;
	@ViewById Button bookButton;
	@ViewById DatePicker datePicker;
	@ViewById TimePicker timePicker;
	@ViewById ScrollView scrollViewWrapper;
	/**
	 * These layout sections are shown and hidden as the page moves between loading, the service
	 * picker, the slot list and the manual date/time request states. Injection matches each field
	 * name to a view id in the layout.
	 */
	@ViewById LinearLayout loContentWrapper, searchWrapperLinearLayout, loTypeOfCareWrapper, loLocationWrapper, loReasonWrapper, loFamilyPickerGallaryWrapper,
		loProviderGalleryWrapper, loProviderGalleryHeaderWrapper, loTimeDateWrapper, loAvailabilityWrapper, loServiceWrapper, loGalleryWrapper, pbServiceWrapper, loSpecialistsWrapper;
	@ViewById TextView tvServiceName, noSearchCriteria, tvNoSlotMessage, tvPageHeading, tvLocation, noResultTextView, tvPrice;
	@ViewById ProgressBar pbLoadingResults, pbAvailability;
	@ViewById RelativeLayout rloPictureWrapper, pbLoadingImageWrapper, rl_pageHeader;
	@ViewById ImageView contextMenu, imgvSearchService;
	@ViewById Spinner reasonSpinner;
	@ViewById HorizontalScrollView specialistHorizontalScrollView;
	@ViewById Button btnShowMoreSlots;
	@ViewById LinearListView lvAvailability;
	/**
	 * The adapter is handed the same list object as availabilities in setupListView. Slots
	 * appended in getDayWiseSlots therefore appear once notifyDataSetChanged is called.
	 */
	@Bean WPAvailabilityAdapter availabilityAdapter;
	
	WPServiceAdapter serviceAdapter;
	
	/**
	 * hour24Format holds the 0–23 value fed back into the TimePicker. hour is the value padded
	 * into requestedTime.
	 */
	int year , month ,day ,hour , minute, hour24Format;
	/**
	 * startDate is the M/D/YYYY text from the DatePicker and timeNotation is the hh:mm AM/PM text.
	 * goToConfirmationPage joins the two with a space to parse the event start, so both come from
	 * the picker methods.
	 */
	String startDate, startDateForDisplay, timeNotation , notation;
	/**
	 * Working calendar behind the manual date picker. displayDatePicker moves it one day forward
	 * per call, and goToConfirmationPage later sets it to the parsed start time.
	 */
	Calendar calendar;		
	String serviceName;
	/**
	 * 0 means no service id is known yet. readSpecialist combines this with a null selectedService
	 * to decide whether to load services from scratch.
	 */
	long serviceId;
	long specialistId;
	String authToken;	
	/**
	 * originActivity is compared case-insensitively in onBackButtonClick to choose the back
	 * target. date is passed through unchanged to that screen and to the confirmation screen.
	 */
	String originActivity, date, requestedTime, endDate;
	@Pref BelleVioPreferences_ preferences_;
	/**
	 * Comes from the extras. A value above 0 makes loadServices look up services for that reason
	 * instead of the best-rated service.
	 */
	long reasonId;
	private String reasonName;
	/**
	 * Fallback service: the first best-rated or default service loaded for the specialist. It is
	 * reused when a reason yields no services, or when the search panel receives an empty
	 * best-rated list.
	 */
	private Service defaultService;

	/**
	 * The last services matched by a reason. showReasonBasedServices redisplays them in the search
	 * panel without a new request.
	 */
	private List<Service> matchingServiceList;

	private Service selectedService;

	private Specialist specialist;

	/**
	 * Kept in the same order as the names in resultListView's adapter, so a clicked row position
	 * indexes straight into it.
	 */
	private List<Service> pickableList;

	/**
	 * The member the appointment is for. It starts as the application's current member and changes
	 * through updateMemberSelection. Its id goes into the coverage request, and its locations
	 * supply the text for HOME-setting services.
	 */
	private User selectedMember;

	/**
	 * The price estimate passed to confirmation as JSON. Its insured amount is what tvPrice shows.
	 */
	private CostBreakUp costBreakUp;

	String specialization;

	String qualification;

	String overview;

	/**
	 * Location or overview text rendered through Html.fromHtml and sent to confirmation under two
	 * extra keys.
	 */
	private String whereAbout;

	/**
	 * 0 means no location filter. A positive id is sent as locationId and picks the specialist
	 * location when the service lists none of its own.
	 */
	private Long selectedLocationId;

	/**
	 * One-shot guards: showInfoAlert sets each flag when it shows that variant of the alert, so
	 * readAvailabilty shows each variant at most once per screen instance.
	 */
	boolean onRequestAvailability;
	boolean onlineAvailability;
	List<Reason> reasons;
	/**
	 * Start of the week last requested through showMoreSlots. null makes the next press compute
	 * the coming Sunday.
	 */
	private GregorianCalendar currentNavigatedCalendarDate;
	List<Availability> availabilities;
	/**
	 * Appointment length in minutes used to compute the event end time. It stays 20 unless the
	 * selected service has a positive wpDuration.
	 */
	private int duration;
	private Reason selectedReason;
	private boolean isInitiallyLoaded;
	/**
	 * Specialists shown in the gallery, in the same order as the children of loSpecialistsWrapper.
	 * deselectGallaryItem relies on that order to index views.
	 */
	private List<Specialist> ratedSpecialists;
	private SearchFilterContext filterContext;
	/**
	 * Set when the screen opens from an existing appointment. Its service and specialist ids drive
	 * the loading chain in renderPage.
	 */
	private Appointment sourceAppointment;	
		
	/**
	 * Collections start empty rather than null, so adapter binding and size checks work before any
	 * response arrives. reasons stays null until readReasons runs, and hideSearchPanel treats null
	 * as empty.
	 */
	public WPRequestAppointmentActivity(){
		this.specialization ="";
		this.qualification = "";
		this.serviceId = 0;
		this.reasonId = 0;
		this.costBreakUp = new  CostBreakUp();
		this.selectedLocationId = (long) 0 ;
		this.onRequestAvailability = false;
		this.onlineAvailability = false;
		this.reasons = null;
		this.availabilities = new ArrayList<Availability>();
		this.duration = 20;
		this.reasonName = null;
		this.selectedReason = null;
		this.whereAbout = "";
		this.isInitiallyLoaded = false;
		this.ratedSpecialists =  new ArrayList<>();
		this.filterContext = new SearchFilterContext();
		this.sourceAppointment = null;
	}	
	
	/**
	 * Order matters here. The token is read first because every request header uses it, and extras
	 * are read before the controls are bound. Entry paths: a passed service loads the rated
	 * specialists and the price; a passed specialist loads its services; a source appointment
	 * fetches its service, then its specialist; otherwise the specialist is loaded by the id from
	 * the extras.
	 */
	@AfterViews
	void renderPage(){
		authToken = preferences_.authToken().get();
		selectedMember = WPApplication.get().member;
		readContext();	
		bindControls();
		// Because the flag is already true here, any later updateMemberSelection call from the
		// picker only records the chosen member.
		isInitiallyLoaded = true;		
		loadFamilyMemberPicker();
		if(selectedService != null){
			imgvSearchService.setVisibility(View.GONE);
			loProviderGalleryWrapper.setVisibility(View.GONE);
			fetchRatedSpecialistsByService();
			getCoverage();
		}else if (specialist != null){
			loadServices();
		}else if(sourceAppointment != null){
			serviceId = sourceAppointment.serviceId;
			specialistId = sourceAppointment.specialistId;
			fetchServiceDetails(sourceAppointment.serviceId);
		}else{
			pbServiceWrapper.setVisibility(View.VISIBLE);
			getSpecialistDetail(specialistId);
		}
			
	}

	/**
	 * Requires specialist to be set. Reasons are requested alongside the service lookup. A reason
	 * id from the extras builds a Reason directly and passes isLoadTime true, so an empty result
	 * falls back to the best-rated service. Without a reason id, only the single top-rated service
	 * is requested.
	 */
	void loadServices(){
		pbServiceWrapper.setVisibility(View.VISIBLE);
		imgvSearchService.setVisibility(View.VISIBLE);
		loProviderGalleryWrapper.setVisibility(View.GONE);
		setSpecialistFields();			
		if (specialist.specialization != null && !specialist.specialization.isEmpty()) {
			fetchReasonsBySpeciality();			
		}

		if (reasonId > 0) {
			selectedReason = new Reason(reasonId, reasonName);
			fetchServicesBasedOnReason(selectedReason, true);
		}else {				
			fetchBestRatedServiceForSpecialist(false);
		}
	}	
	
	/**
	 * Loads one service in low detail. A failure is only logged, and the page stays in its loading
	 * state.
	 */
	private void fetchServiceDetails(long serviceId) {
		String url = "https://backend.example//resources/services/" + serviceId + "?slim=low";
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // parse the response
                 readService(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	System.out.println("ERROR");
            }
        }){
        	@Override
            public Map<String, String>  getHeaders() throws AuthFailureError {
              HashMap<String, String> headers = new HashMap<String, String>();
              headers.put("auth-token", authToken);
              return headers;
             }
        };
 		VolleyHelper.init(getApplicationContext());
        VolleyHelper.getRequestQueue().add(request);
	}
	
	private void readService(JSONObject response) {
		// The chain continues only when rebooking from an appointment. In that case the specialist
		// must be loaded before readSpecialist can call renderServices.
		selectedService = new Gson().fromJson(response.toString(), new TypeToken<Service>(){}.getType());
		
		if(selectedService != null && sourceAppointment != null){
			getSpecialistDetail(sourceAppointment.specialistId);
		}
			
	}	

	/**
	 * Keys missing from the extras leave the constructor defaults in place. Bundle.getLong on a
	 * missing specialistId yields 0.
	 */
	private void readContext () {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null ){
			specialistId = bundle.getLong("specialistId");
			originActivity = bundle.getString("originActivity");
			
			if (bundle.containsKey("date"))
				date = bundle.getString("date");
			if (bundle.containsKey("reasonName")){
				reasonName = bundle.getString("reasonName");
			}
			if (bundle.containsKey("reasonId")){
				reasonId = bundle.getLong("reasonId");
			}	
			if(bundle != null && bundle.containsKey("serviceId")){
				serviceId = bundle.getLong("serviceId");
			}
			if(bundle != null && bundle.containsKey("selectedLocationId")){
				selectedLocationId = bundle.getLong("selectedLocationId");
			}
			
			if(bundle != null && bundle.containsKey("sourceAppointmentJSON")){
				String sourceAppointmentJSON = bundle.getString("sourceAppointmentJSON");
				this.sourceAppointment = WPUtil.getObjectFromJSONString(new TypeToken<Appointment>(){}, sourceAppointmentJSON);
			}
			
			if(bundle != null && bundle.containsKey("specialistJSON")){
				String specialistJSON = bundle.getString("specialistJSON");
				this.specialist = WPUtil.getObjectFromJSONString(new TypeToken<Specialist>(){}, specialistJSON);
			}
			
			if(bundle != null && bundle.containsKey("serviceJSON")){
				String serviceJSON = bundle.getString("serviceJSON");
				this.selectedService = WPUtil.getObjectFromJSONString(new TypeToken<Service>(){}, serviceJSON);
				// A passed service fixes the estimate at its fixed cost for both the insured and
				// negotiated amounts, with no sponsor share, and hides the reason row.
				serviceId = this.selectedService.id;
			
				costBreakUp.insured = this.selectedService.wpFixedCost;
				costBreakUp.negotiated =  this.selectedService.wpFixedCost;
				costBreakUp.sponsor = 0.0;
		
				loReasonWrapper.setVisibility(View.GONE);
			}
			// Gson returns null for a null string, which is why the reference-point check below
			// tests filterContext for null first.
			if (bundle.containsKey("searchFilterContextJSON")){
				filterContext = new Gson().fromJson(bundle.getString("searchFilterContextJSON"), SearchFilterContext.class);
			}
		}		
		// A default point is filled in only when none came in. A null context is left as it is.
		if(filterContext != null && filterContext.referenceGeoPt == null) {
			setDefaultReferenceLocation();
		}
		
	}

	/**
	 * When the member's default location has coordinates, its point, the zip code derived from it
	 * and a distance of 25 become the filter. Otherwise the filter has no point, and
	 * fetchRatedSpecialistsByService leaves out the distance and coordinates.
	 */
	private void setDefaultReferenceLocation() {
		Location location = WPUtil.getDefaultMemberLocation();
		if(location != null && location.geoPt != null){
			filterContext.referenceGeoPt = new GeoPoint(location.geoPt.latitude,location.geoPt.longitude);
			filterContext.zipCode = WPUtil.getZipCodeFromLocation(this, location.geoPt.latitude, location.geoPt.longitude);
			filterContext.distance = 25;
		}
	}

	/**
	 * calendar is created here, and the manual date picker's default day is computed from it. The
	 * book button always opens confirmation with isBooking false.
	 */
	private void bindControls(){
		calendar = Calendar.getInstance();	
		setupListView();
		scrollViewWrapper.setVisibility(View.VISIBLE);
		bookButton.setOnClickListener(new DebouncedClickListener(){			
			public void init(View v) {				
			}			
			public synchronized void performClick(View v) {
				goToConfirmationPage(false);				
			}
		});

		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){

			@Override
			public void onTimeChanged(TimePicker view, int selectedHour,
					int selectedminute) {
				// Example: picking 21:05 gives hour24Format 21, timeNotation "09:05 PM" and
				// requestedTime "21:05:00".
				hour24Format = selectedHour;
				hour = selectedHour;
				minute = selectedminute;	
				timeNotation = getTimeStamp(hour24Format,minute);
				timePicker.setCurrentHour(hour24Format);
				timePicker.setCurrentMinute(minute);
				String summaryHour = pad(hour);
				String summaryMin = pad(minute);				
				requestedTime = summaryHour + ":" + summaryMin+ ":00";				
			}			
		});
	}
	
	/**
	 * fetchAll true asks for entries up to index 50 to fill the search list. false asks only up to
	 * index 1, for the service that is auto-selected.
	 */
	private void fetchBestRatedServiceForSpecialist(boolean fetchAll) {
		String URL	= "https://backend.example/resources/search/specialistServiceRatings/services?startIndex=0&specialistId=" + specialist.id;
		if(fetchAll){
			URL += "&endIndex=50";
		}else{
			URL += "&endIndex=1";
		}
		
		if(selectedService != null){
		}
		
		if(selectedLocationId != null && selectedLocationId > 0){
		}
		
		if(filterContext != null && filterContext.referenceGeoPt != null){
		}		

		JsonArrayRequest arrayRequest = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				readBestRatedService(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("ERROR");
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("auth-token", authToken);
				return headers;
			}
		};
		// 10-second initial timeout with up to 2 retries. Volley multiplies the timeout by 2.0 on
		// each retry.
		arrayRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,2,2.0f));
		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(arrayRequest);
		
	}

	/**
	 * Which branch runs depends on whether the search panel is visible when the response arrives,
	 * not when the request was sent. The list mode shows the services for picking; picker mode
	 * auto-selects the first service. Both fall back to the specialist's default service when
	 * nothing comes back.
	 */
	private void readBestRatedService(JSONArray response) {
		List<Service> bestRatedServices = new Gson().fromJson(response.toString(), new TypeToken<List<Service>>(){}.getType());
		if(loSearchInterface.isShown()){ //service list display mode
			if(CollectionUtils.isEmpty(bestRatedServices)){
				if(defaultService != null){
					displayServiceList(Arrays.asList(defaultService));
				}else{
					getSpecialistDefaultService();
				}
			}else{
				displayServiceList(bestRatedServices);
			}
		}else{ //picker mode
			if(CollectionUtils.isNotEmpty(bestRatedServices)){
				renderBestRatedService(bestRatedServices);
			}else{
				getSpecialistDefaultService();
			}			
		}
	}
	
	/**
	 * The top-rated service becomes both the selection and the fallback, then renderServices loads
	 * its price and slots.
	 */
	private void renderBestRatedService(List<Service> bestRatedServices) {
		selectedService = bestRatedServices.get(0);
		defaultService = selectedService;
		renderServices();
	}

	/**
	 * Requests up to 20 specialists rated for the service, narrowed by vendor, location and
	 * distance when those are known.
	 */
	private void fetchRatedSpecialistsByService() {
		String URL	= "https://backend.example/resources/search/specialistServiceRatings?startIndex=0&endIndex=20&serviceId=" + serviceId;
		
		if(selectedService != null){
			URL += "&vendorId=" + selectedService.wpVendorId;
		}
		
		if(selectedLocationId != null && selectedLocationId > 0){
			URL += "&locationId=" + selectedLocationId;
		}
		
		if(filterContext != null && filterContext.referenceGeoPt != null){
			// Locale.US keeps a dot as the decimal separator in the query. For example, a latitude
			// of 47.5 is sent as 47.50000000000000.
			URL += String.format(Locale.US, "&distance=%s&latitude=%.14f&longitude=%.14f", filterContext.distance,filterContext.referenceGeoPt.latitude, filterContext.referenceGeoPt.longitude);
		}
		

		JsonArrayRequest arrayRequest = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				readRatedSpecialists(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("ERROR");
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("auth-token", authToken);
				return headers;
			}
		};
		arrayRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,2,2.0f));
		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(arrayRequest);		
	}	

	/**
	 * Reveals the gallery even when the list is empty. An empty result falls back to loading the
	 * single specialist from the extras' id.
	 */
	private void readRatedSpecialists(JSONArray response) {
		loProviderGalleryWrapper.setVisibility(View.VISIBLE);
		ratedSpecialists = new Gson().fromJson(response.toString(), new TypeToken<List<Specialist>>(){}.getType());
		if(CollectionUtils.isNotEmpty(ratedSpecialists)){
			renderRatedSpecialist(ratedSpecialists);	
		}else{
			//fall back to direct specialty load
			getSpecialistDetail(specialistId);
		}
	}	
	
	/**
	 * Requires a non-empty list, because the first entry is both highlighted and loaded. Every
	 * gallery item reports taps to specialistItemClicked.
	 */
	private void renderRatedSpecialist(List<Specialist> ratedSpecialists) {
		int i=0;
		for(Specialist specialist: ratedSpecialists){
			WPSpecialistGalleryItemView specialistItem = WPSpecialistGalleryItemView_.build(this);
			specialistItem.source = "RequestAppointment";
			specialistItem.bind(specialist);
			specialistItem.setTag(specialist);
			if(i==0){
				specialistItem.toggleSelection();
			}
			i++;
			specialistItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WPSpecialistGalleryItemView specialistItemView = (WPSpecialistGalleryItemView)v;
					specialistItemClicked(specialistItemView);						
				}
			});
			loSpecialistsWrapper.addView(specialistItem);
		}	
		//auto-load a provider
		specialistSelected(ratedSpecialists.get(0));
	}	
		
	/**
	 * With only one specialist, taps do nothing, so the sole item stays selected. Only a tap on a
	 * deselected item loads that specialist, and the item's selection state is toggled afterwards.
	 */
	private void specialistItemClicked(WPSpecialistGalleryItemView specialistItemView){
		if(ratedSpecialists.size() > 1){
			Specialist specialist = (Specialist) specialistItemView.getTag();
			if(specialist != null && specialistItemView.status == StatusEnum.DESELECTED){
				specialistSelected(specialist);
			}
			specialistItemView.toggleSelection();
		}
	}	
	
	/**
	 * Swaps the active specialist. When a service is already chosen, it also clears the loaded
	 * slots, shows the service and its location, and requests availability from the default start.
	 * Pricing is not re-fetched here.
	 */
	private void specialistSelected(Specialist specialist) {
		this.specialist = specialist;
		setSpecialistFields();
		
		if(selectedService != null){
			loContentWrapper.setVisibility(View.VISIBLE);
			resetAvailabilities();
			serviceId = selectedService.id;
			serviceName = selectedService.wpName;
			
			tvServiceName.setText(selectedService.wpName);
			pbServiceWrapper.setVisibility(View.GONE);
			pbLoadingImageWrapper.setVisibility(View.GONE);
			loContentWrapper.setVisibility(View.VISIBLE);
			loTypeOfCareWrapper.setVisibility(View.VISIBLE);
			loServiceWrapper.setVisibility(View.VISIBLE);
			tvServiceName.setVisibility(View.VISIBLE);
			whereAbout = getWhereAbout();
			// With one argument, isNoneBlank is true only for non-null text that has a
			// non-whitespace character.
			if(StringUtils.isNoneBlank(whereAbout)){
				loLocationWrapper.setVisibility(View.VISIBLE);
				tvLocation.setText(Html.fromHtml(whereAbout));
				WPUtil.bindLocationClick(this,tvLocation);
			}else{
				loLocationWrapper.setVisibility(View.GONE);
			}
				
			getAvailability(null);
		}
		// indexOf returns -1 when the specialist is not in the gallery list. In that case no
		// position is skipped and every item is reset.
		deselectGallaryItem(loSpecialistsWrapper, ratedSpecialists.indexOf(specialist));
	}

	/**
	 * The shared list is cleared in place rather than replaced, so the adapter keeps pointing at
	 * it. Nulling the week cursor makes showMoreSlots start again from the coming Sunday.
	 */
	private void resetAvailabilities() {
		availabilities.clear();
		currentNavigatedCalendarDate = null;
		lvAvailability.removeAllViews();
	}
	
	/**
	 * Restores the unselected background on every gallery child except the chosen one. Any
	 * exception, for example when there are fewer child views than list entries, is swallowed so
	 * that selection carries on.
	 */
	private void deselectGallaryItem(LinearLayout parent, int positionToSkip) {
		try{
			for(int i=0 ;i<ratedSpecialists.size();i++){
				if(positionToSkip != i){
					LinearLayout loViewWrapper = (LinearLayout)parent.getChildAt(i).findViewById(R.id.loViewWrapper);
					loViewWrapper.setBackground(getDrawable(R.drawable.wp_box_shadow));
				}
			}			
		}catch(Exception ex){
			
		}
		
	}
	/**
	 * The picker is re-initialised with this same listener so it stays registered. startDate and
	 * the display text are then rebuilt from the picker's new values.
	 */
	private DatePicker.OnDateChangedListener datePickerChangeListener = new DatePicker.OnDateChangedListener(){
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth){
			calendar.set(year, monthOfYear, dayOfMonth);
			datePicker.init(year, monthOfYear, dayOfMonth, datePickerChangeListener);
			startDate = getCurrentDate();
			startDateForDisplay = getCurrentDateForDisplay();
		}
	};
	
	/**
	 * Binds the adapter to the same list instance the activity mutates, and gives the adapter a
	 * reference back to this activity.
	 */
	private void setupListView(){
		availabilityAdapter.availabilities = this.availabilities;
		availabilityAdapter.parentActivity = this;
		lvAvailability.setAdapter(availabilityAdapter);		
	}	
	
	/**
	 * Each call moves calendar one more day forward. The first manual request therefore defaults
	 * to the day after calendar was created, and a later call starts a further day on.
	 */
	private void displayDatePicker(){
		loAvailabilityWrapper.setVisibility(View.GONE);
		loTimeDateWrapper.setVisibility(View.VISIBLE);
		calendar.add(Calendar.DATE, 1);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		datePicker.setCalendarViewShown(false);
		datePicker.init(year, month, day, datePickerChangeListener);
		startDate = getCurrentDate();
		startDateForDisplay = getCurrentDateForDisplay();
	}
	
	/**
	 * Seeds the time picker and the time strings from calendar's time of day. Calendar.HOUR gives
	 * 0–11, so hour holds that 12-hour value here.
	 */
	private void displayTimePicker(){	
		hour24Format	= calendar.get(Calendar.HOUR_OF_DAY);
		hour	= calendar.get(Calendar.HOUR);
		minute = calendar.get(Calendar.MINUTE);
		timePicker.setCurrentHour(hour24Format);
		timePicker.setCurrentMinute(minute);		
		timeNotation = getTimeStamp(hour24Format, minute);
		requestedTime = pad(hour) + ":"	+ pad(minute) + ":00";		
	}
	
	/**
	 * The month is 0-based in DatePicker, hence the +1. Nothing is zero-padded: month index 0 and
	 * day 7 give "1/7/" followed by the year.
	 */
	public String getCurrentDateForDisplay(){
		return (datePicker.getMonth()+1) + "/" + datePicker.getDayOfMonth() + "/" + datePicker.getYear();
	}
	
	/**
	 * Produces the same M/D/YYYY text as getCurrentDateForDisplay. This value becomes startDate,
	 * which goToConfirmationPage parses.
	 */
	public String getCurrentDate(){
		return (datePicker.getMonth()+1) + "/" + datePicker.getDayOfMonth() + "/" + datePicker.getYear();
	}
	
	
	/**
	 * Left-pads values below 10 with one zero: 7 becomes "07" and 10 stays "10".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
    }	
	
    /**
     * Converts a 0–23 hour to 12-hour text and also stores the AM/PM marker in the notation field.
     * 13 gives "01 … PM", 0 gives "12 … AM", 12 stays "12 … PM", and 9 gives "09 … AM".
     */
    private String getTimeStamp(int hour, int min){
    	if(hour>12){
    		hour=hour-12;
    		notation="PM";
    	}else if(hour==0){
    		hour=hour+12;
    		notation="AM";
    	}else if(hour==12){
    		notation="PM";
    	}else{
    		notation="AM";
    	}    	
    	
    	String timeStamp = pad(hour) + ":" + pad(minute) + " " + notation;
    	return timeStamp;
    }
		
    /**
     * The first press jumps to the next Sunday, keeping the current time of day. DAY_OF_WEEK runs
     * from Sunday=1 to Saturday=7, so a Wednesday (4) adds 8−4=4 days and a Sunday (1) adds 7.
     * Each later press adds another 7 days. New slots are appended to the ones already shown.
     */
    @Click(R.id.btnShowMoreSlots)
    void showMoreSlots(){
    	
    	btnShowMoreSlots.setVisibility(View.GONE);   	
    	if(currentNavigatedCalendarDate == null)
    	{
    		currentNavigatedCalendarDate = new GregorianCalendar();
    		currentNavigatedCalendarDate.add(Calendar.DATE, (7 - currentNavigatedCalendarDate.get(Calendar.DAY_OF_WEEK) + 1));
    	}else{
    		currentNavigatedCalendarDate.add(Calendar.DATE, 7);
    	}    	
    	
    	getAvailability(currentNavigatedCalendarDate.getTime());    	
    }    
    
    /**
     * Offers a single "Back To Home" item. onMenuItemClick matches that same title text, so the
     * two strings must stay identical.
     */
    @Click(R.id.contextMenu)
	 public void optionMenuClicked(){
	     Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
	     PopupMenu popup = new PopupMenu(wrapper, contextMenu);
	     popup.setOnMenuItemClickListener(this);
         popup.getMenu().add("Back To Home");
         popup.show();
	 }
    
    /**
     * Toggles the search panel based on whether it is currently visible.
     */
    @Click(R.id.imgSearchService)
	public void onSearchButtonClick(){
		if(loSearchInterface.isShown()) {
			hideSearchPanel();
		}else{
			showSearchPanel();
		}
	}
	
	/**
	 * Hides the booking content and the menu while the panel is open, then starts loading the
	 * services to pick from.
	 */
	private void showSearchPanel() {		
		tvPageHeading.setText("Pick a Service");
		loSearchInterface.setVisibility(View.VISIBLE);
		loGalleryWrapper.setVisibility(View.GONE);
		noSearchCriteria.setVisibility(View.GONE);
		loReasonWrapper.setVisibility(View.GONE);
		pbLoadingResults.setVisibility(View.GONE);
		loContentWrapper.setVisibility(View.GONE);
		scrollViewWrapper.setVisibility(View.GONE);
		bookButton.setVisibility(View.GONE);
		contextMenu.setVisibility(View.GONE);
		pickAService();
	}
	
	
	/**
	 * Once a reason is selected, the cached reason matches are shown. Otherwise up to 50
	 * best-rated services are fetched.
	 */
	void pickAService(){
		pbLoadingResults.setVisibility(View.VISIBLE);
		rloPictureWrapper.setVisibility(View.VISIBLE);	
		if( selectedReason != null){
			//Loading from request appointment screen ==> after reason selection		
			showReasonBasedServices();
		}else{
			fetchBestRatedServiceForSpecialist(true);
		}
		
	}
	
	/**
	 * If nothing is cached, the panel stays empty with its progress hidden, and no request is
	 * made.
	 */
	private void showReasonBasedServices() {
		pbLoadingResults.setVisibility(View.GONE);
		rloPictureWrapper.setVisibility(View.GONE);
		if(CollectionUtils.isNotEmpty(matchingServiceList)){
			displayServiceList(matchingServiceList);
		}		
	}
	
	/**
	 * Requires specialist to be set. It asks for the specialist's services flagged as default, and
	 * readDefaultService uses the first one.
	 */
	private void getSpecialistDefaultService() {
		 String URL = "https://backend.example//resources/search/services?&defaultService=true&vendorUserId=" + specialist.id;
		 JsonArrayRequest arrayRequest = new JsonArrayRequest(URL,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							readDefaultService(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("ERROR");
						}
					})
			{
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("auth-token", authToken);
					return headers;
				}
			};
	 		arrayRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,2,2.0f));
	 		VolleyHelper.init(getApplicationContext());
	        VolleyHelper.getRequestQueue().add(arrayRequest);
		
	}	
	
	/**
	 * As with readBestRatedService, panel visibility at response time picks the branch. In picker
	 * mode an empty result shows a toast, hides the service and booking controls, but keeps the
	 * care-type section visible.
	 */
	protected void  readDefaultService(JSONArray response){
		List<Service> serviceList = new Gson().fromJson(response.toString(), new TypeToken<List<Service>>(){}.getType());
		if(loSearchInterface.isShown())	{//On Search Panel
			if(CollectionUtils.isNotEmpty(serviceList)){
				defaultService = serviceList.get(0);
				if(defaultService != null){
					displayServiceList(Arrays.asList(defaultService));
				}
			}else{
				WPUtil.showToast(this, "No service found for the specialist.");
			}
		}else{
			if(serviceList != null && !serviceList.isEmpty()){
				defaultService = serviceList.get(0);
				selectedService = serviceList.get(0);
				renderServices();
			}else{
				WPUtil.showToast(this, "No service found for the specialist.");	
				loServiceWrapper.setVisibility(View.GONE);
				pbServiceWrapper.setVisibility(View.GONE);
				pbLoadingImageWrapper.setVisibility(View.GONE);
				bookButton.setVisibility(View.GONE);
				loTypeOfCareWrapper.setVisibility(View.VISIBLE);
				loContentWrapper.setVisibility(View.VISIBLE);
			}
		}
	}	
	/**
	 * onSearchButtonClick toggles, so this opens the panel only if it is hidden at the moment of
	 * the call.
	 */
	protected void makeUserSearchService() {
		pbServiceWrapper.setVisibility(View.GONE);
		pbLoadingImageWrapper.setVisibility(View.GONE);
		onSearchButtonClick();
	}
	
	public void onBookButtonClick(){
		goToConfirmationPage(false);
	}
	
	/**
	 * Uses the first of the specialist's locations whose id appears in the service's location ids,
	 * and returns "" if none match. A service with no location ids falls back to
	 * selectedLocationId. Requires specialist whenever a service is set.
	 */
	private String getServiceLocation(boolean readOnly){
		String serviceLocation = "";
		if(selectedService != null){
			if(CollectionUtils.isNotEmpty(selectedService.wpLocationIds)){
				for (Location location : specialist.specialistLocations){
					if(selectedService.wpLocationIds.contains(location.id)){
						serviceLocation = WPUtil.getLocationString(specialist.specialistLocations, location.id, readOnly);
						break;
					}
				}
			}else {
				serviceLocation = WPUtil.getLocationString(specialist.specialistLocations, selectedLocationId, readOnly);
			}
		}	
		return serviceLocation;
	}
	
	/**
	 * An open search panel is closed first, and only a second back press leaves the screen.
	 */
	@Override
	public void onBackPressed(){
		if(loSearchInterface.isShown()){
			hideSearchPanel();			
			}else{
			super.onBackPressed();
		 }
	}
	
	/**
	 * Rebuilds the screen it came from according to originActivity. The reason extras are added
	 * only when a non-empty reason name and a selected reason both exist. An unknown or missing
	 * origin simply finishes this activity.
	 */
	@Click(R.id.backButton)
	void onBackButtonClick() {
		if(loSearchInterface.isShown()){
			hideSearchPanel();			
			}else{
			if("SpecialistDetail".equalsIgnoreCase(originActivity)){		
				Intent intent = new Intent(getApplicationContext(), WPSpecialistDetailActivity_.class);
				intent.putExtra("id", String.valueOf(specialistId));
				if(reasonName != null && !reasonName.isEmpty() && selectedReason != null){
					intent.putExtra("reasonId", selectedReason.id);
					intent.putExtra("reasonName", reasonName);
				}
				intent.putExtra("date",date);
				startActivity(intent);
			}else if("SpecialistSearch".equalsIgnoreCase(originActivity)){
				Intent specialistSearchIntent = new Intent(getApplicationContext(), WPSpecialistsActivity_.class);
				specialistSearchIntent.putExtra("date",date);
				if(reasonName != null && !reasonName.isEmpty() && selectedReason != null){
					specialistSearchIntent.putExtra("reasonId", selectedReason.id);
					specialistSearchIntent.putExtra("reasonName", reasonName);
				}
				startActivity(specialistSearchIntent);
			}else if("ServiceDetails".equalsIgnoreCase(originActivity)){
				Intent intent = new Intent(getApplicationContext(), WPServiceDetailsActivity_.class);
				intent.putExtra("id", serviceId);
				startActivity(intent);			
			}else if("CareTeam".equalsIgnoreCase(originActivity)){
				Intent intent = new Intent(getApplicationContext(), WPCareTeamActivity_.class);
				intent.putExtra("date",date);
				startActivity(intent);			
			}else if("MyAppointments".equalsIgnoreCase(originActivity)){
				Intent intent = new Intent(getApplicationContext(), WPAppointmentsActivity_.class);
				startActivity(intent);			
			}else{
				finish();
			}
		 }		
	}
	
	/**
	 * The reason row comes back only if a reason is chosen or reasons were loaded. The book button
	 * comes back only when a service is selected.
	 */
	private void hideSearchPanel() {
		WPUtil.closeKeyPad(getBaseContext(), getWindow(), getWindow().getDecorView().getRootView());
		tvPageHeading.setText(getResources().getString(R.string.reqAppScreenTitle));
		loSearchInterface.setVisibility(View.GONE);
		noSearchCriteria.setVisibility(View.GONE);
		if(selectedReason != null || CollectionUtils.isNotEmpty(reasons)){
			loReasonWrapper.setVisibility(View.VISIBLE);
		}
		loContentWrapper.setVisibility(View.VISIBLE);
		loGalleryWrapper.setVisibility(View.VISIBLE);
		scrollViewWrapper.setVisibility(View.VISIBLE);
		if(selectedService != null){
			bookButton.setVisibility(View.VISIBLE);
		}
		contextMenu.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Loads the specialist in high detail. Failures are only logged.
	 */
	private void getSpecialistDetail(Long specialistId) {
		 String URL = "https://backend.example//resources/user/specialists/" + specialistId + "?slim=HIGH";
		 JsonObjectRequest request = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject response) {
	                // parse the response
	                 readSpecialist(response);
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	System.out.println("ERROR");
	            	error.printStackTrace();
	            }
	        }){
	        	@Override
	            public Map<String, String>  getHeaders() throws AuthFailureError {
	              HashMap<String, String> headers = new HashMap<String, String>();
	              headers.put("auth-token", authToken);
	              return headers;
	             }
	        };
	 		VolleyHelper.init(getApplicationContext());
	        VolleyHelper.getRequestQueue().add(request);		
	}	
	
	/**
	 * With a service known, the rebooking path renders it directly; other paths show the loaded
	 * specialist as a one-entry gallery, which selects and loads it. Without a service, services
	 * are loaded only if no service id is known either. Otherwise only the specialist fields are
	 * set.
	 */
	protected void readSpecialist(JSONObject response){
		specialist =  new Gson().fromJson(response.toString(), new TypeToken<Specialist>(){}.getType());
		if(selectedService != null){
			if(sourceAppointment != null){
				renderServices();
				setSpecialistFields();				
			}else{
				renderRatedSpecialist(Arrays.asList(specialist));
			}
		}else{
			if(this.serviceId == 0 && this.selectedService == null){
				loadServices();	
			}else{				
				setSpecialistFields();		
			}
		}
	}
	
	/**
	 * Requires both selectedService and specialist. A null start sends an empty startDateTime;
	 * otherwise the start is formatted as "MM/dd/yyyy hh:mm a" and URL-encoded. The slot area
	 * shows a spinner, and the booking and manual-request controls are hidden while loading.
	 */
	private void getAvailability(Date startDate) {
		String startDateTime = startDate !=null ? DateUtils.getFormattedDateString(startDate, "MM/dd/yyyy hh:mm a") : "";
		bookButton.setVisibility(View.GONE);
		loTimeDateWrapper.setVisibility(View.GONE);
		loAvailabilityWrapper.setVisibility(View.VISIBLE);
		pbAvailability.setVisibility(View.VISIBLE);
		btnShowMoreSlots.setVisibility(View.GONE);
		tvNoSlotMessage.setVisibility(View.GONE);
		
		String URL = "https://backend.example//resources/calendar/freebusy?startDateTime="+	URLEncoder.encode(startDateTime) +	"&serviceId=" + selectedService.id +"&vendorUserId=" + specialist.id;		
		JsonObjectRequest request = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // parse the response
                 readAvailabilty(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	System.out.println("ERROR");
            	error.printStackTrace();
            	// On failure the no-slot message and the show-more button appear, so the member
            	// can still try the following week.
            	pbAvailability.setVisibility(View.GONE);
            	tvNoSlotMessage.setVisibility(View.VISIBLE);
            	btnShowMoreSlots.setVisibility(View.VISIBLE);
            }
        }){
        	@Override
            public Map<String, String>  getHeaders() throws AuthFailureError {
              HashMap<String, String> headers = new HashMap<String, String>();
              headers.put("auth-token", authToken);
              return headers;
             }
        };
 		VolleyHelper.init(getApplicationContext());
        VolleyHelper.getRequestQueue().add(request);		
	}		
	
	/**
	 * Hides the spinner and, by default, offers "show more" before deciding which state to show.
	 */
	protected void readAvailabilty(JSONObject response){		
		FreeBusySlot freeBusySlot = new Gson().fromJson(response.toString(), new TypeToken<FreeBusySlot>(){}.getType());
		btnShowMoreSlots.setVisibility(View.VISIBLE);		
		pbAvailability.setVisibility(View.GONE);		
		tvNoSlotMessage.setVisibility(View.GONE);
		// Zero availabilities switch the page to a manual request: date and time pickers plus the
		// book button, with the request alert shown at most once.
		if(freeBusySlot.numberOfAvailbilities == 0){
			displayDatePicker();
			displayTimePicker();
			bookButton.setVisibility(View.VISIBLE);
			btnShowMoreSlots.setVisibility(View.GONE);
			if(!onRequestAvailability){
				showInfoAlert(this, true);
			}
		}else{
			loTimeDateWrapper.setVisibility(View.GONE);
			bookButton.setVisibility(View.GONE);
			// New slots are grouped and appended to earlier weeks. The no-online-slots alert and
			// message appear only when nothing has been loaded at all.
			if(freeBusySlot.freeTimePeriods.size() > 0){
				getDayWiseSlots(freeBusySlot);
			}else if(availabilities.size() == 0){
				if(!onlineAvailability) {
					showInfoAlert(this, false);
				}	
				tvNoSlotMessage.setVisibility(View.VISIBLE);
				btnShowMoreSlots.setVisibility(View.VISIBLE);
			}
		}
	} 
	
    /**
     * The dialog cannot be cancelled, so only its OK button closes it. The detailed message is set
     * only when the specialist has a non-blank mobile phone. Showing either variant sets the
     * matching one-shot flag.
     */
    public void showInfoAlert (Context mContext, boolean noAvailability) {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.view_info_alert);
		
		TextView tvAlertHeading = (TextView) dialog.findViewById(R.id.tvHeading);
		TextView tvBriefMessage = (TextView) dialog.findViewById(R.id.tvBriefMessage);
		TextView tvDetailedMessage = (TextView) dialog.findViewById(R.id.tvDetailedMessage);
   	    
		if(noAvailability){
			onRequestAvailability = true;
			tvAlertHeading.setText("Appointment Request");
			tvBriefMessage.setText("At this time, " + specialist.name + " is not accepting online scheduling for this type of appointment." );
			if(StringUtils.isNoneBlank(specialist.mobilePhone))
				tvDetailedMessage.setText("Please call "+specialist.mobilePhone +" to schedule an appointment. Alternatively, please complete the form below and your concierge will work on scheduling the appointment on your behalf.");
		}else{
			onlineAvailability = true;
			tvAlertHeading.setText("Online Appointment");
			tvBriefMessage.setText("There are no appointments available within this date range to book online.");
			if(StringUtils.isNoneBlank(specialist.mobilePhone))
				tvDetailedMessage.setText("Try changing the date range or call the office at  "+specialist.mobilePhone +"  to inquire about walk-in availability.");				
		}

	    Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	   
		dialog.show();
    }
	
	
	/**
	 * Groups the response's free periods by date text and appends one Availability per date to the
	 * shared list. The whole list, earlier weeks included, is then sorted and the adapter is
	 * refreshed.
	 */
	private void getDayWiseSlots(FreeBusySlot freeBusySlot){			
		HashMap<String, List<TimeSlot>> dateWiseSlots = new HashMap<String, List<TimeSlot>>();
		List<TimeSlot> timeSlots;			
			
		for(TimeSlot timeSlot : freeBusySlot.freeTimePeriods ){
			// The key is the start time's text before the first space, so all slots whose start
			// shares that date part land in the same group.
			String key = timeSlot.startTime.split(" ")[0].trim();
			
			if(dateWiseSlots.containsKey(key))
				timeSlots  = dateWiseSlots.get(key);
			else
				timeSlots = new ArrayList<TimeSlot>();
	
			timeSlots.add(timeSlot);
			dateWiseSlots.put(key, timeSlots);
		}
		
		// HashMap iteration order is arbitrary, which is why the list is sorted afterwards.
		for(String key : dateWiseSlots.keySet()){
			Availability availability = new Availability();
			availability.availableDate = key;
			availability.slots = dateWiseSlots.get(key);		
			availabilities.add(availability);
		}			
        
        // Parses each key as "MM-dd-yyyy". If either key fails to parse, the pair compares as
        // equal (0), and their relative order is then unspecified.
        Collections.sort(availabilities, new Comparator<Availability>() {
            @Override
            public int compare(Availability appt1, Availability appt2) {

                int returnValue = 0;
                SimpleDateFormat sdf = null;
                Date start1 = null;
                Date start2 = null;
                try {                  
                    sdf = new SimpleDateFormat("MM-dd-yyyy");
                    start1 = sdf.parse(appt1.availableDate);
                    start2 = sdf.parse(appt2.availableDate);                    
                    returnValue = start1.compareTo(start2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return returnValue;
            }
        });
        
        availabilityAdapter.availabilities = availabilities;
        availabilityAdapter.notifyDataSetChanged();
	}
	
	

	/**
	 * Requires specialist to be set. Copies its id and derived text into the fields sent to
	 * confirmation.
	 */
	private void setSpecialistFields(){		
        this.specialistId = specialist.id;
        this.specialization = getSpecialization();
        this.qualification = getQualification();
        scrollViewWrapper.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Clears old slots, then, when a service is selected, shows its name and location, requests
	 * pricing and requests availability from the default start. This needs specialist and
	 * selectedMember as well as the service.
	 */
	protected void renderServices() {
		resetAvailabilities();		
		pbServiceWrapper.setVisibility(View.GONE);
		pbLoadingImageWrapper.setVisibility(View.GONE);
		loContentWrapper.setVisibility(View.VISIBLE);
		loTypeOfCareWrapper.setVisibility(View.VISIBLE);
		loServiceWrapper.setVisibility(View.VISIBLE);
		
		if(selectedService != null){
			serviceId = selectedService.id;
			serviceName = selectedService.wpName;
			tvServiceName.setText(selectedService.wpName);
			tvServiceName.setVisibility(View.VISIBLE);
			loLocationWrapper.setVisibility(View.VISIBLE);
			whereAbout = getWhereAbout();
			tvLocation.setText(Html.fromHtml(whereAbout));
			tvLocation.setTextColor(getResources().getColor(R.color.linkColor));
			WPUtil.bindLocationClick(this,tvLocation);
			getCoverage();
			getAvailability(null);
		}		
	}

	/**
	 * A blank setting counts as "Out-Patient", which takes the default branch. HOME uses the
	 * member's own locations, and TELEHEALTH or DIGITAL HEALTH use the service overview, or ""
	 * when the overview is blank. Any other setting uses the specialist location chosen by
	 * getServiceLocation.
	 */
	private String getWhereAbout() {
		String whereAbout ="";
		String setting = "";
		if(StringUtils.isNotBlank(selectedService.wpSetting)){
			setting = selectedService.wpSetting;
		}else{
			setting = "Out-Patient";
		}
		
		switch (setting.toUpperCase()) { 
		case "HOME":
			whereAbout = WPUtil.getLocationString(selectedMember.locations, null, false);
			break;
		case "TELEHEALTH":
		case "DIGITAL HEALTH":
			if(StringUtils.isNoneBlank(selectedService.wpOverview)){
				whereAbout = selectedService.wpOverview;
			}
			break;
		default: 
			whereAbout = getServiceLocation(false);
			break;
		}
		return whereAbout;
	}

	private void getVendorServices(String searchTerm) {		
		 String URL = "https://backend.example//resources/search/services?vendorId=" + specialist.vendorId + "&name=" + searchTerm;
		 JsonArrayRequest arrayRequest = new JsonArrayRequest(URL,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							List<Service> serviceList = new Gson().fromJson(response.toString(), new TypeToken<List<Service>>(){}.getType());
							if(serviceList != null && !serviceList.isEmpty()){
								listMatchingServices(serviceList);								
							}else{
								WPUtil.showToast(getBaseContext(), "No matching service found.");
							}	
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("ERROR");
						}
					})
			{
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("auth-token", authToken);
					return headers;
				}
			};
	 		arrayRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,2,2.0f));
	 		VolleyHelper.init(getApplicationContext());
	        VolleyHelper.getRequestQueue().add(arrayRequest);		
	}	
	
	protected void listMatchingServices(List<Service> serviceList) {
		WPUtil.showToast(getApplicationContext(), "Matching services found to be:" + serviceList.size());
		
	}

	/**
	 * Returns the first description typed QUALIFICATION, or "" when there is none.
	 */
	private String getQualification(){
		if(specialist.descriptions != null && !specialist.descriptions.isEmpty()){
			for(VendorDescription vendorDescription : specialist.descriptions){
				if(vendorDescription.vendorDescriptionType.equals(VendorDescriptionTypeEnum.QUALIFICATION)){
					return vendorDescription.description;
				}
			}
		}
		return "";
	}	
	
	private String getSpecialization(){
		return WPUtil.readSpecialities(this, this.specialist.specialization);
	}
	
    /**
     * A default service is priced at its fixed cost and rendered right away. Any other service
     * starts at 0.0 insured, shows "..." and POSTs a form to compute coverage. Both the success
     * and error paths end in readCoverage, so on failure the price shows the 0.0 starting value.
     */
    void getCoverage() {
    	if(selectedService != null){
    		pbServiceWrapper.setVisibility(View.GONE);
				costBreakUp.insured = selectedService.wpIsDefault ? selectedService.wpFixedCost : 0.0;			
				costBreakUp.negotiated =  costBreakUp.insured;
				costBreakUp.sponsor = 0.0;				
				if(selectedService.wpIsDefault)	{			
					readCoverage(null);
				}else{
					//Render
					tvPrice.setText("...");
					tvPrice.setVisibility(View.VISIBLE);
					
					String URL = "https://backend.example//resources/serviceCoverages/fetchMAA";
			        try {
			            StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
			                @Override
			                public void onResponse(String response) {
			                    // response
			                	readCoverage(response);
			                }
			            }, new Response.ErrorListener() {
			                @Override
			                public void onErrorResponse(VolleyError error) {
			                	System.out.println("ERROR");
			        			readCoverage(null);
			                }
			                
			            }){
			        	@Override
		                public Map<String, String>  getHeaders() throws AuthFailureError {
		                  HashMap<String, String> headers = new HashMap<String, String>();
		                  headers.put("Content-Type", "application/x-www-form-urlencoded");                  
		                  headers.put("auth-token", preferences_.authToken().get());
		                  return headers;
		                 }
			                // Sends the member, provider, service code, term type and operation as
			                // form fields for the coverage computation.
			                @Override
			                protected Map<String, String> getParams()
			                {
			                    Map<String, String>  params = new HashMap<String, String>();			                    
			                    params.put("memberId", String.valueOf(selectedMember.id));
			                    params.put("providerId", String.valueOf(selectedService.wpVendorId));
			                    params.put("serviceCode", selectedService.wpCode);			                                       
			                    if(specialist != null)
			                    	params.put("organizationId",  String.valueOf(specialist.id));
			                    params.put("organizationId", preferences_.organizationId().get());
			                    params.put("termType", "Purchase");
			                    params.put("operation", "COMPUTE");
			                    return params;
			                }
			            };
			    		VolleyHelper.init(getApplicationContext());
			            VolleyHelper.getRequestQueue().add(request);
			        } catch (Exception ex) {
			            ex.printStackTrace();
			        }	
				}
    	}	
    }
    
	/**
	 * Only a non-empty response whose errorDescription is empty overwrites the estimate. Any
	 * parsing exception is swallowed, keeping whatever values were already set. The price is
	 * re-rendered in every case.
	 */
	protected void readCoverage(String response) {
		try{
			if(response != null && !response.isEmpty()) {
				Coverage coverage = new Gson().fromJson(response, new TypeToken<Coverage>(){}.getType());
				if(coverage.errorDescription == null || coverage.errorDescription.isEmpty())  {
					costBreakUp.coverageId = coverage.id;					
					costBreakUp.insured = coverage.patientAmountBreakupStructure.Insured;
					costBreakUp.negotiated = coverage.totalProviderAmount;
					costBreakUp.sponsor = coverage.patientAmountBreakupStructure.Sponsor;
				}
			}
		}catch(Exception ex){
			
		}
		renderCoverage();
	}
	
	/**
	 * Shows only the insured share, prefixed with the currency symbol. The negotiated and sponsor
	 * amounts travel on to confirmation.
	 */
	private void renderCoverage() {		
		tvPrice.setVisibility(View.VISIBLE);		
		double memberPayment = costBreakUp.insured;
		tvPrice.setText(WPUtil.getCurrencySymbol(getApplicationContext()) + WPUtil.roundTo2DecimalStringValue(memberPayment));		
	}
	
	/**
	 * Returns true only for the home item, leaving other titles unhandled.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if("Back To Home".equalsIgnoreCase(item.getTitle().toString())) {
			WPUtil.backToHome(this);
			return true;
		}
		return false;
	}
	
	private void searchServices(String searchCriteria) {
		rloPictureWrapper.setVisibility(View.VISIBLE);
		pbLoadingResults.setVisibility(View.VISIBLE);
		noResultTextView.setVisibility(View.GONE);
		resultListView.setVisibility(View.GONE);

		try {
			String url = "https://backend.example//resources/search/services?"
					+ searchCriteria;
			JsonArrayRequest arrayRequest = new JsonArrayRequest(url,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							readResult(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							WPUtil.showToast(getBaseContext(), "ERROR");
						}
					}) {
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("auth-token", authToken);
					return headers;
				}
			};
			arrayRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,2,2.0f));
			VolleyHelper.init(getApplicationContext());
			VolleyHelper.getRequestQueue().add(arrayRequest);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	protected void readResult(JSONArray response) {
		List<Service> serviceList = new Gson().fromJson(response.toString(), new TypeToken<List<Service>>(){}.getType());
		matchingServiceList = serviceList;
		displayServiceList(serviceList);
	}	
	
	/**
	 * An empty or null list shows a "not found" message instead of the list. Otherwise
	 * pickableList is replaced, keeping row positions aligned with the services.
	 */
	private void displayServiceList(List<Service> serviceList){
		if(serviceList != null && !serviceList.isEmpty()){
			pbLoadingResults.setVisibility(View.GONE);
			noResultTextView.setVisibility(View.GONE);
			resultListView.setVisibility(View.VISIBLE);
			pickableList = serviceList;
			List<String> serviceNameList = new ArrayList<String>();
			
			for (Service service : serviceList) {
				serviceNameList.add(service.wpName);
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_dropdown_item, serviceNameList);
			resultListView.setAdapter(adapter);
		}else{
			pbLoadingResults.setVisibility(View.GONE);
			searchWrapperLinearLayout.setVisibility(View.VISIBLE);
			resultListView.setVisibility(View.GONE);
			noResultTextView.setVisibility(View.VISIBLE);
			noResultTextView.setText("No service found for the specialist.");
		}
	}	
	
	/**
	 * Shows the panel's progress indicator and requests reasons for the specialist's specialities,
	 * joined with commas.
	 */
	private void fetchReasonsBySpeciality() {
			
		rloPictureWrapper.setVisibility(View.VISIBLE);
		pbLoadingResults.setVisibility(View.VISIBLE);

		String specialities = StringUtils.join(specialist.specialization, ",");
		
		try {
			String url = "https://backend.example//resources/reasons?specialities=" + specialities;
			JsonArrayRequest arrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							readReasons(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							WPUtil.showToast(getBaseContext(), "ERROR");
						}
					}) {
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("auth-token", authToken);
					return headers;
				}
			};
			arrayRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,2,2.0f));
			VolleyHelper.init(getApplicationContext());
			VolleyHelper.getRequestQueue().add(arrayRequest);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Reasons are sorted by upper-cased name; a null name makes that pair compare as equal. A
	 * placeholder with id 0 is then inserted at index 0, so spinner positions line up with the
	 * reasons list. An empty response falls back to the specialist's default service.
	 */
	private void readReasons(JSONArray response) {
		reasons = new Gson().fromJson(response.toString(), new TypeToken<List<Reason>>(){}.getType());
		if(CollectionUtils.isNotEmpty(reasons)){
			pbLoadingResults.setVisibility(View.GONE);
			loReasonWrapper.setVisibility(View.VISIBLE);
	        Collections.sort(reasons, new Comparator<Reason>() {
	            @Override
	            public int compare(Reason reason1, Reason reason2) {
	            	int returnValue = 0;
	            	try{
	            		returnValue = reason1.name.toUpperCase().compareTo(reason2.name.toUpperCase());
	            	}catch (Exception ex) {
	            		ex.printStackTrace();
	            	}
	                return returnValue;
	            }
	        });		
			reasons.add(0, new Reason((long) 0, "select reason"));
			List<String> reasonNames = new ArrayList<String>();

			for (Reason reason : reasons) {
				reasonNames.add(reason.name);
			}
			ArrayAdapter<String> reasonDataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, reasonNames);
			reasonDataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			reasonSpinner.setAdapter(reasonDataAdapter);
			
			//Set selected reason from previous page
			if(reasonName != null){
				int reasonIndex = reasonNames.indexOf(reasonName);
				if(reasonIndex >-1){
					reasonSpinner.setSelection(reasonIndex);
					selectedReason = reasons.get(reasonIndex);
				}
			}
			
			reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Position 0 is the placeholder, so choosing it clears the reason without a
					// request.
					if(position > 0){
						selectedReason = reasons.get(position);
						fetchServicesBasedOnReason(selectedReason, false);
					}else{
						selectedReason = null;
					}						
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});		
		}else{
			getSpecialistDefaultService();
		}
	}	
	
	
	/**
	 * Requires specialist to be set. isLoadTime is captured by the listener and controls the
	 * fallback when the reason has no services.
	 */
	private void fetchServicesBasedOnReason(Reason selectedReason, boolean isLoadTime) {		
		rloPictureWrapper.setVisibility(View.VISIBLE);
		pbLoadingResults.setVisibility(View.VISIBLE);
		
		try {
			String url = "https://backend.example//resources/reasons/" + selectedReason.id + "/services?vendorId=" + specialist.vendorId;
			JsonArrayRequest arrayRequest = new JsonArrayRequest(url,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							readReasonBasedServices(response, isLoadTime);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							WPUtil.showToast(getBaseContext(), "ERROR");
						}
					}) {
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("auth-token", authToken);
					return headers;
				}
			};
			arrayRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,2,2.0f));
			VolleyHelper.init(getApplicationContext());
			VolleyHelper.getRequestQueue().add(arrayRequest);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * The first matching service is selected and rendered. With no matches, the load-time path
	 * falls back to the best-rated service, and later choices use defaultService or, lacking that,
	 * the specialist default.
	 */
	private void readReasonBasedServices(JSONArray response, boolean isLoadTime) {
		if(response != null && response.length() > 0){
			List<Service> serviceList = new Gson().fromJson(response.toString(), new TypeToken<List<Service>>(){}.getType());
			matchingServiceList = serviceList;
			selectedService = matchingServiceList.get(0);
			renderServices();
		}else{
			if(isLoadTime){
				fetchBestRatedServiceForSpecialist(false);
			}else if(defaultService != null){
				this.selectedService = defaultService;
				renderServices();
			}else{
				getSpecialistDefaultService();
			}			
		}
	}
	
	/**
	 * Relies on pickableList matching the adapter's row order. Because the panel is open at this
	 * point, onBackButtonClick only closes it.
	 */
	@ItemClick(R.id.resultListView)
	public void myListItemPositionClicked(int position) {
		
		selectedService = pickableList.get(position);
		renderServices();		
		this.onBackButtonClick();
	}
	
	/**
	 * The picker view gets a reference back to this activity. updateMemberSelection is the public
	 * method for reporting a chosen member.
	 */
	private void loadFamilyMemberPicker(){
		WPFamilyMemberPickerView familyMemberPickerView = WPFamilyMemberPickerView_.build(this);
		familyMemberPickerView.callerActivity = this;		
		familyMemberPickerView.bind();
		loFamilyPickerGallaryWrapper.setVisibility(View.VISIBLE);
		loFamilyPickerGallaryWrapper.addView(familyMemberPickerView);
	}	

	/**
	 * Until the first load, a member choice also renders the selected service. After that it only
	 * stores the member, and the price and location already shown stay unchanged.
	 */
	public void updateMemberSelection(User selectedMember) {	
		this.selectedMember = selectedMember;
		if(!isInitiallyLoaded){
			isInitiallyLoaded = true;
			pbLoadingImageWrapper.setVisibility(View.VISIBLE);			
			if(selectedService != null){
				loContentWrapper.setVisibility(View.VISIBLE);
				renderServices();
			}			
		}else{
			if(selectedService != null){
			}
		}		
	}
	
	/**
	 * Packs the specialist, service, reason, member and cost as JSON, plus plain fields for
	 * display. With no specialist, only the id is sent. When a service object exists, its id and
	 * name win over the stored serviceId and serviceName.
	 */
	public void goToConfirmationPage(boolean isBooking){
		Intent intent = new Intent(getApplicationContext(), WPRequestAppointmentConfirmationActivity_.class);				
		
		if(selectedReason != null)
			intent.putExtra("selectedReasonJSON", WPUtil.getJSONString(selectedReason)); 	
		
		String specialistJSON = WPUtil.getJSONString(specialist);
		intent.putExtra("specialistJSON", specialistJSON); 
		
		String serviceJSON = WPUtil.getJSONString(selectedService);
		intent.putExtra("serviceJSON", serviceJSON); 
		
		String costBreakUpJSON = WPUtil.getJSONString(costBreakUp);
		intent.putExtra("costBreakUpJSON", costBreakUpJSON); 
		
		if(specialist != null){
			intent.putExtra("vendorUserId", specialist.id);
			intent.putExtra("name", specialist.name);
			intent.putExtra("specialistMobilePhone", specialist.mobilePhone);
			intent.putExtra("vendorName", specialist.vendorName);
		}else{
			intent.putExtra("vendorUserId", specialistId);//Unfortunately this does not have name to display
		}
		
		if(selectedService != null){
			intent.putExtra("serviceId", selectedService.id);
			intent.putExtra("serviceName", selectedService.wpName);
		}else{
			intent.putExtra("serviceId", serviceId);
			intent.putExtra("serviceName", serviceName);
		}
		intent.putExtra("specialization", specialization );
		intent.putExtra("qualification", qualification);
		intent.putExtra("serviceLocation", whereAbout);		
		intent.putExtra("isBooking", isBooking);
		
		String selectedMemberJSON = WPUtil.getJSONString(selectedMember);
		intent.putExtra("selectedMemberJSON", selectedMemberJSON);
		// Example: startDate "1/7/" plus year with timeNotation "09:05 AM" is parsed. A 30-minute
		// service ends at 09:35 AM, and the display text reads "Jan 07, " plus year, " at 09:05
		// AM".
		String eventStartTime = startDate + " " + timeNotation;
		String eventEndTime 	= "";
		String dateToDisplay = eventStartTime;
		// If the start text cannot be parsed, for example when the pickers never set startDate,
		// eventEndTime stays "" and startDateForDisplay keeps the raw joined text.
		try {
            DateFormat outFormatter = new SimpleDateFormat("MMM dd, yyyy");
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
            Date eventStartDateTime = sdf.parse(eventStartTime);
            // A service's own positive duration replaces the stored value and stays in the field
            // for later calls.
            if(selectedService != null && selectedService.wpDuration > 0)
        			duration = selectedService.wpDuration;            
        	Date eventEndDateTime = DateUtils.getNextDate(eventStartDateTime, duration, TimeUnitEnum.MINUTES);  			
            eventEndTime = sdf.format(eventEndDateTime);
            this.calendar.setTime(eventStartDateTime);
            dateToDisplay = outFormatter.format(calendar.getTime());
            dateToDisplay += " at " + timeNotation;
		} catch (Exception e) {
		}		
		intent.putExtra("date", date);
		intent.putExtra("eventStartTime", eventStartTime);
		intent.putExtra("eventEndTime",eventEndTime);		
		intent.putExtra("timeNotation", timeNotation);	
		intent.putExtra("startDate",startDate);		
		intent.putExtra("startDateForDisplay",dateToDisplay);
		intent.putExtra("whereAbout", whereAbout);	
		startActivity(intent);	
	}	
}
