/*
 * Subclass that supplies the injected members of WPFeaturedPlansView. Its constructor creates the
 * preferences and the adapter and registers for view changes. Either build or the framework then
 * calls onFinishInflate, which inflates the layout once and triggers onViewChanged to fill the
 * view fields, after which bind may be called.
 */
package com.bellevio.modules.findCare;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.benefits.WPPlanAdapter_;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPFeaturedPlansView_
    extends WPFeaturedPlansView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second onFinishInflate call, such as one from build followed by one from the
     * framework, from inflating the layout twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPFeaturedPlansView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Use this instead of the constructor, because the constructor alone neither inflates the
     * layout nor sets the view fields.
     */
    public static WPFeaturedPlansView build(Context context) {
        WPFeaturedPlansView_ instance = new WPFeaturedPlansView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_featuredplans, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The current notifier is swapped out so that registering this listener goes to this
        // view's own notifier, and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        protocolPreferences = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        planAdapter = WPPlanAdapter_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvSectionHeading = ((TextView) hasViews.findViewById(R.id.tvSectionHeading));
        pbLoader = ((ProgressBar) hasViews.findViewById(R.id.pbLoader));
        loFeaturedPlanSectionWrapper = ((LinearLayout) hasViews.findViewById(R.id.loFeaturedPlanSectionWrapper));
        tvAddionalOptionsMessage = ((TextView) hasViews.findViewById(R.id.tvAddionalOptionsMessage));
        tvNoResult = ((TextView) hasViews.findViewById(R.id.tvNoResult));
    }

}
