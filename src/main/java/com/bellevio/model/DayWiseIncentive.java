/*
 * Serializable per-day incentive view for one member: program, model and goal names, the tracked
 * metric, goal and earned values, and expected incentive today and in total.
 */
package com.bellevio.model;

import java.io.Serializable;

public class DayWiseIncentive implements Serializable {
    public Long memberId;
    public String modelName;
    public String programName;
    public String resource;
    public String description;
    public Double goalIncentiveValue;
    public Double earnedIncentiveValue;
    public String goalName;
    public String eventMetricCategory;
    public String eventMetric;
    public Double expectedIncentiveToday;
    public Double totalExpectedIncentiveInPoints;
    public Double totalExpectedIncentiveInUSD;
}
