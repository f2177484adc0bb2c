/*
 * Renders one payment history entry as a row. bind keeps the entry and fills the service,
 * provider, account and amount labels; showStatus can then reveal the entry's status; a tap on the
 * row wrapper opens the payment detail screen with the entry passed as JSON. The group view calls
 * bind for every entry and showStatus only for the "OTHERS" category. The view fields are filled
 * by the subclass after inflation, so every method here assumes that has already happened.
 */
package com.bellevio.modules.healthAccounts;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.tasks.data.PaymentHistory;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.StringUtils;

@EViewGroup(R.layout.view_transaction_item)
public class WPTransactionItemView extends RelativeLayout {

    @ViewById(R.id.tvText1)
    TextView tvTxnDate;
    @ViewById(R.id.tvText0)
    TextView tvItemHeading;
    @ViewById(R.id.tvText7)
    TextView tvTransactionAmount;
    @ViewById(R.id.tvText4)
    TextView tvTxnDetails;

    @ViewById
    LinearLayout loItemHeading;

    @ViewById
    TextView tv_pageHeader;

    @ViewById
    ImageView imgvIcon;
    @ViewById(R.id.tvText2)
    TextView tvServiceName;
    @ViewById(R.id.tvText6)
    TextView tvAccountName;
    @ViewById(R.id.tvText3)
    TextView tvProvider;
    @ViewById(R.id.tvText5)
    TextView tvStatus;

    @ViewById
    LinearLayout loTransactionGroupWrapper;

    @Pref
    BelleVioPreferences_ preference;

    Context mContext;
    /**
     * Set by bind and read by transactionClicked, which does nothing while this is still null.
     */
    private PaymentHistory transaction;

    public WPTransactionItemView(Context context) {
        super(context);
        this.mContext = context;
    }

    public void bind(PaymentHistory paymentHistory) {
        this.transaction = paymentHistory;
        //show chevron to navigate
        if (paymentHistory.claimIdentifier != null && !paymentHistory.claimIdentifier.isEmpty()) {
            imgvIcon.setVisibility(View.VISIBLE);
            loItemHeading.setVisibility(View.VISIBLE);
        }

        if (paymentHistory.serviceName != null && !paymentHistory.serviceName.isEmpty()) {
            tvServiceName.setText(paymentHistory.serviceName);
        } else {
            tvServiceName.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(paymentHistory.vendorName)) {
            tvProvider.setText(paymentHistory.vendorName);
            tvProvider.setVisibility(View.VISIBLE);
        }

        // Incentive entries, meaning those with a positive goal id, override two labels. A
        // non-blank description replaces the service name and makes that label visible again even
        // if it was hidden above. The account text becomes "Incentive Program", but the label
        // stays hidden if GLName was empty.
        boolean isIncentiveTxn = paymentHistory.incentiveProgramGoalId != null && paymentHistory.incentiveProgramGoalId > 0;
        if (isIncentiveTxn && StringUtils.isNotBlank(paymentHistory.description)) {
            tvServiceName.setText(paymentHistory.description);
            tvServiceName.setVisibility(View.VISIBLE);
        }

        if (paymentHistory.GLName != null && !paymentHistory.GLName.isEmpty()) {
            tvAccountName.setText(paymentHistory.GLName);
        } else {
            tvAccountName.setVisibility(GONE);
        }

        if (isIncentiveTxn) {
            tvAccountName.setText("Incentive Program");
        }

        // The amount is written only when it is present and not NaN; otherwise the label keeps
        // whatever text it already has.
        if (paymentHistory.transactionAmount != null && !paymentHistory.transactionAmount.isNaN()) {

            String txnAmt;

            // Any resource other than "USD" is shown as points with no currency symbol, as the
            // rounded value followed by " points". A null or "USD" resource gets the currency
            // symbol as a prefix. For example, a CREDIT of 12.5 in USD becomes "+", then the
            // symbol, then the rounded value.
            if (paymentHistory.resource != null && !paymentHistory.resource.equals("USD")) {
                txnAmt = String.format("%s%s", WPUtil.roundTo2DecimalStringValue(paymentHistory.transactionAmount), " points");
            } else {
                txnAmt = String.format("%s%s", WPUtil.getCurrencySymbol(mContext), WPUtil.roundTo2DecimalStringValue(paymentHistory.transactionAmount));
            }

            // Only "CREDIT", in any case, gets a leading plus; every other type is shown with no
            // sign added.
            tvTransactionAmount.setText(String.format("%s%s", "CREDIT".equalsIgnoreCase(paymentHistory.typeOfTransaction) ? "+" : "", txnAmt));
        }
    }

    public void showStatus(PaymentHistory paymentHistory) {
        if (paymentHistory.transactionStatus != null && !paymentHistory.transactionStatus.isEmpty()) {
            tvStatus.setText(paymentHistory.transactionStatus);
            tvStatus.setVisibility(VISIBLE);
        } else {
            tvStatus.setVisibility(GONE);
        }
    }

    @Click(R.id.loViewWrapper)
    public void transactionClicked() {
        // Only entries with a positive billing id open the detail screen; the entry is sent as a
        // JSON string under the "paymentItemJsonStr" extra.
        if (transaction != null && (transaction.serviceBillingId != null && transaction.serviceBillingId > 0)) {
            Intent intent = new Intent(mContext, WPPaymentDetailActivity_.class);
            String paymentItemObj = WPUtil.getJSONString(this.transaction);
            intent.putExtra("paymentItemJsonStr", paymentItemObj);
            mContext.startActivity(intent);
        }
    }

}
