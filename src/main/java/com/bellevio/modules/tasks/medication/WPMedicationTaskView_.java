/*
 * AndroidAnnotations subclass that inflates view_medication_task into this view and fills the
 * parent's @ViewById fields. build creates an instance and calls onFinishInflate, which inflates
 * the layout once and then fires the view-changed notifier. init_ has registered this instance on
 * that notifier, so onViewChanged then looks up each field by id. Instances should come from build
 * so that the fields are set before bind.
 */
package com.bellevio.modules.tasks.medication;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.customControls.LinearListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPMedicationTaskView_ extends WPMedicationTaskView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPMedicationTaskView_(Context context) {
        super(context);
        init_();
    }

    public static WPMedicationTaskView build(Context context) {
        WPMedicationTaskView_ instance = new WPMedicationTaskView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second inflation when the framework also calls onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_medication_task, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily installs this instance's notifier as the current one so the registration
        // lands on it, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null when an id is missing from the layout, and a cast fails if the
        // view has a different type.
        rlResponseWrapper = (RelativeLayout) hasViews.findViewById(R.id.rlResponseWrapper);
        nameTextView = (TextView) hasViews.findViewById(R.id.nameTextView);
        frequencyTextView = (TextView) hasViews.findViewById(R.id.frequencyTextView);
        tvComment = (TextView) hasViews.findViewById(R.id.tvComment);
        loCommentWrapper = (LinearLayout) hasViews.findViewById(R.id.loCommentWrapper);
        llvResponses = (LinearListView) hasViews.findViewById(R.id.llvResponses);
    }
}
