// Stand-in for MPAndroidChart's ChartTouchListener: the names of the touch gestures a chart reports.
package com.github.mikephil.charting.listener;

/**
 * Holds the gesture names; the touches themselves are read by the chart.
 */
public final class ChartTouchListener {

    /** The last gesture of a touch. */
    public enum ChartGesture {
        NONE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    private ChartTouchListener() {
    }
}
