/*
 * Robolectric tests cover the find-care flow: a debounced search that merges server and device
 * matches, per-plan coverage lookups, health-issue detail and search, a talk-to-doctor inquiry
 * with a photo upload, and category coverage terms. Each test registers StubBackend responses
 * keyed by full URL or path, drives the views, and then checks what the app sent through
 * last(method, path) and which activity it started through started. The helpers type and
 * listOnceFilled, along with idleUntil, advance the main looper so debounce timers and
 * asynchronous loads finish before any assertion runs. The JSON constants are shared between
 * tests.
 */
package com.bellevio.modules.findCare;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.last;
import static com.bellevio.TestSupport.pick;
import static com.bellevio.TestSupport.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.careTeam.WPCareTeamActivity_;
import com.bellevio.TestSupport;
import com.bellevio.modules.appointments.WPAppointmentPostConfirmationActivity_;
import com.bellevio.modules.services.WPServicesActivity_;
import com.bellevio.modules.specialists.WPSpecialistsActivity_;
import com.bellevio.stub.StubBackend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindCareTest {

    /**
     * The search term is appended unencoded, so each stub key must match the typed term exactly.
     */
    static final String AUTO = "https://service.example/resources/search/all/autoComplete?searchTerm=";
    /**
     * Holds one reason, one service and one medication; the EPISODE row that the search test
     * expects is absent here and so comes from a match made on the device.
     */
    static final String KNEE = "{\"reasons\":[{\"id\":11,\"name\":\"Knee pain\"}],"
            + "\"serviceDefinitions\":[{\"id\":21,\"name\":\"Knee X-ray\"}],\"medications\":[{\"molecule\":\"Ibuprofen\"}]}";

    /** Types into a field and lets the debounce delay (500 ms) pass, as a user who stops typing. */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        // Idling 600 ms leaves a 100 ms margin past the debounce delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The text each row of a list shows, its TextViews joined by " | ". */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // getView with a null convertView builds a fresh row for each position, so rows outside
        // the visible area are read as well.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
        return out;
    }

    private static void clickRow(AdapterView<?> list, int i) {
        // Children are indexed from the first visible position; an off-screen row gives null, and
        // a freshly built view is clicked instead.
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        list.performItemClick(row != null ? row : list.getAdapter().getView(i, null, list), i, i);
    }

    private static ListView listOnceFilled(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.resultListView);
        // Both conditions are needed, because visibility alone could pass before the results are
        // set.
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE));
        return list;
    }

    private static Intent started(String cls) {
        Intent next = TestSupport.waitForStarted();
        // The failure message names the class that was expected.
        assertNotNull("nothing started, expected " + cls, next);
        assertEquals(cls, next.getComponent().getClassName());
        return next;
    }

    /**
     * The autocomplete stub is put before the screen opens and the term is typed, and the screen
     * is returned only after the debounce has passed.
     */
    private static Activity findCareWith(String term, String json) {
        Activity home = TestSupport.home();
        StubBackend.put(AUTO + term, json);
        Activity find = TestSupport.drawer(home, "findcare");
        type(find, R.id.etName, term);
        return find;
    }

    @Test
    public void searchForCareMergesServerAndDeviceMatchesAndOpensEachKind() {
        Activity find = findCareWith("knee", KNEE);
        ListView list = listOnceFilled(find);
        // Server and device matches are merged in the order issue, episode, service, medication.
        assertEquals(Arrays.asList("ISSUE | Knee pain", "EPISODE | Knee Replacement", "SERVICE | Knee X-ray", "MEDICATION | Ibuprofen"), rows(list));
        // The search carries the auth token that the stub issued for the signed-in account.
        assertEquals(StubBackend.tokenFor("ann@example.com"), last("GET", "/resources/search/all/autoComplete").header("auth-token"));
        // While results are shown, the look-for-care button is visible and the chat action is
        // hidden.
        assertTrue(find.findViewById(R.id.btnLookForCare).isShown());
        assertFalse(TestSupport.shows(find, "Chat with your care team"));

        // A reason row passes its id and name to the reason detail screen.
        clickRow(list, 0);
        Intent reason = started(WPReasonDetailActivity_.class.getName());
        assertEquals(11L, reason.getLongExtra("reasonId", 0));
        assertEquals("Knee pain", reason.getStringExtra("name"));

        // A service row opens services with a filter context limited to its definition id and the
        // SERVICE group.
        clickRow(list, 2);
        String services = started(WPServicesActivity_.class.getName()).getStringExtra("searchFilterContextJSON");
        assertTrue(services, services.contains("\"serviceDefinitionIds\":[21]") && services.contains("\"filterGroup\":\"SERVICE\""));

        // A medication row opens the coverage list with its molecule.
        clickRow(list, 3);
        assertEquals("Ibuprofen", started(WPCareCoverageListActivity_.class.getName()).getStringExtra("molecule"));

        // Check coverage uses the first result, here the reason with id 11.
        find.findViewById(R.id.btnCheckCoverage).performClick();
        Intent coverage = started(WPCareCoverageListActivity_.class.getName());
        assertEquals(11L, coverage.getLongExtra("reasonId", 0));
        assertEquals("Knee pain", coverage.getStringExtra("reasonName"));
    }

    @Test
    public void searchRulesEmptyTermShortTermDebounceSpecialityAndNoMatch() {
        // A two-letter term sends no request, and the screen keeps its no-result actions.
        Activity find = findCareWith("ab", "{}");
        assertNull(last("GET", "/resources/search/all/autoComplete"));
        assertFalse(find.findViewById(R.id.btnLookForCare).isShown());
        assertTrue(TestSupport.shows(find, "Chat with your care team") && TestSupport.shows(find, "Talk to a doctor for free"));
        ((EditText) find.findViewById(R.id.etName)).setText("");
        // After the field is cleared and the debounce passes, a search tap with empty text shows
        // an error and sends nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        find.findViewById(R.id.btnSearch).performClick();
        assertEquals("Please enter search criteria.", String.valueOf(((TextView) find.findViewById(R.id.noSearchCriteria)).getError()));
        assertNull(last("GET", "/resources/search/all/autoComplete"));

        // typing on before the delay ends sends one search, for the last text
        StubBackend.put(AUTO + "cardio", "{}");
        ((EditText) find.findViewById(R.id.etName)).setText("card");
        // 200 ms is shorter than the debounce, so "card" never fires; typing "cardio" restarts the
        // timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        type(find, R.id.etName, "cardio");
        ListView list = listOnceFilled(find);
        long searches = StubBackend.requests().stream().filter(r -> r.path.startsWith("/resources/search/all/autoComplete")).count();
        // Only one autocomplete request was made in this whole test, the one for "cardio".
        assertEquals(1, searches);
        assertEquals("/resources/search/all/autoComplete?searchTerm=cardio", last("GET", "/resources/search/all/autoComplete").path);
        // The server returns {} yet a speciality row appears, so this match comes from the device.
        assertEquals(Arrays.asList("SPECIALITY | Cardiology"), rows(list));
        clickRow(list, 0);
        String ctx = started(WPSpecialistsActivity_.class.getName()).getStringExtra("searchFilterContextJSON");
        // The speciality row passes its name and code to the specialists screen in the filter
        // context.
        assertTrue(ctx, ctx.contains("\"specialityName\":\"Cardiology\"") && ctx.contains("\"specialityCode\":2"));

        StubBackend.put(AUTO + "zzz", "{}");
        // A term with no match at all shows the no-result message and hides the action buttons.
        type(find, R.id.etName, "zzz");
        assertTrue(TestSupport.waitForText(find, "No matching result found."));
        assertEquals(View.GONE, find.findViewById(R.id.loActionButtons).getVisibility());
    }

    /**
     * A single core plan for the member.
     */
    static final String GOLD = "[{\"planId\":5,\"planName\":\"Gold\",\"coverageLevel\":\"Individual\"}]";
    /**
     * Two Inpatient copay tiers for the same episode and plan, plus one Outpatient coinsurance
     * option.
     */
    static final String KNEE_TERMS = "{\"isCovered\":true,\"coverageMap\":{\"EPISODES\":["
            + "{\"contributionType\":\"Member Copay\",\"copay\":250.0,\"episode\":\"Knee Replacement\",\"setting\":\"Inpatient\",\"plan\":\"Gold\",\"planId\":5},"
            + "{\"contributionType\":\"Member Copay\",\"copay\":400.0,\"episode\":\"Knee Replacement\",\"setting\":\"Inpatient\",\"plan\":\"Gold\",\"planId\":5},"
            + "{\"contributionType\":\"Coinsurance\",\"AVValue\":20.0,\"episode\":\"Knee Replacement\",\"setting\":\"Outpatient\",\"plan\":\"Gold\",\"planId\":5}]}}";

    @Test
    public void checkCoverageShowsEachPlansPricingOptions() {
        Activity find = findCareWith("knee", KNEE);
        StubBackend.put("https://backend.example/resources/subscriptions/corePlans?memberId=7&organizationId=3", GOLD);
        StubBackend.put("https://api.example/resources/serviceCoverages/terms", KNEE_TERMS);
        // Row 1 is the device-matched episode, which opens the coverage list for that episode.
        clickRow(listOnceFilled(find), 1);
        Intent next = started(WPCareCoverageListActivity_.class.getName());
        assertEquals("Knee Replacement", next.getStringExtra("episode"));
        Activity coverage = TestSupport.open(next);

        assertTrue(TestSupport.waitForText(coverage, "Gold plan covers Knee Replacement"));
        assertTrue(TestSupport.shows(coverage, "Covered"));
        StubBackend.Request post = last("POST", "/resources/serviceCoverages/terms");
        assertEquals("POST", post.method);
        // The body is split on "&" and compared as exact pairs, so a space in the episode must
        // arrive as "+".
        for (String field : new String[] {"memberId=7", "planId=5", "coverageLevel=Individual", "organizationId=3", "episodes=Knee+Replacement"})
            assertTrue(post.body, Arrays.asList(post.body.split("&")).contains(field));
        // two Inpatient tiers merge into one 250-400 range; the cheaper Outpatient option comes first
        String screen = String.join("\n", TestSupport.screenText(coverage));
        int outpatient = screen.indexOf("Outpatient"), inpatient = screen.indexOf("Inpatient");
        // Outpatient appears before Inpatient on the screen, which is the order the comment above
        // describes.
        assertTrue(screen, outpatient >= 0 && inpatient > outpatient);
        assertTrue(screen, screen.contains("20.0") && screen.contains("250.0") && screen.contains("400.0") && screen.contains("Access through Gold"));

        TextView findProvider = null;
        for (View v : coverage.getWindow().getDecorView().getTouchables())
            if (v.getId() == R.id.tvFindProviderLink && findProvider == null) findProvider = (TextView) v;
        findProvider.performClick();
        String ctx = started(WPServicesActivity_.class.getName()).getStringExtra("searchFilterContextJSON");
        assertTrue(ctx, ctx.contains("\"value\":\"Outpatient\"") && ctx.contains("\"planName\":\"Gold\"") && ctx.contains("\"planId\":5"));

        coverage.findViewById(R.id.contextMenu).performClick();
        // Back to Search reopens find care with the episode as the search term.
        pick("Back to Search");
        assertEquals("Knee Replacement", started(WPFindCareActivity_.class.getName()).getStringExtra("searchTerm"));
    }

    @Test
    public void coverageWithoutCorePlansSaysNoPlanCoversAndAMasterSubscriptionSkipsTheLoad() {
        TestSupport.home();
        // An empty core-plan list leads to "No plan covers" without any terms request.
        StubBackend.put("https://backend.example/resources/subscriptions/corePlans?memberId=7&organizationId=3", "[]");
        Intent i = new Intent().putExtra("matchJSON", "{\"label\":\"Ibuprofen\",\"value\":\"Ibuprofen\",\"group\":\"MEDICATION\"}");
        Activity none = Robolectric.buildActivity(WPCareCoverageListActivity_.class, i).setup().get();
        assertTrue(TestSupport.waitForText(none, "No plan covers Ibuprofen"));
        assertTrue(TestSupport.shows(none, "Not Covered"));
        assertNull(last("POST", "/resources/serviceCoverages/terms"));

        StubBackend.put("https://api.example/resources/serviceCoverages/terms", "{\"isCovered\":false}");
        // The same intent is reused with a master subscription added, so the screen uses that plan
        // directly.
        i.putExtra("masterSubscriptionJSON", "{\"planId\":6,\"planName\":\"Silver\",\"coverageLevel\":\"Family\"}");
        int before = StubBackend.requests().size();
        Activity master = Robolectric.buildActivity(WPCareCoverageListActivity_.class, i).setup().get();
        assertTrue(TestSupport.waitForText(master, "Silver plan does not cover Ibuprofen"));
        List<StubBackend.Request> after = StubBackend.requests().subList(before, StubBackend.requests().size());
        // No core-plan request is made once a master subscription is given.
        assertTrue(after.stream().noneMatch(r -> r.path.contains("corePlans")));
        // For a medication match the terms request carries the molecule.
        assertTrue(last("POST", "/resources/serviceCoverages/terms").body.contains("molecule=Ibuprofen"));
    }

    /**
     * The description contains HTML tags, and the test expects them to render as plain text.
     */
    static final String REASON = "{\"id\":11,\"name\":\"Knee pain\",\"description\":\"<b>Pain</b> in the knee joint\",\"serviceDefinitionIds\":[21],"
            + "\"specialities\":[{\"speciality\":\"Orthopedics\",\"specialityCode\":10}]}";

    @Test
    public void reasonDetailShowsSpecialitiesAndRecommendedPlansAndOpensThem() {
        Activity find = findCareWith("knee", KNEE);
        StubBackend.put("https://backend.example/resources/reasons/11", REASON);
        StubBackend.put("https://backend.example/resources/reasonSpecialityMaps?reasonId=11",
                "[{\"speciality\":\"Orthopedics\",\"specialityCode\":10,\"suggestion\":\"Joint and bone care\"},{\"speciality\":\"Physical Therapy\",\"specialityCode\":12}]");
        StubBackend.put("https://backend.example/resources/subscriptions/recommendedPlans", "[{\"planId\":5,\"planName\":\"Gold Plus\"}]");
        clickRow(listOnceFilled(find), 0);
        Activity detail = TestSupport.open(started(WPReasonDetailActivity_.class.getName()));

        assertTrue(TestSupport.waitForText(detail, "Joint and bone care"));
        assertTrue(TestSupport.shows(detail, "Pain in the knee joint"));
        assertTrue(TestSupport.shows(detail, "Physical Therapy"));
        assertTrue(TestSupport.waitForText(detail, "Gold Plus"));
        String rec = last("GET", "/resources/subscriptions/recommendedPlans").path;
        // The query uses the reason's own service definition ids and speciality codes (only 10,
        // not the map's 12), and the trailing "&" shows that more parameters follow.
        assertTrue(rec, rec.contains("memberId=7&organizationId=3&serviceDefinitionIds=21&specialityCodes=10&"));

        ViewGroup specialities = (ViewGroup) detail.findViewById(R.id.loSpecialityWrapper);
        // The last speciality view is Physical Therapy, whose code is passed as the string "12".
        specialities.getChildAt(specialities.getChildCount() - 1).performClick();
        Intent specialists = started(WPSpecialistsActivity_.class.getName());
        assertEquals("12", specialists.getStringExtra("specialityCode"));
        assertEquals(11L, specialists.getLongExtra("reasonId", 0));
        assertTrue(specialists.getStringExtra("searchFilterContextJSON").contains("\"reasonName\":\"Knee pain\""));

        detail.findViewById(R.id.imgvCheckCoverage).performClick();
        // Check coverage passes the reason as matchJSON.
        assertTrue(started(WPCareCoverageListActivity_.class.getName()).getStringExtra("matchJSON").contains("\"reasonId\":11"));
        detail.findViewById(R.id.loTalkToDoctorActionWrapper).performClick();
        started(WPTalkToDoctorActivity_.class.getName());
    }

    @Test
    public void reasonWithoutSpecialitiesShowsNoDataAndAMissingReasonAnError() {
        TestSupport.home();
        // An empty speciality map shows "No data available."
        StubBackend.put("https://backend.example/resources/reasonSpecialityMaps?reasonId=12", "[]");
        Intent i = new Intent().putExtra("reasonJSONStr", "{\"id\":12,\"name\":\"Cough\"}");
        Activity detail = Robolectric.buildActivity(WPReasonDetailActivity_.class, i).setup().get();
        assertTrue(TestSupport.waitForText(detail, "No data available."));
        assertTrue(TestSupport.shows(detail, "Cough"));

        // The toast is reset so an earlier toast cannot satisfy the wait below.
        ShadowToast.reset();
        // No stub exists for reason 99, and the failed load shows an ERROR toast.
        Robolectric.buildActivity(WPReasonDetailActivity_.class, new Intent().putExtra("reasonId", 99L).putExtra("name", "Gone")).setup();
        assertTrue(TestSupport.idleUntil(() -> "ERROR".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void searchHealthIssuesListsReasonsAndOpensOne() {
        TestSupport.home();
        // The key keeps its double slash and encodes the space as "+", matching the request URL
        // exactly.
        StubBackend.put("https://backend.example//resources/reasons?slim=high&name=back+pa",
                "[{\"id\":31,\"name\":\"Back pain\"},{\"id\":32,\"name\":\"Back pain, lower\",\"description\":\"Lumbar\"}]");
        Activity reasons = Robolectric.buildActivity(WPReasonActivity_.class).setup().get();
        ((EditText) reasons.findViewById(R.id.etName)).setText("back pa");
        // listOnceFilled idles the looper, so the text set above is searched without calling type.
        ListView list = listOnceFilled(reasons);
        assertEquals(Arrays.asList("Back pain", "Back pain, lower"), rows(list));
        clickRow(list, 1);
        // The chosen reason's whole JSON is passed on, including its description.
        String json = started(WPReasonDetailActivity_.class.getName()).getStringExtra("reasonJSONStr");
        assertTrue(json, json.contains("\"id\":32") && json.contains("\"description\":\"Lumbar\""));
    }

    @Test
    public void healthIssueSearchEmptyTermAndNoMatch() {
        TestSupport.home();
        StubBackend.put("https://backend.example//resources/reasons?slim=high&name=qqq", "[]");
        Activity reasons = Robolectric.buildActivity(WPReasonActivity_.class).setup().get();
        // An empty search sets an error and sends no request.
        reasons.findViewById(R.id.btnSearch).performClick();
        assertEquals("Please enter search criteria.", String.valueOf(((TextView) reasons.findViewById(R.id.noSearchCriteria)).getError()));
        assertNull(last("GET", "/resources/reasons"));
        ((EditText) reasons.findViewById(R.id.etName)).setText("qqq");
        assertTrue(TestSupport.waitForText(reasons, "No matching result found."));
    }

    private static String dob(int yearsAgo) {
        // The date is moved back by the given number of years plus one month and formatted as
        // month/day/year; for example, dob(10) describes someone who turned 10 about a month ago.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -yearsAgo);
        c.add(Calendar.MONTH, -1);
        return String.format("%02d/%02d/%04d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.YEAR));
    }

    static String family() {
        // Four members: a 70-year-old father, a 10-year-old child, a spouse with no birth date,
        // and the user's own entry.
        return "[{\"id\":30,\"name\":\"Grandpa Lee\",\"familyRelation\":\"father\",\"dob\":\"" + dob(70) + "\"},"
                + "{\"id\":9,\"name\":\"Cy Lee\",\"familyRelation\":\"child\",\"dob\":\"" + dob(10) + "\"},"
                + "{\"id\":8,\"name\":\"Bob Lee\",\"familyRelation\":\"spouse\"},"
                + "{\"id\":7,\"name\":\"Ann Lee\",\"familyRelation\":\"self\"}]";
    }

    @Test
    public void talkToDoctorSendsTheInquiryWithPhotoForAFamilyMember() throws Exception {
        Activity home = TestSupport.home();
        StubBackend.put("https://api.example//resources/user/family/members?familyId=70", family());
        StubBackend.put("https://backend.example/resources/search/all/autoComplete?type=issue&searchTerm=fever", "{\"reasons\":[{\"id\":41,\"name\":\"Fever\"}]}");
        StubBackend.put("https://backend.example/ImageUpload", "{\"imageId\":\"555\"}");
        StubBackend.put("https://backend.example/resources/appointment/patientInquiry", "{\"appointment\":{\"id\":99}}");
        Activity find = TestSupport.drawer(home, "findcare");
        // the chat action opens the care team, the talk-to-doctor action the inquiry form
        find.findViewById(R.id.loChatActionWrapper).performClick();
        assertTrue(started(WPCareTeamActivity_.class.getName()).getBooleanExtra("hideFamily", false));
        find.findViewById(R.id.loTalkToDoctorActionWrapper).performClick();
        Activity talk = TestSupport.open(started(WPTalkToDoctorActivity_.class.getName()));

        AdapterView<?> gallery = (AdapterView<?>) talk.findViewById(R.id.galleryAlternates);
        assertTrue(TestSupport.idleUntil(() -> gallery.getAdapter() != null));
        List<String> members = new ArrayList<>();
        for (int i = 0; i < gallery.getAdapter().getCount(); i++) members.add(String.join(" | ", texts(gallery.getAdapter().getView(i, null, gallery))));
        // The member picker lists only self (shown as "You"), the spouse and the child; the father
        // is left out.
        assertEquals(Arrays.asList("You", "Bob Lee", "Cy Lee"), members);

        type(talk, R.id.etName, "fever");
        ListView list = listOnceFilled(talk);
        // The screen puts its own "Something else" entry before the server's matches.
        assertEquals(Arrays.asList("ISSUE | Something else", "ISSUE | Fever"), rows(list));
        clickRow(list, 1);
        // Gallery position 2 is the child, so the inquiry is made for that member.
        clickRow(gallery, 2);
        ((EditText) talk.findViewById(R.id.etIssueDescription)).setText("High fever since Monday");
        for (View v : talk.getWindow().getDecorView().getTouchables())
            if (v instanceof RadioButton && "Chat".equals(((RadioButton) v).getText().toString())) v.performClick();

        // photo: the icon's menu, Take picture, the camera's answer
        talk.findViewById(R.id.imgvIssuePhotoIcon).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = ((AlertDialog) menu).getListView();
        assertEquals(Arrays.asList("Take picture", "Choose from library"), rows(items));
        // Choosing "Take picture" starts the camera; its answer is delivered next as a thumbnail
        // bitmap in the "data" extra.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(talk).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The upload shows a progress dialog, and the test waits until it is dismissed.
        Dialog uploading = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.idleUntil(() -> !uploading.isShowing()));
        StubBackend.Request upload = last("POST", "/ImageUpload");
        String type = upload.header("content-type");
        assertTrue(type, type.startsWith("multipart/form-data;boundary=apiclient-"));
        // The boundary is read from the content-type header; adding 9 skips the text "boundary=".
        String boundary = type.substring(type.indexOf("boundary=") + 9);
        assertTrue(upload.body.startsWith("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploaded_file\"; filename=\""));
        assertTrue(upload.body.endsWith("\r\n--" + boundary + "--\r\n"));
        // The file data starts after the first blank line (CRLF CRLF) that ends the part headers.
        int data = upload.body.indexOf("\r\n\r\n") + 4;
        // The closing boundary comes after the data start, so the part body is not empty.
        assertTrue(upload.body.lastIndexOf("\r\n--" + boundary + "--") > data);

        // the user takes a while to fill the form: the submit button ignores taps 5 s apart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The six-second idle above lets this tap pass the submit button's guard.
        talk.findViewById(R.id.submitButton).performClick();
        Intent done = started(WPAppointmentPostConfirmationActivity_.class.getName());
        assertEquals("TalkToDoctor", done.getStringExtra("originActivity"));
        assertEquals("Your request has been sent successfully.", ShadowToast.getTextOfLatestToast());
        JSONObject sent = new JSONObject(last("POST", "/resources/appointment/patientInquiry").body);
        // The child is sent as the patient and the user's own id as the requester, with the
        // uploaded image id as a number.
        assertEquals(9, sent.getLong("patientId"));
        assertEquals("Cy Lee", sent.getString("patientName"));
        assertEquals(41, sent.getLong("reasonId"));
        assertEquals("Fever", sent.getString("reasonName"));
        assertEquals("High fever since Monday", sent.getString("issueDescription"));
        assertEquals("Chat", sent.getString("contactPreference"));
        assertEquals(7, sent.getLong("requesterId"));
        assertEquals("Telehealth", sent.getString("serviceSetting"));
        assertEquals(555, sent.getJSONArray("issueImageIds").getLong(0));
    }

    @Test
    public void talkToDoctorChecksReasonAndPatientAndShowsServerErrors() {
        TestSupport.home();
        StubBackend.put("https://backend.example/resources/search/all/autoComplete?type=issue&searchTerm=itchy", "{}");
        Activity talk = Robolectric.buildActivity(WPTalkToDoctorActivity_.class).setup().get();
        // The first tap also has to wait out the submit guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        View submit = talk.findViewById(R.id.submitButton);
        submit.performClick();
        // With no reason chosen, submit only shows a prompt toast.
        assertEquals("What do you need help with?", ShadowToast.getTextOfLatestToast());

        // no family list from the server: nobody is picked
        type(talk, R.id.etName, "itchy");
        // When no issue matches, an other-reason field appears that can replace the chosen reason.
        assertTrue(TestSupport.waitForText(talk, "No matching issue found."));
        EditText other = (EditText) talk.findViewById(R.id.etOtherReason);
        assertEquals(View.VISIBLE, other.getVisibility());
        other.setText("Itchy rash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        submit.performClick();
        // Without a family list no patient is selected, so submit stops with a second prompt and
        // posts nothing.
        assertEquals("What do you need help for?", ShadowToast.getTextOfLatestToast());
        assertNull(last("POST", "/resources/appointment/patientInquiry"));

        StubBackend.put("https://api.example//resources/user/family/members?familyId=70", family());
        StubBackend.put("https://backend.example/resources/appointment/patientInquiry", "{\"errors\":[{\"message\":\"no doctor on call\"}]}");
        // A searchTerm extra starts the issue search as soon as the screen opens, without any
        // typing.
        talk = Robolectric.buildActivity(WPTalkToDoctorActivity_.class, new Intent().putExtra("searchTerm", "itchy")).setup().get();
        assertTrue(TestSupport.waitForText(talk, "No matching issue found."));
        AdapterView<?> gallery = (AdapterView<?>) talk.findViewById(R.id.galleryAlternates);
        // Once the family list loads, the patient defaults to the self member, as the posted body
        // shows below.
        assertTrue(TestSupport.idleUntil(() -> gallery.getAdapter() != null));
        ((EditText) talk.findViewById(R.id.etOtherReason)).setText("Itchy rash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        talk.findViewById(R.id.submitButton).performClick();
        // The first server error message is added to a fixed prefix in the failure toast.
        assertTrue(TestSupport.idleUntil(() -> "Request failed due to no doctor on call".equals(ShadowToast.getTextOfLatestToast())));
        String body = last("POST", "/resources/appointment/patientInquiry").body;
        assertTrue(body, body.contains("\"otherReason\":\"Itchy rash\"") && body.contains("\"patientName\":\"Ann Lee\""));
        // A failed inquiry starts no confirmation screen.
        assertNull(TestSupport.nextStarted());
    }

    /**
     * Group "a" is out-of-network in a clinic; group "b" has no networkType and lists two
     * settings; the PLAN-wallet impacts are expected to stay hidden.
     */
    static final String CATEGORY = "{\"categoryName\":\"Physical Therapy\",\"description\":\"Rehab visits after injury\",\"planId\":5,\"planName\":\"Gold\","
            + "\"match\":{\"label\":\"Physical Therapy\",\"specialityCode\":12,\"group\":\"SPECIALITY\"},"
            + "\"groupedStructures\":{"
            + "\"a\":{\"networkType\":\"Out-of-Network\",\"settings\":\"Clinic\",\"structures\":[{\"name\":\"Visit OON\",\"balanceImpacts\":[{\"name\":\"Coinsurance\",\"walletAccount\":\"MEMBER\"}]}]},"
            + "\"b\":{\"settings\":\"Home, Telehealth\",\"structures\":[{\"name\":\"Visit\",\"balanceImpacts\":[{\"name\":\"Copay\",\"walletAccount\":\"insured\"},{\"name\":\"Plan share\",\"walletAccount\":\"PLAN\"},{\"name\":\"Deductible\",\"walletAccount\":\"MEMBER\"}]},"
            + "{\"name\":\"Plan only\",\"balanceImpacts\":[{\"name\":\"Plan share\",\"walletAccount\":\"PLAN\"}]}]}}}";

    @Test
    public void categoryCoverageTermsListInNetworkFirstAndFindProviders() {
        TestSupport.home();
        Activity terms = Robolectric.buildActivity(WPImmediateCategoryDetailsActivity_.class,
                new Intent().putExtra("categoryLevelCoverageJSON", CATEGORY)).setup().get();
        String screen = String.join("\n", TestSupport.screenText(terms));
        assertTrue(screen, screen.contains("Physical Therapy\nRehab visits after injury\n"));
        int in = screen.indexOf("Find In-Network Providers"), out = screen.indexOf("Find Out-of-Network Providers");
        // The group without a networkType is listed as in-network and comes before the
        // out-of-network group, although it follows it in the JSON.
        assertTrue(screen, in >= 0 && out > in && screen.indexOf("Clinic") > screen.indexOf("Home, Telehealth"));
        // Copay and Deductible are merged into one label, while impacts on the PLAN wallet are not
        // shown.
        assertTrue(screen, screen.contains("Copay/Deductible") && screen.contains("Coinsurance") && !screen.contains("Plan share"));

        ViewGroup groups = (ViewGroup) terms.findViewById(R.id.loSettingsCombinationWrapper);
        groups.getChildAt(0).findViewById(R.id.tvFindProviderLink).performClick();
        // The first group's link passes the match's speciality code, the In-Network type, the
        // plan, and each comma-separated setting as its own SELECTED filter.
        String ctx = started(WPSpecialistsActivity_.class.getName()).getStringExtra("searchFilterContextJSON");
        for (String part : new String[] {"\"specialityCode\":12", "\"networkType\":\"In-Network\"", "\"planName\":\"Gold\"", "\"planId\":5",
                "{\"name\":\"settings\",\"value\":\"Home\",\"status\":\"SELECTED\"}", "{\"name\":\"settings\",\"value\":\"Telehealth\",\"status\":\"SELECTED\"}"})
            assertTrue(ctx, ctx.contains(part));

        Activity bare = Robolectric.buildActivity(WPImmediateCategoryDetailsActivity_.class, new Intent().putExtra("categoryLevelCoverageJSON",
                "{\"categoryName\":\"Labs\",\"description\":\"  \",\"groupedStructures\":{\"x\":{\"networkType\":\"In-Network\",\"settings\":\"Lab\",\"structures\":[]}}}")).setup().get();
        // A description made only of spaces hides the description view.
        assertEquals(View.GONE, bare.findViewById(R.id.tvDescription).getVisibility());
        ((ViewGroup) bare.findViewById(R.id.loSettingsCombinationWrapper)).getChildAt(0).findViewById(R.id.tvFindProviderLink).performClick();
        String labs = started(WPServicesActivity_.class.getName()).getStringExtra("searchFilterContextJSON");
        // With no match and no plan, the link opens services with the SERVICE group and no plan
        // name.
        assertTrue(labs, labs.contains("\"filterGroup\":\"SERVICE\"") && !labs.contains("planName"));
    }
}
