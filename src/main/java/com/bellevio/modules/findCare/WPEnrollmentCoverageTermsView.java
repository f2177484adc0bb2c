/*
 * Shows a category title followed by one tappable row per CategoryLevelCoverage. bind stores the
 * list and calls renderCoverageTerms, which inflates a row per entry into the wrapper. Tapping a
 * row serializes that entry to JSON and opens a details activity with it.
 */
package com.bellevio.modules.findCare;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bellevio.R;
import com.bellevio.model.CareMatchItem;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.model.CategoryLevelCoverage;
import com.bellevio.modules.tasks.data.Subscription;

import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_enrollment_coverage_terms)
public class WPEnrollmentCoverageTermsView extends LinearLayout {

    Context mContext;

    @ViewById
    LinearLayout loImmediateCategoryListWrapper;
    @ViewById
    TextView tvCategory;

    private Subscription coreSubscription;
    private long memberId = 0l;
    private CareMatchItem match;
    private List<CategoryLevelCoverage> categoryLevelCoverages;


    public WPEnrollmentCoverageTermsView(Context context) {
        super(context);
        mContext = context;
    }


    /**
     * A null list makes the rendering loop throw, and the catch below only prints the error,
     * leaving just the title set.
     */
    public void bind(String category, List<CategoryLevelCoverage> categoryLevelCoverages) {
        try {
            // Read from the application singleton on every bind.
            this.memberId = WPApplication.get().patientId;
            tvCategory.setText(category);
            this.categoryLevelCoverages = categoryLevelCoverages;
            renderCoverageTerms();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rows are appended without clearing the wrapper, so each bind call adds another full set.
     */
    private void renderCoverageTerms() {

        for (final CategoryLevelCoverage categoryLevelCoverage : this.categoryLevelCoverages) {

            String immCategoryName = categoryLevelCoverage.categoryName;
            // Each row is inflated without a parent and attached to the wrapper at the end of the
            // iteration.
            View immediateCategoryView = LayoutInflater.from(mContext).inflate(R.layout.view_coverage_immediate_category, null);
            TextView tvName = (TextView) immediateCategoryView.findViewById(R.id.tvName);
            tvName.setText(immCategoryName);
            ImageView imgvNext = (ImageView) immediateCategoryView.findViewById(R.id.imgvNext);
            // The final loop variable is captured, so each row opens its own coverage entry rather
            // than the last one.
            immediateCategoryView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToImmediatCategoryDetailsPage(categoryLevelCoverage);

                }
            });

            loImmediateCategoryListWrapper.addView(immediateCategoryView);
        }
    }

    private void goToImmediatCategoryDetailsPage(CategoryLevelCoverage categoryLevelCoverage) {
        Intent targetIntent = new Intent(mContext, WPImmediateCategoryDetailsActivity_.class);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(categoryLevelCoverage);
        // The details activity expects the coverage under the "categoryLevelCoverageJSON" extra.
        targetIntent.putExtra("categoryLevelCoverageJSON", jsonStr);
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(targetIntent);
    }

}
