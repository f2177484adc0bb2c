/*
 * Row view that shows one goal from a day's incentives: its name and the incentive value it pays.
 * The layout is wired in by the generated WPActionWiseIncentiveView_ subclass, so instances come
 * from WPActionWiseIncentiveView_.build, and bind needs the TextViews that inflation sets.
 */
package com.bellevio.modules.Incentive;

import android.content.Context;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.model.DayWiseIncentive;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.view_action_wise_incentive)
public class WPActionWiseIncentiveView extends LinearLayout {

    @Pref
    public BelleVioPreferences_ protocolPreferences;
    @ViewById
    TextView tvExpectedIncentive, tvActionName;
    Context mContext;

    public WPActionWiseIncentiveView(Context context) {
        super(context);
        this.mContext = context;
    }

    public void bind(DayWiseIncentive dayWiseIncentive) {
        try {
            String text = "";
            // USD values get the currency symbol in front; any other resource is shown as points
            // on a second line, because the text is parsed as HTML. The value is truncated by
            // intValue, so 12.9 shows as 12.
            if (dayWiseIncentive.resource.equalsIgnoreCase("USD"))
                text = WPUtil.getCurrencySymbol(mContext) + dayWiseIncentive.goalIncentiveValue.intValue();
            else
                text = dayWiseIncentive.goalIncentiveValue.intValue() + "<br/>pts";

            tvExpectedIncentive.setText(Html.fromHtml(text));
            tvActionName.setText(dayWiseIncentive.goalName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
