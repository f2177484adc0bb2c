/*
 * Displays one coverage pricing option as a card (label, care setting with icon, plan name, and
 * either a single payment or a min–max range shown as money or percent), and opens a provider
 * search when its find-provider link is tapped. bind stores the DynamicPricing in a field, and
 * findProvider later reads that same object to build a SearchFilterContext. The context is sent as
 * JSON to a services or specialists activity. bind must therefore run before the link can be used.
 */
package com.bellevio.modules.findCare;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.bellevio.R;
import com.bellevio.enums.SteerageBasedOnEnum;
import com.bellevio.model.CareMatchGroupEnum;
import com.bellevio.model.FilterItem;
import com.bellevio.model.SearchFilterContext;
import com.bellevio.model.StatusEnum;
import com.bellevio.modules.model.DynamicPricing;
import com.bellevio.modules.services.WPServicesActivity_;
import com.bellevio.modules.specialists.WPSpecialistsActivity_;
import com.bellevio.shared.VolleyHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@EViewGroup(R.layout.view_care_coverage_option_item)
public class WPCoverageOptionView extends LinearLayout {

  /**
   * Kept so findProvider can start activities from this view.
   */
  Context mContext;
  DynamicPricing pricing;
  ImageLoader mImageLoader;

  /**
   * These fields are null until the subclass binds them after inflation, so bind only works on an
   * instance that has been fully built.
   */
  @ViewById
  TextView tvPercentSymbol, tvCurrencySymbol, tvCurrencySymbol2, tvPercentSymbol2, tvLabel, tvPayment, tvPayment2, tvSetting, tvAccessThrough;
  @ViewById
  LinearLayout loPaymentWrapper2;
  @ViewById
  ImageView imgvIcon;

  public WPCoverageOptionView(Context context) {
    super(context);
    mContext = context;
    mImageLoader = VolleyHelper.getImageLoader();
  }

  /**
   * Any exception thrown while filling views is printed and swallowed, so a failure partway
   * through leaves the card only partly filled.
   */
  public void bind(DynamicPricing pricing) {
    try {

      this.pricing = pricing;

      if (pricing != null) {
        tvLabel.setText(pricing.label);

        // With a blank setting, the setting text is hidden and the icon keeps whatever the layout
        // gives it.
        if (StringUtils.isNotBlank(pricing.setting)) {
          tvSetting.setText(pricing.setting);
          imgvIcon.setImageResource(getMatchingDrawableIcon(pricing.setting));
        } else {
          tvSetting.setVisibility(View.GONE);
        }

        tvAccessThrough.setText("Access through " + pricing.plan);

        // A merged tier shows a range: minCost goes in the first payment field and maxCost in the
        // second, revealed wrapper.
        if (pricing.isTierMerged) {

          loPaymentWrapper2.setVisibility(View.VISIBLE);
          tvPayment.setText(String.valueOf(pricing.minCost));
          tvPayment2.setText(String.valueOf(pricing.maxCost));

          // The contribution type is compared ignoring case. Any type other than "MEMBER COPAY"
          // switches both range fields from currency symbols to percent symbols.
          if (!pricing.contributionType.equalsIgnoreCase("MEMBER COPAY")) {
            tvPercentSymbol.setVisibility(View.VISIBLE);
            tvPercentSymbol2.setVisibility(View.VISIBLE);
            tvCurrencySymbol.setVisibility(View.GONE);
            tvCurrencySymbol2.setVisibility(View.GONE);
          }

        } else {
          // A single value shows the copay as money, or otherwise AVValue as a percent.
          if (pricing.contributionType.equalsIgnoreCase("MEMBER COPAY")) {
            tvPayment.setText(String.valueOf(pricing.copay));
          } else {
            tvPayment.setText(String.valueOf(pricing.AVValue));
            tvPercentSymbol.setVisibility(View.VISIBLE);
            tvCurrencySymbol.setVisibility(View.GONE);
          }
        }

      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }


  /**
   * Builds a key by lowercasing the setting and replacing each whitespace character and hyphen
   * with an underscore. For example, "Walk-in Retail Health Clinic" becomes
   * "walk_in_retail_health_clinic", and the icon is the drawable with that exact name. Unlisted
   * keys get default_setting.
   */
  private int getMatchingDrawableIcon(String setting) {
    final String  settingKy =  setting.toLowerCase().replaceAll("\\s|(-)", "_");

    switch (settingKy){
      case "home" :
      case "telehealth" :
      case "digital_health" :
      case "worksite_clinic" :
      case "walk_in_retail_health_clinic" :
        return getResources().getIdentifier(settingKy, "drawable", "com.bellevio");
      default:
        return R.drawable.default_setting;
    }
  }

  /**
   * Defaults to the services search with the SERVICE filter group, and switches to the specialists
   * search only for speciality-based steerage.
   */
  @Click(R.id.tvFindProviderLink)
  public void findProvider(){
    Intent intent = new Intent(mContext, WPServicesActivity_.class);

    SearchFilterContext searchFContext = new SearchFilterContext();
    searchFContext.filterGroup = CareMatchGroupEnum.SERVICE; //Services filter by default

    List<SteerageBasedOnEnum> specialityBasedOptions =  Arrays.asList(SteerageBasedOnEnum.MEMBER_BASED_SPECIALITY, SteerageBasedOnEnum.EPISODE_BASED_SPECIALITY, SteerageBasedOnEnum.SERVICE_BASED_SPECIALITY);

    if(specialityBasedOptions.contains(pricing.basedOn)) {
      intent = new Intent(mContext, WPSpecialistsActivity_.class);
      searchFContext.specialityName = pricing.speciality;
      // Integer.parseInt throws on a null or non-numeric specialityCode, and nothing in this
      // method catches it.
      searchFContext.specialityCode = Integer.parseInt(pricing.specialityCode);
      searchFContext.filterGroup = CareMatchGroupEnum.SPECIALITY; //changing filtergroup.
    } else if(CollectionUtils.isNotEmpty(pricing.serviceDefinitionIds)) {
      searchFContext.serviceDefinitionIds = new ArrayList<>(pricing.serviceDefinitionIds);
    }


    //Related plan not blank and plan ID exists
    if(pricing.planId != null && StringUtils.isNoneBlank(pricing.plan)) {
      searchFContext.planName = pricing.plan;
      searchFContext.planId = pricing.planId;
      searchFContext.planFilter = new FilterItem("planName", searchFContext.planName,   StatusEnum.SELECTED);
    }

    //Related setting exists
    if(StringUtils.isNoneBlank(pricing.setting)) {
      // The setting may hold several comma-separated values. For example, "Home, Telehealth"
      // becomes two selected "settings" filters, "Home" and "Telehealth", after trimming.
      List<String> settingsArray = Arrays.asList(pricing.setting.split(","));
      List<FilterItem> settingsFList = new ArrayList<>();
      for (int i = 0; i < settingsArray.size(); i++) {
        String setting = settingsArray.get(i).trim();
        settingsFList.add(new FilterItem("settings", setting, StatusEnum.SELECTED)) ;
      }
      searchFContext.settings = settingsFList;
    }

    Gson gson = new Gson();
    String jsonStr = gson.toJson(searchFContext);

    // The receiving activity reads the context back from the "searchFilterContextJSON" extra.
    intent.putExtra("searchFilterContextJSON", jsonStr);
    // NEW_TASK lets startActivity work even when mContext is not an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    mContext.startActivity(intent);

  }

}
