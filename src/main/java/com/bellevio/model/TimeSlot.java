/*
 * Holds a slot's start and end times as plain strings.
 */
package com.bellevio.model;

public class TimeSlot  {
	public String startTime;
	public String endTime;

}
