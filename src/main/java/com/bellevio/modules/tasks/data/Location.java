/*
 * An address record with street lines, city, state or province, zip code, country, contact
 * details, a GeoPoint, locality names and a distance.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Location implements Serializable {
	
	/**
	 * UID of the class
	 */
	private static final long serialVersionUID = -4331196505572050385L;

	public long id;
	public String setting;
	public String streetAddress1;
	public String streetAddress2;
	public String city;
	public String country;
	public String phone;
	public String email;
	public GeoPoint geoPt;
	public String tag;
	public String zipCode;
	public String stateOrProvince;
	public List<String> locality;
	/**
	 * A wrapper, so distance stays null when the JSON has none rather than reading as 0.0.
	 */
	public Double distance;
	

}
