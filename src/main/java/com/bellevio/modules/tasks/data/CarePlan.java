/*
 * Maps a care plan that links a patient, a provider admin, a provider and a benefit plan to dates,
 * a status and a member name.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CarePlan implements Serializable{
    
    @SerializedName("id")
    public long id;
    
    @SerializedName("name")
    public String name;
    
    /**
     * Under Gson this field is filled from the JSON key groupName; Jackson ignores SerializedName
     * and would use providerName.
     */
    @SerializedName("groupName")
    public String providerName;
    
    public String startDate;
    
    @SerializedName("endDate")
    public String endDate;
    
    @SerializedName("memberName")
    public String memberName;
    
    @SerializedName("status")
    public String status;
    
    public User patient;
    public User providerAdmin;
    public Provider provider;
    public BenefitPlan plan;
}
