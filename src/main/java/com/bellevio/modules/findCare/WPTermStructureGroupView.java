/*
 * Renders one group of term structures and opens a provider search from it. bind stores the group
 * and its category coverage, adds one detail view per structure to the wrapper, and sets the
 * settings text and the link label. A tap on the link runs findProvider, which builds a
 * SearchFilterContext from the group and coverage. It serialises that context to JSON as an intent
 * extra and starts the specialists or services screen. bind must come before a tap, since
 * findProvider reads termStructureGroup.
 */
package com.bellevio.modules.findCare;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bellevio.R;
import com.bellevio.WPTermStructureDetailView;
import com.bellevio.WPTermStructureDetailView_;
import com.bellevio.model.CareMatchGroupEnum;
import com.bellevio.model.CareMatchItem;
import com.bellevio.model.FilterItem;
import com.bellevio.model.SearchFilterContext;
import com.bellevio.model.StatusEnum;
import com.bellevio.model.TermStructure;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.model.CategoryLevelCoverage;
import com.bellevio.modules.model.TermStructureGroup;
import com.bellevio.modules.services.WPServicesActivity_;
import com.bellevio.modules.specialists.WPSpecialistsActivity_;
import com.bellevio.modules.tasks.data.Subscription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@EViewGroup(R.layout.view_termstructure_group)
public class WPTermStructureGroupView extends LinearLayout {

    @ViewById
    LinearLayout loTermStructureListWrapper;

    @ViewById
    TextView tvFindProviderLink;

    @ViewById
    TextView tvSettings;

    private long memberId = 0;
    private TermStructureGroup termStructureGroup;
    private Subscription coreSubscription;
    private  CategoryLevelCoverage categoryLevelCoverage;
    Context mContext;

    public WPTermStructureGroupView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * With networkType "In-Network", the link reads "Find In-Network Providers". Any exception
     * here is caught and printed, leaving the view partly filled.
     */
    public void bind(TermStructureGroup termStructureGroup, CategoryLevelCoverage categoryLevelCoverage) {
        try {
            this.memberId = WPApplication.get().patientId;
            this.termStructureGroup = termStructureGroup;
            this.categoryLevelCoverage=categoryLevelCoverage;
            // The wrapper is not cleared here, so each call to bind appends another set of detail
            // views.
            if (this.termStructureGroup != null && CollectionUtils.isNotEmpty(this.termStructureGroup.structures)) {
                renderTermStructureGroups();
            }
            tvSettings.setText(termStructureGroup.settings);
            tvFindProviderLink.setText("Find "+termStructureGroup.networkType+" Providers");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void renderTermStructureGroups() {

        for (TermStructure structure : this.termStructureGroup.structures) {
            // Built through build so that the child's layout is inflated before its bind runs.
            WPTermStructureDetailView view = WPTermStructureDetailView_.build(mContext);
            view.bind(structure);
            loTermStructureListWrapper.addView(view);
        }
    }

    @Click(R.id.tvFindProviderLink)
    public void findProvider() {
        // The services screen with a SERVICE filter is the default. The specialists screen
        // replaces it only when the matched item has a positive speciality code.
        Intent intent = new Intent(mContext, WPServicesActivity_.class);
        CareMatchItem selectedSearchItem=categoryLevelCoverage!=null ? categoryLevelCoverage.match : null;
        SearchFilterContext searchFilterContext=new SearchFilterContext();
        searchFilterContext.filterGroup=CareMatchGroupEnum.SERVICE;
        if(selectedSearchItem!=null){
            // A code of 0 or less is treated as no speciality, so the search stays on services.
            if(selectedSearchItem.specialityCode>0){
                intent = new Intent(mContext, WPSpecialistsActivity_.class);
                searchFilterContext.specialityName=selectedSearchItem.label;
                searchFilterContext.specialityCode=selectedSearchItem.specialityCode;
                searchFilterContext.filterGroup=CareMatchGroupEnum.SPECIALITY;
            }else{
                searchFilterContext.filterGroup=CareMatchGroupEnum.SERVICE;
            }
        }
        // With one argument this is true only when the value is not null, not empty and not
        // whitespace.
        if(StringUtils.isNoneBlank(termStructureGroup.networkType)){
            searchFilterContext.networkType = termStructureGroup.networkType;
            searchFilterContext.networkFilter = new FilterItem("networkType",searchFilterContext.networkType, StatusEnum.SELECTED);
        }
        if(categoryLevelCoverage!=null && StringUtils.isNoneBlank(categoryLevelCoverage.planName)){
            searchFilterContext.planName=categoryLevelCoverage.planName;
            searchFilterContext.planId=categoryLevelCoverage.planId;
            searchFilterContext.planFilter=new FilterItem("planName",searchFilterContext.planName,StatusEnum.SELECTED);
        }
        if(StringUtils.isNoneBlank(termStructureGroup.settings)){
            // Splits on commas and trims each piece. For example, "Inpatient, Outpatient" gives
            // two selected filter items, "Inpatient" and "Outpatient".
            List<String> settingsArray = Arrays.asList(termStructureGroup.settings.split(","));
            List<FilterItem> settingsFilter = new ArrayList<FilterItem>();
            for (int i = 0; i < settingsArray.size(); i++) {
                String setting = settingsArray.get(i).trim();
                settingsFilter.add(new FilterItem("settings", setting, StatusEnum.SELECTED));
            }
            searchFilterContext.settings=settingsFilter;
        }

        // The ids and names are copied together, but only when the ids list is non-empty.
        if(categoryLevelCoverage!=null && CollectionUtils.isNotEmpty(categoryLevelCoverage.serviceDefinitionIds)){
            searchFilterContext.serviceDefinitionIds=categoryLevelCoverage.serviceDefinitionIds;
            searchFilterContext.serviceDefinitionNames=categoryLevelCoverage.serviceDefinitionNames;

        }


        // The receiving activity must read the same extra key and parse the JSON back into a
        // SearchFilterContext.
        intent.putExtra("searchFilterContextJSON",new Gson().toJson(searchFilterContext));
        // Android requires this flag when an activity is started from a context that is not an
        // Activity, and mContext may be any context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
