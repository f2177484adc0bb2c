/*
 * Shows the details of one appointment passed in as a JSON extra, and offers actions on it that
 * depend on its status. renderPage parses the appointment and relabels it "expired" when its start
 * time has passed and it is neither billed nor canceled. It then fills the views, loads images
 * through Volley, and calls configureMap. configureMap geocodes the address in whereAbout, and
 * only when that yields a latitude does it request the map asynchronously, pin the address and
 * wire the marker to turn-by-turn navigation. Popup menu items drive cancel (a PUT request),
 * request-again, call and navigation. The issue photo can be downloaded, and a receiver registered
 * only while the activity is resumed dismisses the progress dialog.
 */
package com.bellevio.modules.appointments;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPBaseActivity;
import com.bellevio.WPConfig;
import com.bellevio.modules.careTeam.WPCareTeamActivity_;
import com.bellevio.modules.map.WPInfoWindow;
import com.bellevio.modules.map.WPInfoWindowData;
import com.bellevio.modules.tasks.data.Appointment;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.shared.DownloadHelper;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPConstants;
import com.bellevio.util.WPUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.StringUtils;

/**
 * Handles popup menu selections itself through onMenuItemClick; its own onMapReady does nothing,
 * because map setup happens in the anonymous callback passed to getMapAsync in configureMap.
 */
@EActivity(R.layout.activity_appointment_post_confirmation)
public class WPAppointmentPostConfirmationActivity extends WPBaseActivity implements PopupMenu.OnMenuItemClickListener,
		OnMapReadyCallback {

	/**
	 * The single address pin, set by addLocationPin; the map-click listener in renderMapFragment
	 * reads it, so it must be assigned before that listener can fire.
	 */
	private Marker marker;

	@ViewById
	TextView tvSpecialistName, tvStatus, tvServicePrice, tvSetting, tvLocation, tvTime, tvDate;

	@ViewById
	TextView tvMemberName, tvCustomerPhone, tvPageHeading, tvIssueDescription, tvIssue;

	@ViewById
	Button btnChatWithCareTeam;

	@ViewById
	TextView tvPrice, tvContactPreference;

	@ViewById
	LinearLayout lloIssuePhotoWrapper, lloIssueWrapper, lloContactPreference, lloDetailsWrapper, loLocationWrapper,
			loMapSection;
	@ViewById
	ImageView imgvContextMenu, imgvUserPic, imgvIssuePhoto;

	/**
	 * Appointment address copied in renderPage; readLocation geocodes it, it becomes the marker
	 * title, and onMarkerCliked builds the navigation query from it.
	 */
	private String whereAbout = "";

	/**
	 * Parsed from the launching intent and possibly given the status "expired"; every menu action
	 * and the cancel request read from this object.
	 */
	private Appointment appointment;

	@Pref
	BelleVioPreferences_ preferences;

	/**
	 * Stays null until readLocation finds an address.
	 */
	private Double refLongitude;

	/**
	 * Stays null until readLocation finds an address; configureMap shows the map only when this is
	 * non-null.
	 */
	private Double refLatitude;

	/**
	 * Assigned only inside the getMapAsync callback, so the pin and listener methods run only
	 * after that callback.
	 */
	private GoogleMap map;

	private ImageLoader mImageLoader;

	private Iterator<Map.Entry<Location, Marker>> iter;

	private CameraUpdate cu;

	@AfterViews
	void renderPage() {

		// Cached in the inherited field so that the cancel request can send it later as the
		// auth-token header.
		authToken = preferences.authToken().get();

		// The helper is initialised before the image loader is fetched from it.
		VolleyHelper.init(this);
		mImageLoader = VolleyHelper.getImageLoader();

		Bundle extras = getIntent().getExtras();
		// Without this extra nothing is rendered and the map is never configured.
		if (extras.containsKey("appointmentJSON")) {
			String appointmentJSON = extras.getString("appointmentJSON");

			appointment = (Appointment) WPUtil.getObjectFromJSONString(
					new TypeToken<Appointment>() {
					}, appointmentJSON);

			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
			try {
				sdf.setTimeZone(WPConfig.MEMBER_TIMEZONE);
				// The pattern must match how startTime arrives, read in the member time zone; if
				// parsing fails, or there is no startTime, the status is left as received.
				Date appoinmentDate = sdf.parse(StringUtils.defaultString(appointment.startTime));
				Date currentDate = DateUtils.getCurrentDate();

				// Past appointments that were neither billed nor canceled are shown as expired
				if (currentDate.after(appoinmentDate)) {
					// Status comparison ignores case, so "billed" also counts; a past "booked"
					// appointment becomes "expired" and is then offered Request Again in the popup
					// menu.
					if (!"BILLED".equalsIgnoreCase(appointment.status)
							&& !"CANCELED".equalsIgnoreCase(appointment.status))
						appointment.status = "expired";
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Registering makes a long press on the issue photo open the menu built in
			// onCreateContextMenu.
			registerForContextMenu(imgvIssuePhoto);

			tvSpecialistName.setText(appointment.specialistName);
			tvStatus.setText(WPUtil.capitalizeString(appointment.status));

			// Only the first id from the collection's iterator is used to build the image URL.
			if (appointment.specialistImageId != null && !appointment.specialistImageId.isEmpty()) {
				String imageUrl = "https://backend.example//resources/images/"
						+ appointment.specialistImageId.iterator().next();
				// The default user picture shows while the image loads and if loading fails.
				mImageLoader.get(imageUrl, ImageLoader.getImageListener(imgvUserPic, R.drawable.default_user,
						R.drawable.default_user));
			}
			if (appointment.issueImageIds != null && !appointment.issueImageIds.isEmpty()) {

				lloIssuePhotoWrapper.setVisibility(View.VISIBLE);
				imgvIssuePhoto.setVisibility(View.VISIBLE);

				String imageUrl = "https://backend.example//resources/images/"
						+ appointment.issueImageIds.iterator().next();
				// The default user picture shows while loading; the no_image drawable shows if
				// loading fails.
				mImageLoader.get(imageUrl, ImageLoader.getImageListener(imgvIssuePhoto, R.drawable.default_user,
						R.drawable.no_image));
			}
			if (StringUtils.isNoneBlank(appointment.issueDescription)) {
				lloIssueWrapper.setVisibility(View.VISIBLE);
				tvIssueDescription.setVisibility(View.VISIBLE);
				tvIssueDescription.setText(appointment.issueDescription);
			}
			if (StringUtils.isNoneBlank(appointment.reasonName)) {
				lloIssueWrapper.setVisibility(View.VISIBLE);
				tvIssueDescription.setVisibility(View.VISIBLE);
				tvIssue.setText(appointment.reasonName);
			}
			if (StringUtils.isNoneBlank(appointment.contactPreference)) {
				lloContactPreference.setVisibility(View.VISIBLE);
				tvIssueDescription.setVisibility(View.VISIBLE);
				tvContactPreference.setText(appointment.contactPreference);
			}

			tvMemberName.setText(appointment.customerName);
			tvCustomerPhone.setText(appointment.customerPhone);
			WPUtil.bindPhoneClick(this, tvCustomerPhone);

			tvPageHeading.setText(appointment.serviceName);

			// A bookedAmount of 45.5 shows as the currency symbol followed by "45.5", and a null
			// amount shows as the symbol followed by "0".
			tvServicePrice.setText(WPUtil.getCurrencySymbol(this)
					+ (appointment.bookedAmount != null ? String.valueOf(appointment.bookedAmount) : "0"));
			// A blank or null serviceSetting falls back to "Out-Patient".
			tvSetting.setText(StringUtils.isNoneBlank(appointment.serviceSetting) ? appointment.serviceSetting
					: "Out-Patient");
			whereAbout = appointment.where;
			// A blank address hides the location row, and configureMap still runs afterwards with
			// that blank value.
			if (StringUtils.isNotBlank(whereAbout)) {
				tvLocation.setText(whereAbout);
				WPUtil.bindLocationClick(this, tvLocation);
			} else {
				loLocationWrapper.setVisibility(View.GONE);
			}
			
			// Both labels come from the same startTime string, which is reformatted once for the
			// date part and once for the time part.
			if (appointment.startTime != null && !appointment.startTime.isEmpty()) {
				String date = DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd, yyyy", appointment.startTime);
				String time = DateUtils.getFormatConverted("MM/dd/yyyy hh:mm a", "hh:mm a", appointment.startTime);
				tvDate.setText(date);
				tvTime.setText(time);
			}

			// Runs last, after whereAbout has been set, because the geocoding step reads it.
			configureMap();
		}
	}

	@Click(R.id.tvIssueHeading)
	public void openContextMenuForIssuePhoto() {
		// Simulates a long press so the context menu registered in renderPage opens from a tap on
		// the heading.
		imgvIssuePhoto.performLongClick();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the issue photo gets a menu; its single item reuses the view id as the item id and
		// is matched later by its title.
		if (v.getId() == R.id.imgvIssuePhoto) {

			menu.setHeaderTitle("Choose an action");

			menu.add(Menu.FIRST, v.getId(), Menu.NONE, "Download");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Items are dispatched by title text, so the strings here must match the titles added in
		// onCreateContextMenu exactly; every selection is reported as handled.
		if (item.getTitle().equals("Show fullscreen")) {
			showFullScreen();
		} else if (item.getTitle().equals("Download")) {
			download();
		}
		return true;
	}

	/**
	 * Created by download and canceled by downloadReceiver when a download finishes.
	 */
	ProgressDialog pd;

	private void showFullScreen() {

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		lloDetailsWrapper.setVisibility(View.GONE);
		loMapSection.setVisibility(View.GONE);

		imgvIssuePhoto.getLayoutParams().height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		imgvIssuePhoto.getLayoutParams().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		imgvIssuePhoto.setAdjustViewBounds(false);
		imgvIssuePhoto.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	void download() {

		// Uses the first issue image id, the same one that renderPage displays.
		String fileIdStr = String.valueOf(appointment.issueImageIds.iterator().next());

		String fileUrl = "https://backend.example/resources/images/" + fileIdStr;

		DownloadHelper.init(getApplicationContext());
		DownloadHelper.addRequestToQueue("Issue Picture", fileUrl);

		// The dialog is indeterminate and the user can cancel it; otherwise it stays until the
		// download-complete broadcast arrives.
		pd = ProgressDialog.show(this, null, "Download In Progress, Please wait...", true);
		pd.setCancelable(true);

	}

	private void onDownloadComplete() {
		pd.cancel();
	}

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		// Closes the progress dialog first, then hands the broadcast intent to the shared
		// completion handler.
		@Override
		public void onReceive(Context context, Intent intent) {
			onDownloadComplete();
			WPUtil.downloadCompleteHandler(context, intent);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// The receiver is registered on every resume and unregistered on every pause, so the two
		// calls stay paired across the activity lifecycle.
		registerReceiver(downloadReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(downloadReceiver);
	}

	@Click(R.id.imgvContextMenu)
	public void optionMenuClicked() {
		ContextThemeWrapper ctw = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
		PopupMenu popup = new PopupMenu(ctw, imgvContextMenu);
		popup.setOnMenuItemClickListener(this);

		// Every status gets the two navigation items. For example, "booked" adds Cancel and Call,
		// "expired" adds Request Again and Call, and any other status adds nothing more.
		popup.getMenu().add("Back To Home");
		popup.getMenu().add(WPConstants.Appointments_Page);
		if ("requested".equalsIgnoreCase(appointment.status)
				|| "booked".equalsIgnoreCase(appointment.status)
				|| "pending".equalsIgnoreCase(appointment.status)) {
			
			popup.getMenu().add("Cancel");
			popup.getMenu().add("Call");
		} else if ("billed".equalsIgnoreCase(appointment.status)
				|| "canceled".equalsIgnoreCase(appointment.status)
				|| "expired".equalsIgnoreCase(appointment.status)) {
			popup.getMenu().add("Request Again");
			popup.getMenu().add("Call");
		}

		popup.show();
	}

	@Click(R.id.btnBookCareTeam)
	void onBookButtonClick() {
		Intent intent = new Intent(getApplicationContext(), WPCareTeamActivity_.class);
		// Starts the care team screen in a new task, with extras that name the calling screen and
		// ask it to hide the family option.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("originActivity", "WPFindCareActivity_");
		intent.putExtra("hideFamily", true);
		startActivity(intent);
	}

	private void goToAppointmentPage() {
		Intent intent = new Intent(getApplicationContext(), WPAppointmentsActivity_.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Titles are compared case-insensitively against the strings that optionMenuClicked added.
		if ("Back To Home".equalsIgnoreCase(item.getTitle().toString())) {
			WPUtil.backToHome(this);
		} else if (WPConstants.Appointments_Page.equalsIgnoreCase(item.getTitle().toString())) {
			goToAppointmentPage();
		} else if ("Request Again".equalsIgnoreCase(item.getTitle().toString())) {
			requestAppointmentAgain();
		} else if ("Cancel".equalsIgnoreCase(item.getTitle().toString())) {
			cancelAppointment();
		}else if ("Call".equalsIgnoreCase(item.getTitle().toString())) {
			call();
		}
		return true;
	}

	private void requestAppointmentAgain() {
		Intent intent = new Intent(this, WPRequestAppointmentActivity_.class);

		intent.putExtra("specialistId", appointment.specialistId);
		intent.putExtra("serviceId", appointment.serviceId);

		// Sends the whole appointment, including any status rewritten to "expired", as JSON
		// alongside the two ids.
		intent.putExtra("sourceAppointmentJSON", WPUtil.getJSONString(appointment));
		intent.putExtra("originActivity", "MyAppointments");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	private void call() {
		// Dials the specialist's mobile number, not the customer phone shown on screen.
		WPUtil.openDialer(this, appointment.specialistMobilePhone);
		
	}

	void cancelAppointment() {
		String url = "https://backend.example//resources/appointment/" + appointment.id;
		// Sends a PUT to the appointment's resource. On success it shows a toast and opens the
		// appointments list; on failure it only logs the error.
		StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Log.d(getClass().getName(), "Success:::" + response);

					WPUtil.showToast(getApplicationContext(), "Your appointment has been cancelled successfully");
					Intent intent = new Intent(getApplicationContext(), WPAppointmentsActivity_.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("ERROR");
				Log.d(getClass().getName(), "Error:::" + error);
			}
		}) {
			// Volley sends these as the form-encoded request body; the status value "canceled" is
			// what marks the appointment canceled.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("appointmentId", String.valueOf(appointment.id));
				params.put("patientId", String.valueOf(appointment.patientId));
				params.put("specialistId", String.valueOf(appointment.specialistId));
				params.put("vendorId", String.valueOf(appointment.vendorId));
				params.put("status", "canceled");
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				params.put("auth-token", authToken);
				return params;
			}

		};
		// The helper is initialised again before its request queue is used.
		VolleyHelper.init(this);
		VolleyHelper.getRequestQueue().add(request);

	}

	@Click(R.id.imgvLogo)
	void onBackButtonClick() {
		// The screen finishes first and then the soft keyboard is hidden.
		finish();
		WPUtil.closeKeyPad(getBaseContext(), getWindow(), getWindow().getDecorView().getRootView());
	}

	void configureMap() {
		try {
			readLocation();
			// A null latitude means geocoding found nothing, so no map fragment is requested.
			if (refLatitude != null) {
				SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(
						R.id.map);
				// The callback runs later on the main thread, and only there are the pin and
				// listeners added. An info-window tap launches navigation the same way a marker
				// tap does.
				mapFragment.getMapAsync(new OnMapReadyCallback() {

					@Override
					public void onMapReady(GoogleMap googleMap) {
						map = googleMap;
						WPUtil.setUpMap(map);
						map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

							@Override
							public void onInfoWindowClick(Marker marker) {

								onMarkerCliked(marker);

							}
						});
						setLocationsInMap();

					}

				});

			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void readLocation() {
		try {

			Geocoder coder = new Geocoder(getApplicationContext());
			// Asks for at most one match; the loop below takes the first result and returns at
			// once. An empty list leaves the coordinates null and the map section unchanged.
			List<Address> adresses = coder.getFromLocationName(whereAbout, 1);
			for (Iterator<Address> iterator = adresses.iterator(); iterator.hasNext();) {
				Address address = (Address) iterator.next();

				refLongitude = address.getLongitude();
				refLatitude = address.getLatitude();
				loMapSection.setVisibility(View.VISIBLE);

				return;
			}
		} catch (IOException e) {

			// A geocoder I/O failure hides the map section; other exceptions reach the catch in
			// configureMap.
			loMapSection.setVisibility(View.GONE);
			e.printStackTrace();

		}

	}

	Marker lastClickedMarker = null;

	void renderMapFragment() {

		try {

			// A tap anywhere on the map reopens the pin's info window.
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng coordinates) {
					marker.showInfoWindow();

				}

			});

			// Returning true consumes the marker click, so the map does not apply its default
			// click handling; the info window is shown here and navigation starts.
			map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					marker.showInfoWindow();

					onMarkerCliked(marker);

					return true;
				}
			});

		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	// Opens turn-by-turn navigation in Google Maps to the appointment address
	private void onMarkerCliked(Marker marker) {
		// A blank address starts nothing. Otherwise the address is URL-encoded into a navigation
		// URI and sent straight to the Maps app's activity by class name.
		if (StringUtils.isNotBlank(whereAbout)) {
			String address = URLEncoder.encode(whereAbout);
			Uri gmmIntentUri = Uri.parse("google.navigation:q=" + address);
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			startActivity(mapIntent);
		}
	}

	private HashMap<Location, Marker> markersHashMap = new HashMap<Location, Marker>();

	@Override
	public void onMapReady(GoogleMap googleMap) {
	}

	@SuppressWarnings("deprecation")
	void addLocationPin() {
		try {
			loMapSection.setVisibility(View.VISIBLE);
			String markerTitle = whereAbout;
			// The coordinates are unboxed here; this is safe because the method is reached only
			// after configureMap has seen a non-null latitude.
			LatLng coordinate = new LatLng(refLatitude, refLongitude);
			new WPInfoWindowData();
			WPInfoWindow customInfoWindow = new WPInfoWindow(this);
			// The custom adapter is set before the marker is added, so the info window that opens
			// straight away uses it.
			map.setInfoWindowAdapter(customInfoWindow);

			marker = map.addMarker(new MarkerOptions().position(coordinate).title(markerTitle));
			marker.showInfoWindow();
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.selected_location_pin));
			// Centres the camera on the pin at zoom level 14.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 14.0f));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setLocationsInMap() {

		// The pin is added before the listeners so that the marker field is set when the map-click
		// listener first uses it.
		addLocationPin();

		renderMapFragment();
	}

}
