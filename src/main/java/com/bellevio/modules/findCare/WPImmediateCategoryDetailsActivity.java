/*
 * Shows the coverage details of one category, passed in as JSON under "categoryLevelCoverageJSON",
 * with a heading, an optional description and one WPTermStructureGroupView per grouped term
 * structure. The groups are sorted by network type before their views are added, so that order
 * sets the order on screen.
 */
package com.bellevio.modules.findCare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bellevio.R;
import com.bellevio.model.CareMatchItem;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.model.CategoryLevelCoverage;
import com.bellevio.modules.model.TermStructureGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.activity_immediate_category_details)
@SuppressLint("NewApi")
public class WPImmediateCategoryDetailsActivity extends Activity {
	@ViewById LinearLayout loSettingsCombinationWrapper;

	@ViewById TextView tvHeading;
	@ViewById TextView tvDescription;
	private CategoryLevelCoverage categoryLevelCoverage;
	CareMatchItem match;
	private Context	mContext;
	long memberId = 0;

	@AfterViews
	void renderPage() {
		memberId = WPApplication.get().patientId;

		Bundle bundle = getIntent().getExtras();
		if((bundle != null) && bundle.containsKey("categoryLevelCoverageJSON")){
			this.categoryLevelCoverage = new Gson().fromJson(bundle.getString("categoryLevelCoverageJSON"), CategoryLevelCoverage.class);

			tvHeading.setText(this.categoryLevelCoverage.categoryName);
			// A blank description hides the view rather than leaving an empty text line.
			if(StringUtils.isNoneBlank(categoryLevelCoverage.description)){
				tvDescription.setText(categoryLevelCoverage.description);
			}else{
				tvDescription.setVisibility(View.GONE);
			}

			// groupedStructures is a map; only its values are shown, copied into a list so they
			// can be sorted.
			if((categoryLevelCoverage.groupedStructures != null) && CollectionUtils.isNotEmpty(categoryLevelCoverage.groupedStructures.values())){
				List<TermStructureGroup> orderedTermStructureGroups = new ArrayList<TermStructureGroup>(categoryLevelCoverage.groupedStructures.values());

				//Sort in-network first.
				Collections.sort(orderedTermStructureGroups, new Comparator<TermStructureGroup>() {
					@Override
					public int compare(TermStructureGroup o1, TermStructureGroup o2) {
						// A missing network type is treated as "In-Network" and written back into
						// the group, so views built later see that value too.
						o1.networkType = (o1.networkType == null) ? "In-Network": o1.networkType;
						o2.networkType = (o2.networkType == null) ? "In-Network": o2.networkType;
						// Plain string order: any type that sorts after "In-Network", such as one
						// starting with "O", follows the in-network groups.
						return o1.networkType.compareTo(o2.networkType);
					}
				});

				for (TermStructureGroup termStructureGroup : orderedTermStructureGroups) {
					addSettingsWiseTermStucturesView(termStructureGroup);
				}

			}
		}
	}

	private void addSettingsWiseTermStucturesView(TermStructureGroup termStructureGroup) {
		// Views are appended in sorted order, so the first in the list appears at the top of
		// loSettingsCombinationWrapper.
		WPTermStructureGroupView view = WPTermStructureGroupView_.build(this);
		view.bind(termStructureGroup, this.categoryLevelCoverage);
		loSettingsCombinationWrapper.addView(view);
	}

	@Click(R.id.loLogoWrapper)
	void clickBack(){
		finish();
	}

}
