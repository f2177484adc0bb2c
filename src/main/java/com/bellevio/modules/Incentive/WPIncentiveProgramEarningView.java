/*
 * Shows one incentive program earning: bind fills in the label, the earned reward and its cap,
 * formatted as currency when the resource is USD and as points otherwise.
 */
package com.bellevio.modules.Incentive;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_incentive_program_earning)
public class WPIncentiveProgramEarningView extends LinearLayout {

	@ViewById
	TextView tvLabel, tvIncentiveValue, tvCurrencySymbol;
	
	@ViewById
	TextView tvIncentiveCap;
	
 	Context mContext;
	
	IncentiveProgramEarning programEarning;
	
	public WPIncentiveProgramEarningView(Context context) {
		super(context);
		mContext = context;
	}
	
	public void bind(IncentiveProgramEarning programEarning) {
		this.programEarning = programEarning;
		try {
			tvLabel.setText(programEarning.label);
			
			// USD keeps the currency symbol view visible and writes the cap as "/" + symbol +
			// rounded cap. Any other resource hides that view and writes "/" + rounded cap + "
			// pts". A null resource throws, and the catch leaves the remaining fields unset.
			if (programEarning.resource.equalsIgnoreCase("USD")) {
				tvIncentiveValue.setText(WPUtil.roundTo2DecimalStringValue(programEarning.earnedReward)+"");
				tvIncentiveCap.setText("/"+WPUtil.getCurrencySymbol(mContext)+ WPUtil.roundTo2DecimalStringValue(programEarning.capValue));
			} else {
				tvIncentiveValue.setText(WPUtil.roundTo2DecimalStringValue(programEarning.earnedReward));
				tvIncentiveCap.setText("/"+ WPUtil.roundTo2DecimalStringValue(programEarning.capValue)+ " pts");
				tvCurrencySymbol.setVisibility(View.GONE);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
}
