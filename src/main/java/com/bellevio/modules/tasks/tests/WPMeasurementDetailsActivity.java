/*
 * An Activity where the user records one reading for a measurement task and submits it. When the
 * views are ready, displayData reads the signed-in user id from preferences and the task details
 * from the intent extras, and sets the time picker and its label to the current time. It also
 * shows the meal-timing spinner when the test code matches the biomarkersShowOption resource. The
 * picker listener keeps hour, minute and the label in step. onClick parses the reading, wraps it
 * with the label text and any spinner choice in a TaskResponseObject, and sends it through
 * NetworkRequestAsyncTaskResponse under the key "MEASUREMENT".
 */
package com.bellevio.modules.tasks.tests;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bellevio.R;
import com.bellevio.WPConfig;
import com.bellevio.modules.tasks.data.TaskResponseObject;
import com.bellevio.rest.RestClient;
import com.bellevio.shared.NetworkRequestAsyncTaskResponse;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@SuppressLint("NewApi")
@EActivity(R.layout.activity_measurement_details)
public class WPMeasurementDetailsActivity extends Activity {

	@ViewById(R.id.headingsTextView)
	TextView headingsTextView;

	@ViewById(R.id.valueTextView)
	TextView valueTextView;

	@ViewById(R.id.time)
	TextView timeTextView;


	@ViewById(R.id.valueEditText)
	EditText valueEditText;

	@ViewById 
	Button addTestValue;

	@ViewById(R.id.timePicker)
	TimePicker timePicker;

	@ViewById
	ProgressBar progressBar;

	@ViewById(R.id.spinnerOptions)
	Spinner spinner;

	/**
	 * Filled by displayData from the intent extras. When the extra is "TODAY", date holds the
	 * current day instead.
	 */
	String unit,testName,testCode,timeNotation,taskType,date;
	long taskId,patientId;
	double value;
	int hour,minute;
	/**
	 * Set to true only when the test code matched the resource. onClick reads the spinner only in
	 * that case, so otherwise readingTimeActivity is sent as null.
	 */
	boolean isSpinnerVisible=false;

	@RestService
	RestClient restClient;

	@Pref
	BelleVioPreferences_ protocolPreferences;

	@AfterViews
	void displayData(){
		// Long.valueOf throws NumberFormatException for a null or non-numeric id, so a missing
		// user id fails here before any view is filled.
		String patientIdStr=protocolPreferences.userId().get(); 
		patientId=Long.valueOf(patientIdStr);
		Intent intent=getIntent();
		Bundle bundleData=intent.getExtras();
		headingsTextView.setText(bundleData.getString("name"));
		unit=bundleData.getString("units");
		// The label changes only when a unit is present. A unit of "kg" gives "Readings (kg)", and
		// with no unit the layout's text stays.
		if(unit != null && !unit.isEmpty())
			valueTextView.setText("Readings"+" "+"("+unit+")");
		testName=bundleData.getString("name");
		testCode=bundleData.getString("code");
		taskId=bundleData.getLong("taskId");
		taskType=bundleData.getString("taskType");
		date=bundleData.getString("date");
		// "TODAY" is matched case-insensitively and replaced by the current date. That date is
		// formatted as day-month-year with dashes in the member timezone, not the device zone.
		if(date !=null  && !date.isEmpty())
			if(date.equalsIgnoreCase("TODAY"))
			{
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
				sdf.setTimeZone(WPConfig.MEMBER_TIMEZONE);
				String tomorrowAsString = sdf.format(DateUtils.getCurrentDate());
				date=tomorrowAsString;
			}
		// Calendar.getInstance uses the device's default zone, so the initial time can differ from
		// the member-timezone date above.
		Calendar calendar = Calendar.getInstance();
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timeNotation=getTimeStamp(hour,minute);
		// pad makes each part two digits, and getTimeStamp picks the suffix. For hour 14 and
		// minute 5 the minutes show as "05" and the suffix is "PM". onClick sends this label text
		// as the reading time, so its format is what gets submitted.
		timeTextView.setText(pad(DateUtils.to12Hour(hour)) + ":" + pad(minute)+" "+timeNotation);
		// The resource holds either one code or comma-separated codes. Each code is compared
		// case-insensitively with testCode, and the first match shows the spinner.
		String biomarkersCodeForOptions=getResources().getString(R.string.biomarkersShowOption);
		if(biomarkersCodeForOptions.contains(",")){
			String []codes=biomarkersCodeForOptions.split(",");
			for(String code:codes){
				if(code.equalsIgnoreCase(testCode)){
					spinner.setVisibility(View.VISIBLE);
					showOptions(spinner);
					isSpinnerVisible=true;
					break;
				}
			}
		}else{
			if(biomarkersCodeForOptions.equalsIgnoreCase(testCode)){
				spinner.setVisibility(View.VISIBLE);
				showOptions(spinner);
				isSpinnerVisible=true;
			}
		}
		// onClick reads the time from timeTextView, not from the picker, so this listener must
		// refresh the label on every change.
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int selectedminute) {
				hour = hourOfDay;
				minute = selectedminute;
				timeNotation=getTimeStamp(hour,minute);
				timeTextView.setText(pad(DateUtils.to12Hour(hour)) + ":" + pad(minute)+" "+timeNotation);
				timePicker.setCurrentHour(hour);
				timePicker.setCurrentMinute(minute);

			}
		});
		WPUtil.setFocus(getBaseContext(), valueEditText,true);

	}

	/**
	 * Fills the spinner with a fixed list of nine meal-timing labels. The selected label is
	 * submitted as the reading's activity.
	 */
	public void showOptions(Spinner spinner)
	{
		List<String> list;

		list = new ArrayList<String>();
		String []options={"Out of Bed","Before Breakfast","After Breakfast","Before Lunch","After Lunch","Before Dinner","After Dinner","Before Snack","After Snack"};
		list.addAll(Arrays.asList(options));
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item, list);
		dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}
	@Click(R.id.addTestValue)
	void onClick(){
		String readingTime=timeTextView.getText().toString();
		String valueStr=valueEditText.getText().toString();
		// Text that is not a number sets value to 0, and the check below treats 0 as no reading. A
		// reading of exactly 0 is therefore rejected with the same error as a blank field.
		if(valueStr!=null && !valueStr.isEmpty())
			try{
				value=Double.valueOf(valueStr);
			}catch(NumberFormatException e){
				value=0;
			}
		if(value==0)	
			valueEditText.setError("Please enter the readings");
		else{
			String readingTimeActivity=null;
			if(isSpinnerVisible)
			{
				// The spinner's adapter was set by showOptions, so the selected item is one of its
				// labels.
				readingTimeActivity=spinner.getSelectedItem().toString();

			}
			WPUtil.closeKeyPad(getBaseContext(),getWindow(),getWindow().getDecorView().getRootView());
			// The status is always "Completed". The date passes through
			// DateUtils.getFormatConverted before it goes into the response.
			TaskResponseObject response=new TaskResponseObject(taskId,patientId,testCode, "Completed", value, taskType,readingTimeActivity,DateUtils.getFormatConverted(null,null,date),testName,readingTime,unit);
			ProgressDialog dialog=new ProgressDialog(getApplicationContext());
			@SuppressWarnings("unchecked")
			NetworkRequestAsyncTaskResponse asyncNetworkReq=new NetworkRequestAsyncTaskResponse(response,restClient,WPMeasurementDetailsActivity.this,true,date,progressBar,dialog);
			// The key is set before execute so the task can tell this submission apart from other
			// kinds.
			asyncNetworkReq.key="MEASUREMENT";
			asyncNetworkReq.execute("");
		}
	}

	/**
	 * Closes the screen and hides the soft keyboard.
	 */
	@Click(R.id.planBackLayout)
	void backButton(){
		finish();
		WPUtil.closeKeyPad(getBaseContext(),getWindow(),getWindow().getDecorView().getRootView());
	}

	/**
	 * Left-pads a single digit with zero: 7 becomes "07" and 12 stays "12".
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}
	/**
	 * Returns "AM" for hours 0–11 and "PM" for 12–23. For example, 0 gives "AM", 12 gives "PM" and
	 * 13 gives "PM". Only the returned string is used by callers.
	 */
	private String getTimeStamp(int hours,int minutes){
		String timeStamp;
		if(hours>12){
			timeStamp="PM";
			hours=hours-12;

		}else if(hours==0){
			timeStamp="AM";
			hours=hours+12;
		}else if(hours==12)
			timeStamp="PM";
		else
			timeStamp="AM";
		return timeStamp;
	}

}
