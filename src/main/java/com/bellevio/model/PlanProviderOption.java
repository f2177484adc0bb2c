/*
 * Jackson-mapped option pairing a benefit plan with a provider cost breakup, funding aggregates
 * keyed by frequency, an episode and a coverage level.
 */
package com.bellevio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.bellevio.modules.benefits.FundingAggregate;
import com.bellevio.modules.tasks.data.BenefitPlan;

import java.io.Serializable;
import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlanProviderOption implements Serializable {
    public BenefitPlan   plan;
    public ProviderCostBreakup   providerCostBreakup;
    public HashMap<String, FundingAggregate> fundingGroupsByFrequency;
    public String episode;
    public String coverageLevel;
    /**
     * Sets only the cost breakup; the no-argument constructor below is what Jackson needs to build
     * instances.
     */
    public PlanProviderOption(ProviderCostBreakup providerCostBreakup) {
        this.providerCostBreakup = providerCostBreakup;
    }
    public PlanProviderOption() {
    }
}
