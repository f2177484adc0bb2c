/*
 * Flat, serializable record for any kind of task row, with lesson, medication, diet and
 * measurement fields side by side. Each constructor fills only the fields for one kind and leaves
 * the rest at their defaults, so a reader must know which kind of task it holds. The copy
 * constructor duplicates only a short subset of fields.
 */
package com.bellevio.modules.tasks;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Data for a TASK - represents a TASK in table Task
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Task implements Serializable {


    public String headings;
    public String data;
    // Low and high values are for biomarker
    public double values, minValue, maxValue;
    public long taskId;
    public String courseName;
    public String contentLocation;
    public String lessonImageName;
    public String courseImageName;
    public String lessonName;
    public String lessonCode;
    public String status;
    public String overview;

    // medication name
    public String medicationName, route, frequency, notes, startDate, dosageForm, readingTime;

    public Long vendorId, taskManagerGroupId;
    public String groupCodes;
    public String code;
    public String risks;
    public double calories;
    public double totalCalories;

    public long duration;
    public String unit;

    /**
     * Starts as an empty array, so a task built without group codes still has a non-null array to
     * loop over.
     */
    public String[] groupCodesArray = new String[0];

    public double latestValue;

    public Task() {

    }

    //copy constructor
    public Task(Task task) {
        // Only headings, data, taskId, calories, values, medicationName, duration, route and
        // status are copied; every other field, such as lessonName, unit or groupCodesArray, keeps
        // its default of null, zero or the empty array.
        headings = task.headings;
        data = task.data;
        taskId = task.taskId;
        calories = task.calories;
        values = task.values;
        medicationName = task.medicationName;
        duration = task.duration;
        route = task.route;
        status = task.status;

    }

    /**
     * Lesson-style task: sets the heading, data, id, lesson, course and content fields plus
     * status, while medication, calorie and measurement fields stay at their defaults.
     */
    public Task(String headings, long taskId, String data, String lessonName, String lessonImageName, String contentLocation, String lessonCode, String courseName, String status) {

        this.headings = headings;
        this.data = data;
        this.taskId = taskId;
        this.lessonName = lessonName;
        this.lessonImageName = lessonImageName;
        this.contentLocation = contentLocation;
        this.lessonCode = lessonCode;
        this.courseName = courseName;
        this.status = status;
    }

    /**
     * Medication-style task: data is left null, and the medication details, start date and
     * readingTime are filled.
     */
    public Task(String headings, long taskId, String medicationName, long duration, String route, String frequency, String status, String dosageForm, String notes, String startDate, String readingTime) {
        this.headings = headings;
        this.medicationName = medicationName;
        this.duration = duration;
        this.taskId = taskId;
        this.route = route;
        this.frequency = frequency;
        this.status = status;
        this.dosageForm = dosageForm;
        this.notes = notes;
        this.startDate = startDate;
        this.readingTime = readingTime;
    }

    /**
     * Diet-style task: groupCodes itself is not stored, only its split form, split on commas
     * without trimming, so "A,B" gives "A" and "B" but "A, B" gives "A" and " B"; a null or empty
     * string keeps the empty array.
     */
    public Task(String headings, String data, long taskId, double calories, double totalCalories, double values, String groupCodes) {
        this.headings = headings;
        this.data = data;
        this.taskId = taskId;
        this.calories = calories;
        this.totalCalories = totalCalories;
        this.values = values;
        // Comma-separated group codes
        if (groupCodes != null && !groupCodes.isEmpty())
            this.groupCodesArray = groupCodes.split(",");
    }

    /**
     * Measurement-style task: reuses the calorie and values fields and adds readingTime, unit,
     * code and risks, while groupCodesArray stays empty.
     */
    public Task(String headings, String data, long taskId, double calories, double totalCalories, double values, String readingTime, String unit, String code, String risks) {
        this.headings = headings;
        this.data = data;
        this.taskId = taskId;
        this.calories = calories;
        this.totalCalories = totalCalories;
        this.values = values;
        this.readingTime = readingTime;
        this.unit = unit;
        this.code = code;
        this.risks = risks;
    }

}
