package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Tasks can nest through taskConverterList, and a task that appears inside its own list makes
 * serialization recurse without end. responseList holds
 * com.bellevio.modules.tasks.TaskResponse, not the TaskResponse of this package, which is why
 * the name is fully qualified.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Tasks implements Serializable {

	private static final long serialVersionUID = 2553172739397958424L;
	
	@SerializedName("id")
	public long id;
	@SerializedName("name")
	public String name;
	@SerializedName("caseId")
	public long caseId;
	@SerializedName("startDate")
	public String startDate;
	@SerializedName("unit")
	public String unit;
	/**
	 * minValue, maxValue and latestValue are primitives, so a missing key reads as 0, not as
	 * unknown.
	 */
	@SerializedName("minValue")
	public double minValue;
	@SerializedName("maxValue")
	public double maxValue;
	@SerializedName("latestValue")
	public double latestValue;
	@SerializedName("status")
	public String status;
	@SerializedName("triggerDate")
	public String triggerDate;
	@SerializedName("assignedToName")
	public String assignedToName;
	@SerializedName("comment")
	public String comment;
	@SerializedName("option")
	public String option;
	@SerializedName("planCalories")
	public double planCalories;
	@SerializedName("netCarbs")
	public double netCarbs;
	@SerializedName("netCalories")
	public double netCalories;
	@SerializedName("type")
	public String type;
	@SerializedName("groupCodes")
	public String groupCodes;
	@SerializedName("lessonCode")
	public String lessonCode;
	@SerializedName("lessonName")
	public String lessonName;
	@SerializedName("courseName")
	public String courseName;
	@SerializedName("contentLocation")
	public String contentLocation;
	@SerializedName("lessonImageName")
	public String lessonImageName;
	@SerializedName("dosageForm")
	public String dosageForm;
	@SerializedName("route")
	public String route;
	@SerializedName("duration")
	public long duration;
	@SerializedName("medicationName")
	public String medicationName;
	@SerializedName("frequency")
	public String frequency;
	/**
	 * The responses related to the task
	 */
	public List<com.bellevio.modules.tasks.TaskResponse> responseList;
	@SerializedName("notes")
	public String notes;
	
	@SerializedName("foods")
	public List<FoodItems> foods;
	
	@SerializedName("courseImageName")
	public String courseImageName;
	
	public Integer startTime;
	/**
	 * Nested tasks of this task.
	 */
	public List<Tasks> taskConverterList;
	
	/**
	 * This property is for vendor id.
	 */
	public Long vendorId;
	
	/**
	 * This property is for manager group id
	 */
	public Long taskManagerGroupId;
	
	/**
	 * This property is for task description
	 */
	@SerializedName("overview")
	public String overview;
    
}
