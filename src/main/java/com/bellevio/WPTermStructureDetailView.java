/*
 * Renders one term structure with its name, its description, and the joined names of balance
 * impacts charged to the member or insured wallet. It hides the wrapper when there are none, and
 * tvViewDetail toggles the description.
 */
package com.bellevio;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.model.BalanceImpact;
import com.bellevio.model.TermStructure;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.ArrayUtils;

@EViewGroup(R.layout.view_term_structure_detail)
public class WPTermStructureDetailView extends LinearLayout {

	@ViewById
	RelativeLayout rloLayoutWrapper;
	@ViewById
	TextView tvName;
	@ViewById
	TextView tvDescription;
	@ViewById
	TextView tvBalanceImpact;
	@ViewById
	LinearLayout loViewWrapper;
	/**
	 * Set to true in bind when any impact matches; bind never sets it back to false, so it stays
	 * true for later binds of the same view.
	 */
	public boolean existsMemberContribution = false;

	public boolean isLastItem = false;

	public WPTermStructureDetailView(Context context) {
        super(context);
    }

    public void bind(TermStructure termStructure) {
		if (isLastItem) {
			rloLayoutWrapper.setBackground(null);
		}
        tvName.setText(termStructure.name);

	   // With null or empty impacts, the balance text and description are left unchanged and the
	   // wrapper keeps its visibility.
	   if (termStructure.balanceImpacts != null && termStructure.balanceImpacts.size() > 0) {

		   StringBuilder balanceImpactNames = new StringBuilder();
		   for (BalanceImpact balanceImpact : termStructure.balanceImpacts) {
			   // The wallet name is compared after upper-casing, so Member or insured also count.
			   if (balanceImpact.walletAccount != null && (ArrayUtils.contains(new String[] {"MEMBER", "INSURED"}, balanceImpact.walletAccount.toUpperCase()))) {
				   existsMemberContribution = true;
				   balanceImpactNames.append(balanceImpact.name + "/");
			   }
		   }
		   if (!existsMemberContribution) {
			   loViewWrapper.setVisibility(GONE);
		   }
		   // Drops the trailing slash. For example, impacts A and B build A/B/, which is shown as
		   // A/B, and an empty builder shows an empty string.
		   if (balanceImpactNames.length() > 1) {
			   tvBalanceImpact.setText(balanceImpactNames.substring(0, balanceImpactNames.length()-1));
		   } else {
			   tvBalanceImpact.setText(balanceImpactNames.toString());
		   }

		   tvDescription.setText(termStructure.description);
	   }


    }

	@Click(R.id.tvViewDetail)
	public void toggleDescription(){
		if (tvDescription.getVisibility() == GONE) {
			tvDescription.setVisibility(VISIBLE);
		} else {
			tvDescription.setVisibility(GONE);
		}
	}

}
