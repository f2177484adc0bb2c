/*
 * A provider with contact numbers, staff count, locations, descriptions, image ids, integer
 * specialities, vendor user id, consulting fee and an inactive flag.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Provider implements Serializable {

    public String name;
    public long id;
    public String phone;
    public String mobilePhone;
    public int numberOfEmployees;
    public List<Location> locations;
    public List<VendorDescription> descriptions;
    public List<Error> errors;
    /**
     * imageIds is a Set, so repeated ids in the JSON collapse to one entry.
     */
    public Set<Long> imageIds;
    public List<Integer> specialities;
    public long vendorUserId;
    public float consultingFee;
    public boolean isInActive;

}
