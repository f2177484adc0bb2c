/*
 * Builds WPAvailabilityAdapter instances through getInstance_, injecting the context into mContext
 * and then running initAdapter.
 */
package com.bellevio.modules.appointments;

import android.content.Context;

public final class WPAvailabilityAdapter_
    extends WPAvailabilityAdapter
{

    private Context context_;

    private WPAvailabilityAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static WPAvailabilityAdapter_ getInstance_(Context context) {
        return new WPAvailabilityAdapter_(context);
    }

    private void init_() {
        mContext = context_;
        initAdapter();
    }

    /**
     * Swaps in a new context and repeats the same injection and init steps.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
