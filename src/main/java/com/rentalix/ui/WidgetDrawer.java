/*
 * Paints a view's background drawable and a label onto a canvas. The label has text size 16. It is
 * centred when its summed glyph widths are less than the view width, and otherwise starts at x 3.
 */
package com.rentalix.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

public class WidgetDrawer {
	public static final String namespace = "http://schemas.android.com/apk/res/android";

	public static void adtDraw(Canvas canvas, View view, Drawable background, String text, int top, int bottom){
		float textWidth = 0;
		
		if (background != null) {
			// The vertical bounds are shifted by the top and bottom offsets.
			background.setBounds(0, top, view.getWidth(), view.getHeight() + bottom);
			background.draw(canvas);
		}
		
		Paint TextPaint = new Paint();
		
		TextPaint.setAntiAlias(true);	

		TextPaint.setTextSize(16);
		
    	// With no text given, the view's simple class name is used as the label.
    	if (text == null) {
    		text = view.getClass().getSimpleName();
    	}
		
		float buff[] = new float[text.length()];
		TextPaint.getTextWidths(text, buff);
		
		for (int i = 0; i < text.length(); i++) {
			textWidth += buff[i];
		}
		
		if (textWidth < view.getWidth()) {
			TextPaint.setTextAlign(Paint.Align.CENTER);
			// The baseline sits a third of the text size below the middle so the glyphs look
			// vertically centred.
			canvas.drawText(text, view.getWidth() / 2, view.getHeight() / 2 + TextPaint.getTextSize() / 3, TextPaint);
		} else {
			canvas.drawText(text, 3, view.getHeight() / 2 + TextPaint.getTextSize() / 3, TextPaint);
		}
	}
}
