/*
 * Holds the per-frequency employee and employer totals and the list of funding groups that
 * FundingGroupsView.bind renders as a summary.
 */
package com.bellevio.modules.benefits;

import java.util.List;

public class FundingAggregate {
    public Double totalEmployeeCostPerFrequency = 0.0;
    public Double totalEmployerCostPerFrequency = 0.0;
    public Integer numberOfPremiumPayment;
    public boolean isConfigured;
    public List<FundingGroup> fundings;
    public boolean showNumberOfPremium;
}
