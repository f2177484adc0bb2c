/*
 * Jackson-mapped health goal for a patient: a name and date range, the tracked marker with its
 * unit, target and current values, and how it should change.
 */
package com.bellevio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Goal implements Serializable {
    /**
     * patientId is a String, while id is a primitive long that reads 0 when absent.
     */
    public String patientId;
    public long id;
    public String name;
    public String startDate;
    public String endDate;
    public String timeLeft;
    public String markerCode;
    public String markerName;
    public String markerUnit;
    public Double markerTargetValue;
    public Double markerCurrentValue;
    public String markerChangeValue;
    public String markerChangeType;
    public String intentionType;
}
