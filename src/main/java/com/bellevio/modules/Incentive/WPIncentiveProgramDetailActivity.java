/*
 * Shows one incentive program, received as a JSON extra, with its goals, per-goal earnings and a
 * pager of reward-cap cards. renderPage decodes the program and builds one goal view per goal,
 * keyed by goal id in goalViewMap. It then requests goal-wise earnings for this program only.
 * Success and failure both end in updateGoalsWithEarnings, which matches earnings to goals by
 * goalId and updates each view. renderIncentiveCaps builds up to three cap entries for a ViewPager
 * with dot indicators. A popup menu on the header icon offers a return to the home screen.
 */
package com.bellevio.modules.Incentive;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.util.WPUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

@EActivity(R.layout.activity_incentive_program_detail)
public class WPIncentiveProgramDetailActivity extends FragmentActivity implements PopupMenu.OnMenuItemClickListener, ViewPager.OnPageChangeListener, View.OnClickListener{

	@ViewById
	ImageView imgvContextMenu;
	@ViewById
	TextView tv_pageHeader;
	@ViewById 
	LinearLayout loProgramGoalsWrapper; 
	@ViewById 
	LinearLayout loIncentiveCapsWrapper; 
	@ViewById
	LinearLayout loPagerContainer;
	@ViewById
	ViewPager viewPager;
	@ViewById(R.id.viewPagerCountDots)
	LinearLayout pager_indicator;
	private int dotsCount =0;
	private ImageView[] dots;
	private WPIncentiveProgramEarningAdapter pagerAdapter;

	/**
	 * Decoded once in renderPage and read by every later step.
	 */
	IncentiveProgram program;
	Context mContext; 
	/**
	 * Goals parsed from program.goalJSON. Stays null when goalJSON is blank, and
	 * updateGoalsWithEarnings then returns without doing anything.
	 */
	private ArrayList<IncentiveProgramGoal> programGoals;
	/**
	 * Set only by a successful response with a positive resultCount. Otherwise it is replaced by
	 * an empty list, so each lookup returns null.
	 */
	private List<IncentiveProgramGoal> goalsWithEarnings;
	private ArrayList<IncentiveProgramEarning> programEarnings;
	/**
	 * Maps a goal's id to the view built for it, so earnings arriving later can be routed to the
	 * right view.
	 */
	HashMap<Long,  WPIncentiveProgramGoalView> goalViewMap = new HashMap<Long, WPIncentiveProgramGoalView>(); 

	@AfterViews
	void renderPage(){

		// The list screen always puts this extra. Opening the activity without extras would fail
		// at getExtras().
		String programJSON = getIntent().getExtras().getString("programJSON");
		program= new Gson().fromJson(programJSON, IncentiveProgram.class);
		//render details of Incentive Program
		tv_pageHeader.setText(program.name);
		// Goal views must exist before earnings arrive. readIncentiveProgramGoals starts the fetch
		// itself at its end, and the cap pager is built here while the request is in flight.
		readIncentiveProgramGoals();
		renderIncentiveCaps();

	}

	private void readIncentiveProgramGoals() {
		try{
			// With a single argument, isNoneBlank is true when goalJSON is not null, not empty and
			// not only whitespace.
			if(StringUtils.isNoneBlank(program.goalJSON)){
				programGoals = new Gson().fromJson(program.goalJSON, new TypeToken<List<IncentiveProgramGoal>>(){}.getType());
				if(CollectionUtils.isNotEmpty(programGoals)){
					for(int i=0; i< programGoals.size(); i++){
						IncentiveProgramGoal goal = programGoals.get(i);
						// Each goal is stamped with its parent program's id before it is bound to
						// its view.
						goal.incentiveProgramId = program.incentiveProgramId;
						WPIncentiveProgramGoalView goalView = WPIncentiveProgramGoalView_.build(this);
						goalView.bind(goal);

						this.goalViewMap.put(goal.id, goalView);
						loProgramGoalsWrapper.addView(goalView);
					}
					
				}
			}
			// Runs even when there are no goals. Because it sits inside the try, an exception
			// while building the views skips the request entirely.
			fetchIncentiveProgramGoalsEarnings();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void fetchIncentiveProgramGoalsEarnings() {
		String URL = "https://api.example//resources/bigquery/table/data?queryId=GoalWiseEarnings&organizationId=" + WPApplication.get().memberOrgId  + "&memberId=" + WPApplication.get().patientId;
		//restrict earnings to this incentive program
		URL = URL + "&ANDpartOfWhereClauseIfAny=" + URLEncoder.encode(" AND incentiveProgramId=" + program.incentiveProgramId);
		JsonObjectRequest request = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				readGoalsWithEarnings(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("ERROR");
				// The goal views are still updated after a failure, and each one receives null
				// because no earnings were loaded.
				Toast.makeText(getApplicationContext(), "Unable to load earnings", Toast.LENGTH_SHORT).show();
				updateGoalsWithEarnings();

			}
		})
		{

			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("auth-token", WPApplication.get().authToken);
				return headers;
			}

		};

		// Same policy as the list screen: 10 s initial timeout, 2 retries, backoff multiplier 2.
		request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 2, 2));
		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(request);
	}

	private void readGoalsWithEarnings(JSONObject response) {
		try {
			// A zero or missing count, or a parse exception, leaves goalsWithEarnings as it was.
			// The update below runs in every case.
			if(response.has("resultCount") && response.getInt("resultCount") > 0){
				goalsWithEarnings = new Gson().fromJson(response.getString("resultData"), new TypeToken<List<IncentiveProgramGoal>>(){}.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateGoalsWithEarnings();
	}

	private void updateGoalsWithEarnings() {
		// An empty list lets getGoalWithEarningIfExists loop over nothing and return null.
		if(goalsWithEarnings == null)
				goalsWithEarnings = new ArrayList<IncentiveProgramGoal>();
		if(this.programGoals == null)
			return;
		for(IncentiveProgramGoal goal: this.programGoals){
			// Every goal has a view in the map, because readIncentiveProgramGoals stored one per
			// goal.
			WPIncentiveProgramGoalView goalView = this.goalViewMap.get(goal.id);
			IncentiveProgramGoal goalWithEarning = getGoalWithEarningIfExists(goal.id);
			goalView.updateWithEarnings(goalWithEarning);
		}
	}

	/**
	 * Returns the first earning record whose goalId equals the program goal's id, or null. For
	 * example, with goals 1 and 2 and one record for goalId 2, goal 1 gets null and goal 2 gets
	 * the record.
	 */
	private IncentiveProgramGoal getGoalWithEarningIfExists(Long goalId) {
		IncentiveProgramGoal retVal = null;
		for(IncentiveProgramGoal earnedGoal: this.goalsWithEarnings){
			// Each earning record must carry a non-null goalId for this comparison.
			if(earnedGoal.goalId.equals(goalId)){
				retVal = earnedGoal;
				break;
			}
		}
		return retVal;
	}

	/**
	 * Adds a cap only when it is strictly positive, in the order one-time, monthly, annual. For
	 * example, caps of 0, 50 and 600 give two pages, Monthly then Annual, with two dots.
	 */
	private void renderIncentiveCaps(){
		this.programEarnings = new ArrayList<IncentiveProgramEarning>();
		if(program.oneTimeCap > 0d){
			IncentiveProgramEarning earning = new IncentiveProgramEarning();
			earning.name = "One Time Cap";
			earning.capValue = program.oneTimeCap;
			earning.earnedReward = program.earnedRewardOneTime;
			earning.earnedRewardInPCT = program.earnedRewardOneTimePCT;
			earning.label = "Earned One Time";
			earning.resource = program.resource;
			this.programEarnings.add(earning);
		}

		if(program.monthlyCap > 0d){
			IncentiveProgramEarning earning = new IncentiveProgramEarning();
			earning.name = "Monthly Cap";
			earning.capValue = program.monthlyCap;
			earning.earnedReward = program.earnedRewardInMonth;
			earning.earnedRewardInPCT = program.earnedRewardInMonthPCT;
			earning.label = "Earned This Month";
			earning.resource = program.resource;
			this.programEarnings.add(earning);
		}
		
		if(program.annualCap > 0d){
			IncentiveProgramEarning earning = new IncentiveProgramEarning();
			earning.name = "Annual Cap";
			earning.capValue = program.annualCap;
			earning.earnedReward = program.earnedRewardTotal;
			earning.earnedRewardInPCT = program.earnedRewardTotalPCT;
			earning.label = "Earned To Date";
			earning.resource = program.resource;
			this.programEarnings.add(earning);
		}

		// The pager is shown even with no caps. In that case the adapter has 0 pages and the
		// indicator is hidden.
		loPagerContainer.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.VISIBLE);

		pagerAdapter = new WPIncentiveProgramEarningAdapter(getSupportFragmentManager(), programEarnings);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);
		setPageViewIndicator();

	}

	/**
	 * Creates an earning fragment for each cap entry by position.
	 */
	private class WPIncentiveProgramEarningAdapter extends FragmentPagerAdapter {

		private final List<IncentiveProgramEarning> programEarnings;

		public WPIncentiveProgramEarningAdapter(FragmentManager fm, List<IncentiveProgramEarning> programEarnings) {
			super(fm);
			this.programEarnings = programEarnings;
		}

		@Override
		public Fragment getItem(int pos) {
			return WPIncentiveProgramEarningFragment.newInstance(programEarnings.get(pos));
		}

		@Override
		public int getCount() {
			return programEarnings.size();
		}
	}

	private void setPageViewIndicator(){
		// One dot per cap page. With 0 or 1 pages the indicator is hidden and dots stays null.
		dotsCount = pagerAdapter.getCount();
		if(dotsCount > 1){

			dots = new ImageView[dotsCount];

			for (int i = 0; i < dotsCount; i++) {
				dots[i] = new ImageView(this);
				dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				params.setMargins(4, 0, 4, 0);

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

			// The first dot starts selected to match setCurrentItem(0).
			dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
		}else{
			pager_indicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int pos) {

		Log.d("###onPageSelected, pos ", String.valueOf(pos));

		for (int i = 0; i < dotsCount; i++) {
			dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
		}

		dots[pos].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

		if (pos + 1 == dotsCount) {}
	} 

	@org.androidannotations.annotations.Click(R.id.loBack)
	void clickBack(){
		finish();
	}

	/*
	 * Set the on-click listener of the context-menu button
	 * 
	 * Using AA, this is done thru this annotation
	 */
	@org.androidannotations.annotations.Click(R.id.imgvContextMenu)
	public void optionMenuClicked(){

		// The popup is styled by wrapping the application context in the PopupMenu theme, and it
		// is anchored to the menu icon.
		Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
		PopupMenu popup = new PopupMenu(wrapper, imgvContextMenu);

		popup.setOnMenuItemClickListener(this);
		// The item is added by title only. onMenuItemClick matches on the same text, so both
		// strings must stay identical.
		popup.getMenu().add("Back To Home");

		popup.show();//showing popup menu
	}

	/*
	 * Awaiting click on context menu item
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {

		// Returns true only when the home item was handled.
		boolean action_processed = false;

		String menuText = item.getTitle().toString();

		if("Back To Home".equalsIgnoreCase(menuText)){

			action_processed = true;

			WPUtil.backToHome(this);
		}

		return action_processed;
	}

}
