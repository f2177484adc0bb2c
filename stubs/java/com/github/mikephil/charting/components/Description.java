// Stand-in for MPAndroidChart's Description: the text shown in a chart's corner.
package com.github.mikephil.charting.components;

/**
 * A chart's description text.
 */
public class Description {

    private String text = "Description Label";

    public Description() {
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
