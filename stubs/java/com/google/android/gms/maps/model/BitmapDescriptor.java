// Stand-in for the Google Maps Android API's BitmapDescriptor: the image a marker is drawn with.
package com.google.android.gms.maps.model;

/**
 * Names a marker image by its drawable resource.
 */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource of the image. */
    public int getResourceId() {
        return resourceId;
    }
}
