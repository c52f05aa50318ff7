/*
 * Holds one growth measurement, the day offset from birth and its value; neither can change after
 * construction.
 */
package com.rentalix.touchmebaby.util;

public class GrowthItem {
    int day;
    float value;

    public GrowthItem(int day, float value) {
        this.day = day;
        this.value = value;
    }

    public int getDay() {
        return day;
    }

    public float getValue() {
        return value;
    }


}
