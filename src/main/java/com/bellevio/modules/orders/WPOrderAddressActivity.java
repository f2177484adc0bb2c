/*
 * Runs the order step where the user picks the address for a service, between the date/time screen
 * and the confirmation screen. After the views bind, renderPage reads the intent extras and stored
 * credentials, adds the family member picker and starts a single fetch of the service. The service
 * reply fills the header and feature rows, then either lists vendor addresses in a spinner or, for
 * lab work, fetches the user and offers Home, Office and Alternate tabs over an editable address.
 * A coverage request then prices the order, falling back to the service's fixed cost, and its
 * reply is what reveals the Next button. Next forwards the service, cost breakup, chosen address
 * and serviceLocationId to the confirmation screen.
 */
package com.bellevio.modules.orders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.model.Coverage;
import com.bellevio.modules.findCare.WPFamilyMemberPickerView;
import com.bellevio.modules.findCare.WPFamilyMemberPickerView_;
import com.bellevio.modules.tasks.data.ColumnConverter;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.Service;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONObject;

/**
 * Listens for tab changes on the lab-work address tabs and for clicks in the overflow popup menu;
 * most state sits in fields shared between the Volley callbacks.
 */
@EActivity(R.layout.activity_order_select_address)
public class WPOrderAddressActivity extends Activity implements TabHost.OnTabChangeListener, PopupMenu.OnMenuItemClickListener {

	/**
	 * Supplies the auth token, user id and organization id used by every request.
	 */
	@Pref BelleVioPreferences_ preferences;

	@ViewById LinearLayout loFamilyPickerGallaryWrapper;
	@ViewById LinearLayout loTopSection;
	@ViewById TextView tvName;
	@ViewById TextView tvProvider;
	@ViewById TextView tvPrice;
	@ViewById TextView tvPreferredDateTime;
	@ViewById TextView tvDuration;
	@ViewById Button nextButton;
	@ViewById ImageView contextMenu;
	@ViewById ProgressBar pbLoadingPage;

	@ViewById TextView tvAddressLabel;
	@ViewById TextView tvLocation;
	@ViewById EditText tvAddress;
	@ViewById LinearLayout loUserAddressWrapper;
	@ViewById LinearLayout loAddressWrapper;

	@ViewById Spinner addressSpinner;
	@ViewById LinearLayout loAddressSpinnerWrapper;

	@ViewById LinearLayout loFeaturesWrapper;
	@ViewById ProgressBar pbLoadingImage;

	/**
	 * Looked up and filled in getTabs, so it stays null unless the lab-work user details have
	 * loaded.
	 */
	TabHost tabHost;

	String requestedDateTime;
	private String dateTimeToDisplay;
	/**
	 * Shown only when non-zero; renderPage reads no extra into it.
	 */
	int duration;
	long serviceId;
	long caseId;
	String userIdStr;
	long userId;
	String homeAddress;
	String officeAddress;
	String mobilePhone;
	/**
	 * Holds "Home", "Office" or "Alternate" and is forwarded to the confirmation screen.
	 */
	String addressType;
	/**
	 * Stays 0L until a vendor location or a user location sets it, and is forwarded with the
	 * order.
	 */
	Long serviceLocationId = 0L;
	String authToken;
	/**
	 * Stops getTabs from adding the three tabs a second time.
	 */
	boolean tabsDisplayed = false;
	private List<String> addressStringList = new ArrayList<String>();
	/**
	 * Decides whether Next reads the typed address or the spinner selection.
	 */
	private boolean isLabWork = false;
	/**
	 * Starts empty, is seeded with the fixed cost in displayServiceDetails and is replaced when a
	 * coverage reply carries no error.
	 */
	private CostBreakUp costBreakUp = new CostBreakUp();

	User user;
	private Service service;
	String date;
	String originActivity;
	String key;
	String openDate;
	private User selectedMember;
	/**
	 * Makes sure loadService runs once, whether loadFamilyMemberPicker or updateMemberSelection
	 * reaches it first.
	 */
	private boolean isInitiallyLoaded = false;

	@AfterViews
	void renderPage() {

		// Every extra is optional; a missing key leaves the field at its default, null for strings
		// and 0 for ids.
		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey("date"))
			date = b.getString("date");
		if (b != null && b.containsKey("originActivity"))
			originActivity = b.getString("originActivity");
		if (b != null && b.containsKey("id"))
			serviceId = b.getLong("id");
		if (b != null && b.containsKey("requestedDateTime"))
			requestedDateTime = b.getString("requestedDateTime");
		if (b != null && b.containsKey("dateTimeToDisplay"))
			dateTimeToDisplay = b.getString("dateTimeToDisplay");

		// b is known to be non-null here, because originActivity can only have been set from it.
		if ("Case".equalsIgnoreCase(originActivity)) {
			caseId = b.getLong("caseId");
			key = b.getString("name");
			openDate = b.getString("openDate");
		}

		authToken = preferences.authToken().get();
		userIdStr = preferences.userId().get();
		// Long.valueOf throws NumberFormatException when the stored id is null or not numeric, so
		// a signed-in user id is required.
		userId = Long.valueOf(userIdStr);

		loadFamilyMemberPicker();
	}

	/**
	 * Fetches the service by id with the auth-token header and passes the parsed object to
	 * displayServiceDetails; on failure it only prints, and the page keeps its loading state.
	 */
	private void loadService(long id) {
		String url = "https://api.example//resources/services/" + id
				+ "?slim=high";

		JsonObjectRequest req = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Gson gson = new Gson();
						// This local shadows the field; the field is assigned inside
						// displayServiceDetails.
						Service service = gson.fromJson(response.toString(),
								new TypeToken<Service>() {
								}.getType());
						displayServiceDetails(service);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("ERROR");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("auth-token", authToken);
				return headers;
			}
		};
		// Adding request to request queue
		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(req);

	}

	/**
	 * Lab-work path: fetches the signed-in user, shows the tabs and fills the home and office
	 * address strings that onTabChanged switches between.
	 */
	private void loadUserDetails() {
		String URL = "https://api.example//resources/user/" + userId;
		JsonObjectRequest req = new JsonObjectRequest(URL, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Gson gson = new Gson();
						user = gson.fromJson(response.toString(),
								new TypeToken<User>() {
								}.getType());

						pbLoadingImage.setVisibility(View.GONE);
						mobilePhone = user.mobilePhone;
						loUserAddressWrapper.setVisibility(View.VISIBLE);
						// user is assigned above before the tabs exist, since onTabChanged reads
						// user.locations and user.officeLocations.
						getTabs();

						// Home is the first tab, so the first home location becomes the default
						// serviceLocationId.
						if (user.locations != null && !user.locations.isEmpty()) {
							homeAddress = WPUtil.getLocationString(
									user.locations, 0l, false);
							// make the location as the default selected list
							// item
							serviceLocationId = user.locations.get(0).id;

						}
						if (user.officeLocations != null
								&& !user.officeLocations.isEmpty()) {
							officeAddress = WPUtil.getLocationString(
									user.officeLocations, user.officeLocationId,
									false);
							// The office location id is used only when there is no home location,
							// since Home is the initial tab.
							if (user.locations == null || user.locations.isEmpty()) {
								serviceLocationId = user.officeLocationId;
							}
						}
						loAddressWrapper.setVisibility(View.VISIBLE);
						tvAddress.setHint("address");
						tvAddress.setCursorVisible(true);
						// Prefills the field for the Home tab that getTabs selects; with no home
						// address the field keeps its hint.
						if (homeAddress != null && !homeAddress.isEmpty()) {
							tvAddress.setText(homeAddress);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("ERROR");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("auth-token", authToken);
				return headers;
			}
		};
		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(req);
	}

	private void displayServiceDetails(Service service) {
		// Fallback prices: if the coverage call fails or reports an error, the fixed cost is both
		// the negotiated and insured amount, with no sponsor share.
		costBreakUp.negotiated = service.wpFixedCost;
		costBreakUp.insured = service.wpFixedCost;
		costBreakUp.sponsor = 0.0;

		pbLoadingPage.setVisibility(View.GONE);
		loTopSection.setVisibility(View.VISIBLE);
		tvAddressLabel.setVisibility(View.VISIBLE);
		// Kept hidden until readCoverage runs, so Next cannot send a cost breakup that has not
		// been priced yet.
		nextButton.setVisibility(View.GONE);

		// Must come before readServiceAddresses, which reads the field rather than the parameter.
		this.service = service;

		tvName.setText(service.wpName);
		tvProvider.setText(service.vendorName);
		tvPreferredDateTime.setText(dateTimeToDisplay);

		try {
			if (duration != 0) {
				tvDuration.setText(duration + " mins");
				tvDuration.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvPrice.setText("computing...");

		// Lab work takes a user-supplied address; any other project picks from the vendor's
		// locations.
		if (!service.wpProjectName.equalsIgnoreCase("LAB WORK")) {
			readServiceAddresses();
			tvAddressLabel.setText("Service Address");
		} else {
			isLabWork = true;
			loadUserDetails();
		}

		// populate features
		if (service.columns != null && !service.columns.isEmpty()) {
			loFeaturesWrapper.setVisibility(View.VISIBLE);
			for (int i = 0; i < service.columns.size(); i++) {
				ColumnConverter column = service.columns.get(i);
				if (column.values != null	&& !column.values.isEmpty()) {
					LinearLayout individualFeatureWrapper = new LinearLayout(
							getApplicationContext());
					// The row id is the column index.
					individualFeatureWrapper.setId(i);
					individualFeatureWrapper.setOrientation(LinearLayout.HORIZONTAL);
					individualFeatureWrapper.setLayoutParams(new android.app.ActionBar.LayoutParams(
							android.app.ActionBar.LayoutParams.MATCH_PARENT,
							android.app.ActionBar.LayoutParams.WRAP_CONTENT));

					TextView label = new TextView(getApplicationContext());
					label.setLayoutParams(new android.app.ActionBar.LayoutParams(
							android.app.ActionBar.LayoutParams.WRAP_CONTENT,
							android.app.ActionBar.LayoutParams.WRAP_CONTENT));
					label.setTextSize(12f);
					label.setTextAppearance(getApplicationContext(),	R.style.wpBody2);
					label.setText(column.key + ": ");

					TextView value = new TextView(getApplicationContext());
					value.setLayoutParams(new android.app.ActionBar.LayoutParams(
							android.app.ActionBar.LayoutParams.WRAP_CONTENT,
							android.app.ActionBar.LayoutParams.WRAP_CONTENT));
					value.setTextSize(12f);
					value.setTextAppearance(getApplicationContext(), R.style.wpBody2);
					// Strips the brackets from the list's toString, so values [Blood, Urine]
					// display as "Blood, Urine".
					String concatenatedValues = column.values.toString().replace("[", "").replace("]", "");
					// A list that joins to nothing, such as one empty string, yields "" and the
					// row is dropped.
					if(concatenatedValues == null || concatenatedValues.isEmpty())
						continue;
					else
						value.setText(concatenatedValues);

					individualFeatureWrapper.addView(label);
					individualFeatureWrapper.addView(value);

					loFeaturesWrapper.addView(individualFeatureWrapper);
				}
			}
		}
		// Runs after the address setup on both paths; its reply is what makes Next visible.
		getCoverage();
	}

	/**
	 * Builds the spinner strings and sets the default serviceLocationId; with no vendor locations
	 * the spinner stays empty and Next does nothing.
	 */
	private void readServiceAddresses() {
		addressStringList = new ArrayList<String>();
		if (service.vendorLocations != null
				&& !service.vendorLocations.isEmpty()) {
			if (CollectionUtils.isNotEmpty(service.wpLocationIds)) {
				// Only the first id in the set's iteration order is offered, as a single spinner
				// entry.
				serviceLocationId = service.wpLocationIds.iterator().next();
				Location location = WPUtil.getLocation(service.vendorLocations,
						serviceLocationId);
				addressStringList
						.add(WPUtil.getLocationString(location, false));
			} else {
				// Position 0 of the list built below, matching the spinner's initial selection.
				serviceLocationId = service.vendorLocations.get(0).id;
				for (Location location : service.vendorLocations) {
					addressStringList
							.add(WPUtil.getLocationString(location, false));
				}
			}
			loAddressSpinnerWrapper.setVisibility(View.VISIBLE);
			populateServiceSpinner();
		}
	}

	/**
	 * Selecting position 0 keeps the spinner in step with the serviceLocationId chosen in
	 * readServiceAddresses.
	 */
	private void populateServiceSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				WPOrderAddressActivity.this, R.layout.spinner_item,
				addressStringList);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		addressSpinner.setAdapter(adapter);
		addressSpinner.setSelection(0);
	}

	// TAB FUNCTIONS
	// ---------------------------------------------------------------------------------------
	void getTabs() {
		// Runs its body once; later calls return without adding tabs.
		if (!tabsDisplayed) {
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			// These tags are the strings onTabChanged compares against, so they must change
			// together.
			setNewTab(WPOrderAddressActivity.this, tabHost, "tabHome", "Home",
					R.id.tab1);
			setNewTab(WPOrderAddressActivity.this, tabHost, "tabOffice",
					"Office", R.id.tab2);
			setNewTab(WPOrderAddressActivity.this, tabHost, "tabAlternative",
					"Alternate", R.id.tab3);

			tabHost.setOnTabChangedListener(WPOrderAddressActivity.this);
			// Tab 0 is already current after the first addTab, so this call does not notify the
			// listener; addressType is therefore set by hand below.
			tabHost.setCurrentTab(0);
			addressType = "Home";

			tabsDisplayed = true;
			// Runs after setCurrentTab because it highlights whichever tab is current.
			setTabColor(tabHost);

			tabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_MIDDLE);
			tabHost.getTabWidget().setDividerDrawable(R.drawable.border);
		}
	}

	/**
	 * The indicator view is inflated with the TabHost's own context, and contentID serves as both
	 * the tab content and the indicator's index.
	 */
	private void setNewTab(Context context, TabHost tabHost, String tag,
			String title, int contentID) {
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title,
				contentID));
		tabSpec.setContent(contentID);
		tabHost.addTab(tabSpec);
	}

	/**
	 * Inflates the shared tab layout and puts the title in its tvTab text view.
	 */
	private View getTabIndicator(Context context, String title, int index) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.tab_layout_without_images, null);
		TextView tv = (TextView) view.findViewById(R.id.tvTab);
		tv.setText(title);
		switch (index) {
		}
		return view;
	}

	/**
	 * Resets every tab to the unselected border and wpBody2 text, then restyles the current tab
	 * with the wp_edittext background and wpBody1.
	 */
	@SuppressLint("ResourceAsColor") private void setTabColor(TabHost tabhost) {
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			tabhost.getTabWidget()
					.getChildAt(i)
					.setBackgroundResource(R.drawable.border_bottom);
			// unselected
			TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i)
					.findViewById(R.id.tvTab); // Unselected Tabs
			tv.setTypeface(null, android.graphics.Typeface.NORMAL);
			tv.setTextAppearance(getApplicationContext(), R.style.wpBody2);
		}

		// selected
		tabhost.getTabWidget()
				.getChildAt(tabhost.getCurrentTab())
				.setBackgroundResource(R.drawable.wp_edittext); // selected
		TextView tv = (TextView) tabhost.getTabWidget()
				.getChildAt(tabhost.getCurrentTab())
				.findViewById(R.id.tvTab); // for Selected Tab
		tv.setTextAppearance(getApplicationContext(), R.style.wpBody1);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Restyles first, so the highlight follows the newly current tab.
		setTabColor(tabHost);
		if (tabId.equalsIgnoreCase("tabHome")) {
			tvAddress.setText(homeAddress);
			addressType = "Home";
			if (user.locations != null && !user.locations.isEmpty()) {
				serviceLocationId = user.locations.get(0).id;
			}
		} else if (tabId.equalsIgnoreCase("tabOffice")) {
			tvAddress.setText(officeAddress);
			addressType = "Office";
			if (user.officeLocations != null && !user.officeLocations.isEmpty()) {
				serviceLocationId = user.officeLocationId;
			}
		} else if (tabId.equalsIgnoreCase("tabAlternative")) {
			// Alternate starts blank for typing, and serviceLocationId keeps whatever the last
			// Home or Office tab set.
			tvAddress.setText("");
			addressType = "Alternate";
		}
	}

	/**
	 * Collects the address and location id from the source isLabWork selects, then opens the
	 * confirmation screen.
	 */
	@Click(R.id.nextButton)
	void onNextButtonClick() {

		String address = null;

		if (isLabWork) {
			address = tvAddress.getText().toString();
			// getText().toString() never yields null, so an empty field is the case that stops
			// here.
			if (address != null && address.isEmpty()) {
				tvAddress.setError("Please enter the address");
				return;
			}
		} else {
			// With no vendor locations the spinner has no selection, and the click is ignored.
			if (addressSpinner.getSelectedItem() == null) {
				return;
			}
			address = addressSpinner.getSelectedItem().toString();
			// With wpLocationIds the one entry is serviceLocationId already; else the spinner lists every vendor location.
			if (CollectionUtils.isEmpty(service.wpLocationIds)) {
				// The spinner lists vendorLocations in order, so position 2 maps to
				// vendorLocations.get(2).id.
				serviceLocationId = service.vendorLocations.get(addressSpinner.getSelectedItemPosition()).id;
			}
		}

		Intent intent = new Intent(getApplicationContext(),
				WPOrderConfirmActivity_.class);

		// The service and cost breakup travel as JSON strings.
		String json = WPUtil.getJSONString(service);
		intent.putExtra("serviceJSON", json);

		json = WPUtil.getJSONString(costBreakUp);
		intent.putExtra("costBreakUpJSON", json);
		intent.putExtra("requestedDateTime", requestedDateTime);
		intent.putExtra("dateTimeToDisplay", dateTimeToDisplay);
		intent.putExtra("date", date);
		intent.putExtra("originActivity", originActivity);
		intent.putExtra("addressType", addressType);
		intent.putExtra("address", address);
		intent.putExtra("serviceLocationId", serviceLocationId);

		startActivity(intent);
	}

	/**
	 * The item title must match the string onMenuItemClick compares against.
	 */
	@Click(R.id.contextMenu)
	public void optionMenuClicked() {

		Context wrapper = new ContextThemeWrapper(getApplicationContext(),
				R.style.PopupMenu);
		PopupMenu popup = new PopupMenu(wrapper, contextMenu);
		popup.setOnMenuItemClickListener(this);
		popup.getMenu().add("Back To Home");
		popup.show();
	}

	/**
	 * Sends back the extras the date/time screen started this one with, so it can rebuild its
	 * state.
	 */
	@Click(R.id.backButton)
	void onBackButtonClick() {
		Intent intent = new Intent(getApplicationContext(),
				WPOrderTimeDateActivity_.class);
		intent.putExtra("requestedDateTime", requestedDateTime);
		intent.putExtra("caseId", caseId);
		intent.putExtra("originActivity", originActivity);
		intent.putExtra("date", date);
		intent.putExtra("name", key);
		intent.putExtra("id", serviceId);
		startActivity(intent);
	}

	/**
	 * Posts a form request for the member's coverage on this service; both success and failure end
	 * in readCoverage, so the price and Next always appear.
	 */
	void getCoverage() {
		String URL = "https://api.example//resources/serviceCoverages/fetchMAA";

		try {
			StringRequest req = new StringRequest(Request.Method.POST, URL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							readCoverage(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("ERROR");
							// A null response makes readCoverage show the fallback price.
							readCoverage(null);
						}
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type",	"application/x-www-form-urlencoded");
					// Reads the token from preferences when the request is sent instead of using
					// the field.
					headers.put("auth-token", preferences.authToken().get());
					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					// Volley calls this when building the body, so the service field must already
					// be set.
					Map<String, String> params = new HashMap<String, String>();
					params.put("memberId", preferences.userId().get());
					params.put("providerId",String.valueOf(service.wpVendorId));
					params.put("serviceCode", service.wpCode);
					params.put("organizationId", preferences.organizationId().get());
					params.put("termType", "Purchase");
					params.put("operation", "PERSIST");
					return params;
				}
			};

			VolleyHelper.init(getApplicationContext());
			VolleyHelper.getRequestQueue().add(req);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows Next and the price; a reply with no errorDescription replaces costBreakUp, otherwise
	 * the previous breakup is kept.
	 */
	protected void readCoverage(String response) {
		try {
			nextButton.setVisibility(View.VISIBLE);			
			if (response != null && !response.isEmpty()) {
				Gson gson = new Gson();
				Coverage coverage = gson.fromJson(response,
						new TypeToken<Coverage>() {
						}.getType());
				if (coverage.errorDescription == null || coverage.errorDescription.isEmpty()) {
					// Built apart and assigned only at the end, so an exception partway leaves
					// costBreakUp unchanged.
					CostBreakUp fromCoverage = new CostBreakUp();
					fromCoverage.coverageId = coverage.id;
					fromCoverage.insured = coverage.patientAmountBreakupStructure.Insured;
					fromCoverage.negotiated = coverage.totalProviderAmount;
					fromCoverage.sponsor = coverage.patientAmountBreakupStructure.Sponsor;
					costBreakUp = fromCoverage;
				}
			}
			tvPrice.setVisibility(View.VISIBLE);
			// Shows the insured share; with a failed coverage call and a fixed cost of 50.0 this
			// is the currency symbol followed by 50.0 as WPUtil rounds it.
			tvPrice.setText(WPUtil.getCurrencySymbol(getApplicationContext()) + WPUtil.roundTo2Decimals(costBreakUp.insured));
		} catch (Exception e) {
			// Malformed JSON or a missing breakup structure land here and show the same fallback
			// price.
			e.printStackTrace();
			tvPrice.setVisibility(View.VISIBLE);
			tvPrice.setText(WPUtil.getCurrencySymbol(getApplicationContext()) + WPUtil.roundTo2Decimals(costBreakUp.insured));
		}
	}

	/**
	 * Returns true only for the Back To Home item, telling the menu the click was handled.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean status = false;
		if ("Back To Home".equalsIgnoreCase(item.getTitle().toString())) {
			WPUtil.backToHome(WPOrderAddressActivity.this);
			status = true;
		}
		return status;
	}

	/**
	 * Stores the chosen member; the first call loads the service if nothing else has, and later
	 * calls re-price only once the service has arrived.
	 */
	public void updateMemberSelection(User member) {
		selectedMember = member;
		
		if(!isInitiallyLoaded) {
			isInitiallyLoaded = true;
			loadService(serviceId);
		}
		else if(service != null) {
			getCoverage();
		}
	}

	/**
	 * Builds and binds the picker view, adds it to its wrapper, then starts the service load
	 * unless updateMemberSelection already did.
	 */
	private void loadFamilyMemberPicker() {
		WPFamilyMemberPickerView v = WPFamilyMemberPickerView_.build(this);
		v.bind();

		loFamilyPickerGallaryWrapper.setVisibility(View.VISIBLE);
		loFamilyPickerGallaryWrapper.addView(v);
		
		if (!isInitiallyLoaded) {
			isInitiallyLoaded = true;
			loadService(serviceId);
		}
	}
}
