/*
 * Fills one coverage row from a Subscription: the plan name, the category text with a drawable
 * looked up from the category, the covered member names joined into one line, and the carrier.
 * Each view is set only when its source value is present, so absent values leave the layout's
 * defaults in place. Any exception inside the body is caught and printed, so a bad subscription
 * leaves a partly filled row instead of failing the caller. The view fields are filled by
 * WPBenefitItemView_, so bind needs an instance from WPBenefitItemView_.build.
 */
package com.bellevio.modules.benefits;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.tasks.data.Subscription;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import java.util.Locale;

@EViewGroup(R.layout.view_coverage_item)
public class WPBenefitItemView extends LinearLayout {

    Context mContext;
    Subscription mSubscription;

    @ViewById
    TextView tvPlan;
    @ViewById
    TextView tvCoveredMember;

    @ViewById
    RelativeLayout rloRightSection;
    @ViewById
    RelativeLayout rloLeftSection;

    @ViewById
    ImageView imgvCategoryIcon;

    @ViewById
    TextView tvCategory;
    @ViewById
    TextView tvCarrier;

    public WPBenefitItemView(Context context) {
        super(context);
        mContext = context;
    }

    public void bind(Subscription subscription) {
        mSubscription = subscription;

        if(subscription != null) {
            try {
                // A null or empty name leaves tvPlan's text unchanged.
                if (subscription.name != null && !subscription.name.isEmpty())
                    tvPlan.setText(subscription.name);

                if (subscription.categoryName != null && !subscription.categoryName.isEmpty()) {
                    tvCategory.setText(subscription.categoryName);

                    // A failure in the icon lookup is caught here, so the covered members and
                    // carrier below are still bound.
                    try {
                        // The icon name comes from the category, e.g. "Dental Care" becomes
                        // plan_category_dental_care. toLowerCase uses the root locale.
                        int resID = getResources().getIdentifier("plan_category_" + subscription.categoryName.toLowerCase(Locale.ROOT).replaceAll(" ", "_"), "drawable", getContext().getPackageName());
                        imgvCategoryIcon.setImageResource(resID);
                    }
                    catch (Exception e) {
                       //TODO: Log this error
                    }
                }

                if (subscription.id != 0) {

                }

                // Builds "A + B + C" from member names, skipping null entries. For [A, null, B] it
                // gives "A + B", and for [null, B, C] the first non-null name starts the string
                // without a separator, giving "B + C". An empty list sets the text to "". A null
                // list leaves tvCoveredMember untouched.
                String coveredMembersStr = "";
                if(subscription.coveredMembers !=null){
                    if(subscription.coveredMembers.size()>0 && subscription.coveredMembers.get(0)!=null) {
                        coveredMembersStr = subscription.coveredMembers.get(0).name;
                    }
                    if(subscription.coveredMembers.size() >1){
                        for(int i=1; i<subscription.coveredMembers.size(); i++){
                            if(subscription.coveredMembers.get(i) !=null){
                                coveredMembersStr = ("".equals(coveredMembersStr) ? "" : coveredMembersStr + " + ") + subscription.coveredMembers.get(i).name;
                            }
                        }
                    }
                    tvCoveredMember.setText(coveredMembersStr);
                }

                // The carrier view is made visible only when a carrier is present; otherwise its
                // visibility stays as the layout sets it.
                if (subscription.carrier != null && !subscription.carrier.isEmpty()) {
                    tvCarrier.setText(subscription.carrier);
                    tvCarrier.setVisibility(VISIBLE);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
