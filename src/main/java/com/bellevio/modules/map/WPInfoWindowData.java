package com.bellevio.modules.map;

/**
 * What a map pin's info window shows: the place (the marker's title, a location string).
 */
public class WPInfoWindowData {

    public String title;

    public WPInfoWindowData() {
    }
}
