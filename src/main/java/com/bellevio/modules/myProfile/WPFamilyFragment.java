/*
 * Shows the signed-in user's family members, fetched from a remote endpoint. After the views are
 * injected, renderPage reads the auth token, user id and family id from preferences, starts the
 * request in getFamilyDetails and wires the plus icon to open the add-member screen. Both the
 * success and error callbacks hide the picture wrapper and pass the shared familyMemberList field
 * to renderFamilyUI, which shows either the list or the no-members message. On error that field
 * keeps whatever an earlier response stored, or null if there was none.
 */
package com.bellevio.modules.myProfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.modules.careTeam.WPAddFamilyMemberActivity_;
import com.bellevio.modules.careTeam.WPCareTeamAdapter;
import com.bellevio.modules.careTeam.WPFamilyAdapter;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_family)
public class WPFamilyFragment extends Fragment {

	/**
	 * Filled from the fragment arguments by the generated subclass; the initial values remain when
	 * no argument is given.
	 */
	@FragmentArg
	int index = 0;
	@FragmentArg
	String fragmentTitle = "Default Title";
	TabHost tabHost;
	boolean isMedicTeamSelected = true, isFamilyTeamSelected = false;
	boolean tabsDisplayed = false;
	/**
	 * Written only by the success callback and read by both callbacks.
	 */
	List<User> familyMemberList;
	WPFamilyAdapter familyAdapter;

	String patientIdStr, date;
	long patientId;
	String familyId, authToken;
	List<User> specialistList;
	private Context mContext;

	@ViewById
	ProgressBar pbLoadingImage;

	@ViewById
	RelativeLayout rloPictureWrapper;

	@ViewById
	TextView tvNoTeamMemberMsg;

	@ViewById(R.id.contextMenu)
	ImageView btnContextMenu;

	@ViewById(R.id.plusImageView)
	ImageView imgPlusView;

	@Bean
	WPCareTeamAdapter careTeamAdapter;

	@ViewById
	ListView lvFamilyMembers;

	@Pref
	BelleVioPreferences_ preferences, preference;

	@SuppressLint("SimpleDateFormat")
	@AfterViews
	void renderPage() {

		mContext = getActivity();
		authToken = preferences.authToken().get();
		patientIdStr = preferences.userId().get();
		// Long.valueOf throws NumberFormatException for an empty or non-numeric stored id, which
		// ends renderPage before the request is queued.
		patientId = Long.valueOf(patientIdStr);
		familyId = preferences.familyId().get();
		// The request is asynchronous, so the click listener below is set before any response
		// arrives.
		getFamilyDetails();
		imgPlusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						WPAddFamilyMemberActivity_.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("date", date);
				startActivity(intent);
			}
		});

	}

	/**
	 * A null list and an empty list are treated alike; otherwise a fresh adapter is built on every
	 * call.
	 */
	protected void renderFamilyUI(List<User> familyMemberList) {

		if (familyMemberList == null) {
			tvNoTeamMemberMsg.setVisibility(View.VISIBLE);
			lvFamilyMembers.setVisibility(View.GONE);
		} else if (familyMemberList.isEmpty()) {
			tvNoTeamMemberMsg.setVisibility(View.VISIBLE);
			lvFamilyMembers.setVisibility(View.GONE);

		} else {
			familyAdapter = new WPFamilyAdapter(mContext, familyMemberList);
			lvFamilyMembers.setVisibility(View.VISIBLE);
			lvFamilyMembers.setAdapter(familyAdapter);
			tvNoTeamMemberMsg.setVisibility(View.GONE);

		}

	}

	private void getFamilyDetails() {
		String URL = "https://api.example//resources/user/family/members?familyId="
				+ familyId;
		JsonArrayRequest req = new JsonArrayRequest(URL,
				new Response.Listener<org.json.JSONArray>() {
					@Override
					public void onResponse(org.json.JSONArray response) {
						// The anonymous TypeToken subclass keeps the List<User> element type,
						// which erasure would otherwise lose, so Gson builds User objects.
						familyMemberList = new Gson().fromJson(
								response.toString(), new TypeToken<List<User>>() {
								}.getType());
						// renderFamilyUI runs afterwards and hides the list again if the array was
						// empty.
						lvFamilyMembers.setVisibility(ListView.VISIBLE);
						// The picture wrapper is hidden once the request finishes, on success
						// or on error.
						rloPictureWrapper.setVisibility(View.GONE);
						renderFamilyUI(familyMemberList);
					}
				}, new Response.ErrorListener() {
					// Logs, then shows the current list or the no-members message.
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						error.printStackTrace();
						rloPictureWrapper.setVisibility(View.GONE);
						renderFamilyUI(familyMemberList);
					}
				}) {
			/** Passing some request headers* */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Volley calls this when the request is sent, so the current authToken value is
				// used.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("auth-token", authToken);
				return headers;
			}
		};

		int socketTimeout = 10000;
		// Timeout grows by timeout times 2 on each retry: 10 s, then 30 s, then 90 s, three
		// attempts in all.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 2.0F);
		req.setRetryPolicy(policy);

		// The helper is initialised with the activity context before its queue is requested.
		VolleyHelper.init(mContext);
		VolleyHelper.getRequestQueue().add(req);

	}

}
