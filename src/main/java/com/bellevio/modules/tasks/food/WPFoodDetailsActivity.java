/*
 * Screen where the user enters a number of servings for one food; the calorie total is
 * recalculated as they type, and Add sends the entry to the server. displayData reads the food's
 * calories and serving size from the Intent, derives calories per unit and fills the fields.
 * fillData recomputes calorie from the typed servings on every text change. addFood builds a
 * TaskResponseObject with status "Completed" and passes it to NetworkRequestAsyncTaskResponse
 * under the FOOD key. addFood relies on the servingSize and calorie values that fillData last
 * stored.
 */
package com.bellevio.modules.tasks.food;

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

@EActivity(R.layout.activity_fooddetail)
public class WPFoodDetailsActivity extends Activity {

	@ViewById
	TextView tvCalorieCount;
	@ViewById
	TextView tvPageHeading;
	@ViewById
	TextView tvUserInputLabel;
	@ViewById(R.id.progressBar)
	ProgressBar progressBar;

	double calorie;
	double calorieFromJson;
	double servingSize = 0;
	String servingUnit;
	String foodCode;
	String foodName;
	private double caloriesPerUnit;
	long patientId;
	long taskId;
	String taskName;
	String date;
	ProgressDialog dialog;

	@Pref
	BelleVioPreferences_ protocolPreferences;
	@RestService
	RestClient restClient;

	@ViewById
	Button btnAdd;
	@ViewById
	EditText etUserInput;

	@AfterViews
	void displayData() {
		// This dialog and the progress bar are handed to the network task in addFood.
		dialog = new ProgressDialog(getApplicationContext());

		String patientIdStr = protocolPreferences.userId().get();
		// The stored user id must be a numeric string; Long.valueOf throws NumberFormatException
		// for null or non-numeric text.
		patientId = Long.valueOf(patientIdStr);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		servingSize = bundle.getDouble("servingSize");
		calorieFromJson = bundle.getDouble("calorie");

		// Calories are normalised per unit, e.g. 200 calories for a serving size of 2 gives 100
		// per unit. A missing or zero serving size is treated as one unit carrying all the given
		// calories.
		if (servingSize > 0) {
			caloriesPerUnit = calorieFromJson / servingSize;
		} else {
			servingSize = 1;
			caloriesPerUnit = calorieFromJson;
		}
		tvCalorieCount.setText(getResources().getString(R.string.calorie) + " " + String.valueOf(calorieFromJson));
		// The field is pre-filled with the serving size as a double, e.g. "2.0", or "1.0" after
		// the fallback above.
		etUserInput.setText(String.valueOf(servingSize));
		tvPageHeading.setText(bundle.getString("foodName"));
		foodCode = bundle.getString("code");
		taskId = bundle.getLong("taskId");
		taskName = bundle.getString("taskName");
		date = bundle.getString("date");
		servingUnit = bundle.getString("servingUnit");
		foodName = bundle.getString("foodName");

		if (servingUnit != null && !servingUnit.isEmpty())
			tvUserInputLabel.setText(getResources().getString(R.string.numOfServing) + " (" + servingUnit + ")");

		WPUtil.setFocus(this.getBaseContext(), etUserInput, true);

	}

	@TextChange(R.id.etUserInput)
	@SuppressLint("NewApi")
	void fillData() {
		String servingSizeStr = etUserInput.getText().toString();
		servingSizeStr = servingSizeStr.trim();
		// The prompt text is compared as well, so a field still showing it counts as no input.
		if (servingSizeStr != null && !servingSizeStr.isEmpty()
				&& !servingSizeStr.equalsIgnoreCase("Please enter the servingSize")) {
			try {
				// The typed value is rounded to two decimals; unparseable text gives 0 servings
				// and therefore 0 calories.
				servingSize = WPUtil.roundTo2Decimals(Double.valueOf(servingSizeStr));
			} catch (NumberFormatException e) {
				servingSize = 0;
			}
		} else
			servingSize = 0;

		// With 100 calories per unit and "1.5" typed, calorie becomes 150.0 and is shown rounded
		// to two decimals.
		calorie = servingSize * caloriesPerUnit;
		tvCalorieCount.setText(getResources().getString(R.string.calorie) + " "
				+ String.valueOf(WPUtil.roundTo2Decimals(Double.valueOf(calorie))));
	}

	@Click(R.id.btnAdd)
	void addFood() {

		boolean isServingSizeEntered = false;
		
		if(etUserInput.getText() != null ){
			String etUserInputValue = etUserInput.getText().toString();
			// Rejects empty text and any text whose value is zero; in that case the error is shown
			// on the field.
			if( etUserInputValue != null && !etUserInputValue.isEmpty() && !etUserInputValue.equalsIgnoreCase("0") && servingSize != 0) {
				isServingSizeEntered = true;
			}
		}
		
		if(isServingSizeEntered) {
			WPUtil.closeKeyPad(this.getBaseContext(), getWindow(), getWindow().getDecorView().getRootView());

			// The record carries both the food's original calorie figure and the computed total,
			// along with the servings and unit. The date string is converted by DateUtils before
			// sending.
			TaskResponseObject response = new TaskResponseObject(patientId, taskId, taskName, foodCode, foodName,
					calorieFromJson, calorie, servingSize, servingUnit, DateUtils.getFormatConverted(null, null, date),
					"Completed");

			NetworkRequestAsyncTaskResponse asyncNetworkReq = new NetworkRequestAsyncTaskResponse(response, restClient, this, true, date, this.progressBar, this.dialog);
			// key is assigned before execute so it is already set when the task starts running.
			asyncNetworkReq.key = "FOOD";
			asyncNetworkReq.execute("");
		}
		else 
			etUserInput.setError("Please enter the number of Servings.");
	

		 
	}

	@Click(R.id.imgvBack)
	void backButton() {
		// finish only schedules the activity's destruction, so the window is still available for
		// closing the keypad afterwards.
		finish();
		WPUtil.closeKeyPad(this.getBaseContext(), getWindow(), getWindow().getDecorView().getRootView());
	}

}
