/*
 * The "My Coverage" screen. renderPage sets up the action bar, starts an asynchronous request for
 * the user's subscriptions, and adds two WPFeaturedPlansView sections, one featured and one
 * offered. A successful reply is parsed by Gson into Subscription objects, handed to the adapter
 * and shown in a LinearListView. An empty reply shows the no-result text instead. Tapping a row
 * serialises that subscription to JSON and opens WPBenefitDetailActivity_ with it in the
 * "planJsonStr" extra.
 */
package com.bellevio.modules.benefits;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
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
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.findCare.WPFeaturedPlansView;
import com.bellevio.modules.findCare.WPFeaturedPlansView_;
import com.bellevio.modules.tasks.data.Subscription;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

@EActivity(R.layout.activity_benefits)
public class WPBenefitsActivity extends WPBaseActivity {

    @Bean
    WPBenefitsAdapter benefitsAdapter;

    @ViewById
    LinearListView resultListView;

    @ViewById
    TextView noResultTextView;

    @Pref
    BelleVioPreferences_ preferences_;

    String authToken;
    Context mContext;

    @ViewById
    RelativeLayout rloPictureWrapper;
    @ViewById
    ProgressBar pbLoadingImage;
    @ViewById
    LinearLayout loFeaturedPlanSection;
    @ViewById
    LinearLayout loOfferedPlanSection;

    @AfterViews
    void renderPage() {

        // The token is read once here; the request's getHeaders uses this field.
        authToken = preferences_.authToken().get();

        mContext = getApplicationContext();

        configureActionBarComponent("My Coverage", "bp");

        // The request returns later, so the two plan sections below are added before the
        // subscription list is filled.
        loadSubscriptions();
        showFeaturedPlans();
        showOfferedPlans();
    }

    private void showFeaturedPlans() {
        WPFeaturedPlansView view = WPFeaturedPlansView_.build(this);
        view.bind();
        loFeaturedPlanSection.addView(view);
    }

    private void showOfferedPlans() {
        WPFeaturedPlansView view = WPFeaturedPlansView_.build(this);
        // The offered section uses the same view type; the only difference here is isOfferedPlans,
        // which is set to true before bind runs.
        view.isOfferedPlans = true;
        view.bind();
        loOfferedPlanSection.addView(view);
    }

    private void loadSubscriptions() {
        // Loading state: the picture wrapper and spinner are shown, and both result views are
        // hidden until the reply arrives.
        rloPictureWrapper.setVisibility(View.VISIBLE);
        pbLoadingImage.setVisibility(View.VISIBLE);
        noResultTextView.setVisibility(View.GONE);
        resultListView.setVisibility(View.GONE);

        try {
            String URL = "https://api.example/resources/subscriptions?userId="+currentUserId+"&coverage=true&slim=ULTRA";
            JsonArrayRequest req = new JsonArrayRequest(URL,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            rloPictureWrapper.setVisibility(View.GONE);
                            pbLoadingImage.setVisibility(View.GONE);
                            System.out.println(response.toString());
                            List<Subscription> subscriptions = new Gson().fromJson(response.toString(), new TypeToken<List<Subscription>>() {}.getType());

                            // A null or empty list shows only the no-result text, and the result
                            // list stays hidden.
                            if (subscriptions == null || subscriptions.isEmpty()) {
                                noResultTextView.setVisibility(View.VISIBLE);
                            } else {
                                // The adapter's list is assigned before setAdapter so the list
                                // view builds its rows from these subscriptions.
                                benefitsAdapter.subscriptions = subscriptions;
                                resultListView.setVisibility(View.VISIBLE);
                                resultListView.setAdapter(benefitsAdapter);
                                bindCoverageList();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error only the spinner is hidden. The picture wrapper stays shown and
                    // both result views stay hidden.
                    pbLoadingImage.setVisibility(View.GONE);
                    System.out.println("ERROR:::::::::" + error);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("auth-token", authToken);
                    return headers;
                }
            };

            // 10 s first timeout, 2 retries, backoff 2.0, so the attempts wait 10 s, 30 s and 90
            // s.
            req.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));

            VolleyHelper.init(getApplicationContext());
            VolleyHelper.getRequestQueue().add(req);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Registers the row tap handler once the adapter has data. The row position indexes
     * benefitsAdapter.subscriptions, so rows and taps line up only while that list is the one the
     * adapter was bound with.
     */
    void bindCoverageList(){
            LinearListView.OnItemClickListener mListener = new LinearListView.OnItemClickListener() {

                @Override
                public void onItemClick(LinearListView parent, View view, int position, long id) {
                    Gson gson = new Gson();
                    String planJsonStr = gson.toJson(benefitsAdapter.subscriptions.get(position));
                    Intent intent = new Intent(getApplicationContext(), WPBenefitDetailActivity_.class);
                    intent.putExtra("planJsonStr", planJsonStr);
                    startActivity(intent);
                }
            };
         resultListView.setOnItemClickListener(mListener);
    }

    /**
     * Performs the same launch as the row listener, but takes the Subscription directly instead of
     * a list position.
     */
    @SuppressWarnings("unused")
    void onItemClick(Subscription plan) {
        Gson gson = new Gson();
        String planJsonStr = gson.toJson(plan);
        Intent intent = new Intent(getApplicationContext(), WPBenefitDetailActivity_.class);
        intent.putExtra("planJsonStr", planJsonStr);
        startActivity(intent);
    }
}
