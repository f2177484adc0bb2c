/*
 * Prescription name, frequency and route, each matched to a JSON key of the same name.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrescriptionInfo {
	@SerializedName("name")
	public String name;
	@SerializedName("frequency")
	public String frequency;
	@SerializedName("route")
	public String route;
}
