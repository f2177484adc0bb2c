/*
 * Shows a member's wallet transaction history as a list of day groups, with a Claims tab and a
 * View All tab. After the views are bound, bindAdapter reads the intent extras, sets up the tabs
 * and starts a Volley request. The response handler stores the items in paymentHistoryList and
 * passes them to readPaymentHistory. That method groups them by day and hands them to
 * WPPaymentHistoryAdapter. The tab flags (isAllTabSelected, isClaimsOnlyTabSelected) and
 * dateFilter are shared state: the tab listener and the popup menu change them, and the next
 * grouping or request reads them.
 */
package com.bellevio.modules.healthAccounts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.enums.TimeUnitEnum;
import com.bellevio.model.TransactionCollectionWrapper;
import com.bellevio.modules.tasks.data.PaymentHistory;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

@SuppressLint("NewApi")
@EActivity(R.layout.activity_paymenthistory)
public class WPPaymentHistoryActivity extends Activity implements
		TabHost.OnTabChangeListener, PopupMenu.OnMenuItemClickListener {

	@ViewById(R.id.lv_paymentHistoryItems)
	ListView listViewPaymentHistoryItems;

	@ViewById(R.id.tv_pageHeader)
	TextView tv_pageHeader;

	@ViewById
	ImageView contextMenu;

	@ViewById
	RelativeLayout rlNoDataMsg;

	TabHost tabHost;

	@ViewById(R.id.imgv_back)
	ImageView imgv_back;

	WPPaymentHistoryAdapter paymentHistoryAdapter;

	@ViewById
	ProgressBar pbLoadingImage;

	@ViewById
	RelativeLayout rloPictureWrapper;

	@Pref
	BelleVioPreferences_ preference;

	private Context context;

	private long patientId;

	private String referrer;

	@ViewById
	TextView tvAvailableBalance;

	@ViewById
	LinearLayout loAvailableBalanceWrapper;

	@ViewById
	TextView tvPoints;

	@ViewById
	TextView tvUSD;

	private List<PaymentHistory> paymentHistoryList;

	private List<PaymentHistory> claimsOnlypaymentHistoryList;

	/**
	 * Sent as the dateFilter query value; the popup menu sets it to "LAST7DAYS", "LAST30DAYS" or
	 * empty for All before each reload.
	 */
	String dateFilter = "";

	/**
	 * Starts false, so until the View All tab is chosen readPaymentHistory groups only CLAIMS
	 * transactions.
	 */
	boolean isAllTabSelected = false;

	// Claims is the tab shown at start.
	boolean isClaimsOnlyTabSelected = true;

	/**
	 * Set once the tabs are built, so a second getTabs call adds no duplicate tabs.
	 */
	boolean tabsDisplayed = false;

	/**
	 * Zero means no wallet, and no walletId parameter is added to the request.
	 */
	private Long walletId = 0L;

	/**
	 * Eight days before the current date, computed once when the activity object is created.
	 */
	Date startDateForAWeek = DateUtils.getNextDate(
			DateUtils.getCurrentDate(), -8, TimeUnitEnum.DAYS);


	/**
	 * This id and incentiveProgramGoalId are sent only as a pair, and only when both are above
	 * zero.
	 */
	private Long incentiveProgramId = 0L;

	private Long incentiveProgramGoalId = 0L;

	@AfterViews
	void bindAdapter() {

		context = getApplicationContext();
		// The stored user id is a string; Long.valueOf throws if it is not numeric.
		patientId = Long.valueOf(preference.userId().get());
		// Tabs are built before the request starts, so the tab state is in place when the response
		// arrives.
		getTabs();

		// Extras are read without a null check, so the launching intent must carry a bundle.
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("walletId")) {
			walletId = bundle.getLong("walletId");
		}

		// The balance panel is shown only when both the amount and its unit are present.
		if (bundle.containsKey("availableBalance") && bundle.containsKey("resource")) {
			Double availableBalance = bundle.getDouble("availableBalance");
			String resource = bundle.getString("resource");
			setAvailableBalance(availableBalance, resource);
		}

		if (bundle.containsKey("incentiveProgramId") && bundle.containsKey("incentiveProgramGoalId")) {
			incentiveProgramId = bundle
					.getLong("incentiveProgramId");
			incentiveProgramGoalId = bundle
					.getLong("incentiveProgramGoalId");
		}
		// Runs with an empty dateFilter, so the first load asks for all dates.
		loadPaymentHistoryAsynchronously();
	}

	/**
	 * Shows the balance rounded to two decimals. Any unit other than "USD" swaps the USD label for
	 * the points label, while a null unit leaves both labels as the layout has them.
	 */
	private void setAvailableBalance(Double availableBalance, String resource) {
		tvAvailableBalance.setText("" + WPUtil.roundTo2DecimalStringValue(availableBalance));
		if(resource != null && !resource.equals("USD")) {
			tvPoints.setVisibility(View.VISIBLE);
			tvUSD. setVisibility(View.GONE);
		}
		loAvailableBalanceWrapper.setVisibility(View.VISIBLE);
	}

	void getTabs() {
		if (!tabsDisplayed) {
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			tabHost.setup();
			// The Claims tab is added first, so it is index 0 and setCurrentTab(0) opens on it,
			// matching isClaimsOnlyTabSelected's initial value.
			setNewTab(WPPaymentHistoryActivity.this, tabHost, "tabClaims", "Claims", R.id.tab2);
			setNewTab(WPPaymentHistoryActivity.this, tabHost, "tabAll", "View All", R.id.tab1);
			tabHost.setOnTabChangedListener(this);
			tabHost.setCurrentTab(0);
			tabsDisplayed = true;
			// Must run after the tabs are added and a current tab is set, because it indexes the
			// tab widget's children by the current tab.
			setTabColor(tabHost);
			tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			tabHost.getTabWidget().setDividerDrawable(R.drawable.border);

		}
	}

	@SuppressLint("ResourceAsColor")
	private void setTabColor(TabHost tabhost) {
		// Resets every tab to the unselected background and normal text, then marks only the
		// current tab bold with the selected background.
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.border_bottom); // unselected
			((TextView) tabhost.getTabWidget().getChildAt(i).findViewById(R.id.tvTab)).setTypeface(null,Typeface.NORMAL);
		}
		tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundResource(R.drawable.wp_edittext); // selected
		((TextView)tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).findViewById(R.id.tvTab)).setTypeface(null,Typeface.BOLD);
	}

	/**
	 * Each tab's indicator is a custom view inflated from tab_layout_without_images, and contentID
	 * is the view the tab shows.
	 */
	private void setNewTab(Context context, TabHost tabHost, String tag, String title, int contentID) {
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title, contentID));
		tabSpec.setContent(contentID);
		tabHost.addTab(tabSpec);
	}

	private View getTabIndicator(Context context, String title, int index) {
		View view;
		view = LayoutInflater.from(context).inflate(R.layout.tab_layout_without_images, null);
		TextView tv = (TextView) view.findViewById(R.id.tvTab);
		tv.setText(title);

		switch (index) {
		}
		return view;
	}

	@Click(R.id.ll_contextMenu)
	public void optionMenuClicked() {

		// The theme wrapper applies the PopupMenu style to the menu built on the application
		// context.
		Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
		PopupMenu popup = new PopupMenu(wrapper, contextMenu);
		popup.setOnMenuItemClickListener(this);
		popup.getMenu().add("All");
		popup.getMenu().add("Last 7 days");
		popup.getMenu().add("Last 30 days");
		popup.getMenu().add("Back To Home");
		popup.show();

	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		boolean handled = false;
		if ("Back To Home".equalsIgnoreCase(item.getTitle().toString())) {
			WPUtil.backToHome(this);
			handled = true;
		} else if (item.getTitle().toString().equalsIgnoreCase("Last 7 days")) {
			dateFilter = "LAST7DAYS";
			listViewPaymentHistoryItems.setVisibility(View.GONE);
			rloPictureWrapper.setVisibility(View.VISIBLE);
			loadPaymentHistoryAsynchronously();

		} else if (item.getTitle().toString().equalsIgnoreCase("Last 30 days")) {
			dateFilter="LAST30DAYS";
			listViewPaymentHistoryItems.setVisibility(View.GONE);
			rloPictureWrapper.setVisibility(View.VISIBLE);
			loadPaymentHistoryAsynchronously();
		} else if (item.getTitle().toString().equalsIgnoreCase("All")) {
			dateFilter="";
			listViewPaymentHistoryItems.setVisibility(View.GONE);
			rloPictureWrapper.setVisibility(View.VISIBLE);
			loadPaymentHistoryAsynchronously();
		}
		return handled;
	}

	@Click(R.id.imgv_back)
	void clickBack() {
		finish();
	}

	/**
	 * Toggles the no-data message for the chosen tab's list, treating null and empty alike. A
	 * non-empty list hides the message and is shown again for the chosen tab.
	 */
	@Override
	public void onTabChanged(String tabId) {
		setTabColor(tabHost); // tab color changer

		if (tabId.equalsIgnoreCase("tabAll")) {
			isClaimsOnlyTabSelected = false;
			isAllTabSelected = true;
			// Null and empty are treated alike because the response handler stores null when no
			// items come back.
			if(paymentHistoryList == null) {
				rlNoDataMsg.setVisibility(View.VISIBLE);
				listViewPaymentHistoryItems.setVisibility(View.GONE);
			} else {
				if(paymentHistoryList.isEmpty()) {
					rlNoDataMsg.setVisibility(View.VISIBLE);
					listViewPaymentHistoryItems.setVisibility(View.GONE);
				} else {
					rlNoDataMsg.setVisibility(View.GONE);
					listViewPaymentHistoryItems.setVisibility(View.VISIBLE);
					readPaymentHistory(paymentHistoryList);
				}
			}

		} else if (tabId.equalsIgnoreCase("tabClaims")) {
			isClaimsOnlyTabSelected = true;
			isAllTabSelected = false;
			if(claimsOnlypaymentHistoryList == null) {
				rlNoDataMsg.setVisibility(View.VISIBLE);
				listViewPaymentHistoryItems.setVisibility(View.GONE);
			} else {
				if(claimsOnlypaymentHistoryList.isEmpty()) {
					rlNoDataMsg.setVisibility(View.VISIBLE);
					listViewPaymentHistoryItems.setVisibility(View.GONE);
				} else {
					rlNoDataMsg.setVisibility(View.GONE);
					// The full list is passed, and readPaymentHistory keeps only CLAIMS entries
					// because isAllTabSelected was just cleared.
					readPaymentHistory(paymentHistoryList);
				}
			}
		}
	}

	/**
	 * Builds the search query from dateFilter and the member id, and adds the wallet and program
	 * parameters only when they are set. For example, walletId 12 with both program ids zero
	 * appends "&walletId=12" and nothing else.
	 */
	private void loadPaymentHistoryAsynchronously() {
		String URL= "https://backend.example/resources/walletTransactions/search?categoryFilter=ALL&dateFilter=" + dateFilter + "&memberId=" + patientId;

		if(walletId > 0) {
			URL += "&walletId=" + walletId;
		}

		if(incentiveProgramGoalId > 0 && incentiveProgramId > 0) {
			URL += "&incentiveProgramGoalId=" + incentiveProgramGoalId + "&incentiveProgramId=" + incentiveProgramId;
		}

		JsonObjectRequest request = new JsonObjectRequest(URL,null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A response with no items, or an empty item list, stores null, so the tab
						// listener shows the no-data message.
						TransactionCollectionWrapper transactionCollectionWrapper = new Gson().fromJson(response.toString(),
								new TypeToken<TransactionCollectionWrapper>() {}.getType());
						if (transactionCollectionWrapper != null && CollectionUtils.isNotEmpty(transactionCollectionWrapper.items)) {
							paymentHistoryList = transactionCollectionWrapper.items;
						} else {
							paymentHistoryList = null;
						}
						// The spinner is hidden in both branches, before the list or the no-data
						// message is shown.
						rloPictureWrapper.setVisibility(View.GONE);
						if(paymentHistoryList!=null && paymentHistoryList.size()>0) {
							readPaymentHistory(paymentHistoryList);

						}else{
							rlNoDataMsg.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On error the spinner is hidden and the no-data message is shown. The list stays
				// hidden.
				rloPictureWrapper.setVisibility(View.GONE);
				rlNoDataMsg.setVisibility(View.VISIBLE);
				System.out.println("ERROR");
				error.printStackTrace();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The auth token is read from preferences each time the request asks for headers.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("auth-token", preference.authToken().get());
				return map;
			}
		};
		// The helper is initialised with the application context before its queue is used.
		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(request);

	}

	/**
	 * Groups transactions by the text before the first space of txnDate. For example, "MM/dd/yyyy
	 * hh:mm:ss" gives the key "MM/dd/yyyy", the format WPPaymentHistoryItemView.bind parses. Days
	 * keep the order they are first seen in the response. Entries with a blank txnDate are
	 * dropped. While the Claims tab is selected only CLAIMS transactions are shown.
	 */
	protected void readPaymentHistory(List<PaymentHistory> paymentHistoryList) {

		// Rebuilt on every call from the list passed in, so the Claims tab's empty check in
		// onTabChanged reflects the most recent grouping.
		claimsOnlypaymentHistoryList = new ArrayList<>();

		List<String> orderedDateList = new ArrayList<String>();
		// LinkedHashMap keeps day keys in first-seen order. For example, three items whose keys
		// run A, B, A give the keys A and B, with two transactions under A.
		LinkedHashMap<String, List<PaymentHistory>> dateWiseTransactions = new LinkedHashMap<String, List<PaymentHistory>>();

		for (PaymentHistory transaction : paymentHistoryList) {
			boolean isClaim = "CLAIMS".equalsIgnoreCase(transaction.transactionCategory);
			if (isClaim) {
				claimsOnlypaymentHistoryList.add(transaction);
			}

			// removing hours, minutes and seconds portion from date and taking only the date portion
			if (StringUtils.isNoneBlank(transaction.txnDate) && (isAllTabSelected || isClaim)) {
				List<PaymentHistory> transactions = new ArrayList<PaymentHistory>();
				String dateKey;
				if (transaction.txnDate != null) {
					dateKey = transaction.txnDate.split(" ")[0];
				} else {
					dateKey = transaction.txnDate;
				}

				// orderedDateList mirrors the map's key order and becomes the adapter's row order,
				// one row per day.
				if (!orderedDateList.contains(dateKey)) {
					orderedDateList.add(dateKey);
				}

				if (dateWiseTransactions.containsKey(dateKey)) {
					transactions = dateWiseTransactions.get(dateKey);
				}

				transactions.add(transaction);
				dateWiseTransactions.put(dateKey, transactions);
			}
		}

		// An empty map, for example when the Claims tab has no claims, shows the no-data message
		// and leaves the list as it was.
		renderDateWiseTransactions(orderedDateList, dateWiseTransactions);

	}


	private void renderDateWiseTransactions(List<String> orderedDateList,
			LinkedHashMap<String, List<PaymentHistory>> dateWiseTransactions) {
		if (dateWiseTransactions != null && !dateWiseTransactions.isEmpty()) {
			// The adapter gets this activity as its Context, which each row uses to build its item
			// view.
			paymentHistoryAdapter = new WPPaymentHistoryAdapter(orderedDateList, dateWiseTransactions, this);
			listViewPaymentHistoryItems.setVisibility(View.VISIBLE);
			paymentHistoryAdapter.parentActivity = this;
			listViewPaymentHistoryItems.setAdapter(paymentHistoryAdapter);
			rlNoDataMsg.setVisibility(View.GONE);
		} else {
			rlNoDataMsg.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Rewrites each txnDate in place through DateUtils.getMMMddyyyyFromHyphenatedDateString and
	 * skips null dates, so the caller's list objects are changed.
	 */
	private List<PaymentHistory> updateDateString(List<PaymentHistory> paymentHistoryList) {
		for (PaymentHistory paymentHistory : paymentHistoryList) {
			int index = paymentHistoryList.indexOf(paymentHistory);
			if (paymentHistory.txnDate != null) {
				String dateString = DateUtils.getMMMddyyyyFromHyphenatedDateString(
						paymentHistory.txnDate, true);
				paymentHistory.txnDate = dateString;
				paymentHistoryList.set(index, paymentHistory);
			}
		}
		return paymentHistoryList;
	}

	/**
	 * Sorts in place by txnDate string in descending order, so a date string that sorts later as
	 * text comes first.
	 */
	private List<PaymentHistory> sortListByDate(List<PaymentHistory> paymentHistory) {
		if (paymentHistory.size() > 0) {
			Collections.sort(paymentHistory, new Comparator<PaymentHistory>() {

				@Override
				public int compare(PaymentHistory object1,
						PaymentHistory object2) {
					return object2.txnDate.compareTo(object1.txnDate);
				}
			});
		}
		return paymentHistory;
	}

}
