/*
 * Turns a list of NavDrawerItem entries into rows for the side navigation drawer. Each row shows
 * the item's title, a drawable icon looked up by name, and an optional counter. The row whose key
 * matches selectedItemKey gets a white background to mark the current screen. Row ids are simply
 * list positions, so callers index the same list by the clicked position.
 */
package com.bellevio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class NavDrawerListAdapter extends BaseAdapter {
	
	private Context context;
	private List<NavDrawerItem> navDrawerItems;
	/**
	 * Key of the screen now shown; compared case-insensitively against each item's key, so it must
	 * not be null.
	 */
	private String selectedItemKey;
	
	/**
	 * parameterized CONSTRUCTOR
	 * @param context
	 * @param navDrawerItems
	 * @param selectedItemKey
	 */
	public NavDrawerListAdapter(Context context, List<NavDrawerItem> navDrawerItems, String selectedItemKey){
		this.context = context;
		this.navDrawerItems = navDrawerItems;
		this.selectedItemKey = selectedItemKey;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return this.navDrawerItems.size();
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return this.navDrawerItems.get(position);
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NavDrawerItem currentNavItem = this.navDrawerItems.get(position);
		
		// A new row is inflated on every call and convertView is not reused, so each row starts
		// from the layout defaults; that is why visibility is only ever switched to GONE and never
		// reset.
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.drawer_list_item, null);

		//Initialize view reference
		ImageView imgIcon = (ImageView) view.findViewById(R.id.imgvIcon);
		TextView txtTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView txtCount = (TextView) view.findViewById(R.id.tvCounter);
		
		// displaying navigation item
		txtTitle.setText(currentNavItem.title);
		
		// displaying navigation icon
		try{
			// The drawable is found by the lower-cased resourceId; if resourceId is null,
			// toLowerCase throws and the catch hides the icon instead.
			int resID = context.getResources().getIdentifier(currentNavItem.resourceId.toLowerCase(), "drawable", context.getPackageName());  
			imgIcon.setImageResource(resID); 
		}catch(Exception exp){
			imgIcon.setVisibility(View.GONE);
		}
		
		//displaying counter view
		if(!currentNavItem.getCounterVisibility()){
			txtCount.setVisibility(View.GONE);
		}
		
		//displaying selected menu item
		if(this.selectedItemKey.equalsIgnoreCase(currentNavItem.key)){
			view.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
		}
		
		return view;
	}
	
}
