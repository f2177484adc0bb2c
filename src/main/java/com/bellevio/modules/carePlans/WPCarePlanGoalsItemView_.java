/*
 * Row view subclass built by AndroidAnnotations for WPCarePlanGoalsItemView. The constructor sets
 * up the preferences and registers for view injection, and onFinishInflate inflates the goal row
 * layout once and then fills the TextView fields by id.
 */
package com.bellevio.modules.carePlans;

import android.content.Context;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPCarePlanGoalsItemView_ extends WPCarePlanGoalsItemView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPCarePlanGoalsItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Callers create rows through build, which runs onFinishInflate right away so the TextView
     * fields are set before bind is called.
     */
    public static WPCarePlanGoalsItemView build(Context context) {
        WPCarePlanGoalsItemView_ instance = new WPCarePlanGoalsItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops the layout from being inflated a second time when onFinishInflate is
        // called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_care_plan_goals_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This notifier is swapped in only while registering this view, and then the previous one
        // is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        preferences_ = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Each TextView field is looked up by the id of the same name; an id missing from the layout
     * leaves that field null.
     */
    public void onViewChanged(HasViews hasViews) {
        tvMarkerTargetValue = ((TextView) hasViews.findViewById(R.id.tvMarkerTargetValue));
        tvCommentSection = ((TextView) hasViews.findViewById(R.id.tvCommentSection));
        tvEndDate = ((TextView) hasViews.findViewById(R.id.tvEndDate));
        tvStartDate = ((TextView) hasViews.findViewById(R.id.tvStartDate));
        tvMarkerStartValue = ((TextView) hasViews.findViewById(R.id.tvMarkerStartValue));
        tvGoalName = ((TextView) hasViews.findViewById(R.id.tvGoalName));
    }

}
