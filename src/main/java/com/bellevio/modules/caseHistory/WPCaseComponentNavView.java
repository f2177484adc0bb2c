/*
 * Navigation panel for one case: bind stores the patient id and the case, then shows one row for
 * each recognised key in the case's item count map and tags that row with the key. A click on a
 * row reads the tag back. The billings key opens claim details and every other key opens the care
 * plan journey item screen; both pass the case serialised to JSON. The @ViewById fields are filled
 * only by WPCaseComponentNavView_ after inflation, so instances must come from its build method,
 * and bind must be called after that.
 */
package com.bellevio.modules.caseHistory;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bellevio.R;
import com.bellevio.modules.carePlans.WPCarePlanJourneyItemActivity_;
import com.bellevio.modules.claims.WPClaimDetailsActivity_;
import com.bellevio.modules.tasks.data.Case;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;

@EViewGroup(R.layout.view_case_component_nav)
public class WPCaseComponentNavView extends LinearLayout {

    LayoutInflater inflater;

    @Pref
    public BelleVioPreferences_ protocolPreferences;

    /**
     * caseId is sent as the billing screen's caseId extra when no case object is available.
     */
    Long caseId = 0L;
    Long patientId  = 0L;
    Case caseObj = null;
    String originActivity = "";

    @ViewById
    LinearLayout loObservationWrapper;
    @ViewById
    LinearLayout loAssessmentWrapper;
    @ViewById
    LinearLayout loDiagnosisWrapper;
    @ViewById
    LinearLayout loAllergyWrapper;
    @ViewById
    LinearLayout loReferralWrapper;
    @ViewById
    LinearLayout loTrainingsWrapper;
    @ViewById
    LinearLayout loProcedureWrapper;
    @ViewById
    LinearLayout loImageWorkWrapper;
    @ViewById
    LinearLayout loDietplanWrapper;
    @ViewById
    LinearLayout loExcerciseplanWrapper;
    @ViewById
    LinearLayout loLabworkWrapper;
    @ViewById
    LinearLayout loMedicalWrapper;
    @ViewById
    LinearLayout loBiomarkerWrapper;
    @ViewById
    LinearLayout loNoteWrapper;

    @ViewById
    LinearLayout loExpenseWrapper;
    @ViewById
    LinearLayout loBillingWrapper;
    @ViewById
    LinearLayout loReportWrapper;

    @ViewById
    ProgressBar pbLoadingImage;

    @ViewById
    RelativeLayout rloPictureWrapper;

    @ViewById
    RelativeLayout rlNoDataMsg;

    Context mContext;


    public WPCaseComponentNavView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Must run after inflation because rendering writes to the view fields. Any exception, for
     * example from a null caseObj, is printed and swallowed, which leaves the panel in whatever
     * state rendering had reached.
     */
    public void bind(long patientId, Case caseObj) {
        try {
            this.patientId = patientId;
            this.caseObj = caseObj;
            inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            renderEncounterServices();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void renderEncounterServices() {

        // The picture area is hidden on every render, whatever the case contains.
        rloPictureWrapper.setVisibility(GONE);

        int serviceCounts = 0;

        // The counter becomes 1 as soon as the map has at least one key, whether or not any key is
        // recognised. It stays 0, and the no-data message shows, when the collection, the map or
        // its key set is null or empty. Example: keys Allergies and Labworks give a count of 1 and
        // hide the message.
        if (caseObj.itemCollection != null && caseObj.itemCollection.itemsCountMap != null && CollectionUtils.isNotEmpty(caseObj.itemCollection.itemsCountMap.keySet())) {
            ++serviceCounts;
            for (String key: caseObj.itemCollection.itemsCountMap.keySet()) {
                // Matching ignores case, but the tag keeps the key as it appears in the map, so a
                // key Allergies shows the allergy row tagged Allergies. Unknown keys change
                // nothing, and rows that are not matched keep the visibility the layout gives
                // them.
                switch (key.toLowerCase()) {

                    case "allergies":
                        loAllergyWrapper.setVisibility(VISIBLE);
                        loAllergyWrapper.setTag(key);
                        break;
                    case "assessments":
                        loAssessmentWrapper.setVisibility(VISIBLE);
                        loAssessmentWrapper.setTag(key);
                        break;
                    case "medications":
                        loMedicalWrapper.setTag(key);
                        loMedicalWrapper.setVisibility(VISIBLE);
                        break;
                    case "observations":
                        loObservationWrapper.setTag(key);
                        loObservationWrapper.setVisibility(VISIBLE);
                        break;
                    case "diagnoses":
                        loDiagnosisWrapper.setVisibility(VISIBLE);
                        loDiagnosisWrapper.setTag(key);
                        break;
                    case "referrals":
                        loReferralWrapper.setVisibility(VISIBLE);
                        loReferralWrapper.setTag(key);
                        break;
                    case "trainings":
                        loTrainingsWrapper.setVisibility(VISIBLE);
                        loTrainingsWrapper.setTag(key);
                        break;
                    case "dietplans":
                        loDietplanWrapper.setVisibility(VISIBLE);
                        loDietplanWrapper.setTag(key);
                        break;
                    case "labworks":
                        loLabworkWrapper.setTag(key);
                        loLabworkWrapper.setVisibility(VISIBLE);
                        break;
                    case "biomarkers":
                        loBiomarkerWrapper.setTag(key);
                        loBiomarkerWrapper.setVisibility(VISIBLE);
                        break;
                    case "imageworks":
                        loImageWorkWrapper.setTag(key);
                        loImageWorkWrapper.setVisibility(VISIBLE);
                        break;
                    case "exerciseplans":
                        loExcerciseplanWrapper.setVisibility(VISIBLE);
                        loExcerciseplanWrapper.setTag(key);
                        break;
                    case "procedures":
                        loProcedureWrapper.setVisibility(VISIBLE);
                        loProcedureWrapper.setTag(key);
                        break;
                    case "billings":
                        loBillingWrapper.setVisibility(VISIBLE);
                        loBillingWrapper.setTag(key);
                        break;
                    case "documents":
                        loNoteWrapper.setVisibility(VISIBLE);
                        loNoteWrapper.setTag(key);
                        break;

                    case "reports":
                        loReportWrapper.setVisibility(VISIBLE);
                        loReportWrapper.setTag(key);
                        break;
                    case "expenses":
                        loExpenseWrapper.setTag(key);
                        loExpenseWrapper.setVisibility(VISIBLE);
                        break;
                }

            }
        }
        if (serviceCounts == 0) {
            rlNoDataMsg.setVisibility(VISIBLE);
        } else {
            rlNoDataMsg.setVisibility(GONE);
        }

    }

    /**
     * Bound to all seventeen row wrappers, which are exactly the rows renderEncounterServices can
     * show. The clicked row's tag must have been set during rendering, because it is read back as
     * the key.
     */
    @Click ({R.id.loDiagnosisWrapper, R.id.loMedicalWrapper, R.id.loProcedureWrapper, R.id.loObservationWrapper,
            R.id.loExcerciseplanWrapper, R.id.loAllergyWrapper, R.id.loLabworkWrapper, R.id.loDietplanWrapper,
            R.id.loReferralWrapper, R.id.loTrainingsWrapper, R.id.loBiomarkerWrapper, R.id.loBillingWrapper,
            R.id.loAssessmentWrapper, R.id.loNoteWrapper, R.id.loExpenseWrapper, R.id.loReportWrapper, R.id.loImageWorkWrapper})
    void navClicked(View clickedView) {
        String key = clickedView.getTag().toString();
        // The billing key is compared without regard to case, in line with the lowercase matching
        // used when the tag was set.
        if(key.equalsIgnoreCase("billings")){
            Intent i = new Intent(mContext, WPClaimDetailsActivity_.class);
            i.putExtra("caseId", caseId);
            i.putExtra("originActivity", "CASE");
            if (caseObj != null) {
                i.putExtra("caseJSON", WPUtil.getJSONString(caseObj));
                // When the case is present, its id replaces the caseId extra written above, so the
                // receiving screen sees the case's own id.
                i.putExtra("caseId", caseObj.id);
            }
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an Activity, so this flag lets mContext be any context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);

        }
        else
            taskComponentClicked(key);
    }

    /**
     * Opens the care plan journey item screen for the given key. caseObj must be non-null, because
     * its id is read before the null check below.
     */
    public void taskComponentClicked(String key) {

        Intent i = new Intent(mContext, WPCarePlanJourneyItemActivity_.class);
        i.putExtra("caseId", caseObj.id);
        if (caseObj != null) {
            i.putExtra("caseJSON", WPUtil.getJSONString(caseObj));
        }
        i.putExtra("key", key);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);

    }

}
