/*
 * Robolectric tests for the biomarker screens: the My Health overview, built from the
 * latest-values endpoint, and the progress chart, built from the history endpoint. Readings are
 * dated relative to today through daysAgo, so the range filters give the same result on any run
 * date. Results are checked through view text, text colors and the LineChart's data, read with ys.
 * findText locates the row or heading that holds a given label.
 */
package com.bellevio.modules.progress;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.daysAgo;
import static com.bellevio.TestSupport.ys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.stub.StubBackend;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

    /**
     * Latest value per marker for patient 7, which feeds the overview.
     */
    static final String LATEST = "/resources/biomarkers?patientId=7";
    /**
     * Full reading history per marker, which feeds the chart.
     */
    static final String HISTORY = "/resources/biomarkerData/patient?patientId=7";

    /**
     * One plot point, dated daysAgo days before today in MM/dd/yyyy form.
     */
    private static String reading(int daysAgo, String value) {
        return "{\"readingDate\":\"" + daysAgo(daysAgo, "MM/dd/yyyy") + "\",\"value\":\"" + value + "\"}";
    }

    /** Glucose over 100 days and weight a year ago, the first out of order. */
    private static void history() {
        // Glucose readings are listed at 40, 3 and 100 days back, so the chart must sort them to
        // 120, 110, 98. Weight's only reading is 365 days old.
        StubBackend.put(HISTORY, "{\"patientId\":\"7\",\"healthParams\":["
                + "{\"name\":\"Weight\",\"unit\":\"lb\",\"code\":\"WT\",\"plotValues\":[" + reading(365, "180") + "]},"
                + "{\"name\":\"Glucose\",\"unit\":\"mg/dL\",\"code\":\"GLU\",\"plotValues\":["
                + reading(40, "110") + "," + reading(3, "98") + "," + reading(100, "120") + "]}]}");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly. It
     * returns null if no view matches.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The overview groups latest values by category and colors each value by its risk band.
     * Tapping a marker then opens its chart.
     */
    @Test
    public void seeMyHealthOverviewAndOpenAMarker() {
        Activity home = TestSupport.home();
        // XYZ must not appear on screen. The other two markers fill the Heart and Diabetes
        // categories.
        StubBackend.put(LATEST, "[{\"code\":\"SBP\",\"name\":\"Systolic Blood Pressure\",\"value\":\"118\",\"unit\":\"mmHg\",\"readingDate\":\"" + daysAgo(5, "MM/dd/yyyy") + "\"},"
                + "{\"code\":\"GLU\",\"name\":\"Glucose\",\"value\":\"105\",\"unit\":\"mg/dL\",\"readingDate\":\"" + daysAgo(3, "MM/dd/yyyy") + "\"},"
                + "{\"code\":\"XYZ\",\"name\":\"Unlisted marker\",\"value\":\"1\"}]");
        Activity a = TestSupport.drawer(home, "myhealth");
        assertTrue(TestSupport.waitForText(a, "Glucose"));
        assertEquals("My Health", text(a, R.id.headingsTextView));
        // categories holding a latest value, in the order of biomarkersCategories.json
        assertTrue(TestSupport.screenText(a).indexOf("Heart") < TestSupport.screenText(a).indexOf("Diabetes"));
        assertTrue(TestSupport.shows(a, "Blood Pressure"));
        assertTrue(TestSupport.shows(a, "Blood Sugar"));
        // Categories with no latest value are left out.
        assertFalse(TestSupport.shows(a, "Body Composition"));
        assertFalse(TestSupport.shows(a, "Cholesterol"));
        assertFalse(TestSupport.shows(a, "Unlisted marker"));
        // the first category starts folded: a tap on its name shows the description, a second tap hides it again
        View heart = findText(a.getWindow().getDecorView(), "Heart");
        // The description wrapper sits inside the same parent as the heading.
        View description = ((View) heart.getParent()).findViewById(R.id.loDescriptionWrapper);
        assertFalse(description.isShown());
        TestSupport.tap(heart);
        assertTrue(description.isShown());
        TestSupport.tap(heart);
        assertFalse(description.isShown());
        // risk bands come from biomarkers.json: 105 is above "70 - 99" but inside the moderate "100 - 125"
        View glucose = (View) findText(a.getWindow().getDecorView(), "Glucose").getParent();
        TextView value = (TextView) glucose.findViewById(R.id.tvValue);
        assertEquals("105", value.getText().toString());
        assertEquals("70 - 99", ((TextView) glucose.findViewById(R.id.tvRange)).getText().toString());
        // Glucose 105 gets the moderate-band orange, and systolic 118 gets the green checked next.
        assertEquals(Color.parseColor("#FF9900"), value.getCurrentTextColor());
        View pressure = (View) findText(a.getWindow().getDecorView(), "Systolic Blood Pressure").getParent();
        assertEquals(Color.parseColor("#3ECA61"), ((TextView) pressure.findViewById(R.id.tvValue)).getCurrentTextColor());

        history();
        // History is stubbed before the tap so that it is in place when the progress screen loads.
        TestSupport.tap(glucose.findViewById(R.id.listItemRelativeLayout));
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPProgressActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("Glucose", next.getStringExtra("selectedBiomarkerName"));
        assertEquals("DetailView", next.getStringExtra("viewType"));
        assertEquals(7L, next.getLongExtra("patientId", 0));
        Activity d = TestSupport.open(next);
        LineChart chart = (LineChart) d.findViewById(R.id.chart);
        assertTrue(TestSupport.idleUntil(() -> chart.getData() != null));
        TestSupport.reach(chart);
        // all readings, oldest first; starting and current values from them
        assertArrayEquals(new float[] {120f, 110f, 98f}, ys(chart), 0f);
        assertEquals("Glucose", chart.getData().getDataSetByIndex(0).getLabel());
        // The starting and current values are the oldest and newest readings, with the unit
        // appended.
        assertEquals("120 mg/dL", text(d, R.id.startingValueTextView));
        assertEquals("98 mg/dL", text(d, R.id.currentValueTextView));
        assertEquals("Risk interval: 70 - 99", chart.getDescription().getText());
        assertEquals(2, chart.getAxisLeft().getLimitLines().size());
    }

    /**
     * Opens Progress from the drawer with no marker chosen, then exercises the range spinner, the
     * marker switch and the info tabs.
     */
    @Test
    public void progressChartFrequencyMarkerAndTabs() {
        Activity home = TestSupport.home();
        history();
        Activity d = TestSupport.drawer(home, "progress");
        LineChart chart = (LineChart) d.findViewById(R.id.chart);
        assertTrue(TestSupport.idleUntil(() -> chart.getData() != null));
        assertEquals("Progress", text(d, R.id.headingsTextView));
        // no marker passed in: the first name in order is shown, over all readings
        assertEquals("Glucose", ((Spinner) d.findViewById(R.id.nameSpinner)).getSelectedItem());
        assertEquals(3, ys(chart).length);

        Spinner frequency = (Spinner) d.findViewById(R.id.frequencySpinner);
        // Within one month, only the 3-day-old reading of 98 remains.
        frequency.setSelection(1); // 1 month
        assertTrue(TestSupport.idleUntil(() -> ys(chart).length == 1));
        assertEquals(98f, ys(chart)[0], 0f);
        frequency.setSelection(3); // 3 months
        // Three months keeps the 40-day and 3-day readings and drops the 100-day one.
        assertTrue(TestSupport.idleUntil(() -> ys(chart).length == 2));

        // another marker resets the range to All
        ((Spinner) d.findViewById(R.id.nameSpinner)).setSelection(1);
        assertTrue(TestSupport.idleUntil(() -> ys(chart).length == 1 && ys(chart)[0] == 180f));
        // Position 5 is All, so the 365-day weight reading is shown.
        assertEquals(5, frequency.getSelectedItemPosition());
        assertEquals("Weight", text(d, R.id.selectedBiomarkerName));
        assertEquals("180 lb", text(d, R.id.currentValueTextView));

        // Weight in the 1 week range has no reading
        frequency.setSelection(0);
        assertTrue(TestSupport.waitForText(d, "Currently No data  is available"));
        // The empty week range also hides the current value.
        assertEquals(View.GONE, d.findViewById(R.id.currentValueTextView).getVisibility());

        // description and suggestion tabs for the marker's meta data
        TabHost tabs = (TabHost) d.findViewById(android.R.id.tabhost);
        assertEquals("Body weight.", text(d, R.id.tvDescription));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tvDescription).getVisibility());
        // The suggestion tab switches which text view is visible.
        tabs.setCurrentTab(1);
        assertEquals(View.VISIBLE, d.findViewById(R.id.tvSuggestion).getVisibility());
        assertEquals("Aim for a steady, healthy weight.", text(d, R.id.tvSuggestion));
        assertEquals(View.GONE, d.findViewById(R.id.tvDescription).getVisibility());
    }

    /**
     * An empty latest list shows the no-result text, adds no category rows and hides the progress
     * bar.
     */
    @Test
    public void noLatestValuesShowsNoResult() {
        Activity home = TestSupport.home();
        StubBackend.put(LATEST, "[]");
        Activity a = TestSupport.drawer(home, "myhealth");
        assertTrue(TestSupport.idleUntil(() -> a.findViewById(R.id.noResultTextView).getVisibility() == View.VISIBLE));
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.llvPrimaryCategories)).getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
    }
}
