// Stand-in for the Google Maps Android API's GoogleMap: no tiles are drawn; it keeps the markers, camera and listeners the app gives it.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map a SupportMapFragment hands over. A user's tap is the registered listener being called
 * (the getters give them to a test).
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /**
         * @return true when the click is consumed, so the map does not centre on the marker and
         * show its info window
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /**
     * Makes the view of a marker's info window: getInfoWindow for the whole window, else
     * getInfoContents for its contents; null from both gives the default window.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final SupportMapFragment fragment;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private int nextMarkerId;
    /** The whole world, until the app moves the camera. */
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f, 0f, 0f);
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map, in the order they were added. */
    public final List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public final void moveCamera(CameraUpdate update) {
        View view = fragment.getView();
        float density = view != null ? view.getResources().getDisplayMetrics().density : 1f;
        cameraPosition = update.apply(cameraPosition,
                view != null ? view.getWidth() : 0, view != null ? view.getHeight() : 0, density);
    }

    /** There is nothing to animate: the camera ends where the animation would. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * @throws SecurityException when neither location permission is granted, as the real map does
     */
    public final void setMyLocationEnabled(boolean enabled) {
        Context context = fragment.getActivity();
        if (enabled && context != null
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    /** No tiles are drawn: the map type, indoor maps and buildings are not kept. */
    public final void setMapType(int type) {
    }

    /**
     * @return whether indoor maps could be turned on as asked; always so here
     */
    public final boolean setIndoorEnabled(boolean enabled) {
        return true;
    }

    public final void setBuildingsEnabled(boolean enabled) {
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public final OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public final OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public final OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return onInfoWindowClickListener;
    }

    /** The marker whose info window is open, or null. */
    public final Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** The view the adapter made for the open info window; null when none or the default one. */
    public final View getInfoWindowView() {
        return infoWindowView;
    }

    /**
     * Opens the marker's info window (what Marker.showInfoWindow does); one is open at a time, so
     * opening one closes the other. The view comes from the app's adapter, when it set one.
     */
    public final void showInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        infoWindowView = null;
        if (infoWindowAdapter != null) {
            infoWindowView = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindowView == null) {
                infoWindowView = infoWindowAdapter.getInfoContents(marker);
            }
        }
    }
}
