/*
 * AndroidAnnotations subclass that makes WPCarePlanItemView usable. Construction loads the
 * preferences and registers for view injection, and onFinishInflate inflates the list item layout
 * once. onViewChanged then binds each field to its view and wires both click targets to the popup
 * handlers.
 */
package com.bellevio.modules.carePlans;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPCarePlanItemView_
    extends WPCarePlanItemView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPCarePlanItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * build inflates right away, so the fields and click listeners exist before bind or a menu
     * action runs.
     */
    public static WPCarePlanItemView build(Context context) {
        WPCarePlanItemView_ instance = new WPCarePlanItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops the layout from being inflated a second time when onFinishInflate is
        // called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_list_item_type1, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This notifier is active only while this view registers, and then the previous one is
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        preference = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Fields are matched by their layout ids, for example tvCarePlanName to tvText1. A view
     * missing from the layout leaves its field null, and for the two clickable views no listener
     * is attached.
     */
    public void onViewChanged(HasViews hasViews) {
        tvDueDate = ((TextView) hasViews.findViewById(R.id.tvText6));
        tvPatientName = ((TextView) hasViews.findViewById(R.id.tvText2));
        tvStatus = ((TextView) hasViews.findViewById(R.id.tvText4));
        btnContextMenu = ((ImageButton) hasViews.findViewById(R.id.imgBtnPopupMenu));
        loItemHeading = ((LinearLayout) hasViews.findViewById(R.id.loItemHeading));
        tvProviderName = ((TextView) hasViews.findViewById(R.id.tvText3));
        tvItemHeading = ((TextView) hasViews.findViewById(R.id.tvText0));
        tvCarePlanName = ((TextView) hasViews.findViewById(R.id.tvText1));
        View view_rightSection = hasViews.findViewById(R.id.rloRightSection);
        if (view_rightSection!= null) {
            view_rightSection.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    WPCarePlanItemView_.this.rightSectionClicked();
                }

            }
            );
        }
        // The menu button and the right section each reach showPopup through their own handler.
        if (btnContextMenu!= null) {
            btnContextMenu.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    WPCarePlanItemView_.this.optionButtonClicked();
                }

            }
            );
        }
    }

}
