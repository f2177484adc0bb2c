/*
 * Shows a collapsible panel of recommended service tests and opens the services search screen for
 * a tapped test. The host calls bindFragment after the view exists. With a non-empty list, this
 * builds the adapter, hides the loader and wires the header and row click listeners. The header
 * toggles the body, while expand and collapse set it directly. A tapped row becomes a service
 * search filter, which is serialized with Gson and handed to the services activity.
 */
package com.bellevio.modules.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.model.CareMatchGroupEnum;
import com.bellevio.model.CareMatchItem;
import com.bellevio.model.SearchFilterContext;
import com.bellevio.modules.services.WPServicesActivity_;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WPRecommendedTestFragment extends Fragment {

	private LinearListView llvServiceTest;
	private RelativeLayout rl_pageHeader;
	private RelativeLayout rl_pageBody;
	private RelativeLayout rloLoaderWrapper;
	private ScrollView parentScrollView;
	private WPTaskActivity baseActivity;

	private WPRecommendedTestAdapter wpTestAdapter;
	/**
	 * The adapter and the click listener share this list object, so a row position indexes the
	 * same reversed list that is shown.
	 */
	List<ServiceTest> testList = new ArrayList<ServiceTest>();
	private Context context;
	private Long patientId;
	private String date;

	private void addServiceTests() {
		llvServiceTest.setAdapter(wpTestAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_recommended_test, container, false);
		// Activities are later started from this application context, which is why
		// callTestActivity adds FLAG_ACTIVITY_NEW_TASK.
		context = getActivity().getApplicationContext();

		rl_pageHeader = (RelativeLayout) v.findViewById(R.id.rl_pageHeader);
		rl_pageBody = (RelativeLayout) v.findViewById(R.id.rl_pageBody);
		llvServiceTest = (LinearListView) v.findViewById(R.id.llvServiceTest);
		rloLoaderWrapper = (RelativeLayout) v.findViewById(R.id.rloPictureWrapper);

		return v;
	}

	/**
	 * This must run after onCreateView because it uses the views found there, and bindFragment
	 * calls it only for a non-empty list.
	 */
	void renderServiceTests() {

		wpTestAdapter = new WPRecommendedTestAdapter(context, testList, date);
		addServiceTests();
		rloLoaderWrapper.setVisibility(View.GONE);
		baseActivity = (WPTaskActivity) getActivity();
		bindControls();

	}

	public void bindFragment(List<ServiceTest> testList, long patientId, String date) {

		this.patientId = patientId;
		this.date = date;
		// The caller's list is reversed in place, so the caller also sees the new order; for
		// example, [A, B, C] becomes [C, B, A] and row 0 shows C.
		if (testList != null) {
			Collections.reverse(testList);
		}
		this.testList = testList;
		// With a null or empty list nothing is rendered, the loader is not hidden and no click
		// listeners are set.
		if (this.testList != null && this.testList.size() > 0) {
			renderServiceTests();
		}

	}

	// Handle user click and navigate to services view
	private void callTestActivity(ServiceTest currentTest) {

		Intent intent = new Intent(context, WPServicesActivity_.class);

		SearchFilterContext searchFilterContext = new SearchFilterContext();
		// The test's metaId becomes the match value as a string and is parsed back to a Long
		// below; a metaId of 42 gives the value "42" and the id list [42].
		CareMatchItem match = new CareMatchItem(currentTest.name, String.valueOf(currentTest.metaId),
				CareMatchGroupEnum.SERVICE);

		match.serviceDefinitionNames = Arrays.asList(match.label);
		match.serviceDefinitionIds = Arrays.asList(Long.parseLong(match.value));
		searchFilterContext.serviceDefinitionNames = match.serviceDefinitionNames;
		searchFilterContext.serviceDefinitionIds = match.serviceDefinitionIds;
		searchFilterContext.filterGroup = CareMatchGroupEnum.SERVICE;

		Gson gson = new Gson();
		// The receiving screen gets the whole filter as JSON, plus the id and the name as separate
		// extras.
		intent.putExtra("searchFilterContextJSON", gson.toJson(searchFilterContext));
		intent.putExtra("serviceDefinitionIds", match.value);
		intent.putExtra("serviceDefinitionName", match.label);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	void togglePanel() {

		// A header tap never opens the panel when there are no tests, but closing it always works.
		if (rl_pageBody.getVisibility() == View.VISIBLE) {
			rl_pageBody.setVisibility(View.GONE);
		} else {
			if (testList != null && testList.size() > 0) {
				rl_pageBody.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Unlike togglePanel, this shows the body even when there are no tests.
	 */
	public void expand() {
		rloLoaderWrapper.setVisibility(View.GONE);
		rl_pageBody.setVisibility(View.VISIBLE);
	}

	public void collapse() {
		rloLoaderWrapper.setVisibility(View.GONE);
		rl_pageBody.setVisibility(View.GONE);
	}

	void bindControls() {
		LinearListView.OnItemClickListener mListener = new LinearListView.OnItemClickListener() {

			@Override
			public void onItemClick(LinearListView parent, View view, int position, long id) {
				// The position indexes testList, and it matches the adapter's row order because
				// both hold the same list.
				ServiceTest test = testList.get(position);
				callTestActivity(test);
			}
		};

		llvServiceTest.setOnItemClickListener(mListener);

		rl_pageHeader.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				togglePanel();
			}
		});

	}

}
