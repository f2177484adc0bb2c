/*
 * Gives WPServiceBillingItemView its views and preferences. The constructor creates the
 * preferences object and registers the row as a listener on the row's own notifier.
 * onFinishInflate inflates R.layout.view_list_item_type2 once and fires that notifier, and
 * onViewChanged then fills each annotated field by id. build runs these steps in order, so rows
 * should be created through build before bind is called.
 */
package com.bellevio.modules.claims;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPServiceBillingItemView_ extends WPServiceBillingItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Flipped on the first onFinishInflate so a repeat call does not inflate the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPServiceBillingItemView_(Context context) {
        super(context);
        init_();
    }

    public static WPServiceBillingItemView build(Context context) {
        WPServiceBillingItemView_ instance = new WPServiceBillingItemView_(context);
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
        // The notifier swap scopes the registration to this row's notifier, and the previous
        // notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Preferences are created during construction, so they exist before the layout is inflated
        // or any view field is set.
        preferences_ = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids are mapped to the field names used by renderView, for example tvText4 to tvPrice and
        // tvText1 to tvName.
        tvPrice = ((TextView) hasViews.findViewById(R.id.tvText4));
        tvPhone = ((TextView) hasViews.findViewById(R.id.tvText3));
        tvHidden = ((TextView) hasViews.findViewById(R.id.tvText2));
        tvProvider = ((TextView) hasViews.findViewById(R.id.tvText0));
        tvName = ((TextView) hasViews.findViewById(R.id.tvText1));
        loItemHeading = ((LinearLayout) hasViews.findViewById(R.id.loItemHeading));
        tvEstimateLabel = ((TextView) hasViews.findViewById(R.id.tvText5));
        tvDistance = ((TextView) hasViews.findViewById(R.id.tvText6));
    }

}
