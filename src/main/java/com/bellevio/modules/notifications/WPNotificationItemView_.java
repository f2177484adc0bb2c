/*
 * Builds a working notification row. The constructor sets up preferences and registers for view
 * lookups. Inflation then fills the view fields and attaches the tap handlers to the parent
 * class's methods. Create rows through build so the layout is inflated before bind touches any
 * view.
 */
package com.bellevio.modules.notifications;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.RoundedImageView;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPNotificationItemView_
    extends WPNotificationItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice, since onFinishInflate runs from build and may
     * run again later.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPNotificationItemView_(Context context) {
        super(context);
        init_();
    }

    public static WPNotificationItemView build(Context context) {
        WPNotificationItemView_ instance = new WPNotificationItemView_(context);
        // Called directly because a view created in code gets no inflation callback; without it
        // every view field would stay null.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_notification_item, this);
            // Views exist only after this inflate, so the fields are filled here rather than in
            // the constructor.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This notifier is swapped in only so the listener registration below lands on this
        // instance. The previous notifier is restored afterwards, so other views keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        preference = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup yields null if the layout lacks that id, which is why click listeners are
        // attached only to views that were found.
        tvNonCTA = ((TextView) hasViews.findViewById(R.id.tvNonCTA));
        imgvNotificationImage = ((RoundedImageView) hasViews.findViewById(R.id.imgvNotificationImage));
        tvCTA = ((TextView) hasViews.findViewById(R.id.tvCTA));
        tvSubject = ((TextView) hasViews.findViewById(R.id.tvSubject));
        tvBody = ((TextView) hasViews.findViewById(R.id.tvBody));
        loCTA = ((LinearLayout) hasViews.findViewById(R.id.loCTA));
        View view_imgvshowbody = hasViews.findViewById(R.id.imgvShowBody);
        if (view_imgvshowbody!= null) {
            view_imgvshowbody.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WPNotificationItemView_.this.showDetails();
                }

            }
            );
        }
        if (tvCTA!= null) {
            tvCTA.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WPNotificationItemView_.this.clickedCTA();
                }

            }
            );
        }
        if (tvNonCTA!= null) {
            tvNonCTA.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WPNotificationItemView_.this.clickedNonCTA();
                }

            }
            );
        }
    }

}
