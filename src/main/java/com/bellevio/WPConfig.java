/*
 * Keeps the app's fixed settings as static constants: backend addresses built from a single
 * domain, the locations of remote JSON config files, keys for the day's care-plan data, time
 * zones, location defaults and a support phone number.
 */
package com.bellevio;

import java.util.TimeZone;

/**
 * Configuration for the Android app
 */
public final class WPConfig {
	 
	
	//DOMAIN
	
	public static final String DOMAIN = "wpbackend.example";
	
	public static final String BACKEND_DOMAIN = "https://"+DOMAIN+"/";
	 
	//android config
	public static final String BIOMARKERS_CATEGORIES_CONFIG = BACKEND_DOMAIN+"resources/file/JSON/biomarkersCategories.json";
	public static final String BIOMARKERS_CONFIG = BACKEND_DOMAIN+"resources/file/JSON/biomarkers.json";
	public static final String PLANGROUP_CONFIG = BACKEND_DOMAIN+"resources/file/JSON/planGroups.json";
	public static final String SPECIALITIES_CONFIG = BACKEND_DOMAIN+"resources/file/JSON/specialities.json";
	
	//API REST ROOT
	public static final String BACKEND_DOMAIN_APIROOT = BACKEND_DOMAIN+"resources/";
		
	//Default Health Account restoration
	public static final String DEFAULT_HEALTH_ACCOUNT_TYPE = "Sampleco";
	public static final String DEFAULT_HEALTH_ACCOUNT = "Sampleco Health Account";
	
	//default careplan temp constants
	public static final String KEY_TASK = "TodayTaskList";
	/**
	 * Each of these keys names one kind of data for the current day and is meant to be used the
	 * same way wherever that data is stored and read.
	 */
	public static final String KEY_TASKRESPONSE = "TodayTaskResponseList";
	public static final String KEY_CASEHISTORY = "CaseHistory";
	public static final String KEY_TEST = "TodayRecommendedTests";
	public static final String KEY_DAYWISE_INCENTIVES = "TodayIncentives";
	
	//time
	public static final String UTC_TIME_ZONE_NAME = "Etc/GMT";
	public static final String DEFAULT_USER_TIME_ZONE_NAME = "America/Chicago";
	public static final String IST_TIME_ZONE_NAME = "Asia/Calcutta";
	/**
	 * Not final, so these time zones can be reassigned at runtime. MEMBER_TIMEZONE and
	 * DEFAULT_TIMEZONE start from the same zone id but are separate fields.
	 */
	public static TimeZone MEMBER_TIMEZONE = TimeZone.getTimeZone(DEFAULT_USER_TIME_ZONE_NAME);
	public static TimeZone UTC_TIMEZONE = TimeZone.getTimeZone(UTC_TIME_ZONE_NAME);
	public static TimeZone DEFAULT_TIMEZONE = TimeZone.getTimeZone(DEFAULT_USER_TIME_ZONE_NAME);
	
	//Location
	public static final String DEFAULT_COUNTRY = "USA";
	/**
	 * Stored as a boxed Integer rather than as text.
	 */
	public static final Integer DEFAULT_ZIPCODE = 122018;
	public static final Integer DEFAULT_DISTANCE = 25;
	public static final double DEFAULT_LATITUDE = 28.4767728;
	public static final double DEFAULT_LONGITUDE = 77.0069542;
	
	//Customer care number
	public static final Long CUSTOMER_CARE_NO = 8468011011L;
}
