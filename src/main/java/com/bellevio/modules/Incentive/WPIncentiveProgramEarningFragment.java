/*
 * Shows one reward-cap page in the detail screen's pager. newInstance serializes the earning to
 * JSON in the argument bundle, and onCreateView decodes it and binds it to a built view. Keeping
 * the data in arguments lets the FragmentManager recreate the page with the same content.
 */
package com.bellevio.modules.Incentive;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.bellevio.util.WPUtil;

public class WPIncentiveProgramEarningFragment extends Fragment {

    Context context; 
	Activity baseActivity;
	private SharedPreferences protocolPreferences;
	
    public static Fragment newInstance(IncentiveProgramEarning programEarning){
        WPIncentiveProgramEarningFragment f = new WPIncentiveProgramEarningFragment();
        Bundle b = new Bundle();
        // The earning makes a Gson round trip through the bundle, so only its Gson-serializable
        // fields survive.
        b.putString("programEarningJSON", new Gson().toJson(programEarning));
        f.setArguments(b);
        return f; 
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Preferences, context and activity are captured each time the view is created, and they
		// are valid only while the fragment is attached.
		protocolPreferences = WPUtil.getSharedPreferences(this.getActivity());
		context = getActivity().getApplicationContext();
		this.baseActivity = getActivity();
		
        String programEarningJSON = getArguments().getString("programEarningJSON");
        IncentiveProgramEarning programEarning = new Gson().fromJson(programEarningJSON, IncentiveProgramEarning.class);

		// The view is built with the application context rather than the activity.
		WPIncentiveProgramEarningView page = WPIncentiveProgramEarningView_.build(this.context);
		page.bind(programEarning); 
		return page;
	}    
       
}
