/*
 * Holds one provider's cost and tier details, built either from a Provider with an optional
 * NetworkTier or from a PlanProvider; Jackson ignores unknown JSON properties when reading it.
 */
package com.bellevio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.bellevio.modules.benefits.FundingAggregate;
import com.bellevio.modules.model.NetworkTier;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.PlanProvider;
import com.bellevio.modules.tasks.data.Provider;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.commons.collections4.CollectionUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProviderCostBreakup implements Serializable {

	/**
	 * Starts at 0 rather than null.
	 */
	public Long id = 0l;
	public Long providerId;
	public String providerName;
	public Long providerImageId;
	public Double avgSpendRiskAdjusted;
	public String episode;
	public Double avgEpisodeSpend;
	public Integer tier;
	public Long providerLocationId;
	public String providerLocationSetting;
	public Location providerLocation;
	public Double distanceInMiles;
	public Double relevantCost;
	public String coverageLevel;
	public HashMap<String,FundingAggregate> fundingGroupsByFrequency;

    /**
     * Either argument may be null; when both are given, the tier block runs second, so its
     * provider id, name and image id replace the ones taken from the provider.
     */
    public ProviderCostBreakup(Provider provider, NetworkTier networkTier) {
        if (provider != null) {
            this.providerId = provider.id;
            this.providerName = provider.name;
            if (CollectionUtils.isNotEmpty(provider.imageIds)) {
                // Uses whichever element the imageIds iterator returns first.
                this.providerImageId = provider.imageIds.iterator().next();
            }
        }
		if (networkTier != null) {
			this.providerId = networkTier.providerId;
			this.providerName = networkTier.provider;
			this.providerImageId = networkTier.providerImageId;
			this.tier = networkTier.tier;
			this.episode = networkTier.episode;
			this.avgEpisodeSpend = networkTier.avgSpend;
		}
    }

    /**
     * planProvider itself must not be null; if its provider is null, every field except id stays
     * unset, including relevantCost.
     */
    public ProviderCostBreakup(PlanProvider planProvider) {
        Provider provider = planProvider.provider;
        if (provider != null) {
            this.providerId = provider.id;
            this.providerName = provider.name;
            this.relevantCost = planProvider.bundledCost;
            if (CollectionUtils.isNotEmpty(provider.imageIds)) {
                this.providerImageId = provider.imageIds.iterator().next();
            }
        }
    }
}
