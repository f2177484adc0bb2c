/*
 * Loads the member's incentive programs from a query endpoint and shows them in two sections:
 * programs the member is enrolled in, and programs on offer. renderPage sends one Volley request.
 * The success callback hides the spinner and passes the JSON to readIncentivePrograms, which
 * splits the list on isEnrolled. Offered programs become fragment pages in a ViewPager with a row
 * of dot indicators, and onPageSelected keeps the dots in step with the pager. Enrolled programs
 * fill a LinearListView, and tapping a row opens the detail screen with that program serialized as
 * JSON. An error, an empty result or a parse exception shows the no-results panel.
 */
package com.bellevio.modules.Incentive;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPBaseActivity;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.shared.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONObject;

@EActivity(R.layout.activity_incentive_programs)
public class WPIncentiveProgramActivity extends WPBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
	@ViewById 
	LinearListView llvEnrolledPrograms;
	@ViewById
	LinearLayout loEnrolledProgramsWrapper, loEnrolledProgramsDivider, loOfferedProgramsWrapper;
	@ViewById
	ProgressBar pbLoadingWhole;

	@ViewById
	RelativeLayout rlNoResultsWrapper;

	@ViewById
	ViewPager viewPager;
	@ViewById
	LinearLayout loPagerContainer;

	@ViewById(R.id.viewPagerCountDots)
	LinearLayout pager_indicator;
	/**
	 * Number of indicator dots, set by setPageViewIndicator. The dots array is created only when
	 * this is greater than 1.
	 */
	private int dotsCount =0;
	private ImageView[] dots;
	private WPOfferedIncentiveProgramAdapter pagerAdapter;

	Context mContext;

	/**
	 * Both lists are rebuilt on each response. The enrolled list is the same list handed to the
	 * enrolled adapter, so a row position indexes it directly in the click handler.
	 */
	private ArrayList<IncentiveProgram> programsEnrolled, programsOffered;

	@AfterViews
	void renderPage(){
		configureActionBarComponent("Rewards", "incentive_program");
		fetchIncentivePrograms();
	}

	private void fetchIncentivePrograms() {
		// Organization and member ids come from the WPApplication singleton.
		String URL = "https://api.example//resources/bigquery/table/data?queryId=IncentiveProgramDistribution&organizationId=" + WPApplication.get().memberOrgId  + "&memberId=" + WPApplication.get().patientId;
		JsonObjectRequest request = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				pbLoadingWhole.setVisibility(View.GONE);
				readIncentivePrograms(response);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network or server error, hide the spinner and show the empty-state panel
				// instead.
				pbLoadingWhole.setVisibility(View.GONE);
				rlNoResultsWrapper.setVisibility(View.VISIBLE);
				System.out.println("ERROR");

			}
		})
		{

			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The auth token from the application singleton is sent as a header on each
				// attempt.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("auth-token", WPApplication.get().authToken);
				return headers;
			}

		};

		// Timeout 10 s, up to 2 retries, backoff multiplier 2. DefaultRetryPolicy adds timeout ×
		// multiplier after each failure, so the attempts wait 10 s, 30 s and then 90 s.
		request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 2, 2));
		VolleyHelper.init(getApplicationContext());
		VolleyHelper.getRequestQueue().add(request);		
	}

	private void readIncentivePrograms(JSONObject response) {
		try{			
			// A missing or zero resultCount is treated as no data. Otherwise resultData is read as
			// text and parsed by Gson into a list.
			if(response.has("resultCount") && response.getInt("resultCount") > 0){
				List<IncentiveProgram> incentivePrograms = new Gson().fromJson(response.getString("resultData"), new TypeToken<List<IncentiveProgram>>(){}.getType());
				programsEnrolled = new ArrayList<IncentiveProgram>();
				programsOffered = new ArrayList<IncentiveProgram>();
				if(CollectionUtils.isNotEmpty(incentivePrograms)){
					for(IncentiveProgram program: incentivePrograms){
						// Partitions by enrollment. For example, flags true, false, false give 1
						// enrolled and 2 offered programs.
						if(!program.isEnrolled){
							programsOffered.add(program);
						}else{
							programsEnrolled.add(program);
						}
					}
					if(CollectionUtils.isNotEmpty(programsOffered)){
						renderEnrollablePrograms();
					}

					if(CollectionUtils.isNotEmpty(programsEnrolled)){
						renderEnrolledPrograms();
					}

					// The divider appears only when both sections are visible.
					if(programsEnrolled.size() > 0 && programsOffered.size() > 0){
						loEnrolledProgramsDivider.setVisibility(View.VISIBLE);
					}

				}else{
					rlNoResultsWrapper.setVisibility(View.VISIBLE);
				}
			}else{
				rlNoResultsWrapper.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			e.printStackTrace();
			rlNoResultsWrapper.setVisibility(View.VISIBLE);
		}

	}

	private void renderEnrollablePrograms() {
		loOfferedProgramsWrapper.setVisibility(View.VISIBLE);
		pbLoadingWhole.setVisibility(View.GONE);
		loPagerContainer.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.VISIBLE);

		// The adapter keeps a reference to programsOffered and makes one fragment per entry.
		pagerAdapter = new WPOfferedIncentiveProgramAdapter(getSupportFragmentManager(), programsOffered);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// The activity itself listens for page changes so it can move the highlighted dot.
		viewPager.setOnPageChangeListener(this);
		setPageViewIndicator();
	}	

	private void setPageViewIndicator(){
		// One dot per page. With 0 or 1 pages the indicator is hidden and dots stays null.
		dotsCount = pagerAdapter.getCount();
		if(dotsCount > 1){

			dots = new ImageView[dotsCount];

			for (int i = 0; i < dotsCount; i++) {
				dots[i] = new ImageView(this);
				dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// LayoutParams margins are in pixels, so each dot gets 4 px on its left and right.
				params.setMargins(4, 0, 4, 0);

				// A final copy of the loop index is needed because the anonymous listener can
				// capture only effectively final locals.
				final int presentPosition = i;
				dots[presentPosition].setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						viewPager.setCurrentItem(presentPosition);
						// Returning true consumes the touch, and every touch event on a dot moves
						// the pager to that dot's page.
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

	/**
	 * The row position indexes programsEnrolled, the same list the adapter displays, so the tapped
	 * row and the program sent on stay aligned.
	 */
	void bindControls() {
		llvEnrolledPrograms.setOnItemClickListener(new LinearListView.OnItemClickListener() {
			@Override
			public void onItemClick(LinearListView parent, View view, int position, long id) {
				IncentiveProgram program = programsEnrolled.get(position);
				// Launches the AndroidAnnotations-generated subclass, whose renderPage reads the
				// "programJSON" extra put here.
				Intent intent = new Intent(getApplicationContext(), WPIncentiveProgramDetailActivity_.class);
				intent.putExtra("programJSON", new Gson().toJson(program));
				startActivity(intent);
			}
		});
	}

	private void renderEnrolledPrograms() {
		if(CollectionUtils.isNotEmpty(programsEnrolled)){
			loEnrolledProgramsWrapper.setVisibility(View.VISIBLE);

			bindControls();


			WPEnrolledIncentiveProgramAdapter adapter = new WPEnrolledIncentiveProgramAdapter(getApplicationContext(), programsEnrolled);
			llvEnrolledPrograms.setAdapter(adapter);
		}
	}

	/**
	 * List adapter for enrolled programs. It reuses row views handed back by the list.
	 */
	public class WPEnrolledIncentiveProgramAdapter extends BaseAdapter {

		private final List<IncentiveProgram> programs;
		private Context context;

		public WPEnrolledIncentiveProgramAdapter(Context contextParam, List<IncentiveProgram> incentivePrograms) {

			context = contextParam;
			programs = incentivePrograms;

		}

		@Override
		public int getCount() {
			return programs.size();
		}

		@Override
		public IncentiveProgram getItem(int position) {
			return programs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WPEnrolledProgramView view;

			// A new row is built only when there is no view to reuse. A reused view is cast back,
			// so convertView must have come from this adapter.
			if (convertView == null) {
				view = WPEnrolledProgramView_.build(context);
			} else {
				view = (WPEnrolledProgramView) convertView;
			}
			view.bind(getItem(position));
			return view;
		}
	}

	@org.androidannotations.annotations.Click(R.id.loBack)
	void clickBack(){
		finish();
	}

	/**
	 * Creates a fragment for each offered program by position, passing the program to
	 * WPOfferedIncentiveProgramFragment.newInstance.
	 */
	private class WPOfferedIncentiveProgramAdapter extends FragmentPagerAdapter {

		private final List<IncentiveProgram> programs;

		public WPOfferedIncentiveProgramAdapter(FragmentManager fm, List<IncentiveProgram> programs) {
			super(fm);
			this.programs = programs;
		}

		@Override
		public Fragment getItem(int pos) {
			return WPOfferedIncentiveProgramFragment.newInstance(programs.get(pos));
		}

		@Override
		public int getCount() {
			return programs.size();
		}
	}



}
