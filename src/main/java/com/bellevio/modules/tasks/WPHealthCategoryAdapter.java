/*
 * Supplies one WPHealthCategoryView per BiomarkerCategory to a list, reusing a passed-in view when
 * there is one. Each row gets a background from a caller-supplied array of colour strings, and the
 * first row also has its description toggled each time it is bound.
 */
package com.bellevio.modules.tasks;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.food.WPHealthCategoryView;
import com.bellevio.modules.tasks.food.WPHealthCategoryView_;
import com.bellevio.shared.BiomarkerCategory;

import java.util.ArrayList;
import java.util.List;

public class WPHealthCategoryAdapter extends BaseAdapter {
	List<BiomarkerCategory> primaryCategories = new ArrayList<BiomarkerCategory>();
	private String[] colorBackgrounds;
	private LayoutInflater mInflater;
	private Context context;
	 
	/**
	 * Keeps the caller's list and colour array themselves, so later changes to either show up
	 * here.
	 */
	public WPHealthCategoryAdapter(Context contextParam, List<BiomarkerCategory> primaryCategories,String[] colorBackgrounds) {
		this.context = contextParam ;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.primaryCategories = primaryCategories;
		this.colorBackgrounds = colorBackgrounds;
	}


	@Override
	public int getCount() {
		return primaryCategories.size();
	}

	@Override
	public BiomarkerCategory getItem(int position) {
		return primaryCategories.get(position);
	}

	// Return position
	@Override
	public long getItemId(int position) {
		return position;
	}

	// return customized view
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		WPHealthCategoryView categoryView;

		if (view == null)
			categoryView = WPHealthCategoryView_.build(context);
			else
			categoryView = (WPHealthCategoryView) view;
			categoryView.bind(getItem(position));

			if(position==0)				
			{
				categoryView.toggleDescription();
			}
			
			Integer colorCnt= colorBackgrounds.length;
			// Positions inside the array use their own colour, and later ones wrap. An empty array
			// sends every row to the modulo, which then divides by zero. Each string must be in a
			// format Color.parseColor accepts, or it throws IllegalArgumentException.
			if(colorBackgrounds.length-1>=position)
			{
				categoryView.setBackgroundColor(Color.parseColor(colorBackgrounds[position]));
			}
			else
			{
				// Colours cycle by remainder. With 5 colours, position
				// 7 gives 7%5 = 2, so colour index 2.
				int cnt= position % colorCnt;
				categoryView.setBackgroundColor(Color.parseColor(colorBackgrounds[cnt]));
			}
			
		
			return categoryView;
	}

	/**
	 * Adds to the shared list without notifying, so the caller must call notifyDataSetChanged.
	 */
	public void addItem(BiomarkerCategory item) {
		 primaryCategories.add(item);
	}

}
