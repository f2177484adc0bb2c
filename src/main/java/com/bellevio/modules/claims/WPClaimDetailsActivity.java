/*
 * Shows one claim's details. renderPage reads a claim identifier or case id from the launching
 * intent, and fetchClaimDetails requests the claim with the stored auth token. The success
 * callback parses the response into mClaim; renderDetails then fills the header fields and
 * renderBillingDetails computes and shows the billing totals. The loader layout stays up until the
 * request answers, and a response without a claim id shows the no-data message instead. Tapping a
 * service line opens the item details screen with that line's fields.
 */
package com.bellevio.modules.claims;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.model.Claim;
import com.bellevio.model.ServiceBilling;
import com.bellevio.modules.orders.WPItemDetailsActivity_;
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
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
@EActivity(R.layout.activity_claim_detail)
public class WPClaimDetailsActivity extends Activity implements PopupMenu.OnMenuItemClickListener {
  Claim mClaim;
  String authToken;
  String originActivity = ""; 
  /**
   * Non-null only when the intent carried a case id; it then takes priority over claimIdentifier
   * when the request is built.
   */
  Long caseId;
  String claimIdentifier;
  @Pref
  BelleVioPreferences_ preferences_;

  @ViewById
  RelativeLayout rloPageLoader;
  
  @ViewById
  RelativeLayout rlNoDataMsg;
  
  @ViewById
  ScrollView detailsWrapperScrollView;
  
  @ViewById
  LinearLayout loPlanPaymentWrapper;
  
  @ViewById
  LinearLayout loMemberPaymentWrapper;
  
  @ViewById
  LinearLayout loLocationWrapper;
  
  @ViewById
  LinearLayout loBillingDetailWrapper; 
  
  @ViewById
  LinearLayout loNetBillWrapper;
  
  @ViewById
  LinearLayout loCareReceivedDetailsWrapper;
  
  @ViewById
  TextView tvPageHeading;
  
  @ViewById
  TextView tvPatientName;
  
  @ViewById
  TextView tvClaimDate;
  
  @ViewById
  TextView tvAdmissionDate;
  
  @ViewById
  TextView tvClaimId;
  
  @ViewById
  TextView tvAttendingProvider;
  
  @ViewById
  TextView tvPlan;
  
  @ViewById
  TextView tvLocation;
  
  @ViewById
  ImageView contextMenu; 
  
  // Net Bill
  
  @ViewById
  TextView tvNetBill;
  
  @ViewById
  TextView tvPlanPaid;
  
  @ViewById
  TextView tvMemberPaid;
  
  @ViewById
  TextView tvDiscountApplied;
  
  @ViewById
  TextView tvNetChargesToPay;
  
  @ViewById
  TextView tvPendingPayment;
  //Member Owes
  @ViewById
  TextView tvMemberOwes;
  
  @ViewById
  TextView tvNetCharges;
  
  @ViewById
  TextView tvPlanPaidTop;
  
  @ViewById
  TextView tvPlanPaidTopLabel;
  
  @ViewById
  TextView tvPlanLabel;
  
  /**
   * Looked up in renderCareRecived with findViewById rather than injected like the other views.
   */
  private LinearListView llvServiceBillings;
  
  @AfterViews
  void renderPage() {
    Bundle bundle = getIntent().getExtras();
    // The token is read once here and reused by the request headers in fetchClaimDetails.
    authToken = preferences_.authToken().get();
    if (bundle.containsKey("claimIdentifier")) {
      claimIdentifier = bundle.getString("claimIdentifier");
    }
    if (bundle.containsKey("caseId")) {
      // A case id changes both the page heading and, in fetchClaimDetails, which endpoint is
      // queried.
      caseId = bundle.getLong("caseId");
      tvPageHeading.setText("Billing Details");    
    }
    if(bundle.containsKey("originActivity")){
      originActivity = bundle.getString("originActivity");
    }
    fetchClaimDetails();
  }
  
  private void fetchClaimDetails() {
    String url = "https://backend-qa.example//resources/claims/" + claimIdentifier + "?coverage=true";
    // When a case id is present, the case endpoint replaces the claim-identifier one; both ask for
    // coverage data in the query.
    if(caseId != null){
      url = "https://backend-qa.example//resources/claims/cases/" + caseId  + "?coverage=true";
    }
    // No request body is passed, so Volley issues a GET. Volley delivers both listeners on the
    // main thread, which lets them touch views directly.
    JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>(){
       @Override
      public void onResponse(JSONObject response) {
        rloPageLoader.setVisibility(View.GONE);
         // mClaim is assigned only here, so every render method below depends on this callback
         // having run first.
         mClaim = new Gson().fromJson(response.toString(),new TypeToken<Claim>(){}.getType());
         // With a single argument, isNoneBlank requires a non-null, non-whitespace claim id; a
         // claim object without one shows the no-data message.
         if (StringUtils.isNoneBlank(mClaim.claimId)) {
           detailsWrapperScrollView.setVisibility(View.VISIBLE);
           renderDetails();
         } else {
           rlNoDataMsg.setVisibility(View.VISIBLE);
         }
      }
    }, new Response.ErrorListener(){
      @Override
      public void onErrorResponse(VolleyError error) {
        rloPageLoader.setVisibility(View.GONE);      
        // Every request failure, network or server, shows this same not-found message.
        WPUtil.showToast(getApplicationContext(), "There exists no claim for the given identifier.");
        System.out.println("ERROR");
      }
    }){
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        // The header map is rebuilt on each call from the authToken read in renderPage.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("auth-token", authToken);
        return headers;
      }
    };
    VolleyHelper.init(getApplicationContext());
    VolleyHelper.getRequestQueue().add(request);
  }
  
  /**
   * Any exception while filling fields, including one from the arithmetic in renderBillingDetails,
   * is caught below and reported as a single toast. Fields set before the failure stay on screen.
   */
  public void renderDetails() {
    try{
    tvPatientName.setText(mClaim.patientName);
    // Converts claimDate from the MM/dd/yyyy pattern to MMM dd, yyyy, so the numeric month becomes
    // an abbreviated month name.
    tvClaimDate.setText(DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd, yyyy", mClaim.claimDate));
    tvAdmissionDate.setText(DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd, yyyy", mClaim.admissionDate));
    tvClaimId.setText(mClaim.claimId);
    tvAttendingProvider.setText(mClaim.attendingProvider);
    // A missing or empty plan name hides both the value and its label, instead of leaving an empty
    // row.
    if(mClaim.planName != null && !mClaim.planName.isEmpty()) {
      tvPlan.setText(mClaim.planName);
      } else {
      tvPlan.setVisibility(View.GONE);
      tvPlanLabel.setVisibility(View.GONE);
    }
    if(mClaim.attendingProviderLocations != null && !mClaim.attendingProviderLocations.isEmpty()) {
      // The location string is HTML, hence Html.fromHtml. The wrapper stays hidden when there are
      // no locations.
      String locationStr = WPUtil.getLocationString(mClaim.attendingProviderLocations, null, true);
      tvLocation.setText(Html.fromHtml(locationStr));
      WPUtil.bindLocationClick(this, tvLocation);
      loLocationWrapper.setVisibility(View.VISIBLE);
    }
    renderBillingDetails();
       
    } catch(Exception e){
      e.printStackTrace();
      WPUtil.showToast(getApplicationContext(), "Some claim details could not be displayed.");
    }
  }

  private void renderBillingDetails() {
    // Nothing in the billing section is shown when the claim has no service lines.
    if (mClaim.serviceLines != null && mClaim.serviceLines.size() > 0) {
      renderCareRecived();
      Double totalMRP = mClaim.totalChargeAmount;
      // Plan share is what remains of the charge after adjustments and the member's paid and owed
      // amounts: charge 100, adjusted 30, paid 10, owed 20 gives 40. Unboxing a null amount here
      // throws, and the catch in renderDetails handles it.
      Double totalSponsorAmount =  WPUtil.roundTo2Decimals(mClaim.totalChargeAmount - mClaim.adjustedAmount - mClaim.patientPaidAmount - mClaim.patientOwedAmount);
      Double totalPaidtoUs = WPUtil.roundTo2Decimals(mClaim.patientPaidAmount + mClaim.patientOwedAmount);
      // Discount is charge minus payable: charge 100 with payable 70 gives 30, which is shown
      // below with a leading minus sign.
      Double totalDiscountApplied = WPUtil.roundTo2Decimals(mClaim.totalChargeAmount - mClaim.totalPayableAmount);
      Double totalPayableAmount = mClaim.totalPayableAmount;
      Double totalNetCharges = mClaim.totalPayableAmount;
      
      Double totalMemberPaidAmount = mClaim.patientPaidAmount;
      Double totalMemberOwes = WPUtil.roundTo2Decimals(mClaim.patientOwedAmount);
      try {
        
        // Each amount is prefixed with the currency symbol from WPUtil.
        tvNetBill.setText(WPUtil.getCurrencySymbol(this) + WPUtil.roundTo2Decimals(totalMRP));
        
        tvPlanPaid.setText(WPUtil.getCurrencySymbol(this) + WPUtil.roundTo2Decimals(totalSponsorAmount));
        loPlanPaymentWrapper.setVisibility(View.VISIBLE);
        
        // The member-paid row appears only for a positive paid amount; zero or less hides it.
        if(totalMemberPaidAmount > 0) {
          tvMemberPaid.setText(WPUtil.getCurrencySymbol(this) + WPUtil.roundTo2Decimals(totalMemberPaidAmount));
          loMemberPaymentWrapper.setVisibility(View.VISIBLE);
        } else {
          loMemberPaymentWrapper.setVisibility(View.GONE);
        }
        
        // The minus sign is added only for a positive discount; a zero discount is shown without
        // it.
        tvDiscountApplied.setText((totalDiscountApplied > 0 ? "-" : "" ) + WPUtil.getCurrencySymbol(this) + totalDiscountApplied);
        // set the total billed throughout tvNetCharges and tvNetChargesToPay.
        tvNetCharges.setText(WPUtil.getCurrencySymbol(this) + totalNetCharges);
        tvNetChargesToPay.setText(WPUtil.getCurrencySymbol(this) + totalNetCharges);

        // The owed amount fills both the pending-payment and the member-owes views.
        tvPendingPayment.setText(WPUtil.getCurrencySymbol(this) + totalMemberOwes);
        tvMemberOwes.setText(WPUtil.getCurrencySymbol(this) + totalMemberOwes);
        
        // The top plan-paid figure and its label are only ever made visible here; for a zero or
        // negative share they keep their layout visibility.
        if(totalSponsorAmount > 0 ){
          tvPlanPaidTop.setText(WPUtil.getCurrencySymbol(this) + totalSponsorAmount);
          tvPlanPaidTopLabel.setVisibility(View.VISIBLE);
          tvPlanPaidTop.setVisibility(View.VISIBLE);
        }
      } catch (Exception e) {
        // do nothing;
      }
    }
  }
  
  void renderCareRecived() {
    loCareReceivedDetailsWrapper.setVisibility(View.VISIBLE);
    // The click listener indexes the same mClaim.serviceLines list the adapter shows, so a row's
    // position maps directly to its service line.
    WPServiceBillingAdapter adapter = new WPServiceBillingAdapter(this, mClaim.serviceLines);
    llvServiceBillings = (LinearListView) findViewById(R.id.llvServiceBillings);
    llvServiceBillings.setVisibility(View.VISIBLE);
    llvServiceBillings.setAdapter(adapter);
    LinearListView.OnItemClickListener mListener = new LinearListView.OnItemClickListener() {
      @Override
      public void onItemClick(LinearListView parent, View view, int position, long id) {
        ServiceBilling serviceBilling = mClaim.serviceLines.get(position);
        redirectToItemDetails(serviceBilling);
      }
    };
    llvServiceBillings.setOnItemClickListener(mListener);
  }

  private void redirectToItemDetails(ServiceBilling serviceBilling) {
    Intent intent = new Intent(getApplicationContext(),WPItemDetailsActivity_.class);
    // Each extra is added only when the line has a value, so the receiving screen sees absent keys
    // for missing fields; an id of 0 counts as absent.
    if(serviceBilling.productName != null){
      intent.putExtra("name",serviceBilling.productName);
    }
    if(serviceBilling.id != 0){
      intent.putExtra("serviceBillingId", serviceBilling.id);
    }
    if(serviceBilling.serviceDate != null){
      intent.putExtra("issueDate", serviceBilling.serviceDate);
    }
    if(serviceBilling.patientName != null){
      intent.putExtra("patientName", serviceBilling.patientName);
    }
    if(serviceBilling.dispositionStatus != null){
      intent.putExtra("status",serviceBilling.dispositionStatus);
    }
    if(serviceBilling.adjustedUnits != null){
      intent.putExtra("adjustedUnits",serviceBilling.adjustedUnits);
    }
    startActivity(intent);
  }
  
  @Click(R.id.iv_options_menu)
   public void optionMenuClicked(){
    // The popup is themed through a ContextThemeWrapper carrying the PopupMenu style.
    Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
    PopupMenu popup = new PopupMenu(wrapper, contextMenu);  
    popup.setOnMenuItemClickListener(this);
    // Only one entry is added, and onMenuItemClick recognises it by its title.
    popup.getMenu().add("Back To Home");
    popup.show();
  }
  @Override
  public boolean onMenuItemClick(MenuItem item) {
   // The title comparison ignores case; any other item returns false, leaving it unhandled.
   if (("Back To Home").equalsIgnoreCase(item.getTitle().toString())) {
   WPUtil.backToHome(this);
    return true;
   }
   return false;
  }
  
  @Click(R.id.imgv_back)
  void clickBack() {
    // finish closes this screen and returns to whatever is below it on the back stack.
    finish();
  }
  
  
}
