/*
 * Renders one plan term category. bind stores the category, writes its name into tvCategory, then
 * builds one inflated row per term group. Each row holds a sub-row per network type, whose term
 * list is fed by WPPlanTermAdapter. Tapping a group row serializes that group to JSON and opens
 * the term details activity. The @ViewById fields are filled only once the layout has been
 * inflated, so bind must run on an inflated instance; any exception while rendering, such as null
 * termGroups, is caught and printed, leaving whatever rows were already added.
 */
package com.bellevio.modules.benefits;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bellevio.R;
import com.bellevio.WPPlanTermAdapter;
import com.bellevio.customControls.LinearListView;
import com.bellevio.model.PlanTermCategory;
import com.bellevio.model.PlanTermGroup;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_plan_term_category)
public class WPPlanTermCategoryView extends LinearLayout
{
    /**
     * Kept from the constructor and used for inflation, for the adapters and for starting the
     * details activity.
     */
    Context mContext;

    private PlanTermCategory termCategory;

    @ViewById
    TextView tvCategory;
    @ViewById
    LinearLayout loTermListWrapper;

    public WPPlanTermCategoryView(Context context)
    {
        super(context);
        mContext = context;
    }

    public void bind (PlanTermCategory termCategory)
    {
        try
        {
            this.termCategory = termCategory;

            tvCategory.setText(termCategory.name);
            renderCoverageTerms();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Rows are appended to loTermListWrapper without removing earlier ones, so binding the same
     * view twice shows each group twice.
     */
    private void renderCoverageTerms()
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (final PlanTermGroup termGroup : termCategory.termGroups)
        {
            // Inflated with no parent; the row is attached later by the addView call at the end of
            // the loop.
            View termView = inflater.inflate(R.layout.view_term_item, null);

            TextView tvName = (TextView) termView.findViewById(R.id.tvName);
            LinearLayout loNetworkTypeGroupWrapper = (LinearLayout) termView.findViewById(R.id.loNetworkTypeGroupWrapper);

            tvName.setText(termGroup.name);

            // A group with no network-type map still gets its name row and click handler, just
            // without sub-rows.
            if (termGroup.networkTypeGroups != null)
            {
                // One sub-row per map key, in the map's iteration order; the key becomes the label
                // and its value feeds the row's adapter.
                for (String networkType : termGroup.networkTypeGroups.keySet())
                {
                    View termNetworkView = inflater.inflate(R.layout.term_network_view, null);
                    TextView tvNetworkType = (TextView) termNetworkView.findViewById(R.id.tvNetworkType);
                    LinearListView llvTerms = (LinearListView) termNetworkView.findViewById(R.id.llvTerms);

                    tvNetworkType.setText(networkType);
                    llvTerms.setVisibility(View.VISIBLE);
                    WPPlanTermAdapter termAdapter = new WPPlanTermAdapter(mContext, termGroup.networkTypeGroups.get(networkType));
                    llvTerms.setAdapter(termAdapter);

                    loNetworkTypeGroupWrapper.addView(termNetworkView);
                }
            }

            termView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    goToTermDetailsPage(termGroup);
                }
            });
            loTermListWrapper.addView(termView);
        }
    }

    /**
     * The receiving screen must read the group back from the "termGroupJSON" extra; the new-task
     * flag lets startActivity work when mContext is not an Activity.
     */
    private void goToTermDetailsPage(PlanTermGroup termGroup)
    {
        Intent intent = new Intent(mContext, WPTermDetailsActivity_.class);
        intent.putExtra("termGroupJSON", new Gson().toJson(termGroup));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
