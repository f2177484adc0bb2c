/*
 * A list-row view for one recommended test. It shows the test name, a "By: " end date, and an
 * optional comment. bind stores the ServiceTest and renders it, and the @ViewById fields are
 * filled by WPRecommendedTestView_ after inflation. The details button builds a service search
 * filter holding this test's metaId and name. It then opens WPServicesActivity_ with that filter
 * as Gson JSON, plus the id and name as separate extras.
 */
package com.bellevio.modules.tasks.tests;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bellevio.R;
import com.bellevio.model.CareMatchGroupEnum;
import com.bellevio.model.CareMatchItem;
import com.bellevio.model.SearchFilterContext;
import com.bellevio.modules.services.WPServicesActivity_;
import com.bellevio.modules.tasks.ServiceTest;
import com.bellevio.modules.tasks.WPRecommendedTestFragment;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;

import java.util.Arrays;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.view_recommended_test)
public class WPRecommendedTestView extends RelativeLayout {

	Context context;
	// Input

	private ServiceTest currentTest;

	private Long patientId;


	public String date;

	// Views

	@ViewById
	ImageButton imgbDetails;

	@ViewById
	TextView tvEndDate;

	@ViewById
	TextView tvComment;

	@ViewById
	TextView tvName;

	@ViewById
	RelativeLayout rloEndDateWrapper;
	@ViewById
	LinearLayout loCommentWrapper;
	public WPRecommendedTestFragment parentFragment;

	// Services

	@Pref
	BelleVioPreferences_ protocolPreferences;

	// Constructors

	public WPRecommendedTestView(Context context) {
		super(context);

		this.context = context;
	}

	public void bind(ServiceTest test) {

		this.currentTest = test;

		renderUI();
	}

	void renderUI() {

		// Any exception during rendering is printed, and the rest of the render is skipped.
		try {

			if (currentTest.name != null) tvName.setText(currentTest.name);
			if (currentTest.endDate != null && !currentTest.endDate.isEmpty()){
				// The end date is set only when present. DateUtils reformats it for display after
				// the "By: " prefix.
				tvEndDate.setText("By: "+DateUtils.getMMMddyyyyDateString(currentTest.endDate,false));
			}
			// The comment row is shown only for a non-empty comment.
			if (currentTest.comment != null && !currentTest.comment.isEmpty()){
				loCommentWrapper.setVisibility(View.VISIBLE);
				tvComment.setText(currentTest.comment);
			}

		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	@Click(R.id.imgbDetails)
	void imageClickView(){

		SearchFilterContext filterContext=new SearchFilterContext();
		// metaId is stored as a string in the item's value and parsed back to a Long two lines
		// below. Each list holds a single element.
		CareMatchItem matchItem=new CareMatchItem(currentTest.name, String.valueOf(currentTest.metaId), CareMatchGroupEnum.SERVICE);
		matchItem.serviceDefinitionNames=Arrays.asList(matchItem.label);
		matchItem.serviceDefinitionIds=Arrays.asList(Long.parseLong(matchItem.value));
		filterContext.serviceDefinitionNames=matchItem.serviceDefinitionNames;
		filterContext.serviceDefinitionIds=matchItem.serviceDefinitionIds;
		// The filter is limited to the SERVICE group, matching the item created above.
		filterContext.filterGroup=CareMatchGroupEnum.SERVICE;

		Intent intent=new Intent(context,WPServicesActivity_.class);

		// Gson serialises the whole filter, and the receiver reads it from
		// "searchFilterContextJSON".
		String json = new Gson().toJson(filterContext);

		intent.putExtra("searchFilterContextJSON", json);
		intent.putExtra("serviceDefinitionIds", matchItem.value);
		intent.putExtra("serviceDefinitionName", matchItem.label);
		context.startActivity(intent);



	}


}
