/*
 * Serializable holder for one biomarker reading and its risk bands. Gson fills it through the
 * SerializedName keys, and Jackson through the public field names, which match them. Jackson
 * ignores unknown JSON properties. Each value, including numbers and the reading date, is kept as
 * a String.
 */
package com.bellevio.shared;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Biomarker implements Serializable {
	private static final long serialVersionUID = 2406033713226496941L;

	@SerializedName("code")
	public String code;

	@SerializedName("name")
	public String name;

	@SerializedName("description")
	public String description;

	@SerializedName("suggestion")
	public String suggestion;

	@SerializedName("upperModerateRisk")
	public String upperModerateRisk;

	@SerializedName("lowerHighRisk")
	public String lowerHighRisk;

	@SerializedName("upperHighRisk")
	public String upperHighRisk;

	@SerializedName("lowerModerateRisk")
	public String lowerModerateRisk;

	@SerializedName("readingDate")
	public String readingDate;

	@SerializedName("value")
	public String value;

	@SerializedName("units")
	public String units;

	@SerializedName("summary")
	public String summary;
	
	@SerializedName("unit")
	public String unit;

	@SerializedName("risk")
	public String risk;

}
