/*
 * Carries the filters for a search: reference location, network and plan choices, settings,
 * speciality, reason, price, distance and member preferences such as gender and language.
 */
package com.bellevio.model;

import com.bellevio.modules.tasks.data.GeoPoint;

import java.io.Serializable;
import java.util.List;

public class SearchFilterContext implements Serializable {

	public GeoPoint referenceGeoPt;
	public FilterItem networkFilter;
	public FilterItem planFilter;

	public List<FilterItem> settings;
	public String specialityName;
	public int specialityCode;
	public String specialistName;
	public Long planId;
	public String planName;
	public String reasonName;
	/**
	 * Primitive, so it is 0 rather than null when unset, like zipCode.
	 */
	public long reasonId = 0;

	public Double maxPrice;
	public String networkType;
	/**
	 * The distance filter is 5 unless set otherwise.
	 */
	public int distance = 5;
	public String gender;
	public String spokenLanguage;

	public int zipCode = 0;

	public List<String> serviceDefinitionNames;
	public List<Long> serviceDefinitionIds;
	public CareMatchGroupEnum filterGroup;
}
