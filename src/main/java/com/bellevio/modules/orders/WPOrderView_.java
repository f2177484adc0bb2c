/*
 * Builds a WPOrderView with its layout inflated and its views wired. The constructor gives the
 * view its preferences and registers it with its own change notifier. build, or the framework,
 * then calls onFinishInflate, which inflates the layout and makes the notifier call onViewChanged.
 * There each view field is looked up and the cancel button is tied to onCancelButtonClick.
 */
package com.bellevio.modules.orders;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPOrderView_
    extends WPOrderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated a second time when onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPOrderView_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view made in code gets no onFinishInflate call from the framework, so build makes that
     * call here; the view fields stay null until then.
     */
    public static WPOrderView build(Context context) {
        WPOrderView_ instance = new WPOrderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_order_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in only while the listener registers and the previous one is
        // then restored, so this view is registered on its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        preferences = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        serviceNameTextview = ((TextView) hasViews.findViewById(R.id.serviceNameTextview));
        costTextView = ((TextView) hasViews.findViewById(R.id.costTextView));
        statusTextview = ((TextView) hasViews.findViewById(R.id.statusTextview));
        patientNameTextview = ((TextView) hasViews.findViewById(R.id.patientNameTextview));
        orderIdTextView = ((TextView) hasViews.findViewById(R.id.orderIdTextView));
        cancelButton = ((Button) hasViews.findViewById(R.id.cancelButton));
        vendorLabelTextView = ((TextView) hasViews.findViewById(R.id.vendorLabelTextView));
        vendorNameTextView = ((TextView) hasViews.findViewById(R.id.vendorNameTextView));
        dateTextView = ((TextView) hasViews.findViewById(R.id.dateTextView));
        // Null when the layout has no such id, and then no click is wired.
        if (cancelButton!= null) {
            cancelButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    WPOrderView_.this.onCancelButtonClick();
                }

            });
        }
    }

}
