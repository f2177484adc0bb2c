/*
 * List adapter over FoodItems that renders each row as a WPFoodItemView bound to its item and
 * linked to the owning fragment. The list passed to the constructor is kept by reference, so
 * addItem appends to the caller's list. As with any BaseAdapter, the list view shows the new row
 * only after it is told the data changed.
 */
package com.bellevio.modules.tasks.food;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.FoodItems;

import java.util.ArrayList;
import java.util.List;

public class WPFoodAdapter extends BaseAdapter {

	List<FoodItems> foodItems = new ArrayList<FoodItems>();
	private Context context;
	private LayoutInflater mInflater;
	long taskId;
	long patientId;
	String taskName;
	String date;
	private WPFoodItemFragment parentFragment;

	public WPFoodAdapter(Context context,  WPFoodItemFragment parentFragment, List<FoodItems> exerciseItemList) {
		this.context = context;
		this.parentFragment = parentFragment;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.foodItems = exerciseItemList;
	}

	public int getCount() {
		return foodItems.size();
	}

	public FoodItems getItem(int position) {
		return foodItems.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the row id, so ids shift when items are added or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		WPFoodItemView itemView;
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			itemView = WPFoodItemView_.build(context);
		} else {
			// A recycled row is cast to WPFoodItemView because this adapter only ever returns that
			// type.
			itemView = (WPFoodItemView) convertView;
		}
		
		// The fragment and item are reassigned on every call, so a recycled row never keeps a
		// previous item's content.
		itemView.parentFragment = parentFragment;
		itemView.bind(getItem(position));

		return itemView;
	}
	
	public void addItem(FoodItems it) {
		foodItems.add(it);
		
	}
	

}
