/*
 * Member profile that extends User with organization, department, family and office links, plan
 * subscriptions, locations, wallet, and account and insurance flags.
 */
package com.bellevio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.Subscription;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Member extends User implements Serializable {
    @SerializedName("officeLocationId")
    public long officeLocationId;
    @SerializedName("planSubscriptions")
    public List<Subscription> planSubscriptions;
    @SerializedName("organizationId")
    public long organizationId;
    public String organizationName;
    @SerializedName("familyId")
    public String familyId;
    @SerializedName("membershipId")
    public String membershipId;
    @SerializedName("departmentId")
    public long departmentId;
    @SerializedName("departmentName")
    public String departmentName;
    /**
     * A newly constructed member starts with the relation set to Self.
     */
    @SerializedName("familyRelation")
    public String familyRelation = "Self";
    @SerializedName("employeeId")
    public String employeeId;
    @SerializedName("officeLocations")
    public List<Location> officeLocations;
    @SerializedName("locations")
    public List<Location> locations;
    @SerializedName("walletId")
    public long walletId;
    @SerializedName("referralSource")
    public String referralSource;
    @SerializedName("healthAccountAccess")
    public boolean healthAccountAccess;
    @SerializedName("contractSigned")
    public boolean contractSigned;
    @SerializedName("insuranceAccount")
    public String insuranceAccount;
    /**
     * disabled and tobaccoUser are nullable Boolean, unlike the primitive flags above, so an
     * absent value stays null instead of false.
     */
    @SerializedName("disabled")
    public Boolean disabled;
    @SerializedName("tobaccoUser")
    public Boolean tobaccoUser;
    @SerializedName("insurance")
    public String insurance;
}
