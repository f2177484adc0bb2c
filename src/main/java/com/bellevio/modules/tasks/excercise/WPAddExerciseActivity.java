/*
 * Shows the exercises recommended for one task and opens the detail screen for the one picked.
 * bind reads the task and date extras, sets the heading, starts an asynchronous Volley request and
 * installs the row click listener. The JSON response is parsed with Gson and flattened by
 * getExerciseDetailList into two parallel sequences: the adapter's rows and
 * pseudoExerciseDetailList. The click handler looks rows up in that list by position, so both must
 * be filled in the same order. The back button starts the task screen again rather than finishing.
 */
package com.bellevio.modules.tasks.excercise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.modules.tasks.WPTaskActivity_;
import com.bellevio.modules.tasks.data.Exercise;
import com.bellevio.modules.tasks.data.ExerciseDetail;
import com.bellevio.rest.RestClient;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

/**
 * AndroidAnnotations generates a WPAddExerciseActivity_ subclass that injects the annotated
 * fields, which is why intents here target underscore classes.
 */
@EActivity(R.layout.activity_addexcercise)
public class WPAddExerciseActivity extends Activity{
	@ViewById(R.id.listViewExercise)
	ListView listViewExcercise;
	@ViewById(R.id.heading)
	TextView textViewHeading;
	@ViewById(R.id.rloPictureWrapper)
	RelativeLayout rloLoaderWrapper;
	@Pref
	public BelleVioPreferences_ protocolPreferences;
	@RestService
	RestClient restClient;
	/**
	 * Holds the same rows the adapter shows, in the same order: headers with id 0 and copies of
	 * each option. It stays empty until a response is parsed.
	 */
	List<ExerciseDetail> pseudoExerciseDetailList = new ArrayList<ExerciseDetail>();
	List<Exercise> exerciseList = new ArrayList<Exercise>();
	private Long tenantId = 0L;
	public String date;

	public String taskName;
	public long taskId;
	/**
	 * Runs after the annotated views are injected, so the heading and list view are non-null here.
	 */
	@AfterViews
	void bind(){	
		// Requires the starting intent to carry extras; Bundle.getLong yields 0 for a missing
		// taskId or tenantId.
		Bundle bundle = getIntent().getExtras();
		taskName=bundle.getString("taskName");
		textViewHeading.setText("Recommendation for "+taskName);		
		taskId =bundle.getLong("taskId");
		tenantId = bundle.getLong("tenantId");
		date = bundle.getString("date");
		// The URL is built from taskId and tenantId, so they must be read before this call. The
		// call only queues the request and returns at once.
		makeAsyncBinding();

		listViewExcercise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// position indexes this list directly because it was filled in step with the
				// adapter's rows.
				ExerciseDetail exerciseDetail = pseudoExerciseDetailList.get(position);

				// Header rows carry id 0, so tapping a header does nothing.
				if (exerciseDetail.id != 0L)
				{
					Intent intent = new Intent(getApplicationContext(), WPExerciseDetailActivity_.class);
					intent.putExtra("name", pseudoExerciseDetailList.get(position).name);
					intent.putExtra("calorie", pseudoExerciseDetailList.get(position).caloriesBurnt);
					intent.putExtra("numOfSets", pseudoExerciseDetailList.get(position).sets);
					intent.putExtra("time", pseudoExerciseDetailList.get(position).time);
					intent.putExtra("weightPerSet", pseudoExerciseDetailList.get(position).weightPerSet);
					intent.putExtra("repPerSet", pseudoExerciseDetailList.get(position).repPerSet);	
					intent.putExtra("steps", pseudoExerciseDetailList.get(position).steps);	
					intent.putExtra("taskId", taskId);		
					intent.putExtra("tenantId", tenantId);
					intent.putExtra("taskName", taskName);
					intent.putExtra("code", pseudoExerciseDetailList.get(position).code);
					intent.putExtra("date", date);
					startActivity(intent); 
				} 
			}
		});		
	}

	void makeAsyncBinding()
	{
		// The query carries both ids, for example taskId 12 and tenantId 3 give
		// "?taskId=12&tenantId=3".
		String URL = "https://wpbackend.example//resources/cases/task/exercise?taskId="+taskId+"&tenantId="+tenantId;		
		// Volley calls both listeners on the main thread, so they can update views directly.
		JsonArrayRequest req = new JsonArrayRequest(URL,new Response.Listener<JSONArray>() { 
			@Override
			public void onResponse(JSONArray response) { 
				try {
					exerciseList = new ArrayList<Exercise>();
					Gson gson = new Gson(); 
					// The anonymous TypeToken keeps the generic element type, so Gson builds
					// Exercise objects rather than generic maps.
					exerciseList = gson.fromJson(response.toString(), new TypeToken<List<Exercise>>(){}.getType());
					// Each response gets a fresh adapter, which getExerciseDetailList fills before
					// it is attached to the list.
					WPExerciseAdapater excerciseAdapater = new WPExerciseAdapater(getApplicationContext());
					pseudoExerciseDetailList = getExerciseDetailList(exerciseList, excerciseAdapater);
					listViewExcercise.setAdapter(excerciseAdapater);
					
					// The loader is hidden here after a successful parse, and by the error
					// listener on failure.
					rloLoaderWrapper.setVisibility(View.GONE);
					
				} catch (Exception e) {
					e.printStackTrace(); 
				}
			}
		},
		new Response.ErrorListener() { 
			@Override 
			public void onErrorResponse(VolleyError error) { 
				System.out.println("ERROR");
				rloLoaderWrapper.setVisibility(View.GONE);
				Toast.makeText(WPAddExerciseActivity.this, "Could not load exercises", Toast.LENGTH_SHORT).show();                } 
		}) {
			// Volley asks for headers each time it performs the request, so the auth token is read
			// from preferences at send time.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {                    
				HashMap<String, String> headers = new HashMap<String, String>();                    
				headers.put("auth-token", protocolPreferences.authToken().get());                    
				return headers;                
			}
		};        

		VolleyHelper.init(getBaseContext());		
		VolleyHelper.getRequestQueue().add(req);
	}

	@Click(R.id.btnBack)
	void backButton(){
		// Passes the current date back with isReturnFromActivity set to true.
		Intent in=new Intent(getApplicationContext(), WPTaskActivity_.class);
		in.putExtra("date", date);
		in.putExtra("isReturnFromActivity", true);
		startActivity(in); 
	}

	/**
	 * Flattens the groups into display rows. Each Exercise adds a header row with its name and id
	 * 0, then a copy of each option, to both the adapter and the returned list. Two exercises with
	 * 2 and 1 options give H,O,O,H,O, with separators at positions 0 and 3. If an exception stops
	 * the loop, both sequences still match up to that point. An empty input returns an empty list.
	 */
	private List<ExerciseDetail> getExerciseDetailList(List<Exercise> exerciseList, WPExerciseAdapater adapater) {
		List<ExerciseDetail> exerciseDetailList = null;

		try {
			exerciseDetailList = new ArrayList<ExerciseDetail>();
			boolean readingHeading = false;


			for (Exercise exercise : exerciseList) {

				// readingHeading is false at the start of every pass, so both blocks run once for
				// each Exercise.
				if (readingHeading == false) // header
				{
					ExerciseDetail tempHeader = new ExerciseDetail();
					tempHeader.name = exercise.name;
					tempHeader.id = 0L;
					readingHeading = true;
					adapater.addSeperator(tempHeader);

					exerciseDetailList.add(tempHeader);
				}

				if (readingHeading == true) {
					for (ExerciseDetail exerciseDetail : exercise.options) {
						// Only the fields listed below are carried into the copy.
						ExerciseDetail tempExercise = new ExerciseDetail();						
						tempExercise.id = exerciseDetail.id;
						tempExercise.name = exerciseDetail.name;
						tempExercise.caloriesBurnt = exerciseDetail.caloriesBurnt;
						tempExercise.sets = exerciseDetail.sets;
						tempExercise.code = exerciseDetail.code;
						tempExercise.weightPerSet = exerciseDetail.weightPerSet;
						tempExercise.repPerSet = exerciseDetail.repPerSet;
						tempExercise.time = exerciseDetail.time;
						tempExercise.steps = exerciseDetail.steps;
						tempExercise.imageName = exerciseDetail.imageName;

						adapater.addItem(tempExercise);
						exerciseDetailList.add(tempExercise);
					}
					readingHeading = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return exerciseDetailList;
	}

}
