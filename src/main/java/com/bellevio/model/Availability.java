/*
 * Pairs one available date string with the list of time slots open on it.
 */
package com.bellevio.model;

import java.util.ArrayList;
import java.util.List;

public class Availability {
    public String          availableDate;
    public List<TimeSlot> slots = new ArrayList<>();
}
