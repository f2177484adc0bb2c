/*
 * Flat record of one billing claim: admission and statement dates, status and disposition,
 * patient, subscriber and provider identifiers, plan and group data, its service lines, and the
 * money totals.
 */
package com.bellevio.model;

import com.bellevio.modules.tasks.data.Location;

import java.util.List;

public class Claim {

    public String claimId;
    public String dispositionStatus;
    public String dispositionDescription;
    public String admittingDiagnosis;
    public String admissionDate;
    public String admissionSource;
    public String claimDate;
    public String statementStartDate;
    public String statementEndDate;
    public String statusCategory;
    public String statusCategoryCode;
    public String statusDescription;
    public String claimType;
    public String medicalRecordNumber;
    public String membershipId;
    public Long orderId;
    public Long organizationId;
    public String patientName;
    public String patientDateOfBirth;
    public String patientGender;
    public Long patientId;
    public String attendingProvider;
    /**
     * attendingProviderId and subscriberId are primitive longs, so they read 0 when unset, while
     * the other ids here are Long and read null.
     */
    public long attendingProviderId;
    public List<Location> attendingProviderLocations;
    public Long billingProviderId;
    public Long renderingProviderId;
    public String onsetDate;
    public String patientStatus;
    public String payee;
    public String priority;
    public Boolean readmission;
    public String subscriberGender;
    public String subscriberName;
    public List<ServiceBilling> serviceLines;
    public List<String> preAuthorizationNumbers;
    public Boolean hasPatientSignatureOnFile;
    public Long caseBillingId;
    public String groupName;
    public String groupNumber;
    public String relationship;
    public Long planId;
    public long subscriberId;
    public String planName;
    /**
     * The seven amount fields here and adjustedAmount below start at zero rather than null, so
     * they can be summed or shown before any value is set.
     */
    public Double patientPaidAmount = 0d;
    public Double patientOwedAmount = 0d;
    public Double sponsorPaidAmount = 0d;
    public Double totalPayableAmount = 0d;
    public Double totalChargeAmount = 0d;
    public Double totalBilledAmount = 0d;
    public String billingProvider;
    public Double adjustedAmount = 0d;
    public String facilityType;
}
