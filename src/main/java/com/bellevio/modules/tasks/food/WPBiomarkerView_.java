/*
 * Builds a biomarker row in code. The constructor's init_ sets the preferences and registers this
 * view on its own notifier before any inflation, which lets the later notify reach onViewChanged.
 * build then calls onFinishInflate itself; that call inflates the layout once and then fills the
 * @ViewById fields and the row click handler in onViewChanged.
 */
package com.bellevio.modules.tasks.food;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPBiomarkerView_
        extends WPBiomarkerView
        implements HasViews, OnViewChangedListener {

    /**
     * Prevents a second inflation if onFinishInflate is called again, for example by the framework
     * after build has already called it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPBiomarkerView_(Context context) {
        super(context);
        init_();
    }

    public static WPBiomarkerView build(Context context) {
        WPBiomarkerView_ instance = new WPBiomarkerView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_health_marker, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the registration attaches to it, then restores the
        // previous notifier so other views being set up keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        protocolPreferences = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when its id is absent from the layout, and renderUI's catch then
        // absorbs the failure.
        tvReadingDate = (TextView) hasViews.findViewById(R.id.tvReadingDate);
        tvRangeLabel = (TextView) hasViews.findViewById(R.id.tvRangeLabel);
        tvName = (TextView) hasViews.findViewById(R.id.tvName);
        tvUnit = (TextView) hasViews.findViewById(R.id.tvUnit);
        tvRange = (TextView) hasViews.findViewById(R.id.tvRange);
        tvValue = (TextView) hasViews.findViewById(R.id.tvValue);
        View view_ = hasViews.findViewById(R.id.listItemRelativeLayout);
        // Without this id in the layout, the row gets no click handler and showDetails is never
        // reached.
        if (view_ != null) {
            view_.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    valueClicked();
                }
            });
        }
    }
}
