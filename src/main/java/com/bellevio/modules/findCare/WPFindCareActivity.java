/*
 * Lets the user search doctors, care reasons, services and drugs, and routes a chosen match to the
 * matching detail or coverage screen. Typed text reaches textChangedInName through a debounced
 * listener, and the search button reaches search through onServiceSearch; both go on to
 * searchMatches, which sends one server request per search. readResult merges the server's
 * reasons, services and medications with episodes and specialities matched locally, then shows
 * them through careMatchAdapter. allMatches, masterSubscription and searchSequence are shared
 * between these steps. searchSequence makes sure only the newest request's answer updates the
 * screen.
 */
package com.bellevio.modules.findCare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPBaseActivity;
import com.bellevio.customControls.DebouncedTextChangeListener;
import com.bellevio.model.CareMatch;
import com.bellevio.model.CareMatchGroupEnum;
import com.bellevio.model.CareMatchItem;
import com.bellevio.model.Medication;
import com.bellevio.model.Reason;
import com.bellevio.model.SearchFilterContext;
import com.bellevio.model.ServiceDefinition;
import com.bellevio.model.Speciality;
import com.bellevio.modules.careTeam.WPCareTeamActivity_;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.model.Episode;
import com.bellevio.modules.services.WPServicesActivity_;
import com.bellevio.modules.specialists.WPSpecialistsActivity_;
import com.bellevio.modules.tasks.data.Subscription;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.FileManager;
import com.bellevio.util.WPUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONObject;

@EActivity(R.layout.activity_find_care)
@SuppressLint("NewApi")
public class WPFindCareActivity extends WPBaseActivity {
	@ViewById TextView noResultTextView;
	@ViewById ListView resultListView;
	@ViewById ProgressBar pbLoadingResults;
	@ViewById EditText etName;
	@ViewById LinearLayout searchWrapperLinearLayout;
	@ViewById RelativeLayout rloPictureWrapper;
	@ViewById RelativeLayout loActionButtons;
	@ViewById LinearLayout loActionWrapper;
	@ViewById LinearLayout loChatActionWrapper;
	@ViewById LinearLayout loTalkToDoctorActionWrapper;
	@ViewById TextView noSearchCriteria;
	@Bean WPCareMatchAdapter careMatchAdapter;
	@Pref BelleVioPreferences_ preference;
	/**
	 * Read from the "masterSubscriptionJSON" extra; while non-null, list taps open the coverage
	 * list and loActionButtons stays hidden after a search.
	 */
	private Subscription	masterSubscription;

	private String originActivity	= "";
	private Context context;
	/**
	 * Holds the most recent parsed server response; it is replaced on every accepted response.
	 */
	private CareMatch	careMatch	= null;
	/**
	 * Ordered as reasons, episodes, specialities, services, medications; positions match the
	 * adapter rows, so item clicks and the two action buttons index straight into it.
	 */
	private ArrayList<CareMatchItem> allMatches;
	/**
	 * Increments on each request and on every cut-short input; a response is used only if its
	 * captured number still equals this, so older answers are dropped.
	 */
	private int searchSequence = 0;

	@AfterViews void renderPage(){
		context = getApplicationContext();

		Bundle bundle = getIntent().getExtras();
		setChatAction();
		setTalkToDoctorAction();

		// The "searchTerm" extra pre-fills the field and, if it is over two characters, starts a
		// search at once.
		if(bundle != null){
			if(bundle.containsKey("searchTerm")){
				String searchTerm = bundle.getString("searchTerm");
				etName.setText(searchTerm);
				textChangedInName();
				loActionWrapper.setVisibility(View.GONE);
			}else{
				loActionWrapper.setVisibility(View.VISIBLE);
			}
			// Volley answers are handled on the main thread after this method returns, so a
			// subscription set here is still seen by readResult for the search started above.
			if(bundle.containsKey("masterSubscriptionJSON")){
				masterSubscription = new Gson().fromJson(bundle.getString("masterSubscriptionJSON"), Subscription.class);
			}

		}
		configureActionBarComponent("Search doctors, care and drugs", "find_care");
		bindSearchKeyPad();
		// Specialities are matched locally in readResult, so the app-wide collection is loaded
		// from storage when it is empty.
		if(!CollectionUtils.isNotEmpty(WPApplication.get().specialityCollection)){
			FileManager.getSpecialitiesFromInternalStorage(getApplicationContext());
		}
	}

	/**
	 * Fills the shared tvTitle/imgvIcon row inside the inclByChat include; setTalkToDoctorAction
	 * does the same for inclTalkToDoctor.
	 */
	private void setChatAction() {
		loChatActionWrapper.setVisibility(View.VISIBLE);
		View view = findViewById(R.id.inclByChat);
		TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		ImageView imgvIcon = (ImageView)view.findViewById(R.id.imgvIcon);
		tvTitle.setText("Chat with your care team");
		imgvIcon.setImageDrawable(getDrawable(R.drawable.chat));
	}
	private void setTalkToDoctorAction() {
		loTalkToDoctorActionWrapper.setVisibility(View.VISIBLE);
		View view = findViewById(R.id.inclTalkToDoctor);
		TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		ImageView imgvIcon = (ImageView)view.findViewById(R.id.imgvIcon);
		tvTitle.setText("Talk to a doctor for free");
		imgvIcon.setImageDrawable(getDrawable(R.drawable.telehealth));

	}

	/**
	 * The keyboard's search key goes through onServiceSearch, which closes the keypad first.
	 * Typing goes through textChangedInName, which keeps its three-character minimum.
	 */
	private void bindSearchKeyPad(){
		etName.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean	stateHandled = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					onServiceSearch();
					stateHandled = true;
				}
				return stateHandled;
			}
		});

		// The debounced listener, built with 500, calls textChangedInName in place of reacting to
		// every raw keystroke.
		etName.addTextChangedListener(new DebouncedTextChangeListener(500){

			@Override
			public void performTextChanged(Editable s) {
				textChangedInName();
			}
		});
	}

	@Click(R.id.loChatActionWrapper)
	void goToPage(){
		Intent intent = new Intent(context, WPCareTeamActivity_.class);
		// The intent is built from the application context, not an activity, so NEW_TASK is
		// required for startActivity to work.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("hideFamily", true);
		startActivity(intent);
	}

	@Click(R.id.loTalkToDoctorActionWrapper)
	void talkToDoctor(){
		Intent intent = new Intent(context, WPTalkToDoctorActivity_.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}


	@Click(R.id.btnSearch)
	void onServiceSearch(){
		// Closes the keypad before searching so the results list is not hidden behind it.
		WPUtil.closeKeyPad(getBaseContext(), getWindow(), getWindow().getDecorView().getRootView());
		search();
	}

	private void search() {
		try{
			String searchTerm = etName.getText().toString();
			// Blank or whitespace-only input never reaches the server; it shows the error on
			// noSearchCriteria and brings back the action wrapper.
			if((searchTerm == null) || searchTerm.trim().isEmpty()){
				noSearchCriteria.setVisibility(View.VISIBLE);
				resultListView.setVisibility(View.GONE);
				loActionWrapper.setVisibility(View.VISIBLE);
				noSearchCriteria.setError("Please enter search criteria.");
			}else{
				noSearchCriteria.setVisibility(View.GONE);
				loActionButtons.setVisibility(View.GONE);

				//Now, search on the server.
				searchMatches(searchTerm);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Searches once the name holds more than two characters,
	 * otherwise shows the action buttons again.
	 */
	public void textChangedInName(){
		// Length counts raw characters, spaces included: "ab" clears the results and "abc"
		// searches.
		if (this.etName.getText().toString().length()>2) {
			search();
		}else{
			// Bumping the counter makes any request still in flight stale, so its late answer
			// cannot bring back results for text that is now too short.
			searchSequence++;
			loActionWrapper.setVisibility(View.VISIBLE);
			noResultTextView.setVisibility(View.GONE);
			resultListView.setVisibility(View.GONE);
			loActionButtons.setVisibility(View.GONE);
		}
	}

	/**
	 * Searches the server for matches of the given term.
	 * @param searchTerm: The String used for the search
	 */
	private void searchMatches(final String searchTerm) {
		rloPictureWrapper.setVisibility(View.VISIBLE);
		pbLoadingResults.setVisibility(View.VISIBLE);
		noResultTextView.setVisibility(View.GONE);
		resultListView.setVisibility(View.GONE);
		loActionButtons.setVisibility(View.GONE);
		loActionWrapper.setVisibility(View.GONE);
		// Captured as final so each listener compares against the number its own request was
		// given.
		final int sequence = ++searchSequence;

		try {

			// The term is URL-encoded, so "knee pain" is sent as "knee+pain".
			String url = "https://service.example/resources/search/all/autoComplete?searchTerm=" + URLEncoder.encode(searchTerm, "UTF-8");
			final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (sequence == searchSequence) {
								readResult(response, searchTerm);
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The toast appears even for a stale request; only the visibility
							// reset is guarded by the sequence check.
							WPUtil.showToast(getBaseContext(), "ERROR");
							if (sequence == searchSequence) {
								pbLoadingResults.setVisibility(View.GONE);
								loActionWrapper.setVisibility(View.VISIBLE);
							}
						}
					}

				){
				/**
				 * Passing some request headers
				 * */
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					// Each request carries the app-wide auth token in the "auth-token" header.
					headers.put("auth-token", WPApplication.get().authToken);
					return headers;
				}
			};
			// Volley's DefaultRetryPolicy: a 10000 ms first timeout, up to 2 retries, and a
			// backoff multiplier of 2.0 that grows the timeout on each retry.
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
					10000,
					2,
					2.0F));
			// Makes sure the shared request queue exists before it is used.
			VolleyHelper.init(getApplicationContext());
			VolleyHelper.getRequestQueue().add(jsonObjectRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void readResult(JSONObject response, String searchTerm) {
		careMatch = new Gson().fromJson(response.toString(), new TypeToken<CareMatch>(){}.getType());
        allMatches	= new ArrayList<CareMatchItem>();

		if(CollectionUtils.isNotEmpty(careMatch.reasons)){
			CareMatchItem item;
			for (Reason reason : careMatch.reasons) {
				// Reasons keep their numeric id both as the item value and in reasonId, which
				// goDetails passes on as the "reasonId" extra.
				item = new CareMatchItem(reason.name, String.valueOf(reason.id), CareMatchGroupEnum.ISSUE);
				item.reasonId = reason.id;
				allMatches.add(item);
			}
		}

		// Episodes and specialities match only when their name contains every space-separated
		// term, ignoring case. For "knee pain", "Knee Pain Care" gives count 2, equal to 2 terms,
		// and matches. Two spaces in a row produce an empty term, and every name contains an empty
		// string.
		String[] searchTerms = searchTerm.split(" ");
		//Episodes
		List<Episode>	episodeCollection = WPUtil.getEpisodeCollection(this);
		if(CollectionUtils.isNotEmpty(episodeCollection)){
			CareMatchItem item;
			int count;
			for (Episode episode : episodeCollection) {
				count = 0;
				for(String term : searchTerms){
					if((episode.name!= null) && episode.name.toUpperCase().contains(term.trim().toUpperCase())){
						count++;
					}
				}
				if(count == searchTerms.length){
					item = new CareMatchItem(episode.name, String.valueOf(episode.name), CareMatchGroupEnum.EPISODE);
					item.episode = episode.name;
					allMatches.add(item);
				}
			}
		}

		//Specialities
		if(CollectionUtils.isNotEmpty(WPApplication.get().specialityCollection)){
			CareMatchItem item;
			int count;
			for (Speciality speciality : WPApplication.get().specialityCollection) {
				count = 0;
				for(String term : searchTerms){
					if((speciality.name!= null) && speciality.name.toUpperCase().contains(term.trim().toUpperCase())){
						count++;
					}
				}
				if(count == searchTerms.length){
					// The speciality value is kept as specialityCode for the specialists screen's
					// filter context.
					item = new CareMatchItem(speciality.name, String.valueOf(speciality.value), CareMatchGroupEnum.SPECIALITY);
					item.specialityCode = speciality.value;
					allMatches.add(item);
				}
			}
		}
		//Services
		if(CollectionUtils.isNotEmpty(careMatch.serviceDefinitions)){
			CareMatchItem item;
			for (ServiceDefinition serviceDefinition : careMatch.serviceDefinitions) {
				item = new CareMatchItem(serviceDefinition.name, String.valueOf(serviceDefinition.id), CareMatchGroupEnum.SERVICE);
				// Single-element lists let a service match feed SearchFilterContext, which takes
				// lists of ids and names.
				item.serviceDefinitionIds = Arrays.asList(serviceDefinition.id);
				item.serviceDefinitionNames = Arrays.asList(serviceDefinition.name);
				allMatches.add(item);
			}
		}
		//medications
		if(CollectionUtils.isNotEmpty(careMatch.medications)){
			CareMatchItem item;
			for (Medication medication : careMatch.medications) {
				item = new CareMatchItem(medication.molecule, String.valueOf(medication.molecule), CareMatchGroupEnum.MEDICATION);
				item.molecule = medication.molecule;
				allMatches.add(item);
			}
		}

        // A non-empty list hides the progress bar and shows the results. An empty list shows "No
        // matching result found." together with the action wrapper.
        if(CollectionUtils.isNotEmpty(allMatches)){
    		loActionWrapper.setVisibility(View.GONE);
        	pbLoadingResults.setVisibility(View.GONE);
			noResultTextView.setVisibility(View.GONE);
			resultListView.setVisibility(View.VISIBLE);
			if (this.masterSubscription == null) {
				loActionButtons.setVisibility(View.VISIBLE);
			}
            // The adapter reads matchList directly, so it has to be assigned before setAdapter.
            careMatchAdapter.matchList = this.allMatches;
            resultListView.setAdapter(careMatchAdapter);

        }else{
			loActionButtons.setVisibility(View.GONE);
        	pbLoadingResults.setVisibility(View.GONE);
        	searchWrapperLinearLayout.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.GONE);
            noResultTextView.setVisibility(View.VISIBLE);
            noResultTextView.setText("No matching result found.");
    		loActionWrapper.setVisibility(View.VISIBLE);
        }

	}


	@ItemClick(R.id.resultListView)
    public void myListItemPositionClicked(final int position) {
		// A master subscription means the user is checking coverage, so each tap goes to the
		// coverage list.
		goToDetails(allMatches.get(position), this.masterSubscription != null);
    }

	/**
	 * Opens the coverage list when checking coverage or for episodes,
	 * otherwise the detail screen that fits the match group.
	 */
	private void goToDetails(CareMatchItem match, boolean checkCoverage) {
		// Episodes always open the coverage list, as does any match while checkCoverage is true.
		// The whole match also travels as "matchJSON".
		if(checkCoverage || (match.group == CareMatchGroupEnum.EPISODE)){
			Intent intent = new Intent(context, WPCareCoverageListActivity_.class);
			intent.putExtra("matchJSON", new Gson().toJson(match));

			switch(match.group){
			case ISSUE:
				intent.putExtra("reasonId", match.reasonId);
				intent.putExtra("reasonName", match.label);
				if(this.masterSubscription != null){
					intent.putExtra("masterSubscriptionJSON", WPUtil.getJSONString(this.masterSubscription));
				}
				break;
			case SPECIALITY:
				break;
			case SERVICE:
				match.serviceDefinitionNames = Arrays.asList(match.label);
				// match.value holds the service id as text, set in readResult with String.valueOf,
				// so it parses back to a long.
				match.serviceDefinitionIds = Arrays.asList(Long.parseLong(match.value));

				intent.putExtra("serviceDefinitionIds", match.value);
				intent.putExtra("serviceDefinitionName", match.label);
				break;
			case EPISODE:
				intent.putExtra("episode", match.value);
				break;
			case MEDICATION:
				intent.putExtra("molecule", match.value);
				intent.putExtra("medicationName", match.label);
				break;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}else{
			Intent intent = new Intent(context, WPReasonDetailActivity_.class);
			SearchFilterContext searchFilterContext = new SearchFilterContext();

			switch(match.group){
			case ISSUE:
				intent.putExtra("reasonId", match.reasonId);
				intent.putExtra("name", match.label);
				break;
			case SPECIALITY:
				intent = new Intent(context, WPSpecialistsActivity_.class);
				searchFilterContext.specialityName = match.label;
				searchFilterContext.specialityCode = match.specialityCode;
				searchFilterContext.filterGroup = CareMatchGroupEnum.SPECIALITY;
				intent.putExtra("searchFilterContextJSON", new Gson().toJson(searchFilterContext));
				break;
			case SERVICE:
				intent = new Intent(context, WPServicesActivity_.class);
				searchFilterContext.serviceDefinitionNames = match.serviceDefinitionNames;
				searchFilterContext.serviceDefinitionIds = match.serviceDefinitionIds;
				searchFilterContext.filterGroup = CareMatchGroupEnum.SERVICE;
				intent.putExtra("searchFilterContextJSON", new Gson().toJson(searchFilterContext));
				break;
			case EPISODE:
				intent.putExtra("episode", match.value);
				break;
			case MEDICATION:
				// Medications have no detail screen of their own and go to the coverage branch by
				// calling this method again with checkCoverage true.
				this.goToDetails(match, true);
				return;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Click(R.id.loLogoWrapper)
	void clickBack(){
		WPUtil.backToHome(this);
	}

	@Click({R.id.btnLookForCare, R.id.tvLookForCare})
	void findCare() {
		// Both buttons act on the first merged match, which is the first reason whenever the
		// server returned any.
		this.goToDetails(allMatches.get(0), false);
	}

	@Click({R.id.btnCheckCoverage, R.id.tvCheckCoverage})
	void checkCoverage() {
		this.goToDetails(allMatches.get(0), true);
	}
}
