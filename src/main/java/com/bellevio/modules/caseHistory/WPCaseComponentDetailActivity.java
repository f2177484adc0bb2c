/*
 * Shows the entries of one case component, such as diagnoses or medications, for a single case.
 * Intent extras are read first and the header is set to the component label. The list and the
 * no-data panel are hidden while a GET request fetches the entries. The label is mapped to a URL
 * path segment, the JSON array reply is parsed with Gson and handed to WPCaseComponentItemAdapter,
 * and the reply decides which of the list, the no-data message and the picture wrapper is visible.
 * The back button reopens the case detail screen and passes the case extras along.
 */
package com.bellevio.modules.caseHistory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.bellevio.modules.tasks.data.Case;
import com.bellevio.modules.tasks.data.CaseComponentDetailItem;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

@EActivity(R.layout.activity_casecomponentdetail)
public class WPCaseComponentDetailActivity extends Activity {

    @Pref
    public BelleVioPreferences_ protocolPreferences;
    @ViewById
    ImageView imgv_back;
    @ViewById
    TextView tv_pageHeader;
    @ViewById
    ListView lv_caseComponentItems;
    @Bean
    WPCaseComponentItemAdapter componentAdpt;
    String key;
    @ViewById
    RelativeLayout rlNoDataMsg;
    @ViewById
    RelativeLayout rloPictureWrapper;
    String date = "";
    protected String authToken;
    long caseId;
    private String openDate;
    private String specialistName;
    private String specialistImageId;
    private String provider;
    private Case caseObj = null;
    private long patientId;

    /**
     * Runs once the extras are available, so key and caseId are set by the time bindAdapter builds
     * the URL. Long extras that are missing read as 0.
     */
    @AfterExtras
    void setExtras() {
        Bundle bundle = getIntent().getExtras();
        caseId = bundle.getLong("caseId");

        // caseJSON is optional; without it caseObj stays null and goBack leaves it out.
        if (bundle.containsKey("caseJSON")) {
            caseObj = WPUtil.getObjectFromJSONString(new TypeToken<Case>() {
            }, bundle.getString("caseJSON"));
        }
        key = bundle.getString("name");

        openDate = bundle.getString("openDate");
        specialistName = bundle.getString("specialistName");
        specialistImageId = bundle.getString("specialistImageId");
        provider = bundle.getString("provider");
        date = bundle.getString("date");
        patientId = bundle.getLong("patientId");


    }

    @AfterViews
    void setTextViewText() {
        tv_pageHeader.setText(key);
    }

    /**
     * Both result panels start hidden, so neither shows until the request finishes. Each response
     * or error branch then makes exactly one of the list and the no-data message visible.
     */
    @AfterViews
    void bindAdapter() {
        rlNoDataMsg.setVisibility(View.GONE);
        lv_caseComponentItems.setVisibility(View.GONE);
        loadDataAsync();
    }

    private void loadDataAsync() {
        // Example: with key at index 5 of componentsName and caseId 42, the request goes to
        // .../cases/medications?caseId=42.
        String URL = "https://api.example/resources/cases/" + getUrlString(key) + "?caseId=" + caseId;
        JsonArrayRequest req = new JsonArrayRequest(URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        List<CaseComponentDetailItem> componentItems = new ArrayList<CaseComponentDetailItem>();
                         Gson gson = new Gson();
                        Type type = new TypeToken<List<CaseComponentDetailItem>>() {
                        }.getType();
                        componentItems = gson.fromJson((response.toString()), type);

                        // A null parse result and an empty list both end with the no-data message.
                        // Only the null case leaves the picture wrapper as it was.
                        if (componentItems == null) {
                            rlNoDataMsg.setVisibility(View.VISIBLE);
                        } else {
                            rloPictureWrapper.setVisibility(View.GONE);
                            if (componentItems.size() == 0) {
                                rlNoDataMsg.setVisibility(View.VISIBLE);
                            } else {
                                lv_caseComponentItems.setVisibility(View.VISIBLE);
                                // The items go to the adapter before it is attached, because the
                                // adapter's getCount reads that list and would fail on null.
                                componentAdpt.initAdapter(componentItems);
                                lv_caseComponentItems.setAdapter(componentAdpt);
                            }
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("ERROR");
                // On failure the picture wrapper is hidden and the no-data message is shown. The
                // list stays hidden.
                rloPictureWrapper.setVisibility(View.GONE);
                rlNoDataMsg.setVisibility(View.VISIBLE);

            }
        }) {

            // The token is read from preferences each time Volley asks for headers, not when the
            // request object is built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                authToken = protocolPreferences.authToken().get();
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("auth-token", authToken);
                return headers;
            }
        };

        // The first timeout is ten seconds, with up to two retries and a backoff multiplier of 2.
        // Volley adds timeout × multiplier to the timeout on each retry, so the three attempts
        // wait 10 s, 30 s and 90 s.
        req.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                2,
                2));
        VolleyHelper.init(getApplicationContext());
        VolleyHelper.getRequestQueue().add(req);
    }

    public String getUrlString(String key) {
        String urlPath = "";
        try {
            List<String> lstComponentNames = new ArrayList<String>();
            // indexOf gives -1 for a label that is not in componentsName, so keyInd becomes 0 and
            // the default path is used. Otherwise keyInd is the 1-based position; for example,
            // index 2 gives 3, which maps to dietPlan.
            int keyInd = Arrays.asList(WPCaseDetailsAdapter.componentsName).indexOf(key) + 1;
            switch (keyInd) {
                case 1:
                    urlPath = "observations";
                    break;
                case 2:
                    urlPath = "diagnosis";
                    break;
                case 3:
                    urlPath = "dietPlan";
                    break;
                case 4:
                    urlPath = "exercisePlan";
                    break;
                case 5:
                    urlPath = "biomarkers";
                    break;
                case 6:
                    urlPath = "medications";
                    break;
                case 7:
                    urlPath = "training";
                    break;
                case 8:
                    urlPath = "labWork";
                    break;
                case 9:
                    urlPath = "imageWork";
                    break;
                case 10:
                    urlPath = "procedures";
                    break;
                case 11:
                    urlPath = "expenses";
                    break;
                case 12:
                    urlPath = "billing";
                    break;
                case 13:
                    urlPath = "documents";
                    break;

                default:
                    urlPath = "observations";
            }

        } catch (Exception e) {
            // If anything above throws, urlPath stays the empty string it started as.
            e.printStackTrace();
        }
        return urlPath;
    }

    /**
     * Starts the case detail screen again instead of finishing this one. It forwards caseId, the
     * case JSON when it was parsed, the specialist name, the open date, the date and patientId.
     */
    @Click(R.id.imgv_back)
    void goBack() {
        Intent caseDetailActivity = new Intent(getApplicationContext(),
                WPCaseDetailActivity_.class);
        caseDetailActivity.putExtra("caseId", caseId);
        if (caseObj != null) {
            caseDetailActivity.putExtra("caseJSON", WPUtil.getJSONString(caseObj));
        }
        caseDetailActivity.putExtra("specialistName", specialistName);
        caseDetailActivity.putExtra("openDate",openDate);
        caseDetailActivity.putExtra("date",date);
        caseDetailActivity.putExtra("patientId",patientId);
        startActivity(caseDetailActivity);

    }
}
