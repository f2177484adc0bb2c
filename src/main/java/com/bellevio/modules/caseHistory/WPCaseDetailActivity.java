/*
 * Case detail screen: on start it reads the case fields from the launching intent's extras, fills
 * or hides the header rows, then builds the case component navigation panel and binds it to the
 * patient and the parsed case. Tapping the back image finishes the activity.
 */
package com.bellevio.modules.caseHistory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.modules.tasks.data.Case;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_casedetail)
public class WPCaseDetailActivity extends Activity {

    @Pref
    BelleVioPreferences_ preference;

    Long caseId = 0L;
    Long patientId = 0L;

    String specialistName = "";
    String patientName = "";
    String serviceName = "";
    String openDate = "";
    String date = "";
    Double netAmount;
    String provider;

    Case caseObj = null;
    String originActivity = "";

    @ViewById
    LinearLayout loCaseComponentNavWrapper;

    @ViewById(R.id.tv_pageHeader)
    TextView tvHeading;

    @ViewById
    TextView tvDateHeading;

    @ViewById
    TextView tv_pageHeader;

    @ViewById
    TextView tvServiceName;

    @ViewById(R.id.imgv_back)
    ImageView imgv_back;

    @ViewById
    TextView tvNetAmount;

    @ViewById
    TextView tvSpecialistName;

    @Bean
    WPCaseComponentItemAdapter componentAdpt;

    @AfterViews
    void displayData(){

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Missing numeric extras come back as zero, so caseId and patientId are 0 when the
        // launcher leaves them out.
        caseId = bundle.getLong("caseId");

        // The case object exists only when caseJSON was supplied; otherwise caseObj stays null and
        // the navigation panel gets no case.
        if (bundle.containsKey("caseJSON")) {
            caseObj = WPUtil.getObjectFromJSONString(new TypeToken<Case>(){}, bundle.getString("caseJSON"));
        }
        originActivity = bundle.getString("originActivity");
        date = bundle.getString("date");
        patientId = bundle.getLong("patientId");
        patientName = bundle.getString("patientName");
        openDate = bundle.getString("openDate");
        specialistName = bundle.getString("specialistName");
        serviceName = bundle.getString("serviceName");
        provider = bundle.getString("provider");
        // getDouble returns 0.0 for a missing netBill, and the positive-amount test below then
        // hides the amount row.
        netAmount = bundle.getDouble("netBill");
        String truncatedMonthlyBill= WPUtil.getTruncatedDoubleValue(netAmount);


        // An empty or absent string hides its row instead of showing blank text.
        if(specialistName!= null && !specialistName.isEmpty())
        tvSpecialistName.setText(specialistName);
        else
            tvSpecialistName.setVisibility(View.GONE);

        // Only a positive, non-NaN amount is shown, with a dollar sign in front; 0.0 or a negative
        // value hides the row.
        if(netAmount!= null && !netAmount.isNaN() && netAmount>0 )
            tvNetAmount.setText("$"+truncatedMonthlyBill);
        else
            tvNetAmount.setVisibility(View.GONE);

        if(serviceName!= null && !serviceName.isEmpty())
            tvServiceName.setText(serviceName);
        else
            tvServiceName.setVisibility(View.GONE);

        if(openDate!= null && !openDate.isEmpty()) {
            // openDate is overwritten with the converted text before it is shown, and the patient
            // name is appended in upper case only when a case was parsed.
            openDate = DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd, yyyy", openDate);
            tvDateHeading.setText(openDate.toUpperCase() + (caseObj != null ? " - " + caseObj.patientName.toUpperCase() : ""));
        }

        loadCaseComponentNavItems();

    }

    /**
     * build must run before bind, because bind renders into view fields that exist only after
     * build has inflated the layout.
     */
    private void loadCaseComponentNavItems() {
        WPCaseComponentNavView caseComponentView = WPCaseComponentNavView_.build(this);
        caseComponentView.bind(patientId,  caseObj);
        loCaseComponentNavWrapper.addView(caseComponentView);
    }



    @Click(R.id.imgv_back)
    void goBack() {
        finish();
    }
}
