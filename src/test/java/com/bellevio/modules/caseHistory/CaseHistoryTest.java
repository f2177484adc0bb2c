/*
 * Exercises past care: the case list, the case detail, the case component list, and the screens
 * they launch, against StubBackend. pastCare logs in, stubs the case search for patient 7, opens
 * the list from the drawer and waits for a service name to appear. Tests then click rows, tiles
 * and buttons, check the started Intent's component and extras, and may open that Intent with
 * TestSupport.open to continue into the next screen. Stubs use full URLs, some with a double
 * slash, and must match the requests exactly as the app builds them.
 */
package com.bellevio.modules.caseHistory;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.WPDocumentListingActivity_;
import com.bellevio.modules.carePlans.WPCarePlanJourneyItemActivity_;
import com.bellevio.modules.claims.WPClaimDetailsActivity_;
import com.bellevio.modules.home.WPHomeActivity_;
import com.bellevio.modules.orders.WPOrderTimeDateActivity_;
import com.bellevio.modules.services.WPServiceDetailsActivity_;
import com.bellevio.modules.services.WPServicesActivity_;
import com.bellevio.modules.testResults.WPTestResultReportActivity_;
import com.bellevio.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class CaseHistoryTest {

    /**
     * One case, id 31. Its itemsCountMap decides which tiles show: Medication, Attachment and
     * Billing, but no Allergy. The note pairs documentId entries with the comma-separated names by
     * position, so "plan.pdf" maps to 6002. The date 02/10/2024 renders as "FEB 10, 2024 - ANN
     * LEE".
     */
    static final String CASES = "[{\"id\":31,\"patientId\":7,\"patientName\":\"Ann Lee\",\"openDate\":\"02/10/2024\",\"specialistName\":\"Dr. Raj Rao\","
            + "\"serviceName\":\"Knee consult\",\"netBill\":120.5,\"provider\":\"City Clinic\",\"specialistImageId\":[4],"
            + "\"itemCollection\":{\"itemsCountMap\":{\"medications\":2,\"documents\":1,\"billings\":1}},"
            + "\"notes\":[{\"comment\":\"Rest two weeks\",\"documentId\":[6001,6002],\"documentName\":\"summary.pdf, plan.pdf\"}]}]";

    /**
     * Item 91 has an itemType and metaId 301, so it can be booked (service 301) and opened as a
     * report. Item 92 has only documents, whose names pair by position with ids 5001 and 5002, so
     * notes.pdf maps to 5002.
     */
    static final String ITEMS = "[{\"id\":91,\"caseId\":31,\"name\":\"Knee X-ray\",\"itemType\":\"Imaging\",\"metaId\":301,\"comment\":\"Left knee\"},"
            + "{\"id\":92,\"caseId\":31,\"documentName\":\"xray.pdf,notes.pdf\",\"documentId\":[5001,5002]}]";

    /**
     * The booking location is built from locality then city, giving "Downtown  Springfield" with
     * two spaces.
     */
    static final String SERVICE = "{\"id\":301,\"wpName\":\"Knee X-ray\",\"wpFixedCost\":80,\"vendorName\":\"Bay Imaging\",\"wpVendorId\":12,"
            + "\"wpVendorUserId\":13,\"vendorLocations\":[{\"city\":\"Springfield\",\"locality\":[\"Downtown\"]}]}";

    /**
     * An explicit Intent for cls in the application context.
     */
    static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** Lays the list out (as the screen would draw it) and returns its row at this position. */
    /** The shown TextView under v with exactly this text. */
    static View withText(View v, String text) {
        // Matches only a TextView whose full text equals text and that is shown, so hidden views
        // with the same text are skipped. Otherwise it searches children depth-first in order and
        // returns the first match, or null if none matches.
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Logs in and opens Past Care from the drawer with the case list. */
    static Activity pastCare() {
        Activity home = TestSupport.home();
        StubBackend.put("https://api.example/resources/cases/search?slim=HIGH&patientId=7", CASES);
        Activity list = TestSupport.drawer(home, "encounters");
        // The wait ensures the rows are rendered before callers look inside them.
        assertTrue(TestSupport.waitForText(list, "Knee consult"));
        return list;
    }

    @Test
    public void seeMyPastCareAndOpenACase() {
        Activity list = pastCare();
        assertTrue(TestSupport.shows(list, "FEB 10, 2024 - ANN LEE"));
        assertTrue(TestSupport.shows(list, "Dr. Raj Rao"));
        assertTrue(TestSupport.shows(list, "Rest two weeks"));
        // a note's document downloads from the row
        ListView lv = (ListView) list.findViewById(R.id.lv_caseItems);
        // "plan.pdf" is the second name in the note, so the download should use the second id,
        // 6002.
        withText(lv.getChildAt(0), "plan.pdf").performClick();
        ShadowDownloadManager dm = shadowOf((DownloadManager) list.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one download request is queued by the tap.
        assertEquals(1, dm.getRequestCount());
        DownloadManager.Request download = dm.getRequest(dm.getRequest(0) != null ? 0 : 1);
        assertEquals("https://api.example//GCSFileUploadServlet?fileId=6002", shadowOf(download).getUri().toString());

        // Item click with a null view at position 0 opens case 31.
        lv.performItemClick(null, 0, 0);
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPCaseDetailActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(31L, next.getLongExtra("caseId", 0));
        // specialistImageId [4] arrives as the string "4".
        assertEquals("4", next.getStringExtra("specialistImageId"));
        assertEquals("Knee consult", next.getStringExtra("serviceName"));
    }

    @Test
    public void viewACaseAndItsComponentTiles() {
        Activity list = pastCare();
        ((ListView) list.findViewById(R.id.lv_caseItems)).performItemClick(null, 0, 0);
        Activity detail = TestSupport.open(TestSupport.waitForStarted());
        assertTrue(TestSupport.shows(detail, "FEB 10, 2024 - ANN LEE"));
        // netBill 120.5 shows as "$120.5".
        assertTrue(TestSupport.shows(detail, "$120.5"));
        assertTrue(TestSupport.shows(detail, "Medication"));
        assertTrue(TestSupport.shows(detail, "Attachment"));
        assertTrue(TestSupport.shows(detail, "Billing"));
        // The counts map has no allergy key, so there is no Allergy tile.
        assertFalse(TestSupport.shows(detail, "Allergy"));

        TestSupport.tap(detail.findViewById(R.id.loBillingWrapper));
        Intent claim = TestSupport.waitForStarted();
        assertEquals(WPClaimDetailsActivity_.class.getName(), claim.getComponent().getClassName());
        assertEquals(31L, claim.getLongExtra("caseId", 0));
        // The claim screen gets the caseId and originActivity "CASE".
        assertEquals("CASE", claim.getStringExtra("originActivity"));

        detail.findViewById(R.id.loMedicalWrapper).performClick();
        Intent items = TestSupport.waitForStarted();
        assertEquals(WPCarePlanJourneyItemActivity_.class.getName(), items.getComponent().getClassName());
        // The tile passes its count-map key, "medications", as key.
        assertEquals("medications", items.getStringExtra("key"));
        assertEquals(31L, items.getLongExtra("caseId", 0));
    }

    @Test
    public void caseComponentListActsOnItsItems() {
        TestSupport.home();
        // service details, opened by the booking flow of a case component, goes back to the component list
        Activity service = TestSupport.open(intent(WPServiceDetailsActivity_.class).putExtra("id", 301L)
                .putExtra("originActivity", "CaseComponent").putExtra("caseId", 31L).putExtra("name", "Screening and Tests")
                .putExtra("openDate", "02/10/2024").putExtra("specialistName", "Dr. Raj Rao").putExtra("provider", "City Clinic"));
        StubBackend.put("https://api.example/resources/cases/labWork?caseId=31", ITEMS);
        service.findViewById(R.id.rloBackButton).performClick();
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPCaseComponentDetailActivity_.class.getName(), next.getComponent().getClassName());
        Activity list = TestSupport.open(next);
        assertTrue(TestSupport.waitForText(list, "Knee X-ray"));
        assertTrue(TestSupport.shows(list, "Screening and Tests"));
        assertTrue(TestSupport.shows(list, "Left knee"));
        assertTrue(TestSupport.shows(list, "xray.pdf,notes.pdf"));
        ListView lv = (ListView) list.findViewById(R.id.lv_caseComponentItems);

        // Booking fetches service 301 (the item's metaId) with slim=low.
        StubBackend.put("https://api.example//resources/services/301?slim=low", SERVICE);
        // row lays the list out and returns the row at this position.
        row(lv, 0).findViewById(R.id.bookButton).performClick();
        Intent book = TestSupport.waitForStarted();
        assertEquals(WPOrderTimeDateActivity_.class.getName(), book.getComponent().getClassName());
        assertEquals("Knee X-ray", book.getStringExtra("serviceName"));
        // Per-item fields are carried into the booking screen along with originActivity and
        // caseId.
        assertEquals("Downtown  Springfield", book.getStringExtra("location"));
        assertEquals("CaseComponent", book.getStringExtra("originActivity"));
        assertEquals(31L, book.getLongExtra("caseId", 0));

        // a tap on the item (its name) opens the report when the item has a type
        row(lv, 0).findViewById(R.id.loContentWrapperOuter).performClick();
        Intent report = TestSupport.waitForStarted();
        assertEquals(WPTestResultReportActivity_.class.getName(), report.getComponent().getClassName());
        // The report receives the whole item as JSON.
        assertTrue(report.getStringExtra("testResultObj").contains("\"itemType\":\"Imaging\""));

        // Search opens the services list scoped to case 31.
        row(lv, 0).findViewById(R.id.searchButton).performClick();
        Intent search = TestSupport.waitForStarted();
        assertEquals(WPServicesActivity_.class.getName(), search.getComponent().getClassName());
        assertEquals(31L, search.getLongExtra("caseId", 0));

        row(lv, 1).findViewById(R.id.loAttachmentWrapper).performClick();
        Intent docs = TestSupport.waitForStarted();
        assertEquals(WPDocumentListingActivity_.class.getName(), docs.getComponent().getClassName());
        assertEquals("Attachment", docs.getStringExtra("name"));
        // Item 92's attachments become a document list JSON in which fileId 5002 pairs with
        // notes.pdf.
        assertTrue(docs.getStringExtra("docListJsonStr").contains("\"fileId\":5002,\"name\":\"notes.pdf\""));

        // Back from the component list reopens case 31's detail.
        list.findViewById(R.id.imgv_back).performClick();
        Intent back = TestSupport.waitForStarted();
        assertEquals(WPCaseDetailActivity_.class.getName(), back.getComponent().getClassName());
        assertEquals(31L, back.getLongExtra("caseId", 0));
    }

    @Test
    public void emptyAnswersShowNoDataAndBackFollowsTheReferrer() {
        Activity home = TestSupport.home();
        // An empty array shows "No data available.", and Back starts the home screen.
        StubBackend.put("https://api.example/resources/cases/search?slim=HIGH&patientId=7", "[]");
        Activity list = TestSupport.drawer(home, "encounters");
        assertTrue(TestSupport.waitForText(list, "No data available."));
        list.findViewById(R.id.imgv_back).performClick();
        assertEquals(WPHomeActivity_.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());

        // opened from the care team's Medical History (referrer CT), Back only closes the screen
        StubBackend.put("https://api.example/resources/cases/search?slim=HIGH&patientId=8", "[]");
        Activity family = TestSupport.open(intent(WPCaseHistoryActivity_.class).putExtra("referrer", "CT")
                .putExtra("name", "Bo").putExtra("patientId", 8L).putExtra("date", "03/01/2024"));
        assertTrue(TestSupport.waitForText(family, "No data available."));
        family.findViewById(R.id.imgv_back).performClick();
        assertTrue(family.isFinishing());
        // No activity was started after Back.
        assertNull(TestSupport.nextStarted());

        // a case without components
        Activity bare = TestSupport.open(intent(WPCaseDetailActivity_.class).putExtra("caseId", 32L)
                .putExtra("caseJSON", "{\"id\":32,\"patientName\":\"Ann Lee\"}"));
        assertTrue(TestSupport.shows(bare, "No data available."));

        // a component name the list does not know asks for observations
        StubBackend.put("https://api.example/resources/cases/observations?caseId=32", "[]");
        Activity none = TestSupport.open(intent(WPCaseComponentDetailActivity_.class).putExtra("caseId", 32L).putExtra("name", "Unknown"));
        assertTrue(TestSupport.waitForText(none, "No data available."));
    }
}
