/*
 * Subclass of WPCareTeamItemView that inflates view_care_team_item into itself, copies the child
 * views into the parent's fields and wires their clicks. The constructor registers this object
 * with a private notifier. build then calls onFinishInflate, which inflates the layout and fires
 * the notifier, and that calls onViewChanged. The view fields are null until that has run, so
 * build must come before bind.
 */
package com.bellevio.modules.careTeam;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPCareTeamItemView_
        extends WPCareTeamItemView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against a second inflate if the framework calls onFinishInflate again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPCareTeamItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Build instances through this method rather than the constructor, because only this path
     * inflates the layout and fills the view fields.
     */
    public static WPCareTeamItemView build(Context context) {
        WPCareTeamItemView_ instance = new WPCareTeamItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_care_team_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this instance's notifier in so the registration lands on it, then restores the
        // previous one so other views registering around this one are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imgvLocation = ((ImageView) hasViews.findViewById(R.id.imgvLocation));
        tvLocation = ((TextView) hasViews.findViewById(R.id.tvLocation));
        btnContextMenu = ((ImageButton) hasViews.findViewById(R.id.imgBtnPopupMenu));
        tvDistance = ((TextView) hasViews.findViewById(R.id.tvDistance));
        loLocationWrapper = ((LinearLayout) hasViews.findViewById(R.id.loLocationWrapper));
        tvSpeciality = ((TextView) hasViews.findViewById(R.id.tvSpeciality));
        tvUserName = ((TextView) hasViews.findViewById(R.id.tvUserName));
        imgvUserPic = ((ImageView) hasViews.findViewById(R.id.imgvUserPic));
        loViewWrapper = ((LinearLayout) hasViews.findViewById(R.id.loViewWrapper));
        // A listener is attached only when the inflated layout contains that id. The three taps go
        // to viewDetails, onBookAppointmentClick and optionMenuClicked.
        if (loViewWrapper != null) {
            loViewWrapper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewDetails();
                }
            });
        }
        View view_imgvBookAppointent = hasViews.findViewById(R.id.imgvBookAppointent);
        if (view_imgvBookAppointent != null) {
            view_imgvBookAppointent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBookAppointmentClick();
                }
            });
        }
        if (btnContextMenu != null) {
            btnContextMenu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionMenuClicked();
                }
            });
        }
    }
}
