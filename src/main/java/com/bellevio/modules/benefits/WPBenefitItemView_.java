/*
 * Wires WPBenefitItemView to view_coverage_item. The constructor registers this instance on its
 * own notifier. build then calls onFinishInflate, which inflates the layout once and triggers
 * onViewChanged, which fills all seven child view fields that bind and the parent use.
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

public final class WPBenefitItemView_ extends WPBenefitItemView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * init_ must run in the constructor so the listener is registered before build calls
     * onFinishInflate, which is what fires it.
     */
    public WPBenefitItemView_(Context context) {
        super(context);
        init_();
    }

    public static WPBenefitItemView build(Context context) {
        WPBenefitItemView_ instance = new WPBenefitItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // This guard keeps repeated onFinishInflate calls from inflating the layout a second time
        // or re-resolving the child views.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_coverage_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The listener is registered against this instance's notifier, and the previous static
        // notifier is then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public void onViewChanged(HasViews hasViews) {
        tvCoveredMember = ((TextView) hasViews.findViewById(R.id.tvCoveredMember));
        imgvCategoryIcon = ((ImageView) hasViews.findViewById(R.id.imgvCategoryIcon));
        tvPlan = ((TextView) hasViews.findViewById(R.id.tvPlan));
        rloRightSection = ((RelativeLayout) hasViews.findViewById(R.id.rloRightSection));
        rloLeftSection = ((RelativeLayout) hasViews.findViewById(R.id.rloLeftSection));
        tvCarrier = ((TextView) hasViews.findViewById(R.id.tvCarrier));
        tvCategory = ((TextView) hasViews.findViewById(R.id.tvCategory));
    }

}
