/*
 * Records one billed service line: the provider, specialist, patient and plan involved, the
 * billing, revenue and diagnosis codes, the amounts billed, paid and adjusted, and the claim
 * status and disposition.
 */
package com.bellevio.model;

import java.io.Serializable;
import java.util.List;

public class ServiceBilling implements Serializable {
	public Long id;
	public Long providerId;
	public String providerName;
	public Long carePlanId;
	public Long orderItemId;
	public Long caseId;
	public Long productId;
	public String productName;
	public String serviceName;
	public String serviceFacility;
	public String networkType;
	public Long serviceId;
	public Long serviceDefinitionId;
	/**
	 * Service and billing dates are held as strings, so their format is whatever the source
	 * supplies.
	 */
	public String serviceDate;
	public String billingDate;
	public String code;
	public String parentServiceCode;
	public String revenueCode;

	/**
	 * These flags are boxed Booleans, so each can be null as well as true or false.
	 */
	public Boolean clinicalEditsAppliled;
	public Boolean isBillable;
	public Boolean isCompliantWithPlan;
	public Boolean isCoveredInPlan;
	public Boolean isSplitBilling;
	public String codeType;
	public String codeModifier;
	public List<String> diagnosisCodes;
	public List<String> conditionCodes;
	public List<String> conditions;
	public String status;
	public String statusDescription;
	public String statusCategory;
	public String statusCategoryCode;
	public String providerControlNumber;
	public Double units; // Utilization Amount
	public Double rvu; // Relative Value Units
	/**
	 * Amounts are boxed Doubles and stay null until set.
	 */
	public Double billedAmount;
	public Double paymentAmount;
	public Double adjustedAmount;
	public Double adjustedUnits;
	public Long specialistId;
	public String specialistName;
	public Long patientId;
	public Long paymentCalculationId;
	public String patientName;
	public Long billedBy;
	public Long planProviderId;
	public String planProviderName;
	public Long planId;
	public String planName;
	public Double distanceFromService;
	/**
	 * Held as a String, like claimId, while most other ids here are Longs.
	 */
	public String serviceLocationId;
	public String claimId;
	public String comment;
	public String carePlanProviderName;
	public String taskName;
	public String billingItemType;
	public Coverage coverage;
	public Long taskResponseId;
	public Long taskId;
	public String dispositionStatus;
	public String dispositionStatusDescription;
	public String unitType;
	/**
	 * Average cost per RVU and per service are stored values; nothing in this class computes them.
	 */
	public Double averageCostPerRVU;
	public Double averageServiceCost;

}
