/*
 * Wires WPReminderItemView to its layout. build creates the row, inflates the layout into it, and
 * then assigns each annotated view field and the menu button's click handler. Rows must be
 * obtained through build, because bind reads fields that stay null until onViewChanged runs.
 */
package com.bellevio.modules.careGaps;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPReminderItemView_
    extends WPReminderItemView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPReminderItemView_(Context context) {
        super(context);
        init_();
    }

    public static WPReminderItemView build(Context context) {
        WPReminderItemView_ instance = new WPReminderItemView_(context);
        // Views created in code get no onFinishInflate call from the framework, so it is called
        // here to inflate the layout and look up the children.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops the layout from being inflated a second time if onFinishInflate is called
        // again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_list_item_type1, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is swapped in during registration and the previous one restored
        // afterwards, so this listener is tied only to this view's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        preference = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        loItemHeading = ((LinearLayout) hasViews.findViewById(R.id.loItemHeading));
        tvNetAmount = ((TextView) hasViews.findViewById(R.id.tvText4));
        tvEstimateLabel = ((TextView) hasViews.findViewById(R.id.tvText5));
        tvCareGapName = ((TextView) hasViews.findViewById(R.id.tvText1));
        tvPatientName = ((TextView) hasViews.findViewById(R.id.tvText6));
        tvMessage = ((TextView) hasViews.findViewById(R.id.tvText3));
        tvVendorName = ((TextView) hasViews.findViewById(R.id.tvText2));
        btnContextMenu = ((ImageButton) hasViews.findViewById(R.id.imgBtnPopupMenu));
        tvItemHeading = ((TextView) hasViews.findViewById(R.id.tvText0));
        tvSuggestion = ((TextView) hasViews.findViewById(R.id.tvText9));
        {
            View view = hasViews.findViewById(R.id.imgBtnPopupMenu);
            // The click listener is attached only if the inflated layout contains the menu button.
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WPReminderItemView_.this.optionMenuClicked();
                    }

                }
                );
            }
        }
    }

}
