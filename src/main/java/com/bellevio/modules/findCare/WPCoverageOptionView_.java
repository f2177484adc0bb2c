/*
 * Subclass that inflates view_care_coverage_option_item into itself and then fills the parent's
 * view fields and find-provider click handler. Instances should come from build(context). The
 * constructor alone only registers the listener, and the fields stay null until onFinishInflate
 * inflates the layout and fires the notifier.
 */
package com.bellevio.modules.findCare;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPCoverageOptionView_
    extends WPCoverageOptionView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice when onFinishInflate runs both from build and from the
     * framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPCoverageOptionView_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view created in code is never inflated from XML, so build calls onFinishInflate itself to
     * load the layout and bind fields.
     */
    public static WPCoverageOptionView build(Context context) {
        WPCoverageOptionView_ instance = new WPCoverageOptionView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_care_coverage_option_item, this);
            // Notifying triggers onViewChanged on this instance, which fills the view fields.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this instance's notifier the static current one so that registration
        // goes to it, then restores the previous notifier so other views being built keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is by id inside the inflated layout; an id absent from the layout leaves its
        // field null.
        tvPercentSymbol = ((TextView) hasViews.findViewById(R.id.tvPercentSymbol));
        imgvIcon = ((ImageView) hasViews.findViewById(R.id.imgvIcon));
        tvPercentSymbol2 = ((TextView) hasViews.findViewById(R.id.tvPercentSymbol2));
        tvLabel = ((TextView) hasViews.findViewById(R.id.tvLabel));
        tvPayment = ((TextView) hasViews.findViewById(R.id.tvPayment));
        tvAccessThrough = ((TextView) hasViews.findViewById(R.id.tvAccessThrough));
        loPaymentWrapper2 = ((LinearLayout) hasViews.findViewById(R.id.loPaymentWrapper2));
        tvPayment2 = ((TextView) hasViews.findViewById(R.id.tvPayment2));
        tvSetting = ((TextView) hasViews.findViewById(R.id.tvSetting));
        tvCurrencySymbol2 = ((TextView) hasViews.findViewById(R.id.tvCurrencySymbol2));
        tvCurrencySymbol = ((TextView) hasViews.findViewById(R.id.tvCurrencySymbol));
        View view_tvFindProviderLink = hasViews.findViewById(R.id.tvFindProviderLink);
        // The click handler is attached only if the layout contains the link, and it simply
        // forwards to findProvider.
        if (view_tvFindProviderLink!= null) {
            view_tvFindProviderLink.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    findProvider();
                }
            });
        }
    }

}
