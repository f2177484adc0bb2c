/*
 * Subclass of WPExerciseTaskView that inflates the exercise-task layout into itself once and then
 * fills the parent's view fields from that layout. The constructor registers this object with its
 * own OnViewChangedNotifier. onFinishInflate inflates the layout and fires that notifier, which
 * calls onViewChanged to look up each view by id and to attach the add-more click handler. build
 * calls onFinishInflate right after construction, so a view obtained through build already has its
 * fields populated.
 */
package com.bellevio.modules.tasks.food;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.customControls.LinearListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPExerciseTaskView_
    extends WPExerciseTaskView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the inflation because onFinishInflate can be reached both from build and from the
     * framework; inflating twice would add a second copy of the layout's children.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPExerciseTaskView_(Context context) {
        super(context);
        init_();
    }

    public static WPExerciseTaskView build(Context context) {
        WPExerciseTaskView_ instance = new WPExerciseTaskView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_exercise_task, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The register call below is static, so this instance's notifier is swapped in first to
        // receive the listener, then the previous notifier is restored so other views are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rlResponseWrapper = ((RelativeLayout) hasViews.findViewById(R.id.rlResponseWrapper));
        tvSpecs = ((TextView) hasViews.findViewById(R.id.tvSpecs));
        llvResponses = ((LinearListView) hasViews.findViewById(R.id.llvResponses));
        rloPictureWrapper = ((RelativeLayout) hasViews.findViewById(R.id.rloPictureWrapper));
        tvTaskName = ((TextView) hasViews.findViewById(R.id.tvTaskName));
        listItemRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.listItemRelativeLayout));
        btnAddMore = ((ImageView) hasViews.findViewById(R.id.btnAddMore));
        // findViewById returns null when the layout has no such id; only a found button gets the
        // click handler.
        if (btnAddMore != null) {
            btnAddMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    imageClickView();
                }

            });
        }
    }

}
