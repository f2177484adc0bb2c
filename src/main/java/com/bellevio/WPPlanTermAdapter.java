/*
 * Feeds a list of PlanTerm into a list widget. Each row builds a WPPlanTermView, or reuses a
 * recycled one, and binds the term at that position.
 */
package com.bellevio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.model.PlanTerm;

import java.util.List;

public class WPPlanTermAdapter extends BaseAdapter {
	private Context context;
	List<PlanTerm> termList;

	public WPPlanTermAdapter(Context c, List<PlanTerm> planTerms) {
		context = c;
		termList = planTerms;
	}

	public int getCount() {
		return termList.size();
	}

	public PlanTerm getItem(int position) {
		return termList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		WPPlanTermView linkView;
		if (convertView == null) {
			// A recycled row is rebound rather than rebuilt, so bind must reset everything it
			// sets.
			linkView = WPPlanTermView_.build(context);
		} else {
			linkView = (WPPlanTermView) convertView;
		}
		linkView.bind(getItem(position));
		return linkView;
	}
}
