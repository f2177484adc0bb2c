/*
 * Serializable list of PlanGroup entries; the list stays null until assigned.
 */
package com.bellevio.model;

import java.io.Serializable;
import java.util.List;

public class PlanGroupCollection implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<PlanGroup> organizations;

    public PlanGroupCollection() {
    }
}
