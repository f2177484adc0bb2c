/*
 * Shows a paginated timeline of member events fetched over HTTP, with a popup menu to switch
 * between the whole family and one member. renderPage loads the lookup maps, the family list and
 * the first page once. showAllEvents then requests a page built from queryId, patientId and
 * startIndex, and readResponse either starts a new adapter (offset 0) or appends to the shared
 * totalEvents list. Scrolling near the end advances startIndex by 20, guarded by debounce. A menu
 * choice resets that paging state and bumps requestGeneration so late responses for the old filter
 * are dropped. Tapping an encounter or order row opens the matching detail screen, fetching the
 * case first for encounters.
 */
package com.bellevio.modules.myProfile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.bellevio.modules.activities.Events;
import com.bellevio.modules.activities.WPActivityAdapter;
import com.bellevio.modules.caseHistory.WPCaseDetailActivity_;
import com.bellevio.modules.messaging.WPApplication;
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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


@EFragment(R.layout.fragment_activity)
public class WPActivityFragment extends Fragment implements AbsListView.OnScrollListener, PopupMenu.OnMenuItemClickListener {

    @ViewById
    RelativeLayout rlNoDataMsg;

    @ViewById
    TextView tvNoTasksMsg;

    @ViewById
    RelativeLayout rloPictureWrapper;

    @ViewById
    ProgressBar pbLoadingImage;

    @ViewById(R.id.imgFilterView)
    ImageView imgFilterView;

    @ViewById
    ListView eventsListView;

    @FragmentArg
    int index = 0;

    @FragmentArg
    String fragmentTitle = "Default Title";

    String date = "";

    /**
     * Offset of the next page sent to the backend. It advances by 20 for each scroll load, is
     * rolled back when that load fails and is reset to 0 on a filter change; the value 0 is what
     * makes readResponse build a fresh adapter instead of appending.
     */
    private int startIndex = 0;

    WPActivityAdapter wpActivityAdapter;

    @Pref
    BelleVioPreferences_ preferences;

    String authToken;

    /**
     * Message templates keyed by event topic, handed to the adapter together with
     * eventTopicCategoryMap.
     */
    JSONObject messageMap = new JSONObject();

    /**
     * Member whose events are queried; starts as the application's patient and is replaced by a
     * popup menu choice.
     */
    Long patientId;

    Long caseId;

    Map<String, List<String>> eventTopicCategoryMap = new HashMap<>();
    /**
     * Backend query name: the family-wide query for "All", the single-member query after a member
     * is picked.
     */
    private String queryId = "MemberEventsForFamily";
    /**
     * Filled asynchronously by populateFamilyMembers; popup item ids are a member's index plus
     * one.
     */
    private List<User> familyMembers = new ArrayList<>();

    Bundle bundle = new Bundle();

    /**
     * The list the adapter displays: each page is appended to it, and it is cleared when the
     * filter changes.
     */
    private List<Events> totalEvents = new ArrayList<>();

    Case caseInfo = new Case();

    Context mContext;

    /**
     * Date string of the last group header assigned, kept across pages so a day split over two
     * pages gets only one header.
     */
    String dateTemp = null;

    /**
     * True while a scroll-triggered page load is in flight; both the success and the error
     * callback clear it.
     */
    Boolean debounce = false;
    /**
     * Bumped on each filter change; every request captures the value at send time, and its
     * callbacks ignore results once the two differ.
     */
    int requestGeneration = 0;


    Map<String, List<Events>> dateEventsMap = new HashMap<>();

    /**
     * Lets a later renderPage call, after the view has been recreated, reuse the data already
     * loaded instead of fetching again.
     */
    boolean isLoaded = false;

    @AfterViews
    void renderPage() {

        // On a repeat call only a new adapter over the kept totalEvents is bound to the new
        // ListView; on the first call the context, ids and maps are set up and the family and
        // first event requests go out.
        if (isLoaded) {
            wpActivityAdapter = new WPActivityAdapter(mContext, totalEvents, messageMap, eventTopicCategoryMap);
            this.eventsListView.setAdapter(wpActivityAdapter);
            rloPictureWrapper.setVisibility(View.GONE);
            eventsListView.setVisibility(View.VISIBLE);
        } else {
            isLoaded = true;
            this.mContext = getActivity();
            this.patientId = WPApplication.get().patientId;
            // buildMessageMap fills the existing messageMap field and returns that same object.
            this.messageMap = this.buildMessageMap();
            this.eventTopicCategoryMap = buildEventTopicCategoryMap();
            this.authToken = WPApplication.get().authToken;
            populateFamilyMembers();
            showAllEvents();
        }

        // The click and scroll listeners are attached on every call because the injected views may
        // be new instances.
        this.imgFilterView.setVisibility(View.VISIBLE);

        this.imgFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup();
            }
        });

        this.eventsListView.setOnScrollListener(this);

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        // Load the next page when the list nears its end
        if (!this.debounce && absListView.getLastVisiblePosition() > (wpActivityAdapter.getCount() - 7)) {
            this.debounce = true;
            this.startIndex = this.startIndex + 20;

            showAllEvents();

        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Groups event topics under display categories; the map is returned raw but stored in a typed
     * field.
     */
    public Map buildEventTopicCategoryMap() {
        Map<String, List<String>> eventTopicCategory = new HashMap<String, List<String>>();
        List<String> ENGAGEMENT = new ArrayList<String>();
        eventTopicCategory.put("ENROLLMENT", Arrays.asList("CAMPAIGN_GOAL_START", "CAMPAIGN_GOAL_REENGAGE"));
        eventTopicCategory.put("DISCOVERY", Arrays.asList("SEARCH"));
        eventTopicCategory.put("ENGAGEMENT", Arrays.asList("TASK", "ASSESSMENT", "RULE_BASED_EVENT", "CARE_INTERACTION", "ENCOUNTER"));
        eventTopicCategory.put("TRANSACTION", Arrays.asList("APPOINTMENT", "ORDER"));
        eventTopicCategory.put("BILLING", Arrays.asList("CLAIM"));

        return eventTopicCategory;
    }

    /**
     * TASK and CARE_INTERACTION map to nested objects keyed by subtype; every other topic maps to
     * a single template with angle-bracket placeholders. A JSONException is only printed, so a
     * partly filled map can be returned.
     */
    public JSONObject buildMessageMap() throws JsonIOException {

        try {
            messageMap.put("TASK", buildNestedJSON("TASK"));
            messageMap.put("CARE_INTERACTION", buildNestedJSON("CARE_INTERACTION"));
            messageMap.put("ENCOUNTER", "You met <specialistName>.");
            messageMap.put("RULE_BASED_EVENT", "You was sent <a&an> <messageChannel> <eventType> (<filters>).");
            messageMap.put("APPOINTMENT", "You scheduled an appointment with <specialistName> on  <startTime>.");
            messageMap.put("CAMPAIGN_GOAL_REENGAGE", "The system sent <a&an> <messageChannel> to you to achieve <goalName> goal for the campaign <campaignName>.");
            messageMap.put("CAMPAIGN_GOAL_START", "The system sent <a&an> <messageChannel> to you to achieve <goalName> goal for the campaign <campaignName>.");
            messageMap.put("SEARCH", "You searched for <filters>.");
            messageMap.put("ASSESSMENT", "You completed assessment for <assessmentName>.");
            messageMap.put("MEASUREMENT", "<performerName> entered the value for <eventMetric>.");
            messageMap.put("PLAN_ENROLLMENT", "You have enrolled into <PLAN_NAME>.");
            messageMap.put("CLAIM", "You have a new claim.");
            messageMap.put("ORDER", "<CATEGORY> report has been updated.");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageMap;
    }

    /**
     * Matches the type case-insensitively; a blank or any other type yields an empty object. The
     * local messageMap shadows the field.
     */
    public JSONObject buildNestedJSON(String type) {
        JSONObject messageMap = new JSONObject();

        try {
            if (StringUtils.isNotBlank(type) && type.equalsIgnoreCase("TASK")) {

                messageMap.put("TASK_PENDING", "You were sent a reminder via <messageChannel> about <TASK_TYPE> task compliance.");
                messageMap.put("TASK_COMPLETED", "You completed <TASK_TYPE> task.");
            } else if (StringUtils.isNotBlank(type) && type.equalsIgnoreCase("CARE_INTERACTION")) {
                messageMap.put("Note", "<createdBy> left a note for you.");
                messageMap.put("Activity", "<createdBy> logged <activityType> for you.");
                messageMap.put("Email", "<createdBy> sent an email for you.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageMap;
    }

    /**
     * Example: queryId MemberEventsForFamily, patientId 42 and startIndex 20 give
     * "?queryId=MemberEventsForFamily&memberId=42&startIndex=20"; a null patientId is concatenated
     * as "null".
     */
    public String buildParamString() {

        String params = "?queryId=" + this.queryId + "&memberId=" + this.patientId + "&startIndex=" + this.startIndex;

        return params;

    }

    private void showAllEvents() {

        String params = this.buildParamString();
        String URL = "https://backend.example/resources/bigquery/table/data/paginate" + params;
        // Captured so the callbacks can tell whether the filter changed while the request was in
        // flight.
        final int generation = requestGeneration;

        final StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (generation != requestGeneration) {
                    return;
                }

                try {


                    rloPictureWrapper.setVisibility(View.GONE);
                    eventsListView.setVisibility(View.VISIBLE);
                    // Cleared before parsing, so a parse failure still lets the next scroll
                    // request another page.
                    debounce = false;
                    readResponse(response);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (generation != requestGeneration) {
                    return;
                }
                rloPictureWrapper.setVisibility(View.GONE);
                // Undoes the offset advance of a failed scroll load so the next scroll asks for
                // the same page again, e.g. 40 goes back to 20; a failed first page at offset 0 is
                // left alone.
                if (debounce && startIndex > 0) {
                    startIndex = startIndex - 20;
                }
                debounce = false;
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The header reads the token from preferences on each send, not from the authToken
                // field.
                params.put("auth-token", preferences.authToken().get());
                return params;
            }
        };

        // get the RequestQueue
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2f));
        // The helper is initialised with the context before its queue is fetched.
        VolleyHelper.init(mContext);
        VolleyHelper.getRequestQueue().add(request);
    }


    /**
     * Parses the body as a JSON object and maps its "resultData" array to Events; when that member
     * is absent or null, events is null and the no-data message is shown.
     */
    protected void readResponse(String response) {

        if (response != null) {
            try {

                List<Events> events = new ArrayList<>();
                JsonParser jsonParser = new JsonParser();
                JsonElement jsonObject = jsonParser.parse(response);
                events = new Gson().fromJson(jsonObject.getAsJsonObject().get("resultData"), new TypeToken<List<Events>>(){}.getType());

                if (events != null) {
                    rlNoDataMsg.setVisibility(View.GONE);

                    // Drop chat messages, rule based events and searches
                    CollectionUtils.filter(events, new Predicate<Events>() {
                        public boolean evaluate(Events events) {
                            // Removes chat messages among care interactions and topics exactly
                            // RULE_BASED_EVENT or SEARCH. matches() compares the whole string and
                            // is case-sensitive, unlike the equalsIgnoreCase checks.
                            // CollectionUtils.filter edits the list in place.
                            return !(((events.eventTopic.equalsIgnoreCase("CARE_INTERACTION")) && (events.eventType.equalsIgnoreCase("CHATMESSAGE"))) || events.eventTopic.matches("RULE_BASED_EVENT|SEARCH"));
                        }
                    });

                    // Offset 0 means a first page or a new filter, so the adapter is rebuilt; any
                    // other offset appends to the current one.
                    if (this.startIndex == 0)
                        this.renderTimeline(events);
                    else
                        this.updatedTimeLine(events);

                } else {
                    rlNoDataMsg.setVisibility(View.VISIBLE);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Appends the filtered page to the shared list the adapter already holds and refreshes the
     * rows.
     */
    protected void updatedTimeLine(List<Events> eventsList) {

        rloPictureWrapper.setVisibility(View.GONE);
        eventsListView.setVisibility(View.VISIBLE);

        final List<Events> eventsTemp = filterRespondedEvents(eventsList);

        totalEvents.addAll(eventsTemp);

        wpActivityAdapter.eventsList = totalEvents;
        wpActivityAdapter.notifyDataSetChanged();

    }

    /**
     * totalEvents is empty here on the first load and after a filter change, so the new adapter
     * starts with just this page.
     */
    protected void renderTimeline(List<Events> eventsList) {

        final List<Events> eventsTemp = filterRespondedEvents(eventsList);

        totalEvents.addAll(eventsTemp);
        rloPictureWrapper.setVisibility(View.GONE);
        eventsListView.setVisibility(View.VISIBLE);
        wpActivityAdapter = new WPActivityAdapter(mContext, totalEvents, this.messageMap, this.eventTopicCategoryMap);
        eventsListView.setAdapter(wpActivityAdapter);
        wpActivityAdapter.notifyDataSetChanged();

    }

    /**
     * Keeps events whose eventDescription is non-blank and lacks "Member responded". Only the
     * first kept event of each run of same-day events gets groupDate. Example: days A, A, B mark
     * the first and third; A, B, A mark all three, because only the previous date is compared.
     */
    private List<Events> filterRespondedEvents(List<Events> events) {

        final List<Events> eventsTemp = new ArrayList<>();

        for (Events event : events) {
            String eventDesc = getAttributeValues("eventDescription", event.attributes).toString();
            if (StringUtils.isNotBlank(eventDesc) && !eventDesc.contains("Member responded")) {
                // Only the first event of each day carries the group date header
                if (StringUtils.isBlank(dateTemp) || !dateTemp.equals(DateUtils.getMMMddyyyyDateString(event.reminderDateTime, true))) {
                    dateTemp = DateUtils.getMMMddyyyyDateString(event.reminderDateTime, true);
                    event.groupDate = dateTemp;
                }
                eventsTemp.add(event);
            }

        }
        return eventsTemp;
    }

    private void showPopup() {
        // The menu is rebuilt on each open from the current familyMembers, so members that arrive
        // late appear the next time.
        PopupMenu popup = new PopupMenu(mContext, imgFilterView);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.blank_menu, popup.getMenu());
        popup.setGravity(Gravity.END);
        // Item id 0 stands for "All"; member ids start at 1 so they never clash with it.
        popup.getMenu().add(0, 0, 0, "All");

        for (User familyMember : familyMembers) {

            popup.getMenu().add(0, familyMembers.indexOf(familyMember) + 1, 0, familyMember.name);

        }

        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // A member item id minus one is that member's position in familyMembers.
        if (item.getItemId() != 0) {
            this.patientId = this.familyMembers.get(item.getItemId() - 1).id;
            this.queryId = "MemberEventsForFamilyMember";
        } else {
            this.patientId = WPApplication.get().patientId;
            this.queryId = "MemberEventsForFamily";
        }
        // The offset reset makes readResponse build a fresh adapter, and the cleared dateTemp
        // gives the first day a header again. The generation bump discards any response still in
        // flight for the old filter, and clearing the list drops the old rows.
        this.startIndex = 0;
        this.dateTemp = null;
        requestGeneration++;
        this.totalEvents.clear();

        rloPictureWrapper.setVisibility(View.VISIBLE);
        eventsListView.setVisibility(View.GONE);
        showAllEvents();
        return true;
    }

    private void populateFamilyMembers() {

        // familyId is read from preferences when the request is built.
        String URL = "https://backend.example/resources/user/family/members?familyId=" + preferences.familyId().get();


        JsonArrayRequest request = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {

                    // The list is replaced before parsing, so a parse failure leaves it empty. A
                    // request error leaves it unchanged, and the menu then offers only "All".
                    familyMembers = new ArrayList<>();
                    familyMembers = new Gson().fromJson(response.toString(), new TypeToken<List<User>>() {
                    }.getType());


                } catch (Exception ex) {
                    ex.printStackTrace();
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
                Map<String, String> params = new HashMap<>();
                params.put("auth-token", preferences.authToken().get());
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2f));
        VolleyHelper.init(mContext);

        VolleyHelper.getRequestQueue().add(request);
    }

    @ItemClick(R.id.eventsListView)
    public void listItemClicked(final Events event) {

        // The topic is lowercased before matching; topics other than encounter and order do
        // nothing on click.
        switch (event.eventTopic.toLowerCase()) {

            case "encounter":
                navigateToServiceDetails(event);
                break;
            case "order":
                navigateToOrderDetails(event);
                break;

        }

    }

    private void navigateToOrderDetails(final Events event) {

        Long orderId;

        // The order id is the "orderId" attribute of the event, parsed as a Long.
        orderId = Long.valueOf(getAttributeValues("orderId", event.attributes).toString());

        Intent intent = new Intent(mContext.getApplicationContext(), WPOrderDetailsActivity_.class);
        intent.putExtra("id", orderId);
        intent.putExtra("originActivity", "myactivities");
        startActivity(intent);
    }

    private void navigateToServiceDetails(final Events event) {

        // The case is fetched first; readCaseDetails opens the detail screen from the response.
        caseId = Long.valueOf(getAttributeValues("caseId", event.attributes).toString());

        String URL = "https://backend.example/resources/cases/" + caseId;

        final StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {

                    readCaseDetails(response, event);

                } catch (Exception ex) {
                    ex.printStackTrace();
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
                Map<String, String> params = new HashMap<>();
                params.put("auth-token", preferences.authToken().get());
                return params;
            }
        };

        // get the RequestQueue
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2f));
        VolleyHelper.init(mContext);
        VolleyHelper.getRequestQueue().add(request);


    }

    /**
     * Opens the case detail screen only for a non-empty response.
     */
    private void readCaseDetails(String response, final Events event) {
        Long serviceId = null;
        if (response != null && !response.isEmpty()) {
            caseInfo = new Gson().fromJson(response, new TypeToken<Case>() {
            }.getType());
            if (caseInfo.billableServices != null && CollectionUtils.isNotEmpty(caseInfo.billableServices)) {
                // After the loop serviceId holds the id of the last billable service, or stays
                // null when there are none.
                for (Service billableService : caseInfo.billableServices) {
                    serviceId = billableService.id;
                }
            }

            Intent intent = new Intent(mContext, WPCaseDetailActivity_.class);
            // A non-zero serviceId on the case wins; otherwise the billable service id is sent.
            if (caseInfo.serviceId != 0L) {
                intent.putExtra("id", caseInfo.serviceId);
            } else {
                intent.putExtra("id", serviceId);
            }
            intent.putExtra("originActivity", "Encounter");
            intent.putExtra("caseId", caseInfo.id);
            intent.putExtra("caseJSON", response);
            intent.putExtra("key", caseInfo.serviceName);
            intent.putExtra("openDate", caseInfo.openDate);
            intent.putExtra("patientId", caseInfo.patientId); // patientid
            intent.putExtra("patientName", getAttributeValues("memberName", event.attributes).toString()); //patient
            intent.putExtra("serviceName", caseInfo.serviceName); //service description
            intent.putExtra("specialistName", getAttributeValues("specialistName", event.attributes).toString()); //doctor
            intent.putExtra("specialistImageId", caseInfo.specialistImageId);
            intent.putExtra("provider", caseInfo.provider); //organisation
            intent.putExtra("netBill", caseInfo.netBill); //price

            // Intent extras are keyed, so this put replaces the earlier "Encounter" value and the
            // screen receives "myactivities".
            intent.putExtra("originActivity", "myactivities");


            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            mContext.startActivity(intent);
        }

    }

    // Attributes are "#$@"-separated "name#=#value" pairs
    private Object getAttributeValues(String field, String attributes) {

        // "$" is escaped because split takes a regex. Example: field "orderId" on
        // "orderId#=#15#$@caseId#=#7" gives "15".
        String[] attributesArray = attributes.split("#\\$@");

        Object o = "";
        if (attributesArray.length > 0) {

            for (String attribute : attributesArray) {
                // contains() is a substring test over the whole pair, so a field name appearing
                // inside another name or value also matches, and the last match wins. With no
                // match an empty string is returned.
                if (attribute.contains(field)) {
                    String[] arr = attribute.split("#=#");
                    // A pair without "#=#" yields an empty string.
                    o = arr.length > 1 ? arr[1] : "";
                }
            }
        }
        return o;
    }

}
