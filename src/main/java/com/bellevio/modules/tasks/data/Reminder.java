/*
 * A reminder for a patient with a next step, a due date as text and as a Date, and the service,
 * category, organization and vendor it concerns.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Reminder {
	
	@SerializedName("id")
	public Long id;
	
	/**
	 * Gson renames here: name comes from gapName and, further down, serviceDefId from
	 * serviceCategoryId.
	 */
	@SerializedName("gapName")
	public String name;
	
	@SerializedName("nextStep")
	public String nextStep;
	
	@SerializedName("patientId")
	public Long patientId;
	
	@SerializedName("dueDate")
	public String dueDate;
	
	@SerializedName("dueDateFormatted")
	public Date dueDateFormatted;
	
	@SerializedName("serviceId")
	public Long serviceId;
	
	@SerializedName("serviceCategoryId")
	public Long serviceDefId;
	
	@SerializedName("organizationId")
	public Long organizationId;
	
	@SerializedName("vendorName")
	public String vendorName;
	
	
	
}
