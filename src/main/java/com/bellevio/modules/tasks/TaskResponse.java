/*
 * Serializable record of a patient's response to a task, covering food items, exercise sets,
 * medication details and test names along with calorie totals. WPDietTaskFragment links a response
 * to its task by comparing taskId with the task's id, and it sums consumedCalorie across all
 * responses.
 */
package com.bellevio.modules.tasks;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.bellevio.modules.tasks.data.ExerciseDetail;
import com.bellevio.modules.tasks.data.FoodItems;
import com.bellevio.modules.tasks.data.TestNames;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskResponse implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable after the class changes, as long as this
	 * value is kept.
	 */
	private static final long serialVersionUID = 4384253686434453246L;

	public long id;
	public String contentLocation, lessonName, courseName, name,lessonCode, lessonImageName,readingTime,unit;
	public long patientId;

	//"note", "dosageForm, "startDate", "route" and "frequency" of medication 
	public String notes,dosageForm,startDate,route,frequency;
	
	public long taskId;
	public List<FoodItems> foods;
	public double servingSize;
	public String servingUnit;
	public String taskOptionName,taskOptionCode,status;
	public double time,repeatitionPerSet,userRespondedValue,numberOfSets,weightPerSet;
	public List<ExerciseDetail> exercise;
	
	public String medicationName;
	public long duration;
	
	public List<TestNames> tests;
	
	public double consumedCalorie,burntCalorie,targetCalorie;
}
