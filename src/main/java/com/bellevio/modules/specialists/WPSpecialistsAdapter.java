/*
 * Feeds a list of User specialists to an Android list, one row per user, each row a
 * WPSpecialistItemView that also carries the current reason id and name. getView reads the public
 * list and reason fields on every call, so changes to them show the next time the list asks for
 * rows.
 */
package com.bellevio.modules.specialists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.model.SearchFilterContext;
import com.bellevio.modules.tasks.data.User;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class WPSpecialistsAdapter extends BaseAdapter {

    /**
     * Set from the creating context before initAdapter runs; getView needs it to build each row.
     */
    @RootContext
    Context mContext;

    public List<User> specialistList = new ArrayList<User>();
    public SearchFilterContext filterContext = new SearchFilterContext();
    public long reasonId;
    public String reasonName;

    @Override
    public int getCount() {
        return specialistList.size();
    }

    @Override
    public User getItem(int position) {
        return specialistList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so a row's id changes if the list is reordered.
        return position;
    }

    @AfterInject
    void initAdapter() {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row view is built on each call, and the reason fields are set on it before bind
        // so they are already in place when bind runs.
        WPSpecialistItemView specialistListItemView = WPSpecialistItemView_.build(mContext);
        specialistListItemView.reasonId = reasonId;
        specialistListItemView.reasonName = reasonName;
        specialistListItemView.bind(getItem(position));

        return specialistListItemView;
    }
}
