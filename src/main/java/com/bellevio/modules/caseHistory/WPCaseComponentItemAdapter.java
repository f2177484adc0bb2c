/*
 * Adapter bean that turns a list of CaseComponentDetailItem into row views for the component
 * detail screen. initAdapter copies the display fields and the optional case from the host
 * activity's intent extras and stores the list. getView then builds a WPCaseComponentItemView with
 * those fields for each row.
 */
package com.bellevio.modules.caseHistory;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.reflect.TypeToken;
import com.bellevio.modules.tasks.data.Case;
import com.bellevio.modules.tasks.data.CaseComponentDetailItem;
import com.bellevio.rest.RestClient;
import com.bellevio.util.WPUtil;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.rest.RestService;

@EBean
public class WPCaseComponentItemAdapter extends BaseAdapter {
    @RestService
    RestClient restClient;
    @RootContext
    WPCaseComponentDetailActivity rootActivity;
    @RootContext
    Context context;
    List<CaseComponentDetailItem> componentItems;
    public Long caseId;
    public int componentKey;
    public String key;
    public String openDate;
    public String specialistName;
    public String provider;
    public String specialistImageId;
    private Case caseObj;

    @Override
    public int getCount() {
        return componentItems.size();
    }

    @Override
    public CaseComponentDetailItem getItem(int position) {
        return componentItems.get(position);
    }

    /**
     * Must run before the adapter is attached to a list, since getCount and getItem dereference
     * componentItems. The context must be an Activity that has extras, or the cast or the bundle
     * access fails.
     */
    public void initAdapter(List<CaseComponentDetailItem> componentItems) {
        Bundle bundle = ((Activity) context).getIntent().getExtras();
        caseId = bundle.getLong("caseId");
        key = bundle.getString("key");
        openDate = bundle.getString("openDate");
        specialistName = bundle.getString("specialistName");
        specialistImageId = bundle.getString("specialistImageId");
        provider = bundle.getString("provider");

        if (bundle.containsKey("caseJSON")) {
            caseObj = WPUtil.getObjectFromJSONString(new TypeToken<Case>() {
            }, bundle.getString("caseJSON"));
        }
        this.componentItems = componentItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is a fresh view built with the stored extras and bound to its item and the
        // case; convertView is not reused.
        WPCaseComponentItemView itemView = WPCaseComponentItemView_.build(context, key, openDate,specialistName,specialistImageId,provider);
        itemView.bind(getItem(position), caseObj);
        return itemView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
