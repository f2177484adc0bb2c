/*
 * Loads one order from the server, using the id in the launching intent, and fills the detail
 * screen with it. renderPage reads the id and the stored auth token, then queues a Volley JSON
 * request that sends the token as an auth-token header. On success it parses the body into an
 * Order with Gson, keeps it in mOrder and passes it to renderValues. renderValues fills the text
 * fields, shows or hides the optional sections, and sets the action button to Cancel or Reorder or
 * hides it. The click handlers later read mOrder and the button label, so they rely on a load
 * having succeeded first.
 */
package com.bellevio.modules.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.claims.WPClaimDetailsActivity_;
import com.bellevio.modules.services.WPServiceDetailsActivity_;
import com.bellevio.modules.tasks.data.Order;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

@EActivity(R.layout.activity_order_detail)
public class WPOrderDetailsActivity extends Activity {

    @ViewById
    RelativeLayout pbPictureWrapper;
    @ViewById
    ProgressBar pbLoadingImage;

    @ViewById
    ScrollView detailsWrapperScrollView;

    @ViewById
    TextView tvName, tvOrderid, tvVendor, tvPlanPayment, tvStatus, tvLocation, tvDeliveryAddressLabel,
            tvDateHeading, tvDiscount, tvDiscountLabel, tvEstimatedCost, tvEstimatedCostLabel;
    @ViewById
    RelativeLayout loPlanPaymentWrapper, loEstimatedCostWrapper, loDiscountWrapper;
    @ViewById
    LinearLayout loCareRequestedWrapper, loBillingWrapper, loItemHeading;

    @ViewById
    LinearListView llvCareRequested;

    @ViewById
    Button actionButton;

    /**
     * Holds the long "id" extra as a decimal string, used as the last path segment of the request
     * URL.
     */
    String orderId;

    String authToken;

    String imageIdStr;

    /**
     * Stays null until the success listener runs; showBilling and onBookButtonClick dereference
     * it.
     */
    Order mOrder;

    @Bean
    WPOrderDetailsAdapter orderDetailsAdapter;

    private final static StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
    @Pref
    BelleVioPreferences_ preferences_;
    /**
     * Holds the agreed date converted from MM/dd/yyyy to a short month name and day.
     */
    private String aggreeDate;
    /**
     * Non-blank only when the caller passed an originActivity extra; clickBack uses it to choose
     * between finishing and opening the order list.
     */
    String originActivity;

    @AfterViews
    void renderPage() {
        Bundle bundle = getIntent().getExtras();
        // Bundle.getLong returns 0 when "id" is absent, so the request then targets order 0.
        orderId = Long.toString(bundle.getLong("id"));
        authToken = preferences_.authToken().get();
        if (bundle.containsKey("originActivity")) {
            originActivity = bundle.getString("originActivity");
        }

        String url = "https://api.example//resources/order/" + orderId;
        // A null request body makes Volley send this request as a GET.
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        // These views are swapped only on a successful response. The error
                        // listener hides the spinner and shows a message.
                        pbLoadingImage.setVisibility(View.GONE);
                        detailsWrapperScrollView.setVisibility(View.VISIBLE);
                        // Gson maps JSON fields onto Order by field name; fields missing from the
                        // response keep their Java defaults.
                        Gson gson = new Gson();
                        Type type = new TypeToken<Order>() {
                        }.getType();
                        Order order = gson.fromJson(response.toString(), type);
                        // Stored before rendering so that the click handlers can reach the loaded
                        // order.
                        mOrder = order;
                        renderValues(order);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("ERROR");
                pbLoadingImage.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Unable to load the order. Please try again.",
                        Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("auth-token", authToken);
                return params;
            }
        };


        // The shared queue is initialised with the application context before the request is
        // added; Volley delivers both callbacks on the main thread, which lets them touch views.
        VolleyHelper.init(getApplicationContext());
        VolleyHelper.getRequestQueue().add(req);

    }

    public void renderValues(Order order) {
        // Every step runs inside one try block, so an exception such as a null patientName stops
        // rendering at that point and leaves the later views in their layout state.
        try {
            // The id is shown with a leading hash, e.g. 42 becomes "#42".
            tvOrderid.setText("#" + Long.toString(order.id));

            tvVendor.setText(Html.fromHtml(order.vendorName));
            String currency = WPUtil.getCurrencySymbol(getApplicationContext());
            // The date heading appears only when an agreed date exists; it joins the reformatted
            // date and the patient name, both upper-cased.
            if (order.agreedDate != null && !order.agreedDate.isEmpty()) {
                aggreeDate = DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd", order.agreedDate);
                tvDateHeading.setText(aggreeDate.toUpperCase() + " - "
                        + order.patientName.toUpperCase());
                loItemHeading.setVisibility(View.VISIBLE);
            }

            // The member payment is rounded and prefixed with the device currency symbol;
            // Double.toString drops trailing zeros, so 12.50 shows as 12.5.
            tvEstimatedCost.setText(currency + Double.toString(WPUtil.roundTo2Decimals(order.memberPayment)));
            // The plan payment row appears only for a non-null, positive company payment;
            // otherwise it keeps its layout visibility.
            if (order.companyPayment != null && order.companyPayment > 0) {
                loPlanPaymentWrapper.setVisibility(View.VISIBLE);
                tvPlanPayment.setText(currency + Double.toString(WPUtil.roundTo2Decimals(order.companyPayment)));
            }
            // A positive net discount is shown through the shared helper; zero or a negative value
            // hides the discount row.
            if (order.netDiscount > 0) {

                WPUtil.displayTextView(tvDiscountLabel, tvDiscount, order.netDiscount, currency);

            } else {
                loDiscountWrapper.setVisibility(View.GONE);
            }


            tvStatus.setText(order.status);

            // onBookButtonClick compares the button text against these labels, so the strings in
            // both places must match.
            if ("Pending".equalsIgnoreCase(order.status)) {
                actionButton.setText("Cancel");
            } else if ("Completed".equalsIgnoreCase(order.status) || "Canceled".equalsIgnoreCase(order.status)) {
                actionButton.setText("Reorder");
            }else{
                actionButton.setVisibility(View.GONE);
            }
            if (order.address != null && !order.address.isEmpty()) {
                tvLocation.setText(Html.fromHtml(order.address));
                WPUtil.bindLocationClick(this, tvLocation);
            }

            loCareRequestedWrapper.setVisibility(View.VISIBLE);
            // The adapter's list is replaced with the order's items before the adapter is
            // attached, so the list view builds one row per item.
            orderDetailsAdapter.itemList = order.itemDetails;
            llvCareRequested.setAdapter(orderDetailsAdapter);
            // For completed orders the billing row becomes visible, and the discount row is hidden
            // even if it was filled above. A null status throws here and is caught below.
            if (order.status.equalsIgnoreCase("COMPLETED")) {
                loBillingWrapper.setVisibility(View.VISIBLE);
                loDiscountWrapper.setVisibility(View.GONE);
                tvStatus.setText("Completed");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens claim details with an identifier made from a fixed prefix and the order id, e.g. id 42
     * gives "Case-Order-Billing-42".
     */
    @Click(R.id.loBillingWrapper)
    void showBilling() {
        Intent intent = new Intent(getApplicationContext(),
                WPClaimDetailsActivity_.class);
        intent.putExtra("claimIdentifier", "Case-Order-Billing-"
                + mOrder.id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * With an origin, the screen finishes back to the caller. Otherwise it opens the order list
     * and stays on the back stack below it.
     */
    @Click(R.id.pbBack)
    void clickBack() {


        if (StringUtils.isNotBlank(originActivity)) {
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(),
                    WPOrdersActivity_.class);
            startActivity(intent);
        }

    }

    /**
     * Acts on the button's current label. "Cancel" hands mOrder and the token to the list item
     * view's cancel helper, and "Reorder" opens service details for the order's serviceId.
     */
    @Click(R.id.actionButton)
    void onBookButtonClick() {

        if ("Cancel".equalsIgnoreCase(actionButton.getText().toString())) {
            WPOrderlistitemView.cancelorder(authToken, getApplicationContext(), mOrder);
        } else if ("Reorder".equalsIgnoreCase(actionButton.getText().toString())) {
            // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK,
            // which is added below.
            Context mContext = getApplicationContext();
            final Intent intent = new Intent(mContext, WPServiceDetailsActivity_.class);
            intent.putExtra("id", mOrder.serviceId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

    }

}
