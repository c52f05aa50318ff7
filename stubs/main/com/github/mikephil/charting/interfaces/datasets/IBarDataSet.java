// Stand-in for MPAndroidChart's IBarDataSet (com.github.mikephil.charting.interfaces.datasets):
// the type BarDataSet is listed under.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet {
}
