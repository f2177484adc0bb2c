/*
 * Serializable holder for one service test record, tying a named, typed test with a status and
 * start and end dates to a patient and a case.
 */
package com.bellevio.modules.tasks;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceTest implements Serializable {

    // ---------------------------------------------------------------------------------------------
    // Instance Variables
    // ---------------------------------------------------------------------------------------------

    public long id;

    public String type;

    public String name;

    public String status;

    public long metaId;

    /**
     * Start and end dates stay as unparsed strings.
     */
    public String startDate;

    public String endDate;

    public long patientId;

    public long caseId;

    public String comment;

}
