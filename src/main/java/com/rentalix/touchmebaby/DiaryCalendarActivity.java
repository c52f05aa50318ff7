/*
 * Shows a month calendar whose header text follows the calendar view's current month and year. A
 * tapped day becomes a "year-MM-d" string that is handed to HistoryActivity before this screen
 * closes. onCreate reads an optional "date" extra to preselect a day, then wires the prev/next
 * buttons, the month strip's touch handler and the calendar's listeners. After every month change
 * the header is refreshed from calendar.getMonth() and getYear(). A bottom banner ad is loaded
 * only when Util.getIsAdBlock returns true for its key, and the ad view is resumed, paused and
 * destroyed along with the activity.
 */
package com.rentalix.touchmebaby;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.L;
import com.rentalix.touchmebaby.util.Util;
import com.rentalix.ui.HACalendarView;

import java.util.Calendar;

/**
 * Month calendar screen. Picking a day opens HistoryActivity for that date and closes this
 * screen.
 */
public class DiaryCalendarActivity extends AppCompatActivity implements
		View.OnClickListener, View.OnTouchListener {

	private AdView mAdView;
	private AdRequest mAdRequest;
	
	Context context = this;
	private HACalendarView calendar;

	/**
	 * These stay 0 unless a date extra was parsed, and the check in onCreate treats 0 as "nothing
	 * preselected". The month here is 1-based, as written in the date string, while
	 * calendar.getMonth() is 0-based and indexes arrStrMonth directly.
	 */
	private int miSelectedYear 	= 0;
	private int miSelectedMonth = 0;
	
	private String mStrHistoryTodayDate			= "";
	
	private ImageButton mPrevBtn, mNextBtn, mMonthIndexScrollBtn;
	
	/**
	 * Maps slot index to month index one to one. Both a strip slot 0..11 and a 1-based parsed
	 * month minus one go through it to get the 0-based month the calendar takes.
	 */
	private final int[] arriMonth 		= {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
	/**
	 * Korean month labels indexed by 0-based month. getMonthName throws
	 * ArrayIndexOutOfBoundsException for any value outside 0..11.
	 */
	private final String[] arrStrMonth 	= {"1월", "2월", "3월", "4월", "5월", "6월", "7월", "8월", "9월", "10월", "11월", "12월"};
	
	private TextView mCurrentMonthTextView;
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	protected void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}

		System.gc();

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_calendar);
		
		initializeAD();
		
		new AnalyticsUtil(this).setScreen();
		
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// getStringExtra returns null when the launching intent has no "date" extra; the check
		// below handles both null and empty.
		mStrHistoryTodayDate	= getIntent().getStringExtra("date");
		
		mPrevBtn = findViewById(R.id.prev_btn);
		mNextBtn = findViewById(R.id.next_btn);
		
		mMonthIndexScrollBtn = findViewById(R.id.month_index_scroll_btn);
		
		mMonthIndexScrollBtn.setOnTouchListener(this);
		
		mPrevBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		
		calendar = (HACalendarView) findViewById(R.id.diary_ha_calendar);	
		
		if(mStrHistoryTodayDate!=null && !mStrHistoryTodayDate.equals(""))
		{
			// Hyphens and dots are both turned into commas, so yyyy-MM-dd, yyyy.MM.dd and
			// yyyy,MM,dd all split the same way into year, month and day.
			mStrHistoryTodayDate = mStrHistoryTodayDate.replace("-", ",");
			mStrHistoryTodayDate = mStrHistoryTodayDate.replace(".", ",");
			String[] parts 		= mStrHistoryTodayDate.split(",");		

			// A string with fewer than three fields throws ArrayIndexOutOfBoundsException, and a
			// non-numeric field throws NumberFormatException; neither is caught here.
			int year 	= Integer.parseInt(parts[0].trim());
			int month 	= Integer.parseInt(parts[1].trim());
			int day 	= Integer.parseInt(parts[2].trim());
	
			calendar.setSelectedDate(year, month, day);
			miSelectedYear 	= year;
			miSelectedMonth = month;
		}
		
		calendar.setOnSelectedListener(new HACalendarView.OnSelectedListener() {
			@Override
			public void OnSelectedListener(View v, int action, int x, int y) {
				// action 1: a day was picked
				if(action==1)
				{
					String strPickedDate 	= "";
					// Builds "year-MM-d". The month is 1 plus the 0-based getMonth(), padded to
					// two digits; the day from getDate(x, y) is not padded. For example,
					// getMonth() 4 and day 7 give "-05-7" after the year.
					String strYear 			= (calendar.getYear())+"-";
					String strMonth			= "";
					String strDay			= "";

					
					if(calendar.getMonth()+1 < 10)
						strMonth 			= "0"+(calendar.getMonth()+1)+"-";
					else
						strMonth 			= ""+(calendar.getMonth()+1)+"-";
					
					strDay 					= ""+calendar.getDate(x, y);
					
					strPickedDate			= strYear + strMonth + strDay;
					
					// The history screen is started first, then finish removes this calendar from
					// the back stack.
					startHistoryActivity(strPickedDate);
					finish();
				}
			}

		});

		calendar.setOnNextMonthListener(new HACalendarView.OnNextMonthListener() {
			@Override
			public void OnNextMonthListener(int year, int month) {
				// Both month listeners get year and month from the calendar itself and pass month
				// straight to getMonthName, so it must be in 0..11.
				mCurrentMonthTextView.setText(getMonthName(month) +", " +year);
			}
		});
		
		calendar.setOnPrevMonthListener(new HACalendarView.OnPrevMonthListener() {
			@Override
			public void OnPrevMonthListener(int year, int month) {
				mCurrentMonthTextView.setText(getMonthName(month) +", " +year);
			}
		});
		
		// The listeners above read this field only when they fire, so it has to be set before any
		// month change calls them.
		mCurrentMonthTextView = (TextView) findViewById(R.id.month_year_text_view);

		// Both values are nonzero only when the date extra was parsed; a parsed month of 0 also
		// falls to the else branch. Subtracting 1 turns the parsed month into the 0-based index,
		// e.g. 5 gives arriMonth[4], which is 4.
		if(miSelectedYear != 0 && miSelectedMonth != 0)
		{
			calendar.selectYearMonthCalendar(miSelectedYear, arriMonth[miSelectedMonth-1]);
			mCurrentMonthTextView.setText(getMonthName(calendar.getMonth())+", " +calendar.getYear());
		}
		else
		{
			mCurrentMonthTextView.setText(getMonthName(calendar.getMonth())+", " +calendar.getYear());
		}
	}
	
	private void initializeAD()
	{
		// Decides below whether the ad container is shown and a request is sent. The listener is
		// attached either way.
		Boolean isAD_BOTTOM_HISTOR = Util.getIsAdBlock(context,  "BANNER_BOTTOM_HISTOR");
		
		mAdView 	= (AdView) findViewById(R.id.adView);
		mAdRequest 	= new AdRequest.Builder().build();		
		mAdView.setAdListener(new AdListener() {
			private void showToast(String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onAdLoaded() {
				L.d( "ADMOB", "Ad Loaded " +"광고를 받으면 호출됩니다.");
			}
	
			@Override
			public void onAdFailedToLoad(LoadAdError  errorCode) {
				super.onAdFailedToLoad(errorCode);
				L.d( "ADMOB", String.format("Ad failed to load with error code %d.", errorCode.getCode()));
			}
			@Override
			public void onAdOpened() {
				L.d( "ADMOB", "Ad opened. " + "광고에서 화면을 채우는 오버레이가 열리면 호출");
			}
	
			@Override
			public void onAdClosed() {
				L.d( "ADMOB", "Ad closed. " +"사용자가 광고를 클릭한 후 앱으로 돌아가려고 하면 호출");
			}
	
			@Override
			public void onAdImpression() {
				super.onAdImpression();
			}
	
			@Override
			public void onAdClicked() {
				super.onAdClicked();
			}
		
		});
		
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
		
		// When the flag is false the container is GONE and no ad is requested, yet mAdView still
		// gets the lifecycle calls.
		if(isAD_BOTTOM_HISTOR)
		{
			adLayout.setVisibility(View.VISIBLE);
			mAdView.loadAd(mAdRequest);
		}
		else
		{
			adLayout.setVisibility(View.GONE);
		}
	}
	
	private void startHistoryActivity(String strDate)
	{
		Intent intent = new Intent(context, HistoryActivity.class);
		// The picked date goes under the same "date" key that this screen reads in onCreate.
		intent.putExtra("date", strDate);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.prev_btn)
		{
			calendar.prevMonthCalendar();
			mCurrentMonthTextView.setText(getMonthName(calendar.getMonth())+", " +calendar.getYear());
		}
		else if(v.getId() == R.id.next_btn)
		{
			calendar.nextMonthCalendar();
			mCurrentMonthTextView.setText(getMonthName(calendar.getMonth())+", " +calendar.getYear());
		}
		else if(v.getId() == R.id.diary_daily_btn)
		{
			findViewById(R.id.diary_daily_btn).setBackgroundResource(R.drawable.up_navi_1_p);
			Intent intent = new Intent(context, HistoryActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			finish();
		}
		else if(v.getId() == R.id.diary_category_btn)
		{
			findViewById(R.id.diary_category_btn).setBackgroundResource(R.drawable.up_navi_3_p);
			Intent intent = new Intent(context, HistoryActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			finish();
		}
		else if (v.getId() == R.id.down_navi_back_btn) {

			onBackPressed();
		}
		else if (v.getId() == R.id.down_navi_hoem_btn) {

			Intent intent = new Intent(this, MainActivity2.class);
			// CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity2 forward and
			// finishes the activities above it, instead of stacking a new instance.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		else if (v.getId() == R.id.down_navi_today_btn) {
			moveTodayMonth();
		}
	}

	private void moveTodayMonth(){
		// Get a Calendar object with current time
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is already 0-based, so the month goes to selectYearMonthCalendar without
		// the minus one used for the parsed date.
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);

		calendar.selectYearMonthCalendar(year, month);
		mCurrentMonthTextView.setText(getMonthName(calendar.getMonth())+", " +calendar.getYear());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// idx is the pixel x divided by density, which gives dp, then scaled by 1.5 and cut into
		// 40-unit slots. For example, 300 px at density 2.0 gives 150 dp, 225 after scaling, and
		// 225 / 40 = 5 with integer division.
		int idx = 0;
		final int action = event.getAction();
		
		// map the touch x position (in dp) onto one of the 12 month slots
		idx = (int) ( Math.round(event.getX()) / getCurrentDensity() *1.5 ) / 40;
		
		// Clamping keeps touches past either end on the first or last month; e.g. 700 dp gives
		// 1050 / 40 = 26, which becomes 11.
		if(idx < 0 ) idx = 0;
		if(idx > 11) idx = 11;
		
		if (v.getId() == R.id.month_index_scroll_btn) {
			// Only MOVE and UP change the month; DOWN and other actions do nothing.
			// selectMonthCalendar takes only a month, so the calendar keeps its current year.
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					calendar.selectMonthCalendar(arriMonth[idx]);
					mCurrentMonthTextView.setText(getMonthName(calendar.getMonth())+", " +calendar.getYear());
					break;
				case MotionEvent.ACTION_UP:
					calendar.selectMonthCalendar(arriMonth[idx]);
					mCurrentMonthTextView.setText(getMonthName(calendar.getMonth())+", " +calendar.getYear());
					break;
			}
		}
		
		// Returning false does not consume the event, so the button's own touch handling still
		// runs.
		return false;
	}
	
	private float getCurrentDensity(){
		// Density is pixels per dp, so dividing a pixel offset by it converts the offset to dp.
		return context.getResources().getDisplayMetrics().density;
	}
	
	private String getMonthName(int iMonth)
	{
		return arrStrMonth[iMonth];
	}
}
