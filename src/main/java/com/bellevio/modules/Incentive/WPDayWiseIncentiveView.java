/*
 * Collapsible panel that summarises a day's incentives. bind totals the earned USD and points
 * across the given entries, shows each total against the expected total with a progress bar, and
 * groups the entries by event metric category. Tapping the header toggles the body.
 * renderActionWiseIncentives turns a grouping map into WPActionWiseIncentiveView rows. Instances
 * come from WPDayWiseIncentiveView_.build, so the child views are set before bind runs.
 */
package com.bellevio.modules.Incentive;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.model.DayWiseIncentive;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;

@EViewGroup(R.layout.view_day_wise_incentive)
public class WPDayWiseIncentiveView extends LinearLayout {

    @Pref
    public BelleVioPreferences_ protocolPreferences;

    @ViewById
    public LinearLayout loActionWiseIncentiveWrapper;

    @ViewById
    ProgressBar pbPointBar, pbAmountBar;

    @ViewById
    LinearLayout loPointIncentiveWrapper, loAmountIncentiveWrapper;

    @ViewById
    RelativeLayout rl_pageBody;

    @ViewById
    RelativeLayout rl_pageHeader;

    @ViewById
    TextView tvEarnedAmount, tvEarnedPoint;

    /**
     * Maps each event metric category to its entries in input order; bind replaces it with a new
     * map on every call.
     */
    public HashMap<String, List<DayWiseIncentive>> typeWiseIncentives;
    Context mContext;

    public WPDayWiseIncentiveView(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * INVISIBLE also counts as not visible here, so a body in that state becomes VISIBLE.
     */
    void togglePanel() {
        if (rl_pageBody.getVisibility() == View.VISIBLE)
            rl_pageBody.setVisibility(View.GONE);
        else rl_pageBody.setVisibility(View.VISIBLE);

    }

    public void bind(List<DayWiseIncentive> dayWese) {
        try {

            rl_pageHeader.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePanel();

                }
            });

            // The expected totals come from the first entry alone, and the totals on later entries
            // are ignored. An empty list throws IndexOutOfBoundsException here, and the catch
            // below only prints it.
            double totalExpectedAmount = dayWese.get(0).totalExpectedIncentiveInUSD;
            double totalEarnedAmount = 0;

            int totalExpectedPoint = dayWese.get(0).totalExpectedIncentiveInPoints.intValue();
            int totalEarnedPoint = 0;

            typeWiseIncentives = new HashMap<>();

            for (DayWiseIncentive dayWiseIncentive : dayWese) {


                // Earned values are split by resource: USD is summed as a double, and any other
                // value is truncated to int per entry before summing, so 2.7 and 3.9 points total
                // 5.
                if (dayWiseIncentive.resource.equalsIgnoreCase("USD")) {
                    totalEarnedAmount += dayWiseIncentive.earnedIncentiveValue;
                } else {
                    totalEarnedPoint += dayWiseIncentive.earnedIncentiveValue.intValue();
                }

                String typeName = dayWiseIncentive.eventMetricCategory;
                List<DayWiseIncentive> list = new ArrayList<>();

                // Entries with the same category share one list. A null category is a valid
                // HashMap key, so those entries are grouped as well.
                if (typeWiseIncentives.containsKey(typeName)) {
                    list = typeWiseIncentives.get(typeName);
                }

                list.add(dayWiseIncentive);
                typeWiseIncentives.put(typeName, list);

            }


            // A section is shown only when its expected total is positive, which also keeps the
            // division below from dividing by zero.
            if (totalExpectedAmount > 0) {
                loAmountIncentiveWrapper.setVisibility(View.VISIBLE);


                tvEarnedAmount.setText(WPUtil.getCurrencySymbol(mContext) + totalEarnedAmount + "/" + totalExpectedAmount);
                // The percentage is truncated by intValue: for example, 15 earned of 60 expected
                // gives 25. Earning more than expected gives a value above 100.
                Double progress = 100 * (totalEarnedAmount / totalExpectedAmount);
                // The animated setProgress(int, boolean) overload is only available from API 24,
                // so API 23 uses the plain one.
                if (Build.VERSION.SDK_INT == 23) {
                    pbAmountBar.setProgress(progress.intValue());
                } else {
                    //noinspection ResourceType
                    pbAmountBar.setProgress(progress.intValue(), true);
                }

            }
            if (totalExpectedPoint > 0) {

                loPointIncentiveWrapper.setVisibility(View.VISIBLE);

                tvEarnedPoint.setText(totalEarnedPoint + "/" + totalExpectedPoint + " points");

                // Integer division: multiplying first keeps the precision, so 30 of 120 points
                // gives 3000/120 = 25, while 30/120*100 would give 0.
                Integer progress = (totalEarnedPoint * 100) / totalExpectedPoint;
                if (Build.VERSION.SDK_INT == 23) {
                    pbPointBar.setProgress(progress.intValue());
                } else {
                    //noinspection ResourceType
                    pbPointBar.setProgress(progress.intValue(), true);
                }


            }

            if (CollectionUtils.isNotEmpty(typeWiseIncentives.keySet())) {
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the wrapper and appends one WPActionWiseIncentiveView per entry, taking categories in
     * HashMap iteration order rather than insertion order. Each row is built through
     * WPActionWiseIncentiveView_.build so that its TextViews exist before bind. Rows are added
     * after any existing children.
     */
    private void renderActionWiseIncentives(HashMap<String, List<DayWiseIncentive>> typeWiseIncentives) {

        loActionWiseIncentiveWrapper.setVisibility(View.VISIBLE);

        for (String type : typeWiseIncentives.keySet()) {
            for (DayWiseIncentive dayWiseIncentive : typeWiseIncentives.get(type)) {

                WPActionWiseIncentiveView view = WPActionWiseIncentiveView_.build(mContext);
                view.bind(dayWiseIncentive);
                loActionWiseIncentiveWrapper.addView(view);
            }
        }
    }


}
