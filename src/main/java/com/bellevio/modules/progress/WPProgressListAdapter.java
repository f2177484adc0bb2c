/*
 * Lists biomarker readings, each row showing the value with an optional unit and a reformatted
 * reading date.
 */
package com.bellevio.modules.progress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.tasks.data.Biomarkers;
import com.bellevio.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WPProgressListAdapter extends BaseAdapter {
    List<Biomarkers> mBiomarkersList = new ArrayList<Biomarkers>();
    Context mContext;
    String mUnit;
    private LayoutInflater mInflater;
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
    SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy");

    public WPProgressListAdapter(Context context, List<Biomarkers> biomarkerReadingList, String unit) {
        mContext = context;
        mBiomarkersList = biomarkerReadingList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mUnit = unit;
    }

    @Override
    public int getCount() {
        return mBiomarkersList.size();
    }

    @Override
    public Object getItem(int index) {
        return mBiomarkersList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        // A new row is inflated for every position without using the recycled view. The holder
        // only carries the two looked-up text views within this call.
        View rowView = mInflater.inflate(R.layout.view_marker_reading, null);
        viewHolder.biomarkerReadingDate = (TextView) rowView.findViewById(R.id.biomarkerReadingDate);
        viewHolder.biomarkerValue = (TextView) rowView.findViewById(R.id.biomarkerValue);
        // With a unit, a space and the unit follow the value, so 120 with "mg/dL" shows "120
        // mg/dL"; without a unit the value is shown alone.
        if(mUnit!=null)
            viewHolder.biomarkerValue.setText(mBiomarkersList.get(index).value + " " + mUnit);
        else
            viewHolder.biomarkerValue.setText(mBiomarkersList.get(index).value);
        // A null or empty reading date leaves the date text as the layout sets it. Otherwise only
        // the text before the first space is kept and then passed to
        // DateUtils.getMMMddyyyyFromHyphenatedDateString for display.
        if (mBiomarkersList.get(index).readingDate != null && !mBiomarkersList.get(index).readingDate.isEmpty()) {
            // Keep only the date part of "date time"
            String temp = mBiomarkersList.get(index).readingDate.split(" ")[0];
            temp = DateUtils.getMMMddyyyyFromHyphenatedDateString(temp,false);
            viewHolder.biomarkerReadingDate.setText(temp);
        }
        return rowView;
    }
}
