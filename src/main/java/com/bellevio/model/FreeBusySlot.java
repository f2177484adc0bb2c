/*
 * Free and busy time slots for one event and timezone, with duration, lead time and counts of
 * appointments and availabilities.
 */
package com.bellevio.model;

import java.util.ArrayList;
import java.util.List;

public class FreeBusySlot {

    public String eventSummary;
    /**
     * Both lists start empty.
     */
    public List<TimeSlot> busyTimePeriods  = new ArrayList<>();
    public List<TimeSlot> freeTimePeriods   = new ArrayList<>();
    public String timezone;
    public Integer duration;
    public Integer leadTime;
    public Integer numberOfAppointments;
    public Integer numberOfAvailbilities;
}
