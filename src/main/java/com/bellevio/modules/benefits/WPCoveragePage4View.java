/*
 * Shows the individual out-of-pocket page: the remaining out-of-pocket amount against the plan's
 * individual maximum. bind() stores the subscription and fills both texts only when that maximum
 * is set and above zero, leaving the layout defaults otherwise. Exceptions during binding are
 * printed and ignored.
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

@EViewGroup(R.layout.view_coverage_page4)
public class WPCoveragePage4View extends LinearLayout {

	@ViewById
	TextView tvRemainingIndividual, tvTotalIndividual, tvCurrencySymbol;

	Context mContext;
	Subscription mSubscription;

	public WPCoveragePage4View(Context context) {
		super(context);
		mContext = context;
	}

	public void bind(Subscription subscription) {

		mSubscription = subscription;

		if (null != subscription) {
			try {

				PlanCoverage coverage = subscription.coverage;
				String currencySymbol = WPUtil.getCurrencySymbol(mContext);

				// A null or zero maximum leaves both texts unchanged. The total gets the "/ "
				// prefix and currency symbol, while the remaining value is shown without a symbol.
				if (null != coverage.individualOutOfPocketMax && coverage.individualOutOfPocketMax > 0d) {

					tvRemainingIndividual
							.setText(WPUtil.roundTo2DecimalStringValue(subscription.remainingIndividualOutOfPocket));
					tvTotalIndividual.setText("/ " + currencySymbol
							+ WPUtil.roundTo2DecimalStringValue(coverage.individualOutOfPocketMax));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
