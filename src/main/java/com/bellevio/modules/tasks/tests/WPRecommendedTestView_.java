/*
 * A subclass of WPRecommendedTestView that builds the view. It inflates view_recommended_test into
 * itself, fills the @ViewById fields, wires the details button to imageClickView, and creates the
 * preferences object. build constructs the view and calls onFinishInflate at once, so bind can
 * follow. The alreadyInflated_ flag keeps a later onFinishInflate call from inflating the layout
 * again.
 */
package com.bellevio.modules.tasks.tests;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPRecommendedTestView_
  extends WPRecommendedTestView
  implements HasViews, OnViewChangedListener
{

  /**
   * Guards against a second inflate, which would duplicate the child views.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public WPRecommendedTestView_(Context context) {
    super(context);
    init_();
  }

  /**
   * Use this instead of the constructor alone, because the constructor does not inflate the
   * layout.
   */
  public static WPRecommendedTestView build(Context context) {
    WPRecommendedTestView_ instance = new WPRecommendedTestView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      // Passing this as the root attaches the layout's views directly as children of this view.
      inflate(getContext(), R.layout.view_recommended_test, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // This view's notifier is made current only while registering, then the previous one is
    // restored.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    protocolPreferences = new BelleVioPreferences_(getContext());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    tvComment = ((TextView) hasViews.findViewById(R.id.tvComment));
    tvEndDate = ((TextView) hasViews.findViewById(R.id.tvEndDate));
    tvName = ((TextView) hasViews.findViewById(R.id.tvName));
    imgbDetails = ((ImageButton) hasViews.findViewById(R.id.imgbDetails));
    rloEndDateWrapper = ((RelativeLayout) hasViews.findViewById(R.id.rloEndDateWrapper));
    loCommentWrapper = ((LinearLayout) hasViews.findViewById(R.id.loCommentWrapper));
    // The click listener is attached only when the layout contains the details button.
    if (imgbDetails!= null) {
      imgbDetails.setOnClickListener(new OnClickListener() {


        @Override
        public void onClick(View view) {
          imageClickView();
        }

      }
      );
    }
  }

}
