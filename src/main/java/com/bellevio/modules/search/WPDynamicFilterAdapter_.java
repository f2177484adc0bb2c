/*
 * Subclass that supplies the context. getInstance_ or rebind stores it, copies it into mContext
 * and calls initAdapter, so rows are built with the latest context.
 */
package com.bellevio.modules.search;

import android.content.Context;

public final class WPDynamicFilterAdapter_
    extends WPDynamicFilterAdapter
{

    private Context context_;

    private WPDynamicFilterAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static WPDynamicFilterAdapter_ getInstance_(Context context) {
        return new WPDynamicFilterAdapter_(context);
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
