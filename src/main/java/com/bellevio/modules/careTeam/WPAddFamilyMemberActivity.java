package com.bellevio.modules.careTeam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bellevio.R;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a member to the logged-in user's family: name, relation, gender, date of birth, mobile and
 * email are posted to the family members resource. Opened from the care team's Family tab, the
 * profile's Family tab (extra date) and the family member picker (extra originActivity).
 */
@EActivity(R.layout.activity_add_family_member)
public class WPAddFamilyMemberActivity extends Activity {

	@ViewById
	EditText nameEditText, dobEditText, mobileEditText, emailEditText;
	@ViewById
	Spinner relationSpinner;
	@ViewById
	RadioButton radioMale, radioFemale;
	@ViewById
	Button saveButton;
	@ViewById
	LinearLayout lo_detailsWrapper;
	@ViewById
	RelativeLayout rloPictureWrapper;
	@Pref
	BelleVioPreferences_ preferences;

	String date;
	String authToken;
	String familyId;
	/**
	 * Set only by the family member picker; then saving returns to the picker's screen.
	 */
	private String originActivity = null;

	/**
	 * Relations offered for a new member; "Self" is the logged-in user and is never added here.
	 */
	private List<String> relationList = Arrays.asList("Spouse", "Child", "Parent", "Sibling", "Friend");

	/**
	 * The chosen date of birth; null until the member picks one.
	 */
	private Calendar dobCalendar;

	@AfterViews
	void renderPage() {
		authToken = preferences.authToken().get();
		familyId = preferences.familyId().get();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			date = bundle.getString("date");
			originActivity = bundle.getString("originActivity");
		}

		ArrayAdapter<String> relationAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, relationList);
		relationAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		relationSpinner.setAdapter(relationAdapter);
	}

	/**
	 * Opens a date picker on the chosen date, or on today; the field shows the date as
	 * "MMM dd, yyyy".
	 */
	@Click(R.id.dobEditText)
	void selectDateOfBirth() {
		Calendar shown = dobCalendar != null ? dobCalendar : Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				showDate(year, monthOfYear, dayOfMonth);
			}
		}, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * month counts from 0, as in DatePicker.
	 */
	@SuppressLint("SimpleDateFormat")
	void showDate(int year, int month, int day) {
		dobCalendar = Calendar.getInstance();
		dobCalendar.clear();
		dobCalendar.set(year, month, day);
		dobEditText.setText(new SimpleDateFormat("MMM dd, yyyy").format(dobCalendar.getTime()));
		dobEditText.setError(null);
	}

	/**
	 * Stops at the first invalid field, so only that field shows an error. Mobile and email are
	 * optional.
	 */
	private boolean validateDetails() {
		if (nameEditText.getText().toString().trim().length() <= 0) {
			nameEditText.setError("Name should not be empty.");
			return false;
		} else if (!(radioMale.isChecked() || radioFemale.isChecked())) {
			radioMale.setError("Gender should be selected.");
			return false;
		} else if (dobCalendar == null) {
			dobEditText.setError("Please select the date of birth.");
			return false;
		}
		return true;
	}

	/**
	 * The member as the server keeps it: familyRelation, gender "Male"/"Female", dob as
	 * "MM/dd/yyyy" and the family id of the logged-in user.
	 */
	@SuppressLint("SimpleDateFormat")
	JSONObject buildMemberJson() throws JSONException {
		JSONObject member = new JSONObject();
		member.put("name", nameEditText.getText().toString().trim());
		member.put("familyRelation", relationSpinner.getSelectedItem().toString());
		member.put("gender", radioMale.isChecked() ? "Male" : "Female");
		member.put("dob", new SimpleDateFormat("MM/dd/yyyy").format(dobCalendar.getTime()));
		if (mobileEditText.getText().length() > 0)
			member.put("mobilePhone", mobileEditText.getText().toString().trim());
		if (emailEditText.getText().length() > 0)
			member.put("email", emailEditText.getText().toString().trim());
		member.put("familyId", familyId);
		return member;
	}

	/**
	 * The form is hidden behind the loader until the answer arrives; an error brings it back.
	 */
	@Click(R.id.saveButton)
	void saveFamilyMember() {
		if (!validateDetails()) {
			return;
		}

		JSONObject memberJson;
		try {
			memberJson = buildMemberJson();
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		rloPictureWrapper.setVisibility(View.VISIBLE);
		lo_detailsWrapper.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);

		String URL = "https://api.example//resources/user/family/members";
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL, memberJson,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						memberAdded();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						error.printStackTrace();
						rloPictureWrapper.setVisibility(View.GONE);
						lo_detailsWrapper.setVisibility(View.VISIBLE);
						saveButton.setVisibility(View.VISIBLE);
						WPUtil.showToast(getApplicationContext(), "Error occurred. Try later.");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("auth-token", authToken);
				return headers;
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));
		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(request);
	}

	/**
	 * Goes back: to the picker's screen when it opened this one, otherwise to the care team's
	 * Family tab.
	 */
	void memberAdded() {
		WPUtil.showToast(getApplicationContext(), "Family member added successfully.");

		if (originActivity == null) {
			Intent intent = new Intent(getApplicationContext(), WPCareTeamActivity_.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("originActivity", "addMember");
			intent.putExtra("date", date);
			startActivity(intent);
		}
		finish();
	}

	@Click(R.id.ivBackImage)
	void clickBack() {
		finish();
	}
}
