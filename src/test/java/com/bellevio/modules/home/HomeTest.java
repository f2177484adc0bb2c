/*
 * Robolectric tests of the home screen: the dashboard cards and their "more" buttons, the
 * financials section, the drawer and its header, the bottom tabs, a blank user id, and logging
 * out. homeWith builds a fresh backend with one member and preloaded documents, then logs in, so
 * the dashboard's first requests find their data. click and tab tap a view and return the intent
 * it starts. prefs reads the stored session values that the logout test checks. Responses are
 * matched against the exact URLs the screen requests, so each path here must match the requested
 * query string character for character.
 */
package com.bellevio.modules.home;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.see;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellevio.NavDrawerItem;
import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.WPLoginActivity_;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.stub.StubBackend;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The dashboard requests go to this host, while the health account screens use
     * backend.example.
     */
    static final String SERVICE = "https://service.example/resources/";
    static final String NO_USER_TOAST = "Something wrong happened regarding your authentication, please login again!";

    /** Like TestSupport.home(), but the backend holds these path/document pairs before the home screen asks. */
    static Activity homeWith(String... pathsAndDocs) {
        // The backend is reset and stocked before login because opening the home screen starts its
        // card requests at once.
        TestSupport.freshBackend();
        StubBackend.addUser("ann@example.com", "secret", TestSupport.MEMBER);
        // Arguments come in pairs, path then document; an odd count makes pathsAndDocs[i + 1] run
        // past the end and throw.
        for (int i = 0; i < pathsAndDocs.length; i += 2) StubBackend.put(pathsAndDocs[i], pathsAndDocs[i + 1]);
        return TestSupport.open(TestSupport.login("ann@example.com", "secret"));
    }

    /**
     * Returns the intent the tap starts and fails if none starts, since waitForStarted is used
     * instead of nextStarted.
     */
    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return TestSupport.waitForStarted();
    }

    /**
     * Each call wraps the application context anew, so reads reflect whatever was last stored.
     */
    static BelleVioPreferences_ prefs() {
        return new BelleVioPreferences_(RuntimeEnvironment.getApplication());
    }

    @Test
    public void dashboardShowsEachCardAndItsMoreButtonsOpenTheirScreens() {
        // The incentive URL keeps its double slash to match the request. Its resultData is a JSON
        // array encoded as a string inside JSON, which is why the quotes are escaped twice.
        Activity home = homeWith(
                SERVICE + "appointment?patientId=7&fetchMode=UPCOMING", "[{\"startTime\":\"03/05/2031 10:30 AM\",\"specialistName\":\"Dr. Rao\"}]",
                SERVICE + "caregap/activeNonCompliant?patientId=7&fetchMode=TOP3", "[{\"dueDate\":\"01/02/2020\",\"gapName\":\"Eye exam\"}]",
                SERVICE + "biomarkers?patientId=7&fetchMode=TOP3", "[{\"name\":\"Weight\",\"value\":\"72.5\",\"unit\":\"kg\"}]",
                SERVICE + "order/itemDetails/testResults?patientId=7&fetchMode=TOP3",
                "[{\"name\":\"Lipid panel\",\"documents\":[{\"fileId\":31,\"name\":\"lipids.pdf\"}]}]",
                SERVICE + "order/itemDetails/medication?patientId=7&fetchMode=TOP3", "[{\"issueDate\":\"02/03/2024\",\"name\":\"Metformin\"}]",
                "https://service.example//resources/bigquery/table/data?queryId=IncentiveProgramDistribution&organizationId=3&memberId=7",
                "{\"resultCount\":1,\"resultData\":\"[{\\\"name\\\":\\\"Walk more\\\",\\\"resource\\\":\\\"USD\\\",\\\"isEnrolled\\\":true,"
                        + "\\\"annualCap\\\":100.0,\\\"monthlyCap\\\":0.0,\\\"oneTimeCap\\\":0.0,\\\"earnedRewardTotal\\\":12.5}]\"}");
        see(home, "Walk more");
        // A past due date (01/02/2020) reads "overdue", and the medication's 02/03/2024 is shown
        // as "FEB 03, 2024".
        for (String s : new String[] {"Metformin", "Lipid panel", "Dr. Rao", "Weight", "MAR 05, 2031 10:30 AM", "You're overdue for an eye exam", "72.5 kg", "FEB 03, 2024", "$12.5", "Earned To Date", "To Do", "Health Status"}) {
            see(home, s);
        }
        // The loading spinner is gone once cards have data.
        assertEquals(View.GONE, home.findViewById(R.id.pbLoadingDashboard).getVisibility());
        // The appointment request must send the token that StubBackend issued to this member in
        // its auth-token header.
        StubBackend.Request appt = StubBackend.requests().stream().filter(r -> r.path.startsWith("/resources/appointment")).findFirst().get();
        assertEquals(StubBackend.tokenFor("ann@example.com"), appt.header("auth-token"));

        Intent more = click(home, R.id.btnMoreAppointments);
        assertEquals("upcoming", more.getStringExtra("status"));
        assertEquals(7L, more.getLongExtra("patientId", 0));
        // Maps each button to the simple name of the screen it opens; the two account buttons both
        // lead to the health account list.
        Map<Integer, String> buttons = new HashMap<>();
        buttons.put(R.id.btnToDoSectionMore, "WPAppointmentsActivity_");
        buttons.put(R.id.btnMoreIncentivePrograms, "WPIncentiveProgramActivity_");
        buttons.put(R.id.btnMoreReminders, "WPRemindersActivity_");
        buttons.put(R.id.btnMoreMeasurements, "WPProgressActivity_");
        buttons.put(R.id.btnMoreTests, "WPTestResultsActivity_");
        buttons.put(R.id.btnMoreRxStatus, "WPRxHistoryActivity_");
        buttons.put(R.id.btnMoreAccountBalances, "WPHealthAccountActivity_");
        buttons.put(R.id.btnMoreContributions, "WPHealthAccountActivity_");
        buttons.put(R.id.btnMoreSpendings, "WPClaimHistoryActivity_");
        for (Map.Entry<Integer, String> b : buttons.entrySet()) {
            assertTrue(b.getValue(), click(home, b.getKey()).getComponent().getClassName().endsWith("." + b.getValue()));
        }

        // the test's attachment icon opens the document list with its documents
        LinearLayout tests = (LinearLayout) home.findViewById(R.id.loTestListWrapper);
        // The icon of the first test-result row opens the documents of "Lipid panel".
        tests.getChildAt(0).findViewById(R.id.imgvIcon).performClick();
        Intent docs = TestSupport.waitForStarted();
        assertEquals("Result Documents", docs.getStringExtra("name"));
        Activity list = TestSupport.open(docs);
        see(list, "lipids.pdf");
    }

    @Test
    public void financialsShowAccountBalancesContributionsAndSpending() {
        // The funding path keeps "patientId==7" because that is the query the screen sends.
        Activity home = homeWith(
                SERVICE + "healthAccounts?patientId=7&fetchMode=TOP3", "[{\"name\":\"Health savings\",\"wallet\":{\"availableBalance\":250.5}}]",
                SERVICE + "fundingScheduleReports/memberFundingDetails/7?patientId==7&fetchMode=TOP3&onlyEmployeeFunding=true",
                "{\"FSRs\":[{\"planName\":\"Gold plan\",\"amountExpected\":40.0}]}",
                SERVICE + "serviceBilling?patientId=7&fetchMode=TOP3", "[{\"productName\":\"Chest X-ray\",\"paymentAmount\":75.0}]");
        for (String s : new String[] {"Financials", "Health savings", "$250.5", "Gold plan", "$40.0", "Chest X-ray", "$75.0"}) see(home, s);
        assertEquals(View.GONE, home.findViewById(R.id.pbLoadingDashboard).getVisibility());
    }

    @Test
    public void dashboardCardsFollowTheirRules() {
        // every list empty, no incentives: the spinner stays and no section shows
        Activity empty = homeWith(SERVICE + "appointment", "[]", SERVICE + "caregap/activeNonCompliant", "[]",
                "https://service.example/resources/bigquery/table/data", "{\"resultCount\":0}");
        // At least seven requests show that the dashboard has asked for every card. The next wait
        // is not asserted itself, because the assertion after it checks the same state.
        assertTrue(TestSupport.idleUntil(() -> StubBackend.requests().size() >= 7));
        TestSupport.idleUntil(() -> empty.findViewById(R.id.loIncentiveProgramWrapper).getVisibility() == View.GONE);
        assertEquals(View.GONE, empty.findViewById(R.id.loIncentiveProgramWrapper).getVisibility());
        // With every list empty the spinner stays visible and both sections stay hidden.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.pbLoadingDashboard).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.loToDoSection).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.loHealthStatusSection).getVisibility());

        // at most three rows a card; a future due date reads "due"; unnamed biomarkers are skipped
        String appt = "{\"startTime\":\"03/05/2031 10:30 AM\",\"specialistName\":\"Dr. %s\"}";
        // Four appointments yield three rows, a 2099 due date reads "due", and the biomarker with
        // an empty name is skipped, leaving one measurement row.
        Activity home = homeWith(
                SERVICE + "appointment", "[" + String.format(appt, "A") + "," + String.format(appt, "B") + ","
                        + String.format(appt, "C") + "," + String.format(appt, "D") + "]",
                SERVICE + "caregap/activeNonCompliant", "[{\"dueDate\":\"01/02/2099\",\"gapName\":\"Flu shot\"}]",
                SERVICE + "biomarkers", "[{\"name\":\"\",\"value\":\"1\"},{\"name\":\"Pulse\",\"value\":\"61\"}]");
        see(home, "Pulse");
        see(home, "You're due for a flu shot");
        see(home, "Dr. C");
        assertFalse(TestSupport.shows(home, "Dr. D"));
        assertEquals(3, ((LinearLayout) home.findViewById(R.id.loAppointmentListWrapper)).getChildCount());
        assertEquals(1, ((LinearLayout) home.findViewById(R.id.loMeasurementListWrapper)).getChildCount());
        // Pulse has no unit, and the expected text keeps the space after 61.
        assertTrue(TestSupport.shows(home, "61 "));
        assertEquals(View.VISIBLE, home.findViewById(R.id.loToDoSection).getVisibility());
        // No financial data was served, so the Financials section stays gone.
        assertEquals(View.GONE, home.findViewById(R.id.loFinancialsSection).getVisibility());
    }

    @Test
    public void drawerKeysOpenTheirScreensAndTheHeaderOpensMyAccount() {
        Activity home = TestSupport.home();
        Map<String, String> screens = new HashMap<>();
        // Drawer key to the expected screen's simple name; order is not checked here, but the
        // count is.
        String[][] rows = {
                {"myday", "WPTaskActivity_"}, {"notifications", "WPNotificationActivity_"}, {"findcare", "WPFindCareActivity_"},
                {"requestappointment", "WPSpecialistsActivity_"}, {"myappointments", "WPAppointmentsActivity_"},
                {"bookatest", "WPServicesActivity_"}, {"myorders", "WPOrdersActivity_"}, {"careplans", "WPCarePlanActivity_"},
                {"careteam", "WPCareTeamActivity_"}, {"myhealth", "WPProgressActivity_"}, {"progress", "WPProgressActivity_"},
                {"testResults", "WPTestResultsActivity_"}, {"rxHistory", "WPRxHistoryActivity_"},
                {"encounters", "WPCaseHistoryActivity_"}, {"reminders", "WPRemindersActivity_"}, {"bp", "WPBenefitsActivity_"},
                {"claims", "WPClaimHistoryActivity_"}, {"healthAccounts", "WPHealthAccountActivity_"},
                {"incentive_program", "WPIncentiveProgramActivity_"}, {"resources", "WPCourseActivity_"},
                {"myactivities", "WPTimeLineActivity_"}, {"logout", "WPLoginActivity_"}};
        for (String[] r : rows) screens.put(r[0], r[1]);
        ListView list = (ListView) home.findViewById(R.id.navList);
        assertEquals(rows.length, list.getAdapter().getCount());
        assertEquals("Ann Lee", ((android.widget.TextView) home.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("ann@example.com", ((android.widget.TextView) home.findViewById(R.id.tvUserEmail)).getText().toString());

        // logout is skipped here because it ends the session, and it is covered by its own test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String key = ((NavDrawerItem) list.getAdapter().getItem(i)).key;
            if (key.equals("logout")) continue;
            Activity screen = TestSupport.drawer(home, key);
            assertEquals(key, screens.get(key), screen.getClass().getSimpleName());
            Intent in = screen.getIntent();
            // Every drawer screen is started with FLAG_ACTIVITY_NEW_TASK.
            assertTrue(key, (in.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // patientId is checked only on the screens whose intent carries it.
            if (in.hasExtra("patientId")) assertEquals(key, 7L, in.getLongExtra("patientId", 0));
            // Finishing each screen keeps the next drawer tap starting from the home screen.
            screen.finish();
        }
        // Two drawer entries open the same screen, and progress alone adds viewType DetailView.
        assertEquals("DetailView", TestSupport.drawer(home, "progress").getIntent().getStringExtra("viewType"));
        assertEquals("Task", TestSupport.drawer(home, "bookatest").getIntent().getStringExtra("originActivity"));

        // the profile header opens My Account
        Intent account = click(home, R.id.drawer);
        // Tapping the profile header area opens My Account.
        assertEquals("com.bellevio.modules.myProfile.WPMyAccountActivity_", account.getComponent().getClassName());

        // the home tabs: My Day, Help, and More (the drawer)
        Intent myDay = tab(home, 1);
        // Tab 1 opens My Day for patient 7, and tab 2 opens the inbox.
        assertTrue(myDay.getComponent().getClassName().endsWith("WPTaskActivity_"));
        assertEquals(7L, myDay.getLongExtra("patientId", 0));
        assertTrue(tab(home, 2).getComponent().getClassName().endsWith("WPInboxActivity_"));
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // A one-element array lets the anonymous listener record the last drawer state.
        int[] state = {-1};
        drawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });
        ((android.widget.TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        // Tab 3 only starts the drawer opening: it reaches the settling state, starts no screen
        // and leaves tab 0 current.
        assertEquals(DrawerLayout.STATE_SETTLING, state[0]);
        assertNull(TestSupport.nextStarted());
        assertEquals(0, ((android.widget.TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    /**
     * Resets to tab 0 after each tap, so every call starts from the first tab.
     */
    static Intent tab(Activity a, int index) {
        android.widget.TabHost host = (android.widget.TabHost) a.findViewById(android.R.id.tabhost);
        host.getTabWidget().getChildTabViewAt(index).performClick();
        Intent next = TestSupport.waitForStarted();
        host.setCurrentTab(0);
        return next;
    }

    @Test
    public void missingUserIdShowsTheToastAndStillNavigatesWithPatientZero() {
        Activity home = TestSupport.home();
        // A blank stored user id stands for a missing user.
        prefs().edit().userId().put("").apply();
        ListView list = (ListView) home.findViewById(R.id.navList);
        // Position 15 is "bp", the sixteenth entry of the drawer rows above; no view is passed.
        list.performItemClick(null, 15, 15); // Benefits & Plans
        Intent next = TestSupport.waitForStarted();
        assertEquals(NO_USER_TOAST, ShadowToast.getTextOfLatestToast());
        assertTrue(next.getComponent().getClassName().endsWith("WPBenefitsActivity_"));
        // The screen still opens, with patient 0; the default of -1 would show that the extra was
        // absent.
        assertEquals(0L, next.getLongExtra("patientId", -1));

        // the home screen itself gives the same toast and asks for patient 0
        ShadowToast.reset();
        // Opening the home screen with the blank id shows the same toast and requests appointments
        // for patient 0.
        TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), WPHomeActivity_.class));
        assertEquals(NO_USER_TOAST, ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.idleUntil(() -> StubBackend.requests().stream().anyMatch(r -> r.path.equals("/resources/appointment?patientId=0&fetchMode=UPCOMING"))));
    }

    @Test
    public void logOutFromTheDrawerAndFromMyDaysMenu() {
        Activity home = TestSupport.home();
        // Logging out from the drawer clears the stored token and user id and the application's
        // token and patient id, then shows the login form.
        Activity login = TestSupport.drawer(home, "logout");
        assertTrue(login instanceof WPLoginActivity_);
        assertEquals("", prefs().authToken().getOr(""));
        assertEquals("", prefs().userId().getOr(""));
        assertNull(WPApplication.get().authToken);
        assertNull(WPApplication.get().patientId);
        assertTrue(login.findViewById(R.id.login_button).isShown());

        // A new login stores the token again, so the menu logout below has a session to clear.
        Activity task = TestSupport.drawer(TestSupport.home(), "myday");
        assertEquals(StubBackend.tokenFor("ann@example.com"), prefs().authToken().get());
        shadowOf(task).clickMenuItem(R.id.action_logout);
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPLoginActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("", prefs().authToken().getOr(""));
        assertNull(WPApplication.get().authToken);
    }
}
