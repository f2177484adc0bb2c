// Stand-in for MPAndroidChart's XAxis: a chart's horizontal axis.
package com.github.mikephil.charting.components;

/**
 * The horizontal axis.
 */
public class XAxis extends AxisBase {
}
