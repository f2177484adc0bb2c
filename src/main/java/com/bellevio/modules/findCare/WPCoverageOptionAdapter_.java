/*
 * Sets mContext from the given context and calls initAdapter; getInstance_ returns a new adapter
 * each time, and rebind repeats both steps with another context.
 */
package com.bellevio.modules.findCare;

import android.content.Context;

public final class WPCoverageOptionAdapter_ extends WPCoverageOptionAdapter {

    private Context context_;

    private WPCoverageOptionAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static WPCoverageOptionAdapter_ getInstance_(Context context) {
        return new WPCoverageOptionAdapter_(context);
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
