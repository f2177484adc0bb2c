/*
 * Shows the benefit plans returned by the backend for the current patient, with a loader, an
 * optional message and a no-result text. Callers set searchTerm, episode, reason, isOfferedPlans
 * and coreSubscription, then call bind once the views are injected. bind fills in the message and
 * heading text, then starts loadFeaturedPlans. That method picks one endpoint from those fields
 * and sends an authenticated JSON array request through the shared Volley queue. On reply it
 * parses the array into plans and either passes it to planAdapter through renderPlans or shows the
 * no-result text.
 */
package com.bellevio.modules.findCare;

import android.content.Context;
import android.net.Uri;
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
import com.bellevio.modules.benefits.WPPlanAdapter;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.tasks.data.BenefitPlan;
import com.bellevio.modules.tasks.data.Subscription;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

@EViewGroup(R.layout.view_featuredplans)
public class WPFeaturedPlansView extends LinearLayout {
    /**
     * Every request URL in loadFeaturedPlans is built on this address, with its path appended
     * directly after it, so the address must end with a slash.
     */
    private static final String resourceURL = "https://backend.example/";

    @Pref
    public BelleVioPreferences_ protocolPreferences;
    public String searchTerm;

    @ViewById
    LinearLayout loFeaturedPlanSectionWrapper;
    @ViewById
    TextView tvSectionHeading;
    @ViewById
    ProgressBar pbLoader;
    @ViewById
    TextView tvAddionalOptionsMessage;
    @ViewById
    TextView tvNoResult;

    /**
     * When reason is null and this is not blank, it selects the reason/0 endpoint; it is also
     * passed to the adapter.
     */
    public String episode;
    @Bean
    WPPlanAdapter planAdapter;
    private long memberId = 0;
    List<BenefitPlan> plans = new ArrayList<>();
    LinearListView lvPlans;
    public Reason reason = null;
    public boolean isOfferedPlans;
    public Subscription coreSubscription;
    Context mContext;

    public WPFeaturedPlansView(Context context) {
        super(context);
        mContext = context;
    }

    public void bind() {
        try {
            memberId = WPApplication.get().patientId;
            lvPlans = (LinearListView) findViewById(R.id.lvPlans);
            // With one argument, isNoneBlank is true only for a non-null string that has a
            // non-whitespace character; otherwise the message is hidden.
            if (StringUtils.isNoneBlank(searchTerm)) {
                tvAddionalOptionsMessage.setText("Additional coverage for " + searchTerm.toLowerCase() + " is available. Please choose any of the options below to compare your costs by providers, locations.");
            } else {
                tvAddionalOptionsMessage.setVisibility(GONE);
            }
            if (isOfferedPlans) {
                tvSectionHeading.setText("Offered Plans");
            }

            loadFeaturedPlans();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    private void loadFeaturedPlans() {
        String URL;
        // The endpoint is chosen by overwriting, so the last matching rule wins: reason beats
        // episode, episode beats isOfferedPlans, and isOfferedPlans beats this default. For
        // example, isOfferedPlans true with episode "knee" and no reason ends on the reason/0 URL.
        URL = String.format("%sresources/plans/featuredPlans?patientId=%d", resourceURL, memberId);

        if (isOfferedPlans) {
            URL = String.format("%sresources/plans/openToEnroll?patientId=%d", resourceURL, memberId);
        }
        if (reason != null) {
            URL = String.format("%sresources/plans/featuredPlans/reason/" + reason.id + "?memberId=%d&organizationId=%d", resourceURL, memberId, WPApplication.get().memberOrgId);
            if(CollectionUtils.isNotEmpty(reason.episodes))
                URL = URL.concat("&episodes="+Uri.encode(StringUtils.join(reason.episodes, ","), ","));
            if(CollectionUtils.isNotEmpty(reason.concernCategories))
                URL = URL.concat("&concernCategories="+StringUtils.join(reason.concernCategories, ","));
            if(coreSubscription != null)
                URL = URL.concat("&planId="+coreSubscription.planId);
            // Joins the ids of all the member's subscriptions; for example, ids 4 and 9 add
            // &subscribedPlanIds=4,9.
            if(WPApplication.get().member != null && CollectionUtils.isNotEmpty(WPApplication.get().member.planSubscriptions)) {
                List<Long> planIds = new ArrayList<>();
                for(Subscription subscription : WPApplication.get().member.planSubscriptions){
                    planIds.add(subscription.planId);
                }
                URL = URL.concat("&subscribedPlanIds="+ StringUtils.join(planIds, ","));
            }
        } else if (StringUtils.isNoneBlank(episode)) {
            URL = String.format("%sresources/plans/featuredPlans/reason/0?memberId=%d&organizationId=%d", resourceURL, memberId, WPApplication.get().memberOrgId);
            URL = URL.concat("&episodes="+Uri.encode(episode));
        }

        JsonArrayRequest jsonArrReq = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<BenefitPlan>>() {}.getType();
                    // Gson needs the TypeToken to keep the generic element type; Volley delivers
                    // the reply on the main thread, so views can be changed here.
                    plans = gson.fromJson(response.toString(), listType);
                    pbLoader.setVisibility(GONE);
                    if (CollectionUtils.isNotEmpty(plans)) {
                        loFeaturedPlanSectionWrapper.setVisibility(VISIBLE);
                        renderPlans();
                    } else {
                        tvNoResult.setVisibility(VISIBLE);
                        loFeaturedPlanSectionWrapper.setVisibility(GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    loFeaturedPlanSectionWrapper.setVisibility(LinearLayout.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                System.out.println("ERROR");
                pbLoader.setVisibility(GONE);
                tvNoResult.setVisibility(VISIBLE);
                loFeaturedPlanSectionWrapper.setVisibility(GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("auth-token", protocolPreferences.authToken().get());
                return headers;
            }
        };
        // The first timeout is 10 s, with up to 2 retries and a backoff of 2.0; Volley adds
        // timeout × multiplier on each retry, so the attempts wait 10 s, 30 s, then 90 s.
        jsonArrReq.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));
        VolleyHelper.init(mContext);
        VolleyHelper.getRequestQueue().add(jsonArrReq);
    }

    /**
     * The adapter receives a reference to the parsed list and is then attached to the list view.
     */
    private void renderPlans() {
        planAdapter.plans = plans;
        planAdapter.episode=episode;
        lvPlans.setVisibility(VISIBLE);
        lvPlans.setAdapter(planAdapter);
    }

}
