/*
 * Fills a term-structure row by showing the structure's name and, beneath it, the names of its
 * balance impacts joined with slashes, leaving out any whose GL name is sponsor contribution in
 * any letter case.
 */
package com.bellevio;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.model.BalanceImpact;
import com.bellevio.model.TermStructure;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * This class is responsible to populate the term structure view.
 */
@EViewGroup(R.layout.view_term_structure)
public class WPTermStructureView extends LinearLayout {

    @ViewById
    TextView tvName;

    @ViewById
    TextView tvBalanceImpact;

    public WPTermStructureView(Context context) {
        super(context);
    }

    /**
     * Bind the term structure to view.
     */
    public void bind(TermStructure termStr) {
        tvName.setText(termStr.name);
        // With a null or empty impact list the impact text is not set at all, so a reused view
        // keeps whatever it showed before.
        if (termStr.balanceImpacts != null && termStr.balanceImpacts.size() > 0 ) {
            StringBuilder sb = new StringBuilder();
            for (BalanceImpact balance : termStr.balanceImpacts) {
                // no need to show Sponsor contribution.
                if (!balance.GLName.equalsIgnoreCase("SPONSOR CONTRIBUTION")) {
                    sb.append(balance.name + "/");
                }
            }
            // Every name is appended with a trailing slash, which is cut here; impacts A and B
            // build "A/B/" and show "A/B", while all-sponsor impacts leave an empty string.
            if (sb.length() > 1) {
                tvBalanceImpact.setText(sb.substring(0, sb.length() - 1));
            } else {
                tvBalanceImpact.setText(sb.toString());
            }
        }


    }
}
