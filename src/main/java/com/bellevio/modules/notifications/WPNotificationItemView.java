/*
 * Shows one notification as a list row and acts on the member's answer to it. bind copies the
 * subject, HTML body, call-to-action labels and an optional remote image into the row, and hides
 * the parts the notification lacks. A tap on the accept label records an approval. It then opens a
 * screen chosen from the notification's module label and identifier, or from its event topic when
 * no label matches. A tap on the decline label only records a refusal. The click handlers read the
 * notification that bind stored, so bind must run before any tap.
 */
package com.bellevio.modules.notifications;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bellevio.R;
import com.bellevio.RoundedImageView;
import com.bellevio.modules.appointments.WPAppointmentsActivity_;
import com.bellevio.modules.benefits.WPBenefitDetailActivity_;
import com.bellevio.modules.benefits.WPBenefitsActivity_;
import com.bellevio.modules.careGaps.WPRemindersActivity_;
import com.bellevio.modules.carePlans.WPCarePlanActivity_;
import com.bellevio.modules.carePlans.WPCarePlanDetailActivity_;
import com.bellevio.modules.caseHistory.WPCaseHistoryActivity_;
import com.bellevio.modules.claims.WPClaimDetailsActivity_;
import com.bellevio.modules.claims.WPClaimHistoryActivity_;
import com.bellevio.modules.healthAccounts.WPHealthAccountActivity_;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.orders.WPOrderDetailsActivity_;
import com.bellevio.modules.orders.WPOrdersActivity_;
import com.bellevio.modules.progress.WPProgressActivity_;
import com.bellevio.modules.specialists.WPSpecialistDetailActivity_;
import com.bellevio.modules.specialists.WPSpecialistsActivity_;
import com.bellevio.modules.tasks.WPTaskActivity_;
import com.bellevio.modules.tasks.data.Notification;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.StringUtils;

@EViewGroup(R.layout.view_notification_item)
public class WPNotificationItemView extends RelativeLayout {

    @ViewById
    RoundedImageView imgvNotificationImage;

    @ViewById
    LinearLayout loCTA;

    @ViewById
    TextView tvNonCTA, tvCTA;

    @ViewById(R.id.tvSubject)
    TextView tvSubject;

    @ViewById(R.id.tvBody)
    TextView tvBody;

    /**
     * Holds an empty Notification so the field is never null before bind; bind replaces it with
     * the one to show.
     */
    Notification notification = new Notification();

    Context mContext;

    /**
     * bind reads the user id from here, so it must be set before bind runs.
     */
    @Pref
    BelleVioPreferences_ preference;

    /**
     * Parsed from the stored user id in bind; the response URLs take the member id from
     * WPApplication instead.
     */
    private long patientId;
    private String eventTopic;

    public WPNotificationItemView(Context context) {
        super(context);
        mContext = context;
    }

    public void bind(Notification notificationObj) {
        notification = notificationObj;
        eventTopic = notification.event;
        // Long.valueOf throws NumberFormatException if the stored id is null or not a whole
        // number, so bind fails when no user id is stored.
        patientId = Long.valueOf(preference.userId().get());

        // A null or empty subject leaves the text view as it was rather than clearing it; the body
        // below follows the same rule.
        if (notificationObj.subject != null && !notificationObj.subject.isEmpty()) {
            tvSubject.setText(notificationObj.subject);
        }

        if (notificationObj.body != null && !notificationObj.body.isEmpty()) {
            // The body is parsed as HTML, so markup in it shows as styling instead of raw tags.
            tvBody.setText(Html.fromHtml(notificationObj.body));
        }

        // A label that is null, empty or the literal text "null" in any case counts as absent. In
        // that case the whole call-to-action layout is hidden, not just the label.
        if (notificationObj.ctaText != null && !notificationObj.ctaText.equalsIgnoreCase("null") && !notificationObj.ctaText.isEmpty()) {
            tvCTA.setText(notificationObj.ctaText);
        } else {
            loCTA.setVisibility(View.GONE);
        }

        // Same absent-label rule, but here only the decline label is hidden.
        if (notificationObj.notInterestedCtaText != null && !notificationObj.notInterestedCtaText.equalsIgnoreCase("null") && !notificationObj.notInterestedCtaText.isEmpty()) {
            tvNonCTA.setText(notificationObj.notInterestedCtaText);
        } else {
            tvNonCTA.setVisibility(View.GONE);
        }

        // Only a positive image id loads an image; a null, zero or negative id hides the image
        // view.
        if (notificationObj.imageIds != null && notificationObj.imageIds > 0) {
            VolleyHelper.init(mContext);
            ImageLoader mImageLoader = VolleyHelper.getImageLoader();
            String imageUrl = "https://api.example//resources/images/" + notificationObj.imageIds.toString();

            // The notification drawable shows while the image loads and again if the request
            // fails. The loaded bitmap replaces it when the response arrives.
            mImageLoader.get(imageUrl, ImageLoader.getImageListener(imgvNotificationImage, R.drawable.nav_notifications, R.drawable.nav_notifications));
        } else {
            imgvNotificationImage.setVisibility(View.GONE);
        }
    }

    @Click(R.id.imgvShowBody)
    public void showDetails() {
        // Each tap flips the body between shown and gone, so a body in any state other than
        // VISIBLE becomes visible.
        if (tvBody.getVisibility() == View.VISIBLE) {
            tvBody.setVisibility(View.GONE);
        } else {
            tvBody.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.tvCTA)
    public void clickedCTA() {

        // The member's response is recorded before navigating. For example, patientId 7, id "n1"
        // and messageId 3 give "...cur?memberId=7&notificationId=n1&id=3&approval=true".
        String url = String.format("%scur?memberId=%s&notificationId=%s&id=%s&approval=%s", "https://api.example/", String.valueOf(WPApplication.get().patientId), notification.id, String.valueOf(notification.messageId), "true");
        // redirectToRespectivePage does nothing when ctaModule is blank, so a tap may only record
        // the approval.
        WPUtil.captureMemberResponse(mContext, url);
        redirectToRespectivePage();
    }

    @Click(R.id.tvNonCTA)
    public void clickedNonCTA() {
        // Same URL as the accept path except that approval is false; no screen is opened
        // afterwards.
        String url = String.format("%scur?memberId=%s&notificationId=%s&id=%s&approval=%s", "https://api.example/", String.valueOf(WPApplication.get().patientId), notification.id, String.valueOf(notification.messageId), "false");
        WPUtil.captureMemberResponse(mContext, url);
    }

    public void redirectToRespectivePage() {
        // The blank check also keeps the string switch below from receiving null, which would
        // throw.
        if (StringUtils.isNotBlank(notification.ctaModule)) {
            Class<?> activityToNavigate = null;
            String ctaModuleIdentifier = notification.ctaModuleIdentifier;
            String ctaModule = notification.ctaModule;
            // When no case sets them, the intent still gets an extra with an empty key and an
            // empty value.
            String key = "";
            String value = "";
            // Labels must match exactly, including case and spaces. In each case a blank
            // identifier opens the list screen. A non-blank one either swaps in a detail screen or
            // keeps the list screen and passes the identifier. For example, "My Claims" with
            // identifier "42" opens WPClaimDetailsActivity_ with id=42, while "My Reminders" with
            // "42" stays on WPRemindersActivity_ with measureId=42.
            switch (ctaModule) {
                case "Schedule An Appointment":
                    activityToNavigate = WPSpecialistsActivity_.class;
                    if (StringUtils.isNoneBlank(ctaModuleIdentifier)) {
                        activityToNavigate = WPSpecialistDetailActivity_.class;
                        key = "id";
                        value = ctaModuleIdentifier;
                    }
                    break;
                case "My Care Plans":
                    activityToNavigate = WPCarePlanActivity_.class;
                    if (StringUtils.isNoneBlank(ctaModuleIdentifier)) {
                        activityToNavigate = WPCarePlanDetailActivity_.class;
                        key = "id";
                        value = ctaModuleIdentifier;
                    }
                    break;
                case "My Assessments":
                    activityToNavigate = WPProgressActivity_.class;
                    if (StringUtils.isNoneBlank(ctaModuleIdentifier)) {
                        key = "id";
                        value = ctaModuleIdentifier;
                    }
                    break;
                case "My Reminders":
                    activityToNavigate = WPRemindersActivity_.class;
                    if (StringUtils.isNoneBlank(ctaModuleIdentifier)) {
                        key = "measureId";
                        value = ctaModuleIdentifier;
                    }
                    break;
                case "My Tasks":
                    activityToNavigate = WPTaskActivity_.class;
                    if (StringUtils.isNoneBlank(ctaModuleIdentifier)) {
                        key = "id";
                        value = ctaModuleIdentifier;
                    }
                    break;
                case "My Plans":
                    activityToNavigate = WPBenefitsActivity_.class;
                    if (StringUtils.isNoneBlank(ctaModuleIdentifier)) {
                        key = "planId";
                        value = ctaModuleIdentifier;
                        activityToNavigate = WPBenefitDetailActivity_.class;
                    }
                    break;
                case "My Orders":
                    activityToNavigate = WPOrdersActivity_.class;
                    if (StringUtils.isNoneBlank(ctaModuleIdentifier)) {
                        key = "id";
                        value = ctaModuleIdentifier;
                        activityToNavigate = WPOrderDetailsActivity_.class;
                    }
                    break;
                case "Place An Order":
                    // Without an identifier this opens the specialists list; with one it opens
                    // order details.
                    activityToNavigate = WPSpecialistsActivity_.class;
                    if (StringUtils.isNoneBlank(ctaModuleIdentifier)) {
                        key = "id";
                        value = ctaModuleIdentifier;
                        activityToNavigate = WPOrderDetailsActivity_.class;
                    }
                    break;
                case "My Appointments":
                    activityToNavigate = WPAppointmentsActivity_.class;
                    if (StringUtils.isNoneBlank(ctaModuleIdentifier)) {
                        key = "id";
                        value = ctaModuleIdentifier;
                    }
                    break;
                // Past visits with an identifier use the same claim detail screen as "My Claims".
                case "My Past Visits":
                    activityToNavigate = WPCaseHistoryActivity_.class;
                    if (StringUtils.isNoneBlank(ctaModuleIdentifier)) {
                        key = "id";
                        value = ctaModuleIdentifier;
                        activityToNavigate = WPClaimDetailsActivity_.class;
                    }
                    break;
                case "My Claims":
                    activityToNavigate = WPClaimHistoryActivity_.class;
                    if (StringUtils.isNoneBlank(ctaModuleIdentifier)) {
                        key = "id";
                        value = ctaModuleIdentifier;
                        activityToNavigate = WPClaimDetailsActivity_.class;
                    }
                    break;
            }

            // Reached only when no label case matched. The topic is upper-cased so it matches the
            // switch whatever case it arrives in, and key and value stay empty on this path.
            if (activityToNavigate == null) {
                activityToNavigate = getNavigationByEventTopic(notification.event.toUpperCase());
            }

            // A null here means nothing is opened, although the response has already been
            // recorded.
            if (activityToNavigate != null) {
                Intent intent = new Intent(mContext, activityToNavigate);
                // The whole notification is passed as a JSON string under "notificationJsonStr"
                // for the target screen to read.
                String notificationObj = WPUtil.getJSONString(notification);
                intent.putExtra("notificationJsonStr", notificationObj);
                intent.putExtra(key, value);
                // NEW_TASK lets startActivity succeed when mContext is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Expects an upper-case topic and returns null for any topic not listed. The two campaign
     * goals and plan enrollment all lead to the benefits list, and CLAIM leads to health accounts
     * rather than claim history.
     */
    private Class<?> getNavigationByEventTopic(String event) {
        Class<?> activityToNavigate = null;
        switch (event) {
            case "SEARCH":
                activityToNavigate = WPSpecialistsActivity_.class;
                break;
            case "ORDER":
                activityToNavigate = WPOrdersActivity_.class;
                break;
            case "APPOINTMENT":
                activityToNavigate = WPAppointmentsActivity_.class;
                break;
            case "ENCOUNTER":
                activityToNavigate = WPCaseHistoryActivity_.class;
                break;
            case "CAMPAIGN_GOAL_REENGAGE":
                activityToNavigate = WPBenefitsActivity_.class;
                break;
            case "TASK":
                activityToNavigate = WPTaskActivity_.class;
                break;
            case "ASSESSMENT":
                activityToNavigate = WPProgressActivity_.class;
                break;
            case "CAMPAIGN_GOAL_START":
                activityToNavigate = WPBenefitsActivity_.class;
                break;
            case "CARE_INTERACTION":
                activityToNavigate = WPCarePlanActivity_.class;
                break;
            case "RULE_BASED_EVENT":
                activityToNavigate = WPRemindersActivity_.class;
                break;
            case "PLAN_ENROLLMENT":
                activityToNavigate = WPBenefitsActivity_.class;
                break;
            case "CLAIM":
                activityToNavigate = WPHealthAccountActivity_.class;
                break;
        }
        return activityToNavigate;
    }
}
