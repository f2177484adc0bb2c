/*
 * Describes a user, with flags for vendor, vendor admin and corporate admin roles, plus contact
 * details, organization and department ids, locations, services, plan subscriptions and insurance
 * data, bound to JSON keys mostly through @SerializedName.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class User implements Serializable {

	@SerializedName("id")
	public long id;
	
    @SerializedName("name")
	public String name;
	
    @SerializedName("nickname")
	public String nickname;

	@SerializedName("authType")
	public String authType;

	@SerializedName("consultingFee")
	public double consultingFee;

	@SerializedName("specialization")
	public List<Integer> specialization;

	/**
	 * familyRelation starts as "Self", so a JSON object without that key yields "Self"; an
	 * explicit null overwrites it.
	 */
	@SerializedName("familyRelation")
	public String familyRelation = "Self";
	
	@SerializedName("gender")
	public String gender;

	@SerializedName("userId")
	public String userId;

	@SerializedName("loginId")
	public String loginId;

	@SerializedName("email")
	public String email;
	
	/**
	 * disabled and tobaccoUser are Boolean, so absence reads as null, unlike primitive flags such
	 * as isInActive that fall back to false.
	 */
	@SerializedName("disabled")
	public Boolean disabled;
	
	@SerializedName("mobilePhone")
	public String mobilePhone;
	
	@SerializedName("landlinePhone")
	public String landlinePhone;
	
	@SerializedName("textPhone")
	public String textPhone;
	
	/**
	 * createdDate and lastAccessedDate are java.util.Date, not strings as elsewhere in this
	 * package, so their JSON form depends on the date settings of the Gson or Jackson instance
	 * used.
	 */
	@SerializedName("createdDate")
	public Date createdDate;
	
	@SerializedName("lastAccessedDate")
	public Date lastAccessedDate;
	
	@SerializedName("isVendor")
	public boolean isVendor;
	
	@SerializedName("isVendorAdmin")
	public boolean isVendorAdmin;
	
	@SerializedName("vendorId")
	public long vendorId;
	
	@SerializedName("vendorName")
	public String vendorName;
	
	@SerializedName("organizationId")
	public long organizationId;
	
	@SerializedName("isCorporateAdmin")
	public boolean isCorporateAdmin;
	
	@SerializedName("isInActive")
	public boolean isInActive;
	
	/**
	 * Four location lists are kept apart, locations, specialistLocations, vendorLocations and
	 * officeLocations, while officeLocationId is held on its own.
	 */
	@SerializedName("locations")
	public List<Location> locations;
	
	@SerializedName("descriptions")
	public List<VendorDescription> descriptions;

	public List<Service> services;
	
	@SerializedName("specialistLocations")
	public List<Location> specialistLocations;
	
	@SerializedName("vendorLocations")
	public List<Location> vendorLocations;
	
	@SerializedName("officeLocations")
	public List<Location> officeLocations;
	
	@SerializedName("contractSigned")
	public boolean contractSigned;
	
	@SerializedName("officeLocationId")
	public long officeLocationId;
	
	public Double distance;
	
	@SerializedName("imageId")
	public String imageId;

	public String organizationName;
	
	@SerializedName("walletId")
	public long walletId;

	public String userImageId;
	@SerializedName("imageIds")
	public List<Long> imageIds;

	@SerializedName("password")
	public String password;

	@SerializedName("timeZone")
	public String timeZone;

	/**
	 * Each Subscription can point back to a User through subscriber and coveredMembers, so linking
	 * a user to its own subscription makes serialization loop.
	 */
	@SerializedName("planSubscriptions")
	public List<Subscription> planSubscriptions;
	
	@SerializedName("dob")
	public String dateOfBirth;

	@SerializedName("departmentId")
	public long departmentId;
	
	@SerializedName("employeeId")
	public String employeeId;
	
	@SerializedName("familyId")
	public String familyId;

	@SerializedName("membershipId")
	public String membershipId;

	@SerializedName("maritalStatus")
	public String maritalStatus;

	@SerializedName("referralSource")
	public String referralSource;
	
	@SerializedName("preferredLanguage")
	public String preferredLanguage;
	
	@SerializedName("insurance")
	public String insurance;
	
	@SerializedName("insuranceAccount")
	public String insuranceAccount;

	public Double mostPerformedServiceAvgSpend;

	@SerializedName("departmentName")
	public String departmentName;
	
	@SerializedName("healthAccountAccess")
	public boolean healthAccountAccess;
	
	@SerializedName("tobaccoUser")
	public Boolean tobaccoUser;

}
