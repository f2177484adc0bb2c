/*
 * Shows one coverage page inside a fragment, choosing which view to build from a key passed in its
 * arguments. newInstance packs the key, a page-specific JSON object and a subscription JSON into
 * the argument bundle. onCreateView reads them back, parses the subscription with Gson and
 * switches on the key to build and bind one view. The deductible, out-of-pocket and basic pages
 * bind the parsed Subscription. The funding and provider pages instead parse the page JSON into
 * their own model types.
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
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.bellevio.model.ProviderCostBreakup;
import com.bellevio.model.SubscriptionFundingContribution;
import com.bellevio.modules.tasks.data.Subscription;
import com.bellevio.util.WPUtil;

public class WPCoverageItemFragment extends Fragment {

	private SharedPreferences protocolPreferences;
	Context context;
	Activity baseActivity;
	/**
	 * Stays BASIC if reading the arguments throws before pageKey is reassigned, so that failure
	 * case shows the basic page.
	 */
	String pageKey = "BASIC";
	Subscription subscription = null;

	/**
	 * All three values are stored as bundle strings under fixed keys, and onCreateView reads them
	 * back by the same names, so the key strings must match in both methods.
	 */
	public static Fragment newInstance(String pageKey, String pageObjectJSON, String subscriptionJSON) {

		WPCoverageItemFragment wpCoverageItemFragment_ = new WPCoverageItemFragment();
		Bundle args = new Bundle();

		args.putString("pageKey", pageKey);
		args.putString("pageObjectJSON", pageObjectJSON);
		args.putString("subscriptionJSON", subscriptionJSON);
		wpCoverageItemFragment_.setArguments(args);
		return wpCoverageItemFragment_;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LinearLayout mView = null;

		protocolPreferences = WPUtil.getSharedPreferences(getActivity());
		// The views are built with the application context, while the hosting activity is kept
		// separately in baseActivity.
		context = getActivity().getApplicationContext();
		baseActivity = getActivity();
		String pageObjectJSON = null;
		// A failure while reading the arguments or parsing the subscription JSON is only printed.
		// It leaves subscription null, and the page views check for null before binding.
		try {
			pageKey = getArguments().getString("pageKey");

			if (getArguments().containsKey("pageObjectJSON")) {
				pageObjectJSON = getArguments().getString("pageObjectJSON");
			}

			String subscriptionJSON = getArguments().getString("subscriptionJSON");
			subscription = (new Gson()).fromJson(subscriptionJSON, Subscription.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each case builds its view through the underscore subclass's build(), which inflates the
		// layout and finds the child views, so bind() can set text right away.
		switch (pageKey) {

			case "PREMIUM111":
				WPCoveragePage6View page6 = WPCoveragePage6View_.build(context);
				mView = page6;
				break;

			case "BASIC":
				WPCoveragePage1View page1 = WPCoveragePage1View_.build(context);
				mView = page1;
				page1.bind(subscription);
				break;
			case "IND-DEDUCT":
				WPCoveragePage2View page2 = WPCoveragePage2View_.build(context);
				page2.bind(subscription);
				mView = page2;
				break;

			case "FAMILY-DEDUCT":
				WPCoveragePage3View page3 = WPCoveragePage3View_.build(context);
				page3.bind(subscription);
				mView = page3;
				break;

			case "IND-OOPM":
				WPCoveragePage4View page4 = WPCoveragePage4View_.build(context);
				page4.bind(subscription);
				mView = page4;
				break;

			case "FAMILY-OOPM":
				WPCoveragePage5View page5 = WPCoveragePage5View_.build(context);
				page5.bind(subscription);
				mView = page5;
				break;

			// FUNDING and PROVIDER ignore the subscription and parse pageObjectJSON into their own
			// model, so a missing pageObjectJSON reaches bind() as null.
			case "FUNDING":
				WPCoveragePage6View fundingPage = WPCoveragePage6View_.build(context);
				SubscriptionFundingContribution contribution = (new Gson()).fromJson(pageObjectJSON, SubscriptionFundingContribution.class);
				fundingPage.bind(contribution);
				mView = fundingPage;
				break;

			case "PROVIDER":
				WPCoverageProviderBreakupView breakupView = WPCoverageProviderBreakupView_.build(context);
				ProviderCostBreakup providerBreakup = (new Gson()).fromJson(pageObjectJSON, ProviderCostBreakup.class);
				breakupView.bind(providerBreakup);
				mView = breakupView;
				break;

			// Any key not listed gets the same basic summary page as BASIC.
			default:
				WPCoveragePage1View def1 = WPCoveragePage1View_.build(context);
				mView = def1;
				def1.bind(subscription);
				break;

		}
		return mView;
	}
}
