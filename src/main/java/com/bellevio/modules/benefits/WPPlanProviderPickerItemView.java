/*
 * Shows one provider option card for a benefit plan, with its funding contributions. bind chooses
 * the path: for bundled or episodic plans it fills the provider name, picture and location from
 * the option's cost breakup, then reuses the funding groups already on the option or fetches them;
 * for other plans it hides the provider details and always fetches. The fetch POSTs enrollment
 * criteria, and the JSON array reply is regrouped by funding name and then by frequency into
 * FundingAggregate objects stored back on the option. renderContributions turns these into one
 * FundingGroupsView per configured frequency. currentPlan, refZipCode and refDistance must be set
 * before bind, and the button passes the option and plan on to the enrollment screen.
 */
package com.bellevio.modules.benefits;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.model.PlanProviderOption;
import com.bellevio.model.ProviderCostBreakup;
import com.bellevio.model.SubscriptionFundingContribution;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.model.EnrollmentCriteria;
import com.bellevio.modules.tasks.data.BenefitPlan;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.util.WPUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EViewGroup(R.layout.view_plan_provider_picker_item)
public class WPPlanProviderPickerItemView extends LinearLayout {

    /**
     * When true, bind hides the choose-provider wrapper on the bundled or episodic path.
     */
    public boolean showEmployerContribution = false;
    public Double refDistance;
    public Integer refZipCode;

    public BenefitPlan currentPlan;
    /**
     * These views are filled in by the subclass once the layout is inflated, so they are null
     * until then and bind must run after build.
     */
    @ViewById
    ImageView imgvLocation, imgvUserPic;
    @ViewById
    LinearLayout lloChooseProviderWrapper, lloProviderDetailsWrapper, lloFundingContributionDetailsWrapper, loSettingWrapper, loLocationWrapper;
    @ViewById
    TextView tvLocation, tvSetting, tvDistance, tvProviderName, tvNoFundingContributionMessage;
    @ViewById
    Button btnSelectProvider;
    @ViewById
    ProgressBar pbLoading;

    /**
     * Stays null on the non-bundled path, and getEnrollmentCritrieaJSONString,
     * groupContributionsByFrequency and selectProvider each check it to choose their branch.
     */
    ProviderCostBreakup providerCostBreakup;

    Context mContext;
    private PlanProviderOption planProviderOption;

    public WPPlanProviderPickerItemView(Context context) {
        super(context);
        mContext = context;
    }

    public void bind(PlanProviderOption ppo) {
        this.planProviderOption = ppo;
        // Any runtime failure during bind, such as a null option or breakup, is printed and the
        // card is left partly filled.
        try {

            if (WPUtil.isBundledOrEpisodicPlan(currentPlan)) {

                providerCostBreakup = ppo.providerCostBreakup;

                tvProviderName.setText(providerCostBreakup.providerName);

                if (showEmployerContribution)
                    lloChooseProviderWrapper.setVisibility(View.GONE);

                // A null or non-positive image id keeps the layout's own picture; otherwise the
                // loader shows default_user both while loading and if the download fails.
                if (providerCostBreakup.providerImageId != null && providerCostBreakup.providerImageId > 0) {
                    VolleyHelper.init(mContext.getApplicationContext());
                    ImageLoader mImageLoader = VolleyHelper.getImageLoader();
                    String imageUrl = "https://api.example//resources/images/" + providerCostBreakup.providerImageId;
                    mImageLoader.get(imageUrl,
                            ImageLoader.getImageListener(imgvUserPic, R.drawable.default_user, R.drawable.default_user));
                }


                if (providerCostBreakup.providerLocation != null) {

                    setLocationFields();
                }


                // A null or empty map means no groups are cached on the option yet, so they are
                // requested. A non-empty map, for example one left on the same option object by an
                // earlier fetch, is drawn directly with no network call.
                if (planProviderOption.fundingGroupsByFrequency == null || planProviderOption.fundingGroupsByFrequency.keySet().size() <= 0) {
                    fetchFundingContributions();
                } else {
                    renderContributions();
                }

            } else {
                // providerCostBreakup stays null here, so the request criteria take the coverage
                // level from the option itself.
                lloProviderDetailsWrapper.setVisibility(View.GONE);
                fetchFundingContributions();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only called when providerLocation is non-null. The setting row appears only for a non-blank
     * setting. The distance is shown as the number followed by the unit, so 2.5 gives "2.5 MILES".
     * The location text is styled as a link that WPUtil makes clickable.
     */
    private void setLocationFields() {
        if (StringUtils.isNoneBlank(providerCostBreakup.providerLocation.setting)) {
            loSettingWrapper.setVisibility(View.VISIBLE);
            tvSetting.setText(providerCostBreakup.providerLocation.setting);
        }

        if (providerCostBreakup.distanceInMiles != null) {
            tvDistance.setText(providerCostBreakup.distanceInMiles + " MILES");
        }
        tvLocation.setText(WPUtil.getLocationString(providerCostBreakup.providerLocation, false));
        tvLocation.setVisibility(View.VISIBLE);
        tvLocation.setTextColor(this.getResources().getColor(R.color.linkColor));
        WPUtil.bindLocationClick(mContext, tvLocation);
        loLocationWrapper.setVisibility(View.VISIBLE);
        imgvLocation.setVisibility(View.VISIBLE);
    }

    private void fetchFundingContributions() {
        // The path is appended directly to the base address through the %s placeholder.
        String URL = String.format("%sresources/plans/groupContributions", "https://api.example/");
        String enrollmentCriteriaJSONString = getEnrollmentCritrieaJSONString();

        try {
            // new JSONObject throws JSONException if the criteria string is not a JSON object; the
            // catch below then prints it and no request is queued.
            JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, URL, new JSONObject(enrollmentCriteriaJSONString), new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response) {
                    // The spinner is hidden before parsing, so it goes away whether or not any
                    // contributions come back.
                    pbLoading.setVisibility(View.GONE);
                    readFundingContributions(response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // On error a log line is written and the card shows a load failure message.
                    pbLoading.setVisibility(View.GONE);
                    System.out.println("ERROR:" + error.getMessage());
                    tvNoFundingContributionMessage.setText("Unable to load contributions. Please try again later.");
                    tvNoFundingContributionMessage.setVisibility(View.VISIBLE);

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every attempt sends a JSON content type and the auth token held by the
                    // application object, read each time the headers are built.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=utf-8");

                    params.put("auth-token", WPApplication.get().authToken);

                    return params;
                }

            };

            // With Volley's DefaultRetryPolicy this means a 10000 ms first timeout and up to two
            // retries, each timeout growing by itself times 2.0: 10000, then 30000, then 90000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0F));

            // The helper is initialised before its queue is fetched.
            VolleyHelper.init(mContext);

            VolleyHelper.getRequestQueue().add(request);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Builds the request body. Organization and member come from the application object, and the
     * plan comes from currentPlan, which must be non-null. With a cost breakup the body also
     * carries its coverage level, its episode and a one-element list holding the breakup itself;
     * without one, only the option's coverage level is sent.
     */
    private String getEnrollmentCritrieaJSONString() {

        EnrollmentCriteria critrieaObject = new EnrollmentCriteria();
        critrieaObject.organizationId = WPApplication.get().memberOrgId;
        critrieaObject.planId = currentPlan.id;
        critrieaObject.memberId = WPApplication.get().patientId;
        if (providerCostBreakup != null) {
            critrieaObject.coverageLevel = providerCostBreakup.coverageLevel;
            critrieaObject.episode = providerCostBreakup.episode;
            critrieaObject.providerCostBreakups = Arrays.asList(providerCostBreakup);
        } else {
            critrieaObject.coverageLevel = planProviderOption.coverageLevel;

        }
        return WPUtil.getJSONString(critrieaObject);
    }

    private void readFundingContributions(JSONArray response) {
        // A null reply is ignored and the card keeps its current content.
        if (response != null) {
            try {
                List<SubscriptionFundingContribution> fundingContributions = new Gson().fromJson(response.toString(), new TypeToken<List<SubscriptionFundingContribution>>() {
                }.getType());

                if (CollectionUtils.isNotEmpty(fundingContributions)) {
                    tvNoFundingContributionMessage.setVisibility(View.GONE);
                    for (SubscriptionFundingContribution fundingContribution : fundingContributions) {

                        // The raw reply fields are copied into the contribution-prefixed fields,
                        // and value into amount, so later readers of these objects find them under
                        // those names.
                        fundingContribution.contributionType = fundingContribution.type;
                        fundingContribution.contributionBasedOn = fundingContribution.basedOn;
                        fundingContribution.contributionTier = fundingContribution.tier;
                        fundingContribution.contributionId = fundingContribution.id;
                        fundingContribution.amount = fundingContribution.value;

                    }

                    groupContributionsByFrequency(fundingContributions);

                    renderContributions();

                } else {
                    // no funding contribution
                    tvNoFundingContributionMessage.setVisibility(View.VISIBLE);
                    // An empty list shows the no-contribution message and relabels the button to
                    // offer a coverage level change.
                    btnSelectProvider.setText("Change Coverage Level");
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }

    /**
     * Only reached once planProviderOption.fundingGroupsByFrequency is set, either already at bind
     * or by groupContributionsByFrequency just before. Frequencies whose aggregate is not
     * configured get no view; each configured one appends a FundingGroupsView to the wrapper.
     */
    private void renderContributions() {
        pbLoading.setVisibility(View.GONE);
        for (String frequency : planProviderOption.fundingGroupsByFrequency.keySet()) {
            FundingAggregate fundingGroups = planProviderOption.fundingGroupsByFrequency.get(frequency);

            if (fundingGroups.isConfigured) {
                FundingGroupsView fundingGroupView = FundingGroupsView_.build(mContext);
                fundingGroupView.bind(frequency, fundingGroups);
                lloFundingContributionDetailsWrapper.addView(fundingGroupView);
            }

        }
    }

    /**
     * Works in two passes. First, contributions are bucketed by fundingName, and each bucket
     * becomes one FundingGroup filed under the frequency of its first contribution. Then each
     * frequency's groups are summed into a FundingAggregate. Example: A (name "X", "Monthly",
     * Employee method, value 10) and B ("X", "Monthly", Employer method, 20) form one group with
     * employee 10, employer 20 and total 30. The "Monthly" aggregate then has employee total 10
     * and employer total 20, is configured, and shows the premium count because 10 > 0.
     */
    private void groupContributionsByFrequency(List<SubscriptionFundingContribution> fundingContributions) {

        HashMap<String, FundingAggregate> fundingGroupsByFrequency = new HashMap<>();
        HashMap<String, BigDecimal> employeeCostByFrequency = new HashMap<>();
        List<SubscriptionFundingContribution> allFundingContributions = new ArrayList<>();
        boolean isEmployeeConfigured = false;
        Double totalEmployeeCost = 0D;
        Double totalEmployerCost = 0D;
        Double totalCost = 0D;
        HashMap<String, List<FundingGroup>> frequencyGroups = new HashMap<>();

        HashMap<String, List<SubscriptionFundingContribution>> contributionGroupsByFundingName = new HashMap<>();
        HashMap<String, List<SubscriptionFundingContribution>> contributionGroupsByFrequency = new HashMap<>();

        // A HashMap accepts a null key, so contributions without a funding name are grouped
        // together under it.
        for (SubscriptionFundingContribution sfc : fundingContributions) {
            List<SubscriptionFundingContribution> sfcList = new ArrayList<>();
            if (contributionGroupsByFundingName.containsKey(sfc.fundingName)) {
                sfcList = contributionGroupsByFundingName.get(sfc.fundingName);
            }

            sfcList.add(sfc);
            contributionGroupsByFundingName.put(sfc.fundingName, sfcList);
        }

        for (String fundingName : contributionGroupsByFundingName.keySet()) {

            List<SubscriptionFundingContribution> contributionArray = contributionGroupsByFundingName.get(fundingName);

            // Create a funding group

            SubscriptionFundingContribution firstContribution = contributionArray.get(0);

            // Add employer and employee Contribution amount of each
            // subscription with the same funding name

            FundingContributionAggregate fundingContributionAggregate = getAggregateContribution(contributionArray);

            allFundingContributions.addAll(fundingContributionAggregate.latestContributions);

            FundingGroup fundingGroup = new FundingGroup();
            fundingGroup.id = firstContribution.fundingId;
            fundingGroup.name = firstContribution.fundingName;
            fundingGroup.frequency = firstContribution.fundingFrequency;
            fundingGroup.numberOfPremiumPayment = firstContribution.numberOfPremiumPayment;
            fundingGroup.contributionData = fundingContributionAggregate;
            // A group counts as configured only if it has at least one Employee-method
            // contribution, so employer-only groups are not drawn by renderContributions.
            fundingGroup.isConfigured = fundingContributionAggregate.employee.isConfigured;
            // This replaces the value set above with the aggregate's, which is the last non-null
            // count among the group's contributions, or null if none has one.
            fundingGroup.numberOfPremiumPayment = fundingContributionAggregate.numberOfPremiumPayment;

            List<FundingGroup> fundingGroupsList = new ArrayList<>();
            if (frequencyGroups.containsKey(firstContribution.fundingFrequency)) {
                fundingGroupsList = frequencyGroups.get(firstContribution.fundingFrequency);
            }
            fundingGroupsList.add(fundingGroup);
            frequencyGroups.put(firstContribution.fundingFrequency, fundingGroupsList);
            totalEmployeeCost += fundingGroup.contributionData.totalEmployeeCost;
            totalEmployerCost += fundingGroup.contributionData.totalEmployerCost;
            totalCost += fundingGroup.contributionData.totalCost;

        }

        for (String frequency : frequencyGroups.keySet()) {

            List<FundingGroup> fundingGroupsPerFrequency = frequencyGroups.get(frequency);
            Double totalEmployeeCostPerFrequency = 0D;
            Double totalEmployerCostPerFrequency = 0D;
            Integer numberOfPremiumPayment = null;

            boolean isConfigured = false;
            for (FundingGroup funding : fundingGroupsPerFrequency) {
                // Acts as a running OR: once any group in this frequency is configured, the
                // aggregate is configured.
                if (isConfigured || funding.isConfigured) {
                    isConfigured = true;
                } else {
                    isConfigured = false;
                }

                // The first group in list order with a non-null payment count supplies the
                // frequency's count.
                if (numberOfPremiumPayment == null && funding.numberOfPremiumPayment != null) {
                    numberOfPremiumPayment = funding.numberOfPremiumPayment;
                }

                totalEmployeeCostPerFrequency += funding.contributionData.totalEmployeeCost;
                totalEmployerCostPerFrequency += funding.contributionData.totalEmployerCost;
            }
            if (isEmployeeConfigured || isConfigured) {
                isEmployeeConfigured = true;
            } else {
                isEmployeeConfigured = false;
            }

            FundingAggregate fundingAggregate = new FundingAggregate();
            fundingAggregate.fundings = fundingGroupsPerFrequency;
            fundingAggregate.isConfigured = isConfigured;
            // The premium count is shown only when the employee side of this frequency costs more
            // than zero.
            fundingAggregate.showNumberOfPremium = totalEmployeeCostPerFrequency > 0;
            fundingAggregate.numberOfPremiumPayment = numberOfPremiumPayment;
            fundingAggregate.totalEmployeeCostPerFrequency = totalEmployeeCostPerFrequency;
            fundingAggregate.totalEmployerCostPerFrequency = totalEmployerCostPerFrequency;
            fundingGroupsByFrequency.put(frequency, fundingAggregate);
            // The same map instance goes onto both objects. It is reassigned on every frequency,
            // so after the loop both hold the full map.
            if (providerCostBreakup != null)
                providerCostBreakup.fundingGroupsByFrequency = fundingGroupsByFrequency;

            planProviderOption.fundingGroupsByFrequency = fundingGroupsByFrequency;
        }

    }

    /**
     * Splits one funding's contributions by method: a contributionMethod containing "Employee"
     * (case-sensitive) adds to the employee side, and anything else adds to the employer side. A
     * side is marked configured even when its values are null, since nulls are only skipped in the
     * sum. The total is taken from the unrounded sums before each figure is rounded with
     * WPUtil.roundTo2Decimals. latestContributions keeps the list that was passed in.
     */
    private FundingContributionAggregate getAggregateContribution(
            List<SubscriptionFundingContribution> contributionArray) {
        FundingContributionAggregate contributionData = new FundingContributionAggregate();

        for (SubscriptionFundingContribution contribution : contributionArray) {

            // Later non-null counts overwrite earlier ones, so the last one in the list wins.
            if (contribution.numberOfPremiumPayment != null) {
                contributionData.numberOfPremiumPayment = contribution.numberOfPremiumPayment;
            }
            if (contribution.contributionMethod.contains("Employee")) {
                if (contribution.value != null)
                    contributionData.employee.totalAmount += contribution.value;
                contributionData.employee.frequency = contribution.fundingFrequency;
                contributionData.employee.isConfigured = true;
            } else {
                if (contribution.value != null)
                    contributionData.employer.totalAmount += contribution.value;
                contributionData.employer.frequency = contribution.fundingFrequency;
                contributionData.employer.isConfigured = true;
            }
        }

        contributionData.latestContributions = contributionArray;

        contributionData.totalCost = contributionData.employee.totalAmount + contributionData.employer.totalAmount;
        contributionData.totalCost = WPUtil.roundTo2Decimals(contributionData.totalCost);
        contributionData.totalEmployeeCost = WPUtil.roundTo2Decimals(contributionData.employee.totalAmount);
        contributionData.totalEmployerCost = WPUtil.roundTo2Decimals(contributionData.employer.totalAmount);
        contributionData.employer.totalAmount = WPUtil.roundTo2Decimals(contributionData.employer.totalAmount);
        contributionData.employee.totalAmount = WPUtil.roundTo2Decimals(contributionData.employee.totalAmount);

        return contributionData;
    }

    @Click(R.id.btnSelectProvider)
    void selectProvider() {

        // coverageLevel and episode are added only when a breakup exists and the value is
        // non-blank. refZipCode and refDistance go in as boxed extras and may be null. The
        // activity is started from mContext, which the fragment supplies as its activity.
        Intent intent = new Intent(mContext, WPPlanEnrollmentActivity_.class);
        intent.putExtra("planProviderOptionJsonStr", WPUtil.getJSONString(planProviderOption));
        String planJsonStr = WPUtil.getJSONString(currentPlan);
        intent.putExtra("planJsonStr", planJsonStr);
        intent.putExtra("refZipCode", refZipCode);
        intent.putExtra("refDistance", refDistance);
        if (providerCostBreakup != null && StringUtils.isNoneBlank(providerCostBreakup.coverageLevel))
            intent.putExtra("coverageLevel", providerCostBreakup.coverageLevel);
        if (providerCostBreakup != null && StringUtils.isNoneBlank(providerCostBreakup.episode))
            intent.putExtra("episode", providerCostBreakup.episode);

        intent.putExtra("planId", currentPlan.id);

        mContext.startActivity(intent);

    }

}
