// Stand-in for the Google Maps Android API's UiSettings: the map's controls and gestures settings.
package com.google.android.gms.maps;

/**
 * The map's on-screen controls and gestures. No map is drawn or touched: the settings are not kept.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
