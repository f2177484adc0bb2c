/*
 * Tests claim history and claim details against StubBackend. The history test stubs approved
 * claims for patient 7, opens the list from the drawer, and uses claimIds to read adapter order
 * after sorting and plan filtering. The details tests open WPClaimDetailsActivity_ directly by
 * claim identifier or by caseId and check rendered amounts, a navigation Intent, a service line
 * click, and the empty and not-found cases.
 */
package com.bellevio.modules.claims;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.pick;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.model.Claim;
import com.bellevio.modules.home.WPHomeActivity_;
import com.bellevio.modules.orders.WPItemDetailsActivity_;
import com.bellevio.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClaimsTest {

    /**
     * The response wraps the claim list in a claimConverter array.
     */
    static final String CLAIMS_URL = "https://backend-qa.example/resources/claims?dispositionStatus=APPROVED&patientId=7";
    /**
     * The dates are out of order so sorting can be checked: newest first gives CLM-2 (02/20/2024),
     * CLM-1 (01/10/2024), CLM-3 (12/01/2023). Gold covers CLM-1 and CLM-3, and Silver covers
     * CLM-2.
     */
    static final String CLAIMS = "{\"claimConverter\":["
            + "{\"claimId\":\"CLM-1\",\"claimDate\":\"01/10/2024\",\"patientName\":\"Ann Lee\",\"attendingProvider\":\"Dr Smith\",\"patientPaidAmount\":15.456,\"planId\":3,\"planName\":\"Gold\",\"patientId\":7},"
            + "{\"claimId\":\"CLM-2\",\"claimDate\":\"02/20/2024\",\"patientName\":\"Ann Lee\",\"attendingProvider\":\"Dr Jones\",\"patientPaidAmount\":5,\"planId\":4,\"planName\":\"Silver\",\"patientId\":7},"
            + "{\"claimId\":\"CLM-3\",\"claimDate\":\"12/01/2023\",\"patientName\":\"Ann Lee\",\"attendingProvider\":\"Dr Smith\",\"patientPaidAmount\":1,\"planId\":3,\"planName\":\"Gold\",\"patientId\":7}]}";
    /**
     * Amounts are chosen to check formatting: adjustedAmount 20 shows as "-$20.0", and the Insured
     * coverage 12.345 shows as "$12.35", rounded to two places.
     */
    static final String CLAIM2 = "{\"claimId\":\"CLM-2\",\"claimDate\":\"02/20/2024\",\"admissionDate\":\"02/19/2024\",\"patientName\":\"Ann Lee\","
            + "\"attendingProvider\":\"Dr Jones\",\"planName\":\"Silver\",\"totalChargeAmount\":100,\"adjustedAmount\":20,\"patientPaidAmount\":10,"
            + "\"patientOwedAmount\":15,\"totalPayableAmount\":80,"
            + "\"attendingProviderLocations\":[{\"id\":5,\"streetAddress1\":\"1 Main St\",\"city\":\"Springfield\"}],"
            + "\"serviceLines\":[{\"id\":801,\"productName\":\"Knee X-ray\",\"specialistName\":\"Dr Jones\",\"serviceDate\":\"02/20/2024\","
            + "\"patientName\":\"Ann Lee\",\"dispositionStatus\":\"APPROVED\",\"adjustedUnits\":2,\"billedAmount\":50,"
            + "\"coverage\":{\"groupedTotalPatientAmount\":{\"Insured\":12.345}}}]}";


    /**
     * Reads claim ids in adapter order, space-separated, so assertions see the order left by
     * sorting and filtering.
     */
    static String claimIds(ListView lv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) b.append(((Claim) lv.getAdapter().getItem(i)).claimId).append(' ');
        return b.toString().trim();
    }

    @Test
    public void seeClaimHistoryNewestFirstAndOpenOne() {
        Activity home = TestSupport.home();
        StubBackend.put(CLAIMS_URL, CLAIMS);
        Activity list = TestSupport.drawer(home, "claims");
        // The list header shows month and day without the year.
        assertTrue(TestSupport.waitForText(list, "FEB 20 - ANN LEE"));
        // CLM-2's patientPaidAmount 5 renders as "$5.0".
        for (String s : new String[] {"Silver", "Dr Jones", "$5.0", "Claims"}) assertTrue(s, TestSupport.shows(list, s));
        ListView lv = (ListView) list.findViewById(R.id.lvClaimItems);
        assertEquals("CLM-2 CLM-1 CLM-3", claimIds(lv));
        lv.performItemClick(null, 0, 0);
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPClaimDetailsActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("CLM-2", next.getStringExtra("claimIdentifier"));
        // The details screen gets the claim id as claimIdentifier and the patientId as a long.
        assertEquals(7L, next.getLongExtra("patientId", 0));
    }

    @Test
    public void filterClaimsByPlanEmptyListAndBack() {
        Activity home = TestSupport.home();
        StubBackend.put(CLAIMS_URL, CLAIMS);
        Activity list = TestSupport.drawer(home, "claims");
        ListView lv = (ListView) list.findViewById(R.id.lvClaimItems);
        // The filter must wait until the adapter exists.
        assertTrue(TestSupport.idleUntil(() -> lv.getAdapter() != null));
        list.getActionBar().getCustomView().findViewById(R.id.filterView).performClick();
        pick("Gold");
        // Filtering on Gold keeps the newest-first order: CLM-1 (Jan 2024) before CLM-3 (Dec
        // 2023).
        assertEquals("CLM-1 CLM-3", claimIds(lv));
        list.getActionBar().getCustomView().findViewById(R.id.filterView).performClick();
        pick("All");
        assertEquals("CLM-2 CLM-1 CLM-3", claimIds(lv));
        list.findViewById(R.id.imgv_back).performClick();
        assertEquals(WPHomeActivity_.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());

        // An empty claimConverter array shows "No data available."
        StubBackend.put(CLAIMS_URL, "{\"claimConverter\":[]}");
        Activity empty = TestSupport.drawer(home, "claims");
        assertTrue(TestSupport.waitForText(empty, "No data available."));
        // opened from the care team (referrer CT), Back returns there
        Activity fromCareTeam = TestSupport.open(new Intent(home, WPClaimHistoryActivity_.class).putExtra("patientId", 7L)
                .putExtra("name", "Ann").putExtra("referrer", "CT"));
        // The title uses the name extra.
        assertTrue(TestSupport.shows(fromCareTeam, "Claim History for Ann"));
        fromCareTeam.findViewById(R.id.imgv_back).performClick();
        assertTrue(fromCareTeam.isFinishing());
    }

    @Test
    public void claimDetailsWithBillingAndServiceLine() {
        Activity home = TestSupport.home();
        // Lookup by identifier requests claims/CLM-2 with coverage=true.
        StubBackend.put("https://backend-qa.example//resources/claims/CLM-2?coverage=true", CLAIM2);
        Activity details = TestSupport.open(new Intent(home, WPClaimDetailsActivity_.class).putExtra("claimIdentifier", "CLM-2"));
        assertTrue(TestSupport.waitForText(details, "Feb 20, 2024"));
        for (String s : new String[] {"Ann Lee", "Feb 19, 2024", "CLM-2", "Dr Jones", "Silver", "1 Main St", "$100.0", "$55.0", "$10.0",
                "-$20.0", "$80.0", "$15.0", "Knee X-ray", "$12.35"}) {
            assertTrue(s, TestSupport.shows(details, s));
        }
        ((android.view.View) details.findViewById(R.id.tvLocation).getParent()).performClick();
        // Idling the main looper lets the click run before the started activity is read; the
        // address goes into the query with spaces as '+'.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString().startsWith("google.navigation:q=1+Main+St"));
        ((ViewGroup) details.findViewById(R.id.llvServiceBillings)).getChildAt(0).performClick();
        Intent item = TestSupport.waitForStarted();
        assertEquals(WPItemDetailsActivity_.class.getName(), item.getComponent().getClassName());
        assertEquals(801L, item.getExtras().getLong("serviceBillingId"));
        assertEquals("Knee X-ray", item.getStringExtra("name"));
        assertEquals("APPROVED", item.getStringExtra("status"));
        assertEquals(2.0, item.getExtras().getDouble("adjustedUnits"), 0.001);
    }

    @Test
    public void claimDetailsByCaseBlankClaimAndUnknownClaim() {
        Activity home = TestSupport.home();
        // Lookup by caseId uses claims/cases/77. A blank claimId shows "No data available." under
        // the Billing Details header.
        StubBackend.put("https://backend-qa.example//resources/claims/cases/77?coverage=true", "{\"claimId\":\"\"}");
        Activity byCase = TestSupport.open(new Intent(home, WPClaimDetailsActivity_.class).putExtra("caseId", 77L));
        assertTrue(TestSupport.waitForText(byCase, "No data available."));
        assertTrue(TestSupport.shows(byCase, "Billing Details"));

        // No stub is registered for this identifier. The screen shows a toast and hides the
        // details scroll view.
        Activity unknown = TestSupport.open(new Intent(home, WPClaimDetailsActivity_.class).putExtra("claimIdentifier", "Case-Order-Billing-41"));
        assertTrue(TestSupport.idleUntil(() -> "There exists no claim for the given identifier.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(unknown.findViewById(R.id.detailsWrapperScrollView).isShown());
    }
}
