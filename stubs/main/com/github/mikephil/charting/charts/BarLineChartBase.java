// Stand-in for MPAndroidChart's Chart/BarLineChartBase (com.github.mikephil.charting.charts): a
// View that keeps the chart settings and draws each data set's entries, scaled to the view, as
// plain lines (with point circles), bars or dots in the set's colour. No axis labels, legend,
// description, value texts, touch handling or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T> extends View {
    protected T mData;

    private Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();

    /**
     * This text is kept but never drawn: with no entries this stub leaves the view blank, whereas
     * MPAndroidChart draws the no-data text in the chart.
     */
    private String mNoDataText = "No chart data available.";
    /**
     * These touch settings are stored but nothing in this stub reads them, whereas in
     * MPAndroidChart they turn dragging, scaling, pinch zoom, highlight-on-drag and fling
     * deceleration on or off.
     */
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoomEnabled = false;
    private boolean mHighlightPerDragEnabled = true;
    private float mDragDecelerationFrictionCoef = 0.9f;
    private boolean mDrawGridBackground = false;
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The line, bar and bubble parts of the data; null where the chart has none. */
    protected abstract LineData getLineData();

    protected abstract BarData getBarData();

    protected abstract BubbleData getBubbleData();

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Removes the data and redraws an empty chart. */
    public void clear() {
        mData = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** No animation: the data is drawn at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description desc) {
        mDescription = desc;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float newValue) {
        mDragDecelerationFrictionCoef = newValue;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float inset = 8 * density;
        RectF content = new RectF(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(content, mPaint);
        }

        BarData barData = getBarData();
        BubbleData bubbleData = getBubbleData();
        LineData lineData = getLineData();
        List<DataSet<?>> sets = new ArrayList<DataSet<?>>();
        addSets(sets, barData);
        addSets(sets, bubbleData);
        addSets(sets, lineData);

        // Data ranges: x over all sets, y per axis side. Bars grow from 0.
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        float[] yMin = {Float.MAX_VALUE, Float.MAX_VALUE};
        float[] yMax = {-Float.MAX_VALUE, -Float.MAX_VALUE};
        for (DataSet<?> set : sets) {
            int side = set.getAxisDependency().ordinal();
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin[side] = Math.min(yMin[side], e.getY());
                yMax[side] = Math.max(yMax[side], e.getY());
                if (set instanceof BarDataSet) {
                    yMin[side] = Math.min(yMin[side], 0f);
                    yMax[side] = Math.max(yMax[side], 0f);
                }
            }
        }
        if (xMin > xMax) {
            return; // no entries
        }
        float[] xRange = mXAxis.range(xMin, xMax);
        float[][] yRange = new float[2][];
        for (int side = 0; side < 2; side++) {
            YAxis axis = (side == YAxis.AxisDependency.LEFT.ordinal()) ? mAxisLeft : mAxisRight;
            yRange[side] = (yMin[side] > yMax[side]) ? axis.range(0f, 1f) : axis.range(yMin[side], yMax[side]);
        }
        Mapper map = new Mapper(content, xRange, yRange);

        canvas.save();
        canvas.clipRect(content);
        if (barData != null) {
            for (BarDataSet set : barData.getDataSets()) {
                drawBars(canvas, map, set, barData.getBarWidth());
            }
        }
        if (bubbleData != null) {
            for (BubbleDataSet set : bubbleData.getDataSets()) {
                drawBubbles(canvas, map, set, density);
            }
        }
        if (lineData != null) {
            for (LineDataSet set : lineData.getDataSets()) {
                drawLine(canvas, map, set, density);
            }
        }
        canvas.restore();
    }

    private static void addSets(List<DataSet<?>> sets, ChartData<?> data) {
        if (data != null) {
            sets.addAll(data.getDataSets());
        }
    }

    private void drawBars(Canvas canvas, Mapper map, BarDataSet set, float barWidth) {
        int side = set.getAxisDependency().ordinal();
        mPaint.setStyle(Paint.Style.FILL);
        for (BarEntry e : set.getValues()) {
            float left = map.x(e.getX() - barWidth / 2f);
            float right = map.x(e.getX() + barWidth / 2f);
            float[] stack = e.getYVals();
            if (stack == null) {
                stack = new float[]{e.getY()};
            }
            float from = 0f;
            for (int i = 0; i < stack.length; i++) {
                float to = from + stack[i];
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(map.y(to, side), map.y(from, side)),
                        right, Math.max(map.y(to, side), map.y(from, side)), mPaint);
                from = to;
            }
        }
    }

    private void drawBubbles(Canvas canvas, Mapper map, BubbleDataSet set, float density) {
        int side = set.getAxisDependency().ordinal();
        float maxSize = set.getMaxSize();
        float maxRadius = 12 * density;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(set.getColor(0));
        for (BubbleEntry e : set.getValues()) {
            // The biggest entry gets the full radius; the area follows the size.
            float radius = (maxSize > 0 && e.getSize() > 0)
                    ? maxRadius * (float) Math.sqrt(e.getSize() / maxSize) : 2 * density;
            canvas.drawCircle(map.x(e.getX()), map.y(e.getY(), side), radius, mPaint);
        }
    }

    private void drawLine(Canvas canvas, Mapper map, LineDataSet set, float density) {
        int side = set.getAxisDependency().ordinal();
        List<Entry> values = set.getValues();
        if (values.size() > 1) {
            Path path = new Path();
            for (int i = 0; i < values.size(); i++) {
                Entry e = values.get(i);
                if (i == 0) {
                    path.moveTo(map.x(e.getX()), map.y(e.getY(), side));
                } else {
                    path.lineTo(map.x(e.getX()), map.y(e.getY(), side));
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth() * density);
            mPaint.setColor(set.getColor(0));
            canvas.drawPath(path, mPaint);
        }
        if (set.isDrawCirclesEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getCircleColor());
            for (Entry e : values) {
                canvas.drawCircle(map.x(e.getX()), map.y(e.getY(), side), set.getCircleRadius() * density, mPaint);
            }
        }
    }

    /** Turns values into pixel positions inside the content rectangle. */
    private static class Mapper {
        private final RectF content;
        private final float[] xRange;
        private final float[][] yRange;

        Mapper(RectF content, float[] xRange, float[][] yRange) {
            this.content = content;
            this.xRange = xRange;
            this.yRange = yRange;
        }

        float x(float value) {
            return content.left + (value - xRange[0]) / (xRange[1] - xRange[0]) * content.width();
        }

        float y(float value, int side) {
            float[] r = yRange[side];
            return content.bottom - (value - r[0]) / (r[1] - r[0]) * content.height();
        }
    }
}
