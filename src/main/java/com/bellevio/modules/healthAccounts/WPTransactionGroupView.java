package com.bellevio.modules.healthAccounts;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.tasks.data.PaymentHistory;
import com.bellevio.shared.BelleVioPreferences_;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.StringUtils;

/**
 * Header plus a list of transaction rows for one category. Rows are only ever added here, never
 * removed, so each bind call appends to what is already in the wrapper.
 */
@EViewGroup(R.layout.view_category_transaction_group)
public class WPTransactionGroupView extends RelativeLayout {

    @ViewById
    LinearLayout loTransactionListWrapper, loItemHeading;
    @ViewById(R.id.tvText0)
    TextView tvItemHeading;

    @ViewById
    TextView tv_pageHeader;

    @Pref
    BelleVioPreferences_ preference;

    Context mContext;

    public WPTransactionGroupView(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * The category must be non-null. For the claims category the caller's list is sorted in place.
     */
    public void bind(String transactionCategory, List<PaymentHistory> transactionList) {

        // The heading is shown only for a non-blank category; otherwise it keeps the visibility
        // set in the layout.
        if (StringUtils.isNoneBlank(transactionCategory)) {
            tvItemHeading.setText(transactionCategory);
            loItemHeading.setVisibility(View.VISIBLE);
        }

        //sort transaction claims by claimId, then serviceName
        if (transactionCategory.equalsIgnoreCase("CLAIMS")) {
            // Claim identifiers are ordered case-sensitively, and only identical identifiers fall
            // through to the service name. Null identifiers are overwritten with "" on the items
            // themselves and sort first. Null service names sort before non-null ones; two nulls
            // count as equal and keep their input order, since the sort is stable.
            Collections.sort(transactionList, new Comparator<PaymentHistory>() {
                @Override
                public int compare(PaymentHistory t0, PaymentHistory t1) {
                    t0.claimIdentifier = t0.claimIdentifier != null ? t0.claimIdentifier : "";
                    t1.claimIdentifier = t1.claimIdentifier != null ? t1.claimIdentifier : "";
                    int byId = t0.claimIdentifier.compareTo(t1.claimIdentifier);
                    if (byId != 0) {
                        return byId;
                    }
                    if (t0.serviceName == null || t1.serviceName == null) {
                        return t0.serviceName == null ? (t1.serviceName == null ? 0 : -1) : 1;
                    }
                    return t0.serviceName.compareTo(t1.serviceName);
                }
            });
        }

        //create view and set values for each transaction
        for (PaymentHistory transactionItem : transactionList) {
            // build inflates the row and binds its views, so bind can run right after it.
            WPTransactionItemView transactionItemView = WPTransactionItemView_.build(this.mContext);
            transactionItemView.bind(transactionItem);

            // Status text appears only in the "OTHERS" group, matched ignoring case.
            if (transactionCategory.equalsIgnoreCase("OTHERS")) {
                transactionItemView.showStatus(transactionItem);
            }

            loTransactionListWrapper.addView(transactionItemView);
        }
    }
}
