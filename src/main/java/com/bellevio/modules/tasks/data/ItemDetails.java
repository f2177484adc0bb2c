/*
 * One line item with quantities, amounts, discount, refill and validity data, and nested
 * prescription info for its name, frequency and route.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemDetails implements Serializable {

	/**
	 * UID of the class
	 */
	private static final long serialVersionUID = 6264782518370371218L;

	public long id;
	public String name;
	public String itemId;
	/**
	 * quantity and quantityDispensed are Double and may be null, while the amount fields are
	 * primitive double and default to 0.0.
	 */
	public Double quantity;
	public double totalAmount;
	public double netAmount;
	public double discount;
	public String status;
	public Integer refillsAllowed;
	public String validityEndDate;
	public String validityStartDate;
	public Double quantityDispensed;
	public String details;
	public String issueDate;
	public String molecule;
	
	public PrescriptionInfo prescriptionInfo;
	
}
