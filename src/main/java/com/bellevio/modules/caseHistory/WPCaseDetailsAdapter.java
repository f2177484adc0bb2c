/*
 * Supplies a list view with one fixed entry per case section, each carrying the case id taken from
 * the hosting activity's launch extras. The list is built once, after injection supplies the
 * context; getView then reuses or builds a WPCaseComponentView_ and binds the entry at each
 * position.
 */
package com.bellevio.modules.caseHistory;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellevio.modules.tasks.CaseComponent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class WPCaseDetailsAdapter extends BaseAdapter {
	/**
	 * Holds one CaseComponent per entry of componentsName, in the same order, so getCount and
	 * getItem only work after initAdapter has run.
	 */
	List<CaseComponent> componentList;
    @RootContext
	Context context;
    private long caseId;
    
    /**
     * Thirteen names, so position 0 is Observation and position 12 is Notes.
     */
    static final String[] componentsName = {"Observation" ,"Diagnosis" ,"Nutrition" ,"Exercise" ,"Monitoring" 
    ,"Medication" ,"Training" ,"Screening and Tests" ,"Imaging" ,"Procedure" ,"Expense","Billing" ,"Notes" };

    @Override
	public int getCount() {
		return componentList.size();
	}

    @Override
	public CaseComponent getItem(int position) {
		return componentList.get(position);
	}
    
    @AfterInject
    void initAdapter() {
    	componentList = listCaseComponents();
    }
    
    public List<CaseComponent> listCaseComponents() {
    	List<CaseComponent> componentList = null;
    	try {
	        componentList = new ArrayList<CaseComponent>();
	    	// The root context must be an Activity whose extras hold a long under caseId; a
	    	// failure here is caught below and an empty list is returned.
	    	caseId = ((Activity)context).getIntent().getExtras().getLong("caseId");
	        for (int i=0;i < componentsName.length; i++){
	        	   CaseComponent component  = new CaseComponent();
	        	   component.caseId=caseId;
	        	   component.name = componentsName[i];
	        	   componentList.add(component);
	    		}
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    	return componentList;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WPCaseComponentView v;
		// A recycled row is cast straight back, so this list expects only rows it built itself.
		if (convertView == null) {
			v = WPCaseComponentView_.build(context);
		} else {
			v = (WPCaseComponentView) convertView;
		}
		v.bind(getItem(position));
		return v;
	}

    @Override
	public long getItemId(int position) {
		return position;
	}
}
