/*
 * Shows whether the member's selected plan covers a chosen care match and, when it does, lists the
 * pricing options from cheapest to dearest. bind stores the match and subscription and may add a
 * featured-plans view. It then either posts a coverage query through Volley or renders the
 * not-covered state at once. A parsed response goes into planCoverage for renderCoverage to read.
 * organizeCoverageOptions groups the pricings by label and then by setting, merges records that
 * share a setting into one cost range, and passes the sorted flat list to an options view.
 */
package com.bellevio.modules.findCare;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.enums.SteerageBasedOnEnum;
import com.bellevio.model.CareMatchItem;
import com.bellevio.model.Reason;
import com.bellevio.model.Speciality;
import com.bellevio.modules.careTeam.WPCareTeamActivity_;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.model.DynamicPricing;
import com.bellevio.modules.model.PlanLevelCoverage;
import com.bellevio.modules.tasks.data.Subscription;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.util.WPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.StringUtils;

@EViewGroup(R.layout.view_care_coverage)
public class WPCareCoverageView extends LinearLayout{
	
	/**
	 * Set by bind and read later by the request parameters, the Volley callbacks and rendering;
	 * coreSubscription may be null, and then no request is made.
	 */
	private CareMatchItem match;
	private Subscription coreSubscription;
	
	Context mContext;
	LayoutInflater inflater;
	
	/**
	 * Null until a non-empty response is parsed; renderCoverage treats null the same as not
	 * covered.
	 */
	private PlanLevelCoverage planCoverage;
	/**
	 * Taken from the application's patientId in bind and sent as the memberId parameter; it is 0
	 * before bind runs.
	 */
	private long memberId = 0L;
	
	@ViewById
	LinearLayout loCoverageWrapper,loFeaturedPlanSection,loCoverageTermsViewWrapper,loCoverageStatusWrapper;
	
	@ViewById
	TextView tvCoverageStatus,tvCoverageMessage;
	
	@ViewById
	ImageView imgvCoverageStatus;
	
	@ViewById
	ProgressBar pbLoading;

	public WPCareCoverageView(Context context) {
		super(context);
		this.mContext = context;
	}
	
	public void bind(Subscription selectedCoverageOption, CareMatchItem match)
	{
		try{
			
			this.memberId = WPApplication.get().patientId;
			this.match = match;
			this.coreSubscription = selectedCoverageOption;

			// && binds tighter than ||, so featured plans show when reasonId is positive, or
			// whenever episode is non-blank whatever reasonId is; e.g. reasonId 0 with a non-blank
			// episode still shows them.
			if(this.match.reasonId != null && this.match.reasonId > 0 || StringUtils.isNoneBlank(match.episode))
				showFeaturedPlans();

			//Include By Chat
			View inclByChat = findViewById(R.id.inclByChat);
			// The included layout's title and icon are filled here in code;
			// Context.getDrawable(int) needs API 21 or later.
			TextView tvTitle = (TextView) inclByChat.findViewById(R.id.tvTitle);
			ImageView imgvIcon = (ImageView) inclByChat.findViewById(R.id.imgvIcon);
			tvTitle.setText("Chat with your care team");
			imgvIcon.setImageDrawable(this.mContext.getDrawable(R.drawable.chat));
			
			// Without a subscription there is nothing to query, so rendering happens at once with
			// planCoverage still null and shows the "No plan covers" message.
			if(this.coreSubscription != null)
				this.checkCoverage();
			else
				renderCoverage();
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Click(R.id.inclByChat)
	void goToCareTeamPage()
	{
	   	Intent i = new Intent(this.mContext, WPCareTeamActivity_.class);
	   	// startActivity from a Context that is not an Activity is rejected by Android unless this
	   	// flag is set, so it keeps the call working whatever context the view was built with.
	   	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("hideFamily", true);
    	this.mContext.startActivity(i);
	}
	
	private void checkCoverage()
	{
		String URL = "https://api.example/resources/serviceCoverages/terms";
		
		try {
			 
		    // Volley delivers both listeners on the main thread, so they can update the views
		    // directly.
		    StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

		    	@Override
		        public void onResponse(String response) {
		        	readCareCoverage(response);
		        }

		    }, new Response.ErrorListener() {

		    	@Override
		        public void onErrorResponse(VolleyError error) {
		            // On failure renderCoverage is not called; the spinner is hidden and an
		            // unavailable status is shown instead.
		            System.out.println("ERROR");
		            pbLoading.setVisibility(View.GONE);
		            loCoverageStatusWrapper.setVisibility(View.VISIBLE);
		            tvCoverageStatus.setText("Coverage Unavailable");
		            // e.g. a match labelled Knee pain gives "Could not check coverage for Knee
		            // pain".
		            tvCoverageMessage.setText(String.format("Could not check coverage for %s", match.label));
		        }
		    })
		    {
		    	@Override
		        public Map<String, String> getHeaders() throws AuthFailureError {
		            HashMap<String, String> headers = new HashMap<String, String>();
		            headers.put("auth-token",  WPApplication.get().authToken);
		            return headers;
		        }
		    	
		    	@Override
		        protected Map<String, String> getParams() throws AuthFailureError {
		            return getParamsToPost();
		        }
		    };
		    
		    // After each failure Volley adds timeout × multiplier to the timeout: attempts wait
		    // 10s, then 30s, then 90s, three tries in all, before onErrorResponse runs.
		    request.setRetryPolicy(new DefaultRetryPolicy(10000 /*10 Seconds*/,2,2.0F));
		    
		    VolleyHelper.init(mContext);
		    VolleyHelper.getRequestQueue().add(request);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * Four common fields are always sent, plus keys that depend on match.group; this is reached
	 * only from checkCoverage, so coreSubscription is non-null here.
	 */
	private Map<String, String> getParamsToPost() {
        
		Map<String, String> postParams = new HashMap<String, String>();
		
		postParams.put("memberId", String.valueOf(this.memberId));
		postParams.put("planId", String.valueOf(this.coreSubscription.planId));
		postParams.put("coverageLevel", this.coreSubscription.coverageLevel);
		postParams.put("organizationId", String.valueOf(WPApplication.get().memberOrgId));
		
		switch(this.match.group)
		{
			case SPECIALITY:
				// The speciality keys are added only when the lookup by label and code returns an
				// object; otherwise only the common fields go out.
				Speciality speciality = WPUtil.getSpecialityObject(this.mContext, this.match.label, this.match.specialityCode);
				if(speciality != null)
				{
					postParams.put("specialityCode", String.valueOf(this.match.specialityCode));
					postParams.put("speciality", this.match.label);
				}
				break;
			case SERVICE:
				if(CollectionUtils.isNotEmpty(match.serviceDefinitionIds))
					postParams.put("serviceDefinitionIds", StringUtils.join(this.match.serviceDefinitionIds, ","));
				break;
			case MEDICATION:
				postParams.put("molecule", this.match.value);
				break;
			case EPISODE:
				postParams.put("episodes", this.match.label);
				break;
			case ISSUE:
				postParams.put("reasonId", String.valueOf(this.match.reasonId));
				postParams.put("reasonName", this.match.label);
				break;
			default:
				// Any other group adds no group-specific key.
				break;
		}
		
        return postParams;
    }
	
	protected void readCareCoverage(String response) {

		// An empty body returns before renderCoverage, so the spinner stays visible and no status
		// is shown.
		if(response == null || response.isEmpty()) 
			return;
		
		Gson gson = new Gson();
		// Stored in a field so organizeCoverageOptions can read coverageMap without a parameter.
		this.planCoverage = gson.fromJson(response, new TypeToken<PlanLevelCoverage>(){}.getType());

		renderCoverage();
	}
	
	private void renderCoverage()
	{
		// Both the response path and the no-subscription path end here, so the spinner is hidden
		// and the status row shown in either case.
		this.pbLoading.setVisibility(View.GONE);
		loCoverageStatusWrapper.setVisibility(View.VISIBLE);

		
		// The covered branch needs a parsed response, which only exists when coreSubscription was
		// set, so planName can be read.
		if(planCoverage != null && planCoverage.isCovered){
			this.loCoverageWrapper.setVisibility(View.VISIBLE);

			this.imgvCoverageStatus.setImageDrawable(this.getResources().getDrawable(R.drawable.approved));
			this.tvCoverageStatus.setText("Covered");
			tvCoverageMessage.setText(String.format("%s plan covers %s", this.coreSubscription.planName, this.match.label));
			
			//Organize Coverage options by label and setting
			this.organizeCoverageOptions();
		}
		else
		{
			tvCoverageStatus.setText("Not Covered");
			
			if(this.coreSubscription != null)
				tvCoverageMessage.setText(String.format("%s plan does not cover %s", this.coreSubscription.planName, this.match.label));
			else
				tvCoverageMessage.setText(String.format("No plan covers %s", this.match.label));
			
			this.imgvCoverageStatus.setImageDrawable(this.getResources().getDrawable(R.drawable.rejected));
		}
	}
	
	
	/**
	 * Pass one puts each pricing from every basedOn key into a group whose label matches without
	 * regard to case, whichever key the pricing came from, and the group keeps the lowest cost
	 * seen. Pass two splits each label group by setting and reduces each setting to one record.
	 */
	private void organizeCoverageOptions() {

		List<PricingLabelGroup> pricingsGroupByLabels = new ArrayList<>();
		
		for ( SteerageBasedOnEnum basedOn : this.planCoverage.coverageMap.keySet())
		{
			List<DynamicPricing> pricings = this.planCoverage.coverageMap.get(basedOn);
			
			for(DynamicPricing pricing:pricings)
			{
				// The same cost rule is used throughout: copay when contributionType equals
				// "Member Copay" ignoring case, else AVValue; e.g. type "member copay" with copay
				// 25 and AVValue 80 gives 25.
				Double pricingCost = (pricing.contributionType.equalsIgnoreCase("Member Copay")) ? pricing.copay:pricing.AVValue;

				//Grouping by Categories
				String label;
				switch(basedOn)
				{
					case CONDITION_TREATMENT:
						// e.g. condition Asthma and treatment Inhaler give the label "Asthma -
						// Inhaler".
						label = pricing.condition + " - " + pricing.treatment;
						break;
					case SERVICE_CATEGORY:
						label = pricing.serviceCategory;
						break;
					case EPISODES:
						label = pricing.episode;
						break;
					case MEMBER_BASED_SPECIALITY:
					case EPISODE_BASED_SPECIALITY:
					case SERVICE_BASED_SPECIALITY:
						label = pricing.speciality;
						break;
					default:
						// Every unhandled basedOn value shares this one label, so all their
						// pricings land in a single group.
						label = "UNKNOWN";
						break;
				}
				
				PricingLabelGroup labeledPricingGroup = getExistingLabelGroup(label, pricingsGroupByLabels);
				
				if(labeledPricingGroup != null)
				{
					labeledPricingGroup.pricings.add(pricing);
					// e.g. a group at 40 that receives a pricing costing 25 drops to 25; the group
					// keeps the basedOn of its first pricing.
					labeledPricingGroup.effectiveCost = Math.min(labeledPricingGroup.effectiveCost, pricingCost);
				}
				else
					pricingsGroupByLabels.add(new PricingLabelGroup(basedOn, label, new ArrayList<>(Arrays.asList(pricing)), pricingCost));
			}
		}
		
		//Organizing the Coverage Options Under Each Category
		for(PricingLabelGroup pricingGroupByLabel:pricingsGroupByLabels)
		{
			//Group-ing by Setting
			//Setting based Groups
			List<SettingWisePricingGroup> settingsWiseGroups = new ArrayList<>();
			
			for(DynamicPricing pricing:pricingGroupByLabel.pricings)
			{
				// Blank settings are pooled under "All Settings", so null and empty settings end
				// up in the same group.
				String setting = StringUtils.isNoneBlank(pricing.setting) ? pricing.setting : "All Settings";
				Double pricingCost = (pricing.contributionType.equalsIgnoreCase("Member Copay")) ? pricing.copay:pricing.AVValue;
				
				// The setting match ignores case, so "Clinic" and "clinic" share a group.
				SettingWisePricingGroup settingsWiseGroup = CollectionUtils.find(settingsWiseGroups, new Predicate()
				{
					@Override
					public boolean evaluate(Object object) 
					{
						SettingWisePricingGroup labelGroup = (SettingWisePricingGroup) object;
						return labelGroup.setting.equalsIgnoreCase(setting);
					}
				});
				
				if(settingsWiseGroup != null)
				{
					settingsWiseGroup.pricings.add(pricing);
					settingsWiseGroup.effectiveCost = Math.min(settingsWiseGroup.effectiveCost, pricingCost);
				}
				else
					settingsWiseGroups.add(new SettingWisePricingGroup(pricing.basedOn, setting, new ArrayList<>(Arrays.asList(pricing)), pricingCost));
			}
			
			//Merging Records With Different Tier Sets
			for( SettingWisePricingGroup settingsWiseGroup: settingsWiseGroups)
			{
				// A setting with several records is replaced by one merged record that carries the
				// min and max cost; a setting with a single record passes through unchanged.
				if(settingsWiseGroup.pricings.size() > 1)
				{
					DynamicPricing settingsWisePricing = getTierMergedSettingRecord(settingsWiseGroup.pricings);
					settingsWiseGroup.pricings = new ArrayList<>(Arrays.asList(settingsWisePricing));
				}
				
				// Each setting therefore adds exactly one record to the label group's display
				// list.
				pricingGroupByLabel.settingBasedPricings.addAll(settingsWiseGroup.pricings);
			}
		}

		this.renderCoverageOptions(pricingsGroupByLabels);
	}
	
	
	/**
	 * Changes and returns the first record instead of creating a new one, so that object inside
	 * planCoverage is altered too. The list must not be empty, since Collections.min throws on an
	 * empty list; the caller only passes lists of two or more. e.g. costs 30, 10, 50 give minCost
	 * 10 and maxCost 50.
	 */
	private DynamicPricing getTierMergedSettingRecord(List<DynamicPricing> pricings)
	{
		List<Double> costArray = new ArrayList<>();
		
		for(DynamicPricing pricing : pricings)
			costArray.add((pricing.contributionType.equalsIgnoreCase("Member Copay")) ? pricing.copay : pricing.AVValue);
		
		DynamicPricing mergedPricing = pricings.get(0);
		mergedPricing.minCost = Collections.min(costArray);
		mergedPricing.maxCost = Collections.max(costArray);
		mergedPricing.isTierMerged = true;
		
		return mergedPricing;
	}
	
	
	/**
	 * Linear search that returns the first label match ignoring case, or null, which tells the
	 * caller to start a new group.
	 */
	private PricingLabelGroup getExistingLabelGroup(final String label,List<PricingLabelGroup> pricingsGroupByLabels)
	{
		PricingLabelGroup pricingLabelGroup = CollectionUtils.find(pricingsGroupByLabels, new Predicate()
		{
			@Override
			public boolean evaluate(Object object) 
			{
				PricingLabelGroup labelGroup = (PricingLabelGroup) object;
				return labelGroup.label.equalsIgnoreCase(label);
			}
		});
		
		return pricingLabelGroup;
	}
	
	
	/**
	 * Flattens the per-setting records into one list and stamps each record with its group's label
	 * before sorting.
	 */
	private void renderCoverageOptions(List<PricingLabelGroup> pricingsGroupByLabels) {
	
		List<DynamicPricing> effectivePricings = new ArrayList<>();
		
		if(CollectionUtils.isNotEmpty(pricingsGroupByLabels))
		{
			for(PricingLabelGroup pricingsGroupByLabel:pricingsGroupByLabels)
			{
				String label = pricingsGroupByLabel.label;
				
				for(DynamicPricing pricing : pricingsGroupByLabel.settingBasedPricings)
				{
					pricing.label = label;
					effectivePricings.add(pricing);
				}
			}
		}
		
		// The sort is ascending by the copay-or-AVValue cost and stable, so equal costs keep their
		// grouping order. A merged record sorts by its own cost, not its minCost; e.g. costs 40,
		// 10, 25 come out as 10, 25, 40.
		Collections.sort(effectivePricings, new Comparator<DynamicPricing>() {
			@Override
			public int compare(DynamicPricing pricing1, DynamicPricing pricing2) {
				
				Double effectiveCost1 = pricing1.contributionType.equalsIgnoreCase("Member Copay") ? pricing1.copay:pricing1.AVValue;
				
				return effectiveCost1.compareTo((pricing2.contributionType.equalsIgnoreCase("Member Copay")) ? pricing2.copay:pricing2.AVValue);
			}
		});
		
		WPCareCoverageOptionsView view = WPCareCoverageOptionsView_.build(this.mContext);
		view.bind(effectivePricings);
		// Each call appends a new options view; nothing clears loCoverageTermsViewWrapper first.
		this.loCoverageTermsViewWrapper.addView(view);
	}

	
	private void showFeaturedPlans()
	{
		WPFeaturedPlansView view = WPFeaturedPlansView_.build(this.mContext);
		
		// A non-null reasonId takes precedence; the episode is passed only when reasonId is null.
		if(this.match.reasonId != null)
			view.reason = new Reason(this.match.reasonId, this.match.label);
		else
			view.episode = this.match.episode;
		
		view.searchTerm = this.match.label;
		// bind has already set coreSubscription before this runs, so the featured view receives
		// it, possibly null.
		view.coreSubscription = this.coreSubscription;
		view.bind();
		
		this.loFeaturedPlanSection.addView(view);
	}
	
	
	/**
	 * Pricings that share a label: pricings holds the raw records, effectiveCost their lowest
	 * cost, and settingBasedPricings the one-per-setting records filled by pass two.
	 */
	public class PricingLabelGroup
	{
		public SteerageBasedOnEnum basedOn;
		public String label;
		
		public List<DynamicPricing> pricings;
		public Double effectiveCost;
		public DynamicPricing onlyPricing;
		
		public List<DynamicPricing> settingBasedPricings = new ArrayList<>();
		
		public PricingLabelGroup(SteerageBasedOnEnum basedOn, String label, List<DynamicPricing> dynamicPricings, Double pricingCost)
		{
			this.basedOn = basedOn;
			this.label = label;
			this.pricings = dynamicPricings;
			this.effectiveCost = pricingCost;
		}
	}
	
	
	/**
	 * Pricings within one label group that share a setting; when it holds more than one, pricings
	 * is replaced by a single merged record.
	 */
	public class SettingWisePricingGroup
	{
		public SteerageBasedOnEnum basedOn;
		public String setting;
		
		public List<DynamicPricing> pricings;
		public Double effectiveCost;
		
		public SettingWisePricingGroup(SteerageBasedOnEnum basedOn, String setting, List<DynamicPricing> dynamicPricings, Double pricingCost)
		{
			this.basedOn = basedOn;
			this.setting = setting;
			this.pricings = dynamicPricings;
			this.effectiveCost = pricingCost;
		}
	}
}
