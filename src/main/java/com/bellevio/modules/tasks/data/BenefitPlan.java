/*
 * Describes one benefit plan as a Jackson-mapped bag of public fields: scalar plan terms, boolean
 * switches, id references to related records, and lists of nested documents, fundings, coverages
 * and included services. Unknown JSON keys are ignored, and each known key is matched to a public
 * field by its exact name.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.bellevio.model.BundledServiceDefinition;
import com.bellevio.model.Funding;
import com.bellevio.model.PlanCoverage;
import com.bellevio.model.WPError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BenefitPlan implements Serializable {
    public long id;
    public String name;
    public String type;
    public String status;
    public String category;
    public String description;
    public String briefSummary;
    public String enrollmentStartDate;
    public String enrollmentEndDate;
    public String enrollmentEffectiveDate;
    public String periodFrom;
    public String periodTo;
    public String policyYear;
    public String policyNumber;
    public String policyType;
    public String paymentMethod;
    public String paymentType;
    public String contributionType;
    public String contributionPeriod;
    public String reimbursementMode;
    public Double relevantCost;
    public Double totalCost;
    public String createdDate;
    /**
     * Wrapper Long ids such as approvedBy stay null when absent, whereas the primitive id defaults
     * to 0.
     */
    public Long approvedBy;

    public String carrier;
    public String broker;
    public String groupName;
    public String groupDescription;
    /**
     * Jackson takes the JSON key from the public field name as written, so this field reads the
     * key HPID in upper case.
     */
    public String HPID;
    public String faq;
    public Double specificStopLoss;
    public String stopLossCarrier;
    public String tpa;
    public String contacts;
    public String planGroupNumber;
    public String sumAssured;
    public Double aggregateStopLoss;


    public Long createdBy;
    public Long modifiedBy;
    public String lastModifiedDate;
    /**
     * The is-prefixed and show flags are primitive booleans, so a plan whose JSON omits one reads
     * it as false, never null.
     */
    public boolean isHDHP;
    public boolean isPaymentAccount;
    public Long groupId;
    public Long parentPlanId;
    public Long categoryId;
    public boolean isMinimumValueCoverage;
    public boolean isMinimumEssentialCoverage;
    public boolean isEnrollmentRequired;
    public boolean isReimbursementAllowed;
    public boolean isRolloverAllowed;
    public boolean isAgreementRequired;
    public boolean isApprovalRequired;
    public boolean isReceiptRequired;
    public boolean isExtendableUnderCOBRA;
    public boolean isPortable;
    public boolean isPublic;
    public boolean showInOpenEnrollment;
    public Long fundingId;
    public String groupType;
    public String categoryName;
    public Long categoryImageId;
    public Integer categoryPriority;

    public List<String> episodeCodes;
    public List<String> episodes;
    public List<Long> providerIds;
    public List<Long> coverageIds;
    public List<Long> imageIds;
    public List<URL> links;

    public List<Document> benefitDocuments;
    public List<Document> enrollForms;
    public List<Document> claimForms;

    /**
     * These three lists start empty, so a plan whose JSON lacks them can still be iterated without
     * a null check, unless the JSON sets them to null; the other lists stay null when their keys
     * are absent.
     */
    public List<Funding> fundings = new ArrayList<>();
    public List<PlanCoverage> coverages = new ArrayList<>();
    public List<BundledServiceDefinition> includedServices = new ArrayList<>();
    public List<WPError> errors;
}
