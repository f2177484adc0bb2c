/*
 * Robolectric tests of the My Day screen (WPTaskActivity). Each test registers JSON documents in
 * StubBackend before the screen asks for them, opens My Day from the drawer, and then checks three
 * things: what the screen shows, which intents it starts and which requests reached the backend. A
 * document keyed with a full query only answers that exact query. A document keyed by bare path
 * answers any query, because StubBackend tries the path with its query first and then the path
 * alone. Dates are built with TestSupport.daysAgo from today's clock, so the keys match what the
 * screen asks for on the day the tests run.
 */
package com.bellevio.modules.tasks;

import static com.bellevio.modules.tasks.TaskScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TabHost;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.modules.appointments.WPAppointmentPostConfirmationActivity_;
import com.bellevio.modules.healthAccounts.WPHealthAccountActivity_;
import com.bellevio.modules.home.WPHomeActivity_;
import com.bellevio.modules.messaging.WPInboxActivity_;
import com.bellevio.modules.myProfile.WPMyAccountActivity_;
import com.bellevio.modules.services.WPServicesActivity_;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.stub.StubBackend;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test in a Robolectric sandbox, so activities, the main looper and toasts are simulated
 * on the test thread while StubBackend answers on its own worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDayTest {

    /** One task of each kind; types as the server sends them (upper case, the keys the panels match). */
    static final String TASKS = "{\"taskCount\":6,\"taskConverterList\":["
            + "{\"id\":11,\"name\":\"Breakfast\",\"type\":\"FOOD\",\"planCalories\":1800,\"groupCodes\":\"G1,G2,\"},"
            + "{\"id\":12,\"name\":\"Walk\",\"type\":\"EXERCISE\",\"planCalories\":300,\"vendorId\":5},"
            + "{\"id\":13,\"name\":\"Aspirin daily\",\"type\":\"MEDICATION\",\"medicationName\":\"Aspirin\",\"dosageForm\":\"Tablet\",\"route\":\"Oral\",\"frequency\":\"Daily\",\"duration\":7,\"startDate\":\"03/05/2024\"},"
            + "{\"id\":14,\"name\":\"Weight\",\"type\":\"MEASUREMENT\",\"unit\":\"kg\",\"groupCodes\":\"WT\",\"minValue\":60,\"maxValue\":80.5},"
            + "{\"id\":15,\"name\":\"Call pharmacy\",\"type\":\"OTHERS\",\"notes\":\"Ask for refill\"},"
            + "{\"id\":17,\"name\":\"Heart basics\",\"type\":\"TRAINING\",\"lessonCode\":\"L1\",\"lessonName\":\"Heart basics\"}]}";

    /**
     * Each response links to a task in TASKS by taskId. The food and exercise responses supply the
     * 350 eaten and 120 burnt in the calorie header. The food response also supplies the "Oats"
     * row and "2.0 cup", and the medication response supplies the "08:05 AM" reading time.
     */
    static final String RESPONSES = "[{\"id\":1,\"taskId\":11,\"name\":\"Breakfast\",\"taskOptionName\":\"Oats\",\"consumedCalorie\":350,\"servingSize\":2,\"servingUnit\":\"cup\"},"
            + "{\"id\":2,\"taskId\":12,\"name\":\"Walk\",\"taskOptionName\":\"Running\",\"burntCalorie\":120,\"time\":20},"
            + "{\"id\":3,\"taskId\":13,\"name\":\"MEDICATION\",\"readingTime\":\"08:05 AM\"}]";

    /**
     * The first test expects "$2.0/5.0" and "10/40 points". Each goal's earnedIncentiveValue is
     * paired with the total expected in its own resource's unit: USD 2 of 5, POINTS 10 of 40.
     */
    static final String INCENTIVES = "{\"resultCount\":2,\"resultData\":[{\"resource\":\"USD\",\"goalName\":\"Log your meals\",\"eventMetricCategory\":\"FOOD\",\"goalIncentiveValue\":3,\"earnedIncentiveValue\":2,\"totalExpectedIncentiveInUSD\":5,\"totalExpectedIncentiveInPoints\":40},"
            + "{\"resource\":\"POINTS\",\"goalName\":\"Take a walk\",\"eventMetricCategory\":\"EXERCISE\",\"goalIncentiveValue\":40,\"earnedIncentiveValue\":10,\"totalExpectedIncentiveInUSD\":5,\"totalExpectedIncentiveInPoints\":40}]}";

    @Test
    public void drawerOpensTheDaysTasksResponsesIncentivesAndWallet() {
        Activity home = TestSupport.home();
        // Task search and responses are keyed with the exact query the screen is expected to send
        // for patient 7 and today, so a different patient id or date format would get a 404.
        StubBackend.put("/resources/cases/task/search?slim=high&patientId=7&triggerDate=" + today(), TASKS);
        StubBackend.put("/resources/cases/taskResponse?patientId=7&responseDate=" + today(), RESPONSES);
        // Two accounts: the screen shows the balance left after reservations, (100 + 50) - (20 +
        // 5) = 125, which the test expects as "$125".
        StubBackend.put("/resources/wallet?userId=7", "[{\"totalBalance\":100,\"reservedBalance\":20},{\"totalBalance\":50,\"reservedBalance\":5}]");
        // The incentive query takes today as yyyy-MM-dd, unlike the MM/dd/yyyy used by the task
        // endpoints.
        StubBackend.put("/resources/bigquery/table/data?queryId=DayWiseIncentives&organizationId=3&memberId=7&refDate="
                + TestSupport.daysAgo(0, "yyyy-MM-dd"), INCENTIVES);
        StubBackend.put("/resources/cases/task/recommendedTests?patientId=7&selectedDate=" + today(),
                "[{\"id\":41,\"name\":\"Lipid panel\",\"metaId\":77,\"endDate\":\"03/05/2030\"}]");
        // Keyed by bare path, so it answers whatever date window the screen asks for. The start
        // time of 11:59 PM today keeps the appointment inside today's window.
        StubBackend.put("/resources/appointment/myappointments", "[{\"id\":51,\"specialistName\":\"Dr. Ray\",\"serviceName\":\"Checkup\",\"status\":\"booked\","
                + "\"startTime\":\"" + today() + " 11:59 PM\",\"endTime\":\"" + today() + " 11:59 PM\"}]");

        Activity a = TestSupport.drawer(home, "myday");
        // assertShows waits for each text in turn and fails with the screen's full text, so these
        // checks also wait for the asynchronous loads to finish.
        assertShows(a, "Oats", "$125", "Lipid panel", "$2.0/5.0", "Calories eaten");
        // The appointment row arrives after the other loads, so the test idles until it is in the
        // view tree.
        assertTrue(TestSupport.idleUntil(() -> find(a.getWindow().getDecorView(), "Dr. Ray") != null));
        assertTrue(TestSupport.shows(a, "Today"));
        // goal 1800 - 300, eaten 350, burnt 120: remaining 1500 - 350 + 120
        assertEquals("1,500", text(a, R.id.goalValueTextView));
        // Numbers are shown with grouping commas, so 1500 reads "1,500".
        assertEquals("350", text(a, R.id.foodValueTextView));
        assertEquals("120", text(a, R.id.exerciseValueTextView));
        assertEquals("1,270", text(a, R.id.remainingValueTextView));
        // the food panel opens first, with its response; the others are there, folded
        assertTrue(TestSupport.shows(a, "Oats") && TestSupport.shows(a, "350.0 Cal") && TestSupport.shows(a, "2.0 cup"));
        // The medication panel starts folded, so its task name is in no visible view yet.
        assertFalse(TestSupport.shows(a, "Aspirin daily"));
        ((WPTaskActivity) a).medication_fragment.getView().findViewById(R.id.rl_pageHeader).performClick();
        // Opening the medication panel shows its task and the reading time from the matching
        // response.
        assertTrue(TestSupport.shows(a, "Aspirin daily") && TestSupport.shows(a, "08:05 AM"));
        ((WPTaskActivity) a).diet_fragment.getView().findViewById(R.id.rl_pageHeader).performClick();
        // A second tap on the food header folds that panel again.
        assertFalse(TestSupport.shows(a, "Oats"));
        // find walks the whole view tree without checking visibility, so it proves that rows in
        // folded panels were built.
        assertNotNull(find(a.getWindow().getDecorView(), "Call pharmacy"));
        assertNotNull(find(a.getWindow().getDecorView(), "Heart basics"));
        assertTrue(TestSupport.shows(a, "10/40 points"));
        // The token StubBackend issued at the last login for this member.
        String token = StubBackend.tokenFor("ann@example.com");
        // Every request after login must carry that token in the auth-token header. Using the path
        // as the assertion message names the request that lacks it.
        for (StubBackend.Request r : StubBackend.requests()) {
            if (!r.path.contains("login")) assertEquals(r.path, token, r.header("auth-token"));
        }
        // The appointments request must ask for a window from today (MM/dd/yyyy) to tomorrow,
        // which is daysAgo(-1).
        assertTrue(StubBackend.requests().stream().anyMatch(r -> r.path.equals(
                "/resources/appointment/myappointments?startDateTxt=" + today() + "&endDateTxt=" + TestSupport.daysAgo(-1, "MM/dd/yyyy"))));
    }

    /**
     * Moving a day back or forward, or picking a date, restarts My Day through an intent that
     * carries the new date as dd-MM-yyyy.
     */
    @Test
    public void dayButtonsAndDatePickerReopenMyDayOnThatDay() {
        Activity a = myDay(TASKS, "[]");
        // Waiting for today's first task ensures the first load is done before yesterday's
        // document is added.
        TestSupport.waitForText(a, "Breakfast");
        // Yesterday gets a single OTHERS task, so any "Breakfast" on the new screen could only
        // come from a stale list.
        StubBackend.put("/resources/cases/task/search?slim=high&patientId=7&triggerDate=" + TestSupport.daysAgo(1, "MM/dd/yyyy"),
                "{\"taskConverterList\":[{\"id\":16,\"name\":\"Stretch\",\"type\":\"OTHERS\"}]}");

        a.findViewById(R.id.prevButton).performClick();
        // waitForStarted returns the next intent the screen started. Each call takes one intent.
        Intent prev = TestSupport.waitForStarted();
        assertEquals(TestSupport.daysAgo(1, "dd-MM-yyyy"), prev.getStringExtra("date"));
        // The restart is flagged as a return from another screen.
        assertTrue(prev.getBooleanExtra("isReturnFromActivity", false));
        Activity before = TestSupport.open(prev);
        // The day header shows the chosen date as MMM dd, yyyy.
        assertTrue(TestSupport.waitForText(before, TestSupport.daysAgo(1, "MMM dd, yyyy")));
        // "Stretch" is in the folded OTHERS panel, so it is looked up with find instead of shows.
        assertTrue(TestSupport.idleUntil(() -> find(before.getWindow().getDecorView(), "Stretch") != null));
        assertFalse(TestSupport.shows(before, "Breakfast"));

        before.findViewById(R.id.nextButton).performClick();
        // Next from yesterday restarts on today.
        assertEquals(todayHyphenated(), TestSupport.waitForStarted().getStringExtra("date"));

        before.findViewById(R.id.txtDateSelected).performClick();
        ((DatePicker) before.findViewById(R.id.datePicker)).updateDate(2024, 2, 5);
        before.findViewById(R.id.onDateSelectedButtonClick).performClick();
        // DatePicker months count from zero, so month index 2 comes out as 03 in the dd-MM-yyyy
        // extra.
        assertEquals("05-03-2024", TestSupport.waitForStarted().getStringExtra("date"));
    }

    @Test
    public void tabsWalletProfileTestsAndAppointmentsOpenTheirScreens() {
        Activity home = TestSupport.home();
        // Bare-path keys here let any patient, date or query match.
        StubBackend.put("/resources/cases/task/search", TASKS);
        // One account with nothing reserved shows as "$10".
        StubBackend.put("/resources/wallet", "[{\"totalBalance\":10,\"reservedBalance\":0}]");
        StubBackend.put("/resources/cases/task/recommendedTests", "[{\"id\":41,\"name\":\"Lipid panel\",\"metaId\":77}]");
        StubBackend.put("/resources/appointment/myappointments", "[{\"id\":51,\"specialistName\":\"Dr. Ray\",\"serviceName\":\"Checkup\",\"status\":\"booked\","
                + "\"startTime\":\"03/05/2030 10:00 AM\",\"endTime\":\"03/05/2030 10:30 AM\"}]");
        Activity a = TestSupport.drawer(home, "myday");
        assertShows(a, "Lipid panel", "$10");
        assertTrue(TestSupport.idleUntil(() -> find(a.getWindow().getDecorView(), "Dr. Ray") != null));

        // clickRow taps the LinearListView row that holds this text, not the text view itself.
        clickRow(a, "Lipid panel");
        Intent test = TestSupport.waitForStarted();
        assertEquals(WPServicesActivity_.class.getName(), test.getComponent().getClassName());
        assertEquals("Lipid panel", test.getStringExtra("serviceDefinitionName"));
        // The recommended test's metaId is passed as a string extra.
        assertEquals("77", test.getStringExtra("serviceDefinitionIds"));
        clickRow(a, "Dr. Ray");
        Intent appt = TestSupport.waitForStarted();
        assertEquals(WPAppointmentPostConfirmationActivity_.class.getName(), appt.getComponent().getClassName());
        // The appointment screen is told it came from "Task" and gets the appointment as JSON.
        assertEquals("Task", appt.getStringExtra("originActivity"));
        assertTrue(appt.getStringExtra("appointmentJSON").contains("Dr. Ray"));

        // The wallet lives in the action bar's custom view, not in the activity layout.
        a.getActionBar().getCustomView().findViewById(R.id.loWalletWrapper).performClick();
        assertEquals(WPHealthAccountActivity_.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());
        a.findViewById(R.id.drawer).performClick();
        assertEquals(WPMyAccountActivity_.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());

        TabHost tabs = (TabHost) a.findViewById(android.R.id.tabhost);
        // My Day is tab 1. Selecting a tab starts that tab's screen.
        assertEquals(1, tabs.getCurrentTab());
        tabs.setCurrentTab(0);
        Intent homeTab = TestSupport.waitForStarted();
        assertEquals(WPHomeActivity_.class.getName(), homeTab.getComponent().getClassName());
        // The Home tab passes on the day being shown.
        assertEquals(todayHyphenated(), homeTab.getStringExtra("date"));
        tabs.setCurrentTab(2);
        assertEquals(WPInboxActivity_.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());
        // Tab 3 starts no screen. It slides the left drawer open and leaves the selection on My
        // Day.
        tabs.setCurrentTab(3);
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        assertTrue(TestSupport.idleUntil(() -> {
            // Each pass advances the simulated clock by 100 ms so the drawer's slide animation can
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawer.computeScroll(); // no frames are drawn here: step the slide as drawing would
            return drawer.isDrawerOpen(Gravity.LEFT);
        }));
        assertEquals(1, tabs.getCurrentTab());
        // nextStarted returns null because tab 3 started no intent.
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void emptyDayShowsTheNoTaskMessageAndHidesEmptyPanels() {
        Activity home = TestSupport.home();
        // An empty task list with taskCount 0.
        StubBackend.put("/resources/cases/task/search", "{\"taskCount\":0,\"taskConverterList\":[]}");
        StubBackend.put("/resources/cases/task/recommendedTests", "[]");
        StubBackend.put("/resources/appointment/myappointments", "[]");
        Activity a = TestSupport.drawer(home, "myday");
        assertShows(a, "No tasks for this day.");
        // The appointment and recommended-test panels hide only after their empty answers arrive,
        // so the test waits for both.
        assertTrue(TestSupport.idleUntil(() -> a.findViewById(R.id.loAppointmentFragmentWrapper).getVisibility() == View.GONE
                && a.findViewById(R.id.loRecommendedTestFragmentWrapper).getVisibility() == View.GONE));
        // These are already hidden once the no-task message shows, so no wait is needed.
        assertEquals(View.GONE, a.findViewById(R.id.loDietFragmentWrapper).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rloDaysCaloryGoalWrapper).getVisibility());
    }

    /**
     * Opens a second My Day and destroys it before its appointment request is answered. The late
     * answer must then cause no failure.
     */
    @Test
    public void anAppointmentAnswerThatArrivesAfterMyDayClosedIsDropped() {
        Activity home = TestSupport.home();
        StubBackend.put("/resources/appointment/myappointments", "[]");
        // Only the intent is kept; it launches the second My Day below.
        Intent myDay = TestSupport.drawer(home, "myday").getIntent();
        // Requests recorded so far, so that later checks look only at what the second screen
        // sends.
        int asked = StubBackend.requests().size();
        // the backend answers only once this second My Day has closed
        synchronized (StubBackend.class) {
            Robolectric.buildActivity(WPTaskActivity_.class, myDay).setup().pause().stop().destroy();
        }
        // After the lock is released, the test waits until the second screen's appointment request
        // has been recorded, which handle does as it answers.
        assertTrue(TestSupport.idleUntil(() -> StubBackend.requests().stream().skip(asked).anyMatch(r -> r.path.startsWith("/resources/appointment/myappointments"))));
        // The test then idles about a second more so any callback for the destroyed screen runs.
        // The result is not asserted, so the test fails only if something throws.
        long answered = System.currentTimeMillis();
        TestSupport.idleUntil(() -> System.currentTimeMillis() - answered > 1000);
    }

    @Test
    public void missingUserIdWarnsAndStillLoadsForPatientZero() {
        Activity home = TestSupport.home();
        // A stored user id of "0" after login.
        new BelleVioPreferences_(RuntimeEnvironment.getApplication()).edit().userId().put("0").apply();
        TestSupport.drawer(home, "myday");
        // My Day warns with a toast but still loads.
        assertEquals("Something wrong happened regarding your authentication, please login again!", ShadowToast.getTextOfLatestToast());
        // The task search goes out with patientId=0 taken from the stored id.
        assertTrue(TestSupport.idleUntil(() -> StubBackend.requests().stream().anyMatch(
                r -> r.path.equals("/resources/cases/task/search?slim=high&patientId=0&triggerDate=" + today()))));
    }

    /**
     * Throws if the id is missing (null) or is not a TextView (ClassCastException).
     */
    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }
}
