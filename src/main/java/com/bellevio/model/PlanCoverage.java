/*
 * Serializable plan coverage: name, level, status and date range, premium, individual and family
 * deductible and out-of-pocket limits, network ids, and plan terms.
 */
package com.bellevio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlanCoverage implements Serializable {
    private static final long serialVersionUID = -4037783603490422104L;
    public long id;
    public String name;
    public String description;
    public String level;
    public String startDate;
    public String endDate;
    public String status;
    public Long groupId;
    public Double premium;
    public Double individualDeductible;
    public Double individualOutOfPocketMax;
    public Double familyDeductible;
    public Double familyOutOfPocketMax;
    /**
     * Both lists start empty; the money limits above are nullable Doubles.
     */
    public List<Long> networkIds = new ArrayList<>();
    public List<PlanTerm> terms = new ArrayList<>();
}
