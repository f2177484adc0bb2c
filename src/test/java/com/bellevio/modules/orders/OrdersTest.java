/*
 * Robolectric tests that drive the order screens end to end against StubBackend. Stubbed responses
 * are registered by URL or path before each screen opens, and the requests the app sent are read
 * back with last. The fixtures at the top hold order, service, coverage and wallet JSON, and tests
 * derive variants from them with String.replace so one payload serves several cases. Each test
 * starts from TestSupport.home, opens activities directly or through the drawer, then checks
 * visible text, the Intent the app starts next and request bodies. The flows covered are listing,
 * detail actions, placing an order through the date, address and confirm screens, wallet checks
 * and item billing details.
 */
package com.bellevio.modules.orders;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.last;
import static com.bellevio.TestSupport.menuTitles;
import static com.bellevio.TestSupport.nextAnyStarted;
import static com.bellevio.TestSupport.pick;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.modules.claims.WPClaimDetailsActivity_;
import com.bellevio.modules.services.WPServiceDetailsActivity_;
import com.bellevio.stub.StubBackend;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Two orders in the list response. Order 42 has the later agreed date and is expected as row
     * 0, with 41 as row 1, and only 42 carries an address that Directions can use.
     */
    static final String ORDERS = "[{\"id\":41,\"serviceId\":301,\"serviceName\":\"Lipid panel\",\"vendorName\":\"City Lab\",\"status\":\"completed\","
            + "\"agreedDate\":\"03/07/2024\",\"lastModifiedDate\":\"03/07/2024\",\"patientName\":\"Ann Lee\"},"
            + "{\"id\":42,\"serviceId\":302,\"serviceName\":\"Knee X-ray\",\"vendorName\":\"Bay Imaging\",\"status\":\"pending\","
            + "\"agreedDate\":\"04/02/2024\",\"lastModifiedDate\":\"04/01/2024\",\"patientName\":\"Ann Lee\",\"address\":\"1 Main St\"}]";
    /**
     * Detail payload for the pending order: memberPayment and companyPayment appear as $12.5 and
     * $30.0, and caseId 77 must come back in the cancel PUT.
     */
    static final String ORDER42 = "{\"id\":42,\"serviceId\":302,\"serviceName\":\"Knee X-ray\",\"vendorName\":\"Bay Imaging\",\"status\":\"Pending\","
            + "\"agreedDate\":\"04/02/2024\",\"patientName\":\"Ann Lee\",\"address\":\"1 Main St\",\"memberPayment\":12.5,\"companyPayment\":30,"
            + "\"walletId\":9,\"caseId\":77,\"itemDetails\":[{\"id\":1,\"name\":\"Knee X-ray 2 views\",\"netAmount\":42.5}]}";
    /**
     * A completed order with no items, used for the Reorder and billing paths.
     */
    static final String ORDER41 = "{\"id\":41,\"serviceId\":301,\"serviceName\":\"Lipid panel\",\"vendorName\":\"City Lab\",\"status\":\"Completed\","
            + "\"patientName\":\"Ann Lee\",\"memberPayment\":20,\"itemDetails\":[]}";

    static final String LOCATIONS = "[{\"id\":5,\"streetAddress1\":\"1 Main St\",\"city\":\"Springfield\",\"geoPt\":{\"latitude\":40.1,\"longitude\":-75.2}}]";
    /**
     * Service 301 has MRP 100 and fixed cost 40. Placing an order expects a discount of 100 − 80 =
     * 20 against the coverage's provider amount, and wpDuration 30 is shown as "30 mins".
     */
    static final String XRAY = "{\"id\":301,\"wpName\":\"Knee X-ray\",\"wpCode\":\"XR1\",\"wpProjectName\":\"IMAGE WORK\",\"wpVendorId\":55,"
            + "\"wpVendorUserId\":66,\"vendorName\":\"Bay Imaging\",\"wpFixedCost\":40,\"wpMRP\":100,\"wpDuration\":30,\"wpOpenToOrder\":true,"
            + "\"columns\":[{\"key\":\"Views\",\"values\":[\"AP\",\"lateral\"]}],\"vendorLocations\":" + LOCATIONS + "}";
    /**
     * Coverage 900: totalProviderAmount 80 becomes the item's netAmount, and the Insured share
     * 25.5 is the price the member sees.
     */
    static final String COVERAGE = "{\"id\":900,\"totalProviderAmount\":80,\"patientAmountBreakupStructure\":{\"Insured\":25.5,\"Sponsor\":54.5}}";
    /**
     * One USD wallet, id 9, with 100 available, which is enough for the 25.5 member share.
     */
    static final String WALLET = "[{\"name\":\"Main wallet\",\"resource\":\"USD\",\"wallet\":{\"id\":9,\"availableBalance\":100}}]";

    /** Lets the confirm button's 5 s debounce window pass, then taps it. */
    static void confirm(Activity a) {
        // Waiting for VISIBLE first means the 6 s of looper time is counted only after the screen
        // has finished loading.
        assertTrue(TestSupport.idleUntil(() -> a.findViewById(R.id.confirmButton).getVisibility() == View.VISIBLE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        a.findViewById(R.id.confirmButton).performClick();
    }

    /**
     * Opens My Orders from the drawer and checks the row order, the date-and-patient header, and
     * that row 0 opens its details by id.
     */
    @Test
    public void seeMyOrdersNewestFirstAndOpenOne() {
        Activity home = TestSupport.home();
        StubBackend.put("https://backend.example//resources/order/myorders", ORDERS);
        Activity list = TestSupport.drawer(home, "myorders");
        assertTrue(TestSupport.waitForText(list, "Knee X-ray"));
        // The header joins the agreed date, as an upper-case month and day, with the patient name
        // in capitals. The lower-case status pending is shown capitalised.
        assertTrue(TestSupport.shows(list, "APR 02 - ANN LEE") && TestSupport.shows(list, "Pending"));
        ListView lv = (ListView) list.findViewById(R.id.orderListView);
        assertEquals("Lipid panel", ((com.bellevio.modules.tasks.data.Order) lv.getAdapter().getItem(1)).serviceName);
        // Row 0 is order 42, so the details screen that starts must get id 42.
        lv.performItemClick(null, 0, 0);
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPOrderDetailsActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(42L, next.getLongExtra("id", 0));
    }

    /**
     * Exercises actions on one order from three places: the details screen, the list row menu and
     * the order card.
     */
    @Test
    public void manageAnOrderCancelReorderDirectionsAndBilling() throws Exception {
        Activity home = TestSupport.home();
        StubBackend.put("https://api.example//resources/order/42", ORDER42);
        Activity pending = TestSupport.open(new Intent(home, WPOrderDetailsActivity_.class).putExtra("id", 42L));
        assertTrue(TestSupport.waitForText(pending, "#42"));
        // Each string must be on screen. Payments are formatted as dollars with one decimal, and a
        // pending order offers Cancel as its action.
        for (String s : new String[] {"Bay Imaging", "$12.5", "$30.0", "APR 02 - ANN LEE", "1 Main St", "Knee X-ray 2 views", "$42.5", "Cancel"}) {
            assertTrue(s, TestSupport.shows(pending, s));
        }
        // Cancelling sends a PUT, shows a toast and returns to the orders list.
        pending.findViewById(R.id.actionButton).performClick();
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPOrdersActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("Your order has been canceled successfully", ShadowToast.getTextOfLatestToast());
        StubBackend.Request put = last("PUT", "/resources/order/42");
        JSONObject body = new JSONObject(put.body);
        assertEquals("canceled", body.getString("status"));
        // caseId is sent as the string "77" in the PUT body.
        assertEquals("77", body.getString("caseId"));
        // The request must carry the signed-in user's token in the auth-token header.
        assertEquals(StubBackend.tokenFor("ann@example.com"), put.header("auth-token"));

        StubBackend.put("https://api.example//resources/order/41", ORDER41);
        Activity done = TestSupport.open(new Intent(home, WPOrderDetailsActivity_.class).putExtra("id", 41L));
        // For a completed order, the same action button reads Reorder.
        assertTrue(TestSupport.waitForText(done, "Reorder"));
        assertTrue(TestSupport.shows(done, "Completed"));
        done.findViewById(R.id.actionButton).performClick();
        next = TestSupport.waitForStarted();
        assertEquals(WPServiceDetailsActivity_.class.getName(), next.getComponent().getClassName());
        // Reorder opens service details for the order's serviceId 301, not for its order id 41.
        assertEquals(301L, next.getLongExtra("id", 0));
        TestSupport.tap(done.findViewById(R.id.loBillingWrapper));
        next = TestSupport.waitForStarted();
        assertEquals(WPClaimDetailsActivity_.class.getName(), next.getComponent().getClassName());
        // The claim identifier is a fixed prefix followed by the order id 41.
        assertEquals("Case-Order-Billing-41", next.getStringExtra("claimIdentifier"));

        // the row menus of the list: pending offers Cancel and Directions, completed Reorder
        StubBackend.put("https://backend.example//resources/order/myorders", ORDERS);
        Activity list = TestSupport.open(new Intent(home, WPOrdersActivity_.class));
        assertTrue(TestSupport.waitForText(list, "Knee X-ray"));
        ListView lv = (ListView) list.findViewById(R.id.orderListView);
        // Row 0 is the pending order 42. menuTitles joins the popup's titles, each followed by |.
        lv.getChildAt(0).findViewById(R.id.imgBtnPopupMenu).performClick();
        assertEquals("Cancel|Directions|", menuTitles());
        pick("Directions");
        Intent maps = nextAnyStarted();
        // Directions launches a navigation URI holding the order's address, with spaces encoded as
        // +.
        assertEquals("google.navigation:q=1+Main+St", maps.getData().toString());
        // Row 1 is built from the adapter, and its popup offers only Reorder.
        WPOrderlistitemView completed = (WPOrderlistitemView) lv.getAdapter().getView(1, null, lv);
        completed.findViewById(R.id.imgBtnPopupMenu).performClick();
        assertEquals("Reorder|", menuTitles());
        pick("Reorder");
        next = TestSupport.waitForStarted();
        assertEquals(WPServiceDetailsActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(301L, next.getLongExtra("id", 0));

        // the order card cancels the same way, sending the order total as the item amount
        WPOrderView card = WPOrderView_.build(list);
        // The card is bound to order 42 with a totalAmount of 42.5 inserted ahead of
        // memberPayment. The cancel PUT reports that total as the first item's amount.
        card.bind(new com.google.gson.Gson().fromJson(ORDER42.replace("\"memberPayment\"", "\"totalAmount\":42.5,\"memberPayment\""),
                com.bellevio.modules.tasks.data.Order.class));
        card.findViewById(R.id.cancelButton).performClick();
        assertEquals(WPOrdersActivity_.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());
        body = new JSONObject(last("PUT", "/resources/order/42").body);
        assertEquals("42.5", body.getJSONArray("itemDetails").getJSONObject(0).getString("amount"));
        assertEquals("canceled", body.getString("status"));
    }

    /**
     * Places an order for service 301 through the date, address and confirm screens, then checks
     * the case and order that are posted at the end.
     */
    @Test
    public void placeAnOrderFromServiceDetails() throws Exception {
        Activity home = TestSupport.home();
        // Appends a second location, id 6 at 2 Oak Ave, so the address spinner has two entries.
        String twoAddresses = XRAY.replace(LOCATIONS, LOCATIONS.replace("}]", "},{\"id\":6,\"streetAddress1\":\"2 Oak Ave\",\"city\":\"Springfield\"}]"));
        // The low and high slim variants are both stubbed with the same two-address service.
        StubBackend.put("/resources/services/301?slim=low", twoAddresses);
        StubBackend.put("/resources/services/301?slim=high", twoAddresses);
        StubBackend.put("/resources/serviceCoverages/fetchMAA", COVERAGE);
        StubBackend.put("/resources/healthAccounts?patientId=7", WALLET);
        // The cases POST answers id 77 and the order POST answers id 500. The 77 must reappear as
        // the order's caseId.
        StubBackend.put("/resources/cases", "{\"id\":77}");
        StubBackend.put("/resources/order", "{\"id\":500}");
        Activity details = TestSupport.open(new Intent(home, WPServiceDetailsActivity_.class).putExtra("id", 301L).putExtra("originActivity", "Task"));
        assertTrue(TestSupport.waitForText(details, "Place order"));
        details.findViewById(R.id.btnPlaceOrder).performClick();
        // The date screen opens from the started Intent. Tapping pbNext moves on to the address
        // screen with requestedDateTime in MM/dd/yyyy hh:mm AM/PM form.
        Activity when = TestSupport.open(TestSupport.waitForStarted());
        TestSupport.tap(when.findViewById(R.id.pbNext));
        Intent toAddress = TestSupport.waitForStarted();
        String requested = toAddress.getStringExtra("requestedDateTime");
        assertTrue(requested, requested.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M"));
        Activity where = TestSupport.open(toAddress);
        // The address screen shows the coverage's Insured share 25.5 as the price, and the
        // service's Views column values joined with commas.
        assertTrue(TestSupport.waitForText(where, "$25.5"));
        for (String s : new String[] {"Knee X-ray", "Bay Imaging", "Service Address", "1 Main St, Springfield", "Views: ", "AP, lateral"}) {
            assertTrue(s, TestSupport.shows(where, s));
        }
        // The coverage lookup is posted with operation=PERSIST in its body.
        assertTrue(last("POST", "/resources/serviceCoverages/fetchMAA").body.contains("operation=PERSIST"));
        // the order names the picked address and its id
        ((android.widget.Spinner) where.findViewById(R.id.addressSpinner)).setSelection(1);
        where.findViewById(R.id.nextButton).performClick();
        Intent toConfirm = TestSupport.waitForStarted();
        // Picking spinner entry 1 sends the second location's street and city, joined with a
        // comma, together with its id 6.
        assertEquals("2 Oak Ave, Springfield", toConfirm.getStringExtra("address"));
        assertEquals(6L, toConfirm.getLongExtra("serviceLocationId", 0));
        Activity confirm = TestSupport.open(toConfirm);
        assertTrue(TestSupport.shows(confirm, "$25.5") && TestSupport.shows(confirm, "30 mins"));
        // Wallet 9 holds 100, which covers 25.5, so booking goes ahead without a payment choice.
        confirm(confirm);
        Intent done = TestSupport.waitForStarted();
        assertEquals(WPOrdersActivity_.class.getName(), done.getComponent().getClassName());
        assertEquals("Your order is succesfully booked.", ShadowToast.getTextOfLatestToast());
        StubBackend.Request kase = last("POST", "/resources/cases");
        // The case is posted before the order and is tied to the service and to coverage 900 as
        // eligibilityId.
        assertTrue(kase.body, kase.body.contains("caseTrigger=orderOnly") && kase.body.contains("serviceId=301") && kase.body.contains("eligibilityId=900"));
        JSONObject order = new JSONObject(last("POST", "/resources/order").body);
        assertEquals(77, order.getLong("caseId"));
        assertEquals(9, order.getLong("walletId"));
        assertEquals("pending", order.getString("status"));
        // This IMAGE WORK service is ordered with addressOption PickUp and category diagnostic.
        assertEquals("PickUp", order.getString("addressOption"));
        assertEquals("diagnostic", order.getString("category"));
        assertEquals(requested, order.getString("agreedDate"));
        JSONObject item = order.getJSONArray("itemDetails").getJSONObject(0);
        // netAmount is the coverage's totalProviderAmount 80, and discount is wpMRP 100 minus 80.
        assertEquals(80.0, item.getDouble("netAmount"), 0.001);
        assertEquals(20.0, item.getDouble("discount"), 0.001);
        assertEquals(900, item.getLong("eligibilityId"));
    }

    /** The confirm screen as the address screen opens it for XRAY at the coverage price (insured 25.5, negotiated 80). */
    static Activity confirmScreen(Activity home) {
        // serviceLocationId 5 matches the id of the only location in the XRAY fixture.
        Intent i = new Intent(home, WPOrderConfirmActivity_.class)
                .putExtra("serviceJSON", XRAY)
                .putExtra("costBreakUpJSON", "{\"coverageId\":900,\"negotiated\":80.0,\"insured\":25.5,\"sponsor\":54.5}")
                .putExtra("requestedDateTime", "05/02/2024 09:30 AM").putExtra("dateTimeToDisplay", "May 02, 2024 at 09:30 AM")
                .putExtra("address", "1 Main St, Springfield").putExtra("serviceLocationId", 5L);
        return TestSupport.open(i);
    }

    /**
     * Checks what happens when wallets fall short of the 25.5 member share, and when the order
     * POST returns errors.
     */
    @Test
    public void balanceCheckPaymentChoiceAndBookingErrors() throws Exception {
        Activity home = TestSupport.home();
        StubBackend.put("/resources/healthAccounts?patientId=7", "[{\"name\":\"Main wallet\",\"resource\":\"USD\",\"wallet\":{\"id\":9,\"availableBalance\":10}}]");
        // With only 10 available, confirming shows a shortage toast and a top-up message naming
        // the 25.5 amount, and no case is posted.
        Activity poor = confirmScreen(home);
        confirm(poor);
        assertEquals("You do not have sufficient balance in your e-wallet!", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.shows(poor, "http://web.wallet.example") && TestSupport.shows(poor, "$25.5 to your wallet"));
        assertNull(last("POST", "/resources/cases"));

        // the default wallet is short, an HSA can pay: the member picks in WPPaymentOptionFragment
        StubBackend.put("/resources/healthAccounts?patientId=7", "[{\"name\":\"Main wallet\",\"resource\":\"USD\",\"wallet\":{\"id\":9,\"availableBalance\":10}},"
                + "{\"name\":\"Points\",\"resource\":\"PTS\",\"type\":\"Reward\",\"wallet\":{\"id\":10,\"availableBalance\":900}},"
                + "{\"name\":\"HSA card\",\"type\":\"HSA\",\"resource\":\"USD\",\"wallet\":{\"id\":11,\"availableBalance\":200}}]");
        StubBackend.put("/resources/cases", "{\"id\":77}");
        // The order POST answers with an errors array, and its first message is placed in the
        // failure toast.
        StubBackend.put("/resources/order", "{\"errors\":[{\"message\":\"slot taken\"}]}");
        WPOrderConfirmActivity choose = (WPOrderConfirmActivity) confirmScreen(home);
        confirm(choose);
        // Idling lets the payment dialog fragment be committed before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        WPPaymentOptionFragment dialog = (WPPaymentOptionFragment) choose.getSupportFragmentManager().findFragmentByTag("Payment Options");
        ListView accounts = (ListView) dialog.getView().findViewById(R.id.lvPaymentAccounts);
        // Only two of the three accounts are offered: the Reward account held in PTS is not
        // listed.
        assertEquals(2, accounts.getAdapter().getCount());
        View hsaRow = accounts.getAdapter().getView(1, null, accounts);
        assertEquals("HSA card", ((android.widget.TextView) hsaRow.findViewById(R.id.tvName)).getText().toString());
        // A whole-number balance of 200 is shown as $200, with no decimals.
        assertEquals("$200", ((android.widget.TextView) hsaRow.findViewById(R.id.tvAvailableBalance)).getText().toString());
        // Choosing the HSA row retries the booking with wallet 11.
        accounts.performItemClick(hsaRow, 1, 1);
        assertTrue(TestSupport.idleUntil(() -> "Booking failed due to slot taken".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(11, new JSONObject(last("POST", "/resources/order").body).getLong("walletId"));
        // A failed booking starts no activity and shows the confirm button again.
        assertNull(TestSupport.nextStarted());
        assertEquals(View.VISIBLE, choose.findViewById(R.id.confirmButton).getVisibility());
    }

    /**
     * Orders a LAB WORK variant of the service and walks through the Home, Office and Alternate
     * address tabs.
     */
    @Test
    public void labWorkAddressTabsAndEmptyAddress() {
        Activity home = TestSupport.home();
        // Service 310 is the XRAY fixture with its id and project name replaced.
        StubBackend.put("/resources/services/310?slim=high", XRAY.replace("\"id\":301", "\"id\":310").replace("IMAGE WORK", "LAB WORK"));
        StubBackend.put("/resources/user/7", "{\"id\":7,\"locations\":[{\"id\":1,\"streetAddress1\":\"5 Home Ln\",\"city\":\"Springfield\"}],"
                + "\"officeLocationId\":2,\"officeLocations\":[{\"id\":2,\"streetAddress1\":\"8 Work Ave\",\"city\":\"Capital City\"}]}");
        // a coverage error leaves the service's fixed cost as the price
        StubBackend.put("/resources/serviceCoverages/fetchMAA", "{\"errorDescription\":\"No plan\"}");
        // Because the coverage stub returns an errorDescription, the expected price is wpFixedCost
        // 40.
        Activity where = TestSupport.open(new Intent(home, WPOrderAddressActivity_.class).putExtra("id", 310L)
                .putExtra("requestedDateTime", "05/02/2024 09:30 AM").putExtra("dateTimeToDisplay", "May 02, 2024 at 09:30 AM"));
        EditText address = (EditText) where.findViewById(R.id.tvAddress);
        // The first tab fills the field from the user's first home location.
        assertTrue(TestSupport.idleUntil(() -> address.getText().toString().equals("5 Home Ln, Springfield")));
        assertTrue(TestSupport.waitForText(where, "$40.0"));
        // Next on the untouched first tab orders to the home address
        where.findViewById(R.id.nextButton).performClick();
        Intent toHome = TestSupport.waitForStarted();
        assertEquals("Home", toHome.getStringExtra("addressType"));
        // An order to the home address carries the home location id 1.
        assertEquals(1L, toHome.getLongExtra("serviceLocationId", 0));
        TabHost tabs = (TabHost) where.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        // Tab 1 shows the office location.
        assertEquals("8 Work Ave, Capital City", address.getText().toString());
        tabs.setCurrentTab(2);
        // The third tab starts empty, and Next refuses to continue until text is entered.
        assertEquals("", address.getText().toString());
        where.findViewById(R.id.nextButton).performClick();
        assertEquals("Please enter the address", String.valueOf(address.getError()));
        assertNull(TestSupport.nextStarted());
        address.setText("12 Other St");
        where.findViewById(R.id.nextButton).performClick();
        Intent next = TestSupport.waitForStarted();
        // A typed address is sent exactly as typed, with addressType Alternate.
        assertEquals("Alternate", next.getStringExtra("addressType"));
        assertEquals("12 Other St", next.getStringExtra("address"));
    }

    /**
     * An empty array from myorders replaces the list with the "No orders found." message.
     */
    @Test
    public void emptyOrderListShowsItsMessage() {
        Activity home = TestSupport.home();
        StubBackend.put("https://backend.example//resources/order/myorders", "[]");
        Activity list = TestSupport.drawer(home, "myorders");
        assertTrue(TestSupport.idleUntil(() -> list.findViewById(R.id.tvNoTaskMsg).isShown()));
        assertTrue(TestSupport.shows(list, "No orders found."));
        assertFalse(list.findViewById(R.id.orderListView).isShown());
    }

    /**
     * Item details load either by service billing id or by order item id.
     */
    @Test
    public void itemDetailsFromServiceBillingAndOrderItem() {
        Activity home = TestSupport.home();
        // In billing 801, MRP 12.5 over 3 units gives 37.5 billed, and 37.5 minus the 30 provider
        // amount gives the -$7.5 shown. The Insured 10 is the amount payable by the member.
        StubBackend.put("https://wpbackend.example/resources/serviceBilling/801?slim=LOW&coverage=true", "{\"id\":801,\"providerName\":\"Bay Imaging\","
                + "\"coverage\":{\"service\":{\"wpMRP\":12.5},\"units\":3,\"totalProviderAmount\":30,\"groupedTotalPatientAmount\":{\"Insured\":10,\"Sponsor\":20}}}");
        Activity billed = TestSupport.open(new Intent(home, WPItemDetailsActivity_.class).putExtra("name", "Knee X-ray").putExtra("serviceBillingId", 801L)
                .putExtra("issueDate", "03/07/2024").putExtra("patientName", "Ann Lee").putExtra("status", "APPROVED").putExtra("adjustedUnits", 2.0));
        assertTrue(TestSupport.waitForText(billed, "$37.5"));
        // issueDate 03/07/2024 is shown as MAR 07, 2024 before the patient name, and the
        // adjustedUnits extra appears as 2.0.
        for (String s : new String[] {"Knee X-ray", "MAR 07, 2024 - Ann Lee", "APPROVED", "2.0", "$20.0", "-$7.5", "$30.0", "$10.0", "Amount payable by member"}) {
            assertTrue(s, TestSupport.shows(billed, s));
        }

        // an Rx row passes the order item id: without coverage the billed and paid amounts are shown
        StubBackend.put("https://wpbackend.example/resources/serviceBilling/orderItem/15?slim=LOW&coverage=true", "{\"id\":802,\"billedAmount\":50,\"paymentAmount\":45}");
        // With only an id extra, the order item endpoint is queried. Billed 50 minus paid 45 is
        // shown as -$5.0.
        Activity rx = TestSupport.open(new Intent(home, WPItemDetailsActivity_.class).putExtra("id", 15L).putExtra("name", "Amoxicillin").putExtra("netAmount", 45.0));
        assertTrue(TestSupport.waitForText(rx, "$50.0"));
        assertTrue(TestSupport.shows(rx, "-$5.0") && TestSupport.shows(rx, "$45.0"));
    }
}
