/*
 * Robolectric tests for the measurement detail screen. The first logs a weight reading from My
 * Day. The second builds a blood sugar task straight from Intent extras and checks validation and
 * the reading-moment spinner. The third checks that the chart icon on a measurement row opens the
 * progress screen. Posts are read from StubBackend as form-encoded taskResponse bodies.
 */
package com.bellevio.modules.tasks;

import static com.bellevio.modules.tasks.TaskScreens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.modules.progress.WPProgressActivity_;
import com.bellevio.modules.tasks.tests.WPMeasurementDetailsActivity_;
import com.bellevio.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {

    @Test
    public void loggingAReadingPostsItAndMyDayReopensWithIt() {
        Activity a = myDay(MyDayTest.TASKS, "[]");
        assertShows(a, "Breakfast");
        clickRow(a, "Weight");
        Activity m = follow(WPMeasurementDetailsActivity_.class);
        // For the Weight task the unit shows in the caption and the moment spinner is hidden.
        assertShows(m, "Weight", "Readings (kg)");
        assertEquals(View.GONE, m.findViewById(R.id.spinnerOptions).getVisibility());
        ((EditText) m.findViewById(R.id.valueEditText)).setText("72.5");
        m.findViewById(R.id.addTestValue).performClick();

        Intent back = TestSupport.waitForStarted();
        assertEquals(WPTaskActivity_.class.getName(), back.getComponent().getClassName());
        assertEquals("MEASUREMENT", back.getStringExtra("defaultPanelKey"));
        StubBackend.Request post = posts("/resources/cases/taskResponse").get(0);
        assertEquals(StubBackend.tokenFor("ann@example.com"), post.header("auth-token"));
        // The leading fields of the body are checked in order and the rest only by presence, with
        // the date's slashes encoded as %2F.
        assertTrue(post.body, post.body.startsWith("taskId=14&patientId=7&taskOptionCode=WT&status=Completed&name=MEASUREMENT")
                && post.body.contains("userRespondedValue=72.5") && post.body.contains("taskOptionName=Weight") && post.body.contains("unit=kg")
                && post.body.contains("responseTargetDate=" + today().replace("/", "%2F")));

        // Once the server lists a 72.5 reading with its time, the reopened My Day shows it with
        // the kg unit.
        StubBackend.put("/resources/cases/taskResponse?patientId=7&responseDate=" + today(),
                "[{\"id\":4,\"taskId\":14,\"name\":\"MEASUREMENT\",\"userRespondedValue\":72.5,\"readingTime\":\"07:30 AM\"}]");
        Activity again = TestSupport.open(back);
        assertShows(again, "72.5 kg", "07:30 AM");
    }

    @Test
    public void emptyOrZeroReadingIsRefusedAndSugarReadingsAskForTheMoment() {
        TestSupport.home();
        Intent i = new Intent().putExtra("name", "Blood sugar").putExtra("units", "mg/dL").putExtra("code", "GLU")
                .putExtra("taskId", 30L).putExtra("taskType", "MEASUREMENT").putExtra("date", "Today");
        // The screen is built straight from extras, here a glucose task with unit mg/dL, without
        // going through My Day.
        Activity m = Robolectric.buildActivity(WPMeasurementDetailsActivity_.class, i).setup().get();
        EditText value = (EditText) m.findViewById(R.id.valueEditText);
        m.findViewById(R.id.addTestValue).performClick();
        assertEquals("Please enter the readings", String.valueOf(value.getError()));
        value.setText("0");
        // Clearing the error before the second click makes the check show that zero itself is
        // refused, not that the error from the empty attempt stayed.
        value.setError(null);
        m.findViewById(R.id.addTestValue).performClick();
        assertEquals("Please enter the readings", String.valueOf(value.getError()));
        assertTrue(posts("/resources/cases/taskResponse").isEmpty());

        // The spinner shows for this task, and selection 2 is sent as readingTimeActivity "After
        // Breakfast", form-encoded with "+".
        Spinner moment = (Spinner) m.findViewById(R.id.spinnerOptions);
        assertEquals(View.VISIBLE, moment.getVisibility());
        moment.setSelection(2);
        value.setText("110");
        m.findViewById(R.id.addTestValue).performClick();
        assertTrue(TestSupport.idleUntil(() -> !posts("/resources/cases/taskResponse").isEmpty()));
        String body = posts("/resources/cases/taskResponse").get(0).body;
        assertTrue(body, body.contains("readingTimeActivity=After+Breakfast") && body.contains("userRespondedValue=110.0")
                && body.contains("responseTargetDate=" + today().replace("/", "%2F")));
    }

    @Test
    public void chartIconOpensTheBiomarkersProgress() {
        Activity a = myDay(MyDayTest.TASKS, "[]");
        assertShows(a, "Breakfast");
        assertNotNull(find(a.getWindow().getDecorView(), "Target Range(kg): 60 - 80.5"));
        // The Weight label's parents are followed up to the direct child of the LinearListView,
        // the whole row, so the chart icon found belongs to the Weight row.
        View row = find(a.getWindow().getDecorView(), "Weight");
        while (!(row.getParent() instanceof com.bellevio.customControls.LinearListView)) row = (View) row.getParent();
        row.findViewById(R.id.chartImageView).performClick();
        Intent chart = TestSupport.waitForStarted();
        assertEquals(WPProgressActivity_.class.getName(), chart.getComponent().getClassName());
        assertEquals("DetailView", chart.getStringExtra("viewType"));
    }
}
