/*
 * Finds services near a reference point and lists them. After the views are bound, renderPage
 * copies the intent extras into filterContext and the case fields, and defaults the distance. It
 * then either searches right away with a supplied zip code, or first resolves the device or
 * default member location and searches from there. search turns filterContext and the reference
 * coordinates into a query string, searchServices sends it with the auth-token header, and
 * readResponse fills services and the list. The filter, map and coverage handlers pass the same
 * filterContext on as JSON, together with the refZipCode, refLatitude and refLongitude shared by
 * every step.
 */
package com.bellevio.modules.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPConfig;
import com.bellevio.model.CareMatchGroupEnum;
import com.bellevio.model.CareMatchItem;
import com.bellevio.model.FilterItem;
import com.bellevio.model.SearchFilterContext;
import com.bellevio.model.ServiceDefinition;
import com.bellevio.model.StatusEnum;
import com.bellevio.modules.findCare.WPCareCoverageListActivity_;
import com.bellevio.modules.findCare.WPFindCareActivity_;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.search.WPLocationMapActivity_;
import com.bellevio.modules.search.WPSearchFilterActivity_;
import com.bellevio.modules.tasks.WPTaskActivity_;
import com.bellevio.modules.tasks.data.GeoPoint;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.Service;
import com.bellevio.shared.LocationDetectionService;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.util.WPUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The layout is bound by AndroidAnnotations, and the activity itself is the listener for the
 * options popup.
 */
@EActivity(R.layout.activity_services)
public class WPServicesActivity extends Activity implements PopupMenu.OnMenuItemClickListener {

	@ViewById
	ListView resultListView;
	@ViewById
	RelativeLayout rloActionButtons;
	@ViewById
	TextView tvFiltersCount;
	@ViewById
	TextView tv_pageHeader;
	@ViewById
	ImageView contextMenu;
	@ViewById
	ProgressBar pbLoadingImage;
	@ViewById
	RelativeLayout rlLoaderWrapper;
	@ViewById
	TextView noResultTextView;

	@ViewById
	ImageView imgv_back;

	/**
	 * Id taken from the extras; search appends it as its own parameter only when it is above 0.
	 */
	long serviceDefinitionId = 0L;
	String specialistName;
	String specialistImageId;
	String searchQuery;
	Context mContext;

	/**
	 * Set true in renderPage before any location lookup, so that userLocationSet runs the search
	 * once a location is resolved.
	 */
	private boolean isAutoSearch = false;
	/**
	 * The reference point starts at the WPConfig defaults and is then replaced by the device
	 * location, the default member location or a geocoded zip code; it is sent with every search.
	 */
	private Integer refZipCode = WPConfig.DEFAULT_ZIPCODE;
	private double refLatitude = WPConfig.DEFAULT_LATITUDE;
	private double refLongitude = WPConfig.DEFAULT_LONGITUDE;
	/**
	 * Replaced by the JSON passed in the extras when present; otherwise it stays an empty context.
	 */
	private SearchFilterContext filterContext = new SearchFilterContext();
	/**
	 * Holds the last search result; showMap opens only when this is non-empty.
	 */
	private ArrayList<Service> services = new ArrayList<Service>();
	String name;
	long caseId;
	String openDate;
	String date;
	String originActivity;
	String provider;

	@AfterViews
	void renderPage() {
		mContext = this.getApplicationContext();
		isAutoSearch = true;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("searchFilterContextJSON")) {
				filterContext = new Gson().fromJson(extras.getString("searchFilterContextJSON"),
						SearchFilterContext.class);
				// With service names known, the header shows the first name. Otherwise the filter
				// buttons stay hidden until readServiceDefinition loads the name of the first id.
				if (filterContext != null) {
					tvFiltersCount.setText(String.valueOf(WPUtil.getFiltersCount(filterContext)));

					if (CollectionUtils.isNotEmpty(filterContext.serviceDefinitionNames)) {
						tv_pageHeader.setText(filterContext.serviceDefinitionNames.get(0));
					} else {
						rloActionButtons.setVisibility(RelativeLayout.GONE);
						fetchServiceDefinition(filterContext.serviceDefinitionIds.get(0));
					}
				}
			}
			if (extras.containsKey("caseId")) {
				caseId = extras.getLong("caseId");
			}
			if (extras.containsKey("name")) {
				name = extras.getString("name");

			}
			if (extras.containsKey("openDate")) {
				openDate = extras.getString("openDate");

			}
			if (extras.containsKey("date")) {
				date = extras.getString("date");

			}

			if (extras.containsKey("originActivity")) {
				originActivity = extras.getString("originActivity");

			}
			if (extras.containsKey("provider")) {
				provider = extras.getString("provider");

			}
			if (extras.containsKey("serviceDefinitionId")) {
				serviceDefinitionId = extras.getLong("serviceDefinitionId");
			}
		}

		// A distance of 0 counts as unset and becomes 5, so a search never sends distance=0.
		if (filterContext.distance == 0) {
			filterContext.distance = 5;
		}
		// A positive zip code from the filter skips the location lookup; otherwise the search
		// starts from the location callbacks.
		if (filterContext.zipCode > 0) {
			search();
		} else {
			readCurrentLocation();
		}
	}

	/**
	 * Query remote API to fetch Service Definition (for loading specialist name)
	 * 
	 * @param serviceDefinitionId
	 */
	private void fetchServiceDefinition(long serviceDefinitionId) {
		try {

			// For id 42 the resource is servicedefinitions/42?slim=MINI.
			String restResource = "servicedefinitions/" + serviceDefinitionId + "?slim=MINI";
			String URL = "https://api-backend.example/resources/" + restResource;
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject jsonObject) {
					readServiceDefinition(jsonObject);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					WPUtil.showToast(getBaseContext(), "ERROR");
				}
			}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("auth-token", WPApplication.get().authToken);
					return headers;
				}

			};
			// Volley starts with a 10000 ms timeout and allows 2 retries with backoff multiplier
			// 2, so the timeout grows 10000, 30000, 90000 ms.
			jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2));
			// The queue is fetched only after init has been given the application context.
			VolleyHelper.init(getApplicationContext());
			VolleyHelper.getRequestQueue().add(jsonObjReq);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The following method will execute on query result of service definition
	 * request(for specialist name)
	 * 
	 * @param jsonObj
	 */
	protected void readServiceDefinition(JSONObject jsonObj) {
		Gson gsonObject = new Gson();
		ServiceDefinition serviceDefinition = gsonObject.fromJson(jsonObj.toString(),
				new TypeToken<ServiceDefinition>() {
				}.getType());
		// The fetched name becomes the only entry in serviceDefinitionNames, which checkCoverage
		// and findCare read later.
		if (serviceDefinition != null) {
			rloActionButtons.setVisibility(RelativeLayout.VISIBLE);
			filterContext.serviceDefinitionNames = Arrays.asList(serviceDefinition.name);
			tv_pageHeader.setText(serviceDefinition.name);
		}
	}

	private void search() {
		try {

			// The local builder shadows the searchQuery field; only this builder's text is sent.
			StringBuilder searchQuery = new StringBuilder();
			String distance = String.valueOf(filterContext.distance);
			// Uses the filter's zip code when positive, else the current refZipCode.
			// onZipCodeChange may then replace refZipCode and its coordinates before they are
			// formatted below.
			String zipCodeStr = String.valueOf((filterContext.zipCode > 0 ? filterContext.zipCode : refZipCode));
			onZipCodeChange(zipCodeStr);

			// Locale.US keeps a dot as the decimal separator. With distance 5, latitude 47.6 and
			// zip 12345 the text reads distance=5&latitude=47.60000000000000&…&zipCode=12345.
			searchQuery.append(
					String.format(Locale.US, "startIndex=0&endIndex=50&slim=high&distance=%s&latitude=%.14f&longitude=%.14f"
							+ "&zipCode=%d", distance, refLatitude, refLongitude, refZipCode));

			// Ids are joined with commas and then URL-encoded, so [3, 7] becomes 3%2C7.
			if (CollectionUtils.isNotEmpty(filterContext.serviceDefinitionIds)) {
				searchQuery.append("&serviceDefinitionIds=" + URLEncoder.encode(
						StringUtils.join(filterContext.serviceDefinitionIds, ","), "UTF-8"));
			}

			// Only SELECTED items with non-blank values are kept, trimmed. If none qualify, an
			// empty settings parameter is still appended.
			if (CollectionUtils.isNotEmpty(filterContext.settings)) {
				List<String> selectedSettings = new ArrayList<String>();
				for (FilterItem filterItem : filterContext.settings) {
					if (filterItem.status == StatusEnum.SELECTED && StringUtils.isNoneBlank(filterItem.value)) {
						selectedSettings.add(filterItem.value.trim());
					}
				}
				searchQuery.append("&settings=" + URLEncoder.encode(StringUtils.join(selectedSettings, ","),
						"UTF-8"));
			}

			// A selected plan filter with a plan name sends that single planId; otherwise every
			// subscribed plan id is sent, joined unencoded, and nothing is sent when there are
			// none.
			if (StringUtils.isNoneBlank(filterContext.planName) && filterContext.planFilter.status == StatusEnum.SELECTED) {
				searchQuery.append("&planIds=" + filterContext.planId);
			} else {
				if (!CollectionUtils.isEmpty(WPApplication.get().subscribedPlanIds)) {
					searchQuery.append("&planIds=" + StringUtils.join(WPApplication.get().subscribedPlanIds, ","));
				}
			}

			// The network type is sent only when its filter is selected and the value is not
			// blank.
			if (StringUtils.isNoneBlank(filterContext.networkType)
					&& filterContext.networkFilter.status == StatusEnum.SELECTED) {
				searchQuery.append("&networkType=" + URLEncoder.encode(filterContext.networkType,
						"UTF-8"));
			}

			if (serviceDefinitionId > 0) {
				searchQuery = searchQuery.append("&serviceDefinitionIds=" + serviceDefinitionId);
			}

			searchServices(searchQuery.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void searchServices(String searchQuery) {
		// Shows the loader and hides the no-result text while the request runs.
		rlLoaderWrapper.setVisibility(RelativeLayout.VISIBLE);
		pbLoadingImage.setVisibility(ProgressBar.VISIBLE);
		noResultTextView.setVisibility(TextView.GONE);
		// Writes the reference point back into filterContext so the adapter and later screens see
		// the location actually searched.
		filterContext.zipCode = this.refZipCode;
		filterContext.referenceGeoPt = new GeoPoint(refLatitude, refLongitude);
		try {

			String restResource = "search/services?";
			String URL = "https://api-backend.example//resources/" + restResource + searchQuery;

			JsonArrayRequest jsonObjReq = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray jsonArray) {
					readResponse(jsonArray);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure the user gets a toast and the spinner is hidden; the list keeps
					// whatever it showed before.
					WPUtil.showToast(mContext, "Error occurred");
					pbLoadingImage.setVisibility(ProgressBar.GONE);
				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("auth-token", WPApplication.get().authToken);
					return headers;
				}
			};
			jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2));
			VolleyHelper.init(getApplicationContext());
			VolleyHelper.getRequestQueue().add(jsonObjReq);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void readResponse(JSONArray jsonArray) {
		Gson gsonObject = new Gson();
		// Replaces the whole result list; each search starts from a fresh list.
		services = gsonObject.fromJson(jsonArray.toString(), new TypeToken<List<Service>>() {
		}.getType());
		pbLoadingImage.setVisibility(ProgressBar.GONE);
		// A non-empty result shows the appointment alert and a new adapter built with the current
		// filterContext; an empty or null result hides the list and shows the no-result text.
		if (CollectionUtils.isNotEmpty(services)) {
			WPUtil.showAppointmentInfoAlert(WPServicesActivity.this);
			noResultTextView.setVisibility(TextView.GONE);
			resultListView.setVisibility(ListView.VISIBLE);
			WPServiceAdapter serviceAdapter = new WPServiceAdapter(WPServicesActivity.this, services, filterContext);
			resultListView.setAdapter(serviceAdapter);
		} else {
			resultListView.setVisibility(ListView.GONE);
			noResultTextView.setVisibility(TextView.VISIBLE);
		}
	}

	/**
	 * On click event in this activity
	 * 
	 * @param service
	 */
	
	@ItemClick(R.id.resultListView)
	void serviceItemClicked(Service service) {
		// The details screen gets the service id and the origin, so that origin is carried
		// forward.
		Intent intent = new Intent(this.getApplicationContext(), WPServiceDetailsActivity_.class);
		intent.putExtra("id", service.id);
		intent.putExtra("originActivity", originActivity);

		if (service.distance != null) {
			intent.putExtra("distance", service.distance);
		}
		// A location is attached only when the service has vendor locations and location ids. The
		// first id from the iterator is looked up among the vendor locations, and nothing is added
		// if it is not found.
		if (service.vendorLocations != null && !service.vendorLocations.isEmpty()
				&& CollectionUtils.isNotEmpty(service.wpLocationIds)) {
			Long serviceLocationId = service.wpLocationIds.iterator().next();
			Location serviceLocation = WPUtil.getLocation(service.vendorLocations, serviceLocationId);
			if (serviceLocation != null) {
				String address = WPUtil.getLocationString(serviceLocation, false);
				intent.putExtra("location", address);
				intent.putExtra("locationId", serviceLocation.id);
			}
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	@Click(R.id.imgv_back)
	void backButtonClicked() {
		// An origin of "Task", in any letter case, reopens the task screen with the stored date
		// before closing; any other origin just closes.
		if (originActivity != null && !originActivity.isEmpty() && originActivity.equalsIgnoreCase("Task")) {
			Intent loadTaskactivity = new Intent(this.getApplicationContext(), WPTaskActivity_.class);
			loadTaskactivity.putExtra("date", date);
			startActivity(loadTaskactivity);
			finish();
		} else {

			finish();

		}
	}

	void onZipCodeChange(String zipCodeStr) {

		// Returns early for an empty string or the zip already in use, which avoids a second
		// geocoder lookup. A non-numeric string makes parseInt throw to the caller.
		if (zipCodeStr.isEmpty() || zipCodeStr.equalsIgnoreCase(refZipCode.toString())) {
			return;
		}

		refZipCode = Integer.parseInt(zipCodeStr);
		setCoordinatesFromAddress(zipCodeStr);

	}

	// location
	private Integer getZipCodeFromLocation(android.location.Location location) {

		// This local shadows the field. The result is the postal code of the first address that
		// has one, or the field's current zip when none is found.
		Integer refZipCode = WPConfig.DEFAULT_ZIPCODE;

		Address addr = getAddressFromLocation(location);

		String zipCode = "";
		if (addr != null && addr.getPostalCode() != null) {
			zipCode = addr.getPostalCode();
		}
		if (!zipCode.isEmpty()) {
			refZipCode = Integer.parseInt(zipCode);
		} else {
			refZipCode = this.refZipCode;
		}

		return refZipCode;
	}

	private Address getAddressFromLocation(android.location.Location location) {
		Geocoder geocoder = new Geocoder(this);
		Address returnAddress = null;

		try {
			// Asks for up to 20 addresses and keeps the first with a non-empty postal code;
			// returns null if none has one or the geocoder throws IOException.
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 20);

			if (addresses.size() > 0) {
				for (Address addressOb : addresses) {
					String zipCode = addressOb.getPostalCode();
					if (zipCode != null && !zipCode.isEmpty()) {
						returnAddress = addressOb;
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return returnAddress;
	}

	private LocationDetectionService locationService;

	private void readCurrentLocation() {
		// Kept in a field so onPause can stop it.
		locationService = new LocationDetectionService(this);
		android.location.Location location = locationService.getLatestLocation();
		// With no last known location, the default member location is used instead.
		if (location != null) {
			onLocationChanged(location);
		} else {
			locationFallback();
		}

	}

	@Override
	protected void onPause() {

		super.onPause();

		try {
			if (locationService != null) {
				// Errors while stopping updates are only printed, so pausing never fails because
				// of them.
				locationService.stopUsingGPS();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	private void setCoordinatesFromAddress(String zipCode) {
		try {
			Geocoder coder = new Geocoder(this.getApplicationContext());
			// At most one result is requested. An empty list or an IOException leaves the previous
			// coordinates in place.
			List<Address> adresses = coder.getFromLocationName(zipCode, 1);
			for (Address address : adresses) {
				refLongitude = address.getLongitude();
				refLatitude = address.getLatitude();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	public void onLocationChanged(android.location.Location location) {

		// The coordinates are set first because the zip code is derived from them.
		this.refLatitude = location.getLatitude();
		this.refLongitude = location.getLongitude();
		this.refZipCode = WPUtil.getZipCodeFromLocation(this, this.refLatitude, this.refLongitude);
		userLocationSet();
	}

	private void locationFallback() {
		com.bellevio.modules.tasks.data.Location defaultLocation = WPUtil.getDefaultMemberLocation();
		// The default location is used only when it has a geo point; otherwise the earlier
		// coordinates stay. Either way the search still runs.
		if (defaultLocation != null && defaultLocation.geoPt != null) {
			this.refLatitude = defaultLocation.geoPt.latitude;
			this.refLongitude = defaultLocation.geoPt.longitude;
			this.refZipCode = WPUtil.getZipCodeFromLocation(this, this.refLatitude, this.refLongitude);
		}
		userLocationSet();
	}

	private void userLocationSet() {
		if (isAutoSearch) {
			search();
		}
	}

	@Click(R.id.rloActionButtons)
	void showFilters() {
		Intent intent = new Intent(mContext, WPSearchFilterActivity_.class);
		// The zip code and group are set before the context is serialized, so the filter screen
		// sees the current reference point.
		filterContext.zipCode = refZipCode;
		filterContext.filterGroup = CareMatchGroupEnum.SERVICE;
		intent.putExtra("searchFilterContextJSON", new Gson().toJson(filterContext));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	
	@Click(R.id.rloActionMap)
	void showMap() {
		Intent intent = new Intent(mContext, WPLocationMapActivity_.class);
		filterContext.zipCode = refZipCode;
		filterContext.filterGroup = CareMatchGroupEnum.SERVICE;
		intent.putExtra("searchFilterContextJSON", new Gson().toJson(filterContext));
		// The map opens only when there are results to pass as JSON; otherwise the user gets a
		// toast.
		if (CollectionUtils.isNotEmpty(services)) {
			intent.putExtra("servicesJSON", new Gson().toJson(services));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			WPUtil.showToast(this, "There is no service to show on map.");
		}

	}

	
	@Click(R.id.rloActionCheckCoverage)
	void checkCoverage() {

		Intent intent = new Intent(this, WPCareCoverageListActivity_.class);
		CareMatchItem selectedSpecialty = new CareMatchItem();
		selectedSpecialty.group = CareMatchGroupEnum.SERVICE;
		// Names and ids are joined with commas for the label and value, so ids [3, 7] give the
		// value "3,7"; the lists themselves are passed along too.
		if (CollectionUtils.isNotEmpty(filterContext.serviceDefinitionNames)) {
			selectedSpecialty.label = StringUtils.join(filterContext.serviceDefinitionNames, ",");
			selectedSpecialty.serviceDefinitionNames = filterContext.serviceDefinitionNames;
		}
		if (CollectionUtils.isNotEmpty(filterContext.serviceDefinitionIds)) {
			selectedSpecialty.value = StringUtils.join(filterContext.serviceDefinitionIds, ",");
			selectedSpecialty.serviceDefinitionIds = filterContext.serviceDefinitionIds;
		}
		intent.putExtra("matchJSON", new Gson().toJson(selectedSpecialty));
		intent.putExtra("searchFilterContextJSON", new Gson().toJson(filterContext));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void findCare() {
		Intent intent = new Intent(this, WPFindCareActivity_.class);
		// Only the first service name becomes the search term; with no names the screen opens
		// without one.
		if (CollectionUtils.isNotEmpty(filterContext.serviceDefinitionNames)) {
			intent.putExtra("searchTerm", filterContext.serviceDefinitionNames.get(0));
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Click(R.id.contextMenu)
	public void optionMenuClicked() {

		// The menu is themed with the PopupMenu style and anchored on the context menu icon; both
		// items are identified only by their titles.
		Context popUpMenu = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
		PopupMenu popup = new PopupMenu(popUpMenu, contextMenu);
		popup.setOnMenuItemClickListener(this);
		popup.getMenu().add("Back to Search");
		popup.getMenu().add("Back To Home");
		popup.show();

	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean status = false;

		// Titles are matched ignoring case. Any other item, here "Back to Search", opens findCare
		// and returns false.
		if ("Back To Home".equalsIgnoreCase(item.getTitle().toString())) {
			WPUtil.backToHome(this);
			status = true;

		} else {
			findCare();
		}
		return status;

	}

}
