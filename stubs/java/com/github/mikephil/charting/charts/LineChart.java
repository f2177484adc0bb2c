// Stand-in for MPAndroidChart's LineChart: a plain View that keeps the data, axes, limit lines and listener it is given and draws the lines simply.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * A line chart. It shows the x range from getLowestVisibleX() over at most the visible range
 * set, the lines against the left axis, that axis's limit lines and the x labels from the
 * x axis formatter. A double tap goes to the gesture listener.
 */
public class LineChart extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";

    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private Description description = new Description();
    private OnChartGestureListener gestureListener;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float lowestVisibleX;
    private final GestureDetector gestureDetector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (gestureListener != null) {
                    // Only a double tap reaches the listener in this stub. MPAndroidChart's chart
                    // also reports gesture start and end, single taps, long presses, flings,
                    // scaling and dragging, and by default a double tap there also zooms in.
                    gestureListener.onChartDoubleTapped(e);
                }
                return true;
            }
        });
    }

    /** Sets the data and fits the axes to it. */
    public void setData(LineData data) {
        this.data = data;
        if (data != null && data.getEntryCount() > 0) {
            xAxis.calculate(data.getXMin(), data.getXMax());
            axisLeft.calculate(data.getYMin(), data.getYMax());
            axisRight.calculate(data.getYMin(), data.getYMax());
            lowestVisibleX = xAxis.getAxisMinimum();
        }
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Removes the data; axes and their limit lines stay. */
    public void clear() {
        data = null;
        invalidate();
    }

    public float getYMin() {
        return data.getYMin();
    }

    public float getYMax() {
        return data.getYMax();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** null shows no description. */
    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    /** The chart is neither dragged nor scaled: the setting is not kept. */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    /** Nothing is animated: the chart is shown as it ends. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /** The widest x range shown at a time. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        moveViewToX(lowestVisibleX);
    }

    /** Moves the left edge of the view to xValue, as far as the data reaches. */
    public void moveViewToX(float xValue) {
        float range = xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        float shown = Math.min(range, visibleXRangeMaximum);
        lowestVisibleX = Math.max(xAxis.getAxisMinimum(), Math.min(xValue, xAxis.getAxisMaximum() - shown));
        invalidate();
    }

    public float getLowestVisibleX() {
        return lowestVisibleX;
    }

    public float getHighestVisibleX() {
        return Math.min(xAxis.getAxisMaximum(), lowestVisibleX + visibleXRangeMaximum);
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the left axis's limit lines, the lines with their dots, x labels and the
        // description are drawn. Unlike MPAndroidChart, which draws them by default, there are no
        // grid lines, y labels, right axis or legend.
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        if (data == null || data.getEntryCount() == 0) {
            canvas.drawText(NO_DATA_TEXT, getPaddingLeft(), getHeight() / 2f, paint);
            return;
        }
        float left = getPaddingLeft() + 8 * density;
        float right = getWidth() - getPaddingRight() - 8 * density;
        float top = getPaddingTop() + 8 * density;
        float bottom = getHeight() - getPaddingBottom() - 16 * density;
        float xFrom = getLowestVisibleX();
        float xSpan = Math.max(getHighestVisibleX() - xFrom, 1e-6f);
        float yMin = axisLeft.getAxisMinimum();
        float ySpan = Math.max(axisLeft.getAxisMaximum() - yMin, 1e-6f);

        for (LimitLine line : axisLeft.getLimitLines()) {
            float y = bottom - (line.getLimit() - yMin) / ySpan * (bottom - top);
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth());
            canvas.drawLine(left, y, right, y, paint);
            canvas.drawText(line.getLabel(), right - paint.measureText(line.getLabel()), y - 2 * density, paint);
        }
        canvas.save();
        canvas.clipRect(left - 4 * density, 0, right + 4 * density, getHeight());
        for (ILineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            float prevX = 0;
            float prevY = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = left + (e.getX() - xFrom) / xSpan * (right - left);
                float y = bottom - (e.getY() - yMin) / ySpan * (bottom - top);
                if (i > 0) {
                    canvas.drawLine(prevX, prevY, x, y, paint);
                }
                canvas.drawCircle(x, y, 2 * density, paint);
                if (e.getX() >= xFrom && e.getX() <= xFrom + xSpan && xAxis.getValueFormatter() != null) {
                    String label = xAxis.getValueFormatter().getFormattedValue(e.getX(), xAxis);
                    canvas.drawText(label, x, getHeight() - getPaddingBottom() - 2 * density, paint);
                }
                prevX = x;
                prevY = y;
            }
        }
        canvas.restore();
        if (description != null && description.getText() != null) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText(description.getText(), right - paint.measureText(description.getText()), bottom - 2 * density, paint);
        }
    }
}
