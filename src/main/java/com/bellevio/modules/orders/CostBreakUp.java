/*
 * Plain holder pairing a coverage id with negotiated, sponsor and insured amounts.
 */
package com.bellevio.modules.orders;

public class CostBreakUp {
	
	public Long coverageId;
	public Double negotiated;
	public Double sponsor;
	public Double insured;
	
	

}
