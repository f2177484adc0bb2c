/*
 * One biomarker reading with code, name, text value and unit, reading date and time, and owning
 * patient id.
 */
package com.bellevio.modules.tasks.data;

public class Biomarkers {
    public String readingDate;
    public String readingTime;
    public String unit;
    public String value;
    public String readingTimeActivity;
    public String code ;
    public String name;

    public Long patientId;
    public String createdDate;
}
