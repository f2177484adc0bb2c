/*
 * A concrete WPSpecialistItemView that inflates view_list_item_type1 into itself and wires the
 * parent's view fields and click handlers. The constructor registers this object with its own
 * notifier. build then runs onFinishInflate, which inflates the layout and fires onViewChanged to
 * look up each view by id and attach listeners. bind may be called only after build, because bind
 * uses the looked-up views.
 */
package com.bellevio.modules.specialists;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPSpecialistItemView_
        extends WPSpecialistItemView
        implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second onFinishInflate call from inflating the layout again and adding duplicate
     * children.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPSpecialistItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Instances should be created here rather than with the bare constructor, because only this
     * path inflates the layout before returning.
     */
    public static WPSpecialistItemView build(Context context) {
        WPSpecialistItemView_ instance = new WPSpecialistItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's children directly to this
            // LinearLayout.
            inflate(getContext(), R.layout.view_list_item_type1, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The registration call is static and attaches to the current notifier. Swapping in this
        // object's notifier, then restoring the previous one, limits the registration to this
        // instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are matched to generic ids, for example tvText3 to tvProvider and tvText8 to
        // tvLocationCount. An id missing from the layout leaves its field null.
        tvProvider = (TextView) hasViews.findViewById(R.id.tvText3);
        btnContextMenu = (ImageButton) hasViews.findViewById(R.id.imgBtnPopupMenu);
        tvLocation = (TextView) hasViews.findViewById(R.id.tvText9);
        tvLocationCount = (TextView) hasViews.findViewById(R.id.tvText8);
        tvItemHeading = (TextView) hasViews.findViewById(R.id.tvText0);
        rloLeftSection = (RelativeLayout) hasViews.findViewById(R.id.rloLeftSection);
        tvEstimateLabel = (TextView) hasViews.findViewById(R.id.tvText5);
        tvDistance = (TextView) hasViews.findViewById(R.id.tvText6);
        loItemHeading = (LinearLayout) hasViews.findViewById(R.id.loItemHeading);
        tvSpeciality = (TextView) hasViews.findViewById(R.id.tvText2);
        tvFee = (TextView) hasViews.findViewById(R.id.tvText4);
        tvName = (TextView) hasViews.findViewById(R.id.tvText1);
        // The right section has no field, so it gets only a click listener. That listener opens
        // the same popup as the menu button, and it is attached only if the view exists.
        View view_rloRightSection = hasViews.findViewById(R.id.rloRightSection);
        if (view_rloRightSection!= null) {
            view_rloRightSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WPSpecialistItemView_.this.optionMenuWrapperClicked();
                }
            });
        }
        if (btnContextMenu!= null) {
            btnContextMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WPSpecialistItemView_.this.optionMenuClicked();
                }
            });
        }
    }

}
