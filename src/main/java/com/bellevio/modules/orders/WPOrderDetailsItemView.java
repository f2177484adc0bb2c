/*
 * Row view for one ordered item that shows its name and its net amount after the device currency
 * symbol. bind first hides the distance, phone, provider, heading and estimate views, then styles
 * the name and price. This resets a reused row before it shows a new item. The TextView fields are
 * bound to generic layout ids; tvName, for example, is the tvText1 view.
 */
package com.bellevio.modules.orders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.tasks.data.ItemDetails;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_list_item_type2)
public class WPOrderDetailsItemView extends LinearLayout {
    private final Context mContext;
    @ViewById(R.id.tvText1)
    TextView tvName;
    @ViewById(R.id.tvText4)
    TextView tvPrice;
    @ViewById(R.id.tvText2)
    TextView tvProvider;
    @ViewById(R.id.tvText6)
    TextView tvDistance;
    @ViewById(R.id.tvText5)
    TextView tvEstimateLabel;
    @ViewById(R.id.tvText3)
    TextView tvPhone;
    @ViewById(R.id.tvText0)
    TextView tvItemHeading;
    @ViewById
    LinearLayout loItemHeading;

    public WPOrderDetailsItemView(Context context) {
        super(context);
        mContext = context;
    }

    public void bind(ItemDetails itemDetails) {
        tvDistance.setVisibility(View.GONE);
        tvPhone.setVisibility(View.GONE);
        tvProvider.setVisibility(View.GONE);
        tvItemHeading.setVisibility(View.GONE);
        String currencySymbol = WPUtil.getCurrencySymbol(mContext);

        tvName.setText(itemDetails.name);
        WPUtil.setTextAppearance(tvName, R.style.wpBody2);
        tvPrice.setVisibility(View.VISIBLE);
        WPUtil.setTextAppearance(tvPrice, R.style.wpBody2);
        // The amount is appended without any formatting of its own, so its string form decides how
        // it reads.
        tvPrice.setText(currencySymbol + itemDetails.netAmount);

        // The label text is set and then hidden, so it does not appear in this row.
        tvEstimateLabel.setText("ESTIMATE");
        tvEstimateLabel.setVisibility(View.GONE);
        WPUtil.setTextAppearance(tvEstimateLabel, R.style.wpHint1);
    }
}
