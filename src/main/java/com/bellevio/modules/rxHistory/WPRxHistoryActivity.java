/*
 * Shows a patient's prescription history as a list and opens a details screen for a tapped entry.
 * bindAdapter reads the intent extras first, so patientId is set before
 * loadRxHistoryAsynchronously builds the request URL from it. The Volley callback parses the JSON
 * array with Gson, hides the loading wrapper, and either shows the no-data message or hands the
 * list to renderRxHistory. renderRxHistory sorts the list by validityEndDate and sets a
 * WPRxHistoryAdapter on the list view. listItemClicked copies the clicked item's fields into
 * extras for WPItemDetailsActivity_.
 */
package com.bellevio.modules.rxHistory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPBaseActivity;
import com.bellevio.modules.orders.WPItemDetailsActivity_;
import com.bellevio.modules.tasks.data.ItemDetails;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

@EActivity(R.layout.activity_rxhistory)
@SuppressLint("NewApi")
public class WPRxHistoryActivity extends WPBaseActivity implements
		Comparator<ItemDetails> {

	private String name;
	/**
	 * Set in bindAdapter before the request is built, either from the extras or from the stored
	 * user id.
	 */
	private Long patientId;
	private String referrer;
	@Pref
	BelleVioPreferences_ preference;
	/**
	 * Replaced by each successful response; the same list object is sorted and handed to the
	 * adapter.
	 */
	private List<ItemDetails> rxHistoryList;
	@ViewById(R.id.imgv_back)
	ImageView imgv_back;
	@ViewById(R.id.tv_pageHeader)
	TextView tv_pageHeader;
	@ViewById
	ProgressBar pbLoadingImage;
	@ViewById
	RelativeLayout rloPictureWrapper;
	@ViewById
	RelativeLayout rlNoDataMsg;
	@ViewById(R.id.lv_rxHisotryItems)
	ListView listViewTestResultItems;
	WPRxHistoryAdapter wpRxHistoryAdapter;
	private Context context;
	/**
	 * Stays empty unless a date extra is passed; copied into the inherited selectedDate at the end
	 * of bindAdapter.
	 */
	String date = "";

	@AfterViews
	void bindAdapter() {
		// Kept so listItemClicked can start the details activity after binding.
		context = getApplicationContext();

		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("date")) {
			date = bundle.getString("date");
		}
		if (bundle.containsKey("patientId")) {
			patientId = bundle.getLong("patientId");
		} else {
			// Without a patientId extra, the history of the user id held in protocolPreferences is
			// loaded.
			patientId = Long.valueOf(protocolPreferences.userId().get());
		}
		if (bundle.containsKey("name")) {
			name = bundle.getString("name");
		}
		if (bundle.containsKey("referrer")) {
			referrer = bundle.getString("referrer");
		}
		// The header text from the layout is kept unless a non-empty name is passed.
		if (name != null && !(name.isEmpty())) {
			tv_pageHeader.setText(name + "'s Rx History");
		}
		// Returns at once; the list is filled later in the Volley callback, while the loading
		// wrapper stays visible until then.
		loadRxHistoryAsynchronously();
		configureActionBarComponent("Rx History", "rxHistory");
		selectedDate = date;
	}

	@ItemClick(R.id.lv_rxHisotryItems)
	public void listItemClicked(ItemDetails rxHistory) {
		// Uses the same extra keys as getReport in WPRxHistoryItemView, so both paths give the
		// details screen the same data.
		Intent intent = new Intent(context, WPItemDetailsActivity_.class);
		intent.putExtra("id", rxHistory.id);
		intent.putExtra("name", rxHistory.name);
		intent.putExtra("issueDate", rxHistory.issueDate);
		intent.putExtra("validityEnddate", rxHistory.validityEndDate);
		intent.putExtra("molecule", rxHistory.molecule);
		intent.putExtra("quantity", rxHistory.quantityDispensed);
		intent.putExtra("netAmount", rxHistory.netAmount);
		intent.putExtra("status", rxHistory.status);
		intent.putExtra("refillAllowed", rxHistory.refillsAllowed);
		startActivity(intent);
	}

	private void loadRxHistoryAsynchronously() {
		String URL = "https://backend.example/resources/order/itemDetails/medication?patientId="
				+ patientId;
		JsonArrayRequest request = new JsonArrayRequest(URL,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						// The TypeToken supplies the generic List type that Gson needs; an empty
						// JSON array yields an empty list.
						rxHistoryList = (List<ItemDetails>) new Gson()
								.fromJson(response.toString(),
										new TypeToken<List<ItemDetails>>() {
										}.getType());
						// The loader is hidden whatever the result, so exactly one of the list or
						// the no-data message takes its place.
						rloPictureWrapper.setVisibility(View.GONE);
						if (rxHistoryList != null && rxHistoryList.size() > 0) {
							renderRxHistory(rxHistoryList);
						} else {
							rlNoDataMsg.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the loader is hidden and the no-data message shown.
						rloPictureWrapper.setVisibility(View.GONE);
						rlNoDataMsg.setVisibility(View.VISIBLE);
						System.out.println("ERROR:"
								+ error.getLocalizedMessage());
					}

				}) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Called by Volley when the request is sent, so the token read at that moment is
				// the one sent.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("auth-token", protocolPreferences.authToken().get());
				return headers;
			}
		};
		// Initialised with the application context before the shared queue is fetched and the
		// request added.
		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(request);
	}

	void renderRxHistory(List<ItemDetails> rxHistoryList) {
		// Sorts in place and returns the same list, so the adapter and rxHistoryList share one
		// ordered list.
		rxHistoryList = sortListByDate(rxHistoryList);
		// The activity itself is the adapter's context, so row views built from it can start
		// activities and show popups.
		wpRxHistoryAdapter = new WPRxHistoryAdapter(rxHistoryList, this);
		wpRxHistoryAdapter.parentActivity = this;
		listViewTestResultItems.setAdapter(wpRxHistoryAdapter);
	}

	private List<ItemDetails> sortListByDate(List<ItemDetails> rxHistoryList) {
		if (rxHistoryList.size() > 0) {
			// Ascending by validityEndDate using that field's own compareTo.
			Collections.sort(rxHistoryList, new Comparator<ItemDetails>() {
				public int compare(ItemDetails object1, ItemDetails object2) {
					return object1.validityEndDate
							.compareTo(object2.validityEndDate);
				}
			});
		}
		return rxHistoryList;
	}

	@Override
	public int compare(ItemDetails object1, ItemDetails object2) {
		return 0;
	}

}
