/*
 * Package-private data holder for one goal of an incentive program: the tracked event metric and
 * marker, the incentive it pays and how often, progress so far and the caps. Its caps are strings,
 * unlike the Double caps in IncentiveProgram.
 */
package com.bellevio.modules.Incentive;

class IncentiveProgramGoal {

	public Long id;

	public String name;

	public String description;

	public String changeType;
	public String changeValue;

	public String eventMetricCategory;
	public String eventMetric;

	public String markerName;
	public String markerCode;
	public String markerUnit;

	public String incentiveType;
	public String incentivePayPeriod;
	public Double incentiveValue;

	public String eventFrequency;

	public Long incentiveProgramId;

	public Long goalId;
	public String goalName;
	public String intentionType;

	public String resource;

	public Double rewardsEarned;

	public Double eventMetricValue;

	public Integer daysLeft;

	public Integer hits;

	public String annualCap;
	public String monthlyCap;
	public String oneTimeCap;

}
