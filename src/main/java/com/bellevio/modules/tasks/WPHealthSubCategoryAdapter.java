/*
 * Supplies one WPHealthSubCategoryView per SubCategory to a list. It builds a view only when none
 * is passed in for reuse, and otherwise rebinds the passed one.
 */
package com.bellevio.modules.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.food.WPHealthSubCategoryView;
import com.bellevio.modules.tasks.food.WPHealthSubCategoryView_;
import com.bellevio.shared.SubCategory;

import java.util.ArrayList;
import java.util.List;

public class WPHealthSubCategoryAdapter extends BaseAdapter {
	List<SubCategory> subCategories = new ArrayList<SubCategory>();

	private LayoutInflater mInflater;
	private Context context;
	 
	/**
	 * The caller's list is kept, not copied, so getCount and getItem follow changes made to it.
	 */
	public WPHealthSubCategoryAdapter(Context contextParam, List<SubCategory> subCategories) {
		this.context = contextParam ;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.subCategories = subCategories;
	}


	@Override
	public int getCount() {
		return subCategories.size();
	}

	@Override
	public SubCategory getItem(int position) {
		return subCategories.get(position);
	}

	// Return position
	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they shift when items are inserted before a row.
		return position;
	}

	// return customized view
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		WPHealthSubCategoryView categoryView;

		if (view == null)
			categoryView = WPHealthSubCategoryView_.build(context);
			else
			categoryView = (WPHealthSubCategoryView) view;
			categoryView.bind(getItem(position));

			

			return categoryView;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must do so for the new item to appear.
	 */
	public void addItem(SubCategory item) {
		subCategories.add(item);
	}

}
