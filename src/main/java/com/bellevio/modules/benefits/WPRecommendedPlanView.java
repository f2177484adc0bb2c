/*
 * Displays a recommended subscription card. bind fills the plan name and an HTML list of included
 * services. When the subscription carries a service coverage, it also fills the service name,
 * setting icon, member payment, vendor name and any reward points. It ends by labelling access as
 * through the plan or as cash pay. Taps on the content area open either the service details screen
 * or the benefit details screen, and tvSeeMore opens the services search pre-filtered to the
 * covered service. Both click handlers read the subscription stored by bind, so bind must have
 * received a non-null value first.
 */
package com.bellevio.modules.benefits;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.bellevio.R;
import com.bellevio.model.AmountDetail;
import com.bellevio.model.BundledServiceDefinition;
import com.bellevio.model.CareMatchGroupEnum;
import com.bellevio.model.CareMatchItem;
import com.bellevio.model.Coverage;
import com.bellevio.model.FilterItem;
import com.bellevio.model.SearchFilterContext;
import com.bellevio.model.StatusEnum;
import com.bellevio.modules.services.WPServiceDetailsActivity_;
import com.bellevio.modules.services.WPServicesActivity_;
import com.bellevio.modules.tasks.data.Service;
import com.bellevio.modules.tasks.data.Subscription;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.util.WPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@EViewGroup(R.layout.view_recommended_plan)
public class WPRecommendedPlanView extends LinearLayout
{
    Context mContext;
    ImageLoader mImageLoader;
    /**
     * Set by bind and read by both click handlers.
     */
    Subscription subscription;

    @ViewById
    ImageView imgvIcon;
    @ViewById
    TextView tvName, tvAccessThrough, tvIncludedServices, tvReward, tvPayment, tvCarrier;
    @ViewById
    LinearLayout loPlanWrapper, loPaymentWrapper, loRewardsWrapper;
    @ViewById
    RelativeLayout rloRewardsPrefixWrapper, rloRewardsSuffixWrapper;

    public WPRecommendedPlanView(Context context)
    {
        super(context);
        mContext = context;
        mImageLoader = VolleyHelper.getImageLoader();
    }

    public void bind (Subscription subscription)
    {
        try
        {
            this.subscription = subscription;
            if (subscription != null)
            {
                if (subscription.planName != null && !subscription.planName.isEmpty())
                {
                    tvName.setText(subscription.planName);
                }

                // Each included service is appended as "name <br/><strong>N unit(s)</strong>" with
                // no separator between entries. The covered service's wpName is appended after
                // them, and the whole string is rendered as HTML further down.
                StringBuilder servicesIncluded = new StringBuilder();
                if (CollectionUtils.isNotEmpty(subscription.includedServices))
                {
                    for (BundledServiceDefinition bsd : subscription.includedServices) {
                        servicesIncluded.append(bsd.name + " <br/><strong>" + bsd.quantity.intValue() + " unit(s)</strong>");
                    }
                }

                if (subscription.serviceCoverage != null) {
                    Service service  = subscription.serviceCoverage.service;
                    // The member's share is the Insured entry of the coverage's amount breakup
                    // structure, shown via String.valueOf, so 25.0 displays as "25.0".
                    Double memberPayment = subscription.serviceCoverage.patientAmountBreakupStructure.Insured;
                    WPUtil.getCurrencySymbol(mContext);

                    servicesIncluded.append(service.wpName);

                    // Without a setting the icon keeps whatever the layout provides.
                    if (service.wpSetting != null) {
                        imgvIcon.setImageResource(getMatchingDrawableIcon(service.wpSetting));
                    }
                    tvPayment.setText(String.valueOf(memberPayment));
                    loPaymentWrapper.setVisibility(View.VISIBLE);
                    checkForRewards(subscription.serviceCoverage);

                    // A non-blank vendor name replaces the plan name set earlier in tvName.
                    if (StringUtils.isNoneBlank(service.vendorName)) {
                        tvName.setText(service.vendorName);
                    }
                }

                tvIncludedServices.setText(Html.fromHtml(servicesIncluded.toString()));

                // A positive planId means the subscription belongs to a plan. Zero or negative is
                // treated as cash pay, which also makes the payment row visible even without
                // coverage.
                if (subscription.planId > 0L) {
                    tvAccessThrough.setText("Access through " + subscription.planName);
                } else {
                    tvAccessThrough.setText("Cash Pay");
                    loPaymentWrapper.setVisibility(View.VISIBLE);
                }

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the rewards row only when the coverage breakup has a "Reward Points" entry; the amount
     * goes into tvReward. The entry's resource picks the layout: "USD" in any letter case reveals
     * the prefix wrapper and returns, and anything else reveals the suffix wrapper.
     */
    private void checkForRewards(Coverage serviceCoverage)
    {
        if (serviceCoverage != null) {
            if (serviceCoverage.patientAmountBreakup != null && serviceCoverage.patientAmountBreakup.containsKey("Reward Points")) {
                loRewardsWrapper.setVisibility(View.VISIBLE);
                AmountDetail rewardOffered = serviceCoverage.patientAmountBreakup.get("Reward Points");
                tvReward.setText(String.valueOf(rewardOffered.amount));
                if (rewardOffered.resource.equalsIgnoreCase("USD"))
                {
                    rloRewardsPrefixWrapper.setVisibility(View.VISIBLE);
                    return;
                }
                rloRewardsSuffixWrapper.setVisibility(View.VISIBLE);
            }
        }
    }

    private int getMatchingDrawableIcon(String wpSetting) {
        // Lower-cases the setting and turns each whitespace character or hyphen into an
        // underscore, so "Walk-in Retail Health Clinic" becomes "walk_in_retail_health_clinic"; a
        // run of two spaces gives a double underscore and falls through to the default.
        wpSetting = wpSetting.toLowerCase().replaceAll("\\s|(-)","_");
        // Returned for any setting not matched by the switch cases.
        int drawabledId = R.drawable.default_setting;

        switch (wpSetting) {
            case "home":
            {
                // Each listed case looks up a drawable named exactly like the normalized setting
                // in the com.bellevio package; Resources.getIdentifier returns 0 when no such
                // drawable exists.
                drawabledId = getResources().getIdentifier(wpSetting, "drawable", "com.bellevio");
                break;
            }
            case "worksite_clinic":
            {
                drawabledId = getResources().getIdentifier(wpSetting, "drawable", "com.bellevio");
                break;
            }
            case "walk_in_retail_health_clinic":
            {
                drawabledId = getResources().getIdentifier(wpSetting, "drawable", "com.bellevio");
                break;
            }
            case "telehealth":
            {
                drawabledId = getResources().getIdentifier(wpSetting, "drawable", "com.bellevio");
                break;
            }
            case "digital_health":
            {
                drawabledId = getResources().getIdentifier(wpSetting, "drawable", "com.bellevio");
                break;
            }
        }
        return drawabledId;
    }

    @Click(R.id.loContentWrapper)
    void goToDetails()
    {
        Intent intent;
        // With coverage, only the service id travels, tagged with origin "reasonDetails"; without
        // it, the whole subscription is serialized for the benefit detail screen.
        if (subscription.serviceCoverage != null) {
            intent = new Intent(mContext, WPServiceDetailsActivity_.class);
            intent.putExtra("id", subscription.serviceCoverage.service.id);
            intent.putExtra("originActivity", "reasonDetails");
        } else {
            Gson gson = new Gson();
            String planJsonStr = gson.toJson(subscription);
            intent = new Intent(mContext, WPBenefitDetailActivity_.class);
            intent.putExtra("planJsonStr", planJsonStr);
        }
        mContext.startActivity(intent);
    }

    @Click(R.id.tvSeeMore)
    void seeMore()
    {
        // Does nothing when there is no service coverage.
        if (subscription.serviceCoverage != null)
        {
            Intent intent = new Intent(mContext, WPServicesActivity_.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The match is built from the service definition name and the definition id as a
            // string, in the SERVICE group.
            CareMatchItem match = new CareMatchItem(subscription.serviceCoverage.service.serviceDefinitionName, String.valueOf(subscription.serviceCoverage.service.wpServiceDefinitionId), CareMatchGroupEnum.SERVICE);
            SearchFilterContext searchFilterContext = new SearchFilterContext();
            searchFilterContext.filterGroup = CareMatchGroupEnum.SERVICE;
            // The setting is trimmed and added as a single SELECTED filter under "settings".
            if (StringUtils.isNoneBlank(subscription.serviceCoverage.service.wpSetting))
            {
                List<FilterItem> settingsFilters = new ArrayList<>();
                settingsFilters.add(new FilterItem("settings", subscription.serviceCoverage.service.wpSetting.trim(), StatusEnum.SELECTED));
                searchFilterContext.settings = settingsFilters;
            }
            // An id of zero or below adds no definition filter; a name is only added alongside a
            // positive id.
            if (subscription.serviceCoverage.service.wpServiceDefinitionId > 0)
            {
                searchFilterContext.serviceDefinitionIds = Arrays.asList(subscription.serviceCoverage.service.wpServiceDefinitionId);
                if (StringUtils.isNoneBlank(subscription.serviceCoverage.service.serviceDefinitionName)) {
                    searchFilterContext.serviceDefinitionNames = Arrays.asList(subscription.serviceCoverage.service.serviceDefinitionName);
                }
                // The match shares the same list instances as the filter context.
                match.serviceDefinitionIds = searchFilterContext.serviceDefinitionIds;
                match.serviceDefinitionNames = searchFilterContext.serviceDefinitionNames;
            }
            // The receiving screen reads the filter from the "searchFilterContextJSON" extra.
            String searchFilterContextJSONStr = new Gson().toJson(searchFilterContext);
            intent.putExtra("searchFilterContextJSON", searchFilterContextJSONStr);
            mContext.startActivity(intent);
        }
    }
}
