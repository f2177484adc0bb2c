/*
 * Shows three pages in a swipeable pager under a text tab bar and keeps the two in step in both
 * directions. renderPage runs once the views are injected. It gives the pager its adapter,
 * registers a page listener that moves the tab, then builds the tabs, whose change listener moves
 * the pager. Each side checks the other's position before setting it, so one change echoes back at
 * most once and then stops. Tab styling is redone on every tab change.
 */
package com.bellevio.modules.myProfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.WPBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * My Account: the Profile, Family and Activity tabs of TabsPagerAdapter in a ViewPager, under a
 * text tab bar kept in step with the pager. Opened from the drawer's profile header.
 */
@EActivity(R.layout.activity_my_account)
public class WPMyAccountActivity extends WPBaseActivity implements TabHost.OnTabChangeListener {

    @ViewById
    ViewPager pager;

    /**
     * Stays null until getTabs runs, which is why the page listener, registered earlier, checks it
     * for null.
     */
    TabHost tabHost;

    TabsPagerAdapter mAdapter;

    /**
     * Set once the tabs exist, so a second call to getTabs does not add the three tabs again.
     */
    boolean tabsDisplayed = false;

    @AfterViews
    void renderPage() {
        configureActionBarComponent("My Account", "myaccount");

        mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(mAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swiping selects the matching tab; onTabChanged then finds the pager already
                // there.
                if (tabHost != null && tabHost.getCurrentTab() != position) {
                    tabHost.setCurrentTab(position);
                }
            }
        });

        getTabs();
    }

    /**
     * The add order gives the indexes 0 Profile, 1 Family, 2 Activity, the same positions as the
     * pages of TabsPagerAdapter.
     */
    void getTabs() {
        if (!tabsDisplayed) {
            // The tab host is looked up in the layout rather than supplied by a TabActivity, so
            // setup must run before any addTab.
            tabHost = (TabHost) findViewById(android.R.id.tabhost);
            tabHost.setup();

            setNewTab(this, tabHost, "tabProfile", "Profile", R.id.tab1);
            setNewTab(this, tabHost, "tabFamily", "Family", R.id.tab2);
            setNewTab(this, tabHost, "tabActivity", "Activity", R.id.tab3);

            // The change listener is attached only after the first tab is selected, so building
            // the tabs never runs onTabChanged; setTabColor below styles that first tab instead.
            tabHost.setCurrentTab(0);
            tabHost.setOnTabChangedListener(this);
            tabsDisplayed = true;

            setTabColor(tabHost);
            tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            tabHost.getTabWidget().setDividerDrawable(R.drawable.border);
        }
    }

    private void setNewTab(Context context, TabHost tabHost, String tag,
                           String title, int contentID) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title));
        tabSpec.setContent(contentID);
        tabHost.addTab(tabSpec);
    }

    private View getTabIndicator(Context context, String title) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout_without_images, null);
        TextView tv = (TextView) view.findViewById(R.id.tvTab);
        tv.setText(title);
        return view;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Restyles before moving the pager, so the bold tab follows both taps and swipes, since a
        // swipe also arrives here through setCurrentTab.
        setTabColor(tabHost);
        int position = tabHost.getCurrentTab();
        // Example: a swipe to page 2 sets tab 2, and this check then finds the pager already at 2
        // and leaves it.
        if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position);
        }
    }

    /**
     * Draws every tab plain, then the current one bold on the selected background.
     */
    @SuppressLint("ResourceAsColor")
    private void setTabColor(TabHost tabhost) {
        for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
            tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.border_bottom);
            ((TextView) tabhost.getTabWidget().getChildAt(i).findViewById(R.id.tvTab)).setTypeface(null, Typeface.NORMAL);
        }
        // Uses getCurrentTab as a child index, which needs at least one tab to have been added.
        tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundResource(R.drawable.wp_edittext);
        ((TextView) tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).findViewById(R.id.tvTab)).setTypeface(null, Typeface.BOLD);
    }

    @Click(R.id.imgv_back)
    void clickBack() {
        finish();
    }
}
