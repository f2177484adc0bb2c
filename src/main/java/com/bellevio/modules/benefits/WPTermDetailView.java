/*
 * Shows the detail of a plan term. bind takes only the first term of the list and writes its
 * network type. It then removes structures named "SPONSOR CONTRIBUTION" and lists the rest through
 * a WPTermStructureAdapter in detailed mode. Any exception, such as from an empty list or a
 * structure with a null name, is caught and printed.
 */
package com.bellevio.modules.benefits;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.WPTermStructureAdapter;
import com.bellevio.customControls.LinearListView;
import com.bellevio.model.PlanTerm;
import com.bellevio.model.TermStructure;
import com.bellevio.shared.BelleVioPreferences_;

import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

@EViewGroup(R.layout.view_term_details)
public class WPTermDetailView extends LinearLayout
{
    Context mContext;
    private PlanTerm term;

    @ViewById
    LinearListView llvTermStructures;
    @ViewById
    TextView tvDescription, tvTermName, tvNetworkType;
    @ViewById
    LinearLayout loTermStructureListWrapper;
    @Pref
    public BelleVioPreferences_ protocolPreferences;

    public WPTermDetailView(Context context)
    {
        super(context);
        mContext = context;
    }

    public void bind (List<PlanTerm> terms)
    {
        try
        {
            // An empty list throws here, so nothing is shown.
            this.term = terms.get(0);
            tvNetworkType.setText(term.networkType);
            if (term.structures != null && term.structures.size() > 0) {
                // CollectionUtils.filter removes non-matching entries from term.structures itself,
                // so the caller's PlanTerm loses its sponsor contribution rows too; the name match
                // ignores case.
                CollectionUtils.filter(term.structures, new Predicate<TermStructure>() {
                    @Override
                    public boolean evaluate(TermStructure object) {
                        boolean isIncluded = true;
                        if (object.name.equalsIgnoreCase("SPONSOR CONTRIBUTION"))
                        {
                            isIncluded = false;
                        }
                        return isIncluded;
                    }
                });
                // Still made visible when every structure was filtered out, which shows an empty
                // list.
                llvTermStructures.setVisibility(View.VISIBLE);
                WPTermStructureAdapter structureAdapter = new WPTermStructureAdapter(mContext, term.structures);
                structureAdapter.isDetailedView = true;
                llvTermStructures.setAdapter(structureAdapter);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
