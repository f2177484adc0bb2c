/*
 * Adapts a list of TermStructure to rows, building either a detail view or a summary view
 * depending on isDetailedView.
 */
package com.bellevio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.bellevio.model.TermStructure;

import java.util.List;

public class WPTermStructureAdapter extends BaseAdapter {
	private Context context;
	List<TermStructure> termStructureList;
	/**
	 * Read on every getView call, so it must be set before rows are built to choose the row type.
	 */
	public boolean isDetailedView = false;

	public WPTermStructureAdapter(Context c, List<TermStructure> termStructures) {
		context = c;
		termStructureList = termStructures;
	}

	public int getCount() {
		return termStructureList.size();
	}

	public TermStructure getItem(int position) {
		return termStructureList.get(position);
	}


	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout linearLayout;
		if (isDetailedView) {
			WPTermStructureDetailView view;
			if (convertView == null) {
				view = WPTermStructureDetailView_.build(context);
				linearLayout = view;
			} else {
				view = (WPTermStructureDetailView) convertView;
				linearLayout = view;
			}
			// Must be set before bind, which reads it. With three items, only position 2 is marked
			// as last.
			view.isLastItem = (position == termStructureList.size() - 1);
			view.bind(getItem(position));

		} else {
			WPTermStructureView view;
			if (convertView == null) {
				view = WPTermStructureView_.build(context);
				linearLayout = view;
			} else {
				view = (WPTermStructureView) convertView;
				linearLayout = view;
			}
			view.bind(getItem(position));
		}
		return linearLayout;
	}
}
