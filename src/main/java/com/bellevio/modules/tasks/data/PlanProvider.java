/*
 * Links a plan to a provider under a contract, with dates, status, trigger amounts, outsourcing
 * and bundled cost settings, errors and the nested Provider.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlanProvider implements Serializable{
    
    public String planName;
    public String providerName;
    public Long providerId;
    public Long planOwnerId;
    public String comment;
    public String startDate;
    public String endDate;
    public String status;
    public Double triggerAmount;
    public Double preTriggerAmount;
    public Double postTriggerAmount;
    
    public String type;
    /**
     * allowOutsourcing and isPrincipalProvider are Boolean wrappers, so null marks a value the
     * JSON did not send.
     */
    public Boolean allowOutsourcing;
    public Double bundledCost;
    public List<Error> errors;
    public Long contractId;
    public Long planId;
    public Boolean isPrincipalProvider;
    public Provider provider;
}
