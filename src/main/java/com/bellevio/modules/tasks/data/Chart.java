/*
 * One chart series: a biomarker's name, unit and code plus its plotted readings.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Chart implements Serializable {
    public String name;
    public String unit;
    public String code;
    public List<Biomarkers> plotValues;
}
