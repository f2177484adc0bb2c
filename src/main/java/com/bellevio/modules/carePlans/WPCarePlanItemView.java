/*
 * Shows one care plan as a list row and opens related screens from a popup menu. bind copies the
 * CarePlan into the row, hides labels whose values are empty, and keeps the object for later.
 * Tapping the right section or the menu button shows the same options menu, and each choice starts
 * an activity with the care plan's id and its JSON form as extras.
 */
package com.bellevio.modules.carePlans;

import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.appointments.WPAppointmentsActivity_;
import com.bellevio.modules.careTeam.WPCareTeamActivity_;
import com.bellevio.modules.tasks.data.CarePlan;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.view_list_item_type1)
public class WPCarePlanItemView extends RelativeLayout implements
		PopupMenu.OnMenuItemClickListener {

	@ViewById(R.id.tvText1)
	TextView tvCarePlanName;

	@ViewById(R.id.tvText2)
	TextView tvPatientName;


	@ViewById(R.id.tvText0)
	TextView tvItemHeading;

	@ViewById(R.id.tvText3)
	TextView tvProviderName;

	@ViewById(R.id.tvText6)
	TextView tvDueDate;

	@ViewById(R.id.tvText4)
	TextView tvStatus;

	@ViewById(R.id.imgBtnPopupMenu)
	ImageButton btnContextMenu;

	@ViewById
	LinearLayout loItemHeading;

	/**
	 * patientId is read from the stored user id, not from the care plan.
	 */
	public Long carePlanId,patientId;
	public String dueDate;
	private String endDate;
	Context mContext;

	@Pref
	BelleVioPreferences_ preference;

	/**
	 * Starts as an empty CarePlan, so a menu action has an object to serialise even before bind.
	 */
	CarePlan carePlan = new CarePlan();

	public WPCarePlanItemView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Patient name and due date are always hidden, and the other labels are hidden only when their
	 * value is null or empty. The heading row is made visible only when an end date exists.
	 */
	public void bind(CarePlan carePlanObj) {

		carePlan = carePlanObj;

		carePlanId = carePlanObj.id;
		patientId = Long.valueOf(preference.userId().get());

		//SubHeader row not available for these care plans
		tvPatientName.setVisibility(View.GONE);
		tvDueDate.setVisibility(View.GONE);

		//Care Plan Name
		if (carePlanObj.name != null && !carePlanObj.name.isEmpty()) {
			tvCarePlanName.setText(carePlanObj.name);
		} else {
			tvCarePlanName.setVisibility(View.GONE);
		}

		//Item Heading
		if (carePlanObj.endDate != null && !carePlanObj.endDate.isEmpty()) {
			// The end date is reformatted from MM/dd/yyyy to month and day and then upper-cased;
			// with a member name the heading reads "<date> - <NAME>".
			endDate = DateUtils.getFormatConverted("MM/dd/yyyy","MMM dd",carePlanObj.endDate);
			String heading = endDate.toUpperCase();
			if (carePlanObj.memberName != null && !carePlanObj.memberName.isEmpty()) {
				heading = heading + " - " + carePlanObj.memberName.toUpperCase();
			}
			tvItemHeading.setText(heading);
			loItemHeading.setVisibility(VISIBLE);
		} 

		//Provider name
		if(carePlanObj.providerName != null && !carePlanObj.providerName.isEmpty()) {
			tvProviderName.setText(carePlanObj.providerName);
		} else {
			tvProviderName.setVisibility(View.GONE);
		}

		if(carePlanObj.status != null && !carePlanObj.status.isEmpty()) {
			tvStatus.setText(carePlanObj.status);
			// A status that is present also gets the wpBody2 text style.
			tvStatus.setTextAppearance(mContext,R.style.wpBody2);
		} else {
			tvStatus.setVisibility(View.GONE);
		}
	}

	@Click(R.id.rloRightSection)
	public void rightSectionClicked() {
		showPopup();
	}

	private void showPopup() {
		// The wrapper applies the PopupMenu style to the menu, which is anchored on the menu
		// button and filled from careplan_options.
		final Context wrapper = new ContextThemeWrapper(getContext(),
				R.style.PopupMenu);

		PopupMenu popup = new PopupMenu(wrapper, btnContextMenu);
		popup.setOnMenuItemClickListener(this);

		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.careplan_options, popup.getMenu());

		popup.show();
	}

	@Click(R.id.imgBtnPopupMenu)
	public void optionButtonClicked() {
		showPopup();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.journey:
			openJourney();
			break;
		case R.id.goals:
			openGoals();
			break;
		case R.id.careteam:
			openCareTeam();
			break;
		case R.id.appointments:
			openAppointments();
			break;
		default:
			break;
		}
		// Returns true even for unknown items, so every click is reported as handled.
		return true;
	}

	public void openGoals(){
		Intent goalsIntent = new Intent(mContext, WPCarePlanGoalsActivity_.class);
		// The goals and journey screens get the id under "id", while appointments and care team
		// get it under "carePlanId" along with an origin marker.
		goalsIntent.putExtra("id", carePlan.id);
		// FLAG_ACTIVITY_NEW_TASK lets mContext start the activity even when it is not an Activity
		// context.
		goalsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String jsonStr = WPUtil.getJSONString(carePlan);
		goalsIntent.putExtra("carePlanJsonStr", jsonStr);
		mContext.startActivity(goalsIntent);
	}

	public void openJourney(){
		Intent journeyIntent = new Intent(mContext, WPCarePlanJourneyActivity_.class);
		journeyIntent.putExtra("id", carePlan.id);
		String jsonStr = WPUtil.getJSONString(carePlan);
		journeyIntent.putExtra("carePlanJsonStr", jsonStr);
		journeyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(journeyIntent);
	}

	public void openAppointments(){
		Intent appointmentsIntent = new Intent(mContext, WPAppointmentsActivity_.class);
		appointmentsIntent.putExtra("carePlanId", carePlan.id);
		appointmentsIntent.putExtra("originActivity", "Careplans");
		String jsonStr = WPUtil.getJSONString(carePlan);
		appointmentsIntent.putExtra("carePlanJsonStr", jsonStr);
		appointmentsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(appointmentsIntent);
	}

	public void openCareTeam(){
		Intent careTeamIntent = new Intent(mContext, WPCareTeamActivity_.class);
		careTeamIntent.putExtra("carePlanId", carePlan.id);
		careTeamIntent.putExtra("originActivity", "Careplans");
		String jsonStr = WPUtil.getJSONString(carePlan);
		careTeamIntent.putExtra("carePlanJsonStr", jsonStr);
		// setFlags replaces any existing flags, but on this new intent it has the same result as
		// addFlags in the other methods.
		careTeamIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(careTeamIntent);
	}
}
