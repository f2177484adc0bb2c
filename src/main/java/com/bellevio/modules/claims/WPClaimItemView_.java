/*
 * Gives WPClaimItemView its views. build constructs the row, and the constructor registers the row
 * as a listener on the row's own notifier. onFinishInflate then inflates
 * R.layout.view_list_item_type2 into the row and fires that notifier, which calls onViewChanged to
 * fill every annotated field by findViewById. Construction comes before inflation, so rows should
 * come from build so that bind finds its fields set.
 */
package com.bellevio.modules.claims;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPClaimItemView_ extends WPClaimItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so any later call skips inflating the layout a second time
     * and keeps the same child views.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPClaimItemView_(Context context) {
        super(context);
        init_();
    }

    public static WPClaimItemView build(Context context) {
        WPClaimItemView_ instance = new WPClaimItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_list_item_type2, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this row's notifier the current one only while registering, so the listener
        // attaches to this row alone, and then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Layout ids map to renamed fields, so tvText4 lands in tvNetAmount, tvText2 in tvClaimId
        // and tvText1 in tvAttendingProvider.
        tvNetAmount = ((TextView) hasViews.findViewById(R.id.tvText4));
        tvItemHeading = ((TextView) hasViews.findViewById(R.id.tvText0));
        tvText5 = ((TextView) hasViews.findViewById(R.id.tvText5));
        loItemHeading = ((LinearLayout) hasViews.findViewById(R.id.loItemHeading));
        tvText3 = ((TextView) hasViews.findViewById(R.id.tvText3));
        tvClaimId = ((TextView) hasViews.findViewById(R.id.tvText2));
        tvAttendingProvider = ((TextView) hasViews.findViewById(R.id.tvText1));
        tvText6 = ((TextView) hasViews.findViewById(R.id.tvText6));
    }

}
