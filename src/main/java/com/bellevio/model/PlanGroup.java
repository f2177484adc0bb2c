/*
 * Per-organization groupings: peer groups by integer key, family groups and expected loss ratios
 * by long id.
 */
package com.bellevio.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class PlanGroup implements Serializable {
    public Long organizationId;
    public HashMap<Integer, Set<Long>> peerGroups;
    public HashMap<Long, Set<Long>> familyGroups;
    public HashMap<Long, Double> expectedLossRatio;
}
