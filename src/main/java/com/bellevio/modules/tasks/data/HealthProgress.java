/*
 * Groups a patient's charts, each Chart holding one biomarker series, under a patient id kept as
 * text.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HealthProgress implements Serializable {
    public List<Chart> healthParams;
    public String patientId;
}
