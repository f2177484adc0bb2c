/*
 * Shows one appointment as a list row and offers actions on it through a popup menu. bind copies
 * the appointment's fields into the row's text views. Before that, it marks a past appointment
 * that is neither billed nor canceled as "expired" on the passed object itself. showPopup then
 * picks its menu items from that status. onMenuItemClick routes the chosen title to the details
 * screen, the re-request screen, the phone dialer, or a PUT request that cancels the appointment
 * using the auth token kept in preferences. bind must run before the menu opens, because the menu
 * reads mAppointment.
 */
package com.bellevio.modules.appointments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.bellevio.R;
import com.bellevio.WPConfig;
import com.bellevio.modules.tasks.data.Appointment;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.view_list_item_type1)
public class WPAppointmentView extends LinearLayout implements PopupMenu.OnMenuItemClickListener {
	/**
	 * Context given to the constructor; every activity start, toast, dialer call and Volley setup
	 * in this class goes through it.
	 */
	Context mContext;
	private Appointment appointment;
	
	@ViewById
	LinearLayout loItemHeading;
	
	@ViewById(R.id.tvText0)
	TextView tvItemHeading;
	
	@ViewById(R.id.tvText1)
	TextView tvSpecialistName;
	
	@ViewById(R.id.tvText2)
	TextView tvPatientName;
	
	@ViewById(R.id.tvText3)
	TextView tvProvider;
	
	@ViewById(R.id.tvText4)
	TextView tvTime;
	
	@ViewById(R.id.tvText5)
	TextView tvStatus;
	
	@ViewById(R.id.imgBtnPopupMenu)
	ImageButton btnContextMenu;
	
	@ViewById(R.id.tvText6)
	TextView tvDummy;

	@Pref
    BelleVioPreferences_ preferences;
	
	String authToken;
	
	/**
	 * Read only inside bind, so it must be assigned before bind. When it equals "TASK" (any case),
	 * the menu button is hidden and the date heading is left unset.
	 */
	public String callerActivity;
	
	/**
	 * Holds the same object as appointment once bind has run. Details reads appointment, while the
	 * other menu actions read this field.
	 */
	Appointment mAppointment;
	
	ImageLoader mImageLoader;
	
	public WPAppointmentView(Context context) {
		super(context);
		mContext = context;
	}

	@SuppressLint("SimpleDateFormat")
	public void bind(final Appointment appointment) {
		this.appointment = appointment;
		
		// The token is read again in cancelAppointment, so the value stored here is replaced
		// before any request is sent.
		authToken=preferences.authToken().get();
		
		this.mAppointment = appointment;
		
		tvPatientName.setVisibility(View.GONE);
		tvDummy.setVisibility(View.GONE);
		
		// This pattern fixes the time part of startTime at character 11 onward, which the tvTime
		// substring below depends on.
		DateFormat simpledDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);

		 Date apptDate = null;
		 Date todayDate = null;
		try {
			// startTime is interpreted in WPConfig.MEMBER_TIMEZONE rather than the device's zone
			// before it is compared with the current date.
			simpledDateFormat.setTimeZone(WPConfig.MEMBER_TIMEZONE);
			apptDate = simpledDateFormat.parse(appointment.startTime);
			todayDate = DateUtils.getCurrentDate();
			
			// Past appointments that were neither billed nor canceled count as expired
			if(todayDate.after(apptDate) && ! "BILLED".equalsIgnoreCase(appointment.status) && ! "CANCELED".equalsIgnoreCase(appointment.status)){
					// The change is written into the caller's Appointment object. As a result, the
					// status text shows it and showPopup offers "Request Again" instead of
					// "Cancel".
					appointment.status = "expired";
		    }
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if(callerActivity != null && callerActivity.equalsIgnoreCase("TASK")){
			btnContextMenu.setVisibility(View.GONE);
		}
		else if((appointment.startTime != null) && !(appointment.startTime.isEmpty())){
			// A start time in MM/dd/yyyy form becomes the short month name and day, upper-cased,
			// joined by " - " to the upper-cased customer name.
			String itemHeadingParsedText = DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd", appointment.startTime);
			tvItemHeading.setText(itemHeadingParsedText.toUpperCase() + " - " + appointment.customerName.toUpperCase());
			loItemHeading.setVisibility(View.VISIBLE);
		}
		
		if(appointment.specialistName != null){
			tvSpecialistName.setText(appointment.specialistName);
		}
		if(appointment.serviceName != null){
			tvProvider.setText(appointment.serviceName);
		}
		if(appointment.status != null){
			tvStatus.setText(WPUtil.capitalizeString(appointment.status));
			tvStatus.setVisibility(View.VISIBLE);
		}
		
		if((appointment.startTime != null) && (appointment.endTime != null)){
			// Drops the leading "MM/dd/yyyy " (11 characters) and keeps the "hh:mm a" part. This
			// happens only when an end time is also present.
			tvTime.setText(appointment.startTime.substring(11, (appointment.startTime.length())));
		}
	}
	
	private void showPopup(){
		Context wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
		final PopupMenu popup = new PopupMenu(wrapper, btnContextMenu);
		popup.setOnMenuItemClickListener(this);
		
		// Requested, booked or pending appointments get Cancel and Call. Billed, canceled or
		// expired ones get Request Again and Call. Any other status, null included, gets only
		// Details, which is added last in every case.
		if("requested".equalsIgnoreCase(mAppointment.status) || "booked".equalsIgnoreCase(mAppointment.status) || "pending".equalsIgnoreCase(mAppointment.status)){
        	popup.getMenu().add("Cancel");
        	popup.getMenu().add("Call");
        }else if("billed".equalsIgnoreCase(mAppointment.status)  || "canceled".equalsIgnoreCase(mAppointment.status) || "expired".equalsIgnoreCase(mAppointment.status) ){
        	popup.getMenu().add("Request Again");
        	popup.getMenu().add("Call");
        }
        popup.getMenu().add("Details");
        popup.show();
	}
	
	@Click(R.id.imgBtnPopupMenu)
	public void optionMenuClicked(){
		showPopup();
	}
	
	/**
	 * Tapping the right-hand section around the menu button opens the same popup.
	 */
	@Click(R.id.rloRightSection)
    public void optionMenuWrapperClicked(){
        showPopup();
    }
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Items are matched by title, ignoring case, so these strings must stay equal to the ones
		// added in showPopup. Returning false for any other title leaves the click unhandled.
		if("Request Again".equalsIgnoreCase(item.getTitle().toString())){
			requestAppointmentAgain();
        }else if("Cancel".equalsIgnoreCase(item.getTitle().toString())){
        	cancelAppointment();
        }else if("Call".equalsIgnoreCase(item.getTitle().toString())){
        	call();
        }else if("Details".equalsIgnoreCase(item.getTitle().toString())){
        	showDetails();
        }else{
        	return false;
        }
        return true;
	}
	
	private void showDetails(){
		// The whole appointment travels as a JSON string. FLAG_ACTIVITY_NEW_TASK lets the start
		// succeed even when mContext is not an Activity.
		Intent mIntent = new Intent(mContext,WPAppointmentPostConfirmationActivity_.class);
        mIntent.putExtra("originActivity", "Appointments");
        String strApptJSON = WPUtil.getJSONString(appointment);
        mIntent.putExtra("appointmentJSON", strApptJSON);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(mIntent);
	}
	
	private void requestAppointmentAgain(){
		Intent mIntent = new Intent(mContext,WPRequestAppointmentActivity_.class);
        // The specialist and service ids are passed on their own, alongside the full source
        // appointment as JSON.
        mIntent.putExtra("specialistId", mAppointment.specialistId);
        mIntent.putExtra("serviceId", mAppointment.serviceId);
        String strApptJSON = WPUtil.getJSONString(mAppointment);
        mIntent.putExtra("sourceAppointmentJSON", strApptJSON);
        mIntent.putExtra("originActivity", "MyAppointments");
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(mIntent);
	}
	
	private void call(){
		WPUtil.openDialer(mContext, mAppointment.specialistMobilePhone);
	}
	
	void cancelAppointment() {
		// Re-reading the token means a token saved after bind is the one sent.
		authToken=preferences.authToken().get();

		String cancelAppointmentURL = "https://backend.example//resources/appointment/"
				+ this.mAppointment.id;
		
		// PUT to the appointment's URL. Volley sends the form fields returned by getParams below
		// as the request body.
		StringRequest mReq = new StringRequest(Request.Method.PUT,
				cancelAppointmentURL, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							Log.d(this.getClass().getName(), "Success:::"
									+ response);
							
							// On success the user gets a toast and the appointments list screen is
							// opened. Any exception here is only printed.
							WPUtil.showToast(mContext, "Your appointment has been cancelled successfully");
							Intent mIntent = new Intent(mContext,WPAppointmentsActivity_.class);
							mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(mIntent);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("ERROR");
						Log.d(this.getClass().getName(), "Error:::" + error);
						// On failure only a toast is shown, and the local appointment's status is
						// left untouched.
						WPUtil.showToast(mContext, "Your appointment could not be cancelled. Please try again");
					}
				}) {
			@Override
		protected Map<String, String> getParams() {
				// Form body identifying the appointment and its parties, with status set to
				// "canceled".
				Map<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("appointmentId",
						String.valueOf(mAppointment.id));
				requestParams
						.put("patientId", String.valueOf(mAppointment.patientId));
				requestParams.put("specialistId",String.valueOf(mAppointment.specialistId));
				requestParams.put("vendorId", String.valueOf(mAppointment.vendorId));
				requestParams.put("status", "canceled");

				return requestParams;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type",
						"application/x-www-form-urlencoded");
				// The stored token goes in the "auth-token" header.
				params.put("auth-token", authToken);
				return params;
			};
		};

		// The helper is initialised with the context before its queue is fetched and the request
		// is added.
		VolleyHelper.init(mContext);
		VolleyHelper.getRequestQueue().add(mReq);
	}

}
