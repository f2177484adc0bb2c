/*
 * Wires FundingGroupsView to its layout. The constructor runs init_, which creates the preferences
 * object and registers this instance as a view-change listener. build constructs the view and
 * calls onFinishInflate, which inflates view_funding_groups into the view and notifies the
 * listener. onViewChanged then looks up the three child views into the parent's fields, so they
 * are non-null only after that sequence has run.
 */
package com.bellevio.modules.benefits;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FundingGroupsView_ extends FundingGroupsView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FundingGroupsView_(Context context) {
        super(context);
        init_();
    }

    /**
     * This is the way to get a usable instance: the constructor alone leaves the child view fields
     * null until onFinishInflate runs.
     */
    public static FundingGroupsView build(Context context) {
        FundingGroupsView_ instance = new FundingGroupsView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes the layout inflate and the listener fire only on the first call, while
        // super.onFinishInflate still runs on every call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_funding_groups, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this instance's own notifier so the
        // registration lands there, then the previous one is restored so that any other view being
        // set up at the same moment keeps its own listeners.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        protocolPreferences = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public void onViewChanged(HasViews hasViews) {
        loFundingGroupsWrapper = ((LinearLayout) hasViews.findViewById(R.id.loFundingGroupsWrapper));
        tvFrequency = ((TextView) hasViews.findViewById(R.id.tvFrequency));
        tvTotalAmount = ((TextView) hasViews.findViewById(R.id.tvTotalAmount));
    }

}
