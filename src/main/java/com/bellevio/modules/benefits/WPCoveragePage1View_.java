/*
 * Subclass of WPCoveragePage1View that callers build to get an inflated view with its annotated
 * child fields assigned. build() constructs the view and calls onFinishInflate() itself. That call
 * inflates view_coverage_page1 into this LinearLayout once, then notifies this object's listener
 * to look up each child by id. The constructor's init_() registers this object with its own
 * notifier, so the lookups run right after inflation.
 */
package com.bellevio.modules.benefits;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPCoveragePage1View_ extends WPCoveragePage1View implements HasViews, OnViewChangedListener {

	/**
	 * Guards against inflating the layout a second time if onFinishInflate runs again after
	 * build() already called it.
	 */
	private boolean alreadyInflated_ = false;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public WPCoveragePage1View_(Context context) {
		super(context);
		init_();
	}

	public static WPCoveragePage1View build(Context context) {
		WPCoveragePage1View_ WPCoveragePage1View_ = new WPCoveragePage1View_(context);
		// This call is what makes the child fields non-null. A view created without it would reach
		// bind() with null children.
		WPCoveragePage1View_.onFinishInflate();
		return WPCoveragePage1View_;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.view_coverage_page1, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Swaps in this view's notifier so the static register call attaches to it, then restores
		// the previous notifier for other code.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	/**
	 * Runs from notifyViewChanged after inflation and assigns each field from the layout id of the
	 * same name.
	 */
	public void onViewChanged(HasViews hasViews) {

		tvEffectiveDate = (TextView) hasViews.findViewById(R.id.tvEffectiveDate);
		tvId = (TextView) hasViews.findViewById(R.id.tvId);
		imgvCategoryIcon = (ImageView) hasViews.findViewById(R.id.imgvCategoryIcon);
		tvCategory = (TextView) hasViews.findViewById(R.id.tvCategory);
		rloLeftSection = (RelativeLayout) hasViews.findViewById(R.id.rloLeftSection);
		tvCarrier = (TextView) hasViews.findViewById(R.id.tvCarrier);
		tvCoverageLevel = (TextView) hasViews.findViewById(R.id.tvCoverageLevel);
		tvGroupNumber = (TextView) hasViews.findViewById(R.id.tvGroupNumber);
		rloRightSection = (RelativeLayout) hasViews.findViewById(R.id.rloRightSection);
		tvCoveredMember = (TextView) hasViews.findViewById(R.id.tvCoveredMember);

	}
}
