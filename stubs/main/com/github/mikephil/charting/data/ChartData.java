// Stand-in for MPAndroidChart's ChartData (com.github.mikephil.charting.data): the list of data
// sets one chart part shows. Value-text settings made here go to the sets already held.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    protected List<T> mDataSets;

    public ChartData() {
        mDataSets = new ArrayList<T>();
    }

    public ChartData(List<T> sets) {
        mDataSets = new ArrayList<T>(sets);
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        if (index < 0 || index >= mDataSets.size()) {
            return null;
        }
        return mDataSets.get(index);
    }

    /**
     * Unlike MPAndroidChart, adding a set here recalculates no minimum or maximum, as the stub
     * keeps none.
     */
    public void addDataSet(T d) {
        if (d != null) {
            mDataSets.add(d);
        }
    }

    public void notifyDataChanged() {
        for (T set : mDataSets) {
            set.notifyDataSetChanged();
        }
    }

    public void setValueTextColor(int color) {
        for (T set : mDataSets) {
            set.setValueTextColor(color);
        }
    }

    public void setValueTextSize(float size) {
        for (T set : mDataSets) {
            set.setValueTextSize(size);
        }
    }

    public void setDrawValues(boolean enabled) {
        for (T set : mDataSets) {
            set.setDrawValues(enabled);
        }
    }
}
