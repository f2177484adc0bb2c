/*
 * Calendar event exchanged as JSON, carrying the booked appointment, vendor event id, timezone,
 * any errors, and the busy and free periods as time slots; unknown JSON properties are ignored.
 */
package com.bellevio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.bellevio.modules.tasks.data.Appointment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CalendarEvent implements Serializable {
    private String          id;
    private long            serviceId;
    private long            vendorUserId;
    public String           vendorEventId;
    public String           timezone;
    public String           eventSummary;
    public Appointment appointment;
    public List<WPError>    errors;

    /**
     * Both period lists start empty rather than null.
     */
    public List<TimeSlot> busyTimePeriodConverters = new ArrayList<>();
    public List<TimeSlot> freeTimePeriodConverters = new ArrayList<>();
}
