/*
 * Shows one plan term's name and network type, and lists its term structures in a nested
 * LinearListView through WPTermStructureAdapter, hiding that list when there are none.
 */
package com.bellevio;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.customControls.LinearListView;
import com.bellevio.model.PlanTerm;
import com.bellevio.model.TermStructure;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

@EViewGroup(R.layout.view_plan_term)
public class WPPlanTermView extends LinearLayout {

	private Context mContext;

	@ViewById
	TextView tvName;
	@ViewById
	TextView tvNetworkType;




	public WPPlanTermView(Context context) {
		super(context);
		mContext = context;
	}

	@ViewById
	LinearListView llvTermStructures;

	public void bind(PlanTerm term) {
		tvName.setText(term.name);
		tvNetworkType.setText(term.networkType);

		if (term.structures!=null && term.structures.size()>0) {

			// Removes matching structures from term.structures itself, so the model loses them
			// too. If every entry is a sponsor contribution, the list stays visible with zero
			// rows, because the size was checked before filtering.
			CollectionUtils.filter(term.structures, new Predicate<TermStructure>() {
				@Override
				public boolean evaluate(TermStructure termStructure) {
					//remove term structures whose name is sponsor contribution
					return !termStructure.name.equalsIgnoreCase("SPONSOR CONTRIBUTION");
				}
			});


			llvTermStructures.setVisibility(VISIBLE);
			WPTermStructureAdapter structureAdapter = new WPTermStructureAdapter(mContext, term.structures);
			llvTermStructures.setAdapter(structureAdapter);

		} else {
			llvTermStructures.setVisibility(GONE);
		}

	}
}
