package com.bellevio.modules.model;

import com.bellevio.model.ProviderCostBreakup;
import com.bellevio.model.SubscriptionFundingContribution;

import java.util.List;

/**
 * Bundles the inputs and computed totals for an enrollment: organization, plan, member, coverage
 * level, dates as text, funding contributions and provider cost breakups. Unlike its neighbours,
 * it is not Serializable.
 */
public class EnrollmentCriteria {
	public Long organizationId;
	public Long planId;
	public Long memberId;
	public String coverageLevel;
	public String endDate;
    public String episode;
	public Double computedValue;
	public List<SubscriptionFundingContribution> fundingContributions;
	public List<ProviderCostBreakup> providerCostBreakups;
	public Double totalEmployerCost;
	public Double totalMemberCost;
	public String startDate;
	public Integer numberOfPremiumPayment;
}
