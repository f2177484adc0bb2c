/*
 * Shows one reason's details and the next steps a member can take. It starts either from a full
 * reason passed as JSON or from a reason id, which is first fetched with `fetchReasonDetails` and
 * parsed in `readResult`. Both paths then run `findSpecialitiesByReason` (a request whose reply
 * becomes tappable speciality rows leading to the specialist search) and `renderAdditionalDetails`
 * (chat and doctor actions, featured plans, and recommended plans once a location is settled). The
 * shared `reason` field must be set before either runs, because both read its id and lists.
 * Location comes from `LocationDetectionService`, then the member's default location, then config
 * defaults, and GPS use is stopped on pause.
 */
package com.bellevio.modules.findCare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPConfig;
import com.bellevio.model.CareMatchGroupEnum;
import com.bellevio.model.CareMatchItem;
import com.bellevio.model.Reason;
import com.bellevio.model.ReasonSpecialityMap;
import com.bellevio.model.SearchFilterContext;
import com.bellevio.modules.careTeam.WPCareTeamActivity_;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.specialists.WPSpecialistsActivity_;
import com.bellevio.shared.LocationDetectionService;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
@EActivity(R.layout.activity_reason_detail)
public class WPReasonDetailActivity extends Activity implements PopupMenu.OnMenuItemClickListener{
	@Pref
	BelleVioPreferences_ preferences_;
	
	@ViewById
	TextView tv_pageHeader;
	
	@ViewById
	TextView tvReason;
	
	@ViewById
	TextView tvReasonDescription;
	
	@ViewById
	TextView noResultTextView;
	
	@ViewById
	ProgressBar pbLoadingResults;
	
	@ViewById
	LinearLayout loSpecialityWrapper;

	
	@ViewById
    LinearLayout loRecommendedPlanSection;
	
	@ViewById
    LinearLayout loFeaturedPlanSection;
	
	@ViewById
	ImageView contextMenu;
	
	@ViewById
    ImageView imgvCheckCoverage;
	
	@ViewById
	LinearLayout loChatActionWrapper;
	
	@ViewById
	LinearLayout loTalkToDoctorActionWrapper;
	
	LayoutInflater inflater;
	
	/**
	 * Speciality mappings from the last `readResponse`; `renderSpecialities` makes one row per
	 * element.
	 */
	private List<ReasonSpecialityMap> rsMaps;
	private Context mContext;
	private String originActivity = "";
	/**
	 * Guards `showRecommendedPlans` so the recommended plans view is added at most once per
	 * activity instance.
	 */
	private boolean isRecommendedServicesLoaded = false;
	
	private Reason reason;
	
	/**
	 * These defaults stay in effect when neither the device location nor the member's default
	 * location provides coordinates.
	 */
	private Integer refZipCode = WPConfig.DEFAULT_ZIPCODE;
	private double refLatitude = WPConfig.DEFAULT_LATITUDE;
	private double refLongitude = WPConfig.DEFAULT_LONGITUDE;
	/**
	 * Created only when the reason has service definition ids; `onPause` checks it for null for
	 * that reason.
	 */
	private LocationDetectionService locationService;
	
	@AfterViews
	void bindAdapter() {
		mContext = getApplicationContext();
		Bundle extras = getIntent().getExtras();
		inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (extras !=null){
			// First path: the reason arrives complete from the list screen, so it is rendered and
			// the follow-up requests start at once.
			if (extras.containsKey("reasonJSONStr") && extras.get("reasonJSONStr") != null){
				reason = (new Gson()).fromJson(extras.getString("reasonJSONStr"), Reason.class);
				tvReason.setText(reason.name);
				tv_pageHeader.setText(reason.name);
				// Here the description is set as plain text, whereas `readResult` renders a
				// fetched description as HTML.
				tvReasonDescription.setText(reason.description);
				
				//Render
				findSpecialitiesByReason();
				renderAdditionalDetails();
				
			} else if (extras.containsKey("reasonId") && extras.getLong("reasonId") > 0){
				tvReason.setText(extras.getString("name"));
				tv_pageHeader.setText(extras.getString("name"));
				fetchReasonDetails(extras.getLong("reasonId"));
			}
		}
	}
	
	private void renderAdditionalDetails(){
		imgvCheckCoverage.setVisibility(View.VISIBLE);
		setChatAction();
		setTalkToDoctorAction();
		//Get user's current location
		if(CollectionUtils.isNotEmpty(reason.serviceDefinitionIds)){
			readCurrentLocation();
		}
		
		// Featured plans are shown when the reason has either episodes or concern categories.
		if(CollectionUtils.isNotEmpty(reason.episodes) || CollectionUtils.isNotEmpty(reason.concernCategories)){
			showFeaturedPlans();
		}
	}
	
	private void setChatAction(){
		loChatActionWrapper.setVisibility(View.VISIBLE);
		
		// Both included layouts reuse the ids `tvTitle` and `imgvIcon`, so the lookups are scoped
		// to this included view to get its own children.
		View includedLayout = findViewById(R.id.inclByChat);
		TextView tvTitle = (TextView) includedLayout.findViewById(R.id.tvTitle);
		ImageView imgvIcon = (ImageView) includedLayout.findViewById(R.id.imgvIcon);

		tvTitle.setText("Chat with your care team");
		imgvIcon.setImageDrawable(getDrawable(R.drawable.chat));
		
	}
	
	private void setTalkToDoctorAction(){
		loTalkToDoctorActionWrapper.setVisibility(View.VISIBLE);
		
		View includedLayout = findViewById(R.id.inclTalkToDoctor);
		TextView tvTitle = (TextView) includedLayout.findViewById(R.id.tvTitle);
		ImageView imgvIcon = (ImageView) includedLayout.findViewById(R.id.imgvIcon);
		
		tvTitle.setText("Talk to a doctor for free");
		imgvIcon.setImageDrawable(getDrawable(R.drawable.telehealth));
		
	}
	
	private void fetchReasonDetails(long id){
		  pbLoadingResults.setVisibility(View.VISIBLE);
		  try {
				String url = "https://backend.example/resources/reasons/" + id;
				JsonObjectRequest request = new JsonObjectRequest(url, null
						,new Response.Listener<JSONObject>() {
				                    @Override
				                    public void onResponse(JSONObject response) {
				                        readResult(response);
				                    }
				                }, new Response.ErrorListener() {
				                    @Override
				                    public void onErrorResponse(VolleyError error) {
				                        //Show error
				                    	pbLoadingResults.setVisibility(View.GONE);
				                    	WPUtil.showToast(getBaseContext(), "ERROR");
				                    }
				                })
				                {
								    /**
								     * Passing some request headers
								     * */
								    @Override
								    public Map<String, String> getHeaders() throws AuthFailureError {
								        HashMap<String, String> headers = new HashMap<String, String>();
								        headers.put("auth-token", WPApplication.get().authToken);
								        return headers;
								    }
								};
				request.setRetryPolicy(new DefaultRetryPolicy(
					    10000, 
						2, 
						2.0F
					)
				);
				VolleyHelper.init(getApplicationContext());
				// This request has no tag, so unlike the list screen's search it is not cancelled
				// by later requests.
				VolleyHelper.getRequestQueue().add(request);

			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	protected void readResult(JSONObject response){
		Gson gson = new Gson();
	    // The fetched reason replaces the field, so everything rendered afterwards uses the
	    // server's data.
	    reason = gson.fromJson(response.toString(), new TypeToken<Reason>(){}.getType());
		
	    tvReason.setText(reason.name);
		tv_pageHeader.setText(reason.name);
		// A null, empty or whitespace-only description leaves the description view unchanged;
		// otherwise the text is parsed as HTML.
		if(StringUtils.isNoneBlank(reason.description)){
			tvReasonDescription.setText(Html.fromHtml(reason.description));
		}
		
		//Render
		findSpecialitiesByReason();
		renderAdditionalDetails();
	}
	
	private void showFeaturedPlans(){
    	// Search term and reason are set on the view before `bind()` so they are available when it
    	// binds.
    	WPFeaturedPlansView featuredPlansView = WPFeaturedPlansView_.build(this);
    	featuredPlansView.searchTerm = reason.name;
    	featuredPlansView.reason = reason;
    	featuredPlansView.bind();
    	
    	loFeaturedPlanSection.addView(featuredPlansView);
    }
	
	private void readCurrentLocation(){
        locationService = new LocationDetectionService(this);
        // With no latest location the member's default location is tried instead.
        Location latestLocation = locationService.getLatestLocation();
        
        if (latestLocation != null) {
            onLocationChanged(latestLocation);
        } else {
        	locationFallback();
        }
    }
	
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        try {
            // `locationService` is null when the reason had no service definition ids, since only
            // then is it created.
            if (locationService != null) {
                locationService.stopUsingGPS();
            }
        } catch (Exception e) {
        	/*Nothing to do*/
        	e.printStackTrace();
        }
    }
    
    public void onLocationChanged(Location location) {
        refLatitude = location.getLatitude();
        refLongitude = location.getLongitude();
        // The zip code is looked up from the new coordinates so it matches them.
        refZipCode = WPUtil.getZipCodeFromLocation(this, refLatitude, refLongitude);
        userLocationSet();
    }
    
    private void locationFallback(){
    	com.bellevio.modules.tasks.data.Location memberLocation = WPUtil.getDefaultMemberLocation();
		// Without a member location or its `geoPt` the config defaults remain; `userLocationSet`
		// still runs, so recommended plans appear either way.
		if(memberLocation != null && memberLocation.geoPt != null){
			refLatitude = memberLocation.geoPt.latitude;
			refLongitude = memberLocation.geoPt.longitude;
	        refZipCode = WPUtil.getZipCodeFromLocation(this, refLatitude, refLongitude);
		}
		userLocationSet();
    }
    
    private void userLocationSet(){
    	//Call for recommendation
		showRecommendedPlans();
    }
    
    private void showRecommendedPlans(){
    	if (!isRecommendedServicesLoaded){
			WPRecommendedPlansView recommendedPlansView= WPRecommendedPlansView_.build(this);
			// Plans are bound with whichever coordinates were settled: device, member default or
			// config default.
			recommendedPlansView.bind(reason, refLatitude, refLongitude);
			
	    	loRecommendedPlanSection.addView(recommendedPlansView);
	    	isRecommendedServicesLoaded = true;
    	}
    }

	
	private void findSpecialitiesByReason(){
		  try {
			  pbLoadingResults.setVisibility(View.VISIBLE);
			  noResultTextView.setVisibility(View.GONE);
			  
			  try {
					// Mappings are requested for the current reason's id, so `reason` must be
					// non-null here.
					String url = "https://backend.example/resources/reasonSpecialityMaps?reasonId=" + reason.id;
					JsonArrayRequest arrayRequest = new JsonArrayRequest(url, 
					                new Response.Listener<JSONArray>() {
					                    @Override
					                    public void onResponse(JSONArray response) {
					                        readResponse(response);
					                    }
					                }, new Response.ErrorListener() {
					                    @Override
					                    public void onErrorResponse(VolleyError error) {
					                        //Show error
					                    	pbLoadingResults.setVisibility(View.GONE);
					                    	// On failure the no-result text is shown alongside a
					                    	// toast.
					                    	noResultTextView.setVisibility(View.VISIBLE);
					                    	WPUtil.showToast(getBaseContext(), "ERROR");
					                    }
					                })
					                {
										    /**
										     * Passing some request headers
										     * */
										    @Override
										    public Map<String, String> getHeaders() throws AuthFailureError {
										        HashMap<String, String> headers = new HashMap<String, String>();
										        headers.put("auth-token", WPApplication.get().authToken);
										        return headers;
										    }
										};
					arrayRequest.setRetryPolicy(new DefaultRetryPolicy(
						    10000, 
							2, 
							2.0F
						)
					);
					VolleyHelper.init(getApplicationContext());
					VolleyHelper.getRequestQueue().add(arrayRequest);

				} catch (Exception e) {
					e.printStackTrace();
				}
		 } catch (Exception e) {
		    // Nothing to do
			e.printStackTrace();
		 }
	}
	
	protected void readResponse(JSONArray response){
		Gson gson = new Gson();
		
	    rsMaps = gson.fromJson(response.toString(), new TypeToken<List<ReasonSpecialityMap>>(){}.getType());

	    // An empty or null list hides the speciality section and shows the no-result text.
	    if (rsMaps == null || rsMaps.isEmpty()){
			pbLoadingResults.setVisibility(View.GONE);
			loSpecialityWrapper.setVisibility(View.GONE);
			noResultTextView.setVisibility(View.VISIBLE);
		} else {
			pbLoadingResults.setVisibility(View.GONE);
			noResultTextView.setVisibility(View.GONE);
			
			loSpecialityWrapper.setVisibility(View.VISIBLE);
			renderSpecialities();
		}
	}
	
	private void renderSpecialities(){
		for(final ReasonSpecialityMap rsMap : rsMaps){
			// Each mapping gets its own inflated row, added to the wrapper in response order.
			View view = inflater.inflate(R.layout.view_care_speciality_option, null);
			TextView tvSpecialtiy = (TextView) view.findViewById(R.id.tvSpeciality);
			TextView tvSuggestion = (TextView) view.findViewById(R.id.tvSuggestion);
			
			tvSpecialtiy.setText(rsMap.speciality);
			// A missing or empty suggestion hides its line instead of leaving a blank gap.
			if(rsMap.suggestion != null && !rsMap.suggestion.isEmpty()){
				tvSuggestion.setText(rsMap.suggestion);
			}else{
				tvSuggestion.setVisibility(View.GONE);
			}
			
			loSpecialityWrapper.addView(view);
			
			// The final loop variable is captured so each row opens the search for its own
			// mapping.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchSpecialistBySpeciality(rsMap);
				}
			});
		}

	}
	
	private void searchSpecialistBySpeciality(ReasonSpecialityMap rsMap){
		// The speciality code is passed as a string label value and also kept numerically on the
		// item.
		CareMatchItem match = new CareMatchItem(rsMap.speciality, String.valueOf(rsMap.specialityCode), CareMatchGroupEnum.SPECIALITY);
		match.specialityCode = rsMap.specialityCode;
		
		SearchFilterContext searchFilterContext = new SearchFilterContext();
		searchFilterContext.filterGroup = CareMatchGroupEnum.SPECIALITY;
		
		Intent intent = new Intent(mContext, WPSpecialistsActivity_.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("specialityCode", String.valueOf(rsMap.specialityCode));
		intent.putExtra("specialityName", rsMap.speciality);
		// Reason details are added only when a reason is loaded; the speciality extras are sent
		// regardless.
		if(reason != null){
			intent.putExtra("reasonName", reason.name);
			intent.putExtra("reasonId", reason.id);
			searchFilterContext.reasonId = reason.id;
			searchFilterContext.reasonName = reason.name;
		}

		searchFilterContext.specialityName = match.label;
		searchFilterContext.specialityCode = match.specialityCode;
		searchFilterContext.filterGroup = CareMatchGroupEnum.SPECIALITY;
		// The filter context travels as a JSON string alongside the individual extras.
		intent.putExtra("searchFilterContextJSON", new Gson().toJson(searchFilterContext));
		startActivity(intent);
	}

	@Click(R.id.loChatActionWrapper)
	void goToPage(){
		Intent intent = new Intent(mContext, WPCareTeamActivity_.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// `hideFamily` is set to true for the care team screen.
		intent.putExtra("hideFamily", true);
		startActivity(intent);
	}
	
	@Click(R.id.loTalkToDoctorActionWrapper)
	void talkToDoctor(){
		Intent intent = new Intent(mContext, WPTalkToDoctorActivity_.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	@Click(R.id.back)
	void clickBack() {
		
		if (originActivity !=null && originActivity.equalsIgnoreCase("GCM Notification")){
			WPUtil.backToHome(this);
		} else {
			finish();
		}
	}
	
	@Click(R.id.contextMenu)
    public void optionMenuClicked(){   
		// The wrapper applies the `PopupMenu` style to the popup.
		Context wrapper = new ContextThemeWrapper(this, R.style.PopupMenu);
        PopupMenu popup = new PopupMenu(wrapper, contextMenu);
        popup.setOnMenuItemClickListener(this);
        
        // The item is matched by its title in `onMenuItemClick`, so the two strings must stay
        // identical apart from case.
        popup.getMenu().add("Back To Home");
        
        popup.show();
    }
	
	@Click(R.id.imgvCheckCoverage)
    public void checkCoverage(){
		// The coverage icon is made visible only in `renderAdditionalDetails`, after `reason` is
		// set, so `reason.id` is available here.
		Intent intent = new Intent(mContext, WPCareCoverageListActivity_.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		CareMatchItem match = new CareMatchItem(reason.name, reason.id.toString(), CareMatchGroupEnum.ISSUE);
		match.reasonId = reason.id;
		intent.putExtra("matchJSON", new Gson().toJson(match));
		
		intent.putExtra("reasonId", reason.id);
		intent.putExtra("reasonName", String.valueOf(reason.name));

		startActivity(intent);
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean gotHandled = false;
		
		// Any other title returns false so the click is not marked as handled.
		if ("Back To Home".equalsIgnoreCase(item.getTitle().toString())){
			gotHandled = true;
			WPUtil.backToHome(this);
		}
		
		return gotHandled;
	}
	
}
