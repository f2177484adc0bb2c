/*
 * Plain data holder for one incentive program: earned rewards per period, the matching caps,
 * enrollment, dates and an image id. WPEnrolledProgramView reads resource, the three caps, the
 * earned amounts, name, endDate and imageIds to fill one row.
 */
package com.bellevio.modules.Incentive;

public class IncentiveProgram {

	public String name;
	public String programType;
	public Double earnedRewardTotal;
	public Double earnedRewardInMonth;
	public Double earnedRewardOneTime;
	public String description;
	public boolean isEnrolled;
	public Double oneTimeCap;
	public Double monthlyCap;
	public Double annualCap;
	public Long incentiveProgramId;
	public String goalJSON;
	public boolean isCapApplicable;
	public String resource;
	public String startdate;
	public String endDate;
	public Long incentiveModelId;
	public Double earnedRewardTotalPCT;
	public Double earnedRewardInMonthPCT;
	public Double earnedRewardOneTimePCT;
	public Long imageIds;

}
