/*
 * Renders one day row of the history: a date heading, then the day's transactions split into
 * category groups. bind first sorts each transaction into CLAIMS, FUNDINGS, PAYMENTS or OTHERS. It
 * then adds one WPTransactionGroupView per category that is present, in that fixed order, to
 * loTransactionGroupWrapper. The view fields are filled by WPPaymentHistoryItemView_ after
 * inflation, so bind must be called on an instance built through that class.
 */
package com.bellevio.modules.healthAccounts;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.tasks.data.PaymentHistory;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.StringUtils;

@EViewGroup(R.layout.view_paymenthistory_listitems)
public class WPPaymentHistoryItemView extends RelativeLayout {

	@Pref
	BelleVioPreferences_ preference;

	@ViewById(R.id.tv_pageHeader)
	TextView tv_pageHeader;

	@ViewById
	LinearLayout loItemHeading;

	@ViewById(R.id.tvText0)
	TextView tvItemHeading;

	@ViewById
	LinearLayout loTransactionGroupWrapper;

	Context mContext;

	public WPPaymentHistoryItemView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * The key is expected as "MM/dd/yyyy" and shown upper-cased as "MMM dd". A blank key leaves
	 * the heading visibility unchanged. Groups are appended to the wrapper, so each bind adds to
	 * whatever an earlier bind added.
	 */
	public void bind(String createdDate, List<PaymentHistory> transactions) {
		if (StringUtils.isNoneBlank(createdDate)) {
			String txnDate = DateUtils.getFormatConverted("MM/dd/yyyy","MMM dd",createdDate);
			tvItemHeading.setText(txnDate.toUpperCase());
			loItemHeading.setVisibility(View.VISIBLE);
		}

		LinkedHashMap<String, List<PaymentHistory>> categoryWiseTransactions = new LinkedHashMap<String, List<PaymentHistory>>();

		for (PaymentHistory transaction : transactions) {
			List<PaymentHistory> linkedTransactions = new ArrayList<PaymentHistory>();
			String transactionCategory = getTransactionCategory(transaction);
			if (categoryWiseTransactions.containsKey(transactionCategory)) {
				linkedTransactions = categoryWiseTransactions.get(transactionCategory);
			}
			linkedTransactions.add(transaction);
			categoryWiseTransactions.put(transactionCategory, linkedTransactions);
		}

		// Counts distinct categories. For example, one claim plus one entry with contributionId 5
		// gives two categories, and both group headings stay visible.
		boolean isOnlyCategory = categoryWiseTransactions.keySet().size() == 1;

		// This array sets the display order whatever order the categories first appeared in.
		String[] categories = new String[] {"CLAIMS", "FUNDINGS", "PAYMENTS", "OTHERS"};

		for (String transactionCategory : categories) {
			if (categoryWiseTransactions.containsKey(transactionCategory)) {
				WPTransactionGroupView transactionGroupView = WPTransactionGroupView_.build(mContext);
				transactionGroupView.bind(transactionCategory, categoryWiseTransactions.get(transactionCategory));
				// a lone "OTHERS" group needs no heading of its own
				if (isOnlyCategory && transactionCategory.equalsIgnoreCase("OTHERS")) {
					transactionGroupView.findViewById(R.id.loItemHeading).setVisibility(View.GONE);
				}
				loTransactionGroupWrapper.addView(transactionGroupView);
			}
		}
	}

	/**
	 * The checks are ordered. A CLAIMS category wins even when contributionId is set, and
	 * contributionId above zero wins over paymentModelId. An entry that matches none of these,
	 * including null ids, falls to OTHERS.
	 */
	private String getTransactionCategory(PaymentHistory transaction) {
		String category = "OTHERS";
		if (StringUtils.isNoneBlank(transaction.transactionCategory) && transaction.transactionCategory.equalsIgnoreCase("CLAIMS")) {
			category = "CLAIMS";
		} else if (transaction.contributionId != null && transaction.contributionId > 0L) {
			category = "FUNDINGS";
		} else if (transaction.paymentModelId != null && transaction.paymentModelId > 0L) {
			category = "PAYMENTS";
		}
		return category;
	}

}
