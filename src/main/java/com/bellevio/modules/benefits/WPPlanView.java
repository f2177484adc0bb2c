/*
 * Shows a featured benefit plan card. bind fills the name, category, carrier and icon from a
 * BenefitPlan, and a tap on vgContainer opens the provider picker, passing the plan as JSON. The
 * tap does this only for plans WPUtil reports as bundled or episodic. The public episode field
 * must be set before bind to affect the title, and it is also forwarded on click. The icon is
 * fetched through the shared Volley ImageLoader using the plan's first image id.
 */
package com.bellevio.modules.benefits;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.bellevio.R;
import com.bellevio.modules.tasks.data.BenefitPlan;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

@EViewGroup(R.layout.view_featured_plan)
public class WPPlanView extends LinearLayout
{
    Context mContext;
    ImageLoader mImageLoader;

    /**
     * Stored before the try block so the click handler still sees the plan even if rendering
     * throws.
     */
    BenefitPlan mPlan;
    public String episode;

    @ViewById
    ImageView imgvIcon;
    @ViewById
    TextView tvName, tvCategory, tvCarrier;

    public WPPlanView(Context context)
    {
        super(context);
        mContext = context;
        mImageLoader = VolleyHelper.getImageLoader();
    }

    public void bind (BenefitPlan plan)
    {
        mPlan = plan;
        try
        {
            if (plan != null)
            {
                if (plan.name != null && !plan.name.isEmpty())
                {
                    tvName.setText(plan.name);

                    // A non-blank episode is prefixed with a space, e.g. episode "Knee" and name
                    // "Care Plan" give "Knee Care Plan"; a null or blank episode leaves just the
                    // name.
                    String displayString = StringUtils.isNoneBlank(episode) ? episode + " " + plan.name : plan.name;
                    tvName.setText(displayString);
                }
                if (plan.categoryName != null && !plan.categoryName.isEmpty())
                {
                    tvCategory.setText(plan.categoryName);
                }
                // The carrier line is only made visible here; without a carrier it keeps the
                // visibility set in the layout.
                if (plan.carrier != null && !plan.carrier.isEmpty())
                {
                    tvCarrier.setText(plan.carrier);
                    tvCarrier.setVisibility(View.VISIBLE);
                }

                if (plan.imageIds != null && !plan.imageIds.isEmpty())
                {
                    String imageIdStr = null;
                    // Only the first id the collection yields is used; the loop breaks after one
                    // element.
                    for (Long imageId : plan.imageIds)
                    {
                        imageIdStr = imageId.toString();
                        break;
                    }

                    if (imageIdStr != null && !imageIdStr.isEmpty())
                    {
                        String imageUrl = "https://backend.example//resources/images/" + imageIdStr;
                        // The same placeholder drawable is shown while loading and on error.
                        mImageLoader.get(imageUrl, ImageLoader.getImageListener(imgvIcon, R.drawable.plan_category_benefit_accounts, R.drawable.plan_category_benefit_accounts));
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Click (R.id.vgContainer)
    void goToEnrollmentPage()
    {
        // Plans that are neither bundled nor episodic ignore the tap.
        if (WPUtil.isBundledOrEpisodicPlan(mPlan))
        {
            Intent intent = new Intent(mContext, WPPlanProviderPickerActivity_.class);
            Gson gson = new Gson();
            String planJsonStr = gson.toJson(mPlan);
            intent.putExtra("planJsonStr", planJsonStr);
            
            if (StringUtils.isNoneBlank(episode)) {
                intent.putExtra("episode", episode);
            }
            // The plan id is sent as its own extra, alongside the JSON copy of the plan.
            intent.putExtra("planId", mPlan.id);
            mContext.startActivity(intent);
        }
    }
}
