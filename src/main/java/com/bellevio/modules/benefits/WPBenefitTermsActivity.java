/*
 * Shows what a coverage plan includes. Once views are ready, renderPage reads the auth token, user
 * id and currency symbol from preferences, sets the heading from the "planName" extra, and, when
 * the "coverageId" extra is above 0, sends a Volley GET with an auth-token header. The JSON array
 * reply is parsed by Gson into PlanTerm objects and grouped by category in first-seen order. Each
 * group is sorted and added to loTermWrapper as a WPPlanTermCategoryView. A failed request hides
 * both the progress bar and the wrapper.
 */
package com.bellevio.modules.benefits;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.model.PlanTerm;
import com.bellevio.model.PlanTermCategory;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

@SuppressWarnings("ALL")
@EActivity(R.layout.activity_benefit_terms)
public class WPBenefitTermsActivity extends Activity {

    @ViewById
    LinearLayout loTermWrapper;

    @ViewById
    TextView tvHeading;

    @Pref
    public BelleVioPreferences_ protocolPreferences;

    String authToken;
    List<PlanTerm> planTerms = new ArrayList<PlanTerm>();
    long patientId = 0;

    private List<PlanTerm> terms;

    private long planId = 0;

    @ViewById
    ProgressBar pbLoadingWhole;

    private String currencySymbol = "$";
    private long subscriptionId = 0;
    private Long coverageId = 0l;

    @AfterViews
    void renderPage() {
        authToken = protocolPreferences.authToken().get();
        // The stored user id must be a decimal number; an empty or non-numeric value makes
        // parseLong throw before anything is loaded.
        patientId = Long.parseLong(protocolPreferences.userId().get());
        currencySymbol = WPUtil.getCurrencySymbol(getApplicationContext());

        // The launching intent must carry extras, because the bundle is dereferenced without a
        // null check.
        Bundle bundle = getIntent().getExtras();

        if(bundle.containsKey("planName"))
            tvHeading.setText("What's Included in " + bundle.getString("planName") +"?");

        if(bundle.containsKey("coverageId")){
            coverageId = bundle.getLong("coverageId");
        }

        // With no "coverageId" extra, coverageId stays 0, so no request is made and nothing
        // changes on screen.
        if(coverageId!=null && coverageId>0){
            loadCoverageTerms();
        }
    }

    private void loadCoverageTerms() {
        loTermWrapper.setVisibility(View.VISIBLE);

        try {
            String URL = "https://api.example/resources/plans/terms?coverageId=" + coverageId;
            JsonArrayRequest req = new JsonArrayRequest(URL,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                           readCoverageTerms(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pbLoadingWhole.setVisibility(View.GONE);
                    loTermWrapper.setVisibility(View.GONE);
                    System.out.println("ERROR:::::::::" + error);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("auth-token",  authToken);
                    return headers;
                }
            };

            // This gives a 10 s first timeout and up to 2 retries. Volley grows the timeout by
            // itself times 2.0 each retry, so the attempts wait 10 s, 30 s and 90 s.
            req.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));

            // The helper is initialised with the application context on every call, just before
            // its queue is fetched.
            VolleyHelper.init(getApplicationContext());
            VolleyHelper.getRequestQueue().add(req);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void readCoverageTerms(JSONArray response) {
        pbLoadingWhole.setVisibility(View.GONE);
        // The TypeToken subclass keeps the List<PlanTerm> element type for Gson. Volley delivers
        // this callback on the main thread, so the views can be changed here.
        List<PlanTerm> terms = new Gson().fromJson(response.toString(), new TypeToken<List<PlanTerm>>() {}.getType());

        if(terms==null || terms.isEmpty()){
            loTermWrapper.setVisibility(View.GONE);
        }
        else{
            this.terms = terms;
            List<PlanTermCategory> categoryGroups = groupTermsByCategory(terms);

            // Each category becomes its own view in the group order produced below; views are
            // appended to whatever the wrapper already contains.
            for(PlanTermCategory termCategory: categoryGroups){
                WPPlanTermCategoryView categoryView = WPPlanTermCategoryView_.build(this);
                categoryView.bind(termCategory);

                loTermWrapper.addView(categoryView);
            }

            loTermWrapper.setVisibility(View.VISIBLE);
        }
    }

    private List<PlanTermCategory> groupTermsByCategory(List<PlanTerm> terms) {
        // A LinkedHashMap keeps categories in the order they first appear. For terms in categories
        // [B, A, B], the result is B with the first and third terms, then A with the second. A
        // null category is a valid key and forms its own group.
        LinkedHashMap<String, List<PlanTerm>> categoryGroups = new LinkedHashMap<>();
        for (PlanTerm term : terms) {
            List<PlanTerm> linkedTerms = new ArrayList<>();
            // A new list is created each pass but kept only when the category is new; otherwise
            // the existing list is fetched and extended.
            if (categoryGroups.containsKey(term.category))
                linkedTerms = categoryGroups.get(term.category);

            linkedTerms.add(term);
            categoryGroups.put(term.category, linkedTerms);
        }

        List<PlanTermCategory> categories = new ArrayList<>();
        for (String category : categoryGroups.keySet()) {
            List<PlanTerm> linkedTerms = categoryGroups.get(category);
            // Sorting uses PlanTerm's natural ordering, so PlanTerm must be Comparable. The order
            // applies within each category only, not across categories.
            Collections.sort(linkedTerms);
            PlanTermCategory termCategory = new PlanTermCategory(category, linkedTerms);
            categories.add(termCategory);
        }
        return categories;
    }

    /**
     * The on-screen back image and the hardware back key both end in finish.
     */
    @Click(R.id.imgvBack)
    void clickBack(){
        this.finish();
    }

    @Override
    public void onBackPressed() {
        clickBack();
    }

    @Override
    public void onSaveInstanceState(Bundle oldInstanceState) {
        // The outgoing bundle is emptied and super is not called, so nothing is stored for
        // recreation. A recreated activity reloads everything from its intent extras in
        // renderPage.
        oldInstanceState.clear();
    }

}
