/*
 * Serializable category record whose markers list holds biomarker codes from the JSON.
 * markerObjectCollection holds Biomarker objects and has no SerializedName, so Gson maps it under
 * its own field name.
 */
package com.bellevio.shared;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubCategory implements Serializable {
	private static final long serialVersionUID = 6054817003850161504L;
	@SerializedName("id")
	public String id;
	@SerializedName("name")
	public String name;
	@SerializedName("description")
	public String description;
	@SerializedName("summary")
	public String summary;
	@SerializedName("markers")
	public List<String> markers;
	public List<Biomarker> markerObjectCollection;
}
