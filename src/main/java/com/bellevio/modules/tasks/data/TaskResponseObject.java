/*
 * Builds task responses as a Spring LinkedMultiValueMap from string keys to string values, with
 * one constructor per kind of response (diet import, diet intake, exercise, medication, habit and
 * lesson), each adding its arguments under fixed keys in insertion order. The public fields,
 * getters and setters are a separate store: the constructors never write them and the setters
 * never touch the map, so the two views only agree if a caller sets both. Because the type is a
 * Map, Jackson writes and reads it as a map of key to list of values, not through the fields.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

import org.springframework.util.LinkedMultiValueMap;

@JsonIgnoreProperties(ignoreUnknown=true)
public class TaskResponseObject extends LinkedMultiValueMap<String, String>  implements Serializable{
	private static final long serialVersionUID = -5364013558401675470L;

	/**
	 * Gives JSON binding a way to create an empty instance: no map entries and every field at its
	 * default.
	 */
	public TaskResponseObject(){
		
	}
	
	//Use for Diet Plan Imported
	public TaskResponseObject(long patientId, long taskId, String name, String taskOptionCode, String taskOptionName, double calorie, double consumedCalorie, double servingSize, String servingUnit, String responseTarget, String status){
		// Each add appends to that key's list, so every key here holds one value; numbers become
		// text through String.valueOf, so a calorie of 250 is stored as "250.0", and a null String
		// argument is stored as a null entry.
		add("patientId",String.valueOf(patientId));
		add("taskId",String.valueOf(taskId));
		add("name",name);
		add("taskOptionCode",taskOptionCode);
		add("taskOptionName", taskOptionName);
		// The calorie argument goes under "targetCalories" and responseTarget under
		// "responseTargetDate"; readers of the map must use those key names, not the parameter
		// names.
		add("targetCalories",String.valueOf(calorie));
		add("consumedCalories",String.valueOf(consumedCalorie));
		add("servingSize",String.valueOf(servingSize));
		add("responseTargetDate",responseTarget);
		add("servingUnit",servingUnit);
		add("status",status);
	}
	
	//Use for Diet Plan Consumed
	public TaskResponseObject(long taskId, long patientId, String taskOptionCode, String status, double value, String name, String readingTimeActivity, String responseTargetDate, String taskOptionName, String readingTime, String unit) {
		// Unlike the other constructors this one takes taskId before patientId, so swapping the
		// first two arguments still compiles and stores the ids under each other's keys.
		add("taskId", String.valueOf(taskId));
        add("patientId", String.valueOf(patientId));
        add("taskOptionCode", taskOptionCode);
        add("status", status);
        add("name", name);
        add("readingTimeActivity",readingTimeActivity);
        add("readingTime",readingTime);
        add("responseTargetDate",responseTargetDate);
        // The double value is stored as text under "userRespondedValue", for example 1.5 becomes
        // "1.5".
        add("userRespondedValue",String.valueOf(value));
        add("taskOptionName",taskOptionName);
        add("unit",unit);
	}
	
	//Use for Exercise Plan
	public TaskResponseObject(long patientId, long taskId,String name,String taskOptionCode,String taskOptionName,double calorie, double burntCalorie,String responseTargetDate,String status, double weightPerSet, double repeatitionPerSet, double numberOfSets, double time){
		add("patientId",String.valueOf(patientId));
		add("taskId",String.valueOf(taskId));
		add("name",name);
		add("taskOptionCode",taskOptionCode);
		add("taskOptionName", taskOptionName);
		add("targetCalories",String.valueOf(calorie));
		add("burntCalories",String.valueOf(burntCalorie));
		add("responseTargetDate",responseTargetDate);
		add("status",status);
		add("weightPerSet", String.valueOf(weightPerSet));
		// Exercise keys keep the spelling "repeatitionPerSet", and set counts and time are
		// doubles, so 3 sets are sent as "3.0".
		add("repeatitionPerSet",String.valueOf(repeatitionPerSet));
		add("numberOfSets",String.valueOf(numberOfSets));
		add("time",String.valueOf(time));
	}
	
	//Use for medication Plan
	public TaskResponseObject(long patientId, long taskId, String name, String taskOptionCode, String taskOptionName, String status, String responseTarget, String medicationName, String frequency, String dosageForm, long duration, String medicationTakenTime){
		
		add("patientId",String.valueOf(patientId));
		add("taskId",String.valueOf(taskId));
		add("name",name);
		add("taskOptionCode",taskOptionCode);
		add("taskOptionName", taskOptionName);
		add("responseTargetDate",responseTarget);
		add("status",status);
		add("medicationName",medicationName);
		add("frequency",frequency);
		add("dosageForm",dosageForm);
		add("duration",String.valueOf(duration));
		// The time the medication was taken is sent under "readingTime", the same key the
		// diet-intake constructor uses; duration is a long, so 7 becomes "7" with no decimal part.
		add("readingTime",medicationTakenTime);
	}
	
	//Use for Habit Program
	public TaskResponseObject(long patientId, long taskId, String name, String groupCode, String status, String responseTarget){
		
		// Habit responses add no taskOptionCode; groupCode takes its place among the six keys.
		add("patientId",String.valueOf(patientId));
		add("taskId",String.valueOf(taskId));
		add("name",name);
		add("groupCode",groupCode);
		add("responseTargetDate",responseTarget);
		add("status",status);
	}
	
	//Use for digital lessons
	public TaskResponseObject(long patientId, long taskId, String name, String lessonCode, String status, String responseTarget, String lessonName, String courseName, String contentLocation, String lessonImageName){
		
		// Lesson responses likewise have no taskOptionCode and add the lesson code, lesson and
		// course names, content location and image name, ten keys in all.
		add("patientId",String.valueOf(patientId));
		add("taskId",String.valueOf(taskId));
		add("name",name);
		add("lessonCode",lessonCode);
		add("responseTargetDate",responseTarget);
		add("status",status);
		add("lessonName",lessonName);
		add("courseName",courseName);
		add("contentLocation",contentLocation);
		add("lessonImageName",lessonImageName);
	}
	
	/**
	 * id has a getter but no setter; like every field here it is public and can be written
	 * directly.
	 */
	public long id;
	
	public long patientId;
	
	public long taskId;
	
	/**
	 * tests, foods and exercise are lists that no constructor fills and no accessor exposes; they
	 * stay null until assigned.
	 */
	public List<TestNames> tests;
	
	public List<FoodItems> foods;
	
	public double repeatitionPerSet;
	
	public double weightPerSet;
	
	public String servingUnit;
	
	public double servingSize;
	
	/**
	 * targetCalorie and calorie are two distinct fields with their own accessors; the map key
	 * "targetCalories" written by the constructors feeds neither.
	 */
	public double targetCalorie;
	
	public double consumedCalorie;
	
	public double numberOfSets;
	
	public double time;
	
	public String groupCode;
	
	public String taskOptionCode;
	
	public String taskOptionName;
	
	public String responseTargetDate;
	
	public String readingTime;
	
	public String name;
	
	public String status;
	
	public double value;
	
	public double calorie;
	
	public double burntCalorie;
	
	public List<ExerciseDetail> exercise;
	
	/**
	 * Accessors read and write the fields only, so getTaskId() on an object built by a constructor
	 * returns 0 even though its "taskId" map entry holds the id.
	 */
	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public String getTaskOptionCode() {
		return taskOptionCode;
	}

	public void setTaskOptionCode(String taskOptionCode) {
		this.taskOptionCode = taskOptionCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public double getCalorie() {
		return calorie;
	}

	public void setCalorie(double calorie) {
		this.calorie = calorie;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReadingTime() {
		return readingTime;
	}

	public void setReadingTime(String readingTime) {
		this.readingTime = readingTime;
	}
	public String getTaskOptionName() {
		return taskOptionName;
	}

	public void setTaskOptionName(String taskOptionName) {
		this.taskOptionName = taskOptionName;
	}

	public String getResponseTargetDate() {
		return responseTargetDate;
	}

	public void setResponseTargetDate(String responseTargetDate) {
		this.responseTargetDate = responseTargetDate;
	}
	public double getWeightPerSet() {
		return weightPerSet;
	}

	public void setWeightPerSet(double weightPerSet) {
		this.weightPerSet = weightPerSet;
	}

	public double getRepeatitionPerSet() {
		return repeatitionPerSet;
	}

	public void setRepeatitionPerSet(double repeatitionPerSet) {
		this.repeatitionPerSet = repeatitionPerSet;
	}

	public double getBurntCalorie() {
		return burntCalorie;
	}

	public void setBurntCalorie(double burntCalorie) {
		this.burntCalorie = burntCalorie;
	}
	public String getServingUnit() {
		return servingUnit;
	}

	public void setServingUnit(String servingUnit) {
		this.servingUnit = servingUnit;
	}

	public double getServingSize() {
		return servingSize;
	}

	public void setServingSize(double servingSize) {
		this.servingSize = servingSize;
	}

	public double getTargetCalorie() {
		return targetCalorie;
	}

	public void setTargetCalorie(double targetCalorie) {
		this.targetCalorie = targetCalorie;
	}
	public double getNumberOfSets() {
		return numberOfSets;
	}

	public void setNumberOfSets(double numberOfSets) {
		this.numberOfSets = numberOfSets;
	}

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}

}
