/*
 * Robolectric tests of service search and service details. Backend replies come from StubBackend,
 * and last reads back the requests the screens sent. The first test searches from the drawer and
 * follows both the row menu and a row click. The second opens the details screen directly and
 * drives its map listeners. The third covers a search built only from definition ids, the
 * empty-result actions, and the fallback used when the coverage reply is an error.
 */
package com.bellevio.modules.services;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.deviceAt;
import static com.bellevio.TestSupport.last;
import static com.bellevio.TestSupport.nextAnyStarted;
import static com.bellevio.TestSupport.pick;
import static com.bellevio.TestSupport.mapOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.modules.findCare.WPFindCareActivity_;
import com.bellevio.modules.home.WPHomeActivity_;
import com.bellevio.modules.orders.WPOrderTimeDateActivity_;
import com.bellevio.stub.StubBackend;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Two vendor locations with phones, distances and points. The details test selects the second
     * one and checks that its id, 6, is passed on to the order screen.
     */
    static final String LOCATIONS = "[{\"id\":5,\"streetAddress1\":\"1 Main St\",\"city\":\"Springfield\",\"phone\":\"555-0100\",\"distance\":2.5,"
            + "\"geoPt\":{\"latitude\":40.1,\"longitude\":-75.2}},"
            + "{\"id\":6,\"streetAddress1\":\"9 Elm Rd\",\"city\":\"Shelbyville\",\"phone\":\"555-0199\",\"distance\":7.0,"
            + "\"geoPt\":{\"latitude\":40.3,\"longitude\":-75.6}}]";
    /**
     * The X-ray service: vendor 55, fixed cost 40, 2 units, 30 minutes, open to order, with both
     * locations.
     */
    static final String XRAY = "{\"id\":301,\"wpName\":\"Knee X-ray\",\"wpCode\":\"XR1\",\"wpProjectName\":\"IMAGE WORK\",\"wpVendorId\":55,"
            + "\"wpVendorUserId\":66,\"vendorName\":\"Bay Imaging\",\"wpFixedCost\":40,\"wpMRP\":100,\"wpUnits\":2,\"wpDuration\":30,"
            + "\"wpOpenToOrder\":true,\"wpOpenToAppointment\":false,\"vendorLocations\":" + LOCATIONS + "}";
    /**
     * The coverage reply. The $25.5 the tests wait for matches the Insured part of this breakup.
     */
    static final String COVERAGE = "{\"id\":900,\"totalProviderAmount\":80,\"patientAmountBreakupStructure\":{\"Insured\":25.5,\"Sponsor\":54.5}}";

    @Test
    public void searchServicesFromDrawerAndOpenOne() {
        Activity home = TestSupport.home();
        // The device location set here becomes the latitude and longitude of the search query.
        deviceAt(40.0, -75.0);
        StubBackend.put("/resources/search/services", "[" + XRAY + "]");
        StubBackend.put("/resources/serviceCoverages/fetchMAA", COVERAGE);
        Activity list = TestSupport.drawer(home, "bookatest");
        assertTrue(TestSupport.waitForText(list, "$25.5"));
        // The distance, units and location count come from XRAY and its first location.
        for (String s : new String[] {"2.5 MILES", "Bay Imaging", "2 units", "1 Main St, Springfield", "2 locations", "Estimate"}) {
            assertTrue(s, TestSupport.shows(list, s));
        }
        // The search sends distance=5, with coordinates written to 14 decimal places.
        assertTrue(last("GET", "/resources/search/services").path.contains("distance=5&latitude=40.00000000000000&longitude=-75.00000000000000"));
        // The coverage request is a POST whose body contains operation=COMPUTE.
        assertTrue(last("POST", "/resources/serviceCoverages/fetchMAA").body.contains("operation=COMPUTE"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the one-time appointment info

        ListView rows = (ListView) list.findViewById(R.id.resultListView);
        rows.getChildAt(0).findViewById(R.id.imgBtnPopupMenu).performClick();
        // pick chooses the row menu entry by its title.
        pick("Place order");
        Intent order = TestSupport.waitForStarted();
        assertEquals(WPOrderTimeDateActivity_.class.getName(), order.getComponent().getClassName());
        // An order from the search list is tagged serviceSearch and carries the vendor id 55.
        assertEquals("serviceSearch", order.getStringExtra("originActivity"));
        assertEquals(55L, order.getLongExtra("vendorId", 0));

        // A null view with position 0 is enough to trigger the item click on the first row.
        rows.performItemClick(null, 0, 0);
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPServiceDetailsActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(301L, next.getLongExtra("id", 0));
        // The distance is passed as a serializable Double, not a primitive extra, so it is read
        // with a cast.
        assertEquals(2.5, (Double) next.getSerializableExtra("distance"), 0.001);
        // From the list, details get the origin "Task".
        assertEquals("Task", next.getStringExtra("originActivity"));
    }

    @Test
    public void serviceDetailsWithItsMapMarkersAndInfoWindow() {
        Activity home = TestSupport.home();
        StubBackend.put("/resources/services/301?slim=low", XRAY);
        StubBackend.put("/resources/serviceCoverages/fetchMAA", COVERAGE);
        // The details screen is opened directly with the extras the search list passes.
        FragmentActivity details = (FragmentActivity) TestSupport.open(new Intent(home, WPServiceDetailsActivity_.class)
                .putExtra("id", 301L).putExtra("distance", 2.5).putExtra("originActivity", "Task"));
        assertTrue(TestSupport.waitForText(details, "$25.5"));
        // The details screen shows the first location's phone, the duration in minutes and the
        // distance.
        for (String s : new String[] {"Knee X-ray", "Bay Imaging", "2 units", "30 mins", "2.5 MILES", "555-0100", "2 more locations", "Place order"}) {
            assertTrue(s, TestSupport.shows(details, s));
        }
        GoogleMap map = mapOf(details);
        // The markers are added after the map loads, so the test waits for both.
        assertTrue(TestSupport.idleUntil(() -> map.getMarkers().size() == 2));
        Marker first = map.getMarkers().get(0), second = map.getMarkers().get(1);
        assertEquals("1 Main St, Springfield", first.getTitle());
        assertTrue(first.isInfoWindowShown());
        // On load, the first marker shows its info window and the camera centres on it.
        assertEquals(new LatLng(40.1, -75.2), map.getCameraPosition().target);

        // A marker click is consumed, shows that marker's window, recentres the camera and swaps
        // the details to that location's phone and street.
        assertTrue(map.getOnMarkerClickListener().onMarkerClick(second));
        assertTrue(second.isInfoWindowShown());
        assertEquals(new LatLng(40.3, -75.6), map.getCameraPosition().target);
        assertTrue(TestSupport.shows(details, "555-0199") && TestSupport.shows(details, "9 Elm Rd"));
        map.getOnInfoWindowClickListener().onInfoWindowClick(second);
        // The navigation query is the form-encoded street and city of the clicked marker.
        assertEquals("google.navigation:q=9+Elm+Rd%2C+Shelbyville", nextAnyStarted().getData().toString());

        // Map clicks toggle the data section: the first click hides it and the second shows it.
        map.getOnMapClickListener().onMapClick(new LatLng(40.2, -75.4));
        assertEquals(View.GONE, details.findViewById(R.id.loDataSection).getVisibility());
        map.getOnMapClickListener().onMapClick(new LatLng(40.2, -75.4));
        assertEquals(View.VISIBLE, details.findViewById(R.id.loDataSection).getVisibility());
        // Showing all locations moves the centre strictly between the two points on both axes.
        details.findViewById(R.id.tvShowAllLocations).performClick();
        LatLng centre = map.getCameraPosition().target;
        assertTrue(centre.latitude > 40.1 && centre.latitude < 40.3 && centre.longitude > -75.6 && centre.longitude < -75.2);

        // Place order uses the location selected by the marker click, id 6, not the first
        // location.
        details.findViewById(R.id.btnPlaceOrder).performClick();
        Intent order = TestSupport.waitForStarted();
        assertEquals(WPOrderTimeDateActivity_.class.getName(), order.getComponent().getClassName());
        assertEquals(301L, order.getLongExtra("id", 0));
        assertEquals(6L, order.getLongExtra("locationId", 0));
        assertEquals("9 Elm Rd, Shelbyville", order.getStringExtra("location"));
    }

    @Test
    public void recommendedTestSearchNoResultsErrorsAndMenu() {
        Activity home = TestSupport.home();
        // My Day's recommended test passes only definition ids: the name comes from the server; with no
        // device or member location the search runs from the default point
        StubBackend.put("/resources/servicedefinitions/21?slim=MINI", "{\"id\":21,\"name\":\"Lipid panel\"}");
        // The services screen is opened with a context that holds only definition ids.
        Activity failed = TestSupport.open(new Intent(home, WPServicesActivity_.class)
                .putExtra("searchFilterContextJSON", "{\"serviceDefinitionIds\":[21]}"));
        assertTrue(TestSupport.waitForText(failed, "Lipid panel"));
        // The service name still loads, while the failed search shows an error toast.
        assertTrue(TestSupport.idleUntil(() -> "Error occurred".equals(ShadowToast.getTextOfLatestToast())));
        String query = last("GET", "/resources/search/services").path;
        // With no device or member location, the query uses the default latitude and carries the
        // id 21.
        assertTrue(query, query.contains("distance=5&latitude=28.47677280000000&") && query.contains("&serviceDefinitionIds=21"));
        // the action bar: Filters and Check coverage open their screens
        TestSupport.tap(failed.findViewById(R.id.rloActionButtons));
        assertTrue(TestSupport.waitForStarted().getComponent().getClassName().endsWith("WPSearchFilterActivity_"));
        TestSupport.tap(failed.findViewById(R.id.rloActionCheckCoverage));
        // Check coverage opens the coverage list.
        assertTrue(TestSupport.waitForStarted().getComponent().getClassName().endsWith("WPCareCoverageListActivity_"));

        // An empty array sets up the no-results case.
        StubBackend.put("/resources/search/services", "[]");
        Activity empty = TestSupport.drawer(home, "bookatest");
        assertTrue(TestSupport.waitForText(empty, "No data available."));
        TestSupport.tap(empty.findViewById(R.id.rloActionMap));
        // The map action with no services shows a toast instead of opening the map.
        assertEquals("There is no service to show on map.", ShadowToast.getTextOfLatestToast());
        empty.findViewById(R.id.contextMenu).performClick();
        // The context menu is reopened before each pick, because a pick closes it.
        pick("Back to Search");
        assertEquals(WPFindCareActivity_.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());
        empty.findViewById(R.id.contextMenu).performClick();
        pick("Back To Home");
        assertEquals(WPHomeActivity_.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());

        // a coverage error shows the service's fixed cost
        StubBackend.put("/resources/search/services", "[" + XRAY + "]");
        // A coverage reply with only an errorDescription makes the screen fall back to the fixed
        // cost.
        StubBackend.put("/resources/serviceCoverages/fetchMAA", "{\"errorDescription\":\"No plan\"}");
        Activity fixed = TestSupport.drawer(home, "bookatest");
        // $40 is XRAY's wpFixedCost.
        assertTrue(TestSupport.waitForText(fixed, "$40"));
    }
}
