/*
 * Robolectric tests for the medication detail screen. One opens it from My Day's Aspirin task,
 * sets a time, and checks the posted response and the reopened My Day. The other builds the screen
 * from extras to check how notes and the start date render and that back finishes it.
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
import com.bellevio.modules.tasks.medication.WPMedicationDetailActivity_;
import com.bellevio.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MedicationTest {

    @Test
    public void loggingAMedicationPostsItAndMyDayReopensWithIt() {
        Activity a = myDay(MyDayTest.TASKS, "[]");
        assertShows(a, "Breakfast");
        clickRow(a, "Aspirin daily");
        Activity med = follow(WPMedicationDetailActivity_.class);
        // The task's form, route, frequency and duration are joined into one line beside the start
        // date.
        assertShows(med, "Aspirin", "Mar 05, 2024", "Tablet / Oral / Daily for 7 days");
        TimePicker picker = (TimePicker) med.findViewById(R.id.timePicker);
        // The picker takes 24-hour values and shows them in 12-hour form, so 14:05 reads 02:05 PM.
        // The last time set, 08:05, is the one posted, encoded as 08%3A05+AM.
        picker.setCurrentHour(14);
        picker.setCurrentMinute(5);
        assertShows(med, "02:05 PM");
        picker.setCurrentHour(8);
        picker.setCurrentMinute(5);
        assertShows(med, "08:05 AM");
        med.findViewById(R.id.doneMedication).performClick();

        Intent back = TestSupport.waitForStarted();
        assertEquals(WPTaskActivity_.class.getName(), back.getComponent().getClassName());
        assertEquals("MEDICATION", back.getStringExtra("defaultPanelKey"));
        assertEquals(todayHyphenated(), back.getStringExtra("date"));
        // Saving shows a toast and returns to My Day on the MEDICATION panel with today's date.
        assertEquals("Your response is successfully saved.", ShadowToast.getTextOfLatestToast());
        StubBackend.Request post = posts("/resources/cases/taskResponse").get(0);
        assertEquals(StubBackend.tokenFor("ann@example.com"), post.header("auth-token"));
        assertTrue(post.body, post.body.contains("patientId=7&taskId=13&name=MEDICATION") && post.body.contains("status=Completed")
                && post.body.contains("medicationName=Aspirin") && post.body.contains("duration=7")
                && post.body.contains("readingTime=08%3A05+AM") && post.body.contains("responseTargetDate=" + today().replace("/", "%2F")));

        // the server now lists the response: My Day opens on the medication panel with it
        StubBackend.put("/resources/cases/taskResponse?patientId=7&responseDate=" + today(),
                "[{\"id\":3,\"taskId\":13,\"name\":\"MEDICATION\",\"readingTime\":\"08:05 AM\"}]");
        Activity again = TestSupport.open(back);
        assertShows(again, "Aspirin daily", "08:05 AM");
        assertFalse(TestSupport.shows(again, "Breakfast"));
        // today's tasks came from the cache; only the responses were asked again
        assertEquals(1, StubBackend.requests().stream().filter(r -> r.path.startsWith("/resources/cases/task/search")).count());
        // The response list was requested once by the first My Day load and once more on
        // reopening, giving 2.
        assertEquals(2, StubBackend.requests().stream().filter(r -> r.path.startsWith("/resources/cases/taskResponse?")).count());
    }

    @Test
    public void notesShowOnlyWhenGivenAndBackCloses() {
        TestSupport.home();
        // startDate "01/02/2025" shows as "Jan 02, 2025", so the extra is read as month/day/year.
        Intent i = new Intent().putExtra("medicationName", "Metformin").putExtra("taskId", 20L).putExtra("taskName", "MEDICATION")
                .putExtra("date", todayHyphenated()).putExtra("startDate", "01/02/2025").putExtra("duration", 30L)
                .putExtra("dosageForm", "Tablet").putExtra("route", "Oral").putExtra("frequency", "Twice a day")
                .putExtra("notes", "Take with food");
        Activity med = Robolectric.buildActivity(WPMedicationDetailActivity_.class, i).setup().get();
        assertShows(med, "Take with food", "Jan 02, 2025", "Tablet / Oral / Twice a day for 30 days");
        // The same Intent without notes gives a second screen whose notes label and value are both
        // gone.
        i.removeExtra("notes");
        Activity plain = Robolectric.buildActivity(WPMedicationDetailActivity_.class, i).setup().get();
        assertEquals(View.GONE, plain.findViewById(R.id.tvNotesLabel).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.tvNotesValue).getVisibility());
        // The back button finishes the activity.
        plain.findViewById(R.id.backBtn).performClick();
        assertTrue(plain.isFinishing());
    }
}
