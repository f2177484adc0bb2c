/*
 * Fills the parent interceptor's context and preferences fields from a given Context; getInstance_
 * is the only way to create one, and each call returns a new instance.
 */
package com.bellevio.rest;

import android.content.Context;

import com.bellevio.shared.BelleVioPreferences_;

public final class HeadersRequestInterceptor_
    extends HeadersRequestInterceptor
{

    private Context context_;

    private HeadersRequestInterceptor_(Context context) {
        context_ = context;
        init_();
    }

    public static HeadersRequestInterceptor_ getInstance_(Context context) {
        return new HeadersRequestInterceptor_(context);
    }

    private void init_() {
        protocolPreferences = new BelleVioPreferences_(context_);
        context = context_;
    }

    /**
     * Points both fields at the new Context and rebuilds the preferences helper from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
