/*
 * Subclass whose factory and rebind store a context, copy it into mContext and then run
 * initAdapter, so the adapter is initialised again whenever it is rebound.
 */
package com.bellevio.modules.orders;

import android.content.Context;

public final class WPOrderAdapter_ extends WPOrderAdapter {
  private Context context_;

  private WPOrderAdapter_(Context context) {
    context_ = context;
    init_();
  }

  public static WPOrderAdapter_ getInstance_(Context context) {
    return new WPOrderAdapter_(context);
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
