/*
 * Generated AndroidAnnotations subclass that does the wiring for WPEnrolledProgramView. The
 * constructor creates the preferences and registers for view-change callbacks. build then calls
 * onFinishInflate, which inflates view_enrolled_incentive_program into this view and fires
 * onViewChanged to look up the four TextViews and the icon by id. The parent's bind needs this
 * sequence to have run first.
 */
package com.bellevio.modules.Incentive;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPEnrolledProgramView_
    extends WPEnrolledProgramView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPEnrolledProgramView_(Context context) {
        super(context);
        init_();
    }

    public static WPEnrolledProgramView build(Context context) {
        WPEnrolledProgramView_ instance = new WPEnrolledProgramView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes repeated calls skip inflation, so the row's children are added only once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_enrolled_incentive_program, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes through a static notifier, so this instance's notifier is swapped in
        // just for the call and the previous one is restored, tying the listener to the notifier
        // that onFinishInflate fires.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        protocolPreferences = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvIncentiveValue = (TextView) hasViews.findViewById(R.id.tvIncentiveValue);
        tvName = (TextView) hasViews.findViewById(R.id.tvName);
        tvEndDate = (TextView) hasViews.findViewById(R.id.tvEndDate);
        tvIncentiveLabel = (TextView) hasViews.findViewById(R.id.tvIncentiveLabel);
        imgvIcon = (ImageView) hasViews.findViewById(R.id.imgvIcon);
    }

}
