/*
 * Shows a summary of an appointment about to be requested or booked, filled from intent extras and
 * stored preferences, and posts it to the calendar event endpoint. renderPage reads the extras,
 * picks whose details prefill the patient fields and binds the book button. A click goes through
 * onBookButtonClick, which checks the mobile field before postAppointmentRequest sends a
 * form-encoded POST on the shared Volley queue. readResponse parses the reply into a CalendarEvent
 * and either reports an error or opens the post-confirmation screen. The launched flag is shared
 * by these steps so only one post is pending, and every outcome clears it again.
 */
package com.bellevio.modules.appointments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.customControls.DebouncedClickListener;
import com.bellevio.model.CalendarEvent;
import com.bellevio.model.Reason;
import com.bellevio.modules.orders.CostBreakUp;
import com.bellevio.modules.tasks.data.Appointment;
import com.bellevio.modules.tasks.data.Service;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

@EActivity(R.layout.activity_request_appointment_confirm)
public class WPRequestAppointmentConfirmationActivity extends Activity implements PopupMenu.OnMenuItemClickListener {

	/**
	 * Stored session values: the auth token sent as a request header, and the signed-in user's
	 * details used when no member was passed in.
	 */
	@Pref
	BelleVioPreferences_ protocolPreferences;
	
	@ViewById EditText mobileEditText, patientsNameEditText , emailEditText;
	@ViewById TextView tvDuration, tvVendorName,  tvSpecialistName, tvPrice ,
						tvSpeciality ,tvServiceName,requestedTimeValueTextView,
						tvLocation, tvReason, tvPageHeading, tvPhone;
	@ViewById LinearLayout loLocationWrapper, loReasonWrapper;
	@ViewById Button  bookButton;
	@ViewById ImageView contextMenu , imgvLocation;
	@ViewById RelativeLayout rloProgress;
	
	/**
	 * The patient fields hold prefill values from renderPage and are overwritten with what the
	 * user typed when the book button is clicked; patientMobile is only set at that point.
	 */
	String specialistName, specialization, qualification, overview, patientName, patientEmail, patientMobile,  mobile, patientIdStr, authToken;
	long serviceId, specialistId, patientId;
	String eventStartTime , eventEndTime, timeNotation , startDateForDisplay , startDate, date;
	
	/**
	 * True while a post is pending; onBookButtonClick ignores clicks while it is set, and
	 * readResponse and onFailedAppointment clear it.
	 */
	boolean launched = false;
	
	/**
	 * Starts as a new breakup so setPrice always has an object to read, even when neither service
	 * nor cost extras arrive.
	 */
	private CostBreakUp costBreakUp = new CostBreakUp();
	private String locationStr ,specialistMobilePhone , vendorName , serviceName , selectedReasonName;
	/**
	 * Chooses between booking and requesting: it changes the heading, the button text and the
	 * status sent to the server.
	 */
	private boolean isBooking= false;
	private Reason selectedReason = null;
	private String whereAbout="";
	
	private User selectedSpecialist, selectedMember;
	private Service service;
	private Context mContext;
	
	@AfterViews
	void renderPage() {
		
		// Kept for the toast raised inside the anonymous click listener, where this refers to the
		// listener rather than the activity.
		mContext = getApplicationContext();
		
		// Read once here; every later request sends this copy of the token.
		authToken = protocolPreferences.authToken().get();
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			
			if(bundle.containsKey("selectedReasonJSON")) {
				
				String jsonStr = bundle.getString("selectedReasonJSON");
				selectedReason = (Reason) WPUtil.getObjectFromJSONString(new TypeToken<Reason>() { }, jsonStr);
				
			}
			
			if(bundle.containsKey("specialistJSON")) {
				
				String jsonStr = bundle.getString("specialistJSON");
				selectedSpecialist = (User) WPUtil.getObjectFromJSONString(new TypeToken<User>() { }, jsonStr);
				
			}
			
			// Plain extras are read first; the JSON extras below may replace some of them, such as
			// serviceName and serviceId from serviceJSON.
			specialistName = bundle.getString("name");
			specialistId = bundle.getLong("vendorUserId");
			serviceId = bundle.getLong("serviceId");
			specialistMobilePhone = bundle.getString("specialistMobilePhone");
			whereAbout = bundle.getString("whereAbout");
			vendorName = bundle.getString("vendorName");
			 specialization = bundle.getString("specialization");
			 qualification = bundle.getString("qualification");
			 eventStartTime = bundle.getString("eventStartTime");
			 eventEndTime = bundle.getString("eventEndTime");
			 timeNotation = bundle.getString("timeNotation");
			 startDate = bundle.getString("startDate");
			 startDateForDisplay = bundle.getString("startDateForDisplay");
			 locationStr = bundle.getString("serviceLocation");
			 serviceName = bundle.getString("serviceName");
			 
			 // Set before the service JSON is parsed; a non-blank vendorName on the service
			 // replaces this text later in this method.
			 tvVendorName.setText(vendorName);
			 
			 if(bundle.containsKey("isBooking")) {
				 
				 isBooking = bundle.getBoolean("isBooking");
					
			 }
			 
			 if(isBooking) {
				 
				 	tvPageHeading.setText("Book Appointment");
				 	bookButton.setText("Book Appointment");
				 
			 }
			
			 // A service seeds the price from its fixed cost and overrides the plain serviceName
			 // and serviceId extras; a wpFixedCost of 40.0 gives insured 40.0, negotiated 40.0 and
			 // sponsor 0.0.
			 if(bundle.containsKey("serviceJSON")) {
				 
				 String serviceJSONStr = bundle.getString("serviceJSON");
				 service = (Service) WPUtil.getObjectFromJSONString(new TypeToken<Service>() { }, serviceJSONStr);
				 
				 costBreakUp.insured = service.wpFixedCost;
				 costBreakUp.negotiated = service.wpFixedCost;
				 costBreakUp.sponsor = 0.0;
				 
				 serviceName = service.wpName;
				 serviceId = service.id;
				 
			 }
			 
			 if(bundle.containsKey("selectedMemberJSON")) {
				 
				 String jsonStr = bundle.getString("selectedMemberJSON");
				 selectedMember = (User) WPUtil.getObjectFromJSONString(new TypeToken<User>() { }, jsonStr);
				 
			 }
			 
			 // Parsed after the service block, so an explicit cost breakup replaces the one
			 // derived from the service's fixed cost.
			 if(bundle.containsKey("costBreakUpJSON")) {
				 
				 String costBreakUpJSONStr = bundle.getString("costBreakUpJSON");
				 costBreakUp = (CostBreakUp) WPUtil.getObjectFromJSONString(new TypeToken<CostBreakUp>() { }, costBreakUpJSONStr);
				 
			 }
			 
			 if(bundle.containsKey("date")) {
				 
				 date = bundle.getString("date");
				 
			 }
			 
		}
		
		// A passed-in member supplies the prefill details; otherwise the stored user does, with
		// the stored name falling back to the nickname when it is null or empty.
		if(selectedMember != null) {
			
			patientEmail = selectedMember.email;
			patientName = selectedMember.name;
			patientIdStr = String.valueOf(selectedMember.id);
			mobile = selectedMember.mobilePhone;
			
		} else {
		
			patientEmail = protocolPreferences.email().get();
			patientName = ((protocolPreferences.name().get() == null) || (protocolPreferences.name().get().isEmpty())) ? protocolPreferences.nickname().get() : protocolPreferences.name().get();
			patientIdStr = protocolPreferences.userId().get();
			mobile = protocolPreferences.mobile().get();
		
		}
		
		// Only a non-empty id is parsed; without one patientId keeps its default of 0, which is
		// then what the request sends. A non-numeric string makes Long.valueOf throw
		// NumberFormatException.
		if((patientIdStr != null) && (!patientIdStr.isEmpty())) {
			patientId = Long.valueOf(patientIdStr);
		}
		
		if((specialistName != null) && (!specialistName.isEmpty())) {
			
			tvSpecialistName.setText(specialistName);
			tvSpecialistName.setVisibility(View.VISIBLE);
		
		}
		
		if((specialization != null) && (!specialization.isEmpty())) {
			
			tvSpeciality.setText(specialization);
			tvSpeciality.setVisibility(View.VISIBLE);
		
		}
		
		if(serviceName != null) {
			
			tvServiceName.setText(serviceName);
			
		}
		
		// Duration and vendor appear only when the service carries them: a wpDuration of 30 shows
		// "30 mins", while zero or less leaves the view as the layout set it.
		if(service != null) {
			
			if(service.wpDuration > 0) {
				
				tvDuration.setText(service.wpDuration + " mins");
				tvDuration.setVisibility(View.VISIBLE);
			
			}
			
			if(StringUtils.isNotBlank(service.vendorName)) {
			
				tvVendorName.setText(service.vendorName);
				tvVendorName.setVisibility(View.VISIBLE);
			
			}
		
		}
		
		if(selectedReason != null) {
			
			loReasonWrapper.setVisibility(View.VISIBLE);
			tvReason.setText(selectedReason.name);
			
		}
		
		// The price shown is always costBreakUp.insured, whichever extra supplied the breakup.
		setPrice();
		
		// The location text is rendered as HTML and coloured as a link; taps are wired both
		// through WPUtil.bindLocationClick and through onMapButtonClick.
		if((locationStr != null) && (!locationStr.isEmpty())) {
			
			loLocationWrapper.setVisibility(View.VISIBLE);
		
			imgvLocation.setVisibility(View.VISIBLE);
			
			tvLocation.setText(Html.fromHtml(locationStr));
			
			WPUtil.bindLocationClick(this, tvLocation);
			
			tvLocation.setTextColor(getResources().getColor(R.color.linkColor));
			
		} 

		if((patientName != null) && (!patientName.isEmpty())) {
			
			patientsNameEditText.setText(patientName);
		
		} 
		  
		if((patientEmail != null) && (!patientEmail.isEmpty())) {
			
			emailEditText.setText(patientEmail);
		
		} 
		
		// Joins the display date with the prefilled patient name; editing the name field later
		// does not update this text.
		requestedTimeValueTextView.setText(startDateForDisplay + " - " +  patientName);
		
		// The mobile field is made focusable so the user can enter or change the number that
		// onBookButtonClick requires.
		mobileEditText.setCursorVisible(true);
		mobileEditText.setFocusable(true);
		mobileEditText.setFocusableInTouchMode(true);
		
		mobileEditText.setText(mobile);
		
		// Clicks reach onBookButtonClick through performClick; the listener's init hook calls
		// setupPosting, which swaps the button for the progress view.
		bookButton.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void init(View v) {
				setupPosting();
			}

			@Override
			public synchronized void performClick(View v) {
				
				WPUtil.showToast(mContext, "Book button clicked:" + System.currentTimeMillis());
				
				System.out.println("Book button clicked:" + System.currentTimeMillis());
				onBookButtonClick();
			
			}
		});
		
	}

	/**
	 * Shows the progress indicator in place of the book button; the same swap is repeated in
	 * onBookButtonClick and postAppointmentRequest.
	 */
	void setupPosting() {
		
		rloProgress.setVisibility(View.VISIBLE);
		bookButton.setVisibility(View.GONE);
	
	}
	
	/**
	 * Displays the insured share, prefixed by the currency symbol WPUtil returns for this context
	 * and rounded by WPUtil to two decimals.
	 */
	private void setPrice() {
		
		double memberPayment = costBreakUp.insured;
		
		tvPrice.setVisibility(View.VISIBLE);
		tvPrice.setText(WPUtil.getCurrencySymbol(getApplicationContext()) + WPUtil.roundTo2DecimalStringValue(memberPayment));
		
	}

	/**
	 * Builds a one-item popup, styled through a ContextThemeWrapper and anchored to the menu icon;
	 * the choice is handled in onMenuItemClick.
	 */
	@Click(R.id.contextMenu)
	public void optionMenuClicked() {
		
			Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
		
	        PopupMenu popup = new PopupMenu(wrapper, contextMenu);
	        popup.setOnMenuItemClickListener(this);
	        popup.getMenu().add("Back To Home");
	        popup.show();
	 }
	
	  /**
	   * Opens map directions only when a location string was passed in; with none the tap does
	   * nothing.
	   */
	  @Click(R.id.tvLocation)
	  void onMapButtonClick() {
		  
		  if((locationStr != null) && (!locationStr.isEmpty())) {
			  
			  WPUtil.redirectToMapDirections(locationStr, this);
			  
		  }
		  
	  }
	
	/**
	 * Synchronized together with the launched check so two rapid clicks cannot both start a post.
	 * The typed name, email and mobile replace the prefill values; only the mobile is required,
	 * and when it is empty a field error is shown and the button comes back.
	 */
	synchronized void onBookButtonClick() {
		
		if(!launched) {
			
			launched = true;
		
			rloProgress.setVisibility(View.VISIBLE);
			bookButton.setVisibility(View.GONE);
			
			patientName = patientsNameEditText.getText().toString();
			patientEmail = emailEditText.getText().toString();
			patientMobile = mobileEditText.getText().toString();
			
			if((patientMobile != null) && (!patientMobile.isEmpty())) {
				
				postAppointmentRequest();
				
			} else {
				
				mobileEditText.setError("Please enter the mobile ");
				rloProgress.setVisibility(View.GONE);
				bookButton.setVisibility(View.VISIBLE);
				// allow another attempt once a mobile number has been entered
				launched = false;
				
			}
		
		}
		
	}
	
	

	/**
	 * Builds a form-encoded POST and adds it to the shared queue; getParams and getHeaders run
	 * when Volley builds the request, so they read the fields' values at that time.
	 */
	public synchronized void postAppointmentRequest() {
		

		rloProgress.setVisibility(View.VISIBLE);
		bookButton.setVisibility(View.GONE);
		
		
		String url = "https://backend.example//resources/calendar/event";
		
		 StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				 new Response.Listener<String>() {
				 @Override
				 public void onResponse(String response) {
					 
					// The button is re-enabled before parsing, and any exception from
					// readResponse, such as unparsable JSON, takes the same failure path as a
					// network error.
					try {
						
						bookButton.setEnabled(true);
						bookButton.setClickable(true);
						
						readResponse(response);
					
					} catch (Exception e) {
						e.printStackTrace();
						onFailedAppointment();
					}
				 }
		 		}, new Response.ErrorListener() {
			 
				  @Override
				  public void onErrorResponse(VolleyError error) 
				  {
					  System.out.println("ERROR");
					  onFailedAppointment();
				  }
		 }) {
				    
				@Override
				 protected Map<String, String> getParams() 
				 {  
				    Map<String, String>  params = new HashMap<String, String>();
				    
				    // A serviceId of 0 means none was given and is sent as "-1"; a serviceId of 12
				    // is sent as "12".
				    if(serviceId != 0) {
				    	
				    	params.put("serviceId", String.valueOf(serviceId));
				   
				    } else {
				    	
				    	params.put("serviceId", "-1");
				    }
				    
				    params.put("vendorUserId", String.valueOf(specialistId));
				    params.put("eventStartTime", eventStartTime);
				    params.put("eventEndTime", eventEndTime);
				    
				    params.put("customerPhone", patientMobile);
				    params.put("customerEmail", patientEmail);
				    params.put("customerName", patientName);
				   
		            params.put("patientId", String.valueOf(patientId));
		            // Sent as "booked" when isBooking is true and as "requested" otherwise.
		            params.put("status", (isBooking ? "booked" : "requested"));
		            
		            // Reason id and name are sent only when a reason was passed in.
		            if(selectedReason != null) {
		            
		            	params.put("reasonId", String.valueOf(selectedReason.id));
		            	params.put("reasonName", selectedReason.name);
		            
		            }
		            
		            // Service fields, including where, are sent only when a service was passed in;
		            // a blank wpSetting is sent as "Out-Patient".
		            if(service != null) {
		            
		            	params.put("serviceName", service.wpName);
		            	params.put("providerName", service.vendorName);
		            	params.put("serviceSetting", (org.apache.commons.lang3.StringUtils.isNoneBlank(service.wpSetting) ? service.wpSetting : "Out-Patient"));
		            	params.put("where", whereAbout);
		            
		            }
		           
				    return params;  
				   
				  }
			 
				 @Override
				 public Map<String, String> getHeaders() throws AuthFailureError {
				      
					 Map<String, String>  params = new HashMap<String, String>();
					 
					 params.put("Content-Type","application/x-www-form-urlencoded");
				     // Carries the token read in renderPage.
				     params.put("auth-token", authToken);
				    
				     return params;
				 }
			 
		};
		
		// The helper is initialised with the application context before its request queue is
		// fetched.
		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(postRequest);

		
	
	}
	
	/**
	 * Shared failure path for network errors, parse exceptions and replies without an appointment:
	 * it clears launched, shows and re-enables the book button and shows a generic error toast.
	 */
	private void onFailedAppointment() {
		
		launched = false;
		
		rloProgress.setVisibility(View.GONE);
		bookButton.setVisibility(View.VISIBLE);
		bookButton.setEnabled(true);
		bookButton.setClickable(true);
		
		WPUtil.showToast(this, "There is some error while booking appointment.");
	}
	
	/**
	 * launched is cleared before branching so every outcome allows another post. A reply listing
	 * errors shows the first error's message and restores the button; a missing event or
	 * appointment goes to onFailedAppointment; otherwise a toast worded by isBooking precedes the
	 * post-confirmation screen.
	 */
	protected void readResponse(String response) {
		
		
		Gson gson = new Gson();
		CalendarEvent calendarEvent = gson.fromJson(response, new TypeToken<CalendarEvent>(){}.getType());

		launched = false;
		
		if(calendarEvent != null && ! CollectionUtils.isEmpty(calendarEvent.errors)) {
			
			WPUtil.showToast(getApplicationContext(), ("Request failed due to " + calendarEvent.errors.get(0).message));
			rloProgress.setVisibility(View.GONE);
			bookButton.setVisibility(View.VISIBLE);
			
		} else if(calendarEvent == null || calendarEvent.appointment == null) {
			
			onFailedAppointment();
			
		} else {
			
			String message = isBooking ? "Appointment booked successfully." :  "Your request has been sent successfully.";
			WPUtil.showToast(getApplicationContext(), message);
			showPostConfirmation(calendarEvent.appointment);
			
		} 
		
	}
	
	/**
	 * Passes the created appointment as JSON, plus the date extra, to the post-confirmation
	 * activity; the button is restored first because this activity stays open underneath it.
	 */
	private void showPostConfirmation(Appointment appt) {
		
		Intent appointmentPostConfirmationintent = new Intent(getApplicationContext(), WPAppointmentPostConfirmationActivity_.class);
		appointmentPostConfirmationintent.putExtra("originActivity", "Appointments");
		appointmentPostConfirmationintent.putExtra("date", date);
		
		String jsonStr = WPUtil.getJSONString(appt);
		appointmentPostConfirmationintent.putExtra("appointmentJSON", jsonStr);
		
		appointmentPostConfirmationintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		rloProgress.setVisibility(View.GONE);
		bookButton.setVisibility(View.VISIBLE);
		
	
		startActivity(appointmentPostConfirmationintent);
	
	}
	
	private void goToAppointmentPage() {
		
		Intent appointmentsIntent = new Intent(getApplicationContext(), WPAppointmentsActivity_.class);
		appointmentsIntent.putExtra("date", date);
		appointmentsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(appointmentsIntent);
	}
	
	/**
	 * Returns true only for the Back To Home item, matching the title added in optionMenuClicked
	 * without regard to case.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {

		boolean menuItemClicked = false;
		
		if("Back To Home".equalsIgnoreCase(item.getTitle().toString())) {
			
			WPUtil.backToHome(this);
			 
			 menuItemClicked = true;
		
		} 
		
		return menuItemClicked;
		 
	}
	
	/**
	 * Finishes the activity, then has WPUtil close the keypad for this window.
	 */
	@Click(R.id.imgvBackButton)
	void onBackButtonClick() {
		
		finish();
		WPUtil.closeKeyPad(getBaseContext(),this.getWindow(), getWindow().getDecorView().getRootView());	
	}

}
