/*
 * Supplies WPBenefitsAdapter with its context. The private constructor means getInstance_ is the
 * only way to create one. init_ copies the stored context into mContext before calling
 * initAdapter, so initAdapter always sees the current context.
 */
package com.bellevio.modules.benefits;

import android.content.Context;

@SuppressWarnings("ALL")
public final class WPBenefitsAdapter_ extends WPBenefitsAdapter {

    private Context context_;

    private WPBenefitsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static WPBenefitsAdapter_ getInstance_(Context context) {
        return new WPBenefitsAdapter_(context);
    }

    private void init_() {
        mContext = context_;
        initAdapter();
    }

    /**
     * Swaps in a new context and runs init_ again, so mContext is replaced and initAdapter runs a
     * second time on the same instance.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
