/*
 * Shows a paged timeline of a member's or family's events fetched over HTTP, with a popup filter
 * for each family member and navigation to order or case details. renderPage builds the message
 * templates and the topic map, starts the family-member request, and requests the first page.
 * Scrolling near the end requests the next 20. Each response is parsed into Events, filtered,
 * given date group labels, and appended to totalEvents, which the adapter reads directly.
 * requestGeneration makes responses that were requested before a filter change get dropped, and
 * debounce keeps page loads from overlapping.
 */
package com.bellevio.modules.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPBaseActivity;
import com.bellevio.modules.caseHistory.WPCaseDetailActivity_;
import com.bellevio.modules.orders.WPOrderDetailsActivity_;
import com.bellevio.modules.tasks.data.Case;
import com.bellevio.modules.tasks.data.Service;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") @EActivity(R.layout.activity_timeline)
public class WPTimeLineActivity extends WPBaseActivity implements PopupMenu.OnMenuItemClickListener, AbsListView.OnScrollListener {

    @ViewById
    ListView eventsListView;
    
    Context mContext;

    @Pref
    BelleVioPreferences_ preferences;
    String authToken;

    String date = "";
    
    @ViewById(R.id.tv_pageHeader)
	TextView tv_pageHeader;
	
	WPActivityAdapter wpActivityAdapter;

	// Start index from where we need result of paging
	private int startIndex = 0;
	
	/**
	 * Maps each event topic to a text template with angle-bracket placeholders. TASK and
	 * CARE_INTERACTION instead map to nested objects keyed by sub-type, and the whole object is
	 * handed to the adapter.
	 */
	JSONObject  messageMap = new JSONObject();
	
	/**
	 * Maps each topic category (ENROLLMENT, ENGAGEMENT, ...) to its list of event topics.
	 */
	Map<String,List<String>> eventTopicCategoryMap =new HashMap<String, List<String>>();
	
	/**
	 * Switches to "MemberEventsForFamilyMember" when a single member is picked in the filter, and
	 * back to the family-wide query for "All".
	 */
	private String queryId = "MemberEventsForFamily"; 
	
	/**
	 * The position of each entry sets its popup menu id as position + 1, because id 0 is reserved
	 * for "All".
	 */
	private List<User> familyMembers = new ArrayList<User>();

	@ViewById
	ProgressBar pbLoadingImage;
	
	@ViewById
	RelativeLayout rlNoDataMsg;
	
	@ViewById
	TextView tvNoTasksMsg;
	
	@ViewById
	RelativeLayout rloPictureWrapper;
	ImageView imgFilterView;
	Long patientId;
	Bundle bundle = new Bundle();
	String pageHeader = "My Activities";

	/**
	 * This same list instance is passed to the adapter, so appending to it or clearing it changes
	 * what the list shows once notifyDataSetChanged runs.
	 */
	private List<Events> totalEvents = new ArrayList<Events>(); 
	
	Case caseInfo = new Case();
	Long caseId;
	
	@AfterViews
	void renderPage() {
		mContext = getApplicationContext();
		bundle = this.getIntent().getExtras();
		// The templates and topic map must exist before the first response arrives, because
		// renderTimeline passes them into the new adapter.
		messageMap = buildMessageMap();
		eventTopicCategoryMap = buildEventTopicCategoryMap();
		// Bundle.getLong returns 0 when "patientId" is absent. This value is also what the "All"
		// filter restores later.
		patientId = bundle.getLong("patientId");
		authToken = preferences.authToken().get();
		// The family-member request and the first events request go out together, so the filter
		// popup lists only the members whose response has already arrived.
		populateFamilyMembers();
		showAllEvents();
		configureActionBarComponent(pageHeader,"myactivities");
		selectedDate = date;

		// The filter icon lives in the custom action bar view, so this lookup must come after
		// configureActionBarComponent.
		imgFilterView = (ImageView) getActionBar().getCustomView().findViewById(R.id.filterView);
		imgFilterView.setVisibility(View.VISIBLE);
		imgFilterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup();
			}
		});
		eventsListView.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page once the last visible row is within the final six rows. With 20 rows
		// loaded, a last visible position of 14 or more triggers it. debounce stays true until the
		// request's listener clears it.
		if (!debounce && view.getLastVisiblePosition() > wpActivityAdapter.getCount() - 7) {
			// Checking if the bottom of scroll is reached
			debounce = true;
			startIndex += 20;
			showAllEvents();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}


	public Map buildEventTopicCategoryMap() {

		Map<String,List<String>> eventTopicCategory = new HashMap<String, List<String>>();
		// Enrollment
		List<String> subTopic = Arrays.asList(new String[] { "CAMPAIGN_GOAL_START", "CAMPAIGN_GOAL_REENGAGE" });
		eventTopicCategory.put("ENROLLMENT", subTopic);

		// Discovery
		subTopic = Arrays.asList(new String[] { "SEARCH" });
		eventTopicCategory.put("DISCOVERY", subTopic);

		// Engagement
		subTopic = Arrays.asList(new String[] { "TASK", "ASSESSMENT", "RULE_BASED_EVENT", "CARE_INTERACTION", "ENCOUNTER" });
		eventTopicCategory.put("ENGAGEMENT", subTopic);

		// Transaction
		subTopic = Arrays.asList(new String[] { "APPOINTMENT", "ORDER" });
		eventTopicCategory.put("TRANSACTION", subTopic);

		// Billing
		subTopic = Arrays.asList(new String[] { "CLAIM" });
		eventTopicCategory.put("BILLING", subTopic);
		return eventTopicCategory;
	}

	/**
	 * Fills the messageMap field and returns that same object, so calling it again only overwrites
	 * the same keys. A JSONException is printed and the partly filled map is returned.
	 */
	public JSONObject buildMessageMap() throws JsonIOException {
		try {
			//Engagement
			messageMap.put("TASK", buildNestedJSON("TASK"));
			messageMap.put("CARE_INTERACTION", buildNestedJSON("CARE_INTERACTION")); 
			messageMap.put("ENCOUNTER", "<memberName> had an encounter (visit) with <specialistName>."); 
			messageMap.put("RULE_BASED_EVENT", "<memberName> was sent <a&an> <messageChannel> <eventType> (<filters>).");
			//Transaction
			messageMap.put("APPOINTMENT", "<memberName> was sent a reminder via <messageChannel> about a <STATUS> appointment for <SERVICE_DEFINITION> scheduled on <startTime>.");
			//Enrollment
			messageMap.put("CAMPAIGN_GOAL_REENGAGE", "The system sent <a&an> <messageChannel> to <memberName> to achieve '<goalName>' goal for the campaign '<campaignName>'."); 
			messageMap.put("CAMPAIGN_GOAL_START", "The system sent <a&an> <messageChannel> to <memberName> to achieve '<goalName>' goal for the campaign '<campaignName>'."); 
			//Discovery
			messageMap.put("SEARCH", "<memberName> searched for <filters>.");
			//Engagement
			messageMap.put("ASSESSMENT", "<memberName> completed assessment for <assessmentName>.");
			messageMap.put("MEASUREMENT", "<performerName> entered the value for <eventMetric>.");
			//Enrollment
			messageMap.put("PLAN_ENROLLMENT", "<memberName> has enrolled into <PLAN_NAME>.");
			//Billing
			messageMap.put("CLAIM", "A new <CLAIM_TYPE> claim has been generated for <memberName>.");
			//Transaction
			messageMap.put("ORDER", "A new <CATEGORY> order for <memberName> has been placed with <PROVIDER>.");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messageMap;
	}
	
	/**
	 * Returns an empty object for a blank type or for any type other than TASK and
	 * CARE_INTERACTION, which are compared case-insensitively.
	 */
	public JSONObject buildNestedJSON(String type){
		JSONObject messageMap = new JSONObject();
		try {
			if(StringUtils.isNotBlank(type) && type.equalsIgnoreCase("TASK")){
				messageMap.put("TASK_PENDING", "<memberName> was sent a reminder via <messageChannel> about <TASK_TYPE> task compliance."); 
				messageMap.put("TASK_COMPLETED", "<memberName> completed <TASK_TYPE> task.");
			}else if (StringUtils.isNotBlank(type) && type.equalsIgnoreCase("CARE_INTERACTION")) {
				messageMap.put("Note", "<createdBy> left a note for <memberName>.");
				messageMap.put("Activity", "<createdBy> logged <activityType> for <memberName>.");
				messageMap.put("Email", "<createdBy> sent an email for <memberName>.");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messageMap;
	}

	public String buildParamString() {
		// For example, queryId "MemberEventsForFamily", patientId 12 and startIndex 40 give
		// "?queryId=MemberEventsForFamily&memberId=12&startIndex=40". startIndex grows by 20 per
		// page, steps back 20 on a failed page, and is reset to 0 by a filter change.
		String params = "?queryId=" + queryId + "&memberId=" + patientId + "&startIndex=" + startIndex;
		return params;
	}


	private void showAllEvents() {
		String params = buildParamString();
		
		String URL = "https://backend.example/resources/bigquery/table/data/paginate"+params;
		// Captures the generation at send time so that a reply to a request made before the last
		// filter change is ignored.
		final int generation = requestGeneration;
		 
		StringRequest request = new StringRequest(Request.Method.GET, URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (generation != requestGeneration) {
							return;
						}
						try {
							rloPictureWrapper.setVisibility(View.GONE);
							eventsListView.setVisibility(View.VISIBLE);
							// Cleared before parsing, so the next near-end scroll can request
							// another page even if parsing fails.
							debounce = false;
							readResponse(response);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						if (generation != requestGeneration) {
							return;
						}
						debounce = false;
						// Undoes the page advance so that the next near-end scroll asks for the
						// same page again. The guard keeps startIndex from going below 0.
						if (startIndex >= 20) {
							startIndex -= 20;
						}
						rloPictureWrapper.setVisibility(View.GONE);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("auth-token", preferences.authToken().get());
				return params;
			}
		};

		// Uses a 10000 ms initial timeout and 2 retries, and the timeout grows by the backoff
		// multiplier 2.0 on each retry.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0F));
		VolleyHelper.init(mContext);
		VolleyHelper.getRequestQueue().add(request);
	}

	/**
	 * Holds the last date label assigned. It carries across pages so that a page that continues
	 * the same day gets no repeated header, and it is reset to null when the filter changes.
	 */
	String dateTemp = null;
	Boolean debounce = false;
	int requestGeneration = 0;
	
	protected void readResponse(String response) {
		if (response != null) {
			try {
				JsonParser jsonParser = new JsonParser();
				JsonElement jsonObject = jsonParser.parse(response);
				// Expects a JSON object whose "resultData" is an array of events. If the key is
				// absent, Gson returns null and the no-data message is shown. A body that is not
				// an object throws, and the exception is printed.
				List<Events> events = new Gson().fromJson(jsonObject.getAsJsonObject().get("resultData"), new TypeToken<List<Events>>() {}.getType());
				
				if (events != null) {
					rlNoDataMsg.setVisibility(View.GONE);
					// startIndex 0 means the first page since the screen opened or the filter
					// changed, which needs a new adapter. Any other value appends to the existing
					// adapter.
					if(startIndex == 0){
					renderTimeline(events);
					}else{
						updatedTimeLine(events);
					}
				} else {
					rlNoDataMsg.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	Map<String, List<Events>> dateEventsMap = new HashMap<String, List<Events>>();
	
	protected void updatedTimeLine(List<Events> events) {
		List<Events> eventsList = filterRespondedEvents(events);
		totalEvents.addAll(eventsList);
		wpActivityAdapter.eventsList = totalEvents;
		wpActivityAdapter.notifyDataSetChanged();
	}
	
	protected void renderTimeline(List<Events> events) {
		List<Events> eventsList = filterRespondedEvents(events);
		this.totalEvents.addAll(eventsList);
		rloPictureWrapper.setVisibility(View.GONE);
		eventsListView.setVisibility(View.VISIBLE);
	
			// The adapter keeps a reference to totalEvents, so later pages only need addAll plus
			// notifyDataSetChanged.
			wpActivityAdapter = new WPActivityAdapter(this, totalEvents, messageMap, eventTopicCategoryMap);
			eventsListView.setAdapter(wpActivityAdapter);
			wpActivityAdapter.notifyDataSetChanged();
	}

	/**
	 * Drops events whose description is blank or contains "Member responded". It sets groupDate
	 * only on the first kept event of each new day. For kept events on days A, A, B, only the
	 * first and third get a label. Dropped events never change dateTemp.
	 */
	private List<Events> filterRespondedEvents(List<Events> events) {
		List<Events> eventsTemp = new ArrayList<Events>();
		String eventDesc = "";
		for (Events event : events) {
			// getAttributeValues returns "" when the field is missing, so the blank check drops
			// those events.
			eventDesc = getAttributeValues("eventDescription", event.attributes).toString();
			if (StringUtils.isNotBlank(eventDesc) && !eventDesc.contains("Member responded")) {
				if ((StringUtils.isBlank(dateTemp) || !dateTemp.equals(DateUtils.getMMMddyyyyDateString(event.reminderDateTime,true)))) {
					dateTemp = DateUtils.getMMMddyyyyDateString(event.reminderDateTime,true);
					event.groupDate = dateTemp;
				}
				eventsTemp.add(event);
			}
		}
		return eventsTemp;	
	}

	@Click(com.bellevio.R.id.btnBack)
	void clickBack() {
		finish();
	}
	

	private void showPopup() {
		PopupMenu popup = new PopupMenu(this, imgFilterView);
		popup.setOnMenuItemClickListener(this);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.blank_menu, popup.getMenu());
		popup.setGravity(Gravity.END);
		// "All" gets id 0, and each member gets its list position + 1. onMenuItemClick reverses
		// this with id - 1.
		popup.getMenu().add(0, 0, 0, "All");
		for (User familyMember : familyMembers) {
			popup.getMenu().add(0, familyMembers.indexOf(familyMember) + 1, 0, familyMember.name);
		}
		popup.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() != 0) {
			patientId = familyMembers.get(item.getItemId() - 1).id;
			queryId = "MemberEventsForFamilyMember";
		} else {
			// Goes back to the patient id the screen was opened with.
			patientId = bundle.getLong("patientId");
			queryId = "MemberEventsForFamily";
		}
		// Resets paging and date grouping and bumps the generation before the new request, so the
		// new request captures the new value while any reply still in flight gets discarded.
		// Clearing totalEvents empties the adapter's list too.
		startIndex = 0;
		dateTemp = null;
		requestGeneration++;
		totalEvents.clear();
		rloPictureWrapper.setVisibility(View.VISIBLE);
		eventsListView.setVisibility(View.GONE);
		showAllEvents();
		return true;
	}

	/*
	 * Fetch all the family members & render in Show Drop Down menu.
	 */
	private void populateFamilyMembers() {
		String URL = "https://backend.example/resources/user/family/members?familyId=" + preferences.familyId().get();
		JsonArrayRequest request = new JsonArrayRequest(URL,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						try {
							// If the Gson parse on the next line throws, familyMembers stays this
							// empty list.
							familyMembers = new ArrayList<User>();
							familyMembers = new Gson().fromJson(response.toString(),
									new TypeToken<List<User>>() {}.getType());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("auth-token", preferences.authToken().get());
				return params;
			}
		};

		request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0F));
		VolleyHelper.init(mContext);
		VolleyHelper.getRequestQueue().add(request);
	}

	@ItemClick(com.bellevio.R.id.eventsListView)
	public void listItemClicked(Events event) {
		// Matches the topic case-insensitively. Only encounter and order events lead anywhere, and
		// clicks on any other topic do nothing.
		switch (event.eventTopic.toLowerCase()) {
		case "encounter":
			navigateToServiceDetails(event);
			break;
		case "order":
			navigateToOrderDetails(event);
			break;

		default:
			break;
		}
	}

	private void navigateToOrderDetails(Events event) {

		// Long.valueOf throws NumberFormatException when the orderId attribute is missing (empty
		// string) or not numeric.
		Long orderId = Long.valueOf(getAttributeValues("orderId", event.attributes).toString());

		Intent intent = new Intent(getApplicationContext(),	WPOrderDetailsActivity_.class);
		intent.putExtra("id",orderId);
		intent.putExtra("originActivity", "myactivities");
		startActivity(intent);
	}

	private void navigateToServiceDetails(Events event) {
		// Sends a request for the case. Navigation happens only after the case body arrives, in
		// readCaseDetails.
		caseId = Long.valueOf(getAttributeValues("caseId", event.attributes).toString());
		String URL = "https://backend.example/resources/cases/" + caseId;

		StringRequest request = new StringRequest(Request.Method.GET, URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							readCaseDetails(response, event);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("auth-token", preferences.authToken().get());
				return params;
			}
		};

		request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0F));
		VolleyHelper.init(mContext);
		VolleyHelper.getRequestQueue().add(request);

	}

	private void readCaseDetails(String response, Events event) {
		Long serviceId = null;
		if (response != null && !response.isEmpty()) {
			caseInfo = new Gson().fromJson(response, new TypeToken<Case>() {}.getType());
			// After this loop, serviceId holds the id of the last billable service, or null if
			// there are none.
			if (caseInfo.billableServices != null && CollectionUtils.isNotEmpty(caseInfo.billableServices)) {
				for (Service billableService : caseInfo.billableServices) {
					serviceId = billableService.id;
				}
			}
			Intent intent = new Intent(mContext, WPCaseDetailActivity_.class);
			// A non-zero serviceId on the case wins. Otherwise the id from the last billable
			// service is sent.
			if(caseInfo.serviceId != 0L){
				intent.putExtra("id",caseInfo.serviceId);
			}else{
				intent.putExtra("id",serviceId);
			}
			intent.putExtra("originActivity", "Encounter");
			intent.putExtra("caseId", caseInfo.id);
			intent.putExtra("caseJSON", response);
			intent.putExtra("key", caseInfo.serviceName);
			intent.putExtra("openDate", caseInfo.openDate);
			intent.putExtra("patientId", caseInfo.patientId);
			intent.putExtra("patientName", getAttributeValues("memberName", event.attributes).toString());
			intent.putExtra("serviceName", caseInfo.serviceName);
			intent.putExtra("specialistName", getAttributeValues("specialistName", event.attributes).toString());
			intent.putExtra("specialistImageId", caseInfo.specialistImageId);
			intent.putExtra("provider", caseInfo.provider);
			intent.putExtra("netBill",caseInfo.netBill);
			// A second put with the same key replaces the earlier "Encounter", so the detail
			// screen receives "myactivities".
			intent.putExtra("originActivity","myactivities");
			// mContext is the application context, and starting an activity from a non-activity
			// context requires FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	private Object getAttributeValues(String field, String attributes) {
		// split takes a regular expression, so "$" is escaped to be matched as a literal
		// character.
		String splitter = "#\\$@";
		String[] attributesArray =  attributes.split(splitter);
		Object o = "";
		String[] arr;
		if (attributesArray.length > 0) {
			for (String attribute : attributesArray) {
				if (attribute.contains(field)) {
					String valueSeparator = "#=#";
					arr = attribute.split(valueSeparator);
					o = arr.length > 1 ? arr[1] : "";
				}
			}
		}
		return o;
	}
}
