/*
 * Renders one case component entry as a row and starts follow-up screens from it. The row is built
 * through WPCaseComponentItemView_ with the component label and the case display strings. bind
 * then fills the name, attachment, description and comment views and appends one label-value row
 * for each field that is present. Taps open the document list for attachments, the services
 * search, a test report for typed items, or a booking flow that first fetches the service by id
 * over Volley and then opens the order date screen. The caseId, serviceId and name set in bind are
 * the state these handlers send on later.
 */
package com.bellevio.modules.caseHistory;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPDocumentListingActivity_;
import com.bellevio.modules.orders.WPOrderTimeDateActivity_;
import com.bellevio.modules.services.WPServicesActivity_;
import com.bellevio.modules.tasks.data.Case;
import com.bellevio.modules.tasks.data.CaseComponentDetailItem;
import com.bellevio.modules.tasks.data.Document;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.Service;
import com.bellevio.modules.testResults.WPTestResultReportActivity_;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

@EViewGroup(R.layout.view_case_component_detail)
public class WPCaseComponentItemView extends RelativeLayout {

    @ViewById
    LinearLayout loCommentWrapper, loAttachmentWrapper, loContentWrapperOuter, loNameWrapper, loButtonWrapper,
            loAttributeListWrapper;
    @ViewById
    TextView tvShortDescription, tvAttachment, tvName, tvComment;
    @ViewById
    Button searchButton, bookButton;
    /**
     * Both are copied from the item in bind. serviceId is the item's metaId and picks the service
     * that bookService fetches.
     */
    long caseId, serviceId;
    String name, date;
    @Pref
    BelleVioPreferences_ preferences;
    private CaseComponentDetailItem componentItem;
    private Case caseObj = null;
    private boolean isReport = false;
    Context mContext;
    /**
     * Component label fixed at construction. bind copies it into name, which the search and
     * booking screens receive.
     */
    private final String key;
    String openDate;
    String specialistName;
    String specialistImageId;
    String provider;


    public WPCaseComponentItemView(Context context, String key, String openDate, String specialistName, String specialistImageID, String provider) {
        super(context);
        mContext = context;
        this.key = key;
        this.openDate = openDate;
        this.specialistName = specialistName;
        this.specialistImageId = specialistImageID;
        this.provider = provider;
    }

    /**
     * Later checks overwrite earlier ones on the same view: productName replaces name, description
     * replaces shortDescription, details replaces comment, and referredTo replaces the name text.
     * Label rows are appended without clearing loAttributeListWrapper, so a view is bound only
     * once; the adapter builds a fresh view for each row.
     */
    public void bind(CaseComponentDetailItem componentItem, Case caseObj) {
        final List<Document> documents;
        this.caseObj = caseObj;
        this.componentItem = componentItem;
        caseId = componentItem.caseId;
        serviceId = componentItem.metaId;
        name = key;
        isReport = CollectionUtils.isNotEmpty(componentItem.documents) || CollectionUtils.isNotEmpty(componentItem.biomarkers);
        // With name "Aspirin" and molecule "ASA", the title reads Aspirin[ASA]; an empty molecule
        // shows just the name.
        if (componentItem.name != null && !componentItem.name.isEmpty()) {
            if (componentItem.molecule != null && !componentItem.molecule.isEmpty())
                tvName.setText(componentItem.name + "[" + componentItem.molecule + "]");
            else
                tvName.setText(componentItem.name);
            loNameWrapper.setVisibility(View.VISIBLE);
        }
        if (componentItem.productName != null) {

            tvName.setText(componentItem.productName);
            loNameWrapper.setVisibility(View.VISIBLE);
        }
        // documentName is a comma-separated list matched by position to documentId, so documentId
        // needs at least one entry per name or the loop throws. For example, "a.pdf,b.pdf" yields
        // two Documents built with documentId[0] and documentId[1]. The raw string is shown, and
        // the name wrapper is hidden even if it was set above.
        if (componentItem.documentName != null && !componentItem.documentName.isEmpty()) {
            StringBuilder attachmentStrBuilder = new StringBuilder();
            documents = new ArrayList<>();
            String[] names = componentItem.documentName.split(",");
            int i = 0;
            for (String name : names) {
                attachmentStrBuilder.append("<p>" + name + "</p>");
                Document doc = new Document(name, componentItem.documentId[i]);
                documents.add(doc);
                i++;
            }
            tvAttachment.setText(componentItem.documentName);
            loAttachmentWrapper.setVisibility(View.VISIBLE);
            loNameWrapper.setVisibility(View.GONE);
            // The listener captures the Document list built here, so each row opens its own
            // attachments.
            loAttachmentWrapper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoDocumentListingPage(documents, "Attachment");
                }
            });
        }
        if (componentItem.shortDescription != null) {
            tvShortDescription.setText(componentItem.shortDescription);
            tvShortDescription.setVisibility(View.VISIBLE);
        }
        if (componentItem.description != null) {
            tvShortDescription.setText(componentItem.description);
            tvShortDescription.setVisibility(View.VISIBLE);
        }

        if (componentItem.comment != null && !componentItem.comment.isEmpty()) {
            tvComment.setText(componentItem.comment);
            loCommentWrapper.setVisibility(View.VISIBLE);
        }
        if (componentItem.details != null && !componentItem.details.isEmpty()) {
            tvComment.setText(componentItem.details);
            loCommentWrapper.setVisibility(View.VISIBLE);
        }
        //set timings
        if (StringUtils.isBlank(componentItem.criticality) && componentItem.startDate != null) {
            // Reached only when criticality is blank and startDate is set. A start date alone
            // shows one date, and a start plus an end show "start - end" in a single Time row.
            String dateText = "", startDate = "", endDate = "";
            startDate = DateUtils.getMMMddyyyyDateString(componentItem.startDate, false);
            dateText = startDate;
            if (componentItem.endDate != null) {
                endDate = DateUtils.getMMMddyyyyDateString(componentItem.endDate, false);
                dateText = dateText + " - " + endDate;
            }
            addLabelValueView("Time", dateText);
        }
        // With a criticality, the dates appear instead as separate Date Noted and Date Resolved
        // rows, each added only when non-blank.
        if (StringUtils.isNoneBlank(componentItem.criticality)) {
            addLabelValueView("Criticality", componentItem.criticality);
            if(StringUtils.isNoneBlank(componentItem.startDate))
                addLabelValueView("Date Noted", DateUtils.getMMMddyyyyDateString(componentItem.startDate, false));
            if(StringUtils.isNoneBlank(componentItem.endDate))
                addLabelValueView("Date Resolved", DateUtils.getMMMddyyyyDateString(componentItem.endDate, false));
        }
        if (componentItem.issueDate != null) {
            String dateText = DateUtils.getMMMddyyyyDateString(componentItem.issueDate, false);
            addLabelValueView("Issue Date", dateText);
        }
        if (StringUtils.isNoneBlank(componentItem.itemType)) {
            addLabelValueView("Item Type", componentItem.itemType);
        }
        if (StringUtils.isNoneBlank(componentItem.category)) {
            addLabelValueView("Category", componentItem.category);
        }
        if (componentItem.reaction != null) {
            addLabelValueView("Reaction", componentItem.reaction);
        }
        // Durations of 0 or less are skipped; a duration of 14 shows as "14 days".
        if (componentItem.duration > 0) {
            addLabelValueView("Duration", componentItem.duration + " days");
        }
        // A null or non-positive dose adds no row.
        if (componentItem.dose != null && componentItem.dose > 0) {
            addLabelValueView("Dose", String.valueOf(componentItem.dose));
        }
        if (StringUtils.isNoneBlank(componentItem.dosageForm)) {
            addLabelValueView("Dosage Form", componentItem.dosageForm);
        }
        if (StringUtils.isNoneBlank(componentItem.route)) {
            addLabelValueView("Route", componentItem.route);
        }
        if (StringUtils.isNoneBlank(componentItem.frequency)) {
            addLabelValueView("Frequency", componentItem.frequency);
        }
        if (componentItem.dispense != null) {
            addLabelValueView("Dispense", String.valueOf(componentItem.dispense));
        }
        if (componentItem.refills != null) {
            addLabelValueView("Refills", String.valueOf(componentItem.refills));
        }
        // acute and terminal are checked independently, so if both are true, two Severity rows
        // appear.
        if (componentItem.acute != null && componentItem.acute) {
            addLabelValueView("Severity", "Acute");
        }
        if (componentItem.terminal != null && componentItem.terminal) {
            addLabelValueView("Severity", "Terminal");
        }
        // referredTo both adds a row and becomes the row title.
        if (StringUtils.isNoneBlank(componentItem.referredTo)) {
            addLabelValueView("Referred To", componentItem.referredTo);
            tvName.setText(componentItem.referredTo);
        }
        if (StringUtils.isNoneBlank(componentItem.referralDate)) {
            addLabelValueView("Referred On", DateUtils.getMMMddyyyyDateString(componentItem.referralDate, false));
        }
        if (StringUtils.isNoneBlank(componentItem.status)) {
            // Status is shown in lowercase; for example, ACTIVE becomes active.
            addLabelValueView("Status", componentItem.status.toLowerCase());
        }

    }

    /**
     * Each call builds and binds a new WPLabelValueView and appends it, so rows appear in the
     * order bind calls this method.
     */
    private void addLabelValueView(String name, String value) {
        WPLabelValueView labelValView = WPLabelValueView_.build(mContext);
        labelValView.bind(name, value);
        loAttributeListWrapper.addView(labelValView);
    }

    /**
     * The documents go over as a JSON string extra together with the section name.
     * FLAG_ACTIVITY_NEW_TASK is set because Android requires it when an activity is started from a
     * context that is not an Activity.
     */
    void gotoDocumentListingPage(List<Document> documents, String name) {

        // The guard lets the start happen only when the item has document names, which is also the
        // only case in which the listener exists.
        if (componentItem.documentName != null) {
            Gson gsonObj = new Gson();
            String docListJsonStr = gsonObj.toJson(documents);
            Intent intent = new Intent(mContext, WPDocumentListingActivity_.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("docListJsonStr", docListJsonStr);
            intent.putExtra("name", name);
            mContext.startActivity(intent);
        }
    }

    @Click(R.id.searchButton)
    void onSearchButtonClick() {

        // Opens the service search with the case id, the component label, and the specialist and
        // provider strings given at construction.
        Intent intentServices = new Intent(mContext, WPServicesActivity_.class);
        intentServices.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intentServices.putExtra("caseId", caseId);
        intentServices.putExtra("name", name);
        intentServices.putExtra("openDate", openDate);
        intentServices.putExtra("specialistName", specialistName);
        intentServices.putExtra("provider", provider);
        intentServices.putExtra("specialistImageId", specialistImageId);
        mContext.startActivity(intentServices);
    }

    @Click(R.id.bookButton)
    void onBookButtonClick() {
        bookService();
    }

    /**
     * Only items with a non-blank itemType open a report; the whole item goes over as JSON under
     * testResultObj.
     */
    @Click(R.id.tvName)
    void onNameClicked() {
        if (StringUtils.isNotBlank(componentItem.itemType))
            goToReportDetails();
    }

    void goToReportDetails() {
        Intent reportActivity = new Intent(mContext, WPTestResultReportActivity_.class);
        String jsonStr = WPUtil.getJSONString(componentItem);
        reportActivity.putExtra("testResultObj", jsonStr);
        mContext.startActivity(reportActivity);
    }

    /**
     * The token is read once here and captured for the header override. The reply is parsed into a
     * Service, whose fields, together with the case strings, fill the order date screen's extras.
     */
    private void bookService() {
        String authToken = preferences.authToken().get();
        String URL = "https://api.example//resources/services/" + serviceId + "?slim=low";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                URL, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Service mService = null;
                Gson gson = new Gson();
                Type type = new TypeToken<com.bellevio.modules.tasks.data.Service>() {
                }.getType();
                mService = gson.fromJson((response.toString()), type);

                Intent bookingDateIntent = new Intent(mContext, WPOrderTimeDateActivity_.class);
                bookingDateIntent.putExtra("serviceName", mService.wpName);
                bookingDateIntent.putExtra("serviceCost", mService.wpFixedCost);
                bookingDateIntent.putExtra("vendorName", mService.vendorName);
                bookingDateIntent.putExtra("serviceType", mService.wpProjectName);
                String imageId = "";
                // Only the first image id is sent; with no images, the extra is an empty string.
                if (mService.wpImageIds != null && !mService.wpImageIds.isEmpty()) {
                    imageId = mService.wpImageIds.get(0).toString();
                }
                bookingDateIntent.putExtra("imageId", imageId);
                String location = "";

                // Location uses the first vendor location: its first locality, two spaces, then
                // the city, for example "Old Town  Springfield". Without localities it is just the
                // city, and with no locations it is an empty string.
                if (mService.vendorLocations != null && !mService.vendorLocations.isEmpty()) {
                    Location loc = mService.vendorLocations.get(0);

                    if (loc.locality != null && !loc.locality.isEmpty()) {
                        location = loc.locality.get(0) + "  " + loc.city;

                    } else {
                        location = loc.city;
                    }


                }
                bookingDateIntent.putExtra("vendorId", mService.wpVendorId);
                bookingDateIntent.putExtra("specialistId", mService.wpVendorUserId);
                bookingDateIntent.putExtra("location", location);
                bookingDateIntent.putExtra("caseId", caseId);
                bookingDateIntent.putExtra("name", name);
                bookingDateIntent.putExtra("openDate", openDate);
                bookingDateIntent.putExtra("specialistName", specialistName);
                bookingDateIntent.putExtra("provider", provider);
                bookingDateIntent.putExtra("specialistImageId", specialistImageId);
                bookingDateIntent.putExtra("id", serviceId);
                // Marks the booking as started from a case component.
                bookingDateIntent.putExtra("originActivity", "CaseComponent");
                bookingDateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(bookingDateIntent);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch is only printed: nothing on screen changes and no booking screen
                // opens.
                System.out.println("ERROR::" + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("auth-token", authToken);
                return params;
            }
        };
        VolleyHelper.init(mContext);
        VolleyHelper.getRequestQueue().add(jsonObjReq);

    }
}
