package com.bellevio;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the platform's own TabHost run under Robolectric (its stock shadow fakes addTab, leaving no tab views). */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Same for the tab specs, so their indicators become real tab views. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
