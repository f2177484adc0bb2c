/*
 * Subclass of WPFoodItemView that inflates view_food_item into itself once and fills the @ViewById
 * fields by id lookups. It also routes imgBtnNext clicks to bindControls. init_ registers the view
 * with its own notifier, and onFinishInflate triggers the field binding.
 */
package com.bellevio.modules.tasks.food;

import android.content.Context;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.RoundedImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPFoodItemView_
    extends WPFoodItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate runs from both build and the
     * framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WPFoodItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view built in code gets no framework onFinishInflate, so build calls it to inflate and
     * bind.
     */
    public static WPFoodItemView build(Context context) {
        WPFoodItemView_ instance = new WPFoodItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_food_item, this);
            // Fields are assigned here, before super.onFinishInflate runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so that registration lands on it, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        foodNameTextView = ((TextView) hasViews.findViewById(R.id.foodNameTextView));
        imgBtnNext = ((ImageButton) hasViews.findViewById(R.id.imgBtnNext));
        rloPictureWrapper = ((RelativeLayout) hasViews.findViewById(R.id.rloPictureWrapper));
        servingSizeTextView = ((TextView) hasViews.findViewById(R.id.servingSizeTextView));
        calorieValueTextView = ((TextView) hasViews.findViewById(R.id.calorieValueTextView));
        contentImageButton = ((ImageButton) hasViews.findViewById(R.id.contentImageButton));
        galleryAlternates = ((Gallery) hasViews.findViewById(R.id.galleryAlternates));
        foodImageView = ((RoundedImageView) hasViews.findViewById(R.id.foodImageView));
        rloAlternateOptionsWrapper = ((LinearLayout) hasViews.findViewById(R.id.rloAlternateOptionsWrapper));
        // A layout without the button leaves the field null, so no listener is set.
        if (imgBtnNext != null) {
            imgBtnNext.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    WPFoodItemView_.this.bindControls();
                }

            }
            );
        }
    }

}
