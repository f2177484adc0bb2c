/*
 * One row of the test results list. bind keeps the TestResult and fills the service name, amount,
 * provider and a date heading with the stored user name, hiding whichever values are missing; the
 * patient name and date views are always hidden. The overflow button opens a popup from
 * testresult_options: "report" opens the report screen with the bound result as JSON, and
 * "reOrder" opens the order date and time screen with the result's itemId. Both popup actions read
 * testResult, so bind must run before the menu is used.
 */
package com.bellevio.modules.testResults;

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
import com.bellevio.modules.orders.WPOrderTimeDateActivity_;
import com.bellevio.modules.tasks.data.TestResult;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.text.ParseException;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.view_list_item_type1)
public class WPTestResultsItemView extends RelativeLayout implements PopupMenu.OnMenuItemClickListener {
	
	@ViewById(R.id.tvText0)
	TextView tvItemHeading;    

	@ViewById
	LinearLayout loItemHeading;
	
	@ViewById(R.id.tvText3)
	TextView tvProviderName;


	@ViewById(R.id.tvText1)
	TextView tvServiceName;

	@ViewById(R.id.tvText2)
	TextView tvPatientName;
	
	@ViewById(R.id.imgBtnPopupMenu)
	ImageButton btnContextMenu;

	@ViewById(R.id.tvText4)
	TextView tvNetAmount;
	
	@ViewById(R.id.tvText6)
	TextView tvDate;
	
	Context mContext;

	/**
	 * Set by bind from the bound result; public so callers can read which result a row shows.
	 */
	public Long testResultId;
	public TestResult testResult;
	public String dueDate;
	public Long patientId;

	@Pref
	BelleVioPreferences_ preference;

	public WPTestResultsItemView(Context context) {
		super(context);
		mContext = context;
	}    

	private LinearListView llvDocuments;
	
	public void bind(TestResult testResultObj) throws ParseException {
		llvDocuments = (LinearListView) findViewById(R.id.llvDocuments);
        testResultId = testResultObj.id;
         testResult = testResultObj;
		tvPatientName.setVisibility(GONE);
		tvDate.setVisibility(GONE);

		if(testResultObj.serviceName != null && !testResultObj.serviceName.isEmpty()){
			tvServiceName.setText(testResultObj.serviceName);
		}else{
			// INVISIBLE keeps the view's space so the row's other texts stay in place, unlike the
			// provider name, which collapses with GONE.
			tvServiceName.setVisibility(View.INVISIBLE);
		}

		if(testResultObj.netPayment != null && !testResultObj.netPayment.isNaN()){
			tvNetAmount.setText("$" + testResultObj.netPayment);
		}else{
			tvNetAmount.setVisibility(View.INVISIBLE);
		}

		if(testResult.issueDate != null && !testResult.issueDate.isEmpty()){
			// The short form has no year, unlike the report screen's heading.
			String issueDate = DateUtils.getFormatConverted("MM/dd/yyyy","MMM dd", testResult.issueDate);
			tvItemHeading.setText(issueDate.toUpperCase() + " - " + preference.name().get().toUpperCase());
			loItemHeading.setVisibility(View.VISIBLE);
		}

		
		if(testResultObj.vendorName != null && !testResultObj.vendorName.isEmpty()){
			tvProviderName.setText(testResultObj.vendorName);
		}else{
			tvProviderName.setVisibility(View.GONE);
		}
	}

	@Click(R.id.imgBtnPopupMenu)
	public void optionMenuClicked(){
		showPopup();
	}

	private void showPopup() {
		PopupMenu popup = new PopupMenu(mContext, btnContextMenu);
		popup.setOnMenuItemClickListener(this);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.testresult_options, popup.getMenu());
		popup.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.report:
			getReport();
			break;
		case R.id.reOrder:
			placeReOrder();
			break;
		}
		// True is returned for any item, so the click counts as handled even when its id matches
		// neither case.
		return true;
	}
	
	void getReport(){
		Intent intent = new Intent(mContext, WPTestResultReportActivity_.class);
		String testResultObj = WPUtil.getJSONString(testResult);
		intent.putExtra("testResultObj", testResultObj);
		// Started through the context passed to the constructor, which is the adapter's context.
		mContext.startActivity(intent);
	}
	
	void placeReOrder(){
		
		Intent intent = new Intent(mContext, WPOrderTimeDateActivity_.class);
		intent.putExtra("originActivity", "TestResult");
		// Sends the result's itemId, not its own id, under "id", with "TestResult" marking where
		// the order started.
		intent.putExtra("id", testResult.itemId);
		mContext.startActivity(intent);
	}
}
