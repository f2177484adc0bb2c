/*
 * Inflates view_recommended_plan into WPRecommendedPlanView and wires its widgets. build
 * constructs the view and calls onFinishInflate itself, which inflates the layout once and fires
 * the instance's notifier. The listener registered on that notifier during construction is
 * onViewChanged, which looks up every @ViewById field and attaches the two click handlers. Widgets
 * are therefore only usable after onFinishInflate has run.
 */
package com.bellevio.modules.benefits;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPRecommendedPlanView_
    extends WPRecommendedPlanView
    implements HasViews, OnViewChangedListener
{
    /**
     * Guards against a second inflation when onFinishInflate is called both by build and by the
     * framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPRecommendedPlanView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Declared to return the base type but gives back an inflated, wired instance, so bind can be
     * called right away.
     */
    public static WPRecommendedPlanView build(Context context) {
        WPRecommendedPlanView_ instance = new WPRecommendedPlanView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_recommended_plan, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Temporarily makes this instance's notifier the current one so registerOnViewChangedListener
     * attaches to it, then restores the previous notifier so other views being built are
     * unaffected.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rloRewardsSuffixWrapper = ((RelativeLayout) hasViews.findViewById(R.id.rloRewardsSuffixWrapper));
        loPaymentWrapper = ((LinearLayout) hasViews.findViewById(R.id.loPaymentWrapper));
        tvAccessThrough = ((TextView) hasViews.findViewById(R.id.tvAccessThrough));
        loPlanWrapper = ((LinearLayout) hasViews.findViewById(R.id.loPlanWrapper));
        tvPayment = ((TextView) hasViews.findViewById(R.id.tvPayment));
        tvCarrier = ((TextView) hasViews.findViewById(R.id.tvCarrier));
        tvName = ((TextView) hasViews.findViewById(R.id.tvName));
        imgvIcon = ((ImageView) hasViews.findViewById(R.id.imgvIcon));
        tvReward = ((TextView) hasViews.findViewById(R.id.tvReward));
        loRewardsWrapper = ((LinearLayout) hasViews.findViewById(R.id.loRewardsWrapper));
        tvIncludedServices = ((TextView) hasViews.findViewById(R.id.tvIncludedServices));
        rloRewardsPrefixWrapper = ((RelativeLayout) hasViews.findViewById(R.id.rloRewardsPrefixWrapper));
        {
            // A listener is attached only when the id is present in the inflated layout; if the
            // view is missing, that click has no handler.
            View view = hasViews.findViewById(R.id.tvSeeMore);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WPRecommendedPlanView_.this.seeMore();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.loContentWrapper);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WPRecommendedPlanView_.this.goToDetails();
                    }
                });
            }
        }
    }

}
