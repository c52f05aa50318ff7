// Stand-in for MPAndroidChart's CombinedChart (com.github.mikephil.charting.charts): a chart view
// of CombinedData; bars are drawn first, then bubbles, then lines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;

public class CombinedChart extends BarLineChartBase<CombinedData> {
    /**
     * Both flags are private and read nowhere in this stub, so the shadow and value-above-bar
     * settings change nothing here, unlike MPAndroidChart, whose bar drawing uses them.
     */
    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    @Override
    protected LineData getLineData() {
        return (mData == null) ? null : mData.getLineData();
    }

    @Override
    protected BarData getBarData() {
        return (mData == null) ? null : mData.getBarData();
    }

    @Override
    protected BubbleData getBubbleData() {
        return (mData == null) ? null : mData.getBubbleData();
    }
}
