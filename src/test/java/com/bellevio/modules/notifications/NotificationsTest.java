/*
 * Robolectric tests for the notifications screen. The screen fetches member 7's events with a
 * location, lists them, routes taps and call-to-action buttons to module screens, and records each
 * call-to-action answer as a GET to the stub. The notification helper builds each item's JSON with
 * one shared message id, so every recorded answer carries id=3.
 */
package com.bellevio.modules.notifications;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.last;
import static com.bellevio.TestSupport.row;
import static com.bellevio.TestSupport.see;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A tall screen, so the list lays out every row of a test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class NotificationsTest {

    static final String EVENTS = "/resources/memberEvents/7";

    static String notification(String id, String event, String subject, String cta, String module, String moduleId) {
        // Values are spliced in unescaped, so arguments must not contain quotes. The HTML body is
        // expected to show as plain text, and a ctaText of the literal string "null" hides the
        // call-to-action row.
        return "{\"id\":\"" + id + "\",\"messageId\":3,\"event\":\"" + event + "\",\"subject\":\"" + subject + "\","
                + "\"body\":\"<b>Clinics</b> near you\",\"ctaText\":\"" + cta + "\",\"notInterestedCtaText\":\"Not now\","
                + "\"ctaModule\":\"" + module + "\",\"ctaModuleIdentifier\":\"" + moduleId + "\"}";
    }

    /** Logs in, keeps these notifications and opens the screen from the drawer. */
    static Activity notifications(String json) {
        Activity home = TestSupport.home();
        // The events are stored before the screen opens, so its first fetch returns them.
        StubBackend.put(EVENTS, json);
        return TestSupport.drawer(home, "notifications");
    }

    @Test
    public void notificationsShowAndATapOpensTheEventsScreen() {
        Activity screen = notifications("[" + notification("n1", "appointment", "Time for your check-up", "Book now", "", "") + ","
                + notification("n2", "CLAIM", "A claim was paid", "null", "", "") + "]");
        see(screen, "Time for your check-up");
        see(screen, "A claim was paid");
        assertTrue(TestSupport.shows(screen, "Clinics near you"));
        assertTrue(TestSupport.shows(screen, "Book now"));
        StubBackend.Request get = last("GET", EVENTS);
        // no device fix and no stored member location: the screen's own default point
        assertEquals(EVENTS + "?messageChannel=Mobile+Notification&latitude=28.47677280000000&longitude=77.00695420000000", get.path);
        assertEquals(StubBackend.tokenFor("ann@example.com"), get.header("auth-token"));
        assertEquals(View.GONE, screen.findViewById(R.id.rlNoDataMsg).getVisibility());

        ListView list = (ListView) screen.findViewById(R.id.lv_notificationItems);
        // An appointment event opens appointments with the whole notification as JSON. The CLAIM
        // event opens the health account.
        list.performItemClick(row(list, 0), 0, 0);
        Intent next = TestSupport.waitForStarted();
        assertTrue(next.getComponent().getClassName().endsWith("WPAppointmentsActivity_"));
        assertTrue(next.getStringExtra("notificationJsonStr").contains("\"id\":\"n1\""));
        list.performItemClick(row(list, 1), 1, 1);
        assertTrue(TestSupport.waitForStarted().getComponent().getClassName().endsWith("WPHealthAccountActivity_"));

        // tabs: My Day and Care Team open their screens, More opens the drawer and goes back to Notifications
        TabHost tabs = (TabHost) screen.findViewById(android.R.id.tabhost);
        // Tab 1 opens My Day for patient 7. Resetting to tab 0 between clicks makes each later
        // click a real tab change.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        Intent myDay = TestSupport.waitForStarted();
        assertTrue(myDay.getComponent().getClassName().endsWith("WPTaskActivity_"));
        assertEquals(7L, myDay.getLongExtra("patientId", 0));
        tabs.setCurrentTab(0);
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        assertTrue(TestSupport.waitForStarted().getComponent().getClassName().endsWith("WPCareTeamActivity_"));
        tabs.setCurrentTab(0);
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        // The More tab starts no screen and leaves the current tab at 0.
        assertEquals(0, tabs.getCurrentTab());
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void anEmptyListShowsNoDataAndADeviceFixIsUsed() {
        // With a device fix, the request carries it instead of the default: 40.5 and -73.25 become
        // 40.50000000000000 and -73.25000000000000.
        TestSupport.deviceAt(40.5, -73.25);
        Activity screen = notifications("[]");
        see(screen, "No data available.");
        assertEquals(EVENTS + "?messageChannel=Mobile+Notification&latitude=40.50000000000000&longitude=-73.25000000000000",
                last("GET", EVENTS).path);
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv_notificationItems)).getCount());
    }

    @Test
    public void callToActionRecordsTheAnswerAndOpensItsModule() {
        Activity screen = notifications("[" + notification("n1", "RULE_BASED_EVENT", "Flu season", "Book now", "My Reminders", "12") + ","
                + notification("n2", "order", "Your order", "Track it", "Somewhere else", "") + ","
                + notification("n3", "SEARCH", "Still looking?", "null", "", "") + "]");
        see(screen, "Flu season");
        see(screen, "Still looking?");
        ListView list = (ListView) screen.findViewById(R.id.lv_notificationItems);

        // yes: recorded with approval=true, then the reminder it names
        TestSupport.tap(row(list, 0).findViewById(R.id.tvCTA));
        // Accepting a "My Reminders" call to action must open reminders with ctaModuleIdentifier
        // "12" as the measure id, plus the notification JSON.
        Intent next = TestSupport.waitForStarted();
        assertTrue(next.getComponent().getClassName().endsWith("WPRemindersActivity_"));
        assertEquals("12", next.getStringExtra("measureId"));
        assertTrue(next.getStringExtra("notificationJsonStr").contains("\"id\":\"n1\""));
        assertTrue(TestSupport.idleUntil(() -> last("GET", "/cur?") != null));
        // The answer is recorded with the member id, the notification id, the message id 3 and
        // approval=true.
        assertEquals("/cur?memberId=7&notificationId=n1&id=3&approval=true", last("GET", "/cur?").path);

        // not now: recorded with approval=false, no screen opens
        TestSupport.tap(row(list, 0).findViewById(R.id.tvNonCTA));
        assertTrue(TestSupport.idleUntil(() -> last("GET", "/cur?memberId=7&notificationId=n1&id=3&approval=false") != null));
        assertNull(TestSupport.nextStarted());

        // an unknown module falls back to the event topic
        row(list, 1).findViewById(R.id.tvCTA).performClick();
        // The fallback sends the "order" event to the orders screen.
        assertTrue(TestSupport.waitForStarted().getComponent().getClassName().endsWith("WPOrdersActivity_"));

        // the text "null" hides the call-to-action row; the arrow toggles the body
        View third = row(list, 2);
        // With ctaText "null", the call-to-action row is gone.
        assertEquals(View.GONE, third.findViewById(R.id.loCTA).getVisibility());
        // its "not interested" link stays
        TestSupport.tap(third.findViewById(R.id.tvNonCTA));
        // The decline is still recorded, with approval=false, for the third notification.
        assertTrue(TestSupport.idleUntil(() -> last("GET", "/cur?memberId=7&notificationId=n3&id=3&approval=false") != null));
        // The body starts visible: the first tap on the arrow hides it and the second shows it
        // again.
        third.findViewById(R.id.imgvShowBody).performClick();
        assertEquals(View.GONE, third.findViewById(R.id.tvBody).getVisibility());
        third.findViewById(R.id.imgvShowBody).performClick();
        assertEquals(View.VISIBLE, third.findViewById(R.id.tvBody).getVisibility());
    }
}
