/*
 * Subclass of WPPlanAdapter that supplies its root context. getInstance_ creates it with a
 * Context, and init_ copies that context into mContext before running initAdapter.
 */
package com.bellevio.modules.benefits;

import android.content.Context;

public final class WPPlanAdapter_ extends WPPlanAdapter {

	private Context context_;

	private WPPlanAdapter_(Context context) {
		context_ = context;
		init_();
	}

	public static WPPlanAdapter_ getInstance_(Context context) {
		return new WPPlanAdapter_(context);
	}

	private void init_() {
		mContext = context_;
		initAdapter();
	}

	/**
	 * Replaces the context and repeats the same setup, so mContext follows the latest context
	 * passed in.
	 */
	public void rebind(Context context) {
		context_ = context;
		init_();
	}

}
