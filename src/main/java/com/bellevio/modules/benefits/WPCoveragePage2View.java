/*
 * Shows the individual deductible page: the remaining amount against the plan total, with the
 * total prefixed by the currency symbol. bind() stores the subscription and fills both texts only
 * when the plan's individual deductible is set and above zero. Otherwise the layout's default
 * texts stay, and exceptions during binding are only printed.
 */
package com.bellevio.modules.benefits;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.model.PlanCoverage;
import com.bellevio.modules.tasks.data.Subscription;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_coverage_page2)
public class WPCoveragePage2View extends LinearLayout {

	@ViewById
	TextView tvRemainingIndividual, tvTotalIndividual, tvCurrencySymbol;

	Context mContext;
	Subscription mSubscription;

	public WPCoveragePage2View(Context context) {
		super(context);
		mContext = context;
	}

	public void bind(Subscription subscription) {

		mSubscription = subscription;

		if (null != subscription) {
			try {

				PlanCoverage coverage = subscription.coverage;
				String currencySymbol = WPUtil.getCurrencySymbol(mContext);

				// A null or zero deductible leaves both texts unchanged. The total reads "/ " plus
				// the symbol plus the rounded deductible, while the remaining text is the rounded
				// amount alone.
				if (null != coverage.individualDeductible && coverage.individualDeductible > 0d) {

					tvTotalIndividual.setText(
							"/ " + currencySymbol + WPUtil.roundTo2DecimalStringValue(coverage.individualDeductible));

					tvRemainingIndividual
							.setText(WPUtil.roundTo2DecimalStringValue(subscription.remainingIndividualDeductible));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
