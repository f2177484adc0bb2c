/*
 * Inflates view_doc_item into the row, looks up its child views and routes the two click targets
 * to the base class handlers. build creates the instance and calls onFinishInflate itself, since a
 * view made in code has no inflater to trigger it. The lookup runs through a listener registered
 * during construction, which fires once the layout has been inflated.
 */
package com.bellevio.modules.caseHistory;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPCaseDocItemView_
    extends WPCaseDocItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on first inflation, so later onFinishInflate calls skip inflating the layout and looking
     * up the views again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPCaseDocItemView_(Context context) {
        super(context);
        init_();
    }

    public static WPCaseDocItemView build(Context context) {
        WPCaseDocItemView_ instance = new WPCaseDocItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_doc_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier just long enough to register itself, then restores the
        // previous one. This way registration lands only on this row's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public void onViewChanged(HasViews hasViews) {
        tvName = ((TextView) hasViews.findViewById(R.id.tvName));
        loCommentWrapper = ((LinearLayout) hasViews.findViewById(R.id.loCommentWrapper));
        loNameWrapper = ((LinearLayout) hasViews.findViewById(R.id.loNameWrapper));
        tvComment = ((TextView) hasViews.findViewById(R.id.tvComment));
        imgvDocIcon = ((ImageView) hasViews.findViewById(R.id.imgvDocIcon));
        // Taps on the name wrapper go to docIconClicked and taps on the name text go to
        // nameClicked; both lead to bindControl.
        View view_nameClicked = findViewById(R.id.loNameWrapper);
        if (view_nameClicked!= null) {
            view_nameClicked.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    docIconClicked();
                }

            }
            );
        }
        View view_tvNameClicked = findViewById(R.id.tvName);
        if (view_tvNameClicked!= null) {
            view_tvNameClicked.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    nameClicked();
                }

            }
            );
        }
    }

}
