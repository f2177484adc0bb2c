/*
 * Shows one health account as a list row with its name, type, available balance and optional
 * validity range. WPPaymentAccountView_ inflates the layout and binds the text view fields. bind
 * then fills them from the given account each time the row is shown or reused.
 */
package com.bellevio.modules.orders;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.model.HealthAccount;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.view_payment_account)
public class WPPaymentAccountView extends LinearLayout {

    Context  mContext;
    @ViewById
    TextView tvName;
    @ViewById
    TextView tvType;
    @ViewById
    TextView tvValidFrom;
    @ViewById
    TextView tvValidTill;
    @ViewById
    TextView tvAvailableBalance;
    private HealthAccount healthAccount;
    @Pref
    BelleVioPreferences_ preferences;
    String authToken;

    public WPPaymentAccountView(Context context) {
        super(context);
        mContext = context;
    }

    public void bind(HealthAccount healthAccountParam) {
        healthAccount = healthAccountParam;
        authToken = preferences.authToken().get();
        // A null name falls back to a fixed placeholder label.
        tvName.setText(healthAccountParam.name == null ? "Example Health Account" : healthAccount.name);
        // Type is set as given, null included. The balance below goes through Double.valueOf and
        // two-decimal rounding, with the currency symbol in front. Without a wallet it is cleared
        // to empty text, so a reused row shows no earlier balance.
        tvType.setText(healthAccountParam.type);
        // The balance is shown only when a wallet is present.
        if (healthAccountParam.wallet != null)
            tvAvailableBalance.setText(WPUtil.getCurrencySymbol(mContext) + WPUtil.roundTo2DecimalStringValue(Double.valueOf(healthAccountParam.wallet.availableBalance)));
        else
            tvAvailableBalance.setText("");
        // Each date is shown with a "From" or "To" prefix when present and hidden otherwise.
        // Setting visibility on both branches keeps a reused row from showing the previous
        // account's dates.
        if (healthAccountParam.startDate != null) {
            tvValidFrom.setText("From " + DateUtils.getMMMddyyyyDateString(healthAccountParam.startDate, Boolean.valueOf(false)));
            tvValidFrom.setVisibility(VISIBLE);
        } else
            tvValidFrom.setVisibility(GONE);
        if (healthAccountParam.endDate != null) {
            tvValidTill.setText("To " + DateUtils.getMMMddyyyyDateString(healthAccountParam.endDate, Boolean.valueOf(false)));
            tvValidTill.setVisibility(VISIBLE);
        } else
            tvValidTill.setVisibility(GONE);
    }

    private void selectAccount() {
    }


}
