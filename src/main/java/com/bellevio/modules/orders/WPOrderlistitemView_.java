/*
 * Builds a WPOrderlistitemView with its layout inflated and its views wired. The constructor sets
 * the preferences and registers the view on its own change notifier. onFinishInflate, run by build
 * or by the framework, inflates the layout once and lets the notifier call onViewChanged. That
 * method looks up each view by id and links both the right section and the menu button to the
 * popup.
 */
package com.bellevio.modules.orders;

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

public final class WPOrderlistitemView_
    extends WPOrderlistitemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated a second time if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPOrderlistitemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view made in code gets no onFinishInflate call from the framework, so build makes it; bind
     * needs the views found there.
     */
    public static WPOrderlistitemView build(Context context) {
        WPOrderlistitemView_ instance = new WPOrderlistitemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_list_item_type1, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped only for the registration and then restored, so this view
        // listens on its own notifier alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        preferences = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        memberPayment = ((TextView) hasViews.findViewById(R.id.tvText4));
        statusTextview = ((TextView) hasViews.findViewById(R.id.tvText5));
        serviceNameTextview = ((TextView) hasViews.findViewById(R.id.tvText1));
        btnContextMenu = ((ImageButton) hasViews.findViewById(R.id.imgBtnPopupMenu));
        patientNameTextview = ((TextView) hasViews.findViewById(R.id.tvText2));
        tvDummy = ((TextView) hasViews.findViewById(R.id.tvText6));
        loItemHeading = ((LinearLayout) hasViews.findViewById(R.id.loItemHeading));
        vendorNameTextView = ((TextView) hasViews.findViewById(R.id.tvText3));
        tvItemHeading = ((TextView) hasViews.findViewById(R.id.tvText0));
        {
            // The right section has no field; it is looked up only to take a click, and is skipped
            // when the layout lacks it.
            View view = hasViews.findViewById(R.id.rloRightSection);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WPOrderlistitemView_.this.optionMenuWrapperClicked();
                    }

                });
            }
        }
        if (btnContextMenu!= null) {
            btnContextMenu.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    WPOrderlistitemView_.this.optionMenuClicked();
                }

            });
        }
    }

}
