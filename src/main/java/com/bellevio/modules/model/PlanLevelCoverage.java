/*
 * Holds whether and how a member's subscribed plan covers a set of service definitions and
 * settings.
 */
package com.bellevio.modules.model;

import com.bellevio.enums.SteerageBasedOnEnum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

@SuppressWarnings("serial")
public class PlanLevelCoverage implements Serializable {
    public Long planId;
    public Long organizationId;

    public Long subscriptionId;
    public String planName;
    public Set<Long> serviceDefinitionIds;
    public Long memberId;
    public Set<String> settings;
    public boolean isCovered = false;
    /**
     * Starts empty and holds lists of DynamicPricing under SteerageBasedOnEnum keys.
     */
    public HashMap<SteerageBasedOnEnum, List<DynamicPricing>> coverageMap = new HashMap<>();
    public String coverageLevel;
    public Long coverageId;
}
