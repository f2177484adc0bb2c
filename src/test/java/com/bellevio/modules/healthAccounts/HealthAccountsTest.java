/*
 * Robolectric tests that drive the health account screens against canned backend responses: the
 * account list, a wallet's transaction history with its Claims and View All tabs and date filter,
 * and the payment detail with its billing breakdown. Each test registers JSON documents in
 * StubBackend under exact URLs before opening a screen through TestSupport. It then checks what
 * the views show and which intent the next tap starts. The constants are shared: HISTORY is the
 * URL the history screen requests for wallet 9, TXNS is the document served there, and CLAIM_TXN
 * also serves as the extra that opens the detail screen.
 */
package com.bellevio.modules.healthAccounts;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.last;
import static com.bellevio.TestSupport.pick;
import static com.bellevio.TestSupport.texts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.modules.claims.WPClaimDetailsActivity_;
import com.bellevio.stub.StubBackend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HealthAccountsTest {

    /**
     * The second account has an empty name and the PTS resource, and the first test expects its
     * row to read "Examplecare Health Account" and "300 points".
     */
    static final String ACCOUNTS = "[{\"id\":1,\"name\":\"Main wallet\",\"type\":\"Debit\",\"createdDate\":\"01/01/2024\",\"endDate\":\"12/31/2024\","
            + "\"resource\":\"USD\",\"wallet\":{\"id\":9,\"availableBalance\":120.5}},"
            + "{\"id\":2,\"name\":\"\",\"resource\":\"PTS\",\"wallet\":{\"id\":10,\"availableBalance\":300}}]";
    static final String HISTORY = "https://backend.example/resources/walletTransactions/search?categoryFilter=ALL&dateFilter=&memberId=7&walletId=9";
    /**
     * serviceBillingId 801 is the id that the detail test's serviceBilling URL is built around.
     */
    static final String CLAIM_TXN = "{\"id\":1,\"createdDate\":\"03/05/2024 10:00 AM\",\"transactionAmount\":25,\"typeOfTransaction\":\"DEBIT\",\"resource\":\"USD\","
            + "\"transactionCategory\":\"CLAIMS\",\"claimIdentifier\":\"CLM-2\",\"serviceName\":\"Knee X-ray\",\"vendorName\":\"Bay Imaging\","
            + "\"GLName\":\"Medical\",\"serviceBillingId\":801}";
    /**
     * Two transactions fall on Mar 05 and one on Mar 01, so the View All list is expected to hold
     * two rows, one per day.
     */
    static final String TXNS = "{\"items\":[" + CLAIM_TXN + ","
            + "{\"id\":2,\"createdDate\":\"03/05/2024 08:00 AM\",\"transactionAmount\":100,\"typeOfTransaction\":\"CREDIT\",\"resource\":\"USD\",\"contributionId\":4,\"GLName\":\"Employer funding\"},"
            + "{\"id\":3,\"createdDate\":\"03/01/2024 09:00 AM\",\"transactionAmount\":5,\"typeOfTransaction\":\"DEBIT\",\"resource\":\"USD\",\"transactionStatus\":\"Pending\",\"GLName\":\"Fees\"}]}";


    /**
     * Collects v and every descendant of the given type, depth first and parent before children; a
     * day row holds several transaction item views, so the tests use this to reach a single one.
     */
    static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    @Test
    public void seeMyHealthAccountsAndOpenOne() {
        Activity home = TestSupport.home();
        StubBackend.put("https://backend.example/resources/healthAccounts?patientId=7&isDerived=true", ACCOUNTS);
        Activity list = TestSupport.drawer(home, "healthAccounts");
        // Waiting for the balance text ensures the accounts request has been answered before the
        // rows are inspected.
        assertTrue(TestSupport.waitForText(list, "$120.5"));
        // The date line expects both dates reformatted and joined with the member's name,
        // separated by " - ".
        for (String s : new String[] {"Main wallet", "Debit", "Jan 01, 2024 - Dec 31, 2024 - Ann Lee"}) assertTrue(s, TestSupport.shows(list, s));
        ListView lv = (ListView) list.findViewById(R.id.lv_healthAccountItems);
        // Building row 1 through the adapter checks the points account without depending on which
        // children are laid out.
        List<String> points = texts(lv.getAdapter().getView(1, null, lv));
        assertTrue(points.toString(), points.contains("Examplecare Health Account") && points.contains("300 points"));
        // The started intent must carry wallet.id 9, not the account id 1, along with that
        // wallet's balance and resource.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPPaymentHistoryActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(9L, next.getExtras().getLong("walletId"));
        assertEquals(120.5, next.getDoubleExtra("availableBalance", 0), 0.001);
        assertEquals("USD", next.getStringExtra("resource"));
    }

    @Test
    public void walletTransactionHistoryByDayFiltersAndDetail() {
        Activity home = TestSupport.home();
        StubBackend.put(HISTORY, TXNS);
        // The extras match what the list passes for the first account, so the screen's first
        // request must equal HISTORY exactly, with an empty dateFilter.
        Activity history = TestSupport.open(new Intent(home, WPPaymentHistoryActivity_.class)
                .putExtra("walletId", 9L).putExtra("availableBalance", 120.5).putExtra("resource", "USD"));
        ListView lv = (ListView) history.findViewById(R.id.lv_paymentHistoryItems);
        assertTrue(TestSupport.idleUntil(() -> lv.getAdapter() != null));
        assertTrue(TestSupport.shows(history, "120.5") && TestSupport.shows(history, "Claims") && TestSupport.shows(history, "View All"));
        // the Claims tab, shown at start, lists the claim alone; View All lists every transaction
        assertEquals(1, lv.getAdapter().getCount());
        // The Claims row shows the upper-cased day, the category, the amount with its currency
        // sign, then service, GL name and vendor.
        assertEquals("[MAR 05, CLAIMS, $25, Knee X-ray, Medical, Bay Imaging]", texts(lv.getAdapter().getView(0, null, lv)).toString());
        ((TabHost) history.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Tab 1 is View All.
        assertFalse(TestSupport.shows(history, "No data available."));
        View mar5 = lv.getAdapter().getView(0, null, lv);
        // Both Mar 05 transactions share one row, claim first; the credit is labelled FUNDINGS and
        // its amount is prefixed with "+$".
        assertEquals("[MAR 05, CLAIMS, $25, Knee X-ray, Medical, Bay Imaging, FUNDINGS, +$100, Employer funding]", texts(mar5).toString());
        // The pending debit has no category heading, and its status text is appended.
        assertEquals("[MAR 01, $5, Fees, Pending]", texts(lv.getAdapter().getView(1, null, lv)).toString());
        ((TabHost) history.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        assertEquals(1, lv.getAdapter().getCount());
        ((TabHost) history.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Choosing "Last 7 days" from the context menu sends a new search whose query carries
        // dateFilter=LAST7DAYS.
        history.findViewById(R.id.ll_contextMenu).performClick();
        pick("Last 7 days");
        assertTrue(TestSupport.idleUntil(() -> last("GET", "/resources/walletTransactions/search").path.contains("dateFilter=LAST7DAYS&memberId=7&walletId=9")));

        // mar5 was built before the filter change, and its first item view is the claim
        // transaction.
        WPTransactionItemView claimRow = find(mar5, WPTransactionItemView.class).get(0);
        claimRow.findViewById(R.id.loViewWrapper).performClick();
        Intent detail = TestSupport.waitForStarted();
        assertEquals(WPPaymentDetailActivity_.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the whole transaction as a JSON string.
        assertTrue(detail.getStringExtra("paymentItemJsonStr").contains("\"serviceBillingId\":801"));
        // the funding row has no billing: a tap opens nothing
        find(mar5, WPTransactionItemView.class).get(1).findViewById(R.id.loViewWrapper).performClick();
        // The funding transaction has no serviceBillingId, and its tap starts nothing.
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void emptyAccountsEmptyHistoryAndPoints() {
        Activity home = TestSupport.home();
        StubBackend.put("https://backend.example/resources/healthAccounts?patientId=7&isDerived=true", "[]");
        Activity accounts = TestSupport.drawer(home, "healthAccounts");
        assertTrue(TestSupport.waitForText(accounts, "No data available."));

        // Wallet 10 is the PTS account, so the history screen shows the points view and hides the
        // USD one.
        StubBackend.put("https://backend.example/resources/walletTransactions/search?categoryFilter=ALL&dateFilter=&memberId=7&walletId=10", "{\"items\":[]}");
        Activity history = TestSupport.open(new Intent(home, WPPaymentHistoryActivity_.class)
                .putExtra("walletId", 10L).putExtra("availableBalance", 300.0).putExtra("resource", "PTS"));
        assertTrue(TestSupport.waitForText(history, "No data available."));
        assertTrue(history.findViewById(R.id.tvPoints).isShown());
        assertFalse(history.findViewById(R.id.tvUSD).isShown());
    }

    @Test
    public void paymentDetailWithBillingAndGoToClaim() {
        Activity home = TestSupport.home();
        // The expected $120.0 matches wpMRP 40 times 3 units, $30.0 matches 120 minus
        // totalProviderAmount 90, and $65.0 is the Sponsor share.
        StubBackend.put("https://backend.example/resources/serviceBilling/801?slim=LOW&coverage=true", "{\"id\":801,\"claimId\":\"CLM-2\","
                + "\"coverage\":{\"service\":{\"wpMRP\":40},\"units\":3,\"totalProviderAmount\":90,\"groupedTotalPatientAmount\":{\"Insured\":25,\"Sponsor\":65}}}");
        Activity detail = TestSupport.open(new Intent(home, WPPaymentDetailActivity_.class).putExtra("paymentItemJsonStr", CLAIM_TXN));
        assertTrue(TestSupport.waitForText(detail, "CLM-2"));
        for (String s : new String[] {"Mar 05, 2024 10:00 AM", "$25.0/DEBIT", "Knee X-ray", "Bay Imaging", "Medical", "$120.0", "$65.0",
                "$30.0", "$90.0", "Amount payable by member"}) {
            assertTrue(s, TestSupport.shows(detail, s));
        }
        // The transaction and the billing both carry CLM-2, so this check passes whichever of them
        // supplies the identifier.
        detail.findViewById(R.id.btnRedirectToClaim).performClick();
        Intent claim = TestSupport.waitForStarted();
        assertEquals(WPClaimDetailsActivity_.class.getName(), claim.getComponent().getClassName());
        assertEquals("CLM-2", claim.getStringExtra("claimIdentifier"));

        // The billing response now lacks claimId, while CLAIM_TXN still has claimIdentifier, so
        // the toast shows the screen reacting to the billing document.
        StubBackend.put("https://backend.example/resources/serviceBilling/801?slim=LOW&coverage=true", "{\"id\":801}");
        TestSupport.open(new Intent(home, WPPaymentDetailActivity_.class).putExtra("paymentItemJsonStr", CLAIM_TXN));
        assertTrue(TestSupport.idleUntil(() -> "No claimId found.".equals(ShadowToast.getTextOfLatestToast())));
    }
}
