/*
 * A screen that searches for specialists and lists the results. renderPage reads a serialized
 * filter context, a date and a speciality from the intent and defaults the distance to 5. It then
 * searches at once when the filter has a zip code, or first resolves a reference location from the
 * device or the member's default location. search turns the filter context and the reference
 * coordinates into a query string, and searchSpecialists sends it with an auth-token header.
 * readResponse parses the JSON array into users and hands them to the adapter. Buttons open the
 * filter, map, coverage and find-care screens, passing the filter context as JSON.
 */
package com.bellevio.modules.specialists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPConfig;
import com.bellevio.model.CareMatchGroupEnum;
import com.bellevio.model.CareMatchItem;
import com.bellevio.model.FilterItem;
import com.bellevio.model.SearchFilterContext;
import com.bellevio.model.StatusEnum;
import com.bellevio.modules.findCare.WPCareCoverageListActivity_;
import com.bellevio.modules.findCare.WPFindCareActivity_;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.search.WPLocationMapActivity_;
import com.bellevio.modules.search.WPSearchFilterActivity_;
import com.bellevio.modules.tasks.data.GeoPoint;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.shared.LocationDetectionService;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.util.WPUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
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
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

@EActivity(R.layout.activity_specialist_search)
public class WPSpecialistsActivity extends Activity implements PopupMenu.OnMenuItemClickListener {

	/**
	 * Application context set in renderPage. Starting an activity from a non-Activity context
	 * needs FLAG_ACTIVITY_NEW_TASK, which is why showFilters and showMap add it.
	 */
	Context mContext;

	@ViewById
	ImageView contextMenu;

	@ViewById
	TextView noResultTextView;

	@ViewById
	ProgressBar pbLoadingImage;

	@ViewById
	TextView tv_pageHeader;

	@ViewById
	TextView tvFiltersCount;

	@ViewById
	TextView tvMap;
	@ViewById
	ListView resultListView;

	@Bean
	WPSpecialistsAdapter specialistsAdapter;

	/**
	 * Optional date from the intent, forwarded unchanged to the detail screen.
	 */
	String date;
	/**
	 * Reference location, which starts at the config defaults. Device location, the member
	 * fallback or geocoding of a zip code overwrites it. The query and the filter context take
	 * their coordinates and zip from here.
	 */
	private Integer refZipCode = WPConfig.DEFAULT_ZIPCODE;
	private double refLatitude = WPConfig.DEFAULT_LATITUDE;
	private double refLongitude = WPConfig.DEFAULT_LONGITUDE;

	/**
	 * search overwrites these from filterContext, replacing any values read from the intent.
	 */
	private String specialityCode = null;

	private String specialityName = null;

	/**
	 * Set in renderPage so that a resolved location (device or fallback) triggers a search through
	 * userLocationSet.
	 */
	private boolean isAutoSearch = false;

	private SearchFilterContext filterContext = new SearchFilterContext();
	LocationDetectionService locationService;
	/**
	 * Results of the last search, which showMap reads. It is reset to empty as soon as a new
	 * search is sent.
	 */
	private ArrayList<User> specialistList = new ArrayList<>();

	@AfterViews
	void renderPage() {
		mContext = getApplicationContext();
		isAutoSearch = true;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("searchFilterContextJSON")) {
				filterContext = new Gson().fromJson(extras.getString("searchFilterContextJSON"), SearchFilterContext.class);
				if (filterContext != null) {
					tvFiltersCount.setText(String.valueOf(WPUtil.getFiltersCount(filterContext)));
					tv_pageHeader.setText(filterContext.specialityName);
				}
			}
			if (extras.containsKey("date")) {
				date = extras.getString("date");
			}

			if (extras.containsKey("specialityCode")) {
				specialityCode = extras.getString("specialityCode");
				specialityName = extras.getString("specialityName");
			}
		}

		// A distance of 0 is treated as unset, and the query then carries "distance=5".
		if (filterContext.distance == 0) {
			filterContext.distance = 5;
		}

		// A positive zip skips location detection. Otherwise the location path calls search later
		// through userLocationSet.
		if (filterContext.zipCode > 0) {
			search();
		} else {
			readCurrentLocation();
		}

	}

	/**
	 * The spinner is shown and both the list and the no-result text are hidden until one of the
	 * two callbacks runs. Volley delivers those callbacks on the main thread.
	 */
	private void searchSpecialists(String searchQuery) {
		specialistList = new ArrayList<>();
		pbLoadingImage.setVisibility(View.VISIBLE);
		noResultTextView.setVisibility(View.GONE);
		resultListView.setVisibility(View.GONE);
		try {
			String URL = "https://api-server.example//resources/search/specialists?allowDefault=false&organizationId="
					+ WPApplication.get().memberOrgId + "&" + searchQuery;
			JsonArrayRequest req = new JsonArrayRequest(URL,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							readResponse(response);
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On error the spinner is hidden and the no-result text is shown, while the
					// list stays hidden.
					System.out.println("ERROR");
					pbLoadingImage.setVisibility(View.GONE);
					noResultTextView.setVisibility(View.VISIBLE);
				}
			}) {

				/**
				 * Passing some request headers
				 * */
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Reads the application's auth token when Volley asks for headers, not when
					// the request is built.
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("auth-token", WPApplication.get().authToken);
					return headers;
				}
			};
			VolleyHelper.init(getApplicationContext());
			VolleyHelper.getRequestQueue().add(req);
		} catch (Exception e) {
		}
	}

	private void readResponse(JSONArray response) {
		pbLoadingImage.setVisibility(View.GONE);
		// Gson parses the whole array as a list of users, using a TypeToken to keep the generic
		// element type.
		specialistList = new Gson().fromJson(response.toString(), new TypeToken<List<User>>() {}.getType());
		// With results, the reason and filter context go to the adapter before it is attached, so
		// its rows can forward them. An empty or null list shows the no-result text instead.
		if (specialistList != null && ! specialistList.isEmpty()) {
			WPUtil.showAppointmentInfoAlert(this);
			specialistsAdapter.specialistList = specialistList;
			specialistsAdapter.reasonId = filterContext.reasonId;
			specialistsAdapter.reasonName = filterContext.reasonName;
			specialistsAdapter.filterContext = filterContext;
			resultListView.setVisibility(View.VISIBLE);
			resultListView.setAdapter(specialistsAdapter);
		} else {
			noResultTextView.setVisibility(View.VISIBLE);
		}
	}

	@Click(R.id.tvSearch)
	void clickBack() {
		finish();
	}

	@ItemClick(R.id.resultListView)
	void onItemClick(User specialist) {
		Intent intent = new Intent(getApplicationContext(), WPSpecialistDetailActivity_.class);
		intent.putExtra("id", String.valueOf(specialist.id));
		intent.putExtra("name", specialist.name);
		if (filterContext.reasonName != null && ! filterContext.reasonName.isEmpty()) {
			intent.putExtra("reasonId", filterContext.reasonId);
			intent.putExtra("reasonName", filterContext.reasonName);
		}
		if (specialist.specialistLocations != null && ! specialist.specialistLocations.isEmpty()) {
			Location location = WPUtil.getLocation(specialist.specialistLocations, null);
			if (location != null) {
				intent.putExtra("location", WPUtil.getLocationString(location, false));
				intent.putExtra("locationId", location.id);
			}
		}
		if (specialist.distance != null) {
			intent.putExtra("distance", specialist.distance);
		}
		intent.putExtra("date", date);
		startActivity(intent);
	}

	/**
	 * Builds the query from the filter context. For example, distance 5, latitude 40.5, longitude
	 * -74.25 and zip 12345 give
	 * "distance=5&latitude=40.50000000000000&longitude=-74.25000000000000&zipCode=12345".
	 * Locale.US keeps a dot as the decimal separator.
	 */
	private void search() {
		try {

			StringBuilder searchQuery = new StringBuilder();
			specialityCode = String.valueOf(filterContext.specialityCode);
			specialityName = filterContext.specialityName;
			String specialistName = filterContext.specialistName;
			String distance = String.valueOf(filterContext.distance);
			String zipCodeStr = null;
			if (filterContext.zipCode > 0) {
				zipCodeStr = String.valueOf(filterContext.zipCode);
			} else {
				zipCodeStr = String.valueOf(refZipCode);
			}

			// A changed zip updates refZipCode and is geocoded into new coordinates. Writing both
			// back into filterContext means later screens receive the resolved values.
			onZipCodeChange(zipCodeStr);
			filterContext.zipCode = refZipCode;
			filterContext.referenceGeoPt = new GeoPoint(refLatitude, refLongitude);

			searchQuery
					.append(String.format(Locale.US,
							"acceptingNewPatients=true&startIndex=0&endIndex=50&slim=high&distance=%s&latitude=%.14f&longitude=%.14f&zipCode=%d",
							distance, refLatitude, refLongitude, refZipCode));

			// The speciality code is always appended, without URL encoding.
			searchQuery.append("&specialities=" + specialityCode);

			if (StringUtils.isNoneBlank(specialistName)) {
				searchQuery.append("&name=" + URLEncoder.encode(filterContext.specialistName, "UTF-8"));
			}

			// A gender of "ANY" in any letter case is left out, so the search does not filter by
			// gender.
			if (StringUtils.isNoneBlank(filterContext.gender) && ! filterContext.gender.equalsIgnoreCase("ANY")) {
				searchQuery.append("&gender=" + filterContext.gender);
			}

			if (StringUtils.isNoneBlank(filterContext.spokenLanguage)) {
				searchQuery.append("&languages=" + URLEncoder.encode(filterContext.spokenLanguage, "UTF-8"));
			}

			// Only selected, non-blank values are sent, trimmed and comma-joined. For example, "A"
			// and " B " become "A,B", encoded as "A%2CB". If none are selected, an empty settings
			// parameter is still appended.
			if (CollectionUtils.isNotEmpty(filterContext.settings)) {
				List<String> selectedSettings = new ArrayList<>();
				for (FilterItem filterItem: filterContext.settings) {
					if (filterItem.status == StatusEnum.SELECTED && StringUtils.isNoneBlank(filterItem.value)) {
						selectedSettings.add(filterItem.value.trim());
					}
				}
				searchQuery.append("&settings=" + URLEncoder.encode(StringUtils.join(selectedSettings, ","), "UTF-8"));
			}

			// A selected plan filter sends its single planId. Otherwise the member's subscribed
			// plan ids are joined with commas, and with neither no planIds parameter is sent.
			// planFilter is read only when planName is not blank.
			if (StringUtils.isNoneBlank(filterContext.planName) && filterContext.planFilter.status == StatusEnum.SELECTED) {
				searchQuery.append("&planIds=" + filterContext.planId);
			} else {
				if (! CollectionUtils.isEmpty(WPApplication.get().subscribedPlanIds)) {
					searchQuery.append("&planIds=" + StringUtils.join(WPApplication.get().subscribedPlanIds, ","));
				}
			}

			if (StringUtils.isNoneBlank(filterContext.networkType) && filterContext.networkFilter.status == StatusEnum.SELECTED) {
				searchQuery.append("&networkType=" + URLEncoder.encode(filterContext.networkType, "UTF-8"));
			}
			searchSpecialists(searchQuery.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty string is ignored, and a zip equal to the current one keeps the existing
	 * coordinates. Any other value is parsed, which throws for non-digits, and then geocoded.
	 */
	void onZipCodeChange(String zipCodeStr) {
		if (! zipCodeStr.isEmpty()) {
			if (! zipCodeStr.equalsIgnoreCase(refZipCode.toString())) {
				refZipCode = Integer.parseInt(zipCodeStr);
				setCoordinatesFromAddress(zipCodeStr);
			}
		}
	}

	/**
	 * The service is kept in a field so that onPause can stop GPS; with no recent fix, the
	 * member's default location is used instead.
	 */
	private void readCurrentLocation() {
		locationService = new LocationDetectionService(this);
		android.location.Location androidLocation = locationService.getLatestLocation();
		if (androidLocation != null){
			onLocationChanged(androidLocation);
		} else {
			locationFallback();
		}
	}

	/**
	 * Stops GPS updates only if readCurrentLocation created the service; errors are printed and
	 * ignored.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (locationService != null) {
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

	/**
	 * Only the first geocoder match is used. No match, or an IOException, leaves the previous
	 * coordinates in place.
	 */
	private void setCoordinatesFromAddress(String locationString) {
		try {
			List<Address> adresses = new Geocoder(getApplicationContext()).getFromLocationName(
					locationString, 1);

			for (Address address : adresses) {
				refLongitude = address.getLongitude();
				refLatitude = address.getLatitude();
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Derives the zip code from the new coordinates before searching, so the query and the filter
	 * context agree.
	 */
	public void onLocationChanged(android.location.Location location) {
		refLatitude = location.getLatitude();
		refLongitude = location.getLongitude();
		refZipCode = WPUtil.getZipCodeFromLocation(this, refLatitude, refLongitude);
		userLocationSet();
	}

	/**
	 * Without a default location that has a geo point, the coordinates stay at their current
	 * values, and the search still runs.
	 */
	private void locationFallback() {
		Location defaultLocation = WPUtil.getDefaultMemberLocation();
		if (defaultLocation != null && defaultLocation.geoPt != null) {
			refLatitude = defaultLocation.geoPt.latitude;
			refLongitude = defaultLocation.geoPt.longitude;
			refZipCode = WPUtil.getZipCodeFromLocation(this, refLatitude, refLongitude);
		}
		userLocationSet();
	}

	private void userLocationSet() {
		if (isAutoSearch) {
			search();
		}
	}


	/**
	 * The resolved zip and the SPECIALITY group are written into the context before it is
	 * serialized for the filter screen.
	 */
	@Click(R.id.tvFilters)
	void showFilters() {
		Intent intent = new Intent(mContext, WPSearchFilterActivity_.class);
		filterContext.zipCode = refZipCode;
		filterContext.filterGroup = CareMatchGroupEnum.SPECIALITY;
		intent.putExtra("searchFilterContextJSON", new Gson().toJson(filterContext));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * With no results, a toast is shown and no screen is started.
	 */
	@Click(R.id.tvMap)
	void showMap() {
		Intent intent = new Intent(mContext, WPLocationMapActivity_.class);
		filterContext.zipCode = refZipCode;
		filterContext.filterGroup = CareMatchGroupEnum.SPECIALITY;
		intent.putExtra("searchFilterContextJSON", new Gson().toJson(filterContext));
		if (CollectionUtils.isNotEmpty(specialistList)) {
			intent.putExtra("specialistsJSON", new Gson().toJson(specialistList));
		} else {
			WPUtil.showToast(this, "There is no specialist to show on map.");
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Click(R.id.tvCheckCoverage)
	void checkCoverage() {
		Intent intentCheckCoverage = new Intent(this, WPCareCoverageListActivity_.class);
		// The code is passed twice, as a string label inside the item and as the raw code in its
		// own field and extra.
		CareMatchItem item = new CareMatchItem(filterContext.specialityName, String.valueOf(filterContext.specialityCode), CareMatchGroupEnum.SPECIALITY);
		item.specialityCode = filterContext.specialityCode;
		intentCheckCoverage.putExtra("matchJSON", new Gson().toJson(item));
		intentCheckCoverage.putExtra("specialityCode", item.specialityCode);
		intentCheckCoverage.putExtra("speciality", item.label);
		intentCheckCoverage.putExtra("searchFilterContextJSON", new Gson().toJson(filterContext));
		intentCheckCoverage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentCheckCoverage);
	}

	/**
	 * The two items have no ids, so onMenuItemClick tells them apart by title.
	 */
	@Click(R.id.contextMenu)
	public void optionMenuClicked() {
		Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
		PopupMenu popup = new PopupMenu(wrapper, contextMenu);
		popup.setOnMenuItemClickListener(this);
		popup.getMenu().add("Back to Search");
		popup.getMenu().add("Back To Home");
		popup.show();
	}

	public void findCare() {
		Intent intentFindCare = new Intent(this, WPFindCareActivity_.class);

		// The speciality name is passed as the search term only when it is not blank; otherwise
		// find care opens without a term.
		if (StringUtils.isNoneBlank(filterContext.specialityName)) {
			intentFindCare.putExtra("searchTerm", filterContext.specialityName);
		}
		intentFindCare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentFindCare);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The title is compared ignoring case. Any other item, which here is "Back to Search",
		// opens find care and returns false.
		if("Back To Home".equalsIgnoreCase(item.getTitle().toString())) {
			WPUtil.backToHome(this);
			return true;
		} else {
			findCare();
			return false;
		}
	}
}
