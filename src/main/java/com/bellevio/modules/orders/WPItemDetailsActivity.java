/*
 * Shows the details of one order item: renderPage reads the launching intent's extras into the
 * heading, ingredient, quantity, refill, amount and status rows, then loadServiceBilling asks the
 * backend for the matching service billing, and readResponse turns the returned JSON into the
 * billing section. The fields renderPage sets (itemId, serviceBillingId, patientName) choose the
 * request and the heading text, so they must be filled before the request is built. The billing
 * figures arrive later through the Volley callback.
 */
package com.bellevio.modules.orders;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.model.Coverage;
import com.bellevio.model.ServiceBilling;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_item_details)
public class WPItemDetailsActivity extends Activity {

	@ViewById
	LinearLayout loItemHeading, loContentWrapper;

	@ViewById
	TextView tvDateHeading, tvPageHeading, tvStatus, tvAmount, tvIngredients,
			tvMemberPaid, tvNetCharges, tvQuantity, tvRefillAllowed,
			tvNetBill, tvPlanPaid, tvDiscountApplied, tvNetChargesToPay,
			tvPendingPayment, tvPendingPaymentLabel, tvAdjustedUnits;
	
	@ViewById
	TextView tvAmountLabel, tvStatusLabel, tvQuantityLabel,
			tvRefillAllowedLabel, tvMemberPaidDuringVisitLabel;

	@ViewById
	ProgressBar pbLoadingImage;

	@ViewById
	RelativeLayout pbPictureWrapper;

	@ViewById
	LinearLayout loRefillAllowedWrapper, loQuantityWrapper, loIngredientsWrapper,
			loMemberPaymentWrapper, loPlanPaymentWrapper,
			loBillingDetailSectionWrapper, loNetBillWrapper, loAmountWrapper, 
			loAdjustedUnitsWrapper;

	/**
	 * itemId is the "id" extra as text and forms the request path only when no serviceBillingId
	 * was supplied.
	 */
	String itemId, patientName;
	private String validityEndDate, issuedOnDate;
	private double netAmount;

	/**
	 * Stays null unless the extras carry "serviceBillingId"; a non-null value switches the request
	 * to fetch that billing record directly.
	 */
	private Long serviceBillingId = null;
	
	@Pref
	BelleVioPreferences_ preferences_;
	
	/**
	 * Runs once the injected views are bound. Every extra is optional, and only the rows whose key
	 * is present are filled and shown. Any exception, for instance when the activity starts
	 * without extras, is printed and ends the method before the billing request is sent.
	 */
	@AfterViews
	void renderPage() {
		try {
			
			// The heading name defaults to the one stored in preferences; a "patientName" extra
			// replaces it below.
			patientName = preferences_.name().get();
			
			pbLoadingImage.setVisibility(View.GONE);
			loContentWrapper.setVisibility(View.VISIBLE);
						
			Bundle bundle = getIntent().getExtras();
			
			if(bundle.containsKey("id"))
				itemId = Long.toString(bundle.getLong("id"));
			
			if(bundle.containsKey("patientName"))
				patientName = bundle.getString("patientName");

			if (bundle.containsKey("name")) {
				String nameStr = bundle.getString("name");
				tvPageHeading.setText(nameStr);				
			}
			
			if(bundle.containsKey("validityEnddate"))
				validityEndDate = bundle.getString("validityEnddate");
			
			if(bundle.containsKey("issueDate"))
				issuedOnDate = bundle.getString("issueDate");
			
			// this page may display data from coveragebill also.
			// that being the case, we need to display billing 
			// information if a service billing id is returned
			if (bundle.containsKey("serviceBillingId")) {
				// Billing-record mode hides the amount row and starts the status as "Completed". A
				// "dispositionStatus" extra and then a "status" extra can overwrite it, and the
				// last one applied wins.
				serviceBillingId = bundle.getLong("serviceBillingId");
				loAmountWrapper.setVisibility(View.GONE);

				tvStatus.setText("Completed");				
				
				if(bundle.containsKey("adjustedUnits")){
					Double adjustedUnits = bundle.getDouble("adjustedUnits");
					tvAdjustedUnits.setText(adjustedUnits.toString());
					loAdjustedUnitsWrapper.setVisibility(View.VISIBLE);
				}
				
				if(bundle.containsKey("dispositionStatus")){
					tvStatus.setText(bundle.getString("dispositionStatus"));
				}
				
			}
			
			// Both dates are converted from month/day/year digits to abbreviated month name, day
			// and year, uppercased, and shown as a range. With only the issue date, the patient
			// name takes the place of the end date.
			if(validityEndDate != null && issuedOnDate != null){
				//MM/dd/yyyy
				validityEndDate = DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd, yyyy", 
						validityEndDate);
				
				issuedOnDate = DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd, yyyy", 
						issuedOnDate);

				tvDateHeading.setText(issuedOnDate.toUpperCase() + " - " + 
						validityEndDate.toUpperCase());
				loItemHeading.setVisibility(View.VISIBLE);
				
			}
			else if(issuedOnDate != null){
				issuedOnDate = DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd, yyyy", 
						issuedOnDate);

				tvDateHeading.setText(issuedOnDate.toUpperCase() + " - " + patientName);
				loItemHeading.setVisibility(View.VISIBLE);
			}
					
			if (bundle.containsKey("molecule")) {
				WPUtil.displayTextView(null, tvIngredients, bundle.getString("molecule"));
				loIngredientsWrapper.setVisibility(View.VISIBLE);
			}

			if (bundle.containsKey("quantity")) {
				WPUtil.displayTextView(tvQuantityLabel, tvQuantity, bundle.getDouble("quantity"), null);
				loQuantityWrapper.setVisibility(View.VISIBLE);
			}

			if (bundle.containsKey("refillAllowed")) {
				WPUtil.displayTextView(tvRefillAllowedLabel, tvRefillAllowed, bundle.getInt("refillAllowed"));
				loRefillAllowedWrapper.setVisibility(View.VISIBLE);
			}

			// Only this extra fills the amount row; the billing section computes its own figures
			// from the response instead.
			if (bundle.containsKey("netAmount")) {
				netAmount = bundle.getDouble("netAmount");
				String currencySymbol = WPUtil.getCurrencySymbol(getApplicationContext());
				WPUtil.displayTextView(tvAmountLabel, tvAmount, netAmount,	currencySymbol);
			}

			if (bundle.containsKey("status")) {
				WPUtil.displayTextView(tvStatusLabel, tvStatus, bundle.getString("status"));
			}

			// Sent last so that itemId and serviceBillingId are already set when the URL is
			// chosen.
			loadServiceBilling();
			

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Closes the screen without waiting for the billing request.
	 */
	@Click(R.id.btBack)
	void clickBack() {
		finish();
	}

	/**
	 * Builds a GET for the item's billing, or for the billing record itself when serviceBillingId
	 * is set, and queues it. Volley delivers the response on the main thread, where readResponse
	 * can update views.
	 */
	private void loadServiceBilling() {
		
		String URL = "https://wpbackend.example/resources/serviceBilling/orderItem/" + itemId + "?slim=LOW" + "&coverage=true";
		
		if(serviceBillingId != null){
			URL = "https://wpbackend.example/resources/serviceBilling/" + serviceBillingId + "?slim=LOW" + "&coverage=true";
		}

		StringRequest sr = new StringRequest(Request.Method.GET, URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							readResponse(response);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				params.put("auth-token", preferences_.authToken().get());
				return params;
			}
		};

		// After each failure Volley adds timeout times multiplier to the timeout, so the three
		// attempts wait 10 s, 30 s and 90 s. After that the error listener only prints the
		// failure.
		sr.setRetryPolicy(new DefaultRetryPolicy(10000, 
				2,
				2.0f));

		// The shared queue is set up with the application context before it is used.
		VolleyHelper.init(getApplicationContext());

		VolleyHelper.getRequestQueue().add(sr);

	}


	/**
	 * A null or empty body leaves the billing section hidden. JSON that Gson cannot map throws,
	 * and onResponse prints the exception.
	 */
	protected void readResponse(String response) {
		if (response == null || response.isEmpty()) {
			return;
		}

		Gson gson = new Gson();

		ServiceBilling serviceBilling = gson.fromJson(response,
				new TypeToken<ServiceBilling>() {
				}.getType());

		if(serviceBilling != null){
			loBillingDetailSectionWrapper.setVisibility(View.VISIBLE);		
			
			Double totalMemberPayment = 0.00;
			
			Double totalInsurerPayment = 0.00;
			
			Double totalDiscount;
			
			Double totalBilledAmount = 0.00;
			
			String providerName;
			String procedureName;
			String planName;
			
			providerName = serviceBilling.providerName;
			procedureName = serviceBilling.serviceName;
			planName = serviceBilling.planName;
			
			Coverage coverage = serviceBilling.coverage;
			
			// With coverage, the billed total is the service unit price times units, and the
			// member and insurer shares come from the per-payer totals keyed "Insured" and
			// "Sponsor". Without coverage, the billed amount is used directly and the whole
			// payment counts as the member's.
			if(coverage != null){
				totalBilledAmount = WPUtil.roundTo2Decimals(coverage.service.wpMRP * coverage.units); 
				
				totalDiscount = WPUtil.roundTo2Decimals(coverage.totalProviderAmount);
				 
				totalMemberPayment = WPUtil.roundTo2Decimals(coverage.groupedTotalPatientAmount.get("Insured"));
				totalInsurerPayment = WPUtil.roundTo2Decimals(coverage.groupedTotalPatientAmount.get("Sponsor"));				
			}
			else{
				
				totalBilledAmount = WPUtil.roundTo2Decimals(serviceBilling.billedAmount);
				
				totalMemberPayment += WPUtil.roundTo2Decimals(serviceBilling.paymentAmount);
				
				totalInsurerPayment += 0.0;
				
				totalDiscount = WPUtil.roundTo2Decimals(serviceBilling.paymentAmount);
			}
			 
			
			// Example: billed 100.0 and totalDiscount 80.0 give a discount applied of 100.0 - 80.0
			// = 20.0 and a net bill of 100.0 - 20.0 = 80.0, so the net bill comes back to
			// totalDiscount.
			Double totalDiscountApplied = WPUtil.roundTo2Decimals(totalBilledAmount - totalDiscount);
			Double totalNetBill = WPUtil.roundTo2Decimals(totalBilledAmount - totalDiscountApplied);
			Double totalPayable = WPUtil.roundTo2Decimals(totalNetBill - (totalMemberPayment + totalInsurerPayment));
			
			try{
			
				tvNetBill.setText(WPUtil.getCurrencySymbol(this) + totalBilledAmount);
				
				tvPlanPaid.setText(WPUtil.getCurrencySymbol(this) +	totalInsurerPayment);
				loPlanPaymentWrapper.setVisibility(View.VISIBLE);
				
				tvMemberPaid.setText(WPUtil.getCurrencySymbol(this) + totalMemberPayment);
				loMemberPaymentWrapper.setVisibility(View.GONE);	
				
				// A positive discount gets a leading minus, so 20.0 shows as "-" followed by the
				// symbol and "20.0". Zero or negative values show without a sign.
				tvDiscountApplied.setText( (totalDiscountApplied > 0.0 ? "-" : "") + 
								WPUtil.getCurrencySymbol(this) + totalDiscountApplied.toString());

				tvNetCharges.setText(WPUtil.getCurrencySymbol(this) + totalNetBill.toString());

				tvNetChargesToPay.setText(WPUtil.getCurrencySymbol(this) + totalNetBill.toString());

				// The pending amount shown is the member's share, not totalPayable.
				tvPendingPayment.setText(WPUtil.getCurrencySymbol(this) + (totalMemberPayment).toString());
				tvPendingPaymentLabel.setText("Amount payable by member");
				
			}
			catch(Exception ex){
				
			}
		}	
	}

}
