/*
 * Shows one service's details: it loads the service from the API, fills the header, features and
 * overview sections, and marks the vendor's locations on a Google map. Two independent async paths
 * meet in setLocationsInMap: the map readiness callback and the service response, so pins are
 * drawn once both map and service exist. Tapping a pin makes it the selected location, which
 * updates the phone and address fields and is forwarded when placing an order or requesting an
 * appointment. A second POST computes the member's cost, and readCoverage shows either that amount
 * or the fixed cost. The case-related extras received at start are kept only to be passed on to
 * later screens or used when navigating back.
 */
package com.bellevio.modules.services;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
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
import com.bellevio.model.Coverage;
import com.bellevio.model.SearchFilterContext;
import com.bellevio.modules.appointments.WPRequestAppointmentActivity_;
import com.bellevio.modules.caseHistory.WPCaseComponentDetailActivity_;
import com.bellevio.modules.map.WPInfoWindow;
import com.bellevio.modules.map.WPInfoWindowData;
import com.bellevio.modules.orders.WPOrderTimeDateActivity_;
import com.bellevio.modules.tasks.WPTaskActivity_;
import com.bellevio.modules.tasks.data.ColumnConverter;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.Service;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONObject;

@EActivity(R.layout.activity_service_detail)
public class WPServiceDetailsActivity extends WPBaseActivity {

    /**
     * Case context copied from the launching intent in renderPageDetails and only passed back out
     * in backButton, onPlaceOrderClick and onbtnRequestAppointmentClick.
     */
    long caseId;
    String key, openDate, specialistName, specialistImageId, provider;

    @Pref BelleVioPreferences_ preferences_;

    private CameraUpdate cameraUpdate;
	String originActivity;
	String authToken;
	long serviceId;
	private String locationStr = "";
	Service service;
	private Location selectedLocation;
	/**
	 * Stays null unless the intent carries a "distance" extra, and while null the distance label
	 * stays hidden.
	 */
	private Double distance = null;
	/**
	 * Starts empty and is replaced by the JSON-decoded "searchFilterContextJSON" extra when
	 * present; it is re-serialized for the appointment screen.
	 */
	private SearchFilterContext filterContext = new SearchFilterContext();
	/**
	 * The marker currently showing the selected pin icon, so the next marker tap can switch it
	 * back to the plain icon.
	 */
	Marker lastClickedMarker = null;

    @ViewById LinearLayout loTopSection, loMapSection, loDataSection, loActionSection, loOverviewWrapper,loFeaturesWrapper, loPhoneWrapper, loLocationWrapper, mustacheLinearLayout;
    @ViewById TextView tvName, tvPhone, tvPrice, tvDuration, tvLocation, tvUnits, tvDistance, tvProvider, tvPageHeading, tvShowAllLocations;
    @ViewById WebView overviewWebView;
    @ViewById ImageView imgvLocation;
    @ViewById ProgressBar pbLoadingImage, pbPriceLoading;
    @ViewById Button btnPlaceOrder, btnRequestAppointment;
    @ViewById ScrollView lowerLayoutWrapperScrollView;
    @ViewById RelativeLayout rloMoreLocationsWrapper;


    /**
     * Filled by addLocationPin, one entry per pinned location; zoomAnimateLevelToFitMarkers reads
     * only the marker positions from it.
     */
    private HashMap<Location, Marker> markersHashMap = new HashMap<Location, Marker>();
    private GoogleMap map;
    /**
     * Tracks whether the map section is expanded so that a map tap toggles between the expanded
     * and default layouts.
     */
    private boolean isFullScreenOpen = false;
    /**
     * Zero means no location was requested by the caller; then the first vendor location is
     * highlighted instead.
     */
    private long passedLocationId = 0l;
    private Iterator<Map.Entry<Location, Marker>> iter;

    @AfterViews
    void configureMap() {
        // Any failure while locating the fragment or requesting the map is only printed, leaving
        // the map section without pins.
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    WPUtil.setUpMap(map);
                    // If the map is ready before the service response, service is still null here
                    // and pins are drawn later from renderLayout; otherwise the response already
                    // arrived and pins are drawn now.
                    if (service != null) {
                        setLocationsInMap();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one marker titled with the location's one-line address and records it in
     * markersHashMap; with highlight set it also opens the info window, uses the selected icon and
     * centers the camera at zoom 15 on it.
     */
    void addLocationPin(Location l, boolean highlight) {
    	try {

	        // The map section is revealed by the first pin that gets this far, so a service with
	        // no pinnable locations keeps it in its layout state.
	        loMapSection.setVisibility(View.VISIBLE);
	        String title = WPUtil.getLocationString(l, false);
	        LatLng position = new LatLng(l.geoPt.latitude, l.geoPt.longitude);
	        final WPInfoWindowData info = new WPInfoWindowData();
	        WPInfoWindow customInfoWindow = new WPInfoWindow(this);
	        // The custom adapter is set again for each pin; every call installs the same kind of
	        // adapter on the shared map.
	        map.setInfoWindowAdapter(customInfoWindow);

	        // The title is the same string changeLocation later compares against, which is how a
	        // tapped marker is mapped back to its Location.
	        Marker marker = map.addMarker(new MarkerOptions().position(position).title(title).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin)));
            if(highlight) {
                marker.showInfoWindow();
				marker.setIcon(null);
				marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin_selected));
				lastClickedMarker =  marker;
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
            }

	        markersHashMap.put(l, marker);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }


	/**
	 * Opens turn-by-turn navigation in the Maps app to the last tapped or highlighted marker,
	 * using its address title as the query; nothing happens if no marker has been selected or its
	 * title is empty.
	 */
	void customInfoWindowClicked() {
		if(lastClickedMarker != null) {
			if (lastClickedMarker != null && !lastClickedMarker.getTitle().isEmpty()) {
				// The title is URL-encoded so spaces and commas in the address survive inside the
				// google.navigation URI.
				String locationStr = URLEncoder.encode(lastClickedMarker.getTitle());
				Uri gmmIntentUri = Uri.parse("google.navigation:q=" + locationStr);
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				startActivity(mapIntent);
			}
		}
	}

    /**
     * Finds the vendor location whose one-line address equals the marker title ignoring case; the
     * first match wins, so two locations with identical addresses always resolve to the earlier
     * one.
     */
    private void changeLocation(Marker marker) {
        String titleToLookUp = marker.getTitle();

        for(Location l : service.vendorLocations) {
            String locationStr = WPUtil.getLocationString(l, false);
            if(locationStr.equalsIgnoreCase(titleToLookUp)) {
                selectedLocation = l;
                // Collapsing the expanded map first brings back the data section that
                // setLocationFields is about to refresh.
                hideFullScreen();
                marker.showInfoWindow();
                LatLng position = new LatLng(l.geoPt.latitude, l.geoPt.longitude);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
                setLocationFields();
                break;
            }
        }
    }
    /**
     * Installs the map's tap, marker tap and info window tap handlers; it runs after the pins
     * exist, from setLocationsInMap.
     */
    void renderMapFragment() {
        try {

            map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
            map.setOnMapClickListener(new OnMapClickListener() {

                @Override
                public void onMapClick(LatLng coordinates) {
                    mapClicked(coordinates);
                }
            });

            map.setOnMarkerClickListener(new OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {

					if(lastClickedMarker != null) {
						lastClickedMarker.setIcon(null);
						lastClickedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin));
					}
					marker.setIcon(null);
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin_selected));
					lastClickedMarker =  marker;
                    changeLocation(marker);
                    // Returning true consumes the tap, so the Maps SDK's own camera move and info
                    // window display are skipped and changeLocation does both itself.
                    return true;
                }
            });

			map.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {
					customInfoWindowClicked();
				}
			});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates the camera so every pinned marker fits on screen with the given pixel padding.
     */
    public void zoomAnimateLevelToFitMarkers(int padding) {
        // LatLngBounds.Builder.build throws IllegalStateException when no point was included, so
        // an empty marker map must return before building.
        if (markersHashMap.isEmpty()) return;
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        iter = markersHashMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<Location, Marker> mEntry = (Map.Entry<Location, Marker>) iter.next();

            Marker marker = mEntry.getValue();
            b.include(marker.getPosition());
        }
        LatLngBounds bounds = b.build();

        // Change the padding as per needed
        cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        map.animateCamera(cameraUpdate);
    }

	/**
	 * Toggles the map between expanded and default size; the tapped coordinates are not used.
	 */
	void mapClicked(LatLng coordinates) {
		ViewGroup.LayoutParams params1 = loMapSection.getLayoutParams();
		// Example: a 1920 px screen with a 72 px status bar gives 1848, and the expanded map is
		// 1848 - 150 = 1698 px tall.
		params1.height = WPUtil.getDeviceScreenHeight(this) - WPUtil.getStatusBarHeight(getApplicationContext());
		LayoutParams opened_params = new LayoutParams(LayoutParams.MATCH_PARENT, params1.height - 150);

		// Expanding hides the data and action sections so the map takes the freed space; a second
		// tap restores them through hideFullScreen.
		if(!isFullScreenOpen) {
			loMapSection.setLayoutParams(opened_params);
			loDataSection.setVisibility(View.GONE);
			loActionSection.setVisibility(View.GONE);
			isFullScreenOpen = true;
		} else {
			hideFullScreen();
		}
	}

    private void hideFullScreen() {
        // Restores the map section to its fixed 700 px default height.
        LayoutParams defaultMapparams = new LayoutParams(LayoutParams.MATCH_PARENT, 700);
        loMapSection.setLayoutParams(defaultMapparams);
        loDataSection.setVisibility(View.VISIBLE);
        loActionSection.setVisibility(View.VISIBLE);
        isFullScreenOpen = false;
    }

	String date;

    @AfterViews
	void renderPageDetails() {
		authToken = preferences_.authToken().get();
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// getLong returns 0 when "id" is absent, so the request would then ask for service 0.
			serviceId = extras.getLong("id");

            if (extras.containsKey("distance")) {

                distance = extras.getDouble("distance");
            }
            if (extras.containsKey("locationId")) {
                passedLocationId = extras.getLong("locationId");
            }
			if(extras.containsKey("searchFilterContextJSON")) {
				filterContext = new Gson().fromJson(extras.getString("searchFilterContextJSON"), SearchFilterContext.class);
			}

			if(extras.containsKey("originActivity")) {
				originActivity = extras.getString("originActivity");
				// Case details are kept so they can be forwarded to the order and appointment
				// screens and used by the back button.
				if (extras != null && (!originActivity.equalsIgnoreCase("Task") || !originActivity.equalsIgnoreCase("serviceDetail"))) {
					caseId = extras.getLong("caseId");
					key = extras.getString("name");
					openDate = extras.getString("openDate");
					specialistName = extras.getString("specialistName");
					specialistImageId = extras.getString("specialistImageId");
					provider = extras.getString("provider");
					date = extras.getString("date");
				}
				else
				{
					date = extras.getString("date");
				}
			}
		}


		// Runs even when the intent had no extras, with serviceId still 0.
		fetchServiceDetails();



	}

	/**
	 * Sends an authenticated GET for the service and renders it on success or shows a toast on
	 * failure.
	 */
	private void fetchServiceDetails() {

		String URL = "https://api.example//resources/services/"+serviceId+"?slim=low";
		JsonObjectRequest request = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Gson maps the whole response JSON onto Service, so fields missing from the
				// response stay at their Java defaults.
				Service serviceDetails = new Gson().fromJson(response.toString(), new TypeToken<Service>() {}.getType());
				// The spinner is hidden and the sections shown before the null check, so an empty
				// parse still reveals the empty layout.
				pbLoadingImage.setVisibility(View.GONE);
				loTopSection.setVisibility(View.VISIBLE);
				lowerLayoutWrapperScrollView.setVisibility(View.VISIBLE);
				if(serviceDetails != null) {
					service = serviceDetails;
					renderLayout(serviceDetails);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("ERROR");
				pbLoadingImage.setVisibility(View.GONE);
				Toast.makeText(WPServiceDetailsActivity.this, "Unable to load service details", Toast.LENGTH_LONG).show();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				// The API authenticates through this auth-token header, taken from preferences in
				// renderPageDetails.
				params.put("auth-token", authToken);
				return params;
			}
		};
		// VolleyHelper.init is called before getRequestQueue so the shared queue exists for this
		// request.
		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(request);
	}

	/**
	 * Fills the header, map, overview and feature sections from the service, then starts the
	 * coverage request; an exception part way is only printed and stops the remaining steps,
	 * including the price lookup.
	 */
	private void renderLayout(Service serviceDetails) {
		try {

			/*Hide or unhide sections*/
			loTopSection.setVisibility(View.VISIBLE);
			loActionSection.setVisibility(View.VISIBLE);

			/*Set Page Details*/
			tvPageHeading.setText(serviceDetails.wpName);
			tvName.setText(serviceDetails.wpName);
			// Only more than one unit is shown: 3 gives "3 units", while 1 or null keeps the label
			// hidden.
			if(serviceDetails.wpUnits != null && serviceDetails.wpUnits > 1) {
				tvUnits.setText(serviceDetails.wpUnits + " units");
				tvUnits.setVisibility(View.VISIBLE);
			}
			if(distance != null) {
				tvDistance.setText(distance + " MILES");
				tvDistance.setVisibility(View.VISIBLE);
			}
			if(serviceDetails.wpDuration != 0) {
				tvDuration.setText(serviceDetails.wpDuration + " mins");
				tvDuration.setVisibility(View.VISIBLE);
			}
			if(serviceDetails.vendorName != null) {
				tvProvider.setText(serviceDetails.vendorName);
				tvProvider.setVisibility(View.VISIBLE);
			}
			// The appointment and order buttons are shown only for services that allow them, and
			// nothing here hides them again.
			if(serviceDetails.wpOpenToAppointment) {
				btnRequestAppointment.setVisibility(View.VISIBLE);
			}
			if(serviceDetails.wpOpenToOrder) {
				btnPlaceOrder.setVisibility(View.VISIBLE);
			}

			/*Set Location*/
			setLocationsInMap();

			/****** LOWER LAYOUT *******/
			loDataSection.setVisibility(View.VISIBLE);

			/*Overview Section*/
			if(serviceDetails.wpOverview != null && ! serviceDetails.wpOverview.isEmpty()) {
				loOverviewWrapper.setVisibility(View.VISIBLE);

				WebSettings settings = overviewWebView.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setDefaultFontSize(12);

				// The overview HTML is loaded directly as page content with an empty base URL.
				overviewWebView.loadDataWithBaseURL("", serviceDetails.wpOverview, "text/html", "UTF-8", "");
			}

			/*FEATURES SECTION*/
			loFeaturesWrapper.setVisibility(View.GONE);
			// Each feature column becomes a horizontal row of "key: " and its joined values inside
			// mustacheLinearLayout; columns with no values are skipped.
			if(serviceDetails.columns != null && !serviceDetails.columns.isEmpty()) {
				for(int i = 0; i < serviceDetails.columns.size(); i++) {
					ColumnConverter c = serviceDetails.columns.get(i);

					if(c.values == null || c.values.isEmpty()) {
						continue;
					}
					LinearLayout mLinearLayout = new LinearLayout(getApplicationContext());
					// The row id is the column's index in the list, so skipped columns leave gaps
					// in the ids.
					mLinearLayout.setId(i);
					mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
					mLinearLayout.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));

					TextView key = new TextView(getApplicationContext());
					key.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
					key.setTextSize(12);
					key.setTextAppearance(getApplicationContext(), R.style.wpBody2);
					key.setText(c.key + ": ");

					TextView value = new TextView(getApplicationContext());
					value.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
					value.setTextSize(12);
					value.setTextAppearance(getApplicationContext(), R.style.wpBody2);
					// The collection's text form is unwrapped by removing every bracket: [Wi-Fi,
					// Parking] becomes "Wi-Fi, Parking"; brackets inside a value are removed too.
					String valString = c.values.toString().replace("[", "").replace("]", "");
					if(valString == null || valString.isEmpty()) {
						continue;
					}
					// The features block, hidden just above, is shown only once at least one row
					// has non-empty text.
					loFeaturesWrapper.setVisibility(View.VISIBLE);
					value.setText(valString);

					mLinearLayout.addView(key);
					mLinearLayout.addView(value);
					mustacheLinearLayout.addView(mLinearLayout);
				}
			}

			/*Get Coverages*/
			getCoverage();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Click(R.id.tvShowAllLocations)
    void showAllLocations() {
        isFullScreenOpen = false;
        mapClicked(null);
        zoomAnimateLevelToFitMarkers(100);
    }

	/**
	 * Decides which locations are pinned and which one is selected, then wires the map handlers
	 * and fills the location fields.
	 */
	private void setLocationsInMap() {

		if(service.vendorLocations == null || service.vendorLocations.isEmpty()) {
			return;
		}

		// When the service names its own location ids, only the location of the first id is pinned
		// and highlighted; if that lookup yields null, the fallback below picks the first vendor
		// location.
		if(CollectionUtils.isNotEmpty(service.wpLocationIds)) {
			selectedLocation = WPUtil.getLocation(service.vendorLocations, service.wpLocationIds.iterator().next());
			addLocationPin(selectedLocation, true);
		}
		else {
			// Otherwise every location with coordinates is pinned; e.g. ids 11, 12, 13 with
			// passedLocationId 12 highlight 12, and with 0 highlight 11; a passed id that matches
			// none highlights nothing.
			for (Location l : service.vendorLocations) {
				boolean highLightPin = false;

				if(passedLocationId > 0) {
					if(l.id == passedLocationId) {
						highLightPin = true;
					}
				}
				else if(service.vendorLocations.get(0).id == l.id) {
					highLightPin = true;
				}

				if(highLightPin) {
					selectedLocation = l;
				}

				// Locations without coordinates can still be selected, but get no pin.
				if (l.geoPt != null) {
					addLocationPin(l, highLightPin);
				}

			}
		}
		// Guarantees a selection for setLocationFields, which reads selectedLocation without a
		// null check.
		if(selectedLocation == null) {
			selectedLocation = service.vendorLocations.get(0);
		}
		/*Render Customized Map*/
		renderMapFragment();
		setLocationFields();


	}
	/**
	 * Shows the selected location's phone and address, makes the address open a location action
	 * via WPUtil.bindLocationClick, and shows the show-all link when the service has more than one
	 * location.
	 */
	private void setLocationFields() {
		// The phone row is made visible only for a non-empty number; switching to a location
		// without one leaves the row as it was.
		if(selectedLocation.phone != null && !selectedLocation.phone.isEmpty()) {
			tvPhone.setText(selectedLocation.phone);
			loPhoneWrapper.setVisibility(View.VISIBLE);
		}



		// The address is built as HTML by WPUtil.getLocationString with its flag set to true, so
		// Html.fromHtml is needed to render its markup.
		tvLocation.setText(Html.fromHtml(WPUtil.getLocationString(selectedLocation, true)));
		tvLocation.setVisibility(View.VISIBLE);
		imgvLocation.setVisibility(View.VISIBLE);
		tvLocation.setTextColor(getResources().getColor(R.color.linkColor));
		WPUtil.bindLocationClick(this, tvLocation);
		loLocationWrapper.setVisibility(View.VISIBLE);

		if(service != null && service.vendorLocations != null && service.vendorLocations.size() > 1) {
			rloMoreLocationsWrapper.setVisibility(View.VISIBLE);
			// The count is the full number of vendor locations: 3 locations give "3 more
			// locations".
			tvShowAllLocations.setText((service.vendorLocations.size()) + " more locations");
		}
	}

	@Click(R.id.rloPhoneWrapper)
	public void call() {
		// Dials the number currently shown, which setLocationFields keeps in step with the
		// selected location.
		String phone = (String) tvPhone.getText();
		WPUtil.openDialer(this, phone);
	}


	@Click(R.id.rloBackButton)
	void backButton() {
		if (originActivity != null && !originActivity.isEmpty() && originActivity.equalsIgnoreCase("Case")) {
			Intent intCaseComponentDetail = new Intent(getApplicationContext(), WPCaseComponentDetailActivity_.class);
			intCaseComponentDetail.putExtra("specialistName", specialistName);
			intCaseComponentDetail.putExtra("provider", provider);
			intCaseComponentDetail.putExtra("specialistImageId", specialistImageId);
			intCaseComponentDetail.putExtra("caseId", caseId);
			intCaseComponentDetail.putExtra("name", key);
			intCaseComponentDetail.putExtra("openDate", openDate);
			startActivity(intCaseComponentDetail);
		} else if (originActivity != null && !originActivity.isEmpty() && originActivity.equalsIgnoreCase("CaseComponent")) {
			Intent intCaseComponentDetail = new Intent(getApplicationContext(), WPCaseComponentDetailActivity_.class);
			intCaseComponentDetail.putExtra("specialistName", specialistName);
			intCaseComponentDetail.putExtra("provider", provider);
			intCaseComponentDetail.putExtra("specialistImageId", specialistImageId);
			intCaseComponentDetail.putExtra("caseId", caseId);
			intCaseComponentDetail.putExtra("name", key);
			intCaseComponentDetail.putExtra("openDate", openDate);
			startActivity(intCaseComponentDetail);
		} else if (originActivity != null && !originActivity.isEmpty() && originActivity.equalsIgnoreCase("myDay")) {
			Intent intMyDay = new Intent(getApplicationContext(), WPTaskActivity_.class);
			intMyDay.putExtra("date", date);
			// The flag tells the task screen it is being returned to from this screen.
			intMyDay.putExtra("isReturnFromActivity", true);
			startActivity(intMyDay);
		}
		else if (originActivity != null && !originActivity.isEmpty() && originActivity.equalsIgnoreCase("reminders")) {
			finish();
		}
		else if (originActivity != null && !originActivity.isEmpty() && originActivity.equalsIgnoreCase("Encounter")) {
			finish();
		}
		else {
			finish();
		}
	}


	@Click(R.id.btnPlaceOrder)
	void onPlaceOrderClick() {
		Intent intPlaceOrderTimeDate = new Intent(getApplicationContext(), WPOrderTimeDateActivity_.class);

		intPlaceOrderTimeDate.putExtra("serviceName", service.wpName);
		// The fixed cost is sent, not the coverage-adjusted amount shown in tvPrice.
		intPlaceOrderTimeDate.putExtra("serviceCost", service.wpFixedCost);

        intPlaceOrderTimeDate.putExtra("vendorName", service.vendorName);
		intPlaceOrderTimeDate.putExtra("serviceType", service.wpProjectName);
		intPlaceOrderTimeDate.putExtra("originActivity", originActivity);
		intPlaceOrderTimeDate.putExtra("caseId", caseId);
		intPlaceOrderTimeDate.putExtra("name", key);
		intPlaceOrderTimeDate.putExtra("openDate", openDate);
		intPlaceOrderTimeDate.putExtra("specialistName", specialistName);
		intPlaceOrderTimeDate.putExtra("provider", provider);
		intPlaceOrderTimeDate.putExtra("specialistImageId", specialistImageId);
        intPlaceOrderTimeDate.putExtra("id", serviceId);
		intPlaceOrderTimeDate.putExtra("vendorId", service.wpVendorId);
        intPlaceOrderTimeDate.putExtra("specialistId", service.wpVendorUserId);

		if(selectedLocation != null) {
			intPlaceOrderTimeDate.putExtra("location", WPUtil.getLocationString(selectedLocation, false));
            intPlaceOrderTimeDate.putExtra("locationId", selectedLocation.id);
		}
		startActivity(intPlaceOrderTimeDate);
	}

	@Click(R.id.btnRequestAppointment)
	public void onbtnRequestAppointmentClick() {
		Intent intRequestAppointment = new Intent(getApplicationContext(), WPRequestAppointmentActivity_.class);
		intRequestAppointment.putExtra("specialistId", service.wpVendorUserId);
		intRequestAppointment.putExtra("vendorId", service.wpVendorId);
		intRequestAppointment.putExtra("serviceId", service.id);
		String serviceJSON = WPUtil.getJSONString(service);
		intRequestAppointment.putExtra("serviceJSON", serviceJSON);
		// Always marks this screen as the origin, unlike the order screen, which receives the
		// originActivity this screen was given.
		intRequestAppointment.putExtra("originActivity", "ServiceDetails");
		intRequestAppointment.putExtra("caseId", caseId);
		intRequestAppointment.putExtra("name", key);
		intRequestAppointment.putExtra("openDate", openDate);
		if(selectedLocation != null) {
			intRequestAppointment.putExtra("location", WPUtil.getLocationString(selectedLocation, false));
            intRequestAppointment.putExtra("selectedLocationId", selectedLocation.id);
		}
		if(filterContext != null) {
			intRequestAppointment.putExtra("searchFilterContextJSON", new Gson().toJson(filterContext));
		}
		startActivity(intRequestAppointment);
	}

	/*
  This api provides total patient cost details for a member for a service.
 */
	void getCoverage() {
		// Sends a form-encoded POST asking the API to compute the member's cost for this service,
		// vendor and unit count.
		String URL = "https://api.example//resources/serviceCoverages/fetchMAA";

		try {
			StringRequest request = new StringRequest(
					Request.Method.POST,
					URL,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// Both success and failure end in readCoverage, so the price spinner
							// is always replaced by a price.
							readCoverage(response);
						}
					},
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("ERROR");
							readCoverage(null);
						}
					}
			) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> params = new HashMap<>();
					params.put("Content-Type", "application/x-www-form-urlencoded");
					params.put("auth-token", authToken);
					return params;
				}

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("memberId", preferences_.userId().get());
					params.put("providerId", String.valueOf(service.wpVendorId));
					params.put("serviceCode", service.wpCode);
					params.put("organizationId", preferences_.organizationId().get());
					params.put("termType", "Purchase");
					// String.valueOf on a null unit count sends the text "null".
					params.put("units", String.valueOf(service.wpUnits));
					// The COMPUTE operation and Purchase term type are fixed for every request
					// from this screen.
					params.put("operation", "COMPUTE");

					return params;
				}
			};
			VolleyHelper.init(getApplicationContext());
			VolleyHelper.getRequestQueue().add(request);


		}
		catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Shows the member's price: the service's fixed cost by default, replaced by the Insured part
	 * of the coverage breakdown when a response arrives without an error description.
	 */
	protected void readCoverage(String response)
	{
		Double memberPayment = service.wpFixedCost;

		// A null response comes from the request's error path and keeps the fixed cost.
		if (response != null && !response.isEmpty() ) {

			Coverage coverage = new Gson().fromJson(response, new TypeToken<Coverage> () {}.getType());

			if (coverage.errorDescription != null && !coverage.errorDescription.isEmpty())
			{

			}
			else
			{
				// Example: a fixed cost of 120.0 and an Insured amount of 35.5 show the currency
				// symbol followed by the rounded 35.5 instead of 120.0.
				memberPayment = coverage.patientAmountBreakupStructure.Insured;
			}
		}
		pbPriceLoading.setVisibility(View.GONE);
		tvPrice.setVisibility(View.VISIBLE);
		tvPrice.setText(WPUtil.getCurrencySymbol(getApplicationContext()) + WPUtil.roundTo2DecimalStringValue(memberPayment));

	}

	/*  End of get coverage detail api */
}
