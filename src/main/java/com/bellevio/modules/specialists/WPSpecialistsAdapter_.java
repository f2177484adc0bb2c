/*
 * Subclass of WPSpecialistsAdapter that can only be created through getInstance_, which stores the
 * context, copies it into mContext and then runs initAdapter; rebind repeats those steps with a
 * new context.
 */
package com.bellevio.modules.specialists;

import android.content.Context;

public final class WPSpecialistsAdapter_
    extends WPSpecialistsAdapter
{

    private Context context_;

    private WPSpecialistsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static WPSpecialistsAdapter_ getInstance_(Context context) {
        return new WPSpecialistsAdapter_(context);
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
