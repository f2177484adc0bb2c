/*
 * Fetches the plans recommended for a care reason and shows them in a list, or a no-result message
 * when there are none. bind copies the reason's service definition ids, speciality maps, diagnosis
 * codes and settings, plus the member id and a reference location, into fields, then calls
 * loadRecommendedPlans. That method turns each collection into a comma-joined query value through
 * the get helpers and sends a Volley JSON array request with an auth-token header. The response
 * listener parses the array with Gson into subscriptions and either passes them to planAdapter
 * through renderRecommendedPlans or shows tvNoResult. bind looks up lvPlans with findViewById, so
 * it must run after the layout is inflated.
 */
package com.bellevio.modules.findCare;

import android.content.Context;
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
import com.bellevio.customControls.LinearListView;
import com.bellevio.model.Reason;
import com.bellevio.model.ReasonSpecialityMap;
import com.bellevio.modules.benefits.WPRecommendedPlanAdapter;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.tasks.data.Subscription;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

@EViewGroup(R.layout.view_recommendedplans)
public class WPRecommendedPlansView extends LinearLayout {
    @ViewById
    ProgressBar pbLoader;

    @ViewById
    TextView tvNoResult;

    @ViewById
    LinearLayout loRecommendedPlanSectionWrapper;

    @Bean
    WPRecommendedPlanAdapter planAdapter;

    /**
     * Taken from the application in bind and sent as memberId; stays 0 until bind runs.
     */
    private long patientId = 0;
    List<Subscription> subscriptions = new ArrayList<>();
    /**
     * These sets stay null until bind; a null or empty set is sent as an empty query value.
     */
    private Set<Long> serviceDefinitionIds = null;
    private Set<String> diagnosisCodes = null;
    private Set<String> serviceSettings = null;
    /**
     * Reduced to a set of distinct speciality codes by getSpecialityCodes before it is sent.
     */
    private List<ReasonSpecialityMap> specialities;
    /**
     * Set in bind and written into the query with 14 decimal places.
     */
    private Double refLatitude,refLongitude;
    /**
     * Not injected like the other views; bind assigns it with findViewById.
     */
    LinearListView lvPlans;

    Context mContext;

    public WPRecommendedPlansView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Supplies the auth token sent in every request header; the subclass assigns it in its init
     * step.
     */
    @Pref
    public BelleVioPreferences_ protocolPreferences;

    public void bind(Reason reason, double refLatitude, double refLongitude) {
        try {
            this.serviceDefinitionIds = reason.serviceDefinitionIds;
            this.specialities = reason.specialities;
            this.diagnosisCodes = reason.diagnosisCodes;
            this.serviceSettings=reason.serviceSettings;
            this.patientId = WPApplication.get().patientId;
            this.refLatitude = refLatitude;
            this.refLongitude = refLongitude;
            // Returns null if the layout has not been inflated yet, which would make
            // renderRecommendedPlans fail later.
            lvPlans = (LinearListView) findViewById(R.id.lvPlans);
            this.loadRecommendedPlans();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadRecommendedPlans() {
        // Locale.US keeps a dot as the decimal mark, so latitude 47.6 becomes "47.60000000000000"
        // whatever the device locale is.
        String URL = String.format(Locale.US, "%sresources/subscriptions/recommendedPlans?memberId=%d&organizationId=%d&serviceDefinitionIds=%s&specialityCodes=%s&diagnosisCodes=%s&settings=%s&latitude=%.14f&longitude=%.14f",
                "https://backend.example/", patientId, WPApplication.get().memberOrgId, getServiceDefinitionIds(),getSpecialityCodes(), getDiagnosisCodes(),getServiceSettings(),refLatitude,refLongitude);

        JsonArrayRequest getRequest = new JsonArrayRequest(URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        try {
                            // If parsing throws, the catch below hides the plan section and the
                            // loader stays visible.
                            subscriptions = new Gson().fromJson(response.toString(), new TypeToken<List<Subscription>>() {
                            }.getType());

                            pbLoader.setVisibility(GONE);


                            // A null list and an empty list both lead to the no-result branch.
                            if (CollectionUtils.isNotEmpty(subscriptions)) {
                                renderRecommendedPlans();
                            } else {
                                tvNoResult.setVisibility(VISIBLE);
                                loRecommendedPlanSectionWrapper.setVisibility(GONE);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            loRecommendedPlanSectionWrapper.setVisibility(GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                System.out.println("ERROR");
                // Runs only after the retry policy's attempts are used up, and it hides the whole
                // section.
                loRecommendedPlanSectionWrapper.setVisibility(GONE);

            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this as it sends each attempt, so the token is read from
                // preferences at send time.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("auth-token", protocolPreferences.authToken().get());
                return headers;
            }
        };

        // Sets a 10000 ms first timeout, at most 2 retries and a backoff multiplier of 2. Each
        // retry adds timeout × 2 to the timeout, so the attempts wait 10000, 30000 and then 90000
        // ms.
        DefaultRetryPolicy dfp = new DefaultRetryPolicy(10 * 1000, 2,
                2 * 1f);

        getRequest.setRetryPolicy(dfp);
        // The helper is initialised with this view's context before its queue is fetched.
        com.bellevio.shared.VolleyHelper.init(mContext);
        com.bellevio.shared.VolleyHelper.getRequestQueue().add(getRequest);
    }

    private String getServiceDefinitionIds() {
        // The joined order follows the set's iteration order. For example, {3, 7} may become "3,7"
        // or "7,3".
        return CollectionUtils.isNotEmpty(this.serviceDefinitionIds) ? StringUtils.join(this.serviceDefinitionIds.toArray(), ",") : "";
    }


    private String getServiceSettings() {
        return CollectionUtils.isNotEmpty(this.serviceSettings) ? StringUtils.join(this.serviceSettings.toArray(), ",") : "";
    }
    private String getDiagnosisCodes() {
        return CollectionUtils.isNotEmpty(this.diagnosisCodes) ? StringUtils.join(this.diagnosisCodes.toArray(), ",") : "";
    }

    private void renderRecommendedPlans() {
        // The list is assigned before setAdapter so the adapter already holds the new data when
        // the list view reads it.
        planAdapter.subscriptions = this.subscriptions;
        lvPlans.setVisibility(VISIBLE);
        lvPlans.setAdapter(planAdapter);
    }

    /**
     * Duplicate codes collapse in the HashSet. For example, maps with codes 12, 12 and 5 give
     * "12,5" in set order, and null or empty specialities give "".
     */
    public String getSpecialityCodes() {
        String specialityCodes = "";
        if (CollectionUtils.isNotEmpty(this.specialities)) {
            Set<Integer> specialityCodeList=new HashSet<>();
            for (ReasonSpecialityMap specialitymap : this.specialities) {
                specialityCodeList.add(specialitymap.specialityCode);
            }

            if (CollectionUtils.isNotEmpty(specialityCodeList)) {
                specialityCodes = StringUtils.join(specialityCodeList.toArray(), ",");
            }
        }
        return specialityCodes;
    }
}
