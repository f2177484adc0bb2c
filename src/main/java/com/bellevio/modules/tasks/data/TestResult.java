/*
 * Records one test result: the service and item it came from, issue and service dates, biomarkers,
 * documents, responding vendor and net amount.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;
import com.bellevio.shared.Biomarker;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TestResult {
	
	@SerializedName("id")
	public Long id;
	@SerializedName("details")
	public String details;
	/**
	 * Gson binds several fields to differently named keys: serviceName from "name", vendorName
	 * from "respondingVendorName", serviceDate from "lastModifiedDate" and netPayment from
	 * "netAmount".
	 */
	@SerializedName("name")
	public String serviceName;
	@SerializedName("serviceId")
	public Long serviceId;
	@SerializedName("itemId")
	public Long itemId;
	@SerializedName("issueDate")
	public String issueDate;

	@SerializedName("biomarkers")
	public List<Biomarker> biomarkersList;
	@SerializedName("documents")
	public List<Document> documentsList;

	@SerializedName("respondingVendorName")
	public String vendorName;

	@SerializedName("lastModifiedDate")
	public String serviceDate;
	
	@SerializedName("netAmount")
	public Double netPayment;
	
	
}
