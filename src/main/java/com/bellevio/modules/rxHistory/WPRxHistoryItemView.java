/*
 * Renders one prescription row and opens its details screen. The row is built through
 * WPRxHistoryItemView_, which inflates the layout and assigns the view fields before the adapter
 * calls bind. bind fills the heading from the issue date and stored patient name, the drug name,
 * the net amount with a currency symbol and the frequency, and hides views for missing values. It
 * also keeps the item so the popup menu's report entry can pass its fields to
 * WPItemDetailsActivity_.
 */
package com.bellevio.modules.rxHistory;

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
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.orders.WPItemDetailsActivity_;
import com.bellevio.modules.tasks.data.ItemDetails;
import com.bellevio.modules.tasks.data.PrescriptionInfo;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.text.ParseException;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.view_list_item_type1)
public class WPRxHistoryItemView extends RelativeLayout implements
		PopupMenu.OnMenuItemClickListener {
	Context mContext;
	public Long rxHistoryId;
	public Long patientId;
	public String dueDate;
	private String issuedOnDate;
	/**
	 * Set by bind; getReport reads its fields for the extras.
	 */
	public ItemDetails rxHistory;
	PrescriptionInfo prescriptionInfo;
	@Pref
	BelleVioPreferences_ preference;
	@ViewById
	LinearLayout loItemHeading;
	@ViewById(R.id.tvText0)
	TextView tvItemHeading;
	@ViewById(R.id.tvText1)
	TextView tvDrugName;
	@ViewById(R.id.tvText2)
	TextView tvPatientName;
	@ViewById(R.id.tvText3)
	TextView tvFrequency;
	@ViewById(R.id.tvText4)
	TextView tvAmount;
	@ViewById(R.id.imgBtnPopupMenu)
	ImageButton btnContextMenu;
	private String patientName;
	private LinearListView llvDocuments;
	@ViewById(R.id.tvText6)
	TextView tvDummy;

	public void bind(ItemDetails rxHistoryObj) throws ParseException {

		llvDocuments = (LinearListView) findViewById(R.id.llvDocuments);
		rxHistoryId = rxHistoryObj.id;
		rxHistory = rxHistoryObj;
		// Both are always hidden; the patient name appears in the heading instead.
		tvDummy.setVisibility(View.GONE);
		tvPatientName.setVisibility(View.GONE);

		if (rxHistoryObj.name != null && !(rxHistoryObj.name.isEmpty())) {
			tvDrugName.setText(rxHistoryObj.name);

		} else {
			tvDrugName.setVisibility(View.GONE);
		}

		// The heading section is shown only when validityStartDate is non-empty, although its text
		// comes from issueDate.
		if (rxHistoryObj.validityStartDate != null
				&& !(rxHistoryObj.validityStartDate.isEmpty())) {
			// If no name is stored, patientName keeps its earlier value, which is null on a new
			// view.
			if (preference.name().exists()) {
				patientName = preference.name().get();
			}
			// Converts issueDate using the patterns MM/dd/yyyy and MMM dd; a ParseException leaves
			// bind through its throws clause and is caught by the adapter.
			issuedOnDate = DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd", rxHistoryObj.issueDate);
			// Heading is the issue date, followed by the patient name when one is stored
			String heading = issuedOnDate.toUpperCase();
			// The heading is the uppercased date, with " - " and the uppercased patient name added
			// when a name is known.
			if (patientName != null) {
				heading += " - " + patientName.toUpperCase();
			}
			tvItemHeading.setText(heading);
			loItemHeading.setVisibility(View.VISIBLE);
		}

		// The amount is shown only when strictly positive; zero or negative hides it.
		if (rxHistoryObj.netAmount > 0.0) {
			WPUtil.displayTextView(null, tvAmount, rxHistoryObj.netAmount,
					WPUtil.getCurrencySymbol(mContext));
		} else {
			tvAmount.setVisibility(View.GONE);
		}

		prescriptionInfo = rxHistoryObj.prescriptionInfo;
		// With no prescriptionInfo, tvFrequency keeps its layout visibility.
		if (prescriptionInfo != null) {
			// Any exception while filling the frequency is printed, and the rest of the row stays
			// bound.
			try {
				if (prescriptionInfo.frequency != null
						&& !(prescriptionInfo.frequency.isEmpty())) {
					tvFrequency.setText(prescriptionInfo.frequency);
				} else {
					tvFrequency.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public WPRxHistoryItemView(Context context) {
		super(context);
		// Holds the context passed to build, which is the activity the adapter received; PopupMenu
		// and startActivity use it.
		mContext = context;
	}

	@Click(R.id.imgBtnPopupMenu)
	public void optionMenuClicked() {
		showPopup();
	}

	/**
	 * Wired only if a view with this id exists inside the row's own layout, since onViewChanged
	 * looks it up there.
	 */
	@ItemClick(R.id.lv_rxHisotryItems)
	public void listItemClicked() {
		getReport();
	}

	private void showPopup() {
		PopupMenu popup = new PopupMenu(mContext, btnContextMenu);
		popup.setOnMenuItemClickListener(this);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.rxhistory_options, popup.getMenu());
		// The second menu entry is disabled on every show, so the menu resource must have at least
		// two items.
		popup.getMenu().getItem(1).setEnabled(false);
		popup.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Only rxReport acts; every item returns true, marking the click as handled.
		switch (item.getItemId()) {

		case R.id.rxReport:
			getReport();
			break;
		default:
			break;
		}
		return true;
	}

	private void getReport() {
		// Same extra keys as listItemClicked in WPRxHistoryActivity.
		Intent intent = new Intent(mContext, WPItemDetailsActivity_.class);
		intent.putExtra("id", rxHistory.id);
		intent.putExtra("name", rxHistory.name);
		intent.putExtra("issueDate", rxHistory.issueDate);
		intent.putExtra("validityEnddate", rxHistory.validityEndDate);
		intent.putExtra("molecule", rxHistory.molecule);
		intent.putExtra("quantity", rxHistory.quantityDispensed);
		intent.putExtra("netAmount", rxHistory.netAmount);
		intent.putExtra("status", rxHistory.status);
		intent.putExtra("refillAllowed", rxHistory.refillsAllowed);
		mContext.startActivity(intent);
	}
}
