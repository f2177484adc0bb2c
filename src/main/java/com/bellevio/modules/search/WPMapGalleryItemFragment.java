/*
 * Builds one page of a map gallery: the item and the active search filters travel as JSON strings
 * in the fragment arguments, are decoded with Gson when the view is created, and are rendered
 * through either the care-team row view or the service row view. newInstance must be used so that
 * the arguments exist before onCreateView runs. The item's single location supplies both the
 * distance and the one-element location list handed to the row view.
 */
package com.bellevio.modules.search;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.bellevio.model.MapGallaryItem;
import com.bellevio.model.SearchFilterContext;
import com.bellevio.model.Specialist;
import com.bellevio.modules.careTeam.WPCareTeamItemView;
import com.bellevio.modules.careTeam.WPCareTeamItemView_;
import com.bellevio.modules.services.WPServiceItemView;
import com.bellevio.modules.services.WPServiceItemView_;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.Service;
import com.bellevio.util.WPUtil;

import java.util.Arrays;

public class WPMapGalleryItemFragment extends Fragment {
    Activity baseActivity;
    Context context;
    private SharedPreferences protocolPreferences;
    private MapGallaryItem galleryItem = null;
    private SearchFilterContext filterContext = new SearchFilterContext();


    /**
     * The framework re-creates fragments through a public no-argument constructor, so all state
     * must come from the arguments set in newInstance, not from constructor parameters.
     */
    public WPMapGalleryItemFragment(){

    }

    public static Fragment newInstance(String gallaryItemJSON, String searchContextJSON) {
        WPMapGalleryItemFragment fragment = new WPMapGalleryItemFragment();
        Bundle args = new Bundle();
        args.putString("gallaryItemJSON", gallaryItemJSON);
        args.putString("searchContextJSON", searchContextJSON);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        protocolPreferences =  WPUtil.getSharedPreferences(getActivity());
        context = getActivity().getApplicationContext();
        baseActivity = getActivity();

        try {

            if (getArguments().containsKey("gallaryItemJSON")) {
                String gallaryItemJSON = getArguments().getString("gallaryItemJSON");
                galleryItem = new Gson().fromJson(gallaryItemJSON, MapGallaryItem.class);
            }

            if (getArguments().containsKey("searchContextJSON")) {
                String searchContextJSON = getArguments().getString("searchContextJSON");
                // When this key is absent, filterContext keeps the empty instance created at its
                // declaration.
                filterContext = new Gson().fromJson(searchContextJSON, SearchFilterContext.class);
            }

            if (galleryItem != null){
                Location location = galleryItem.location;
                View galleryItemView = null;

                // A specialist takes precedence; the service branch runs only when no specialist
                // is set, and the reason id and name from the filters reach the specialist view
                // alone.
                if(galleryItem.specialist != null){
                    Specialist specialist = galleryItem.specialist;
                    // The location's distance and a one-element list holding that location are
                    // copied onto the model, so the row shows this map pin rather than any other
                    // locations the model carried.
                    specialist.distance = location.distance;
                    specialist.specialistLocations = Arrays.asList(location);
                    WPCareTeamItemView specialistView = WPCareTeamItemView_.build(baseActivity);
                    specialistView.reasonId = filterContext.reasonId;
                    specialistView.reasonName = filterContext.reasonName;
                    specialistView.source = "LocationsMap";
                    specialistView.bind(specialist, filterContext);
                    galleryItemView = specialistView;
                }else{
                    Service service = galleryItem.service;
                    service.distance = location.distance;
                    service.vendorLocations = Arrays.asList(location);
                    WPServiceItemView serviceView = WPServiceItemView_.build(baseActivity);
                    serviceView.source = "LocationsMap";
                    serviceView.bind(service, filterContext);
                    galleryItemView = serviceView;
                }

                return galleryItemView;
            }
        } catch (Exception e) {
            // Any failure while decoding or binding, including missing arguments, is printed and
            // falls through to a null view, the same result as an absent item.
            e.printStackTrace();

        }

        return null;
    }
}
