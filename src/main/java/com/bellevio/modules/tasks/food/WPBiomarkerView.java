/*
 * Shows one biomarker reading as a row: its name, reading date, value with unit, and the range it
 * is judged against, with the value coloured by risk. bind stores the marker and the patient id
 * from preferences, then renderUI fills the text views, runs a first colour pass and starts a
 * Volley request for measurement targets. When that request returns a non-empty list,
 * readMeasurementTarget replaces the marker's risk with the first target's rounded range, shows
 * the days left and colours the value again. Tapping the row opens the progress screen for this
 * marker.
 */
package com.bellevio.modules.tasks.food;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.model.MeasurementTarget;
import com.bellevio.modules.progress.WPProgressActivity_;
import com.bellevio.shared.Biomarker;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

@EViewGroup(R.layout.view_health_marker)
public class WPBiomarkerView extends RelativeLayout {

    /**
     * Preferences supply the user id read in bind and the auth-token header value sent with the
     * target request.
     */
    @Pref
    BelleVioPreferences_ protocolPreferences;
    /**
     * These strings go through Color.parseColor when the value is coloured, so each one must stay
     * a colour string that parseColor accepts.
     */
    String healthyColor = "#3ECA61";
    String highRiskColor = "#D12C48";
    String moderateRiskColor = "#FF9900";
    String unknownRiskColor = "#e3e3e3";
    @ViewById
    TextView tvReadingDate;
    @ViewById
    TextView tvRangeLabel;
    @ViewById
    TextView tvName;
    @ViewById
    TextView tvUnit;
    @ViewById
    TextView tvRange;
    @ViewById
    TextView tvValue;
    Context context;

    private Long patientId;
    /**
     * Holds the last colour chosen; it changes only when a rule matches, and it falls back to the
     * unknown colour only while it is still null.
     */
    private String markerColor;
    /**
     * Numeric reading compared against every limit; it is assigned only when the marker has a
     * non-empty value string.
     */
    private Double value;
    private Biomarker currentMarker;

    public WPBiomarkerView(Context context) {
        super(context);
        this.context = context;
    }

    public void bind(Biomarker currentMarker) {
        this.currentMarker = currentMarker;
        String patientIdStr = protocolPreferences.userId().get();

        // When the stored id is null or empty, patientId keeps its previous value, which is null
        // on a fresh view; a non-numeric id makes Long.valueOf throw out of bind, which has no
        // catch.
        if (patientIdStr != null && !patientIdStr.isEmpty()) {
            patientId = Long.valueOf(patientIdStr);
        }

        renderUI();
    }

    void renderUI() {
        // An exception in any step below, such as a value that does not parse as a number, stops
        // rendering at that step and also skips the target request.
        try {

            if (currentMarker.name != null) {
                tvName.setText(currentMarker.name);
            }

            if (currentMarker.readingDate != null && !currentMarker.readingDate.isEmpty()) {
                // Drops any time part after the first space, then converts the date from
                // month/day/year to a short month and day.
                String readingDate = currentMarker.readingDate.split(" ")[0];
                readingDate = DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd", readingDate);
                tvReadingDate.setText(readingDate);
            }

            if (currentMarker.value != null && !currentMarker.value.isEmpty()) {
                // The value must be parsed before colouring, because setColorForMarkerValue
                // compares against this field; trim tolerates surrounding spaces, but the raw
                // string is what gets displayed.
                value = Double.valueOf(currentMarker.value.trim());
                tvValue.setText(currentMarker.value);
                tvUnit.setText((currentMarker.unit != null) ? currentMarker.unit.toLowerCase() : "");
                // This first pass uses the risk text that came with the marker;
                // readMeasurementTarget colours the value again once a target arrives.
                setColorForMarkerValue();
            }

            if (currentMarker.risk != null && !currentMarker.risk.isEmpty()) {
                // Risk text may carry HTML entities such as &lt;. setColorForMarkerValue accepts
                // both the escaped and the plain operator.
                tvRange.setText(Html.fromHtml(currentMarker.risk));
            }

            loadMeasurementTargetIfAny();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMeasurementTargetIfAny() {

        // The marker code selects the resource path, and the patient id is sent as a query
        // parameter.
        String url = "https://api.example//resources/cases/biomarkers/markers/" + currentMarker.code + "?patientId=" + patientId;

        // Volley delivers responses on the main thread, so this listener can update the views
        // directly.
        JsonArrayRequest arrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Gson gson = new Gson();
                // Gson reads the JSON array as a list of MeasurementTarget; the TypeToken keeps
                // the generic element type available at runtime.
                List<MeasurementTarget> measurementTargets = gson.fromJson(response.toString(), new TypeToken<List<MeasurementTarget>>() {
                }.getType());

                // Only the first target is used; an empty array leaves the marker's own range and
                // colour in place.
                if (measurementTargets != null && measurementTargets.size() > 0)
                    WPBiomarkerView.this.readMeasurementTarget(measurementTargets.get(0));
            }
        }, new Response.ErrorListener() {
            // If the request fails, the row keeps what renderUI drew.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every target request carries the stored token under the auth-token header.
                HashMap<String, String> h = new HashMap<String, String>();
                h.put("auth-token", protocolPreferences.authToken().get());
                return h;
            }
        };

        // The queue helper is initialised with this view's context before each request is added.
        VolleyHelper.init(context);
        VolleyHelper.getRequestQueue().add(arrayRequest);
    }

    private void readMeasurementTarget(MeasurementTarget measurementTarget) {

        // Each bound is rounded to the nearest whole number, so a target from 3.6 to 5.4 becomes
        // "4 - 5", a three-part string that setColorForMarkerValue reads as a min-max range.
        currentMarker.risk = Math.round(measurementTarget.minValue.doubleValue()) + " - " + Math.round(measurementTarget.maxValue.doubleValue());

        try {
            // The end date must be month/day/year text; if parsing fails, the catch leaves the
            // label, range text and colour unchanged, even though currentMarker.risk already holds
            // the new range.
            DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            sdf.setTimeZone(DateUtils.timeZone);
            Date endDate = sdf.parse(measurementTarget.endDate);
            double daysDiff = DateUtils.getDateDifferenceInDays(DateUtils.getCurrentDate(), endDate, 0);

            // The day difference is rounded to a whole number, so 12.6 days shows as "13 days
            // left".
            String riskRangeLabel = Math.round(daysDiff) + " days left";
            tvRangeLabel.setText(riskRangeLabel);
            tvRange.setText(currentMarker.risk);
            setColorForMarkerValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setColorForMarkerValue() {

        try{
            String risk = currentMarker.risk;

            // Because a space is required, a one-part split only comes from text with trailing
            // spaces, such as "7 ", which split reduces to a single element.
            if (risk != null && !risk.isEmpty() && risk.contains(" ")) {
                String[] riskParts = risk.split(" ");

                switch (riskParts.length) {
                    // Two parts are an operator and a limit; for "< 100", a value of 95 gets the
                    // healthy colour and 120 gets the high-risk colour.
                    case 2:

                        String operator = riskParts[0].trim();
                        double limit = Double.valueOf(riskParts[1].trim());

                        if(operator.equalsIgnoreCase("&lt;")||operator.equalsIgnoreCase("<")||operator.equalsIgnoreCase("<=")){
                            // Both "<" and "<=" use an inclusive test, so a value equal to the
                            // limit counts as healthy under either operator.
                            if(value<=limit)
                                markerColor = healthyColor;
                            else
                                markerColor = highRiskColor;
                        }
                        // An unrecognised operator matches neither branch and leaves markerColor
                        // as it was.
                        if(operator.equalsIgnoreCase("&gt;")||operator.equalsIgnoreCase(">")||operator.equalsIgnoreCase(">=")){
                            if(value>=limit)
                                markerColor = healthyColor;
                            else
                                markerColor = highRiskColor;
                        }

                        break;
                    // Three parts are a min, a separator and a max, the shape that
                    // readMeasurementTarget writes; for "70 - 100", a value of 100 is healthy and
                    // 101 is high risk.
                    case 3:
                        double min = Double.valueOf(riskParts[0].trim());
                        double max = Double.valueOf(riskParts[2].trim());
                        if(value>=min && value<=max)
                            markerColor = healthyColor;
                        else
                            markerColor = highRiskColor;

                        break;
                    // A single part is compared with the reading for exact equality.
                    case 1:
                        double healthValue = Double.valueOf(riskParts[0].trim());

                        if(value==healthValue)
                            markerColor = healthyColor;
                        else
                            markerColor = highRiskColor;
                        break;
                }


            }

            // The band checks run after the range check and can override its colour, with the
            // moderate check last; an exception while parsing the range skips both of them.
            checkForHighRisk();
            checkForModerateRisk();
        }catch (Exception e){e.printStackTrace();}


        // When no rule has ever matched on this view, the value ends up in the unknown colour.
        if(markerColor == null)
            markerColor = unknownRiskColor;

        // This line sits outside the try, so a colour string that parseColor rejects throws out of
        // the method.
        tvValue.setTextColor(Color.parseColor(markerColor));
    }

    /**
     * Each high-risk band is either a "min - max" range or a single bound; a single upper bound
     * flags only values strictly above it, so "140" flags 141 but not 140, and a single lower
     * bound flags only values strictly below it.
     */
    private void checkForHighRisk(){

        try{
            // Parses the raw value string again instead of using the field; a missing or
            // non-numeric value throws here, and the catch leaves the colour untouched.
            double value = Double.valueOf(currentMarker.value.trim());
            String upperHighRisk = currentMarker.upperHighRisk;
            String lowerHighRisk = currentMarker.lowerHighRisk;

            if(upperHighRisk != null && !upperHighRisk.isEmpty()){

                if(upperHighRisk.contains(" ")) {
                    String[] riskParts = upperHighRisk.split(" ");
                    // A spaced band that splits into anything other than three parts is ignored.
                    switch (riskParts.length) {
                        case 3:
                            double min = Double.valueOf(riskParts[0].trim());
                            double max = Double.valueOf(riskParts[2].trim());
                            if(value>=min && value<=max)
                                markerColor = highRiskColor;
                            break;
                    }
                }else{
                    double max = Double.valueOf(upperHighRisk.trim());
                    if(value>max)
                        markerColor = highRiskColor;
                }
            }
            if(lowerHighRisk != null && !lowerHighRisk.isEmpty()){

                if(lowerHighRisk.contains(" ")) {
                    String[] riskParts = lowerHighRisk.split(" ");
                    switch (riskParts.length) {
                        case 3:
                            double min = Double.valueOf(riskParts[0].trim());
                            double max = Double.valueOf(riskParts[2].trim());
                            if(value>=min && value<=max)
                                markerColor = highRiskColor;
                            break;
                    }
                }else{
                    double min = Double.valueOf(lowerHighRisk.trim());
                    if(value<min)
                        markerColor = highRiskColor;
                }
            }
        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Uses the same band rules as checkForHighRisk but sets the moderate colour; because it runs
     * second, a moderate match replaces a high-risk colour set just before.
     */
    private void checkForModerateRisk(){

        try{
            double value = Double.valueOf(currentMarker.value.trim());
            String upperModerateRisk = currentMarker.upperModerateRisk;
            String lowerModerateRisk = currentMarker.lowerModerateRisk;

            if(upperModerateRisk != null && !upperModerateRisk.isEmpty()){

                if(upperModerateRisk.contains(" ")) {
                    String[] riskParts = upperModerateRisk.split(" ");
                    switch (riskParts.length) {
                        case 3:
                            double min = Double.valueOf(riskParts[0].trim());
                            double max = Double.valueOf(riskParts[2].trim());
                            if(value>=min && value<=max)
                                markerColor = moderateRiskColor;
                            break;
                    }
                }else{
                    double max = Double.valueOf(upperModerateRisk.trim());
                    if(value>max)
                        markerColor = moderateRiskColor;
                }
            }
            if(lowerModerateRisk != null && !lowerModerateRisk.isEmpty()){

                if(lowerModerateRisk.contains(" ")) {
                    String[] riskParts = lowerModerateRisk.split(" ");
                    switch (riskParts.length) {
                        case 3:
                            double min = Double.valueOf(riskParts[0].trim());
                            double max = Double.valueOf(riskParts[2].trim());
                            if(value>=min && value<=max)
                                markerColor = moderateRiskColor;
                            break;
                    }
                }else{
                    double min = Double.valueOf(lowerModerateRisk.trim());
                    if(value<min)
                        markerColor = moderateRiskColor;
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Click(R.id.listItemRelativeLayout)
    void valueClicked() {
        showDetails();
    }

    /**
     * Opens the progress activity in detail mode for this marker, passing its trimmed name, its
     * current risk text when there is one, and the patient id.
     */
    void showDetails() {
        String biomarkerName = currentMarker.name;
        Intent intent = new Intent(context, WPProgressActivity_.class);
        intent.putExtra("selectedBiomarkerName", biomarkerName.trim());
        intent.putExtra("viewType", "DetailView");
        if (currentMarker.risk != null)
            intent.putExtra("risk", currentMarker.risk);

        intent.putExtra("patientId", patientId);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed from a context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
