package com.bellevio;

/**
 * One entry of the side drawer, read with Gson from the asset navDrawerItems.json, e.g.
 * {"title": "My Day", "key": "myday", "resourceId": "nav_myday", "isCounterVisible": false}.
 * key is what WPUtil.redirectToPage opens; resourceId names the icon drawable.
 */
public class NavDrawerItem {

	public String title;
	public String key;
	public String resourceId;
	public boolean isCounterVisible = false;

	public boolean getCounterVisibility() {
		return this.isCounterVisible;
	}
}
