/*
 * Static helpers for MPAndroidChart line charts, with no shared state; each call builds its own
 * formatters and objects. setUpperLowerLimit turns a range string into dashed limit lines on the
 * left Y axis and widens that axis to show them. getConfiguredChartInstance loads one styled
 * dataset whose x values are list indices. Because setUpperLowerLimit reads the chart's current
 * getYMax and getYMin, it should run after the data is set. getFormattedDateLabel and getTimestamp
 * convert between epoch seconds and dates in WPConfig.MEMBER_TIMEZONE.
 */
package com.bellevio.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.bellevio.R;
import com.bellevio.WPConfig;
import com.bellevio.modules.progress.XAxisValueFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WPChartUtils {


    /**
     * Accepts three shapes of targetRange. "< 120" gives an upper limit of 120 and "> 60" gives a
     * lower limit of 60. Three space-separated tokens such as "80 - 120" give lower 80 and upper
     * 120, and the middle token is ignored. A value with no space, such as "100", is a single
     * target. A two-token range with an unknown sign sets nothing. A number that fails to parse is
     * caught before any limit lines are removed, so the chart keeps its old lines.
     */
    public static void setUpperLowerLimit(LineChart mChart, String targetRange) {
        try {
            Float upperLimit = null, lowerLimit = null, target = null;
            if (targetRange != null && !targetRange.isEmpty()) {
                if (targetRange.contains(" ")) {
                    String[] rang = targetRange.split(" ");

                    switch (rang.length) {
                        case 2:
                            String sign = rang[0].trim();
                            Float value = Float.valueOf(rang[1].trim());
                            if (sign.equalsIgnoreCase("&lt;") || sign.equalsIgnoreCase("<") || sign.equalsIgnoreCase("<=")) {
                                upperLimit = value;
                            }
                            if (sign.equalsIgnoreCase("&gt;") || sign.equalsIgnoreCase(">") || sign.equalsIgnoreCase(">=")) {
                                lowerLimit = value;
                            }
                            break;
                        case 3:
                            lowerLimit = Float.valueOf(rang[0].trim());
                            upperLimit = Float.valueOf(rang[2].trim());
                            break;
                    }
                } else {
                    target = Float.valueOf(targetRange);
                }
            }


            YAxis leftAxis = mChart.getAxisLeft();
            // Clearing first keeps repeated calls from stacking duplicate lines; a null or empty
            // range just removes them all.
            leftAxis.removeAllLimitLines();

            if (target != null) {
                LimitLine upper_limit = new LimitLine(target, "Target");
                upper_limit.setLineWidth(2f);
                upper_limit.enableDashedLine(5f, 5f, 0f);
                upper_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                upper_limit.setTextSize(5f);
                leftAxis.addLimitLine(upper_limit);
                float topAxisValue = mChart.getYMax();
                // Gives 20% headroom above the target unless the data already goes higher. For
                // example, target 100 gives 120, but a data maximum of 150 keeps 150.
                float limitBasedValue = target + target * 0.2f;
                if (!(topAxisValue < limitBasedValue)) limitBasedValue = topAxisValue;
                leftAxis.setAxisMaximum(limitBasedValue);
            }
            if (upperLimit != null) {
                LimitLine upper_limit = new LimitLine(upperLimit, "Upper Limit");
                upper_limit.setLineWidth(2f);
                upper_limit.enableDashedLine(5f, 5f, 0f);
                upper_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                upper_limit.setTextSize(5f);
                leftAxis.addLimitLine(upper_limit);
                float topAxisValue = mChart.getYMax();
                // Uses the same headroom rule as the target: an upper limit of 120 makes the axis
                // top at least 144.
                float limitBasedValue = upperLimit + upperLimit * 0.2f;
                if (!(topAxisValue < limitBasedValue)) limitBasedValue = topAxisValue;
                leftAxis.setAxisMaximum(limitBasedValue);
            }

            if (lowerLimit != null) {
                LimitLine lower_limit = new LimitLine(lowerLimit, "Lower Limit");
                lower_limit.setLineWidth(2f);
                lower_limit.enableDashedLine(5f, 5f, 0f);
                lower_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                lower_limit.setTextSize(5f);
                leftAxis.addLimitLine(lower_limit);
                float bottomAxisValue = mChart.getYMin();
                // Mirrors the headroom rule downward: a lower limit of 80 gives 64, unless the
                // data minimum is already lower, such as 50, which is then used.
                float limitBasedValue = lowerLimit - lowerLimit * 0.2f;
                if (!(bottomAxisValue > limitBasedValue)) limitBasedValue = bottomAxisValue;
                leftAxis.setAxisMinimum(limitBasedValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String getFormattedDateLabel(long timeStamp) {
        // Returned when formatting throws.
        String label = "xx";
        try {
            // Three-letter English month name plus two-digit day, rendered in the member's time
            // zone, not the device's.
            SimpleDateFormat mDataFormat = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
            mDataFormat.setTimeZone(WPConfig.MEMBER_TIMEZONE);
            Date mDate = DateUtils.getCurrentDate();
            // The input is in seconds, so it is scaled to milliseconds, and the time of the Date
            // from DateUtils.getCurrentDate is overwritten.
            mDate.setTime(timeStamp * 1000L);
            label = mDataFormat.format(mDate);
        } catch (Exception ignored) {
        }
        return label;
    }

    /**
     * Parses a numeric month/day/year string as midnight in the member time zone and returns epoch
     * seconds, the unit getFormattedDateLabel expects. Returns 0 when parsing fails.
     */
    public static Long getTimestamp(String readingDate) {
        Long timestamp = 0L;
        try {
            DateFormat inFormatter = new SimpleDateFormat("MM/dd/yyyy");
            inFormatter.setTimeZone(WPConfig.MEMBER_TIMEZONE);
            Date dt = inFormatter.parse(readingDate);
            timestamp = dt.getTime() / 1000;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * Reconfigures and returns the same chart that was passed in. Each y value becomes one point
     * at x = 0, 1, 2 and so on. xAxisValues goes to XAxisValueFormatter for the axis labels, so
     * both lists should line up by position.
     */
    public static LineChart getConfiguredChartInstance(Activity parentActivity, LineChart chart, List<String> xAxisValues, List<Float> yAxisValues, String chartlabel) {
        ViewGroup.LayoutParams params = chart.getLayoutParams();
        // Only an explicitly requested portrait orientation gets the tall 380dp chart. Any other
        // requested value, including unspecified, gets 220dp.
        if (parentActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // Converts dp to pixels for the screen density; the int cast truncates any fraction.
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 380, parentActivity.getResources().getDisplayMetrics());
        } else {
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220, parentActivity.getResources().getDisplayMetrics());
        }
        chart.setLayoutParams(params);
        // Drops any earlier data before the new dataset is built.
        chart.clear();
        chart.setVisibility(View.VISIBLE);
        List<Entry> yEntries = new ArrayList<>();
        int i = 0;
        for (Float y : yAxisValues) {
            yEntries.add(new Entry(i, y));
            i++;
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        LineDataSet dataSet = new LineDataSet(yEntries, chartlabel);
        dataSet.setColor(parentActivity.getResources().getColor(R.color.accentPrimary));
        dataSet.setValueTextColor(parentActivity.getResources().getColor(R.color.black));
        dataSet.setCircleColor(parentActivity.getResources().getColor(R.color.accentA100));
        dataSet.setLineWidth(2f);
        dataSet.setCircleRadius(4f);
        dataSet.setDrawCircleHole(true);
        dataSet.setValueTextSize(12f);
        dataSet.setDrawFilled(true);
        dataSets.add(dataSet);

        LineData lineData = new LineData(dataSets);
        chart.setData(lineData);

        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.getAxisRight().setEnabled(false);
        // A step of 1 places axis labels only at whole indices, where the points lie.
        chart.getXAxis().setGranularity(1f);
        chart.animateXY(1000, 1000);
        chart.setDescription(null);
        // Shows at most 7 x units, about seven points, at once. Dragging and scaling, enabled
        // above, reach the rest.
        chart.setVisibleXRangeMaximum(7);

        XAxisValueFormatter axisFormatter = new XAxisValueFormatter(xAxisValues);


        chart.getXAxis().setValueFormatter(axisFormatter);
        return chart;
    }


}
