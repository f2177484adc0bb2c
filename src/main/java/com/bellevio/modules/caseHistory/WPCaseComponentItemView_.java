/*
 * Subclass of WPCaseComponentItemView that inflates view_case_component_detail into itself once,
 * copies the child views into the parent's fields and connects three click targets to the parent's
 * handlers. The constructor runs init_, which sets preferences and registers this view with its
 * own OnViewChangedNotifier. build then calls onFinishInflate, which inflates the layout and fires
 * the notifier, and the notifier calls onViewChanged to look the views up. Callers should get
 * instances from build, because the plain constructor leaves every view field unset until
 * onFinishInflate runs.
 */
package com.bellevio.modules.caseHistory;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPCaseComponentItemView_
    extends WPCaseComponentItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops the layout from being inflated twice when onFinishInflate is called more than once; a
     * repeat call only reaches the parent's onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPCaseComponentItemView_(Context context, String key, String openDate, String specialistName, String specialistImageId, String provider) {
        super(context, key, openDate, specialistName, specialistImageId, provider);
        init_();
    }

    /**
     * The view is created in code, not from XML, so nothing else calls onFinishInflate on it;
     * calling it here means the returned view already has its layout and view fields.
     */
    public static WPCaseComponentItemView build(Context context, String key, String openDate, String specialistName, String specialistImageId, String provider) {
        WPCaseComponentItemView_ instance = new WPCaseComponentItemView_(context, key, openDate, specialistName, specialistImageId, provider);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_case_component_detail, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Puts this view's own notifier in place so the static registration below goes to it and
        // not to whatever notifier was current; restoring the previous one afterwards leaves any
        // outer view still under construction unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        preferences = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvComment = ((TextView) hasViews.findViewById(R.id.tvComment));
        tvShortDescription = ((TextView) hasViews.findViewById(R.id.tvShortDescription));
        loNameWrapper = ((LinearLayout) hasViews.findViewById(R.id.loNameWrapper));
        tvAttachment = ((TextView) hasViews.findViewById(R.id.tvAttachment));
        loCommentWrapper = ((LinearLayout) hasViews.findViewById(R.id.loCommentWrapper));
        loButtonWrapper = ((LinearLayout) hasViews.findViewById(R.id.loButtonWrapper));
        bookButton = ((Button) hasViews.findViewById(R.id.bookButton));
        loAttachmentWrapper = ((LinearLayout) hasViews.findViewById(R.id.loAttachmentWrapper));
        searchButton = ((Button) hasViews.findViewById(R.id.searchButton));
        loAttributeListWrapper = ((LinearLayout) hasViews.findViewById(R.id.loAttributeListWrapper));
        loContentWrapperOuter = ((LinearLayout) hasViews.findViewById(R.id.loContentWrapperOuter));
        tvName = ((TextView) hasViews.findViewById(R.id.tvName));
        // A listener is attached only when its id exists in the inflated layout; a missing id
        // leaves the field null and that action unbound.
        if (loContentWrapperOuter!= null) {
            loContentWrapperOuter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onNameClicked();
                }

            }
            );
        }
        if (bookButton!= null) {
            bookButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onBookButtonClick();
                }

            }
            );
        }
        if (searchButton!= null) {
            searchButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSearchButtonClick();
                }

            }
            );
        }
    }

}
