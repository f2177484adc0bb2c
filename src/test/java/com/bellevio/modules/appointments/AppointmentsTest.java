/*
 * Drives the appointment screens end to end under Robolectric. Each test starts from the home
 * activity and registers JSON responses on StubBackend for the paths the screens call. It then
 * opens a screen through the drawer, the care team's book icon or a direct Intent, and checks
 * shown text, started Intents, toasts and the recorded requests. appt builds the appointment JSON
 * that the list and detail responses reuse, and requestScreen walks to the request screen with the
 * specialist, service, cost and availability answers in place. Checks read the newest request,
 * Intent or toast, so each one must follow the tap that caused it.
 */
package com.bellevio.modules.appointments;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.menuTitles;
import static com.bellevio.TestSupport.nextAnyStarted;
import static com.bellevio.TestSupport.pick;
import static com.bellevio.TestSupport.mapOf;
import static com.bellevio.TestSupport.texts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.bellevio.R;
import com.bellevio.WPConfig;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.bellevio.TestSupport;
import com.bellevio.stub.StubBackend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {

    /** An appointment; start "MM/dd/yyyy hh:mm a" in the member's zone (2031: upcoming, 2024: past). */
    static String appt(long id, String status, String start, String specialist, String service) {
        // The start string is used for both startTime and endTime. The fixed ids (specialist 5,
        // service 8, patient 7, vendor 2) are the values the cancel PUT body and the Request Again
        // extras are checked against. Status goes in as given, usually lower case. The screens
        // show it capitalised ("booked" shows as Booked), and a booked appointment whose start has
        // passed shows as Expired.
        return "{\"id\":" + id + ",\"status\":\"" + status + "\",\"startTime\":\"" + start + "\",\"endTime\":\"" + start
                + "\",\"specialistName\":\"" + specialist + "\",\"serviceName\":\"" + service + "\",\"specialistId\":5,\"serviceId\":8,"
                + "\"patientId\":7,\"vendorId\":2,\"customerName\":\"Ann Lee\",\"customerPhone\":\"5550100\",\"bookedAmount\":120.0,"
                + "\"where\":\"1 Main St, Springfield\",\"specialistMobilePhone\":\"5550199\"}";
    }

    /** Shown texts of each row the list's adapter builds. */
    static List<List<String>> rows(ListView lv) {
        List<List<String>> out = new ArrayList<>();
        // getView gets no convertView, so every row is freshly inflated and its texts collected
        // through TestSupport.texts. The result follows the adapter's order and does not depend on
        // what the ListView has laid out.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(texts(lv.getAdapter().getView(i, null, lv)));
        return out;
    }

    @Test
    public void seeMyAppointments() {
        Activity home = TestSupport.home();
        // Two future appointments and one past one. The upcoming tab should list the two future
        // ones in start order, so the requested one, two days earlier, comes before the booked
        // one. The past tab should hold the third.
        StubBackend.put("/resources/appointment/myappointments", "[" + appt(11, "booked", "06/19/2031 10:00 AM", "Dr Kim", "MRI Scan") + ","
                + appt(12, "requested", "06/17/2031 09:30 AM", "Dr Ray", "Check-up") + "," + appt(13, "booked", "03/05/2024 11:00 AM", "Dr Old", "X-Ray") + "]");
        Activity list = TestSupport.drawer(home, "myappointments");
        // Waiting for a row's text lets the asynchronous load finish before the adapter is read.
        assertTrue(TestSupport.waitForText(list, "Dr Ray"));
        ListView lv = (ListView) list.findViewById(R.id.lvAppointments);
        assertEquals(2, lv.getAdapter().getCount());
        // Rows show the capitalised status and the start time in 12-hour form with AM/PM.
        assertTrue(rows(lv).get(0).containsAll(Arrays.asList("Dr Ray", "Check-up", "Requested", "09:30 AM")));
        assertTrue(rows(lv).get(1).containsAll(Arrays.asList("Dr Kim", "MRI Scan", "Booked")));

        ((TabHost) list.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Switching tabs refilters the same ListView's adapter, so lv still points at the list now
        // shown.
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(rows(lv).get(0).containsAll(Arrays.asList("Dr Old", "X-Ray", "Expired")));

        // Opening a past appointment starts the post-confirmation screen, with the whole
        // appointment passed as JSON and the list named as origin.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPAppointmentPostConfirmationActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("Appointments", next.getStringExtra("originActivity"));
        assertTrue(next.getStringExtra("appointmentJSON").contains("X-Ray"));
        // The newest recorded request is still the list load, so opening the details fetches
        // nothing more.
        assertEquals("/resources/appointment/myappointments", StubBackend.requests().get(StubBackend.requests().size() - 1).path);
    }

    /** Stands in for the platform geocoder (none under Robolectric): addresses the test names, at the coordinates it gives. */
    @Implements(Geocoder.class)
    public static class KnownPlaces {
        /**
         * The map is static, so it is shared by every use of this shadow. A name that is absent
         * geocodes to an empty list.
         */
        static final Map<String, double[]> PLACES = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> out = new ArrayList<>();
            double[] p = PLACES.get(name);
            // At most one Address is returned, whatever max allows above 1. A max of 0 or an
            // unknown name gives an empty list.
            if (p != null && max > 0) {
                Address a = new Address(Locale.US);
                a.setLatitude(p[0]);
                a.setLongitude(p[1]);
                out.add(a);
            }
            return out;
        }
    }


    @Test
    @Config(shadows = KnownPlaces.class)
    public void viewAndCancelAnAppointment() {
        // Coordinates are registered for the appointment's where text, so the detail screen's
        // geocoding can place the map marker there.
        KnownPlaces.PLACES.put("1 Main St, Springfield", new double[] {39.78, -89.65});
        Activity home = TestSupport.home();
        StubBackend.put("/resources/appointment/myappointments", "[" + appt(11, "booked", "06/19/2031 10:00 AM", "Dr Kim", "MRI Scan") + "]");
        Activity list = TestSupport.drawer(home, "myappointments");
        assertTrue(TestSupport.waitForText(list, "Dr Kim"));
        ListView lv = (ListView) list.findViewById(R.id.lvAppointments);
        // performItemClick with a null view still calls the list's item-click listener for
        // position 0.
        lv.performItemClick(null, 0, 0);
        FragmentActivity detail = (FragmentActivity) TestSupport.open(TestSupport.waitForStarted());

        // The expected price is the USD string resource followed by bookedAmount 120.0, as Java
        // prints that double.
        String price = detail.getString(R.string.USD) + "120.0";
        for (String text : new String[] {"MRI Scan", "Dr Kim", "Booked", price, "Out-Patient", "1 Main St, Springfield", "Jun 19, 2031", "10:00 AM", "Ann Lee", "5550100"})
            assertTrue(text, TestSupport.shows(detail, text));

        GoogleMap map = mapOf(detail);
        Marker pin = map.getMarkers().get(0);
        assertEquals("1 Main St, Springfield", pin.getTitle());
        assertEquals(39.78, pin.getPosition().latitude, 1e-9);
        map.getOnMarkerClickListener().onMarkerClick(pin);
        // Tapping the marker starts navigation with the where text form-encoded: spaces become +
        // and the comma becomes %2C.
        assertEquals("google.navigation:q=1+Main+St%2C+Springfield", nextAnyStarted().getData().toString());

        detail.findViewById(R.id.imgvContextMenu).performClick();
        // menuTitles joins the titles with a trailing bar. A booked future appointment offers
        // Cancel rather than Request Again.
        assertEquals("Back To Home|Appointments|Cancel|Call|", menuTitles());
        pick("Call");
        assertEquals("tel:5550199", nextAnyStarted().getData().toString());
        // Cancel sends a PUT for appointment 11, returns to the appointments list and shows a
        // success toast.
        pick("Cancel");
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPAppointmentsActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("Your appointment has been cancelled successfully", ShadowToast.getTextOfLatestToast());
        StubBackend.Request put = StubBackend.requests().get(StubBackend.requests().size() - 1);
        assertEquals("PUT /resources/appointment/11", put.toString());
        // The PUT body carries the ids read from the appointment JSON plus status canceled, as
        // form-encoded pairs.
        for (String field : new String[] {"appointmentId=11", "patientId=7", "specialistId=5", "vendorId=2", "status=canceled"})
            assertTrue(field, put.body.contains(field));
    }

    /**
     * Specialist 5 of vendor 2, with one location. Its street and city join into the address line
     * the request screen shows. The mobile phone is what the no-slots alert asks the member to
     * call.
     */
    static final String DR_KIM = "{\"id\":5,\"name\":\"Dr Kim\",\"isVendor\":true,\"vendorId\":2,\"vendorName\":\"Heart Clinic\","
            + "\"mobilePhone\":\"5550199\",\"specialization\":[2],\"specialistLocations\":[{\"id\":31,\"streetAddress1\":\"1 Main St\","
            + "\"city\":\"Springfield\",\"geoPt\":{\"latitude\":39.78,\"longitude\":-89.65}}]}";
    /**
     * Service 8 of the same vendor. Code 93000 is sent to the cost lookup, and the 30-minute
     * duration sets the booked end time.
     */
    static final String ECG = "{\"id\":8,\"wpName\":\"ECG\",\"wpCode\":\"93000\",\"wpVendorId\":2,\"wpDuration\":30,\"vendorName\":\"Heart Clinic\"}";

    /** The request screen for Dr Kim as the care team's book icon opens it (team, specialist, reasons, service, price and slots served). */
    static Activity requestScreen(String freeBusy) {
        return requestScreen(freeBusy, null);
    }

    /** As above; firstWeek, when given, answers the first availability request (no start time) alone. */
    static Activity requestScreen(String freeBusy, String firstWeek) {
        Activity home = TestSupport.home();
        StubBackend.put("/resources/myPatients/myDoctors", "[" + DR_KIM + "]");
        StubBackend.put("/resources/user/specialists/5", DR_KIM);
        StubBackend.put("/resources/reasons", "[{\"id\":4,\"name\":\"Chest pain\"}]");
        StubBackend.put("/resources/search/specialistServiceRatings/services", "[" + ECG + "]");
        // The cost lookup answer splits 80.0 into an Insured share of 25.5 and a Sponsor share of
        // 54.5. The screen shows the Insured share as $25.5, and the final wait uses that as the
        // sign that loading has finished.
        StubBackend.put("/resources/serviceCoverages/fetchMAA", "{\"id\":61,\"totalProviderAmount\":80.0,\"patientAmountBreakupStructure\":{\"Insured\":25.5,\"Sponsor\":54.5}}");
        StubBackend.put("/resources/calendar/freebusy", freeBusy);
        // firstWeek is registered under the full query of the first availability call, which has
        // an empty startDateTime, while freeBusy sits on the bare path. The week test depends on
        // the first call getting firstWeek and the show-more call getting freeBusy.
        if (firstWeek != null) StubBackend.put("/resources/calendar/freebusy?startDateTime=&serviceId=8&vendorUserId=5", firstWeek);
        Activity team = TestSupport.drawer(home, "careteam");
        ListView lv = (ListView) team.findViewById(R.id.careTeamListView);
        // Waits until the care team list holds exactly the one specialist before building its row.
        assertTrue(TestSupport.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
        // The row is built straight from the adapter and its book icon clicked, so no layout pass
        // is needed.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.imgvBookAppointent).performClick();
        Intent request = TestSupport.waitForStarted();
        // The book icon passes the specialist id as a long extra and names CareTeam as origin.
        assertEquals(5L, request.getLongExtra("specialistId", 0));
        assertEquals("CareTeam", request.getStringExtra("originActivity"));
        Activity screen = TestSupport.open(request);
        assertTrue(TestSupport.waitForText(screen, "$25.5"));
        return screen;
    }

    @Test
    public void bookAnAppointmentFromTheCareTeam() {
        // Two free periods on one day, in MM-dd-yyyy HH:mm:ss 24-hour form. The screen lists them
        // as 12-hour slots, so 14:00 shows as 02:00 PM, under a weekday-and-date heading.
        Activity screen = requestScreen("{\"numberOfAvailbilities\":2,\"freeTimePeriods\":[{\"startTime\":\"06-16-2031 10:30:00\"},{\"startTime\":\"06-16-2031 14:00:00\"}]}");
        assertTrue(TestSupport.waitForText(screen, "02:00 PM"));
        assertTrue(TestSupport.shows(screen, "ECG") && TestSupport.shows(screen, "1 Main St, Springfield") && TestSupport.shows(screen, "Monday, Jun 16"));
        // The first availability request has an empty startDateTime and carries the service id and
        // the specialist's user id.
        assertTrue(StubBackend.requests().toString().contains("GET /resources/calendar/freebusy?startDateTime=&serviceId=8&vendorUserId=5"));
        StubBackend.Request maa = StubBackend.requests().stream().filter(r -> r.path.endsWith("fetchMAA")).findFirst().get();
        // The cost lookup is posted as form pairs with member 7, the service code from ECG and the
        // COMPUTE operation.
        assertTrue(maa.body.contains("memberId=7") && maa.body.contains("serviceCode=93000") && maa.body.contains("operation=COMPUTE"));

        TextView slot = null;
        // Scans the touchable views for a tvSlot whose text is 02:00 PM. If none matches, slot
        // stays null and the tap below throws.
        for (View v : screen.findViewById(R.id.lvAvailability).getTouchables())
            if (v.findViewById(R.id.tvSlot) != null && "02:00 PM".contentEquals(((TextView) v.findViewById(R.id.tvSlot)).getText())) slot = (TextView) v.findViewById(R.id.tvSlot);
        assertFalse(screen.findViewById(R.id.datePicker).isShown()); // a slot screen shows slots, not the pickers
        // Tapping the slot's row starts confirmation with isBooking true, because a listed slot
        // can be booked directly.
        TestSupport.tap((View) slot.getParent());
        Intent confirmIntent = TestSupport.waitForStarted();
        assertTrue(confirmIntent.getBooleanExtra("isBooking", false));
        Activity confirm = TestSupport.open(confirmIntent);
        // The summary line joins the formatted date, " at ", the slot time, " - " and the customer
        // name.
        for (String text : new String[] {"Book Appointment", "Dr Kim", "Cardiology", "ECG", "30 mins", "$25.5", "Jun 16, 2031 at 02:00 PM - Ann Lee"})
            assertTrue(text, TestSupport.shows(confirm, text));

        // The event POST's answer must carry the created appointment under "appointment".
        StubBackend.put("/resources/calendar/event", "{\"appointment\":" + appt(21, "booked", "06/16/2031 02:00 PM", "Dr Kim", "ECG") + "}");
        ((EditText) confirm.findViewById(R.id.mobileEditText)).setText("5550123");
        // The clock moves six seconds forward before each tap on the book button, which spaces the
        // test's taps apart in app time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        confirm.findViewById(R.id.bookButton).performClick();
        Intent done = TestSupport.waitForStarted();
        assertEquals(WPAppointmentPostConfirmationActivity_.class.getName(), done.getComponent().getClassName());
        assertEquals("Appointment booked successfully.", ShadowToast.getTextOfLatestToast());
        StubBackend.Request post = StubBackend.requests().get(StubBackend.requests().size() - 1);
        assertEquals("POST /resources/calendar/event", post.toString());
        // The end time is the start plus the 30-minute service duration, so 02:00 PM becomes 02:30
        // PM. The values are form-encoded: / as %2F, : as %3A and spaces as +.
        for (String field : new String[] {"serviceId=8", "vendorUserId=5", "eventStartTime=06%2F16%2F2031+02%3A00+PM", "eventEndTime=06%2F16%2F2031+02%3A30+PM",
                "customerPhone=5550123", "customerName=Ann+Lee", "patientId=7", "status=booked", "serviceName=ECG"})
            assertTrue(field, post.body.contains(field));
    }

    @Test
    public void listSortsByTimeAndStatusAndShowsEmptyOrCarePlanLists() {
        Activity home = TestSupport.home();
        StubBackend.put("/resources/appointment/myappointments", "[]");
        Activity empty = TestSupport.drawer(home, "myappointments");
        // With an empty response, both tabs show tvNoTaskMsg in place of rows.
        assertTrue(TestSupport.idleUntil(() -> empty.findViewById(R.id.tvNoTaskMsg).isShown()));
        ((TabHost) empty.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        assertTrue(empty.findViewById(R.id.tvNoTaskMsg).isShown());

        // A care plan list: a future canceled appointment, a past billed one and a past booked
        // one.
        StubBackend.put("/resources/appointment/carePlan?carePlanId=44", "[" + appt(31, "canceled", "06/18/2031 10:00 AM", "Dr Kim", "MRI Scan") + ","
                + appt(32, "billed", "03/01/2024 10:00 AM", "Dr Old", "X-Ray") + "," + appt(33, "booked", "03/05/2024 10:00 AM", "Dr Ray", "Check-up") + "]");
        // Opening the screen with carePlanId makes it load the carePlan path instead of
        // myappointments.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WPAppointmentsActivity_.class)
                .putExtra("carePlanId", 44L).putExtra("originActivity", "Careplans");
        Activity plan = TestSupport.open(intent);
        // The upcoming tab is empty, so the canceled future appointment is not listed there.
        assertTrue(TestSupport.idleUntil(() -> plan.findViewById(R.id.tvNoTaskMsg).isShown()));
        ((TabHost) plan.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ListView lv = (ListView) plan.findViewById(R.id.lvAppointments);
        assertEquals(3, lv.getAdapter().getCount());
        List<List<String>> rows = rows(lv);
        // Past tab order: the canceled one, then the expired one with the later start, then the
        // billed one with the earlier start. Only booked turns into Expired; canceled and billed
        // keep their status.
        assertTrue(rows.get(0).containsAll(Arrays.asList("Dr Kim", "Canceled")));
        assertTrue(rows.get(1).containsAll(Arrays.asList("Dr Ray", "Expired")));
        assertTrue(rows.get(2).containsAll(Arrays.asList("Dr Old", "Billed")));
    }

    @Test
    public void statusDecidesTheActionsOfARowAndOfTheDetails() {
        Activity home = TestSupport.home();
        // A future requested appointment and a past booked one, one per tab.
        StubBackend.put("/resources/appointment/myappointments", "[" + appt(41, "requested", "06/18/2031 10:00 AM", "Dr Kim", "MRI Scan") + ","
                + appt(42, "booked", "03/04/2024 10:00 AM", "Dr Old", "X-Ray") + "]");
        Activity list = TestSupport.drawer(home, "myappointments");
        assertTrue(TestSupport.waitForText(list, "Dr Kim"));
        ListView lv = (ListView) list.findViewById(R.id.lvAppointments);
        View row = lv.getAdapter().getView(0, null, lv);
        row.findViewById(R.id.imgBtnPopupMenu).performClick();
        // A future requested row offers Cancel, Call and Details. Cancel sends a PUT for its id
        // and reopens the list.
        assertEquals("Cancel|Call|Details|", menuTitles());
        pick("Cancel");
        assertEquals(WPAppointmentsActivity_.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());
        StubBackend.Request put = StubBackend.requests().get(StubBackend.requests().size() - 1);
        assertEquals("PUT /resources/appointment/41", put.toString());
        assertTrue(put.body.contains("status=canceled"));

        ((TabHost) list.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        row = lv.getAdapter().getView(0, null, lv);
        row.findViewById(R.id.imgBtnPopupMenu).performClick();
        // A past row offers Request Again in place of Cancel.
        assertEquals("Request Again|Call|Details|", menuTitles());
        pick("Details");
        Intent details = TestSupport.waitForStarted();
        // The JSON handed to the details screen already carries the derived status expired, not
        // the booked status received.
        assertTrue(details.getStringExtra("appointmentJSON").contains("\"status\":\"expired\""));

        // Opened with status booked, a past start and an empty where. The detail screen must
        // derive Expired itself and hide the location and map sections.
        Intent booked = new Intent(RuntimeEnvironment.getApplication(), WPAppointmentPostConfirmationActivity_.class)
                .putExtra("appointmentJSON", appt(42, "booked", "03/04/2024 10:00 AM", "Dr Old", "X-Ray").replace("1 Main St, Springfield", ""));
        Activity detail = TestSupport.open(booked);
        assertTrue(TestSupport.shows(detail, "Expired"));
        assertFalse(detail.findViewById(R.id.loLocationWrapper).isShown());
        assertFalse(detail.findViewById(R.id.loMapSection).isShown());
        detail.findViewById(R.id.imgvContextMenu).performClick();
        assertEquals("Back To Home|Appointments|Request Again|Call|", menuTitles());
        pick("Request Again");
        // Request Again opens the request screen for the same specialist 5 and service 8, with
        // MyAppointments as origin.
        Intent again = TestSupport.waitForStarted();
        assertEquals(WPRequestAppointmentActivity_.class.getName(), again.getComponent().getClassName());
        assertEquals(5L, again.getLongExtra("specialistId", 0));
        assertEquals(8L, again.getLongExtra("serviceId", 0));
        assertEquals("MyAppointments", again.getStringExtra("originActivity"));
        detail.findViewById(R.id.btnBookCareTeam).performClick();
        Intent team = TestSupport.waitForStarted();
        // The care team button opens the team with family members hidden.
        assertTrue(team.getBooleanExtra("hideFamily", false));

        // A status received in upper case still shows as Billed.
        Activity billed = TestSupport.open(new Intent(booked).putExtra("appointmentJSON", appt(43, "BILLED", "03/04/2024 10:00 AM", "Dr Old", "X-Ray")));
        assertTrue(TestSupport.shows(billed, "Billed"));

        // without a start time the status stays as received
        Activity noTime = TestSupport.open(new Intent(booked).putExtra("appointmentJSON", appt(44, "booked", "", "Dr Old", "X-Ray").replace("\"startTime\":\"\",", "")));
        assertTrue(TestSupport.shows(noTime, "Booked"));
    }

    @Test
    public void withoutOnlineSlotsTheMemberSendsARequestAndFixesMistakes() {
        // No availability at all: the screen falls back to date and time pickers with a book
        // button. An alert says online scheduling is off and gives the specialist's mobile number.
        Activity screen = requestScreen("{\"numberOfAvailbilities\":0}");
        assertTrue(TestSupport.idleUntil(() -> screen.findViewById(R.id.bookButton).isShown()));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Appointment Request", ((TextView) alert.findViewById(R.id.tvHeading)).getText().toString());
        assertEquals("At this time, Dr Kim is not accepting online scheduling for this type of appointment.",
                ((TextView) alert.findViewById(R.id.tvBriefMessage)).getText().toString());
        assertTrue(((TextView) alert.findViewById(R.id.tvDetailedMessage)).getText().toString().startsWith("Please call 5550199"));
        alert.findViewById(R.id.dialogButtonOK).performClick();

        DatePicker date = (DatePicker) screen.findViewById(R.id.datePicker);
        // Month index 5 is the sixth month, because DatePicker months start at 0.
        date.updateDate(2031, 5, 17);
        ((TimePicker) screen.findViewById(R.id.timePicker)).setCurrentHour(9);
        ((TimePicker) screen.findViewById(R.id.timePicker)).setCurrentMinute(15);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        screen.findViewById(R.id.bookButton).performClick();
        Intent confirmIntent = TestSupport.waitForStarted();
        assertFalse(confirmIntent.getBooleanExtra("isBooking", true));
        // A typed time makes a request, not a booking (isBooking false). The start is formatted
        // with no leading zero on the month but with a two-digit hour.
        assertEquals("6/17/2031 09:15 AM", confirmIntent.getStringExtra("eventStartTime"));
        Activity confirm = TestSupport.open(confirmIntent);
        assertFalse(TestSupport.shows(confirm, "Book Appointment"));
        assertTrue(TestSupport.shows(confirm, "Jun 17, 2031 at 09:15 AM - Ann Lee"));

        // A tap with the mobile field empty sets an error on it and sends nothing, so the request
        // count stays at before.
        int before = StubBackend.requests().size();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        confirm.findViewById(R.id.bookButton).performClick();
        assertEquals("Please enter the mobile ", String.valueOf(((EditText) confirm.findViewById(R.id.mobileEditText)).getError()));
        assertEquals(before, StubBackend.requests().size());

        // An answer with errors produces a toast that prefixes the first error message with
        // "Request failed due to ", and the screen stays open. The body was sent with status
        // requested.
        StubBackend.put("/resources/calendar/event", "{\"errors\":[{\"message\":\"the slot is taken\"}]}");
        ((EditText) confirm.findViewById(R.id.mobileEditText)).setText("5550123");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        confirm.findViewById(R.id.bookButton).performClick();
        assertTrue(TestSupport.idleUntil(() -> "Request failed due to the slot is taken".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(confirm.findViewById(R.id.bookButton).isShown());
        assertTrue(StubBackend.requests().get(StubBackend.requests().size() - 1).body.contains("status=requested"));

        // The same tap with a normal answer opens post-confirmation with the request-sent toast.
        StubBackend.put("/resources/calendar/event", "{\"appointment\":" + appt(22, "requested", "06/17/2031 09:15 AM", "Dr Kim", "ECG") + "}");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        confirm.findViewById(R.id.bookButton).performClick();
        assertEquals(WPAppointmentPostConfirmationActivity_.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());
        assertEquals("Your request has been sent successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWeekWithoutSlotsSaysSoAndShowMoreAsksForTheNextWeek() throws Exception {
        // The first call (no start time) returns no periods, and the later show-more call gets a
        // single slot.
        Activity screen = requestScreen("{\"numberOfAvailbilities\":3,\"freeTimePeriods\":[{\"startTime\":\"06-23-2031 08:00:00\"}]}",
                "{\"numberOfAvailbilities\":3,\"freeTimePeriods\":[]}");
        // An empty week shows tvNoSlotMessage and an alert saying nothing is bookable online in
        // the range.
        assertTrue(TestSupport.idleUntil(() -> screen.findViewById(R.id.tvNoSlotMessage).isShown()));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Online Appointment", ((TextView) alert.findViewById(R.id.tvHeading)).getText().toString());
        assertEquals("There are no appointments available within this date range to book online.",
                ((TextView) alert.findViewById(R.id.tvBriefMessage)).getText().toString());
        alert.findViewById(R.id.dialogButtonOK).performClick();

        screen.findViewById(R.id.btnShowMoreSlots).performClick();
        assertTrue(TestSupport.waitForText(screen, "08:00 AM"));
        String path = StubBackend.requests().get(StubBackend.requests().size() - 1).path;
        // The regex pulls the startDateTime value out of the newest request path, and URLDecoder
        // turns it back into "MM/dd/yyyy hh:mm a".
        String start = java.net.URLDecoder.decode(path.replaceAll(".*startDateTime=([^&]*)&.*", "$1"), "UTF-8");
        java.text.SimpleDateFormat parser = new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm a");
        // The value is parsed in WPConfig.MEMBER_TIMEZONE, the zone the appointment times are
        // given in.
        parser.setTimeZone(WPConfig.MEMBER_TIMEZONE);
        Date sunday = parser.parse(start);
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(sunday);
        // The show-more start must be a Sunday that lies after now and at most 7 × 86,400,000 ms
        // ahead, which makes it the start of the following week.
        assertEquals(java.util.Calendar.SUNDAY, c.get(java.util.Calendar.DAY_OF_WEEK));
        long ahead = sunday.getTime() - System.currentTimeMillis();
        assertTrue(start, ahead > 0 && ahead <= 7 * 86400000L);
    }

    @Test
    public void aSpecialistWithoutServicesSaysSo() {
        TestSupport.home();
        StubBackend.put("/resources/user/specialists/5", DR_KIM);
        // No reasons, no services for the specialist, and an empty default-service search.
        StubBackend.put("/resources/reasons", "[]");
        StubBackend.put("/resources/search/specialistServiceRatings/services", "[]");
        StubBackend.put("/resources/search/services", "[]");
        Activity screen = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), WPRequestAppointmentActivity_.class).putExtra("specialistId", 5L));
        assertTrue(TestSupport.idleUntil(() -> "No service found for the specialist.".equals(ShadowToast.getTextOfLatestToast())));
        // When the specialist has no services, the screen falls back to the default-service search
        // for vendor user 5. When that is empty too, it shows a toast and keeps the book button
        // hidden.
        assertTrue(StubBackend.requests().toString().contains("GET /resources/search/services?&defaultService=true&vendorUserId=5"));
        assertFalse(screen.findViewById(R.id.bookButton).isShown());
    }
}
