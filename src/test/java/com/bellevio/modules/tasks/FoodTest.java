/*
 * Robolectric tests for the meal screen reached from My Day's Breakfast task, fed by the G1 answer
 * for one food group and an empty answer for G2. foodScreen opens the screen, and page finds a
 * group's WPFoodItemFragment by its groupCode argument so its views and foodItemsList can be read.
 * Submitting a whole group posts one JSON body to multipleFoodSubmit. Logging a single food from
 * its detail screen posts a form body to taskResponse. Both return to My Day on the FOOD panel,
 * and the first test reopens My Day against stubbed responses.
 */
package com.bellevio.modules.tasks;

import static com.bellevio.modules.tasks.TaskScreens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.modules.tasks.food.WPFoodActivity_;
import com.bellevio.modules.tasks.food.WPFoodDetailsActivity_;
import com.bellevio.modules.tasks.food.WPFoodItemFragment;
import com.bellevio.stub.StubBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoodTest {

    /**
     * Oats, with Muesli as its only sibling, then Egg and Water; Water has id 0 and no code. The
     * group totals follow from these: 150 + 140 + 0 = 290 calories and 27 + 1 + 0 = 28 carbs.
     */
    static final String G1 = "[{\"id\":31,\"name\":\"Oats\",\"foodCode\":\"OAT\",\"code\":\"OAT\",\"servingSize\":1,\"servingSizeUnit\":\"cup\",\"calorie\":150,\"carbohydrates\":27,"
            + "\"siblings\":[{\"id\":32,\"name\":\"Muesli\",\"foodCode\":\"MUE\",\"code\":\"MUE\",\"servingSize\":1,\"servingSizeUnit\":\"cup\",\"calorie\":200,\"carbohydrates\":30}]},"
            + "{\"id\":33,\"name\":\"Egg\",\"foodCode\":\"EGG\",\"code\":\"EGG\",\"servingSize\":2,\"servingSizeUnit\":\"pc\",\"calorie\":140,\"carbohydrates\":1},"
            + "{\"id\":0,\"name\":\"Water\",\"foodCode\":\"H2O\",\"servingSize\":1,\"servingSizeUnit\":\"glass\",\"calorie\":0,\"carbohydrates\":0}]";

    /** My Day, the breakfast task tapped: the food options screen with both group pages loaded. */
    static Activity foodScreen() {
        Activity a = myDay(MyDayTest.TASKS, "[]");
        // Both group pages are stubbed, and the empty G2 page is the one that shows "0.0 Cal/ 0.0
        // Carbs".
        StubBackend.put("/resources/cases/task/food?groupCode=G1&include=true&tenantId=0", G1);
        StubBackend.put("/resources/cases/task/food?groupCode=G2&include=true&tenantId=0", "[]");
        assertShows(a, "Breakfast");
        clickRow(a, "Breakfast");
        Activity food = follow(WPFoodActivity_.class);
        assertShows(food, "Breakfast", "290.0 Cal/ 28.0 Carbs", "0.0 Cal/ 0.0 Carbs");
        return food;
    }

    /**
     * Fragments are matched by their groupCode argument, not by position. A missing page fails the
     * test with an AssertionError naming the code.
     */
    static WPFoodItemFragment page(Activity food, String groupCode) {
        for (Fragment f : ((FragmentActivity) food).getSupportFragmentManager().getFragments()) {
            if (f instanceof WPFoodItemFragment && groupCode.equals(f.getArguments().getString("groupCode"))) return (WPFoodItemFragment) f;
        }
        throw new AssertionError("no page " + groupCode);
    }

    @Test
    public void submittingTheMealPostsItsFoodsAndMyDayReopensWithIt() throws Exception {
        Activity food = foodScreen();
        WPFoodItemFragment g1 = page(food, "G1");
        // The summary lists each food with its serving size and unit, and the text ends with a
        // trailing space.
        assertEquals("Oats 1.0 cup + Egg 2.0 pc + Water 1.0 glass ", ((TextView) g1.getView().findViewById(R.id.tvFoodItems)).getText().toString());
        StubBackend.put("/resources/cases/taskResponse/multipleFoodSubmit", "[{\"id\":9,\"taskId\":11}]");
        g1.getView().findViewById(R.id.btnSubmit).performClick();

        Intent back = TestSupport.waitForStarted();
        assertEquals(WPTaskActivity_.class.getName(), back.getComponent().getClassName());
        assertEquals("FOOD", back.getStringExtra("defaultPanelKey"));
        assertEquals(todayHyphenated(), back.getStringExtra("date"));
        StubBackend.Request post = posts("/resources/cases/taskResponse/multipleFoodSubmit").get(0);
        assertEquals(StubBackend.tokenFor("ann@example.com"), post.header("auth-token"));
        // The body is JSON, unlike the single-food post. foodItemDetails keeps the order of the
        // summary, so item 1 is Egg with its 140 calories and unit pc.
        JSONObject body = new JSONObject(post.body);
        assertEquals("Breakfast", body.getString("name"));
        assertEquals(7, body.getLong("patientId"));
        assertEquals(11, body.getLong("taskId"));
        assertEquals("Completed", body.getString("status"));
        assertEquals(today(), body.getString("responseTargetDate"));
        JSONArray items = body.getJSONArray("foodItemDetails");
        assertEquals(3, items.length());
        assertEquals("OAT", items.getJSONObject(0).getString("foodCode"));
        assertEquals(140.0, items.getJSONObject(1).getDouble("calories"), 0);
        assertEquals("pc", items.getJSONObject(1).getString("servingUnit"));

        // With Oats at 150 and Egg at 140 listed for today, the reopened My Day shows the total of
        // 290.
        StubBackend.put("/resources/cases/taskResponse?patientId=7&responseDate=" + today(),
                "[{\"id\":9,\"taskId\":11,\"name\":\"Breakfast\",\"taskOptionName\":\"Oats\",\"consumedCalorie\":150,\"servingSize\":1,\"servingUnit\":\"cup\"},"
                + "{\"id\":10,\"taskId\":11,\"name\":\"Breakfast\",\"taskOptionName\":\"Egg\",\"consumedCalorie\":140,\"servingSize\":2,\"servingUnit\":\"pc\"}]");
        Activity again = TestSupport.open(back);
        assertShows(again, "Oats", "Egg", "290.0 Cal");
        assertEquals("290", MyDayTest.text(again, R.id.foodValueTextView));
    }

    @Test
    public void oneFoodLoggedWithItsServingsAndEmptyServingsRefused() {
        Activity food = foodScreen();
        ListView list = (ListView) page(food, "G1").getView().findViewById(R.id.listViewFood);
        list.performItemClick(null, 2, 2); // a food without id opens nothing
        assertNull(TestSupport.nextStarted());
        // Egg's detail starts from its serving size 2.0. Empty and zero servings both give the
        // same error, and nothing is posted.
        list.performItemClick(null, 1, 1);
        Activity det = follow(WPFoodDetailsActivity_.class);
        assertShows(det, "Egg", "Calories 140.0");
        EditText servings = (EditText) det.findViewById(R.id.etUserInput);
        assertEquals("2.0", servings.getText().toString());
        servings.setText("");
        det.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please enter the number of Servings.", String.valueOf(servings.getError()));
        servings.setText("0");
        det.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please enter the number of Servings.", String.valueOf(servings.getError()));
        assertTrue(posts("/resources/cases/taskResponse").isEmpty());

        // Calories scale per serving: Egg's 140 over 2 pieces at 3 servings gives 140 / 2 * 3 =
        // 210.0. It is posted as consumedCalories beside targetCalories 140.0.
        servings.setText("3");
        assertShows(det, "Calories 210.0");
        det.findViewById(R.id.btnAdd).performClick();
        Intent back = TestSupport.waitForStarted();
        assertEquals("FOOD", back.getStringExtra("defaultPanelKey"));
        StubBackend.Request post = posts("/resources/cases/taskResponse").get(0);
        assertEquals(StubBackend.tokenFor("ann@example.com"), post.header("auth-token"));
        assertEquals("patientId=7&taskId=11&name=Breakfast&taskOptionCode=EGG&taskOptionName=Egg&targetCalories=140.0&consumedCalories=210.0"
                + "&servingSize=3.0&responseTargetDate=" + today().replace("/", "%2F") + "&servingUnit=pc&status=Completed", post.body);
    }

    @Test
    public void pickingAnAlternateChangesTheMealAndBackReturnsToMyDay() {
        Activity food = foodScreen();
        WPFoodItemFragment g1 = page(food, "G1");
        Gallery alternates = (Gallery) g1.getView().findViewById(R.id.galleryAlternates);
        // The gallery holds Oats' sibling and Oats itself, with Oats selected. Picking Muesli at
        // position 0 replaces Oats in the meal, so the totals become 200 + 140 + 0 = 340 calories
        // and 30 + 1 + 0 = 31 carbs.
        assertEquals(2, alternates.getAdapter().getCount()); // Muesli, and Oats itself
        assertEquals(1, alternates.getSelectedItemPosition());
        alternates.performItemClick(null, 0, 0);
        assertEquals("340.0 Cal/ 31.0 Carbs", ((TextView) g1.getView().findViewById(R.id.tvNetEnergy)).getText().toString());
        assertEquals("Muesli", g1.foodItemsList.get(0).name);

        // The screen's back arrow returns to My Day on the FOOD panel and sets
        // isReturnFromActivity.
        food.findViewById(R.id.imgvBack).performClick();
        Intent back = TestSupport.waitForStarted();
        assertEquals(WPTaskActivity_.class.getName(), back.getComponent().getClassName());
        assertEquals("FOOD", back.getStringExtra("defaultPanelKey"));
        assertTrue(back.getBooleanExtra("isReturnFromActivity", false));
    }
}
