/*
 * Robolectric tests of the to-do detail screen (WPTodoDetailActivity) reached from My Day. One
 * test taps the OTHERS task from the shared MyDayTest.TASKS, sets a completion time and presses
 * Done. It then checks the form-encoded POST that StubBackend recorded, and that My Day is
 * restarted on the OTHERS panel. The other test builds the detail screen straight from an intent
 * with no notes.
 */
package com.bellevio.modules.tasks;

import static com.bellevio.modules.tasks.TaskScreens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TimePicker;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.modules.tasks.todo.WPTodoDetailActivity_;
import com.bellevio.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * StubBackend keeps state in static fields, so these tests read the requests recorded in this
 * class's JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoTest {

    @Test
    public void completingAToDoPostsItAndMyDayReopensOnTheToDos() {
        Activity a = myDay(MyDayTest.TASKS, "[]");
        // Waiting for the first panel ensures the task list has loaded before a row is tapped.
        assertShows(a, "Breakfast");
        clickRow(a, "Call pharmacy");
        Activity t = follow(WPTodoDetailActivity_.class);
        assertShows(t, "Call pharmacy", "Ask for refill");
        TimePicker picker = (TimePicker) t.findViewById(R.id.timePicker);
        picker.setCurrentHour(9);
        picker.setCurrentMinute(30);
        // The picker's 9 and 30 are shown in 12-hour form as "09:30 AM".
        assertShows(t, "09:30 AM");
        t.findViewById(R.id.btnDone).performClick();

        Intent back = TestSupport.waitForStarted();
        assertEquals(WPTaskActivity_.class.getName(), back.getComponent().getClassName());
        // My Day is restarted on the panel whose key matches the to-do's type.
        assertEquals("OTHERS", back.getStringExtra("defaultPanelKey"));
        StubBackend.Request post = posts("/resources/cases/taskResponse").get(0);
        assertEquals(StubBackend.tokenFor("ann@example.com"), post.header("auth-token"));
        // Form encoding turns today's slashes into %2F, the colon into %3A and the space into +.
        // The id 15 and the name come from the tapped task.
        assertEquals("patientId=7&taskId=15&name=Call+pharmacy&responseTargetDate=" + today().replace("/", "%2F")
                + "&readingTime=09%3A30+AM&status=Completed", post.body);

        Activity again = TestSupport.open(back);
        assertShows(again, "Call pharmacy");
        // Only the OTHERS panel is open on the restarted screen, so the food task stays hidden.
        assertFalse(TestSupport.shows(again, "Breakfast"));
    }

    @Test
    public void withoutNotesTheNotesLabelHidesAndBackCloses() {
        TestSupport.home();
        // The extras My Day would pass, minus any notes.
        Intent i = new Intent().putExtra("taskName", "Book eye exam").putExtra("taskId", 16L).putExtra("date", todayHyphenated())
                .putExtra("originActivity", "Task");
        Activity t = Robolectric.buildActivity(WPTodoDetailActivity_.class, i).setup().get();
        assertShows(t, "Book eye exam");
        assertEquals(View.GONE, t.findViewById(R.id.notesLabelTextView).getVisibility());
        t.findViewById(R.id.backButton).performClick();
        // Back finishes the detail screen without starting another.
        assertTrue(t.isFinishing());
    }
}
