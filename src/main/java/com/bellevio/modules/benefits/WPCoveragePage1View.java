/*
 * Shows the summary page of one subscription, with its id, category and icon, group number,
 * covered members, carrier, effective date and coverage level. The child views come from the
 * layout named in the annotation and are assigned by the WPCoveragePage1View_ subclass, whose
 * build() must run before bind(). bind() sets each text only when its source value is present, so
 * absent values leave the layout's defaults. Carrier, date and coverage level are also switched to
 * visible only when set.
 */
package com.bellevio.modules.benefits;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.tasks.data.Subscription;
import com.bellevio.util.DateUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import java.util.Locale;

@EViewGroup(R.layout.view_coverage_page1)
public class WPCoveragePage1View extends LinearLayout {

	@ViewById
	TextView tvId, tvCategory, tvCarrier, tvGroupNumber, tvCoveredMember, tvEffectiveDate, tvCoverageLevel;

	@ViewById
	ImageView imgvCategoryIcon;

	@ViewById
	RelativeLayout rloLeftSection, rloRightSection;

	Context mContext;
	Subscription mSubscription;

	public WPCoveragePage1View(Context context) {
		super(context);
		mContext = context;
	}

	public void bind(Subscription subscription) {

		mSubscription = subscription;

		if (null != subscription) {
			try {

				// An id of 0 counts as absent and leaves tvId as laid out.
				if (subscription.id != 0) {
					tvId.setText(String.valueOf(subscription.id));
				}

				if (null != subscription.categoryName && !subscription.categoryName.isEmpty()) {

					tvCategory.setText(subscription.categoryName);

					try {
						// For example, category "Dental Vision" gives the resource name
						// plan_category_dental_vision. Locale.ROOT keeps the lowercasing
						// independent of the device language.
						String resourceName = "plan_category_"
								+ subscription.categoryName.toLowerCase(Locale.ROOT).replaceAll(" ", "_");

						// getIdentifier returns 0 when no drawable has that name. The inner catch
						// ignores any failure here, so the remaining fields are still filled.
						int iconDrawId = getResources().getIdentifier(resourceName, "drawable",
								getContext().getPackageName());
						imgvCategoryIcon.setImageResource(iconDrawId);

					} catch (Exception e) {
					}

				}

				if (null != subscription.planGroupNumber) {
					tvGroupNumber.setText(subscription.planGroupNumber);
				}

				// Joins member names with " + " and skips null entries. For example, members A,
				// null, C give "A + C". The empty-string check avoids a leading separator when the
				// first entry was null.
				String coveredMembersStr = "";
				if (null != subscription.coveredMembers) {

					if (subscription.coveredMembers.size() > 0 && null != subscription.coveredMembers.get(0)) {
						coveredMembersStr = subscription.coveredMembers.get(0).name;
					}

					if (subscription.coveredMembers.size() > 1) {
						for (int i = 1; i < subscription.coveredMembers.size(); i++) {
							if (null != subscription.coveredMembers.get(i)) {
								coveredMembersStr = ("".equals(coveredMembersStr) ? "" : coveredMembersStr + " + ")
										+ subscription.coveredMembers.get(i).name;
							}
						}
					}
					tvCoveredMember.setText(coveredMembersStr);
				}

				if (null != subscription.carrier && !subscription.carrier.isEmpty()) {
					tvCarrier.setText(subscription.carrier);
					tvCarrier.setVisibility(View.VISIBLE);
				}

				if (null != subscription.startDate && !subscription.startDate.isEmpty()) {
					// DateUtils converts startDate from the MM/dd/yyyy pattern to the MMM dd, yyyy
					// pattern.
					tvEffectiveDate.setText(
							DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd, yyyy", subscription.startDate));
					tvEffectiveDate.setVisibility(View.VISIBLE);

				}

				if (null != subscription.coverageLevel && !subscription.coverageLevel.isEmpty()) {
					// Underscores become spaces, so EMPLOYEE_ONLY is shown as EMPLOYEE ONLY.
					tvCoverageLevel.setText(subscription.coverageLevel.replaceAll("_", " "));
					tvCoverageLevel.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// A failure stops the remaining fields from being filled and is only printed.
				e.printStackTrace();
			}
		}

	}

}
