/*
 * Displays one benefit plan for enrollment and posts the member's choice to enroll in it or
 * decline it. The plan arrives as an intent extra, and an episode, reference zip, distance,
 * coverage level and provider option may arrive with it. renderPage fills the summary, then
 * fetchCoverages, readCoverages and getFamilyMembers load coverage levels and family members, from
 * WPApplication caches or over Volley. Only after both are loaded does renderCoverages build the
 * coverage spinner and the covered-member grid. selectedCoverageLevel, coverageMemberFilters and
 * planProviderOption are shared state that the enroll and reject payloads read later. For bundled
 * or episodic plans, a level change opens the provider picker instead of refreshing this page.
 */
package com.bellevio.modules.benefits;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPConfig;
import com.bellevio.model.BundledServiceDefinition;
import com.bellevio.model.EventFilter;
import com.bellevio.model.FilterItem;
import com.bellevio.model.PlanCoverage;
import com.bellevio.model.PlanProviderOption;
import com.bellevio.model.PlanTerm;
import com.bellevio.model.StatusEnum;
import com.bellevio.model.SubscriptionFundingContribution;
import com.bellevio.model.WPResponse;
import com.bellevio.modules.findCare.WPFindCareActivity_;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.model.EnrollmentForm;
import com.bellevio.modules.model.MemberLifeEvent;
import com.bellevio.modules.search.WPDynamicFilterAdapter;
import com.bellevio.modules.search.WPDynamicFilterView;
import com.bellevio.modules.tasks.data.BenefitPlan;
import com.bellevio.modules.tasks.data.Notification;
import com.bellevio.modules.tasks.data.Subscription;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows plan enrollment page based on coverage terms.
 * For episodic and bundled plans, it also leads on to the plan provider picker.
 */

@EActivity(R.layout.activity_plan_enrollment)
public class WPPlanEnrollmentActivity extends FragmentActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Anchor view for the popup menu built in optionMenuClicked.
     */
    @ViewById
    ImageView contextMenu;

    @ViewById
    TextView tvHeading;

    @ViewById
    TextView tvCarrier;

    @ViewById
    TextView tvGroupNumber;

    @ViewById
    TextView tvPlanPeriod;

    @ViewById
    TextView tvBriefSummary;

    @ViewById
    TextView tvIncludedServicesLabel;

    @ViewById
    TextView tvCategory;

    @ViewById
    ImageView imgvBundleDrawerIcon;

    @ViewById
    ImageView imgvCategoryIcon;

    /**
     * Lists the level strings gathered in renderCoverages; its selection drives
     * selectedCoverageLevel through the listener attached there.
     */
    @ViewById
    Spinner spinnerCoverage;

    @ViewById
    Button btnEnroll;

    @ViewById
    Button btnNotInterested;

    @ViewById
    LinearLayout loTermWrapper;

    @ViewById
    LinearLayout loBriefSummaryWrapper;

    @ViewById
    LinearLayout loIsItCoveredWrapper;

    @ViewById
    LinearLayout loCoveredMemberWrapper;

    @ViewById
    LinearLayout loBundleWrapper;

    /**
     * Holds one inflated row per included service; toggleBundles hides or shows its children from
     * index 3 on.
     */
    @ViewById
    LinearLayout loBundleServicesWrapper;

    /**
     * Hidden while an enroll or reject request is in flight and shown again when it answers, so
     * the buttons can't start a second request meanwhile.
     */
    @ViewById
    LinearLayout loActionButtons;

    @ViewById
    RelativeLayout rloLeftSection;

    @ViewById
    RelativeLayout rloRightSection;

    Long coverageId;

    /**
     * Hidden once the funding breakdown renders or when the family member request fails.
     */
    @ViewById
    ProgressBar pbLoading;

    /**
     * Covers the page until coverages are known; it is shown again when a bundled or episodic plan
     * changes level.
     */
    @ViewById
    ProgressBar pbLoadingWhole;

    /**
     * Visible only while an enroll or reject post is pending.
     */
    @ViewById
    ProgressBar pbLoadingAction;

    @ViewById
    ScrollView detailsWrapperScrollView;

    /**
     * Source of the auth token and user id read in renderPage; it is also handed to the event
     * publisher when a rejection completes.
     */
    @Pref
    public BelleVioPreferences_ protocolPreferences;

    /**
     * Parsed from the stored user id string in renderPage; a non-numeric value makes
     * Long.parseLong throw there before anything renders.
     */
    long patientId = 0;
    String authToken;

    /**
     * Deserialized from the planJsonStr extra; when that extra is absent the page only hides its
     * full-page loader.
     */
    private BenefitPlan plan;
    /**
     * Either decoded from an extra or assembled in renderPage from episode, level and plan. Its
     * episode, provider cost breakup and funding groups feed both request payloads. It stays null
     * when the intent has no extras.
     */
    private PlanProviderOption planProviderOption;
    private long planId = 0;
    /**
     * Holds "$" until renderPage replaces it with WPUtil's symbol for the current context.
     */
    private String currencySymbol = "$";
    /**
     * Family members taken from the WPApplication cache or the family request, then filtered by
     * relation in showCoverageMembersByCoverage.
     */
    public List<User> members = new ArrayList<User>();
    /**
     * Injected by AndroidAnnotations; its filterList is replaced by coverageMemberFilters each
     * time the grid is rebuilt.
     */
    @Bean
    WPDynamicFilterAdapter dynamicFiltersAdapter;
    /**
     * Null until showCoverageMembersByCoverage first runs and rebuilt on each run; each item's
     * status records whether that member is covered.
     */
    List<FilterItem> coverageMemberFilters = null;

    /**
     * Starts true to match showIncludedServices, which hides rows past the third.
     */
    private boolean isBundleCollapsed = true;
    private String episode;
    /**
     * Passed through to the provider picker in goToEnrollmentPage; it stays null when the extra
     * was not supplied.
     */
    private Integer refZipCode;
    private Double refDistance;
    /**
     * Level used for member filtering, coverage id lookup and both payloads. It is set from the
     * extra, from the first spinner item, or by the spinner listener.
     */
    private String selectedCoverageLevel;
    /**
     * Filled by renderCoverages in plan.coverages order, so spinner position i is coverage i.
     */
    private List<String> coverageLevels = new ArrayList<String>();
    private List<PlanTerm> terms;

    ProgressDialog pd;

    @ViewById
    LinearLayout lloFundingContributionDetailsWrapper;

    @AfterViews
    void renderPage() {

        authToken = protocolPreferences.authToken().get();
        patientId = Long.parseLong(protocolPreferences.userId().get());
        currencySymbol = WPUtil.getCurrencySymbol(getApplicationContext());

        // Each extra is read only when its key is present; otherwise the field keeps its default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("planJsonStr")) {
                String planJsonStr = bundle.getString("planJsonStr");
                this.plan = (new Gson()).fromJson(planJsonStr, BenefitPlan.class);
            }

            if (bundle.containsKey("episode")) {
                episode = bundle.getString("episode");
            }

            if (bundle.containsKey("refZipCode")) {
                // Bundle.getInt falls back to the given default only when the stored value isn't
                // an int, because containsKey has already ruled out a missing key.
                refZipCode = bundle.getInt("refZipCode", WPConfig.DEFAULT_ZIPCODE.intValue());
            }

            if (bundle.containsKey("refDistance")) {
                refDistance = bundle.getDouble("refDistance", WPConfig.DEFAULT_DISTANCE.intValue());
            }

            if (bundle.containsKey("coverageLevel")) {
                selectedCoverageLevel = bundle.getString("coverageLevel");
            }

            // When no provider option arrives, one is built from the plain extras so later code
            // can read episode and coverageLevel from planProviderOption in either case.
            if (bundle.containsKey("planProviderOptionJsonStr")) {
                String planProviderOptionJsonStr = bundle.getString("planProviderOptionJsonStr");
                this.planProviderOption = (new Gson()).fromJson(planProviderOptionJsonStr, PlanProviderOption.class);
            } else {
                this.planProviderOption = new PlanProviderOption();
                planProviderOption.coverageLevel = selectedCoverageLevel;
                planProviderOption.episode = episode;
                planProviderOption.plan = plan;
            }
        }

        if (plan != null) {
            // Example: episode "Knee Surgery" with plan "Gold" gives the heading "Knee Surgery
            // Gold"; a blank or null episode shows only the plan name.
            tvHeading.setText(StringUtils.isNoneBlank(planProviderOption.episode) ? (planProviderOption.episode + " " + plan.name) : plan.name);
            renderPlanSummary();
            // Both branches fetch coverages. Bundled or episodic plans render the funding
            // breakdown at once, while other plans wait for renderCoverages after members load.
            if (!WPUtil.isBundledOrEpisodicPlan(plan)) {
                fetchCoverages();
            } else {
                renderFundingContributions();
                fetchCoverages();
            }
        } else {
            pbLoadingWhole.setVisibility(View.GONE);
        }
    }

    /**
     * Fills category, summary, group number and carrier from the plan; each field is skipped when
     * empty, which leaves the layout's defaults in place.
     */
    private void renderPlanSummary() {

        if (plan.categoryName != null && !plan.categoryName.isEmpty()) {
            tvCategory.setText(plan.categoryName);

            try {
                // The drawable name comes from the category; for example "Dental Care" becomes
                // plan_category_dental_care. Any exception from the lookup or from setting the
                // image is swallowed, so a missing icon doesn't stop rendering.
                int resID = getResources().getIdentifier("plan_category_" + plan.categoryName.toLowerCase(Locale.ROOT).replaceAll(" ", "_"), "drawable", getPackageName());
                imgvCategoryIcon.setImageResource(resID);
            } catch (Exception e) {
            }
        }

        if (StringUtils.isNotBlank(plan.briefSummary)) {
            tvBriefSummary.setVisibility(View.VISIBLE);
            // Summaries over 130 characters are cut to their first 128 plus "...", so a
            // 200-character summary shows 131 characters and one of exactly 130 shows whole.
            // Html.fromHtml renders markup in both cases.
            if (plan.briefSummary.length() > 130) {
                tvBriefSummary.setText(Html.fromHtml(plan.briefSummary.substring(0, 128) + "..."));
            } else {
                tvBriefSummary.setText(Html.fromHtml(plan.briefSummary));
            }
        }

        if (plan.planGroupNumber != null) {
            tvGroupNumber.setText(plan.planGroupNumber);
        }

        if (plan.carrier != null && !plan.carrier.isEmpty()) {
            tvCarrier.setText(plan.carrier);
            tvCarrier.setVisibility(View.VISIBLE);
        }
    }

    private void renderCoveredMembers() {
    }

    /**
     * Loads family members and then calls renderCoverages. It uses the WPApplication cache when
     * set; otherwise it requests the members for the family id and stores the result back into
     * that cache.
     */
    private void getFamilyMembers() {
        if (WPApplication.get().familyMembers != null) {
            members = WPApplication.get().familyMembers;
            renderCoverages();
            return;
        }

        String URL = "https://backend.example//resources/user/family/members?familyId=" + WPApplication.get().memberFamilyId;
        JsonArrayRequest req = new JsonArrayRequest(URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Gson needs the TypeToken to map the JSON array to a List of User,
                        // because a generic list type has no class literal.
                        members = new Gson().fromJson(response.toString(), new TypeToken<List<User>>() {
                        }.getType());
                        WPApplication.get().familyMembers = members;
                        renderCoverages();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the error is logged and the user is told. renderCoverages is not
                // called, so the coverage spinner stays empty and the enroll button is hidden.
                VolleyLog.e("Error: ", error.getMessage());
                error.printStackTrace();
                WPUtil.showToast(getApplicationContext(), "Error occurred. Try later.");
                pbLoading.setVisibility(View.GONE);
                btnEnroll.setVisibility(View.GONE);
            }
        }) {


            /** Passing some request headers*/
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Uses the application-wide token rather than the authToken field read in
                // renderPage.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("auth-token", WPApplication.get().authToken);
                return headers;
            }
        };

        // Volley starts at a 10 second timeout and retries at most twice, growing the timeout by
        // the 2x multiplier each time: 10 s, then 30 s, then 90 s.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2f));
        VolleyHelper.init(this);
        VolleyHelper.getRequestQueue().add(req);
    }

    /**
     * Anyone who is neither the logged-in user nor a spouse is appended during the loop, and only
     * when their birth date parses to an age under 18. The logged-in user is then inserted at
     * index 0 and a spouse at index 1. Example: [child aged 10, self, spouse] becomes [self,
     * spouse, child].
     */
    private List<User> organizeMembers(List<User> members) {
        List<User> orderedMembers = new ArrayList<User>();
        User loggedInUser = null;
        User spouseUser = null;

        for (User member : members) {
            // Dependents with a missing or unparseable birth date are dropped, and continue keeps
            // them out of the self/spouse handling below.
            if (member.id != WPApplication.get().patientId.longValue() && !member.familyRelation.equalsIgnoreCase("spouse")) {
                if (member.dateOfBirth != null) {
                    try {
                        Integer age = WPUtil.calculateAge(DateUtils.getDate(member.dateOfBirth));
                        if (age < 18) {
                            orderedMembers.add(member);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                continue;
            }

            // If several spouse entries exist, the last one seen is kept.
            if (WPApplication.get().patientId.equals(member.id)) {
                loggedInUser = member;
            } else {
                spouseUser = member;
            }
        }

        if (loggedInUser != null) {
            orderedMembers.add(0, loggedInUser);
        }

        if (spouseUser != null) {
            orderedMembers.add(1, spouseUser);
        }

        return orderedMembers;
    }

    /**
     * Adds a provider breakdown view, bound to planProviderOption with employer contribution
     * shown, under the funding wrapper; each call adds one more view.
     */
    private void renderFundingContributions() {
        pbLoading.setVisibility(View.GONE);

        WPPlanProviderPickerItemView providerBreakupView = WPPlanProviderPickerItemView_.build(this);
        providerBreakupView.currentPlan = plan;
        providerBreakupView.showEmployerContribution = true;
        providerBreakupView.bind(planProviderOption);
        lloFundingContributionDetailsWrapper.addView(providerBreakupView);
    }

    /**
     * Titles the included "is it covered" block and reveals its wrapper.
     */
    private void showIsItCoveredSection() {
        View inclIsItCovered = findViewById(R.id.inclIsItCovered);

        TextView tvTitle = ((TextView) inclIsItCovered.findViewById(R.id.tvTitle));
        tvTitle.setText("Is my item or service covered?");
        WPUtil.setTextAppearance(tvTitle, R.style.wpBody1);

        loIsItCoveredWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Titles the included coverage terms block and sets its icon; unlike showIsItCoveredSection it
     * changes no visibility.
     */
    private void showCoverageTermsSection() {
        View inclCoverageTerms = findViewById(R.id.inclCoverageTerms);

        TextView tvTitle = ((TextView) inclCoverageTerms.findViewById(R.id.tvTitle));
        tvTitle.setText("What's Included?");

        ImageView imgvIconCoverageTerms = (ImageView) inclCoverageTerms.findViewById(R.id.imgvIcon);
        imgvIconCoverageTerms.setImageDrawable(getDrawable(R.drawable.coverage));

        WPUtil.setTextAppearance(tvTitle, R.style.wpBody1);
    }

    /**
     * Coverages already on the plan, such as those carried in the serialized plan extra, skip the
     * request. Either path ends in getFamilyMembers.
     */
    private void fetchCoverages() {
        if (CollectionUtils.isNotEmpty(plan.coverages)) {
            pbLoadingWhole.setVisibility(View.GONE);
            getFamilyMembers();
            return;
        }

        String URL = "https://backend.example//resources/plans/" + plan.id + "/coverages";

        JsonArrayRequest request = new JsonArrayRequest(URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The full-page loader clears here and in the error listener below.
                        pbLoadingWhole.setVisibility(View.GONE);
                        readCoverages(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After a failure nothing further is loaded, so the spinner and member grid stay
                // empty.
                pbLoadingWhole.setVisibility(View.GONE);
                WPUtil.showToast(getApplicationContext(), "Error occurred. Try later.");
            }
        }) {
                    /** Passing some request headers*/
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // Content type is sent as a header even though this GET has no body.
                        params.put("Content-Type", "application/x-www-form-urlencoded");
                        params.put("auth-token", WPApplication.get().authToken);
                        return params;
                    }
                };


        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2f));
        VolleyHelper.init(getApplicationContext());
        VolleyHelper.getRequestQueue().add(request);
    }

    /**
     * Stores the parsed coverages on plan so that getSelectedCoverageId and any later serialized
     * plan extra carry them.
     */
    private void readCoverages(JSONArray response) {
        List<PlanCoverage> coverages = new Gson().fromJson(response.toString(), new TypeToken<List<PlanCoverage>>() {
        }.getType());
        plan.coverages = coverages;
        getFamilyMembers();
    }

    /**
     * Builds the spinner, picks the initial level, shows the matching members, and only then
     * attaches the change listener.
     */
    private void renderCoverages() {
        for (PlanCoverage coverage : plan.coverages) {
            coverageLevels.add(coverage.level);
        }

        ArrayAdapter<String> coverageAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, coverageLevels);
        coverageAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerCoverage.setAdapter(coverageAdapter);

        if (planProviderOption != null && StringUtils.isNoneBlank(planProviderOption.coverageLevel)) {
            // An incoming level selects its matching position; selectedCoverageLevel keeps the
            // value read from the extras.
            spinnerCoverage.setSelection(coverageLevels.indexOf(planProviderOption.coverageLevel), false);
        } else {
            // Without an incoming level the first one is used, or "" when the plan has no
            // coverages, which matches no case in showCoverageMembersByCoverage.
            selectedCoverageLevel = coverageLevels.isEmpty() ? "" : coverageLevels.get(0);
            spinnerCoverage.setSelection(0, false);
        }

        /** Shows the members eligible for the initially selected coverage level **/
        showCoverageMembersByCoverage();

        spinnerCoverage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the position from the adapter view; it indexes coverageLevels the same way
                // the callback's position argument would.
                int index = adapterView.getSelectedItemPosition();
                // Any level change hands off to goToEnrollmentPage, which only acts for bundled or
                // episodic plans. Other plans stay here and refresh the covered members.
                selectedCoverageLevel = coverageLevels.get(index);
                coverageLevelChanged();
                // Bundled or episodic plans show the full-page loader while goToEnrollmentPage
                // opens the picker on top.
                if (WPUtil.isBundledOrEpisodicPlan(plan)) {
                    pbLoadingWhole.setVisibility(View.VISIBLE);
                } else {
                    showCoverageMembersByCoverage();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Non-bundled plans render their funding breakdown here, while bundled or episodic ones
        // already did so in renderPage.
        if (!WPUtil.isBundledOrEpisodicPlan(plan)) {
            renderFundingContributions();
        }
    }

    /**
     * Delegates to goToEnrollmentPage, which acts only for bundled or episodic plans.
     */
    private void coverageLevelChanged() {
        goToEnrollmentPage();
    }

    /**
     * Opens the provider picker with the serialized plan, including any loaded coverages, plus the
     * reference location, optional episode, plan id and chosen level. For other plan kinds it does
     * nothing.
     */
    void goToEnrollmentPage() {
        if (WPUtil.isBundledOrEpisodicPlan(plan)) {
            Intent intent = new Intent(this, WPPlanProviderPickerActivity_.class);

            Gson gson = new Gson();
            String planJsonStr = gson.toJson(plan);

            intent.putExtra("planJsonStr", planJsonStr);
            intent.putExtra("refZipCode", refZipCode);
            intent.putExtra("refDistance", refDistance);

            if (StringUtils.isNoneBlank(episode)) {
                intent.putExtra("episode", episode);
            }

            intent.putExtra("planId", plan.id);
            intent.putExtra("coverageLevel", selectedCoverageLevel);

            startActivity(intent);
        }
    }

    /**
     * Lighter hand-off to the picker, carrying only the plan, level and optional episode.
     */
    void goToProviderPicker() {
        Intent intent = new Intent(this, WPPlanProviderPickerActivity_.class);
        Gson gson = new Gson();
        String planJsonStr = gson.toJson(plan);
        intent.putExtra("planJsonStr", planJsonStr);
        intent.putExtra("coverageLevel", selectedCoverageLevel);

        if (StringUtils.isNoneBlank(episode)) {
            intent.putExtra("episode", episode);
        }

        startActivity(intent);
    }

    /**
     * Maps the selected level to allowed family relations and builds a pre-selected filter item
     * for each matching member, then redraws the grid.
     */
    private void showCoverageMembersByCoverage() {
        coverageMemberFilters = new ArrayList<FilterItem>();
        List<String> allowedFamilyRelations = new ArrayList<String>();

        // Example: "Employee_And_Children" lowercases to employee_and_children, which allows self
        // and child. A level not listed here leaves the list empty, so no one is shown.
        switch (selectedCoverageLevel.toLowerCase()) {
            case "individual":
                allowedFamilyRelations.add("self");
                break;

            case "employee_only":
                allowedFamilyRelations.add("self");
                break;

            case "employee_and_spouse":
                allowedFamilyRelations.add("self");
                allowedFamilyRelations.add("spouse");
                break;

            case "employee_and_children":
                allowedFamilyRelations.add("self");
                allowedFamilyRelations.add("child");
                break;

            case "family":
                allowedFamilyRelations.add("self");
                allowedFamilyRelations.add("spouse");
                allowedFamilyRelations.add("child");
                break;
        }

        for (User familyMember : members) {
            // A blank or null relation becomes "", which no level allows, so such members are
            // never listed.
            String familyRelation = StringUtils.isNoneBlank(familyMember.familyRelation) ? familyMember.familyRelation : "";

            if (allowedFamilyRelations.contains(familyRelation.toLowerCase())) {
                // Every listed member starts SELECTED, so by default everyone the level allows is
                // covered.
                coverageMemberFilters.add(new FilterItem(String.valueOf(familyMember.id), familyMember.name, StatusEnum.SELECTED));
            }
        }

        showCoverableMember();
    }

    private void showCoverableMember() {
        // The section is only made visible here, and only when more than one member qualifies;
        // this method never hides it.
        if (coverageMemberFilters.size() > 1) {
            loCoveredMemberWrapper.setVisibility(View.VISIBLE);
        }

        GridView gvSettings = (GridView) findViewById(R.id.gvCoveredMembers);
        // The adapter receives the same list instance that the click handler and
        // getCoveredMemberIds read.
        dynamicFiltersAdapter.filterList = coverageMemberFilters;
        gvSettings.setAdapter(dynamicFiltersAdapter);

        gvSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View dynamicFilterView, int position, long id) {
                FilterItem filter = coverageMemberFilters.get(position);

                // At least one member should be there
                if (filter.status != StatusEnum.SELECTED || getCurrentActiveCoveredMembers() != 1) {
                    ((WPDynamicFilterView) dynamicFilterView).toggleSelection(filter);
                }
            }
        });
    }

    /**
     * Counts the filters currently in SELECTED status.
     */
    private int getCurrentActiveCoveredMembers() {
        int count = 0;

        for (FilterItem filter : coverageMemberFilters) {
            if (filter.status == StatusEnum.SELECTED) {
                count++;
            }
        }

        return count;
    }

    /**
     * Inflates one row per included service showing its name and unit count, then hides the rows
     * beyond the third so the drawer opens collapsed.
     */
    private void showIncludedServices() {
        StringBuilder serviceNamesBuilder = new StringBuilder();

        if (CollectionUtils.isNotEmpty(plan.includedServices)) {
            for (BundledServiceDefinition bsd : plan.includedServices) {
                View bundleServiceView = getLayoutInflater().inflate(R.layout.view_list_item_type4, null);
                TextView tvServiceName = (TextView) bundleServiceView.findViewById(R.id.tvText1);
                TextView tvUnits = (TextView) bundleServiceView.findViewById(R.id.tvText2);
                tvServiceName.setText(bsd.name);
                tvUnits.setText(bsd.quantity.intValue() + " units");
                bundleServiceView.setPadding(0, 0, 0, 10);

                loBundleServicesWrapper.addView(bundleServiceView);
            }

            // Counts every child of the wrapper. Example: five services give children 0 to 4, so 3
            // and 4 are hidden and three stay visible.
            for (int i = 3; i < loBundleServicesWrapper.getChildCount(); i++) {
                View child = loBundleServicesWrapper.getChildAt(i);
                child.setVisibility(View.GONE);
            }

            tvIncludedServicesLabel.setText(plan.name + " Bundle");
            loBundleWrapper.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Matches on title text because the item is added in optionMenuClicked by title only; any
        // other item returns false.
        if ("Back To Home".equalsIgnoreCase(item.getTitle().toString())) {
            WPUtil.backToHome(this);
            return true;
        }

        return false;
    }

    @Click(R.id.btnBack)
    void clickBack() {
        // Closes this screen and returns to the one that opened it.
        finish();
    }

    /**
     * Flattens the latest contributions of every funding group under each frequency key, skipping
     * aggregates not marked configured. Order follows the map's key iteration.
     */
    private List<SubscriptionFundingContribution> getFundingContributions() {
        List<SubscriptionFundingContribution> fundingContributions = new ArrayList<SubscriptionFundingContribution>();

        for (String frequency : planProviderOption.fundingGroupsByFrequency.keySet()) {
            FundingAggregate fundingGroups = planProviderOption.fundingGroupsByFrequency.get(frequency);

            if (fundingGroups.isConfigured) {
                for (FundingGroup fundingGroup : fundingGroups.fundings) {
                    fundingContributions.addAll(fundingGroup.contributionData.latestContributions);
                }
            }
        }

        return fundingContributions;
    }

    /**
     * Returns the id of the first coverage whose level equals the selected one ignoring case, or
     * null when coverages are empty or none match.
     */
    private Long getSelectedCoverageId() {
        if (CollectionUtils.isNotEmpty(plan.coverages)) {
            for (PlanCoverage coverage : plan.coverages) {
                if (coverage.level.equalsIgnoreCase(selectedCoverageLevel)) {
                    return coverage.id;
                }
            }
        }

        return null;
    }

    /**
     * Parses each selected filter's name field as a Long, so a non-numeric value throws
     * NumberFormatException; the Set drops duplicates.
     */
    private Set<Long> getCoveredMemberIds() {
        Set<Long> coveredMemberIds = new HashSet<Long>();

        if (CollectionUtils.isNotEmpty(coverageMemberFilters)) {
            for (FilterItem coveredMemberFilter : coverageMemberFilters) {
                if (coveredMemberFilter.status == StatusEnum.SELECTED) {
                    coveredMemberIds.add(Long.parseLong(coveredMemberFilter.name));
                }
            }
        }

        return coveredMemberIds;
    }

    @Click(R.id.btnNotInterested)
    void rejectPlan() {
        // Swaps the buttons for the action spinner before posting; both listeners of the request
        // restore them.
        pbLoadingAction.setVisibility(View.VISIBLE);
        loActionButtons.setVisibility(View.GONE);
        postToReject();
    }

    @Click(R.id.btnEnroll)
    void enrollToPlan() {
        // Same button swap as rejectPlan; postToEnroll's listeners restore them.
        pbLoadingAction.setVisibility(View.VISIBLE);
        loActionButtons.setVisibility(View.GONE);
        postToEnroll();
    }

    @Click(R.id.tvPlanTerms)
    public void showCoverageTerms() {
        Intent intent = new Intent(getApplicationContext(), WPBenefitTermsActivity_.class);
        // Passes the coverage id for the current level, which is null when none matches.
        intent.putExtra("coverageId", getSelectedCoverageId());
        intent.putExtra("planName", plan.name);
        startActivity(intent);
    }

    @Click(R.id.tvIsItCoveredLink)
    void isItCovered() {
        Intent intent = new Intent(getApplicationContext(), WPFindCareActivity_.class);
        // Hands the whole plan as JSON to the find-care screen.
        intent.putExtra("planJSON", WPUtil.getJSONString(plan));
        startActivity(intent);
    }

    @Click(R.id.contextMenu)
    public void optionMenuClicked() {
        // A new themed popup is built on every click, anchored on contextMenu, with this activity
        // handling item clicks.
        Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
        PopupMenu popup = new PopupMenu(wrapper, contextMenu);
        popup.setOnMenuItemClickListener(this);
        popup.getMenu().add("Back To Home");
        popup.show();
    }

    @Click(R.id.loBundleHeader)
    public void toggleBundles() {
        // Flips rows from index 3 on between visible and gone and swaps the drawer icon; the first
        // three rows never change.
        if (isBundleCollapsed == true) {
            isBundleCollapsed = false;

            for (int i = 3; i < loBundleServicesWrapper.getChildCount(); i++) {
                View childView = loBundleServicesWrapper.getChildAt(i);
                childView.setVisibility(View.VISIBLE);
            }

            imgvBundleDrawerIcon.setImageDrawable(getResources().getDrawable(R.drawable.pull_up));
        } else {
            isBundleCollapsed = true;

            for (int i = 3; i < loBundleServicesWrapper.getChildCount(); i++) {
                View childView = loBundleServicesWrapper.getChildAt(i);
                childView.setVisibility(View.GONE);
            }

            imgvBundleDrawerIcon.setImageDrawable(getResources().getDrawable(R.drawable.pull_down));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle oldInstanceState) {
        // Clears the bundle and skips super, so nothing is saved; a recreated activity rebuilds
        // from its intent extras in renderPage.
        oldInstanceState.clear();
    }

    /**
     * Wraps the single enrollment form in a JSON array and posts it. A JSONException while parsing
     * the form is only printed, which leaves the action spinner showing.
     */
    private void postToEnroll() {
        try {
            String url = String.format("%s%s", "https://backend.example/", "resources/subscriptions/enroll");
            String enrollmentCriteriaJSONString = getEnrollmentPostDataJSONString();

            JSONArray enrollments = new JSONArray();
            enrollments.put(new JSONObject(enrollmentCriteriaJSONString));

            JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, url, enrollments,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            pbLoadingAction.setVisibility(View.GONE);
                            // Buttons return before the result is read, so the member can try
                            // again after a rejected enrollment.
                            loActionButtons.setVisibility(View.VISIBLE);
                            readEnrollmentStatus(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    WPUtil.showToast(getApplicationContext(), "Error occurred. Try later.");
                    pbLoadingAction.setVisibility(View.GONE);
                    loActionButtons.setVisibility(View.VISIBLE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json");
                    params.put("auth-token", WPApplication.get().authToken);
                    return params;
                }
            };

            request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2f));
            VolleyHelper.init(this);
            VolleyHelper.getRequestQueue().add(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Success depends only on the first returned subscription having no errors. In that case all
     * returned subscriptions are appended to the cached member's list and the benefits screen
     * opens.
     */
    private void readEnrollmentStatus(JSONArray response) {
        try {
            List<Subscription> enrollments = new Gson().fromJson(response.toString(), new TypeToken<List<Subscription>>() {
            }.getType());

            if (CollectionUtils.isNotEmpty(enrollments) && CollectionUtils.isEmpty(enrollments.get(0).errors)) {
                User member = WPApplication.get().member;

                if (member != null) {
                    // CollectionUtils.isEmpty is true for null too, so addAll below always has a
                    // list.
                    if (CollectionUtils.isEmpty(member.planSubscriptions)) {
                        member.planSubscriptions = new ArrayList<Subscription>();
                    }

                    member.planSubscriptions.addAll(enrollments);
                    WPApplication.get().member = member;
                }

                WPUtil.showToast(this, "Enrollment done successfully.");
                gotToMyCoveragePage();
            } else if (CollectionUtils.isNotEmpty(enrollments) && CollectionUtils.isNotEmpty(enrollments.get(0).errors)) {
                // Shows only the first error message of the first subscription.
                WPUtil.showToast(this, enrollments.get(0).errors.get(0).message);
            } else {
                WPUtil.showToast(this, "Operation failed, try later.");
            }
        } catch (Exception e) {
            // Any parse or display exception is printed, and the member sees no message.
            e.printStackTrace();
        }
    }

    /**
     * Collects organization, plan, member, level, episode, provider breakups, covered member ids,
     * coverage id and funding contributions into an ENROLLMENT form, then serializes it.
     */
    private String getEnrollmentPostDataJSONString() {
        EnrollmentForm criteria = new EnrollmentForm();
        criteria.event = "ENROLLMENT";
        criteria.eventType = "ENROLLMENT";

        criteria.organizationId = WPApplication.get().memberOrgId;
        criteria.planId = plan.id;
        criteria.memberId = WPApplication.get().patientId;
        criteria.coverageLevel = selectedCoverageLevel;
        criteria.episode = planProviderOption.episode;
        criteria.providerBreakups = Arrays.asList(planProviderOption.providerCostBreakup);
        criteria.coveredMemberIds = getCoveredMemberIds();
        criteria.coverageId = getSelectedCoverageId();
        criteria.fundingContributions = getFundingContributions();
        return WPUtil.getJSONString(criteria);
    }

    /**
     * Carries the same data as the enrollment form, tagged PRE_ENROLLMENT and REJECTION, but
     * provider breakups and funding contributions are nested as JSON strings rather than objects.
     */
    private String getMemberLifeEventPostDataJSONString() {
        MemberLifeEvent criteria = new MemberLifeEvent();
        criteria.event = "PRE_ENROLLMENT";
        criteria.eventType = "REJECTION";
        criteria.organizationId = WPApplication.get().memberOrgId;
        criteria.planId = plan.id;
        criteria.memberId = WPApplication.get().patientId;
        criteria.coverageLevel = selectedCoverageLevel;
        criteria.episode = planProviderOption.episode;
        criteria.coveredMemberIds = getCoveredMemberIds();
        criteria.coverageId = getSelectedCoverageId();
        criteria.providerBreakupsJSON = WPUtil.getJSONString(Arrays.asList(planProviderOption.providerCostBreakup));
        criteria.fundingContributionsJSON = WPUtil.getJSONString(getFundingContributions());

        return WPUtil.getJSONString(criteria);
    }

    private void postToReject() {
        String url = String.format("%s%s", "https://backend.example/", "resources/subscriptions/reject");
        try{
            String memberLifeEventJSONString = getMemberLifeEventPostDataJSONString();

            JSONArray lifeEvents = new JSONArray();
            lifeEvents.put(new JSONObject(memberLifeEventJSONString));

            JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, url, lifeEvents,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // The success toast appears as soon as any response arrives, before
                            // readMemberLifeEventResponse looks at it.
                            WPUtil.showToast(getApplicationContext(), "Enrollment rejected successfully.");
                            pbLoadingAction.setVisibility(View.GONE);
                            loActionButtons.setVisibility(View.VISIBLE);
                            readMemberLifeEventResponse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    WPUtil.showToast(getApplicationContext(), "Error occurred. Try later.");
                    pbLoadingAction.setVisibility(View.GONE);
                    loActionButtons.setVisibility(View.VISIBLE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json");
                    params.put("auth-token", WPApplication.get().authToken);
                    return params;
                }
            };

            request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2f));
            VolleyHelper.init(this);
            VolleyHelper.getRequestQueue().add(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes a PLAN_ENROLLMENT notification for the declined plan, with plan, name and level
     * filters plus goal and campaign ids of "0", then closes the screen. If anything throws, a
     * failure toast is shown and the screen stays open.
     */
    private void readMemberLifeEventResponse(JSONArray response) {
        try {
            List<WPResponse> responses = new Gson().fromJson(response.toString(), new TypeToken<List<WPResponse>>() {
            }.getType());

            List<EventFilter> filters = new ArrayList<EventFilter>();

            HashMap<String, String> attributes = new HashMap<String, String>();
            Notification notification = new Notification();
            notification.event = "PLAN_ENROLLMENT";
            notification.eventType = "Notification";
            attributes.put("event", notification.event);
            attributes.put("eventDescription", "Member shows no interest to enroll for plan:" + this.plan.name);
            attributes.put("eventType", notification.eventType);

            attributes.put("planId", String.valueOf(this.plan.id));
            attributes.put("planName", this.plan.name);
            attributes.put("eventGroupType", "Consolidated");

            filters.add(new EventFilter("GOAL_ID", "0"));
            filters.add(new EventFilter("CAMPAIGN_ID", "0"));
            filters.add(new EventFilter("PLAN_ID", String.valueOf(this.plan.id)));
            filters.add(new EventFilter("PLAN_NAME", this.plan.name));
            filters.add(new EventFilter("COVERAGE_LEVEL", this.selectedCoverageLevel));
            WPUtil.publishEventToPubSub(this, protocolPreferences, notification, attributes, filters);
            finish();
        } catch (Exception e) {
            WPUtil.showToast(this, "Operation failed, try later.");
        }
    }

    /**
     * Opens the benefits screen after a successful enrollment; this activity stays on the back
     * stack.
     */
    void gotToMyCoveragePage() {
        Intent intent = new Intent(this, WPBenefitsActivity_.class);
        startActivity(intent);
    }

    /**
     * Opens find care without plan data, unlike isItCovered.
     */
    void gotToFindCare() {
        Intent intent = new Intent(getApplicationContext(), WPFindCareActivity_.class);
        startActivity(intent);
    }
}
