/*
 * Generated AndroidAnnotations subclass that supplies the preferences and child views
 * WPDayWiseIncentiveView uses. The constructor creates the preferences and registers for
 * view-change callbacks. build then calls onFinishInflate, which inflates view_day_wise_incentive
 * into this view once and fires onViewChanged, where each @ViewById field is looked up by id. The
 * parent's bind depends on this order, because those fields stay null until onViewChanged has run.
 */
package com.bellevio.modules.Incentive;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPDayWiseIncentiveView_
    extends WPDayWiseIncentiveView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPDayWiseIncentiveView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Callers use this factory because the constructor alone does not inflate. The returned view
     * already has all of its children looked up.
     */
    public static WPDayWiseIncentiveView build(Context context) {
        WPDayWiseIncentiveView_ instance = new WPDayWiseIncentiveView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes repeated calls skip inflation, so the layout is added only once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_day_wise_incentive, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes through a static notifier, so this instance's own notifier is swapped
        // in only for the call and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        protocolPreferences = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pbPointBar = (ProgressBar) hasViews.findViewById(R.id.pbPointBar);
        pbAmountBar = (ProgressBar) hasViews.findViewById(R.id.pbAmountBar);
        loPointIncentiveWrapper = (LinearLayout) hasViews.findViewById(R.id.loPointIncentiveWrapper);
        loAmountIncentiveWrapper = (LinearLayout) hasViews.findViewById(R.id.loAmountIncentiveWrapper);
        rl_pageBody = (RelativeLayout) hasViews.findViewById(R.id.rl_pageBody);
        loActionWiseIncentiveWrapper = (LinearLayout) hasViews.findViewById(R.id.loActionWiseIncentiveWrapper);
        rl_pageHeader = (RelativeLayout) hasViews.findViewById(R.id.rl_pageHeader);
        tvEarnedAmount = (TextView) hasViews.findViewById(R.id.tvEarnedAmount);
        tvEarnedPoint = (TextView) hasViews.findViewById(R.id.tvEarnedPoint);
    }

}
