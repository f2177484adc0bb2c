/*
 * Concrete form of WPCaseComponentItemAdapter that fills its injected fields from a Context. init_
 * creates the RestClient_ and stores the context. It sets rootActivity only when the context is a
 * WPCaseComponentDetailActivity and otherwise logs a warning. getInstance_ returns a new instance
 * on each call, and rebind repeats the wiring for another context.
 */
package com.bellevio.modules.caseHistory;

import android.content.Context;
import android.util.Log;

import com.bellevio.rest.RestClient_;

public final class WPCaseComponentItemAdapter_
    extends WPCaseComponentItemAdapter
{

    private Context context_;

    private WPCaseComponentItemAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static WPCaseComponentItemAdapter_ getInstance_(Context context) {
        return new WPCaseComponentItemAdapter_(context);
    }

    private void init_() {
        restClient = new RestClient_(context_);
        context = context_;
        if (context_ instanceof WPCaseComponentDetailActivity) {
            rootActivity = ((WPCaseComponentDetailActivity) context_);
        } else {
            Log.w("WPCaseComponentItemAdapter_", ((new StringBuilder("Due to Context class "+ context_.getClass().getSimpleName())).append(", the @RootContext WPCaseComponentDetailActivity won't be populated")).toString());
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
