/*
 * Holds one prescription history entry: drug, refills allowed, status, issue and validity dates,
 * dispensed amounts, total amount, molecule and prescription details, read through Gson keys.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

@JsonIgnoreProperties(ignoreUnknown=true)
public class RxHistory {
	
	@SerializedName("id")
	public Long id;
	@SerializedName("name")
	public String drugName;
	@SerializedName("refillsAllowed")
	public int refillsAllowed;
	@SerializedName("status")
	public String status;
	@SerializedName("issueDate")
	public String issueDate;
	@SerializedName("validityEndDate")
	public String validityEndDate;
	@SerializedName("RxDispensed")
	public String RxDispensed;
	@SerializedName("quantityDispensed")
	public int quantityDispensed;
	@SerializedName("totalAmount")
	public Double totalAmount;
	@SerializedName("molecule")
	public String molecule;
	@SerializedName("prescriptionInfo")
	public PrescriptionInfo prescriptionInfo;
}
