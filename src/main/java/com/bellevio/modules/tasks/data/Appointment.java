/*
 * Holds one appointment record as a flat set of public fields that Jackson fills from JSON,
 * skipping keys it does not know. Related case, order, service, specialist, patient and vendor
 * records are referenced by plain ids, not nested objects.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Appointment implements Serializable {

    /**
     * Java serialization compares this value when reading a stored instance, so changing it makes
     * older serialized copies fail to load.
     */
    private static final long serialVersionUID = 2881342986631767620L;

    public long id;
    public String status;
    public String where;
    public String startTime;
    public String endTime;
    /**
     * Both image id fields are Sets, so ids repeated in the JSON collapse to one entry.
     */
    public Set<Long> specialistImageId;
    public Set<Long> issueImageIds;
    public long caseId;
    public String specialistName;
    public String specialistGoogleUserId;
    public String specialistMobilePhone;
    public long specialistId;
    public long patientId;
    public long serviceId;
    public String serviceSetting;
    public long orderId;
    public String serviceName;
    public String reasonName;
    /**
     * Unlike the primitive long ids, reasonId is a wrapper, so an absent reason stays null instead
     * of reading as 0.
     */
    public Long reasonId;
    public String vendorName;
    public long vendorId;
    public String vendorUserId;
    public String issueDescription;
    public String userId;
    public String userEmail;
    public boolean isVendor;
    public String customerEmail;
    public String customerPhone;
    public String customerName;
    public Double bookedAmount;
    public String appointmentTrigger;
    public String contactPreference;
}
