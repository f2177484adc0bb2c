/*
 * Carries one pricing entry: where it applies (setting, condition, categories, plan, codes), what
 * the steerage is based on, and cost figures such as the minimum, maximum and copay.
 */
package com.bellevio.modules.model;

import com.bellevio.enums.SteerageBasedOnEnum;

import java.io.Serializable;
import java.util.Set;

public class DynamicPricing implements Serializable {

    public String setting;
    public boolean isTierMerged;
    public SteerageBasedOnEnum basedOn;
    public String condition;
    public String rootCategory;
    public String identifier;
    public String label;

    
    /**
     * These boxed Double amounts are null when no value was set.
     */
    public Double AVValue;
    public Double minCost;
    public Double maxCost;
    public Double line;
    public Double copay;

    public String contributionType;

    public String treatment;
    public Integer networkTier;

    public String tierWiseBreakUp;

    public Set<Long> serviceDefinitionIds;
    public String coverageLevel;
    /**
     * This is a primitive, so an unset value reads as 0 rather than null, unlike the boxed ids
     * here.
     */
    public long organizationId;
    public String plan;

    public String speciality;
    public String planType;

    public Long serviceCategoryId;
    public String serviceCategory;

    public Long rootCategoryId;
    public Set<String> serviceCodes;
    public Set<String> diagnosisCodes;


    public String conditionCode;
    public String specialityCode;
    public String episode;
	public Long planId;


	public Long conditionId;
}
