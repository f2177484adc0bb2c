/*
 * Supplies the three pages of a tab pager: profile, family and activity. Each fragment is built
 * through its generated builder the first time its position is requested, then kept in a field and
 * returned again on later requests.
 */
package com.bellevio.modules.myProfile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabsPagerAdapter extends FragmentPagerAdapter {


    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Cached page fragments: each is created on the first getItem call for its position and reused
     * afterwards.
     */
    WPProfileFragment profileFragment = null;
    WPFamilyFragment familyFragment = null;
    WPActivityFragment activityFragment = null;


    @Override
    public Fragment getItem(int index) {
        // Positions 0 to 2 match the count reported by getCount, so every position the pager asks
        // for gets a fragment.
        switch (index) {
            case 0:
                // Profile fragment activity
                if (profileFragment == null) {
                    new WPProfileFragment_();
                    profileFragment = WPProfileFragment_.builder().fragmentTitle("Our Fragment Title").index(1).build();
                }

                return profileFragment;
            case 1:
                // Family fragment activity
                if (familyFragment == null) {
                    new WPFamilyFragment_();
                    familyFragment = WPFamilyFragment_.builder().fragmentTitle("Our Fragment Title").index(1).build();
                }
                return familyFragment;

            case 2:
                // My Activity
                if (activityFragment == null) {
                    new WPActivityFragment_();
                    activityFragment = WPActivityFragment_.builder().fragmentTitle("Our Fragment Title").index(1).build();
                }
                return activityFragment;
        }

        // Any other index returns null, so a larger getCount would hand the pager a null page.
        return null;
    }

    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return 3;
    }

}
