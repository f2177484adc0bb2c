/*
 * The concrete row view, which inflates view_list_item_type2 into itself and fills in the parent's
 * @ViewById fields and preference. The constructor runs init_, which registers this instance with
 * its own notifier. build then calls onFinishInflate, which inflates the layout once and notifies,
 * and that notification triggers onViewChanged, where each view is looked up by id. Only after
 * this sequence are the fields used by bind non-null.
 */
package com.bellevio.modules.healthAccounts;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPHealthAccountItemView_ extends WPHealthAccountItemView implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout a second time if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPHealthAccountItemView_(Context context) {
        super(context);
        init_();
    }

    public static WPHealthAccountItemView build(Context context) {
        WPHealthAccountItemView_ instance = new WPHealthAccountItemView_(context);
        // Called by hand because the view is created in code rather than inflated from XML, so the
        // framework never calls it here.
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
        // Swaps in this instance's notifier so the registration below goes to it. The previous
        // notifier is then restored, so an enclosing view's registration is left unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        preference = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up after inflation; an id missing from the layout leaves the matching
        // field null.
        loItemLayoutWrapper = ((LinearLayout) hasViews.findViewById(R.id.loItemLayoutWrapper));
        tvCardName = ((TextView) hasViews.findViewById(R.id.tvText1));
        tvCreatedDate = ((TextView) hasViews.findViewById(R.id.tvText3));
        loItemHeading = ((LinearLayout) hasViews.findViewById(R.id.loItemHeading));
        tvCardType = ((TextView) hasViews.findViewById(R.id.tvText2));
        tvBalance = ((TextView) hasViews.findViewById(R.id.tvText4));
        tvItemHeading = ((TextView) hasViews.findViewById(R.id.tvText0));
        btnContextMenu = ((ImageButton) hasViews.findViewById(R.id.imgBtnPopupMenu));
        loItemWrapper = ((LinearLayout) hasViews.findViewById(R.id.loItemWrapper));
        redundantField = ((TextView) hasViews.findViewById(R.id.tvText6));
    }

}
