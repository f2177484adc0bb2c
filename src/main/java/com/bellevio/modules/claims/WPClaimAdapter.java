/*
 * Backs a claim list: each row is a freshly built WPClaimItemView bound to the claim at that
 * position, and each row's id is simply its position.
 */
package com.bellevio.modules.claims;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.model.Claim;

import java.util.ArrayList;
import java.util.List;

public class WPClaimAdapter extends BaseAdapter {
  List<Claim> claimList = new ArrayList<Claim>();
  Context context;

  public WPClaimAdapter(List<Claim> claimList, Context context) {
    super();
    // The list is kept by reference, so sorting or changing it elsewhere shows up here after
    // notifyDataSetChanged.
    this.claimList = claimList;
    this.context = context;
  }

  @Override
  public int getCount() {
    return claimList.size();
  }

  @Override
  public Claim getItem(int position) {
    return claimList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // convertView is ignored; a new item view is built on every call.
    WPClaimItemView claimItemView = WPClaimItemView_.build(context);
    claimItemView.bind(getItem(position));
    return claimItemView;
  }
}
