/*
 * Holds one member's plan enrollment: plan and coverage, dates kept as strings, covered members,
 * linked messages and concerns, contributions, and the member, employer and total costs.
 */
package com.bellevio.modules.model;

import com.bellevio.model.ProviderCostBreakup;
import com.bellevio.model.SubscriptionFundingContribution;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("serial")
public class EnrollmentForm implements Serializable {
	public Long coverageId;
	public Long organizationId;
	public Long planId;
	public String planName;
	public String coverageLevel;
	public String enrollmentEndDate;
	public String enrollmentStartDate;
	public String memeberPolicyNumber;
	public List<ProviderCostBreakup> providerBreakups;
	public double memberCost;
	public String assignmentDate;
	public String startDate;
	public String endDate;
	public Long memberId;
	public String createdDate;
	public Long createdBy;
	public Long modifiedBy;
	public String modifiedDate;
	/**
	 * These sets start empty so callers can add to them directly; employeeProvidedContributionIds
	 * is left null.
	 */
	public Set<Long> coveredMemberIds = new HashSet<Long>();
	public Set<Long> messageIds = new HashSet<Long>();
	public Set<Long> concernIds = new HashSet<Long>();
	/**
	 * EmployeeProvidedContribution overrides neither equals nor hashCode, so this set tells
	 * entries apart by identity and keeps two objects whose fields are equal.
	 */
	public Set<EmployeeProvidedContribution> employeeProvidedContributions = new HashSet<EmployeeProvidedContribution>();
	public double employerCost;
	public List<SubscriptionFundingContribution> fundingContributions;
	public double totalCost;
	public Integer numberOfPremiumPayment;
	public String frequency;
	public String episode;
	public String eventType;
	public String enrollmentStatus;
	public Set<Long> employeeProvidedContributionIds;
	public String event;

}
