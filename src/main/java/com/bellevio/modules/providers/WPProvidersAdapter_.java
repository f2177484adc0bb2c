/*
 * Creates WPProvidersAdapter instances tied to a context. Construction and rebind both store the
 * context, copy it into mContext and then run initAdapter.
 */
package com.bellevio.modules.providers;

import android.content.Context;

public final class WPProvidersAdapter_ extends WPProvidersAdapter {
  private Context context_;

  private WPProvidersAdapter_(Context context) {
    context_ = context;
    init_();
  }

  public static WPProvidersAdapter_ getInstance_(Context context) {
    return new WPProvidersAdapter_(context);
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
