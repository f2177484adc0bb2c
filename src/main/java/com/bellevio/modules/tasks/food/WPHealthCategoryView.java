/*
 * Renders one biomarker category row with a name, a description, and an icon chosen by its code.
 * Sub-categories are listed in a LinearListView through WPHealthSubCategoryAdapter. bind stores
 * the category and renders it, and tapping the name toggles the description.
 */
package com.bellevio.modules.tasks.food;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.tasks.WPHealthSubCategoryAdapter;
import com.bellevio.shared.BiomarkerCategory;
import com.bellevio.shared.SubCategory;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_health_category)
public class WPHealthCategoryView extends RelativeLayout {

	@ViewById
	TextView tvName, tvDescription;
	@ViewById
	ImageView imgvGroupIcon;
	@ViewById
	LinearLayout loDescriptionWrapper;
	private BiomarkerCategory currentCategory;
	Context context;
	@ViewById
	LinearListView llvSubCategories;
	private WPHealthSubCategoryAdapter wpHealthSubCategoryAdapter;

	public WPHealthCategoryView(Context context) {
		super(context);
		this.context = context;
	}

	public void bind(BiomarkerCategory biomarkerCategory) {
		currentCategory = biomarkerCategory;
		renderUI();
	}

	void renderUI() {
		try {
			// The description is only set when the name is present.
			if (currentCategory.name != null) {
				tvName.setText(currentCategory.name);
				tvDescription.setText(currentCategory.description);
			}

			if (currentCategory.code != null && !currentCategory.code.isEmpty()) {
				try {
					// Looks up a drawable named "health_category_" plus the lowercased code. For
					// example, code "BP" looks up health_category_bp, and getIdentifier returns 0
					// when no such drawable exists.
					int resID = context.getResources().getIdentifier(
							"health_category_" + currentCategory.code.toLowerCase(), "drawable", context.getPackageName());
					if (resID == 0) {
						imgvGroupIcon.setVisibility(View.GONE);
					} else {
						imgvGroupIcon.setImageResource(resID);
					}
				} catch (Exception e) {
					// Any lookup failure hides the icon, as a missing drawable does.
					imgvGroupIcon.setVisibility(View.GONE);
				}
			}

			// The adapter is created and attached only for a non-empty sub-category list.
			if (currentCategory.subCategories != null && currentCategory.subCategories.size() > 0) {
				wpHealthSubCategoryAdapter = new WPHealthSubCategoryAdapter(context, currentCategory.subCategories);
				addSubCategories();
			}
		} catch (Exception e) {

			// A failure anywhere in rendering prints the trace and leaves the views partly filled.
			e.printStackTrace();
		}
	}


	private void addSubCategories(){
		LinearListView.OnItemClickListener itemListener = new LinearListView.OnItemClickListener() {

			@Override
			public void onItemClick(LinearListView parent, View view, int position, long id) {
				SubCategory category = currentCategory.subCategories.get(position);

			}
		};

		llvSubCategories.setAdapter(wpHealthSubCategoryAdapter);
	}

	// The name is the tap target: the description wrapper hides itself, so it could not take the
	// tap that shows it again.
	@Click(R.id.tvName)
	public void toggleDescription() {
		// Any state other than GONE, including INVISIBLE, switches to GONE.
		if (loDescriptionWrapper.getVisibility() == View.GONE) {
			loDescriptionWrapper.setVisibility(View.VISIBLE);
		} else {
			loDescriptionWrapper.setVisibility(View.GONE);
		}
	}
}
