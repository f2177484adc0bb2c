/*
 * Describes a vendor with its staff count, specialities, fee, phones, locations, descriptions,
 * services, counts and image ids as a serializable record.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Vendor implements Serializable {

	private static final long serialVersionUID = 5214135526515099364L;
	public long id;
	public long vendorUserId;
	public String name;
	public int numberOfEmployees;
	
	public List<Integer> specialities;
	public float consultingFee;
	
	public String phone;
	public String mobilePhone;
	public boolean isInActive;
	public List<Location> locations;
	public List<VendorDescription> descriptions;
	public List<Service> services;
	
	/**
	 * countOfServices is stored on its own; nothing here keeps it equal to the size of services.
	 */
	public int countOfServices;

	public int countOfServiceRequests;
	public Set<Long> imageIds;
}
