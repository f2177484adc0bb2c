// Stand-in for the Google Maps Android API's CameraUpdateFactory: the camera moves the app makes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes camera moves. Zoom levels follow the Web Mercator tiles of 256 dp: at zoom z the world is
 * 256 * 2^z dp wide.
 */
public final class CameraUpdateFactory {

    /** Highest zoom level of the map. */
    private static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return cameraPosition;
            }
        };
    }

    /**
     * Centres on the bounds at the highest zoom that shows them inside the map less the padding
     * (pixels) on each side. Tilt and bearing go back to 0. While the map has no size yet, the
     * zoom is kept.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                float zoom = current.zoom;
                if (width > 0 && height > 0) {
                    double worldDp = 256;
                    double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                    if (lngSpan < 0) {
                        lngSpan += 360;
                    }
                    double lngFraction = lngSpan / 360;
                    double latFraction = (mercatorY(bounds.northeast.latitude)
                            - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
                    double zoomX = zoomToFit((width - 2.0 * padding) / density, worldDp * lngFraction);
                    double zoomY = zoomToFit((height - 2.0 * padding) / density, worldDp * latFraction);
                    zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
                }
                return new CameraPosition(bounds.getCenter(), zoom, 0f, 0f);
            }
        };
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + sin) / (1 - sin)) / 2;
    }

    /** The zoom at which a span of spanDp (at zoom 0) fills availableDp; MAX_ZOOM for a point. */
    private static double zoomToFit(double availableDp, double spanDp) {
        if (spanDp <= 0) {
            return MAX_ZOOM;
        }
        return Math.log(Math.max(availableDp, 1) / spanDp) / Math.log(2);
    }
}
