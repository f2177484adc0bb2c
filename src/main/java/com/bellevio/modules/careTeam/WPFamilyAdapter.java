/*
 * List adapter over a caller-supplied list of family members, holding a reference to it rather
 * than a copy. Each getView call builds, inflates and binds a new WPFamilyItemView and ignores
 * convertView, so views are not recycled. Because every row is new, views hidden by an earlier
 * bind never carry over to another row.
 */
package com.bellevio.modules.careTeam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.data.User;

import java.util.ArrayList;
import java.util.List;

public class WPFamilyAdapter extends BaseAdapter {
    List<User> familyMemberList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public WPFamilyAdapter(Context contextParam, List<User> familyList) {
        this.mContext = contextParam;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        familyMemberList = familyList;

    }

    @Override
    public int getCount() {
        return familyMemberList.size();
    }

    @Override
    public User getItem(int position) {
        return familyMemberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WPFamilyItemView familyItemView = WPFamilyItemView_.build(mContext);
        familyItemView.bind(getItem(position));

        return familyItemView;
    }
}
