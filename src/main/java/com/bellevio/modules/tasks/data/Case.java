/*
 * Represents a case: patient, specialist, service and vendor ids and names, billing total, status,
 * open and close dates, an item collection, note documents and billable services.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;
import com.bellevio.model.CaseItemCollectionWrapper;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Case implements Serializable {
	
	/**
	 * Each SerializedName here repeats its field name, so renaming a field in Java keeps its JSON
	 * key under Gson but not under Jackson.
	 */
	@SerializedName("id")
	public long id;
	@SerializedName("name")
	public String name;
	@SerializedName("netBill")
	public Double netBill;
	@SerializedName("status")
	public String status;
	@SerializedName("caseTrigger")
	public String caseTrigger;
	@SerializedName("vendorId")
	public long vendorId;
	@SerializedName("provider")
	public String provider;
	@SerializedName("patientId")
	public long patientId;
	@SerializedName("patientName")
	public String patientName;
	@SerializedName("openDate")
	public String openDate;
	/**
	 * The open date arrives both as text in openDate and as a parsed Date here; closeDate exists
	 * only as a Date, so its format follows the deserializer's date settings.
	 */
	@SerializedName("openDateFormatted")
	public Date openDateFormatted;
	@SerializedName("specialistName")
	public String specialistName;
	@SerializedName("specialistId")
	public long specialistId;
	@SerializedName("serviceName")
	public String serviceName;
	@SerializedName("serviceId")
	public long serviceId;
	@SerializedName("closeDate")
	public Date closeDate;
	@SerializedName("itemCollection")
	public CaseItemCollectionWrapper itemCollection;
	@SerializedName("notes")
	public List<Document> notes;
	@SerializedName("specialistImageId")
	public Long[] specialistImageId;
	@SerializedName("billableServices")
	public List<Service> billableServices;
	
}
