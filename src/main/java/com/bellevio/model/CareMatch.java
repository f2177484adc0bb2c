/*
 * Groups the reasons, service definitions and medications found for one care match.
 */
package com.bellevio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CareMatch implements Serializable
{
    public List<Reason> reasons;
    public List<ServiceDefinition> serviceDefinitions;
    public List<Medication> medications;

    /**
     * Creates all three lists empty so callers can append without null checks.
     */
    public CareMatch() {
        reasons = new ArrayList<>();
        serviceDefinitions = new ArrayList<>();
        medications = new ArrayList<>();
    }
}
