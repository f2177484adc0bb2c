/*
 * Lets the user log one exercise against a task. displayData reads the exercise values from the
 * intent extras and derives calories per minute or per set. It also picks a strength, yoga or
 * cardio mode and prefills the input with the recommended amount. Each text change parses the
 * input into recommendedValue and recomputes calorie. addExercise sends both in a
 * TaskResponseObject through NetworkRequestAsyncTaskResponse under the key "EXERCISE".
 */
package com.bellevio.modules.tasks.excercise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.tasks.data.TaskResponseObject;
import com.bellevio.rest.RestClient;
import com.bellevio.shared.NetworkRequestAsyncTaskResponse;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_excercisedetail)
public class WPExerciseDetailActivity extends Activity{
	@ViewById
	EditText etUserInput;
	@ViewById
	TextView tvCalorieCount;
	@ViewById
	Button btnAdd;
	@ViewById
	TextView tvPageHeading;
	@ViewById
	TextView tvUserInputLabel;
	@ViewById(R.id.progressBar)
	ProgressBar progressBar;
	@Pref
	BelleVioPreferences_ protocolPreferences;
	@RestService
	RestClient restClient;

	String exerciseName;
	String exerciseCode;
	double calorie;//final calories displayed on screen
	private double caloriesPerUnit; //calories burnt per minute, or per set when there is no time
	int numOfSets;
	int weightPerSet;
	int repPerSet;
	int time;
	int steps;
	String date;
	double calorieFromJson;
	long patientId;
	String taskName;
	public String exerciseType;
	long taskId;

	/**
	 * Starts as the recommended amount, then holds the last successfully parsed user input.
	 */
	int recommendedValue = 0;

	boolean isCardioExercise; //If time is available
	boolean isStrengthExercise; //If number of sets, weight per set, repetitions per set available
	boolean isYogaExercise = false; //If number of sets is available

	@AfterViews
	void displayData() {
		// Long.valueOf throws NumberFormatException if the stored user id is empty or not numeric.
		String userId = protocolPreferences.userId().get();
		patientId = Long.valueOf(userId);
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		exerciseName = bundle.getString("name");
		tvPageHeading.setText(bundle.getString("name"));
		exerciseType = bundle.getString("taskName");
		// Bundle.getInt yields 0 for missing keys, and a zero value removes that quantity from the
		// mode checks below.
		numOfSets = bundle.getInt("numOfSets");
		weightPerSet = bundle.getInt("weightPerSet");
		repPerSet =  bundle.getInt("repPerSet");
		time = bundle.getInt("time");
		steps =  bundle.getInt("steps");
		date = bundle.getString("date");		
		calorieFromJson = bundle.getDouble("calorie");

		// Calories per minute of the recommended time: 300 calories over 30 minutes gives 10. When
		// time is 0 the rate is per recommended set, and 0 only if there are no sets either.
		if (time > 0) {
			caloriesPerUnit = calorieFromJson/time;
		} else if (numOfSets > 0) {
			caloriesPerUnit = calorieFromJson/numOfSets;
		} else {
			caloriesPerUnit = 0;
		}
		
		//Strength
		if (numOfSets != 0 && weightPerSet != 0 && repPerSet != 0) {
			recommendedValue = numOfSets;
			
			tvUserInputLabel.setText("Number of Sets/Weight per Set("+weightPerSet+" )/Repetition per Set("+repPerSet+")");
			isStrengthExercise = true;
		}
		//Yoga
		else if (numOfSets != 0){
			recommendedValue = numOfSets;
			tvUserInputLabel.setText("Number of Sets");
			isYogaExercise = true;
		}
		//Cardio		
		else if (time != 0){ 
			recommendedValue = time;
			tvUserInputLabel.setText("Time (in minutes)");			
			isCardioExercise = true;
		}

		// The initial figure is the server's calorie value, unrounded.
		tvCalorieCount.setText(getResources().getString(R.string.calorie)+" "+String.valueOf(calorieFromJson));	

		etUserInput.setText(String.valueOf(recommendedValue));
		
		exerciseCode = bundle.getString("code");
		taskId = bundle.getLong("taskId");
		taskName = bundle.getString("taskName");
		
		WPUtil.setFocus(getBaseContext(), etUserInput, true);
	}

	@SuppressLint("NewApi")
	@TextChange(R.id.etUserInput)
	void computetByNumOfSetsData(){ 

		try {
			// Integer.valueOf throws on non-digits or values outside int range, such as
			// "99999999999"; the catch writes back the last valid value, which fires this handler
			// again with parseable text.
			String userInputVlaue = etUserInput.getText().toString();
			userInputVlaue = userInputVlaue.trim();
			if (userInputVlaue != null && !userInputVlaue.isEmpty()) {						
				recommendedValue = Integer.valueOf(userInputVlaue);
			} else {
				// Empty input counts as 0, so the calories shown become 0.
				recommendedValue = 0;
			}
		} catch (Exception e) {
			etUserInput.setText(String.valueOf(recommendedValue));
		}

		// Calories are the input multiplied by the per-unit rate, shown rounded to 2 decimals.
		calorie = recommendedValue*caloriesPerUnit;
		// With caloriesPerUnit 10 and input 25 this shows 250.0.
		tvCalorieCount.setText(getResources().getString(R.string.calorie)+" "+String.valueOf(WPUtil.roundTo2Decimals(calorie)));
	}

	@Click(R.id.btnAdd)
	void addExercise() {
		// check if any inputs have been entered
		boolean isResponseEntered = false;
		
		if (etUserInput != null) {
			String tvUserInputLabel = etUserInput.getText().toString();

			// Empty text or exactly "0" counts as nothing entered.
			if (!tvUserInputLabel.isEmpty() && !tvUserInputLabel.equalsIgnoreCase("0")) {
				isResponseEntered = true;
			}
		}	
		
		if (isResponseEntered) {
			WPUtil.closeKeyPad(getBaseContext(), getWindow(), getWindow().getDecorView().getRootView());
			
			ProgressDialog progressDialog = new ProgressDialog(getApplicationContext());
			
			TaskResponseObject request = null;
			
			// Without sets, the entered amount goes in the last argument; otherwise it goes in the
			// one before, and the other slot gets 0.0.
			if (numOfSets == 0) {
				request = new TaskResponseObject(patientId, taskId, taskName, exerciseCode, exerciseName,
						calorieFromJson,calorie, DateUtils.getFormatConverted(null,  null, date),
						"Completed", weightPerSet, repPerSet, 0.0, recommendedValue);
			} else {
				request = new TaskResponseObject(patientId, taskId, taskName, exerciseCode, exerciseName,
						calorieFromJson, calorie, DateUtils.getFormatConverted(null,  null,date),
						"Completed", weightPerSet, repPerSet, recommendedValue, 0.0);
			}		

			NetworkRequestAsyncTaskResponse asyncNetworkReq = new NetworkRequestAsyncTaskResponse
					(request, restClient, this, true, date, progressBar, progressDialog);
			// The key must be set before execute, which starts the task.
			asyncNetworkReq.key = "EXERCISE";
			asyncNetworkReq.execute(new String[] {""});
			
		} else {
			// The error text depends on the mode; with no mode set, no error is shown.
			if (isCardioExercise) {
				etUserInput.setError("Please enter the time");
			}
			else if (isStrengthExercise) {
				etUserInput.setError("Please enter the number of sets");
			}
			else if (isYogaExercise) {
				etUserInput.setError("Please enter the number of sets");			
			}
		}
	}

	@Click(R.id.btnBack)
	void backButton(){
		// finish only schedules the activity's end, so the window is still available for closing
		// the keypad.
		this.finish();		
		WPUtil.closeKeyPad(getBaseContext(), getWindow(), getWindow().getDecorView().getRootView());
	}	
}
