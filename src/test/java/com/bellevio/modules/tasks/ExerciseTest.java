/*
 * Robolectric tests for logging an exercise task from My Day. options opens the exercise panel,
 * taps the Walk task and lands on the option list served from OPTIONS. From that list a detail
 * screen scales calories to the user's input and posts a form-encoded taskResponse. One test
 * follows the post back into a reopened My Day with a stubbed response list. The other checks
 * input validation for each kind of exercise and the Intent from the list's back button.
 */
package com.bellevio.modules.tasks;

import static com.bellevio.modules.tasks.TaskScreens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.modules.tasks.excercise.WPAddExerciseActivity_;
import com.bellevio.modules.tasks.excercise.WPExerciseDetailActivity_;
import com.bellevio.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {

    /**
     * Two groups with one option each: Running targets 300 calories in 30 minutes, and Squats
     * targets 90 calories over 3 sets of 12 at weight 10. Each group heading takes a list row, so
     * the positions are 0 Cardio, 1 Running, 2 Strength and 3 Squats.
     */
    static final String OPTIONS = "[{\"id\":1,\"name\":\"Cardio\",\"options\":[{\"id\":21,\"code\":\"RUN\",\"name\":\"Running\",\"caloriesBurnt\":300,\"time\":30}]},"
            + "{\"id\":2,\"name\":\"Strength\",\"options\":[{\"id\":22,\"code\":\"SQ\",\"name\":\"Squats\",\"caloriesBurnt\":90,\"sets\":3,\"weightPerSet\":10,\"repPerSet\":12}]}]";

    /** My Day, the exercise panel opened and its task tapped: the list of options for it. */
    static Activity options() {
        Activity a = myDay(MyDayTest.TASKS, "[]");
        // The options request names taskId 12 and tenantId 5. The panel header is clicked first so
        // the Walk row shows before it is tapped.
        StubBackend.put("/resources/cases/task/exercise?taskId=12&tenantId=5", OPTIONS);
        assertShows(a, "Breakfast");
        ((WPTaskActivity) a).exercise_fragment.getView().findViewById(R.id.rl_pageHeader).performClick();
        assertShows(a, "Walk");
        clickRow(a, "Walk");
        Activity add = follow(WPAddExerciseActivity_.class);
        assertShows(add, "Recommendation for Walk", "Running", "300.0 Cal", "30 mins.", "Squats");
        return add;
    }

    @Test
    public void loggingAnExercisePostsItAndMyDayReopensWithIt() {
        Activity add = options();
        ((ListView) add.findViewById(R.id.listViewExercise)).performItemClick(null, 1, 1);
        Activity det = follow(WPExerciseDetailActivity_.class);
        assertShows(det, "Running", "Time (in minutes)", "Calories 300.0");
        EditText minutes = (EditText) det.findViewById(R.id.etUserInput);
        assertEquals("30", minutes.getText().toString());
        // Calories scale with the minutes entered: 300 calories over 30 minutes at 20 minutes
        // gives 300 / 30 * 20 = 200.0.
        minutes.setText("20");
        assertShows(det, "Calories 200.0");
        det.findViewById(R.id.btnAdd).performClick();

        Intent back = TestSupport.waitForStarted();
        assertEquals(WPTaskActivity_.class.getName(), back.getComponent().getClassName());
        assertEquals("EXERCISE", back.getStringExtra("defaultPanelKey"));
        // The post carries the signed-in user's token and a form body. The unused set fields are
        // 0.0, the time entered is 20.0, and the slashes in the date are encoded as %2F.
        StubBackend.Request post = posts("/resources/cases/taskResponse").get(0);
        assertEquals(StubBackend.tokenFor("ann@example.com"), post.header("auth-token"));
        assertEquals("patientId=7&taskId=12&name=Walk&taskOptionCode=RUN&taskOptionName=Running&targetCalories=300.0&burntCalories=200.0"
                + "&responseTargetDate=" + today().replace("/", "%2F") + "&status=Completed&weightPerSet=0.0&repeatitionPerSet=0.0&numberOfSets=0.0&time=20.0", post.body);

        // Once the server lists the response for today, the reopened My Day shows it and the
        // exercise total reads 200.
        StubBackend.put("/resources/cases/taskResponse?patientId=7&responseDate=" + today(),
                "[{\"id\":5,\"taskId\":12,\"name\":\"Walk\",\"taskOptionName\":\"Running\",\"burntCalorie\":200,\"time\":20}]");
        Activity again = TestSupport.open(back);
        assertShows(again, "Walk", "Running", "200.0 Cal", "20.0 mins");
        assertEquals("200", MyDayTest.text(again, R.id.exerciseValueTextView));
        assertEquals("1,700", MyDayTest.text(again, R.id.remainingValueTextView));
    }

    @Test
    public void emptyInputIsRefusedPerKindAndSetsAreSentAsSets() {
        Activity add = options();
        // the group heading row opens nothing
        ((ListView) add.findViewById(R.id.listViewExercise)).performItemClick(null, 0, 0);
        assertNull(TestSupport.nextStarted());

        ((ListView) add.findViewById(R.id.listViewExercise)).performItemClick(null, 3, 3);
        Activity det = follow(WPExerciseDetailActivity_.class);
        // The Squats caption shows weight 10 and 12 repetitions from the option, and here the
        // input counts sets.
        assertShows(det, "Number of Sets/Weight per Set(10 )/Repetition per Set(12)");
        EditText sets = (EditText) det.findViewById(R.id.etUserInput);
        sets.setText("");
        det.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please enter the number of sets", String.valueOf(sets.getError()));
        // At 4 sets the calories become 90 / 3 * 4 = 120.0. The body carries sets, weight and
        // repetitions, with time 0.0.
        sets.setText("4");
        assertShows(det, "Calories 120.0");
        det.findViewById(R.id.btnAdd).performClick();
        assertTrue(TestSupport.idleUntil(() -> !posts("/resources/cases/taskResponse").isEmpty()));
        String body = posts("/resources/cases/taskResponse").get(0).body;
        assertTrue(body, body.contains("taskOptionCode=SQ") && body.contains("weightPerSet=10.0&repeatitionPerSet=12.0&numberOfSets=4.0&time=0.0"));
        assertTrue(body, body.contains("burntCalories=120.0"));
        assertEquals(WPTaskActivity_.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());

        ((ListView) add.findViewById(R.id.listViewExercise)).performItemClick(null, 1, 1);
        Activity cardio = follow(WPExerciseDetailActivity_.class);
        EditText minutes = (EditText) cardio.findViewById(R.id.etUserInput);
        // Zero minutes on a timed option is refused with a message about time, where the sets
        // option asked for the number of sets.
        minutes.setText("0");
        cardio.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please enter the time", String.valueOf(minutes.getError()));

        // The list's back button returns to My Day with today's date in hyphenated form.
        add.findViewById(R.id.btnBack).performClick();
        Intent back = TestSupport.waitForStarted();
        assertEquals(WPTaskActivity_.class.getName(), back.getComponent().getClassName());
        assertEquals(todayHyphenated(), back.getStringExtra("date"));
    }
}
