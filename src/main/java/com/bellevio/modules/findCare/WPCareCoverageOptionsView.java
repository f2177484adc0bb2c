/*
 * Lists pricing options by giving them to an injected adapter and attaching that adapter to a
 * LinearListView in the layout. bind does the lookup and wiring each time it is called, so it must
 * come after the layout is inflated.
 */
package com.bellevio.modules.findCare;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.model.DynamicPricing;
import com.bellevio.shared.BelleVioPreferences_;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.view_care_coverage_options)
public class WPCareCoverageOptionsView extends LinearLayout {
	
	LinearListView llvCoverageOptions;
	Context mContext;
	@Bean	WPCoverageOptionAdapter coverageOptionAdapter;
	@Pref public BelleVioPreferences_ protocolPreferences;
	private List<DynamicPricing> coverageOptions;
	
	public WPCareCoverageOptionsView(Context context) {
		super(context);
		mContext = context;
	}
	
	public void bind(List<DynamicPricing> pricingOptions) {
		try {
			coverageOptions = pricingOptions;

			// The list view is looked up at bind time; if it is not there yet, the adapter call
			// below throws, and the catch only prints the error.
			llvCoverageOptions = (LinearListView) findViewById(R.id.llvCoverageOptions);
			// The adapter's list is replaced before setAdapter, so the list view reads the new
			// options when the adapter is attached.
			coverageOptionAdapter.coverageOptions = coverageOptions;
			llvCoverageOptions.setVisibility(View.VISIBLE);
			llvCoverageOptions.setAdapter(coverageOptionAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
