package com.bellevio.modules.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.bellevio.R;

/**
 * Info window of the location pins: the pin's title (its address). The map keeps its own window
 * frame; only the contents are made here.
 */
public class WPInfoWindow implements GoogleMap.InfoWindowAdapter {

    private final Context mContext;

    public WPInfoWindow(Context context) {
        this.mContext = context;
    }

    /**
     * null: the map's default frame is used around getInfoContents.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        WPInfoWindowData data = new WPInfoWindowData();
        data.title = marker.getTitle();

        View view = LayoutInflater.from(mContext).inflate(R.layout.view_info_window, null);
        TextView tvInfoTitle = (TextView) view.findViewById(R.id.tvInfoTitle);
        tvInfoTitle.setText(data.title);
        return view;
    }
}
