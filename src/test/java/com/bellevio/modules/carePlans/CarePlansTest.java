/*
 * Robolectric tests walk the care plan screens against a stubbed backend: the plan list, a plan's
 * overview with map and contact actions, goals with charts, the journey's task tabs, a task's
 * details, and case item lists. The helpers chain: carePlans() stubs the list and opens it from
 * the drawer, and overview() builds on that by stubbing plan 11's detail, tapping the first row
 * and opening the started intent. Each step registers its stub before the click or open that sends
 * the request, then waits on text before asserting. Some tests skip the chain and open a screen by
 * intent with only the extras it reads.
 */
package com.bellevio.modules.carePlans;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.row;
import static com.bellevio.TestSupport.pick;
import static com.bellevio.TestSupport.mapOf;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.modules.home.WPHomeActivity_;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.bellevio.modules.messaging.WPChatActivity_;
import com.bellevio.stub.StubBackend;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarePlansTest {

    /**
     * A single active plan 11. The list row shows its end date and member name in capitals, plus
     * the group name.
     */
    static final String PLANS = "[{\"id\":11,\"name\":\"Knee Rehab\",\"groupName\":\"City Clinic\",\"startDate\":\"03/01/2024\","
            + "\"endDate\":\"06/30/2024\",\"memberName\":\"Ann Lee\",\"status\":\"ACTIVE\"}]";

    /**
     * Plan 11's detail. It has one provider location with a geo point, used for the map pin and
     * the navigation link. The provider admin (id 21) is the chat target, and the plan text
     * contains HTML markup.
     */
    static final String PLAN11 = "{\"id\":11,\"name\":\"Knee Rehab\",\"startDate\":\"03/01/2024\",\"endDate\":\"06/30/2024\","
            + "\"provider\":{\"name\":\"City Clinic\",\"phone\":\"555-0100\",\"locations\":[{\"id\":1,\"streetAddress1\":\"1 Main St\","
            + "\"city\":\"Springfield\",\"stateOrProvince\":\"IL\",\"zipCode\":\"62701\",\"geoPt\":{\"latitude\":39.78,\"longitude\":-89.65}}]},"
            + "\"providerAdmin\":{\"id\":21,\"name\":\"Joy Park\",\"vendorId\":5,\"userImageId\":\"8\",\"imageIds\":[8]},"
            + "\"plan\":{\"description\":\"Six weeks of <b>therapy</b>\",\"contacts\":\"Call the front desk\",\"faq\":\"Bring your shoes\"}}";


    /** Logs in, gives the backend the plan list and opens My Care Plans from the drawer. */
    static Activity carePlans() {
        Activity home = TestSupport.home();
        // The list stub is keyed on patient 7, the home screen's member.
        StubBackend.put("https://backend.example/resources/carePlan?patientId=7", PLANS);
        return TestSupport.drawer(home, "careplans");
    }


    @Test
    public void seeMyCarePlansAndOpenOne() {
        Activity list = carePlans();
        assertTrue(TestSupport.waitForText(list, "Knee Rehab"));
        assertTrue(TestSupport.shows(list, "JUN 30 - ANN LEE"));
        assertTrue(TestSupport.shows(list, "City Clinic"));
        ((ListView) list.findViewById(R.id.lv_carePlanItems)).performItemClick(null, 0, 0);
        // The item click passes a null view with position 0. The started intent carries the plan
        // as JSON text.
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPCarePlanDetailActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("carePlanJsonStr").contains("\"id\":11"));
    }

    @Test
    public void viewCarePlanOverviewWithMapAndMessage() {
        Activity detail = overview();
        // The overview formats dates with the year, unlike the list's month-day header. The
        // address joins the street, a comma and newline, then city, state and zip.
        assertTrue(TestSupport.shows(detail, "MAR 01, 2024 - JUN 30, 2024"));
        assertTrue(TestSupport.shows(detail, "555-0100"));
        assertTrue(TestSupport.shows(detail, "1 Main St, \nSpringfield, IL 62701"));
        GoogleMap map = mapOf(detail);
        // The marker appears only after the map is set up, so the test idles until exactly one
        // exists. It is titled after the provider, and the camera zooms to 14.
        assertTrue(TestSupport.idleUntil(() -> map.getMarkers().size() == 1));
        Marker pin = map.getMarkers().get(0);
        assertEquals("City Clinic", pin.getTitle());
        assertEquals(39.78, pin.getPosition().latitude, 1e-9);
        assertEquals(14f, map.getCameraPosition().zoom, 0f);
        // tapping the map opens it full screen and hides the data section; a second tap restores it
        map.getOnMapClickListener().onMapClick(pin.getPosition());
        assertEquals(View.GONE, detail.findViewById(R.id.loDataSection).getVisibility());
        map.getOnMapClickListener().onMapClick(pin.getPosition());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.loDataSection).getVisibility());

        // call the coordinator (numeric @Click id), tap the phone row, tap the location: dialer and Maps navigation
        detail.findViewById(R.id.imgvCallCareCoord).performClick();
        // The dialer and Maps intents are read straight off the application shadow. Each read
        // consumes the next started intent, so these reads must follow the clicks in order.
        Intent dial = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0100", dial.getDataString());
        detail.findViewById(R.id.loPhoneWrapper).performClick();
        assertEquals("tel:555-0100", shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.loLocationWrapper).performClick();
        Intent nav = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The navigation URI encodes the street with + for spaces and is aimed at the Google Maps
        // package.
        assertTrue(nav.getDataString().startsWith("google.navigation:q=1+Main+St"));
        assertEquals("com.google.android.apps.maps", nav.getComponent().getPackageName());

        assertTrue(TestSupport.shows(detail, "Message"));
        detail.findViewById(R.id.loMessageBtnWrapper).performClick();
        Intent chat = TestSupport.waitForStarted();
        assertEquals(WPChatActivity_.class.getName(), chat.getComponent().getClassName());
        // The chat targets the provider admin's id 21 and name, with CarePlan as its origin.
        assertEquals(21L, chat.getLongExtra("targetMemberId", 0));
        assertEquals("Joy Park", chat.getStringExtra("name"));
        assertEquals("CarePlan", chat.getStringExtra("originActivity"));
        detail.findViewById(R.id.imgvBack).performClick();
        assertTrue(detail.isFinishing());
    }
    /**
     * A Reduce goal on marker WT, from current value 210 to target 190 lb, with an absolute change
     * type. Its marker code selects the biomarker series stubbed in WEIGHTS.
     */
    static final String GOALS = "[{\"id\":71,\"name\":\"Lose weight\",\"startDate\":\"03/01/2024\",\"endDate\":\"06/30/2024\",\"markerCode\":\"WT\","
            + "\"markerName\":\"Weight\",\"markerUnit\":\"lb\",\"markerTargetValue\":190.0,\"markerCurrentValue\":210.0,"
            + "\"markerChangeType\":\"Absolute\",\"intentionType\":\"Reduce\"}]";

    /**
     * The readings are not in date order (middle, first, last), so the chart checks can only pass
     * if the screen sorts them: 210, 205, then 200.
     */
    static final String WEIGHTS = "{\"code\":\"WT\",\"plotValues\":[{\"readingDate\":\"03/15/2024\",\"value\":\"205\"},"
            + "{\"readingDate\":\"03/01/2024\",\"value\":\"210\"},{\"readingDate\":\"04/01/2024\",\"value\":\"200\"}]}";

    static final String TASKS = "{\"taskConverterList\":[{\"id\":81,\"name\":\"Physio session\",\"caseId\":31,\"status\":\"PENDING\","
            + "\"triggerDate\":\"03/05/2024\",\"assignedToName\":\"Dr. Raj Rao\"},"
            + "{\"id\":82,\"name\":\"Intake form\",\"caseId\":30,\"status\":\"COMPLETED\",\"triggerDate\":\"03/01/2024\"}]}";

    /**
     * Case 31 counts one medication. The task screen is expected to show a Medication entry for
     * it.
     */
    static final String TASK_CASES = "[{\"id\":31,\"patientId\":7,\"patientName\":\"Ann Lee\",\"itemCollection\":{\"itemsCountMap\":{\"medications\":1}}}]";

    /**
     * One medication for case 31. The item screen shows the name with the molecule in brackets,
     * the dose as 400.0, the date range with years, and the status in lower case.
     */
    static final String MEDICATIONS = "[{\"id\":91,\"caseId\":31,\"name\":\"Ibuprofen\",\"molecule\":\"ibuprofen\",\"dose\":400,"
            + "\"frequency\":\"Twice a day\",\"startDate\":\"03/05/2024\",\"endDate\":\"03/19/2024\",\"status\":\"ACTIVE\",\"metaId\":301}]";

    /** Lays the list out (as the screen would draw it) and returns its row at this position. */
    static String startValue(View goalRow) {
        // Reads a goal row's start-value text as a plain string.
        return ((android.widget.TextView) goalRow.findViewById(R.id.tvMarkerStartValue)).getText().toString();
    }

    /** My Care Plans, then the plan's overview, loaded. */
    static Activity overview() {
        Activity list = carePlans();
        assertTrue(TestSupport.waitForText(list, "Knee Rehab"));
        // The detail stub is registered after the list has shown but before the click that makes
        // the detail screen send its request.
        StubBackend.put("https://careservice.example/resources/carePlan/11?slim=high", PLAN11);
        ((ListView) list.findViewById(R.id.lv_carePlanItems)).performItemClick(null, 0, 0);
        // The captured intent is opened explicitly to get a running detail activity.
        Activity detail = TestSupport.open(TestSupport.waitForStarted());
        // The admin's name appears only once the plan detail reply is bound.
        assertTrue(TestSupport.waitForText(detail, "Joy Park"));
        return detail;
    }

    @Test
    public void seeCarePlanGoalsWithTheirCharts() {
        Activity detail = overview();
        StubBackend.put("https://careservice.example/resources/carePlan/goal?carePlanId=11", GOALS);
        // The biomarker stub URL uses the goal's marker code WT.
        StubBackend.put("https://api.example/resources/biomarkers/code?patientId=7&code=WT", WEIGHTS);
        detail.findViewById(R.id.loGoalsLinkWrapper).performClick();
        Intent next = TestSupport.waitForStarted();
        assertEquals(11L, next.getLongExtra("id", 0));
        Activity goals = TestSupport.open(next);
        // 200.0 lb is the latest reading, shown as the goal's start value. Seeing it means the
        // readings reply has arrived.
        assertTrue(TestSupport.waitForText(goals, "200.0 lb"));
        assertTrue(TestSupport.shows(goals, "Lose weight"));
        assertTrue(TestSupport.shows(goals, "Reduce Weight from 210.0 lb to 190.0 lb"));
        assertTrue(TestSupport.shows(goals, "Mar 01, 2024"));
        LineChart chart = (LineChart) row((ListView) goals.findViewById(R.id.goalListView), 0).findViewById(R.id.chart);
        LineData data = chart.getData();
        // readings sorted oldest first
        assertEquals(3, data.getEntryCount());
        // Index 0 is the oldest reading (210) and index 2 the newest (200).
        assertEquals(210f, data.getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(200f, data.getDataSetByIndex(0).getEntryForIndex(2).getY(), 0f);
        // The limit line marks the target. With target 190, 20% below it is 190 × 0.8 = 152, the
        // bound the axis minimum must not exceed.
        assertEquals("Target: 190.0 lb", chart.getAxisLeft().getLimitLines().get(0).getLabel());
        // a REDUCE goal lowers the axis to at most target - 20%
        assertTrue(chart.getAxisLeft().getAxisMinimum() <= 152f);
    }

    @Test
    public void seeJourneyTasksAndATasksDetails() {
        Activity detail = overview();
        // The task search returns one pending and one completed task. The first tab lists pending
        // tasks only, tab 1 completed only, and tab 2 both.
        StubBackend.put("https://api.example/resources/cases/task/search?isTimeline=true&carePlanId=11", TASKS);
        detail.findViewById(R.id.loJourneyLinkWrapper).performClick();
        Activity journey = TestSupport.open(TestSupport.waitForStarted());
        assertTrue(TestSupport.waitForText(journey, "Physio session"));
        assertFalse(TestSupport.shows(journey, "Intake form"));
        TabHost tabs = (TabHost) journey.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        assertTrue(TestSupport.waitForText(journey, "Intake form"));
        assertFalse(TestSupport.shows(journey, "Physio session"));
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        assertTrue(TestSupport.waitForText(journey, "Physio session"));
        assertTrue(TestSupport.shows(journey, "Intake form"));

        // Stubs for task 81's case lookup and its responses. The target date and reading time
        // combine into the "at" line, and time 45 becomes a minutes line.
        StubBackend.put("https://api.example/resources/cases/search?slim=HIGH&taskId=81", TASK_CASES);
        StubBackend.put("https://api.example/resources/cases/taskResponse?taskId=81", "[{\"responseTargetDate\":\"03/05/2024\",\"readingTime\":\"10:30 AM\",\"time\":45}]");
        ListView lv = (ListView) journey.findViewById(R.id.tasksListView);
        // Tapping the pending task opens the details screen for task 81.
        lv.performItemClick(row(lv, 0), 0, 0);
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPCarePlanJourneyDetailsActivity_.class.getName(), next.getComponent().getClassName());
        Activity task = TestSupport.open(next);
        assertTrue(TestSupport.waitForText(task, "Mar 05, 2024 at 10:30 AM"));
        assertTrue(TestSupport.shows(task, "45 minutes"));
        assertTrue(TestSupport.shows(task, "Dr. Raj Rao"));
        // Medication comes from the separate case lookup, so it gets its own wait.
        assertTrue(TestSupport.waitForText(task, "Medication"));
    }

    @Test
    public void viewCaseComponentItemsFromATask() {
        // Only the home screen is set up. The task screen is opened directly with the task as JSON
        // text in taskObj.
        TestSupport.home();
        StubBackend.put("https://api.example/resources/cases/search?slim=HIGH&taskId=81", TASK_CASES);
        Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WPCarePlanJourneyDetailsActivity_.class)
                .putExtra("taskObj", "{\"id\":81,\"name\":\"Physio session\",\"caseId\":31,\"status\":\"PENDING\"}");
        Activity task = TestSupport.open(in);
        assertTrue(TestSupport.waitForText(task, "Medication"));
        StubBackend.put("https://service.example/resources/cases/medications?caseId=31", MEDICATIONS);
        task.findViewById(R.id.loMedicalWrapper).performClick();
        Intent next = TestSupport.waitForStarted();
        // The key extra names which case item list the item screen loads, here medications for
        // case 31.
        assertEquals("medications", next.getStringExtra("key"));
        Activity items = TestSupport.open(next);
        assertTrue(TestSupport.waitForText(items, "Ibuprofen[ibuprofen]"));
        assertTrue(TestSupport.shows(items, "Medication"));
        assertTrue(TestSupport.shows(items, "Mar 05, 2024 - Mar 19, 2024"));
        assertTrue(TestSupport.shows(items, "400.0"));
        assertTrue(TestSupport.shows(items, "Twice a day"));
        assertTrue(TestSupport.shows(items, "active"));
    }

    @Test
    public void rowAndOverviewMenusOpenThePlansOtherScreens() {
        Activity list = carePlans();
        assertTrue(TestSupport.waitForText(list, "Knee Rehab"));
        // Each row's popup menu opens another screen for that plan: Journey with id 11, Care Team
        // with carePlanId 11.
        row((ListView) list.findViewById(R.id.lv_carePlanItems), 0).findViewById(R.id.imgBtnPopupMenu).performClick();
        pick("Journey");
        Intent journey = TestSupport.waitForStarted();
        assertEquals(WPCarePlanJourneyActivity_.class.getName(), journey.getComponent().getClassName());
        assertEquals(11L, journey.getLongExtra("id", 0));
        row((ListView) list.findViewById(R.id.lv_carePlanItems), 0).findViewById(R.id.imgBtnPopupMenu).performClick();
        pick("Care Team");
        assertEquals(11L, TestSupport.waitForStarted().getLongExtra("carePlanId", 0));

        StubBackend.put("https://careservice.example/resources/carePlan/11?slim=high", PLAN11);
        ((ListView) list.findViewById(R.id.lv_carePlanItems)).performItemClick(null, 0, 0);
        Activity detail = TestSupport.open(TestSupport.waitForStarted());
        assertTrue(TestSupport.waitForText(detail, "Joy Park"));
        // The overview's context menu also reaches Goals and a direct return to the home screen.
        detail.findViewById(R.id.contextMenu).performClick();
        pick("Goals");
        assertEquals(WPCarePlanGoalsActivity_.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());
        detail.findViewById(R.id.contextMenu).performClick();
        pick("Back To Home");
        assertEquals(WPHomeActivity_.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());
    }

    @Test
    public void emptyListsShowTheirNoDataTexts() {
        Activity home = TestSupport.home();
        StubBackend.put("https://backend.example/resources/carePlan?patientId=7", "[]");
        Activity list = TestSupport.drawer(home, "careplans");
        assertTrue(TestSupport.waitForText(list, "No data available."));

        // only completed tasks: the Pending tab says so
        StubBackend.put("https://api.example/resources/cases/task/search?isTimeline=true&carePlanId=12",
                "{\"taskConverterList\":[{\"id\":82,\"name\":\"Intake form\",\"status\":\"COMPLETED\"}]}");
        // Plan 12 has only a completed task, so the first tab, which lists pending tasks, shows
        // the no-tasks message.
        Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WPCarePlanJourneyActivity_.class)
                .putExtra("id", 12L).putExtra("carePlanJsonStr", "{\"id\":12,\"name\":\"Diet\"}");
        Activity journey = TestSupport.open(in);
        assertTrue(TestSupport.waitForText(journey, "No tasks found. If you think this is an error, please contact your concierge."));

        StubBackend.put("https://service.example/resources/cases/allergies?caseId=31", "[]");
        // The allergies list for case 31 is empty. The screen shows the no-data text under its
        // Allergy heading.
        Activity items = TestSupport.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WPCarePlanJourneyItemActivity_.class)
                .putExtra("caseId", 31L).putExtra("key", "Allergies"));
        assertTrue(TestSupport.waitForText(items, "No data available."));
        assertTrue(TestSupport.shows(items, "Allergy"));
    }

    @Test
    public void goalTextAndStartValueFollowTheGoalsData() {
        TestSupport.home();
        // Two goals. Steps is a 20% increase toward 10000 with no current value. Sleep has no
        // target, change or intention.
        StubBackend.put("https://careservice.example/resources/carePlan/goal?carePlanId=12",
                "[{\"id\":72,\"name\":\"Walk more\",\"markerCode\":\"STEPS\",\"markerName\":\"Steps\",\"markerUnit\":\"steps\","
                + "\"markerTargetValue\":10000.0,\"markerChangeValue\":\"20\",\"markerChangeType\":\"Percent\",\"intentionType\":\"Increase\"},"
                + "{\"id\":73,\"name\":\"Sleep\",\"markerCode\":\"SL\",\"markerName\":\"Sleep\",\"markerUnit\":\"h\"}]");
        StubBackend.put("https://api.example/resources/biomarkers/code?patientId=7&code=STEPS",
                "{\"plotValues\":[{\"readingDate\":\"03/01/2024\",\"value\":\"8000\"}]}");
        StubBackend.put("https://api.example/resources/biomarkers/code?patientId=7&code=SL", "{\"plotValues\":[]}");
        Activity goals = TestSupport.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WPCarePlanGoalsActivity_.class)
                .putExtra("id", 12L).putExtra("carePlanJsonStr", "{\"id\":12,\"name\":\"Fitness\"}"));
        ListView lv = (ListView) goals.findViewById(R.id.goalListView);
        // The adapter is set only after the goals reply, so rows cannot be read before this wait.
        assertTrue(TestSupport.idleUntil(() -> lv.getAdapter() != null));
        // the start value: the latest reading, else "Not Available"
        assertTrue(TestSupport.idleUntil(() -> "Not Available".equals(startValue(row(lv, 1)))));
        // Steps has a single 8000 reading, giving "8000.0 steps". Sleep has no readings, giving
        // "Not Available".
        assertTrue(TestSupport.idleUntil(() -> "8000.0 steps".equals(startValue(row(lv, 0)))));
        // a percent change without a current value: "<intention> <marker> to <change> %"
        assertTrue(TestSupport.shows(goals, "Increase Steps to 20 %"));
        // With target 10000, 20% above it is 10000 × 1.2 = 12000, the bound the axis maximum must
        // reach.
        LineChart chart = (LineChart) row(lv, 0).findViewById(R.id.chart);
        // an increase goal raises the axis to at least target + 20%
        assertTrue(chart.getAxisLeft().getAxisMaximum() >= 12000f);
    }
}
