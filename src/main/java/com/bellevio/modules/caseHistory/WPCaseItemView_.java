/*
 * Inflates view_list_item_type2 into the row and assigns the base class's view fields once the
 * layout exists. build constructs the instance and calls onFinishInflate directly, and the flag
 * keeps inflation to once even if the framework calls it too. Registering through a briefly
 * swapped notifier ties the lookup callback to this instance alone.
 */
package com.bellevio.modules.caseHistory;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPCaseItemView_
    extends WPCaseItemView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPCaseItemView_(Context context) {
        super(context);
        init_();
    }

    public static WPCaseItemView build(Context context) {
        WPCaseItemView_ instance = new WPCaseItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_list_item_type2, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Several fields map to ids with other names, such as tvItemHeading to tvText0 and tvNetAmount
     * to tvText4. Only these eight fields are assigned here; llvDocuments is looked up in bind
     * instead.
     */
    public void onViewChanged(HasViews hasViews) {
        tvText3 = ((TextView) hasViews.findViewById(R.id.tvText3));
        loItemHeading = ((LinearLayout) hasViews.findViewById(R.id.loItemHeading));
        tvItemHeading = ((TextView) hasViews.findViewById(R.id.tvText0));
        tvText6 = ((TextView) hasViews.findViewById(R.id.tvText6));
        tvServiceName = ((TextView) hasViews.findViewById(R.id.tvText1));
        tvSpecialistName = ((TextView) hasViews.findViewById(R.id.tvText2));
        imgNextArrowIcon = ((ImageView) hasViews.findViewById(R.id.imgBtnPopupMenu));
        tvNetAmount = ((TextView) hasViews.findViewById(R.id.tvText4));
    }

}
