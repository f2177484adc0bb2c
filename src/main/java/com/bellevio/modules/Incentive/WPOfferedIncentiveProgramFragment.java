/*
 * Shows one offered incentive program as a fragment page. newInstance() serializes the program to
 * JSON in the fragment arguments. onCreateView() reads it back, builds the offered-program view
 * and binds it. Keeping the data in arguments lets the page rebuild its content whenever the
 * framework recreates the fragment.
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

public class WPOfferedIncentiveProgramFragment extends Fragment
{

    Activity baseActivity;
    Context context;
    private SharedPreferences protocolPreferences;

    /*
     * Factory method to create new fragment
     */
    public static Fragment newInstance( IncentiveProgram program )
    {
        WPOfferedIncentiveProgramFragment f = new WPOfferedIncentiveProgramFragment();

        Bundle b = new Bundle();

        Gson g = new Gson();
        // Gson serializes the program's fields, so the page works on a copy, not the caller's
        // object.
        String programJSON = g.toJson(program);

        // Must match the key read back in onCreateView.
        b.putString("programJSON", programJSON);

        f.setArguments(b);

        return f;
    }

    /*
     * Creates the page view for the program passed in the arguments
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        protocolPreferences = WPUtil.getSharedPreferences(getActivity());

        context = getActivity().getApplicationContext();
        baseActivity = getActivity();

        String programJSON = getArguments().getString("programJSON");

        Gson g = new Gson();
        // Yields a new IncentiveProgram, separate from the one passed to newInstance.
        IncentiveProgram program = g.fromJson(programJSON, IncentiveProgram.class);

        // Built with the Activity, not the application context, because the view later calls
        // startActivity on the context it was given.
        WPOfferedIncentiveProgramView page = WPOfferedIncentiveProgramView_.build(baseActivity);
        page.bind(program);

        return page;
    }
}
