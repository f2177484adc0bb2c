/*
 * Robolectric tests for the specialist search list and the specialist detail screen, run against
 * StubBackend answers built from the DR_KIM fixture. Most tests reach the list through search,
 * which registers canned answers for the search and detail paths before navigating, so the screen
 * finds them on its first load. The tests then click rows, popup items, map markers and buttons.
 * They check the Intents started, the request paths recorded by StubBackend and the text on
 * screen. Each Intent check follows the click that should have started it, read with
 * waitForStarted or nextAnyStarted.
 */
package com.bellevio.modules.specialists;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.nextAnyStarted;
import static com.bellevio.TestSupport.pick;
import static com.bellevio.TestSupport.mapOf;
import static com.bellevio.TestSupport.texts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.modules.appointments.WPRequestAppointmentActivity_;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.stub.StubBackend;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpecialistsTest {

    /**
     * One specialist with two locations, the first at distance 2.5 and the second at 7.0, and
     * specialization code 2. In the education entries "$$" joins degree and school and "%%"
     * separates entries, so the tests expect "MD$$Harvard%%BS$$Yale" to render as "MD Harvard, BS
     * Yale". The same JSON serves as a search result row and as the detail answer for id 5.
     */
    static final String DR_KIM = "{\"id\":5,\"name\":\"Dr Kim\",\"isVendor\":true,\"vendorId\":2,\"vendorName\":\"Heart Clinic\","
            + "\"mobilePhone\":\"5550199\",\"consultingFee\":90,\"specialization\":[2],\"specialistLocations\":["
            + "{\"id\":31,\"streetAddress1\":\"1 Main St\",\"city\":\"Springfield\",\"distance\":2.5,\"geoPt\":{\"latitude\":39.78,\"longitude\":-89.65}},"
            + "{\"id\":32,\"streetAddress1\":\"9 Oak Ave\",\"city\":\"Shelbyville\",\"distance\":7.0,\"geoPt\":{\"latitude\":39.41,\"longitude\":-88.79}}],"
            + "\"descriptions\":[{\"vendorDescriptionType\":\"EDUCATION\",\"description\":\"MD$$Harvard%%BS$$Yale\"},"
            + "{\"vendorDescriptionType\":\"LANGUAGES\",\"description\":\"English, Korean\"}]}";

    /** Home, then the drawer's request-appointment key, with this search answer; returns the list once it has rows. */
    static Activity search(String answer) {
        Activity home = TestSupport.home();
        // Both answers are registered before the drawer opens the screen, because opening it
        // issues the search; the detail path is stubbed here too so a later row click finds it.
        StubBackend.put("/resources/search/specialists", answer);
        StubBackend.put("/resources/user/specialists/5", DR_KIM);
        Activity screen = TestSupport.drawer(home, "requestappointment");
        // The wait needs both conditions, because a recorded search request alone can still leave
        // the loading image up and the list without its rows.
        TestSupport.idleUntil(() -> StubBackend.requests().toString().contains("/resources/search/specialists")
                && !screen.findViewById(R.id.pbLoadingImage).isShown());
        return screen;
    }

    @Test
    public void searchSpecialists() {
        Activity screen = search("[" + DR_KIM + "]");
        // The first recorded search request carries the query. The prefix pins paging 0 to 50,
        // distance 5 and organization 3, and the trailing "&" leaves the remaining parameters
        // unchecked.
        String query = StubBackend.requests().stream().filter(r -> r.path.startsWith("/resources/search/specialists")).findFirst().get().path;
        assertTrue(query, query.startsWith("/resources/search/specialists?allowDefault=false&organizationId=3&acceptingNewPatients=true&startIndex=0&endIndex=50&slim=high&distance=5&"));
        ListView lv = (ListView) screen.findViewById(R.id.resultListView);
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        // The row shows the first location's distance as "2.5 MILES", code 2 as "Cardiology", and
        // a count of two from the two specialistLocations entries.
        assertTrue(texts(row).containsAll(Arrays.asList("2.5 MILES", "Dr Kim", "Cardiology", "Heart Clinic", "2 locations")));

        // The first search shows a terms dialog, and pressing its OK button makes
        // getAppointmentTermsAgreed true for this screen.
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        info.findViewById(R.id.dialogButtonOK).performClick();
        assertTrue(WPApplication.get().getAppointmentTermsAgreed(screen));

        // Clicking the row opens details with the id as a String, while the first location's id 31
        // and distance 2.5 go as long and double extras.
        lv.performItemClick(row, 0, 0);
        Intent details = TestSupport.waitForStarted();
        assertEquals(WPSpecialistDetailActivity_.class.getName(), details.getComponent().getClassName());
        assertEquals("5", details.getStringExtra("id"));
        assertEquals(31L, details.getLongExtra("locationId", 0));
        assertEquals(2.5, details.getDoubleExtra("distance", 0), 1e-9);

        // The row's menu is opened again before each pick. Call starts a tel: Intent for
        // mobilePhone, and Request appointment carries origin SpecialistSearch, the first location
        // id 31 and the specialist as JSON.
        row.findViewById(R.id.imgBtnPopupMenu).performClick();
        pick("Call");
        assertEquals("tel:5550199", nextAnyStarted().getData().toString());
        row.findViewById(R.id.imgBtnPopupMenu).performClick();
        pick("Request appointment");
        Intent request = TestSupport.waitForStarted();
        assertEquals(WPRequestAppointmentActivity_.class.getName(), request.getComponent().getClassName());
        assertEquals("SpecialistSearch", request.getStringExtra("originActivity"));
        assertEquals(31L, request.getLongExtra("selectedLocationId", 0));
        assertTrue(request.getStringExtra("specialistJSON").contains("\"name\":\"Dr Kim\""));
    }


    @Test
    public void viewSpecialistDetails() {
        Activity screen = search("[" + DR_KIM + "]");
        ListView lv = (ListView) screen.findViewById(R.id.resultListView);
        // A row click with a null view still opens details, and TestSupport.open then launches the
        // started Intent so the detail screen can be inspected.
        lv.performItemClick(null, 0, 0);
        FragmentActivity detail = (FragmentActivity) TestSupport.open(TestSupport.waitForStarted());
        // The detail screen fetches the specialist again by id with slim=high and
        // organizationId=3. Waiting for the vendor name makes sure that answer is rendered before
        // the text checks.
        assertTrue(TestSupport.waitForText(detail, "Heart Clinic"));
        assertTrue(StubBackend.requests().toString().contains("GET /resources/user/specialists/5?slim=high&organizationId=3"));
        for (String text : new String[] {"Dr Kim", "2.5 MILES", "$90", "Cardiology", "5550199", "MD Harvard, BS Yale", "English, Korean", "2 more locations"})
            assertTrue(text, TestSupport.shows(detail, text));
        // The first location's address is split into street, a comma, a newline and then the city.
        assertTrue(TestSupport.screenText(detail).toString(), TestSupport.screenText(detail).contains("1 Main St, \nSpringfield"));

        // Markers follow the order of specialistLocations, so index 1 is the Oak Ave location.
        // Clicking it switches the shown address, and its info window starts a google.navigation
        // Intent with the title form-encoded: spaces become "+" and the comma becomes %2C.
        GoogleMap map = mapOf(detail);
        assertTrue(TestSupport.idleUntil(() -> map.getMarkers().size() == 2));
        Marker oak = map.getMarkers().get(1);
        assertEquals("9 Oak Ave, Shelbyville", oak.getTitle());
        map.getOnMarkerClickListener().onMarkerClick(oak);
        assertTrue(TestSupport.screenText(detail).contains("9 Oak Ave, \nShelbyville"));
        map.getOnInfoWindowClickListener().onInfoWindowClick(oak);
        assertEquals("google.navigation:q=9+Oak+Ave%2C+Shelbyville", nextAnyStarted().getData().toString());

        // The phone text starts a tel: Intent. The book button sends origin SpecialistDetail and
        // the id as the long 5, where the list passed the String "5".
        detail.findViewById(R.id.tvPhone).performClick();
        assertEquals("tel:5550199", nextAnyStarted().getData().toString());
        detail.findViewById(R.id.bookButton).performClick();
        Intent book = TestSupport.waitForStarted();
        assertEquals(WPRequestAppointmentActivity_.class.getName(), book.getComponent().getClassName());
        assertEquals("SpecialistDetail", book.getStringExtra("originActivity"));
        assertEquals(5L, book.getLongExtra("specialistId", 0));
        assertTrue(book.getStringExtra("specialistJSON").contains("Dr Kim"));
    }

    @Test
    public void filtersShapeTheQueryAndAnEmptyResultSaysSo() {
        // Agreeing to the terms before opening keeps the terms dialog away. The screen is opened
        // directly with a filter context JSON and a date extra instead of through the drawer.
        TestSupport.home();
        WPApplication.get().setAppointmentTermsAgreed(RuntimeEnvironment.getApplication(), true);
        StubBackend.put("/resources/search/specialists", "[]");
        String filter = "{\"zipCode\":62701,\"distance\":25,\"specialityCode\":2,\"specialityName\":\"Cardiology\",\"filterGroup\":\"SPECIALITY\","
                + "\"specialistName\":\"Kim Lee\",\"gender\":\"FEMALE\",\"spokenLanguage\":\"Korean\"}";
        Activity screen = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), WPSpecialistsActivity_.class)
                .putExtra("searchFilterContextJSON", filter).putExtra("date", "05-03-2031"));
        // An empty array answer shows the no-result view. The filter's speciality name still
        // shows, and the filter count reads 4.
        assertTrue(TestSupport.idleUntil(() -> screen.findViewById(R.id.noResultTextView).isShown()));
        assertTrue(TestSupport.shows(screen, "Cardiology"));
        assertEquals("4", ((TextView) screen.findViewById(R.id.tvFiltersCount)).getText().toString());
        // The last recorded request is the filtered search. Each filter field appears as a query
        // parameter, with the space in "Kim Lee" form-encoded as "+".
        String query = StubBackend.requests().get(StubBackend.requests().size() - 1).path;
        for (String part : new String[] {"distance=25&", "&zipCode=62701", "&specialities=2", "&name=Kim+Lee", "&gender=FEMALE", "&languages=Korean"})
            assertTrue(part, query.contains(part));

        // With no results the map toggle only shows a toast and starts nothing. The filters button
        // passes the current filter context on, filter group included.
        screen.findViewById(R.id.tvMap).performClick();
        assertEquals("There is no specialist to show on map.", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted());
        screen.findViewById(R.id.tvFilters).performClick();
        Intent filters = TestSupport.waitForStarted();
        assertEquals(com.bellevio.modules.search.WPSearchFilterActivity_.class.getName(), filters.getComponent().getClassName());
        assertTrue(filters.getStringExtra("searchFilterContextJSON").contains("\"filterGroup\":\"SPECIALITY\""));
    }

    @Test
    public void detailsStartAtThePassedLocationAndTheMapTogglesFullScreen() {
        TestSupport.home();
        // Dropping mobilePhone from the fixture checks that the phone view hides when the field is
        // absent. locationId 32 makes the screen start at the Oak Ave location instead of the
        // first one.
        StubBackend.put("/resources/user/specialists/5", DR_KIM.replace("\"mobilePhone\":\"5550199\",", ""));
        FragmentActivity detail = (FragmentActivity) TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), WPSpecialistDetailActivity_.class)
                .putExtra("id", "5").putExtra("locationId", 32L));
        assertTrue(TestSupport.waitForText(detail, "Heart Clinic"));
        assertTrue(TestSupport.screenText(detail).contains("9 Oak Ave, \nShelbyville"));
        assertFalse(detail.findViewById(R.id.tvPhone).isShown());
        // "2.5 MILES" is location 31's distance, so it must not show when the screen starts at
        // location 32.
        assertFalse(TestSupport.shows(detail, "2.5 MILES"));
        assertFalse(TestSupport.shows(detail, "Awards")); // a section without a value hides its caption

        GoogleMap map = mapOf(detail);
        // Each map click toggles full screen: the first hides the data section and the book
        // button, and the second brings both back. A null LatLng is enough for the listener.
        map.getOnMapClickListener().onMapClick(null);
        assertFalse(detail.findViewById(R.id.loDataSection).isShown());
        assertFalse(detail.findViewById(R.id.bookButton).isShown());
        map.getOnMapClickListener().onMapClick(null);
        assertTrue(detail.findViewById(R.id.loDataSection).isShown());
        assertTrue(detail.findViewById(R.id.bookButton).isShown());
    }
}
