/*
 * Builds the offered-program view from code and connects its layout to the parent's fields and
 * click handler. The constructor registers this instance on its own notifier. build() then
 * inflates view_offered_incentive_program once and triggers onViewChanged. onViewChanged looks up
 * each child view by id and ties the enroll image's tap to enrollNow(). No preferences are created
 * here, unlike the other incentive views.
 */
package com.bellevio.modules.Incentive;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellevio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPOfferedIncentiveProgramView_
  extends WPOfferedIncentiveProgramView
  implements HasViews, OnViewChangedListener
{

  /**
   * Stops the layout from being inflated twice when both build() and the framework call
   * onFinishInflate.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public WPOfferedIncentiveProgramView_(Context context) {
    super(context);
    init_();
  }

  /**
   * The fragment creates this view through build(). A view made only with new would have null
   * fields, and bind() would fail.
   */
  public static WPOfferedIncentiveProgramView build(Context context) {
    WPOfferedIncentiveProgramView_ instance = new WPOfferedIncentiveProgramView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.view_offered_incentive_program, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // The earlier notifier is restored right after registration, so only this instance's notifier
    // holds the listener.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    tvEndDate = ((TextView) hasViews.findViewById(R.id.tvEndDate));
    pbLoading = ((ProgressBar) hasViews.findViewById(R.id.pbLoading));
    tvCurrencySymbol = ((TextView) hasViews.findViewById(R.id.tvCurrencySymbol));
    tvName = ((TextView) hasViews.findViewById(R.id.tvName));
    imgvEnroll = ((ImageView) hasViews.findViewById(R.id.imgvEnroll));
    tvFrequency = ((TextView) hasViews.findViewById(R.id.tvFrequency));
    tvIncentiveValue = ((TextView) hasViews.findViewById(R.id.tvIncentiveValue));
    // Without an enroll image in the layout no listener is set, and enrollNow() can never run.
    if (imgvEnroll != null) {
      imgvEnroll.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          // The parent's enroll handler is reached only through this listener.
          WPOfferedIncentiveProgramView_.this.enrollNow();
        }

      }
      );
    }
  }

}
