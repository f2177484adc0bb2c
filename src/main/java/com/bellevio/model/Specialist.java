/*
 * Extends User with a specialist's vendor, fee, specialization codes, locations, services and
 * ranking data; Gson maps the annotated fields by the given names, and Jackson skips unknown
 * properties.
 */
package com.bellevio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.Service;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Specialist extends User implements Serializable {

    private static final long serialVersionUID = 3770553134867395259L;

    @SerializedName("vendorName") public String vendorName;
    @SerializedName("consultingFee") public double consultingFee;
    @SerializedName("specialization") public List<Integer> specialization; // Treatment Specialization
    @SerializedName("vendorId") public long vendorId;
    @SerializedName("imageId") public String imageId;
    @SerializedName("specialistLocations") public List<Location> specialistLocations;
    @SerializedName("vendorLocations") public List<Location> vendorLocations;
    /**
     * This field and the ones below carry no SerializedName, so Gson uses the field names
     * themselves.
     */
    public Double distance;
    public List<Service> services;

    public Double mostPerformedServiceAvgSpend;
    public Long mostPerformedServiceDefinitionId;
    public String mostPerformedServiceDefinition;

    /**
     * Ranks are boxed Integers, each paired with a description string.
     */
    public Integer rankByEconomy;
    public Integer rankByUtilization;
    public String rankByEconomyDescription;
    public String rankByUtilizationDescription;

}
