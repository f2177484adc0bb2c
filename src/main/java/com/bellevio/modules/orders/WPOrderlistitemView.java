/*
 * Shows one order as a list row, with a popup menu of actions chosen by the order's status. bind
 * keeps the order and auth token, fills the service, vendor, status and date heading, and hides
 * the patient name, payment and placeholder views. The popup opens from the menu button or the
 * section around it. It offers Reorder for completed or canceled orders, and Cancel plus
 * Directions for pending ones. onMenuItemClick sends the chosen title to the service details
 * screen, to the static cancelorder request or to map directions.
 */
package com.bellevio.modules.orders;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.style.StrikethroughSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bellevio.R;
import com.bellevio.modules.services.WPServiceDetailsActivity_;
import com.bellevio.modules.tasks.data.Order;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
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

@EViewGroup(R.layout.view_list_item_type1)
public class WPOrderlistitemView extends LinearLayout implements PopupMenu.OnMenuItemClickListener {
	
	/**
	 * Context given to the constructor; used for the popup, for the activities started here and
	 * for the cancel request.
	 */
	Context mContext;
	/**
	 * Read from preferences on each bind and passed to cancelorder; null until the first bind.
	 */
	String authToken;
	Order mOrder;
	
	@Pref
    BelleVioPreferences_ preferences;
	
    @ViewById(R.id.tvText2) TextView patientNameTextview;
    @ViewById(R.id.tvText0) TextView tvItemHeading;
    @ViewById(R.id.tvText1) TextView serviceNameTextview;
    @ViewById(R.id.tvText3) TextView vendorNameTextView;
    @ViewById(R.id.tvText5) TextView statusTextview;
    @ViewById(R.id.tvText4) TextView memberPayment;
    @ViewById(R.id.tvText6) TextView tvDummy;
    @ViewById LinearLayout loItemHeading;
    @ViewById(R.id.imgBtnPopupMenu) ImageButton btnContextMenu;
    /**
     * Holds the last converted date text, which is only used to build the heading.
     */
    private String aggreeDate;
    
    private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
    
    public WPOrderlistitemView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * patientNameTextview and tvDummy are hidden on every call, and memberPayment is hidden for a
     * non-null order; the patient name shows only inside the heading. A null order still updates
     * mOrder and the token but leaves the other views as they were.
     */
    public void bind(Order order) {
    	mOrder = order;
    	authToken = preferences.authToken().get();
    	patientNameTextview.setVisibility(View.GONE);
    	tvDummy.setVisibility(View.GONE);
        if (order != null) {
        	serviceNameTextview.setText(order.serviceName);
        	
        	if((order.agreedDate != null) && (!order.agreedDate.isEmpty())) {
            	// Rewrites "MM/dd/yyyy" as "MMM dd", and the heading then reads that in upper
            	// case, then " - ", then the upper-cased patient name. The heading block is shown
            	// only when a date is present, and hidden otherwise.
            	aggreeDate = DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd", order.agreedDate);
        		tvItemHeading.setText(aggreeDate.toUpperCase() + " - " + order.patientName.toUpperCase());
                loItemHeading.setVisibility(View.VISIBLE);
        	} else {
        		loItemHeading.setVisibility(View.GONE);
        	}
        	
            // The vendor name is parsed as HTML, so tags and entities in it are rendered rather
            // than shown as written.
            vendorNameTextView.setText(Html.fromHtml(order.vendorName));
            
            if (order.status != null && !order.status.isEmpty()) {
                System.out.println(order.status);
            	// Only the first character changes case, so "pending" becomes "Pending".
            	StringBuilder status = new StringBuilder(order.status.substring(0, 1).toUpperCase()).append(order.status.substring(1));
                statusTextview.setText(status.toString());
                statusTextview.setVisibility(View.VISIBLE);
            } else {
                statusTextview.setVisibility(View.GONE);
            }
    	    memberPayment.setVisibility(View.GONE);
        }
    }
    
    /**
     * Each status check calls equalsIgnoreCase on the literal, so a null status matches nothing.
     * paymentInitiated and any status not listed leave the menu empty, yet the popup is still
     * shown.
     */
    private void showPopup() {
        PopupMenu popup = new PopupMenu(mContext, btnContextMenu);
        popup.setOnMenuItemClickListener(this);
        if("completed".equalsIgnoreCase(mOrder.status) 
        		|| "canceled".equalsIgnoreCase(mOrder.status)) {
        	popup.getMenu().add("Reorder");
        } else if("paymentInitiated".equalsIgnoreCase(mOrder.status)) {
        	
        } else if("pending".equalsIgnoreCase(mOrder.status)) {
        	popup.getMenu().add("Cancel");
        	popup.getMenu().add("Directions");
        }
        popup.show();
    }
    
    /**
     * The button and the right section around it both open the same popup.
     */
    @Click(R.id.imgBtnPopupMenu)
    public void optionMenuClicked() {
    	showPopup();
    }
    
    @Click(R.id.rloRightSection)
    public void optionMenuWrapperClicked() {
    	showPopup();
    }
    
    /**
     * Dispatches on the item title, ignoring case; any title other than the three added in
     * showPopup opens the order details. Returning true marks the click as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if("Reorder".equalsIgnoreCase(menuItem.getTitle().toString())) {
        	reorder(); 
        } else if("Cancel".equalsIgnoreCase(menuItem.getTitle().toString())) {
        	cancelorder(authToken, mContext, mOrder);
        } else if("Directions".equalsIgnoreCase(menuItem.getTitle().toString())) {
        	WPUtil.redirectToMapDirections(mOrder.address, mContext);
        } else {
        	viewDetails();
        }
        return true;
    }
    
    /**
     * Opens the service details screen for the same service, passing serviceId as the id extra.
     */
    private void reorder(){
    	Intent mIntent = new Intent(mContext, WPServiceDetailsActivity_.class);
    	mIntent.putExtra("id", mOrder.serviceId);
    	mContext.startActivity(mIntent);
    }
    
    /**
     * Passes the order id, not the service id, as the id extra.
     */
    private void viewDetails(){
    	Intent mIntent = new Intent(mContext, WPOrderDetailsActivity_.class);
    	mIntent.putExtra("id", mOrder.id);
    	mContext.startActivity(mIntent);
    }

    // Sends the order back to the server with its status set to canceled
    public static void cancelorder(String authToken,final Context mContext,final Order mOrder) {
    	// Static, so it depends only on its arguments. If the JSON build fails it yields an empty
    	// string, new JSONObject("") then throws, and the catch below drops the request.
    	String json = getJson(mOrder);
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
			    		// NEW_TASK is needed because the caller's context need not be an Activity.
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
			        // The authToken argument is captured by the anonymous request and read when
			        // Volley builds the headers.
			        params.put("auth-token", authToken);
			        return params;
			    }
			};
			
			// Volley adds timeout times multiplier on each retry, so the three attempts wait 10 s,
			// 30 s and 90 s.
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2));
	    	VolleyHelper.init(mContext);
	    	VolleyHelper.getRequestQueue().add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Builds the cancel body. Numeric fields become strings, status is fixed to canceled,
     * netDiscount to "0" and appointmentDate to empty, and itemDetails holds one item that carries
     * memberPayment. Null text fields are dropped, since org.json removes a key put with null.
     * Returns an empty string on failure.
     */
    private static String getJson(Order mOrder) {
    	String json ="";
    	try {
    		JSONObject itemJson=new JSONObject();
    		itemJson.put("id", String.valueOf(mOrder.id));
    		itemJson.put("itemId", String.valueOf(mOrder.serviceId));
    		itemJson.put("name", mOrder.serviceName);
    		itemJson.put("memberPayment", String.valueOf(mOrder.memberPayment));
    		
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
