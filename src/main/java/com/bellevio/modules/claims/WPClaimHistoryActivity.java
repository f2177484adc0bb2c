/*
 * Lists a patient's approved claims. bindAdapter reads the patient and display options from the
 * intent or preferences, loadClaimsAsynchronously fetches the claims, and renderClaims sorts them
 * newest first and shows them through WPClaimAdapter. After the first load, showFilters collects
 * distinct plans and, if there is at least one, shows a filter icon. That icon's popup lets
 * filterByPlan narrow the list by plan name and re-render it, always starting from the full
 * fetched claimList. Tapping a claim opens WPClaimDetailsActivity for that claim's identifier.
 */
package com.bellevio.modules.claims;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPBaseActivity;
import com.bellevio.model.Claim;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@SuppressLint("NewApi")
@EActivity(R.layout.activity_claimhistory)
public class WPClaimHistoryActivity extends WPBaseActivity implements PopupMenu.OnMenuItemClickListener {
   /**
    * Taken from the intent's date extra and handed to selectedDate at the end of bindAdapter.
    */
   String date = "";
   
   @ViewById(R.id.imgv_back)
   ImageView imgv_back;
   
   @ViewById(R.id.tv_pageHeader)
   TextView tv_pageHeader;
   
   @ViewById
   ProgressBar pbLoadingImage;
   
   @ViewById
   RelativeLayout rloPictureWrapper;
   
   @ViewById(R.id.lvClaimItems)
   ListView listViewClaimItems;
   
   @Pref
   BelleVioPreferences_ preference;
   
   @ViewById
   RelativeLayout rlNoDataMsg;
  
   private Context context;
   private long patientId;
   private long organizationId;
   private String name;
   private String referrer;
   /**
    * Maps each plan id to the first non-empty name seen for it; rebuilt on each first-time render.
    */
   private HashMap<Long,String> planMap;
   /**
    * Either a new list of matching claims or, for "All", the very same list object as claimList.
    */
   private List<Claim> filteredClaimList;
   private List<Claim> claimList;
   WPClaimAdapter wpClaimAdapter;
   
   ImageView imgFilterView;
   
 @AfterViews
 void bindAdapter() {
  context = getApplicationContext();
  Bundle bundle = getIntent().getExtras();
  if(bundle.containsKey("date")) 
    date = bundle.getString("date");
    // Without a patientId extra, the signed-in user's id and organization id come from
    // preferences; organizationId is set only on that path.
    if (bundle.containsKey("patientId")) {
         patientId = bundle.getLong("patientId");
        } else {
         patientId = Long.valueOf(protocolPreferences.userId().get());
         organizationId = Long.valueOf(protocolPreferences.organizationId().get());
        }
     if (bundle.containsKey("name")) {
         name = bundle.getString("name");
        }
    if(bundle.containsKey("referrer")) {
      referrer = bundle.getString("referrer");
        }
        String pageHeader = "Claims";
        // A missing or empty name keeps the plain "Claims" heading.
        if (name != null && !name.isEmpty()) {
            pageHeader = "Claim History for " + name;
        }
  // The request runs asynchronously, so the action bar set up next exists before any claims
  // arrive; showFilters later reads its custom view.
  loadClaimsAsynchronously();
  configureActionBarComponent(pageHeader, "claims");
  selectedDate = date;
 }
 
 private void loadClaimsAsynchronously() {
  String URL = "https://backend-qa.example/resources/claims?dispositionStatus=APPROVED&patientId=" + patientId;
  JsonObjectRequest request = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
   @Override
   public void onResponse(JSONObject response) {
    try {
     // Without "claimConverter" in the response, the loader stays visible and nothing is shown.
     // Request errors hide the loader and show a message.
     if (response != null && response.has("claimConverter")) {
      // A malformed array throws and lands in the catch below, which hides the loader and shows a
      // toast.
      claimList = new Gson().fromJson(response.getJSONArray("claimConverter").toString(), new TypeToken<List<Claim>>() {
      }.getType());
      rloPictureWrapper.setVisibility(View.GONE);

      // An empty array hides the loader and shows the no-data message; the filter icon then never
      // appears.
      if(claimList != null && claimList.size() > 0){
       renderClaims(claimList,false);
      } else {
       rlNoDataMsg.setVisibility(View.VISIBLE);
      }
     }
    } catch (Exception e) {
     e.printStackTrace();
     rloPictureWrapper.setVisibility(View.GONE);
     Toast.makeText(WPClaimHistoryActivity.this, "Unable to load claims.", Toast.LENGTH_LONG).show();
    }
   }
  }, new Response.ErrorListener() {
   @Override
   public void onErrorResponse(VolleyError error) {
    System.out.println("ERROR");
    rloPictureWrapper.setVisibility(View.GONE);
    Toast.makeText(WPClaimHistoryActivity.this, "Unable to load claims. Please try again.", Toast.LENGTH_LONG).show();
   }
  }) {
   @Override
   public Map < String, String > getHeaders() throws AuthFailureError {
    HashMap < String, String > headers = new HashMap < String, String > ();
    headers.put("auth-token", protocolPreferences.authToken().get());
    return headers;
   }
  };
  // Ten-second initial timeout, at most 2 retries, with the timeout doubling on each retry.
  request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2));
  VolleyHelper.init(this);
  VolleyHelper.getRequestQueue().add(request);
 }
 
 void renderClaims(List<Claim> claimList, boolean reload) {
      if (claimList != null && claimList.size() > 0) {
            // Sorts in place so later claim dates come first, because obj2 is compared against
            // obj1. If either date fails to parse, the pair compares as equal and the stack trace
            // is printed.
            Collections.sort(claimList, new Comparator<Claim>() {
                @Override
                public int compare(final Claim obj1, final Claim obj2) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                    int compareTo = 0;
                    try {
                        compareTo = sdf.parse(obj2.claimDate).compareTo(sdf.parse(obj1.claimDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return compareTo;
                }
            });
        }
     // A new adapter is created on every render, including reloads after filtering.
     wpClaimAdapter = new WPClaimAdapter(claimList, this);
     listViewClaimItems.setAdapter(wpClaimAdapter);
     // Only the initial load builds the plan filters; reloads from filterByPlan skip it, so the
     // plan map is never rebuilt from a filtered list.
     if (!reload) {
            showFilters(claimList);
        } else {
            wpClaimAdapter.notifyDataSetChanged();
        }
} 
 private void showFilters(List<Claim> claimList) {
        planMap = new HashMap<>();
        for (Claim claim : claimList) {
            // Claims without a positive plan id or with an empty plan name never become filter
            // choices.
            if (claim.planId != null && claim.planId > 0 && claim.planName != null && !claim.planName.isEmpty()) {
                if (!planMap.containsKey(claim.planId)) {
                    planMap.put(claim.planId, claim.planName);
                }
            }
        }
        if (planMap.values().size() > 0) {
            // Finds filterView inside the action bar's custom view, so that custom view must
            // already be set when claims arrive.
            imgFilterView = (ImageView) getActionBar().getCustomView().findViewById(R.id.filterView);
            imgFilterView.setVisibility(View.VISIBLE);
            imgFilterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopup();
                }
            });
        }
    }
 
 @Click(R.id.imgv_back)
 void goBack(){
  // A "CT" referrer, in any letter case, just closes this screen; any other or missing referrer
  // goes home through WPUtil.
  if(referrer != null && referrer.equalsIgnoreCase("CT")) {
    finish();
  } else {
     WPUtil.backToHome(this);
  }
 }
 
 @ItemClick(R.id.lvClaimItems)
 void callNewActivity(Claim claimObj){ 
   Intent intent = new Intent(getApplicationContext(), WPClaimDetailsActivity_.class);
   intent.putExtra("claimIdentifier", claimObj.claimId);
   // Of these extras, WPClaimDetailsActivity's renderPage reads only claimIdentifier.
   intent.putExtra("claimJSON", WPUtil.getJSONString(claimObj));
   intent.putExtra("patientId", claimObj.patientId);
   startActivity(intent);
 }
 
 private void showPopup() {
        PopupMenu popup = new PopupMenu(this, imgFilterView);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.blank_menu, popup.getMenu());
        popup.setGravity(Gravity.END);
        // Item id 0 is reserved for "All". Plans get ids from 1 upward in HashMap iteration order,
        // so their order in the menu is not sorted.
        popup.getMenu().add(Menu.NONE, 0, Menu.NONE, "All");
        int i = 1;
        for (Long planId : planMap.keySet()) {
            popup.getMenu().add(Menu.NONE, i, i, planMap.get(planId));
            i++;
        }
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String planName = null;
        // Id 0 means "All" and leaves planName null; any plan item passes its displayed title, so
        // filtering is by name, not by plan id.
        if (item.getItemId() > 0) {
            planName = String.valueOf(item.getTitle());
        }
        filterByPlan(planName);
        return true;
    }

    private void filterByPlan(String planName) {
        filteredClaimList = new ArrayList<>();
        if (planName != null) {
            for (Claim claim : claimList) {
                // The name match ignores case, so plans with different ids but the same name are
                // shown together.
                if (claim.planId != null && claim.planId > 0 && claim.planName != null && !claim.planName.isEmpty() && planName.equalsIgnoreCase(claim.planName)) {
                    filteredClaimList.add(claim);
                }
            }
        } else {
            filteredClaimList = claimList;
        }
        // renderClaims re-sorts the result and attaches a new adapter, with reload set so filters
        // are not rebuilt.
        renderClaims(filteredClaimList, true);
    }
}
