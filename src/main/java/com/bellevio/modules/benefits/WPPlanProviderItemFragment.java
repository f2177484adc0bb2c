/*
 * Builds the page for one provider option. newInstance packs a page key, the option JSON and the
 * plan JSON into the arguments. onCreateView unpacks them, decodes both JSON strings with Gson,
 * and hands them to a WPPlanProviderPickerItemView, which becomes the fragment's whole view. The
 * host activity must be a WPPlanProviderPickerActivity, because its reference zip code and
 * distance are copied onto the view before bind.
 */
package com.bellevio.modules.benefits;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.bellevio.model.PlanProviderOption;
import com.bellevio.modules.tasks.data.BenefitPlan;
import com.bellevio.util.WPUtil;

public class WPPlanProviderItemFragment extends Fragment {

	private SharedPreferences protocolPreferences;
	Context context;
	Activity baseActivity;
	String pageKey = "BASIC";
	BenefitPlan plan = null;

	/**
	 * The argument keys must match the ones onCreateView reads, and any of the three strings may
	 * be null.
	 */
	public static Fragment newInstance(String pageKey, String pageObjectJSON,
			String planJSON) {
		WPPlanProviderItemFragment f = new WPPlanProviderItemFragment();

		Bundle b = new Bundle();
		b.putString("pageKey", pageKey);
		b.putString("pageObjectJSON", pageObjectJSON);
		b.putString("planJSON", planJSON);
		f.setArguments(b);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		protocolPreferences = WPUtil.getSharedPreferences(getActivity());
		context = getActivity().getApplicationContext();
		baseActivity = getActivity();
		String pageObjectJSON = null;

		// A failure while reading the arguments is only printed, which leaves plan and
		// pageObjectJSON null; Gson returns null for a null string, so bind then receives null.
		try {
			pageKey = getArguments().getString("pageKey");
			if (getArguments().containsKey("pageObjectJSON"))
				pageObjectJSON = getArguments().getString("pageObjectJSON");
			String planJSON = getArguments().getString("planJSON");
			plan = new Gson().fromJson(planJSON, BenefitPlan.class);

		} catch (Exception e) {
			e.printStackTrace();
		}

		PlanProviderOption planProviderOption = new Gson().fromJson(
				pageObjectJSON, PlanProviderOption.class);

		WPPlanProviderPickerItemView providerPage = WPPlanProviderPickerItemView_
				.build(baseActivity);
		// These fields are set before bind because bind reads currentPlan, and the enrollment
		// button later passes on the plan and the reference values.
		providerPage.currentPlan = plan;
		providerPage.refZipCode = ((WPPlanProviderPickerActivity) baseActivity).refZipCode;
		providerPage.refDistance = ((WPPlanProviderPickerActivity) baseActivity).refDistance;
		providerPage.bind(planProviderOption);

		return providerPage;
	}

}
