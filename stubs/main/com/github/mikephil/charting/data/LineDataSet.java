// Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting.data): entries drawn as
// a line, with optional point circles; fill, hole and mode settings are kept.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    public enum Mode {
        CUBIC_BEZIER
    }

    private Mode mMode;
    private float mLineWidth = 2.5f;
    private float mCircleRadius = 4f;
    private Integer mCircleColor;
    private int mCircleColorHole = 0xffffffff;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    private boolean mDrawFilled = false;
    private int mFillColor = 0xff8ceaff;
    private int mHighLightColor = 0xffbb7373;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /** Line width in dp. */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    /** Point circle radius in dp. */
    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    /** The circle colour given, or the line colour when none was. */
    public int getCircleColor() {
        return (mCircleColor != null) ? mCircleColor : getColor(0);
    }

    public void setCircleColorHole(int color) {
        mCircleColorHole = color;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }
}
