/*
 * Renders a payroll funding summary. The header shows the frequency, optionally with the premium
 * payment count, and the employee total per frequency. Below it, one inflated row per funding
 * group whose employee contribution is configured shows the group name and amount. The annotated
 * fields are filled by the FundingGroupsView_ subclass after its layout is inflated, so bind may
 * only be called on an instance obtained from FundingGroupsView_.build.
 */
package com.bellevio.modules.benefits;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.view_funding_groups)
public class FundingGroupsView extends LinearLayout {
    Context mContext;

    @Pref
    public BelleVioPreferences_ protocolPreferences;

    @ViewById
    LinearLayout loFundingGroupsWrapper;

    @ViewById
    TextView tvFrequency;
    @ViewById
    TextView tvTotalAmount;

    LayoutInflater inflater;


    public FundingGroupsView(Context context) {
        super(context);
        this.mContext = context;

        // The inflater is taken once from the constructor's context and reused for every group row
        // that bind adds.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void bind(String frequency, FundingAggregate fundingGroupAggregate) {
        tvFrequency.setText(frequency);
        // The count is appended only when both the flag is set and a count exists; for example
        // Monthly with 24 gives "Monthly (24 times)".
        if(fundingGroupAggregate.showNumberOfPremium && fundingGroupAggregate.numberOfPremiumPayment!=null) {
            tvFrequency.setText(String.format("%s (%s times)", frequency, fundingGroupAggregate.numberOfPremiumPayment));
        }
        // Amounts are the currency symbol joined to Double.toString, so 100.0 shows as the symbol
        // followed by "100.0", with no rounding or grouping.
        tvTotalAmount.setText(WPUtil.getCurrencySymbol(mContext) + fundingGroupAggregate.totalEmployeeCostPerFrequency);
        // fundings and each group's contributionData must be non-null here, because both are
        // dereferenced without a check. Rows are appended to whatever the wrapper already holds.
        for(FundingGroup fundingGroup: fundingGroupAggregate.fundings) {
            if(fundingGroup.contributionData.employee != null && fundingGroup.contributionData.employee.isConfigured) {
                View view = inflater.inflate(R.layout.view_funding_group, null);
                TextView tvContributionName = (TextView) view.findViewById(R.id.tvContributionName);
                TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
                tvContributionName.setText(fundingGroup.name);
                tvAmount.setText(WPUtil.getCurrencySymbol(mContext) + fundingGroup.contributionData.employee.totalAmount);
                loFundingGroupsWrapper.addView(view);
            }
        }
    }
}
