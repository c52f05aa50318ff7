/*
 * Makes a ScrollView whose fling(int) override does nothing, so scrolling stops when the finger
 * lifts instead of gliding on. Dragging still scrolls normally.
 */
package com.rentalix.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class HAScrollViewNoFling extends ScrollView {

	public HAScrollViewNoFling(Context context) {
		super(context);
	}

	public HAScrollViewNoFling(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HAScrollViewNoFling(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Fling scrolling is disabled.
	public void fling(int velocityY) {

	}
}
