// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components): keeps the
// chart's description text and its settings; the stand-in chart does not draw it.
package com.github.mikephil.charting.components;

import android.graphics.Paint;

public class Description extends ComponentBase {
    private String text = "";
    private Paint.Align mTextAlign = Paint.Align.RIGHT;

    public void setText(String text) {
        this.text = text;
    }

    public void setTextAlign(Paint.Align align) {
        mTextAlign = align;
    }
}
