// Stand-in for MPAndroidChart's BubbleDataSet (com.github.mikephil.charting.data): bubble entries
// drawn as dots sized by each entry's size.
package com.github.mikephil.charting.data;

import java.util.List;

public class BubbleDataSet extends DataSet<BubbleEntry> {
    private float mHighlightCircleWidth = 2.5f;

    public BubbleDataSet(List<BubbleEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setHighlightCircleWidth(float width) {
        mHighlightCircleWidth = width;
    }

    /** The largest entry size, 0 for an empty set. */
    public float getMaxSize() {
        float max = 0f;
        for (BubbleEntry e : mValues) {
            max = Math.max(max, e.getSize());
        }
        return max;
    }
}
