/*
 * Shows a provider cost breakup: the provider name and, when a location is present, its care
 * setting and formatted location. bind() stores the model in a field before anything else because
 * setLocationFields() reads it from there rather than taking a parameter. The location text is
 * HTML from WPUtil.getLocationString, rendered through Html.fromHtml, and WPUtil.bindLocationClick
 * attaches its click handling. Exceptions are printed and ignored.
 */
package com.bellevio.modules.benefits;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.model.ProviderCostBreakup;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

@EViewGroup(R.layout.view_coverage_provider_breakup)
public class WPCoverageProviderBreakupView extends LinearLayout {

	@ViewById
	TextView tvProviderName, tvLocation, tvSetting;

	@ViewById
	LinearLayout loLocationWrapper, loSettingWrapper;


	Context mContext;
	ProviderCostBreakup providerCostBreakup;

	public WPCoverageProviderBreakupView(Context context) {
		super(context);
		mContext = context;
	}

	public void bind(ProviderCostBreakup providerCostBreakup) {

		this.providerCostBreakup = providerCostBreakup;

		try {

			tvProviderName.setText(providerCostBreakup.providerName);

			// Without a location only the name is set, and both wrappers keep their layout
			// visibility.
			if (null != providerCostBreakup.providerLocation) {
				setLocationFields();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setLocationFields() {

		// isNoneBlank with one string is false for null, empty or whitespace-only text, so in
		// those cases the setting row stays as laid out.
		if (StringUtils.isNoneBlank(providerCostBreakup.providerLocation.setting)) {
			loSettingWrapper.setVisibility(View.VISIBLE);
			tvSetting.setText(providerCostBreakup.providerLocation.setting);
		}
		// The location wrapper is shown in every call here, even when the setting row stays
		// hidden.
		tvLocation.setText(Html.fromHtml(WPUtil.getLocationString(providerCostBreakup.providerLocation, true)));
		tvLocation.setVisibility(View.VISIBLE);
		WPUtil.bindLocationClick(mContext, tvLocation);
		loLocationWrapper.setVisibility(View.VISIBLE);
	}

}
