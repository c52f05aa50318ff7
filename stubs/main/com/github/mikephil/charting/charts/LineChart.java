// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts): a chart view of
// LineData, drawn by BarLineChartBase.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.LineData;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected LineData getLineData() {
        return mData;
    }

    @Override
    protected BarData getBarData() {
        return null;
    }

    @Override
    protected BubbleData getBubbleData() {
        return null;
    }
}
