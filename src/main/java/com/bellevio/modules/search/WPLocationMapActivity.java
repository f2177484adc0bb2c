/*
 * Shows search results as map pins above a swipeable strip of result cards, and links out to the
 * filter, listing, coverage and find-care screens. renderPage parses the filter context,
 * specialists and services from JSON extras and then requests the map. Once the map is ready,
 * setLocationsInMap adds the pins, builds the pager and, one second later, attaches the click
 * listeners. markers and gallaryItems grow together, so pager page i and markers.get(i) are the
 * same location. Tapping a pin moves the pager, and swiping the pager highlights its pin.
 */
package com.bellevio.modules.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPBaseActivity;
import com.bellevio.model.CareMatchGroupEnum;
import com.bellevio.model.CareMatchItem;
import com.bellevio.model.MapGallaryItem;
import com.bellevio.model.SearchFilterContext;
import com.bellevio.model.Specialist;
import com.bellevio.modules.findCare.WPCareCoverageListActivity_;
import com.bellevio.modules.findCare.WPFindCareActivity_;
import com.bellevio.modules.map.WPInfoWindow;
import com.bellevio.modules.map.WPInfoWindowData;
import com.bellevio.modules.services.WPServicesActivity_;
import com.bellevio.modules.specialists.WPSpecialistsActivity_;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.Service;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.activity_location_map)
public class WPLocationMapActivity extends WPBaseActivity implements OnMapReadyCallback, ViewPager.OnPageChangeListener,View.OnClickListener {

    @ViewById
    LinearLayout loDataSection;
    @ViewById
    LinearLayout loMapSection;
    @ViewById
    LinearLayout loMapWrapper;
    @ViewById
    LinearLayout loListWrapper;
    @ViewById
    TextView tvDistance;
    @ViewById
    TextView tvFiltersCount;
    @ViewById
    TextView tvLocation;
    @ViewById
    TextView tv_pageHeader;
    /**
     * Set only inside the async callback in configureMap, so every method that touches it must run
     * after the map is ready.
     */
    private GoogleMap map;
    @ViewById
    ViewPager resultPager;
    /**
     * The single pin drawn with the selected icon. Its title is used as the navigation
     * destination.
     */
    Marker lastClickedMarker = null;
    /**
     * Null until parsed from extras. When both lists have entries, only specialists are drawn.
     */
    List<Specialist> specialists = null;
    List<Service> services = null;
    /**
     * Parallel to gallaryItems: each pin is appended at the same moment as its gallery item, so
     * list indexes equal pager positions.
     */
    List<Marker> markers = new ArrayList<>();
    List<MapGallaryItem> gallaryItems = new ArrayList<>();
    @Pref
    BelleVioPreferences_ preferences_;
    /**
     * Keyed by owner id, a dash and location id, for example service 12 at location 5 gives
     * "12-5". A repeated key keeps the later pin.
     */
    HashMap<String,Marker> gallaryItemIdMarkerMap = new HashMap<>();
    @ViewById
    RelativeLayout rloActionButtons;
    @ViewById
    RelativeLayout rloHorizontalListWrapper;
    private CameraUpdate cu;
    /**
     * Null when the extra is absent or empty. Each launcher method below copes with a null
     * context.
     */
    private SearchFilterContext filterContext = null;
    private SupportMapFragment mapFragment = null;
    /**
     * Makes only the first pin added start out selected and centred.
     */
    private boolean isFirstPin = true;

    @AfterViews
    void renderPage() {

        // The list wrapper is shown and the map wrapper hidden when the page first renders.
        loMapWrapper.setVisibility(View.GONE);
        loListWrapper.setVisibility(View.VISIBLE);

        Bundle bundle = getIntent().getExtras();

        // Each extra is optional. A missing one leaves its field null, and that part of the screen
        // stays empty.
        if (bundle != null) {

            if (bundle.containsKey("searchFilterContextJSON")){
                filterContext = new Gson().fromJson(bundle.getString("searchFilterContextJSON"),SearchFilterContext.class);
                if (filterContext != null) {
                    tvFiltersCount.setText(String.valueOf(WPUtil.getFiltersCount(filterContext)));
                    // The header prefers a non-blank speciality name and falls back to the first
                    // service name. If neither exists, the layout's own text stays.
                    if (StringUtils.isNoneBlank(filterContext.specialityName)) {
                        tv_pageHeader.setText(filterContext.specialityName);
                    } else if (CollectionUtils.isNotEmpty(filterContext.serviceDefinitionNames)) {
                        tv_pageHeader.setText(filterContext.serviceDefinitionNames.get(0));
                    }
                }
            }

            if (bundle.containsKey("specialistsJSON")) {
                String specialistsJSON = bundle.getString("specialistsJSON");
                // A TypeToken carries the generic list type so Gson builds Specialist objects
                // rather than plain maps.
                specialists = new Gson().fromJson(specialistsJSON.toString(), new TypeToken<List<Specialist>>() {
                }.getType());
            }
            if (bundle.containsKey("servicesJSON")) {

                String servicesJSON = bundle.getString("servicesJSON");
                services = new Gson().fromJson(servicesJSON.toString(), new TypeToken<List<Service>>() {
                }.getType());
            }
        }
        // Runs even without extras, in which case the map opens with no pins and an empty pager.
        configureMap();
    }

    void configureMap() {
        try {
            // If the map fragment is missing or of another type, the exception is only printed.
            // map then stays unset and no pins are drawn.
            mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    WPUtil.setUpMap(map);
                    // Pins can only be added once the map exists, because addLocationPin calls
                    // straight into it.
                    setLocationsInMap();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    void renderMapFragment() {

        // The listeners are attached after a one-second delay, so taps in that first second get no
        // handling from this activity.
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            public void run() {
                setMarkerBounds();
            }
        }, 1000);
    }

    void setMarkerBounds() {
        try {
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng coordinates) {

                    mapClicked(coordinates);

                }
            });

            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    markerCliked(marker);
                    // Returning true marks the click as handled, so the map's default camera move
                    // is skipped. markerCliked opens the info window itself.
                    return true;
                }

            });

            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {

                    customInfoWindowClicked();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void markerCliked(Marker marker) {
        // The previous pin is reset to the normal icon unless the same pin was tapped again. Pins
        // are compared by id, not by reference.
        if (lastClickedMarker != null && !lastClickedMarker.getId().equalsIgnoreCase(marker.getId())) {
            lastClickedMarker.setIcon(null);
            lastClickedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin));
        }
        marker.setIcon(null);
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin_selected));
        marker.showInfoWindow();
        lastClickedMarker = marker;

        // Finds the card index for this pin. If indexOf returns -1, a scan by id looks for a pin
        // with the same id, keeping the last match.
        int gallaryItemIndex = markers.indexOf(marker);
        if (gallaryItemIndex < 0) {
            for (Marker m : markers) {
                if (m.getId().equalsIgnoreCase(marker.getId())) {
                    gallaryItemIndex = markers.indexOf(m);
                }
            }
        }

        // Reveals the card strip and scrolls it to the tapped pin's card. When the page actually
        // changes, onPageSelected also runs and animates the camera to that pin.
        rloHorizontalListWrapper.setVisibility(View.VISIBLE);
        resultPager.setCurrentItem(gallaryItemIndex, true);
    }


    /**
     * Fits every pin in view with the given padding in pixels. LatLngBounds.Builder.build throws
     * when nothing was included, so markers must not be empty.
     */
    public void zoomAnimateLevelToFitMarkers(int padding) {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (Marker m : markers) {
            b.include(m.getPosition());
        }
        LatLngBounds bounds = b.build();
        cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        map.animateCamera(cu);
    }


    void mapClicked(LatLng coordinates) {
    }

    @Click (  R.id.llInfoWrapper )
    void customInfoWindowClicked() {
        //start google map for directions
        String destinationCoords;
        // Nothing happens without a selected pin or when its title is empty, because the title is
        // the destination address.
        if (lastClickedMarker == null || lastClickedMarker.getTitle().isEmpty()) {
            return;
        }
        // URL-encodes the address so spaces and commas survive in the navigation URI, for example
        // "1 Main St" becomes "1+Main+St".
        destinationCoords = URLEncoder.encode(lastClickedMarker.getTitle());
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + destinationCoords);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Targets the Google Maps app directly. If that app is absent, startActivity throws
        // ActivityNotFoundException.
        mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(mapIntent);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {


    }

    /**
     * Adds one pin at the location's coordinates, titled with its address string, and returns it.
     * It returns null when any step throws, including a null geoPt.
     */
    Marker addLocationPin(Location location) {
        Marker marker = null;

        try {
            // The map section becomes visible as soon as a pin is attempted.
            loMapSection.setVisibility(View.VISIBLE);
            String locationToConsider = WPUtil.getLocationString(location, false);

            LatLng latLng = new LatLng(location.geoPt.latitude, location.geoPt.longitude);
            new WPInfoWindowData();

            // A fresh info-window adapter is set for each pin, and each one replaces the previous
            // adapter on the map.
            WPInfoWindow customInfoWindow = new WPInfoWindow(this);
            map.setInfoWindowAdapter(customInfoWindow);

            marker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(locationToConsider)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin)));

            // Only the first pin starts selected. It gets the selected icon and its info window,
            // becomes lastClickedMarker, and the camera jumps to zoom 15 around it.
            if (isFirstPin) {
                isFirstPin = false;
                marker.setIcon(null);
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin_selected));
                marker.showInfoWindow();
                lastClickedMarker = marker;
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            marker = null;
        }

        return marker;
    }

    private void setLocationsInMap() {
        // Services are drawn only when specialists is null or empty.
        if (CollectionUtils.isNotEmpty(specialists)) {
            renderSpecialists();
        } else if (CollectionUtils.isNotEmpty(services)) {
            renderServices();
        }
        // The pager and the delayed listener setup run even when no pins were drawn, which leaves
        // the pager empty.
        setPager();
        renderMapFragment();
    }

    private void renderServices() {
        for (Service service : services) {
            if (CollectionUtils.isNotEmpty(service.vendorLocations)) {
                for (Location l : service.vendorLocations) {
                    // Locations without coordinates are skipped and get no card.
                    if(l.geoPt != null){
                        Marker marker = addLocationPin(l);
                        // A failed pin also gets no gallery item, so markers and gallaryItems keep
                        // the same length and order.
                        if(marker != null) {
                            MapGallaryItem gallaryItem = new MapGallaryItem(marker.getId(), service, l);
                            gallaryItems.add(gallaryItem);
                            gallaryItemIdMarkerMap.put(service.id + "-" + l.id, marker);
                            markers.add(marker);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same steps as renderServices, but over each specialist's locations. Its gallery items carry
     * the Specialist instead of a Service.
     */
    private void renderSpecialists() {
        for (Specialist spl : specialists) {
            if (CollectionUtils.isNotEmpty(spl.specialistLocations)) {
                for (Location l : spl.specialistLocations) {
                    if(l.geoPt != null){
                        Marker marker = addLocationPin(l);
                        if(marker != null) {
                            MapGallaryItem gallaryItem = new MapGallaryItem(marker.getId(), spl, l);
                            gallaryItems.add(gallaryItem);
                            gallaryItemIdMarkerMap.put(spl.id + "-" + l.id, marker);
                            markers.add(marker);
                        }
                    }
                }
            }
        }
    }

    private void posionMapToolbar() {

        View navigationButton = ((View) mapFragment.getView().findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("4"));
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) navigationButton.getLayoutParams();
        // align the map toolbar to the left edge instead of the top
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        rlp.setMargins(0, 0, 30, 30);

    }


    void setPager() {

        // Service results get a 110 dp card strip pinned to the bottom with 15 px page gaps. Other
        // results keep the layout height and use 10 px gaps.
        if (filterContext != null && filterContext.filterGroup == CareMatchGroupEnum.SERVICE) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rloHorizontalListWrapper.getLayoutParams();
            lp.height = WPUtil.dpToPixels(110, this);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rloHorizontalListWrapper.setLayoutParams(lp);
            resultPager.setPageMargin(15);
        } else {
            resultPager.setPageMargin(10);
        }
        // The adapter holds the activity's own gallaryItems list, so it must be built after the
        // render methods have filled it.
        OptionPagerAdapter pagerAdapter = new OptionPagerAdapter(getSupportFragmentManager(), gallaryItems, filterContext);
        resultPager.setAdapter(pagerAdapter);
        resultPager.setCurrentItem(0);
        // Page changes drive highlightMarker through onPageSelected.
        resultPager.setOnPageChangeListener(this);
    }


    @Override
    public void onClick(View view) {

    }


    @Click(R.id.tvBack)
    void clickBack() {
        this.finish();
    }

    @Click(R.id.btnFilter)
    void showFilters() {
        Intent intent = null;
            intent = new Intent(this, WPSearchFilterActivity_.class);
            // Passes the current filter context on as JSON. Gson writes a null context as the text
            // "null".
            intent.putExtra("searchFilterContextJSON", new Gson().toJson(filterContext));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }



    @Click(R.id.btnList)
    void showListing() {
        // The services listing is the default. Only a SPECIALITY context switches to the
        // specialists listing, and the SERVICE case reassigns the group it already has.
        Intent intent = new Intent(this, WPServicesActivity_.class);
        if (filterContext != null) switch (filterContext.filterGroup) {
            case SPECIALITY:
                intent = new Intent(this, WPSpecialistsActivity_.class);
                break;
            case SERVICE:
                filterContext.filterGroup = CareMatchGroupEnum.SERVICE;
                break;
        }
        intent.putExtra("searchFilterContextJSON", new Gson().toJson(filterContext));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    @Click(R.id.loCoverage)
    void checkCoverage(){
        Intent intent = new Intent(this, WPCareCoverageListActivity_.class);

        // match stays null when the context is null or its group is neither case, and is then sent
        // as JSON "null".
        CareMatchItem match = null;
        if (filterContext != null) switch (filterContext.filterGroup) {
            case SPECIALITY:
                // For a speciality, the code goes into the match and also into its own extra, with
                // the name sent as speciality.
                match = new CareMatchItem(filterContext.specialityName, String.valueOf(filterContext.specialityCode), CareMatchGroupEnum.SPECIALITY);
                match.specialityCode = filterContext.specialityCode;
                intent.putExtra("specialityCode", match.specialityCode);
                intent.putExtra("speciality", match.label);
                break;
            case SERVICE:
                filterContext.filterGroup = CareMatchGroupEnum.SERVICE;

                match = new CareMatchItem();
                match.group = CareMatchGroupEnum.SERVICE;
                if (CollectionUtils.isNotEmpty(filterContext.serviceDefinitionNames)) {
                    // Names and ids are each joined with commas into label and value, for example
                    // ids [3, 8] become "3,8". Empty lists leave those fields unset.
                    match.label = StringUtils.join(filterContext.serviceDefinitionNames, ",");
                    match.serviceDefinitionNames = filterContext.serviceDefinitionNames;
                }

                if (CollectionUtils.isNotEmpty(filterContext.serviceDefinitionIds)) {
                    match.value = StringUtils.join(filterContext.serviceDefinitionIds, ",");
                    match.serviceDefinitionIds = filterContext.serviceDefinitionIds;
                }

                break;
        }
        intent.putExtra("matchJSON", new Gson().toJson(match));
        intent.putExtra("searchFilterContextJSON", new Gson().toJson(filterContext));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Click(R.id.loNotEarliest)
    public void findCare() {
        Intent intent = new Intent(this, WPFindCareActivity_.class);

        // Stays empty when there is no context or no service name, and is sent either way.
        String searchTerm = "";

        if (filterContext != null) switch (filterContext.filterGroup) {
            case SPECIALITY:
                searchTerm = filterContext.specialityName;
                break;
            case SERVICE:
                if(CollectionUtils.isNotEmpty(filterContext.serviceDefinitionNames)) {
                    searchTerm = filterContext.serviceDefinitionNames.get(0);
                }
                break;
        }

        intent.putExtra("searchTerm", searchTerm);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // set the pin active for the swiped element
    @Override
    public void onPageSelected(int position) {

        // Relies on markers matching gallaryItems index for index, because the page count comes
        // from gallaryItems.
        Marker marker = markers.get(position);
        highlightMarker(marker);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    void highlightMarker(Marker marker) {
        LatLng latLng = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);

        if (lastClickedMarker != null && !lastClickedMarker.getId().equalsIgnoreCase(marker.getId())) {
            lastClickedMarker.setIcon(null);
            lastClickedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin));
        }
        marker.setIcon(null);
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin_selected));
        marker.showInfoWindow();
        lastClickedMarker = marker;

        // Unlike a pin tap alone, a swipe also moves the camera onto the chosen pin.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)      // Sets the center of the map to the marker
                .zoom(15)                   // Sets the zoom
                .bearing(90)                // Sets the orientation of the camera to east
                .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                .build();                   // Creates a CameraPosition from the builder
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }


    /**
     * Pages over the shared gallery list. Each card fragment is built from its item's JSON plus
     * the search context JSON, which is serialized once in the constructor.
     */
    private class OptionPagerAdapter extends FragmentPagerAdapter {

        private final String searchContextJSON;
        private List<MapGallaryItem> gallaryItems = new ArrayList<>();

        public OptionPagerAdapter(FragmentManager fm, List<MapGallaryItem> gallaryItems, SearchFilterContext searchContext) {
            super(fm);
            this.gallaryItems = gallaryItems;
            this.searchContextJSON = WPUtil.getJSONString(searchContext);
        }

        @Override
        public Fragment getItem(int pos) {
            MapGallaryItem gallaryItem = gallaryItems.get(pos);
            String gallaryItemJSON = WPUtil.getJSONString(gallaryItem);
            return WPMapGalleryItemFragment.newInstance(gallaryItemJSON, searchContextJSON);
        }

        @Override
        public int getCount() {
            return gallaryItems.size();
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 95% of the pager width, so the edge of the next card stays visible.
            return 0.95f;
        }
    }

}
