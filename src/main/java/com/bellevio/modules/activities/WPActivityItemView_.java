/*
 * Builds an item view that inflates the activity item layout into itself once and then binds the
 * inherited widget fields to the children of that layout. The constructor calls init_, which sets
 * up preferences and registers this object as a listener on its own notifier. build() then forces
 * onFinishInflate, which inflates the layout and fires the notifier so that onViewChanged runs the
 * view lookups. The widget fields stay null until onFinishInflate has run.
 */
package com.bellevio.modules.activities;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPActivityItemView_ extends WPActivityItemView
    implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice, because onFinishInflate can be reached both from build() and
     * from later calls.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPActivityItemView_(final Context context) {
        super(context);
        init_();
    }

    public static WPActivityItemView build(final Context context) {
        final WPActivityItemView_ instance = new WPActivityItemView_(context);
        // A view created in code is not inflated from XML, so onFinishInflate is called here by
        // hand to inflate the layout and bind the widgets.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_activity_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this object's notifier is swapped
        // in and the returned previous one is put back at the end.
        final OnViewChangedNotifier previousNotifier =
             OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        preferences = new BelleVioPreferences_(getContext());

        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(final HasViews hasViews) {
        tvEventDate = ((TextView) hasViews.findViewById(com.bellevio.R.id.tvText4));
        ivIcon = ((ImageView) hasViews.findViewById(com.bellevio.R.id.tvIcon));
        eventLayout = ((LinearLayout) hasViews.findViewById(com.bellevio.R.id.event));
        imgBtnNext = ((ImageButton) hasViews.findViewById(com.bellevio.R.id.imgBtnNext));
        tvEventMessage = ((TextView) hasViews.findViewById(com.bellevio.R.id.tvText5));
        btnContextMenu = ((ImageButton) hasViews.findViewById(com.bellevio.R.id.imgBtnPopupMenu));
        eventDetails = ((LinearLayout) hasViews.findViewById(com.bellevio.R.id.eventDetails));
        rightArrow = ((RelativeLayout) hasViews.findViewById(com.bellevio.R.id.rloRightSection));
        groupDate = ((TextView) hasViews.findViewById(R.id.groupDate));
    }
}
