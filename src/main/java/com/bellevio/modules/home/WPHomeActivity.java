package com.bellevio.modules.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.WPBaseActivity;
import com.bellevio.WPConfig;
import com.bellevio.modules.messaging.WPInboxActivity_;
import com.bellevio.modules.tasks.WPTaskActivity_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.text.SimpleDateFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Home screen: the member's dashboard (To Do, Health Status, Financials) above the bottom tab bar
 * Home, My Day, Help and More, with the navigation drawer. Login, Back To Home and the other
 * screens' Home tab open it; extras patientId and date are optional.
 */
@SuppressLint("NewApi")
@EActivity(R.layout.activity_home)
public class WPHomeActivity extends WPBaseActivity implements TabHost.OnTabChangeListener {

    @ViewById
    LinearLayout loDashboardWrapper;

    TabHost tabHost;

    boolean isTabCreated = false;

    /**
     * The patient whose dashboard is shown: the patientId extra when given, else the logged-in
     * user.
     */
    private long patientId = 0;

    WPDashboardView dashboardView;

    /**
     * Set before this screen resets the tab itself, so that one change event starts nothing.
     */
    private boolean skipChangeEvent = false;

    @AfterViews
    void bindDashboard() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.get("patientId") != null) {
                patientId = bundle.getLong("patientId");
            }
            // The date arrives as dd-MM-yyyy and is handed on with drawer clicks.
            if (bundle.getString("date") != null) {
                selectedDate = bundle.getString("date");
            }
        }

        // Without a usable extra the logged-in user is shown. A missing or zero user id only gives
        // the toast, as on My Day, and the dashboard then asks for patient 0.
        if (patientId <= 0) {
            String patientIdStr = protocolPreferences.userId().get();
            if (patientIdStr == null || patientIdStr.isEmpty() || patientIdStr.equals("0")) {
                WPUtil.showToast(this, "Something wrong happened regarding your authentication, please login again!");
            } else {
                patientId = Long.valueOf(patientIdStr);
            }
        }

        configureActionBarComponent("Home", "home");

        if (!isTabCreated)
            getTabs();

        showDashboard();
    }

    /**
     * The dashboard is built once per activity instance; bind starts its requests, and each card
     * appears when its answer arrives.
     */
    void showDashboard() {
        if (dashboardView == null) {
            dashboardView = WPDashboardView_.build(this);
            loDashboardWrapper.addView(dashboardView);
            dashboardView.bind(patientId);
        }
    }

    /**
     * Returning to this screen selects Home again. Coming back from another tab's screen fires
     * onTabChanged with tabNotifications, which starts nothing here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (tabHost != null)
            tabHost.setCurrentTab(0);
    }

    /**
     * The order of the setNewTab calls fixes the indexes: 0 Home, 1 My Day, 2 Help, 3 More. Home is
     * selected before the listener is attached, so building the tabs starts no navigation.
     */
    void getTabs() {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        setNewTab(this, tabHost, "tabNotifications", "Home", R.id.tab1);
        setNewTab(this, tabHost, "tabTasks", "My Day", R.id.tab2);
        setNewTab(this, tabHost, "tabCareTeam", "Help", R.id.tab3);
        setNewTab(this, tabHost, "tabMore", "More", R.id.tab4);

        tabHost.setCurrentTab(0);
        tabHost.setOnTabChangedListener(this);
        isTabCreated = true;
    }

    private void setNewTab(Context context, TabHost tabHost, String tag,
                           String title, int contentID) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title, contentID));
        tabSpec.setContent(contentID);
        tabHost.addTab(tabSpec);
    }

    /**
     * index is the tab's content id. Only Home gets a bold title, marking the current screen.
     */
    private View getTabIndicator(Context context, String title, int index) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.tvTab);
        ImageView imgvTabIcon = (ImageView) view.findViewById(R.id.imgvTabIcon);

        tv.setText(title);

        switch (index) {
            case R.id.tab1:
                imgvTabIcon.setImageResource(R.drawable.nav_home);
                tv.setTypeface(null, Typeface.BOLD);
                break;
            case R.id.tab2:
                imgvTabIcon.setImageResource(R.drawable.nav_myday);
                break;
            case R.id.tab3:
                imgvTabIcon.setImageResource(R.drawable.nav_inbox);
                break;
            case R.id.tab4:
                imgvTabIcon.setImageResource(R.drawable.more);
                break;
            default:
                imgvTabIcon.setImageResource(R.drawable.ic_launcher);
                break;
        }

        return view;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (skipChangeEvent) {
            skipChangeEvent = false;
            return;
        }

        if (tabId.equalsIgnoreCase("tabTasks")) {
            Intent intent = new Intent(getApplicationContext(), WPTaskActivity_.class);
            intent.putExtra("date", getFormattedSelectedDateString());
            intent.putExtra("patientId", patientId);
            startActivity(intent);
        } else if (tabId.equalsIgnoreCase("tabCareTeam")) {
            Intent intent = new Intent(getApplicationContext(), WPInboxActivity_.class);
            intent.putExtra("date", getFormattedSelectedDateString());
            startActivity(intent);
        } else if (tabId.equalsIgnoreCase("tabMore")) {
            // More opens the drawer; the selection then goes back to Home without navigating.
            mDrawerLayout.openDrawer(Gravity.LEFT);
            skipChangeEvent = true;
            tabHost.setCurrentTab(0);
        }
    }

    /**
     * The date given by the opening screen, else today in the member's time zone, as dd-MM-yyyy.
     */
    String getFormattedSelectedDateString() {
        if (selectedDate != null && !selectedDate.isEmpty()) {
            return selectedDate;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        dateFormat.setTimeZone(WPConfig.MEMBER_TIMEZONE);
        return dateFormat.format(DateUtils.getCurrentDate());
    }
}
