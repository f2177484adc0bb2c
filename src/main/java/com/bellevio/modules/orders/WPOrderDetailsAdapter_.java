/*
 * Supplies the adapter's context: getInstance_ creates a new instance on each call, and init_
 * copies the stored context into mContext at construction and again when rebind replaces it.
 */
package com.bellevio.modules.orders;

import android.content.Context;

public final class WPOrderDetailsAdapter_
    extends WPOrderDetailsAdapter
{

    private Context context_;

    private WPOrderDetailsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static WPOrderDetailsAdapter_ getInstance_(Context context) {
        return new WPOrderDetailsAdapter_(context);
    }

    private void init_() {
        mContext = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
