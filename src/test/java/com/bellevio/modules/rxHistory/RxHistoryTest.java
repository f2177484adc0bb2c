/*
 * Robolectric tests of the prescription history screen. Each test calls rx, which stubs the
 * medication list response and then opens the screen from the home drawer. The first test reads
 * rows through the list adapter and checks their order, hidden fields and text. It then checks the
 * extras in the intent that a row click starts, and opens the same details through the row's popup
 * menu. The second test covers an empty list.
 */
package com.bellevio.modules.rxHistory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.modules.orders.WPItemDetailsActivity_;
import com.bellevio.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class RxHistoryTest {

    /**
     * The path under which StubBackend serves the prescription list; it must match the request the
     * screen makes when it loads.
     */
    static final String RX = "/resources/order/itemDetails/medication?patientId=7";

    /**
     * The stub is registered after home starts but before the drawer opens the screen, so the
     * screen's first load already gets this JSON.
     */
    private static Activity rx(String json) {
        Activity home = TestSupport.home();
        StubBackend.put(RX, json);
        return TestSupport.drawer(home, "rxHistory");
    }

    /**
     * Reads a row's child as text; it throws ClassCastException if the id is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void seeMyRxHistory() {
        // Prescription 41 has every field. Prescription 42 has no start date, molecule, status or
        // prescriptionInfo, and its netAmount is 0, which lets the test check that missing or zero
        // fields are hidden.
        Activity a = rx("[{\"id\":41,\"name\":\"Metformin 500mg\",\"issueDate\":\"03/01/2026\",\"validityStartDate\":\"03/01/2026\","
                + "\"validityEndDate\":\"09/01/2026\",\"molecule\":\"Metformin\",\"quantityDispensed\":60,\"netAmount\":12.5,"
                + "\"status\":\"DISPENSED\",\"refillsAllowed\":2,\"prescriptionInfo\":{\"frequency\":\"Twice a day\"}},"
                + "{\"id\":42,\"name\":\"Lisinopril 10mg\",\"issueDate\":\"01/10/2026\",\"validityEndDate\":\"04/10/2026\",\"netAmount\":0}]");
        // Waiting for the last prescription's name means the whole response has been bound to the
        // list.
        assertTrue(TestSupport.waitForText(a, "Lisinopril 10mg"));
        ListView list = (ListView) a.findViewById(R.id.lv_rxHisotryItems);
        // sorted by validity end date
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        // Lisinopril ends 04/10/2026 and Metformin ends 09/01/2026, so an ascending end-date sort
        // puts Lisinopril at position 0.
        assertEquals("Lisinopril 10mg", text(first, R.id.tvText1));
        // With a netAmount of 0 the amount field is hidden, and the first row shows no heading.
        assertEquals(View.GONE, first.findViewById(R.id.tvText4).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.loItemHeading).getVisibility());
        assertEquals("Metformin 500mg", text(second, R.id.tvText1));
        // The heading joins the issue date 03/01/2026, rendered as "MAR 01", with a name that does
        // not come from this JSON.
        assertEquals("MAR 01 - ANN LEE", text(second, R.id.tvText0));
        assertEquals("Twice a day", text(second, R.id.tvText3));
        assertTrue(text(second, R.id.tvText4).contains("12.5"));

        // Position 1 and id 1 select the second row, Metformin.
        list.performItemClick(second, 1, 1);
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPItemDetailsActivity_.class.getName(), next.getComponent().getClassName());
        // The extra keys must match the details screen's spelling exactly, including
        // "validityEnddate" and "refillAllowed".
        assertEquals(41L, next.getLongExtra("id", 0));
        assertEquals("Metformin 500mg", next.getStringExtra("name"));
        assertEquals("09/01/2026", next.getStringExtra("validityEnddate"));
        assertEquals("Metformin", next.getStringExtra("molecule"));
        // The integer 60 from the JSON is carried as a double extra.
        assertEquals(60.0, next.getDoubleExtra("quantity", 0), 0);
        assertEquals(12.5, next.getDoubleExtra("netAmount", 0), 0);
        assertEquals(2, next.getIntExtra("refillAllowed", 0));

        // the row menu opens the same details; its second entry is disabled
        second.findViewById(R.id.imgBtnPopupMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(menu.getMenu().getItem(1).isEnabled());
        // The menu listener is invoked directly through the shadow, choosing the rxReport item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.rxReport));
        Activity details = TestSupport.open(TestSupport.waitForStarted());
        // The details screen formats start 03/01/2026 and end 09/01/2026 as one range with years.
        assertTrue(TestSupport.shows(details, "MAR 01, 2026 - SEP 01, 2026"));
    }

    @Test
    public void noPrescriptionsShowsNoData() {
        // An empty JSON array is the empty-result case.
        Activity a = rx("[]");
        assertTrue(TestSupport.waitForText(a, "No data available."));
        // With no data, the picture wrapper is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.rloPictureWrapper).getVisibility());
    }
}
