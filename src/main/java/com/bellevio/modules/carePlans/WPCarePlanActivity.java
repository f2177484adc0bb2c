/*
 * Loads the signed-in patient's care plans and lists them. bindAdapter reads the date and name
 * extras, sets the header and queues a Volley request that has a retry policy. A successful
 * response is parsed by Gson into CarePlan objects and shown through WPCarePlanAdapter. An empty
 * response shows the no-data panel, and a failure also shows a toast. Tapping a row serializes
 * that CarePlan to JSON and opens the detail activity with it.
 */
package com.bellevio.modules.carePlans;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPBaseActivity;
import com.bellevio.modules.tasks.data.CarePlan;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

@SuppressLint("NewApi")
@EActivity(R.layout.activity_careplan)
public class WPCarePlanActivity extends WPBaseActivity {

	@Pref
	BelleVioPreferences_ preference;

	@ViewById(R.id.tv_pageHeader)
	TextView tv_pageHeader;
	
	@ViewById
	RelativeLayout rlNoDataMsg;

	@ViewById(R.id.lv_carePlanItems)
	ListView listViewCarePlanItems;

	@ViewById(R.id.imgv_back)
	ImageView imgv_back;

	@ViewById
	RelativeLayout rloPictureWrapper;

	WPCarePlanAdapter carePlanAdapter;
	private Context context;

	String date = "";
	private String name;

	/**
	 * Boxed Long, filled from the preferences user id rather than from an intent extra.
	 */
	private Long patientId;

	@AfterViews
	void bindAdapter() {
		context = getApplicationContext();
		Bundle bundle = getIntent().getExtras();
		// getString returns null for a missing key, so date and name may be null here, and
		// selectedDate then gets null.
		date = bundle.getString("date");
		patientId = Long.valueOf(preference.userId().get());
		name = bundle.getString("name");
		if (name != null && !name.isEmpty()) {
			tv_pageHeader.setText(name + "'s Care Plans");
		}
		loadCarePlansAsynchronously();
		configureActionBarComponent("Care Plans", "careplans");
		selectedDate = date;
	}

	private void loadCarePlansAsynchronously() {
		String URL = "https://backend.example/resources/carePlan?patientId="
				+ patientId;

		JsonArrayRequest request = new JsonArrayRequest(URL,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {

						// Stored in the field declared after renderCarePlans; a response that is
						// an empty array shows the no-data panel below.
						carePlansList = new Gson().fromJson(
								response.toString(),
								new TypeToken<List<CarePlan>>() {
								}.getType());
						rloPictureWrapper.setVisibility(View.GONE);						
						if (carePlansList == null || carePlansList.size() <= 0) {
							rlNoDataMsg.setVisibility(View.VISIBLE);
							return;
						}
						renderCarePlans(carePlansList);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the loader is hidden, the stack trace is printed and the
						// no-data panel is shown with a short message.
						rloPictureWrapper.setVisibility(View.GONE);
						rlNoDataMsg.setVisibility(View.VISIBLE);
						Toast.makeText(WPCarePlanActivity.this,
								"Unable to load care plans. Please try again later.",
								Toast.LENGTH_LONG).show();
						error.printStackTrace();
						System.out.println("ERROR");
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("auth-token", protocolPreferences.authToken().get());
				return headers;
			}
		};

		// Sets a 10,000 ms first timeout, 2 retries and a backoff multiplier of 2. Volley adds
		// timeout times multiplier after each attempt, so the three attempts wait 10 s, 30 s and
		// 90 s.
		request.setRetryPolicy(new DefaultRetryPolicy(10000,2,(float) 2));
		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(request);
	}

	/**
	 * The adapter gets the application context, and it builds each row view with that context.
	 */
	protected void renderCarePlans(List<CarePlan> carePlansList) {
		carePlanAdapter = new WPCarePlanAdapter(carePlansList,
				getApplicationContext());
		carePlanAdapter.parentActivity = this;
		listViewCarePlanItems.setAdapter(carePlanAdapter);
	}

	private List<CarePlan> carePlansList;

	/**
	 * AndroidAnnotations passes the adapter's getItem result for the tapped position, so the
	 * parameter is the CarePlan itself.
	 */
	@ItemClick(R.id.lv_carePlanItems)
	public void listItemClicked(CarePlan benefitPlan){
		Intent intent = new Intent(context, WPCarePlanDetailActivity_.class);
		// The plan is passed as a JSON string in the "carePlanJsonStr" extra, so the detail screen
		// must parse it back.
		String benefitPlanObj = WPUtil.getJSONString(benefitPlan);
		intent.putExtra("carePlanJsonStr",benefitPlanObj);
		startActivity(intent);
	}
	
}
