/*
 * Robolectric tests of the care search flow. The flow runs from Find Care to the specialist
 * results, then on to the search filter screen and the location map screen. Backend replies come
 * from StubBackend. Text entry goes through type, which advances the main looper so delayed work
 * runs. Each screen change is confirmed through started, which checks the class of the next
 * started intent. The filter and map tests open their screens either through the cardiologists
 * path or directly from an intent that carries a searchFilterContextJSON. They then assert on
 * fragments of the context or match JSON passed to the next screen.
 */
package com.bellevio.modules.search;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.mapOf;
import static com.bellevio.TestSupport.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.modules.findCare.WPCareCoverageListActivity_;
import com.bellevio.modules.findCare.WPFindCareActivity_;
import com.bellevio.modules.services.WPServicesActivity_;
import com.bellevio.modules.specialists.WPSpecialistDetailActivity_;
import com.bellevio.modules.specialists.WPSpecialistsActivity_;
import com.bellevio.stub.StubBackend;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Two specialists with four locations in total. Location 2 has no state or zip, and location 4
     * has no geoPt or distance. The map test relies on both gaps: location 4 gets no marker, and
     * location 2's title ends at the city.
     */
    static final String SPECIALISTS = "["
            + "{\"id\":51,\"name\":\"Amy Heart\",\"specialistLocations\":["
            + "{\"id\":1,\"streetAddress1\":\"1 Main St\",\"city\":\"San Francisco\",\"stateOrProvince\":\"CA\",\"zipCode\":\"94105\",\"distance\":1.5,\"geoPt\":{\"latitude\":37.79,\"longitude\":-122.40}},"
            + "{\"id\":2,\"streetAddress1\":\"9 Oak Ave\",\"city\":\"Oakland\",\"distance\":8.0,\"geoPt\":{\"latitude\":37.80,\"longitude\":-122.27}}]},"
            + "{\"id\":52,\"name\":\"Ben Pulse\",\"specialistLocations\":["
            + "{\"id\":3,\"streetAddress1\":\"5 Pine Rd\",\"city\":\"Daly City\",\"distance\":4.0,\"geoPt\":{\"latitude\":37.69,\"longitude\":-122.47}},"
            + "{\"id\":4,\"streetAddress1\":\"No map St\",\"city\":\"Nowhere\"}]}]";

    /**
     * After setting the text, 600 ms of main-looper time is advanced, so that work the screen
     * schedules after a text change with a delay of up to that length has run before the test
     * reads results.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        // Sixty milliseconds or more longer than any pending delay is enough; a delay above 600 ms
        // would leave the work unrun and the following asserts would fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Each row is built fresh through getView, so the label list includes rows that are not on
     * screen.
     */
    private static List<String> labels(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvLabel)).getText().toString());
        return out;
    }

    /**
     * The on-screen child is found by subtracting the first visible position; for example, with
     * position 3 first visible, i = 5 is child 2. Off-screen rows get a detached view from the
     * adapter.
     */
    private static void clickRow(AdapterView<?> list, int i) {
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        list.performItemClick(row != null ? row : list.getAdapter().getView(i, null, list), i, i);
    }

    /**
     * This fails with the expected class in the message when nothing started, and otherwise also
     * checks the component class before returning the intent for extra checks.
     */
    private static Intent started(String cls) {
        Intent next = TestSupport.waitForStarted();
        assertNotNull("nothing started, expected " + cls, next);
        assertEquals(cls, next.getComponent().getClassName());
        return next;
    }

    /** Home, Find Care "cardio", the Cardiology row: the specialists screen the app opens, with its results listed. */
    private static Activity cardiologists() {
        Activity home = TestSupport.home();
        // The autocomplete reply is an empty object, so the Cardiology row clicked below does not
        // come from this server response.
        StubBackend.put("https://service.example/resources/search/all/autoComplete?searchTerm=cardio", "{}");
        // The specialist search is served the two-specialist SPECIALISTS list.
        StubBackend.put("https://api-server.example//resources/search/specialists", SPECIALISTS);
        Activity find = TestSupport.drawer(home, "findcare");
        type(find, R.id.etName, "cardio");
        ListView list = (ListView) find.findViewById(R.id.resultListView);
        // Clicking is only possible once the results list has an adapter.
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null));
        clickRow(list, 0);
        Activity specialists = TestSupport.open(started(WPSpecialistsActivity_.class.getName()));
        ListView results = (ListView) specialists.findViewById(R.id.resultListView);
        // A count of 2 matches the two specialists in SPECIALISTS, so the test returns only after
        // the search reply has been bound.
        assertTrue(TestSupport.idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2));
        return specialists;
    }

    @Test
    public void refineSpecialistFiltersAndApplyThem() {
        Activity specialists = cardiologists();
        specialists.findViewById(R.id.tvFilters).performClick();
        Activity filters = TestSupport.open(started(WPSearchFilterActivity_.class.getName()));
        EditText term = (EditText) filters.findViewById(R.id.etSearchTerm);
        // The filter screen opens prefilled with the speciality chosen on Find Care, and its
        // speciality fields are shown.
        assertEquals("Cardiology", term.getText().toString());
        assertEquals(View.VISIBLE, filters.findViewById(R.id.loSpecialityFieldsWrapper).getVisibility());
        assertTrue(TestSupport.shows(filters, "Cardiology"));

        // another speciality, picked from the device's list
        type(filters, R.id.etSearchTerm, "derma");
        ListView list = (ListView) filters.findViewById(R.id.resultListView);
        assertTrue(TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE));
        // Exactly one suggestion matches "derma".
        assertEquals(Arrays.asList("Dermatology"), labels(list));
        clickRow(list, 0);
        // Picking a suggestion writes its label into the search term.
        assertEquals("Dermatology", term.getText().toString());

        ((EditText) filters.findViewById(R.id.etZipcode)).setText("94105");
        // The 25-mile radio sets the distance that appears as "distance":25 in the context.
        filters.findViewById(R.id.radio25Miles).performClick();
        filters.findViewById(R.id.radioFemale).performClick();
        ((EditText) filters.findViewById(R.id.etSpecialistName)).setText("Lee");
        ((EditText) filters.findViewById(R.id.etLanguage)).setText("Spanish");
        // Applying the filters opens the specialists screen again, with the new filter context as
        // an extra.
        filters.findViewById(R.id.applyFilters).performClick();
        String ctx = started(WPSpecialistsActivity_.class.getName()).getStringExtra("searchFilterContextJSON");
        // Each fragment is checked as a substring, so key order does not matter, but spacing and
        // value types do: zipCode and distance are JSON numbers, and the rest are strings.
        for (String part : new String[] {"\"specialityName\":\"Dermatology\"", "\"specialityCode\":3", "\"zipCode\":94105", "\"distance\":25",
                "\"gender\":\"Female\"", "\"specialistName\":\"Lee\"", "\"spokenLanguage\":\"Spanish\"", "\"filterGroup\":\"SPECIALITY\""})
            assertTrue(ctx, ctx.contains(part));
    }

    /**
     * A SERVICE filter context with a 50-mile distance, one prefilled service, one SELECTED and
     * one DESELECTED setting, and SELECTED plan and network filters. The test checks how each of
     * these is carried through or toggled.
     */
    static final String SERVICE_CONTEXT = "{\"filterGroup\":\"SERVICE\",\"zipCode\":94105,\"distance\":50,"
            + "\"serviceDefinitionNames\":[\"Knee X-ray\"],\"serviceDefinitionIds\":[21],"
            + "\"settings\":[{\"name\":\"settings\",\"value\":\"Home\",\"status\":\"SELECTED\"},{\"name\":\"settings\",\"value\":\"Clinic\",\"status\":\"DESELECTED\"}],"
            + "\"planName\":\"Gold\",\"planId\":5,\"planFilter\":{\"name\":\"planName\",\"value\":\"Gold\",\"status\":\"SELECTED\"},"
            + "\"networkType\":\"In-Network\",\"networkFilter\":{\"name\":\"networkType\",\"value\":\"In-Network\",\"status\":\"SELECTED\"}}";

    @Test
    public void serviceFiltersCheckZipTermAndServiceAndToggleDynamicFilters() {
        // The session comes from home, but the filter screen is built directly from an intent
        // carrying SERVICE_CONTEXT.
        TestSupport.home();
        StubBackend.put("https://wpbackend.example/resources/search/all/autoComplete?type=service&searchTerm=physio",
                "{\"serviceDefinitions\":[{\"id\":22,\"name\":\"Physiotherapy\"}]}");
        // An empty object for "zzz" produces the no-match state used below.
        StubBackend.put("https://wpbackend.example/resources/search/all/autoComplete?type=service&searchTerm=zzz", "{}");
        Activity filters = Robolectric.buildActivity(WPSearchFilterActivity_.class,
                new Intent().putExtra("searchFilterContextJSON", SERVICE_CONTEXT)).setup().get();
        assertEquals("Knee X-ray", ((EditText) filters.findViewById(R.id.etSearchTerm)).getText().toString());
        // The distance 50 from the context selects the matching radio button.
        assertTrue(((android.widget.RadioButton) filters.findViewById(R.id.radio50Miles)).isChecked());
        assertTrue(TestSupport.shows(filters, "Gold") && TestSupport.shows(filters, "In-Network"));
        // Prefilling the term from the context sends no service autocomplete request.
        assertNull(lastAutoComplete());

        EditText zip = (EditText) filters.findViewById(R.id.etZipcode);
        // An empty zip is rejected with a toast when filters are applied; the test then sets a
        // valid zip so the later checks reach the term rules.
        zip.setText("");
        filters.findViewById(R.id.applyFilters).performClick();
        assertEquals("Enter a valid zipcode.", ShadowToast.getTextOfLatestToast());
        zip.setText("94107");

        EditText term = (EditText) filters.findViewById(R.id.etSearchTerm);
        term.setText("");
        // An empty term submitted with the keyboard's search action sets an error on the
        // noSearchCriteria view instead of searching.
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please enter search criteria.", String.valueOf(((TextView) filters.findViewById(R.id.noSearchCriteria)).getError()));

        term.setText("zzz");
        // A term with no suggestions shows "No match found.".
        assertTrue(TestSupport.waitForText(filters, "No match found."));
        filters.findViewById(R.id.applyFilters).performClick();
        // Applying with an unmatched term shows a toast, and nextStarted confirms that no screen
        // was opened.
        assertEquals("Enter a valid service.", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted());

        // This term has a one-item reply, so the result list becomes visible.
        term.setText("physio");
        ListView list = (ListView) filters.findViewById(R.id.resultListView);
        assertTrue(TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE));
        clickRow(list, 0);
        // Choosing Physiotherapy replaces the term, and the applied context then carries its id 22
        // instead of 21.
        assertEquals("Physiotherapy", term.getText().toString());

        // plan filter off, the Clinic setting on
        filters.findViewById(R.id.togglePlanFilter).performClick();
        // Grid position 1 is the Clinic setting, which starts DESELECTED in SERVICE_CONTEXT.
        android.widget.GridView grid = (android.widget.GridView) filters.findViewById(R.id.gvSettings);
        clickRow(grid, 1);
        filters.findViewById(R.id.applyFilters).performClick();
        // A SERVICE context opens the services screen, not the specialists screen.
        String ctx = started(WPServicesActivity_.class.getName()).getStringExtra("searchFilterContextJSON");
        // The expected fragments are: the plan filter flipped to DESELECTED, Clinic flipped to
        // SELECTED, the network filter left unchanged, and the zip carried as 94107.
        for (String part : new String[] {"\"serviceDefinitionIds\":[22]", "\"serviceDefinitionNames\":[\"Physiotherapy\"]", "\"zipCode\":94107",
                "\"planFilter\":{\"name\":\"planName\",\"value\":\"Gold\",\"status\":\"DESELECTED\"}",
                "{\"name\":\"settings\",\"value\":\"Clinic\",\"status\":\"SELECTED\"}", "\"networkFilter\":{\"name\":\"networkType\",\"value\":\"In-Network\",\"status\":\"SELECTED\"}"})
            assertTrue(ctx, ctx.contains(part));
    }

    /**
     * Scans all recorded requests and keeps the last one whose path contains "type=service", or
     * returns null if there is none.
     */
    private static StubBackend.Request lastAutoComplete() {
        StubBackend.Request found = null;
        for (StubBackend.Request r : StubBackend.requests()) if (r.path.contains("type=service")) found = r;
        return found;
    }


    @Test
    public void seeSpecialistsOnTheMapSelectMarkersAndOpenDirections() {
        Activity specialists = cardiologists();
        specialists.findViewById(R.id.tvMap).performClick();
        // The map screen receives the same results, and mapOf returns its GoogleMap.
        Activity mapScreen = TestSupport.open(started(WPLocationMapActivity_.class.getName()));
        GoogleMap map = mapOf(mapScreen);
        // the marker and info window listeners are set a second after the pins
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        // The header shows the speciality name.
        assertEquals("Cardiology", ((TextView) mapScreen.findViewById(R.id.tv_pageHeader)).getText().toString());
        List<Marker> markers = map.getMarkers();
        List<String> titles = new ArrayList<>();
        for (Marker m : markers) titles.add(m.getTitle());
        // Markers follow the locations in order across both specialists. Location 4 has no geoPt
        // and gets no marker, and Oakland's title stops at the city because state and zip are
        // absent.
        assertEquals(Arrays.asList("1 Main St, San Francisco, CA 94105", "9 Oak Ave, Oakland", "5 Pine Rd, Daly City"), titles);
        // On open, the first marker has the selected icon and a shown info window, and the camera
        // centres on it at zoom 15.
        assertEquals(R.drawable.location_pin_selected, markers.get(0).getIcon().getResourceId());
        assertTrue(markers.get(0).isInfoWindowShown());
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        assertEquals(37.79, map.getCameraPosition().target.latitude, 1e-9);

        // The listener returns true, consuming the click. Selection then moves from marker 0 to
        // marker 2, and the card list appears.
        assertTrue(map.getOnMarkerClickListener().onMarkerClick(markers.get(2)));
        assertEquals(R.drawable.location_pin, markers.get(0).getIcon().getResourceId());
        assertEquals(R.drawable.location_pin_selected, markers.get(2).getIcon().getResourceId());
        assertEquals(markers.get(2), map.getInfoWindowMarker());
        assertEquals(View.VISIBLE, mapScreen.findViewById(R.id.rloHorizontalListWrapper).getVisibility());
        ViewPager pager = (ViewPager) mapScreen.findViewById(R.id.resultPager);
        // The pager index equals the marker index: position 2 is Ben Pulse's first location.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(TestSupport.waitForText(mapScreen, "Ben Pulse"));
        // a specialist card opens the specialist's details
        mapScreen.findViewById(R.id.loViewWrapper).performClick();
        // findViewById returns the first loViewWrapper in the screen's hierarchy, and its click
        // opens specialist details with a name extra.
        assertNotNull(started(WPSpecialistDetailActivity_.class.getName()).getStringExtra("name"));
        // The info window's text views, joined by spaces, contain only the marker title.
        String window = String.join(" ", texts(map.getInfoWindowView()));
        assertEquals("5 Pine Rd, Daly City", window);

        // swiping the cards to the second one selects its pin
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Swiping to card 1 selects marker 1 and restores the plain icon on marker 2.
        assertEquals(R.drawable.location_pin_selected, markers.get(1).getIcon().getResourceId());
        assertEquals(R.drawable.location_pin, markers.get(2).getIcon().getResourceId());
        CameraPosition camera = map.getCameraPosition();
        // The camera moves to the selected location's latitude, 37.80, with a bearing of 90.
        assertEquals(37.80, camera.target.latitude, 1e-9);
        assertEquals(90f, camera.bearing, 0f);

        // An info window click starts a navigation intent for the marker's address.
        map.getOnInfoWindowClickListener().onInfoWindowClick(markers.get(1));
        Intent nav = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The address is form-encoded: spaces become "+" and the comma becomes "%2C", so "9 Oak
        // Ave, Oakland" becomes "9+Oak+Ave%2C+Oakland".
        assertEquals("google.navigation:q=9+Oak+Ave%2C+Oakland", nav.getDataString());
        assertEquals("com.google.android.apps.maps", nav.getComponent().getPackageName());

        mapScreen.findViewById(R.id.btnFilter).performClick();
        // The filter button passes the current context, with speciality code 2 for Cardiology.
        assertTrue(started(WPSearchFilterActivity_.class.getName()).getStringExtra("searchFilterContextJSON").contains("\"specialityCode\":2"));
        mapScreen.findViewById(R.id.btnList).performClick();
        started(WPSpecialistsActivity_.class.getName());
        mapScreen.findViewById(R.id.loCoverage).performClick();
        Intent coverage = started(WPCareCoverageListActivity_.class.getName());
        // The coverage screen gets a match JSON labelled Cardiology, plus the same code as an int
        // extra.
        assertTrue(coverage.getStringExtra("matchJSON").contains("\"label\":\"Cardiology\""));
        assertEquals(2, coverage.getIntExtra("specialityCode", 0));
        mapScreen.findViewById(R.id.loNotEarliest).performClick();
        // loNotEarliest returns to Find Care with the speciality as the search term.
        assertEquals("Cardiology", started(WPFindCareActivity_.class.getName()).getStringExtra("searchTerm"));
    }

    @Test
    public void servicesMapSkipsLocationsWithoutPointAndChecksCoverageForAllServices() {
        TestSupport.home();
        // Knee X-ray has one mapped and one unmapped location, and MRI has no locations at all.
        String services = "[{\"id\":61,\"name\":\"Knee X-ray\",\"vendorLocations\":["
                + "{\"id\":7,\"streetAddress1\":\"2 Bay St\",\"city\":\"Alameda\",\"geoPt\":{\"latitude\":37.77,\"longitude\":-122.28}},"
                + "{\"id\":8,\"streetAddress1\":\"Unmapped Way\"}]},{\"id\":62,\"name\":\"MRI\"}]";
        // The context lists both services, so coverage must cover both.
        String ctx = "{\"filterGroup\":\"SERVICE\",\"zipCode\":94105,\"serviceDefinitionNames\":[\"Knee X-ray\",\"MRI\"],\"serviceDefinitionIds\":[21,23]}";
        Activity mapScreen = Robolectric.buildActivity(WPLocationMapActivity_.class,
                new Intent().putExtra("searchFilterContextJSON", ctx).putExtra("servicesJSON", services)).setup().get();
        GoogleMap map = mapOf(mapScreen);
        // The header shows the first service's name.
        assertEquals("Knee X-ray", ((TextView) mapScreen.findViewById(R.id.tv_pageHeader)).getText().toString());
        // Only the location with a geoPt yields a marker, and the pager holds one card to match.
        assertEquals(1, map.getMarkers().size());
        assertEquals("2 Bay St, Alameda", map.getMarkers().get(0).getTitle());
        assertEquals(1, ((ViewPager) mapScreen.findViewById(R.id.resultPager)).getAdapter().getCount());

        mapScreen.findViewById(R.id.loCoverage).performClick();
        String match = started(WPCareCoverageListActivity_.class.getName()).getStringExtra("matchJSON");
        // The coverage match joins all the service names and ids with commas, with no spaces:
        // "Knee X-ray,MRI" and "21,23".
        assertTrue(match, match.contains("\"label\":\"Knee X-ray,MRI\"") && match.contains("\"value\":\"21,23\"") && match.contains("\"group\":\"SERVICE\""));
        mapScreen.findViewById(R.id.btnList).performClick();
        // With a SERVICE context, the list button opens the services screen.
        started(WPServicesActivity_.class.getName());
    }
}
