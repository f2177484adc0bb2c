/*
 * One row of a funding schedule report linking a plan, employee, member and department to a
 * funding and contribution, with expected and collected amounts, prior liability and estimated
 * lifetime cost and days.
 */
package com.bellevio.model;

import com.bellevio.modules.tasks.data.BenefitPlan;

public class FundingScheduleReport {
    public String fundingFrequency;
    public String endDate;
    public String calculateByTimeUnit;
    public String coverageLevel;
    public Double priorLiability;
    public Double estimatedLifeTimeCost;
    public Double amountCollected;
    public Double amountExpected;
    public Long planId;
    public BenefitPlan plan;
    public String planName;
    public Long employeeId;
    public String employeeName;
    public Long memberId;
    public Long departmentId;
    public Long fundingScheduleId;
    public Long fundingId;
    public String  basedOn;
    public String description;
    public String name;
    public Integer estimatedLifeTimeDays;
    public String fundingType;
    public Long subscriptionId;
    public String status;
    public String  contributionType;
    /**
     * Start and end dates are plain strings; this class enforces no format.
     */
    public String  startDate;
    public String  enrollmentStatus;
    public String  carePlanStatus;
    public String  confirmationId;
    public Long    contributionId;
    public Long groupId;
    public String reportType;

}
