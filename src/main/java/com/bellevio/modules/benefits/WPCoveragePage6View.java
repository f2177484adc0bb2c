/*
 * Shows one funding contribution: the amount, a currency symbol from WPUtil, the payment frequency
 * and the funding name. bind() stores the model and fills each text in order. An exception stops
 * the remaining texts and is only printed, so a null contribution leaves the view as laid out.
 */
package com.bellevio.modules.benefits;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.model.SubscriptionFundingContribution;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_coverage_funding_contribution)
public class WPCoveragePage6View extends LinearLayout {

	@ViewById
	TextView tvFrequency, tvPremium, tvCurrencySymbol, tvMemberPaymentType;

	Context mContext;
	SubscriptionFundingContribution fundingContribution;

	public WPCoveragePage6View(Context context) {
		super(context);
		mContext = context;
	}

	public void bind(SubscriptionFundingContribution fundingContribution) {

		this.fundingContribution = fundingContribution;

		try {

			tvPremium.setText(WPUtil.roundTo2DecimalStringValue(fundingContribution.amount));

			// A null frequency reads "/ Pay period". Otherwise the frequency is passed through
			// WPUtil.capitalizeString after the "/ " prefix.
			tvFrequency.setText("/ " + (null != fundingContribution.fundingFrequency
					? WPUtil.capitalizeString(fundingContribution.fundingFrequency) : "Pay period"));
			tvCurrencySymbol.setText(WPUtil.getCurrencySymbol(mContext));

			// The funding name is set as given, so a null name clears the text.
			tvMemberPaymentType.setText(fundingContribution.fundingName);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
