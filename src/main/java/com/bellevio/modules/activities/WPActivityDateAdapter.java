/*
 * List adapter with one row per date string. Each row is a WPActivityDateItemView that shows the
 * date and a nested list of that date's events, which are looked up in dateEventsMap by the same
 * string. The templates and the topic-category map pass unchanged to every row.
 */
package com.bellevio.modules.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adapter that shows one WPActivityDateItemView per event date.
 * 
 */
public class WPActivityDateAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	List<String> eventsDateList = new ArrayList<String>(); 
	/**
	 * Keyed by the exact strings in eventsDateList; a date with no entry hands null to its row as
	 * the event list.
	 */
	Map<String,List<Events>> dateEventsMap = new HashMap<String,List<Events>>();
	private String previousDate;

	protected JSONObject messageMap = new JSONObject();
	
	protected Map<String, List<String>> eventTopicCategoryMap = new HashMap<String, List<String>>();
	protected WPTimeLineActivity parentActivity;
	
	public WPActivityDateAdapter(Context contextParam, List<String> eventsDateList, Map<String,List<Events>> dateEventsMap, JSONObject messageMap,
			
			Map<String, List<String>> eventTopicCategoryMap) {
		this.mContext = contextParam;
		mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.eventsDateList = eventsDateList;
		this.messageMap = messageMap;
		this.dateEventsMap = dateEventsMap;
		this.eventTopicCategoryMap = eventTopicCategoryMap;
	}

	public int getCount() {
		return eventsDateList.size();
	}

	public String getItem(int position) {
		return eventsDateList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a new row view through the generated WPActivityDateItemView_ class each time and
	 * ignores convertView. Unlike WPActivityAdapter, this method catches no exceptions, so they
	 * reach the caller.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = new View(mContext);
		
			
			
			WPActivityDateItemView activityDateItemView;
			activityDateItemView = WPActivityDateItemView_.build(this.mContext);
			activityDateItemView.bind(getItem(position), this.messageMap,this.eventTopicCategoryMap, dateEventsMap.get(getItem(position)));
			view = activityDateItemView;
		

		return view;
	}

}
