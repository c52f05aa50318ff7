/*
 * Month-grid calendar that flips between two HACalendarTemplate pages held in a ViewSwitcher, so
 * one page can be filled off-screen while the other is shown. Years come from a table of 31 labels
 * centred on the current year, and the months run from 0 to 11. prevMonthCalendar and
 * nextMonthCalendar step these two indices and stop at the ends of the table. They then fill the
 * hidden page, replay its stored event marks, notify a listener and animate the switch. Event
 * marks persist per month in eventDayList, so a page repainted for that month gets its checked
 * cells back.
 */
package com.rentalix.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.rentalix.touchmebaby.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class HACalendarView extends LinearLayout {

	private ViewSwitcher mViewSwitcher;
	protected Animation mInAnimationForward;
	protected Animation mInAnimationBackward;
	protected Animation mOutAnimationForward;
	protected Animation mOutAnimationBackward;
	private TextView mMonthTextView;

	/**
	 * In the shown code only the length of this array, 12, is used, as the wrap point for the
	 * month index.
	 */
	private final String[] monthStrings = {"1월", "2월", "3월", "4월", "5월", "6월", "7월", "8월", "9월", "10월", "11월", "12월"};
	private String[] yearStrings;
	/**
	 * Covers the current year minus 15 up to the current year plus 15.
	 */
	private final int YEAR_STR_CNT = 31;
	private int curMonthIdx;
	// index into yearStrings; the current year sits in the middle of the range
	private int curYearIdx = 15;

	private final int CALENDAR_LEFT_PADDING   = 22;
	private final int CALENDAR_TOP_PADDING    = 4;
	private final int CALENDAR_RIGHT_PADDING  = 22;
	private final int CALENDAR_BOTTOM_PADDING = 4;
	private final int CALENDAR_TOP_HEIGHT     = 60;

	private Context mCtx;

	private HACalendarTemplate curCal;
	private HACalendarTemplate nextCal;

	private OnSelectedListener mSelectDayListener = null;
	private OnPrevMonthListener mPrevMonthListener = null;
	private OnNextMonthListener mNextMonthListener = null;

	private final String BRIDGE_CONTEXT = "BridgeContext";
	private boolean bridgeXmlBlock = false;

	private String idName = null;

	// events per month, keyed by year and month concatenated
	private HashMap<Integer, HashMap> eventDayList   = new HashMap<Integer, HashMap>();
	private HashMap<String, Event>    event;

	public HACalendarView(Context context) {
		super(context);

		mCtx = context;

		init(context, null);
	}

	public HACalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mCtx = context;

		// layout editor preview
		if(BRIDGE_CONTEXT.equals(context.getClass().getSimpleName())){
			bridgeXmlBlock = true;
			idName = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
		}

		init(context, attrs);
	}

	public interface OnPrevMonthListener {
		public void OnPrevMonthListener(int iYear, int iMonth);
	}

	public void setOnPrevMonthListener(OnPrevMonthListener l) {
		mPrevMonthListener = l;
	}

	public interface OnNextMonthListener {
		public void OnNextMonthListener(int iYear, int iMonth);
	}

	public void setOnNextMonthListener(OnNextMonthListener l) {
		mNextMonthListener = l;
	}

	public interface OnSelectedListener {
		public void OnSelectedListener(View v, int iAction, int iX, int iY);
	}

	public void setOnSelectedListener(OnSelectedListener l) {
		mSelectDayListener = l;
	}

	HACalendarTemplate.OnSlideListener mSlideListener = new HACalendarTemplate.OnSlideListener() {

		@Override
		public void OnOnSlideListener(View v, int movePosition) {
			// A drag of more than 150 one way goes to the previous month and more than 150 the
			// other way goes to the next month. Anything in between leaves the page as it is.
			if(movePosition > 150)
				prevMonthCalendar();
			else if(movePosition < -150)
				nextMonthCalendar();
		}

	};

	HACalendarTemplate.OnSelectDayListener mCalendarSelListener = new HACalendarTemplate.OnSelectDayListener() {
		@Override
		public void OnSelectDayListener(View v, int iAction, int iX,
				int iY, int monthstate) {
			// 1: day of the previous month, 2: day of the next month
			if(monthstate == 1)
			{
				// Only action 1 on a day of another month flips the page; other actions on those
				// days are dropped.
				if(iAction == 1)
					prevMonthCalendar();
			}
			else if(monthstate == 2)
			{
				if(iAction == 1)
					nextMonthCalendar();
			}
			else
			{
				if(mSelectDayListener != null)
					mSelectDayListener.OnSelectedListener(v, iAction, iX, iY);
			}
		}

	};

	OnClickListener leftClickListener = new OnClickListener() {

		public void onClick(View v) {
			prevMonthCalendar();
		}
	};

	OnClickListener rightClickListener = new OnClickListener() {

		public void onClick(View v) {
			nextMonthCalendar();
		}
	};

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);       

		yearStrings = new String[YEAR_STR_CNT];

		int startYear = 0;
		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		curMonthIdx = Calendar.getInstance().get(Calendar.MONTH);
		mViewSwitcher = new ViewSwitcher(context);

		mInAnimationForward = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
		mOutAnimationForward = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
		mInAnimationBackward = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
		mOutAnimationBackward = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);

		// With index 15 this makes entry 0 the current year minus 15 and entry 15 the current
		// year.
		startYear = curYear - curYearIdx;
		for(int i = 0; i < YEAR_STR_CNT; i++){
			// Each label is the year's digits plus a suffix. Later code parses the first four
			// characters back into the year, which assumes four-digit years.
			yearStrings[i] = startYear + "년";
			startYear ++;
		}

		// Both pages share the same listeners, so input behaves the same whichever page is on
		// screen.
		curCal = new HACalendarTemplate(context);	
		nextCal = new HACalendarTemplate(context);	
		curCal.setOnSelectDayListener(mCalendarSelListener);
		curCal.setOnSlideListener(mSlideListener);
		nextCal.setOnSelectDayListener(mCalendarSelListener);
		nextCal.setOnSlideListener(mSlideListener);

		mViewSwitcher.addView(curCal);
		mViewSwitcher.addView(nextCal);

		addView(mViewSwitcher);
	}

	/**
	 * Example: month 0 at year index 15 gives month -1, which wraps to month 11 at year index 14.
	 * At year index 0 the indices are restored and the method returns without changing the page or
	 * calling the listener.
	 */
	public void prevMonthCalendar() {
		curMonthIdx--;

		if(curMonthIdx < 0){
			curYearIdx--;
			if(curYearIdx < 0){
				curMonthIdx++;
				curYearIdx++;
				return;
			}
			curMonthIdx = monthStrings.length - 1;				
		}

		mViewSwitcher.setInAnimation(mInAnimationBackward);
		mViewSwitcher.setOutAnimation(mOutAnimationBackward);

		// The page not on screen is filled first, so it already shows the new month when showNext
		// brings it in.
		HACalendarTemplate calendarTemplate = (HACalendarTemplate) mViewSwitcher.getNextView();

		int iyear = Integer.parseInt(yearStrings[curYearIdx].substring(0, 4));

		calendarTemplate.setDate(iyear, curMonthIdx);

		settingCalendarEvent(calendarTemplate, iyear, curMonthIdx);

		if(mPrevMonthListener != null)
			mPrevMonthListener.OnPrevMonthListener(iyear, curMonthIdx);


		mViewSwitcher.showNext();	
	}

	/**
	 * Example: month 11 at year index 15 wraps to month 0 at year index 16. At year index 30 the
	 * step is undone and nothing happens.
	 */
	public void nextMonthCalendar() {	
		curMonthIdx++;

		if(curMonthIdx >= monthStrings.length){
			curYearIdx++;
			if(curYearIdx >= yearStrings.length){
				curMonthIdx--;
				curYearIdx--;
				return;
			}

			curMonthIdx = 0;
		}

		mViewSwitcher.setInAnimation(mInAnimationForward);
		mViewSwitcher.setOutAnimation(mOutAnimationForward);

		HACalendarTemplate calendarTemplate = (HACalendarTemplate) mViewSwitcher.getNextView();

		int iyear = Integer.parseInt(yearStrings[curYearIdx].substring(0, 4));

		calendarTemplate.setDate(iyear, curMonthIdx);

		settingCalendarEvent(calendarTemplate, iyear, curMonthIdx);

		if(mNextMonthListener != null)
			mNextMonthListener.OnNextMonthListener(iyear, curMonthIdx);


		mViewSwitcher.showNext();	
	}

	/**
	 * Redraws the visible page in place, with no animation and no listener call. The year comes
	 * from that page, and curYearIdx is left unchanged.
	 */
	public void selectMonthCalendar(int iSelectMonth) {

		HACalendarTemplate calendarTemplate = (HACalendarTemplate) mViewSwitcher.getCurrentView();

		curMonthIdx = iSelectMonth;
		calendarTemplate.setDate(getYear(), iSelectMonth);		

		settingCalendarEvent(calendarTemplate, getYear(), iSelectMonth);
	}

	public void selectYearMonthCalendar(int iSelectYear, int iSelectMonth) {

		HACalendarTemplate calendarTemplate = (HACalendarTemplate) mViewSwitcher.getCurrentView();

		curMonthIdx = iSelectMonth;
		// The index is the offset from the current year plus 15; for example, two years ahead
		// gives 17. Years more than 15 away fall outside the table and the lookup throws.
		curYearIdx =  (iSelectYear - Calendar.getInstance().get(Calendar.YEAR)) + 15;

		int iyear = Integer.parseInt(yearStrings[curYearIdx].substring(0, 4));
		calendarTemplate.setDate(iyear, iSelectMonth);		

		settingCalendarEvent(calendarTemplate, iyear, iSelectMonth);
	}

	private void settingCalendarEvent(HACalendarTemplate calendarTemplate, int iYear, int iMonth) {
		// The key is the year's digits followed by the zero-based month's digits, for example year
		// 2030 and month 3 give 20303. The same rule is used in setEventCheck, so both sides find
		// the same map.
		int iDayno = Integer.parseInt(Integer.toString(iYear) + Integer.toString(iMonth));		

		event = eventDayList.get(iDayno);

		String key;
		Event tsp;
		if(event != null && event.size() > 0){
			Iterator iterator = event.keySet().iterator();

			// A do-while is safe here only because the size check above rules out an empty map.
			do{
				key = (String) iterator.next();
				tsp = event.get(key);
				// The stored x and y are passed in the same order as setEventCheck. 10 is the
				// mark state that setEventCheck also uses for a checked day.
				calendarTemplate.setCalendarCheckEvent(tsp.x, tsp.y, 10);
			}while(iterator.hasNext());
		}
	}

	/**
	 * Same replay as the overload above, except each stored cell is drawn with the state the
	 * caller passes.
	 */
	private void settingCalendarEvent(HACalendarTemplate calendarTemplate, int iYear, int iMonth, int state) {
		int iDayno = Integer.parseInt(Integer.toString(iYear) + Integer.toString(iMonth));		

		event = eventDayList.get(iDayno);

		String key;
		Event tsp;
		if(event != null && event.size() > 0){
			Iterator iterator = event.keySet().iterator();

			do{
				key = (String) iterator.next();
				tsp = event.get(key);
				calendarTemplate.setCalendarCheckEvent(tsp.x, tsp.y, state);
			}while(iterator.hasNext());
		}
	}

	public void setSelectedDate(int iSelectedYear, int iSelectedMonth, int iSelectedDay) {
		HACalendarTemplate calendarTemplate = (HACalendarTemplate) mViewSwitcher.getCurrentView();		
		calendarTemplate.setSelectedDate(iSelectedYear, iSelectedMonth, iSelectedDay);
	}

	/**
	 * The day is turned into a grid cell using the page on screen. If iYear and iMonth name
	 * another month, the cell follows the visible month's layout.
	 */
	public void setEventCheck(int iYear, int iMonth, int iDay, boolean isChecked) {
		HACalendarTemplate calendarTemplate = (HACalendarTemplate) mViewSwitcher.getCurrentView();
		int ix, iy;
		HACalendarTemplate.Point pt = calendarTemplate.getPoint(iDay);		
		ix = pt.x;
		iy = pt.y;

		setEventCheck( iYear,  iMonth, ix, iy, isChecked) ;
	}

	public void setEventCheck(int iYear, int iMonth, int ix, int iy, boolean isChecked) {
		// The inner key joins the cell's x and y digits, so checking the same cell twice
		// overwrites one entry instead of adding a second.
		String eventKey = Integer.toString(ix) + Integer.toString(iy);
		int iDayno = Integer.parseInt(Integer.toString(iYear) + Integer.toString(iMonth));

		event = eventDayList.get(iDayno);		
		if(event == null) {
			event = new  HashMap<String, Event>();
		}

		if(isChecked) {
			event.put(eventKey, new Event(ix, iy));
		} else {
			event.remove(eventKey);
		}
		// The map is stored back even when it has just been created. Unchecking the last cell
		// leaves an empty map, which settingCalendarEvent skips.
		eventDayList.put(iDayno, event);

		// Redraws only when the date is the month on the shown page. 10 marks the day and 0
		// clears it.
		if((iYear == getYear()) && (iMonth == curMonthIdx)) {
			HACalendarTemplate calendarTemplate = (HACalendarTemplate) mViewSwitcher.getCurrentView();
			if(isChecked) {
				calendarTemplate.setCalendarCheckEvent(ix, iy, 10);
			} else {
				calendarTemplate.setCalendarCheckEvent(ix, iy, 0);
			}
		}		
	}

	/**
	 * This and the getters below ask the page on screen, so after a page switch they report the
	 * newly shown month.
	 */
	public HACalendarTemplate.Point getPoint(int iDay) {		
		HACalendarTemplate calendarTemplate = (HACalendarTemplate) mViewSwitcher.getCurrentView();
		return calendarTemplate.getPoint(iDay);
	}

	public String getDate(int iX, int iY) {
		HACalendarTemplate calendarTemplate = (HACalendarTemplate) mViewSwitcher.getCurrentView();
		return calendarTemplate.getDate(iX, iY);
	}

	public int getYear() {
		HACalendarTemplate calendarTemplate = (HACalendarTemplate) mViewSwitcher.getCurrentView();
		return calendarTemplate.getYear();
	}

	public int getMonth() {
		HACalendarTemplate calendarTemplate = (HACalendarTemplate) mViewSwitcher.getCurrentView();
		return calendarTemplate.getMonth();
	}

	/**
	 * In the layout editor a placeholder drawable is drawn with the view's id instead of the child
	 * pages.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if(bridgeXmlBlock)
		{
			WidgetDrawer.adtDraw(canvas, this, getResources().getDrawable(android.R.drawable.btn_default_small), this.idName, 0, 0);
		}else
			super.dispatchDraw(canvas);
	}

	/**
	 * Holds one checked cell's grid coordinates, in the form that setCalendarCheckEvent takes.
	 */
	private class Event{
		public int x;
		public int y;
		Event(int ix, int iy){
			this.x = ix;
			this.y = iy;
		}
	}
}
