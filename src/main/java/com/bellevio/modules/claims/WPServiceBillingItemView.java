/*
 * Shows one ServiceBilling as a row: the product name, a heading with the specialist or provider
 * name, and a price. The phone, estimate, distance and hidden slots are all hidden. bind stores
 * the entry and renderView reads it. The view fields are set by WPServiceBillingItemView_ after
 * inflation, so bind needs a row created through build.
 */
package com.bellevio.modules.claims;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.model.Coverage;
import com.bellevio.model.ServiceBilling;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.view_list_item_type2)
public class WPServiceBillingItemView extends LinearLayout
{

    @Pref
    BelleVioPreferences_ preferences_;

    @ViewById(R.id.tvText4)
    TextView tvPrice;
    @ViewById(R.id.tvText3)
    TextView tvPhone;
    @ViewById(R.id.tvText2)
    TextView tvHidden;
    @ViewById(R.id.tvText0)
    TextView tvProvider;
    @ViewById(R.id.tvText1)
    TextView tvName;
    @ViewById
    LinearLayout loItemHeading;
    @ViewById(R.id.tvText5)
    TextView tvEstimateLabel;
    @ViewById(R.id.tvText6)
    TextView tvDistance;

    ServiceBilling serviceBilling;
    Context mContext;

    public WPServiceBillingItemView(Context context) {
        super(context);
        mContext = context;
    }

    public void bind(ServiceBilling serviceBilling) {
        this.serviceBilling = serviceBilling;
        renderView();
    }

    private void renderView() {
        String currencySymbol = WPUtil.getCurrencySymbol(mContext);

        tvName.setText(this.serviceBilling.productName);
        WPUtil.setTextAppearance(tvName, R.style.wpBody2);
        WPUtil.setTextAppearance(tvEstimateLabel, R.style.wpHint1);

        // specialistName is chosen whenever it is non-null, even if it is empty, and providerName
        // is used only when it is null.
        tvProvider.setText(this.serviceBilling.specialistName != null ? this.serviceBilling.specialistName : this.serviceBilling.providerName);
        loItemHeading.setVisibility(View.VISIBLE);

        tvHidden.setVisibility(View.GONE);
        // The price is chosen in steps: paymentAmount by default, replaced by the rounded
        // "Insured" entry of the coverage's grouped totals when coverage exists. billedAmount is
        // used when the chosen member payment is null.
        Double memberPayment = this.serviceBilling.paymentAmount;
        Double billedAmount = this.serviceBilling.billedAmount;

    	try {
		    Coverage coverage = serviceBilling.coverage;
		    if (coverage != null) {
    			   memberPayment = WPUtil.roundTo2Decimals(coverage.groupedTotalPatientAmount.get("Insured"));
		    }
		    tvPrice.setVisibility(View.VISIBLE);
		    WPUtil.setTextAppearance(tvPrice, R.style.wpBody2);
		    // For example, with coverage null, paymentAmount 40.0 and billedAmount 55.0, the row
		    // shows the symbol followed by "40.0".
		    tvPrice.setText(currencySymbol + (memberPayment != null ? memberPayment : billedAmount));
    }

       catch (Exception e) {
             // Any exception above, such as a null grouped-total map, leads here, and the price
             // text falls back to the billed amount.
             tvPrice.setText(currencySymbol + billedAmount);
       }

       // These three views are hidden on every bind, whatever the entry holds.
       tvPhone.setVisibility(View.GONE);
       tvEstimateLabel.setVisibility(View.GONE);
       tvDistance.setVisibility(View.GONE);
    }

}
