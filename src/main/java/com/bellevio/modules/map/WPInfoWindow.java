package com.bellevio.modules.map;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.bellevio.R;

/**
 * Info window of the location pins: the pin's title (its address) and a hint that a tap opens
 * directions, which the screens do in their OnInfoWindowClickListener. The map keeps its own
 * window frame; only the contents are made here.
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
        data.actionText = mContext.getString(R.string.info_window_directions);

        View view = LayoutInflater.from(mContext).inflate(R.layout.view_info_window, null);
        TextView tvInfoTitle = (TextView) view.findViewById(R.id.tvInfoTitle);
        TextView tvInfoAction = (TextView) view.findViewById(R.id.tvInfoAction);

        // A pin without a title shows only the hint.
        if (TextUtils.isEmpty(data.title)) {
            tvInfoTitle.setVisibility(View.GONE);
        } else {
            tvInfoTitle.setText(data.title);
        }
        tvInfoAction.setText(data.actionText);
        return view;
    }
}
