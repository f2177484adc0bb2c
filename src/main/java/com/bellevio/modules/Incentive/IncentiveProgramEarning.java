/*
 * Plain data holder pairing an earned reward with its cap, its percentage and a label.
 */
package com.bellevio.modules.Incentive;

public class IncentiveProgramEarning {

	public String name;
	public String resource;
	public Double earnedReward;
	public Double capValue;
	public Double earnedRewardInPCT;
	public String label;

}
