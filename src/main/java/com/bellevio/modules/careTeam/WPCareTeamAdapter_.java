/*
 * Subclass that creates the adapter for a given Context, copies that context into mContext and
 * runs initAdapter; rebind swaps in a new context and repeats the same setup.
 */
package com.bellevio.modules.careTeam;

import android.content.Context;

public final class WPCareTeamAdapter_ extends WPCareTeamAdapter {
    private Context context_;

    private WPCareTeamAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static WPCareTeamAdapter_ getInstance_(Context context) {
        return new WPCareTeamAdapter_(context);
    }

    private void init_() {
        mContext = context_;
        initAdapter();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
