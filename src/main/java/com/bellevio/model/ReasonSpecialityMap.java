/*
 * Links one reason to one speciality, with a suggestion text.
 */
package com.bellevio.model;

public class ReasonSpecialityMap {
	public Long id;
	public Long reasonId;
	public String reason;
	public String speciality;
	public Integer specialityCode;
	public String suggestion;
}
