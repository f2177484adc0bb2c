package com.bellevio.modules.tasks;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellevio.TestSupport;
import com.bellevio.customControls.LinearListView;
import com.bellevio.stub.StubBackend;

import java.util.ArrayList;
import java.util.List;

/** Small helpers the My Day tests share: today's dates, opening My Day on given documents, row taps. */
final class TaskScreens {

    private TaskScreens() {
    }

    /** Today in the member's zone as the server takes it (MM/dd/yyyy); My Day takes today from the device clock, which a test can't set. */
    static String today() {
        return TestSupport.daysAgo(0, "MM/dd/yyyy");
    }

    /** Today as the screens pass it to each other (dd-MM-yyyy). */
    static String todayHyphenated() {
        return TestSupport.daysAgo(0, "dd-MM-yyyy");
    }

    /** Logs in, gives the backend today's tasks and responses and opens My Day from the drawer. */
    static Activity myDay(String tasks, String responses) {
        Activity home = TestSupport.home();
        StubBackend.put("/resources/cases/task/search?slim=high&patientId=7&triggerDate=" + today(), tasks);
        StubBackend.put("/resources/cases/taskResponse?patientId=7&responseDate=" + today(), responses);
        return TestSupport.drawer(home, "myday");
    }

    /** Waits (bounded) for each text on the screen; fails with what the screen shows. */
    static void assertShows(Activity a, String... texts) {
        for (String t : texts) if (!TestSupport.waitForText(a, t)) fail("no " + t + " in " + TestSupport.screenText(a));
    }

    /** Taps the list row (a LinearListView child) that holds a text view with exactly this text. */
    static void clickRow(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull("no row " + text, v);
        while (!(v.getParent() instanceof LinearListView)) v = (View) v.getParent();
        v.performClick();
    }

    /** The first view under v that is a TextView showing exactly this text, or null. */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Follows the next started intent, checking it names this screen. */
    static Activity follow(Class<?> screen) {
        Intent next = TestSupport.waitForStarted();
        assertNotNull("nothing started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return TestSupport.open(next);
    }

    /** The POSTs that reached this path, oldest first. */
    static List<StubBackend.Request> posts(String path) {
        List<StubBackend.Request> out = new ArrayList<>();
        for (StubBackend.Request r : StubBackend.requests()) if (r.method.equals("POST") && r.path.equals(path)) out.add(r);
        return out;
    }
}
