/*
 * Extends BenefitPlan with one member's enrollment in it: who subscribed, which organization and
 * department, funding contributions, dates, covered members, cost split, coverage and the
 * remaining deductible and out-of-pocket amounts.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.bellevio.model.Coverage;
import com.bellevio.model.PlanCoverage;
import com.bellevio.model.ProviderCostBreakup;
import com.bellevio.model.SubscriptionFundingContribution;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Subscription extends BenefitPlan implements Serializable {

	public long userId;
	
	public long organizationId;
	
	public long departmentId;
	
	public String userName;
	
	public String userEmail;
	
	/**
	 * A User carries planSubscriptions of type Subscription, so a subscriber whose list holds this
	 * same object forms a cycle that JSON serialization follows without end.
	 */
	public User subscriber;
	
	public String fundingFrequency;
		
	/**
	 * The three initialized lists, fundingContributions, coveredMembers and providerBreakups, are
	 * empty when absent from the JSON, while coveredMemberIds and copyOfAgreement stay null.
	 */
	public List<SubscriptionFundingContribution> fundingContributions = new ArrayList<>();
	
	public String enrollmentStatus;
	
	public String startDate;
	
	public String endDate;
	
	public String terminationDate;
	
	public Long subscriberCount;
	
	public boolean isMasterPlan;
	
	public List<User> coveredMembers = new ArrayList<>();
	
	public String coverageLevel;
	
	public List<Long> coveredMemberIds;
	
	public String agreementStatus;
	
	public long planCategoryId;
	
    public List<ProviderCostBreakup> providerBreakups= new ArrayList<>();
    
    public Double memberCost;
    
    public Double employerCost;
    
    public String agreementDate;
    
    public String enrollmentDate;

    public String assignmentDate;
    
	public String planName;
	
	public long planId;
	
	public PlanCoverage coverage;
	
	public Coverage serviceCoverage;
	
	/**
	 * Boxed amounts stay null when not sent, which keeps "unknown" apart from a remaining balance
	 * of 0.
	 */
	public Double remainingIndividualDeductible;
	
	public Double remainingFamilyDeductible;
	
	public Double remainingIndividualOutOfPocket;
	
	public Double remainingFamilyOutOfPocket;
	
	public List<Document> copyOfAgreement;
    
	
	public String comment;
	
	
	public String userDeparment;

	public long userDepartmentId;

	public long userOrganizationId;

	public Set<Long>  messages;

	public Long coverageId;
}
