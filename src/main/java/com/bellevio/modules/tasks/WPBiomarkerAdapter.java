/*
 * List adapter that turns Biomarker objects into WPBiomarkerView rows, building a row on first use
 * and rebinding recycled rows to the item at each position.
 */
package com.bellevio.modules.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.food.WPBiomarkerView;
import com.bellevio.modules.tasks.food.WPBiomarkerView_;
import com.bellevio.shared.Biomarker;

import java.util.ArrayList;
import java.util.List;

public class WPBiomarkerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    List<Biomarker> biomarkers = new ArrayList<Biomarker>();

    public WPBiomarkerAdapter(Context context, List<Biomarker> biomarkers) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept by reference, so the caller's list and this adapter share the same items.
        this.biomarkers = biomarkers;
    }

    @Override
    public int getCount() {
        return biomarkers.size();
    }

    @Override
    public Biomarker getItem(int position) {
        return biomarkers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WPBiomarkerView biomarkerView;

        // Every row is a WPBiomarkerView, so a recycled convertView can be cast back and rebound.
        if (convertView == null) {
            biomarkerView = WPBiomarkerView_.build(context);
        } else {
            biomarkerView = (WPBiomarkerView) convertView;
        }

        biomarkerView.bind(getItem(position));

        return biomarkerView;

    }

    /**
     * Adds to the shared list without notifying; the view picks up the item only after
     * notifyDataSetChanged.
     */
    public void addItem(Biomarker item) {
        biomarkers.add(item);
    }



}
