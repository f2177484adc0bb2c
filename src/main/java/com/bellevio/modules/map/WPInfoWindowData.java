package com.bellevio.modules.map;

/**
 * What a map pin's info window shows: the place (the marker's title, a location string) and the
 * hint for what tapping the window does.
 */
public class WPInfoWindowData {

    public String title;
    public String actionText;

    public WPInfoWindowData() {
    }
}
