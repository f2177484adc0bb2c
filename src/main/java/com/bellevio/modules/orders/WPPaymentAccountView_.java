/*
 * Builds a WPPaymentAccountView with its layout inflated and its fields wired. build runs the
 * constructor, whose init_ creates the preferences and registers this view for view-change
 * callbacks. build then calls onFinishInflate, which inflates view_payment_account into this view
 * and notifies the listener, so onViewChanged looks up the five text views. bind must be called
 * only after build returns, because those fields stay null until then.
 */
package com.bellevio.modules.orders;

import android.content.Context;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPPaymentAccountView_ extends WPPaymentAccountView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards inflation, so a second onFinishInflate call, such as the one Android makes after
     * inflating a view from XML, does not add the layout twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    public WPPaymentAccountView_(Context context) {
        super(context);
        init_();
    }

    public static WPPaymentAccountView build(Context context) {
        WPPaymentAccountView_ instance = new WPPaymentAccountView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_payment_account, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this view's own, so the registration below
        // lands on it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        preferences = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvType = (TextView) hasViews.findViewById(R.id.tvType);
        tvValidTill = (TextView) hasViews.findViewById(R.id.tvValidTill);
        tvName = (TextView) hasViews.findViewById(R.id.tvName);
        tvValidFrom = (TextView) hasViews.findViewById(R.id.tvValidFrom);
        tvAvailableBalance = (TextView) hasViews.findViewById(R.id.tvAvailableBalance);
    }

}
