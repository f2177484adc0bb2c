/*
 * Describes one named funding group with its frequency, premium payment count and contribution
 * data.
 */
package com.bellevio.modules.benefits;

public class FundingGroup {
    public Long id;
    public String name;
    public String frequency;
    public FundingContributionAggregate contributionData;
    public Integer numberOfPremiumPayment;
    public boolean isConfigured;

}
