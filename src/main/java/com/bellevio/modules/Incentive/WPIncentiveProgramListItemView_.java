/*
 * Builds the list-item view from code. It inflates view_incentive_program_list_item into itself
 * once, then binds the four child views the parent's bind() uses. The constructor creates the
 * preferences and registers this instance on its own notifier. Inflation then runs onViewChanged
 * through that notifier, so bind() only works after build() or framework inflation.
 */
package com.bellevio.modules.Incentive;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPIncentiveProgramListItemView_
  extends WPIncentiveProgramListItemView
  implements HasViews, OnViewChangedListener
{

  /**
   * Keeps onFinishInflate from inflating the layout a second time if both build() and the
   * framework call it.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public WPIncentiveProgramListItemView_(Context context) {
    super(context);
    init_();
  }

  /**
   * A view made with new and no build() never inflates, and its fields stay null.
   */
  public static WPIncentiveProgramListItemView build(Context context) {
    WPIncentiveProgramListItemView_ instance = new WPIncentiveProgramListItemView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.view_incentive_program_list_item, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // Swaps in this view's notifier only for the registration, then puts the earlier one back.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    protocolPreferences = new BelleVioPreferences_(getContext());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Any id missing from the layout leaves its field null, and bind() would then fail inside its
    // catch.
    tvIncentiveLabel = ((TextView) hasViews.findViewById(R.id.tvIncentiveLabel));
    tvName = ((TextView) hasViews.findViewById(R.id.tvName));
    tvIncentiveValue = ((TextView) hasViews.findViewById(R.id.tvIncentiveValue));
    imgvEnroll = ((ImageView) hasViews.findViewById(R.id.imgvEnroll));
  }

}
