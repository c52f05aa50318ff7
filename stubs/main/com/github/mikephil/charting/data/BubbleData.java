// Stand-in for MPAndroidChart's BubbleData (com.github.mikephil.charting.data).
package com.github.mikephil.charting.data;

public class BubbleData extends ChartData<BubbleDataSet> {

    public void setHighlightCircleWidth(float width) {
        for (BubbleDataSet set : mDataSets) {
            set.setHighlightCircleWidth(width);
        }
    }
}
