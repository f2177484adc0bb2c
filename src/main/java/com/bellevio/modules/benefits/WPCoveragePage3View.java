/*
 * Shows the family deductible page: the remaining family amount against the plan total. bind()
 * stores the subscription and, only when the family deductible is set and above zero, fills both
 * texts and reveals loFamilyWrapper. So the family section stays at its layout visibility for
 * plans without a family deductible, and exceptions are only printed.
 */
package com.bellevio.modules.benefits;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.model.PlanCoverage;
import com.bellevio.modules.tasks.data.Subscription;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_coverage_page3)
public class WPCoveragePage3View extends LinearLayout {

	@ViewById
	TextView tvRemainingFamily, tvTotalFamily;

	@ViewById
	LinearLayout loFamilyWrapper;

	Context mContext;
	Subscription mSubscription;

	public WPCoveragePage3View(Context context) {
		super(context);
		mContext = context;
	}

	public void bind(Subscription subscription) {

		mSubscription = subscription;

		if (null != subscription) {
			try {

				PlanCoverage coverage = subscription.coverage;
				String currencySymbol = WPUtil.getCurrencySymbol(mContext);

				// For example, a family deductible of 0 or null skips this block, so the wrapper
				// is not made visible.
				if (null != coverage.familyDeductible && coverage.familyDeductible > 0d) {

					tvTotalFamily.setText(
							"/ " + currencySymbol + WPUtil.roundTo2DecimalStringValue(coverage.familyDeductible));
					tvRemainingFamily.setText(WPUtil.roundTo2DecimalStringValue(subscription.remainingFamilyDeductible));

					// The wrapper is revealed only after both texts are set, so it shows filled
					// values.
					loFamilyWrapper.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
