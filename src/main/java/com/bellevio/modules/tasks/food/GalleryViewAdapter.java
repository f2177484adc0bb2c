/*
 * Supplies one food view per entry of a FoodItems list that the caller passes in; the adapter
 * keeps that same list object and does not copy it. For each position, getView either builds a new
 * WPFoodAlternateView through its underscore factory or reuses the recycled view it is given. It
 * then binds the item at that position and hides the right separator on the last entry only, so
 * dividers appear only between neighbours.
 */
package com.bellevio.modules.tasks.food;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.FoodItems;

import java.util.ArrayList;
import java.util.List;

class GalleryViewAdapter extends BaseAdapter {
	
	
	private Context mContext;
	private LayoutInflater mInflater;
    List<FoodItems> foodItems = new ArrayList<FoodItems>();

    public GalleryViewAdapter(Context context, List<FoodItems> foodItems) {
    	mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.foodItems = foodItems;
	}

	@Override
	public int getCount() {
		return foodItems.size();
	}

	@Override
	public FoodItems getItem(int position) {
		return foodItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id stays tied to an item only while the list order does
		// not change.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        WPFoodAlternateView wpFoodAlternateView = null;
		try{
	        if (convertView == null) {
	        	wpFoodAlternateView = WPFoodAlternateView_.build(mContext);
	        } else {
	        	// A view handed back by the parent is rebound to the current item.
	        	wpFoodAlternateView  = (WPFoodAlternateView) convertView;
	        }
	        wpFoodAlternateView.bind(getItem(position));
	        // With four items, positions 0 to 2 show the separator, and position 3, which equals
	        // getCount() - 1, hides it.
	        wpFoodAlternateView.rightSeparator.setVisibility(position==(getCount()-1) ? View.GONE : View.VISIBLE);
		}catch(Exception e){e.printStackTrace();}
		
		return wpFoodAlternateView;
	}
}
