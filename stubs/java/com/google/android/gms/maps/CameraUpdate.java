// Stand-in for the Google Maps Android API's CameraUpdate: a move of the map's camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
 */
public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /**
     * @param current the camera before the move
     * @param width   the map's width in pixels, 0 while not laid out
     * @param height  the map's height in pixels, 0 while not laid out
     * @param density pixels per dp
     * @return the camera after the move
     */
    abstract CameraPosition apply(CameraPosition current, int width, int height, float density);
}
