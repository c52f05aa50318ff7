// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components). Each data set
// is scaled against the left or the right axis, as its AxisDependency says.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    protected boolean mDrawZeroLine = false;

    public void setDrawZeroLine(boolean mDrawZeroLine) {
        this.mDrawZeroLine = mDrawZeroLine;
    }
}
