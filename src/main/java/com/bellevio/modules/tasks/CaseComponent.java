/*
 * Holds one case record read from JSON, with ids linking it to a vendor, a service, a patient and
 * a specialist.
 */
package com.bellevio.modules.tasks;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

/**
 * Unknown JSON properties are skipped by Jackson instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CaseComponent {

    // ---------------------------------------------------------------------------------------------
    // Instance Variables
    // ---------------------------------------------------------------------------------------------

    @SerializedName("id")
    public long caseId;

    @SerializedName("vendorId")
    public long vendorId;

    @SerializedName("serviceId")
    public long serviceId;

    @SerializedName("patientId")
    public long patientId;

    @SerializedName("name")
    public String name;

    /**
     * The open date is kept as the raw string from the payload and is not parsed here.
     */
    @SerializedName("openDate")
    public String openDate;

    @SerializedName("specialistId")
    public long specialistId;

}
