/*
 * Drives the benefits screens under Robolectric: My Coverage, a plan's details, its coverage terms
 * and term details, the episodic provider picker and enrollment. The helpers chain. coverage
 * registers the three list responses and opens My Coverage from the drawer. detail and
 * episodicPicker tap one of its rows, and enrollment taps a picker option, so each later helper
 * depends on the responses and rows of the earlier one. Tests check rendered text, page dots,
 * visibility, started Intents, toasts and recorded request bodies. Some also read or clear fields
 * of the shared WPApplication.
 */
package com.bellevio.modules.benefits;

import static org.junit.Assert.*;
import static com.bellevio.TestSupport.deviceAt;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.customControls.LinearListView;
import com.bellevio.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BenefitsTest {

    /**
     * One subscription (id 11, plan 5) with two covered members, whose names the list joins with "
     * + ".
     */
    static final String SUBSCRIPTIONS = "[{\"id\":11,\"planId\":5,\"name\":\"Gold PPO\",\"planName\":\"Gold PPO\",\"categoryName\":\"Medical\",\"carrier\":\"Aetna\","
            + "\"coveredMembers\":[{\"name\":\"Ann Lee\"},{\"name\":\"Bob Lee\"}]}]";
    /**
     * A featured episodic plan with two episodes, and an offered standard plan. Only the episodic
     * one opens anything when tapped.
     */
    static final String FEATURED = "[{\"id\":21,\"name\":\"Knee Care\",\"paymentType\":\"EPISODIC\",\"episodes\":[\"Knee Replacement\",\"Hip\"],\"categoryName\":\"Surgery\"}]";
    static final String OFFERED = "[{\"id\":22,\"name\":\"Dental Basic\",\"paymentType\":\"STANDARD\",\"carrier\":\"Delta\"}]";

    /** Opens My Coverage from the drawer with these three documents. */
    static Activity coverage(String subscriptions, String featured, String offered) {
        Activity home = TestSupport.home();
        // The subscription, featured and open-to-enroll paths all carry user or patient id 7.
        // Responses must be registered before the drawer opens the screen, which starts the loads.
        StubBackend.put("/resources/subscriptions?userId=7&coverage=true&slim=ULTRA", subscriptions);
        StubBackend.put("/resources/plans/featuredPlans?patientId=7", featured);
        StubBackend.put("/resources/plans/openToEnroll?patientId=7", offered);
        return TestSupport.drawer(home, "bp");
    }

    /** The first view under root whose class is c (depth first), or null. */
    static <T extends View> T find(View root, Class<T> c) {
        // Preorder depth-first search: the root is tested before its children, and children are
        // searched in index order. Views that are not ViewGroups end the descent.
        if (c.isInstance(root)) return c.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), c);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void myCoverageShowsSubscriptionsAndPlansAndOpensThem() {
        Activity a = coverage(SUBSCRIPTIONS, FEATURED, OFFERED);
        // Covered names are joined with " + ". For the featured plan, the episodes are joined with
        // ", " and followed by the plan name.
        assertTrue(TestSupport.waitForText(a, "Ann Lee + Bob Lee"));
        assertTrue(TestSupport.waitForText(a, "Dental Basic"));
        assertTrue(TestSupport.waitForText(a, "Knee Replacement, Hip Knee Care"));
        assertTrue(TestSupport.shows(a, "Gold PPO") && TestSupport.shows(a, "Aetna") && TestSupport.shows(a, "Offered Plans"));

        ((LinearListView) a.findViewById(R.id.resultListView)).getChildAt(0).performClick();
        // Tapping the first subscription row opens the detail screen with that subscription's
        // JSON.
        Intent detail = TestSupport.waitForStarted();
        assertEquals(WPBenefitDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("planJsonStr").contains("\"id\":11"));

        WPPlanView knee = find(a.findViewById(R.id.loFeaturedPlanSection), WPPlanView.class);
        knee.findViewById(R.id.vgContainer).performClick();
        Intent picker = TestSupport.waitForStarted();
        // The episodic plan opens the provider picker with its id and its episodes joined by ", ".
        assertEquals(WPPlanProviderPickerActivity_.class.getName(), picker.getComponent().getClassName());
        assertEquals(21L, picker.getLongExtra("planId", 0));
        assertEquals("Knee Replacement, Hip", picker.getStringExtra("episode"));

        // a standard plan opens nothing
        find(a.findViewById(R.id.loOfferedPlanSection), WPPlanView.class).findViewById(R.id.vgContainer).performClick();
        // The standard offered plan starts no activity.
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void emptyListsShowTheirNoDataTexts() {
        Activity a = coverage("[]", "[]", "[]");
        // Each of the three sections shows its own no-data text when its list is empty, and the
        // subscription list view is hidden.
        assertTrue(TestSupport.idleUntil(() -> a.findViewById(R.id.noResultTextView).isShown()));
        assertEquals("No data available.", ((TextView) a.findViewById(R.id.noResultTextView)).getText().toString());
        assertFalse(a.findViewById(R.id.resultListView).isShown());
        // The count of exactly three shows that each section shows the text once.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(a).stream().filter("No data available."::equals).count() == 3));
    }

    /**
     * Coverage 31 with deductible and out-of-pocket maxima, three monthly funding rows (two for
     * the employee, one for the employer), one link, one document and one provider id. The
     * description holds HTML tags, which the screen renders as plain text.
     */
    static final String FULL_SUBSCRIPTION = "{\"id\":11,\"planId\":5,\"planName\":\"Gold PPO\",\"name\":\"Gold PPO\",\"coverageId\":31,\"isMasterPlan\":true,"
            + "\"description\":\"Covers <b>hospital</b> care\",\"coverage\":{\"individualDeductible\":2000,\"individualOutOfPocketMax\":5000},"
            + "\"fundingContributions\":[{\"contributionMethod\":\"Employee Pre-Tax\",\"fundingFrequency\":\"MONTHLY\",\"fundingName\":\"Premium\",\"amount\":50},"
            + "{\"contributionMethod\":\"employee\",\"fundingFrequency\":\"MONTHLY\",\"amount\":25.25},{\"contributionMethod\":\"Employer\",\"fundingFrequency\":\"MONTHLY\",\"amount\":400}],"
            + "\"links\":[{\"urlName\":\"Plan site\",\"urlLocation\":\"https://files.example/plan\"}],"
            + "\"benefitDocuments\":[{\"fileId\":3,\"name\":\"Summary.pdf\"}],\"providerIds\":[81]}";

    /** My Coverage, then the tap on the subscription row: the detail screen as the app opens it. */
    public static Activity detail() {
        Activity list = coverage(SUBSCRIPTIONS, "[]", "[]");
        // Registered after the list opens but before the row tap, so the detail screen's fetches
        // find them: the full subscription, four bundled services and the member's spending
        // totals.
        StubBackend.put("/resources/subscriptions/11?slim=low&checkMasterPlan=true", FULL_SUBSCRIPTION);
        StubBackend.put("/resources/plans/5/bundledServiceDefinitions",
                "[{\"name\":\"X-ray\",\"quantity\":2},{\"name\":\"MRI\",\"quantity\":1},{\"name\":\"Lab\",\"quantity\":3},{\"name\":\"Physio\",\"quantity\":6.7}]");
        StubBackend.put("/resources/dataAggregation?planId=5&memberId=7",
                "{\"individualDeductibleMax\":2000,\"individualDeductible\":750.5,\"individualOutOfPocketMax\":5000,\"individualOutOfPocket\":1000}");
        assertTrue(TestSupport.waitForText(list, "Gold PPO"));
        ((LinearListView) list.findViewById(R.id.resultListView)).getChildAt(0).performClick();
        // The Intent started by the row tap is opened as the returned activity.
        return TestSupport.open(TestSupport.waitForStarted());
    }

    @Test
    public void planDetailsShowComputedAmountsFundingBundleAndOpenLinks() {
        Activity a = detail();
        // The remaining deductible is 2000 − 750.5 = 1,249.5, shown beside the maximum as "/
        // $2,000".
        assertTrue(TestSupport.waitForText(a, "1,249.5"));
        assertTrue(TestSupport.shows(a, "/ $2,000") && TestSupport.shows(a, "Covers hospital care") && TestSupport.shows(a, "Plan site"));
        assertEquals("Gold PPO", ((TextView) a.findViewById(R.id.tvHeading)).getText().toString());
        ViewGroup dots = (ViewGroup) a.findViewById(R.id.viewPagerCountDots);
        assertEquals(4, dots.getChildCount()); // basic, deductible, out-of-pocket, one monthly funding page
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.viewPager);
        // Page 2 is out-of-pocket: 5000 − 1000 leaves 4,000.
        pager.setCurrentItem(2);
        assertTrue(TestSupport.waitForText(a, "4,000"));
        pager.setCurrentItem(3);
        assertTrue(TestSupport.waitForText(a, "75.25")); // 50 + 25.25 from the employee rows, employer row left out
        // The funding frequency MONTHLY is shown as "/ Monthly", next to the first row's funding
        // name.
        assertTrue(TestSupport.shows(a, "/ Monthly") && TestSupport.shows(a, "Premium"));

        // bundle: three services until expanded
        assertTrue(TestSupport.waitForText(a, "Gold PPO Bundle"));
        // The collapsed bundle lists only the first three services (Lab's quantity 3 shows as "3
        // units") and hides the fourth. Expanding shows Physio, with 6.7 shown as "6 units"
        // because the fraction is dropped. A second tap collapses it again.
        assertTrue(TestSupport.shows(a, "3 units") && !TestSupport.shows(a, "Physio"));
        a.findViewById(R.id.loBundlePackageWrapper).performClick();
        assertTrue(TestSupport.shows(a, "Physio") && TestSupport.shows(a, "6 units"));
        a.findViewById(R.id.loBundlePackageWrapper).performClick();
        assertFalse(TestSupport.shows(a, "Physio"));

        ((LinearListView) a.findViewById(R.id.llvLinks)).getChildAt(0).performClick();
        Intent link = TestSupport.nextStarted();
        assertEquals("com.bellevio.WPHTMLContainerActivity_", link.getComponent().getClassName());
        // A link opens the HTML container with its URL and name.
        assertEquals("https://files.example/plan", link.getStringExtra("url"));
        assertEquals("Plan site", link.getStringExtra("name"));
        a.findViewById(R.id.loBenefitDocsLinkWrapper).performClick();
        Intent docs = TestSupport.nextStarted();
        assertEquals("com.bellevio.WPDocumentListingActivity_", docs.getComponent().getClassName());
        assertEquals("Benefit Documents", docs.getStringExtra("name"));
        // Benefit documents open the listing screen with the documents JSON.
        assertTrue(docs.getStringExtra("docListJsonStr").contains("Summary.pdf"));
        a.findViewById(R.id.loIsItCovered).performClick();
        // Is It Covered passes the subscription JSON, including coverage 31.
        assertTrue(TestSupport.nextStarted().getStringExtra("masterSubscriptionJSON").contains("\"coverageId\":31"));
        a.findViewById(R.id.tvSeeAllCoverageTerms).performClick();
        Intent terms = TestSupport.nextStarted();
        assertEquals(WPBenefitTermsActivity_.class.getName(), terms.getComponent().getClassName());
        // See All Coverage Terms passes the coverage id and the plan name for the heading.
        assertEquals(31L, terms.getLongExtra("coverageId", 0));
        assertEquals("Gold PPO", terms.getStringExtra("planName"));
        a.findViewById(R.id.loProviderLinkWrapper).performClick();
        Intent providers = TestSupport.nextStarted();
        assertEquals("com.bellevio.modules.providers.WPProvidersActivity_", providers.getComponent().getClassName());
        assertEquals(5L, providers.getLongExtra("planId", 0));
        // The provider link passes plan 5 and marks the providers as participating.
        assertTrue(providers.getBooleanExtra("isParticipatingProvider", false));

        a.findViewById(R.id.contextMenu).performClick();
        ((WPBenefitDetailActivity) a).onMenuItemClick(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0));
        assertEquals("com.bellevio.modules.home.WPHomeActivity_", TestSupport.nextStarted().getComponent().getClassName());
        a.onBackPressed();
        assertEquals(WPBenefitsActivity_.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void detailWithoutCoverageShowsBasicAndProviderPagesOnly() {
        Activity list = coverage(SUBSCRIPTIONS, "[]", "[]");
        // A subscription with no coverage but with two provider breakups.
        StubBackend.put("/resources/subscriptions/11?slim=low&checkMasterPlan=true", "{\"id\":11,\"planId\":5,\"planName\":\"Gold PPO\","
                + "\"providerBreakups\":[{\"providerName\":\"Mercy Clinic\"},{\"providerName\":\"Lake Hospital\"}]}");
        StubBackend.put("/resources/plans/5/bundledServiceDefinitions", "[]");
        assertTrue(TestSupport.waitForText(list, "Gold PPO"));
        ((LinearListView) list.findViewById(R.id.resultListView)).getChildAt(0).performClick();
        Activity a = TestSupport.open(TestSupport.waitForStarted());
        assertTrue(TestSupport.waitForText(a, "Mercy Clinic"));
        // Three page dots and no dataAggregation request: without a coverage there are no
        // deductible or out-of-pocket pages to fill.
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.viewPagerCountDots)).getChildCount());
        for (StubBackend.Request r : StubBackend.requests()) assertFalse(r.path.contains("dataAggregation"));
        // Each section whose data is missing or empty is hidden: links, documents, provider ids,
        // the bundle and the covered check.
        for (int id : new int[] {R.id.loLinksWrapper, R.id.loBenefitDocsLinkWrapper, R.id.loProviderLinkWrapper, R.id.loBundleWrapper, R.id.loIsItCoveredWrapper}) {
            assertFalse(a.findViewById(id).isShown());
        }
    }

    /**
     * Two Office Visit terms in different networks under Medical, and one Dental term with no
     * structures. The Sponsor Contribution structure has no description or impacts. The balance
     * impacts name the wallet accounts MEMBER, insured and SPONSOR.
     */
    static final String TERMS = "[{\"id\":1,\"name\":\"Office Visit\",\"description\":\"Primary care visits\",\"category\":\"Medical\",\"priority\":2,\"networkType\":\"In Network\","
            + "\"structures\":[{\"name\":\"Copay\",\"description\":\"$20 a visit\",\"balanceImpacts\":[{\"name\":\"Member copay\",\"GLName\":\"Copay\",\"walletAccount\":\"MEMBER\"}]},"
            + "{\"name\":\"Sponsor Contribution\"}]},"
            + "{\"id\":2,\"name\":\"Office Visit\",\"description\":\"Primary care visits\",\"category\":\"Medical\",\"priority\":3,\"networkType\":\"Out of Network\","
            + "\"structures\":[{\"name\":\"Coinsurance\",\"description\":\"40% after deductible\",\"balanceImpacts\":[{\"name\":\"Insured share\",\"GLName\":\"Coins\",\"walletAccount\":\"insured\"},"
            + "{\"name\":\"Plan share\",\"GLName\":\"Plan\",\"walletAccount\":\"SPONSOR\"}]}]},"
            + "{\"id\":3,\"name\":\"Cleaning\",\"category\":\"Dental\",\"priority\":1,\"networkType\":\"In Network\"}]";

    @Test
    public void coverageTermsGroupByCategoryAndOpenTermDetails() {
        Activity d = detail();
        // The terms for coverage 31 are registered before the See All tap, which loads them.
        StubBackend.put("/resources/plans/terms?coverageId=31", TERMS);
        assertTrue(TestSupport.waitForText(d, "1,249.5"));
        d.findViewById(R.id.tvSeeAllCoverageTerms).performClick();
        Activity a = TestSupport.open(TestSupport.waitForStarted());
        assertTrue(TestSupport.waitForText(a, "Office Visit"));
        assertEquals("What's Included in Gold PPO?", ((TextView) a.findViewById(R.id.tvHeading)).getText().toString());
        assertTrue(TestSupport.shows(a, "Medical") && TestSupport.shows(a, "Dental") && TestSupport.shows(a, "Cleaning"));
        assertTrue(TestSupport.shows(a, "Out of Network") && TestSupport.shows(a, "Coinsurance") && TestSupport.shows(a, "Copay"));
        // The structure named Sponsor Contribution is left out of the list.
        assertFalse(TestSupport.shows(a, "Sponsor Contribution"));
        ViewGroup categories = (ViewGroup) a.findViewById(R.id.loTermWrapper);
        // Terms are grouped into one view per category, two here, with Medical first.
        assertEquals(2, categories.getChildCount());
        assertEquals("Medical", ((TextView) categories.getChildAt(0).findViewById(R.id.tvCategory)).getText().toString());

        ((ViewGroup) categories.getChildAt(0).findViewById(R.id.loTermListWrapper)).getChildAt(0).performClick();
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPTermDetailsActivity_.class.getName(), next.getComponent().getClassName());
        Activity t = TestSupport.open(next);
        assertEquals("Office Visit", ((TextView) t.findViewById(R.id.tv_pageHeader)).getText().toString());
        assertTrue(TestSupport.shows(t, "Primary care visits"));
        // Both Office Visit terms appear on the details screen as two network-type groups.
        assertEquals(2, ((ViewGroup) t.findViewById(R.id.loNetworkTypeGroupsWrapper)).getChildCount());
        assertTrue(TestSupport.shows(t, "$20 a visit") && TestSupport.shows(t, "Member copay") && TestSupport.shows(t, "40% after deductible"));
        // Impacts on the MEMBER and insured accounts are shown, in either case; the SPONSOR impact
        // is hidden.
        assertTrue(TestSupport.shows(t, "Insured share") && !TestSupport.shows(t, "Plan share") && !TestSupport.shows(t, "Sponsor Contribution"));
        t.findViewById(R.id.ibBack).performClick();
        // The back button finishes the details screen.
        assertTrue(t.isFinishing());
    }

    @Test
    public void termsLoadOnlyForACoverageAndHideAnEmptyList() {
        TestSupport.home();
        StubBackend.put("/resources/plans/terms?coverageId=32", "[]");
        // An Intent without coverageId, which makes the screen skip the terms request.
        Intent none = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WPBenefitTermsActivity_.class).putExtra("planName", "Gold PPO");
        Activity a = TestSupport.open(none);
        Activity b = TestSupport.open(new Intent(none).putExtra("coverageId", 32L));
        assertTrue(TestSupport.idleUntil(() -> !b.findViewById(R.id.pbLoadingWhole).isShown()));
        assertFalse(b.findViewById(R.id.loTermWrapper).isShown());
        assertTrue(a.findViewById(R.id.pbLoadingWhole).isShown()); // no coverage: nothing was asked for
        // Only screen b asked for terms, so exactly one terms call is recorded.
        long calls = StubBackend.requests().stream().filter(r -> r.path.startsWith("/resources/plans/terms")).count();
        assertEquals(1, calls);
    }

    /**
     * Two providers with three locations. Tier 1 has two locations, at 12.0 and 2.0 miles, and
     * tier 2 has one at 3.5.
     */
    static final String TIERS = "[{\"providerId\":81,\"provider\":\"Mercy Clinic\",\"tier\":2,\"episode\":\"Knee\",\"providerLocations\":[{\"id\":1,\"streetAddress1\":\"1 Elm St\",\"city\":\"Springfield\",\"distance\":3.5}]},"
            + "{\"providerId\":82,\"provider\":\"Lake Hospital\",\"tier\":1,\"episode\":\"Knee\",\"providerLocations\":[{\"id\":2,\"streetAddress1\":\"9 Lake Rd\",\"city\":\"Shelby\",\"setting\":\"Outpatient\",\"distance\":12.0},"
            + "{\"id\":3,\"streetAddress1\":\"4 Bay Ave\",\"city\":\"Dover\",\"distance\":2.0}]}]";
    /**
     * One employee row, paid monthly 12 times, and one employer row.
     */
    static final String CONTRIBUTIONS = "[{\"contributionMethod\":\"Employee\",\"fundingName\":\"Premium\",\"fundingFrequency\":\"Monthly\",\"value\":120,\"numberOfPremiumPayment\":12},"
            + "{\"contributionMethod\":\"Employer\",\"fundingName\":\"Premium\",\"fundingFrequency\":\"Monthly\",\"value\":300}]";

    /** My Coverage, then the tap on the featured episodic plan: the provider picker as the app opens it. */
    static Activity episodicPicker() {
        deviceAt(40.75, -73.99); // the test geocoder finds no address there, so zip codes stay the default
        Activity list = coverage("[]", "[{\"id\":21,\"name\":\"Knee Care\",\"paymentType\":\"EPISODIC\",\"episodes\":[\"Knee\"]}]", "[]");
        // Master plan 90 for organization 3: its id, not the plan's, goes to the network tiers
        // query. The first coverage level, EMPLOYEE_ONLY, is the one used for the contribution
        // lookup.
        StubBackend.put("/resources/plans/21/masterPlan?organizationId=3", "{\"id\":90,\"name\":\"Master\"}");
        StubBackend.put("/resources/plans/21/coverages", "[{\"id\":41,\"level\":\"EMPLOYEE_ONLY\"},{\"id\":42,\"level\":\"FAMILY\"}]");
        StubBackend.put("/resources/networkTiers", TIERS);
        StubBackend.put("/resources/plans/groupContributions", CONTRIBUTIONS);
        // The plan view's text is the episodes followed by the plan name.
        assertTrue(TestSupport.waitForText(list, "Knee Knee Care"));
        find(list.findViewById(R.id.loFeaturedPlanSection), WPPlanView.class).findViewById(R.id.vgContainer).performClick();
        return TestSupport.open(TestSupport.waitForStarted());
    }

    @Test
    public void providerOptionsForAnEpisodicPlanAreRankedWithTheirFundingAndSelectable() {
        Activity a = episodicPicker();
        // Each location counts as one option, so the two providers give three.
        assertTrue(TestSupport.waitForText(a, "3 option(s)  are available  for Knee"));
        assertEquals("Knee Knee Care", ((TextView) a.findViewById(R.id.tvHeading)).getText().toString());
        assertEquals("122018", ((TextView) a.findViewById(R.id.etZipcode)).getText().toString());
        // With a single episode, the episode spinner is hidden.
        assertFalse(a.findViewById(R.id.spinnerEpisode).isShown());
        String tiers = StubBackend.requests().stream().filter(r -> r.path.startsWith("/resources/networkTiers")).findFirst().get().path;
        // The tiers query holds the master plan id, the episode, the default distance 5.0 and the
        // device coordinates printed with 14 decimals.
        assertTrue(tiers, tiers.contains("organizationId=3&planIds=90&episodes=Knee&distance=5.0&latitude=40.75000000000000&longitude=-73.99000000000000"));
        // tier 1 first, nearest first within a tier
        assertTrue(TestSupport.waitForText(a, "Monthly (12 times)"));
        // The first page is tier 1's nearest location, 2.0 miles away, with its address shown as
        // "street, city".
        assertTrue(TestSupport.shows(a, "Lake Hospital") && TestSupport.shows(a, "2.0 MILES") && TestSupport.shows(a, "4 Bay Ave, Dover"));
        // Only the employee contribution shows, as $120.0 with "Monthly (12 times)" taken from
        // frequency and payment count. The employer's 300 is left out.
        assertTrue(TestSupport.shows(a, "$120.0") && !TestSupport.shows(a, "$300.0"));
        // One page dot per option: three.
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.viewPagerCountDots)).getChildCount());
        StubBackend.Request post = StubBackend.requests().stream().filter(r -> r.path.equals("/resources/plans/groupContributions")).findFirst().get();
        assertEquals("POST", post.method);
        // The contribution lookup is a JSON POST with plan 21, the first coverage level and member
        // 7.
        assertTrue(post.body, post.body.contains("\"planId\":21") && post.body.contains("\"coverageLevel\":\"EMPLOYEE_ONLY\"") && post.body.contains("\"memberId\":7"));

        a.findViewById(R.id.imgvSortBy).performClick();
        // The sort control offers three choices.
        assertEquals(3, org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
        a.findViewById(R.id.imgvShowEstimatesInfo).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.btnChat).performClick();
        Intent chat = TestSupport.nextStarted();
        // Chat opens the care team with family members hidden.
        assertTrue(chat.getComponent().getClassName().endsWith("WPCareTeamActivity_") && chat.getBooleanExtra("hideFamily", false));

        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.viewPager);
        // Select on the first page passes the plan, coverage level, episode and chosen option's
        // JSON to enrollment.
        find(pager.getChildAt(0), WPPlanProviderPickerItemView.class).findViewById(R.id.btnSelectProvider).performClick();
        Intent enroll = TestSupport.nextStarted();
        assertEquals(WPPlanEnrollmentActivity_.class.getName(), enroll.getComponent().getClassName());
        assertEquals(21L, enroll.getLongExtra("planId", 0));
        assertEquals("EMPLOYEE_ONLY", enroll.getStringExtra("coverageLevel"));
        assertEquals("Knee", enroll.getStringExtra("episode"));
        assertTrue(enroll.getStringExtra("planProviderOptionJsonStr").contains("Lake Hospital"));
    }

    /** The picker as a plan row opens it (a zip code in the extras would be geocoded, which the test geocoder never answers). */
    static Activity picker(String planJson) {
        return TestSupport.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WPPlanProviderPickerActivity_.class).putExtra("planJsonStr", planJson));
    }

    @Test
    public void pickerShowsNoOptionsNoFundingAndIgnoresShortZipAndMissingMasterPlan() {
        TestSupport.home();
        deviceAt(40.75, -73.99);
        // Bundled plans load options from planProvider rather than network tiers. Plan 23 has
        // none, plan 24 has one provider, no contributions are found, and plan 25's master plan
        // has no id.
        StubBackend.put("/resources/planProvider?planId=23&providerType=CORE&organizationId=3", "[]");
        StubBackend.put("/resources/planProvider?planId=24&providerType=CORE&organizationId=3",
                "[{\"bundledCost\":900,\"provider\":{\"id\":81,\"name\":\"Mercy Clinic\",\"locations\":[{\"id\":1,\"streetAddress1\":\"1 Elm St\",\"city\":\"Springfield\",\"distance\":3.5}]}}]");
        StubBackend.put("/resources/plans/groupContributions", "[]");
        StubBackend.put("/resources/plans/25/masterPlan?organizationId=3", "{}");

        Activity none = picker("{\"id\":23,\"name\":\"Spine Bundle\",\"paymentType\":\"BUNDLED\"}");
        // No options gives the "No option(s)" text, and bundled plans hide the episode fields.
        assertTrue(TestSupport.waitForText(none, "No  option(s)  is available"));
        assertFalse(none.findViewById(R.id.lloEpisodeFieldsWrapper).isShown());
        android.widget.EditText zip = (android.widget.EditText) none.findViewById(R.id.etZipcode);
        // Without a device address, the zip field keeps its default value.
        assertEquals("122018", zip.getText().toString());
        zip.setText("1234");
        zip.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);

        Activity unfunded = picker("{\"id\":24,\"name\":\"Hip Bundle\",\"paymentType\":\"BUNDLED\"}");
        // An option without funding shows the no-funding text and offers a change of coverage
        // level.
        assertTrue(TestSupport.waitForText(unfunded, "No funding contribution available."));
        assertTrue(TestSupport.shows(unfunded, "1 option(s)  are available") && TestSupport.shows(unfunded, "Mercy Clinic"));
        assertTrue(TestSupport.shows(unfunded, "Change Coverage Level"));

        Activity noMaster = picker("{\"id\":25,\"name\":\"Knee Care\",\"paymentType\":\"EPISODIC\",\"episodes\":[\"Knee\",\"Hip\"]}");
        // A master plan answer without an id stops the chain: loading ends, and no coverages or
        // tiers request is sent. The two episodes still show the spinner, and the distance
        // defaults to 5 miles.
        assertTrue(TestSupport.idleUntil(() -> StubBackend.requests().stream().anyMatch(r -> r.path.startsWith("/resources/plans/25/masterPlan"))));
        assertTrue(TestSupport.idleUntil(() -> !noMaster.findViewById(R.id.pbLoadingWhole).isShown()));
        assertTrue(noMaster.findViewById(R.id.spinnerEpisode).isShown());
        assertEquals("5 miles", ((android.widget.Spinner) noMaster.findViewById(R.id.spinnerDistance)).getSelectedItem());
        for (StubBackend.Request r : StubBackend.requests()) {
            assertFalse(r.path, r.path.startsWith("/resources/plans/25/coverages") || r.path.startsWith("/resources/networkTiers"));
        }
    }

    /**
     * The family list: member 7 as self, 8 as spouse and 9 as child.
     */
    static final String FAMILY = "[{\"id\":7,\"name\":\"Ann Lee\",\"familyRelation\":\"Self\"},{\"id\":8,\"name\":\"Bob Lee\",\"familyRelation\":\"Spouse\"},"
            + "{\"id\":9,\"name\":\"Kim Lee\",\"familyRelation\":\"Child\"}]";

    /** The picker's "Select provider" on its first option: the enrollment screen as the app opens it. */
    static Activity enrollment() {
        Activity p = episodicPicker();
        StubBackend.put("/resources/user/family/members?familyId=70", FAMILY);
        assertTrue(TestSupport.waitForText(p, "Monthly (12 times)"));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) p.findViewById(R.id.viewPager);
        find(pager.getChildAt(0), WPPlanProviderPickerItemView.class).findViewById(R.id.btnSelectProvider).performClick();
        // The application's cached family list is cleared, so the enrollment screen requests
        // family 70 itself.
        com.bellevio.modules.messaging.WPApplication.get().familyMembers = null;
        return TestSupport.open(TestSupport.nextStarted());
    }

    @Test
    public void enrollingPostsTheChosenOptionAndOpensMyCoverage() {
        Activity a = enrollment();
        StubBackend.put("/resources/subscriptions/enroll", "[{\"id\":55,\"planId\":21,\"name\":\"Knee Care\"}]");
        // EMPLOYEE_ONLY coverage shows only the self member.
        assertTrue(TestSupport.waitForText(a, "Ann Lee"));
        assertEquals("Knee Knee Care", ((TextView) a.findViewById(R.id.tvHeading)).getText().toString());
        assertEquals("EMPLOYEE_ONLY", ((android.widget.Spinner) a.findViewById(R.id.spinnerCoverage)).getSelectedItem());
        assertTrue(TestSupport.shows(a, "Lake Hospital") && TestSupport.shows(a, "Monthly (12 times)") && !TestSupport.shows(a, "Bob Lee"));
        a.findViewById(R.id.tvPlanTerms).performClick();
        // Plan Terms opens with the selected level's coverage id, 41, read as a serializable
        // extra.
        assertEquals(41L, TestSupport.waitForStarted().getSerializableExtra("coverageId"));
        a.findViewById(R.id.btnEnroll).performClick();
        // Success shows a toast and then opens My Coverage.
        assertTrue(TestSupport.idleUntil(() -> org.robolectric.shadows.ShadowToast.showedToast("Enrollment done successfully.")));
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPBenefitsActivity_.class.getName(), next.getComponent().getClassName());
        StubBackend.Request post = StubBackend.requests().stream().filter(r -> r.path.equals("/resources/subscriptions/enroll")).findFirst().get();
        // The body is a JSON array carrying coverage 41, only member 7, the episode, the chosen
        // option and event ENROLLMENT.
        assertTrue(post.body, post.body.startsWith("[{") && post.body.contains("\"coverageId\":41") && post.body.contains("\"coveredMemberIds\":[7]")
                && post.body.contains("\"episode\":\"Knee\"") && post.body.contains("Lake Hospital") && post.body.contains("\"event\":\"ENROLLMENT\""));
        // The subscription returned by the server is stored on the application's member.
        assertEquals(55L, com.bellevio.modules.messaging.WPApplication.get().member.planSubscriptions.get(0).id);
    }

    @Test
    public void enrollmentKeepsOneMemberShowsServerErrorsAndDeclines() {
        TestSupport.home();
        com.bellevio.modules.messaging.WPApplication.get().familyMembers = null;
        // A single FAMILY coverage, 61. The enroll answer carries an error, and reject answers
        // with an empty list.
        StubBackend.put("/resources/plans/26/coverages", "[{\"id\":61,\"level\":\"FAMILY\"}]");
        StubBackend.put("/resources/user/family/members?familyId=70", FAMILY);
        StubBackend.put("/resources/plans/groupContributions", CONTRIBUTIONS);
        StubBackend.put("/resources/subscriptions/enroll", "[{\"id\":0,\"errors\":[{\"message\":\"Already enrolled\"}]}]");
        StubBackend.put("/resources/subscriptions/reject", "[]");
        WPPlanEnrollmentActivity a = (WPPlanEnrollmentActivity) TestSupport.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WPPlanEnrollmentActivity_.class)
                .putExtra("planJsonStr", "{\"id\":26,\"name\":\"Dental Basic\",\"paymentType\":\"STANDARD\",\"carrier\":\"Delta\"}"));
        // The standard plan shows the covered-member grid, and its carrier is shown.
        assertTrue(TestSupport.waitForText(a, "Kim Lee"));
        assertTrue(TestSupport.waitForText(a, "Monthly (12 times)"));
        assertTrue(a.findViewById(R.id.loCoveredMemberWrapper).isShown() && TestSupport.shows(a, "Delta"));
        android.widget.GridView grid = (android.widget.GridView) a.findViewById(R.id.gvCoveredMembers);
        for (int i : new int[] {1, 2, 0}) {
            // Rows 1, 2 and 0 are tapped in that order through the grid's listener, each with a
            // freshly built row view.
            grid.getOnItemClickListener().onItemClick(grid, grid.getAdapter().getView(i, null, grid), i, i);
        }
        assertEquals(com.bellevio.model.StatusEnum.SELECTED, a.coverageMemberFilters.get(0).status); // the last one stays
        assertNotEquals(com.bellevio.model.StatusEnum.SELECTED, a.coverageMemberFilters.get(1).status);

        a.findViewById(R.id.btnEnroll).performClick();
        // The error message from the response is shown as a toast. Nothing is started, and no
        // success toast appears.
        assertTrue(TestSupport.idleUntil(() -> org.robolectric.shadows.ShadowToast.showedToast("Already enrolled")));
        assertNull(TestSupport.nextStarted());
        assertFalse(org.robolectric.shadows.ShadowToast.showedToast("Enrollment done successfully."));
        String body = StubBackend.requests().stream().filter(r -> r.path.equals("/resources/subscriptions/enroll")).findFirst().get().body;
        // The body lists only member 7, with coverage 61 at level FAMILY.
        assertTrue(body, body.contains("\"coveredMemberIds\":[7]") && body.contains("\"coverageId\":61") && body.contains("\"coverageLevel\":\"FAMILY\""));

        a.findViewById(R.id.btnNotInterested).performClick();
        assertTrue(TestSupport.idleUntil(() -> org.robolectric.shadows.ShadowToast.showedToast("Enrollment rejected successfully.")));
        String reject = StubBackend.requests().stream().filter(r -> r.path.equals("/resources/subscriptions/reject")).findFirst().get().body;
        // Not Interested posts a REJECTION event for plan 26, shows a toast and finishes the
        // screen.
        assertTrue(reject, reject.contains("\"eventType\":\"REJECTION\"") && reject.contains("\"planId\":26"));
        assertTrue(TestSupport.idleUntil(a::isFinishing));
    }
}
