/*
 * Jackson-mapped measurement target for a patient or case: a coded name, date range, risk, allowed
 * minimum and maximum, latest value, unit and frequency.
 */
package com.bellevio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MeasurementTarget implements Serializable {
    public long id;
    public String name;
    public String code;
    public Long patientId;
    public Long caseId;
    public String description;
    public String startDate;
    public String endDate;
    public String comment;
    public String risk;
    /**
     * Bounds and latest value are nullable Doubles, so a missing bound is null.
     */
    public Double minValue;
    public Double maxValue;
    public Double latestValue;
    public String unit;
    public String frequency;
}
