/*
 * Builds a patient dashboard that requests nine lists from a remote service and shows up to three
 * rows of each, grouped under to-do, health-status and financial sections. bind stores the patient
 * id, creates the inflater and queues every load request at once, so responses arrive
 * independently and in no fixed order. For most lists, a non-empty response is parsed with Gson,
 * the list's wrapper is made visible, its section is revealed (which also hides the loading
 * spinner), and a render method appends rows. Incentive programs only toggle their own wrapper.
 * Click handlers open a full-list screen for each kind of data, most of them passing the stored
 * patient id.
 */
package com.bellevio.modules.home;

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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPDocumentListingActivity_;
import com.bellevio.model.FundingScheduleReport;
import com.bellevio.model.ServiceBilling;
import com.bellevio.modules.Incentive.IncentiveProgram;
import com.bellevio.modules.Incentive.WPIncentiveProgramActivity_;
import com.bellevio.modules.Incentive.WPIncentiveProgramListItemView;
import com.bellevio.modules.Incentive.WPIncentiveProgramListItemView_;
import com.bellevio.modules.appointments.WPAppointmentsActivity_;
import com.bellevio.modules.careGaps.WPRemindersActivity_;
import com.bellevio.modules.claims.WPClaimHistoryActivity_;
import com.bellevio.modules.healthAccounts.WPHealthAccountActivity_;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.progress.WPProgressActivity_;
import com.bellevio.modules.rxHistory.WPRxHistoryActivity_;
import com.bellevio.modules.tasks.data.Appointment;
import com.bellevio.modules.tasks.data.Document;
import com.bellevio.modules.tasks.data.HealthAccount;
import com.bellevio.modules.tasks.data.Reminder;
import com.bellevio.modules.tasks.data.RxHistory;
import com.bellevio.modules.tasks.data.TestResult;
import com.bellevio.modules.testResults.WPTestResultsActivity_;
import com.bellevio.shared.Biomarker;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@EViewGroup(R.layout.view_dashboard)
public class WPDashboardView extends LinearLayout {

    /**
     * This is the context passed to the constructor. It is used to get the inflater, to initialise
     * the Volley helper, to build every Intent and to start activities.
     */
    Context mContext;
    /**
     * This stays 0 until bind sets it. It is put into most request URLs and into the intent extras
     * of most "more" handlers.
     */
    private long patientId = 0;

    /**
     * This is assigned only in bind, so every render method depends on bind having run first;
     * rendering happens only in response callbacks, which bind itself triggers.
     */
    LayoutInflater inflater;

    /**
     * This is injected by AndroidAnnotations. Most requests read the auth token from here in
     * getHeaders, while the incentive request reads it from WPApplication instead.
     */
    @Pref
    public BelleVioPreferences_ protocolPreferences;

    /**
     * Each list uses a pair of layouts: the outer wrapper is switched to VISIBLE only when data
     * arrives, and the inner list layout receives the inflated rows.
     */
    @ViewById
    LinearLayout loReminderWrapper, loReminderListWrapper;

    @ViewById
    LinearLayout loIncentiveProgramWrapper,loIncentiveProgramListWrapper;


    @ViewById
    LinearLayout loAppointmentWrapper, loAppointmentListWrapper;

    @ViewById
    LinearLayout loMeasurementWrapper, loMeasurementListWrapper;

    @ViewById
    LinearLayout loTestWrapper, loTestListWrapper;

    @ViewById
    LinearLayout loRxStatusWrapper, loRxStatusListWrapper;

    @ViewById
    LinearLayout loAccountBalanceWrapper, loAccountBalanceListWrapper;

    @ViewById
    LinearLayout loContributionWrapper, loContributionListWrapper;

    @ViewById
    LinearLayout loSpendingWrapper, loSpendingListWrapper;

    /**
     * Only the three show…Section methods hide this spinner, so it disappears as soon as the first
     * list with data reveals its section.
     */
    @ViewById
    ProgressBar pbLoadingDashboard;

    /**
     * These three groups start hidden in the layout and are shown by showToDoSection,
     * showHealthStatusSection and showFinancialsSection respectively.
     */
    @ViewById
    LinearLayout loToDoSection, loHealthStatusSection, loFinancialsSection;

    public WPDashboardView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Rows are appended and never cleared, so calling bind a second time adds a new set of rows
     * after the existing ones once the responses return.
     */
    public void bind(long patientId) {
        try {
            this.patientId = patientId;
            // The inflater must exist before any request completes, because each success callback
            // ends in a render method that inflates rows with it.
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // This order only decides when each request is queued; the order in which sections
            // fill depends on which response returns first.
            loadAppointments();
            loadReminders();
            loadMeasurments();
            loadTests();
            loadRxStatus();
            loadIncentivePrograms();
            loadAccountBalance();
            loadContributions();
            loadSpending();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appointments and reminders call this, so the to-do section appears if either list has
     * entries.
     */
    void showToDoSection() {
        pbLoadingDashboard.setVisibility(View.GONE);
        loToDoSection.setVisibility(View.VISIBLE);
    }

    /**
     * Measurements, test results and medication history all reveal this section, so it shows when
     * any one of them has entries.
     */
    void showHealthStatusSection() {
        pbLoadingDashboard.setVisibility(View.GONE);
        loHealthStatusSection.setVisibility(View.VISIBLE);
    }

    /**
     * Account balances, contributions and spending each reveal this section when their list is
     * non-empty.
     */
    void showFinancialsSection() {
        pbLoadingDashboard.setVisibility(View.GONE);
        loFinancialsSection.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the other loads, this one builds its query from the organisation and member ids held
     * by WPApplication, not from the patientId field. The response is a JSON object that
     * readIncentivePrograms unpacks.
     */
    private void loadIncentivePrograms() {
        String URL = "https://service.example//resources/bigquery/table/data?queryId=IncentiveProgramDistribution&organizationId="+WPApplication.get().memberOrgId+"&memberId=" + WPApplication.get().patientId;

        JsonObjectRequest request = new JsonObjectRequest(URL,(JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                readIncentivePrograms(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only prints a message, so the incentive wrapper keeps whatever
                // visibility the layout gave it.
                System.out.println("ERROR");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("auth-token", WPApplication.get().authToken);
                return headers;
            }
        };
        // The policy starts with a 10000 ms timeout, retries at most 2 times, and raises the
        // timeout by itself times 2.0 on each retry. That gives attempts timing out at 10 s, 30 s
        // and 90 s before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));
        VolleyHelper.init(mContext);
        VolleyHelper.getRequestQueue().add(request);

    }


    /**
     * The wrapper is hidden when resultCount is missing, when it is zero or negative, or when
     * resultData parses to an empty list. Only a non-empty list is rendered.
     */
    private void readIncentivePrograms(JSONObject response) {
        try {
            if (response.has("resultCount") && response.getInt("resultCount")>0) {
                Gson gson = new Gson();
                // resultData is read with getString, so its JSON text is handed to Gson to be
                // parsed into the list of programs.
                List<IncentiveProgram> incentivePrograms = gson.fromJson(response.getString("resultData"),
                        new TypeToken<List<IncentiveProgram>>() {
                        }.getType());
                if (CollectionUtils.isNotEmpty(incentivePrograms)) {
                    renderIncentivePrograms(incentivePrograms);
                }else{
                    loIncentiveProgramWrapper.setVisibility(View.GONE);

                }
            }else{
                loIncentiveProgramWrapper.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This requests a JSON array of biomarkers for the stored patient with fetchMode TOP3. On
     * success it shows the measurement block and the health-status section, then renders the rows.
     */
    private void loadMeasurments() {
        String URL = "https://service.example/" + "resources/biomarkers?patientId=" + patientId + "&fetchMode=TOP3";

        JsonArrayRequest request = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    Gson gson = new Gson();
                    List<Biomarker> measurements = gson.fromJson(response.toString(),
                            new TypeToken<List<Biomarker>>() {
                            }.getType());
                    // An empty array parses to an empty list, which falls through here, so that
                    // list's wrapper and section stay hidden.
                    if (measurements != null && measurements.size() > 0) {
                        loMeasurementWrapper.setVisibility(View.VISIBLE);
                        showHealthStatusSection();
                        renderMeasurements(measurements);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A network or HTTP failure is only logged; nothing on screen changes for this list.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                System.out.println("ERROR");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("auth-token", protocolPreferences.authToken().get());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));
        VolleyHelper.init(mContext);
        VolleyHelper.getRequestQueue().add(request);
    }

    /**
     * This fetches the patient's test results as a JSON array, using the same parse, show and
     * render sequence as the measurements load but filling the test block.
     */
    private void loadTests() {
        String URL = "https://service.example/" + "resources/order/itemDetails/testResults?patientId=" + patientId + "&fetchMode=TOP3";

        JsonArrayRequest request = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    Gson gson = new Gson();
                    List<TestResult> tests = gson.fromJson(response.toString(),
                            new TypeToken<List<TestResult>>() {
                            }.getType());
                    if (tests != null && tests.size() > 0) {
                        loTestWrapper.setVisibility(View.VISIBLE);
                        showHealthStatusSection();
                        renderTests(tests);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                System.out.println("ERROR");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("auth-token", protocolPreferences.authToken().get());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));
        VolleyHelper.init(mContext);
        VolleyHelper.getRequestQueue().add(request);
    }

    /**
     * This fetches medication order items as a JSON array. A non-empty result reveals the Rx block
     * and the health-status section before renderRxStatues adds rows.
     */
    private void loadRxStatus() {
        String URL = "https://service.example/" + "resources/order/itemDetails/medication?patientId=" + patientId + "&fetchMode=TOP3";

        JsonArrayRequest request = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    Gson gson = new Gson();
                    List<RxHistory> rxHistories = gson.fromJson(response.toString(),
                            new TypeToken<List<RxHistory>>() {
                            }.getType());
                    if (rxHistories != null && rxHistories.size() > 0) {
                        loRxStatusWrapper.setVisibility(View.VISIBLE);
                        showHealthStatusSection();
                        renderRxStatues(rxHistories);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                System.out.println("ERROR");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("auth-token", protocolPreferences.authToken().get());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));
        VolleyHelper.init(mContext);
        VolleyHelper.getRequestQueue().add(request);
    }

    /**
     * This fetches health accounts as a JSON array. A non-empty list reveals the balance block and
     * the financial section.
     */
    private void loadAccountBalance() {
        String URL = "https://service.example/" + "resources/healthAccounts?patientId=" + patientId + "&fetchMode=TOP3";

        JsonArrayRequest request = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    Gson gson = new Gson();
                    List<HealthAccount> accounts = gson.fromJson(response.toString(),
                            new TypeToken<List<HealthAccount>>() {
                            }.getType());
                    if (accounts != null && accounts.size() > 0) {
                        loAccountBalanceWrapper.setVisibility(View.VISIBLE);
                        showFinancialsSection();
                        renderAccountBalances(accounts);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                System.out.println("ERROR");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("auth-token", protocolPreferences.authToken().get());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));
        VolleyHelper.init(mContext);
        VolleyHelper.getRequestQueue().add(request);
    }

    /**
     * The response here is a JSON object rather than an array, and the list sits under its "FSRs"
     * key. The query also asks only for employee funding.
     */
    private void loadContributions() {
        String URL = "https://service.example/" + "resources/fundingScheduleReports/memberFundingDetails/"+patientId+"?patientId==" + patientId + "&fetchMode=TOP3" + "&onlyEmployeeFunding=true";
        JsonObjectRequest request = new JsonObjectRequest(URL, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jResponse) {
                try {
                    // A response without "FSRs" is ignored, leaving the contribution block hidden.
                    if (jResponse!=null &&  jResponse.has("FSRs")) {
                        Gson gson = new Gson();
                        List<FundingScheduleReport> contributions = gson.fromJson(jResponse.getJSONArray("FSRs").toString(),
                                new TypeToken<List<FundingScheduleReport>>() {
                                }.getType());
                        if (contributions != null && contributions.size() > 0) {
                            loContributionWrapper.setVisibility(View.VISIBLE);
                            showFinancialsSection();
                            renderContributions(contributions);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike most of the error listeners, this one does not print the Volley error's
                // stack trace.
                System.out.println("ERROR");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("auth-token", protocolPreferences.authToken().get());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));
        VolleyHelper.init(mContext);
        VolleyHelper.getRequestQueue().add(request);
    }

    /**
     * This fetches service billings as a JSON array. A non-empty list reveals the spending block
     * and the financial section.
     */
    private void loadSpending() {
        String URL = "https://service.example/" + "resources/serviceBilling?patientId=" + patientId + "&fetchMode=TOP3";

        JsonArrayRequest request = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    Gson gson = new Gson();
                    List<ServiceBilling> billings = gson.fromJson(response.toString(),
                            new TypeToken<List<ServiceBilling>>() {
                            }.getType());
                    if (billings != null && billings.size() > 0) {
                        loSpendingWrapper.setVisibility(View.VISIBLE);
                        showFinancialsSection();
                        renderSpendings(billings);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                System.out.println("ERROR");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("auth-token", protocolPreferences.authToken().get());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));
        VolleyHelper.init(mContext);
        VolleyHelper.getRequestQueue().add(request);
    }

    /**
     * This requests upcoming appointments with fetchMode UPCOMING rather than TOP3.
     * renderAppointments therefore trims the list to three rows itself.
     */
    private void loadAppointments() {
        String URL = "https://service.example/" + "resources/appointment?patientId=" + patientId + "&fetchMode=UPCOMING";

        JsonArrayRequest request = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    Gson gson = new Gson();
                    List<Appointment> appointments = gson.fromJson(response.toString(),
                            new TypeToken<List<Appointment>>() {
                            }.getType());
                    if (appointments != null && appointments.size() > 0) {
                        loAppointmentWrapper.setVisibility(View.VISIBLE);
                        showToDoSection();
                        renderAppointments(appointments);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                System.out.println("ERROR");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("auth-token", protocolPreferences.authToken().get());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));
        VolleyHelper.init(mContext);
        VolleyHelper.getRequestQueue().add(request);
    }

    /**
     * This requests active non-compliant care gaps. These are rendered as reminders in the to-do
     * section.
     */
    private void loadReminders() {
        String URL = "https://service.example/" + "resources/caregap/activeNonCompliant?patientId=" + patientId + "&fetchMode=TOP3";

        JsonArrayRequest request = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    Gson gson = new Gson();
                    List<Reminder> reminders = gson.fromJson(response.toString(),
                            new TypeToken<List<Reminder>>() {
                            }.getType());
                    if (reminders != null && reminders.size() > 0) {
                        loReminderWrapper.setVisibility(View.VISIBLE);
                        showToDoSection();
                        renderReminders(reminders);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                System.out.println("ERROR");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("auth-token", protocolPreferences.authToken().get());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));
        VolleyHelper.init(mContext);
        VolleyHelper.getRequestQueue().add(request);
    }

    /**
     * The start time is reformatted from "MM/dd/yyyy hh:mm a" to "MMM dd, yyyy hh:mm a" and
     * upper-cased for the first line, and the specialist name goes on the second line.
     */
    private void renderAppointments(List<Appointment> appointments) {
        int count = 0;
        for (Appointment appt : appointments) {
            View view = inflater.inflate(R.layout.view_dashboard_item_type1, null);
            TextView tvFirstLine = (TextView) view.findViewById(R.id.tvText1);
            TextView tvSecondLine = (TextView) view.findViewById(R.id.tvText2);

            String startDate = DateUtils.getFormatConverted("MM/dd/yyyy hh:mm a", "MMM dd, yyyy hh:mm a", appt.startTime);
            tvFirstLine.setText(startDate.toUpperCase());
            tvSecondLine.setText(appt.specialistName);
            loAppointmentListWrapper.addView(view);


            // count is increased after each row is added. After the third row it becomes 3, which
            // is greater than 2, so at most three rows are shown even when the server returns
            // more.
            if (++count > 2) {
                break;
            }
        }
    }

    /**
     * Each row shows the reformatted due date and a sentence saying whether the reminder is due or
     * overdue. The list is capped at three rows, as in the other render methods.
     */
    private void renderReminders(List<Reminder> reminders) {
        int count = 0;
        for (Reminder reminder : reminders) {
            View view = inflater.inflate(R.layout.view_dashboard_item_type1, null);
            TextView tvFirstLine = (TextView) view.findViewById(R.id.tvText1);
            TextView tvSecondLine = (TextView) view.findViewById(R.id.tvText2);
            String startDate = DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd, yyyy", reminder.dueDate);
            tvFirstLine.setText(startDate.toUpperCase());
            // dueState starts as "overdue" and changes to "due" only when the parsed due date
            // compares strictly later than the value from getCurrentDate. An equal date, or one
            // that fails to parse, stays "overdue".
            Date today = DateUtils.getCurrentDate();
            String dueState = "overdue";
            try {
                Date dueDate = DateUtils.getDate(reminder.dueDate, "MM/dd/yyyy");
                if (dueDate.compareTo(today) > 0) dueState = "due";
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Whatever WPUtil.getAorAn returns is placed directly between "for" and the
            // lower-cased reminder name, so any spacing must come from that helper.
            tvSecondLine.setText("You're " + dueState + " for" + WPUtil.getAorAn(reminder.name) + reminder.name.toLowerCase());
            loReminderListWrapper.addView(view);


            if (++count > 2) {
                break;
            }
        }
    }

    /**
     * Two-line rows show the biomarker name and its value with its unit. The list is capped at
     * three displayed rows.
     */
    private void renderMeasurements(List<Biomarker> measurements) {
        int count = 0;
        for (Biomarker measurement : measurements) {
            // Skipped entries do not increase count, so the loop can read further into the list.
            // For example, names [null, A, B, C, D] display A, B and C.
            if (measurement.name == null || measurement.name.isEmpty()) continue;
            View view = inflater.inflate(R.layout.view_dashboard_item_type2, null);
            TextView tvFirstLine = (TextView) view.findViewById(R.id.tvText1);
            TextView tvSecondLine = (TextView) view.findViewById(R.id.tvText2);
            tvFirstLine.setText(measurement.name);
            // When unit is null, the second line is the value followed by a single trailing space.
            tvSecondLine.setText(measurement.value + " " + (measurement.unit != null ? measurement.unit : ""));
            loMeasurementListWrapper.addView(view);


            if (++count > 2) {
                break;
            }
        }
    }

    /**
     * Each row shows only the service name, with the second line hidden. The attachment icon
     * appears only for results that carry documents.
     */
    private void renderTests(List<TestResult> tests) {
        int count = 0;
        // test is final so the anonymous click listener can capture it and open that result's own
        // document list.
        for (final TestResult test : tests) {
            View view = inflater.inflate(R.layout.view_dashboard_item_type2, null);
            TextView tvFirstLine = (TextView) view.findViewById(R.id.tvText1);
            TextView tvSecondLine = (TextView) view.findViewById(R.id.tvText2);
            ImageView iconAttachment = (ImageView) view.findViewById(R.id.imgvIcon);

            tvFirstLine.setText(test.serviceName);
            tvSecondLine.setVisibility(View.GONE);
            // The icon is made visible and clickable only when documentsList is non-null and
            // non-empty; otherwise it keeps the visibility set by the layout.
            if (test.documentsList != null && test.documentsList.size() > 0) {
                iconAttachment.setVisibility(View.VISIBLE);
                iconAttachment.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoDocumentListingPage(test.documentsList, "Result Documents");
                    }
                });
            }

            loTestListWrapper.addView(view);


            if (++count > 2) {
                break;
            }
        }
    }


    /**
     * The documents are serialized to a JSON string and passed as the "docListJsonStr" extra,
     * together with a title in "name". The receiving activity has to read both.
     */
    void gotoDocumentListingPage(List<Document> docs, String name) {
        Gson gson = new Gson();
        String docsJsonStr = gson.toJson(docs);

        Intent intent = new Intent(mContext, WPDocumentListingActivity_.class);
        intent.putExtra("docListJsonStr", docsJsonStr);
        intent.putExtra("name", name);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an Activity,
        // since the view keeps whatever context it was built with.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * The issue date is converted from "MM/dd/yyyy" to "MMM dd, yyyy" and upper-cased, with the
     * drug name on the second line. At most three rows are added.
     */
    private void renderRxStatues(List<RxHistory> rxStatuses) {
        int count = 0;
        for (RxHistory rxStatus : rxStatuses) {
            View view = inflater.inflate(R.layout.view_dashboard_item_type1, null);
            TextView tvFirstLine = (TextView) view.findViewById(R.id.tvText1);
            TextView tvSecondLine = (TextView) view.findViewById(R.id.tvText2);

            String startDate = DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd, yyyy", rxStatus.issueDate);
            tvFirstLine.setText(startDate.toUpperCase());
            tvSecondLine.setText(rxStatus.drugName);
            loRxStatusListWrapper.addView(view);

            if (++count > 2) {
                break;
            }
        }
    }

    /**
     * The account name is used when it is present, otherwise a fixed fallback label. The second
     * line is the currency symbol followed by the wallet's available balance.
     */
    private void renderAccountBalances(List<HealthAccount> accounts) {
        int count = 0;
        for (HealthAccount account : accounts) {
            View view = inflater.inflate(R.layout.view_dashboard_item_type2, null);
            TextView tvFirstLine = (TextView) view.findViewById(R.id.tvText1);
            TextView tvSecondLine = (TextView) view.findViewById(R.id.tvText2);

            if (account.name != null && !account.name.isEmpty()) {
                tvFirstLine.setText(account.name);
            } else {
                tvFirstLine.setText("Acme Health Account");
            }
            // If account.wallet is null, the exception stops the loop, and the caller's catch in
            // the load callback absorbs it. Rows already added remain.
            tvSecondLine.setText(WPUtil.getCurrencySymbol(mContext) + account.wallet.availableBalance);
            loAccountBalanceListWrapper.addView(view);

            if (++count > 2) {
                break;
            }
        }
    }

    /**
     * This uses a generated item view per program instead of inflating a layout, and it caps the
     * list at three.
     */
    private void renderIncentivePrograms(List<IncentiveProgram> programs) {
        int count = 0;
        // Visibility is set here, not in readIncentivePrograms, and no section method is called,
        // so the loading spinner is unaffected by this list.
        loIncentiveProgramWrapper.setVisibility(View.VISIBLE);

        for (IncentiveProgram program : programs) {
            // The generated builder creates the item view so its annotated fields are ready before
            // bind receives the program.
            WPIncentiveProgramListItemView view = WPIncentiveProgramListItemView_.build(mContext);
            view.bind(program);
            loIncentiveProgramListWrapper.addView(view);

            if (++count > 2) {
                break;
            }
        }
    }

    /**
     * Each row shows the plan name and the expected amount prefixed by the currency symbol, for up
     * to three contributions.
     */
    private void renderContributions(List<FundingScheduleReport> contributions) {
        int count = 0;
        for (FundingScheduleReport contribution : contributions) {
            View view = inflater.inflate(R.layout.view_dashboard_item_type2, null);
            TextView tvFirstLine = (TextView) view.findViewById(R.id.tvText1);
            TextView tvSecondLine = (TextView) view.findViewById(R.id.tvText2);

            tvFirstLine.setText(contribution.planName);
            tvSecondLine.setText(WPUtil.getCurrencySymbol(mContext) + contribution.amountExpected);
            loContributionListWrapper.addView(view);

            if (++count > 2) {
                break;
            }
        }

    }

    /**
     * Each row shows the product name and an amount prefixed by the currency symbol, for up to
     * three billings.
     */
    private void renderSpendings(List<ServiceBilling> billings) {
        int count = 0;
        for (ServiceBilling billing : billings) {
            View view = inflater.inflate(R.layout.view_dashboard_item_type2, null);
            TextView tvFirstLine = (TextView) view.findViewById(R.id.tvText1);
            TextView tvSecondLine = (TextView) view.findViewById(R.id.tvText2);

            tvFirstLine.setText(billing.productName);
            // The payment amount is shown when it is non-null, and the billed amount otherwise.
            tvSecondLine.setText(WPUtil.getCurrencySymbol(mContext) + (billing.paymentAmount != null ? billing.paymentAmount : billing.billedAmount));
            loSpendingListWrapper.addView(view);

            if (++count > 2) {
                break;
            }
        }

    }

    /**
     * This handles both the section-level and the list-level "more" buttons. It opens the
     * appointments screen with status "upcoming" to match the UPCOMING fetch mode used by
     * loadAppointments.
     */
    @Click({R.id.btnToDoSectionMore, R.id.btnMoreAppointments})
    void showMoreAppointments() {
        Class activityToNavigate = WPAppointmentsActivity_.class;

        Intent intent = new Intent(mContext, activityToNavigate);
        intent.putExtra("status", "upcoming");
        intent.putExtra("patientId", patientId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * This handles clicks on the two listed views. Unlike the other handlers, it passes no patient
     * id to the incentive program screen.
     */
    @Click({2131493869, 2131493868})
    void showMoreIncentivePrograms() {
        Class activityToNavigate = WPIncentiveProgramActivity_.class;

        Intent intent = new Intent(mContext, activityToNavigate);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    /**
     * This opens the reminders screen for the stored patient when either of the two listed views
     * is clicked.
     */
    @Click({2131493855, 2131493853})
    void showMoreReminders() {
        Class activityToNavigate = WPRemindersActivity_.class;
        Intent intent = new Intent(mContext, activityToNavigate);
        intent.putExtra("patientId", patientId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Measurement "more" clicks open the progress screen with the stored patient id.
     */
    @Click({2131493859, 2131493857})
    void showMoreMeasurements() {

        Class activityToNavigate = WPProgressActivity_.class;
        Intent intent = new Intent(mContext, activityToNavigate);
        intent.putExtra("patientId", patientId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);


    }

    /**
     * This opens the full test results screen for the stored patient from either of the two listed
     * views.
     */
    @Click({2131493862, 2131493860})
    void showMoreTests() {
        Class activityToNavigate = WPTestResultsActivity_.class;
        Intent intent = new Intent(mContext, activityToNavigate);
        intent.putExtra("patientId", patientId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * This opens the medication history screen with the stored patient id.
     */
    @Click({2131493865, 2131493863})
    void showMoreRxStatus() {
        Class activityToNavigate = WPRxHistoryActivity_.class;
        Intent intent = new Intent(mContext, activityToNavigate);
        intent.putExtra("patientId", patientId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * This opens the health account screen for the stored patient.
     */
    @Click({2131493872, 2131493870})
    void showMoreAccountBalances() {
        Class activityToNavigate = WPHealthAccountActivity_.class;
        Intent intent = new Intent(mContext, activityToNavigate);
        intent.putExtra("patientId", patientId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Contribution "more" clicks open the same health account screen as the balance handler, with
     * the same patient id extra.
     */
    @Click({2131493875, 2131493873})
    void showMoreContributions() {
        Class activityToNavigate = WPHealthAccountActivity_.class;
        Intent intent = new Intent(mContext, activityToNavigate);
        intent.putExtra("patientId", patientId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Spending "more" clicks open the claim history screen for the stored patient.
     */
    @Click({2131493878, 2131493876})
    void showMoreSpendings() {
        Class activityToNavigate = WPClaimHistoryActivity_.class;
        Intent intent = new Intent(mContext, activityToNavigate);
        intent.putExtra("patientId", patientId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

}
