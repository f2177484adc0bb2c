/*
 * Builds an incentive-goal view from code and wires its child views. The constructor registers
 * this instance as listener on its own notifier. build() then inflates view_incentive_program_goal
 * into the view once and calls onViewChanged, which finds the child views by id and stores them in
 * the parent's fields. Click handlers on the earnings and hits areas forward to the parent's
 * navigation methods.
 */
package com.bellevio.modules.Incentive;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPIncentiveProgramGoalView_
  extends WPIncentiveProgramGoalView
  implements HasViews, OnViewChangedListener
{

  /**
   * Set on the first onFinishInflate call. A second call, from build() or from the framework, then
   * skips inflation, so the layout is never added twice.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public WPIncentiveProgramGoalView_(Context context) {
    super(context);
    init_();
  }

  /**
   * Creating the view in code does not trigger onFinishInflate, so build() calls it by hand.
   * Callers should use build() rather than the constructor, or the child-view fields stay null.
   */
  public static WPIncentiveProgramGoalView build(Context context) {
    WPIncentiveProgramGoalView_ instance = new WPIncentiveProgramGoalView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.view_incentive_program_goal, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // Makes this instance's notifier the current one, so the registration below attaches to it. It
    // then restores the previous notifier, so a view being built around this one keeps its own
    // listeners.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Set before any view exists, so the preferences are ready before onViewChanged runs.
    protocolPreferences = new BelleVioPreferences_(getContext());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each lookup yields null if the layout lacks that id. The cast throws if the widget type in
    // the layout differs.
    imgvGoalType = ((ImageView) hasViews.findViewById(R.id.imgvGoalType));
    tvEarnedIncentive = ((TextView) hasViews.findViewById(R.id.tvEarnedIncentive));
    loGoalProgressWrapper = ((LinearLayout) hasViews.findViewById(R.id.loGoalProgressWrapper));
    tvHits = ((TextView) hasViews.findViewById(R.id.tvHits));
    tvName = ((TextView) hasViews.findViewById(R.id.tvName));
    pbLoadingImage = ((ProgressBar) hasViews.findViewById(R.id.pbLoadingImage));
    {
      View view = hasViews.findViewById(R.id.linl_earnings_wr);
      // If the layout has no such id, no click handler is attached and tapping does nothing.
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            WPIncentiveProgramGoalView_.this.goToTransactions();
          }

        }
        );
      }
    }
    {
      View view = hasViews.findViewById(R.id.linl_hits_wr);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            WPIncentiveProgramGoalView_.this.goToHitsPage();
          }

        }
        );
      }
    }
  }

}
