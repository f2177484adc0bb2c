/*
 * Renders one care plan goal as a list row. bind fills the text fields from the Goal, then
 * renderGraph fetches the patient's readings for the goal's marker code with a Volley GET. The
 * response goes to readResponse, which sorts the readings oldest to latest, builds matching label
 * and value lists, and keeps the newest numeric reading in currentMarkerValue. renderHeathChart
 * then draws the readings and adds a dashed target line that can widen the y axis. The start value
 * label is set only after the response arrives, and double-tapping the chart hands the parent
 * activity to WPUtil.changeOrientation.
 */
package com.bellevio.modules.carePlans;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.model.Goal;
import com.bellevio.modules.tasks.data.Biomarkers;
import com.bellevio.modules.tasks.data.Chart;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPChartUtils;
import com.bellevio.util.WPUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.view_care_plan_goals_list_item)
public class WPCarePlanGoalsItemView extends LinearLayout implements
		OnChartGestureListener {

	@ViewById
	TextView tvGoalName, tvCommentSection, tvStartDate, tvEndDate, tvMarkerTargetValue,tvMarkerStartValue;

	/**
	 * Starts as the goal's current value in bind and is replaced by the newest parsable reading in
	 * readResponse; the response listener reads it to fill the start value label.
	 */
	Double currentMarkerValue = null;
	Goal mGoal;
	String htmlContent;
	/**
	 * Holds the reading the loop in readResponse visited last, so after a response it is the final
	 * entry in sorted order.
	 */
	private Biomarkers currentBiomarker = null;

	Long patientId;
	String patientIdStr;
	Context mContext;

	@Pref
	BelleVioPreferences_ preferences_;

	private WPCarePlanGoalsActivity parentActivity;

	public WPCarePlanGoalsItemView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Needs the injected views to be set first. Fields whose goal values are null are left
	 * unchanged, and the method ends by starting the network fetch for the chart.
	 */
	public void bind(Goal goal,WPCarePlanGoalsActivity parentActivity) {
		mGoal = goal;
		this.parentActivity = parentActivity;
		String comment = "";
		tvGoalName.setText(goal.name);
		if(goal.intentionType != null && !goal.intentionType.isEmpty()) {
			comment = goal.intentionType;
			String unit;
			
			// Percent changes show "%" in the short text, and other changes show the goal's own
			// unit; for example, intention "Reduce", marker "Weight", change value 5.0 and type
			// Percent gives "Reduce Weight to 5.0 %".
			if(goal.markerChangeType.equalsIgnoreCase("Percent")) {
				unit = "%";
			} else {
				unit = goal.markerUnit;
			}
			
			// When both the current and target values are known, the text names the range, for
			// example "Lower Weight from 90.0 kg to 80.0 kg".
			if( goal.markerCurrentValue != null && goal.markerTargetValue != null) {
				comment += " "+goal.markerName+" from "+goal.markerCurrentValue+" "+goal.markerUnit+" to "+goal.markerTargetValue+" "+goal.markerUnit;	
			} else {
				comment += " "+goal.markerName+" to "+goal.markerChangeValue + " "+unit;	
			}
					
			tvCommentSection.setText(comment);
		}
		
		if(goal.markerTargetValue != null) {
			tvMarkerTargetValue.setText(Double.toString(goal.markerTargetValue)+ " "+ goal.markerUnit);
		}
		
		if(goal.startDate != null) {
			tvStartDate.setText(DateUtils.getMMMddyyyyDateString(goal.startDate,Boolean.valueOf(false)));
		}
		
		if(goal.endDate != null) {
			tvEndDate.setText(DateUtils.getMMMddyyyyDateString(goal.endDate,Boolean.valueOf(false)));
		}
		
		// Seeds the value the response listener falls back on; readResponse may overwrite it with
		// the latest reading.
		currentMarkerValue = mGoal.markerCurrentValue;
		
		renderGraph(goal);

	}
	
	/**
	 * Queues the request and returns at once, so the chart and start value appear later in the
	 * callbacks. The patient id comes from the stored user id, and the marker code is URL-encoded
	 * into the query.
	 */
	private void renderGraph(Goal goal) {

		patientId = Long.valueOf(preferences_.userId().get());
		String url = "https://api.example/resources/biomarkers/code?patientId="+patientId+"&code="+URLEncoder.encode(goal.markerCode);

		try {

			StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							try {
								readResponse(response);
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							// Runs after readResponse even if it threw, so the label is also set
							// for an empty response; "Not Available" appears only when neither a
							// reading nor the goal supplies a value.
							if(currentMarkerValue != null) {
								tvMarkerStartValue.setText(currentMarkerValue + " "+ mGoal.markerUnit);
							} else if (mGoal.markerCurrentValue != null) {
								tvMarkerStartValue.setText(Double.toString(mGoal.markerCurrentValue)+ " "+ mGoal.markerUnit);
							} else {
								tvMarkerStartValue.setText("Not Available");
							}
										

						}

					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure neither the chart nor the start value label is touched.
					System.out.println("ERROR while fetching latest marker");
				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {

					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type", "application/x-www-form-urlencoded");
					headers.put("auth-token", preferences_.authToken().get());

					return headers;

				}
			};

			VolleyHelper.init(mContext);
			VolleyHelper.getRequestQueue().add(stringRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	protected void readResponse(String response) throws IOException {

		StringBuffer sb = new StringBuffer();
		StringBuffer answer = new StringBuffer();
		List<String> detailsTermList = new ArrayList<String>();

		if (response != null && !response.isEmpty()) {
			Gson gson = new Gson();
			Chart chart = gson.fromJson(response,
					new TypeToken<Chart>() {
					}.getType());
			
			List<Biomarkers> biomarker = chart
					.plotValues;
			if (biomarker == null || biomarker.size() == 0) {
				return;
			}

			//Sort the Biomarker maps as per date, older to latest
			Collections.sort(biomarker, new Comparator<Biomarkers>() {
				@Override
				public int compare(Biomarkers o1, Biomarkers o2) {
					int result = 0;
					// Dates are compared in MM/dd/yyyy form; if either date fails to parse, the
					// pair compares as equal.
					SimpleDateFormat simpleDate =  new SimpleDateFormat("MM/dd/yyyy");
					try {
						result = simpleDate.parse(o1.readingDate).compareTo(simpleDate.parse(o2.readingDate));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return result;
				}
			});


			int readingsCount = biomarker.size();
			List<String> xAxisValues = new ArrayList<String>();
			List<Float> yAxisValues = new ArrayList<Float>();

			// Readings with empty values are skipped, so the axis lists can be shorter than
			// plotValues.
			for (int i = 0; i < readingsCount; i++) {
				currentBiomarker = biomarker.get(i);
				if (currentBiomarker.value == null || currentBiomarker.value.isEmpty()) {
					continue;
				}

				// Only the final sorted entry can update currentMarkerValue: with values "7.1",
				// "6.8" and "6.5" it becomes 6.5. If that entry is empty or not numeric, the
				// earlier value stays.
				if (i == readingsCount - 1) {
					try {
						currentMarkerValue = Double.parseDouble(currentBiomarker.value);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				
				try {

					// Each reading's date becomes an x-axis label through WPChartUtils, and its
					// value becomes a float y value.
					long timestampLong = WPChartUtils.getTimestamp(currentBiomarker.readingDate);
					xAxisValues.add(WPChartUtils.getFormattedDateLabel(timestampLong));
					yAxisValues.add(Float.parseFloat(currentBiomarker.value));

				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

			// A chart is drawn only if at least one reading produced a label.
			if (xAxisValues != null && xAxisValues.size() != 0) {
				renderHeathChart(xAxisValues, yAxisValues, chart);
			}
		}

	}
	
	private void renderHeathChart(List<String> xAxisValues, List<Float> yAxisValues, Chart biomarker) {
		LineChart mChart = (LineChart) findViewById(R.id.chart);
		// The chart from the layout is configured by WPChartUtils with the labels, values and
		// marker name before the target line is added.
		mChart = WPChartUtils.getConfiguredChartInstance(parentActivity, mChart, xAxisValues, yAxisValues, mGoal.markerName);
		
		//Add a limit line for the target value
		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
		
		if(mGoal.markerTargetValue != null) {
			LimitLine target_limit = new LimitLine(mGoal.markerTargetValue.floatValue(),
					"Target: "+mGoal.markerTargetValue.floatValue()+" "+mGoal.markerUnit);
			target_limit.setLineWidth(2f);
			target_limit.enableDashedLine(3f, 3f, 0f);
			target_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
			target_limit.setTextSize(5f);
			target_limit.setLineColor(getResources().getColor(R.color.accentPrimary));        
			
			leftAxis.addLimitLine(target_limit);
			
			// The axis gets 20% of the target as headroom: for a non-REDUCE goal with target 100
			// and an axis maximum of 95, the maximum becomes 120, and a maximum already above 120
			// is kept.
			float targetBasedThreshold = mGoal.markerTargetValue.floatValue();
			if(!"REDUCE".equalsIgnoreCase(mGoal.intentionType)) {
				// Reset max value
				float maxValue = leftAxis.getAxisMaximum();
				float tempValue = targetBasedThreshold + (mGoal.markerTargetValue.floatValue() * .20f);
				
				leftAxis.setAxisMaximum(maxValue < tempValue ? tempValue : maxValue);
				
				System.out.println("MaxValue:"+maxValue);
				System.out.println("targetBasedThreshold:"+tempValue);
				
				System.out.println("Reset MaxValue:"+(maxValue < tempValue ? tempValue : maxValue));
				
			} else {
				// Reset min value
				float minValue = leftAxis.getAxisMinimum();
				// For REDUCE goals the minimum drops to 80% of the target: target 100 and an axis
				// minimum of 85 gives 80, and a lower minimum is kept.
				float tempValue = targetBasedThreshold - (mGoal.markerTargetValue.floatValue() * .20f);
				leftAxis.setAxisMinimum(minValue > tempValue ? tempValue : minValue);
				
			}			
		}
		
		// Readings are sorted oldest to latest, so scrolling to the last index shows the newest
		// reading.
		mChart.moveViewToX(xAxisValues.size() - 1);
		mChart.setOnChartGestureListener(this);
	}

	@Override
	public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

	}

	@Override
	public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
	}

	@Override
	public void onChartLongPressed(MotionEvent me) {

	}

	/**
	 * This is the only chart gesture acted on, and the activity stored in bind is what gets passed
	 * on; the other gesture callbacks do nothing.
	 */
	@Override
	public void onChartDoubleTapped(MotionEvent me) {
		//Double tap is used to change the orientation
		WPUtil.changeOrientation(parentActivity); 
	}

	@Override
	public void onChartSingleTapped(MotionEvent me) {
	}

	@Override
	public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
	}

	@Override
	public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
	}

	@Override
	public void onChartTranslate(MotionEvent me, float dX, float dY) {
	}
}
