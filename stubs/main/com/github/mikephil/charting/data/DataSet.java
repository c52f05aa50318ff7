// Stand-in for MPAndroidChart's DataSet/BaseDataSet (com.github.mikephil.charting.data): a
// labelled list of entries with its colours, axis side and value-text settings.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    protected List<T> mValues;
    private String mLabel;
    protected List<Integer> mColors = new ArrayList<Integer>();
    protected YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    protected boolean mDrawValues = true;
    private int mValueTextColor = 0xff000000;
    private float mValueTextSize = 17f;
    protected IValueFormatter mValueFormatter;

    public DataSet(List<T> values, String label) {
        // A null list is taken as an empty one.
        mValues = (values == null) ? new ArrayList<T>() : values;
        mLabel = label;
        mColors.add(0xff8ceaff);
    }

    public List<T> getValues() {
        return mValues;
    }

    public void setValues(List<T> values) {
        mValues = (values == null) ? new ArrayList<T>() : values;
        notifyDataSetChanged();
    }

    /** Nothing is cached from the values: the chart reads them each time it draws. */
    public void notifyDataSetChanged() {
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(int... colors) {
        mColors.clear();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    /** The colour at index, repeating the list when index runs past its end. */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setValueFormatter(IValueFormatter f) {
        mValueFormatter = f;
    }
}
