/*
 * Supplies the view wiring that WPAppointmentView's annotations call for. The constructor runs
 * init_, which creates the preferences and registers this instance with its own notifier.
 * onFinishInflate inflates the layout once and fires that notifier, whose onViewChanged looks up
 * each child by id into the parent's fields and attaches the two click handlers. Instances made in
 * code should come from build, which runs that inflation at once so bind finds its views.
 */
package com.bellevio.modules.appointments;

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

public final class WPAppointmentView_
    extends WPAppointmentView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is inflated and the views are bound at most once, even if onFinishInflate
     * is reached from both build and XML inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPAppointmentView_(Context context) {
        super(context);
        init_();
    }

    public static WPAppointmentView build(Context context) {
        WPAppointmentView_ instance = new WPAppointmentView_(context);
        // A view created in code is not inflated from XML, so without this call every view field
        // would stay null.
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
        // Swaps in this instance's notifier so the registration lands on it, then restores the
        // previous one so an enclosing construction keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        preferences = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fills the fields declared in the parent by resource id. A view missing from the layout
        // leaves its field null.
        tvStatus = ((TextView) hasViews.findViewById(R.id.tvText5));
        tvItemHeading = ((TextView) hasViews.findViewById(R.id.tvText0));
        tvDummy = ((TextView) hasViews.findViewById(R.id.tvText6));
        tvProvider = ((TextView) hasViews.findViewById(R.id.tvText3));
        tvSpecialistName = ((TextView) hasViews.findViewById(R.id.tvText1));
        btnContextMenu = ((ImageButton) hasViews.findViewById(R.id.imgBtnPopupMenu));
        tvTime = ((TextView) hasViews.findViewById(R.id.tvText4));
        tvPatientName = ((TextView) hasViews.findViewById(R.id.tvText2));
        loItemHeading = ((LinearLayout) hasViews.findViewById(R.id.loItemHeading));
        {
            // Each click listener is attached only when the layout actually contains the view.
            View view = hasViews.findViewById(R.id.rloRightSection);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WPAppointmentView_.this.optionMenuWrapperClicked();
                    }
                }
                );
            }
        }
        if (btnContextMenu!= null) {
            btnContextMenu.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WPAppointmentView_.this.optionMenuClicked();
                }
            }
            );
        }
    }

}
