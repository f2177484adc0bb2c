/*
 * Subclass of the item view that inflates the row layout, binds every annotated child view and
 * attaches the row click handler. The constructor sets up the preference helper and registers this
 * object as a listener on its own notifier. build then calls onFinishInflate, which inflates the
 * layout and notifies that notifier, so onViewChanged runs and assigns the fields. Rows should be
 * created through build, as the group view does, so the fields are set before bind or showStatus
 * use them.
 */
package com.bellevio.modules.healthAccounts;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPTransactionItemView_ extends WPTransactionItemView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    /**
     * Keeps inflation to one time even if onFinishInflate is called again after build.
     */
    private boolean alreadyInflated_ = false;

    public WPTransactionItemView_(Context context) {
        super(context);
        init_();
    }

    public static WPTransactionItemView build(Context context) {
        WPTransactionItemView_ instance = new WPTransactionItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_transaction_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this view's own notifier is
        // swapped in first and the previous one is restored right after.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        preference =
                new BelleVioPreferences_(getContext());

        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvTxnDate = (TextView) hasViews.findViewById(R.id.tvText1);
        tvItemHeading = (TextView) hasViews.findViewById(R.id.tvText0);
        tvTransactionAmount = (TextView) hasViews.findViewById(R.id.tvText7);
        tvTxnDetails = (TextView) hasViews.findViewById(R.id.tvText4);
        loTransactionGroupWrapper =
                (LinearLayout) hasViews.findViewById(R.id.loTransactionGroupWrapper);
        imgvIcon = (ImageView) hasViews.findViewById(R.id.imgvIcon);
        tvServiceName = (TextView) hasViews.findViewById(R.id.tvText2);
        tvAccountName = (TextView) hasViews.findViewById(R.id.tvText6);
        tvProvider = (TextView) hasViews.findViewById(R.id.tvText3);
        tv_pageHeader = (TextView) hasViews.findViewById(R.id.tv_pageHeader);
        tvStatus = (TextView) hasViews.findViewById(R.id.tvText5);
        loItemHeading = (LinearLayout) hasViews.findViewById(R.id.loItemHeading);
        // The click wrapper is looked up without a field; if the layout lacks it, no listener is
        // set and taps never reach transactionClicked.
        View view_loViewWrapper = hasViews.findViewById(R.id.loViewWrapper);
        if (view_loViewWrapper != null) {
            view_loViewWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WPTransactionItemView_.this.transactionClicked();
                }
            });
        }
    }
}
