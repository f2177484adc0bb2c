/*
 * Row view for one date: it shows the date text and fills its nested ListView with a new
 * WPActivityAdapter over that date's events. AndroidAnnotations injects the layout and both child
 * views, so instances come from the generated WPActivityDateItemView_.
 */
package com.bellevio.modules.activities;

import android.content.Context;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EViewGroup(R.layout.view_activity_date_item)
public class WPActivityDateItemView extends RelativeLayout {
	Events event = new Events();
	
	@ViewById(R.id.groupDate)
	TextView groupDate;
	
	@ViewById(R.id.eventsListView)
	ListView eventsListView;
	
	Context mContext;
	WPActivityAdapter wpActivityAdapter;
	public WPActivityDateItemView(Context context) {
		super(context);
		
		mContext=context;
		
		
	}


	/**
	 * Needs the injected views, so call it on an instance made by WPActivityDateItemView_.build;
	 * each call replaces the nested adapter.
	 */
	public void bind(String date, JSONObject messageMap,
			Map<String, List<String>> eventTopicCategoryMap, List<Events> eventsList ) {
		
		groupDate.setText(date);
		wpActivityAdapter = new WPActivityAdapter(mContext, eventsList, messageMap,
				eventTopicCategoryMap);
		eventsListView.setAdapter(wpActivityAdapter);
	

	}


}
