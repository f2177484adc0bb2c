/*
 * Jackson-mapped single marker reading: date, time, value and unit as strings, plus the activity
 * at reading time.
 */
package com.bellevio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MarkerReading  implements Serializable {
    public String readingDate;
    public String readingTime;
    public String value;
    public String unit;
    public String readingTimeActivity;
}
