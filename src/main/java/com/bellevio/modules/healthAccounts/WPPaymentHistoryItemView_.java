/*
 * Wires the item view's layout and fields with AndroidAnnotations. The constructor runs init_,
 * which creates the preferences and registers the view for change callbacks. build then calls
 * onFinishInflate, which inflates the layout and fires onViewChanged to look up the view fields.
 * Until that happens the fields read by bind are null.
 */
package com.bellevio.modules.healthAccounts;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPPaymentHistoryItemView_ extends WPPaymentHistoryItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice when onFinishInflate is called both by build and
     * by the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPPaymentHistoryItemView_(Context context) {
        super(context);
        init_();
    }

    public static WPPaymentHistoryItemView build(Context context) {
        WPPaymentHistoryItemView_ instance = new WPPaymentHistoryItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_paymenthistory_listitems, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in only while registering, so this view's listener goes to its
        // own notifier, and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        preference = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up each field by id in the inflated layout; an id missing from the layout leaves
        // that field null.
        loItemHeading = ((LinearLayout) hasViews.findViewById(R.id.loItemHeading));
        tvItemHeading = ((TextView) hasViews.findViewById(R.id.tvText0));
        tv_pageHeader = ((TextView) hasViews.findViewById(R.id.tv_pageHeader));
        loTransactionGroupWrapper = ((LinearLayout) hasViews.findViewById(R.id.loTransactionGroupWrapper));
    }

}
