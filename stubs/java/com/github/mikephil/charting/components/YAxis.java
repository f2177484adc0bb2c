// Stand-in for MPAndroidChart's YAxis: a chart's vertical axis, left or right.
package com.github.mikephil.charting.components;

/**
 * A vertical axis. A range taken from the data gets 10% of it as space above and below.
 */
public class YAxis extends AxisBase {

    /** Space above and below the data, in percent of the data's range. */
    private static final float SPACE_PERCENT = 10f;

    @Override
    public void calculate(float dataMin, float dataMax) {
        float min = customAxisMin ? axisMinimum : dataMin;
        float max = customAxisMax ? axisMaximum : dataMax;
        float range = Math.abs(max - min);
        if (range == 0f) {
            max = max + 1f;
            min = min - 1f;
        }
        axisMinimum = customAxisMin ? axisMinimum : min - range / 100f * SPACE_PERCENT;
        axisMaximum = customAxisMax ? axisMaximum : max + range / 100f * SPACE_PERCENT;
    }
}
