/*
 * Names one test by id, name, biomarker name, unit, code and risk label; TaskResponseObject keeps
 * a list of these, and each Gson key matches its field name.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

@JsonIgnoreProperties(ignoreUnknown=true)
public class TestNames {
	
	@SerializedName("id")
	public long id;
	
	@SerializedName("name")
	public String name;
	
	@SerializedName("biomarkerName")
	public String biomarkerName;
	
	@SerializedName("unit")
	public String unit;
	
	@SerializedName("code")
	public String code;
	
	@SerializedName("risk")
	public String risk;
	
}
