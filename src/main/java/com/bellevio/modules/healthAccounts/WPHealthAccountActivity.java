/*
 * Shows a patient's health accounts in a list. The patient id and name come from the launching
 * intent's extras. The accounts arrive as a JSON array from the backend, fetched with an
 * auth-token header, and Gson parses them into HealthAccount objects that WPHealthAccountAdapter
 * renders. When the request finishes the loading wrapper is hidden, and an empty result or a
 * failed request shows the no-data message instead. Tapping a row opens the payment history screen
 * for that row's wallet.
 */
package com.bellevio.modules.healthAccounts;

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
import com.bellevio.modules.tasks.data.HealthAccount;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

@SuppressLint("NewApi")
@EActivity(R.layout.activity_healthaccount)
public class WPHealthAccountActivity extends WPBaseActivity  implements AdapterView.OnItemClickListener{
	 @ViewById(R.id.imgv_back)	 ImageView imgv_back;
	 @ViewById(R.id.tv_pageHeader)	 TextView tv_pageHeader;
	WPHealthAccountAdapter healthAcctAdapter;
	@ViewById(R.id.lv_healthAccountItems) ListView listViewHealthAccountItems;
	@ViewById 
	RelativeLayout rloPictureWrapper, rlNoDataMsg;
	@ViewById
	ProgressBar pbLoadingImage;
	
	/**
	 * Stays "" when the extras carry no date, because getString falls back to this current value,
	 * and that "" is what selectedDate receives.
	 */
	String date="";
	private Context context;
	private List<HealthAccount> healthAccountList;
	@Pref
	BelleVioPreferences_ preference;
	private String name;
	/**
	 * Remains 0 when there are no extras, or when the extras have no patientId, so the request
	 * then asks for patientId=0.
	 */
	private long patientId;
	private String referrer;

	@AfterViews
	void bindAdapter(){
		context = getApplicationContext();
		// The opening screen's extras, as the other list screens read them.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			date = bundle.getString("date", date);
			patientId = bundle.getLong("patientId");
			name = bundle.getString("name");
		}
		
		// Without a usable name the header keeps the text from the layout.
		if(name != null && !name.isEmpty()){
			tv_pageHeader.setText(name + "'s Health Accounts");			
		}
		// Only queues the request and returns at once; the list is filled later in onResponse.
		loadHealthAccountsAsynchronously();
		configureActionBarComponent("Health Accounts","healthaccounts");
		// selectedDate is not declared here, so it comes from the base activity; it receives the
		// same date read from the extras.
		selectedDate = date;
	
		listViewHealthAccountItems.setOnItemClickListener(this);
	}




	private void loadHealthAccountsAsynchronously() {
		String URL = "https://backend.example/resources/healthAccounts?patientId="+patientId+"&isDerived=true";
		JsonArrayRequest request = new JsonArrayRequest(URL ,
				new Response.Listener<JSONArray>() {
					
					@Override
					public void onResponse(JSONArray response) {
						
						// The anonymous TypeToken subclass keeps the List<HealthAccount> element
						// type at runtime, so Gson builds HealthAccount objects rather than
						// generic maps.
						healthAccountList = new Gson().fromJson(response.toString(),new TypeToken<List<HealthAccount>>() {}.getType());
						rloPictureWrapper.setVisibility(View.GONE);
						// A null or empty list is treated like a failure: the no-data message
						// shows and no adapter is set.
						if (healthAccountList != null && healthAccountList.size() > 0) {
							renderHealthAccounts(healthAccountList);
						} else {
							rlNoDataMsg.setVisibility(View.VISIBLE);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a failed request the screen ends the same way as on an empty result.
						rloPictureWrapper.setVisibility(View.GONE);
						rlNoDataMsg.setVisibility(View.VISIBLE);
						System.out.println("ERROR");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Each request carries the stored auth token under the auth-token header.
				headers.put("auth-token", protocolPreferences.authToken().get());
				return headers;
			}
		};

		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(request);

	}
	
	/**
	 * Each call builds a fresh adapter over the given list, replacing any previous one.
	 */
	protected void renderHealthAccounts(List<HealthAccount> healthAccountList) {
		healthAcctAdapter = new WPHealthAccountAdapter(healthAccountList,this);
		healthAcctAdapter.parentActivity = this;
		listViewHealthAccountItems.setAdapter(healthAcctAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
			
			// The cast holds because the adapter returns a WPHealthAccountItemView for every row,
			// already bound to its HealthAccount.
			WPHealthAccountItemView healthAcctItemView = (WPHealthAccountItemView) view;
	
			Intent intent = new Intent(context,WPPaymentHistoryActivity_.class);
			// The row view's resource decides how its balance is shown: currency for USD, points
			// otherwise. The resource is passed on alongside the wallet id and balance.
			intent.putExtra("walletId", healthAcctItemView.walletId);
			intent.putExtra("availableBalance", healthAcctItemView.healthAccount.wallet.availableBalance);
			intent.putExtra("resource", healthAcctItemView.healthAccount.resource);
			
			startActivity(intent);			
	}
	
	
}
