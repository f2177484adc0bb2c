/*
 * Row view for one provider in the list. bind shows the name and a newline-separated list of the
 * distinct localities across all of the provider's locations, capped at 200 characters; any
 * exception while binding is caught and printed.
 */
package com.bellevio.modules.providers;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.Provider;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_provider_item)
public class WPProviderItemView extends LinearLayout {

	Provider mProvider;
	Context mContext;
	String specialization;
	@ViewById
	TextView tvName, tvLocation;

	public WPProviderItemView(Context context) {
		super(context);
		mContext = context;
	}

	public void bind(Provider provider) {
		mProvider = provider;
		if (provider != null) {
			try {
				// An empty name or empty locality text leaves the view's existing text as it was
				// instead of clearing it.
				if (provider.name != null && !provider.name.isEmpty()) {
					tvName.setText(provider.name);
				}
				
				String locationStr = "";
				if (provider.locations != null && !provider.locations.isEmpty()) {
					List<String> localities = new ArrayList<String>();
					for (Location location : provider.locations) {
						// Duplicates across locations are dropped with contains, keeping the order
						// in which localities were first seen.
						for (String locality : location.locality) {
							if(!localities.contains(locality)){
								localities.add(locality);
							}
						}
					}
					locationStr = TextUtils.join(System.getProperty("line.separator"), localities);
					// For example, 250 characters of joined text become the first 200 plus "...",
					// 203 in all.
					if(locationStr.length() > 200){
						locationStr = locationStr.substring(0, 200)+"...";
					}
				}
				if (locationStr != null && !locationStr.isEmpty()) {
					tvLocation.setText(locationStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
