/*
 * Shows a patient's open care-gap reminders as a tappable list. After view injection, bindAdapter
 * reads the intent extras (date, patient id, name, referrer), sets the header and starts a Volley
 * request. The request's callbacks turn the JSON array into Reminder objects with Gson and hand
 * them to WPReminderAdapter, or show the no-data panel instead. Tapping a row opens service
 * details for that row's serviceId. The back button either closes the screen or reopens home with
 * the saved date.
 */
package com.bellevio.modules.careGaps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.bellevio.modules.home.WPHomeActivity_;
import com.bellevio.modules.services.WPServiceDetailsActivity_;
import com.bellevio.modules.tasks.data.Reminder;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

/**
 * The activity is also the list's item click listener, and bindAdapter registers it once the views
 * are injected.
 */
@SuppressLint("NewApi")
@EActivity(R.layout.activity_reminders)
public class WPRemindersActivity extends WPBaseActivity implements
		AdapterView.OnItemClickListener {

	@Pref
	BelleVioPreferences_ preference;

	@ViewById
	RelativeLayout rloPictureWrapper;

	@ViewById
	RelativeLayout rlNoDataMsg;

	@ViewById
	ProgressBar pbLoadingImage;

	@ViewById(R.id.tv_pageHeader)
	TextView tv_pageHeader;

	@ViewById(R.id.lv_reminderItems)
	ListView listViewReminderItems;

	@ViewById(R.id.imgv_back)
	ImageView imgv_back;

	WPReminderAdapter wpReminderAdapter;

	/**
	 * Starts as an empty string, so if no "date" extra is given, an empty string rather than null
	 * goes to selectedDate and back to the home screen.
	 */
	String date = "";

	private List<Reminder> remindersList;

	private Context context;
	private long patientId;

	private String name;
	private String referrer;

	/**
	 * Runs after the annotated views are injected, so the header and list can be used here; it
	 * expects the launching intent to carry an extras bundle.
	 */
	@AfterViews
	void bindAdapter() {
		context = getApplicationContext();
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("date")) {
			date = bundle.getString("date");
		}
		if (bundle.containsKey("patientId")) {
			patientId = bundle.getLong("patientId");
		} else {
			// With no "patientId" extra, the reminders belong to the user id kept in preferences.
			patientId = Long.valueOf(protocolPreferences.userId().get());
		}

		if (bundle.containsKey("name")) {
			name = bundle.getString("name");
		}
		if (bundle.containsKey("referrer")) {
			referrer = bundle.getString("referrer");
		}

		// Only a non-empty name replaces the header text; otherwise the layout's own text stays.
		if (name != null && !name.isEmpty()) {
			tv_pageHeader.setText(name + "'s Reminders");
		}

		// The load is asynchronous, so the action bar and click listener below are set up before
		// any response arrives.
		loadRemindersAsynchronously();
		configureActionBarComponent("Reminders", "reminders");
		selectedDate = date;

		listViewReminderItems.setOnItemClickListener(this);

	}

	private void loadRemindersAsynchronously() {
		String URL = "https://backend.example/resources/caregap/activeNonCompliant?patientId="
				+ patientId;

		JsonArrayRequest request = new JsonArrayRequest(URL,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {

						// Gson maps the JSON array onto a list of Reminder; an empty array gives
						// an empty list, which the check below sends to the no-data panel.
						remindersList = new Gson().fromJson(
								response.toString(),
								new TypeToken<List<Reminder>>() {
								}.getType());
						// The loader is hidden before the branch so that it goes away whether or
						// not there are reminders.
						rloPictureWrapper.setVisibility(View.GONE);
						if (remindersList == null || remindersList.size() <= 0) {
							rlNoDataMsg.setVisibility(View.VISIBLE);
							return;
						}
						renderReminders(remindersList);

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the loader is hidden and the no-data panel is shown. No
						// adapter is set.
						rloPictureWrapper.setVisibility(View.GONE);
						rlNoDataMsg.setVisibility(View.VISIBLE);
						System.out.println("ERROR");
					}
				}) {

			// Volley asks for headers when it sends the request, so every load carries the token
			// currently stored in preferences.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("auth-token", protocolPreferences.authToken().get());
				return headers;
			}
		};

		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(request);
	}

	/**
	 * A new adapter is built on each call, and it is given this activity as its parent.
	 */
	void renderReminders(List<Reminder> reminderList) {
		wpReminderAdapter = new WPReminderAdapter(reminderList, this);
		wpReminderAdapter.parentActivity = this;
		listViewReminderItems.setAdapter(wpReminderAdapter);
	}

	@Click(R.id.imgv_back)
	void goBack() {
		// A referrer of "CT", in any letter case, just closes this screen; any other or missing
		// referrer starts the home activity with the date and the isReturnFromActivity flag.
		if (referrer != null && referrer.equalsIgnoreCase("CT")) {
			this.finish();
		} else {
			Intent intent = new Intent(getApplicationContext(),
					WPHomeActivity_.class);
			intent.putExtra("date", date);
			intent.putExtra("isReturnFromActivity", true);
			startActivity(intent);
		}
	}

	/**
	 * Sorts the list in place by ascending dueDate through its compareTo and returns the same
	 * list; every element needs a non-null dueDate, and an empty list comes back untouched.
	 */
	private List<Reminder> sortListByDate(List<Reminder> rxHistoryList) {
		if (rxHistoryList.size() > 0) {
			Collections.sort(rxHistoryList, new Comparator<Reminder>() {

				@Override
				public int compare(Reminder object1, Reminder object2) {
					return object1.dueDate.compareTo(object2.dueDate);
				}
			});
		}
		return rxHistoryList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked row is cast to WPReminderItemView, so the adapter must supply rows of that
		// type; the row's serviceId becomes the "id" extra.
		WPReminderItemView reminderItemView = (WPReminderItemView) view;

		Intent intent = new Intent(context, WPServiceDetailsActivity_.class);
		intent.putExtra("id", reminderItemView.serviceId);
		intent.putExtra("originActivity", "reminders");
		startActivity(intent);

	}
}
