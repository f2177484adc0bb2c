/*
 * Concrete subclass of WPRecommendedPlansView that fills its injected members. The constructor
 * calls init_, which creates the preferences and adapter and registers this view as a listener on
 * its own notifier. build constructs the view and calls onFinishInflate, which inflates the layout
 * once and notifies listeners, so onViewChanged assigns the view fields. Callers should create the
 * view through build so that the views exist before bind is called.
 */
package com.bellevio.modules.findCare;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.benefits.WPRecommendedPlanAdapter_;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPRecommendedPlansView_ extends WPRecommendedPlansView implements HasViews, OnViewChangedListener {
    /**
     * Ensures the layout is inflated only once, even if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPRecommendedPlansView_(Context context) {
        super(context);
        init_();
    }

    public static WPRecommendedPlansView build(Context context) {
        WPRecommendedPlansView_ instance = new WPRecommendedPlansView_(context);
        // Called by hand because a view built in code does not get the inflation callback from the
        // framework.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_recommendedplans, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped so that registration reaches this instance's notifier, and the
        // previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        protocolPreferences = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        planAdapter = WPRecommendedPlanAdapter_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        loRecommendedPlanSectionWrapper = (LinearLayout) hasViews.findViewById(R.id.loRecommendedPlanSectionWrapper);
        pbLoader = (ProgressBar) hasViews.findViewById(R.id.pbLoader);
        tvNoResult = (TextView) hasViews.findViewById(R.id.tvNoResult);
    }
}
