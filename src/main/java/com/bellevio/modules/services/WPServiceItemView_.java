/*
 * Builds a WPServiceItemView in code: build constructs it, inflates the row layout into it and
 * wires the layout's views into the parent's fields and click handlers. The constructor first
 * prepares preferences and registers for view-change notice; onFinishInflate then inflates and
 * fires that notice, and onViewChanged does the lookup, so the fields are only usable after build
 * returns.
 */
package com.bellevio.modules.services;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPServiceItemView_ extends WPServiceItemView implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice, since build calls onFinishInflate directly and the framework
     * may call it again when the view comes from XML.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPServiceItemView_(Context context) {
        super(context);
        init_();
    }

    public static WPServiceItemView build(Context context) {
        WPServiceItemView_ instance = new WPServiceItemView_(context);
        // Called here because a view created in code does not get onFinishInflate from the
        // framework; without it the fields stay null and bind would fail.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_list_item_type1, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's own notifier so the registration below attaches to it, then
        // restores the previous one so an enclosing inflation keeps its notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        preferences_ = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        loItemHeading = (LinearLayout) hasViews.findViewById(R.id.loItemHeading);
        tvEstimateLabel = (TextView) hasViews.findViewById(R.id.tvText5);
        loViewWrapper = (LinearLayout) hasViews.findViewById(R.id.loViewWrapper);
        tvPhone = (TextView) hasViews.findViewById(R.id.tvText7);
        tvUnits = (TextView) hasViews.findViewById(R.id.tvText2);
        rloLeftSection = (RelativeLayout) hasViews.findViewById(R.id.rloLeftSection);
        tvDistance = (TextView) hasViews.findViewById(R.id.tvText6);
        tvItemHeading = (TextView) hasViews.findViewById(R.id.tvText0);
        tvLocationCount = (TextView) hasViews.findViewById(R.id.tvText9);
        tvPrice = (TextView) hasViews.findViewById(R.id.tvText4);
        tvLocation = (TextView) hasViews.findViewById(R.id.tvText3);
        btnContextMenu = (ImageButton) hasViews.findViewById(R.id.imgBtnPopupMenu);
        tvProvider = (TextView) hasViews.findViewById(R.id.tvText1);
        // Each listener is attached only if the layout has that view, so a layout without one of
        // these ids just loses that tap action.
        if (btnContextMenu != null) {
            btnContextMenu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WPServiceItemView_.this.optionMenuClicked();
                }
            });
        }
        if (loViewWrapper != null) {
            loViewWrapper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WPServiceItemView_.this.serviceItemClicked();
                }
            });
        }
        {
            View view = hasViews.findViewById(R.id.rloRightSection);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WPServiceItemView_.this.optionMenuWrapperClicked();
                    }
                });
            }
        }
    }
}
