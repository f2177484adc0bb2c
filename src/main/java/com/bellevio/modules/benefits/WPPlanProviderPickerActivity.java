/*
 * Lets a member browse providers for a benefit plan, one provider location per page in a swipeable
 * pager. renderPage reads the plan, episode, coverage level, zip code and distance from the intent
 * extras. It then fixes a reference location from the entered zip code, the device location or the
 * member's default location, and passes it to userLocationSet. From there, bundled plans fetch
 * core participating providers directly, while other plans fill the episode and distance spinners
 * and run master plan, coverages, then network tiers in that order. Each step stores state such as
 * masterPlanId, coverageLevel and the reference coordinates, which the tier query reads. Both
 * fetch paths expand results into one ProviderCostBreakup per location, sort them, and rebuild the
 * pager and its dot indicators.
 */
package com.bellevio.modules.benefits;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import com.bellevio.customControls.WrapContentHeightViewPager;
import com.bellevio.model.PlanCoverage;
import com.bellevio.model.PlanProviderOption;
import com.bellevio.model.ProviderCostBreakup;
import com.bellevio.modules.careTeam.WPCareTeamActivity_;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.model.NetworkTier;
import com.bellevio.modules.tasks.data.BenefitPlan;
import com.bellevio.modules.tasks.data.PlanProvider;
import com.bellevio.modules.tasks.data.Provider;
import com.bellevio.shared.LocationDetectionService;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_plan_provider_picker)
public class WPPlanProviderPickerActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {


    @ViewById
    TextView tvHeading;

    @ViewById
    LinearLayout lloEpisodeFieldsWrapper;

    @ViewById
    EditText etZipcode;

    @ViewById
    Spinner spinnerEpisode, spinnerDistance;

    @ViewById
    RelativeLayout rloPagerContainer;

    @ViewById
    WrapContentHeightViewPager viewPager;

    @ViewById
    LinearLayout lloProviderListWrapper;
    @ViewById
    ImageView contextMenu;
    @ViewById
    ScrollView detailsWrapperScrollView;
    @ViewById
    RelativeLayout rloResultCountWrapper;
    /**
     * Recreated on every renderPager call; setPageViewIndicator reads its page count to size the
     * dots.
     */
    private OptionPagerAdapter pagerAdapter;
    @ViewById
    ProgressBar pbLoadingPager, pbLoadingWhole;
    // Bottom pager navigation dots
    @ViewById(R.id.viewPagerCountDots)
    LinearLayout pager_indicator;
    @ViewById
    LinearLayout lloBriefSummary;
    @ViewById
    TextView tvBriefSummary, tvResultCount;
    @Pref
    BelleVioPreferences_ preferences_;
    /**
     * dotsCount and dots mirror the current adapter's page count, and onPageSelected indexes dots
     * by pager position.
     */
    private int dotsCount = 0;
    private ImageView[] dots;
    /**
     * pages holds one key per pager page and pagerItemMap maps key plus index to its item, e.g.
     * "PROVIDER0", "PROVIDER1"; both are cleared and refilled in place by renderPager.
     */
    private List<String> pages = new ArrayList<String>();
    private HashMap<String, Object> pagerItemMap = new HashMap<String, Object>();
    /**
     * Filled from protocolPreferences in renderPage; the request headers in this class send
     * WPApplication.get().authToken instead.
     */
    String authToken;
    @Pref
    public BelleVioPreferences_ protocolPreferences;
    /**
     * Starts at the configured default; renderPage compares against the default to decide between
     * geocoding the passed zip and detecting the device location.
     */
    public Integer refZipCode = WPConfig.DEFAULT_ZIPCODE;
    /**
     * Five miles matches the first entry of distanceOptions, so the default distance selects
     * spinner index 0.
     */
    private Double DEFAULT_DISTANCE = 5d;


    /**
     * Reference point sent as latitude and longitude in the network tier query and used by
     * computeDistance when a location carries no server distance.
     */
    public double refLatitude = WPConfig.DEFAULT_LATITUDE, refLongitude = WPConfig.DEFAULT_LONGITUDE;
    public double refDistance = DEFAULT_DISTANCE;

    /**
     * The episode passed in by the caller; when present, the episode spinner is hidden and the
     * result count names this episode instead of the spinner choice.
     */
    private String contextualEpisode;
    private LocationDetectionService locationService;
    /**
     * Parsed from the planJsonStr extra; the methods reached after renderPage assume it is
     * non-null because renderPage only starts the fetch chain when it is set.
     */
    private BenefitPlan currentPlan; //Selected plan in previous screen

    /**
     * Stays 0 until readMasterPlan finds a master plan with a positive id; it becomes the planIds
     * parameter of the tier query.
     */
    private long masterPlanId = 0;
    /**
     * Current episode, from the extras or the spinner; Uri.encode escapes it into the tier query.
     */
    private String episode = null;

    /**
     * Each label's number is parsed by splitting on the space, e.g. "25 miles" gives 25.0 for
     * refDistance.
     */
    private List<String> distanceOptions = Arrays.asList("5 miles","25 miles","50 miles","100 miles","150 miles");
    /**
     * Fallback coverage level, replaced by the coverageLevel extra or by the first coverage of the
     * plan.
     */
    private String coverageLevel = "Employee_Only";

    @AfterViews
    void renderPage() {


        // The token is read once here, before any request is queued.
        authToken = protocolPreferences.authToken().get();

        // Extras are optional and each key is checked independently, so any subset may be passed
        // and the field defaults cover the rest.
        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {

            if(bundle.containsKey("planJsonStr")) {
                String planJsonStr = bundle.getString("planJsonStr");
                this.currentPlan = new Gson().fromJson(planJsonStr, BenefitPlan.class);
            }
            if(bundle.containsKey("episode")) {
                this.episode = bundle.getString("episode");
                this.contextualEpisode = this.episode;
            }
            if(bundle.containsKey("coverageLevel")) {
                this.coverageLevel = bundle.getString("coverageLevel");
            }
            if(bundle.containsKey("refZipCode")) {
                // The zip is written into the field as well, because zipCodeChanged reads the text
                // field rather than refZipCode.
                this.refZipCode = bundle.getInt("refZipCode", WPConfig.DEFAULT_ZIPCODE);
                etZipcode.setText(String.valueOf(this.refZipCode));
            }
            if(bundle.containsKey("refDistance")) {
                this.refDistance = bundle.getDouble("refDistance",DEFAULT_DISTANCE);
            }

        }
        if (this.currentPlan != null) {
            // With an episode the heading prefixes it to the plan name, e.g. episode "Knee" and
            // plan "Gold" give "Knee Gold"; otherwise only the plan name is shown.
            tvHeading.setText(StringUtils.isNoneBlank(this.episode) ? this.episode + " " + this.currentPlan.name : this.currentPlan.name);
        }

        if(this.currentPlan != null && StringUtils.isNotBlank(this.currentPlan.briefSummary)) {
            this.lloBriefSummary.setVisibility(View.VISIBLE);

            // Summaries over 130 characters are cut to the first 128 plus "...", e.g. a
            // 200-character summary shows 131 characters; summaries of 129 or 130 characters are
            // shown whole.
            if(this.currentPlan.briefSummary.length() > 130) {
                this.tvBriefSummary.setText(Html.fromHtml(this.currentPlan.briefSummary.substring(0, 128) + "..."));
            } else {
                this.tvBriefSummary.setText(Html.fromHtml(this.currentPlan.briefSummary));
            }

        }

        bindControls();


        // Puts the cursor after the prefilled zip code.
        etZipcode.setSelection(etZipcode.getText().length());


        Handler handler = new Handler();
        // Hiding the keypad after 100 ms, rather than right away, lets the window finish taking
        // focus first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeypad();
            }
        }, 100);

        if (currentPlan != null) {
            // A passed zip is geocoded synchronously without loading providers, and
            // userLocationSet then starts the fetch chain; with no zip, the device or default
            // location decides the zip.
            if (refZipCode != WPConfig.DEFAULT_ZIPCODE) {
                //call later to set etZipcode and fetch Providers only after episodes are set
                this.zipCodeChanged(false);
                userLocationSet();
            } else {
                readCurrentLocation();
            }
        } else {
            // Without a plan no request is made, so only the loading indicator is cleared.
            pbLoadingWhole.setVisibility(View.GONE);
        }

    }

    void hideKeypad() {
        // Delegates to WPUtil with the window's root view.
        WPUtil.closeKeyPad(getBaseContext(), this.getWindow(), this.getWindow().getDecorView().getRootView());
    }

    /**
     * Sets up the included chat row's title and icon and registers the zip code search action.
     */
    private void bindControls() {

        View includedLayoutByReason = this.findViewById(R.id.inclByChat);
        TextView tvTitle = (TextView) includedLayoutByReason.findViewById(R.id.tvTitle);
        ImageView imgvIcon = (ImageView) includedLayoutByReason.findViewById(R.id.imgvIcon);

        tvTitle.setText("Chat with your care team");
        imgvIcon.setImageDrawable(getDrawable(R.drawable.chat));

        this.bindZipCodeChanged();

    }


    private void populateDistanceSpinner() {

        ArrayAdapter<String> distanceAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, distanceOptions);
        distanceAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        spinnerDistance.setAdapter(distanceAdapter);

        int selectedIndex = 0;
        if (refDistance != DEFAULT_DISTANCE) {
            // A passed distance selects its label, e.g. refDistance 25.0 looks up "25 miles" and
            // gets index 1.
            selectedIndex = distanceOptions.indexOf((int) refDistance + " miles");
        }
        //select before attaching the listener so the initial selection does not trigger a fetch
        spinnerDistance.setSelection(selectedIndex, false);

        // Re-deriving refDistance from the selected label keeps the field equal to what the
        // spinner shows, e.g. index 0 gives 5.0.
        refDistance = Double.parseDouble((distanceOptions.get(selectedIndex)).split(" ")[0]);

        // A user change of distance refetches: if the zip field still holds refZipCode, the stored
        // coordinates are reused; otherwise the new zip is geocoded first.
        spinnerDistance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                int index = adapterView.getSelectedItemPosition();

                refDistance = Double.parseDouble((distanceOptions.get(index)).split(" ")[0]);

                pbLoadingWhole.setVisibility(View.VISIBLE);

                if (String.valueOf(refZipCode).equals(etZipcode.getText().toString())) {
                    fetchTieredProviders();
                } else {
                    zipCodeChanged(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    private void populateEpisodeSpinner() {

        // The spinner lists the plan's episodes in their given order.
        ArrayAdapter<String> episodeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, currentPlan.episodes);
        episodeAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        spinnerEpisode.setAdapter(episodeAdapter);

        if (StringUtils.isNoneBlank(episode)) {
            //select before attaching the listener so the initial selection does not trigger a fetch
            spinnerEpisode.setSelection(currentPlan.episodes.indexOf(episode), false);
        } else {
            // With no episode given, the first episode becomes current, so currentPlan.episodes
            // needs at least one entry here.
            episode = currentPlan.episodes.get(0);
            spinnerEpisode.setSelection(0, false);
        }

        spinnerEpisode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                int index = adapterView.getSelectedItemPosition();

                // The chosen episode is stored before the refetch because fetchTieredProviders
                // encodes this.episode into its query.
                episode = currentPlan.episodes.get(index);
                pbLoadingWhole.setVisibility(View.VISIBLE);

//                If same Zipcode then load providers from previous fetch o/w refetch zipcode and call fetchProviders
                if (String.valueOf(refZipCode).equals(etZipcode.getText().toString())) {
                    fetchTieredProviders();
                } else {
                    zipCodeChanged(true);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * Asks the server for the master plan of the current plan within the member's organization;
     * success hands the body to readMasterPlan, and an error only clears the loading indicator,
     * ending the chain.
     */
    private void checkForMasterPlan() {

        String URL = "https://api.example//resources/plans/" + currentPlan.id + "/masterPlan?organizationId=" + WPApplication.get().memberOrgId;

        JsonObjectRequest request = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                pbLoadingWhole.setVisibility(View.GONE);

                readMasterPlan(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pbLoadingWhole.setVisibility(View.GONE);
                System.out.println("ERROR");
            }
        }) {
            // Every request in this class sends the same form content type and auth-token header
            // pair.
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("auth-token", WPApplication.get().authToken);

                return params;
            }
        };

        // Volley starts with a 10-second timeout and grows it by the multiplier on each of the 2
        // retries, so the attempts wait 10, 30 and 90 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));

        // The helper is initialised with the application context before its queue is used.
        VolleyHelper.init(getApplicationContext());
        VolleyHelper.getRequestQueue().add(request);
    }


    /**
     * A positive master plan id is stored and the chain continues to coverages; a missing or
     * non-positive id goes to redirectToStandardEnrollmentPage and no providers are fetched.
     */
    private void readMasterPlan(JSONObject response) {

        BenefitPlan masterPlan = new Gson().fromJson(response.toString(), new TypeToken<BenefitPlan>() {
        }.getType());

        if (masterPlan != null && masterPlan.id > 0) {
            masterPlanId = masterPlan.id;

            //set coverages before fetch provider call
            this.fetchCoverages();
        } else {
            redirectToStandardEnrollmentPage();
        }

    }


    /**
     * Bundled plans skip episodes and tiers: this requests the plan's CORE providers and renders
     * them through readCoreParticipatingProviders.
     */
    private void fetchCoreParticipatingProviders() {

        String URL = "https://api.example//resources/planProvider?planId=" + currentPlan.id + "&providerType=CORE&organizationId=" + WPApplication.get().memberOrgId;

        JsonArrayRequest request = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                pbLoadingWhole.setVisibility(View.GONE);

                readCoreParticipatingProviders(response);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                pbLoadingWhole.setVisibility(View.GONE);
                System.out.println("ERROR:" + error.getMessage());
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("auth-token", WPApplication.get().authToken);

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));

        VolleyHelper.init(getApplicationContext());
        VolleyHelper.getRequestQueue().add(request);
    }


    /**
     * The service is kept in a field so onPause can stop GPS updates; without a last known
     * location the member's default location is used.
     */
    private void readCurrentLocation() {


        // Read current location
        locationService = new LocationDetectionService(this);
        Location latestLocation = locationService.getLatestLocation();

        if (latestLocation != null) {
            this.onLocationChanged(latestLocation);

        } else {

            this.locationFallback();
        }

    }

    /**
     * Coverages already on the plan are used at once, taking the first level; otherwise they are
     * fetched, and a failed fetch only clears the loading indicator, so tiers are never requested.
     */
    private void fetchCoverages() {

        if (CollectionUtils.isNotEmpty(currentPlan.coverages)) {
            this.coverageLevel = currentPlan.coverages.get(0).level;
            this.fetchTieredProviders();
        } else {

            String URL = "https://api.example//resources/plans/" + currentPlan.id + "/coverages";

            JsonArrayRequest request = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {

                    readCoverages(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pbLoadingWhole.setVisibility(View.GONE);
                }
            }) {
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("auth-token", WPApplication.get().authToken);

                    return params;
                }
            };

            request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));

            VolleyHelper.init(getApplicationContext());
            VolleyHelper.getRequestQueue().add(request);
        }
    }

    /**
     * The response replaces the plan's coverages, and the tier fetch runs even when the response
     * is empty, keeping the earlier coverageLevel in that case.
     */
    private void readCoverages(JSONArray response) {

        List<PlanCoverage> coverages = new Gson().fromJson(response.toString(), new TypeToken<List<PlanCoverage>>() {
        }.getType());

        // set coverages
        currentPlan.coverages = coverages;
        // The first coverage's level is used when the response has one.
        if (CollectionUtils.isNotEmpty(currentPlan.coverages)) {
            this.coverageLevel = currentPlan.coverages.get(0).level;
        }


        this.fetchTieredProviders();

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * GPS is stopped whenever the screen leaves the foreground; any exception is printed and
     * swallowed so pausing always completes.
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

    /**
     * Coordinates come first because the zip is reverse-geocoded from them before userLocationSet
     * shows it and starts the fetches.
     */
    public void onLocationChanged(Location location) {
        refLatitude = location.getLatitude();
        refLongitude = location.getLongitude();

        refZipCode = WPUtil.getZipCodeFromLocation(this, refLatitude, refLongitude);

        this.userLocationSet();
    }

    /**
     * If the default member location has no geoPt, the default coordinates and zip stay in place
     * and the fetch chain still runs.
     */
    private void locationFallback() {
        com.bellevio.modules.tasks.data.Location memberLocation = WPUtil.getDefaultMemberLocation();


        if (memberLocation.geoPt != null) {
            refLatitude = memberLocation.geoPt.latitude;
            refLongitude = memberLocation.geoPt.longitude;

            refZipCode = WPUtil.getZipCodeFromLocation(this, refLatitude, refLongitude);
        }

        this.userLocationSet();
    }

    /**
     * Writing refZipCode into the text field lets the spinner listeners treat an unchanged field
     * as the same location and skip re-geocoding.
     */
    private void userLocationSet() {

        etZipcode.setText(String.valueOf(refZipCode));

        // The payment type is compared case-insensitively; for bundled plans the episode and
        // distance controls are hidden.
        if (currentPlan.paymentType.equalsIgnoreCase("BUNDLED")) {
            lloEpisodeFieldsWrapper.setVisibility(View.GONE);
            this.fetchCoreParticipatingProviders();
        } else {
            lloEpisodeFieldsWrapper.setVisibility(View.VISIBLE);

            // The episode spinner is only offered when the caller did not fix an episode.
            if (StringUtils.isBlank(this.contextualEpisode)) {
                populateEpisodeSpinner();
            } else {
                spinnerEpisode.setVisibility(View.GONE);
            }

            populateDistanceSpinner();

            // The master plan lookup comes last, after both spinners have set episode and
            // refDistance, which the tier query later reads.
            checkForMasterPlan();
        }

    }

    /**
     * Only text longer than four characters is geocoded, e.g. "9021" is ignored and "90210"
     * proceeds; with loadProviders false the loading indicator stays up until a later fetch clears
     * it.
     */
    public void zipCodeChanged(boolean loadProviders) {
        hideKeypad();

        String zipCodeStr = etZipcode.getText().toString();

        if (zipCodeStr.length() > 4) {
            pbLoadingWhole.setVisibility(View.VISIBLE);

            setCoordinatesFromAddress(zipCodeStr);

            if (loadProviders) {
                fetchTieredProviders();
            }


        }
    }


    /**
     * Geocoder returns at most one match here; coordinates and refZipCode change only when a match
     * exists, and an IOException leaves the previous values in place.
     */
    private void setCoordinatesFromAddress(String locationString) {
        try {
            Geocoder geocoder = new Geocoder(getApplicationContext());
            Iterator<Address> adresses = geocoder.getFromLocationName(locationString, 1).iterator();

            if (adresses.hasNext()) {
                Address address = adresses.next();

                refLongitude = address.getLongitude();
                refLatitude = address.getLatitude();
                // refZipCode is taken from the field text, so the spinner listeners' text
                // comparison matches after a successful lookup.
                refZipCode = Integer.parseInt(etZipcode.getText().toString());

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void redirectToStandardEnrollmentPage() {

    }

    /**
     * Hides the list and shows the loading indicator while the request runs; the response or error
     * handler hides the indicator again.
     */
    private void fetchTieredProviders() {

        lloProviderListWrapper.setVisibility(View.GONE);
        pbLoadingWhole.setVisibility(View.VISIBLE);

        // Locale.US keeps a period as the decimal separator in the coordinates, which are written
        // with 14 decimals, and the query asks for results 0 to 30.
        String URL = String.format(Locale.US, "%sresources/networkTiers?appliedTo=Provider&organizationId=%s&planIds=%s&episodes=%s&distance=%s&latitude=%.14f&longitude=%.14f&startIndex=0&endIndex=30", "https://api.example/", String.valueOf(WPApplication.get().memberOrgId), String.valueOf(masterPlanId), Uri.encode(this.episode), String.valueOf(refDistance), refLatitude, refLongitude);

        JsonArrayRequest request = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                pbLoadingWhole.setVisibility(View.GONE);

                readTieredProviders(response);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                pbLoadingWhole.setVisibility(View.GONE);
                System.out.println("ERROR:" + error.getMessage());
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("auth-token", WPApplication.get().authToken);

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));

        VolleyHelper.init(getApplicationContext());
        VolleyHelper.getRequestQueue().add(request);
    }


    /**
     * Every tier is expanded into per-location breakups with no plan provider; a null response
     * renders the no-results text, and a parse failure is printed without rendering.
     */
    private void readTieredProviders(JSONArray response) {

        try {

            if (response != null) {
                List<NetworkTier> networkTiers = new Gson().fromJson(response.toString(), new TypeToken<List<NetworkTier>>() {
                }.getType());
                List<ProviderCostBreakup> providerBreakups = new ArrayList<>();

                if (CollectionUtils.isNotEmpty(networkTiers)) {
                    for (NetworkTier networkTier : networkTiers) {
                        providerBreakups.addAll(splitPlanProvidersByLocation(null, networkTier));
                    }
                }

                renderProviders(providerBreakups);
            } else {
                renderProviders(null);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Same flow as readTieredProviders, but each plan provider is expanded using its own
     * provider's locations.
     */
    private void readCoreParticipatingProviders(JSONArray response) {

        try {

            if (response != null) {
                List<PlanProvider> planProviders = new Gson().fromJson(response.toString(), new TypeToken<List<PlanProvider>>() {
                }.getType());
                List<ProviderCostBreakup> providerBreakups = new ArrayList<>();

                if (CollectionUtils.isNotEmpty(planProviders)) {
                    for (PlanProvider planProvider : planProviders) {
                        providerBreakups.addAll(splitPlanProvidersByLocation(planProvider, null));
                    }
                }

                renderProviders(providerBreakups);
            } else {
                renderProviders(null);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    /**
     * Exactly one of the two arguments is expected: a tier supplies its provider locations, while
     * a plan provider supplies provider.locations, and each location yields one breakup.
     */
    private List<ProviderCostBreakup> splitPlanProvidersByLocation(PlanProvider planProvider, NetworkTier networkTier) {
        List<ProviderCostBreakup> providerBreakups = new ArrayList<>();

        List<com.bellevio.modules.tasks.data.Location> providerLocations = null;

        Provider provider = null;
        if (planProvider != null) {
            provider = planProvider.provider;
        }

        if (networkTier != null) {
            providerLocations = networkTier.providerLocations;
        } else if (provider != null && (CollectionUtils.isNotEmpty(provider.locations))) {
            providerLocations = provider.locations;
        }

        if (CollectionUtils.isNotEmpty(providerLocations)) {
            for (com.bellevio.modules.tasks.data.Location location : providerLocations) {
                ProviderCostBreakup providerBreakup;

                if (planProvider != null) {
                    providerBreakup = new ProviderCostBreakup(planProvider);
                } else {
                    // On the tier path planProvider is null, so provider is also null and the
                    // breakup is built from the tier alone.
                    providerBreakup = new ProviderCostBreakup(provider, networkTier);
                }

                providerBreakup.coverageLevel = this.coverageLevel;
                providerBreakup.providerLocation = location;

                providerBreakup.providerLocationId = location.id;
                providerBreakup.providerLocationSetting = location.setting;

                // A server-supplied distance wins; otherwise the distance is computed from the
                // reference point and may stay null without a geoPt.
                if (location.distance == null) {
                    providerBreakup.distanceInMiles = this.computeDistance(location);
                } else {
                    providerBreakup.distanceInMiles = location.distance;
                }

                providerBreakups.add(providerBreakup);
            }
        }

        return providerBreakups;
    }

    /**
     * Returns null when the location has no geoPt; otherwise WPUtil measures from the location to
     * the current reference point.
     */
    private Double computeDistance(com.bellevio.modules.tasks.data.Location location) {
        Double distance = null;
        if (location.geoPt != null) {
            distance = WPUtil.distance(location.geoPt.latitude, location.geoPt.longitude, this.refLatitude, this.refLongitude, null);
        }

        return distance;
    }

    /**
     * Builds the result count text, e.g. 3 providers for a buy-up plan with episode "Knee" gives
     * "3 buy-up option(s)  are available  for Knee"; a null or empty list shows the "No" text and
     * leaves the pager as it was.
     */
    private void renderProviders(List<ProviderCostBreakup> providers) {

        String forPartString = "";
        String optionsPartString = "";

        if (StringUtils.isNoneBlank(this.contextualEpisode)) {
            forPartString = " for " + this.contextualEpisode;
        } else if (StringUtils.isNoneBlank(this.episode)) {
            forPartString = " for " + this.episode;
        }

        // A positive parent plan id switches the wording to buy-up options.
        if((this.currentPlan.parentPlanId != null) && (this.currentPlan.parentPlanId > 0)) {
            optionsPartString = " buy-up option(s) ";
        } else {
            optionsPartString =" option(s) ";
        }

        this.rloResultCountWrapper.setVisibility(View.VISIBLE);

        if (CollectionUtils.isNotEmpty(providers)) {

            // Sorts by tier when both tiers exist and differ, otherwise by distance, e.g. tiers 1
            // and 2 put tier 1 first whatever the distances; a null distance is written back as 0
            // and so sorts first.
            Collections.sort(providers, new Comparator<ProviderCostBreakup>() {
                @Override
                public int compare(ProviderCostBreakup t1, ProviderCostBreakup t2) {
                    if (t1.tier != null && t2.tier != null && t1.tier.compareTo(t2.tier) != 0 ) {
                        return t1.tier.compareTo(t2.tier);
                    } else {
                        t1.distanceInMiles = t1.distanceInMiles  != null ? t1.distanceInMiles : 0d;
                        t2.distanceInMiles = t2.distanceInMiles  != null ? t2.distanceInMiles : 0d;

                        return t1.distanceInMiles.compareTo(t2.distanceInMiles);
                    }
                }
            });

            this.renderPager(providers);

            tvResultCount.setText( providers.size() + optionsPartString + " are available " + forPartString);

        } else {
            tvResultCount.setText("No " + optionsPartString + " is available " + forPartString);
        }

    }


    /**
     * Only the keyboard search action triggers a refetch; other actions return false so the field
     * keeps its default handling.
     */
    private void bindZipCodeChanged() {

        etZipcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    zipCodeChanged(true);

                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Rebuilds the shared lists in place with keys "PROVIDER0", "PROVIDER1" and so on, then
     * installs a fresh adapter and dots and resets to the first page.
     */
    private void renderPager(List<ProviderCostBreakup> providers) {


        if (CollectionUtils.isNotEmpty(providers)) {

            pagerItemMap.clear();
            pages.clear();

            for (ProviderCostBreakup breakup : providers) {
                pages.add("PROVIDER");

                PlanProviderOption planProviderOption = new PlanProviderOption(breakup);
                // Each option copies the screen's current coverage level, plan and episode so its
                // fragment gets them together with the breakup.
                planProviderOption.coverageLevel = this.coverageLevel;
                planProviderOption.plan = currentPlan;
                planProviderOption.episode = this.episode;

                pagerItemMap.put("PROVIDER" + (pages.size() - 1), planProviderOption);
            }
        }



        pbLoadingWhole.setVisibility(View.GONE);
        pbLoadingPager.setVisibility(View.GONE);

        rloPagerContainer.setVisibility(View.VISIBLE);
        lloProviderListWrapper.setVisibility(View.VISIBLE);

        pagerAdapter = new OptionPagerAdapter(getSupportFragmentManager(), currentPlan, pages, pagerItemMap);

        viewPager.setVisibility(View.VISIBLE);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);

        setPageViewIndicator();

    }

    /**
     * ADAPTERS
     */
    private class OptionPagerAdapter extends FragmentStatePagerAdapter {

        private final BenefitPlan currentPlan;
        private List<String> pages = new ArrayList<String>();
        private HashMap<String, Object> pagerItemMap = new HashMap<String, Object>();


        /**
         * Keeps references to the activity's own lists rather than copies, so renderPager's
         * clearing and refilling reach this adapter's data.
         */
        public OptionPagerAdapter(FragmentManager fm, BenefitPlan plan, List<String> pages, HashMap<String, Object> pagerItemMap) {
            super(fm);

            this.currentPlan = plan;
            this.pages = pages;
            this.pagerItemMap = pagerItemMap;
        }

        /**
         * The plan and the page item are serialized to JSON strings for the fragment; the item is
         * looked up by page key plus position, matching how renderPager stores it.
         */
        @Override
        public Fragment getItem(int pos) {
            String planJSON = WPUtil.getJSONString(currentPlan);

            String pageKey = this.pages.get(pos);
            Object pageObject = this.pagerItemMap.get(pageKey + pos);

            String pageObjectJSON = WPUtil.getJSONString(pageObject);

            return WPPlanProviderItemFragment.newInstance(pageKey, pageObjectJSON, planJSON);
        }

        @Override
        public int getCount() {
            // One page per entry in pages.
            return pages.size();
        }

    }

    /**
     * Dots appear only for more than one page; each dot jumps to its page when touched, and the
     * first dot starts selected to match setCurrentItem(0).
     */
    private void setPageViewIndicator() {
        // Code to show no. of pages in carousal using dots
        dotsCount = pagerAdapter.getCount();

        // drop dots left over from a previous render
        pager_indicator.removeAllViews();

        if (dotsCount > 1) {
            pager_indicator.setVisibility(View.VISIBLE);
            dots = new ImageView[dotsCount];

            // put dots icon
            for (int i = 0; i < dotsCount; i++) {
                dots[i] = new ImageView(this);
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // LayoutParams margins are in pixels, so the 4 is not scaled by screen density.
                params.setMargins(4, 0, 4, 0);
                final int presentPosition = i;
                dots[presentPosition].setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        viewPager.setCurrentItem(presentPosition);

                        return true;
                    }
                });

                pager_indicator.addView(dots[i], params);
            }
            dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        } else {
            pager_indicator.setVisibility(View.GONE);

        }

    }


    /**
     * PAGE LISTENERS
     */

    @Override
    public void onClick(View v) {


    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every dot is reset before the selected one is highlighted, so exactly one dot shows as
        // selected.
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }

        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

        if (position + 1 == dotsCount) {

        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onBackPressed() {

        // Back goes through the same path as the on-screen back image, which closes this screen.
        clickBack();

    }

    @Click(R.id.imgvBack)
    void clickBack() {

        finish();
    }

    /**
     * Shows a themed popup with one "Back To Home" entry, handled by onMenuItemClick through its
     * title.
     */
    @Click(R.id.contextMenu)
    public void optionMenuClicked() {

        // create a Popup Menu
        Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
        PopupMenu popup = new PopupMenu(wrapper, contextMenu);

        // add a menu listener
        popup.setOnMenuItemClickListener(this);

        popup.getMenu().add("Back To Home");
        // finally bring up the popup menu
        popup.show();

    }

    @Click(2131493416)
    public void showSortOptions() {
        // create a Popup Menu
        Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
        // The sort popup is anchored to the sort image, and its Tier, Distance and Cost entries go
        // to the same onMenuItemClick, which acts only on the "Back To Home" title.
        PopupMenu popup = new PopupMenu(wrapper, findViewById(R.id.imgvSortBy));

        // add a menu listener
        popup.setOnMenuItemClickListener(this);

        popup.getMenu().add("Tier");
        popup.getMenu().add("Distance");
        popup.getMenu().add("Cost");
        // finally bring up the popup menu
        popup.show();
    }

    @Click({R.id.btnChat})
    void goToCareTeamPage() {
        // The new-task flag and the hideFamily extra set to true are passed to the care team
        // screen.
        Intent intent = new Intent(this, WPCareTeamActivity_.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("hideFamily", true);

        startActivity(intent);
    }


    @Click({R.id.imgvShowEstimatesInfo})
    public void showInfoAlert() {

        // Builds a title-less dialog with a transparent window background; the OK button is
        // hidden, so the dialog closes by cancelling, such as with the back key.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.view_info_alert);

        TextView tvAlertHeading = (TextView) dialog.findViewById(R.id.tvHeading);
        TextView tvBriefMessage = (TextView) dialog.findViewById(R.id.tvBriefMessage);
        TextView tvDetailedMessage = (TextView) dialog.findViewById(R.id.tvDetailedMessage);

        tvAlertHeading.setText("Why are my cost different?");
        tvBriefMessage.setText("Not all providers are created equal. Some providers are better in knee surgery and some in cancer treatment. The pricing varies too. For a specific procedure, one provider may have lower pricing than another. Acme Care uses data science to determine cost and quality for each provider, shows who they are, where they’re located and how much they’ll cost. This empowers you to make decisions that are best for you.");
        tvDetailedMessage.setVisibility(View.GONE);

        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
        dialogButton.setVisibility(View.GONE);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Menu items are told apart by title only, compared ignoring case; unmatched items return
        // false so the click is not consumed.
        if ("Back To Home".equalsIgnoreCase(item.getTitle().toString())) {
            WPUtil.backToHome(this);

            return true;
        }


        return false;
    }

}
