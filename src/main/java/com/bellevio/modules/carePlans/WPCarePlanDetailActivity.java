/*
 * Shows one care plan in detail. After the views are bound, it reads the plan JSON passed in the
 * intent, puts the plan name in the header, and fetches the full plan from the care service using
 * the stored auth token. The parsed response replaces the intent copy and fills the provider,
 * coordinator, date, phone, summary, contacts, FAQ and location sections, each shown or hidden
 * depending on whether its value is present. The map loads asynchronously, so a location that
 * arrives before the map is ready is parked in the pending fields and drawn later by the map
 * callback. Link rows and popup items open the goals, journey, appointments and care team screens,
 * each given the current plan serialized back to JSON.
 */
package com.bellevio.modules.carePlans;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Html;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPBaseActivity;
import com.bellevio.modules.appointments.WPAppointmentsActivity_;
import com.bellevio.modules.careTeam.WPCareTeamActivity_;
import com.bellevio.modules.messaging.WPChatActivity_;
import com.bellevio.modules.tasks.data.BenefitPlan;
import com.bellevio.modules.tasks.data.CarePlan;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.Provider;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@SuppressLint("NewApi") @EActivity(R.layout.activity_careplandetail)
public class WPCarePlanDetailActivity extends WPBaseActivity implements PopupMenu.OnMenuItemClickListener,OnMapReadyCallback {

	String date = "";
	/**
	 * Starts as an empty plan; readResponse replaces it with the parsed server response.
	 */
	CarePlan planDetails = new CarePlan();
	Provider provider = new Provider();
		
	@ViewById TextView tvHeading,tvDateHeading,tvBriefSummary,tvContacts,tvFAQ,tvDescription,tvPhone,tvLocation,tvProvider,tvCareCoordPhone,tv_pageHeader ;
	@ViewById LinearLayout loLocationWrapper,loPhoneWrapper,loDescriptionWrapper,loFAQWrapper,loBriefSummaryWrapper,loContactsWrapper,
	loMapSection,loDataSection,loCareTeamLinkWrapper,loAppointmentsLinkWrapper,loGoalsLinkWrapper,loJourneyLinkWrapper;
	@ViewById RelativeLayout rloPictureWrapper,rlNoDataMsg;
	@ViewById ScrollView detailsWrapperScrollView;
	@ViewById(R.id.contextMenu) ImageView btnContextMenu;
	@ViewById TextView careCoordNameTextView;
	@Pref public BelleVioPreferences_ preference;
	Long patientId;
	ProgressDialog pd;
	String authToken;
	ImageLoader mImageLoader;
	/**
	 * Null until the getMapAsync callback runs; renderMapFragment checks it to decide whether to
	 * draw now or defer.
	 */
	private GoogleMap map;
	/**
	 * These three hold the last location requested before the map was ready; a non-null
	 * pendingCoordinate is what marks a deferred render.
	 */
	private String pendingMarkerTitle;
	private Location pendingLocation;
	private LatLng pendingCoordinate;
	/**
	 * Parsed first from the intent extra, then replaced by the server copy in readResponse; every
	 * navigation and call handler reads this field, so they send the server version once it has
	 * arrived.
	 */
	private CarePlan carePlan;
	@ViewById(R.id.carecoord_pic) ImageView careCoordinatorProfilePicImageView;
	String originActivity;

	/**
	 * Requests the map asynchronously; the callback stores it, applies the shared map setup and
	 * replays any deferred marker. pendingCoordinate is cleared before the replay so a deferred
	 * location is drawn only once. If anything here throws, map stays null and later locations are
	 * only parked.
	 */
	@AfterViews
	void configureMap(){
		try{
			SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
			mapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					map=googleMap;
					WPUtil.setUpMap(map);
					if(pendingCoordinate != null){
						LatLng coordinate = pendingCoordinate;
						pendingCoordinate = null;
						renderMapFragment(pendingMarkerTitle, pendingLocation, coordinate);
					}
				}
			});
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The map registered in configureMap uses the anonymous callback, so this interface method
	 * does nothing.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		
	}

	/**
	 * Makes the map section visible even when the map is not ready yet; in that case it only
	 * stores the arguments. Otherwise it adds a marker with the selected pin icon, opens its info
	 * window and records it under its location. It jumps the camera to the point at zoom 14,
	 * animates to zoom 14 over 2000 ms, and makes map taps toggle full screen.
	 */
	void renderMapFragment(String markerTitle, Location location, LatLng coordinate){
		try{
			loMapSection.setVisibility(View.VISIBLE); 
			if(map == null){
				pendingMarkerTitle = markerTitle;
				pendingLocation = location;
				pendingCoordinate = coordinate;
				return;
			}
			Marker marker = map.addMarker(new MarkerOptions().position(coordinate).title(markerTitle));
			marker.setIcon(null);
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin_selected));
			marker.showInfoWindow();
			markersHashMap.put(location, marker);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 14.0f));
			map.animateCamera(CameraUpdateFactory.zoomTo( 14.0f ), 2000, null);
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng coordinates) {
					mapClicked(coordinates);

				}
			});
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	private Iterator<Map.Entry<Location, Marker>> iter;
	private CameraUpdate cu ;
	/**
	 * Fits the camera to every marker in markersHashMap with the given padding in pixels. It needs
	 * a ready map and at least one marker, because LatLngBounds.Builder.build throws when no point
	 * was included.
	 */
	public void zoomAnimateLevelToFitMarkers(int padding) {
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		iter = markersHashMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Location, Marker> mEntry = iter.next();
			Marker marker = mEntry.getValue();
			b.include(marker.getPosition());
		}
		LatLngBounds bounds = b.build();
		cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
		map.animateCamera(cu);
	}


	/**
	 * Tracks which of the two map sizes mapClicked last applied; it starts at the default size.
	 */
	private boolean isFullScreenOpen = false;
	// Toggles the map between full screen and its default height
	void mapClicked(LatLng coordinates){
		ViewGroup.LayoutParams fullMapParams2 = loMapSection.getLayoutParams();
		// Full height is the screen height minus the status bar, less 150 px. For example, a 1920
		// px screen with a 72 px status bar gives 1848, so the map becomes 1698 px tall.
		fullMapParams2.height = WPUtil.getDeviceScreenHeight(this)- WPUtil.getStatusBarHeight(getApplicationContext());
		LinearLayout.LayoutParams fullMapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (fullMapParams2.height-150));

		if(!isFullScreenOpen){
			loMapSection.setLayoutParams(fullMapParams);
			loDataSection.setVisibility(View.GONE);
			isFullScreenOpen = true;
		}
		else{
			// Collapsing restores a fixed 700 px map height and shows the data section again.
			LinearLayout.LayoutParams defaultMapparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 700);
			loMapSection.setLayoutParams(defaultMapparams);		
			loDataSection.setVisibility(View.VISIBLE);
			isFullScreenOpen = false;
		}
	}

	/**
	 * Maps each drawn location to its marker. renderMapFragment fills it, and
	 * zoomAnimateLevelToFitMarkers reads it to build its bounds.
	 */
	private HashMap<Location, Marker> markersHashMap = new HashMap<Location, Marker>();

	@AfterViews
	void renderPage(){
		// Long.valueOf throws NumberFormatException if the stored user id is not numeric.
		patientId = Long.valueOf(preference.userId().get());
		String carePlanJsonStr = getIntent().getExtras().getString("carePlanJsonStr");
		// Gson returns null for a null string, so the header is set only when the extra was
		// present. renderDetails then reads carePlan.id.
		carePlan = new Gson().fromJson(carePlanJsonStr,CarePlan.class);
		if(carePlan != null){
			tv_pageHeader.setText(carePlan.name);
		}

		renderDetails();
	}

	private void renderDetails() {
		// Fetches the full plan by the id taken from the intent copy.
		String URL = "https://careservice.example/resources/carePlan/"+carePlan.id+"?slim=high";
		StringRequest request = new StringRequest(Request.Method.GET,
				URL,                             
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					rloPictureWrapper.setVisibility(View.GONE); 
					// The picture wrapper is hidden before parsing. Any exception thrown while
					// filling the views is caught here and only printed.
					readResponse(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Request failures are only logged, so the sections keep their layout defaults.
				error.printStackTrace();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				// The token is read from preferences when Volley builds the request, not when the
				// request object is created.
				params.put("auth-token",preference.authToken().get() );            
				return params;
			}
		};
		// Volley's DefaultRetryPolicy takes a 10000 ms initial timeout, 2 retries and a backoff
		// multiplier of 2. Each retry adds timeout × 2, so the attempts wait 10 s, 30 s and then
		// 90 s.
		request.setRetryPolicy(new DefaultRetryPolicy(
				10000,
				2,
				2));
		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(request);

	}


	/**
	 * A null or empty body leaves the screen unchanged. Otherwise the body is parsed as one
	 * CarePlan, which also becomes carePlan for later navigation. The provider and plan objects
	 * are dereferenced without null checks, so the response must contain both.
	 */
	protected void readResponse(String response) {
		if(response != null && !response.isEmpty()) {
			loDataSection.setVisibility(View.VISIBLE);
			Type listType = new TypeToken<CarePlan>(){}.getType();
			Gson gson = new Gson();
			this.planDetails = gson.fromJson(response,listType);
			this.carePlan = planDetails;
			BenefitPlan plan = planDetails.plan;
			User planAdmin = planDetails.providerAdmin;
			// Only the coordinator's first image id is used for the profile picture.
			if(planAdmin != null && planAdmin.imageIds != null && planAdmin.imageIds.size() > 0 ){
				Long imageId = planAdmin.imageIds.get(0);
				displayProfilePic(imageId);
			}
			if(planDetails.provider.locations != null && planDetails.provider.locations.size() > 0) {
				Location location = WPUtil.getLocation(planDetails.provider.locations,0L);
				String locationStr = WPUtil.getLocationString(planDetails.provider.locations,0L,true);
				// The marker is drawn only when the chosen location has coordinates; the address
				// text below is shown independently of that.
				if(location.geoPt != null) {
					renderMapFragment(planDetails.provider.name, location, new LatLng(location.geoPt.latitude,location.geoPt.longitude));
				}
				if(locationStr != null && !locationStr.isEmpty()){
					loLocationWrapper.setVisibility(View.VISIBLE);
					// The location string is rendered as HTML and made tappable by
					// WPUtil.bindLocationClick.
					tvLocation.setText(Html.fromHtml(locationStr));
					WPUtil.bindLocationClick(this,tvLocation);
				}
			}

			if(planDetails.provider.name != null && !planDetails.provider.name.isEmpty()){
				tvProvider.setText(planDetails.provider.name);
			}else{
				tvProvider.setVisibility(View.GONE);
			}
			if(planAdmin != null && planAdmin.name != null && !planAdmin.name.isEmpty()){
				careCoordNameTextView.setText(planAdmin.name);
			} else {
				careCoordNameTextView.setVisibility(View.GONE);
			}

			// Both dates are converted from MM/dd/yyyy to MMM dd, yyyy, uppercased and joined with
			// " - ". Only startDate is checked before converting.
			if(planDetails.startDate != null && !planDetails.startDate.isEmpty()){
				String startDate = DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd, yyyy",planDetails.startDate);
				String endDate = DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd, yyyy",planDetails.endDate);
				tvDateHeading.setText( startDate.toUpperCase() + " - " +  endDate.toUpperCase() );
			}
			if(planDetails.provider.phone != null && !planDetails.provider.phone.isEmpty()){
				loPhoneWrapper.setVisibility(View.VISIBLE);
				tvPhone.setText(planDetails.provider.phone);
			}
			if(plan.description != null && !plan.description.isEmpty()){
				loBriefSummaryWrapper.setVisibility(View.VISIBLE);
				tvBriefSummary.setText(Html.fromHtml(plan.description));
			}
			if(plan.contacts != null && !plan.contacts.isEmpty()){
				loContactsWrapper.setVisibility(View.VISIBLE);
				tvContacts.setText(Html.fromHtml(plan.contacts));
			}
			if(plan.faq != null && !plan.faq.isEmpty()){
				loFAQWrapper.setVisibility(View.VISIBLE);
				tvFAQ.setText(Html.fromHtml(plan.faq));
			}
			// plan.description also fills the description section, so the summary and description
			// show the same text.
			if(plan.description != null && !plan.description.isEmpty()){
				loDescriptionWrapper.setVisibility(View.VISIBLE);
				tvDescription.setText(Html.fromHtml(plan.description));
			}
			// Whenever a non-empty response arrives, all four link rows are shown, whatever it
			// contains.
			loGoalsLinkWrapper.setVisibility(View.VISIBLE); 
			loAppointmentsLinkWrapper.setVisibility(View.VISIBLE); 
			loJourneyLinkWrapper.setVisibility(View.VISIBLE); 
			loCareTeamLinkWrapper.setVisibility(View.VISIBLE); 
		}
	
		
	}


	/**
	 * Opens a chat with the plan's provider admin, passing the admin as JSON plus separate id,
	 * name, vendor and image extras, tagged with the origin "CarePlan". startChat calls it only
	 * when providerAdmin is non-null.
	 */
	private void startConversation() {
		User teamMember = carePlan.providerAdmin;
		Intent intent = new Intent(this, WPChatActivity_.class);
		String targetUserJSON = WPUtil.getJSONString(teamMember);
		intent.putExtra("targetUserJSONStr", targetUserJSON);
		intent.putExtra("targetMemberId",teamMember.id);
		intent.putExtra("name",teamMember.name);
		intent.putExtra("vendorId",teamMember.vendorId);
		intent.putExtra("imageId", teamMember.userImageId);
		intent.putExtra("originActivity","CarePlan");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	@Click(2131492976) 
	void clickBack(){
		finish();	
	}


	@Click(2131493109) 
	public void callCareCoord(){
		// Dials the provider phone held in carePlan, which is the server copy once readResponse
		// has run.
		String mobilePhone = carePlan.provider.phone;
		WPUtil.openDialer(this,mobilePhone);
	}
	
	@Click(R.id.loMessageBtnWrapper) 
	public void startChat(){
		if(carePlan.providerAdmin != null){
			startConversation();
		}
	}
	
	@Click(R.id.loPhoneWrapper)
	public void call(){
		// Dials whatever number is currently displayed, which readResponse set from the provider
		// phone.
		String mobilePhone = (String) tvPhone.getText();
		WPUtil.openDialer(this,mobilePhone);
	}

	@Click (R.id.contextMenu)
	public void optionMenuClicked(){
		showPopup();
	}	
	@Click (R.id.loGoalsLinkWrapper)
	public void openGoals(){
		Intent intent = new Intent(getApplicationContext(),WPCarePlanGoalsActivity_.class);
		intent.putExtra("id",carePlan.id);
		String benefitPlanObj = WPUtil.getJSONString(carePlan);
		intent.putExtra("carePlanJsonStr", benefitPlanObj);
		startActivity(intent); 
	}
	@Click (R.id.loJourneyLinkWrapper)
	public void openJourney(){
		Intent intent = new Intent(getApplicationContext(),WPCarePlanJourneyActivity_.class);
		String benefitPlanObj = WPUtil.getJSONString(carePlan);
		intent.putExtra("carePlanJsonStr", benefitPlanObj);
		intent.putExtra("id", carePlan.id);
		startActivity(intent); 
	}
	@Click (R.id.loAppointmentsLinkWrapper)
	public void openAppointments(){
		Intent intent = new Intent(getApplicationContext(),WPAppointmentsActivity_.class);
		// Appointments and care team take the id under "carePlanId" and receive the origin tag
		// "Careplans".
		intent.putExtra("carePlanId",carePlan.id);
		intent.putExtra("originActivity","Careplans");
		String benefitPlanObj = WPUtil.getJSONString(carePlan);
		intent.putExtra("carePlanJsonStr", benefitPlanObj);
		startActivity(intent);
	}
	@Click (R.id.loCareTeamLinkWrapper)
	public void openCareTeam(){
		Intent intent = new Intent(getApplicationContext(),WPCareTeamActivity_.class);
		intent.putExtra("carePlanId",carePlan.id);
		intent.putExtra("originActivity","Careplans");
		String benefitPlanObj = WPUtil.getJSONString(carePlan);
		intent.putExtra("carePlanJsonStr", benefitPlanObj);
		startActivity(intent);
	}


	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Any id not matched below, including item 5 added in showPopup, returns to home. Every
		// click is reported as handled.
		switch (item.getItemId()) {
		case R.id.journey:
			openJourney();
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
			WPUtil.backToHome(this); 
			break;
		}
		return true;
	}

	private void showPopup() {
		PopupMenu popup = new PopupMenu(this, btnContextMenu);
		popup.setOnMenuItemClickListener(this);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.careplan_options, popup.getMenu());
		// Item id 5 is handled by the default case of onMenuItemClick
		popup.getMenu().add(0, 5, 5, "Back To Home");
		popup.show();
	}
	private void displayProfilePic(Long imageId) {
		// The default_user drawable serves both as the placeholder and as the error image.
		ImageLoader mImageLoader = VolleyHelper.getImageLoader();
		VolleyHelper.init(getApplicationContext());
		String imageUrl =  "https://careservice.example//resources/images/"+imageId;
		mImageLoader.get(imageUrl, ImageLoader.getImageListener(careCoordinatorProfilePicImageView, R.drawable.default_user,R.drawable.default_user));
	}
}
