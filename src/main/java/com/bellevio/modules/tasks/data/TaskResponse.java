/*
 * Holds a response's target date, reading time and whole-number time value.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class TaskResponse {
	
	public String responseTargetDate;
	public String readingTime;
	public int time;
	
}
