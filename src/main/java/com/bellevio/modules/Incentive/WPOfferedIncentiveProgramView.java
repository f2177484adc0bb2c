/*
 * Displays an offered incentive program and enrolls the member when the enroll image is tapped.
 * bind() fills the name, end date and largest cap, and keeps the program for later use. A tap
 * swaps the enroll image for a spinner and posts a subscription request through the shared Volley
 * queue. The request body is built from the program and application-wide member data. The success
 * path parses the reply, shows a toast and, when the reply has no errors, opens the incentive
 * program screen. The error path shows a toast. Both paths bring the enroll image back.
 */
package com.bellevio.modules.Incentive;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.model.WPResponse;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.CollectionUtils;

@EViewGroup(R.layout.view_offered_incentive_program)
public class WPOfferedIncentiveProgramView extends LinearLayout{

	@ViewById
	ProgressBar pbLoading;
	@ViewById
	TextView tvEndDate, tvName, tvFrequency, tvCurrencySymbol, tvIncentiveValue;
	@ViewById
	ImageView imgvEnroll;
	
	/**
	 * Read by getPostJSON, so bind() must run before the enroll image is tapped.
	 */
	IncentiveProgram program;
	
	Context mContext;
	
	public WPOfferedIncentiveProgramView(Context context) {
		super(context);
		mContext = context;
	}
	
	public void bind(IncentiveProgram program){

        this.program = program;
        
        try {
            tvName.setText(program.name);
            // DateUtils converts the end date from the "MM/dd/yyyy" pattern to "MMM dd, yyyy".
            tvEndDate.setText("Ending "  + DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd, yyyy", program.endDate));
            
            // Example: caps of 0, 25.75 and 10 give 25.75, which intValue() truncates to 25.
            Double max = Math.max(program.annualCap, Math.max(program.monthlyCap, program.oneTimeCap));
            // USD shows the bare number next to tvCurrencySymbol. Other resources append " pts"
            // and hide the symbol view.
            if(program.resource.equalsIgnoreCase("USD")){
                tvIncentiveValue.setText( "" + max.intValue());
            }
            else
            {
                tvIncentiveValue.setText(max.intValue() + " pts");
                tvCurrencySymbol.setVisibility(View.GONE);
            }            
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
	}
	
    @Click(R.id.imgvEnroll) 
    void enrollNow() 
    {
        postToEnroll();
	}
	
    private void postToEnroll() {

        // Hiding the image blocks a second tap while the request runs. Both the success and error
        // listeners show it again.
        pbLoading.setVisibility(View.VISIBLE);
        imgvEnroll.setVisibility(View.GONE);

        String url = "https://api.example//resources/incentiveProgramSubscriptions";
        String postJSON = getPostJSON();

        try {
            // If getPostJSON hit a JSONException it returned "{}", so an empty object is posted.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, new JSONObject(postJSON),
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            readEnrollmentResponse(response);
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d(getClass().getName(), "Error:::" + error);
                    WPUtil.showToast(mContext, "Error occurred. Try later.");
                    pbLoading.setVisibility(View.GONE);
                    imgvEnroll.setVisibility(View.VISIBLE);
                    VolleyLog.e("Error: ", error.getMessage());
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("auth-token", WPApplication.get().authToken);
                    return headers;
                }
            };

            int socketTimeout = 10000;//10 seconds
            // Volley's DefaultRetryPolicy adds timeout times multiplier on each retry. With 2
            // retries, the attempts wait 10 s, 30 s and 90 s.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 2.0f);
            jsonObjectRequest.setRetryPolicy(policy);

            // Initializes the shared helper so that getRequestQueue() has a queue to return.
            VolleyHelper.init(mContext);
            VolleyHelper.getRequestQueue().add(jsonObjectRequest);

        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    protected void readEnrollmentResponse(JSONObject response)
    {
        try {
            // The button is restored before parsing, so the UI recovers even if the parse below
            // throws.
            pbLoading.setVisibility(View.GONE);
            imgvEnroll.setVisibility(View.VISIBLE);
            Gson gson = new Gson();
            WPResponse rewardsResponse = gson.fromJson(response.toString(), new TypeToken<WPResponse>(){}.getType());

            // CollectionUtils.isEmpty is true for a null or empty list. Only a reply that lists
            // errors gets the already-enrolled toast. A null parse result shows nothing.
            if(null != rewardsResponse && !CollectionUtils.isEmpty(rewardsResponse.errors))
            {
                WPUtil.showToast(mContext,"You are already enrolled in the program!");
            }
            else if(null != rewardsResponse)
            {
                WPUtil.showToast(mContext, "Enrollment in incentive program is successful!");
                // Works from a plain startActivity call because the fragment builds this view with
                // its Activity.
                Intent intent = new Intent(mContext, WPIncentiveProgramActivity_.class);
                mContext.startActivity(intent);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private String getPostJSON() {
        // Returned unchanged if any put throws.
        String jsonStr = "{}";
        try {
            JSONObject jsonObject = new JSONObject();
            // Today's date, used as both the enrollment date and the start date.
            String nowDateStr = DateUtils.getFormattedDateString(DateUtils.getCurrentDate(), "MM/dd/yyyy");
            jsonObject.put("status", "'ACTIVE'");
            jsonObject.put("memberId", WPApplication.get().patientId);
            jsonObject.put("incentiveProgramId", program.incentiveProgramId);
            jsonObject.put("incentiveModelId", program.incentiveModelId);
            jsonObject.put("groupId", WPApplication.get().memberOrgId);
            jsonObject.put("resource", program.resource);
            jsonObject.put("enrollmentDate", nowDateStr);
            jsonObject.put("startDate", nowDateStr);
            // Keeps only the text before the first space, dropping any trailing part. A string
            // with no space passes through whole.
            jsonObject.put("endDate", program.endDate.split(" ")[0]);
            jsonStr = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }
}
