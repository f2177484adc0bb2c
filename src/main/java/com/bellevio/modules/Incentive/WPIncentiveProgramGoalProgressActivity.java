/*
 * Shows the progress of one incentive program goal. renderDetails decodes the goal passed as JSON
 * in the launching intent, fills in the summary fields and requests the goal's metric readings
 * from the backend. The response is parsed into goalMetricReadings, which every later step reads.
 * The frequency spinner picks a look-back window, getFilteredList keeps the readings inside it,
 * and renderGraph sorts them, plots them as a line chart and lists them through the inner adapter.
 * A double tap on the chart changes orientation, and the popup menu offers a return to home.
 */
package com.bellevio.modules.Incentive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPConfig;
import com.bellevio.customControls.LinearListView;
import com.bellevio.model.IncentiveProgramGoalMetricReading;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.tasks.data.Chart;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPChartUtils;
import com.bellevio.util.WPUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
@EActivity(R.layout.activity_incentive_program_goal_pogress)
public class WPIncentiveProgramGoalProgressActivity extends FragmentActivity implements PopupMenu.OnMenuItemClickListener, OnChartGestureListener {

	@ViewById
	TextView tvEarnedValue, tvDaysLeft, tvHits, tvIncentiveValue, tvPayPeriod;
	
	@ViewById
	Spinner frequencySpinner;
	
	@ViewById
	LinearListView llvEntries;
	
	@ViewById
	ImageView imgvContextMenu;
	
	@ViewById
	LinearLayout loPictureWrapper, loGoalSnapshotWrapper, loChartWrapper, loEntriesWrapper;
	
	@ViewById
	TextView tv_pageHeader, tvNoData;
	
	LineChart chart = null;
	List<String> timeValue = new ArrayList<String>();
	List<Chart> chartDetails;
	
	HashMap<String,Chart> map = new HashMap<String, Chart>();
	
	/**
	 * frequencyValue holds the spinner labels, and its positions 0 to 5 match the cases in
	 * getMinDate, so reordering one requires reordering the other.
	 */
	String selectedFrequency;
	int iCurrentSelection;
	int selectedFrequencyIndex;
	String[] frequencyValue = {"1 week", "1 month", "2 months", "3 months", "6 months", "All"};
	Integer[] frequencyIndex = {0, 1, 2, 3, 4, 5};
	
	private IncentiveProgramGoal programGoal;
	private List<IncentiveProgramGoalMetricReading> goalMetricReadings = new ArrayList<IncentiveProgramGoalMetricReading>();
	
	@AfterViews
	void renderDetails(){
		String programJSON = getIntent().getExtras().getString("programGoalJSON");
		programGoal = new Gson().fromJson(programJSON, IncentiveProgramGoal.class);
		
		tv_pageHeader.setText(programGoal.name);
		
		String earnedIncentiveValue = ""+WPUtil.roundTo2DecimalStringValue(programGoal.rewardsEarned);
		String incentiveValuePerPayPeriod = ""+WPUtil.roundTo2DecimalStringValue(programGoal.incentiveValue);
		
		// A LOSS goal prefixes both amounts with "-" and any other type with "+"; for example, a
		// LOSS goal in points whose reward rounds to 5.00 shows "-5.00 pts".
		String incentiveTypeSymbol = programGoal.incentiveType.equalsIgnoreCase("LOSS")? "-" : "+";
		
		if(programGoal.resource.equalsIgnoreCase("USD")){
			earnedIncentiveValue = WPUtil.getCurrencySymbol(this) + earnedIncentiveValue;
			incentiveValuePerPayPeriod = WPUtil.getCurrencySymbol(this) + incentiveValuePerPayPeriod;
		}else{
			earnedIncentiveValue = earnedIncentiveValue + " pts";
			incentiveValuePerPayPeriod = incentiveValuePerPayPeriod + " pts";
		}
		
		tvEarnedValue.setText(incentiveTypeSymbol+earnedIncentiveValue);
		tvIncentiveValue.setText(incentiveTypeSymbol+incentiveValuePerPayPeriod);
		tvPayPeriod.setText(programGoal.incentivePayPeriod);
		tvHits.setText(String.valueOf(programGoal.hits));
		tvDaysLeft.setText(String.valueOf(programGoal.daysLeft));
		
		// The fetch comes last because the request needs programGoal.id and incentiveProgramId,
		// which are decoded above.
		fetchIncentiveProgramGoalMetricReadings();
		
	}

	private void fetchIncentiveProgramGoalMetricReadings() {
		// The query is scoped by organization and member ids from the application singleton and by
		// the goal and program ids of the decoded goal.
		String URL = "https://backend.example//resources/bigquery/table/data?queryId=EventMetricDistribution&organizationId="
				+ WPApplication.get().memberOrgId + "&memberId=" + WPApplication.get().patientId
				+ "&incentiveProgramGoalId=" + programGoal.id + "&incentiveProgramId=" + programGoal.incentiveProgramId;
		
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null,
				new Response.Listener<JSONObject>() {
			        @Override
			        public void onResponse(JSONObject response) {
			        	readGoalMetricReadings(response);
			        }
			    }, 
			    new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError error) {
			        	// On failure the loader is hidden and the no-data text is shown.
			        	System.out.println("ERROR");
			        	loPictureWrapper.setVisibility(View.GONE);
			        	tvNoData.setVisibility(View.VISIBLE);
			        }
			    }){
			 @Override
			    public Map<String, String> getHeaders() throws AuthFailureError {
			        HashMap<String, String> headers = new HashMap<String, String>();
			        // The member's auth token from the application singleton goes in an
			        // "auth-token" header.
			        headers.put("auth-token", WPApplication.get().authToken);
			        return headers;
			    }
			};
			
			// The timeout starts at 10000 ms with up to 2 retries. Volley grows the timeout by the
			// multiplier on each retry, so the three attempts wait 10 s, 30 s and 90 s.
			jsObjRequest.setRetryPolicy( new DefaultRetryPolicy(
				    10000, 
				    2, 
				    2f));
			
			VolleyHelper.init(getApplicationContext());
			// Volley delivers the response or error to the listeners above on the main thread, so
			// they can change views directly.
			VolleyHelper.getRequestQueue().add(jsObjRequest);
	
	}
	
	
	private void readGoalMetricReadings(JSONObject response){
		try {
			
			// The loader is hidden whatever the payload holds. When resultCount is missing or
			// zero, goalMetricReadings keeps its initial empty list, and the spinner setup still
			// runs, so renderGraph shows the no-data state.
			loPictureWrapper.setVisibility(View.GONE);
			if(response.has("resultCount") && response.getInt("resultCount") >  0){
				goalMetricReadings = new Gson().fromJson(response.getString("resultData"), new TypeToken<List<IncentiveProgramGoalMetricReading>>(){}.getType());
			}
			
			// The listener is attached before plotSpinner sets the adapter and selects index 1, so
			// that first selection reaches onItemSelected and draws the one-month graph.
			bindSpinner();
			plotSpinner();
		}   
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void bindSpinner(){

		frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
			
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int itemPosition,
					long id) {
				// The position is read back from the adapter view and used both as the label index
				// and as the getMinDate case.
				int position = adapterView.getSelectedItemPosition();
				selectedFrequency = frequencyValue[position];
				selectedFrequencyIndex = position;
				
				List<IncentiveProgramGoalMetricReading> filteredReadings = getFilteredList(selectedFrequencyIndex);
				
				renderGraph(filteredReadings);
			}
		});
	}
	
	private void renderGraph(List<IncentiveProgramGoalMetricReading> filteredReadings){
		
		// An empty window hides the chart and entries and shows the no-data text instead.
		if(CollectionUtils.isNotEmpty(filteredReadings))
		{
			try{
				//sorting the readings as per the reading date
				Collections.sort(filteredReadings, new Comparator<IncentiveProgramGoalMetricReading>() {
					@Override
					public int compare(IncentiveProgramGoalMetricReading o1, IncentiveProgramGoalMetricReading o2) {
						// Dates parse as MM/dd/yyyy in the device's default time zone. A pair that
						// fails to parse compares as equal and keeps its relative order, because
						// Collections.sort is stable.
						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
						int compare = 0;
						try {
							compare = sdf.parse(o1.date).compareTo(sdf.parse(o2.date));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						return compare;
					}
				});
				
				int readingsCount = filteredReadings.size();
				List<String> xAxisValues = new ArrayList<String>();
				List<Float> yAxisValues = new ArrayList<Float>();
				
				// A point is added only when both its date and value parse, so the x and y lists
				// stay aligned.
				for (int i = 0; i < readingsCount; i++){
					IncentiveProgramGoalMetricReading reading = filteredReadings.get(i);
					try{
						long timeStamp = WPChartUtils.getTimestamp(reading.date);
						String xLabel = WPChartUtils.getFormattedDateLabel(timeStamp);
						// eventMetricValue must be a decimal string. A blank or non-numeric value
						// throws, so the reading is left off the chart, though renderEntries still
						// lists it.
						Float yValue = Float.parseFloat(reading.eventMetricValue);
						xAxisValues.add(xLabel);
						yAxisValues.add(yValue);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				
				// If no reading parsed, neither the chart nor the entries are redrawn, and the
				// views keep their previous state.
				if(xAxisValues != null && xAxisValues.size() != 0 ){
					// After sorting, element 0 is the earliest reading, and it supplies the metric
					// name, unit and target for the whole chart.
					renderHeathChart(xAxisValues,yAxisValues, filteredReadings.get(0));
					renderEntries(filteredReadings);	
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		else{
			tvNoData.setVisibility(View.VISIBLE);
			loChartWrapper.setVisibility(View.GONE);
			loEntriesWrapper.setVisibility(View.GONE);
		}
	}
	
	private void plotSpinner() {
		
		ArrayList<String> list = new ArrayList<String>();
		list.addAll(Arrays.asList(frequencyValue));
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item,list);
		dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
	 	
		frequencySpinner.setAdapter(dataAdapter);
		// Index 1 is "1 month", the default window, and selectedFrequencyIndex is set to match it
		// before the listener fires.
		frequencySpinner.setSelection(1);
		selectedFrequencyIndex = 1;
		
		frequencySpinner.setVisibility(View.VISIBLE);
	}
	
	@Click(R.id.imgvBack)
	void backButton(){
		finish();
	}

	private void renderEntries(List<IncentiveProgramGoalMetricReading> filteredReadings) {
		// The adapter gets the sorted filtered list, which includes readings left off the chart
		// because their value did not parse.
		WPGoalMetricReadingListAdapter adapter = new WPGoalMetricReadingListAdapter(getApplicationContext(), filteredReadings);
		llvEntries.setVisibility(View.VISIBLE);
		loEntriesWrapper.setVisibility(View.VISIBLE);
		llvEntries.setAdapter(adapter);
	}
	
	private void renderHeathChart(List<String> xAxisValues, List<Float> yAxisValues, IncentiveProgramGoalMetricReading reading) {

		// The chart comes from the layout, so each call reconfigures the same LineChart instead of
		// creating a new one.
		chart = null;
		loChartWrapper.setVisibility(View.VISIBLE);
		tvNoData.setVisibility(View.GONE);
		chart = (LineChart) findViewById(R.id.chart);
		
		// Marker name and unit are ignored when blank or when they hold the literal text "null".
		// The name then falls back to reading.name and the unit to empty.
		String metricName = StringUtils.isNoneBlank(reading.markerName) && !reading.markerName.equalsIgnoreCase("null")? 
				reading.markerName : reading.name;
		
		String metricUnit = StringUtils.isNoneBlank(reading.markerUnit) && !reading.markerUnit.equalsIgnoreCase("null")? 
				reading.markerUnit : "";
		
		chart = WPChartUtils.getConfiguredChartInstance(this, chart, xAxisValues, yAxisValues, metricName);			
		
		Description desc = new Description();
		// With a target, for example 70 with unit "mg/dL", the description reads "Target : 70
		// mg/dL" and WPChartUtils draws limits from the target. Without one, the description and
		// the left-axis limit lines are cleared, so a previous window's target does not remain.
		if(reading.targetValue != null){
			desc.setText("Target : " +reading.targetValue + " "+ metricUnit);
			chart.setDescription(desc);
			WPChartUtils.setUpperLowerLimit(chart, reading.targetValue+"");
		}
		else{
			chart.setDescription(null);
			chart.getAxisLeft().removeAllLimitLines();
		}
		
		// Scrolls to the last x index, which is the newest reading because values are sorted in
		// ascending order.
		chart.moveViewToX(xAxisValues.size() - 1);
		chart.setOnChartGestureListener(this);
	}

	/**
	 * Returns readings dated strictly after minDate and strictly before maxDate, parsed as
	 * midnight MM/dd/yyyy in the member time zone. A null or unparsable date ends the loop and
	 * returns the readings collected so far. The result is never null.
	 */
	private List<IncentiveProgramGoalMetricReading> getFilteredList(int selectedFrequency) {
		List<IncentiveProgramGoalMetricReading> filteredReadings = null;
		try{
			filteredReadings = new ArrayList<IncentiveProgramGoalMetricReading>();
			Date minDate = getMinDate(selectedFrequency);
			if(minDate != null){
				Date maxDate = DateUtils.getCurrentDate();
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
				dateFormat.setTimeZone(WPConfig.MEMBER_TIMEZONE);
				for (IncentiveProgramGoalMetricReading reading : goalMetricReadings) {
					String readingDateStr = reading.date;
					Date readingDate = dateFormat.parse(readingDateStr);
					// Example: for "1 week" computed at 10:00 on the 15th, minDate is 10:00 on the
					// 8th, so a reading dated the 8th (midnight) is dropped and one dated the 9th
					// is kept.
					if (readingDate.after(minDate) && readingDate.before(maxDate) ) {
						filteredReadings.add(reading);
					}
				}
			}
			else{
				// "All" has no lower bound, so every reading is copied.
				filteredReadings.addAll(goalMetricReadings);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return filteredReadings;
	}

	/**
	 * Counts back from the current time in the member time zone. Index 5 and any unknown index
	 * return null, which means no filter.
	 */
	private Date getMinDate(int selectedFrequency) {
		Date minDate = null;
		Calendar calender = Calendar.getInstance(WPConfig.MEMBER_TIMEZONE);
		switch (selectedFrequency) {
		case 0: // 1 week
			calender.add(Calendar.DATE, -7);
			minDate = calender.getTime();
			break;
		case 1: // 1 month
			// Calendar clamps the day when the target month is shorter, so March 31 minus one
			// month gives the last day of February.
			calender.add(Calendar.MONTH, -1);
			minDate = calender.getTime();
			break;
		case 2: // 2 months
			calender.add(Calendar.MONTH, -2);
			minDate = calender.getTime();
			break;
		case 3: // 3 months
			calender.add(Calendar.MONTH, -3);
			minDate = calender.getTime();
			break;
		case 4: // 6 months
			calender.add(Calendar.MONTH, -6);
			minDate = calender.getTime();
			break;
		case 5: // All
			break;
		default:break;
		}
		return minDate; 
	}
	
	@Override
	public void onChartGestureStart(MotionEvent me,
			ChartTouchListener.ChartGesture lastPerformedGesture) {
		
	}
	@Override
	public void onChartGestureEnd(MotionEvent me,
			ChartTouchListener.ChartGesture lastPerformedGesture) {
		
	}
	@Override
	public void onChartLongPressed(MotionEvent me) {
		
	}
	/**
	 * Only a double tap has an effect, calling WPUtil.changeOrientation; the other gesture
	 * callbacks are empty.
	 */
	@Override
	public void onChartDoubleTapped(MotionEvent me) {
		WPUtil.changeOrientation(this);
	}
	@Override
	public void onChartSingleTapped(MotionEvent me) {
		
	}
	@Override
	public void onChartFling(MotionEvent me1, MotionEvent me2,
			float velocityX, float velocityY) {
		
	}
	@Override
	public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
		
	}
	@Override
	public void onChartTranslate(MotionEvent me, float dX, float dY) {
	}
	
	/**
	 * Lists each reading as a row with its date and value. It keeps a reference to the list it is
	 * given rather than a copy.
	 */
	public class WPGoalMetricReadingListAdapter extends BaseAdapter  {
      Context mContext; 
      String mUnit;
      private LayoutInflater mInflater;
      List<IncentiveProgramGoalMetricReading> readings = new ArrayList<IncentiveProgramGoalMetricReading>();
      SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
      SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy");

      public WPGoalMetricReadingListAdapter(Context context, List<IncentiveProgramGoalMetricReading> filteredReadings) {
          mContext = context;
          readings = filteredReadings;
          mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      }

      public int getCount() {
          return readings.size();
      }

      public Object getItem(int position) {
          return readings.get(position);
      }

      public long getItemId(int position) {
          return position;
      }

      /**
       * A new row is inflated on every call without reusing convertView, and the holder only names
       * the row's two views.
       */
      public View getView(int position, View convertView, ViewGroup parent) {
          View v;
          ViewHolder holder = new ViewHolder();
          IncentiveProgramGoalMetricReading reading = readings.get(position);
          v = mInflater.inflate(R.layout.view_goal_reading, null);
          holder.tvReadingDate = (TextView)v.findViewById(R.id.tvReadingDate);
          holder.tvValue = (TextView)v.findViewById(R.id.tvValue);
          
          // The unit is appended after a space only when it is non-blank and not the literal
          // "null", as in "120 mg/dL". Otherwise the raw value is shown.
          String metricUnit = StringUtils.isNoneBlank(reading.markerUnit) && !reading.markerUnit.equalsIgnoreCase("null")? 
				  reading.markerUnit : "";
          
          if (StringUtils.isNoneBlank(metricUnit))
        	  holder.tvValue.setText(reading.eventMetricValue +" "+ metricUnit);
          else
        	  holder.tvValue.setText(reading.eventMetricValue);
          
          if(reading.date != null &&  !reading.date.isEmpty()){
	          // Only the text before the first space is converted, which drops any time part. A
	          // null or empty date leaves the date text as the layout set it.
	          String readingDate = reading.date.split(" ")[0];
	          readingDate = DateUtils.getMMMddyyyyFromHyphenatedDateString(readingDate, false);
	          
	          holder.tvReadingDate.setText(readingDate);
          }
          
          return v;
      }

		
  }
  
	class ViewHolder {
	  public TextView tvReadingDate;
	  public TextView tvValue;
	}
	
	@Click(R.id.imgvContextMenu)
	public void optionMenuClicked() {
		Context context = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
		PopupMenu popup = new PopupMenu(context, imgvContextMenu);
		popup.setOnMenuItemClickListener(this);
		popup.getMenu().add("Back To Home");
		popup.show();
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean clickConsumed = false;
		String value = item.getTitle().toString();
		if ("Back To Home".equalsIgnoreCase(value)) {
			clickConsumed = true;
			WPUtil.backToHome(this);
		}

		return clickConsumed;
	}
}
