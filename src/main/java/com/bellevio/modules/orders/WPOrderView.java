/*
 * Shows one order as a row and lets the user cancel it. bind keeps the order, reads the auth token
 * from preferences and fills the views. A cancel tap turns the kept order into a JSON body via
 * getJson, with the status forced to canceled, and sends it as a PUT on the shared Volley queue;
 * on success the orders list reopens. bind must run before a cancel tap, since the tap reads the
 * mOrder and authToken that bind sets.
 */
package com.bellevio.modules.orders;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bellevio.R;
import com.bellevio.modules.tasks.data.Order;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EViewGroup(R.layout.view_order_item)
public class WPOrderView extends LinearLayout {
	
	Context mContext;
	/**
	 * Copied from preferences on each bind and sent as the auth-token header; it stays null until
	 * the first bind.
	 */
	String authToken;
	Order mOrder;
	
	@Pref
	BelleVioPreferences_ preferences;
	
    /**
     * Found by id after the layout is inflated and null before that, so bind only works on an
     * inflated instance.
     */
    @ViewById TextView serviceNameTextview, costTextView, statusTextview,
            patientNameTextview, orderIdTextView,
            vendorLabelTextView, vendorNameTextView, dateTextView;
    @ViewById Button cancelButton;
    
    public WPOrderView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Each view is written only when its value is present, so an absent value leaves whatever text
     * the view already had, from the layout or from an earlier bind. A null order still updates
     * mOrder and the token but touches no view.
     */
    public void bind(Order order) {
    	mOrder = order;
    	authToken = preferences.authToken().get();

        if (order != null) {

            if (order.patientName != null && !order.patientName.isEmpty()) {
                patientNameTextview.setText(order.patientName);
            }
            if (order.status != null && !order.status.isEmpty()) {
                System.out.println(order.status);
            	// Upper-cases only the first character, so "pending" becomes "Pending".
            	StringBuilder status = new StringBuilder(order.status.substring(0, 1)
                        .toUpperCase()).append(order.status.substring(1));

                statusTextview.setText(status.toString());
                // Compared ignoring case; any other status, such as pending, shows the button
                // again, which matters when a row is bound again.
                if (order.status.equalsIgnoreCase("completed") ||
                        order.status.equalsIgnoreCase("paymentInitiated") ||
                        order.status.equalsIgnoreCase("canceled")) {
                    cancelButton.setVisibility(GONE);
                } else {
                    cancelButton.setVisibility(VISIBLE);
                }
            }
            // A zero amount counts as absent; otherwise the text is the currency symbol followed
            // by the amount rounded to two decimals.
            if (order.netAmount != 0) {
                costTextView.setText(WPUtil.getCurrencySymbol(getContext()) +
                        WPUtil.roundTo2Decimals(order.netAmount));
            }
            if (order.agreedDate != null && !order.agreedDate.isEmpty()) {
            	StringBuilder date = new StringBuilder(order.agreedDate);
                dateTextView.setText(date.toString());
            }
            if (order.serviceName != null && !order.serviceName.isEmpty()) {
                serviceNameTextview.setText(order.serviceName);
            }
            // Shown with a leading hash, so id 42 reads "#42"; id 0 counts as absent.
            if (order.id != 0) {
                orderIdTextView.setText("#"+order.id);
            }
            if (order.vendorName != null && !order.vendorName.isEmpty()) {
                vendorNameTextView.setText(order.vendorName);
                vendorLabelTextView.setVisibility(VISIBLE);
            }

        }
    }
    
    // Sends the order back to the server with its status set to canceled
    @Click(R.id.cancelButton)
    void onCancelButtonClick() {
    	// If getJson fails it returns an empty string, new JSONObject("") below then throws
    	// JSONException, and the catch at the end drops the request without sending anything.
    	String json = getJson();
    	Map<String,String> paramsMap =new HashMap<String, String>();
    	paramsMap.put("orderJson", json);
    	String url = "https://backend.example/"+"/resources/order/" + mOrder.id;
		try {
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Request.Method.PUT, url,
					                               new JSONObject(json), new Response.Listener<JSONObject>() {
			    @Override
			    public void onResponse(JSONObject response) {
			    	try {
			    		WPUtil.showToast(mContext, "Your order has been canceled successfully");
						Intent intent = new Intent(mContext, WPOrdersActivity_.class);
			    		// NEW_TASK is needed because mContext is whatever context built the view
			    		// and need not be an Activity, and starting an activity from a
			    		// non-Activity context requires this flag.
			    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    	mContext.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }
			    				
			}, new Response.ErrorListener() {
			    @Override
			    public void onErrorResponse(VolleyError error) {
			    	System.out.println("Error: " + error);
			        VolleyLog.e("Error: ", error.getMessage());
			        WPUtil.showToast(mContext, "Your order could not be canceled. Please try again.");
			    }
			}){
			    @Override
			    public Map<String, String> getHeaders() throws AuthFailureError {
			        Map<String, String> params = new HashMap<String, String>();
			        params.put("Content-Type", "application/json; charset=utf-8");
			        // authToken is read when Volley asks for the headers, so the request carries
			        // the value from the most recent bind.
			        params.put("auth-token", authToken);
			        return params;
			    }
			};
			
			// The timeout is 10000 ms with two retries and a backoff multiplier of 2. Volley adds
			// timeout times multiplier on each retry, so the three attempts wait 10 s, 30 s and 90
			// s.
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2));
	    	VolleyHelper.init(mContext);
	    	VolleyHelper.getRequestQueue().add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Builds the cancel body from mOrder. Numeric fields become strings, status is fixed to
     * canceled, netDiscount to "0" and appointmentDate to empty, and itemDetails holds one item
     * with the total amount. org.json removes a key that is put with null, so null text fields are
     * left out. Returns an empty string if building fails.
     */
    private String getJson() {
    	String json ="";
    	try {
    		JSONObject itemJson=new JSONObject();
    		itemJson.put("id", String.valueOf(mOrder.id));
    		itemJson.put("itemId", String.valueOf(mOrder.serviceId));
    		itemJson.put("name", mOrder.serviceName);
    		itemJson.put("amount", String.valueOf(mOrder.totalAmount));
    		
    		final JSONArray jsonArray=new JSONArray();
    		jsonArray.put(itemJson);
			
    		JSONObject orderJson = new JSONObject();
    		orderJson.put("caseId", String.valueOf(mOrder.caseId));
    		orderJson.put("totalAmount", String.valueOf(mOrder.totalAmount));
    		orderJson.put("netDiscount", "0");
    		orderJson.put("walletId", String.valueOf(mOrder.walletId));
    		orderJson.put("status", "canceled");
    		orderJson.put("specialistId", String.valueOf(mOrder.specialistId));
    		orderJson.put("orderTrigger", "orderOnly");
    		orderJson.put("specialistName", mOrder.specialistName);
    		orderJson.put("serviceName", mOrder.serviceName);
    		orderJson.put("vendorId", String.valueOf(mOrder.vendorId));
    		orderJson.put("vendorName", mOrder.vendorName);
    		orderJson.put("addressOption", mOrder.addressOption);
    		orderJson.put("addressType", mOrder.addressType);
    		orderJson.put("address", mOrder.address);
    		orderJson.put("agreedDate", mOrder.agreedDate);
    		orderJson.put("itemDetails", jsonArray);
    		orderJson.put("orderType", mOrder.orderType);
    		orderJson.put("appointmentDate","");
    		orderJson.put("patientId", String.valueOf(mOrder.patientId));
    		orderJson.put("patientName", mOrder.patientName);
    		json = orderJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	return json;
    }
    
}
