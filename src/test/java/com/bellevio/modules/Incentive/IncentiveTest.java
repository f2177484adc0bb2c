/*
 * Exercises the rewards-program screens against stubbed backend responses, each keyed by its exact
 * request path and query. programs() opens the list from the drawer with one enrolled and one
 * offered program. detail() goes on from that list to the enrolled program's detail screen, and
 * the chart tests go one step further to a goal's progress screen. Each stub is registered before
 * the action whose screen requests it, because the screen fetches its data as it opens. The tests
 * check displayed amounts and caps, the enrollment POST body and its duplicate response, goal rows
 * with and without earnings, and how the chart's time window filters readings.
 */
package com.bellevio.modules.Incentive;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.daysAgo;
import static com.bellevio.TestSupport.ys;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.healthAccounts.WPPaymentHistoryActivity_;
import com.bellevio.stub.StubBackend;
import com.github.mikephil.charting.charts.LineChart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IncentiveTest {

    /**
     * Program list query for member 7 in organization 3; the query string must match the app's
     * request exactly, since the stub is keyed on the whole path and query.
     */
    static final String PROGRAMS = "/resources/bigquery/table/data?queryId=IncentiveProgramDistribution&organizationId=3&memberId=7";
    /**
     * The trailing parameter is the URL-encoded form of an extra where-clause fragment that limits
     * earnings to program 11.
     */
    static final String EARNINGS = "/resources/bigquery/table/data?queryId=GoalWiseEarnings&organizationId=3&memberId=7"
            + "&ANDpartOfWhereClauseIfAny=+AND+incentiveProgramId%3D11";
    /**
     * Readings for goal 21 of program 11; the chart screen requests this when that goal's hits
     * area is tapped.
     */
    static final String READINGS = "/resources/bigquery/table/data?queryId=EventMetricDistribution&organizationId=3&memberId=7"
            + "&incentiveProgramGoalId=21&incentiveProgramId=11";
    /**
     * Goal 21 has a per-goal value and pay period and matches the earnings row used in detail();
     * goal 22 has neither and no earnings row, which covers the empty-earnings path.
     */
    static final String GOALS = "[{\"id\":21,\"name\":\"Walk 5000 steps\",\"eventMetricCategory\":\"Excercise\",\"incentiveType\":\"GAIN\","
            + "\"incentiveValue\":2.5,\"incentivePayPeriod\":\"Daily\"},"
            + "{\"id\":22,\"name\":\"Log breakfast\",\"eventMetricCategory\":\"food\",\"incentiveType\":\"GAIN\"}]";
    /**
     * goalJSON is embedded as a quoted JSON string, not a nested array, via JSONObject.quote. The
     * caps give the list text "$120.5/500" (earnedRewardTotal over annualCap) and the monthly
     * "/$50".
     */
    static final String ENROLLED = "{\"name\":\"Walk More\",\"isEnrolled\":true,\"incentiveProgramId\":11,\"incentiveModelId\":5,"
            + "\"resource\":\"USD\",\"annualCap\":500,\"monthlyCap\":50,\"oneTimeCap\":0,\"earnedRewardTotal\":120.5,"
            + "\"earnedRewardInMonth\":20,\"earnedRewardOneTime\":0,\"endDate\":\"12/31/2026\",\"goalJSON\":" + JSONObject.quote(GOALS) + "}";
    /**
     * Offered program with only a one-time cap of 250 in POINTS, shown as "250 pts". Its endDate
     * carries a time part, and the enrollment body must drop it.
     */
    static final String OFFERED = "{\"name\":\"Quit Smoking\",\"isEnrolled\":false,\"incentiveProgramId\":12,\"incentiveModelId\":6,"
            + "\"resource\":\"POINTS\",\"annualCap\":0,\"monthlyCap\":0,\"oneTimeCap\":250,\"endDate\":\"06/30/2027 00:00\"}";

    /** Home, then the drawer's Rewards row with one enrolled and one offered program. */
    private static Activity programs() {
        Activity home = TestSupport.home();
        // Registered after home has opened but before the drawer row is tapped, because opening
        // the screen triggers the request.
        StubBackend.put(PROGRAMS, "{\"resultCount\":2,\"resultData\":[" + ENROLLED + "," + OFFERED + "]}");
        Activity a = TestSupport.drawer(home, "incentive_program");
        // Waits for the offered program's name as the sign that the asynchronous list load has
        // finished.
        assertTrue(TestSupport.waitForText(a, "Quit Smoking"));
        return a;
    }

    /** The program detail screen, reached by tapping the enrolled program. */
    private static Activity detail(Activity programs) {
        // Earnings row for goal 21: 12.5 USD of a GAIN type shows as "+$12.5", and hits 4 fills
        // the goal's hit count.
        StubBackend.put(EARNINGS, "{\"resultCount\":1,\"resultData\":[{\"goalId\":21,\"incentiveProgramId\":11,\"rewardsEarned\":12.5,"
                + "\"hits\":4,\"daysLeft\":30,\"resource\":\"USD\",\"incentiveType\":\"GAIN\"}]}");
        LinearListView enrolled = (LinearListView) programs.findViewById(R.id.llvEnrolledPrograms);
        // The enrolled list holds only the program from ENROLLED, so child 0 is that program.
        enrolled.getChildAt(0).performClick();
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPIncentiveProgramDetailActivity_.class.getName(), next.getComponent().getClassName());
        Activity d = TestSupport.open(next);
        assertTrue(TestSupport.waitForText(d, "+$12.5"));
        return d;
    }

    @Test
    public void seeMyRewardPrograms() {
        Activity a = programs();
        assertTrue(TestSupport.shows(a, "Walk More"));
        assertTrue(TestSupport.shows(a, "$120.5/500"));
        assertTrue(TestSupport.shows(a, "Earned To Date"));
        assertTrue(TestSupport.shows(a, "Ending Dec 31, 2026"));
        assertTrue(TestSupport.shows(a, "250 pts"));
        assertTrue(TestSupport.shows(a, "Ending Jun 30, 2027"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.loEnrolledProgramsDivider).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rlNoResultsWrapper).getVisibility());
        // Confirms the list request was actually made and carried an auth-token header.
        assertTrue(StubBackend.requests().stream().anyMatch(r -> r.path.equals(PROGRAMS) && r.header("auth-token") != null));
    }

    @Test
    public void noProgramsShowsTheNoResultsWrapper() {
        Activity home = TestSupport.home();
        StubBackend.put(PROGRAMS, "{\"resultCount\":0,\"resultData\":[]}");
        Activity a = TestSupport.drawer(home, "incentive_program");
        assertTrue(TestSupport.waitForText(a, "No data available."));
        // With zero results the enrolled-programs section is hidden entirely, not just left empty.
        assertEquals(View.GONE, a.findViewById(R.id.loEnrolledProgramsWrapper).getVisibility());
    }

    @Test
    public void enrollInAnOfferedProgram() throws Exception {
        Activity a = programs();
        // findViewById returns the first enroll control in the tree; the only program that can be
        // enrolled here is the offered one.
        a.findViewById(R.id.imgvEnroll).performClick();
        assertTrue(TestSupport.idleUntil(() -> "Enrollment in incentive program is successful!".equals(ShadowToast.getTextOfLatestToast())));
        // The enrollment POST is expected to be the most recent recorded request.
        StubBackend.Request post = StubBackend.requests().get(StubBackend.requests().size() - 1);
        assertEquals("POST", post.method);
        assertEquals("/resources/incentiveProgramSubscriptions", post.path);
        JSONObject body = new JSONObject(post.body);
        assertEquals(12, body.getInt("incentiveProgramId"));
        assertEquals(6, body.getInt("incentiveModelId"));
        // memberId 7 and groupId 3 come from the logged-in test member, not from the program JSON.
        assertEquals(7, body.getInt("memberId"));
        assertEquals(3, body.getInt("groupId"));
        assertEquals("POINTS", body.getString("resource"));
        // The offered program's endDate arrives with a time part, and only the date portion is
        // sent.
        assertEquals("06/30/2027", body.getString("endDate"));
        // startDate is the current date in the same MM/dd/yyyy format.
        assertEquals(daysAgo(0, "MM/dd/yyyy"), body.getString("startDate"));
        assertNotNull(post.header("auth-token"));
        assertEquals(WPIncentiveProgramActivity_.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());

        // the backend answers a second enrollment with errors
        StubBackend.put("/resources/incentiveProgramSubscriptions", "{\"errors\":[{\"message\":\"duplicate\"}]}");
        a.findViewById(R.id.imgvEnroll).performClick();
        assertTrue(TestSupport.idleUntil(() -> "You are already enrolled in the program!".equals(ShadowToast.getTextOfLatestToast())));
        // On the error response no screen is started, and the enroll control stays visible.
        assertNull(TestSupport.nextStarted());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgvEnroll).getVisibility());
    }

    @Test
    public void viewAProgramsGoalsAndEarnings() {
        Activity d = detail(programs());
        assertTrue(TestSupport.shows(d, "Walk More"));
        assertTrue(TestSupport.shows(d, "Walk 5000 steps"));
        assertTrue(TestSupport.shows(d, "Log breakfast"));
        ViewGroup goals = (ViewGroup) d.findViewById(R.id.loProgramGoalsWrapper);
        // One row per goal in GOALS: the first for goal 21 and the second for goal 22.
        assertEquals(2, goals.getChildCount());
        assertEquals("4", ((android.widget.TextView) goals.getChildAt(0).findViewById(R.id.tvHits)).getText().toString());
        // the goal without earnings stops loading and shows nothing earned
        assertEquals(View.GONE, goals.getChildAt(1).findViewById(R.id.pbLoadingImage).getVisibility());
        assertEquals("", ((android.widget.TextView) goals.getChildAt(1).findViewById(R.id.tvEarnedIncentive)).getText().toString());
        // caps: monthly then annual, no one-time page
        assertTrue(TestSupport.shows(d, "Earned This Month"));
        assertTrue(TestSupport.shows(d, "/$50"));

        // Tapping goal 21's earnings area opens payment history, carrying the program, goal and
        // currency from the earnings row.
        TestSupport.tap(goals.getChildAt(0).findViewById(R.id.linl_earnings_wr));
        Intent pay = TestSupport.waitForStarted();
        assertEquals(WPPaymentHistoryActivity_.class.getName(), pay.getComponent().getClassName());
        assertEquals(11L, pay.getLongExtra("incentiveProgramId", 0));
        assertEquals(21L, pay.getLongExtra("incentiveProgramGoalId", 0));
        assertEquals("USD", pay.getStringExtra("resource"));
    }

    @Test
    public void seeGoalProgressChart() {
        Activity d = detail(programs());
        // Readings dated 3, 10 and 60 days back from today, so which ones fall inside a window
        // does not depend on the calendar date the test runs.
        StubBackend.put(READINGS, "{\"resultCount\":3,\"resultData\":["
                + "{\"name\":\"Steps\",\"markerName\":\"null\",\"markerUnit\":\"steps\",\"targetValue\":5000,\"date\":\"" + daysAgo(3, "MM/dd/yyyy") + "\",\"eventMetricValue\":\"6200\"},"
                + "{\"name\":\"Steps\",\"markerName\":\"null\",\"markerUnit\":\"steps\",\"targetValue\":5000,\"date\":\"" + daysAgo(10, "MM/dd/yyyy") + "\",\"eventMetricValue\":\"4100\"},"
                + "{\"name\":\"Steps\",\"markerName\":\"null\",\"markerUnit\":\"steps\",\"targetValue\":5000,\"date\":\"" + daysAgo(60, "MM/dd/yyyy") + "\",\"eventMetricValue\":\"3000\"}]}");
        TestSupport.tap(((ViewGroup) d.findViewById(R.id.loProgramGoalsWrapper)).getChildAt(0).findViewById(R.id.linl_hits_wr));
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPIncentiveProgramGoalProgressActivity_.class.getName(), next.getComponent().getClassName());
        Activity g = TestSupport.open(next);
        LineChart chart = (LineChart) g.findViewById(R.id.chart);
        // The chart is filled asynchronously after the readings load, so the test waits until its
        // data is set.
        assertTrue(TestSupport.idleUntil(() -> chart.getData() != null));
        assertTrue(TestSupport.shows(g, "+$12.5"));
        // "+$2.5" and "Daily" come from goal 21's incentiveValue and incentivePayPeriod in GOALS,
        // not from the earnings row.
        assertTrue(TestSupport.shows(g, "+$2.5"));
        assertTrue(TestSupport.shows(g, "Daily"));
        // "1 month" at first: the two recent readings, oldest first, named after the reading
        assertArrayEquals(new float[] {4100f, 6200f}, ys(chart), 0f);
        assertEquals("Steps", chart.getData().getDataSetByIndex(0).getLabel());
        // The target is shown as a float, so targetValue 5000 appears as "5000.0" followed by the
        // unit.
        assertEquals("Target : 5000.0 steps", chart.getDescription().getText());
        // The target is also drawn as the first limit line on the left axis.
        assertEquals(5000f, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 0f);
        assertTrue(TestSupport.shows(g, "6200 steps"));

        Spinner frequency = (Spinner) g.findViewById(R.id.frequencySpinner);
        // Position 5 widens the window far enough to take in the 60-day-old reading, giving three
        // points in date order.
        frequency.setSelection(5);
        assertTrue(TestSupport.idleUntil(() -> ys(chart).length == 3));
        assertArrayEquals(new float[] {3000f, 4100f, 6200f}, ys(chart), 0f);
        // Position 0 narrows the window so only the 3-day-old reading of 6200 remains.
        frequency.setSelection(0);
        assertTrue(TestSupport.idleUntil(() -> ys(chart).length == 1));
        assertEquals(6200f, ys(chart)[0], 0f);
    }

    @Test
    public void goalWithoutReadingsShowsNoData() {
        Activity d = detail(programs());
        // The response has a zero count and no resultData key at all.
        StubBackend.put(READINGS, "{\"resultCount\":0}");
        TestSupport.tap(((ViewGroup) d.findViewById(R.id.loProgramGoalsWrapper)).getChildAt(0).findViewById(R.id.linl_hits_wr));
        Activity g = TestSupport.open(TestSupport.waitForStarted());
        assertTrue(TestSupport.waitForText(g, "No data available."));
        assertEquals(View.GONE, g.findViewById(R.id.loChartWrapper).getVisibility());
        // The chart's wrapper is gone, so the chart itself is not shown even though the view
        // exists.
        assertFalse(g.findViewById(R.id.chart).isShown());
    }
}
