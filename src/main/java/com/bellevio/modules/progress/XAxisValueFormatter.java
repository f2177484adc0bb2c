/*
 * Turns chart x-axis positions into labels by looking each one up in a list of strings.
 */
package com.bellevio.modules.progress;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.bellevio.util.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class XAxisValueFormatter implements IAxisValueFormatter {
    private final List<String> xAxisValues;
    private DateFormat mDataFormat;
    private Date mDate;

    public XAxisValueFormatter(List<String> xAxisValues) {
        this.xAxisValues = xAxisValues;
        mDataFormat = new SimpleDateFormat("MMM dd, yy", Locale.ENGLISH);
        mDate = DateUtils.getCurrentDate();
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The float is truncated toward zero, so 2.7 picks label 2 and -0.5 also picks label 0.
        // Positions of -1 or less, and positions past the end of the list, get an empty label.
        int index = (int) value;
        if (index >= 0 && index < xAxisValues.size())
            return xAxisValues.get(index);
        else
            return "";
    }
}
