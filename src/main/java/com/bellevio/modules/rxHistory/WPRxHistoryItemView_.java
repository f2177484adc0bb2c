/*
 * Builds a ready-to-use WPRxHistoryItemView. build constructs the view; the constructor's init_
 * creates the preferences and registers this instance for view-change callbacks. build then calls
 * onFinishInflate, which inflates the row layout into the view once and fires onViewChanged.
 * onViewChanged assigns the view fields and attaches the click listeners.
 */
package com.bellevio.modules.rxHistory;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPRxHistoryItemView_ extends WPRxHistoryItemView implements
		HasViews, OnViewChangedListener {

	/**
	 * Makes inflation happen once even if onFinishInflate is called again.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public WPRxHistoryItemView_(Context context) {
		super(context);
		init_();
	}

	/**
	 * A view created in code does not get onFinishInflate on its own, so build calls it, and the
	 * returned view already has its fields set.
	 */
	public static WPRxHistoryItemView build(Context context) {
		WPRxHistoryItemView_ instance = new WPRxHistoryItemView_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			// Inflates the row layout with this view as the parent.
			inflate(getContext(), R.layout.view_list_item_type1, this);
			// Triggers onViewChanged on this instance, which fills the view fields.
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Swaps in this instance's notifier so the registration below attaches to it, then
		// restores the previous one so other views' notifiers are unaffected.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		// Created in the constructor, before inflation and before bind reads it.
		preference = new BelleVioPreferences_(getContext());
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		tvDrugName = (TextView) hasViews.findViewById(R.id.tvText1);
		tvFrequency = (TextView) hasViews.findViewById(R.id.tvText3);
		tvPatientName = (TextView) hasViews.findViewById(R.id.tvText2);
		btnContextMenu = (ImageButton) hasViews
				.findViewById(R.id.imgBtnPopupMenu);
		tvAmount = (TextView) hasViews.findViewById(R.id.tvText4);
		tvItemHeading = (TextView) hasViews.findViewById(R.id.tvText0);
		loItemHeading = (LinearLayout) hasViews.findViewById(R.id.loItemHeading);
		tvDummy = (TextView) hasViews.findViewById(R.id.tvText6);
		// Each listener is attached only if its view was found in the inflated layout.
		if (btnContextMenu != null) {
			btnContextMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					WPRxHistoryItemView_.this.optionMenuClicked();
				}
			});
		}
		// Searched within this row's views; if the row has no such list, no item listener is
		// attached.
		AdapterView<?> adapterView = (AdapterView<?>) hasViews
				.findViewById(R.id.lv_rxHisotryItems);
		if (adapterView != null) {
			adapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					WPRxHistoryItemView_.this.listItemClicked();
				}
			});
		}

	}

}
