/*
 * Lets callers obtain the adapter by context: the factory and rebind each store the context, copy
 * it into the base field and rebuild the component list through initAdapter.
 */
package com.bellevio.modules.caseHistory;

import android.content.Context;

public final class WPCaseDetailsAdapter_
    extends WPCaseDetailsAdapter
{

    private Context context_;

    private WPCaseDetailsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static WPCaseDetailsAdapter_ getInstance_(Context context) {
        return new WPCaseDetailsAdapter_(context);
    }

    private void init_() {
        context = context_;
        initAdapter();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
