/*
 * Generated AndroidAnnotations subclass that does the wiring for WPActionWiseIncentiveView. The
 * constructor creates the preferences and registers for view-change callbacks. build then calls
 * onFinishInflate, which inflates the layout into this view and fires onViewChanged to look up the
 * two TextViews by id.
 */
package com.bellevio.modules.Incentive;

import android.content.Context;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPActionWiseIncentiveView_
    extends WPActionWiseIncentiveView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPActionWiseIncentiveView_(Context context) {
        super(context);
        init_();
    }

    public static WPActionWiseIncentiveView build(Context context) {
        WPActionWiseIncentiveView_ instance = new WPActionWiseIncentiveView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes later calls skip inflation, so the layout's children are added only once
        // however often onFinishInflate runs.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_action_wise_incentive, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes through a static notifier, so this instance's notifier is swapped in
        // only for the call and the previous one is put back. That way the listener lands on the
        // notifier that onFinishInflate fires.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        protocolPreferences = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvExpectedIncentive = (TextView) hasViews.findViewById(R.id.tvExpectedIncentive);
        tvActionName = (TextView) hasViews.findViewById(R.id.tvActionName);
    }

}
