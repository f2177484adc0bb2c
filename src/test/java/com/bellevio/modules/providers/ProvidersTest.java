/*
 * Robolectric tests for provider lists and provider details. A participating-provider list is
 * reached from a plan's detail screen through BenefitsTest.detail, filled from the planProvider
 * endpoint, and checked row by row with rows. The detail tests feed the PROVIDER profile and
 * follow the booking, map and back navigation. Requests to the stub are counted to show which
 * screens ask for providers.
 */
package com.bellevio.modules.providers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.modules.benefits.BenefitsTest;
import com.bellevio.modules.benefits.WPBenefitDetailActivity_;
import com.bellevio.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    /**
     * Provider 81 has two locations that share Midtown, and its joined localities list Midtown
     * once. Provider 82 has no locations and shows an empty location.
     */
    static final String PLAN_PROVIDERS = "[{\"planId\":5,\"provider\":{\"id\":81,\"name\":\"Mercy Clinic\",\"imageIds\":[301],\"locations\":["
            + "{\"id\":1,\"locality\":[\"Downtown\",\"Midtown\"]},{\"id\":2,\"locality\":[\"Midtown\",\"Harbor\"]}]}},"
            + "{\"planId\":5,\"provider\":{\"id\":82,\"name\":\"Lake Hospital\"}}]";

    /** Text of every row the list's adapter gives. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            // Each row's name and location, separated by | and ended by ;.
            sb.append(((TextView) row.findViewById(R.id.tvName)).getText()).append('|')
                    .append(((TextView) row.findViewById(R.id.tvLocation)).getText()).append(';');
        }
        return sb.toString();
    }

    /**
     * From plan details, the provider link opens the participating list, a row opens provider
     * details, and Back returns to the plan.
     */
    @Test
    public void participatingProvidersListFromPlanDetails() {
        Activity detail = BenefitsTest.detail();
        assertTrue(TestSupport.waitForText(detail, "1,249.5"));
        // The stub is registered after the plan screen has loaded and before its link is tapped.
        StubBackend.put("/resources/planProvider?planId=5&slim=ULTRA", PLAN_PROVIDERS);
        assertTrue(TestSupport.idleUntil(() -> detail.findViewById(R.id.loProviderLinkWrapper).isShown()));
        detail.findViewById(R.id.loProviderLinkWrapper).performClick();
        Activity a = TestSupport.open(TestSupport.waitForStarted());
        ListView list = (ListView) a.findViewById(R.id.resultListView);
        assertTrue(TestSupport.idleUntil(list::isShown));
        String sep = System.getProperty("line.separator");
        assertEquals("Mercy Clinic|Downtown" + sep + "Midtown" + sep + "Harbor;Lake Hospital|;", rows(list));
        assertFalse(a.findViewById(R.id.noResultTextView).isShown());

        // a row opens the provider's details
        StubBackend.put("/resources/user/providers/81", PROVIDER);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent row = TestSupport.waitForStarted();
        assertEquals(WPProviderDetailActivity_.class.getName(), row.getComponent().getClassName());
        // The provider id and the first image id are passed as strings.
        assertEquals("81", row.getStringExtra("id"));
        assertEquals("301", row.getStringExtra("imageId"));
        assertTrue(TestSupport.waitForText(TestSupport.open(row), "Mercy Clinic"));

        a.onBackPressed();
        Intent back = TestSupport.nextStarted();
        assertEquals(WPBenefitDetailActivity_.class.getName(), back.getComponent().getClassName());
        // Back rebuilds the plan screen from the planJsonStr the list was given.
        assertTrue(back.getStringExtra("planJsonStr").contains("\"id\":11"));
    }

    /**
     * Opens the participating list for a plan. It carries the plan JSON that Back hands to the
     * plan screen.
     */
    static Activity providers(long planId) {
        return TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), WPProvidersActivity_.class)
                .putExtra("isParticipatingProvider", true).putExtra("planId", planId).putExtra("planJsonStr", "{\"id\":11}"));
    }

    @Test
    public void emptyListShowsNoResultAndAFailedCallAToast() {
        TestSupport.home();
        StubBackend.put("/resources/planProvider?planId=6&slim=ULTRA", "[]");
        Activity empty = providers(6);
        assertTrue(TestSupport.idleUntil(() -> empty.findViewById(R.id.noResultTextView).isShown()));
        assertFalse(empty.findViewById(R.id.resultListView).isShown());

        providers(404); // nothing kept for this plan: the server answers 404
        assertTrue(TestSupport.idleUntil(() -> ShadowToast.showedToast("Server is not responding with Providers information!")));

        Activity all = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), WPProvidersActivity_.class).putExtra("planId", 6L));
        assertTrue(all.findViewById(R.id.pbLoadingImage).isShown()); // not a participating-provider list: nothing is asked for
        // Only the plan 6 and plan 404 lists queried planProvider.
        assertEquals(2, StubBackend.requests().stream().filter(r -> r.path.startsWith("/resources/planProvider")).count());
    }

    /**
     * Profile fixture: specialization codes 2 and 3 are shown by name, while 99 adds nothing.
     * Education entries split on %% and each degree and year split on $$, and the empty awards
     * text hides its label.
     */
    static final String PROVIDER = "{\"id\":81,\"userId\":\"u81\",\"vendorId\":12,\"name\":\"Dr. Rita Moss\",\"consultingFee\":500,\"specialization\":[2,99,3],"
            + "\"imageIds\":[301,302],\"descriptions\":[{\"vendorDescriptionType\":\"EDUCATION\",\"description\":\"MBBS$$2001%%MD$$2005\"},"
            + "{\"vendorDescriptionType\":\"LANGUAGES\",\"description\":\"English, Hindi\"},{\"vendorDescriptionType\":\"AWARDS_AND_RECOGNITIONS\",\"description\":\"\"}],"
            + "\"vendorLocations\":[{\"id\":1,\"city\":\"Pune\"},{\"id\":2,\"streetAddress1\":\"12 MG Road\",\"city\":\"Pune\"}]}";

    /**
     * Opens details for provider 81, and the Back target depends on the origin.
     */
    static Activity providerDetail(String origin) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WPProviderDetailActivity_.class)
                .putExtra("id", "81").putExtra("name", "Dr. Rita Moss").putExtra("date", "03/05/2024").putExtra("imageId", "300");
        if (origin != null) i.putExtra("originActivity", origin);
        return TestSupport.open(i);
    }

    @Test
    public void providerDetailsShowProfileAndBookMapAndBack() {
        TestSupport.home();
        StubBackend.put("/resources/user/providers/81", PROVIDER);
        Activity a = providerDetail("CareTeam");
        assertTrue(TestSupport.waitForText(a, "Rs 500.0"));
        assertEquals("Cardiology,Dermatology", ((TextView) a.findViewById(R.id.specialityTextView)).getText().toString());
        assertEquals("MBBS-2001, MD-2005", ((TextView) a.findViewById(R.id.educationTextView)).getText().toString());
        assertTrue(TestSupport.shows(a, "English, Hindi") && a.findViewById(R.id.mapTextView).isShown());
        assertFalse(a.findViewById(R.id.awardsLabelTextView).isShown());

        a.findViewById(R.id.bookButton).performClick();
        Intent book = TestSupport.nextStarted();
        assertTrue(book.getComponent().getClassName().endsWith("WPRequestAppointmentActivity_"));
        assertEquals("ProviderDetail", book.getStringExtra("originActivity"));
        assertEquals("u81", book.getStringExtra("userId"));
        // The booking intent takes 302, the second of the loaded imageIds, not the 300 passed in.
        assertEquals("302", book.getStringExtra("imageId"));
        assertEquals("Cardiology,Dermatology", book.getStringExtra("speciality"));
        assertEquals(12L, book.getLongExtra("vendorId", 0));

        a.findViewById(R.id.mapTextView).performClick();
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The map query joins street, city and country from the location that has a street
        // address, with spaces as +.
        assertEquals("google.navigation:q=12+MG+Road+Pune+India", map.getData().toString());

        a.findViewById(R.id.clickBack).performClick();
        Intent back = TestSupport.nextStarted();
        assertTrue(back.getComponent().getClassName().endsWith("WPCareTeamActivity_"));
        // Going back to the care team keeps the date extra that was passed in.
        assertEquals("03/05/2024", back.getStringExtra("date"));
        Activity other = providerDetail(null);
        other.findViewById(R.id.clickBack).performClick();
        // With no origin, Back goes to the provider list.
        assertEquals(WPProvidersActivity_.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }
}
