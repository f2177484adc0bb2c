/*
 * Inflates view_term_details into WPTermDetailView, creates its preferences object and fills its
 * @ViewById fields once the layout exists. build constructs the view and calls onFinishInflate,
 * which inflates only on the first call and then triggers onViewChanged through the instance's
 * notifier.
 */
package com.bellevio.modules.benefits;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPTermDetailView_
    extends WPTermDetailView
    implements HasViews, OnViewChangedListener
{
    /**
     * Prevents the layout from being inflated again when onFinishInflate runs a second time.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPTermDetailView_(Context context) {
        super(context);
        init_();
    }

    public static WPTermDetailView build(Context context) {
        WPTermDetailView_ instance = new WPTermDetailView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_term_details, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration happens between swapping in this instance's notifier and restoring the
        // previous one, so the listener is attached to this view only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fills the @Pref field from the view's context during construction, before any layout
        // inflation.
        protocolPreferences = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Only fields are bound here; this view has no click handlers.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        llvTermStructures = ((LinearListView) hasViews.findViewById(R.id.llvTermStructures));
        tvNetworkType = ((TextView) hasViews.findViewById(R.id.tvNetworkType));
        loTermStructureListWrapper = ((LinearLayout) hasViews.findViewById(R.id.loTermStructureListWrapper));
        tvDescription = ((TextView) hasViews.findViewById(R.id.tvDescription));
        tvTermName = ((TextView) hasViews.findViewById(R.id.tvTermName));
    }

}
