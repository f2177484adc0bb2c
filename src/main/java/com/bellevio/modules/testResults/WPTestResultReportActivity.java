/*
 * Shows the full report for one test result, which arrives as a JSON string under the
 * "testResultObj" extra. renderPage decodes it, hides the picture wrapper and fills the service,
 * amount, vendor, date and details views, hiding those whose values are missing; it then attaches
 * the biomarker row click. Before they reach WPBiomarkerAdapter, biomarkers get risk thresholds
 * copied from the bundled biomarkers.json asset, matched by name. Tapping a biomarker opens its
 * progress detail view. A documents link, shown only when documents exist, opens a document
 * listing.
 */
package com.bellevio.modules.testResults;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPBaseActivity;
import com.bellevio.WPDocumentListingActivity_;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.progress.WPProgressActivity_;
import com.bellevio.modules.tasks.WPBiomarkerAdapter;
import com.bellevio.modules.tasks.data.Document;
import com.bellevio.modules.tasks.data.TestResult;
import com.bellevio.shared.Biomarker;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_testresultreport)
public class WPTestResultReportActivity extends WPBaseActivity {

	@ViewById(R.id.llvBiomarkersReport)
	LinearListView listViewBiomarkerReportItems;

	@ViewById
	RelativeLayout rloPictureWrapper;

	@ViewById
	TextView tv_pageHeader;

	@ViewById
	LinearLayout loDocsLinkWrapper, loItemHeading, loBiomarkerWrapper, loReportDetailsWrapper;

	@ViewById
	TextView tvResultServiceName, tvDateHeading, tvReportDetails, tvResultAmount, tvResultVendorName;

	@Pref
	BelleVioPreferences_ preference;

	WPBiomarkerAdapter wpBiomarkerAdapter;

	/**
	 * Replaced by testResult.biomarkersList in displayReportDetails; the click listener indexes
	 * this field by row position, which lines up because the adapter is built on this same list
	 * object.
	 */
	List<Biomarker> biomarkers = new ArrayList<>();
	List<Document> documents = new ArrayList<>();
	private List<Biomarker> biomarkerMetaCollection = new ArrayList<>();
	TestResult testResults = new TestResult();
	/**
	 * Filled from the stored user id on each biomarker click and left as it was when that id is
	 * null or empty.
	 */
	Long patientId;
	
	@AfterViews
	void renderPage() {
		Bundle bundle = getIntent().getExtras();

		// Without the "testResultObj" extra nothing is rendered and the picture wrapper stays
		// visible, but the click listener below is still attached.
		if(bundle != null){
			if(bundle.containsKey("testResultObj")){
				testResults = (TestResult) WPUtil.getObjectFromJSONString(new TypeToken<TestResult>(){}, bundle.getString("testResultObj"));
				rloPictureWrapper.setVisibility(View.GONE);
				displayReportDetails(testResults);
			}
		}

		bindControls();
	}

	private void bindControls() {
		LinearListView.OnItemClickListener mListener = new LinearListView.OnItemClickListener() {
			@Override
			public void onItemClick(LinearListView parent, View view, int position, long id) {
				// The field is read at click time, so it sees the list set by displayReportDetails
				// rather than the initial empty one.
				Biomarker currentMarker = biomarkers.get(position); 
				String biomarkerName = currentMarker.name; 

				Intent intent = new Intent(getApplicationContext(), WPProgressActivity_.class);
				intent.putExtra("selectedBiomarkerName", biomarkerName.trim());
				intent.putExtra("viewType", "DetailView");

				// Long.valueOf throws NumberFormatException if the stored user id is not numeric.
				String patientIdStr = protocolPreferences.userId().get();
				if(patientIdStr != null && !patientIdStr.isEmpty()){
					patientId = Long.valueOf(patientIdStr);
				}
				intent.putExtra("patientId", patientId);

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}


		};
		listViewBiomarkerReportItems.setOnItemClickListener(mListener);
	}

	private void displayReportDetails(TestResult testResult){
		biomarkers = testResult.biomarkersList;
		documents = testResult.documentsList;

		// Each optional field follows the same rule: a non-empty value is shown, otherwise the
		// view is set to GONE so it takes no space.
		if(testResult.serviceName != null && !testResult.serviceName.isEmpty()){
			tvResultServiceName.setText(testResult.serviceName);
			tv_pageHeader.setText(testResult.serviceName);
		}else{
			tvResultServiceName.setVisibility(View.GONE);
		}

		// The number is concatenated as is, so 25.5 shows as "$25.5" and 30.0 as "$30.0", with no
		// fixed two decimals.
		if(testResult.netPayment != null && !testResult.netPayment.isNaN()){
			tvResultAmount.setText("$" + testResult.netPayment);
		}else{
			tvResultAmount.setVisibility(View.GONE);
		}

		if(testResult.vendorName != null && !testResult.vendorName.isEmpty()){
			tvResultVendorName.setText(testResult.vendorName);
		}else{
			tvResultVendorName.setVisibility(View.GONE);
		}

		if(testResult.issueDate != null && !testResult.issueDate.isEmpty()){
			// Rewrites a month/day/year string into the abbreviated-month form with year, then
			// uppercases it and joins it with the uppercased stored user name.
			String issueDate = DateUtils.getFormatConverted("MM/dd/yyyy","MMM dd, yyyy", testResult.issueDate);
			tvDateHeading.setText(issueDate.toUpperCase() + " - " + preference.name().get().toUpperCase());
			// Unlike the fields above, a missing date leaves loItemHeading at whatever visibility
			// the layout gives it.
			loItemHeading.setVisibility(View.VISIBLE);
		}

		if(testResult.details != null && !testResult.details.isEmpty()){
			tvReportDetails.setText(testResult.details);
			tvReportDetails.setVisibility(View.VISIBLE);
			loReportDetailsWrapper.setVisibility(View.VISIBLE);
		}else{
			tvReportDetails.setVisibility(View.GONE);
		}

		if(biomarkers != null && biomarkers.size() >0){
			renderBiomarker(biomarkers);
			loBiomarkerWrapper.setVisibility(View.VISIBLE);
		}

		// The listener reads the documents field when clicked, so it forwards the list from this
		// test result.
		if(documents != null && documents.size() >0){
			loDocsLinkWrapper.setVisibility(View.VISIBLE);
			loDocsLinkWrapper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoDocumentListingPage(documents, "Result Documents"); 					
				}
			});
		}
	}

	@Click(R.id.back_button_wrapper)
	void clickBack(){
		finish();
	}

	/**
	 * The documents travel as a Gson JSON string under "docListJsonStr"; name becomes the
	 * listing's title.
	 */
	void gotoDocumentListingPage(List<Document> docs, String name){
		Gson gson = new Gson();
		String docsJsonStr = gson.toJson(docs);
		Intent intent = new Intent(getApplicationContext(), WPDocumentListingActivity_.class);
		intent.putExtra("docListJsonStr", docsJsonStr);
		intent.putExtra("name", name);
		startActivity(intent);
	}

	private void renderBiomarker(List<Biomarker> biomarkers){
		// The asset is read and parsed again on each call; after an IOException or a null read the
		// earlier metadata, initially empty, is kept, so markers pass through unchanged.
		readMetaBiomarkers();
		
		// extendMarkerObject mutates and returns the same instance, so set stores it back at its
		// own index in the list handed to the adapter.
		for (Biomarker biomarker : biomarkers) {
			int index = biomarkers.indexOf(biomarker);			
			biomarker = extendMarkerObject(biomarker);
			biomarkers.set(index, biomarker);
		}
		wpBiomarkerAdapter = new WPBiomarkerAdapter(this, biomarkers);
		
		listViewBiomarkerReportItems.setAdapter(wpBiomarkerAdapter);
	}
	
	void readMetaBiomarkers() {
		try {
			String biomarkerArrayString = WPUtil.getAssetJSONFileData("biomarkers.json", getApplicationContext()); 
			if(biomarkerArrayString != null){
				Gson gson = new Gson();
				biomarkerMetaCollection = gson.fromJson(biomarkerArrayString, new TypeToken<List<Biomarker>>(){}.getType());
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the five risk fields from the first metadata entry whose trimmed name equals the
	 * candidate's name ignoring case; only the metadata side is trimmed, so metadata "LDL "
	 * matches candidate "ldl" but not candidate "LDL ". Unmatched markers come back untouched.
	 */
	private Biomarker extendMarkerObject(Biomarker candidateBiomarker){
		for (Biomarker biomarker : biomarkerMetaCollection) {				
			if(biomarker.name.trim().equalsIgnoreCase(candidateBiomarker.name)){
				candidateBiomarker.risk = biomarker.risk;
				candidateBiomarker.upperHighRisk = biomarker.upperHighRisk;
				candidateBiomarker.lowerHighRisk = biomarker.lowerHighRisk;
				candidateBiomarker.upperModerateRisk = biomarker.upperModerateRisk;
				candidateBiomarker.lowerModerateRisk = biomarker.lowerModerateRisk;
				break;
			}
		}
		return candidateBiomarker;
	}

}
