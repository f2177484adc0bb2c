/*
 * Describes one contribution toward a subscription's funding: its method, value or amount, tier,
 * frequency and coverage level, and the funding, assessment template and risk category it relates
 * to.
 */
package com.bellevio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionFundingContribution implements Serializable {

    public Long id;
    public Long contributionId;
    public Long groupId;
    public String contributionType;
    public String basedOn;
    /**
     * Both tier and contributionTier are held; nothing here relates one to the other.
     */
    public Integer tier;
    public String description;
    public String contributionMethod;
    public Double value;
    public String type;
    public Long fundingId;
    public String contributionBasedOn;
    public String assessmentTemplateName;
    public String riskCategoryName;
    public String fundingName;
    public String fundingType;
    public String fundingFrequency;
    public String coverageLevel;
    public Double amount;
    public Integer numberOfPremiumPayment;
    public Integer contributionTier;
}
