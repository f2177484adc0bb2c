/*
 * Loads one day's appointments from the server and shows them as a collapsible panel on the task
 * screen. bindFragment stores the patient and day, then queues a Volley request;
 * renderAppointments turns the JSON answer into Appointment objects and feeds the list view. If
 * the answer has no entries, the fragment asks its host to hide it. A tap on a row opens the
 * confirmation screen for that appointment, and a tap on the header opens or closes the body. The
 * view must be created before the answer arrives, because rendering writes straight into the
 * views.
 */
package com.bellevio.modules.tasks.todo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.appointments.WPAppointmentPostConfirmationActivity_;
import com.bellevio.modules.appointments.WPAppointmentsAdapter;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.tasks.WPTaskActivity;
import com.bellevio.modules.tasks.data.Appointment;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;

public class WPAppointmentFragment extends Fragment  {

    private Long patientId;
    /**
     * Reference day in dd-MM-yyyy form as given to bindFragment; it is parsed for the query and
     * also passed unchanged to the details screen.
     */
    private String date;

    private RelativeLayout rl_pageHeader;
    private RelativeLayout rl_pageBody;
    private RelativeLayout rloLoaderWrapper;

    private LinearListView llvAppointments;

    private WPTaskActivity baseActivity;
    private Context context;
    /**
     * Replaced as a whole by each server answer; row positions index into it and togglePanel reads
     * its size.
     */
    private List<Appointment> appointments = new ArrayList<>();
    WPAppointmentsAdapter appointmentsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_appointment, container, false);

        // Application context is kept for building the details intent later. The views found below
        // stay null until this runs, and renderAppointments writes to them.
        context = getActivity().getApplicationContext();
        rl_pageHeader = (RelativeLayout) v.findViewById(R.id.rl_pageHeader);

        rl_pageBody = (RelativeLayout) v.findViewById(R.id.rl_pageBody);
        llvAppointments = (LinearListView) v.findViewById(R.id.llvAppointments);

        // The loader wrapper is the view with id rloPictureWrapper; it is hidden once data is
        // rendered or the panel is expanded or collapsed.
        rloLoaderWrapper = (RelativeLayout) v.findViewById(R.id.rloPictureWrapper);

        return v;
    }

    public WPAppointmentFragment() {
    }

    /**
     * Entry point: records the patient and day, then starts the request; the result comes back
     * later through the response listener.
     */
    public void bindFragment(Long patientId, String date)
    {
        this.patientId = patientId;
        this.date = date;

        //get appointment from Server
        fetchAppointments(date);
    }

    private void fetchAppointments(String refDate)
    {
        try {

            // The query window runs from the parsed day to getNextDate(startDate, 1). Both ends
            // are reformatted as MM/dd/yyyy, because the incoming string is in dd-MM-yyyy.
            Date startDate = DateUtils.getDate(refDate, "dd-MM-yyyy");
            Date endDate =  DateUtils.getNextDate(startDate, 1);
            String startDateString= DateUtils.getFormattedDateString(startDate, "MM/dd/yyyy");
            String endDateString= DateUtils.getFormattedDateString(endDate, "MM/dd/yyyy");

            String url = "https://api.example//resources/appointment/myappointments?startDateTxt="
                    + startDateString + "&endDateTxt=" + endDateString;

            JsonArrayRequest arrayRequest = new JsonArrayRequest(url,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            renderAppointments(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure that remains after the retries only reaches the log; the loader
                    // and panel are left as they were.
                    System.out.println("ERROR:::::::::" + error);

                }
            }) {
                /** Passing some request headers* */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Headers are built each time the request is sent, so the token read from the
                    // application at that moment goes with every attempt, retries included.
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("auth-token", WPApplication.get().authToken);
                    return headers;
                }
            };

            // Attempt to retry a failed request (Max 2 time)
            arrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000, //time in ms before timeout
                    2, //number of retries
                    2.0f
            ));

            // Add the request to the RequestQueue.

            VolleyHelper.init(getActivity());
            // Under the policy set above, Volley allows up to three attempts, and each timeout
            // grows by the 2.0 multiplier: 10 s, then 30 s, then 90 s.
            VolleyHelper.getRequestQueue().add(arrayRequest);

        } catch (Exception ex) {
            // Any exception raised while building the request is only printed, and no request is
            // queued.
            ex.printStackTrace();
        }

    }


    void renderAppointments(JSONArray response)
    {
        // An answer that arrives after the fragment has left its screen is dropped.
        if (getActivity() == null) {
            return;
        }
        // The cast assumes the host is WPTaskActivity; it is only needed to hide this fragment
        // when the list is empty.
        baseActivity =(WPTaskActivity)getActivity();

        // converts JSONArray to List<Appointment>
        Type listType = new TypeToken<List<Appointment>>(){}.getType();
        Gson gson = new Gson();
        appointments = gson.fromJson(response.toString(), listType);

        // isNotEmpty is false for both null and an empty list, so an empty answer takes the hide
        // branch instead of showing an empty panel.
        if(CollectionUtils.isNotEmpty(appointments))
        {
            // Listeners are bound only in this branch, so an empty day never gets header or row
            // clicks.
            appointmentsAdapter = new WPAppointmentsAdapter(getActivity(), appointments);
            appointmentsAdapter.caller="TASK";

            rl_pageBody.setVisibility(View.VISIBLE);
            llvAppointments.setAdapter(appointmentsAdapter);
            rloLoaderWrapper.setVisibility(View.GONE);
            bindControls();
        }
        else
        {
            baseActivity.hideFragment(this);
        }

    }



    /**
     * Hands the chosen appointment to the confirmation screen as a JSON string, together with the
     * reference date and the origin tag Task.
     */
    private  void goToDetailsPage(Appointment appt)
    {
        Intent intent = new Intent(context, WPAppointmentPostConfirmationActivity_.class);

        intent.putExtra("originActivity", "Task");
        intent.putExtra("date", date);

        String apptJSON = WPUtil.getJSONString(appt);
        intent.putExtra("appointmentJSON", apptJSON);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    void togglePanel()
    {
        // Closing always works. Reopening happens only when appointments has entries, so a tap on
        // an empty header leaves the body hidden.
        if(rl_pageBody.getVisibility() == View.VISIBLE) {
           rl_pageBody.setVisibility(View.GONE);
        }else if(appointments != null && appointments.size() > 0){
           rl_pageBody.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forces the body open from outside; unlike togglePanel, it does not check for data.
     */
    public void expand()
    {
        rloLoaderWrapper.setVisibility(View.GONE);
        rl_pageBody.setVisibility(View.VISIBLE);
    }

    public void collapse()
    {
        rloLoaderWrapper.setVisibility(View.GONE);
        rl_pageBody.setVisibility(View.GONE);
    }


    void bindControls()
    {
        final LinearListView.OnItemClickListener mListener = new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                // The position indexes the list that was given to the adapter in
                // renderAppointments, so the rows must keep that list's order.
                Appointment appointment = appointments.get(position);
                goToDetailsPage(appointment);
            }
        };

        //adding the actual listner to listview subscribing for the item click
        llvAppointments.setOnItemClickListener(mListener);

        rl_pageHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel();
            }
        });


    }




}
