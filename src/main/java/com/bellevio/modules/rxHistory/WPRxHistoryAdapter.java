/*
 * Adapts the sorted ItemDetails list to the ListView: count and items come straight from the list
 * and each item id is its position. Every row is a freshly built item view bound to its item.
 */
package com.bellevio.modules.rxHistory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.ItemDetails;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class WPRxHistoryAdapter extends BaseAdapter {

	List<ItemDetails> rxHistoryList = new ArrayList<ItemDetails>();
	Context context;
	protected WPRxHistoryActivity parentActivity;

	public WPRxHistoryAdapter(List<ItemDetails> rxHistoryList, Context context) {
		// Keeps the caller's list reference, so it reads the list the activity sorted.
		this.rxHistoryList = rxHistoryList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return rxHistoryList.size();
	}

	@Override
	public ItemDetails getItem(int position) {
		return rxHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is built on each call and convertView is not reused.
		WPRxHistoryItemView rxHistoryItemView = WPRxHistoryItemView_
				.build(context);
		try {
			rxHistoryItemView.bind(getItem(position));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return rxHistoryItemView;
	}
}
