/*
 * Robolectric tests drive the course screens from the course list through a course's lessons to a
 * single lesson, against StubBackend. StubBackend serves canned JSON for each request path and
 * records every request it receives. Most tests start from courses(), then click rows and open
 * each started intent with TestSupport to reach the next screen. A stub must be registered before
 * the action that fetches it, because screens load asynchronously and the tests wait with
 * waitForText or idleUntil. The requests a screen made are checked afterwards through
 * StubBackend.requests().
 */
package com.bellevio.modules.classes;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.modules.tasks.WPTaskActivity_;
import com.bellevio.stub.StubBackend;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassesTest {

    /**
     * Course names are lower case so browseAndSearchCourses can check that the list title-cases
     * them, for example "first aid" shown as "First Aid".
     */
    static final String COURSES = "[{\"id\":1,\"name\":\"first aid\",\"author\":\"Dr. Kay\"},{\"id\":2,\"name\":\"healthy eating\",\"author\":\"Ms. Lo\"}]";

    /**
     * The list stub is put before the drawer opens the screen, since opening it triggers the
     * fetch; waiting for an author name makes sure the adapter is filled before callers read rows.
     */
    private static Activity courses() {
        Activity home = TestSupport.home();
        StubBackend.put("/resources/course/list", COURSES);
        Activity a = TestSupport.drawer(home, "resources");
        assertTrue(TestSupport.waitForText(a, "Dr. Kay"));
        return a;
    }

    /** The form fields of a posted body. */
    private static Map<String, String> form(String body) throws Exception {
        // The body is split on "&", then each pair on its first "=", and both sides are
        // URL-decoded, so "a=b%3Dc" yields a mapped to "b=c"; a pair without "=" maps to an empty
        // string, and a repeated key keeps its last value.
        Map<String, String> out = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return out;
    }

    @Test
    public void browseAndSearchCourses() {
        Activity a = courses();
        ListView list = (ListView) a.findViewById(R.id.lv_courseItems);
        // Two rows, one for each entry in COURSES.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("First Aid", ((TextView) row(list, 0).findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("Ms. Lo", ((TextView) row(list, 1).findViewById(R.id.authorTextView)).getText().toString());
        // Proves the rows came from a backend fetch of the list path.
        assertTrue(StubBackend.requests().stream().anyMatch(r -> r.path.equals("/resources/course/list")));

        // a search with no match
        StubBackend.put("/resources/course/search?name=yoga%20class", "[]");
        // The search box is looked up in the action bar's custom view, not in the content layout.
        SearchView search = (SearchView) a.getActionBar().getCustomView().findViewById(R.id.svSearchView);
        // Passing true submits the query; the stub key above encodes the space as %20, so it must
        // match the typed text exactly.
        search.setQuery("yoga class", true);
        // The expected message contains two spaces after the quoted term and is compared as shown.
        assertTrue(TestSupport.waitForText(a, "Your search 'yoga class'  did not match any documents."));
        assertEquals(View.GONE, list.getVisibility());

        // a search with matches shows them
        StubBackend.put("/resources/course/search?name=eat", "[{\"id\":2,\"name\":\"healthy eating\",\"author\":\"Ms. Lo\"}]");
        search.setQuery("eat", true);
        // After a matching search the list is shown again and holds only the one matching course.
        assertTrue(TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1));

        // The back arrow on the course list leads to the task screen.
        a.findViewById(R.id.imgv_back).performClick();
        Intent back = TestSupport.waitForStarted();
        assertEquals(WPTaskActivity_.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void cachedListIsShownWithoutANetworkCall() {
        courses();
        // The request count is recorded here so that only requests made by the second screen are
        // inspected below.
        int before = StubBackend.requests().size();
        // A fresh course screen, built directly with a date extra rather than through the drawer.
        Intent again = new Intent(RuntimeEnvironment.getApplication(), WPCourseActivity_.class).putExtra("date", "05-03-2026");
        Activity a = Robolectric.buildActivity(WPCourseActivity_.class, again).setup().get();
        assertTrue(TestSupport.waitForText(a, "Dr. Kay"));
        // No course request was made after the first load, so the second screen drew its list
        // without fetching it.
        assertTrue(StubBackend.requests().subList(before, StubBackend.requests().size()).stream()
                .noneMatch(r -> r.path.startsWith("/resources/course")));
    }

    @Test
    public void viewACoursesLessonsAndReadOne() {
        Activity a = courses();
        ListView list = (ListView) a.findViewById(R.id.lv_courseItems);
        // The first lesson's overview is 200 characters long to exercise truncation; the course
        // name in the path encodes its space as %20.
        StubBackend.put("/resources/course/courseName/first%20aid", "[{\"lessonName\":\"Burns\",\"overview\":\"" + "x".repeat(200) + "\","
                + "\"contentLocation\":\"https://files.example/lessons/burns.html\"},{\"lessonName\":\"Cuts\",\"overview\":\"Clean and cover.\","
                + "\"contentLocation\":\"https://files.example/lessons/cuts.html\"}]");
        // Clicking the first course starts the detail screen with the raw lower-case name as
        // className.
        list.performItemClick(row(list, 0), 0, 0);
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPCourseDetailActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("first aid", next.getStringExtra("className"));
        Activity d = TestSupport.open(next);
        // The detail screen shows the course name in title case.
        assertTrue(TestSupport.shows(d, "First Aid"));
        ListView lessons = (ListView) d.findViewById(R.id.lv_courseDetailItems);
        // The lessons load asynchronously, so the adapter may still be null right after the screen
        // opens.
        assertTrue(TestSupport.idleUntil(() -> lessons.getAdapter() != null));
        assertEquals(2, lessons.getAdapter().getCount());
        View burns = row(lessons, 0);
        assertEquals("Burns", ((TextView) burns.findViewById(R.id.nameTextView)).getText().toString());
        // long overviews are cut to 190 characters
        assertEquals("x".repeat(190) + "...", ((TextView) burns.findViewById(R.id.overViewTextView)).getText().toString());

        // Clicking the second lesson opens the lesson screen, which shows its heading and loads
        // its contentLocation into the WebView.
        lessons.performItemClick(row(lessons, 1), 1, 1);
        Intent lesson = TestSupport.waitForStarted();
        assertEquals(WPLessonActivity_.class.getName(), lesson.getComponent().getClassName());
        Activity l = TestSupport.open(lesson);
        assertEquals("Cuts", ((TextView) l.findViewById(R.id.headingTextView)).getText().toString());
        assertEquals("https://files.example/lessons/cuts.html", shadowOf((WebView) l.findViewById(R.id.contentWebView)).getLastLoadedUrl());
        // not opened from My Day: no Add lesson button
        assertNotEquals(View.VISIBLE, l.findViewById(R.id.addLesson).getVisibility());

        // The back arrow on the detail screen returns to the course list.
        d.findViewById(R.id.imgv_back).performClick();
        Intent back = TestSupport.waitForStarted();
        assertEquals(WPCourseActivity_.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void markATrainingTaskDone() throws Exception {
        // home() is called even though the lesson screen is built directly, so the app starts from
        // the signed-in home state.
        TestSupport.home();
        // the extras the My Day training panel passes
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WPLessonActivity_.class)
                .putExtra("lessonName", "Burns").putExtra("contentLocation", "https://files.example/lessons/burns.html")
                .putExtra("originActivity", "Task").putExtra("className", "first aid").putExtra("code", "FA-1")
                .putExtra("lessonImageName", "burns.png").putExtra("taskName", "TRAINING").putExtra("taskId", 77L)
                .putExtra("date", "05-03-2026").putExtra("patientId", 7L);
        // Built directly with the extras listed above, without going through the course screens.
        WPLessonActivity l = Robolectric.buildActivity(WPLessonActivity_.class, intent).setup().get();
        WebView web = (WebView) l.findViewById(R.id.contentWebView);
        // The page-finished callback is fired by hand through the shadow's client, and the Add
        // lesson button is checked only after it.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://files.example/lessons/burns.html");
        assertEquals(View.VISIBLE, l.findViewById(R.id.addLesson).getVisibility());

        l.findViewById(R.id.addLesson).performClick();
        // The save runs asynchronously, so the test waits for its success toast.
        assertTrue(TestSupport.idleUntil(() -> "Your response is successfully saved.".equals(ShadowToast.getTextOfLatestToast())));
        // findFirst().get() throws if no task response was posted, failing the test.
        StubBackend.Request post = StubBackend.requests().stream().filter(r -> r.path.equals("/resources/cases/taskResponse")).findFirst().get();
        assertEquals("POST", post.method);
        Map<String, String> body = form(post.body);
        assertEquals("Completed", body.get("status"));
        assertEquals("77", body.get("taskId"));
        assertEquals("7", body.get("patientId"));
        assertEquals("FA-1", body.get("lessonCode"));
        assertEquals("Burns", body.get("lessonName"));
        assertEquals("first aid", body.get("courseName"));
        // The date extra comes back with its first two fields in the other order and slashes in
        // place of dashes.
        assertEquals("03/05/2026", body.get("responseTargetDate"));
        Intent task = TestSupport.waitForStarted();
        assertEquals(WPTaskActivity_.class.getName(), task.getComponent().getClassName());
        // After saving, the task screen opens on the TRAINING panel.
        assertEquals("TRAINING", task.getStringExtra("defaultPanelKey"));
    }

    @Test
    public void lessonByCodeAndMissingExtras() {
        TestSupport.home();
        // When only a lessonCode extra is given, the screen fetches the lesson by code.
        StubBackend.put("/resources/course/lessonCode/FA-2", "{\"lessonName\":\"Sprains\",\"contentLocation\":\"https://files.example/lessons/sprains.html\"}");
        Intent byCode = new Intent(RuntimeEnvironment.getApplication(), WPLessonActivity_.class).putExtra("lessonCode", "FA-2");
        Activity l = Robolectric.buildActivity(WPLessonActivity_.class, byCode).setup().get();
        assertTrue(TestSupport.waitForText(l, "Sprains"));
        assertEquals("https://files.example/lessons/sprains.html", shadowOf((WebView) l.findViewById(R.id.contentWebView)).getLastLoadedUrl());

        // With no lesson name and no code in the extras, the screen shows a placeholder heading.
        Intent none = new Intent(RuntimeEnvironment.getApplication(), WPLessonActivity_.class).putExtra("date", "05-03-2026");
        Activity empty = Robolectric.buildActivity(WPLessonActivity_.class, none).setup().get();
        assertEquals("No details available.", ((TextView) empty.findViewById(R.id.headingTextView)).getText().toString());
    }
}
