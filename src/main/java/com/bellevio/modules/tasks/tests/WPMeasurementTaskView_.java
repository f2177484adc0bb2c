/*
 * A subclass of WPMeasurementTaskView that builds the view. It inflates view_measurement_task into
 * itself, looks up each @ViewById field, wires the chart click to imageClickView, and creates the
 * preferences object. build constructs the view and calls onFinishInflate at once, so the views
 * exist before bind is called. The alreadyInflated_ flag makes inflation happen once even if
 * Android calls onFinishInflate again.
 */
package com.bellevio.modules.tasks.tests;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPMeasurementTaskView_
  extends WPMeasurementTaskView
  implements HasViews, OnViewChangedListener
{

  /**
   * Guards against a second inflate, which would add the layout's children a second time.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public WPMeasurementTaskView_(Context context) {
    super(context);
    init_();
  }

  /**
   * Use this instead of the constructor alone, because the constructor does not inflate the
   * layout.
   */
  public static WPMeasurementTaskView build(Context context) {
    WPMeasurementTaskView_ instance = new WPMeasurementTaskView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      // Passing this as the root attaches the layout's views as children of this RelativeLayout.
      inflate(getContext(), R.layout.view_measurement_task, this);
      // Runs onViewChanged, which fills the view fields from the newly inflated children.
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // Makes this view's notifier the current one while registering, so the listener is tied to it.
    // The previous notifier is then restored so other views are unaffected.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    protocolPreferences = new BelleVioPreferences_(getContext());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each lookup returns null if the layout has no view with that id.
    rlResponseWrapper = ((RelativeLayout) hasViews.findViewById(R.id.rlResponseWrapper));
    chartImageView = ((ImageView) hasViews.findViewById(R.id.chartImageView));
    refrenceWrapper = ((RelativeLayout) hasViews.findViewById(R.id.refrenceWrapper));
    llvResponses = ((LinearListView) hasViews.findViewById(R.id.llvResponses));
    refrenceTextView = ((TextView) hasViews.findViewById(R.id.refrenceTextView));
    loCommentWrapper = ((LinearLayout) hasViews.findViewById(R.id.loCommentWrapper));
    tvName = ((TextView) hasViews.findViewById(R.id.tvName));
    tvComment = ((TextView) hasViews.findViewById(R.id.tvComment));
    // The click listener is attached only when the layout contains the chart image.
    if (chartImageView!= null) {
      chartImageView.setOnClickListener(new OnClickListener() {


        @Override
        public void onClick(View view) {
          imageClickView();
        }

      }
      );
    }
  }

}
