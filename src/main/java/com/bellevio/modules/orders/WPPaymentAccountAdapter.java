/*
 * Feeds a list of HealthAccount objects to a ListView, drawing each row as a WPPaymentAccountView.
 */
package com.bellevio.modules.orders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.model.HealthAccount;

import java.util.ArrayList;
import java.util.List;

public class WPPaymentAccountAdapter extends BaseAdapter {
    List<HealthAccount> accountList = new ArrayList<HealthAccount>();
    Context mContext;

    public WPPaymentAccountAdapter(List<HealthAccount> healthAccounts, Context contextParam) {
        mContext = contextParam;
        // The caller's list is used directly and replaces the empty default list.
        accountList = healthAccounts;
    }

    @Override
    public int getCount() {
        return accountList.size();
    }

    @Override
    public HealthAccount getItem(int i) {
        return accountList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so an account's id changes if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        WPPaymentAccountView rowView;
        // A recycled row is cast back and rebound; only a missing row is built fresh. Because rows
        // are reused, bind must reset every field it sets.
        if (view == null) {
            rowView = WPPaymentAccountView_.build(mContext);
        } else {
            rowView = (WPPaymentAccountView) view;
        }
        rowView.bind(getItem(i));
        return rowView;
    }
}
