/*
 * Shows one payment transaction and, when it has a service billing, that billing's breakdown.
 * display reads the user id from preferences and a JSON-encoded PaymentHistory from the intent,
 * then fills the transaction fields. If the payment's serviceBillingId is positive, it also
 * requests the billing record with the stored auth token. readResponse parses that record, shows
 * the claim id, and from the coverage derives the net bill, discount, net charges and the amounts
 * paid by the plan and the member. The claim button uses the claim id from the parsed billing.
 */
package com.bellevio.modules.healthAccounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.bellevio.modules.claims.WPClaimDetailsActivity_;
import com.bellevio.modules.tasks.data.PaymentHistory;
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

@EActivity(R.layout.activity_payment_detail)
public class WPPaymentDetailActivity extends Activity {

	@ViewById 
	RelativeLayout rloPictureWrapper, rloClaimIdWrapper ;
	@ViewById(R.id.tv_pageHeader)	TextView tv_pageHeader;

	@ViewById TextView tvTxnDate, tvTxnAmount, tvProviderName,
	tvServiceName, tvGLName,
	tvDiscountApplied, tvNetCharges, tvPendingPayment, tvPendingPaymentLabel, tvNetChargesToPay, tvMemberPaidDuringVisitLabel,
	tvClaimId, tvNetBill, tvPlanPaid, tvMemberPaid;
	
	@ViewById
	ProgressBar progressBar;
	@ViewById ScrollView detailsWrapperScrollView;
	@ViewById LinearLayout loMemberPaymentWrapper, loPlanPaymentWrapper, loNetBillWrapper, loBillingDetailSectionWrapper;
	PaymentHistory paymentItem;
	/**
	 * Replaced in display by the numeric user id from preferences; Long.valueOf throws
	 * NumberFormatException if that value is not numeric.
	 */
	Long patientId = 0L;
	private String currencySymbol = "$";
	/**
	 * Stays null until readResponse stores a parsed billing, and redirectToClaim reads its
	 * claimId.
	 */
	private ServiceBilling serviceBilling = null;
	
	@Pref
	BelleVioPreferences_ preference;
	@AfterViews
	void display(){
		
		String patientIdStr = preference.userId().get();
		
		patientId = Long.valueOf(patientIdStr);
		
		currencySymbol = WPUtil.getCurrencySymbol(getApplicationContext());
		
		Bundle bundle = getIntent().getExtras();
		
		if(bundle!=null){
			String paymentItemJsonStr = bundle.getString("paymentItemJsonStr");
			
			// Gson returns null for a missing extra, and in that case all transaction views keep
			// their layout defaults.
			paymentItem = new Gson().fromJson(paymentItemJsonStr, PaymentHistory.class);
			if(paymentItem!=null)
			{
				
				String txnDate = DateUtils.getFormatConverted("MM/dd/yyyy hh:mm a", "MMM dd, yyyy hh:mm a", paymentItem.txnDate);
				Double transactionAmount = WPUtil.roundTo2Decimals(paymentItem.transactionAmount);
				tvGLName.setText(paymentItem.GLName);
				tvTxnDate.setText(txnDate);
				// Concatenating a Double uses Double.toString, so an amount of 12.5 shows as
				// "$12.5/" followed by the transaction type, not "$12.50/".
				tvTxnAmount.setText(currencySymbol + transactionAmount + "/" + paymentItem.typeOfTransaction);
				tvServiceName.setText(paymentItem.serviceName);
				// vendorName is rendered as HTML, so markup in it is interpreted rather than shown
				// as text.
				tvProviderName.setText(Html.fromHtml(paymentItem.vendorName));
				// A null, zero or negative billing id skips the request, and the billing section
				// keeps its layout state.
				if(paymentItem.serviceBillingId!= null && paymentItem.serviceBillingId > 0){
					loadServiceBilling();
				}
			}
		}
		
	}
	private void loadServiceBilling() {
		String URL = "https://backend.example/resources/serviceBilling/" + paymentItem.serviceBillingId + "?slim=LOW&coverage=true";

		StringRequest request = new StringRequest( Request.Method.GET, URL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							// The loading wrapper is hidden only on a response; any exception from
							// parsing or filling views is caught and printed.
							rloPictureWrapper.setVisibility(View.GONE);
							readResponse(response);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed billing request is only printed, and the transaction fields
						// stay as already filled.
						error.printStackTrace();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				params.put("auth-token", preference.authToken().get());
				return params;
			}
		};
		// Volley's retry policy: a 10000 ms initial timeout, up to 2 retries, and a backoff
		// multiplier of 2. Each timeout adds twice itself, so the timeouts run 10 s, 30 s and 90
		// s.
		request.setRetryPolicy(new DefaultRetryPolicy(
				10000, 
				2, 
				2f));
		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(request);
	}
	
	protected void readResponse(String response) {
		if (response != null && !response.isEmpty()) {
			ServiceBilling serviceBilling = new Gson().fromJson(response, new TypeToken<ServiceBilling>() {}.getType());

			if(serviceBilling!= null){
				this.serviceBilling = serviceBilling;

				// The claim row is made visible only when the billing has a non-empty claim id;
				// otherwise a toast reports that none was found.
				if(this.serviceBilling.claimId != null && !this.serviceBilling.claimId.isEmpty()){
					tvClaimId.setText(serviceBilling.claimId);
					rloClaimIdWrapper.setVisibility(View.VISIBLE);
				}else{
					WPUtil.showToast(this, "No claimId found.");
				}
				
				String providerName = serviceBilling.providerName;
				String serviceName = serviceBilling.serviceName;
				String planName = serviceBilling.planName;
				Coverage coverage = serviceBilling.coverage;
				if(coverage!= null){

					loBillingDetailSectionWrapper.setVisibility(View.VISIBLE);
					// The net bill is the unit price times the units; for example, wpMRP 40 × 3
					// units gives 120.
					Double mrp = WPUtil.roundTo2Decimals(coverage.service.wpMRP * coverage.units);

					Double totalProviderAmount = WPUtil.roundTo2Decimals(coverage.totalProviderAmount);

					// The patient-side amounts are read from the grouped map under the key
					// "Insured" for the member and "Sponsor" for the plan.
					Double memberAmount = WPUtil.roundTo2Decimals(coverage.groupedTotalPatientAmount.get("Insured"));
					Double sponsorAmount = WPUtil.roundTo2Decimals(coverage.groupedTotalPatientAmount.get("Sponsor"));

					// Worked example: mrp 120 and totalProviderAmount 90 give a discount of 30.
					// Net charges are then 120 − 30 = 90, which equals the provider amount up to
					// rounding.
					Double discountApplied = WPUtil.roundTo2Decimals(mrp - totalProviderAmount);
					Double netCharges = WPUtil.roundTo2Decimals(mrp - discountApplied);
					Double amountPendingPayment = WPUtil.roundTo2Decimals(netCharges - (memberAmount + sponsorAmount));
					try{
						tvNetBill.setText(WPUtil.getCurrencySymbol(this) + mrp);
						tvPlanPaid.setText(WPUtil.getCurrencySymbol(this) + sponsorAmount);
						loPlanPaymentWrapper.setVisibility(View.VISIBLE);
						tvMemberPaid.setText(WPUtil.getCurrencySymbol(this) + memberAmount);
						tvMemberPaid.setVisibility(View.GONE);
						loMemberPaymentWrapper.setVisibility(View.VISIBLE);

						tvDiscountApplied.setText(WPUtil.getCurrencySymbol(this) + discountApplied.toString());
						tvNetCharges.setText(WPUtil.getCurrencySymbol(this) + netCharges.toString());
						tvNetChargesToPay.setText(WPUtil.getCurrencySymbol(this) + netCharges.toString());
						// The pending-payment field shows the member amount, and its label is set
						// to match.
						tvPendingPayment.setText(WPUtil.getCurrencySymbol(this) + memberAmount.toString());
						tvMemberPaidDuringVisitLabel.setVisibility(View.GONE);
						tvPendingPaymentLabel.setText("Amount payable by member");
					}catch (Exception e) {
					
					}

				}else{
					// Without coverage the whole billing breakdown is hidden.
					loBillingDetailSectionWrapper.setVisibility(View.GONE);
				}
			}
			
		}
	}
	
	@Click(R.id.btnRedirectToClaim)
	void redirectToClaim() {
		Intent intent = new Intent(getApplicationContext(), WPClaimDetailsActivity_.class);
		intent.putExtra("claimIdentifier", serviceBilling.claimId);
		// FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
		// context rather than this activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	@Click(R.id.imgv_back)
	void backButton() {
		finish();
	}

}
