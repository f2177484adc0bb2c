/*
 * Holds a user's account, contact and profile data, flags for vendor, admin and inactive status,
 * locations and image ids; Gson maps the annotated fields by the given JSON names, Jackson skips
 * unknown properties, and Specialist extends this class.
 */
package com.bellevio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.VendorDescription;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Serializable {
    @SerializedName("id") public long id;
    @SerializedName("userId") public String userId;
    @SerializedName("loginId") public String loginId;
    @SerializedName("name") public String name;
    @SerializedName("nickname") public String nickname;
    @SerializedName("gender") public String gender;
    @SerializedName("maritalStatus") public String maritalStatus;
    @SerializedName("mobilePhone") public String mobilePhone;
    @SerializedName("landlinePhone") public String landlinePhone;
    @SerializedName("textPhone") public String textPhone;
    @SerializedName("email") public String email;
    /**
     * Created and last-accessed dates are java.util.Date, while dateOfBirth is a String.
     */
    @SerializedName("createdDate") public Date createdDate;
    /**
     * Primitive flags stay false when absent from the input.
     */
    @SerializedName("isVendorAdmin") public boolean isVendorAdmin;
    @SerializedName("isCorporateAdmin") public boolean isCorporateAdmin;
    @SerializedName("lastAccessedDate") public Date lastAccessedDate;
    @SerializedName("isInActive") public boolean isInActive; // this was deactivated
    @SerializedName("isVendor") public boolean isVendor;
    @SerializedName("locations") public List<Location> locations;
    @SerializedName("descriptions") public List<VendorDescription> descriptions;
    @SerializedName("timeZone") public String timeZone;
    @SerializedName("preferredLanguage") public String preferredLanguage;
    /**
     * Has no SerializedName, so Gson uses the field name itself.
     */
    public String userImageId;
    /**
     * Read and written under the JSON name dob, though the field is dateOfBirth, and kept as a
     * String rather than a Date.
     */
    @SerializedName("dob") public String dateOfBirth;
    @SerializedName("authType") public String authType;
    @SerializedName("walletId") public long walletId;
    @SerializedName("imageIds") public List<Long> imageIds;

}
