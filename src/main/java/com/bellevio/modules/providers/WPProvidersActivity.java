/*
 * Lists the providers of one plan. renderPage reads date, planId and isParticipatingProvider from
 * the intent and calls loadProviders only when the flag is true; the request carries the auth
 * token held by the application object. readProviders unwraps each PlanProvider into its Provider,
 * gives the list to the adapter and shows either the list or the no-result message. Tapping a row
 * opens the provider detail screen, and both the back control and the system back key go to the
 * benefit detail screen.
 */
package com.bellevio.modules.providers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.modules.benefits.WPBenefitDetailActivity_;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.tasks.data.PlanProvider;
import com.bellevio.modules.tasks.data.Provider;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.util.WPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;

@EActivity(R.layout.activity_providers)
public class WPProvidersActivity extends Activity {

	@ViewById
	ListView resultListView;

	@Bean
	WPProvidersAdapter providersAdapter;

	@ViewById
	TextView noResultTextView;

	@ViewById
	RelativeLayout rloPictureWrapper;

	@ViewById
	ProgressBar pbLoadingImage;

	Context mContext;
	String date;
	/**
	 * Defaults to 0 when the intent has no planId.
	 */
	private long planId;
	/**
	 * While this is false nothing is requested, and the screen stays as the layout first draws it.
	 */
	private boolean isParticipatingProvider = false;
	@Override
	public void onSaveInstanceState(Bundle oldInstanceState) {
		super.onSaveInstanceState(oldInstanceState);
	}

	@AfterViews
	void renderPage() {
		mContext = getApplicationContext();
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			if(bundle.containsKey("date"))
			{
				date = bundle.getString("date");
			}
			if(bundle.containsKey("planId")) {
				planId = bundle.getLong("planId");

			}
			if(bundle.containsKey("isParticipatingProvider")) {
				isParticipatingProvider = bundle.getBoolean("isParticipatingProvider");

			}
		}
		if(isParticipatingProvider){
			loadProviders(null);
		}

	}

	/**
	 * Shows the progress overlay and hides both result views before sending. When
	 * isParticipatingProvider is true the search URL is replaced entirely, so searchQuery has no
	 * effect and, for planId 42, the query becomes planId=42&slim=ULTRA; slim=ULTRA is appended in
	 * either case.
	 */
	private void loadProviders(String searchQuery) {
		rloPictureWrapper.setVisibility(View.VISIBLE);
		pbLoadingImage.setVisibility(View.VISIBLE);
		noResultTextView.setVisibility(View.GONE);
		resultListView.setVisibility(View.GONE);
		try {
			String URL = "https://api-server.example/resources/search/providers?" + searchQuery;
			if(isParticipatingProvider){
				URL = "https://api-server.example/resources/planProvider?planId=" + planId;
			}
			URL = URL + "&slim=ULTRA";
			JsonArrayRequest req = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							readProviders(response);
						}
					}, new Response.ErrorListener() {
						@SuppressLint("ResourceAsColor")
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.e("Error: ", error.getMessage());
							// On error the progress indicator is hidden and a toast is shown.
							rloPictureWrapper.setVisibility(View.GONE);
							WPUtil.showToast(mContext,"Server is not responding with Providers information!");
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					// The token is read from the application object when the request is sent, not
					// from preferences as on the detail screen.
					headers.put("auth-token", WPApplication.get().authToken);
					return headers;
				}
			};
			VolleyHelper.init(getApplicationContext());
			VolleyHelper.getRequestQueue().add(req);

		} catch (Exception e) {
		}
	}

	private void readProviders(JSONArray response) {
		rloPictureWrapper.setVisibility(View.GONE);
		pbLoadingImage.setVisibility(View.GONE);
		List<Provider> providerList = new ArrayList<Provider>();
		Gson gson = new Gson();
		// Each array element is parsed as a PlanProvider, and its provider is added even when that
		// provider is null.
		List<PlanProvider> planProviderList = gson.fromJson(response.toString(), new TypeToken<List<PlanProvider>>() {
		}.getType());
		if (planProviderList != null && !planProviderList.isEmpty()) {
			for (PlanProvider planProvider : planProviderList) {
				providerList.add(planProvider.provider);
			}
			// The adapter's list is replaced by assignment, and setAdapter is called again so the
			// ListView reads counts from the new list.
			providersAdapter.providerList = providerList;
			resultListView.setVisibility(View.VISIBLE);
			resultListView.setAdapter(providersAdapter);

		} else {
			noResultTextView.setVisibility(View.VISIBLE);
		}
	}

	@ItemClick(R.id.resultListView)
	void providerItemClicked(Provider provider) {
		// The id is sent as a string, which the detail screen parses back to a long, together with
		// the first image id from the provider's collection.
		Intent intent = new Intent(this, WPProviderDetailActivity_.class);
		intent.putExtra("id", String.valueOf(provider.id));
		intent.putExtra("name", provider.name);
		intent.putExtra("date", date);
		if (provider.imageIds != null && !provider.imageIds.isEmpty()) {
			intent.putExtra("imageId", provider.imageIds.iterator().next().toString());
		}
		startActivity(intent);
	}

	@Click(R.id.clickBack)
	void clickBack() {

        // Back opens the benefit detail screen fresh and forwards planJsonStr when the launching
        // intent carried it.
        Intent intent = new Intent(getApplicationContext(), WPBenefitDetailActivity_.class);
        Bundle lastActivityBundle = getIntent().getExtras();
        if(lastActivityBundle.containsKey("planJsonStr"))
        {
            String planJsonStr = lastActivityBundle.getString("planJsonStr");
            intent.putExtra("planJsonStr", planJsonStr);
        }
        startActivity(intent);
	}

   @Override
    public void onBackPressed() {
	    // super is not called, so system back does not finish this activity; it only starts the
	    // benefit screen.
	    clickBack();


    }
}
