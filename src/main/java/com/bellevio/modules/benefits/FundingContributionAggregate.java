/*
 * Collects one funding group's latest contributions and the employee and employer breakdowns, with
 * overall totals that default to 0.0. FundingGroupsView reads employee.isConfigured and
 * employee.totalAmount from it to decide whether, and with what amount, a group gets a row.
 */
package com.bellevio.modules.benefits;

import com.bellevio.model.SubscriptionFundingContribution;

import java.util.List;

class FundingContributionAggregate {

    public List<SubscriptionFundingContribution> latestContributions;
    public ContributionDetail employee;
    public ContributionDetail employer;

    public Double totalCost = 0.0;
    public Double totalEmployeeCost = 0.0;
    public Double totalEmployerCost = 0.0;

    /*
    * For specifying 'Number of Premium Payment' for a payroll deduction
    * */
    public Integer numberOfPremiumPayment;

    /**
     * Both sides are created up front, so a fresh aggregate always has non-null employee and
     * employer details with Monthly frequency, a 0.0 total and isConfigured false.
     */
    public FundingContributionAggregate(){
        employee = new ContributionDetail();
        employer = new ContributionDetail();
    }

}
