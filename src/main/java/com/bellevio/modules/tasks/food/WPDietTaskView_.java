/*
 * Builds a diet task row in code. The constructor sets the preferences and registers this view on
 * its own notifier, and build then triggers onFinishInflate. That call inflates the layout once
 * and lets onViewChanged look up each view by id, routing add-button clicks to imageClickView.
 */
package com.bellevio.modules.tasks.food;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPDietTaskView_
        extends WPDietTaskView
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice if onFinishInflate runs again after build.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPDietTaskView_(Context context) {
        super(context);
        init_();
    }

    public static WPDietTaskView build(Context context) {
        WPDietTaskView_ instance = new WPDietTaskView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_diet_task, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier for the registration, then restores the previous one so
        // other views being set up are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        protocolPreferences = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when its id is missing from the layout; renderUI's catch then
        // absorbs any failure from using the missing view.
        rloPictureWrapper = (RelativeLayout) hasViews.findViewById(R.id.rloPictureWrapper);
        tvTaskName = (TextView) hasViews.findViewById(R.id.tvTaskName);
        rlResponseWrapper = (RelativeLayout) hasViews.findViewById(R.id.rlResponseWrapper);
        btnAddMore = (ImageView) hasViews.findViewById(R.id.btnAddMore);
        listItemRelativeLayout = (RelativeLayout) hasViews.findViewById(R.id.listItemRelativeLayout);
        llvResponses = (LinearListView) hasViews.findViewById(R.id.llvResponses);
        tvSpecs = (TextView) hasViews.findViewById(R.id.tvSpecs);

        // With no add button in the layout, no click handler is set and parentFragment is never
        // called.
        if (btnAddMore != null) {
            btnAddMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageClickView();
                }
            });
        }
    }
}
