/*
 * Concrete view returned by build. The constructor registers the instance as a listener on its own
 * notifier. build then calls onFinishInflate, which inflates the layout into the view once and
 * fires that notifier. onViewChanged then looks up each view by id into the parent's fields and
 * wires the select button to selectProvider. The fields are ready for bind only after build
 * returns.
 */
package com.bellevio.modules.benefits;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellevio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPPlanProviderPickerItemView_
        extends WPPlanProviderPickerItemView
        implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice, since the framework also calls onFinishInflate when the view
     * comes from XML.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPPlanProviderPickerItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * build must be used instead of the bare constructor, because the constructor alone leaves
     * every view field null.
     */
    public static WPPlanProviderPickerItemView build(Context context) {
        WPPlanProviderPickerItemView_ instance = new WPPlanProviderPickerItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_plan_provider_picker_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener is static and adds to whichever notifier is current. This
        // notifier is therefore swapped in for the call and the previous one put back, which keeps
        // the registration on this instance's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the inflated layout yields null here.
        imgvLocation = ((ImageView) hasViews.findViewById(R.id.imgvLocation));
        tvLocation = ((TextView) hasViews.findViewById(R.id.tvLocation));
        tvSetting = ((TextView) hasViews.findViewById(R.id.tvSetting));
        lloProviderDetailsWrapper = ((LinearLayout) hasViews.findViewById(R.id.lloProviderDetailsWrapper));
        pbLoading = ((ProgressBar) hasViews.findViewById(R.id.pbLoading));
        imgvUserPic = ((ImageView) hasViews.findViewById(R.id.imgvUserPic));
        tvNoFundingContributionMessage = ((TextView) hasViews.findViewById(R.id.tvNoFundingContributionMessage));
        lloChooseProviderWrapper = ((LinearLayout) hasViews.findViewById(R.id.lloChooseProviderWrapper));
        tvDistance = ((TextView) hasViews.findViewById(R.id.tvDistance));
        loLocationWrapper = ((LinearLayout) hasViews.findViewById(R.id.loLocationWrapper));
        btnSelectProvider = ((Button) hasViews.findViewById(R.id.btnSelectProvider));
        tvProviderName = ((TextView) hasViews.findViewById(R.id.tvProviderName));
        lloFundingContributionDetailsWrapper = ((LinearLayout) hasViews.findViewById(R.id.lloFundingContributionDetailsWrapper));
        loSettingWrapper = ((LinearLayout) hasViews.findViewById(R.id.loSettingWrapper));
        {
            View view = btnSelectProvider;
            // The click listener is attached only when the button was found, so clicks reach
            // selectProvider in the parent.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WPPlanProviderPickerItemView_.this.selectProvider();
                    }
                });
            }
        }
    }

}
