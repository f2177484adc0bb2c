/*
 * Loads the signed-in user's orders from the backend and lists them newest first, opening a detail
 * screen when a row is tapped. renderPage runs once the views are bound. It reads the stored auth
 * token and the optional date extra, then queues a Volley request whose headers carry that token.
 * On success, the JSON array becomes Order objects through Gson, is sorted with comparelocal and
 * goes to the injected adapter. On error, and also when no orders come back, the spinner is hidden
 * and the no-orders message is shown.
 */
package com.bellevio.modules.orders;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPBaseActivity;
import com.bellevio.modules.tasks.data.Order;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

@EActivity(R.layout.activity_order)
public class WPOrdersActivity extends WPBaseActivity {
    @ViewById
    ListView orderListView;
    @ViewById
    TextView tvNoTaskMsg;
    @ViewById
    ProgressBar pbLoadingImage;
    @ViewById
    RelativeLayout rloPictureWrapper;
    @Bean
    WPOrderAdapter orderAdapter;
    @Pref
    BelleVioPreferences_ preferences_;
    String authToken;
    /**
     * Set only when the launching intent carries a "date" extra; otherwise it stays null, and that
     * null is copied into selectedDate.
     */
    String date;

    @AfterViews
    void renderPage() {
        // Read before the request is built, because getHeaders sends this value when the queue
        // later runs the request.
        authToken = preferences_.authToken().get();
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("date")) {
            date = getIntent().getExtras().getString("date");
        }

        configureActionBarComponent("My Orders", "myorders");
        selectedDate = date;

        String url = "https://backend.example//resources/order/myorders";

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the ArrayList<Order> element
                        // type, so Gson builds Order objects rather than generic maps.
                        Type ordersListType = new TypeToken<ArrayList<Order>>() {
                        }.getType();
                        List<Order> orderList = gson.fromJson(response.toString(), ordersListType);
                        System.out.println(" In  on Response:::::" + orderList.size());
                        // The spinner is hidden on every successful response, whether or not any
                        // orders came back.
                        pbLoadingImage.setVisibility(View.GONE);
                        if (orderList == null || orderList.isEmpty()) {
                            tvNoTaskMsg.setVisibility(View.VISIBLE);
                        } else {
                            if (orderList != null && !orderList.isEmpty()) {
                                // Sorting ascending by lastModifiedDate and then reversing below
                                // puts the most recently modified orders first.
                                Collections.sort(orderList, new Comparator<Order>() {
                                    public int compare(Order a, Order b) {
                                        return comparelocal(a, b);
                                    }
                                });
                            }
                            Collections.reverse(orderList);
                            orderListView.setVisibility(View.VISIBLE);
                            // The adapter is given this very list and then attached, so the
                            // ListView builds its rows from the sorted order.
                            orderAdapter.ordersList = orderList;
                            orderListView.setAdapter(orderAdapter);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are logged, the progress bar is hidden and the message view is shown.
                System.out.println("ERROR:::::::::" + error);
                pbLoadingImage.setVisibility(View.GONE);
                tvNoTaskMsg.setVisibility(View.VISIBLE);
            }
        }) {
            // Request headers, including the auth token
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("auth-token", authToken);
                return params;
            }
        };
        // Starts with a 10 second timeout and allows up to 2 retries. Each retry grows the timeout
        // by 2.0 times itself, so the attempts wait 10 s, then 30 s, then 90 s.
        req.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 2, 2.0f));
        // VolleyHelper.init is called before getRequestQueue on every render of this page.
        VolleyHelper.init(getApplicationContext());
        VolleyHelper.getRequestQueue().add(req);
    }

    /**
     * Compares two orders by lastModifiedDate, parsed as MM/dd/yyyy, for the sort above. A null
     * date is first overwritten on the Order itself with today's date, so an undated order sorts
     * as newest and keeps that value afterwards. An unparsable date prints the stack trace and
     * returns 0, so that pair counts as equal.
     */
    private int comparelocal(Order a, Order b) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        if (a.lastModifiedDate == null)
            a.lastModifiedDate = sdf.format(DateUtils.getCurrentDate());
        if (b.lastModifiedDate == null)
            b.lastModifiedDate = sdf.format(DateUtils.getCurrentDate());
        int returnValue = 0;
        try {
            returnValue = sdf.parse(a.lastModifiedDate).compareTo(sdf.parse(b.lastModifiedDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    @Click(R.id.btnBack)
    void clickBack(){
        WPUtil.backToHome(this);
    }

    @ItemClick(R.id.orderListView)
    void onItemClick(Order order) {
        Intent intent = new Intent(getApplicationContext(), WPOrderDetailsActivity_.class);
        // Only the order's id goes to the detail screen, under the "id" extra.
        intent.putExtra("id", order.id);
        startActivity(intent);
    }
}
