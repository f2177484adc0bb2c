/*
 * Lists the goals of one care plan. After the views are bound, it reads the plan id and plan JSON
 * from the intent and fetches the goal array for that id using the stored auth token. It parses
 * the array with Gson and hands a non-empty list to WPCarePlanGoalsAdapter for the list view. When
 * the request finishes, successfully or not, the progress bar is hidden and the top section shown.
 * The popup menu is rebuilt on each open to offer overview, appointments, journey and care team;
 * each opens its screen with the plan serialized back to JSON.
 */
package com.bellevio.modules.carePlans;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.model.Goal;
import com.bellevio.modules.appointments.WPAppointmentsActivity_;
import com.bellevio.modules.careTeam.WPCareTeamActivity_;
import com.bellevio.modules.tasks.data.CarePlan;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

@EActivity(R.layout.activity_careplan_goals)	
public class WPCarePlanGoalsActivity extends Activity implements PopupMenu.OnMenuItemClickListener {

	/**
	 * Raw plan JSON from the intent, kept alongside its parsed form in carePlan.
	 */
	private String careplanObj;
	private List<Goal> goalList;
	String authToken;
	private Long patientId;
	/**
	 * Set only when the intent carries an "id" extra. It supplies the carePlanId query parameter
	 * of the goals request.
	 */
	private Long carePlanId;
	String date ;
	@Pref BelleVioPreferences_ preferences_;
	WPCarePlanGoalsAdapter carePlanGoalAdapter;
	private CarePlan carePlan;
	@ViewById(R.id.contextMenu) ImageView btnContextMenu;
	@ViewById ProgressBar pbLoadingPage;
	@ViewById ListView goalListView;
	@ViewById RelativeLayout rloPictureWrapper;
	@ViewById LinearLayout loTopSection;

	@AfterViews
	void renderPage() {

		authToken =	preferences_.authToken().get();
		patientId = Long.valueOf(preferences_.userId().get());
		Bundle bundle = this.getIntent().getExtras();
		// The key's presence is checked with get because Bundle.getLong returns 0 for a missing
		// key.
		if(bundle.get("id") != null) {
			this.carePlanId = bundle.getLong("id");

		}

		if(bundle.get("carePlanJsonStr") != null) {
			careplanObj = bundle.getString("carePlanJsonStr");
			// carePlan stays null when the extra is absent, and every navigation method reads
			// carePlan.id.
			carePlan = new Gson().fromJson(careplanObj, CarePlan.class);
		}

		String url = "https://careservice.example/resources/carePlan/goal?carePlanId="+carePlanId;

		// The url-only JsonArrayRequest constructor issues a GET. The array is turned back into
		// text so Gson can build a List<Goal>, with TypeToken keeping the element type.
		JsonArrayRequest request = new  JsonArrayRequest(url,new Response.Listener<JSONArray>(){

			@Override 
			public void onResponse(JSONArray response) { 
				Type listType = new TypeToken<List<Goal>>(){}.getType();
				Gson gson = new Gson();
				goalList = gson.fromJson(response.toString(), listType);
				pbLoadingPage.setVisibility(View.GONE); 
				loTopSection.setVisibility(View.VISIBLE); 

				// An empty or null list leaves the list view without an adapter; only a console
				// message is printed.
				if(goalList != null && goalList.size() > 0  ){
					renderGoalPlans(goalList);
				}else{
					System.out.println("Goal List Empty*************");
				}

			}
		}, new  Response.ErrorListener() {
			// On error the progress bar is hidden, the top section shown and a message displayed.
			@Override public void onErrorResponse(VolleyError error) {
				error.printStackTrace(); 
				System.out.println("ERROR");
				pbLoadingPage.setVisibility(View.GONE);
				loTopSection.setVisibility(View.VISIBLE);
				Toast.makeText(WPCarePlanGoalsActivity.this, "Unable to load goals", Toast.LENGTH_SHORT).show();
			}
		})
		{ @Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("auth-token",preferences_.authToken().get());            
				return headers;
			}
		};
		// Same policy as the detail screen: 10000 ms initial timeout, 2 retries, multiplier 2,
		// giving waits of 10 s, 30 s and 90 s.
		request.setRetryPolicy(new DefaultRetryPolicy(
				10000,
				2,
				2));
		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(request);

	}	

	

	protected void renderGoalPlans(List<Goal> goalList) {

		// A new adapter is built for each list. parentActivity is set to this activity before the
		// adapter is attached.
		carePlanGoalAdapter = new WPCarePlanGoalsAdapter(goalList,this);
		carePlanGoalAdapter.parentActivity = this;
		goalListView.setAdapter(carePlanGoalAdapter);
	}

	@Click (R.id.contextMenu)
	public void optionMenuClicked(){
		showPopup();
	}	
	
	private void showPopup() {
    	PopupMenu popup = new PopupMenu(this, btnContextMenu);
    	popup.setOnMenuItemClickListener(this);
    	MenuInflater inflater = popup.getMenuInflater();
    	inflater.inflate(R.menu.careplan_options, popup.getMenu());
    	// The four link items are removed from the inflated menu. Goals is not added back, so the
    	// menu has no entry for this screen.
    	popup.getMenu().removeItem(R.id.appointments);
    	popup.getMenu().removeItem(R.id.goals);
    	popup.getMenu().removeItem(R.id.journey);
    	popup.getMenu().removeItem(R.id.careteam);
    	// All four items are added with order 0, so they appear in the order they are added.
    	popup.getMenu().add(0, R.id.overview, 0, "Overview");
    	popup.getMenu().add(0, R.id.appointments, 0, "Appointments");
    	popup.getMenu().add(0, R.id.journey, 0, "Journey");
    	popup.getMenu().add(0, R.id.careteam, 0, "Care Team");
    	popup.show();
    } 
    
    @Override
	public boolean onMenuItemClick(MenuItem item) {
    	// Unmatched ids are ignored, but the click is still reported as handled.
    	switch (item.getItemId()) {
    	case R.id.overview:
    		openCarePlanDetails();
			break;
    	case R.id.journey:
    		openJourney();
			break;
    	case R.id.appointments:
    		openAppointments();
			break;
    	case R.id.careteam:
    		openCareTeam();
			break;
    	default:
			break;
    	}

    	return true;
	}
    
    public void openJourney(){
    	Intent intent = new Intent(getApplicationContext(),WPCarePlanJourneyActivity_.class);
    	intent.putExtra("id",carePlan.id);
    	String benefitPlanObj = WPUtil.getJSONString(carePlan);
		intent.putExtra("carePlanJsonStr", benefitPlanObj);
    	startActivity(intent); 
    }
    public void openCareTeam(){
    	Intent intent = new Intent(getApplicationContext(),WPCareTeamActivity_.class);
    	intent.putExtra("carePlanId",carePlan.id);
    	intent.putExtra("originActivity","Careplans");
    
    	String benefitPlanObj = WPUtil.getJSONString(carePlan);
		intent.putExtra("carePlanJsonStr", benefitPlanObj);
    	startActivity(intent);
    }
    public void openAppointments(){
    	Intent intent = new Intent(getApplicationContext(),WPAppointmentsActivity_.class);
    	intent.putExtra("carePlanId",carePlan.id);
    	intent.putExtra("originActivity","Careplans");
    
    	String benefitPlanObj = WPUtil.getJSONString(carePlan);
		intent.putExtra("carePlanJsonStr", benefitPlanObj);
    	startActivity(intent);
    }
	private void openCarePlanDetails() {
		// Only the plan JSON is sent. The detail screen parses it and fetches the full plan by its
		// id.
		Intent intent = new Intent(getApplicationContext(),WPCarePlanDetailActivity_.class);
		String benefitPlanObj = WPUtil.getJSONString(carePlan);
		intent.putExtra("carePlanJsonStr", benefitPlanObj);
		startActivity(intent); 
	}
	@Click (2131492976)
	void clickBack(){
		finish();
	}
}
