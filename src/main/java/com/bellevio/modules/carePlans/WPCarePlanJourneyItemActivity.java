/*
 * Shows the detail items of one case section on a list screen. Once the views are bound, it reads
 * the case id, the section key and an optional case JSON from the launching intent, and reads the
 * patient id from preferences. It then maps the key to a page header and a service endpoint. A
 * single Volley JSON-array request, sent with the stored auth token, fetches the items. Gson
 * parses the response, and the items go to the injected component adapter, or a no-data panel
 * replaces the list when the result is empty or the request fails.
 */
package com.bellevio.modules.carePlans;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.caseHistory.WPCaseComponentItemAdapter;
import com.bellevio.modules.progress.WPProgressActivity_;
import com.bellevio.modules.tasks.WPBiomarkerAdapter;
import com.bellevio.modules.tasks.data.Case;
import com.bellevio.modules.tasks.data.CaseComponentDetailItem;
import com.bellevio.shared.Biomarker;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

@EActivity(R.layout.activity_casecomponentdetail)
public class WPCarePlanJourneyItemActivity extends Activity {
	@ViewById
	ListView lv_caseComponentItems;
	@ViewById
	ImageView imgv_back;
	@ViewById
	TextView tv_pageHeader;
	/**
	 * Loading area; it is hidden as soon as the request finishes, whether it succeeds or fails.
	 */
	@ViewById
	RelativeLayout rloPictureWrapper; 
	/**
	 * Shown in place of the list when the request returns no items or fails.
	 */
	@ViewById
	RelativeLayout rlNoDataMsg;
	
	
	/**
	 * Injected adapter that receives the parsed items in renderCaseComponentItems before it is
	 * attached to the list.
	 */
	@Bean
	WPCaseComponentItemAdapter componentAdpt;
	
	/**
	 * Read from the "caseId" extra and appended to every request query; getLong gives 0 when the
	 * extra is absent.
	 */
	long caseId;
	
	/**
	 * Chooses both the header text and the endpoint, matched after lower-casing.
	 */
	String key;	
	
	List<CaseComponentDetailItem> componentItems;
	
	protected String authToken;
	
	/**
	 * Stays null unless the stored user id is non-empty; Long.valueOf throws NumberFormatException
	 * for non-numeric text.
	 */
	private Long patientId;
	
    @Pref
    public BelleVioPreferences_ protocolPreferences;
    
	/**
	 * Runs after the view fields are bound, so the header and list can be touched here; the intent
	 * must carry extras, since getLong is called on them without a check.
	 */
	@AfterViews
	void setExtras(){
		Bundle extras = getIntent().getExtras();
		caseId = extras.getLong("caseId");		
		key = extras.getString("key");
		
		// The case JSON is optional; caseObj stays null when it is absent.
		if(extras.containsKey("caseJSON")){
			caseObj = (Case)WPUtil.getObjectFromJSONString(new TypeToken<Case>(){}, extras.getString("caseJSON"));
		}
		
	    String strPatientId = protocolPreferences.userId().get();
	    if(strPatientId != null && !strPatientId.isEmpty()){
	    	patientId = Long.valueOf(strPatientId);
	    }
		
		
		// The request is built only after caseId and key are read, so the URL carries the loaded
		// id.
		renderCaseItemsByKey();		
	}
	
	/**
	 * For example, key "DietPlans" lower-cases to "dietplans", which sets the header "Nutrition"
	 * and picks the dietPlan endpoint with "?caseId=" and the id appended.
	 */
	private void renderCaseItemsByKey(){
		// A key that matches no case keeps this allergies endpoint and leaves the header as the
		// layout set it.
		String URL = "https://service.example/resources/cases/allergies?caseId=" + caseId;
			
		switch (key.toLowerCase()) {
		case "allergies":
			tv_pageHeader.setText("Allergy"); 
			URL = "https://service.example/resources/cases/allergies?caseId=" + caseId;
			break;
		case "assessments":
			tv_pageHeader.setText("Assessment"); 
			URL = "https://service.example/resources/cases/assessments?caseId=" + caseId;
			break;
		case "diagnoses":
			tv_pageHeader.setText("Diagnosis"); 
			URL = "https://service.example/resources/cases/diagnosis?caseId=" + caseId;
			break;
		case "dietplans":
			tv_pageHeader.setText("Nutrition"); 
			URL = "https://service.example/resources/cases/dietPlan?caseId=" + caseId;
			break;
		case "exerciseplans":
			tv_pageHeader.setText("Exercise");
			URL = "https://service.example/resources/cases/exercisePlan?caseId=" + caseId;
			break;
		case "trainings":
			tv_pageHeader.setText("Training"); 
			URL = "https://service.example/resources/cases/training?caseId=" + caseId;
			break;
		case "documents":
			tv_pageHeader.setText("Attachment"); 
			URL = "https://service.example/resources/cases/documents?caseId=" + caseId;
			break;
		case "reports":
			tv_pageHeader.setText("Report"); 
			// Reports and referrals are fetched from paths outside the cases group, unlike the
			// other keys.
			URL = "https://service.example/resources/itemDetails?caseId=" + caseId;
			break;
		case "referrals":
			tv_pageHeader.setText("Referral"); 
			URL = "https://service.example/resources/referral?caseId=" + caseId;
			break;
		case "procedures":
			tv_pageHeader.setText("Procedure");
			URL = "https://service.example/resources/cases/procedures?caseId=" + caseId;
			break;
		case "billings":
			tv_pageHeader.setText("Billing"); 
			URL = "https://service.example/resources/cases/billing?caseId=" + caseId;
			break;
		case "expenses":
			tv_pageHeader.setText("Expenses"); 
			URL = "https://service.example/resources/cases/expenses?caseId=" + caseId;
			break;
		case "imageworks":
			tv_pageHeader.setText("Imaging"); 
			URL = "https://service.example/resources/cases/imageWork?caseId=" + caseId;
			break;
		case "labworks":
			tv_pageHeader.setText("Screening and Tests"); 
			URL = "https://service.example/resources/cases/labWork?caseId=" + caseId;
			break;
		case "biomarkers":
			tv_pageHeader.setText("Monitoring"); 
			URL = "https://service.example/resources/cases/biomarkers?caseId=" + caseId;
			break;
		case "medications":
			tv_pageHeader.setText("Medication"); 
			URL = "https://service.example/resources/cases/medications?caseId=" + caseId;
			break;
		case "observations":
			tv_pageHeader.setText("Observation");
			URL = "https://service.example/resources/cases/observations?caseId=" + caseId;
			break;
		}		
		
		loadItems(URL);
	}
		
	/**
	 * Asynchronous: the listeners below run later on the main thread, which lets them change view
	 * visibility directly.
	 */
	private void loadItems(String URL){
		
		JsonArrayRequest caseJSONRequest = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
		    @Override
		    public void onResponse(JSONArray response) {
				// An empty JSON array parses to an empty list, which takes the no-data branch
				// below rather than rendering an empty adapter.
				List<CaseComponentDetailItem> caseComponentItems = new Gson().fromJson(response.toString(),new TypeToken<List<CaseComponentDetailItem>>(){}.getType());
				rloPictureWrapper.setVisibility(View.GONE);
				if(caseComponentItems != null && caseComponentItems.size() >0){
					renderCaseComponentItems(caseComponentItems);
				}else{
					lv_caseComponentItems.setVisibility(View.GONE);
					rlNoDataMsg.setVisibility(View.VISIBLE);
				}
		    }
		}, 
		new Response.ErrorListener() {
           @Override
           public void onErrorResponse(VolleyError error) {
        	   // On error the list is hidden and the no-data message is shown.
        	   rloPictureWrapper.setVisibility(View.GONE);
        	   lv_caseComponentItems.setVisibility(View.GONE);
        	   rlNoDataMsg.setVisibility(View.VISIBLE);
               System.out.println("ERROR");
           }           
		}){
		    @Override
		    public Map<String, String> getHeaders() throws AuthFailureError{
			    HashMap<String, String> headers = new HashMap<String, String>();
			    headers.put("auth-token", protocolPreferences.authToken().get());
			    return headers;
		    }
		};

		// The helper is initialised before its queue is fetched, and the application context is
		// passed so the queue does not hold this activity.
		VolleyHelper.init(this.getApplicationContext());
		VolleyHelper.getRequestQueue().add(caseJSONRequest);		
	}	
	
	
    /**
     * Turns the list back on and fills the adapter before attaching it, so the list first draws
     * with the full data.
     */
    private void renderCaseComponentItems(List<CaseComponentDetailItem> caseComponentItems){
    	lv_caseComponentItems.setVisibility(View.VISIBLE);
    	
     	componentAdpt.initAdapter(caseComponentItems);
    	lv_caseComponentItems.setAdapter(componentAdpt);
    }
    
    @Click(R.id.imgv_back)
    void clickBack(){
    	finish();
    }
    
    
    @ViewById(R.id.llvBiomarkersReport) LinearListView listViewBiomarkerReportItems;
    @ViewById LinearLayout loBiomarkerWrapper;
    	String date = "";
    	List <Biomarker> biomarkers = new ArrayList<>();
    	private Case caseObj = null;
    
	
	WPBiomarkerAdapter wpBiomarkerAdapter;
	private List<Biomarker> biomarkerMetaCollection = new ArrayList<>();

	private void bindControls() {
	
		LinearListView.OnItemClickListener mListener = new LinearListView.OnItemClickListener() {
		  @Override
		  public void onItemClick(com.bellevio.customControls.LinearListView parent,
		                          View view, int position, long id) {
			  
			  Biomarker currentMarker = biomarkers.get(position);
			  String biomarkerName = currentMarker.name;
			  
			  Intent intent = new Intent(getApplicationContext(), WPProgressActivity_.class);
				
				intent.putExtra("selectedBiomarkerName", biomarkerName.trim());
				intent.putExtra("viewType", "DetailView");
				
			    String strPatientId = protocolPreferences.userId().get();
			    if(strPatientId != null && !strPatientId.isEmpty()){
			    	patientId = Long.valueOf(strPatientId);
			    }
			    
			    intent.putExtra("patientId", patientId);
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    
				startActivity(intent);
		  }
		};
		
		listViewBiomarkerReportItems.setOnItemClickListener(mListener);		
	}	
	
	
	private void renderBiomarker(List<Biomarker> biomarkers) {
		readMetaBiomarkers();
		for(Biomarker currentMarker: biomarkers){
			int nIndex = biomarkers.indexOf(currentMarker);
			currentMarker = extendMarkerObject(currentMarker);
		
			biomarkers.set(nIndex, currentMarker);
		}
		
		wpBiomarkerAdapter =new WPBiomarkerAdapter(this, biomarkers);
		listViewBiomarkerReportItems.setAdapter(wpBiomarkerAdapter);
	}
	
	void readMetaBiomarkers() {
		try {
			String jsonString = WPUtil.getAssetJSONFileData("biomarkers.json", getApplicationContext());
			if ( jsonString != null ) {
				biomarkerMetaCollection = new Gson().fromJson(jsonString,new TypeToken<List<Biomarker>>(){}.getType());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// Copies the risk ranges of the matching meta biomarker onto the candidate
	private Biomarker extendMarkerObject(Biomarker candidateBiomarker){
				
		ITERATE_METABIOLOGIES:{
			for(Biomarker markerItem: biomarkerMetaCollection){
				
				if(markerItem.name.trim().equalsIgnoreCase(candidateBiomarker.name)){
					candidateBiomarker.risk =  markerItem.risk;
					candidateBiomarker.upperHighRisk = markerItem.upperHighRisk;
					candidateBiomarker.lowerHighRisk = markerItem.lowerHighRisk;
					candidateBiomarker.upperModerateRisk = markerItem.upperModerateRisk;
					candidateBiomarker.lowerModerateRisk = markerItem.lowerModerateRisk;
					
					break;
				}
			}
		}
			
		return candidateBiomarker;
	}		

}
