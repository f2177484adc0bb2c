/*
 * Supplies a list of HealthAccount objects to a ListView as WPHealthAccountItemView rows. The list
 * is kept by reference, not copied, and the item id of each row is its position. Rows the ListView
 * hands back for reuse are rebound to the item at their new position.
 */
package com.bellevio.modules.healthAccounts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.HealthAccount;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class WPHealthAccountAdapter extends BaseAdapter {
	Context context;
	/**
	 * This empty list is always replaced by the constructor's argument.
	 */
	List<HealthAccount> healthAccountsList = new ArrayList<HealthAccount>();
	protected WPHealthAccountActivity parentActivity;
	
	public WPHealthAccountAdapter(List<HealthAccount> healthAccountsList, Context context){
		this.healthAccountsList = healthAccountsList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return healthAccountsList.size();
	}

	@Override
	public HealthAccount getItem(int position) {
		return healthAccountsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		WPHealthAccountItemView healthAccountItemView;
		
		if (convertView == null) {
			// build inflates the row layout and injects its views, so bind can use them right
			// away.
			healthAccountItemView = WPHealthAccountItemView_.build(context);
		} else {
			healthAccountItemView = (WPHealthAccountItemView) convertView;
		}
		// Recycled views must be rebound to the item at this position
		try {
			healthAccountItemView.bind(getItem(position));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return healthAccountItemView;
	
	}

	
}
