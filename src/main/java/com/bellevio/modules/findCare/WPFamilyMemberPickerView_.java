/*
 * Subclass that creates the preferences object and inflates view_family_member_picker into itself,
 * then binds the picker's four view fields. build(context) returns a ready instance. The
 * constructor alone leaves the view fields null until onFinishInflate runs.
 */
package com.bellevio.modules.findCare;

import android.content.Context;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPFamilyMemberPickerView_
    extends WPFamilyMemberPickerView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is inflated only once, even when onFinishInflate is called from build and
     * again by the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPFamilyMemberPickerView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Views made in code skip XML inflation, so build calls onFinishInflate to load the layout.
     */
    public static WPFamilyMemberPickerView build(Context context) {
        WPFamilyMemberPickerView_ instance = new WPFamilyMemberPickerView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_family_member_picker, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier just long enough to register itself, then restores the
        // previous static notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Preferences are created before the listener is registered, so they are available right
        // after construction, ahead of inflation.
        preferences = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view id missing from the layout leaves its field null.
        tvPickerLabel = ((TextView) hasViews.findViewById(R.id.tvPickerLabel));
        loPickerWrapper = ((LinearLayout) hasViews.findViewById(R.id.loPickerWrapper));
        galleryAlternates = ((Gallery) hasViews.findViewById(R.id.galleryAlternates));
        loPictureWrapper = ((LinearLayout) hasViews.findViewById(R.id.loPictureWrapper));
    }

}
