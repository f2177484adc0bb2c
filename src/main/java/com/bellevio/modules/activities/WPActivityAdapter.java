/*
 * List adapter that turns each Events entry into a newly built WPActivityItemView and gives every
 * row the same message templates and topic-category map; WPActivityDateItemView creates one of
 * these for each date's nested list.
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
import java.util.Stack;

import org.json.JSONObject;

/**
 * Adapter that shows one WPActivityItemView per event.
 * 
 */
public class WPActivityAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	public List<Events> eventsList = new ArrayList<Events>();
	Stack<String> st = new Stack<String>();
	int prevPos;
	private String previousDate;

	protected JSONObject messageMap = new JSONObject();
	
	protected Map<String, List<String>> eventTopicCategoryMap = new HashMap<String, List<String>>();
	
	/**
	 * Keeps references to the caller's list and maps; nothing is copied.
	 */
	public WPActivityAdapter(Context contextParam, List<Events> eventsList, JSONObject messageMap,
			Map<String, List<String>> eventTopicCategoryMap) {
		this.mContext = contextParam;
		mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.eventsList = eventsList;
		this.messageMap = messageMap;
		this.eventTopicCategoryMap = eventTopicCategoryMap;
	}

	public int getCount() {
		return eventsList.size();
	}

	public Events getItem(int position) {
		return eventsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a new item view through the generated WPActivityItemView_ class on every call and
	 * never reuses convertView. If building or binding throws, the stack trace is printed and a
	 * plain empty View is returned for that row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = new View(mContext);
		try {
			final WPActivityItemView activityItemView;
			activityItemView = WPActivityItemView_.build(this.mContext);
			final Events currentEvent = getItem(position);
			
			
			activityItemView.bind(currentEvent, this.messageMap, this.eventTopicCategoryMap);
			
			
			view = activityItemView;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

}
