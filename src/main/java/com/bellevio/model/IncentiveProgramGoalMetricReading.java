/*
 * One dated metric value recorded against an incentive program goal, with the marker name, unit
 * and target value.
 */
package com.bellevio.model;

public class IncentiveProgramGoalMetricReading {
     public String name;
     public Long incentiveProgramGoalId;
     public String eventMetric;
     public String programType;
     public String markerName;
     public String markerUnit;
     public Double targetValue;
     public String date;
     public String eventMetricValue;
}
