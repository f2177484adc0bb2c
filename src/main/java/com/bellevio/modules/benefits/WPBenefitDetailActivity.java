/*
 * Displays one benefit subscription: a swipeable card pager of coverage, funding and provider
 * pages, plus optional text sections, a bundled-service list, links and document shortcuts. After
 * the views are bound, renderPage reads the subscription passed in the intent, then
 * loadFullSubscriptionDetails fetches the full record and readResponse hands it to renderControls.
 * renderControls appends page keys to the shared pages list and pagerItemMap. If the plan has
 * coverage, renderPager waits for the data-aggregation request, which first fills in remaining
 * deductible and out-of-pocket amounts; otherwise it runs at once. OptionPagerAdapter reads the
 * same list and map to build a WPCoverageItemFragment for each position, and the dot indicator
 * tracks the selected page.
 */
package com.bellevio.modules.benefits;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPDocumentListingActivity_;
import com.bellevio.WPHTMLContainerActivity_;
import com.bellevio.WPLinkAdapter;
import com.bellevio.customControls.LinearListView;
import com.bellevio.model.BundledServiceDefinition;
import com.bellevio.model.DataAggregation;
import com.bellevio.model.PlanCoverage;
import com.bellevio.model.PlanTerm;
import com.bellevio.model.ProviderCostBreakup;
import com.bellevio.model.SubscriptionFundingContribution;
import com.bellevio.modules.findCare.WPFindCareActivity_;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.providers.WPProvidersActivity_;
import com.bellevio.modules.tasks.data.Document;
import com.bellevio.modules.tasks.data.Subscription;
import com.bellevio.modules.tasks.data.URL;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows details (Deductible, Out-of-pocket) of a Benefit. Uses provider details
 * related to a benefit
 * 
 */
@EActivity(R.layout.activity_benefit_detail)
public class WPBenefitDetailActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {
	/**
	 * View pagers can have
	 * 1) Individual Deductible
	 * 2) Individual Out of Pocket Max
	 * 3) Family Deductible
	 * 4) Family Out of Pocket Max
	 * 5) Employee Contribution
	 * 6) Provider Breakup
	 */
	@Pref
	public BelleVioPreferences_ protocolPreferences;
	@ViewById
	ScrollView detailsWrapperScrollView;

	@ViewById
	ImageView contextMenu;
	@Pref
	BelleVioPreferences_ preferences_;
	List<PlanTerm> planTerms = new ArrayList<PlanTerm>();// coverage terms

	/**
	 * Member id parsed from the userId preference; it is sent as memberId when loading the data
	 * aggregation.
	 */
	long patientId = 0;
	/**
	 * Plan id used for the aggregation query and passed to the providers screen; it falls back to
	 * the subscription id when the subscription has no planId.
	 */
	private long planId = 0;
	String authToken;
	String userIdStr;
	String date;

    @ViewById
    ProgressBar pbLoadingWhole, pbLoadingPager;

	private String currencySymbol = "$";

	@ViewById
	LinearListView llvLinks;

	@ViewById
	TextView tvHeading;

    @ViewById
    TextView tvDescription, tvBriefSummary, tvIncludedServices, tvIncludedServicesLabel, tvWhatIsIncluded;

    @ViewById
    TextView tvContacts, tvFAQ;

	private OptionPagerAdapter pagerAdapter;
	/**
	 * One indicator dot per pager page, created only when there are at least two pages.
	 */
	private ImageView[] dots;
	/**
	 * Set to the adapter's page count even when no dots are created, so it can be 1 while dots is
	 * still null.
	 */
	private int dotsCount = 0;

    /**
     * Ordered page keys, one per pager position; the same list instance is given to
     * OptionPagerAdapter, so its order decides the order of the cards.
     */
    private List<String> pages = new ArrayList<String>();
    /**
     * Per-page payloads keyed by page key plus position, such as "FUNDING3"; OptionPagerAdapter
     * looks up the same key form in getItem.
     */
    private HashMap<String, Object> pagerItemMap = new HashMap<String, Object>();

	@ViewById
	LinearLayout loTopSection, loDescriptionWrapper, loTermWrapper, loClaimDocsLinkWrapper, loBenefitDocsLinkWrapper,
			loLinksWrapper, loEnrollDocsLinkWrapper, loProviderLinkWrapper, loBundleServicesWrapper,
            loIsItCoveredWrapper, loBundleWrapper, loBriefSummaryWrapper, loContactsWrapper, loFAQWrapper;

	@ViewById(R.id.viewPagerCountDots)
	LinearLayout pager_indicator;

	@ViewById
    RelativeLayout rloPagerContainer;

	@ViewById
	ViewPager viewPager;

	@ViewById
	RelativeLayout loRowViewWrapper;

	ProgressDialog pd;

    @ViewById
    ImageView imgvBundleDrawerIcon;

	/**
	 * Starts as the copy parsed from the intent and is replaced by the server's full record in
	 * readResponse.
	 */
	private Subscription currentSubscription;
    /**
     * Tracks whether bundled services past the third are hidden; read and flipped by
     * toggleBundles.
     */
    private boolean isBundleCollapsed = true;
	private List<PlanTerm> terms;

    @AfterViews
	void renderPage() {
        // The userId preference must hold a decimal number, or parseLong throws
        // NumberFormatException before anything renders.
        authToken = protocolPreferences.authToken().get();
        patientId = Long.parseLong(protocolPreferences.userId().get());
        currencySymbol = WPUtil.getCurrencySymbol(getApplicationContext());

        Bundle bundle = getIntent().getExtras();
        // The "What's Included?" heading is set up before any data arrives, independent of the
        // network result.
        tvWhatIsIncluded.setVisibility(View.VISIBLE);
        showCoverageTermsSection();
        // The intent JSON supplies the id for the full fetch; without it currentSubscription stays
        // null and only the loading spinner is hidden.
        if(bundle.containsKey("planJsonStr")) {
            String planJsonStr = bundle.getString("planJsonStr");
            currentSubscription = new Gson().fromJson(planJsonStr, Subscription.class);
            subscriptionId = currentSubscription.id;
        }
		if(currentSubscription != null) {
            // For example, planId 0 with id 42 gives planId 42, while planId 7 keeps 7.
            planId = (currentSubscription.planId == 0) ? currentSubscription.id : currentSubscription.planId;
            tvHeading.setText(currentSubscription.planName);

            if(bundle.containsKey("date")) {
                this.date = bundle.getString("date");
            }

            // The date extra is read only when a subscription was passed, and the page is filled
            // only from the asynchronous response.
            loadFullSubscriptionDetails();
        } else {
            pbLoadingWhole.setVisibility(View.GONE);
        }
    }

    private void showIsItCoveredSection() {
        View inclIsItCovered = findViewById(R.id.inclIsItCovered);
        TextView tvTitle = (TextView)inclIsItCovered.findViewById(R.id.tvTitle);
        tvTitle.setText("Is my item or service covered?");

        WPUtil.setTextAppearance(tvTitle, R.style.wpBody1);
        loIsItCoveredWrapper.setVisibility(View.VISIBLE);
    }

    private void showCoverageTermsSection() {
        View inclCoverageTerms = findViewById(R.id.inclCoverageTerms);
        TextView tvTitle = (TextView)inclCoverageTerms.findViewById(R.id.tvTitle);
        tvTitle.setText("What's Included?");

        ImageView imgvIconCoverageTerms = (ImageView)inclCoverageTerms.findViewById(R.id.imgvIcon);
        imgvIconCoverageTerms.setImageDrawable(getDrawable(R.drawable.coverage));

        WPUtil.setTextAppearance(tvTitle, R.style.wpBody1);
    }

    private long subscriptionId = 0;

    private void loadFullSubscriptionDetails() {
        String URL = "https://backend.example/resources/subscriptions/";
        URL += subscriptionId;
        URL += "?slim=low&checkMasterPlan=true";

        // Any exception while parsing or rendering the response is caught here, and the spinner is
        // hidden so it does not stay on screen.
        StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    readResponse(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    pbLoadingWhole.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                pbLoadingWhole.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                // This request sends the token held by WPApplication, while the other two requests
                // send the authToken field read from preferences.
                params.put("auth-token", WPApplication.get().authToken);
                return params;
            }
        };

        // Volley's DefaultRetryPolicy gives a 10 s first timeout and two retries, each adding
        // timeout times 2: 10 s, then 30 s, then 90 s, so at most three attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 2, 2.0f));
        VolleyHelper.init(getApplicationContext());
        RequestQueue requestQueue = VolleyHelper.getRequestQueue();
        requestQueue.add(request);
    }

    protected void readResponse(String response) {
        // A null or empty body changes nothing: no rendering happens, and pbLoadingWhole keeps
        // whatever visibility it already had.
        if (response != null && !response.isEmpty()) {
            currentSubscription = new Gson().fromJson(response, new TypeToken<Subscription>(){}.getType());
            renderControls();
        }
    }

    public void renderControls() {
        try {
            if(currentSubscription != null) {
                // BASIC is always page 0; the adapter looks up "BASIC0", which is never put, so
                // that page gets whatever getJSONString makes of a null item.
                pages.add("BASIC");
                pagerItemMap.put("BASCIC", null);

                if(currentSubscription.isMasterPlan) {
                    showIsItCoveredSection();
                }

                if(currentSubscription.coverage != null) {
                    PlanCoverage coverage = currentSubscription.coverage;

                    // showing only if deductible or out of pocket exists
                    if(coverage.individualDeductible != null && coverage.individualDeductible > 0) {
                        pages.add("IND-DEDUCT");
                        pagerItemMap.put("IND-DEDUCT", null);
                    }

                    if(coverage.familyDeductible != null && coverage.familyDeductible > 0) {
                        pages.add("FAMILY-DEDUCT");
                        pagerItemMap.put("FAMILY-DEDUCT", null);
                    }
                    if(coverage.individualOutOfPocketMax != null && coverage.individualOutOfPocketMax > 0) {
                        pages.add("IND-OOPM");
                        pagerItemMap.put("IND-OOPM", null);
                    }
                    if(coverage.familyOutOfPocketMax != null && coverage.familyOutOfPocketMax > 0) {
                        pages.add("FAMILY-OOPM");
                        pagerItemMap.put("FAMILY-OOPM", null);
                    }
                    // Asynchronous; renderPager runs from its success or error callback, so
                    // funding and provider pages are appended after the coverage pages.
                    loadDataAggregation();
                } else {
                    // With no coverage object there is nothing to aggregate, so the pager is built
                    // right away with BASIC plus any funding and provider pages.
                    renderPager();
                }

                // Each text section stays hidden unless its field is non-empty; its content is
                // rendered as HTML.
                if(currentSubscription.briefSummary != null && !currentSubscription.briefSummary.isEmpty()) {
                    loBriefSummaryWrapper.setVisibility(View.VISIBLE);
                    tvBriefSummary.setText(Html.fromHtml(currentSubscription.briefSummary));
                }

                if(currentSubscription.contacts != null && !currentSubscription.contacts.isEmpty()) {
                    loContactsWrapper.setVisibility(View.VISIBLE);
                    tvContacts.setText(Html.fromHtml(currentSubscription.contacts));
                }

                if(currentSubscription.faq != null && !currentSubscription.faq.isEmpty()) {
                    loFAQWrapper.setVisibility(View.VISIBLE);
                    tvFAQ.setText(Html.fromHtml(currentSubscription.faq));
                }

                if(currentSubscription.description != null && !currentSubscription.description.isEmpty()) {
                    loDescriptionWrapper.setVisibility(View.VISIBLE);
                    tvDescription.setText(Html.fromHtml(currentSubscription.description));
                }

                // The bundled-service request runs on its own and does not wait for the pager, so
                // its list can appear before or after the cards.
                loadBundledServices();
                showLinksAndDocument();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showIncludedServices() {
        StringBuilder includedServicesValues = new StringBuilder();
        // CollectionUtils.isNotEmpty treats null as empty, so the bundle section stays hidden when
        // the service list is null or empty.
        if(CollectionUtils.isNotEmpty(currentSubscription.includedServices)) {
            for(BundledServiceDefinition bsd : currentSubscription.includedServices) {
                View bundleServiceView = getLayoutInflater().inflate(R.layout.view_list_item_type4, null);

                TextView tvServiceName = (TextView) bundleServiceView.findViewById(R.id.tvText1);
                TextView tvUnits = (TextView) bundleServiceView.findViewById(R.id.tvText2);
                tvServiceName.setText(bsd.name);
                // intValue drops any fraction of the quantity, so 2.7 would show as "2 units".
                tvUnits.setText(bsd.quantity.intValue() + " units");
                bundleServiceView.setPadding(0, 0, 0, 10);

                loBundleServicesWrapper.addView(bundleServiceView);
            }

            // only the first three services are shown until the bundle is expanded
            for(int i=3; i<loBundleServicesWrapper.getChildCount(); i++) {
                loBundleServicesWrapper.getChildAt(i).setVisibility(View.GONE);
            }
            tvIncludedServicesLabel.setText(currentSubscription.planName + " Bundle");
            loBundleWrapper.setVisibility(View.VISIBLE);
        }
    }

    private void renderPager() {
        // Funding pages are added before provider pages, so for a plan with both they come right
        // after BASIC and the coverage pages.
        if(CollectionUtils.isNotEmpty(currentSubscription.fundingContributions)) {
            List<SubscriptionFundingContribution> fundingContributions = currentSubscription.fundingContributions;
            groupContributionsByFrequency(fundingContributions);
        }

        if(CollectionUtils.isNotEmpty(currentSubscription.providerBreakups)) {
            // Each breakup adds its own page, and pages.size() - 1 is the index of the page just
            // added; if BASIC and two coverage pages come first, the first breakup is stored as
            // "PROVIDER3".
            for(ProviderCostBreakup breakup : currentSubscription.providerBreakups) {
                //This constant PROVIDER value is used in WPCoverageItemFragment
                pages.add("PROVIDER");
                pagerItemMap.put("PROVIDER" + (pages.size() - 1), breakup);
            }
        }

        // Both spinners are hidden here, so every path that reaches renderPager ends the loading
        // state.
        pbLoadingWhole.setVisibility(View.GONE);
        pbLoadingPager.setVisibility(View.GONE);
        rloPagerContainer.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);

        // The adapter gets the same list and map instances, not copies, so the keys added above
        // are what it sees.
        pagerAdapter = new OptionPagerAdapter(getSupportFragmentManager(), currentSubscription, pages, pagerItemMap);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);
        setPageViewIndicator();
    }

    /**
     * Combines employee contributions into one total per funding frequency and adds one FUNDING
     * page per frequency. For example, monthly employee amounts of 50 and 25 plus a yearly 300
     * give two pages: monthly 75 and yearly 300.
     */
    private void groupContributionsByFrequency(List<SubscriptionFundingContribution> fundingContributions) {
        HashMap<String, SubscriptionFundingContribution> fundingContributionMap = new HashMap<String, SubscriptionFundingContribution>();
        for(SubscriptionFundingContribution contribution : fundingContributions) {
            // Contributions with a null method are skipped; the check is a case-insensitive
            // "contains", so any method with EMPLOYEE in it counts.
            if(contribution.contributionMethod != null) {
                if(contribution.contributionMethod.toUpperCase().contains("EMPLOYEE")) {
                    String frequency = contribution.fundingFrequency;
                    SubscriptionFundingContribution fundingContribution = null;
                    // The first contribution of a frequency seeds a new total with amount 0, and
                    // its coverageLevel and fundingName; later ones of that frequency only add to
                    // the amount.
                    if(fundingContributionMap.containsKey(frequency)) {
                        fundingContribution = fundingContributionMap.get(frequency);
                    } else {
                        fundingContribution = new SubscriptionFundingContribution();
                        fundingContribution.amount = 0.0;
                        fundingContribution.fundingFrequency = frequency;
                        fundingContribution.coverageLevel = contribution.coverageLevel;
                        fundingContribution.fundingName = contribution.fundingName;
                    }

                    double existingAmount = fundingContribution.amount;
                    // A null amount counts as 0, so it still creates the frequency's page without
                    // changing the total.
                    double additionalAmount = contribution.amount != null ? contribution.amount.doubleValue() : 0.0;
                    fundingContribution.amount = existingAmount + additionalAmount;
                    fundingContributionMap.put(frequency, fundingContribution);
                }
            }
        }
        // HashMap iteration order decides the order of the FUNDING pages, not the input order; a
        // null frequency is a valid HashMap key and gets its own page.
        if(CollectionUtils.isNotEmpty(fundingContributionMap.values())) {
            for(SubscriptionFundingContribution fundingContribution : fundingContributionMap.values()) {
                //This constant FUNDING value is used in WPCoverageItemFragment
                pages.add("FUNDING");
                pagerItemMap.put("FUNDING" + (pages.size() - 1), fundingContribution);
            }
        }
    }

    private void setPageViewIndicator() {
        dotsCount = pagerAdapter.getCount();

        // A single page gets no dots and the indicator row is hidden; with 4 pages, 4 dots are
        // added and the first is marked selected.
        if (dotsCount > 1) {
            dots = new ImageView[dotsCount];

            for (int i = 0; i < dotsCount; i++) {
                dots[i] = new ImageView(this);
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(4, 0, 4, 0);
                // The loop index is copied to a final local so each dot's listener jumps to its
                // own page.
                final int presentPosition = i;
                dots[presentPosition].setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        viewPager.setCurrentItem(presentPosition);
                        return true;
                    }
                });
                pager_indicator.addView(dots[i], params);
            }

            dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        } else {
            pager_indicator.setVisibility(View.GONE);
        }
    }

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
        // Every dot is reset and then only the selected one is highlighted, so exactly one dot
        // looks selected after each page change.
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(
                    R.drawable.nonselecteditem_dot));
        }
        dots[position].setImageDrawable(getResources().getDrawable(
                R.drawable.selecteditem_dot));
        if (position + 1 == dotsCount) {

        }
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean flag = false;
		// The title is compared case-insensitively with the one item that optionMenuClicked adds;
		// returning true marks the click as handled.
		if ("Back To Home".equalsIgnoreCase(item.getTitle().toString())) {
			flag = true;
			WPUtil.backToHome(this);
		}
		return flag;
	}

	/**
	 * Attaches click handlers for links, the three document groups and the providers row; the rows
	 * they belong to are shown only by showLinksAndDocument.
	 */
	void bindControls() {
		LinearListView.OnItemClickListener mListener = new LinearListView.OnItemClickListener() {
			@Override
			public void onItemClick(LinearListView parent, View view,
					int position, long id) {
				// The position indexes currentSubscription.links, the same list given to
				// WPLinkAdapter, so the row and the URL match.
				URL url = currentSubscription.links.get(position);
				Intent intent = new Intent(getApplicationContext(),
						WPHTMLContainerActivity_.class);
				intent.putExtra("url", url.urlLocation);
				intent.putExtra("name", url.urlName);
				startActivity(intent);
			}
		};
		llvLinks.setOnItemClickListener(mListener);

		loBenefitDocsLinkWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDocumentListingPage(
						currentSubscription.benefitDocuments,
						"Benefit Documents");
			}
		});

		loClaimDocsLinkWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDocumentListingPage(currentSubscription.claimForms,
						"Claim Forms");
			}
		});

		loEnrollDocsLinkWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDocumentListingPage(
						currentSubscription.enrollForms,
						"Enrollment Forms");
			}
		});

		loProviderLinkWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openProvidersPage();
			}
		});
	}

	void openProvidersPage() {
		Intent intent = new Intent(WPBenefitDetailActivity.this, WPProvidersActivity_.class);
		intent.putExtra("isParticipatingProvider", true);
        intent.putExtra("planId", planId);

        // The intent JSON is forwarded unchanged when present, so the providers screen gets the
        // same subscription this screen started from.
        Bundle lastActivityBundle = getIntent().getExtras();
        if(lastActivityBundle.containsKey("planJsonStr")) {
            String planJsonStr = lastActivityBundle.getString("planJsonStr");
            intent.putExtra("planJsonStr", planJsonStr);
        }
		// Only the adapter field is cleared; the ViewPager view stays in the layout.
		pagerAdapter = null;
		startActivity(intent);
	}

	void gotoDocumentListingPage(List<Document> docs, String name) {
		Gson gson = new Gson();
		// Gson serializes a null list as the string "null"; the document rows are shown only for
		// non-empty lists.
		String docsJsonStr = gson.toJson(docs);

		Intent intent = new Intent(getApplicationContext(),
				WPDocumentListingActivity_.class);
		intent.putExtra("docListJsonStr", docsJsonStr);
		intent.putExtra("name", name);
		startActivity(intent);
	}

	private void showLinksAndDocument() {
		bindControls();
		// Each links or document row is made visible only when its list is non-null and non-empty;
		// the providers row depends on providerIds.
		if (currentSubscription.links != null && !currentSubscription.links.isEmpty()) {
			loLinksWrapper.setVisibility(View.VISIBLE);

			WPLinkAdapter linkAdapter = new WPLinkAdapter(getApplicationContext(), currentSubscription.links);
			llvLinks.setAdapter(linkAdapter);
		}

		if(currentSubscription.benefitDocuments != null && !currentSubscription.benefitDocuments.isEmpty()) {
			loBenefitDocsLinkWrapper.setVisibility(View.VISIBLE);
		}

		if(currentSubscription.claimForms != null && !currentSubscription.claimForms.isEmpty()) {
			loClaimDocsLinkWrapper.setVisibility(View.VISIBLE);
		}

		if(currentSubscription.enrollForms != null && !currentSubscription.enrollForms.isEmpty()) {
			loEnrollDocsLinkWrapper.setVisibility(View.VISIBLE);
		}

		if(currentSubscription.providerIds != null && !currentSubscription.providerIds.isEmpty()) {
			loProviderLinkWrapper.setVisibility(View.VISIBLE);
		}
	}

    private void loadBundledServices() {
        try {
            String URL = "https://backend.example/resources/plans/";
            // Uses the planId of the reloaded subscription, not the planId field, so the
            // zero-to-id fallback from renderPage does not apply here.
            URL += currentSubscription.planId;
            URL += "/bundledServiceDefinitions";

            JsonArrayRequest req = new JsonArrayRequest(URL,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            readBundleServices(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure only the error is printed; the bundle section simply
                            // stays hidden.
                            System.out.println("ERROR:::::::::" + error);
                        }
                    })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("auth-token", authToken);
                    return headers;
                }
            };
            req.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 2, 2.0f));

            VolleyHelper.init(getApplicationContext());
            RequestQueue requestQueue = VolleyHelper.getRequestQueue();
            requestQueue.add(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void readBundleServices(JSONArray response) {
        List<BundledServiceDefinition> bsdList = new Gson().fromJson(response.toString(), new TypeToken<List<BundledServiceDefinition>>() {}.getType());
        // Stored on the subscription so showIncludedServices reads the freshly parsed list.
        currentSubscription.includedServices = bsdList;
        showIncludedServices();
    }

    public DataAggregation dataAggregation;
    /**
     * Get data aggregation for the plan and member
     */
    private void loadDataAggregation() {
        String URL = "https://backend.example//resources/dataAggregation";

        // Queries the aggregation for this plan and member, for example planId=42&memberId=1001.
        String url = URL;
        url += "?planId=" + planId;
        url += "&memberId=" + patientId;

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DataAggregation dataAggregation = new Gson().fromJson(response.toString(), new TypeToken<DataAggregation>() {}.getType());
                        // Both the null case and the error callback still call renderPager, so the
                        // cards appear even when the aggregation cannot be loaded, only without
                        // remaining amounts.
                        if(dataAggregation != null) {
                            renderDataAggregation(dataAggregation);
                        } else {
                            renderPager();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("ERROR");
                        renderPager();
                    }
                }) {@Override
                public Map<String, String> getHeaders()
                        throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("auth-token", authToken);
                    return headers;
                }
        };

        // No retry policy is set on this request, so Volley's default policy applies.
        VolleyHelper.init(getApplicationContext());
        RequestQueue requestQueue = VolleyHelper.getRequestQueue();
        requestQueue.add(request);
    }

    private void renderDataAggregation(DataAggregation dataAggregation) {
        this.dataAggregation = dataAggregation;
        PlanCoverage coverage = currentSubscription.coverage;

        // Remaining amount is max minus amount already used, rounded to two decimals; a deductible
        // max of 1500 with 420.456 used gives 1079.54. Only kinds that have a coverage page are
        // filled in.
        if(coverage.individualDeductible != null && coverage.individualDeductible > 0) {
            currentSubscription.remainingIndividualDeductible = WPUtil.roundTo2Decimals(this.dataAggregation.individualDeductibleMax - this.dataAggregation.individualDeductible);
        }

        if(coverage.familyDeductible != null && coverage.familyDeductible > 0) {
            currentSubscription.remainingFamilyDeductible = WPUtil.roundTo2Decimals(this.dataAggregation.familyDeductibleMax - this.dataAggregation.familyDeductible);
        }

        if(coverage.individualOutOfPocketMax != null && coverage.individualOutOfPocketMax > 0) {
            currentSubscription.remainingIndividualOutOfPocket =  WPUtil.roundTo2Decimals(this.dataAggregation.individualOutOfPocketMax - this.dataAggregation.individualOutOfPocket);
        }

        if(coverage.familyOutOfPocketMax != null && coverage.familyOutOfPocketMax > 0) {
            currentSubscription.remainingFamilyOutOfPocket =  WPUtil.roundTo2Decimals(this.dataAggregation.familyOutOfPocketMax - this.dataAggregation.familyOutOfPocket);
        }

        // Runs after the remaining amounts are set, so the fragments built from the serialized
        // subscription carry them.
        renderPager();
    }

    @Click(R.id.imgvBack)
	void clickBack() {
		// Opens the benefits list instead of finishing this activity; onBackPressed uses the same
		// path.
		Intent intent = new Intent(getApplicationContext(), WPBenefitsActivity_.class);
		startActivity(intent);
	}

	@Click(R.id.tvSeeAllCoverageTerms)
    public void showCoverageTerms() {
		pagerAdapter = null;
		Intent intent = new Intent(getApplicationContext(), WPBenefitTermsActivity_.class);
		intent.putExtra("coverageId", currentSubscription.coverageId);
        intent.putExtra("planName", currentSubscription.planName);
		startActivity(intent);
	}

    @Click(R.id.loIsItCovered)
    void isItCovered() {
        pagerAdapter = null;
        Intent intent = new Intent(getApplicationContext(), WPFindCareActivity_.class);
        // The whole current subscription is passed as JSON so the find-care screen works from the
        // same record.
        intent.putExtra("masterSubscriptionJSON", WPUtil.getJSONString(currentSubscription));
        startActivity(intent);
    }

	@Override
	public void onBackPressed() {
		clickBack();
	}

    @Click(R.id.contextMenu)
    public void optionMenuClicked() {
        // The popup is themed through a wrapper context and holds a single "Back To Home" item,
        // which onMenuItemClick handles.
        Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
        PopupMenu popup = new PopupMenu(wrapper, contextMenu);
        popup.setOnMenuItemClickListener(this);
        popup.getMenu().add("Back To Home");
        popup.show();
    }

    @Click(R.id.loBundlePackageWrapper)
    public void toggleBundles() {
        // Expanding shows every child from index 3 on and swaps the icon to pull_up; collapsing
        // hides them again and restores pull_down. The threshold matches showIncludedServices.
        if(isBundleCollapsed) {
            isBundleCollapsed = false;

            for(int i = 3; i<loBundleServicesWrapper.getChildCount(); i++) {
                View childView = loBundleServicesWrapper.getChildAt(i);
                childView.setVisibility(View.VISIBLE);
            }

            imgvBundleDrawerIcon.setImageDrawable(getResources().getDrawable(R.drawable.pull_up));
        } else {
            isBundleCollapsed = true;

            for(int i = 3; i<loBundleServicesWrapper.getChildCount(); i++) {
                loBundleServicesWrapper.getChildAt(i).setVisibility(View.GONE);
            }

            imgvBundleDrawerIcon.setImageDrawable(getResources().getDrawable(R.drawable.pull_down));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle oldInstanceState) {
        // Empties the bundle and does not call the superclass, so the state handed back to the
        // framework is empty.
        oldInstanceState.clear();
    }

	/**
	 * Builds one WPCoverageItemFragment per entry in pages, reading the list and map it was given
	 * in its constructor.
	 */
	private class OptionPagerAdapter extends FragmentPagerAdapter {
		// the pages to be displayed

        private List<String> pages = new ArrayList<String>();
        private HashMap<String, Object> pagerItemMap = new HashMap<String, Object>();

        private final Subscription currentSubscription;

		public OptionPagerAdapter(FragmentManager fm, Subscription subscription, List<String> pages, HashMap<String, Object> pagerItemMap) {
			super(fm);
			currentSubscription = subscription;
            this.pages = pages;
            this.pagerItemMap = pagerItemMap;
        }

		@Override
		public Fragment getItem(int pos) {
            // The full subscription is serialized again for each page, so each fragment gets its
            // own JSON copy.
            String subscriptionJSON = WPUtil.getJSONString(currentSubscription);
            String pageKey = pages.get(pos);
            // The key is the page key plus its position; this matches the keys put in renderPager
            // and groupContributionsByFrequency, which use pages.size() - 1 right after adding the
            // page.
            String pageObjectJSON = WPUtil.getJSONString(pagerItemMap.get(pageKey+pos));
			return WPCoverageItemFragment.newInstance(pageKey, pageObjectJSON, subscriptionJSON);
		}

		@Override
		public int getCount() {
			// item count - equal to number of pages
			return pages.size();
		}
	}

}
