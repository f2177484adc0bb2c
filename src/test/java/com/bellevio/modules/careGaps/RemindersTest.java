/*
 * Robolectric tests drive the reminders screen against a stubbed backend. Each test gets the home
 * screen through the shared test support and registers canned JSON replies by URL. It then opens
 * the reminders screen, from the drawer or by intent, waits on text, and inspects rows, text
 * spans, recorded requests and started intents. The stubbed URLs and the expected request fields
 * use patient id 7 for the home screen's member. reminders() sets up the normal path that the
 * first test builds on; the other two tests repeat its setup with different replies.
 */
package com.bellevio.modules.careGaps;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.row;
import static com.bellevio.TestSupport.pick;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.modules.home.WPHomeActivity_;
import com.bellevio.modules.services.WPServiceDetailsActivity_;
import com.bellevio.modules.services.WPServicesActivity_;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * One care-gap reminder. Its serviceCategoryId 88 is sent as serviceDefinitionId in the
     * coverage request and is the id the Alternatives search filters on. Its patientId and
     * organizationId become memberId and organizationId in the POST body.
     */
    static final String REMINDERS = "[{\"id\":51,\"gapName\":\"Annual eye exam\",\"patientId\":7,\"dueDate\":\"05/15/2024\","
            + "\"serviceCategoryId\":88,\"organizationId\":3}]";

    static final String COVERAGE_URL = "https://api.example/resources/serviceCoverages/fetchBestMAAForServiceDefinition";

    /**
     * Coverage reply: list price wpMRP 120, discounted to totalProviderAmount 100 and split into
     * Insured 30 (the member's share in the row sentence) and Sponsor 70 (the plan's share), so 30
     * + 70 = 100. Service id 301 is the id passed on to the detail screen.
     */
    static final String COVERAGE = "{\"service\":{\"id\":301,\"wpServiceDefinitionId\":88,\"wpName\":\"Eye exam\",\"vendorName\":\"Bright Eyes\","
            + "\"wpMRP\":120.0},\"totalProviderAmount\":100.0,\"patientAmountBreakupStructure\":{\"Insured\":30.0,\"Sponsor\":70.0}}";

    /** The list's shown row at this position (laid out first if the screen has not drawn it yet; a new layout binds rows again). */

    static Activity reminders() {
        Activity home = TestSupport.home();
        // Both stubs are registered before the drawer opens the screen, because the list load and
        // the coverage lookup that follows it start once the screen opens.
        StubBackend.put("https://backend.example/resources/caregap/activeNonCompliant?patientId=7", REMINDERS);
        StubBackend.put(COVERAGE_URL, COVERAGE);
        Activity list = TestSupport.drawer(home, "reminders");
        // Waiting for the gap name confirms the list reply was bound before any test reads rows.
        assertTrue(TestSupport.waitForText(list, "Annual eye exam"));
        return list;
    }

    @Test
    public void seeMyRemindersAndChooseAService() {
        Activity list = reminders();
        assertTrue(TestSupport.waitForText(list, "We suggest Eye exam from Bright Eyes."));
        // The row header is the due date as upper-case month and day, then the member name in
        // capitals.
        assertTrue(TestSupport.shows(list, "MAY 15 - ANN LEE"));
        assertTrue(TestSupport.shows(list, "The price charged by the provider is $120.00. The price is discounted to $100.00 by your plan. "
                + "Your plan is going to share $70.00, and your share will be $30.00."));
        ListView lv = (ListView) list.findViewById(R.id.lv_reminderItems);
        TextView price = (TextView) row(lv, 0).findViewById(R.id.tvText4);
        // The price view holds the raw list price and the member share. The strikethrough runs
        // from index 1 to 6 of "$120.0 30.0", which is exactly "120.0", leaving the dollar sign
        // and "30.0" unstruck.
        assertEquals("$120.0 30.0", price.getText().toString());
        Spanned spans = (Spanned) price.getText();
        StrikethroughSpan strike = spans.getSpans(0, spans.length(), StrikethroughSpan.class)[0];
        assertEquals(1, spans.getSpanStart(strike));
        assertEquals(6, spans.getSpanEnd(strike));
        StubBackend.Request post = null;
        // The loop keeps the last matching request, so post is the most recent coverage call.
        for (StubBackend.Request r : StubBackend.requests()) if (r.path.endsWith("fetchBestMAAForServiceDefinition")) post = r;
        assertEquals("POST", post.method);
        // Substring checks make the field order in the form body irrelevant. The body is passed as
        // the failure message so a miss shows what was sent.
        for (String p : new String[] {"memberId=7", "organizationId=3", "serviceDefinitionId=88", "termType=Purchase", "operation=COMPUTE"}) {
            assertTrue(post.body, post.body.contains(p));
        }

        // Tapping the row opens service details for coverage service 301, with "reminders" as its
        // origin.
        lv.performItemClick(row(lv, 0), 0, 0);
        Intent details = TestSupport.waitForStarted();
        assertEquals(WPServiceDetailsActivity_.class.getName(), details.getComponent().getClassName());
        assertEquals(301L, details.getLongExtra("id", 0));
        assertEquals("reminders", details.getStringExtra("originActivity"));

        // The popup's first entry is titled after the suggested vendor and leads to the same
        // service id. Alternatives opens the service search with a filter on category 88 instead.
        row(lv, 0).findViewById(R.id.imgBtnPopupMenu).performClick();
        pick("Choose Bright Eyes");
        assertEquals(301L, TestSupport.waitForStarted().getLongExtra("id", 0));
        row(lv, 0).findViewById(R.id.imgBtnPopupMenu).performClick();
        pick("Alternatives");
        Intent services = TestSupport.waitForStarted();
        assertEquals(WPServicesActivity_.class.getName(), services.getComponent().getClassName());
        assertTrue(services.getStringExtra("searchFilterContextJSON").contains("\"serviceDefinitionIds\":[88]"));
    }

    @Test
    public void coverageErrorLeavesTheRowComputing() {
        Activity home = TestSupport.home();
        StubBackend.put("https://backend.example/resources/caregap/activeNonCompliant?patientId=7", REMINDERS);
        // Coverage answers with an error body instead of a service.
        StubBackend.put(COVERAGE_URL, "{\"errorCode\":\"E1\",\"errorDescription\":\"No plan covers this service\"}");
        final boolean[] answered = {false};
        // The flag is set when the coverage request finishes, whatever its outcome, so the test
        // can wait on the reply itself; no text appears on error.
        VolleyHelper.getRequestQueue().addRequestFinishedListener(r -> answered[0] |= COVERAGE_URL.equals(r.getUrl()));
        Activity list = TestSupport.drawer(home, "reminders");
        assertTrue(TestSupport.waitForText(list, "Annual eye exam"));
        ListView lv = (ListView) list.findViewById(R.id.lv_reminderItems);
        assertTrue(TestSupport.idleUntil(() -> answered[0]));
        // With no coverage the row keeps its placeholder, shows no suggestion, and its popup
        // button is anything but VISIBLE.
        assertEquals("Computing...", ((TextView) row(lv, 0).findViewById(R.id.tvText4)).getText().toString());
        assertFalse(TestSupport.shows(list, "We suggest"));
        assertNotEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.imgBtnPopupMenu).getVisibility());
    }

    @Test
    public void emptyListShowsNoDataAndBackFollowsTheReferrer() {
        Activity home = TestSupport.home();
        StubBackend.put("https://backend.example/resources/caregap/activeNonCompliant?patientId=7", "[]");
        Activity list = TestSupport.drawer(home, "reminders");
        // An empty array gives the no-data text rather than an empty list.
        assertTrue(TestSupport.waitForText(list, "No data available."));
        list.findViewById(R.id.imgv_back).performClick();
        Intent back = TestSupport.waitForStarted();
        assertEquals(WPHomeActivity_.class.getName(), back.getComponent().getClassName());
        // Opened from the drawer, back starts the home screen with isReturnFromActivity set.
        assertTrue(back.getBooleanExtra("isReturnFromActivity", false));

        StubBackend.put("https://backend.example/resources/caregap/activeNonCompliant?patientId=8", "[]");
        // Opened by intent for another patient with referrer CT, the screen titles itself with the
        // given name.
        Activity family = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), WPRemindersActivity_.class)
                .putExtra("patientId", 8L).putExtra("name", "Bo").putExtra("referrer", "CT"));
        assertTrue(TestSupport.waitForText(family, "Bo's Reminders"));
        family.findViewById(R.id.imgv_back).performClick();
        assertTrue(family.isFinishing());
        // With this referrer, back only finishes the screen and starts nothing.
        assertNull(TestSupport.nextStarted());
    }
}
