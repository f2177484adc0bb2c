/*
 * Robolectric tests of the test-results list and report screens. Each test stores the results
 * document in StubBackend, opens the list from the drawer and waits for it to fill. It then reads
 * rows through TestSupport.row, drives row menus by calling the shadow popup's listener, and
 * follows the started intents to the order, report, progress and document screens. Two fixtures
 * differ on purpose: one result has no biomarkers, details or documents, and the other has all
 * three.
 */
package com.bellevio.modules.testResults;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.WPDocumentListingActivity_;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.orders.WPOrderTimeDateActivity_;
import com.bellevio.modules.progress.WPProgressActivity_;
import com.bellevio.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class TestResultsTest {

    /**
     * Keyed with the patient query, so only a request for patient 7 gets these results.
     */
    static final String RESULTS = "/resources/order/itemDetails/testResults?patientId=7";
    /**
     * Has no biomarkers, documents or details; the report screen must hide those sections. Its
     * itemId 301 is what Reorder passes on.
     */
    static final String LIPIDS = "{\"id\":31,\"itemId\":301,\"name\":\"Lipid Panel\",\"issueDate\":\"02/10/2026\",\"lastModifiedDate\":\"2026-02-11\","
            + "\"respondingVendorName\":\"City Lab\",\"netAmount\":30.0}";
    /**
     * Has every section the report can show: details text, one biomarker and one document.
     */
    static final String GLUCOSE = "{\"id\":32,\"itemId\":302,\"name\":\"Fasting Glucose\",\"issueDate\":\"03/05/2026\",\"lastModifiedDate\":\"2026-03-06\","
            + "\"respondingVendorName\":\"North Lab\",\"netAmount\":45.5,\"details\":\"Fasted 12 hours.\","
            + "\"biomarkers\":[{\"code\":\"GLU\",\"name\":\"Glucose\",\"value\":\"105\",\"unit\":\"mg/dL\",\"readingDate\":\"03/05/2026\"}],"
            + "\"documents\":[{\"id\":5,\"name\":\"report.pdf\"}]}";

    /**
     * Waits for the glucose row, so callers start with a filled list.
     */
    private static Activity results() {
        Activity home = TestSupport.home();
        StubBackend.put(RESULTS, "[" + LIPIDS + "," + GLUCOSE + "]");
        Activity a = TestSupport.drawer(home, "testResults");
        assertTrue(TestSupport.waitForText(a, "Fasting Glucose"));
        return a;
    }

    @Test
    public void seeMyTestResults() {
        Activity a = results();
        ListView list = (ListView) a.findViewById(R.id.lv_testResultItems);
        // newest first
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Fasting Glucose", ((TextView) row(list, 0).findViewById(R.id.tvText1)).getText().toString());
        // The row header is the issue date in upper-case MMM dd, then a dash and a name.
        assertEquals("MAR 05 - ANN LEE", ((TextView) row(list, 0).findViewById(R.id.tvText0)).getText().toString());
        assertEquals("North Lab", ((TextView) row(list, 0).findViewById(R.id.tvText3)).getText().toString());
        // The amount is shown as the raw number after "$", with no padding to two decimals.
        assertEquals("$45.5", ((TextView) row(list, 0).findViewById(R.id.tvText4)).getText().toString());
        assertEquals("Lipid Panel", ((TextView) row(list, 1).findViewById(R.id.tvText1)).getText().toString());

        // the row menu: Reorder opens the order flow for the item
        row(list, 1).findViewById(R.id.imgBtnPopupMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow gives the menu's click listener, which is called with the Reorder item as if
        // it had been tapped.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.reOrder));
        Intent order = TestSupport.waitForStarted();
        assertEquals(WPOrderTimeDateActivity_.class.getName(), order.getComponent().getClassName());
        // The order screen gets the result's itemId (301), not its id (31).
        assertEquals(301L, order.getLongExtra("id", 0));
        assertEquals("TestResult", order.getStringExtra("originActivity"));
    }

    @Test
    public void viewATestReport() {
        Activity a = results();
        ListView list = (ListView) a.findViewById(R.id.lv_testResultItems);
        // Row 0 is Fasting Glucose, the newest result.
        list.performItemClick(row(list, 0), 0, 0);
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPTestResultReportActivity_.class.getName(), next.getComponent().getClassName());
        Activity r = TestSupport.open(next);
        assertEquals("Fasting Glucose", ((TextView) r.findViewById(R.id.tv_pageHeader)).getText().toString());
        // The report's header, unlike the list row, includes the year.
        assertTrue(TestSupport.shows(r, "MAR 05, 2026 - ANN LEE"));
        assertTrue(TestSupport.shows(r, "$45.5"));
        assertTrue(TestSupport.shows(r, "North Lab"));
        assertTrue(TestSupport.shows(r, "Fasted 12 hours."));
        // the biomarker row carries the risk band from biomarkers.json
        LinearListView markers = (LinearListView) r.findViewById(R.id.llvBiomarkersReport);
        // The range is not in the results document; it is read from biomarkers.json for code GLU.
        assertEquals("70 - 99", ((TextView) markers.getChildAt(0).findViewById(R.id.tvRange)).getText().toString());
        // The value is shown as sent, with no unit.
        assertEquals("105", ((TextView) markers.getChildAt(0).findViewById(R.id.tvValue)).getText().toString());

        markers.getChildAt(0).performClick();
        Intent progress = TestSupport.waitForStarted();
        assertEquals(WPProgressActivity_.class.getName(), progress.getComponent().getClassName());
        assertEquals("Glucose", progress.getStringExtra("selectedBiomarkerName"));
        assertEquals("DetailView", progress.getStringExtra("viewType"));
        // The progress screen gets the biomarker name, a detail view and patient 7 as a long
        // extra.
        assertEquals(7L, progress.getLongExtra("patientId", 0));

        r.findViewById(R.id.loDocsLinkWrapper).performClick();
        Intent docs = TestSupport.waitForStarted();
        assertEquals(WPDocumentListingActivity_.class.getName(), docs.getComponent().getClassName());
        assertEquals("Result Documents", docs.getStringExtra("name"));
        // The document listing gets the result's documents as a JSON string.
        assertTrue(docs.getStringExtra("docListJsonStr").contains("report.pdf"));
    }

    @Test
    public void reportFromTheRowMenuAndOneWithoutMarkersOrDocuments() {
        Activity a = results();
        // Row 1 is Lipid Panel, opened here through the row menu's Report item instead of a row
        // tap.
        row((ListView) a.findViewById(R.id.lv_testResultItems), 1).findViewById(R.id.imgBtnPopupMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.report));
        Activity r = TestSupport.open(TestSupport.waitForStarted());
        assertEquals("Lipid Panel", ((TextView) r.findViewById(R.id.tv_pageHeader)).getText().toString());
        // All three sections hide because LIPIDS has no biomarkers, documents or details.
        assertEquals(View.GONE, r.findViewById(R.id.loBiomarkerWrapper).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.loDocsLinkWrapper).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.tvReportDetails).getVisibility());
    }

    @Test
    public void noResultsShowsNoData() {
        Activity home = TestSupport.home();
        StubBackend.put(RESULTS, "[]");
        Activity a = TestSupport.drawer(home, "testResults");
        // An empty array shows the no-data message.
        assertTrue(TestSupport.waitForText(a, "No data available."));
        assertEquals(View.GONE, a.findViewById(R.id.rloPictureWrapper).getVisibility());
    }
}
