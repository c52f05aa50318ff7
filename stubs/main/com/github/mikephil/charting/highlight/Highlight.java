// Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting.highlight): only the type
// that OnChartValueSelectedListener names; the stand-in charts select nothing.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
