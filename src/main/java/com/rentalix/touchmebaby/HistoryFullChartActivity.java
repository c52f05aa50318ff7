/*
 * Shows a monthly combined chart of one logged event type for the baby in Common.giShowBabyID. The
 * "curdate" millis and "curevent" name from the launching intent set the starting month in
 * mCalendar and choose the title icon, title text and chart labels. makeListGraph has a
 * short-lived thread post makeGraph to the UI thread. makeGraph reads the monthly sums from
 * ActivityLogDBHelper, passes them to DrawCombinedGraph and shows a no-data message unless some
 * row has entries. The prev and next buttons move mCalendar by one month and redraw the chart.
 */
package com.rentalix.touchmebaby;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.CombinedChart;
import com.rentalix.touchmebaby.database.ActivityLogDBHelper;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.DrawCombinedGraph;

import java.util.ArrayList;
import java.util.Calendar;

public class HistoryFullChartActivity extends AppCompatActivity {
	
	CombinedChart mCombinedChart;

	Calendar mCalendar;
	
	DrawCombinedGraph mDrawCombinedGraph;

	private ImageView mListItemTitleImgView = null;
	private TextView mListItemTitleTextView = null;
	String mEvent = "";
	
	private Thread thread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_full_chart);
		
		Intent intent 	= getIntent();
		// Without the extra, curDate is -1, and setTimeInMillis(-1) puts mCalendar one millisecond
		// before the Unix epoch.
		long curDate    = intent.getLongExtra("curdate", -1);
		// mEvent is compared with equals below, so a missing "curevent" extra (null) would throw a
		// NullPointerException there.
		mEvent          = intent.getStringExtra("curevent");

		mCalendar 		= Calendar.getInstance();
		mCalendar.setTimeInMillis(curDate);

		// 정보 표시하는 뷰 객체 할당
		mCurrentMonthTextView 	= (TextView) findViewById(R.id.month_year_text_view);
		mListItemTitleImgView 	= (ImageView)findViewById(R.id.list_item_title_img);
		mListItemTitleTextView 	= (TextView)findViewById(R.id.list_item_title_text_view);

		mCurrentMonthTextView.setText(getMonthName(mCalendar.get(Calendar.MONTH)) + ", " +mCalendar.get(Calendar.YEAR));
		
		TextView  combinedLabelLeft  = (TextView) findViewById(R.id.combined_label_left);
		TextView  combinedLabelRight = (TextView) findViewById(R.id.combined_label_right);
		
		// Weight and height share the growth icon and title. Neither they nor emotion change the
		// combined labels, so those keep the layout's text, and an unknown event name leaves every
		// view as laid out.
		if(mEvent.equals("weight")) {
			mListItemTitleImgView.setBackgroundResource(R.drawable.list_icon_m05);
			mListItemTitleTextView.setText(getResources().getString(R.string.string_growth));
		}
		else if(mEvent.equals("height")) {
			mListItemTitleImgView.setBackgroundResource(R.drawable.list_icon_m05);
			mListItemTitleTextView.setText(getResources().getString(R.string.string_growth));
		}
		else if(mEvent.equals("emotion")) {
			mListItemTitleImgView.setBackgroundResource(R.drawable.list_icon_m04);
			mListItemTitleTextView.setText(getResources().getString(R.string.string_emotion));
		}
		else if(mEvent.equals("sleeping")) { 
			mListItemTitleImgView.setBackgroundResource(R.drawable.list_icon_m03);
			mListItemTitleTextView.setText(getResources().getString(R.string.string_sleeping));
			
			combinedLabelLeft.setText(R.string.combined_label_l_sleep);
			combinedLabelRight.setText(R.string.combined_label_r_sleep);
		}
		else if(mEvent.equals("defecation")){
			mListItemTitleImgView.setBackgroundResource(R.drawable.list_icon_m02);
			mListItemTitleTextView.setText(getResources().getString(R.string.string_defecation));
			
			combinedLabelLeft.setText(R.string.combined_label_l_peepoo);
			combinedLabelRight.setText(R.string.combined_label_r_peepoo);
		}
		else if(mEvent.equals("feeding")){
			mListItemTitleImgView.setBackgroundResource(R.drawable.list_icon_m01_1);
			mListItemTitleTextView.setText(getResources().getString(R.string.string_feeding));
			
			combinedLabelLeft.setText(R.string.combined_label_l_feeding);
			combinedLabelRight.setText(R.string.combined_label_r_feeding);
		}
		
		mCombinedChart	    = ( CombinedChart ) findViewById(R.id.combinedChart);
		// One DrawCombinedGraph serves every month shown; each makeGraph call passes it fresh
		// data.
		mDrawCombinedGraph  = new DrawCombinedGraph(this, mCombinedChart);
		
		makeListGraph(curDate);
	}
	
	/**
	 * The worker thread only posts runnable to the UI thread. makeGraph, including its database
	 * read, therefore runs on the UI thread once the current message finishes.
	 */
	private void makeListGraph(final long curDate) {
		if (thread != null) thread.interrupt();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				makeGraph(curDate);
			}
		};
		
		thread = new Thread(new Runnable() {
			@Override 
			public void run() {
				runOnUiThread(runnable);
			}
		});
		
		thread.start();
	}
	
	private void makeGraph(long curDate) {
		mCombinedChart.notifyDataSetChanged();

		ActivityLogDBHelper activityLogDBHelper = new ActivityLogDBHelper(getApplicationContext());
		SQLiteDatabase sqlite = activityLogDBHelper.getReadableDatabase();
		// The result is a list of lists. The database and helper are closed before drawing, and
		// only rsSum is used afterward.
		ArrayList<ArrayList> rsSum = activityLogDBHelper.getMonthlySumByBase(sqlite, Common.giShowBabyID, curDate, mEvent);
		sqlite.close();
		activityLogDBHelper.close();

		mDrawCombinedGraph.makeGraph(rsSum, mEvent);
		
		TextView txtNoDataCombinedChart = (TextView) findViewById(R.id.txt_nodata_combinedChart);
		// The message is visible by default and hidden at the first non-empty inner list, so an
		// empty outer list or all-empty rows leave it shown.
		txtNoDataCombinedChart.setVisibility(View.VISIBLE);
		
		for ( int idx = 0 ; idx < rsSum.size() ; idx++ ) {
			if ( rsSum.get(idx).size() > 0 ) {
				txtNoDataCombinedChart.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	public void mmClickHandler(View v) {
		if( v.getId() == R.id.down_navi_back_btn ) {
			finish();
			onBackPressed();
		}
		else if(  v.getId() == R.id.prev_btn ) {
			// Calendar.add rolls the year over, e.g. month 0 minus one becomes month 11 of the
			// year before. The new millis reload the chart for that month.
			mCalendar.add(Calendar.MONTH, -1);
			mCurrentMonthTextView.setText(getMonthName(mCalendar.get(Calendar.MONTH)) + ", " +mCalendar.get(Calendar.YEAR));
			makeListGraph(mCalendar.getTimeInMillis());
		}
		else if(  v.getId() == R.id.next_btn ) {
			mCalendar.add(Calendar.MONTH, 1);
			mCurrentMonthTextView.setText(getMonthName(mCalendar.get(Calendar.MONTH)) + ", " +mCalendar.get(Calendar.YEAR));
			makeListGraph(mCalendar.getTimeInMillis());
		}
	}

	private TextView mCurrentMonthTextView;
	private final int[]    arriMonth   = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
	/**
	 * Labels indexed by the 0-based Calendar.MONTH value, 0..11.
	 */
	private final String[] arrStrMonth = {"1월", "2월", "3월", "4월", "5월", "6월", "7월", "8월", "9월", "10월", "11월", "12월"};
	private String getMonthName(int iMonth)
	{
		return arrStrMonth[iMonth];
	}
}
