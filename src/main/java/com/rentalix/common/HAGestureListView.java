/*
 * Makes a ListView that passes every touch event to a GestureDetector before the normal list
 * handling. A fast, nearly horizontal left-to-right fling shows a short "Right Swipe" toast.
 * Scrolling and item taps work as usual.
 */
package com.rentalix.common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.rentalix.touchmebaby.util.HAToast;

public class HAGestureListView extends ListView {

	protected MyGestureListener myGestureListener;

	/**
	 * Only a Context constructor is provided, so the gesture listener is created here, together
	 * with its detector.
	 */
	public HAGestureListView(Context context) {
		super(context);
		myGestureListener = new MyGestureListener(context);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector's result is ignored, and the event always goes on to ListView as well.
		myGestureListener.getDetector().onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener implements
			View.OnTouchListener {

		Context context;
		GestureDetector gDetector;

		static final int SWIPE_MIN_DISTANCE = 50;
		/**
		 * Vertical drift above 10 px disqualifies a fling before distance or speed is checked.
		 */
		static final int SWIPE_MAX_OFF_PATH = 10;
		static final int SWIPE_THRESHOLD_VELOCITY = 200;

		public MyGestureListener() {
			super();
		}

		public MyGestureListener(Context context) {
			this(context, null);
		}

		public MyGestureListener(Context context, GestureDetector gDetector) {
			// With no detector given, a new one is made that reports to this listener.
			if (gDetector == null) {
				gDetector = new GestureDetector(context, this);
			}

			this.context = context;
			this.gDetector = gDetector;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Example: from (0,100) to (80,105) has a drift of 5, which is within 10, and an x
			// gain of 80, which is above 50. If horizontal speed also exceeds 200 px/s, the toast
			// shows. A right-to-left fling never does.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}

			if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// left to right swipe
				new HAToast(context).makeShow(context, "Right Swipe", Toast.LENGTH_SHORT);
			}
			return super.onFling(e1, e2, velocityX, velocityY);

		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gDetector.onTouchEvent(event);
		}

		public GestureDetector getDetector() {
			return gDetector;
		}
	}
}
