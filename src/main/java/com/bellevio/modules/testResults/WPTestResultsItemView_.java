/*
 * Builds a WPTestResultsItemView from code. build constructs it and calls onFinishInflate, which
 * inflates view_list_item_type1 into the view once and notifies the listener, so onViewChanged can
 * look up each field by id and attach the popup button's click. init_ briefly makes this view's
 * notifier the current one, so registration lands on it, and sets up preferences.
 */
package com.bellevio.modules.testResults;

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

public final class WPTestResultsItemView_ extends WPTestResultsItemView
    implements HasViews, OnViewChangedListener
{
    /**
     * Guards against a second onFinishInflate call inflating the layout again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPTestResultsItemView_(Context context) {
        super(context);
        init_();
    }

    public static WPTestResultsItemView build(Context context) {
        WPTestResultsItemView_ instance = new WPTestResultsItemView_(context);
        // Called by hand because a view created with new is never inflated from XML, so the
        // framework would not call it.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_list_item_type1, this);
            // This fills the view fields through onViewChanged; bind relies on them being set.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier returns the notifier that was current so it can be put back once
        // registration is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        preference = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvItemHeading = ((TextView) hasViews.findViewById(R.id.tvText0));
        loItemHeading = ((LinearLayout) hasViews.findViewById(R.id.loItemHeading));
        tvProviderName = ((TextView) hasViews.findViewById(R.id.tvText3));
        tvServiceName = ((TextView) hasViews.findViewById(R.id.tvText1));
        tvPatientName = ((TextView) hasViews.findViewById(R.id.tvText2));
        btnContextMenu = ((ImageButton) hasViews.findViewById(R.id.imgBtnPopupMenu));
        tvNetAmount = ((TextView) hasViews.findViewById(R.id.tvText4));
        tvDate = ((TextView) hasViews.findViewById(R.id.tvText6));
        // The button is looked up by id and may be null if the layout lacks it, so the click is
        // only attached when it exists.
        if (btnContextMenu!= null) {
            btnContextMenu.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    WPTestResultsItemView_.this.optionMenuClicked();
                }

            }
            );
        }
    }

}
