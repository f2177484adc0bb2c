package com.bellevio.shared;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A group of biomarkers (e.g. code "BP"), read from biomarkersCategories.json. Each sub category
 * lists its markers by name; code picks the icon drawable "health_category_" + code in lower case.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BiomarkerCategory implements Serializable {
	private static final long serialVersionUID = -3954621779810252518L;

	@SerializedName("code")
	public String code;

	@SerializedName("name")
	public String name;

	@SerializedName("description")
	public String description;

	@SerializedName("subCategories")
	public List<SubCategory> subCategories;
}
