/*
 * Adapter subclass whose factory and rebind both go through init_. init_ copies the given context
 * into mContext and then calls initAdapter, so rebind reinitializes the same instance for a new
 * context.
 */
package com.bellevio.modules.benefits;

import android.content.Context;

public final class WPRecommendedPlanAdapter_
    extends WPRecommendedPlanAdapter
{
    private Context context_;

    private WPRecommendedPlanAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static WPRecommendedPlanAdapter_ getInstance_(Context context) {
        return new WPRecommendedPlanAdapter_(context);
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
