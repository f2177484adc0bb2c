/*
 * Feeds a list of Case objects to an Android list view. The count and the items come straight from
 * the supplied list, and each row is a WPCaseItemView built and bound to the case at that
 * position.
 */
package com.bellevio.modules.caseHistory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.Case;

import java.util.ArrayList;
import java.util.List;

public class WPCaseAdapter extends BaseAdapter {

    protected WPCaseHistoryActivity parentActivity;
    List<Case> caseList = new ArrayList<Case>();
    Context context;

    public WPCaseAdapter(List<Case> caseList, Context context) {
        this.caseList = caseList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return caseList.size();
    }

    @Override
    public Case getItem(int position) {
        return caseList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is built on every call and convertView is ignored, so rows are never
        // recycled.
        WPCaseItemView caseItemView = WPCaseItemView_.build(context);
        caseItemView.bind(getItem(position));
        return caseItemView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
