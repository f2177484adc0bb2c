/*
 * Covers the activity timeline screen, which loads family events page by page from a paginated
 * query. Each event carries its details in an attributes string of key and value pairs, and the
 * row text, the ids used for navigation and the member shown are taken from it. timeline() stubs
 * the family member list and the first page, then opens the screen from the drawer. The tests
 * check the sentences built for each event type, the dropping of responded and blank events, the
 * date header on the first row of each day, navigation from order and encounter rows, loading the
 * next page, the member filter and the empty response.
 */
package com.bellevio.modules.activities;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.modules.caseHistory.WPCaseDetailActivity_;
import com.bellevio.modules.orders.WPOrderDetailsActivity_;
import com.bellevio.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /**
     * startIndex is appended per page; the test stubs 0 and then 20, the index the screen requests
     * after scrolling.
     */
    static final String PAGE = "/resources/bigquery/table/data/paginate?queryId=MemberEventsForFamily&memberId=7&startIndex=";
    /**
     * The filter fields supply the category and provider in the order sentence, and the orderId
     * attribute becomes the long extra "id" when the row is tapped.
     */
    static final String ORDER = "{\"eventTopic\":\"ORDER\",\"messageChannel\":\"EMAIL\",\"memberName\":\"Ann Lee\","
            + "\"filters\":\"CATEGORY#=#Lab#$@PROVIDER#=#City Lab\",\"reminderDateTime\":\"03/05/2026 02:07 PM\","
            + "\"attributes\":\"eventDescription#=#Order placed#$@orderId#=#55#$@memberName#=#Ann Lee\"}";
    /**
     * The caseId attribute makes the row fetch that case on tap, and specialistName completes the
     * encounter sentence.
     */
    static final String ENCOUNTER = "{\"eventTopic\":\"ENCOUNTER\",\"messageChannel\":\"SMS\",\"memberName\":\"Ann Lee\","
            + "\"reminderDateTime\":\"03/05/2026 09:30 AM\","
            + "\"attributes\":\"eventDescription#=#Visit#$@caseId#=#900#$@memberName#=#Ann Lee#$@specialistName#=#Dr. Roy\"}";
    /**
     * An event whose description says the member responded is left out of the list.
     */
    static final String RESPONDED = "{\"eventTopic\":\"TASK\",\"messageChannel\":\"SMS\",\"reminderDateTime\":\"03/04/2026 08:00 AM\","
            + "\"attributes\":\"eventDescription#=#Member responded to survey\"}";
    /**
     * The description is a single space, so this event counts as blank and is left out.
     */
    static final String BLANK = "{\"eventTopic\":\"CLAIM\",\"messageChannel\":\"SMS\",\"reminderDateTime\":\"03/04/2026 08:00 AM\","
            + "\"attributes\":\"eventDescription#=# \"}";

    private static Activity timeline(String page0) {
        Activity home = TestSupport.home();
        // Family members for the filter menu; member 8 is the second entry and selects the
        // per-member query.
        StubBackend.put("/resources/user/family/members?familyId=70", "[{\"id\":7,\"name\":\"Ann Lee\"},{\"id\":8,\"name\":\"Bob Lee\"}]");
        StubBackend.put(PAGE + "0", page0);
        return TestSupport.drawer(home, "myactivities");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void seeMyActivityTimeline() {
        Activity a = timeline("{\"resultData\":[" + ORDER + "," + ENCOUNTER + "," + RESPONDED + "," + BLANK + "]}");
        ListView list = (ListView) a.findViewById(R.id.eventsListView);
        // The adapter is only set once the first page has loaded, so the test waits for it.
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null));
        assertFalse(a.findViewById(R.id.pbLoadingImage).isShown());
        // responded and blank events are dropped
        assertEquals(2, list.getAdapter().getCount());
        View order = row(list, 0), encounter = row(list, 1);
        assertEquals("A new Lab order for Ann Lee has been placed with City Lab.", text(order, R.id.tvText5));
        // The row shows only the time part of reminderDateTime, and the date goes to the group
        // header.
        assertEquals("02:07 PM", text(order, R.id.tvText4));
        assertEquals("Mar 05, 2026", text(order, R.id.groupDate));
        assertEquals("Ann Lee had an encounter (visit) with Dr. Roy.", text(encounter, R.id.tvText5));
        // same day: only the first row of the day carries the date header
        assertNotEquals(View.VISIBLE, encounter.findViewById(R.id.groupDate).getVisibility());

        // an order row opens the order
        list.performItemClick(order, 0, 0);
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPOrderDetailsActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(55L, next.getLongExtra("id", 0));
        assertEquals("myactivities", next.getStringExtra("originActivity"));

        // an encounter row fetches its case and opens it
        StubBackend.put("/resources/cases/900", "{\"id\":900,\"serviceId\":12,\"serviceName\":\"Checkup\",\"openDate\":\"03/05/2026\","
                + "\"patientId\":7,\"patientName\":\"Ann Lee\",\"provider\":\"City Clinic\",\"netBill\":80.0}");
        list.performItemClick(encounter, 1, 1);
        Intent visit = TestSupport.waitForStarted();
        assertEquals(WPCaseDetailActivity_.class.getName(), visit.getComponent().getClassName());
        assertEquals(12L, visit.getLongExtra("id", 0));
        assertEquals(900L, visit.getLongExtra("caseId", 0));
        assertEquals("Checkup", visit.getStringExtra("key"));
        assertEquals("Ann Lee", visit.getStringExtra("patientName"));
        assertEquals("Dr. Roy", visit.getStringExtra("specialistName"));
        assertEquals("myactivities", visit.getStringExtra("originActivity"));
        // the case detail reads the fetched case it is handed
        assertTrue(TestSupport.waitForText(TestSupport.open(visit), "MAR 05, 2026 - ANN LEE"));
    }

    @Test
    public void filterByMemberAndLoadTheNextPage() {
        Activity a = timeline("{\"resultData\":[" + ORDER + "]}");
        ListView list = (ListView) a.findViewById(R.id.eventsListView);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));

        // scrolling near the end loads startIndex 20 and appends it
        StubBackend.put(PAGE + "20", "{\"resultData\":[" + ENCOUNTER + "]}");
        ((AbsListView.OnScrollListener) a).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2));

        // the filter lists All and each family member; picking one reloads that member's events from 0
        StubBackend.put("/resources/bigquery/table/data/paginate?queryId=MemberEventsForFamilyMember&memberId=8&startIndex=0",
                "{\"resultData\":[" + ENCOUNTER.replace("Ann Lee", "Bob Lee") + "]}");
        a.getActionBar().getCustomView().findViewById(R.id.filterView).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Three items: "All" followed by the two family members from the stubbed list.
        assertEquals(3, menu.getMenu().size());
        assertEquals("All", menu.getMenu().getItem(0).getTitle().toString());
        assertEquals("Bob Lee", menu.getMenu().getItem(2).getTitle().toString());
        // Calls the popup's item listener directly, which is how the filter choice reaches the
        // screen here.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2));
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1
                && text(row(list, 0), R.id.tvText5).equals("Bob Lee had an encounter (visit) with Dr. Roy.")));
        // After the reload the first row again carries its date header.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.groupDate).getVisibility());
        assertEquals("Mar 05, 2026", text(row(list, 0), R.id.groupDate));
    }

    @Test
    public void noResultDataShowsNoData() {
        // No resultData key at all, only a zero count.
        Activity a = timeline("{\"resultCount\":0}");
        assertTrue(TestSupport.waitForText(a, "No data available."));
    }
}
