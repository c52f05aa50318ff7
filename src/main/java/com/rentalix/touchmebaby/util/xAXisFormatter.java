/*
 * Formats chart axis values by dividing by 10 and truncating toward zero, so 57 shows as "5" and
 * -15 as "-1".
 */
package com.rentalix.touchmebaby.util;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class xAXisFormatter implements IAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        float y = value/(10);
        return Integer.toString((int)y);
    }
}
