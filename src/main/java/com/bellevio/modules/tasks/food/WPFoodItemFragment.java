/*
 * Loads a group's food items from the backend, lists them through WPFoodAdapter and shows their
 * calorie and carbohydrate totals, then posts the whole list as a completed task response.
 * newInstance packs the task JSON and group code into the arguments; onCreateView parses them,
 * starts the fetch and binds the click handlers. foodItemsList is the shared state: the fetch
 * fills it, item views replace entries in it when an alternate is picked and call
 * ComputeNetEnergy, and the submit button serialises it at tap time.
 */
package com.bellevio.modules.tasks.food;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.modules.tasks.WPTaskActivity_;
import com.bellevio.modules.tasks.data.FoodItems;
import com.bellevio.shared.PostJsonArrayRequest;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WPFoodItemFragment extends Fragment {

	TextView tvFoodItems;
	/**
	 * Null until the fetch succeeds. Item views write picked alternates into this list, so the
	 * totals and the submitted body follow those picks.
	 */
	public List<FoodItems> foodItemsList;
	LinearLayout rl_pageHeader;
	ListView lvFoodItems;
	private TextView tvNetEnergy;
	Button btnSubmit;
	/**
	 * Public so item views can pass the task fields on to the details screen.
	 */
	public Long taskId, patientId;
	public String taskName, date;
	Context context;
	Activity baseActivity;
	ProgressDialog dialog = null;
	private String groupCode;
	/**
	 * Starts at 0 so the request URL still carries a value if the task JSON fails to parse before
	 * this key.
	 */
	private Long tenantId = 0L;
	private RelativeLayout rloLoaderWrapper;
	private SharedPreferences protocolPreferences;
	private JSONObject sourceTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		protocolPreferences = WPUtil.getSharedPreferences(getActivity());
		View v = inflater.inflate(R.layout.fragment_foodoptions, container,
				false);
		// The application context serves the adapter, Volley and activity launches, which is why
		// those launches add FLAG_ACTIVITY_NEW_TASK. The ProgressDialog takes the activity,
		// because a dialog needs an activity window.
		context = getActivity().getApplicationContext();
		baseActivity = getActivity();
		dialog = new ProgressDialog(getActivity());
		rl_pageHeader = (LinearLayout) v.findViewById(R.id.rl_pageHeader);
		lvFoodItems = (ListView) v.findViewById(R.id.listViewFood);
		tvFoodItems = (TextView) v.findViewById(R.id.tvFoodItems);
		tvNetEnergy = (TextView) v.findViewById(R.id.tvNetEnergy);
		btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
		rloLoaderWrapper = (RelativeLayout) v.findViewById(R.id.rloPictureWrapper);
		groupCode = getArguments().getString("groupCode");
		// A missing key throws at that key, and the keys after it are not read. For example, with
		// no "taskId" the fields taskId, tenantId (0), patientId, taskName and date all keep their
		// previous values.
		try {
			sourceTask = new JSONObject(getArguments().getString("sourceTask"));
			taskId = sourceTask.getLong("taskId");
			tenantId = sourceTask.getLong("tenantId");
			patientId = sourceTask.getLong("patientId");
			taskName = sourceTask.getString("taskName");
			date = sourceTask.getString("date");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		makeAsyncBinding();
		bindControls();
		return v;
	}

	void makeAsyncBinding() {
		// The group code and tenant id are joined into the query string as they are, without URL
		// encoding.
		String URL = "https://backend.example//resources/cases/task/food?"
				+ "groupCode=" + groupCode + "&include=true" + "&tenantId="
				+ tenantId;
		
		// Inside the anonymous listener, "this" is the listener, so the fragment is captured here
		// for the adapter.
		WPFoodItemFragment fragment = this;
		
		JsonArrayRequest req = new JsonArrayRequest(URL,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						try {
							foodItemsList = new ArrayList<FoodItems>();
							// Gson replaces the empty list made on the line above. An empty JSON
							// array yields an empty list, and the totals then show 0.0.
							foodItemsList = new Gson().fromJson(response.toString(),
									new TypeToken<List<FoodItems>>() {
									}.getType());

							WPFoodAdapter adapter = new WPFoodAdapter(context, fragment,
									foodItemsList);
							lvFoodItems.setClickable(true);
							lvFoodItems.setAdapter(adapter);

							// Runs after the adapter is set, so the header text matches the rows
							// just shown.
							ComputeNetEnergy();
							rloLoaderWrapper.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						rloLoaderWrapper.setVisibility(View.GONE);
					}
				}) {
			// The token is read from preferences when Volley sends the request, and an empty
			// string is sent if none is stored.
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("auth-token", protocolPreferences.getString("authToken", ""));
				return headers;
			}
		};
		// The helper is initialised before its queue is fetched.
		VolleyHelper.init(context);
		VolleyHelper.getRequestQueue().add(req);

	}

	/**
	 * Sums calorie and carbohydrates across foodItemsList and joins "name size unit + " for each
	 * item, so the list must already be loaded. For example, items of 120.0 Cal/10.0 Carbs and
	 * 80.0 Cal/20.0 Carbs show "200.0 Cal/ 30.0 Carbs".
	 */
	public void ComputeNetEnergy() {
		Double netCalory = 0.0;
		Double netCarbs = 0.0;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < foodItemsList.size(); i++) {
			FoodItems foodItem = foodItemsList.get(i);
			netCalory = netCalory + foodItem.calorie;
			netCarbs = netCarbs + foodItem.carbohydrates;
			sb.append(foodItem.name + " " + foodItem.servingSize + " " + foodItem.servingSizeUnit + " + ");

		}
		rl_pageHeader.setVisibility(View.VISIBLE);
		btnSubmit.setVisibility(View.VISIBLE);
		tvNetEnergy.setText(netCalory + " Cal" + "/ " + netCarbs + " Carbs");
		// drop the trailing "+ " separator
		if(sb.toString().length() > 2){
			tvFoodItems.setText(sb.toString().substring(0, sb.toString().length()-2));
		}
		else {
			tvFoodItems.setText(sb.toString());
		}
	}

	/**
	 * The task JSON travels as a string in the Bundle. onCreateView parses it back and expects the
	 * keys taskId, tenantId, patientId, taskName and date.
	 */
	public static Fragment newInstance(String text, String groupCode, JSONObject sourceTask) {
		WPFoodItemFragment f = new WPFoodItemFragment();
		Bundle b = new Bundle();
		b.putString("sourceTask", sourceTask.toString());
		b.putString("heading", text);
		b.putString("groupCode", groupCode);
		f.setArguments(b);
		return f;
	}

	void bindControls() {
		lvFoodItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter was built from this same list, so the row position indexes it
				// directly.
				FoodItems foodItems = foodItemsList.get(position);
				// Items whose id is 0 open nothing.
				if (foodItems.id != 0L) {
					Intent intent = new Intent(context,
							WPFoodDetailsActivity_.class);
					// The whole item goes along with its separate fields, so FoodItems must fit
					// one of the Intent's Serializable or Parcelable extra types.
					intent.putExtra("foodItem", foodItems);
					intent.putExtra("foodName", foodItems.name);
					intent.putExtra("servingSize", foodItems.servingSize);
					intent.putExtra("servingUnit", foodItems.servingSizeUnit);
					intent.putExtra("calorie", foodItems.calorie);
					intent.putExtra("code", foodItems.code);
					intent.putExtra("taskId", taskId);
					intent.putExtra("taskName", taskName);
					intent.putExtra("date", date);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The body is built when the button is tapped, so it includes alternates picked
				// after loading.
				JSONObject jsonBody = createJson(patientId, taskId, taskName,
						foodItemsList, date);
				String url = "https://backend.example//resources/cases/taskResponse/multipleFoodSubmit";
				// The dialog shows before the request is queued, and both the success and error
				// listeners dismiss it.
				dialog = ProgressDialog.show(baseActivity, "Please Wait",
						"Capturing Your Response....");

				PostJsonArrayRequest arrayRequest = new PostJsonArrayRequest(url, new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						System.out.println("SUCESS");
						Intent intent = new Intent(getActivity(), WPTaskActivity_.class);
						intent.putExtra("date", date);
						// Tells the task screen to reopen on its food panel as a return from this
						// flow.
						intent.putExtra("defaultPanelKey", "FOOD");
						intent.putExtra("isReturnFromActivity", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						dialog.dismiss();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("ERROR");
						dialog.dismiss();
						Toast.makeText(context, "Your response could not be saved. Please try again.",
								Toast.LENGTH_LONG).show();
					}

				}, jsonBody)
				{
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("auth-token", protocolPreferences.getString("authToken", ""));
                        return headers;
                    }
                };

				VolleyHelper.init(getActivity());
				VolleyHelper.getRequestQueue().add(arrayRequest);
			}
		});

	}

	/**
	 * Each item becomes an object with name, foodCode, servingSize, servingUnit and calories.
	 * These are wrapped with the task name and ids, status "Completed" and the date converted by
	 * DateUtils. On an exception, the trace is printed and whatever was built so far is returned.
	 */
	private JSONObject createJson(long patientId, long taskId,
			String taskName, List<FoodItems> foodItemsList,String responseTargetDate) {
		JSONObject foodItemsJsonObject = new JSONObject();
		try {

			JSONArray array = new JSONArray();
			// Iterates the fragment's foodItemsList field.
			for (FoodItems foodItems : this.foodItemsList) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", foodItems.name);
				jsonObject.put("foodCode", foodItems.foodCode);
				jsonObject.put("servingSize", foodItems.servingSize);
				jsonObject.put("servingUnit", foodItems.servingSizeUnit);
				jsonObject.put("calories", foodItems.calorie);
				array.put(jsonObject);
			}
			foodItemsJsonObject.put("name", taskName);
			foodItemsJsonObject.put("patientId", patientId);
			foodItemsJsonObject.put("taskId", taskId);
			foodItemsJsonObject.put("status", "Completed");
			foodItemsJsonObject.put("responseTargetDate", DateUtils.getFormatConverted(null, null, responseTargetDate));
			foodItemsJsonObject.put("foodItemDetails", array);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return foodItemsJsonObject;
	}
}
