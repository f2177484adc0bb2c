/*
 * Shows one care-team member or specialist as a list row and turns taps on it into screen
 * launches. bind stores the member and search filter, marks it a specialist when it is a vendor,
 * vendor admin or has a positive vendorId, then renderUI fills in the name, specialities and
 * picture. When source is "LocationsMap" the row is styled as a map card and shows distance and
 * address. Taps start the appointment request, specialist detail or chat screens, or the dialer,
 * with intents carrying the member's ids and the filter serialized to JSON. renderUI reads source,
 * so set it before bind.
 */
package com.bellevio.modules.careTeam;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.bellevio.R;
import com.bellevio.model.SearchFilterContext;
import com.bellevio.model.Specialist;
import com.bellevio.modules.appointments.WPRequestAppointmentActivity_;
import com.bellevio.modules.messaging.WPChatActivity_;
import com.bellevio.modules.specialists.WPSpecialistDetailActivity_;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_care_team_item)
public class WPCareTeamItemView extends LinearLayout implements PopupMenu.OnMenuItemClickListener {
    /**
     * Context from the constructor, used to start every activity, resolve drawables and initialise
     * the image loader.
     */
    Context mContext;
    public Specialist teamMember;
    /**
     * Stays true until bind recomputes it, and decides whether specialities are rendered and
     * whether the popup offers "Message".
     */
    Boolean isSpecialistFlag = true;
    /**
     * Only "LocationsMap" (compared case-insensitively) changes behaviour, in renderUI, the
     * booking tap, viewDetails and requestAppointment.
     */
    public String source = "CareTeam";
    /**
     * Sent with reasonName only when reasonName is non-empty, so a reasonId without a name is
     * never forwarded.
     */
    public long reasonId = 0;
    public String reasonName;
    /**
     * bind replaces this and may set it to null, which is why every use checks for null before
     * serializing.
     */
    private SearchFilterContext filterContext = new SearchFilterContext();
    Long specialistId;
    @ViewById
    ImageView imgvLocation;
    @ViewById
    TextView tvLocation;
    @ViewById
    LinearLayout loViewWrapper;
    @ViewById(R.id.imgBtnPopupMenu)
    ImageButton btnContextMenu;
    @ViewById
    TextView tvDistance;
    @ViewById
    LinearLayout loLocationWrapper;

    @ViewById
    TextView tvUserName, tvSpeciality;
    @ViewById
    ImageView imgvUserPic;
    /**
     * Filled only by setSpeciality and otherwise left null, then forwarded as the "speciality"
     * extra by requestAppointment and startConversation.
     */
    private String specialities;

    public WPCareTeamItemView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Precondition: user must be non-null, because its flags are read before renderUI's null
     * check.
     */
    public void bind(Specialist user, SearchFilterContext filterContext) {
        this.filterContext = filterContext;
        teamMember = user;
        // Example: isVendor false, isVendorAdmin false and vendorId 3 gives true, so specialistId
        // becomes the member's id; with vendorId 0 it becomes 0L.
        isSpecialistFlag = teamMember.isVendor || teamMember.isVendorAdmin || teamMember.vendorId > 0 ? true : false;
        if (isSpecialistFlag)
            specialistId = teamMember.id;
        else
            specialistId = 0L;
        renderUI();
    }

    /**
     * Any exception is caught and printed, so a failure partway through leaves the row partly
     * filled rather than crashing the list.
     */
    public void renderUI() {
        try {
            if (teamMember != null) {
                // Falls back from name to nickname, and then to a single space when both are null
                // or empty.
                if (teamMember.name != null && !teamMember.name.isEmpty()) {
                    tvUserName.setText(teamMember.name);
                } else if (teamMember.nickname != null && !teamMember.nickname.isEmpty()) {
                    tvUserName.setText(teamMember.nickname);
                } else
                    tvUserName.setText(" ");

                if (isSpecialistFlag && teamMember.specialization != null && !teamMember.specialization.isEmpty()) {
                    setSpeciality(teamMember);
                }
                // Only the first image id is used; the listener shows default_user while loading
                // and again if the load fails.
                if (teamMember.imageIds != null && !teamMember.imageIds.isEmpty()) {
                    // Initialised on every render with the application context before the shared
                    // image loader is fetched.
                    VolleyHelper.init(mContext.getApplicationContext());
                    ImageLoader mImageLoader = VolleyHelper.getImageLoader();
                    String imageUrl = "https://backend.example//resources/images/" + String.valueOf(teamMember.imageIds.get(0));
                    mImageLoader.get(imageUrl, ImageLoader.getImageListener(imgvUserPic, R.drawable.default_user, R.drawable.default_user));
                }
                // Map-card mode: narrower margins (setMargins takes pixels), shadow background,
                // body text style for the speciality, and the location block.
                if (source.equalsIgnoreCase("LocationsMap")) {
                    LayoutParams lpm = (LayoutParams) loViewWrapper.getLayoutParams();
                    lpm.setMargins(5, 0, 5, 0);
                    loViewWrapper.setLayoutParams(lpm);
                    loViewWrapper.setBackground(mContext.getDrawable(R.drawable.wp_box_shadow));
                    WPUtil.setTextAppearance(tvSpeciality, R.style.wpBody2);
                    setLocation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Expects at least one entry in specialistLocations; an empty list throws here, and renderUI's
     * catch absorbs it, leaving the location block hidden.
     */
    protected void setLocation() {

        // Example: a distance of 2.5 is shown as "2.5 miles".
        tvDistance.setText(teamMember.specialistLocations.get(0).distance + " miles");
        tvDistance.setVisibility(VISIBLE);
        String locationStr = WPUtil.getLocationString(teamMember.specialistLocations, null, true);
        // WPUtil builds the address as HTML, so it is rendered with Html.fromHtml rather than set
        // as plain text; the location icon is hidden instead.
        tvLocation.setText(Html.fromHtml(locationStr));
        imgvLocation.setVisibility(GONE);
        loLocationWrapper.setVisibility(VISIBLE);
    }

    /**
     * The text view is only changed for a non-empty result, so it keeps its layout state when
     * nothing can be read.
     */
    private void setSpeciality(Specialist user) {
        try {
            specialities = WPUtil.readSpecialities(mContext, user.specialization);
            if (specialities != null && !specialities.isEmpty()) {
                tvSpeciality.setText(specialities);
                tvSpeciality.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The member id goes out under both "specialistId" and "id"; in map mode the whole member is
     * also sent as JSON, plus the first location's id when it is positive.
     */
    @Click(R.id.imgvBookAppointent)
    void onBookAppointmentClick() {
        Intent intent = new Intent(mContext, WPRequestAppointmentActivity_.class);
        intent.putExtra("specialistId", teamMember.id);
        intent.putExtra("id", teamMember.id);
        intent.putExtra("vendorId", teamMember.vendorId);
        intent.putExtra("name", teamMember.name);
        if (filterContext != null)
            intent.putExtra("searchFilterContextJSON", new Gson().toJson(filterContext));
        if (reasonName != null && !reasonName.isEmpty()) {
            intent.putExtra("reasonId", reasonId);
            intent.putExtra("reasonName", reasonName);
        }
        if (source.equalsIgnoreCase("LocationsMap")) {
            String specialistJSON = WPUtil.getJSONString(teamMember);
            intent.putExtra("specialistJSON", specialistJSON);
            Long selectedLocationId = teamMember.specialistLocations.get(0).id;
            if (selectedLocationId != null && selectedLocationId > 0) {
                intent.putExtra("selectedLocationId", selectedLocationId);
            }
        }
        intent.putExtra("originActivity", "CareTeam");
        // The new-task flag lets startActivity work when mContext is not an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Click(R.id.imgBtnPopupMenu)
    public void optionMenuClicked() {
        showPopup();
    }

    /**
     * "Call" is always offered; "Message" is added only for specialists, as decided in bind.
     */
    private void showPopup() {
        PopupMenu popup = new PopupMenu(getContext(), btnContextMenu);
        popup.setOnMenuItemClickListener(this);
        if (isSpecialistFlag)
            popup.getMenu().add("Message");
        popup.getMenu().add("Call");

        popup.show();
    }

    /**
     * Titles are matched after upper-casing, so "Message" becomes "MESSAGE". Returning true marks
     * every click as handled, including titles that match no case.
     */
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getTitle().toString().toUpperCase()) {
            case "REQUEST APPOINTMENT":
                requestAppointment();
                break;
            case "CALL":
                call();
                break;
            case "MESSAGE":
                startConversation();
                break;
        }
        return true;
    }

    /**
     * Does nothing unless source is "LocationsMap". Here the id is sent as a String, unlike the
     * numeric id in the other intents.
     */
    @Click(R.id.loViewWrapper)
    public void viewDetails() {
        if (source.equalsIgnoreCase("LocationsMap")) {
            Intent intent = new Intent(mContext, WPSpecialistDetailActivity_.class);
            intent.putExtra("id", String.valueOf(teamMember.id));
            intent.putExtra("name", teamMember.name);
            if (reasonName != null && !reasonName.isEmpty()) {
                intent.putExtra("reasonId", reasonId);
                intent.putExtra("reasonName", reasonName);
            }
            if (filterContext != null)
                intent.putExtra("searchFilterContextJSON", new Gson().toJson(filterContext));

            if (teamMember.specialistLocations != null && !teamMember.specialistLocations.isEmpty()) {
                // The location chosen by WPUtil.getLocation supplies a plain-text address and its
                // id; if it returns null, neither extra is added.
                Location location = WPUtil.getLocation(teamMember.specialistLocations, null);
                if (location != null) {
                    intent.putExtra("location", WPUtil.getLocationString(location, false));
                    intent.putExtra("locationId", location.id);
                }
            }
            mContext.startActivity(intent);
        }
    }

    /**
     * Unlike onBookAppointmentClick, this sends the read specialities but no "id" and no reason
     * extras.
     */
    private void requestAppointment() {
        Intent intent = new Intent(mContext, WPRequestAppointmentActivity_.class);
        intent.putExtra("specialistId", teamMember.id);
        intent.putExtra("name", teamMember.name);
        intent.putExtra("vendorId", teamMember.vendorId);
        intent.putExtra("speciality", specialities);
        intent.putExtra("originActivity", "CareTeam");

        if (filterContext != null) {
            String filterJsonStr = new Gson().toJson(filterContext);
            intent.putExtra("searchFilterContextJSON", filterJsonStr);
        }
        if (source.equalsIgnoreCase("LocationsMap")) {
            String specialistJSON = WPUtil.getJSONString(teamMember);
            intent.putExtra("specialistJSON", specialistJSON);
            Long selectedLocationId = teamMember.specialistLocations.get(0).id;
            if (selectedLocationId != null && selectedLocationId > 0) {
                intent.putExtra("selectedLocationId", selectedLocationId);
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);

    }

    /**
     * The whole member travels as JSON alongside its separate id, name, vendorId, user image id
     * and specialities.
     */
    private void startConversation() {
        Intent intent = new Intent(mContext, WPChatActivity_.class);
        String targetUserJSON = WPUtil.getJSONString(teamMember);
        intent.putExtra("targetUserJSONStr", targetUserJSON);
        intent.putExtra("targetMemberId", teamMember.id);
        intent.putExtra("name", teamMember.name);
        intent.putExtra("vendorId", teamMember.vendorId);
        intent.putExtra("imageId", teamMember.userImageId);
        intent.putExtra("speciality", specialities);
        intent.putExtra("originActivity", "CareTeam");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Hands the member's mobile number to WPUtil.openDialer.
     */
    private void call() {
        WPUtil.openDialer(mContext, teamMember.mobilePhone);
    }
}
