/*
 * Fills one list row from a Claim. bind hides three of the row's text views, puts the plan name in
 * the view held as tvClaimId, and builds an upper-cased "date - patient" heading when a patient
 * name is present. It shows the attending provider or hides that view, then shows the rounded
 * patient-paid amount after the currency symbol. The view fields are assigned by WPClaimItemView_
 * after it inflates the layout, so bind works only on rows created through that subclass.
 */
package com.bellevio.modules.claims;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.model.Claim;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_list_item_type2)
public class WPClaimItemView extends RelativeLayout {

	@ViewById(R.id.tvText4)
	TextView tvNetAmount;
	@ViewById(R.id.tvText0)
	TextView tvItemHeading;
	@ViewById(R.id.tvText5)
	TextView tvText5;
	@ViewById
	LinearLayout loItemHeading;
	@ViewById(R.id.tvText3)
	TextView tvText3;
	@ViewById(R.id.tvText2)
	TextView tvClaimId;
	@ViewById(R.id.tvText1)
	TextView tvAttendingProvider;
	@ViewById(R.id.tvText6)
	TextView tvText6;

	Context mContext;
	public long claimId;

	private Claim claim;

	public WPClaimItemView(Context context) {
		super(context);
		mContext = context;
	}

	public void bind(Claim claimObj) {
		claim = claimObj;
		tvText6.setVisibility(View.GONE);
		tvText5.setVisibility(View.GONE);
		tvText3.setVisibility(View.GONE);

		// A null plan name becomes an empty string, so the view is cleared rather than keeping a
		// recycled row's text.
		tvClaimId.setText((claim.planName != null ? claim.planName : ""));
		if (claimObj.patientName != null && !claimObj.patientName.isEmpty()) {

			// Rewrites claimDate from "MM/dd/yyyy" into a short month name followed by a two-digit
			// day, which the next line upper-cases.
			String claimDate = DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd", claimObj.claimDate);

			tvItemHeading.setText(claimDate.toUpperCase() + " - " + claimObj.patientName.toUpperCase());
			loItemHeading.setVisibility(View.VISIBLE);

		}
		if (claimObj.attendingProvider != null && !claimObj.attendingProvider.isEmpty()) {
			tvAttendingProvider.setText(claimObj.attendingProvider);
			tvAttendingProvider.setTextAppearance(R.style.wpBody1);
			
		} else {
			tvAttendingProvider.setVisibility(View.GONE);
		}

		// The amount view is hidden when roundTo2Decimals gives null, so a missing amount is never
		// printed.
		Double patientPaidAmount = WPUtil.roundTo2Decimals(claimObj.patientPaidAmount);
		if (patientPaidAmount != null) {
			// Double's string form is used, so a rounded 12.5 shows as the symbol followed by
			// "12.5", with no trailing zero.
			tvNetAmount.setText((WPUtil.getCurrencySymbol(mContext) + patientPaidAmount));
		} else{
			tvNetAmount.setVisibility(View.GONE);
		}

	}

}
