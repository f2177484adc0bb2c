/*
 * Item view that inflates its row layout into itself and then binds the parent class's fields by
 * id. build constructs the view and calls onFinishInflate directly, because no inflater does so
 * for a view created in code. The alreadyInflated_ flag limits inflation to the first call even if
 * onFinishInflate is called again. init_ registers this view with its own notifier, so
 * notifyViewChanged after inflation calls onViewChanged, which looks up each child view.
 */
package com.bellevio.modules.orders;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPOrderDetailsItemView_
    extends WPOrderDetailsItemView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPOrderDetailsItemView_(Context context) {
        super(context);
        init_();
    }

    public static WPOrderDetailsItemView build(Context context) {
        WPOrderDetailsItemView_ instance = new WPOrderDetailsItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this view as the root attaches the layout's children directly to this
            // LinearLayout.
            inflate(getContext(), R.layout.view_list_item_type2, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is swapped in around the registration so the listener is tied to it
        // alone; the notifier that was current before is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup fills a field that bind uses, so this must run before bind is first called.
        loItemHeading = ((LinearLayout) hasViews.findViewById(R.id.loItemHeading));
        tvItemHeading = ((TextView) hasViews.findViewById(R.id.tvText0));
        tvProvider = ((TextView) hasViews.findViewById(R.id.tvText2));
        tvDistance = ((TextView) hasViews.findViewById(R.id.tvText6));
        tvEstimateLabel = ((TextView) hasViews.findViewById(R.id.tvText5));
        tvPrice = ((TextView) hasViews.findViewById(R.id.tvText4));
        tvName = ((TextView) hasViews.findViewById(R.id.tvText1));
        tvPhone = ((TextView) hasViews.findViewById(R.id.tvText3));
    }
}
