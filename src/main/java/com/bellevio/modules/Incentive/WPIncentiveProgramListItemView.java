/*
 * Fills a list row for one incentive program. An enrolled program shows the amount earned so far,
 * chosen by which cap the program uses. A program open for enrollment shows the enroll image and
 * its largest cap. bind() needs the injected child views, so it must run after inflation. Any
 * exception inside it is printed and leaves the row partly filled.
 */
package com.bellevio.modules.Incentive;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.view_incentive_program_list_item)
public class WPIncentiveProgramListItemView extends LinearLayout{

    @Pref
    public BelleVioPreferences_ protocolPreferences;
	
	/**
	 * Injected by matching the field names to layout ids once the layout is inflated.
	 */
	@ViewById
	TextView tvIncentiveLabel, tvName, tvIncentiveValue;
	@ViewById
	ImageView imgvEnroll;
	Context mContext;
	
	public WPIncentiveProgramListItemView(Context context) {
		super(context);
		mContext = context;
	}
	
	public void bind(IncentiveProgram program){

	    try {
	        String currencyType = WPUtil.getCurrencySymbol(mContext);
	        
	        String currencySymbol = "";
	        String incentiveLabel = "To Date";
	        // The match ignores case, so "usd" also counts. Only currency rows get the symbol
	        // prefix and the "Earned " label.
	        boolean isCurrency = program.resource.equalsIgnoreCase("USD");
	        if(isCurrency){
	            currencySymbol = currencyType;
	        }

	        tvName.setText(program.name);

	        if(program.isEnrolled)
	        {
	            String earnedIncentive = "";

	            // checking if the annual and monthly caps are 0 and if one time is positive, then the program is one time program
	            if( (program.annualCap == 0 && program.monthlyCap == 0 )
	                    && program.oneTimeCap > 0)  //one time
	            {
	                // Example: annualCap 0, monthlyCap 0 and oneTimeCap 50 give "One Time" with
	                // earnedRewardOneTime. The annual check comes before the monthly one, so a
	                // program with both caps shows the total under "To Date".
	                incentiveLabel = "One Time";
	                earnedIncentive  = WPUtil.roundTo2DecimalStringValue(program.earnedRewardOneTime);

	            }
	            else if( program.annualCap > 0)
	            {
	                earnedIncentive  = WPUtil.roundTo2DecimalStringValue(program.earnedRewardTotal);
	            }
	            else if (program.monthlyCap > 0)
	            {
	                incentiveLabel = "This Month";
	                earnedIncentive = WPUtil.roundTo2DecimalStringValue(program.earnedRewardInMonth);
	            }
	            // If every cap is 0, no branch matches and earnedIncentive stays empty. The row
	            // then shows only the symbol, under the "To Date" label.
	            tvIncentiveValue.setText(currencySymbol + earnedIncentive);

	            // The prefix depends only on the resource. For example, a USD monthly program
	            // reads "Earned This Month" and a points one-time program reads "Points One Time".
	            tvIncentiveLabel.setText( ((isCurrency?"Earned ":"Points "))+ incentiveLabel);
	            tvIncentiveLabel.setVisibility(VISIBLE);
	        }
	        else   // available for enrollment
	        {
	            imgvEnroll.setVisibility(VISIBLE);

	            // Example: caps of 100, 10 and 0 give 100. intValue() truncates, so 99.9 shows as
	            // 99.
	            Double max = Math.max(program.annualCap, Math.max(program.monthlyCap, program.oneTimeCap));
	            if(program.resource.equalsIgnoreCase("USD")){
	                tvIncentiveValue.setText( currencySymbol + max.intValue());
	            }
	            else
	            {
	                tvIncentiveValue.setText(max.intValue() + " pts");
	            }
	        }
	    }
	    catch(Exception ex)
	    {
	        ex.printStackTrace();
	    }
	}
}
