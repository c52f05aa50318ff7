// Stand-in for MPAndroidChart's CombinedData (com.github.mikephil.charting.data): the bar, line and
// bubble parts that one CombinedChart shows together.
package com.github.mikephil.charting.data;

/**
 * Unlike MPAndroidChart's, this extends no ChartData and has no scatter or candle parts.
 */
public class CombinedData {
    private LineData mLineData;
    private BarData mBarData;
    private BubbleData mBubbleData;

    public void setData(LineData data) {
        mLineData = data;
    }

    public void setData(BarData data) {
        mBarData = data;
    }

    public void setData(BubbleData data) {
        mBubbleData = data;
    }

    public LineData getLineData() {
        return mLineData;
    }

    public BarData getBarData() {
        return mBarData;
    }

    public BubbleData getBubbleData() {
        return mBubbleData;
    }

    /** Drops all three parts. */
    public void clearValues() {
        mLineData = null;
        mBarData = null;
        mBubbleData = null;
    }

    public void notifyDataChanged() {
        if (mLineData != null) mLineData.notifyDataChanged();
        if (mBarData != null) mBarData.notifyDataChanged();
        if (mBubbleData != null) mBubbleData.notifyDataChanged();
    }
}
