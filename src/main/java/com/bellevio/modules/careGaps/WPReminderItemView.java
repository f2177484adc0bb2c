/*
 * Renders one reminder row. bind fills the heading and name and resets each text's visibility. For
 * a reminder tied to a service definition, it shows a placeholder while it posts a coverage
 * request through the shared Volley queue. The response is parsed into a Coverage whose member
 * share and list price fill the amount and a suggestion sentence, and only then is the row's menu
 * button shown. The menu opens either the recommended service from that coverage or a search for
 * alternatives. Because rows are recycled, each response is checked against the reminder bound at
 * that moment.
 */
package com.bellevio.modules.careGaps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.model.CareMatchGroupEnum;
import com.bellevio.model.CareMatchItem;
import com.bellevio.model.Coverage;
import com.bellevio.model.SearchFilterContext;
import com.bellevio.modules.services.WPServiceDetailsActivity_;
import com.bellevio.modules.services.WPServicesActivity_;
import com.bellevio.modules.tasks.data.Reminder;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.view_list_item_type1)
public class WPReminderItemView extends RelativeLayout implements PopupMenu.OnMenuItemClickListener {

    @Pref BelleVioPreferences_ preference;

    @ViewById
    LinearLayout loItemHeading;
    @ViewById(R.id.tvText0)
    TextView tvItemHeading;
    @ViewById(R.id.tvText9)
    TextView tvSuggestion;
    @ViewById(R.id.tvText1)
    TextView tvCareGapName;
    @ViewById(R.id.tvText2)
    TextView tvVendorName;
    @ViewById(R.id.tvText3)
    TextView tvMessage;
    @ViewById(R.id.tvText6)
    TextView tvPatientName;
    @ViewById(R.id.tvText4)
    TextView tvNetAmount;
    @ViewById(R.id.tvText5)
    TextView tvEstimateLabel;
    @ViewById(R.id.imgBtnPopupMenu)
    ImageButton btnContextMenu;

    public String dueDate;
    private LinearListView llvDocuments;
    public Long reminderId;
    public Long organizationId;
    public Long patientId;
    public Long serviceId;
    public Long serviceDefId;
    /**
     * termType and operation are sent unchanged as form fields of every coverage request.
     */
    public String termType = "Purchase";
    public String operation = "COMPUTE";
    /**
     * Starts as an empty object so the identity check in the response callbacks has something to
     * compare before the first bind.
     */
    Reminder reminder = new Reminder();
    public Map<String, Double> patientAmountMap = new HashMap<String, Double>();
    private Coverage coverage;
    Context mContext;

    /**
     * Must run after the child views are looked up, since every view it touches is a bound field.
     * It resets each optional view's visibility on every call, which lets a recycled row drop what
     * the previous reminder showed.
     */
    public void bind(Reminder reminderObj) {
        reminder = reminderObj;
        llvDocuments = (LinearListView) this.findViewById(R.id.llvDocuments);
        reminderId = reminderObj.id;
        // The stored user id from preferences serves as the member id. Long.valueOf throws
        // NumberFormatException if that preference is not a number.
        this.patientId = Long.valueOf(this.preference.userId().get());
        this.organizationId = reminderObj.organizationId;
        this.serviceDefId = reminderObj.serviceDefId;

        this.tvPatientName.setVisibility(View.GONE);
        this.tvVendorName.setVisibility(View.GONE);

        if (reminderObj.name != null && !reminderObj.name.isEmpty()) {
            this.tvCareGapName.setText(reminderObj.name);
            this.tvCareGapName.setVisibility(View.VISIBLE);
        } else {
            this.tvCareGapName.setVisibility(View.GONE);
        }

        // The heading needs both a stored name and a due date. The date is converted from
        // MM/dd/yyyy to a short month-and-day form and joined with the upper-cased name.
        if (this.preference.name().exists() && reminderObj.dueDate != null && !reminderObj.dueDate.isEmpty()) {
            this.dueDate = DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd", reminderObj.dueDate);
            this.tvItemHeading.setText(dueDate.toUpperCase()+" - "+this.preference.name().get().toUpperCase());
            this.loItemHeading.setVisibility(View.VISIBLE);
        } else {
            this.loItemHeading.setVisibility(View.GONE);
        }

        this.tvMessage.setVisibility(View.GONE);
        this.tvSuggestion.setVisibility(View.GONE);

        // Only reminders with a positive service definition id get a price lookup. The menu button
        // is made INVISIBLE, keeping its space, until setPrice succeeds, because its entries read
        // the loaded coverage.
        if (serviceDefId != null && serviceDefId > 0) {
            this.tvNetAmount.setVisibility(View.VISIBLE);
            this.tvNetAmount.setText("Computing...");
            this.tvEstimateLabel.setVisibility(View.VISIBLE);
            tvEstimateLabel.setText("Estimate");
            tvEstimateLabel.setTextAppearance(R.style.wpHint1);
            btnContextMenu.setVisibility(View.INVISIBLE);
            loadNetAmount();
        } else {
            tvNetAmount.setVisibility(GONE);
            tvEstimateLabel.setVisibility(View.GONE);
            btnContextMenu.setVisibility(View.GONE);
        }
    }


    public WPReminderItemView(Context context) {
        super(context);
        mContext = context;
    }

    private void loadNetAmount() {
        String URL = "https://api.example/resources/serviceCoverages/fetchBestMAAForServiceDefinition";
        // Captured so the callbacks can tell whether this row was rebound to another reminder
        // while the request was in flight. Stale results are dropped by comparing object identity.
        final Reminder requested = reminder;
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (requested != reminder) {
                    return;
                }
                try {
                    readResponse(response);
                } catch(Exception e){
                    tvNetAmount.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (requested != reminder) {
                    return;
                }
                tvNetAmount.setVisibility(View.GONE);
                onError(error);
            }
        }) {
            // Volley sends these as the form-encoded POST body. Null ids are left out, while
            // termType and operation are always present.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                if (patientId != null) {
                    params.put("memberId", String.valueOf(patientId));
                }
                if (organizationId != null) {
                    params.put("organizationId", String.valueOf(organizationId));
                }
                if (serviceDefId != null) {
                    params.put("serviceDefinitionId", String.valueOf(serviceDefId));
                }
                params.put("termType", termType);
                params.put("operation", operation);
                System.out.println("Params:" + params);
                return params;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                // The auth token from preferences travels with each request as a header.
                params.put("auth-token", preference.authToken().get());
                return params;
            }
        };

        // With a 10000 ms initial timeout, 2 retries and a 2.0 multiplier, Volley's timeout grows
        // to 30000 ms and then 90000 ms, giving at most three attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                2,
                2.0F));

        // The shared queue is fetched only after init has been given this view's context.
        VolleyHelper.init(mContext);
        VolleyHelper.getRequestQueue().add(request);
    }

    protected void onError(VolleyError error) {
        System.out.println("ERROR:" + error.getLocalizedMessage());
        error.printStackTrace();
    }

    /**
     * A null or empty body, or one whose errorDescription is set, returns without changes, so the
     * amount keeps showing "Computing...". Otherwise the service id and definition id are replaced
     * with the coverage's values before the price is drawn.
     */
    private void readResponse(String response) {
        if (response != null && !response.isEmpty()) {
            Type SEType = new TypeToken<Coverage>() {
            }.getType();
            Coverage coverage = new Gson().fromJson(response, SEType);
            if (coverage.errorDescription != null && !coverage.errorDescription.isEmpty()) {
                return;
            } else {
                Type type = new TypeToken<Coverage>() {
                }.getType();
                this.coverage = (new Gson()).fromJson(response, type);
                serviceId =  this.coverage.service.id;
                serviceDefId =  this.coverage.service.wpServiceDefinitionId;
                setPrice();
            }
        }
    }


    /**
     * Uses the Insured part of the patient amount as the member's price. When it is missing the
     * amount is hidden, and any exception here, such as a missing service, does the same.
     */
    private void setPrice() {
        try {
            if (coverage.patientAmountBreakupStructure.Insured != null) {
                String currencySymbol = WPUtil.getCurrencySymbol(mContext);
                String mrpStr = currencySymbol + WPUtil.roundTo2Decimals(coverage.service.wpMRP);
                String memberPaymentStr = Double.toString(WPUtil.roundTo2Decimals(coverage.patientAmountBreakupStructure.Insured));
                // When the list price exceeds the member share, both are shown and only the
                // list-price digits are struck through in red. For symbol $, wpMRP 120.0 and
                // Insured 45.5, the text is "$120.0 45.5" and the spans cover indices 1 to 6, the
                // "120.0", leaving the symbol plain.
                if(coverage.service.wpMRP > coverage.patientAmountBreakupStructure.Insured) {
                    String allStr = mrpStr + " " + memberPaymentStr;
                    // The SPANNABLE buffer type is what makes the cast to Spannable below valid.
                    tvNetAmount.setText(allStr, TextView.BufferType.SPANNABLE);
                    StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
                    Spannable spannable = (Spannable) tvNetAmount.getText();
                    spannable.setSpan(new ForegroundColorSpan(Color.RED), currencySymbol.length(), mrpStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(STRIKE_THROUGH_SPAN, currencySymbol.length(), mrpStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // Otherwise only the member share is shown, and it is not rounded.
                    tvNetAmount.setText(WPUtil.getCurrencySymbol(mContext) + coverage.patientAmountBreakupStructure.Insured);
                }

                // Arguments fill the template in order: service name, vendor name, list price,
                // provider total, sponsor share and member share. The last four must be numeric
                // for the %.2f slots.
                tvSuggestion.setText(String.format(suggestion, coverage.service.wpName, coverage.service.vendorName,
                        WPUtil.roundTo2Decimals(coverage.service.wpMRP),
                        WPUtil.roundTo2Decimals(coverage.totalProviderAmount),
                        WPUtil.roundTo2Decimals(coverage.patientAmountBreakupStructure.Sponsor),
                        WPUtil.roundTo2Decimals(coverage.patientAmountBreakupStructure.Insured)));

                tvSuggestion.setTextAppearance(R.style.wpHint2);
                tvSuggestion.setVisibility(View.VISIBLE);
                tvNetAmount.setTypeface(null, Typeface.BOLD);
                tvNetAmount.setVisibility(View.VISIBLE);
                // The menu is revealed only here, once coverage holds a priced service for the
                // menu entries to use.
                btnContextMenu.setVisibility(View.VISIBLE);
            } else {
                tvNetAmount.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            tvNetAmount.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        }
    }

    String suggestion = "We suggest %s from %s. The price charged by the provider is $%.2f. " +
            "The price is discounted to $%.2f by your plan. Your plan is going to share $%.2f, and your share will be $%.2f. ";


    /**
     * Renames the first menu entry after the coverage's vendor. A failure is only logged, and the
     * entry keeps the title from the menu resource.
     */
    private void updatePopupMenu(PopupMenu popup) {
        try {
            popup.getMenu().getItem(0).setTitle("Choose " + this.coverage.service.vendorName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.imgBtnPopupMenu)
    public void optionMenuClicked() {
        showPopup();
    }

    private void showPopup() {
        PopupMenu popup = new PopupMenu(mContext, btnContextMenu);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.reminders_options, popup.getMenu());
        updatePopupMenu(popup);
        popup.show();
    }


    /**
     * Returns true for every item, including unknown ids, so the click is always reported as
     * handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.recommended:
                chooseRecommendedService();
                break;
            case R.id.alternative:
                chooseAlternateService();
                break;
            default:
        }
        return true;
    }

    private void chooseRecommendedService() {
        // Opens the detail screen for the service in the last loaded coverage and tags the origin
        // as Reminders.
        Intent intent = new Intent(mContext, WPServiceDetailsActivity_.class);
        intent.putExtra("originActivity", "Reminders");
        intent.putExtra("id", coverage.service.id);
        mContext.startActivity(intent);
    }


    private void chooseAlternateService() {
        Intent intent = new Intent(mContext, WPServicesActivity_.class);
        intent.putExtra("originActivity", "Reminders");
        // A search filter limited to this reminder's service definition is passed as JSON only for
        // a positive id. Otherwise the services screen opens without a filter.
        if (reminder.serviceDefId != null && reminder.serviceDefId > 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CareMatchItem match = new CareMatchItem("", reminder.serviceDefId.toString(), CareMatchGroupEnum.SERVICE);
            SearchFilterContext searchFilterContext = new SearchFilterContext();
            searchFilterContext.filterGroup = CareMatchGroupEnum.SERVICE;
            searchFilterContext.serviceDefinitionIds = Arrays.asList(reminder.serviceDefId);
            match.serviceDefinitionIds = searchFilterContext.serviceDefinitionIds;
            intent.putExtra("searchFilterContextJSON", new Gson().toJson(searchFilterContext));
        }
        mContext.startActivity(intent);
    }

}
