/*
 * A list row that shows one specialist and offers actions on that specialist. bind stores the
 * user, then fills the name, provider, specialities, a distance heading and a location count,
 * hiding the parts that have no data. Tapping the menu button or the right section opens a popup
 * menu. Its items start the appointment request screen, dial the specialist's mobile phone, or
 * open the detail screen. Those actions read specialist, specialities, reasonId and reasonName, so
 * bind must have run with a non-null user before the menu is used.
 */
package com.bellevio.modules.specialists;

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

import com.bellevio.R;
import com.bellevio.modules.appointments.WPRequestAppointmentActivity_;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@EViewGroup(R.layout.view_list_item_type1)
public class WPSpecialistItemView extends LinearLayout
		implements PopupMenu.OnMenuItemClickListener {
	/**
	 * Context passed to the constructor; the popup, the dialer and both activity launches use it.
	 */
	Context mContext;
	@ViewById
	LinearLayout loItemHeading;
	@ViewById(R.id.tvText9)
	TextView tvLocation;
	@ViewById(R.id.tvText8)
	TextView tvLocationCount;
	@ViewById(R.id.tvText1)
	TextView tvName;
	@ViewById(R.id.tvText2)
	TextView tvSpeciality;
	@ViewById(R.id.tvText3)
	TextView tvProvider;
	@ViewById(R.id.tvText4)
	TextView tvFee;
	@ViewById(R.id.tvText5)
	TextView tvEstimateLabel;
	@ViewById(R.id.tvText6)
	TextView tvDistance;
	@ViewById(R.id.tvText0)
	TextView tvItemHeading;
	@ViewById(R.id.imgBtnPopupMenu)
	ImageButton btnContextMenu;
	@ViewById
	RelativeLayout rloLeftSection;
	/**
	 * User shown in this row. bind sets it even to null, and the three menu actions dereference
	 * it.
	 */
	User specialist;
	private String imageId;
	/**
	 * Speciality text built by setSpeciality and forwarded as the "speciality" extra; it stays
	 * null until bind runs with a non-null user.
	 */
	String specialities;
	private Location selectedLocation;
	/**
	 * Public reason fields that the detail and appointment launches forward only when reasonName
	 * is non-empty.
	 */
	public long reasonId;
	public String reasonName;

	public WPSpecialistItemView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * The menu is always anchored to btnContextMenu, even when the tap came from the right
	 * section, and this view receives the item clicks.
	 */
	private void showPopup(){
		PopupMenu popup = new PopupMenu(mContext, btnContextMenu);
		popup.setOnMenuItemClickListener(this);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.request_appointment, popup.getMenu());
		popup.show();
	}
	@Click(R.id.imgBtnPopupMenu)
	public void optionMenuClicked() {
		showPopup();
	}

	@Click(R.id.rloRightSection)
	public void optionMenuWrapperClicked() {
		showPopup();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Any item id other than requestAppointment and call falls through to the detail screen;
		// returning true marks the click as handled.
		switch(item.getItemId()) {
			case R.id.requestAppointment:
				requestAppointment();
				break;
			case R.id.call:
				callSpecialist();
				break;
			default:
				viewDetails();
				break;
		}
		return true;
	}

	private void callSpecialist() {
		WPUtil.openDialer(mContext, specialist.mobilePhone);
	}

	/**
	 * Opens the detail screen with the id as a String. The location extras come from
	 * WPUtil.getLocation with a null second argument and are added only when it finds a location.
	 */
	private void viewDetails() {
		Intent intent = new Intent(mContext, WPSpecialistDetailActivity_.class);
		intent.putExtra("id", String.valueOf(specialist.id));
		intent.putExtra("name", specialist.name);
		if (reasonName != null && ! reasonName.isEmpty()) {
			intent.putExtra("reasonId", reasonId);
			intent.putExtra("reasonName", reasonName);
		}
		if (specialist.specialistLocations != null && ! specialist.specialistLocations.isEmpty()) {
			Location location = WPUtil.getLocation(specialist.specialistLocations, null);
			if (location != null) {
				intent.putExtra("location", WPUtil.getLocationString(location, false));
				intent.putExtra("locationId", location.id);
			}
		}
		mContext.startActivity(intent);
	}

	/**
	 * Hides the distance, location count, provider, fee and estimate views first, then shows only the ones that
	 * have data. A null user still replaces specialist but leaves the views untouched. Any
	 * exception is printed, and the row may be left partly filled.
	 */
	public void bind(User user) {
		specialist = user;
		try {
			if (user != null) {
				tvDistance.setVisibility(View.GONE);
				tvLocationCount.setVisibility(View.GONE);
				tvProvider.setVisibility(View.GONE);
				tvFee.setVisibility(View.GONE);
				tvEstimateLabel.setVisibility(View.GONE);
				// The first location's distance overwrites user.distance, so the heading below
				// reflects that location; with no locations, the user's own distance is kept.
				if (CollectionUtils.isNotEmpty(user.specialistLocations)) {
                    Location location = user.specialistLocations.get(0);
                    user.distance = location.distance;
					// The count appears only for two or more locations; for example, three
					// locations show "3 locations" in the accent colour.
					if (user.specialistLocations.size() > 1) {
						tvLocationCount.setVisibility(View.VISIBLE);
						tvLocationCount.setText(user.specialistLocations.size() + (user.specialistLocations.size() > 1 ? " locations": " location"));
						tvLocationCount.setTextColor(getResources().getColor(R.color.accentA700));
					}
				}
				// The heading reads like "4.2 MILES". With no distance, the heading is hidden.
				if (user.distance != null) {
					tvItemHeading.setText(user.distance + " MILES");
					loItemHeading.setVisibility(View.VISIBLE);
				} else {
					loItemHeading.setVisibility(View.GONE);
				}

				// An empty or null name leaves tvName with whatever text it already had.
				if (user.name != null && ! user.name.isEmpty()) {
					tvName.setText(user.name);
				}
				if (StringUtils.isNoneBlank(user.vendorName)) {
					tvProvider.setVisibility(View.VISIBLE);
					tvProvider.setText(user.vendorName);
					WPUtil.setTextAppearance(tvProvider, R.style.wpHint2);
				}
				// specialist is the same object as user here, assigned at the top of bind.
				setSpeciality(specialist);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the speciality text when readSpecialities returns a non-empty string and hides it
	 * otherwise; on an exception the view keeps its previous text and visibility.
	 */
	private void setSpeciality(User teamMember) {
		try {
			specialities = WPUtil.readSpecialities(mContext, teamMember.specialization);
			if (specialities != null && ! specialities.isEmpty()) {
				tvSpeciality.setText(specialities);
				tvSpeciality.setVisibility(VISIBLE);
			} else {
				tvSpeciality.setVisibility(GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Sends the whole user as JSON along with its id (under both "specialistId" and "id"), the
	 * vendor id, the speciality text and an origin tag.
	 */
	private void requestAppointment() {
		Intent intent = new Intent(mContext, WPRequestAppointmentActivity_.class);
		intent.putExtra("specialistId", specialist.id);
		String specialistJSON = WPUtil.getJSONString(specialist);
		intent.putExtra("specialistJSON", specialistJSON);

		intent.putExtra("name", specialist.name);
		intent.putExtra("vendorId", specialist.vendorId);

		intent.putExtra("speciality", specialities);
		if (reasonName != null && ! reasonName.isEmpty()) {
			intent.putExtra("reasonId", reasonId);
			intent.putExtra("reasonName", reasonName);
		}
		// Only the first location is used. The id is null when there are no locations, and a null,
		// zero or negative id adds no selectedLocationId extra.
		Long selectedLocationId = CollectionUtils.isNotEmpty(specialist.specialistLocations)
				? specialist.specialistLocations.get(0).id : null;
		if (selectedLocationId != null && selectedLocationId > 0) {
			intent.putExtra("selectedLocationId", selectedLocationId);
		}
		intent.putExtra("id", specialist.id);
		intent.putExtra("originActivity", "SpecialistSearch");
		mContext.startActivity(intent);
	}
}
