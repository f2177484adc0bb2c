// Stand-in for the Google Maps Android API's Marker: a pin kept by the in-memory GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * A pin on the map. Its id ("m0", "m1", ...) is unique on its map.
 */
public final class Marker {

    private final GoogleMap map;
    private final String id;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** null gives the default marker image. */
    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** The image set last; null for the default one. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Opens this marker's info window, closing any other one. */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }
}
