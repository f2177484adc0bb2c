/*
 * Row view for one enrolled incentive program: the earned reward against the cap that applies, a
 * period label, the program name, the formatted end date and an icon loaded by URL. bind picks the
 * cap through a fixed order of checks. The package-private class is built through
 * WPEnrolledProgramView_.build, which sets the child views before bind.
 */
package com.bellevio.modules.Incentive;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bellevio.R;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.view_enrolled_incentive_program)
class WPEnrolledProgramView extends LinearLayout {

    @Pref
    public BelleVioPreferences_ protocolPreferences;
    @ViewById
    TextView tvIncentiveValue, tvName, tvEndDate, tvIncentiveLabel;
    @ViewById
    ImageView imgvIcon;
    Context mContext;

    public WPEnrolledProgramView(Context context) {
        super(context);
        this.mContext = context;
    }

    public void bind(IncentiveProgram program) {
        try {
            String currencySymbol = WPUtil.getCurrencySymbol(mContext);
            String incentiveValueString = "";
            String incentiveLabelString = "To Date";

            boolean isUSD = program.resource.equalsIgnoreCase("USD");

            // One-time is shown only when the annual and monthly caps are both zero; otherwise
            // annual wins, then monthly. For example, annual 0 and monthly 50 gives
            // earnedRewardInMonth/50 labelled This Month. When all caps are zero the value is
            // empty and the label stays To Date. A null cap throws on unboxing, which the catch
            // only prints.
            if (program.annualCap == 0 && program.monthlyCap == 0 && program.oneTimeCap > 0) {
                incentiveValueString = WPUtil.roundTo2DecimalStringValue(program.earnedRewardOneTime) + "/" + program.oneTimeCap.intValue();

                incentiveLabelString = "One Time";

            } else if (program.annualCap > 0) {
                incentiveValueString = WPUtil.roundTo2DecimalStringValue(program.earnedRewardTotal) + "/" + program.annualCap.intValue();

            } else if (program.monthlyCap > 0) {
                incentiveValueString = WPUtil.roundTo2DecimalStringValue(program.earnedRewardInMonth) + "/" + program.monthlyCap.intValue();

                incentiveLabelString = "This Month";
            }

            // Only USD gets the currency symbol, and the label starts with Earned or Points before
            // the period.
            tvIncentiveValue.setText((isUSD ? currencySymbol : "") + incentiveValueString);
            tvIncentiveLabel.setText((isUSD ? "Earned " : "Points ") + incentiveLabelString);

            tvName.setText(program.name);

            // endDate is parsed with the MM/dd/yyyy pattern and shown as MMM dd, yyyy.
            tvEndDate.setText("Ending " + DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd, yyyy", program.endDate));
            VolleyHelper.init(mContext);
            ImageLoader mImageLoader = VolleyHelper.getImageLoader();
            // The icon is requested only for a positive image id. The same drawable serves as both
            // the loading and the error image.
            if (program.imageIds != null && program.imageIds > 0) {
                final String imageURL = "https://images-server.example//resources/images/" + program.imageIds;
                mImageLoader.get(imageURL, ImageLoader.getImageListener(imgvIcon, R.drawable.plan_category_benefit_accounts, R.drawable.plan_category_benefit_accounts));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
