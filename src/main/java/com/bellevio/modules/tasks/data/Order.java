/*
 * Describes an order for a case and service: who placed it and for whom, type and status, amounts
 * and payments, address fields, dates, the vendor, specialist and wallet involved, and its item
 * details.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Order implements Serializable {

	/**
	 * UID of the class
	 */
	private static final long serialVersionUID = 6646985496787532721L;

	/**
	 * id is numeric while orderId is a separate text field, so the two are kept side by side.
	 */
	public long id;
	public String orderId;
	public long caseId;
	public long serviceId;
	public String serviceName;
	public long memberId;
	public long orderPlacedBy;
	public String orderType;
	public String status;
	public double netDiscount;
	public double totalAmount;
	public double netAmount;
	public double memberPayment;
	public String address;
	public String notes;
	public String addressType;
	public String addressOption;
	public String createdDate;
	public String lastModifiedDate;
	public String agreedDate;
	public String documents;
	public int rewardPoints;
	public String orderTrigger;
	public Long patientId;
	public String patientName;
	public String specialistName;
	public String patientSpecifics;
	/**
	 * companyPayment is a Double that can be null, unlike the primitive amount fields above, which
	 * default to 0.0.
	 */
	public Double companyPayment;
	public String vendorName;
	public long vendorId;
	public long serviceDefinitionId;
	public long serviceRequestId;
	public long serviceResponseId;
	public long specialistId;
	public long walletId;
	
	public List<ItemDetails> itemDetails;
	
	
	
	
}
