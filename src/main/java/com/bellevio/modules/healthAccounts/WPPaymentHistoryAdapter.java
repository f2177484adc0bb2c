/*
 * Feeds the day-grouped transactions to the history list, one row per day key. Row order comes
 * from orderedDateList, and each row's transactions are looked up in dateWiseTransactions by that
 * row's key. Both collections are the ones the activity passes in.
 */
package com.bellevio.modules.healthAccounts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.PaymentHistory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class WPPaymentHistoryAdapter extends BaseAdapter {

	protected WPPaymentHistoryActivity parentActivity;
	private List<String> orderedDateList = new ArrayList<String>();
	private LinkedHashMap<String, List<PaymentHistory>> dateWiseTransactions = new LinkedHashMap<String, List<PaymentHistory>>();

	Context context;

	public WPPaymentHistoryAdapter(List<String> orderedDateList,
			LinkedHashMap<String, List<PaymentHistory>> dateWiseTransactions,
			Context mContext) {
		this.dateWiseTransactions = dateWiseTransactions;
		this.orderedDateList = orderedDateList;
		this.context = mContext;
	}

	@Override
	public int getCount() {
		// The row count is the number of distinct day keys, not the number of transactions.
		return orderedDateList.size();
	}

	@Override
	public String getItem(int position) {
		return orderedDateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WPPaymentHistoryItemView paymentHistoryItemView = WPPaymentHistoryItemView_
				.build(context);
		try {
			String createdDate = getItem(position);
			paymentHistoryItemView.bind(createdDate, dateWiseTransactions.get(createdDate));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paymentHistoryItemView;
	}

}
