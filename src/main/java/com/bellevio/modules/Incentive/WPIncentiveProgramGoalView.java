/*
 * Shows one incentive program goal as a card. bind sets its name and category icon, and
 * updateWithEarnings later copies earning figures onto the same goal object and shows them in
 * place of a loading spinner. Both click handlers read that goal, so bind must run first. The
 * earnings area opens payment history with the goal's ids and resource, and the hits area passes
 * the whole goal as JSON to the progress screen.
 */
package com.bellevio.modules.Incentive;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bellevio.R;
import com.bellevio.modules.healthAccounts.WPPaymentHistoryActivity_;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.view_incentive_program_goal)
public class WPIncentiveProgramGoalView extends LinearLayout {

	@ViewById
	TextView tvName, tvHits, tvEarnedIncentive;
	
	@ViewById
	ProgressBar pbLoadingImage;
	
	@ViewById
	LinearLayout loGoalProgressWrapper;
	
	@ViewById
	ImageView imgvGoalType;
	
	Context mContext;
	
	@Pref
	public BelleVioPreferences_ protocolPreferences;
	
	private IncentiveProgramGoal goal;
	
	public WPIncentiveProgramGoalView(Context context) {
		super(context);
		mContext = context;
	}
	
	public void bind(IncentiveProgramGoal goal) {
		try {
			this.goal = goal;
			tvName.setText(this.goal.name);
			// A null category makes toLowerCase throw, and the catch leaves the icon as the layout
			// set it.
			imgvGoalType.setImageResource(getMatchingDrawableIcon(goal.eventMetricCategory));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Looks up drawables by name in the com.bellevio package, where getIdentifier returns 0 for an
	 * unknown name. "excercise" and "lifestyle" share the exercise icon, and any other category
	 * uses program_goal.
	 */
	private int getMatchingDrawableIcon(String eventMetricCategory){
		int iconResourceId;
		switch (eventMetricCategory.toLowerCase()) {
		case "food":
			iconResourceId = getResources().getIdentifier("food", "drawable", "com.bellevio");
			break;
		case "excercise":
		case "lifestyle":	
			iconResourceId = getResources().getIdentifier("exercise", "drawable", "com.bellevio");
			break;
		case "medication":
			iconResourceId = getResources().getIdentifier("medication", "drawable", "com.bellevio");
			break;
		case "training":
			iconResourceId = getResources().getIdentifier("training", "drawable", "com.bellevio");
			break;
			
		case "measurement":
			iconResourceId = getResources().getIdentifier("measurement", "drawable", "com.bellevio");
			break;
			
		default:
			iconResourceId = R.drawable.program_goal;
			break;
		}
		return iconResourceId;
		}
		
	public void updateWithEarnings(IncentiveProgramGoal goalWithEarning) {
		
		if (goalWithEarning != null) {
			try{
				//save incentive earning details for future use like transaction list and goal progress activity	
				if(goal.incentiveProgramId == null || goal.incentiveProgramId.equals(0)){
					goal.incentiveProgramId = goalWithEarning.incentiveProgramId;
				}
				
				goal.rewardsEarned = goalWithEarning.rewardsEarned; 
				goal.daysLeft = goalWithEarning.daysLeft;
				goal.hits = goalWithEarning.hits;
				// These copied values are what goToTransactions and goToHitsPage send later.
				goal.resource = goalWithEarning.resource;
				
				String earnedIncentiveValue = ""+WPUtil.roundTo2DecimalStringValue(goalWithEarning.rewardsEarned);
				
				if(goalWithEarning.resource.equalsIgnoreCase("USD")){
					earnedIncentiveValue = WPUtil.getCurrencySymbol(mContext) + earnedIncentiveValue;
				}
				
				// A LOSS goal in USD whose reward rounds to 3.00 shows "-" + symbol + "3.00";
				// points get no suffix here.
				if(goalWithEarning.incentiveType.equalsIgnoreCase("LOSS"))
					earnedIncentiveValue = "-" + earnedIncentiveValue;
				else
					earnedIncentiveValue = "+"+ earnedIncentiveValue;
					
				tvEarnedIncentive.setText(earnedIncentiveValue);
				tvHits.setText(""+goalWithEarning.hits);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// Runs even when goalWithEarning is null, so the spinner is always replaced, and the
		// earning fields then keep their layout text.
		pbLoadingImage.setVisibility(View.GONE);
		loGoalProgressWrapper.setVisibility(View.VISIBLE);
	}
	
	@Click(R.id.linl_earnings_wr)
	void goToTransactions(){
		
		Intent intent = new Intent(mContext, WPPaymentHistoryActivity_.class);
		intent.putExtra("incentiveProgramId", goal.incentiveProgramId); 
		intent.putExtra("incentiveProgramGoalId", goal.id);
		intent.putExtra("resource", goal.resource);
		mContext.startActivity(intent);
	}
	
	@Click(R.id.linl_hits_wr)
	void goToHitsPage(){
		Intent intent = new Intent(mContext, WPIncentiveProgramGoalProgressActivity_.class);
		// Gson serializes the goal, including the earning fields copied above, and
		// WPIncentiveProgramGoalProgressActivity.renderDetails reads it back under the same key.
		intent.putExtra("programGoalJSON", new Gson().toJson(goal));
		mContext.startActivity(intent);
	}
}
