package com.rentalix.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;

/**
 * One month as a grid of 6 weeks by 7 days, Sunday first, with the end of the previous month and
 * the start of the next month filling the first and last weeks. It starts on the current month.
 * Cells are addressed as x = column (0 Sunday .. 6 Saturday) and y = row (0 .. 5); touches report
 * pixel coordinates, which getDate turns back into a day.
 */
public class HACalendarTemplate extends View {

	private static final int COLS = 7;
	private static final int ROWS = 6;

	/**
	 * Mark state drawn as a dot under the day; 0 is no mark.
	 */
	private static final int CHECK_MARK = 10;

	/**
	 * Month state of a cell: a day of this month, of the previous one, or of the next one.
	 */
	private static final int MONTH_THIS = 0;
	private static final int MONTH_PREV = 1;
	private static final int MONTH_NEXT = 2;

	private int mYear;
	private int mMonth;

	private final int[][] mDays = new int[ROWS][COLS];
	private final int[][] mMonthState = new int[ROWS][COLS];
	private final int[][] mCheckState = new int[ROWS][COLS];

	private int mSelectedYear;
	private int mSelectedMonth;
	private int mSelectedDay;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mTouchSlop;
	private float mDownX;

	private OnSelectDayListener mSelectDayListener = null;
	private OnSlideListener mSlideListener = null;

	public static class Point {
		public int x;
		public int y;

		Point(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	public interface OnSelectDayListener {
		/**
		 * iAction 1 is a pick; iX and iY are the touch position in pixels; monthstate is 1 for a
		 * day of the previous month, 2 for a day of the next month and 0 otherwise.
		 */
		public void OnSelectDayListener(View v, int iAction, int iX, int iY, int monthstate);
	}

	public void setOnSelectDayListener(OnSelectDayListener l) {
		mSelectDayListener = l;
	}

	public interface OnSlideListener {
		/**
		 * movePosition is the horizontal drag in pixels, positive to the right.
		 */
		public void OnOnSlideListener(View v, int movePosition);
	}

	public void setOnSlideListener(OnSlideListener l) {
		mSlideListener = l;
	}

	public HACalendarTemplate(Context context) {
		super(context);

		mPaint.setTextAlign(Paint.Align.CENTER);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		Calendar today = Calendar.getInstance();
		setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
	}

	/**
	 * Shows the given month (0-based) and clears all marks.
	 */
	public void setDate(int iYear, int iMonth) {
		mYear = iYear;
		mMonth = iMonth;

		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(iYear, iMonth, 1);
		int firstColumn = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		cal.add(Calendar.MONTH, -1);
		int daysInPrevMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		for (int i = 0; i < ROWS * COLS; i++) {
			int y = i / COLS;
			int x = i % COLS;
			int day = i - firstColumn + 1;

			if (day < 1) {
				mDays[y][x] = daysInPrevMonth + day;
				mMonthState[y][x] = MONTH_PREV;
			} else if (day > daysInMonth) {
				mDays[y][x] = day - daysInMonth;
				mMonthState[y][x] = MONTH_NEXT;
			} else {
				mDays[y][x] = day;
				mMonthState[y][x] = MONTH_THIS;
			}
			mCheckState[y][x] = 0;
		}

		invalidate();
	}

	public int getYear() {
		return mYear;
	}

	/**
	 * 0-based, as in Calendar.MONTH.
	 */
	public int getMonth() {
		return mMonth;
	}

	/**
	 * Highlights the day while its month is shown. iMonth is 1-based, as in the "date" text
	 * DiaryCalendarActivity passes on.
	 */
	public void setSelectedDate(int iYear, int iMonth, int iDay) {
		mSelectedYear = iYear;
		mSelectedMonth = iMonth;
		mSelectedDay = iDay;
		invalidate();
	}

	/**
	 * Sets the mark state of the cell in column x, row y: 10 marks the day, 0 clears it.
	 */
	public void setCalendarCheckEvent(int x, int y, int state) {
		mCheckState[y][x] = state;
		invalidate();
	}

	/**
	 * The cell of a day of the shown month, or null if the month has no such day.
	 */
	public Point getPoint(int iDay) {
		for (int y = 0; y < ROWS; y++) {
			for (int x = 0; x < COLS; x++) {
				if (mMonthState[y][x] == MONTH_THIS && mDays[y][x] == iDay) {
					return new Point(x, y);
				}
			}
		}
		return null;
	}

	/**
	 * The day number, as text, of the cell under the pixel position iX, iY.
	 */
	public String getDate(int iX, int iY) {
		return Integer.toString(mDays[rowAt(iY)][columnAt(iX)]);
	}

	private int columnAt(float x) {
		return Math.max(0, Math.min(COLS - 1, (int) (x * COLS / getWidth())));
	}

	private int rowAt(float y) {
		return Math.max(0, Math.min(ROWS - 1, (int) (y * ROWS / getHeight())));
	}

	/**
	 * A tap picks the day under it; a horizontal drag is reported as a slide.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				return true;
			case MotionEvent.ACTION_UP:
				int movePosition = (int) (event.getX() - mDownX);
				if (Math.abs(movePosition) > mTouchSlop) {
					if (mSlideListener != null)
						mSlideListener.OnOnSlideListener(this, movePosition);
				} else if (mSelectDayListener != null) {
					int iX = (int) event.getX();
					int iY = (int) event.getY();
					int monthstate = mMonthState[rowAt(iY)][columnAt(iX)];
					mSelectDayListener.OnSelectDayListener(this, 1, iX, iY, monthstate);
				}
				return true;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Square cells unless the parent fixes the height.
		setMeasuredDimension(width, resolveSize(width * ROWS / COLS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / (float) COLS;
		float cellHeight = getHeight() / (float) ROWS;
		float cellSize = Math.min(cellWidth, cellHeight);

		mPaint.setTextSize(cellSize * 0.4f);
		float textOffset = (mPaint.ascent() + mPaint.descent()) / 2;

		for (int y = 0; y < ROWS; y++) {
			for (int x = 0; x < COLS; x++) {
				float cx = (x + 0.5f) * cellWidth;
				float cy = (y + 0.5f) * cellHeight;
				boolean thisMonth = mMonthState[y][x] == MONTH_THIS;
				boolean selected = thisMonth && mYear == mSelectedYear
						&& mMonth + 1 == mSelectedMonth && mDays[y][x] == mSelectedDay;

				if (selected) {
					mPaint.setColor(Color.rgb(0xF2, 0x8C, 0x8C));
					canvas.drawCircle(cx, cy, cellSize * 0.4f, mPaint);
				}

				if (mCheckState[y][x] == CHECK_MARK) {
					mPaint.setColor(Color.rgb(0xE0, 0x5A, 0x5A));
					canvas.drawCircle(cx, cy + cellSize * 0.3f, cellSize * 0.05f, mPaint);
				}

				if (selected) {
					mPaint.setColor(Color.WHITE);
				} else if (thisMonth) {
					mPaint.setColor(Color.DKGRAY);
				} else {
					mPaint.setColor(Color.LTGRAY);
				}
				canvas.drawText(Integer.toString(mDays[y][x]), cx, cy - textOffset, mPaint);
			}
		}
	}
}
