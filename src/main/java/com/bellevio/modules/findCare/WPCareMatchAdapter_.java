/*
 * Sets mContext from the given context and runs initAdapter; getInstance_ makes a new adapter on
 * each call, and rebind swaps the context and repeats that setup.
 */
package com.bellevio.modules.findCare;

import android.content.Context;

public final class WPCareMatchAdapter_ extends WPCareMatchAdapter {

    private Context context_;

    private WPCareMatchAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static WPCareMatchAdapter_ getInstance_(Context context) {
        return new WPCareMatchAdapter_(context);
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
