// Stand-in for MPAndroidChart's LimitLine: a labelled line across a chart at a fixed value.
package com.github.mikephil.charting.components;

/**
 * A line at one axis value, with its label, width and colour; it is drawn solid with its label
 * above its right end, so the text size, label position and dashes are not kept.
 */
public class LimitLine {

    /** Where the label sits around the line. */
    public enum LimitLabelPosition {
        RIGHT_TOP, RIGHT_BOTTOM
    }

    private final float limit;
    private final String label;
    private float lineWidth = 2f;
    private int lineColor = 0xFFED5B5B;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setTextSize(float size) {
    }

    public void setLabelPosition(LimitLabelPosition position) {
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
    }
}
