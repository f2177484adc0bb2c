/*
 * Robolectric tests for My Account's three tabs: the profile form, the family list with its
 * add-member form, and the activity timeline. Each test stores backend documents in the stub,
 * opens My Account from the drawer's profile header and drives the fragments through their view
 * ids. The tests then check both the screen and the requests the stub recorded: paths, auth
 * headers, URL-encoded form bodies and JSON bodies. The user document is a template with a name
 * slot, so a test can serve the saved name back after a save.
 */
package com.bellevio.modules.myProfile;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.last;
import static com.bellevio.TestSupport.see;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.stub.StubBackend;

import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so the forms and lists lay out whole. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MyAccountTest {

    /**
     * The %s name slot is filled with String.format. The dob "03/05/1980" is expected to show as
     * "Mar 05, 1980". familyId 70 is the one the family query must use, and imageIds [88] must be
     * sent back on save unless a new photo replaces it.
     */
    static final String USER = "{\"id\":7,\"userId\":\"7\",\"name\":\"%s\",\"email\":\"ann@example.com\",\"mobilePhone\":\"5550101\","
            + "\"gender\":\"Female\",\"dob\":\"03/05/1980\",\"tobaccoUser\":false,\"disabled\":true,\"maritalStatus\":\"Single\","
            + "\"preferredLanguage\":\"English\",\"familyId\":\"70\",\"organizationId\":3,\"imageIds\":[88],\"locations\":[{\"streetAddress1\":"
            + "\"1 Main St\",\"city\":\"Springfield\",\"stateOrProvince\":\"IL\",\"zipCode\":\"62701\",\"country\":\"USA\"}]}";
    /**
     * Two members: the second has only a nickname and no phone or email, and is expected to show
     * as "Kit".
     */
    static final String FAMILY = "[{\"id\":8,\"name\":\"Bob Lee\",\"familyRelation\":\"Spouse\",\"mobilePhone\":\"5550102\","
            + "\"email\":\"bob@example.com\"},{\"id\":9,\"nickname\":\"Kit\",\"familyRelation\":\"Child\"}]";
    /**
     * Base path of the family list. Some tests stub it with the familyId query appended.
     */
    static final String MEMBERS = "/resources/user/family/members";

    /** Logs in, keeps these documents and opens My Account from the drawer's profile header. */
    static FragmentActivity myAccount(String... pathsAndDocs) {
        // Arguments are path and document pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last path. They are stored after home opens but
        // before My Account does, so its first fetches see them.
        Activity home = TestSupport.home();
        for (int i = 0; i < pathsAndDocs.length; i += 2) StubBackend.put(pathsAndDocs[i], pathsAndDocs[i + 1]);
        home.findViewById(R.id.drawer).performClick();
        return (FragmentActivity) TestSupport.open(TestSupport.waitForStarted());
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // Returns the first attached fragment of the given type. A missing one fails the test with
        // the type's name.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void tab(Activity a, int index) {
        ((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
        // The always-true condition only lets pending main-looper work from the tab switch run;
        // the result is ignored.
        TestSupport.idleUntil(() -> true);
    }

    static String form(StubBackend.Request r) throws Exception {
        // Save bodies are URL-encoded forms, so decoding lets assertions match readable pairs. For
        // example, "name=Ann+B.+Lee" becomes "name=Ann B. Lee".
        return URLDecoder.decode(r.body, "UTF-8");
    }

    static EditText field(View root, int id) {
        return (EditText) root.findViewById(id);
    }

    @Test
    public void profileLoadsAndSavesItsEdits() throws Exception {
        FragmentActivity account = myAccount("/resources/user", String.format(USER, "Ann Lee"), MEMBERS, FAMILY);
        // Waiting for the formatted date of birth confirms the profile document has been loaded
        // and bound.
        see(account, "Mar 05, 1980");
        View p = fragment(account, WPProfileFragment.class).getView();
        for (String s : new String[] {"Ann Lee", "ann@example.com", "5550101", "1 Main St", "Springfield", "IL", "62701", "USA", "English", "Single"}) {
            assertTrue(s, TestSupport.shows(account, s));
        }
        assertTrue(((RadioButton) p.findViewById(R.id.radioFemale)).isChecked());
        assertTrue(((RadioButton) p.findViewById(R.id.radioTobaccoNo)).isChecked());
        assertTrue(((RadioButton) p.findViewById(R.id.radioDisabledYes)).isChecked());
        // The profile fetch must carry the auth token the stub issued at login.
        assertEquals(StubBackend.tokenFor("ann@example.com"), last("GET", "/resources/user").header("auth-token"));

        // a new date of birth through the picker, then the name and city
        p.findViewById(R.id.calanderButton).performClick();
        // The calendar button swaps the details for the date picker. The picker is seeded from the
        // loaded dob, so its year is 1980.
        assertEquals(View.GONE, p.findViewById(R.id.lo_detailsWrapper).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.scrollViewWrapper).getVisibility());
        assertEquals(1980, ((DatePicker) p.findViewById(R.id.datePicker)).getYear());
        ((DatePicker) p.findViewById(R.id.datePicker)).updateDate(1981, 6, 9);
        // DatePicker months are zero-based, so month 6 is July. The form shows "Jul 09, 1981", and
        // the save body must carry "07/09/1981".
        p.findViewById(R.id.changeDobButton).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.lo_detailsWrapper).getVisibility());
        assertEquals("Jul 09, 1981", field(p, R.id.dobEditText).getText().toString());
        field(p, R.id.nameEditText).setText("Ann B. Lee");
        field(p, R.id.cityEditText).setText("Chicago");
        ((RadioButton) p.findViewById(R.id.radioTobaccoYes)).setChecked(true);

        // From here the stub returns the new name, so anything the app reads back after saving
        // agrees with the edit.
        StubBackend.put("/resources/user", String.format(USER, "Ann B. Lee"));
        p.findViewById(R.id.saveButton).performClick();
        assertTrue(TestSupport.idleUntil(() -> last("POST", "/resources/user") != null));
        String body = form(last("POST", "/resources/user"));
        // The body must hold the edited fields plus every field left untouched, such as gender,
        // disabled=Yes, phone, street and the existing imageIds=88.
        for (String s : new String[] {"name=Ann B. Lee", "dob=07/09/1981", "homeLocationCity=Chicago", "gender=Female", "tobaccoUser=Yes",
                "disabled=Yes", "maritalStatus=Single", "mobilePhone=5550101", "homeLocationStreet1=1 Main St", "imageIds=88"}) {
            assertTrue(s + " in " + body, body.contains(s));
        }
        // After a save, the stored preference name must change as well as the screen.
        BelleVioPreferences_ prefs = new BelleVioPreferences_(RuntimeEnvironment.getApplication());
        assertTrue(TestSupport.idleUntil(() -> "Ann B. Lee".equals(prefs.name().get())));
        see(account, "Ann B. Lee");
    }

    @Test
    public void profileFieldErrorsAndPhotoUpload() throws Exception {
        // The upload stub answers with image id 91, which the next save must send.
        FragmentActivity account = myAccount("/resources/user", String.format(USER, "Ann Lee"), "/ImageUpload", "{\"imageId\":\"91\"}");
        see(account, "Mar 05, 1980");
        View p = fragment(account, WPProfileFragment.class).getView();
        // Checks go one field at a time, each refilled before the next. The errors expected are,
        // in order: name, mobile number, then country.
        field(p, R.id.nameEditText).setText("");
        p.findViewById(R.id.saveButton).performClick();
        assertEquals("Name should not be empty.", String.valueOf(field(p, R.id.nameEditText).getError()));
        field(p, R.id.nameEditText).setText("Ann Lee");
        field(p, R.id.mobileEditText).setText("");
        p.findViewById(R.id.saveButton).performClick();
        assertEquals("Mobile Number should not be empty.", String.valueOf(field(p, R.id.mobileEditText).getError()));
        field(p, R.id.mobileEditText).setText("5550101");
        field(p, R.id.countryEditText).setText("");
        p.findViewById(R.id.saveButton).performClick();
        assertEquals("Country should not be empty.", String.valueOf(field(p, R.id.countryEditText).getError()));
        // None of the failed validations may reach the backend.
        assertNull(last("POST", "/resources/user"));
        field(p, R.id.countryEditText).setText("USA");

        // the camera icon offers Take picture / Choose from library; the photo taken is uploaded
        p.findViewById(R.id.camera_icon).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Take picture", String.valueOf(menu.getAdapter().getItem(0)));
        assertEquals("Choose from library", String.valueOf(menu.getAdapter().getItem(1)));
        // Choosing "Take picture" must start an image-capture activity for a result.
        menu.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A blank 20×20 bitmap stands in the "data" extra, where a capture result carries its
        // thumbnail.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        shadowOf(account).receiveResult(camera.intent, Activity.RESULT_OK, photo);
        assertTrue(TestSupport.idleUntil(() -> last("POST", "/ImageUpload") != null));
        StubBackend.Request upload = last("POST", "/ImageUpload");
        // The upload is multipart with this boundary prefix. The file name is built from user id
        // 7.
        assertTrue(upload.header("Content-Type").startsWith("multipart/form-data;boundary=apiclient-"));
        assertTrue(upload.body.contains("name=\"uploaded_file\"; filename=\"7_profile_pic\""));

        // the saved profile carries the uploaded picture's id
        p.findViewById(R.id.saveButton).performClick();
        assertTrue(TestSupport.idleUntil(() -> last("POST", "/resources/user") != null));
        // The uploaded id 91 replaces the loaded 88 in the saved form.
        assertTrue(form(last("POST", "/resources/user")).contains("imageIds=91"));
    }

    @Test
    public void familyTabListsMembersAndAddsOne() throws Exception {
        // The family list is stubbed only under the familyId=70 query, which proves the id is
        // taken from the user document.
        FragmentActivity account = myAccount("/resources/user", String.format(USER, "Ann Lee"), MEMBERS + "?familyId=70", FAMILY);
        tab(account, 1);
        see(account, "Bob Lee");
        for (String s : new String[] {"Spouse", "5550102", "bob@example.com", "Kit", "Child"}) assertTrue(s, TestSupport.shows(account, s));
        assertEquals(StubBackend.tokenFor("ann@example.com"), last("GET", MEMBERS + "?familyId=70").header("auth-token"));

        // a row's name opens that member's health status
        ListView rows = (ListView) fragment(account, WPFamilyFragment.class).getView().findViewById(R.id.lvFamilyMembers);
        // Row children exist only after layout, which the tall screen qualifier allows. Tapping
        // the first member's name must open health status for member 8.
        rows.getChildAt(0).findViewById(R.id.tvText1).performClick();
        Intent status = TestSupport.waitForStarted();
        assertTrue(status.getComponent().getClassName().endsWith("WPProgressActivity_"));
        assertEquals(8L, status.getLongExtra("patientId", 0));

        // "+" opens the add form; the member saved goes to the family's list and back to the care team's Family tab
        fragment(account, WPFamilyFragment.class).getView().findViewById(R.id.plusImageView).performClick();
        Activity add = TestSupport.open(TestSupport.waitForStarted());
        field(add.getWindow().getDecorView(), R.id.nameEditText).setText("Cy Lee");
        ((Spinner) add.findViewById(R.id.relationSpinner)).setSelection(1);
        ((RadioButton) add.findViewById(R.id.radioMale)).setChecked(true);
        field(add.getWindow().getDecorView(), R.id.emailEditText).setText("cy@example.com");
        // The dob field opens a DatePickerDialog. Month 3 is April, so the field must read "Apr
        // 20, 2015".
        add.findViewById(R.id.dobEditText).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2015, 3, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> !field(add.getWindow().getDecorView(), R.id.dobEditText).getText().toString().isEmpty());
        assertEquals("Apr 20, 2015", field(add.getWindow().getDecorView(), R.id.dobEditText).getText().toString());
        add.findViewById(R.id.saveButton).performClick();

        // A successful save must return to the care team marked as coming from addMember, toast,
        // and finish the form.
        Intent back = TestSupport.waitForStarted();
        assertTrue(back.getComponent().getClassName().endsWith("WPCareTeamActivity_"));
        assertEquals("addMember", back.getStringExtra("originActivity"));
        assertEquals("Family member added successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        StubBackend.Request post = last("POST", MEMBERS);
        // The member is posted as JSON. Spinner position 1 is expected to be "Child", familyId
        // comes from the user, and the dob's slashes appear escaped as "\/" in the body.
        for (String s : new String[] {"\"name\":\"Cy Lee\"", "\"familyRelation\":\"Child\"", "\"gender\":\"Male\"", "\"dob\":\"04\\/20\\/2015\"",
                "\"email\":\"cy@example.com\"", "\"familyId\":\"70\""}) {
            assertTrue(s + " in " + post.body, post.body.contains(s));
        }
        // A blank mobile number must be left out of the JSON rather than sent empty.
        assertFalse(post.body.contains("mobilePhone"));
    }

    @Test
    public void anEmptyFamilyShowsItsMessageAndTheAddFormChecksItsFields() {
        // An empty array must show the empty-family message.
        FragmentActivity account = myAccount("/resources/user", String.format(USER, "Ann Lee"), MEMBERS, "[]");
        tab(account, 1);
        see(account, "No team members found.");
        fragment(account, WPFamilyFragment.class).getView().findViewById(R.id.plusImageView).performClick();
        Activity add = TestSupport.open(TestSupport.waitForStarted());
        View form = add.getWindow().getDecorView();
        // Form checks run in order: name, then gender (reported on the Male radio), then date of
        // birth.
        add.findViewById(R.id.saveButton).performClick();
        assertEquals("Name should not be empty.", String.valueOf(field(form, R.id.nameEditText).getError()));
        field(form, R.id.nameEditText).setText("Cy Lee");
        add.findViewById(R.id.saveButton).performClick();
        assertEquals("Gender should be selected.", String.valueOf(((RadioButton) add.findViewById(R.id.radioMale)).getError()));
        ((RadioButton) add.findViewById(R.id.radioFemale)).setChecked(true);
        add.findViewById(R.id.saveButton).performClick();
        assertEquals("Please select the date of birth.", String.valueOf(field(form, R.id.dobEditText).getError()));
        add.findViewById(R.id.dobEditText).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the picker's default fills the dob. No save follows, so no member may have
        // been posted.
        TestSupport.idleUntil(() -> !field(form, R.id.dobEditText).getText().toString().isEmpty());
        assertNull(last("POST", MEMBERS));
    }

    @Test
    public void activityTabShowsTheTimelineAndFiltersByMember() {
        // Attributes are key and value pairs joined by "#=#" and separated by "#$@". Of the four
        // events, only the ORDER and ENCOUNTER ones are expected as rows; the SEARCH and CLAIM
        // ones must not appear.
        String events = "{\"resultData\":["
                + "{\"eventTopic\":\"ORDER\",\"eventType\":\"ORDER_UPDATED\",\"messageChannel\":\"Email\",\"reminderDateTime\":\"03/05/2024 10:30 AM\","
                + "\"filters\":\"CATEGORY#=#Lab\",\"attributes\":\"eventDescription#=#Order updated#$@orderId#=#17\"},"
                + "{\"eventTopic\":\"ENCOUNTER\",\"messageChannel\":\"SMS\",\"reminderDateTime\":\"03/05/2024 09:30 AM\","
                + "\"attributes\":\"eventDescription#=#Visit#$@caseId#=#900#$@memberName#=#Ann Lee#$@specialistName#=#Dr. Roy\"},"
                + "{\"eventTopic\":\"SEARCH\",\"eventType\":\"SEARCH\",\"messageChannel\":\"Email\",\"attributes\":\"eventDescription#=#Searched\"},"
                + "{\"eventTopic\":\"CLAIM\",\"eventType\":\"CLAIM\",\"messageChannel\":\"Email\",\"attributes\":\"eventDescription#=#Member responded\"}]}";
        FragmentActivity account = myAccount("/resources/user", String.format(USER, "Ann Lee"), MEMBERS, FAMILY,
                "/resources/bigquery/table/data/paginate", events);
        tab(account, 2);
        see(account, "Lab report has been updated.");
        assertFalse(TestSupport.shows(account, "You searched"));
        assertFalse(TestSupport.shows(account, "You have a new claim."));
        // The timeline first asks for the whole family's events as logged-in member 7, from index
        // 0.
        assertNotNull(last("GET", "/resources/bigquery/table/data/paginate?queryId=MemberEventsForFamily&memberId=7&startIndex=0"));

        WPActivityFragment f = fragment(account, WPActivityFragment.class);
        ListView list = (ListView) f.getView().findViewById(R.id.eventsListView);
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(f.getView().findViewById(R.id.pbLoadingImage).isShown());
        // Tapping the order row must open order details with the orderId attribute 17 and mark the
        // origin as myactivities.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent order = TestSupport.waitForStarted();
        assertTrue(order.getComponent().getClassName().endsWith("WPOrderDetailsActivity_"));
        assertEquals(17L, order.getLongExtra("id", 0));
        assertEquals("myactivities", order.getStringExtra("originActivity"));

        // an encounter fetches its case and hands it to the case detail
        StubBackend.put("/resources/cases/900", "{\"id\":900,\"serviceId\":12,\"serviceName\":\"Checkup\",\"openDate\":\"03/05/2024\",\"patientName\":\"Ann Lee\"}");
        // The encounter's caseId 900 must trigger a fetch of that case. The case detail's header
        // combines its open date and patient name in upper case.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(TestSupport.waitForText(TestSupport.open(TestSupport.waitForStarted()), "MAR 05, 2024 - ANN LEE"));

        // the filter lists All and the family; picking a member asks for that member's events
        f.getView().findViewById(R.id.imgFilterView).performClick();
        // The filter popup lists All first, then each family member in list order.
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("All", popup.getMenu().getItem(0).getTitle().toString());
        assertEquals("Bob Lee", popup.getMenu().getItem(1).getTitle().toString());
        // Choosing a member must switch to the per-member query with that member's id, 8.
        f.onMenuItemClick(popup.getMenu().getItem(1));
        assertTrue(TestSupport.idleUntil(() ->
                last("GET", "/resources/bigquery/table/data/paginate?queryId=MemberEventsForFamilyMember&memberId=8&startIndex=0") != null));
        // picking All again asks for the family's events as the logged-in member
        f.onMenuItemClick(popup.getMenu().getItem(0));
        // Waits until the newest timeline request is no longer the per-member one, then checks it
        // returned to the family query as member 7.
        assertTrue(TestSupport.idleUntil(() -> !last("GET", "/resources/bigquery/table/data/paginate").path.contains("FamilyMember")));
        assertEquals("/resources/bigquery/table/data/paginate?queryId=MemberEventsForFamily&memberId=7&startIndex=0",
                last("GET", "/resources/bigquery/table/data/paginate").path);
    }
}
