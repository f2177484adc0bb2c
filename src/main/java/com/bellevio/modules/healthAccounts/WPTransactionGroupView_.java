/*
 * Subclass of the transaction group view that inflates its layout and fills in its annotated view
 * and preference fields. The constructor runs init_, which creates the preference helper and
 * registers this object as a listener on its own notifier. build then calls onFinishInflate, which
 * inflates the layout and notifies, so onViewChanged looks up each child view. The view fields
 * stay null until then, so bind must only be called on an instance made by build or inflated by
 * the framework.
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

public final class WPTransactionGroupView_ extends WPTransactionGroupView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    /**
     * Keeps inflation to one time, so a repeated onFinishInflate call does not add the layout's
     * children twice.
     */
    private boolean alreadyInflated_ = false;

    public WPTransactionGroupView_(Context context) {
        super(context);
        init_();
    }

    public static WPTransactionGroupView build(Context context) {
        WPTransactionGroupView_ instance = new WPTransactionGroupView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_category_transaction_group, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the registration at 135 is recorded on it, then puts
        // the previous notifier back so any outer view being set up keeps its own.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        preference =
                new BelleVioPreferences_(getContext());

        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvItemHeading = (TextView) hasViews.findViewById(R.id.tvText0);
        loTransactionListWrapper =
                (LinearLayout) hasViews.findViewById(R.id.loTransactionListWrapper);
        loItemHeading = (LinearLayout) hasViews.findViewById(R.id.loItemHeading);
        tv_pageHeader = (TextView) hasViews.findViewById(R.id.tv_pageHeader);
    }
}
