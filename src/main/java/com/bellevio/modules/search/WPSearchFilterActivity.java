/*
 * Lets the user refine a specialist or service search before opening the results screen. A
 * SearchFilterContext arrives as JSON in the launching intent and pre-fills the search term, zip
 * code, distance, gender, plan and network controls; the toggles and text fields then edit it in
 * place. Typing in the search field lists candidate matches: specialities are matched locally
 * against the application's speciality collection, while services come from a Volley autocomplete
 * request. applyFilters requires the term to resolve to a known speciality or a listed service
 * match, writes the fields back into the context and starts the specialists or services screen
 * with the context serialised as JSON.
 */
package com.bellevio.modules.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.bellevio.model.CareMatch;
import com.bellevio.model.CareMatchGroupEnum;
import com.bellevio.model.CareMatchItem;
import com.bellevio.model.FilterItem;
import com.bellevio.model.SearchFilterContext;
import com.bellevio.model.ServiceDefinition;
import com.bellevio.model.Speciality;
import com.bellevio.model.StatusEnum;
import com.bellevio.modules.findCare.WPCareMatchAdapter;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.services.WPServicesActivity_;
import com.bellevio.modules.specialists.WPSpecialistsActivity_;
import com.bellevio.shared.VolleyHelper;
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
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

@EActivity(R.layout.activity_search_filter)
public class WPSearchFilterActivity extends Activity {
	/**
	 * Shared filter state: read from the intent in renderPage, changed by the toggles and
	 * applyFilters, and serialised into the next screen's intent.
	 */
	private SearchFilterContext searchFilterContext;
	Context mContext;
	private long memberId = 0;
	/**
	 * Current candidate list; the result list adapter is given this same list, so a clicked
	 * position indexes into it, and applyFilters searches it for a service label.
	 */
	List<CareMatchItem> allMatches = new ArrayList<CareMatchItem>();

	@Bean
	WPCareMatchAdapter careMatchAdapter;
	@Bean
	WPDynamicFilterAdapter dynamicFiltersAdapter;

	@ViewById
	LinearLayout searchWrapperLinearLayout;

    @ViewById
    LinearLayout loSpecialityFieldsWrapper;
    @ViewById
    LinearLayout loServiceFieldsWrapper;
    @ViewById
    EditText etSearchTerm;
    @ViewById
    EditText etZipcode;
    @ViewById
    EditText etSpecialistName;
    @ViewById
    EditText etLanguage;
    @ViewById
	ListView resultListView;
	@ViewById
	ProgressBar pbLoadingResults;
	@ViewById
	TextView noResultTextView;
	@ViewById
	TextView noSearchCriteria;
	@ViewById
	RadioGroup radioGroupGender;
	@ViewById
	RadioGroup radioGroupDistance;
    @ViewById
    RelativeLayout rloPictureWrapper;
    @ViewById
    LinearLayout loSettingsFilterWrapper;
    @ViewById
    LinearLayout loPlanFilterWrapper;
    @ViewById
    LinearLayout loNetworkFilterWrapper;
    @ViewById
    TextView tvPlanName;
    @ViewById
    TextView tvNetworkType;

	/**
	 * Set just before the code itself puts text into the search field, so the resulting
	 * text-change callback skips one search; textChangedInName clears it after every change.
	 */
	boolean donotSearch = false;

	/** Term of the most recent service search; responses for other terms are ignored. */
	private String lastServiceSearchTerm;

	/**
	 * Runs once the annotated views are bound. An incoming speciality name wins over service
	 * names; either one is written into the search field and seeded into allMatches, so
	 * applyFilters can accept the pre-filled term without a new search.
	 */
	@AfterViews
	void renderPage() {
		memberId = WPApplication.get().patientId;
		mContext = getApplicationContext();

		bindSearchKeyPad();

		Bundle bundle = this.getIntent().getExtras();
		searchFilterContext = new SearchFilterContext();

		if (bundle != null) {
			if (bundle.containsKey("searchFilterContextJSON")) {
				String contextJSON = bundle.getString("searchFilterContextJSON");
				searchFilterContext = new Gson().fromJson(contextJSON, SearchFilterContext.class);
			}
		}

        if(StringUtils.isNoneBlank(searchFilterContext.specialityName)){
            donotSearch = true;
            etSearchTerm.setText(searchFilterContext.specialityName);
            CareMatchItem matchItem = new CareMatchItem(searchFilterContext.specialityName,
                    String.valueOf(searchFilterContext.specialityCode), CareMatchGroupEnum.SPECIALITY);
            matchItem.specialityCode = searchFilterContext.specialityCode;
            allMatches.add(matchItem);
        }else if(CollectionUtils.isNotEmpty(searchFilterContext.serviceDefinitionNames)){
            donotSearch = true;
            etSearchTerm.setText(searchFilterContext.serviceDefinitionNames.get(0));

            if(CollectionUtils.isNotEmpty(searchFilterContext.serviceDefinitionNames)){
                // Pairs the first name with the first id, so serviceDefinitionIds must be
                // non-empty whenever names are present; the item keeps the full id and name lists.
                CareMatchItem matchItem = new CareMatchItem(searchFilterContext.serviceDefinitionNames.get(0),
                        String.valueOf(searchFilterContext.serviceDefinitionIds.get(0)), CareMatchGroupEnum.SERVICE);
                matchItem.serviceDefinitionIds = searchFilterContext.serviceDefinitionIds;
                matchItem.serviceDefinitionNames = searchFilterContext.serviceDefinitionNames;
                allMatches.add(matchItem);
            }
        }

        // The internal-storage loader is called only when the shared speciality collection is
        // empty; its return value is not used here.
        if (!CollectionUtils.isNotEmpty(WPApplication.get().specialityCollection)) {
            FileManager.getSpecialitiesFromInternalStorage(getApplicationContext());
        }

        this.renderDetails();
	}

	/**
	 * Shows the group-specific fields and then the common filters. A null filterGroup makes the
	 * switch throw; the catch prints the error, and the common filters are then not rendered.
	 */
	public void renderDetails(){
		try {

			memberId = WPApplication.get().patientId;

			switch (searchFilterContext.filterGroup) {
				case SPECIALITY:
					setSpecialistFields();
					break;
				case SERVICE:
					setServiceFields();
					break;
				default:
					break;
			}

			renderCommonFilters();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Hides the keypad 100 ms after rendering, through a Handler on the current (main) looper,
		// instead of inline.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				hideKeypad();
			}
		}, 100);
	}

	void hideKeypad() {
		WPUtil.closeKeyPad(getBaseContext(), getWindow(), getWindow().getDecorView().getRootView());
	}

    private void setSpecialistFields(){
        etSearchTerm.setHint("e.g. Cardiology");
        loSpecialityFieldsWrapper.setVisibility(View.VISIBLE);
        etSpecialistName.setText(searchFilterContext.specialistName);
        etLanguage.setText(searchFilterContext.spokenLanguage);

        // The stored gender is compared upper-cased, so labels saved by readSpecialityFieldsIfAny
        // round-trip only when they upper-case to MALE, FEMALE or ANY; any other value leaves the
        // male button checked.
        if(StringUtils.isNoneBlank(searchFilterContext.gender)){
            int selectedId = R.id.radioMale;

            switch (searchFilterContext.gender.toUpperCase()) {
                case "MALE":
                    selectedId = R.id.radioMale;
                    break;
                case "FEMALE":
                    selectedId = R.id.radioFemale;
                    break;
                case "ANY":
                    selectedId = R.id.radioAny;
                    break;
                default:
                    break;
            }

            if(selectedId > 0){
                RadioButton radioGender = (RadioButton) findViewById(selectedId);
                radioGender.setChecked(true);
            }
        }
    }

    private void setServiceFields(){
        etSearchTerm.setHint("e.g. Physical Therapy Services");
        loServiceFieldsWrapper.setVisibility(View.VISIBLE);
    }

	void renderCommonFilters() {
        if(searchFilterContext.zipCode > 0){
            etZipcode.setText(String.valueOf(searchFilterContext.zipCode));
        }

        // Only 5, 25, 50, 100 and 150 map to their own buttons; any other positive distance, say
        // 10, checks the 5-mile button, and zero or less leaves the group untouched.
        if(searchFilterContext.distance > 0){
            int selectedId = R.id.radio5Miles;

            switch (searchFilterContext.distance) {
                case 5:
                    selectedId = R.id.radio5Miles;
                    break;
                case 25:
                    selectedId = R.id.radio25Miles;
                    break;
                case 50:
                    selectedId = R.id.radio50Miles;
                    break;
                case 100:
                    selectedId = R.id.radio100Miles;
                    break;
                case 150:
                    selectedId = R.id.radio150Miles;
                    break;
                default:
                    break;
            }

            if(selectedId > 0){
                RadioButton radioDistance = (RadioButton) findViewById(selectedId);
                radioDistance.setChecked(true);
            }
        }

        renderDynamicFilters();
    }

    private void renderDynamicFilters() {
        if(CollectionUtils.isNotEmpty(searchFilterContext.settings)){
            loSettingsFilterWrapper.setVisibility(View.VISIBLE);
            GridView gvSettings = (GridView) findViewById(R.id.gvSettings);

            // The adapter shares the context's settings list, and the click handler takes the item
            // at the same position from that list, so grid positions and list indexes line up.
            dynamicFiltersAdapter.filterList = searchFilterContext.settings;
            gvSettings.setAdapter(dynamicFiltersAdapter);

            gvSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View dynamicFilterView,
                                        int position, long id) {
                    FilterItem settingFilter = searchFilterContext.settings.get(position);
		            /* Filter item selection/deselection has been handled in WPDynamicFilterView.toggleSelection() */
                    ((WPDynamicFilterView)dynamicFilterView).toggleSelection(settingFilter);
                }
            });
        }

        if(StringUtils.isNoneBlank(searchFilterContext.planName)) {
            loPlanFilterWrapper.setVisibility(View.VISIBLE);
            tvPlanName.setText(searchFilterContext.planName);

            // Plan and network rows are styled from the stored status: a highlighted background
            // and body text when SELECTED, a plain background and hint text otherwise, matching
            // the toggle handlers below.
            if (searchFilterContext.planFilter.status == StatusEnum.SELECTED) {
                tvPlanName.setBackground(getDrawable(R.drawable.wp_box_shadow_highlighted));
                WPUtil.setTextAppearance(tvPlanName, R.style.wpBody2);
            } else {
                tvPlanName.setBackground(getDrawable(R.drawable.wp_box_shadow));
                WPUtil.setTextAppearance(tvPlanName, R.style.wpHint2);
            }
        }else{
            loPlanFilterWrapper.setVisibility(View.GONE);
        }

        if(StringUtils.isNoneBlank(searchFilterContext.networkType)) {
            loNetworkFilterWrapper.setVisibility(View.VISIBLE);
            tvNetworkType.setText(searchFilterContext.networkType);

            if (searchFilterContext.networkFilter.status == StatusEnum.SELECTED) {
                tvNetworkType.setBackground(getDrawable(R.drawable.wp_box_shadow_highlighted));
                WPUtil.setTextAppearance(tvNetworkType, R.style.wpBody2);
            } else {
                tvNetworkType.setBackground(getDrawable(R.drawable.wp_box_shadow));
                WPUtil.setTextAppearance(tvNetworkType, R.style.wpHint2);
            }
        }else{
            loNetworkFilterWrapper.setVisibility(View.GONE);
        }
    }

	/**
	 * Only the keyboard's search action starts a search and reports the event as handled; other
	 * actions return false so their default handling still applies.
	 */
	private void bindSearchKeyPad() {
		etSearchTerm.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onServiceSearch();
					handled = true;
				}
				return handled;
			}
		});
	}

	void onServiceSearch() {
		search();
	}

	/**
	 * Blank or whitespace-only input shows the no-criteria message with an error and hides the
	 * results instead of querying.
	 */
	private void search() {
		try {
			String searchTerm = etSearchTerm.getText().toString();
			if (searchTerm != null && !searchTerm.trim().isEmpty()) {
				noSearchCriteria.setVisibility(View.GONE);
				searchMatches(searchTerm);
			} else {
				noSearchCriteria.setVisibility(View.VISIBLE);
				resultListView.setVisibility(View.GONE);
				noSearchCriteria.setError("Please enter search criteria.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TextChange(value = R.id.etSearchTerm)
	public void textChangedInName() {
		// Searches once the field holds more than two characters, so typing "car" searches but
		// "ca" does not. The flag is reset unconditionally, so a suppressed change skips exactly
		// one search.
		if (!donotSearch && etSearchTerm.getText().toString().length() > 2) {
			search();
		}
		donotSearch = false;
	}

	/**
	 * Shows the progress state, then branches: specialities are filtered locally at once through
	 * showMatches with an empty CareMatch, while services wait for a network response.
	 */
	private void searchMatches(String searchTerm) {
		rloPictureWrapper.setVisibility(View.VISIBLE);
		pbLoadingResults.setVisibility(View.VISIBLE);
		noResultTextView.setVisibility(View.GONE);
		resultListView.setVisibility(View.GONE);

        if(searchFilterContext.filterGroup == CareMatchGroupEnum.SPECIALITY){
            CareMatch match = new CareMatch();
            showMatches(match, searchTerm);
        }else{
            searchByServiceDefinition(searchTerm);
        }
	}

	private void searchByServiceDefinition(String searchTerm) {
		try {
			String url, encodedSearchTerm;

			// The term is URL-encoded as UTF-8 before being appended as a query parameter, so
			// spaces and symbols survive; "physical therapy" becomes "physical+therapy".
			encodedSearchTerm = URLEncoder.encode(searchTerm, "UTF-8");
			url = "https://wpbackend.example/resources/search/all/autoComplete?type=service&searchTerm=" + encodedSearchTerm;
			lastServiceSearchTerm = searchTerm;
			JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Each request captures its own term; a late reply for "phy" that arrives
					// after "phys" was sent is discarded, leaving the newer list in place.
					if (searchTerm.equals(lastServiceSearchTerm)) {
						readResult(response, searchTerm);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure a toast is shown and the progress indicator set in
					// searchMatches is hidden.
					pbLoadingResults.setVisibility(View.GONE);
					WPUtil.showToast(getBaseContext(), "ERROR");
				}
			}) {
				// Sends the application's auth token in the auth-token header; the value is read
				// when Volley asks for headers, not when the request is built.
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("auth-token", WPApplication.get().authToken);
					return headers;
				}
			};

			// With Volley's DefaultRetryPolicy, this gives a 10 s first timeout and up to 2
			// retries, each adding twice the current timeout: 10 s, then 30 s, then 90 s.
			request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));
			// The helper is initialised with the application context before its queue is fetched.
			VolleyHelper.init(getApplicationContext());
			VolleyHelper.getRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void readResult(JSONObject response, String searchTerm) {
		CareMatch careMatch = new Gson().fromJson(response.toString(), new TypeToken<CareMatch>() {
		}.getType());
		showMatches(careMatch, searchTerm);
	}

	/**
	 * Rebuilds allMatches from scratch for the active group. For specialities, every
	 * space-separated part of the term must appear, case-insensitively, somewhere in the name:
	 * "heart surg" keeps a name containing both HEART and SURG in any order and drops one
	 * containing only SURG. A double space yields an empty part, which every name contains.
	 */
	void showMatches(CareMatch careMatch, String searchTerm) {
		allMatches = new ArrayList<CareMatchItem>();
		String[] searchParts = searchTerm.split(" ");

        if(searchFilterContext.filterGroup == CareMatchGroupEnum.SPECIALITY && CollectionUtils.isNotEmpty(WPApplication.get().specialityCollection)){
            for (Speciality speciality : WPApplication.get().specialityCollection) {
                int partsMatchedCount = 0;

                for (String searchPart : searchParts) {
                    if(speciality.name != null && speciality.name.toUpperCase().contains(searchPart.trim().toUpperCase())) {
                        partsMatchedCount++;
                    }
                }

                if(partsMatchedCount == searchParts.length){
                    CareMatchItem matchItem = new CareMatchItem(speciality.name, String.valueOf(speciality.value), CareMatchGroupEnum.SPECIALITY);
                    matchItem.specialityCode = speciality.value;
                    allMatches.add(matchItem);
                }
            }
        }

		// Service results come only from the response's serviceDefinitions; each becomes an item
		// carrying one-element id and name lists, the same shape renderPage seeds from the
		// incoming context.
		if(searchFilterContext.filterGroup == CareMatchGroupEnum.SERVICE && CollectionUtils.isNotEmpty(careMatch.serviceDefinitions)){
            for (ServiceDefinition serviceDefinition : careMatch.serviceDefinitions) {
                CareMatchItem matchItem = new CareMatchItem(serviceDefinition.name, String.valueOf(serviceDefinition.id), CareMatchGroupEnum.SERVICE);
                matchItem.serviceDefinitionIds = Arrays.asList(serviceDefinition.id);
                matchItem.serviceDefinitionNames = Arrays.asList(serviceDefinition.name);
                allMatches.add(matchItem);
            }
        }

		// Both branches clear the progress bar; an empty list also re-shows the search wrapper and
		// the no-match text.
		if (CollectionUtils.isNotEmpty(allMatches)) {
			pbLoadingResults.setVisibility(View.GONE);
			noResultTextView.setVisibility(View.GONE);
			resultListView.setVisibility(View.VISIBLE);

			careMatchAdapter.matchList = allMatches;
			resultListView.setAdapter(careMatchAdapter);
		} else {
			pbLoadingResults.setVisibility(View.GONE);

			searchWrapperLinearLayout.setVisibility(View.VISIBLE);
			resultListView.setVisibility(View.GONE);
			noResultTextView.setVisibility(View.VISIBLE);
			noResultTextView.setText("No match found.");
		}
	}

	@ItemClick(R.id.resultListView)
	public void myListItemPositionClicked(int position) {
		goToDetails(allMatches.get(position));
	}

	/**
	 * Choosing a match only copies its label into the search field, with the next search
	 * suppressed, and hides the list; applyFilters later resolves that label back to a speciality
	 * or match item.
	 */
	private void goToDetails(CareMatchItem match){
		donotSearch = true;
		etSearchTerm.setText(match.label);
		resultListView.setVisibility(View.GONE);
	}

	@Click
	void clickBack(){
		this.finish();
	}

	/**
	 * Flips the plan filter status in the shared context and restyles the row the same way
	 * renderDynamicFilters does; the network toggle below follows the same pattern.
	 */
	@Click
	void togglePlanFilter(){
		if(searchFilterContext.planFilter.status == StatusEnum.SELECTED) {
			searchFilterContext.planFilter.status = StatusEnum.DESELECTED;
			tvPlanName.setBackground(getDrawable(R.drawable.wp_box_shadow));
            WPUtil.setTextAppearance(tvPlanName, R.style.wpHint2);
		}else{
			searchFilterContext.planFilter.status = StatusEnum.SELECTED;
			tvPlanName.setBackground(getDrawable(R.drawable.wp_box_shadow_highlighted));
            WPUtil.setTextAppearance(tvPlanName, R.style.wpBody2);
		}
	}

	@Click
	void toggleNetworkTypeFilter(){
		if(searchFilterContext.networkFilter.status == StatusEnum.SELECTED) {
			searchFilterContext.networkFilter.status = StatusEnum.DESELECTED;
			tvNetworkType.setBackground(getDrawable(R.drawable.wp_box_shadow));
            WPUtil.setTextAppearance(tvNetworkType, R.style.wpHint2);
		}else{
			searchFilterContext.networkFilter.status = StatusEnum.SELECTED;
			tvNetworkType.setBackground(getDrawable(R.drawable.wp_box_shadow_highlighted));
            WPUtil.setTextAppearance(tvNetworkType, R.style.wpBody2);
		}
	}

	/**
	 * Validates the form, copies it into the context, then launches the next screen. It stops with
	 * a toast when the zip field is blank or when the search term does not resolve to a known
	 * speciality or listed service match; in those cases no activity is started.
	 */
	@Click
	void applyFilters() {
		Intent intent = new Intent(mContext, WPServicesActivity_.class);
		String zipCode = etZipcode.getText().toString();

		if (!StringUtils.isNoneBlank(zipCode)) {
			WPUtil.showToast(mContext, "Enter a valid zipcode.");
			return;
		} else {
			searchFilterContext.zipCode = Integer.parseInt(zipCode);
		}

        int selectedId = radioGroupDistance.getCheckedRadioButtonId();

        if(selectedId > 0){
            RadioButton radioDistance = (RadioButton) findViewById(selectedId);

            if(radioDistance != null){
                // The distance is parsed from the checked button's own label, so that text must be
                // a bare number such as "25" once trimmed.
                String distance = radioDistance.getText().toString();
                searchFilterContext.distance = Integer.parseInt(distance.trim());
            }
        }

		switch (searchFilterContext.filterGroup) {
			case SPECIALITY:
				intent = new Intent(mContext, WPSpecialistsActivity_.class);
				searchFilterContext.filterGroup = CareMatchGroupEnum.SPECIALITY;
				String currentSpeciality = etSearchTerm.getText().toString();
				Speciality selectedSpeciality = null;

				// Specialities are resolved by case-insensitive equality with the full name, not
				// by the substring match used for listing, so "cardio" is rejected while
				// "CARDIOLOGY" matches a speciality named Cardiology.
				for (Speciality speciality : WPApplication.get().specialityCollection) {
					if(currentSpeciality.equalsIgnoreCase(speciality.name)){
						selectedSpeciality = speciality;
						break;
					}
				}


				if(selectedSpeciality != null) {
					searchFilterContext.specialityCode = selectedSpeciality.value;
					searchFilterContext.specialityName = selectedSpeciality.name;
					readSpecialityFieldsIfAny();
				}else{
					WPUtil.showToast(mContext, "Enter a valid speciality.");
					return;
				}
				break;

			case SERVICE:
				searchFilterContext.filterGroup = CareMatchGroupEnum.SERVICE;
				String currentServiceDefinition = etSearchTerm.getText().toString();
                CareMatchItem selectedServiceMatch = null;

				// Services can be resolved only from allMatches, so the label must come from the
				// current result list or from the entry seeded by renderPage.
				for (CareMatchItem matchItem : allMatches) {
					if(matchItem.label.equalsIgnoreCase(currentServiceDefinition)){
						selectedServiceMatch = matchItem;
						break;
					}
				}

				if(selectedServiceMatch != null) {
                    searchFilterContext.serviceDefinitionIds = selectedServiceMatch.serviceDefinitionIds;
                    searchFilterContext.serviceDefinitionNames = selectedServiceMatch.serviceDefinitionNames;
                    readServiceFieldsIfAny();
                }else{
                    WPUtil.showToast(mContext, "Enter a valid service.");
                    return;
                }
				break;

			default:
				break;
		}

		intent.putExtra("searchFilterContextJSON", new Gson().toJson(searchFilterContext));
		// The intent is started from the application context, and Android requires
		// FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	private void readServiceFieldsIfAny(){

	}

    /**
     * Copies the specialist name, language and checked gender label into the context; with no
     * gender button checked, the stored gender is the empty string, which setSpecialistFields
     * treats as unset on the next visit.
     */
    private void readSpecialityFieldsIfAny(){

        String gender = "";
        String specialistName = etSpecialistName.getText().toString();
        String language = etLanguage.getText().toString();
        int selectedId = radioGroupGender.getCheckedRadioButtonId();

        if(selectedId > 0){
            RadioButton radioGender = (RadioButton) findViewById(selectedId);
            if(radioGender != null) {
                gender = radioGender.getText().toString();
            }
        }

        searchFilterContext.specialistName = specialistName;
        searchFilterContext.gender = gender;
        searchFilterContext.spokenLanguage = language;
    }
}
