/*
 * Loads one specialist's profile from the backend and shows it as text sections plus a map of the
 * specialist's practice locations. When the views are bound, renderPage reads the intent extras
 * and the saved auth token, then queues a Volley request. On success, renderValues fills the
 * fields and calls setLocationsInMap. configureMap obtains the GoogleMap asynchronously, and the
 * map callback and the network response can finish in either order, so both paths guard on the
 * other's state before plotting pins. Marker taps, map taps and the show-all link switch between a
 * full-screen map and the normal layout, and the book button hands the specialist and the chosen
 * location to the appointment screen.
 */
package com.bellevio.modules.specialists;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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
import com.bellevio.model.SearchFilterContext;
import com.bellevio.model.Specialist;
import com.bellevio.modules.appointments.WPRequestAppointmentActivity_;
import com.bellevio.modules.map.WPInfoWindow;
import com.bellevio.modules.map.WPInfoWindowData;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.VendorDescription;
import com.bellevio.modules.tasks.data.VendorDescriptionTypeEnum;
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
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Although the activity implements OnMapReadyCallback, its own onMapReady does nothing; the map
 * arrives through the anonymous callback registered in configureMap.
 */
@EActivity(R.layout.activity_specialist_detail)
public class WPSpecialistDetailActivity extends WPBaseActivity implements OnMapReadyCallback {

    @Pref
    BelleVioPreferences_ preferences_;
    @ViewById
    ProgressBar pbLoadingImage;
    @ViewById
    RelativeLayout pbPictureWrapper;
    @ViewById
    TextView tvPageHeading;
    @ViewById
    ScrollView detailsWrapperScrollView;
    /**
     * Read from preferences in renderPage and sent as the auth-token header on the profile
     * request.
     */
    String authToken;
    @ViewById
    TextView tvName;
    @ViewById
    TextView tvLocation;
    @ViewById
    TextView tvFee;
    @ViewById
    TextView tvDistance;
    @ViewById
    ImageView imgvLocation;
    @ViewById
    TextView tvSpeciality;
    @ViewById
    TextView tvProviderName;
    @ViewById
    TextView tvPhone;
    @ViewById
    Button bookButton;
    @ViewById
    TextView professionalExpTextView;
    @ViewById
    TextView registrationTextView;
    @ViewById
    TextView membershipExpTextView;
    @ViewById
    TextView awardsTextView;
    @ViewById
    TextView languagesTextView;
    @ViewById
    TextView educationTextView;
    @ViewById
    TextView tvQualification;
    @ViewById
    TextView professionalTextView;
    @ViewById
    TextView professionalLabelTextView;
    @ViewById
    TextView professionalExpLabelTextView;
    @ViewById
    TextView registrationLabelTextView;
    @ViewById
    TextView membershipLabelTextView;
    @ViewById
    TextView awardsLabelTextView;
    @ViewById
    TextView languagesLabelTextView;
    @ViewById
    TextView educationLabelTextView;
    @ViewById
    TextView tvPriceDescription;
    @ViewById
    TextView tvRankByEconomy;
    @ViewById
    TextView tvRankByUtilization;
    @ViewById
    RelativeLayout rloMoreLocationsWrapper;
    @ViewById
    TextView tvShowAllLocations;
    @ViewById
    LinearLayout loLocationWrapper;
    @ViewById
    LinearLayout loPriceWrapper;
    @ViewById
    LinearLayout loRankByUtilizationWrapper;
    @ViewById
    LinearLayout loRankByEconomyWrapper;
    @ViewById
    LinearLayout loPhoneWrapper;
    @ViewById
    LinearLayout loProfessionalExperience;
    @ViewById
    LinearLayout loRegistration;
    @ViewById
    LinearLayout loMemberships;
    @ViewById
    LinearLayout loAwards;
    @ViewById
    LinearLayout loLanguages;
    @ViewById
    LinearLayout loEducation;
    @ViewById
    LinearLayout loProfessionalStatement;
    @ViewById
    LinearLayout loTopSection;
    /**
     * Taken from the "id" extra and parsed with Long.valueOf, so the page needs this extra to
     * build its request URL.
     */
    String userIdStr;

    /**
     * Not used on this page, only forwarded to the booking screen as "date", even when null.
     */
    String date;
    /**
     * Stays 0 unless passed in, and is forwarded only when reasonName is non-empty.
     */
    long reasonId = 0;
    String reasonName;
    /**
     * Null until the profile response is parsed; the map callback checks it to decide whether pins
     * can be plotted yet.
     */
    Specialist specialist;
    /**
     * Display text built by WPUtil.readSpecialities, forwarded to booking as "speciality".
     */
    String specialisation;
    String originActivity;
    /**
     * Starts empty so the location button ignores taps until setLocationFields or setLocation
     * assigns a string.
     */
    String locationStr = "";
    /**
     * The marker currently drawn with the selected pin; its title is also the navigation query
     * when its info window is tapped.
     */
    Marker lastClickedMarker = null;
    /**
     * Null until the asynchronous map callback runs; pin and listener setup run only when it is
     * set.
     */
    private GoogleMap map;
    // list of location markers
    private HashMap<Location, Marker> markersHashMap = new HashMap<Location, Marker>();
    /**
     * Only used as a local cursor inside zoomAnimateLevelToFitMarkers.
     */
    private Iterator<Map.Entry<Location, Marker>> iter;

    @ViewById
    LinearLayout loMapSection;
    @ViewById
    LinearLayout loDataSection;

    /**
     * True while the map is enlarged and the data section and book button are hidden;
     * toggleFullScreen flips it, so callers set it first to force a direction.
     */
    private boolean isFullScreenOpen = false;
    /**
     * The location whose address and phone are shown; chosen in setLocationsInMap and changed by
     * marker taps.
     */
    private Location selectedLocation;
    /**
     * Mirrors selectedLocation.id and is sent to booking only when positive.
     */
    private Long selectedLocationId;
    /**
     * 0 means no location was requested, in which case the first location in the list is
     * preselected.
     */
    private long passedLocationId = 0;
    private CameraUpdate cu;
    /**
     * Null when no "distance" extra was passed, which leaves the distance label hidden.
     */
    private Double distance = null;
    /**
     * Starts as an empty context, is replaced from the JSON extra if present, and is always
     * serialised back to JSON for booking.
     */
    private SearchFilterContext filterContext = new SearchFilterContext();

    @AfterViews
    void configureMap() {
        try {

            SupportMapFragment mapFragment = (SupportMapFragment)
                    getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    WPUtil.setUpMap(map);
                    // If the profile response has already arrived, pins are plotted now; otherwise
                    // renderValues plots them later, once the map is set.
                    if (specialist != null) {
                        try {
                            setLocationsInMap();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the location for a tapped marker by rebuilding each location's string with the same
     * false flag addLocationPin used for the title, compared case-insensitively; the first match
     * wins.
     */
    private void changeLocation(Marker marker) {
        String markerTitle = marker.getTitle();
        for (Location l : specialist.specialistLocations) {
            String locationString = WPUtil.getLocationString(l, false);
            if (!locationString.equalsIgnoreCase(markerTitle))
                continue;
            selectedLocation = l;
            // Setting the flag to true forces toggleFullScreen into its collapse branch, which
            // builds its own layout params, so passing null is harmless.
            isFullScreenOpen = true;
            toggleFullScreen(null);
            marker.showInfoWindow();
            LatLng coordinate = new LatLng(l.geoPt.latitude, l.geoPt.longitude);
            // Zoom 15 matches the zoom used when the default pin is first placed.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 15));
            setLocationFields();
            break;
        }
    }

    /**
     * Wires the tap listeners; setLocationsInMap calls it only when the map exists.
     */
    void renderMapFragment() {
        try {
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    mapClicked(latLng);
                }
            });

            // Setting a marker click handler for the Google Map
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returns the previously selected marker to the plain pin before highlighting
                    // the new one.
                    if (lastClickedMarker != null) {
                        lastClickedMarker.setIcon(null);
                        lastClickedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin));
                    }
                    marker.setIcon(null);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin_selected));
                    lastClickedMarker = marker;
                    changeLocation(marker);
                    // Returning true consumes the tap, so the map does not center the camera or
                    // open the info window itself; changeLocation does both explicitly.
                    return true;
                }

            });

            // Tapping the open info window starts turn-by-turn navigation to that marker's
            // address.
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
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
     * Uses the title of the last selected marker, which is the plain location string, as the
     * navigation query; nothing happens if no marker is selected or its title is empty.
     */
    void customInfoWindowClicked() {
        if (lastClickedMarker == null || lastClickedMarker.getTitle().isEmpty()) {
            return;
        }
        // The one-argument URLEncoder.encode uses the platform default charset and turns spaces
        // into '+', so "12 Main St" becomes "12+Main+St".
        String encodedAddress = URLEncoder.encode(lastClickedMarker.getTitle());
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + encodedAddress);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Names the Maps app activity explicitly, so the intent is not offered to other navigation
        // apps.
        mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(mapIntent);
    }

    /**
     * Unlike setLocationFields, this looks the location up by id within the specialist's list
     * before formatting it with the true flag.
     */
    protected void setLocation(Long locationId) {
        selectedLocationId = locationId;
        locationStr = WPUtil.getLocationString(specialist.specialistLocations, locationId, true);
        tvLocation.setText(Html.fromHtml(locationStr));
        WPUtil.bindLocationClick(this, tvLocation);
        loLocationWrapper.setVisibility(View.VISIBLE);
    }


    /**
     * Returns early on an empty map because LatLngBounds.Builder.build throws when no point has
     * been included; otherwise every marker's position widens the bounds.
     */
    public void zoomAnimateLevelToFitMarkers(int padding) {
        if (markersHashMap.isEmpty()) return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        iter = markersHashMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<Location, Marker> mEntry = iter.next();
            Marker m = mEntry.getValue();
            builder.include(m.getPosition());
        }
        LatLngBounds bounds = builder.build();

        /* zoom level is derived from the bounds of all markers */
        cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

        map.animateCamera(cu);
    }

    /**
     * The tapped position is ignored, and showAllLocations passes null. The map height is the
     * screen height minus the status bar, minus 150 more; for example, 1920 − 72 = 1848, so the
     * map gets 1698.
     */
    void mapClicked(LatLng latLng) {
        ViewGroup.LayoutParams mapparams = loMapSection.getLayoutParams();
        int deviceHeight = WPUtil.getDeviceScreenHeight(this) - WPUtil.getStatusBarHeight(getApplicationContext());
        mapparams.height = deviceHeight;

        int selectedMapHeight = mapparams.height - 150;

        LinearLayout.LayoutParams fullMapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                selectedMapHeight);
        // If the map is already full screen, this tap collapses it instead and the computed params
        // are not used.
        toggleFullScreen(fullMapParams);
    }

    private void toggleFullScreen(LinearLayout.LayoutParams fullMapParams) {
        if (!isFullScreenOpen) {
            loMapSection.setLayoutParams(fullMapParams);
            loDataSection.setVisibility(View.GONE);
            bookButton.setVisibility(View.GONE);
            isFullScreenOpen = true;

            // With a single location the camera stays at the pin's zoom 15 rather than fitting
            // bounds.
            if ((this.specialist.specialistLocations != null) && (this.specialist.specialistLocations.size() > 1)) {
                zoomAnimateLevelToFitMarkers(120);
            }
        } else {
            // Restores the fixed default map height of 700 and shows the details and book button
            // again.
            LinearLayout.LayoutParams defaultMapparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    700);
            loMapSection.setLayoutParams(defaultMapparams);
            loDataSection.setVisibility(View.VISIBLE);
            bookButton.setVisibility(View.VISIBLE);
            isFullScreenOpen = false;
        }
    }

    /**
     * locationStr starts as "" and is assigned once a location is shown. Until then the tap is ignored.
     */
    @Click(R.id.imgvLocation)
    void onMapButtonClick() {
        if (locationStr == null || locationStr.isEmpty())
            return;
        // locationStr is the same string shown in tvLocation, built with the true flag, so the
        // navigation query is whatever that helper returned.
        String encodedAddress = URLEncoder.encode(locationStr);
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + encodedAddress);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(mapIntent);
    }

    /**
     * Empty; the map is captured by the anonymous callback in configureMap instead.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
    }

    /**
     * Adds one pin, and the default pin also gets the selected icon, an open info window and a
     * zoom-15 camera move. The info window adapter is replaced on every call. Any exception is
     * printed and that location gets no entry in markersHashMap.
     */
    void addLocationPin(Location l, boolean isDefault) {
        try {
            loMapSection.setVisibility(View.VISIBLE);
            String markerTitle = WPUtil.getLocationString(l, false);
            LatLng coordinate = new LatLng(l.geoPt.latitude, l.geoPt.longitude);
            WPInfoWindowData info = new WPInfoWindowData();
            WPInfoWindow customInfoWindow = new WPInfoWindow(this);
            map.setInfoWindowAdapter(customInfoWindow);
            Marker marker;
            marker = map.addMarker(new MarkerOptions().position(coordinate).title(markerTitle).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin)));
            if (isDefault) { // show info window for default location
                marker.showInfoWindow();
                marker.setIcon(null);
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin_selected));
                lastClickedMarker = marker;
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 15));
            }
            // Stored only after addMarker succeeds, so bounds fitting covers just the pins
            // actually drawn.
            markersHashMap.put(l, marker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the selected location and plots pins. With ids 7 and 42 and passedLocationId 42,
     * location 42 is selected. With passedLocationId 99, no pin is highlighted and the fallback
     * below picks index 0. With passedLocationId 0, the first location is selected.
     */
    private void setLocationsInMap() {
        if (this.specialist.specialistLocations == null || this.specialist.specialistLocations.isEmpty()) return;
        boolean isSelected;
        // plot all locations of a user on the map by iterating through specialistLocations
        for (Location l : this.specialist.specialistLocations) {
            isSelected = false;
            if (passedLocationId > 0) {
                if (l.id == passedLocationId) {
                    isSelected = true;
                }
            } else if (this.specialist.specialistLocations.get(0).id == l.id) {
                isSelected = true;
            }
            if (isSelected) {
                this.selectedLocation = l;
            }
            // Locations without coordinates get no pin but can still be selected and shown as
            // text.
            if (l.geoPt != null && map != null) {
                addLocationPin(l, isSelected);
            }
        }
        if (this.selectedLocation == null) {
            this.selectedLocation = this.specialist.specialistLocations.get(0);
        }
        // Listeners are attached only once a map exists; when the response beats the map, the map
        // callback calls this method again and attaches them then.
        if (map != null) renderMapFragment();
        // Runs even without a map so the address and phone text are filled either way.
        setLocationFields();
    }

    /**
     * The location's phone is shown only when the specialist's own mobile number is blank, because
     * !isNotBlank is the same as isBlank.
     */
    private void setLocationFields() {

        // Set Phone Number
        if (!StringUtils.isNotBlank(specialist.mobilePhone) && StringUtils.isNotBlank(selectedLocation.phone)) {
            tvPhone.setText(selectedLocation.phone);
            tvPhone.setVisibility(View.VISIBLE);
            loPhoneWrapper.setVisibility(View.VISIBLE);

        }
        // Set Location
        selectedLocationId = selectedLocation.id;
        locationStr = WPUtil.getLocationString(selectedLocation, true);
        tvLocation.setText(Html.fromHtml(locationStr));
        tvLocation.setVisibility(View.VISIBLE);
        imgvLocation.setVisibility(View.VISIBLE);
        tvLocation.setTextColor(getResources().getColor(R.color.linkColor));
        WPUtil.bindLocationClick(this, tvLocation);
        loLocationWrapper.setVisibility(View.VISIBLE);

        // The link appears only with more than one location, and its count is the full list size,
        // so three locations read "3 more locations".
        if (this.specialist != null && this.specialist.specialistLocations != null && this.specialist.specialistLocations.size() > 1) {
            rloMoreLocationsWrapper.setVisibility(View.VISIBLE);
            tvShowAllLocations.setText(this.specialist.specialistLocations.size() + " more locations");
        }
    }

    /**
     * Runs after views are bound and starts the only network call on this page; the sections stay
     * hidden until it succeeds.
     */
    @AfterViews
    void renderPage() {
        Bundle extras = getIntent().getExtras();
        authToken = this.preferences_.authToken().get();

        // Without extras none of the fields below are set, including userIdStr.
        if (extras != null) {
            userIdStr = extras.getString("id");
            if (extras.containsKey("locationId")) {
                passedLocationId = extras.getLong("locationId");
            }
            if (extras.containsKey("originActivity")) {
                originActivity = extras.getString("originActivity");
            }
            // This heading is temporary; renderValues replaces it with the loaded name.
            if (extras.getString("name") != null) {
                tvPageHeading.setText(extras.getString("name"));
            } else {
                tvPageHeading.setText("Profile");
            }
            if (extras.containsKey("date")) {
                date = extras.getString("date");
            }
            if (extras.containsKey("distance")) {
                this.distance = extras.getDouble("distance");
            }
            if (extras.containsKey("reasonId")) {
                this.reasonId = extras.getLong("reasonId");
            }
            if (extras.containsKey("reasonName")) {
                this.reasonName = extras.getString("reasonName");
            }
            // The filter context is carried as a JSON string so the same object can be rebuilt on
            // this page and passed on to booking.
            if (extras.containsKey("searchFilterContextJSON")) {
                this.filterContext = new Gson().fromJson(extras.getString("searchFilterContextJSON"), SearchFilterContext.class);
            }
        }
        long userId = Long.valueOf(userIdStr);
        // The request asks for the slim form of the specialist and scopes it to the member's
        // organization id held by WPApplication.
        String URL = "https://backend.example//resources/user/specialists/" + userId + "?slim=high&organizationId=" + WPApplication.get().memberOrgId;
        JsonObjectRequest request =
                new JsonObjectRequest(URL, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // display response
                                pbLoadingImage.setVisibility(View.GONE);
                                loTopSection.setVisibility(View.VISIBLE);
                                detailsWrapperScrollView.setVisibility(View.VISIBLE);
                                // Gson maps the whole response onto Specialist, with field names
                                // matching the JSON keys.
                                Specialist user = new Gson().fromJson(response.toString(), new TypeToken<Specialist>() {
                                }.getType());
                                WPSpecialistDetailActivity.this.specialist = user;
                                renderSpecialistDetails();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                System.out.println("ERROR");
                                pbLoadingImage.setVisibility(View.GONE);
                                Toast.makeText(WPSpecialistDetailActivity.this, "Could not load profile", Toast.LENGTH_LONG).show();
                            }
                        }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("auth-token", authToken);
                        return headers;
                    }
                };

        // The helper is initialised with the application context right before its queue is
        // fetched, on every page load.
        VolleyHelper.init(getApplicationContext());
        VolleyHelper.getRequestQueue().add(request);
    }

    private void renderSpecialistDetails() {
        String specialization = WPUtil.readSpecialities(this, specialist.specialization);
        renderValues(specialist, specialization);
    }

    /**
     * Dials whatever number the label shows: the specialist's mobile, or the selected location's
     * phone if that was substituted.
     */
    @Click(R.id.tvPhone)
    public void callSpecialist() {
        WPUtil.openDialer(this, tvPhone.getText().toString());
    }

    public void renderValues(Specialist user, String specialization) {
        // Any exception inside this block stops rendering at that point and is only printed,
        // leaving later sections and the map pins unset.
        try {
            bookButton.setVisibility(View.VISIBLE);
            specialist = user;
            specialisation = specialization;
            tvPageHeading.setText(user.name);
            if (distance != null) {
                tvDistance.setText(distance + " MILES");
                tvDistance.setVisibility(View.VISIBLE);
            }
            tvName.setText(user.name);
            // The consulting fee is shown first, then replaced when the average spend for the most
            // performed service is positive; for example, a fee of 80 with an average of 120.5
            // shows the 120.5 figure rounded by the helper.
            tvFee.setText(WPUtil.getCurrencySymbol(this) + WPUtil.roundTo2DecimalStringValue(Double.valueOf(user.consultingFee)));
            if (user.mostPerformedServiceAvgSpend != null && user.mostPerformedServiceAvgSpend > 0) {
                tvFee.setText(WPUtil.getCurrencySymbol(this) + WPUtil.roundTo2DecimalStringValue(user.mostPerformedServiceAvgSpend));
            }
            tvSpeciality.setText(specialization);
            tvProviderName.setText(user.vendorName); // provider name
            WPUtil.setTextAppearance(tvProviderName, R.style.wpHint2);
            if (specialist.mobilePhone != null && !specialist.mobilePhone.isEmpty()) {
                tvPhone.setText(specialist.mobilePhone);
            } else {
                // Hidden here, but setLocationFields later makes it visible again if the selected
                // location has its own phone.
                tvPhone.setVisibility(View.GONE);
            }

            // With a single argument, isNoneBlank behaves like isNotBlank, so the ranking and
            // price lines appear only when a most performed service is named.
            if (StringUtils.isNoneBlank(specialist.mostPerformedServiceDefinition)) {
                if (specialist.rankByUtilization != null) {
                    loRankByUtilizationWrapper.setVisibility(View.VISIBLE);
                    // The description is lowercased so it reads inside the sentence, and the
                    // member's organization name is inserted from WPApplication.
                    tvRankByUtilization.setText("Sees " + specialist.rankByUtilizationDescription.toLowerCase() + " " + WPApplication.get().member.organizationName + " members than others in this speciality");
                }
                if (specialist.rankByEconomy != null) {
                    loRankByEconomyWrapper.setVisibility(View.VISIBLE);
                    tvRankByEconomy.setText(specialist.rankByEconomyDescription + " expensive than others in this speciality");
                }
                if (specialist.mostPerformedServiceAvgSpend != null) {
                    loPriceWrapper.setVisibility(View.VISIBLE);
                    tvPriceDescription.setText("Estimated price of " + specialist.mostPerformedServiceDefinition + " is  " + WPUtil.getCurrencySymbol(this) + specialist.mostPerformedServiceAvgSpend);
                }
            }
            // Each description type is checked independently, so a later entry of the same type
            // overwrites the earlier text, and entries with empty text leave their section hidden.
            if (user.descriptions != null && !user.descriptions.isEmpty()) {
                // loop through descriptions
                for (VendorDescription vendorDescription : user.descriptions) {
                    if (vendorDescription.vendorDescriptionType.equals(VendorDescriptionTypeEnum.PROFESSIONAL_EXPERIENCE)) { // professional experience
                        if (vendorDescription.description != null && !vendorDescription.description.isEmpty()) {
                            loProfessionalExperience.setVisibility(View.VISIBLE);
                            professionalExpTextView.setText(vendorDescription.description);
                        }
                    }
                    if (vendorDescription.vendorDescriptionType.equals(VendorDescriptionTypeEnum.EDUCATION)) { // Education
                        if (vendorDescription.description != null && !vendorDescription.description.isEmpty()) {
                            loEducation.setVisibility(View.VISIBLE);
                            String allEducation = vendorDescription.description;
                            StringBuffer educationBuffer = new StringBuffer();
                            // Entries are split on "%%" and "$$" inside each entry becomes a
                            // space; for example, "A$$B%%C$$D" builds "A B, C D, ", which the trim
                            // and comma removal below turn into "A B, C D".
                            if (allEducation.contains("%%")) {
                                String[] parts = allEducation.split("%%");
                                for (String item : parts) {
                                    String education = item.replace("$$", " ");
                                    educationBuffer.append(education);
                                    educationBuffer.append(", ");
                                }
                            } else if (allEducation.contains("$$")) {
                                educationBuffer.append(allEducation.replace("$$", " "));
                            } else {
                                educationBuffer.append(allEducation);
                            }
                            // The trim runs first so the trailing ", " is reduced to "," and
                            // endsWith can catch it.
                            if (educationBuffer.length() > 0) {
                                String qualification = educationBuffer.toString().trim();
                                // This removes the trailing comma that a split list leaves
                                // behind.
                                if (qualification.endsWith(","))
                                    qualification = qualification.substring(0, qualification.lastIndexOf(","));
                                educationTextView.setText(qualification);
                            }
                        }
                    }
                    if (vendorDescription.vendorDescriptionType.equals(VendorDescriptionTypeEnum.SHORT_DESCRIPTION)) { // Professional Statement
                        if (vendorDescription.description != null && !vendorDescription.description.isEmpty()) {
                            loProfessionalStatement.setVisibility(View.VISIBLE);
                            professionalTextView.setText(vendorDescription.description);
                        }
                    }
                    if (vendorDescription.vendorDescriptionType.equals(VendorDescriptionTypeEnum.LANGUAGES)) { // Languages
                        if (vendorDescription.description != null && !vendorDescription.description.isEmpty()) {
                            loLanguages.setVisibility(View.VISIBLE);
                            languagesTextView.setText(vendorDescription.description);
                        }
                    }
                    if (vendorDescription.vendorDescriptionType.equals(VendorDescriptionTypeEnum.REGISTRATION)) { // Registration
                        if (vendorDescription.description != null && !vendorDescription.description.isEmpty()) {
                            loRegistration.setVisibility(View.VISIBLE);
                            registrationTextView.setText(vendorDescription.description);
                        }
                    }
                    if (vendorDescription.vendorDescriptionType.equals(VendorDescriptionTypeEnum.AWARDS_AND_RECOGNITIONS)) { // Awards
                        if (vendorDescription.description != null && !vendorDescription.description.isEmpty()) {
                            loAwards.setVisibility(View.VISIBLE);
                            awardsTextView.setText(vendorDescription.description);
                        }
                    }
                    if (vendorDescription.vendorDescriptionType.equals(VendorDescriptionTypeEnum.MEMBERSHIPS)) { // Membership and participations
                        if (vendorDescription.description != null && !vendorDescription.description.isEmpty()) {
                            loMemberships.setVisibility(View.VISIBLE);
                            membershipExpTextView.setText(vendorDescription.description);
                        }
                    }
                    // Unlike the other types, this sets the text without an emptiness check and
                    // without showing any wrapper layout.
                    if (vendorDescription.vendorDescriptionType.equals(VendorDescriptionTypeEnum.QUALIFICATION)) { // Qualification
                        String qualification = vendorDescription.description;
                        tvQualification.setText(qualification);
                    }
                }
            }
            // Called last so the selected location's fields overwrite nothing set above; pins are
            // drawn only if the map is already ready.
            setLocationsInMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes this screen and returns to whichever activity started it.
     */
    @Click(R.id.prev_button_id)
    void clickBack() {
        finish();
    }

    /**
     * Passes the specialist both as ids and as full JSON so the booking screen has the whole
     * profile without another request; the location and reason extras are added only when they
     * hold real values.
     */
    @Click(R.id.bookButton)
    void onBookButtonClick() {
        Intent intent = new Intent(getApplicationContext(), WPRequestAppointmentActivity_.class);
        intent.putExtra("originActivity", "SpecialistDetail");
        intent.putExtra("specialistId", specialist.id);
        intent.putExtra("id", specialist.id);
        String specialistJSON = WPUtil.getJSONString(specialist);
        intent.putExtra("specialistJSON", specialistJSON);
        intent.putExtra("name", specialist.name);
        intent.putExtra("vendorId", specialist.vendorId);
        intent.putExtra("speciality", specialisation);
        intent.putExtra("id", specialist.id);
        if (this.filterContext != null) {
            intent.putExtra("searchFilterContextJSON", new Gson().toJson(this.filterContext));
        }
        if (selectedLocationId != null && selectedLocationId > 0) {
            intent.putExtra("selectedLocationId", selectedLocationId);
        }
        if (this.reasonName != null && !this.reasonName.isEmpty()) {
            intent.putExtra("reasonId", this.reasonId);
            intent.putExtra("reasonName", this.reasonName);
        }
        intent.putExtra("date", date);
        startActivity(intent);
    }

    /**
     * Clearing the flag forces mapClicked to expand the map, and the following call fits all pins
     * with padding 100. With more than one location, this re-animates over the 120-padding fit
     * that toggleFullScreen has just started.
     */
    @Click(R.id.tvShowAllLocations)
    void showAllLocations() {
        isFullScreenOpen = false;
        mapClicked(null);
        zoomAnimateLevelToFitMarkers(100);
    }
}
