/*
 * Shows one service row with vendor, units, nearest location, distance and a price estimate, and
 * turns taps into screens for service details, ordering or appointment requests. bind stores the
 * service and filter, then renderView fills the fields and, outside map mode, posts a coverage
 * request whose reply readCoverage turns into the shown price. selectedLocation, set during
 * rendering, is what placeOrder and requestAppointment pass on. The annotated view fields are only
 * filled once the layout is inflated, so bind must come after that.
 */
package com.bellevio.modules.services;

import android.content.Context;
import android.content.Intent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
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
import com.bellevio.model.Coverage;
import com.bellevio.model.SearchFilterContext;
import com.bellevio.modules.appointments.WPRequestAppointmentActivity_;
import com.bellevio.modules.orders.WPOrderTimeDateActivity_;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.Service;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;

@EViewGroup(R.layout.view_list_item_type1)
public class WPServiceItemView extends LinearLayout implements
		PopupMenu.OnMenuItemClickListener {

	@Pref
	BelleVioPreferences_ preferences_;
	@ViewById
	LinearLayout loItemHeading;

	@ViewById(R.id.tvText5)
	TextView tvEstimateLabel;

	@ViewById
	LinearLayout loViewWrapper;

	@ViewById(R.id.tvText7)
	TextView tvPhone;

	@ViewById(R.id.tvText2)
	TextView tvUnits;

	@ViewById
	RelativeLayout rloLeftSection;

	@ViewById(R.id.tvText6)
	TextView tvDistance;

	@ViewById(R.id.tvText0)
	TextView tvItemHeading;

	@ViewById(R.id.tvText9)
	TextView tvLocationCount;

	@ViewById(R.id.tvText4)
	TextView tvPrice;

	@ViewById(R.id.tvText3)
	TextView tvLocation;
	Context mContext;

	@ViewById(R.id.imgBtnPopupMenu)
	ImageButton btnContextMenu;

	@ViewById(R.id.tvText1)
	TextView tvProvider;

	private String mobilePhone = "";
	/**
	 * Compared case-insensitively with "LocationsMap" in renderView and serviceItemClicked; that
	 * value hides the price and location count, narrows the left section and marks the details
	 * screen's origin as the map.
	 */
	public String source = "Service Search";
	private SearchFilterContext filterContext = new SearchFilterContext();
	/**
	 * First vendor location from the last render, or null when the service has none; cleared on
	 * every render so a reused row never keeps a previous service's location.
	 */
	private Location selectedLocation;

	/**
	 * Replaced by each bind; the coverage callbacks compare against it to drop replies meant for
	 * an earlier service.
	 */
	Service service;

	public WPServiceItemView(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * Called again whenever the adapter reuses this row for another position, so renderView has to
	 * reset the previous service's state, such as selectedLocation and the optional labels.
	 */
	public void bind(Service service, SearchFilterContext filterContext) {
		this.service = service;
		this.filterContext = filterContext;
		renderView();
	}

	private void renderView() {
		this.tvProvider.setText(service.vendorName);

		// Units show only above one: wpUnits 3 gives "3 units", while 1 or null hides the label.
		if (service.wpUnits != null && service.wpUnits > 1) {
			this.tvUnits.setText(service.wpUnits + " units");
			this.tvUnits.setVisibility(View.VISIBLE);
		} else {
			this.tvUnits.setVisibility(View.GONE);
		}

		this.tvPhone.setVisibility(View.GONE);
		this.tvDistance.setVisibility(View.GONE);
		this.selectedLocation = null;

		if (CollectionUtils.isNotEmpty(service.vendorLocations)) {
			// The first location is treated as the nearest; its distance is written back onto the
			// service object itself, so the heading below and the details screen use it.
			Location nearestLocation = service.vendorLocations.get(0);
			service.distance = nearestLocation.distance;
			this.selectedLocation = nearestLocation;

			this.tvLocation.setText(WPUtil.getLocationString(nearestLocation,
					false));
			WPUtil.setTextAppearance(this.tvLocation, R.style.wpHint2);

			// In map mode the count is hidden; elsewhere it appears only for two or more
			// locations, for example three gives "3 locations" in the link color.
			if (source.equalsIgnoreCase("LocationsMap")) {
				this.tvLocationCount.setVisibility(View.GONE);
			} else {
				if (service.vendorLocations.size() > 1) {
					this.tvLocationCount.setVisibility(View.VISIBLE);
					this.tvLocationCount.setText(service.vendorLocations
							.size()
							+ (service.vendorLocations.size() > 1 ? " locations"
									: " location"));
					this.tvLocationCount.setTextColor(getResources().getColor(
							R.color.linkColor));
				} else {
					this.tvLocationCount.setVisibility(View.GONE);
				}
			}
			this.tvLocation.setVisibility(View.VISIBLE);
		} else {
			this.tvLocation.setVisibility(View.GONE);
			this.tvLocationCount.setVisibility(View.GONE);
		}

		// With no locations the service's own distance is used; 2.5 shows as "2.5 MILES", while
		// null hides the whole heading.
		if (service.distance != null) {
			this.tvItemHeading.setText(service.distance + " MILES");
			this.loItemHeading.setVisibility(View.VISIBLE);
		} else {
			this.loItemHeading.setVisibility(View.GONE);
		}

		if (source.equalsIgnoreCase("LocationsMap")) {
			// Width 0 with weight 0.8 makes the left section take a share of the row's free width
			// instead of its natural size.
			LayoutParams layoutParams1 = new LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 0.8f);
			this.rloLeftSection.setLayoutParams(layoutParams1);

			LinearLayout.LayoutParams lpm = (LinearLayout.LayoutParams) this.loViewWrapper
					.getLayoutParams();
			this.loViewWrapper.setPadding(5, 5, 5, 5);
			this.loViewWrapper.setLayoutParams(lpm);
			this.loViewWrapper.setBackground(mContext
					.getDrawable(R.drawable.wp_box_shadow));

			this.tvPrice.setVisibility(View.GONE);
			this.tvEstimateLabel.setVisibility(View.GONE);
		} else {
			// The placeholder stays until readCoverage replaces it, and the coverage request is
			// started only after every other field is set.
			this.tvPrice.setText("computing...");
			this.tvEstimateLabel.setVisibility(View.VISIBLE);
			this.tvEstimateLabel.setText("Estimate");
			WPUtil.setTextAppearance(this.tvEstimateLabel, R.style.wpHint1);
			this.getCoverage();
		}
	}

	@Click(R.id.loViewWrapper)
	public void serviceItemClicked() {
		Intent i = new Intent(mContext, WPServiceDetailsActivity_.class);
		i.putExtra("id", service.id);
		if (service.distance != null) {
			i.putExtra("distance", service.distance);
		}
		if (filterContext != null)
			i.putExtra("searchFilterContextJSON",
					new Gson().toJson(filterContext));

		if (service.vendorLocations != null
				&& !service.vendorLocations.isEmpty()
				&& CollectionUtils.isNotEmpty(service.wpLocationIds)) {
			// let's pick one location
			Long serviceLocationId = service.wpLocationIds.iterator().next();
			Location location = WPUtil.getLocation(service.vendorLocations,
					serviceLocationId);
			if (location != null) {
				i.putExtra("location",
						WPUtil.getLocationString(location, false));
				i.putExtra("locationId", location.id);
			}
		}

		if (this.source.equalsIgnoreCase("LocationsMap")) {
			i.putExtra("originActivity", "LocationsMap");
		} else {
			i.putExtra("originActivity", "Service Search");
		}
		// Starting an activity from a context that is not an activity requires this flag, and the
		// view only holds the context it was built with.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}

	/**
	 * Passes the service's name, cost, vendor, type, duration and ids to the order date and time
	 * screen, plus the location chosen during rendering when there is one.
	 */
	void placeOrder() {
		Intent i = new Intent(mContext, WPOrderTimeDateActivity_.class);
		i.putExtra("serviceName", service.wpName);
		i.putExtra("serviceCost", service.wpFixedCost);
		i.putExtra("vendorName", service.vendorName);
		i.putExtra("serviceType", service.wpProjectName);
		i.putExtra("duration", service.wpDuration);
		i.putExtra("vendorId", service.wpVendorId);
		i.putExtra("specialistId", service.wpVendorUserId);
		i.putExtra("id", service.id);

		i.putExtra("originActivity", "serviceSearch");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (this.selectedLocation != null) {
			i.putExtra("location",
					WPUtil.getLocationString(this.selectedLocation, false));
			i.putExtra("locationId", this.selectedLocation.id);
		}
		mContext.startActivity(i);
	}

	@Click(R.id.imgBtnPopupMenu)
	public void optionMenuClicked() {
		showPopup();
	}

	private void showPopup() {
		// The menu is anchored to the option button; the appointment and order entries are removed
		// when the service's flags say it is not open to them.
		PopupMenu popup = new PopupMenu(mContext, btnContextMenu);
		popup.setOnMenuItemClickListener(this);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.service_options, popup.getMenu());
		if (!service.wpOpenToAppointment) {
			popup.getMenu().removeItem(R.id.requestAppointment);
		}

		if (!service.wpOpenToOrder) {
			popup.getMenu().removeItem(R.id.placeOrder);
		}
		popup.show();
	}

	@Click(R.id.rloRightSection)
	public void optionMenuWrapperClicked() {
		showPopup();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.requestAppointment:
			requestAppointment();
			break;
		case R.id.call:
			call();
			break;
		case R.id.placeOrder:
			placeOrder();
			break;
		default:
			break;
		}
		// Returns true for every item, including unknown ones, so the click always counts as
		// handled.
		return true;
	}

	private void requestAppointment() {
		Intent i = new Intent(mContext, WPRequestAppointmentActivity_.class);
		i.putExtra("specialistId", this.service.wpVendorUserId);
		i.putExtra("vendorId", this.service.wpVendorId);
		i.putExtra("serviceId", this.service.id);
		// Sends the ids separately and the whole service as JSON; the location id uses the key
		// selectedLocationId here, unlike locationId in placeOrder.
		String serviceJSON = WPUtil.getJSONString(service);
		i.putExtra("serviceJSON", serviceJSON);

		if (filterContext != null)
			i.putExtra("searchFilterContextJSON",
					new Gson().toJson(filterContext));

		if (this.selectedLocation != null) {
			i.putExtra("location",
					WPUtil.getLocationString(this.selectedLocation, false));
			i.putExtra("selectedLocationId", this.selectedLocation.id);
		}

		i.putExtra("originActivity", "ServiceSearch");
		mContext.startActivity(i);
	}

	private void call() {
		WPUtil.openDialer(mContext, mobilePhone);
	}

	void getCoverage() {
		
		String URL = "https://backend.example//resources/serviceCoverages/fetchMAA";
		// Captures the bound service so a reply arriving after the row was rebound to another
		// service is ignored instead of overwriting that service's price.
		final Service requestedService = service;
		try {

			StringRequest myReq = new StringRequest(Request.Method.POST, URL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (requestedService != service) {
								return;
							}
							readCoverage(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("ERROR");
							if (requestedService != service) {
								return;
							}
							readCoverage(null);
						}

					}) {
				// Sent as a form POST; the auth token is read from preferences each time the queue
				// asks for headers.
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type",
							"application/x-www-form-urlencoded");
					headers.put("auth-token", preferences_.authToken().get());
					return headers;
				}

				// Built when the queue sends the request, reading member and organization ids from
				// preferences and provider, code and units from the bound service.
				@Override
				protected Map<String, String> getParams() {

					Map<String, String> params = new HashMap<String, String>();
					params.put("memberId", preferences_.userId().get());
					params.put("providerId", String.valueOf(service.wpVendorId));
					params.put("serviceCode", service.wpCode);
					params.put("organizationId", preferences_.organizationId().get());
					params.put("termType", "Purchase");
					params.put("units", String.valueOf(service.wpUnits));
					params.put("operation", "COMPUTE");

					return params;
				}
			};
			
			VolleyHelper.init(this.mContext);
			VolleyHelper.getRequestQueue().add(myReq);
			

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The price falls back to the fixed cost whenever the reply is null (request failed), empty,
	 * unparsable, or carries an error description; only a reply without an error shows the insured
	 * amount. Example: fixed cost 40 and a reply with no error and Insured 12.5 shows the currency
	 * symbol followed by 12.5 rounded to two decimals.
	 */
	protected void readCoverage(String myResp) {
		this.tvPrice.setVisibility(View.VISIBLE);
		Double memberPayment = service.wpFixedCost;
		try {
			if (myResp != null) {
				if (!myResp.isEmpty()) {
					Coverage coverage = (new Gson()).fromJson(myResp,
							new TypeToken<Coverage>() {
							}.getType());

					// on a coverage error the fixed service cost is shown
					if (coverage.errorDescription == null
							|| coverage.errorDescription.isEmpty()) {
						memberPayment = coverage.patientAmountBreakupStructure.Insured;
					}
				}
			}
		} catch (Exception e) {

		}
		this.tvPrice.setText(WPUtil.getCurrencySymbol(mContext)
				+ WPUtil.roundTo2DecimalStringValue(memberPayment));
	}

}
