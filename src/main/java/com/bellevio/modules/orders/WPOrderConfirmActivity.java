/*
 * Shows one chosen service with its date, place, price and features, and turns a confirm click
 * into a booked order. Service and cost data arrive as JSON in the launching intent. Health
 * accounts are fetched as soon as the views are bound, and fetched again on a click if still
 * missing. A click ends with a wallet in selectedHealthAccount, picked automatically in
 * readPaymentAccounts or offered through WPPaymentOptionFragment, and placeOrder checks that
 * wallet's balance against the insured price. An order needs a case: createCase posts one when
 * caseId is 0 and then calls bookOrder, which posts the JSON built by getJson, and the shared
 * flags launched and showPaymentOptions decide which path each click takes.
 */
package com.bellevio.modules.orders;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.customControls.DebouncedClickListener;
import com.bellevio.model.HealthAccount;
import com.bellevio.model.WPResponse;
import com.bellevio.modules.tasks.data.Case;
import com.bellevio.modules.tasks.data.ColumnConverter;
import com.bellevio.modules.tasks.data.Service;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.CollectionUtils;

@EActivity(R.layout.activity_order_confirm)
public class WPOrderConfirmActivity extends FragmentActivity implements PopupMenu.OnMenuItemClickListener{

	
	@ViewById
	TextView tvError, tvName, tvPreferredDateTime, tvDuration, tvProvider, tvPrice,tvFeatures,tvLocation;
	@ViewById
	Button confirmButton;
	@ViewById
	ImageView contextMenu,imgvLocation;
	@ViewById
	RelativeLayout rloLoaderWrapper;
	@ViewById
	LinearLayout loFeaturesWrapper,loLocationWrapper;
	@Pref
	BelleVioPreferences_ preferences;	
	
	/**
	 * Holds the defaults until renderPage fills it: from the service's fixed cost, or wholly
	 * replaced by a cost break-up passed in the intent. insured is the price shown and checked
	 * against wallet balances; negotiated is the amount charged in the order JSON.
	 */
	private CostBreakUp costBreakUp = new CostBreakUp();
	String date,requestedDateTime;
	private String dateTimeToDisplay;
	String addressType,location;
	private Service service;
	String authToken,patientIdStr,patientName,address;
	/**
	 * Stays 0 when the intent carries no serviceLocationId, and is sent as-is in each order item.
	 */
	private long serviceLocationId =0;
	
	/**
	 * True until the first account lookup finishes; readPaymentAccounts sets it true again only
	 * when the user must pick among wallets.
	 */
	private boolean showPaymentOptions=true;	
	private HealthAccount selectedHealthAccount;
	public List<HealthAccount> paymentAccounts;
	private WPPaymentOptionFragment paymentDiglogFragment;
	/**
	 * Guards against a second confirm click starting a parallel order flow. Every failure path and
	 * the start of bookOrder reset it so the button works again.
	 */
	private  boolean launched = false;
	/**
	 * 0 means no case exists yet, so PostOrder creates one first; once set, a retried order reuses
	 * the same case.
	 */
	long caseId;
	

	@AfterViews
	void renderPage() {
		patientIdStr = preferences.userId().get();
		patientName = preferences.name().get();
		authToken = preferences.authToken().get();
		
		tvError.setVisibility(View.GONE);
		Bundle bundle = this.getIntent().getExtras();
		// Each extra is optional and read only when present, so missing keys leave the fields null
		// (or 0 for serviceLocationId).
		if(bundle!=null && bundle.containsKey("date")){
			date = bundle.getString("date");
		}
		if(bundle!=null && bundle.containsKey("requestedDateTime")){
			requestedDateTime = bundle.getString("requestedDateTime");
		}
				
		if(bundle!=null && bundle.containsKey("serviceLocationId")){
			serviceLocationId = bundle.getLong("serviceLocationId");
		}	
		if(bundle!=null && bundle.containsKey("address")){
			address = bundle.getString("address");
		}
		if(bundle!=null && bundle.containsKey("addressType")){
			addressType = bundle.getString("addressType");
		}
		if(bundle!=null && bundle.containsKey("dateTimeToDisplay")){
			dateTimeToDisplay = bundle.getString("dateTimeToDisplay");
		}
		if(bundle!=null && bundle.containsKey("serviceJSON")){			
			String serviceJSON = bundle.getString("serviceJSON");
			service = (Service)WPUtil.getObjectFromJSONString(new TypeToken<Service>(){}, serviceJSON);
			// Without a cost break-up in the intent, insured and negotiated both equal the
			// service's fixed cost and the sponsor share is zero. If the next extra is present, it
			// replaces this whole object.
			costBreakUp.insured = service.wpFixedCost;
			costBreakUp.negotiated = service.wpFixedCost;
			costBreakUp.sponsor = 0.00;
		}
		if(bundle!=null && bundle.containsKey("costBreakUpJSON")){			
			String costBreakUpJSON = bundle.getString("costBreakUpJSON");
			costBreakUp = (CostBreakUp)WPUtil.getObjectFromJSONString(new TypeToken<CostBreakUp>(){},costBreakUpJSON);
		}
		
		// paymentAccounts is only set by readPaymentAccounts, so this always prefetches here. It
		// passes false so that a finished lookup selects a wallet or prepares the picker but does
		// not order anything.
		if(paymentAccounts == null){
			getHealthAccounts(false);
		}
		
		if(service != null){
			displayServiceDetails(service);	
		}
		// The button stays hidden until the account lookup answers, either in readPaymentAccounts
		// or in its error handler.
		confirmButton.setVisibility(View.GONE);
    	// init shows the loader and hides the button; performClick runs the confirm logic.
    	confirmButton.setOnClickListener(new DebouncedClickListener() {
    		@Override
    		public void performClick(View view) {    			
    			onConfirmationButtonClick();
    		}

    		@Override
    		public void init(View v) {
    			rloLoaderWrapper.setVisibility(View.VISIBLE);
    			confirmButton.setVisibility(View.GONE);
    		}
    	});
		
	}
	
	private void displayServiceDetails(Service service){
		this.service = service;
		
		tvName.setText(service.wpName);
		tvProvider.setText(service.vendorName);
		tvPreferredDateTime.setText(dateTimeToDisplay);
		try{
			// Duration appears only when non-zero, for example 30 shows as "30 mins". Otherwise
			// the view keeps its layout visibility.
			if(service.wpDuration != 0 ){	
				tvDuration.setText(service.wpDuration+" mins");
				tvDuration.setVisibility(View.VISIBLE);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		setPrice();

		if(!service.wpProjectName.equalsIgnoreCase("LAB WORK")){
		}
		
		// The address is rendered as HTML, made clickable through WPUtil and coloured as a link.
		// With a blank address the location row keeps its default look.
		if(StringUtils.isNoneBlank(address)){
			imgvLocation.setVisibility(View.VISIBLE);			
			tvLocation.setText(Html.fromHtml(address));
			WPUtil.bindLocationClick(this,tvLocation);	
			tvLocation.setTextColor(getResources().getColor(R.color.linkColor));
		}
		
		if(service.columns != null && !service.columns.isEmpty()){			
			loFeaturesWrapper.setVisibility(View.VISIBLE);			
			// Builds one "key: value" row per feature column. Columns with no values, or whose
			// values join to an empty string, add no row.
			for ( int i=0; i< service.columns.size(); i++) {
				ColumnConverter columnConverter = service.columns.get(i);	
				if(columnConverter.values == null || columnConverter.values.isEmpty()){	
					continue;
				}
	        	LinearLayout ll = new LinearLayout(getApplicationContext());
	            // The row id is the column's index, so skipped columns leave gaps in the ids.
	            ll.setId(i);
	            ll.setOrientation(LinearLayout.HORIZONTAL);
	            ll.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
	            TextView tvKey = new TextView(getApplicationContext());
    	        tvKey.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
    	        tvKey.setTextSize(12);
    	        tvKey.setTextAppearance(getApplicationContext(), R.style.wpBody2);
    	        tvKey.setText(columnConverter.key+": ");
    	        
    	        TextView tvValue = new TextView(getApplicationContext());
    	        tvValue.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
    	        tvValue.setTextSize(12);    	     
				tvValue.setTextAppearance(getApplicationContext(), R.style.wpBody2);    
				
    	        // The list's toString is stripped of its brackets, so a values list of "Fasting"
    	        // and "Home" becomes "Fasting, Home".
    	        String serviceCategory = columnConverter.values.toString();
				serviceCategory = serviceCategory.replace("[", ""); 
				serviceCategory = serviceCategory.replace("]", ""); 
				if(serviceCategory == null || serviceCategory.isEmpty()){
					continue;
				}
				
				tvValue.setText(serviceCategory);
    	        
	            ll.addView(tvKey);	    			
	            ll.addView(tvValue);
	            loFeaturesWrapper.addView(ll);	
	        }
        	
		}		
		
	}
	
	private void setPrice(){
		
		// Shows the insured price, not the MRP, rounded to two decimals and prefixed with the
		// device's currency symbol.
		tvPrice.setText(WPUtil.getCurrencySymbol(getApplicationContext())+ WPUtil.roundTo2DecimalStringValue(costBreakUp.insured));
		
		tvPrice.setVisibility(View.VISIBLE);
		
	}

	@Click(R.id.btnBack)
	void onBackButtonClick() {
		
		// finish only schedules the close, so hiding the keypad afterwards still runs while the
		// window exists.
		this.finish();
		WPUtil.closeKeyPad(getBaseContext(), getWindow(), getWindow().getDecorView().getRootView());
	}	
	
	public void placeOrder (HealthAccount healthAccount){
		
		// A null account or one whose available balance is below the insured price goes to the
		// failure path. For example, a balance of 80 against a price of 100 fails, and a balance
		// of exactly 100 passes.
		if(healthAccount!= null && healthAccount.wallet.availableBalance >= costBreakUp.insured ){
			selectedHealthAccount = healthAccount;
			PostOrder();
			
		}
		else{
			showFailedOrderPlacement();
		}
	}

	@SuppressLint("ResourceAsColor") private void showFailedOrderPlacement() {
		// Resets the click guard and shows the button again, so the user can retry after topping
		// up the wallet.
		launched = false;
		
		WPUtil.showToast(getApplicationContext(),"You do not have sufficient balance in your e-wallet!");
		tvError.setVisibility(View.VISIBLE);
		rloLoaderWrapper.setVisibility(View.GONE);
		confirmButton.setVisibility(View.VISIBLE);
		tvError.setText("You dont have enough balance in you account to place orders. Please log into http://web.wallet.example "
				+ " to add at least  "+WPUtil.getCurrencySymbol(getApplicationContext())+ costBreakUp.insured
				+" to your wallet. You'd be able to place this order immediately after that.");
	}	

	
	private void PostOrder(){
		
		// The loader covers the wait for one or both network calls; each callback hides it again.
		rloLoaderWrapper.setVisibility(View.VISIBLE);
		confirmButton.setVisibility(View.GONE);
			
		// caseId is only set after a successful case response, so a retry after a failed booking
		// skips case creation.
		if(caseId == 0){
			createCase();
		}
		else{
			bookOrder();
		}		
		
	}	
	
	
	private void  createCase(){	
		rloLoaderWrapper.setVisibility(View.VISIBLE);		
		String url ="https://backend.example//resources/cases";		
	    // The case is posted as form fields, which getParams supplies and getHeaders declares as
	    // url-encoded.
	    StringRequest postRequest = new StringRequest(Request.Method.POST, url,
	            new Response.Listener<String>() {
	                @Override
	                public void onResponse(String caseResponse) {
	                    try{	                    	
	                    	launched = false;
	                    	rloLoaderWrapper.setVisibility(View.GONE);	                       
	    					Log.d(getClass().getName(), "response:::"+caseResponse);
	                    	Gson gson = new Gson();
	    					Case caseInfo = gson.fromJson(caseResponse,
	    	                         new TypeToken<Case>() {}.getType());
	    					// A missing or zero id leaves caseId at 0, yet bookOrder still runs
	    					// and sends that 0.
	    					if(caseInfo!= null && caseInfo.id != 0)
	    					{
	    						caseId = caseInfo.id;
	    					}
	    					// Booking starts only inside this success callback, so the order
	    					// always follows the case request.
	    					bookOrder();
	                    }
	                catch(Exception e){
	                	e.printStackTrace();
	                }
	                }
	            },
	            new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError caseError) {	    
	                	Log.d(getClass().getName(), "Error:::"+caseError);
	                	// A failed case request ends the flow: the guard is reset, the button is
	                	// shown again, and no order is posted.
	                	launched = false;
	                	WPUtil.showToast(getApplicationContext(), "Error occurred. Try later.");
	                	rloLoaderWrapper.setVisibility(View.GONE);
	                	confirmButton.setVisibility(View.VISIBLE);
	                }
	            }
	            ) {
			// Form fields of the new case. eligibilityId is sent as the raw coverage id even when
			// it is 0, unlike the order JSON, which omits it.
			@Override
			protected Map<String, String> getParams()
	               {  
	                     Map<String, String>  params = new HashMap<String, String>();  
	                     params.put("serviceId", String.valueOf(service.id));
	                     params.put("specialistId", String.valueOf(service.wpVendorUserId));
	                     params.put("vendorId",String.valueOf(service.wpVendorId));
	                     params.put("caseTrigger", "orderOnly");
	                     params.put("openDate", requestedDateTime);
	                     params.put("patientId",patientIdStr);	                     
	                     params.put("appointmentId", "0");
	                     params.put("caseTrigger", "orderOnly");
	                     params.put("eligibilityId",String.valueOf(costBreakUp.coverageId));
	                     
	                     return params;  
	               }         
				
				@Override
				public Map<String, String>  getHeaders() throws AuthFailureError {     
		            
		    		Map<String, String>  params = new HashMap<String, String>();                
		    		params.put("Content-Type","application/x-www-form-urlencoded");     
		    	    params.put("auth-token", authToken);
		    		return params;     
		    	}     
	        };
	        
	        // Volley's policy: a 10 s first timeout and up to two retries, with the timeout
	        // growing by the multiplier each time, giving 10 s, then 30 s, then 90 s.
	        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    2, 
                    2.0f)); 
	        // Adding request to volley singleton queue
	        
	        VolleyHelper.init(getApplicationContext());
	        VolleyHelper.getRequestQueue().add(postRequest);		
	}

	 	
	private void bookOrder(){	
		
		// The guard is reset as the booking is sent, so a failed booking can be retried with the
		// button that the error handlers show again.
		launched = false;
		tvError.setVisibility(View.GONE);
		rloLoaderWrapper.setVisibility(View.VISIBLE);
		confirmButton.setVisibility(View.GONE);
		// getJson needs selectedHealthAccount set, which placeOrder guarantees before this runs.
		String orderJson = getJson();
		Map<String, String>  jsonparams = new HashMap<String, String>();
		jsonparams.put("orderJson", orderJson);
		String url ="https://backend.example//resources/order";
		
		try {
			// With a non-null body, Volley's JsonObjectRequest sends a POST. If getJson failed and
			// returned an empty string, the JSONObject constructor throws, and no request is
			// queued.
			JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, new JSONObject(orderJson), new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject orderResponse) {
					readOrderResponse(orderResponse);	
					
					
				}
			}, new Response.ErrorListener() {
			    @Override
			    public void onErrorResponse(VolleyError orderError) {

			    	Log.d(getClass().getName(), "Error:::"+orderError);
			    	// Shows Volley's error message in the error view as well as a generic toast.
			    	tvError.setText(orderError.getMessage());
					tvError.setVisibility(View.VISIBLE);
					WPUtil.showToast(getApplicationContext(), "Error occurred. Try later.");
					rloLoaderWrapper.setVisibility(View.GONE);
					confirmButton.setVisibility(View.VISIBLE);
			        VolleyLog.e("Error: ", orderError.getMessage());
			    }
			}) {
				
				
				@Override
				public Map<String, String>  getHeaders() throws AuthFailureError {     
		            
		    		Map<String, String>  params = new HashMap<String, String>();                
		    		params.put("Content-Type","application/json; charset=utf-8");     
		    	    params.put("auth-token", authToken);
		    		return params;     
		    	}
			};
			jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    2, 
                    2.0f));
			

			VolleyHelper.init(getApplicationContext());
			VolleyHelper.getRequestQueue().add(jsObjRequest);
		
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
				
	}	
	/**
	 * Any response that parses is treated as an answer: a non-empty errors list means the booking
	 * was refused, and anything else means success.
	 */
	protected void readOrderResponse( JSONObject response) {
		
		try{			
			rloLoaderWrapper.setVisibility(View.GONE);
			Gson gson = new Gson();
			WPResponse wpResponse = gson.fromJson(response.toString(),
	                      new TypeToken<WPResponse>() {}.getType());		
			
			if(wpResponse != null && ! CollectionUtils.isEmpty(wpResponse.errors)){
				// Only the first error's message is shown. The button comes back so the user can
				// try again.
				WPUtil.showToast(getApplicationContext(), "Booking failed due to "+wpResponse.errors.get(0).message);
				confirmButton.setVisibility(View.VISIBLE);
			}
			else if (wpResponse != null){
				WPUtil.showToast(getApplicationContext(), "Your order is succesfully booked.");
				// On success the orders list is opened; this activity is not finished here.
				Intent intent = new Intent(getApplicationContext(),WPOrdersActivity_.class);			
				startActivity(intent);				
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	private String getJson(){
		String jsonString ="";
		JSONObject orderJson; 
		try {
			JSONObject jsonItemObject = new JSONObject();	
			jsonItemObject.put("itemId", service.id);
			jsonItemObject.put("name", service.wpName);
			jsonItemObject.put("mrp", service.wpMRP);
			jsonItemObject.put("totalAmount", service.wpMRP);
			// The discount is MRP minus the negotiated amount, rounded to two decimals. For
			// example, MRP 120 and negotiated 95.5 give 24.5; the same value is sent as
			// netDiscount for the whole order.
			jsonItemObject.put("discount", WPUtil.roundTo2Decimals(service.wpMRP - costBreakUp.negotiated));
			jsonItemObject.put("fixedCost", service.wpFixedCost);
			jsonItemObject.put("netAmount", costBreakUp.negotiated);
			jsonItemObject.put("amount",costBreakUp.negotiated);
			jsonItemObject.put("quantity", "1");
			jsonItemObject.put("serviceCode", service.wpCode);
			jsonItemObject.put("serviceLocationAddress", address);
			jsonItemObject.put("serviceLocationId",serviceLocationId);
			jsonItemObject.put("itemType",service.wpProjectName);
			jsonItemObject.put("itemCategory",getOrderCategory());
			// getEligibilityId returns null without coverage, and org.json's put with a null value
			// removes the key, so eligibilityId is left out.
			jsonItemObject.put("eligibilityId",getEligibilityId());
			jsonItemObject.put("walletId",selectedHealthAccount.wallet.id);
			
			JSONArray itemArrayJson = new JSONArray();
			// Each order carries exactly one item, with quantity fixed at "1".
			itemArrayJson.put(jsonItemObject);
			
			orderJson = new JSONObject();
			orderJson.put("caseId",caseId);
			orderJson.put("totalAmount",service.wpMRP);
			orderJson.put("availability", "100");
			orderJson.put("netAmount", costBreakUp.negotiated);
			orderJson.put("amount",costBreakUp.negotiated);
			orderJson.put("netDiscount", WPUtil.roundTo2Decimals(service.wpMRP - costBreakUp.negotiated));
			orderJson.put("walletId",selectedHealthAccount.wallet.id);
			orderJson.put("status", "pending");
			orderJson.put("orderTrigger", "orderOnly");
			orderJson.put("specialistId",service.wpVendorUserId);
			orderJson.put("specialistName","");
			orderJson.put("serviceName", service.wpName);
			orderJson.put("vendorId", service.wpVendorId);
			orderJson.put("vendorName", service.vendorName);
			orderJson.put("agreedDate", requestedDateTime);
			orderJson.put("itemDetails", itemArrayJson);
			orderJson.put("orderType", service.wpProjectName);
			orderJson.put("patientId", patientIdStr);
			orderJson.put("patientName",patientName);
			orderJson.put("category", getOrderCategory());
			orderJson.put("eligibilityId",getEligibilityId());
			
			// Lab work is delivered to the chosen address type; every other project type is marked
			// for pick-up. The address itself is sent in both cases.
			if(service.wpProjectName.equalsIgnoreCase("LAB WORK")){
				orderJson.put("addressOption","Delivery");						
				orderJson.put("addressType",addressType);				
			}
			else{
				orderJson.put("addressOption","PickUp");				
			}
			orderJson.put("address", address);
			
			jsonString =orderJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		
		}		
		return jsonString;
	}	
	
	private Long getEligibilityId() {
		// Only a positive coverage id counts; 0 or a negative id yields null.
		return (costBreakUp.coverageId > 0)?costBreakUp.coverageId:null;
	}

	private String getOrderCategory() {
		// Case-insensitive match on the project name: MEDICATION gives medication, PROCEDURE gives
		// procedural, and image work, lab work and any unknown name give diagnostic.
		String orderCategory ="diagnostic";
		if(service.wpProjectName.equalsIgnoreCase("MEDICATION")){
			orderCategory = "medication";
		}
		else if(service.wpProjectName.equalsIgnoreCase("PROCEDURE")){
			orderCategory = "procedural";
		}
		else if(service.wpProjectName.equalsIgnoreCase("IMAGE WORK") || service.wpProjectName.equalsIgnoreCase("LAB WORK")){
			orderCategory ="diagnostic";
		}
		
		return orderCategory;
	}

	@Click(R.id.iv_provider_options)
	public void optionMenuClicked(){

		// The popup is themed through a wrapper context and anchored to the contextMenu view, with
		// one item whose title onMenuItemClick matches.
		Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);

		PopupMenu popup = new PopupMenu(wrapper, contextMenu);

		popup.setOnMenuItemClickListener(this);
		popup.getMenu().add("Back To Home");

		popup.show();
	}
	
	public synchronized void onConfirmationButtonClick() {
		
		// Only the first click passes until a failure, an error or bookOrder resets launched. The
		// method is synchronized, so the check and the set happen as one step.
		if(!launched){
			launched = true;
		
			rloLoaderWrapper.setVisibility(View.GONE);
			tvError.setVisibility(View.GONE);
			// Shows the picker only while no wallet has been chosen automatically. If the accounts
			// are still unknown, it fetches them with placeOrder true instead of opening an empty
			// dialog.
			if(showPaymentOptions){			
				
				if(paymentDiglogFragment == null){
					
					paymentDiglogFragment = new WPPaymentOptionFragment();
					
					if(paymentAccounts ==null){
						getHealthAccounts(true);					
					}
					
					else{
						paymentDiglogFragment.show(getSupportFragmentManager(), "Payment Options");
					}
				}
				else{
					paymentDiglogFragment.show(getSupportFragmentManager(), "Payment Options");
				}
			}
			else{
				// After a lookup that selected nothing and left the picker off, for example a
				// single default wallet that is too low, a click reports insufficient balance.
				if(selectedHealthAccount == null){
					showFailedOrderPlacement();
				}
				else{				
					placeOrder(selectedHealthAccount);
				}
			}
		}
	}
	
	private void getHealthAccounts(final boolean placeOrder) {
		rloLoaderWrapper.setVisibility(View.VISIBLE);
		// Accounts are requested for the stored user id, with only the auth token as a header.
		String url ="https://backend.example//resources/healthAccounts?patientId="+preferences.userId().get();
		
		JsonArrayRequest jsObjRequest = new JsonArrayRequest
		        (url, new Response.Listener<JSONArray>() {

		            @Override
		            public void onResponse(JSONArray response) {
		           	 readPaymentAccounts(response,placeOrder);
		            }
		        }, new Response.ErrorListener() {

		            @Override
		            public void onErrorResponse(VolleyError error) {
		                System.out.println("ERROR:::::::::" + error);
		                // Clearing the fragment as well as the guard makes the next click rebuild
		                // it and fetch the accounts again.
		                launched = false;
		                paymentDiglogFragment = null;
		                WPUtil.showToast(getApplicationContext(), "Error occurred. Try later.");
		                rloLoaderWrapper.setVisibility(View.GONE);
		                confirmButton.setVisibility(View.VISIBLE);
		            }
		        }) {

			        @Override
			        public Map<String, String>  getHeaders() throws AuthFailureError {     
			            
			    		Map<String, String>  params = new HashMap<String, String>();                
			    	    params.put("auth-token", authToken);
			    		return params;     
			    	}     
			    };
			    
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                						2, 2.0f));
        
        VolleyHelper.init(getApplicationContext());
        VolleyHelper.getRequestQueue().add(jsObjRequest);
		
	}	
	
	protected void readPaymentAccounts( JSONArray response, boolean placeOrder) {
		
		// The confirm button first becomes visible here, once the accounts are known.
		rloLoaderWrapper.setVisibility(View.GONE);
		confirmButton.setVisibility(View.VISIBLE);
		
		Gson gson = new Gson();
		List<HealthAccount> healthAccounts = gson.fromJson(response.toString(),
                new TypeToken<List<HealthAccount>>() {}.getType());
		
		// With no accounts, later clicks pay directly and a confirm click reports a failed placement.
		if(healthAccounts== null || healthAccounts.isEmpty()){
			showPaymentOptions = false;
			if(placeOrder){
				showFailedOrderPlacement();
			}
			return;
		}
		
		List<HealthAccount> paymentAccounts = new ArrayList<HealthAccount>();
		
		for(HealthAccount healthAccount:healthAccounts){
			
			// Only accounts whose resource is USD take part; all others are skipped.
			if( healthAccount.resource == null || !healthAccount.resource.equalsIgnoreCase("USD")){
				continue;
			}
			// An account with no type, or with the default type name, counts as the default
			// wallet.
			boolean isDefaultWallet = (healthAccount.type != null && !healthAccount.type.equalsIgnoreCase("Morningplum"))?false:true;
			
			boolean isSufficientBalance =  (healthAccount.wallet.availableBalance >= costBreakUp.insured)?true:false;
			
			// A non-default wallet is offered only if it alone can pay the insured price.
			if(!isDefaultWallet){
				if(isDefaultWallet || !isSufficientBalance){
					continue;
				}
				else{
					paymentAccounts.add(healthAccount);
				}
			}
			else{
				// The default wallet is always offered. If it can pay, it is selected and the scan
				// stops, so later accounts are not considered. selectedHealthAccount is never
				// cleared here, so an earlier selection survives a new lookup.
				paymentAccounts.add(healthAccount);
				if(isSufficientBalance){
					
					selectedHealthAccount = healthAccount;
					break;
				}
			}
		}
		
		// Turned off by default, so a later click pays with the selected wallet directly or
		// reports failure.
		showPaymentOptions = false;
		// A lookup started by a click orders right away with the auto-selected wallet. A prefetch
		// only keeps the selection for the next click.
		if(selectedHealthAccount != null && placeOrder ){
			placeOrder(selectedHealthAccount);
			return;
		}
		
		else if(selectedHealthAccount == null && paymentAccounts.isEmpty()){
			showFailedOrderPlacement();
			return;
			
		}
		
		// Several candidates, or one other wallet that can pay, and none selected, so the user must
		// pick one. The dialog opens here only if a confirm click already created it.
		if(selectedHealthAccount == null && !paymentAccounts.isEmpty()
				&& (paymentAccounts.size() > 1 || paymentAccounts.get(0).wallet.availableBalance >= costBreakUp.insured)){
			
			// Only this branch publishes the list to the field the picker path checks. Example: a
			// default wallet holding 50 and another holding 200, at a price of 100, gives two
			// candidates and no selection.
			this.paymentAccounts = paymentAccounts;
			showPaymentOptions = true;
			if(paymentDiglogFragment != null ){
				paymentDiglogFragment.show(getSupportFragmentManager(), "Payment Options");
			}
			
			return;
		}
		
			
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		
		 boolean response = false;
	        // The menu has one item and matches it by its title text; any other item returns
	        // false.
	        if("Back To Home".equalsIgnoreCase(item.getTitle().toString())) {
	        	
	        	WPUtil.backToHome(this);	
	        	
	            response = true;
	        }	  
	       
	        return response;
	}
}
