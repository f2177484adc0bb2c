/*
 * Concrete row class that inflates the task row layout and wires the view fields of
 * WPCarePlanJourneyItemView. The constructor runs init_, which creates the preferences and
 * registers this view as a listener on its own notifier. build then calls onFinishInflate, which
 * inflates the layout once and fires that notifier. onViewChanged then looks up each text view and
 * the menu button by id. Only after these steps can bind be called.
 */
package com.bellevio.modules.carePlans;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPCarePlanJourneyItemView_
    extends WPCarePlanJourneyItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout a second time if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPCarePlanJourneyItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * For views created in code, where no XML inflation would call onFinishInflate; it is called
     * here to fill the view.
     */
    public static WPCarePlanJourneyItemView build(Context context) {
        WPCarePlanJourneyItemView_ instance = new WPCarePlanJourneyItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_careplan_journey_items, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is swapped in so the registration below lands on it, then the
        // previous notifier is restored so later registrations go where they did before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        preference = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvStatus = ((TextView) hasViews.findViewById(R.id.tvText6));
        btnContextMenu = ((ImageButton) hasViews.findViewById(R.id.imgBtnPopupMenu));
        tvAssignedTo = ((TextView) hasViews.findViewById(R.id.tvText5));
        tvTriggerDate = ((TextView) hasViews.findViewById(R.id.tvText1));
        tvTaskName = ((TextView) hasViews.findViewById(R.id.tvText4));
    }

}
