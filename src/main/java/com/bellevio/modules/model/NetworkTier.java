/*
 * Describes one provider's network tier for a service category, specialist, episode and condition,
 * with quality and cost indices, average spend figures and the provider's locations.
 */
package com.bellevio.modules.model;

import com.bellevio.modules.tasks.data.Location;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class NetworkTier implements Serializable {

    public Long providerId;
    public String provider;

    public Long serviceCategoryId;
    public String serviceCategory;

    public Long specialistid;
    public String specialist;

    /**
     * Boxed numbers such as the tier and the spend averages are null when unset.
     */
    public Integer tier;
    public String episode;
    public String condition;
    public String computationalModel;
    public String networkOptimizerSpecialities;

    public Double qualityEffectivenessIndex;
    public String attributionModel;

    public Double avgSpend;
    public Double avgSpendRiskAdjusted;
    public Double line;

    public Double avgSpendPMPM;
    public Double avgSpendPMPMRiskAdjusted;

    public Double avgClaimSpend;
    public Double avgManagedSpend;
    public String treatment;
    public String appliedTo;

    public Long organizationId;

    public Long providerImageId;
    public String episodeId;

    public Double costEffectivenessIndex;

    public List<Location> providerLocations;
}
