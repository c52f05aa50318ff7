// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components): keeps the axis
// settings. A minimum or maximum set here fixes that end of the axis when the chart scales its
// data; the rest is kept but not drawn.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected IAxisValueFormatter mAxisValueFormatter;
    private int mGridColor = 0xff808080;
    private float mGridLineWidth = 1f;
    private int mAxisLineColor = 0xff808080;
    private float mAxisLineWidth = 1f;
    private int mLabelCount = 6;
    protected boolean mGranularityEnabled = false;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawLabels = true;

    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;
    protected float mAxisMinimum = 0f;
    protected float mAxisMaximum = 0f;
    protected float mSpaceMin = 0f;
    protected float mSpaceMax = 0f;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public void setGridLineWidth(float width) {
        mGridLineWidth = width;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public void setLabelCount(int count) {
        mLabelCount = count;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    public void setValueFormatter(IAxisValueFormatter f) {
        mAxisValueFormatter = f;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    /** Extra room below the lowest value, in axis units. */
    public void setSpaceMin(float mSpaceMin) {
        this.mSpaceMin = mSpaceMin;
    }

    /** Extra room above the highest value, in axis units. */
    public void setSpaceMax(float mSpaceMax) {
        this.mSpaceMax = mSpaceMax;
    }

    /**
     * Works out the shown range from the data's range: a set minimum or maximum wins, then the
     * spaces are added. Returns {min, max}, never an empty range.
     */
    public float[] range(float dataMin, float dataMax) {
        float min = (mCustomAxisMin ? mAxisMinimum : dataMin) - mSpaceMin;
        float max = (mCustomAxisMax ? mAxisMaximum : dataMax) + mSpaceMax;
        if (max <= min) {
            min -= 1f;
            max += 1f;
        }
        return new float[]{min, max};
    }
}
