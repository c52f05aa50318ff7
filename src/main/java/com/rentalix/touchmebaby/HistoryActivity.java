/*
 * Shows a baby's logged activities on three pages tracked by page: a summary of the latest entry
 * of each kind, a month list with a combined chart for one category, and a growth list with a line
 * chart. Category lists are queried from the activitylog table for Common.giShowBabyID within the
 * month held in mCalendar, and lastItem remembers the category so month arrows, deletes and saves
 * can rebuild it. Tapping a row stores its position and time, then ListItemEditPopup deletes the
 * row or opens the edit dialog for lastItem. Each dialog's save updates the row whose time equals
 * mEditLogTime and rebuilds the list.
 */
package com.rentalix.touchmebaby;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.rentalix.common.HAPopupDialog;
import com.rentalix.common.HAPopupWindow;
import com.rentalix.touchmebaby.database.ActivityLogDBHelper;
import com.rentalix.touchmebaby.database.VaccinationDBHelper;
import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.DrawCombinedGraph;
import com.rentalix.touchmebaby.util.DrawGraph;
import com.rentalix.touchmebaby.util.HAToast;
import com.rentalix.touchmebaby.util.HistoryListItem;
import com.rentalix.touchmebaby.util.HistoryTopListItem;
import com.rentalix.touchmebaby.util.L;
import com.rentalix.touchmebaby.util.MakeHistoryList;
import com.rentalix.touchmebaby.util.Picker;
import com.rentalix.touchmebaby.util.Util;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the three pages and every edit dialog as inner classes, which read and write its fields
 * directly. onDismiss clears the dim layer shown behind an edit dialog, and the chart selection
 * callbacks are left empty.
 */
public class HistoryActivity extends AppCompatActivity implements
        DialogInterface.OnDismissListener, OnChartValueSelectedListener {
	private static final int SWIPE_MIN_DISTANCE = 20;
	private static final int SWIPE_MAX_OFF_PATH = 20;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Activity reference used as the Context for dialogs, pickers, toasts, layout inflation and
	 * database helpers throughout the activity.
	 */
	Context context = this;
	/**
	 * Current page: 0 is the summary, 1 a category month list, 2 the growth list. history_menu and
	 * view_growth_history set it, and onBackPressed branches on it to decide between finishing and
	 * returning to the summary.
	 */
	short page = 0;

	/**
	 * Built once in initializeAD and reused by loadAd; the banner view is paused, resumed and
	 * destroyed along with the activity lifecycle.
	 */
	private AdRequest mAdRequest;
	private AdView mAdView;
	/**
	 * Last helper thread started by makeHistoryCategoryList; it is interrupted before the next one
	 * starts. The thread only posts work to the UI thread, so interrupting it does not cancel a
	 * list build it has already posted.
	 */
	private Thread thread;

	private ImageButton mPrevBtn;
	private ImageButton mNextBtn;
	private TextView mCurrentMonthTextView;
	
	LinearLayout mTopPadding;

	/**
	 * Month being viewed. onCreate may set it from the date extra, the arrow buttons add or
	 * subtract one month, the category query takes its month bounds from it, and the zoom button
	 * passes its millis on as curdate.
	 */
	private Calendar mCalendar;
	
	CombinedData combinedData;
	//MPAndroidChart
	DrawCombinedGraph mDrawCombinedGraph;
	
	/**
	 * Application context; the edit dialogs show their completion toast with it after saving.
	 */
	Context mAppContext;

	CombinedChart mCombinedChart;
	TextView mCombinedLabel_L;
	TextView mCombinedLabel_R;

	/**
	 * Monthly sums returned by getMonthlySumByBase for the open category, handed straight to
	 * mDrawCombinedGraph.makeGraph.
	 */
	ArrayList<ArrayList> mCombinedGraphItems;
	
	/**
	 * Line chart on the growth page, looked up again each time makeGrowthHistory runs.
	 */
	LineChart mChart;
	
	/**
	 * Adapter of the category month list, replaced on every rebuild; its emptiness decides whether
	 * the no-data labels show.
	 */
	HistoryItemAdapter m_adapter;
	
	/**
	 * Language code of the current configuration. Korean ("ko") selects Korean unit words in the
	 * lists and the year-first date pattern the edit dialogs use when parsing a row's date text
	 * back.
	 */
	String locale;

	int miCurruntHistoryType = 0;
	
	/**
	 * Position of the last tapped row. ListItemEditPopup uses it to pick the matching item out of
	 * mCurrentOrders, so both must refer to the same list build.
	 */
	int miListItemLongClickPosition = 0;
	/**
	 * Millis of the last tapped row, read back from its hidden log_time view. Every edit dialog
	 * uses it as the old time in its WHERE clause, so the row is still found after the user
	 * changes its date or time.
	 */
	long mEditLogTime = 0;

	/**
	 * Items of the list on screen in display order, newest first for category lists. Replaced
	 * whenever a category or growth list is rebuilt, and read by the edit popup by position.
	 */
	ArrayList<HistoryListItem> mCurrentOrders = null;

	/**
	 * Year and 1-based month taken from the date extra; zero means none was given and the current
	 * month is shown.
	 */
	private int miSelectedYear=0;
	private int miSelectedMonth=0;
	/**
	 * Date extra with '-' and '.' turned into commas; passed on unchanged as diary_date when the
	 * diary row is tapped. It is null when the extra is missing.
	 */
	private String mStrHistoryTodayDate = "";
	
	private int miCurrentSearchAddDay = 0;

	Animation fadeout;
	Animation fadein;

	/**
	 * Page transition animations: the push_left pair moves forward to a deeper page, the
	 * push_right pair moves back to the summary.
	 */
	Animation push_left_in;
	Animation push_left_out;
	
	Animation push_right_in;
	Animation push_right_out;
	
	/**
	 * Page views: mPage1 the summary, mPage2 the category month list, mPage3 the growth list. Only
	 * one is visible at a time.
	 */
	View mPage1;
	View mPage2;
	View mPage3;
	
	// 팝업용 회색으로 변경될 바탕
	FrameLayout mPopupDimLayout;
	// 페이드 인 애니메이션
	Animation   mFadeInAni;
	
	/**
	 * Maps a 1-based month minus one to the Calendar month index; the entries equal their
	 * positions, so arriMonth[m - 1] is m - 1 for months 1 to 12, and any other month throws.
	 */
	private final int[] arriMonth = {0,1,2,3,4,5,6,7,8,9,10,11};
	/**
	 * Month labels indexed by Calendar.MONTH, 0 to 11, used for the header text through
	 * getMonthName.
	 */
	private final String[] arrStrMonth = {"1월","2월","3월","4월","5월","6월","7월","8월","9월","10월","11월","12월"};
	
	/**
	 * Title row above the lists with the category icon and name; hidden on the summary page and
	 * shown when a category or growth list is built.
	 */
	private LinearLayout mListItemTitleLayout = null;
	private ImageView mListItemTitleImgView  = null;
	private TextView   mListItemTitleTextView= null;
	
	/**
	 * True when the activity was opened with GROWTH_HISTORY; back on the growth page then finishes
	 * the activity instead of returning to a summary that was never built.
	 */
	private boolean isFromGrowthActivity = false;
	/**
	 * Index, 0 to 3, last chosen in the weaning amount picker. It lives on the activity, so the
	 * next picker in any feeding dialog opens at that index.
	 */
	private int mWeaningValue = 0;

    //History top list
    ArrayList<HistoryTopListItem> m_Top_orders = new ArrayList<HistoryTopListItem>();
	ScrollView scrollViewForGraph = null;

	/**
	 * Resumes the banner ad along with the activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	/**
	 * Pauses the banner before the superclass pause. System.gc only asks the runtime for a
	 * collection; it does not force one.
	 */
	@Override
	protected void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		System.gc();
		super.onPause();
	}

	/**
	 * Destroys the banner before the activity is torn down so it releases its resources.
	 */
	@Override
	protected void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Sets up views, ads, animations and the viewed month, then opens either the growth page or
	 * the summary. The date extra, when present, decides the month; otherwise the current month is
	 * shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below, including those inside
		// initializeAD.
		setContentView(R.layout.history2);

        initializeAD();

		// Reports this screen to analytics on each creation.
		new AnalyticsUtil(this).setScreen();

		mAppContext = getApplicationContext();
		// Only the language part of the locale is kept, for example "ko" or "en".
		locale = getResources().getConfiguration().locale.getLanguage();

		mPopupDimLayout = (FrameLayout) findViewById(R.id.popup_dim_layout);
		mFadeInAni = AnimationUtils.loadAnimation(context, R.anim.fadein);
		// Fill-after keeps the dim layer at its end alpha once the fade finishes; onDismiss clears
		// the animation and hides the layer when a dialog closes.
		mFadeInAni.setFillAfter(true);

		mPrevBtn = (ImageButton) findViewById(R.id.prev_btn);
		mNextBtn = (ImageButton) findViewById(R.id.next_btn);
		// Starts at the current moment, so without a date extra the current month is viewed.
		mCalendar = Calendar.getInstance();
		
		mTopPadding = (LinearLayout)findViewById(R.id.top_padding);
		
		mCombinedLabel_L = (TextView)findViewById(R.id.combined_label_left);
		mCombinedLabel_R = (TextView)findViewById(R.id.combined_label_right);
		/*
		 * Date Parameter 로 입력받음
		 * 입력받지 않았을 시 현재 calendar 의 년, 월을 사용한다.
		 */
		mStrHistoryTodayDate = getIntent().getStringExtra("date");
		// A missing or empty extra leaves mCalendar and the selected year and month untouched.
		if (mStrHistoryTodayDate != null && !mStrHistoryTodayDate.equals("") ){
			// Both '-' and '.' separators become commas, so either year-month-day form splits the
			// same way. The value needs at least three numeric parts; fewer parts or non-numbers
			// throw.
			mStrHistoryTodayDate = mStrHistoryTodayDate.replace("-", ",").replace(".", ",");
			
			String arr[] = mStrHistoryTodayDate.split(",");
			int year = Integer.parseInt(arr[0].trim());
			int monOfYear = Integer.parseInt(arr[1].trim());
			int day = Integer.parseInt(arr[2].trim());
			
			// The month is passed as written. When year and month are both nonzero, the else
			// branch below sets the calendar again to day 1 of month index monOfYear - 1, and that
			// later call decides the viewed month and day.
			mCalendar.set(year, monOfYear, day);
			
			miSelectedYear = year;
			miSelectedMonth = monOfYear;
		}
		
		mCurrentMonthTextView = (TextView)findViewById(R.id.month_year_text_view);
		// Zero in either field means no usable date extra, and the header shows the month already
		// held in mCalendar.
		if (miSelectedYear == 0 || miSelectedMonth == 0) {
			mCurrentMonthTextView.setText( getMonthName( mCalendar.get(Calendar.MONTH) ) + ", " + mCalendar.get(Calendar.YEAR) );
		} else {
			// Converts the 1-based month through arriMonth and moves to day 1; for month 5 the
			// index is 4, which Calendar treats as May.
			mCalendar.set(miSelectedYear, arriMonth[miSelectedMonth-1], 1);
			mCurrentMonthTextView.setText( getMonthName( mCalendar.get(Calendar.MONTH) ) + ", " + mCalendar.get(Calendar.YEAR) );
		}
		
		
		mAppContext = getApplicationContext();
		locale = getResources().getConfiguration().locale.getLanguage();

		fadeout = AnimationUtils.loadAnimation(context, R.anim.fadeout);
		fadein  = AnimationUtils.loadAnimation(context, R.anim.fadein);

		push_left_in   = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		push_left_out  = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
		push_right_in  = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		push_right_out = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
		
		mPopupDimLayout = (FrameLayout) findViewById(R.id.popup_dim_layout);
		mFadeInAni = AnimationUtils.loadAnimation(context, R.anim.fadein);
		mFadeInAni.setFillAfter(true);

		// Starts empty; the list builders replace it with the items they display.
		mCurrentOrders = new ArrayList<HistoryListItem>();

		mListItemTitleLayout = (LinearLayout)findViewById(R.id.list_item_title_layout);
		// The title row belongs to the list pages, so it starts hidden on the summary.
		mListItemTitleLayout.setVisibility(View.GONE);
		
		mListItemTitleImgView = (ImageView)findViewById(R.id.list_item_title_img);
		mListItemTitleTextView= (TextView)findViewById(R.id.list_item_title_text_view);
		
		// 페이지 1 : 종류별 보기
		// 페이지 2 : 월별 보기
		// 페이지 3 : 성장 이력
		mPage1 = findViewById(R.id.page1);
		mPage2 = findViewById(R.id.page2);
		mPage3 = findViewById(R.id.page3);
		
		// Only the summary page is visible at start; the graph layout is shown later by the
		// category list builder.
		mPage1.setVisibility(View.VISIBLE);
		mPage2.setVisibility(View.GONE);
		findViewById(R.id.LL_Graph_Layout).setVisibility(View.GONE);
		mPage3.setVisibility(View.GONE);
		
		// Created before any list build because makeHistoryCategoryListThread draws into it.
		mDrawCombinedGraph = new DrawCombinedGraph(context, (CombinedChart)findViewById(R.id.combinedChart));
		// With GROWTH_HISTORY the summary is never built; the flag makes back finish the activity
		// from the growth page.
		if(getIntent().getBooleanExtra("GROWTH_HISTORY", false)) {
			view_growth_history();
			isFromGrowthActivity = true;
		} else {
			makeHistoryMainList();
		}
	}

    /**
     * Looks up the banner, attaches a logging listener, then shows the banner layout and loads an
     * ad when Util.getIsAdBlock returns true for this placement, or hides the layout otherwise.
     */
    private void initializeAD() {
		Boolean isAdBlock = Util.getIsAdBlock(context,"BANNER_BOTTOM_HISTOR");

        mAdView = findViewById(R.id.adView);
        mAdRequest = new AdRequest.Builder().build();

        // The listener only writes to the log; the page behaves the same whether or not an ad
        // loads.
        mAdView.setAdListener(new AdListener() {
            private void showToast(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdLoaded() {
                L.d("ADMOB","Ad Loaded 광고를 받으면 호출됩니다.");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                // Logs the numeric error code of the failed load.
                L.d("ADMOB", String.format(
                        "Ad failed to load with error code %d.", loadAdError.getCode()
                ));
            }

            @Override
            public void onAdOpened() {
                L.d("ADMOB","Ad opened. 광고에서 화면을 채우는 오버레이가 열리면 호출");
            }

            @Override
            public void onAdClosed() {
                L.d("ADMOB", "Ad closed. 사용자가 광고를 클릭한 후 앱으로 돌아가려고 하면 호출");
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

        LinearLayout bannerAdLayout = (LinearLayout) findViewById(R.id.adLayout);
        // The Boolean from Util.getIsAdBlock is unboxed here; a true value shows the banner layout
        // and requests an ad.
        if(isAdBlock){
            bannerAdLayout.setVisibility(View.VISIBLE);
            mAdView.loadAd(mAdRequest);
        } else {
            bannerAdLayout.setVisibility(View.GONE);
        }
    }

	/**
	 * Returns the label for a Calendar month index from arrStrMonth; an index outside 0 to 11
	 * throws.
	 */
	private String getMonthName(int iMonth) {
		String strMonthName = "";
		
		strMonthName = arrStrMonth[iMonth];
		
		return strMonthName;
	}	

	/**
	 * Switches from the summary to the growth page: hides the month header, sets page to 2, builds
	 * the growth list and chart, then animates the summary out and the growth page in.
	 */
	private void view_growth_history() {
		// The arrows keep their space, so the header does not shift on the
		// growth page.
		mPrevBtn.setVisibility(View.INVISIBLE);
		mNextBtn.setVisibility(View.INVISIBLE);
		mCurrentMonthTextView.setVisibility(View.GONE);
		// Set before the list is built so onBackPressed treats the growth page as open.
		page = 2;
		makeGrowthHistory();
		mPage1.startAnimation(push_left_out);
		mPage1.setVisibility(View.GONE);
		mPage3.startAnimation(push_left_in);
		mPage3.setVisibility(View.VISIBLE);
	}

	/**
	 * history_menu
	 * 종류별 보기에서 선택한 항목의 기록 화면으로 전환한다.
	 */
	public void history_menu(View v) {
		if (v.getId() == R.id.growth) {
			view_growth_history();
			
			new AnalyticsUtil(this).setEvent("기록보기-종류별보기", "성장");

		} else {
			// Shows the category title bar and hides the alternate and vaccine title bars before
			// the list appears.
			findViewById(R.id.LL_Title).setVisibility(View.VISIBLE);
			findViewById(R.id.LL_Title2).setVisibility(View.GONE);
			findViewById(R.id.LL_vaccine_Title).setVisibility(View.GONE);
			if (v.getId() == R.id.feeding) {
				makeHistoryCategoryList( "feeding");
				new AnalyticsUtil(this).setEvent("기록보기-종류별보기", "수유");
			} else if (v.getId() == R.id.defecation) {
				makeHistoryCategoryList( "defecation");
				new AnalyticsUtil(this).setEvent("기록보기-종류별보기", "배변");

			} else if (v.getId() == R.id.sleeping) {
				makeHistoryCategoryList( "sleeping");
				new AnalyticsUtil(this).setEvent("기록보기-종류별보기", "수면");
				
			} else if (v.getId() == R.id.emotion) {
				makeHistoryCategoryList( "emotion");
				new AnalyticsUtil(this).setEvent("기록보기-종류별보기", "감정");
				
			} else if (v.getId() == R.id.vaccine) {
				// Returns here so the page stays on the summary and page remains 0.
				startActivity( new Intent(context, VaccineActivity2.class) );
				new AnalyticsUtil(this).setEvent("기록보기-종류별보기", "예방접종");
				return ;
			}
			
			// The month arrows and label are shown again because the growth page hides them.
			mPrevBtn.setVisibility(View.VISIBLE);
			mNextBtn.setVisibility(View.VISIBLE);
			mCurrentMonthTextView.setVisibility(View.VISIBLE);
			// The list build was only queued above, so the page switches before the rows arrive.
			page = 1;
			mPage1.startAnimation(push_left_out);
			mPage1.setVisibility(View.GONE);
			mPage2.startAnimation(push_left_in);
			mPage2.setVisibility(View.VISIBLE);
			findViewById(R.id.LL_Graph_Layout).setVisibility(View.VISIBLE);
		}
	}


	ListView historyList;
	
	/**
	 * 성장이력
	 */
	private void makeGrowthHistory()
	{
		// Set first so the edit popup, deletes and saves rebuild the growth list rather than a
		// category list.
		lastItem = "growth";

		mChart = (LineChart)findViewById(R.id.grow_graphMP);
		DrawGraph DG = new DrawGraph(context, mChart, "history");
		DG.setDataBaby();
		
		String str = "";

		ArrayList<HistoryListItem> orders = new ArrayList<HistoryListItem>();
		// Growth items come from MakeHistoryList rather than from a query here; they become
		// mCurrentOrders so the edit popup picks from the same list the adapter shows.
		orders = MakeHistoryList.makeHistoryCategoryList(context, this, "growth");
		mCurrentOrders = orders;
		
		/**
		 * 날짜별 헤더 표시 여부
		 */
		m_Top_orders.clear();
		// Builds one header flag per item, index-aligned with orders. The first item and every
		// item whose date differs from the previous one get "true", the others "false"; dates A,
		// A, B give true, false, true, so each day's first row shows a date header.
		for(int i=0;i< orders.size();i++)
		{
			HistoryListItem hItem = orders.get(i);
			// The date part is everything before the first ", " in the item's date text; the time
			// after it does not affect grouping.
			str = hItem.getDate().split(", ")[0].trim();
			if(i==0){
				HistoryTopListItem hti = new HistoryTopListItem(str, "true");	// 첫번째 item
				m_Top_orders.add(hti);
			}
			
			if(i!=0)
				if(TextUtils.equals(m_Top_orders.get(i-1).getTdate(), str)){	// 같은 날짜면
					HistoryTopListItem hti = new HistoryTopListItem(str, "false");
					m_Top_orders.add(hti);
				}else{		// 날짜 바뀌면
					HistoryTopListItem hti = new HistoryTopListItem(str, "true");
					m_Top_orders.add(hti);
				}
		}
		
		HistoryItemAdapter adapter = new HistoryItemAdapter(this, R.layout.history_item_list, orders);

		ListView growList = (ListView) findViewById(R.id.history_grow_list);
		
		strTopDate = "";
		
		growList.setAdapter(adapter);	
		growList.setSelector(R.drawable.listview_selector_long);

		// A single tap opens the edit/delete popup for the row.
		growList.setOnItemClickListener(editPopupClickListener);
		
		TextView tv = (TextView)findViewById(R.id.grow_no_data_text);
		// The no-data text shows only when the growth list has no items.
		if (adapter.isEmpty()) {
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}

		mListItemTitleImgView.setBackgroundResource(R.drawable.list_icon_m05);
		mListItemTitleTextView.setText(getResources().getString(R.string.string_growth));
		mListItemTitleLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks for confirmation, then deletes by the hidden time of the row view. The delete filters
	 * on time and baby only, so every record of this baby sharing that time goes, such as the
	 * height and weight rows a growth save writes with one time.
	 */
	private void deleteCategoryItem(View view) {
		// Read before the dialog opens and captured as final, so the value deleted is the one of
		// the row that opened the popup.
		final String time = ((TextView)view.findViewById(R.id.log_time)).getText().toString();

		Log.d("TouchMeBaby", " long click time => " + time);
		
		new AlertDialog.Builder(context).setMessage(R.string.listview_delete_item)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityLogDBHelper dbHelper = new ActivityLogDBHelper(context);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
			    
				// The time is bound as an argument while the baby id is concatenated; cnt is the
				// number of rows removed, zero when none matched.
				int cnt = db.delete("activitylog", 
					    "time = ? and baby_id = " + Common.giShowBabyID, new String[] { time });
				Log.d("TouchMeBaby", "Delete Log count : " + cnt);
				db.close();
				dialog.dismiss();
				// Rebuilds whichever list lastItem names, so the deleted row disappears from the
				// screen.
				makeHistoryCategoryList();
			}
		}).setNegativeButton("Cancel",new DialogInterface.OnClickListener(){//취소버튼
            @Override
            public void onClick(DialogInterface dialog, int which) {	
            	dialog.dismiss();
            }
		}).show();
	}
	
	/**
	 * Event of the last opened category; month navigation and the zoom button reuse it, so it must
	 * be set before either is used.
	 */
	// 마지막 선택 리스트
	String lastItem = "";
	/**
	 * Rebuilds the last list: growth synchronously, any other non-empty category through the
	 * posted path, and nothing when no list has been opened yet.
	 */
	private void makeHistoryCategoryList(){
		if( lastItem.equals("growth") ) {
			makeGrowthHistory();
		} else if( lastItem.length() != 0 ) {
			makeHistoryCategoryList(lastItem);
		}
	}

	private ProgressDialog mProgress = null;
	private String strTopDate = "";
	
	private void showProgress(String msg) {
		if (mProgress != null) {
			if (mProgress.isShowing()) {
				mProgress.dismiss();
			}
			mProgress = null;
		}
		if (mProgress == null) {
			mProgress = new ProgressDialog(context);
			mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		if (!mProgress.isShowing()) {
			mProgress.show();
		}
		mProgress.setMessage(msg);
	}

	private void hideProgress() {
		if (mProgress != null) {
			if (mProgress.isShowing()) {
				mProgress.dismiss();
			}
		}
	}
	
	/**
	 * Queues a category list build on the UI thread. A helper thread posts the work with
	 * runOnUiThread, so the database query and the view updates all run on the main thread after
	 * the current message finishes.
	 */
	private void makeHistoryCategoryList(final String event) {
		if (thread != null) {
			// Interrupting the previous helper does not remove a build it has already posted.
			thread.interrupt();
		}
		
		final Runnable runnable = new Runnable() {
	        @Override
	        public void run() {
	        	makeHistoryCategoryListThread(event);
	        }
	    };
	    
	    thread = new Thread(new Runnable(){
	        @Override
	        public void run() {
	            // 목록 생성은 UI 스레드에서 처리한다.
	        	runOnUiThread(runnable);
	        }
	    });
	    
	    thread.start();
	}

    private AdapterView.OnItemClickListener editPopupClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    // Stores which row was tapped and its time before the popup opens, since the popup's
		    // edit and delete actions read these fields later.
		    miListItemLongClickPosition = position;
		    // The hidden log_time view holds the row's millis as text, set by the adapter from
		    // item.getTime(); the trim strips any spaces before Long.valueOf parses it.
		    mEditLogTime = Long.valueOf(((TextView)view.findViewById(R.id.log_time)).getText().toString().trim());

            // Popup offset of 160 dp right and 80 dp up from the row, converted to pixels for the
            // current screen density.
            int x = (int) Util.dp2Pixel(160, context);
			int y = (int) Util.dp2Pixel(-80, context);
		    ListItemEditPopup p = new ListItemEditPopup(view);
		    p.showListEditPopup(x, y);
        }
    };

	private AdapterView.OnItemLongClickListener editPopupLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			miListItemLongClickPosition = position;
			mEditLogTime = Long.valueOf(((TextView)view.findViewById(R.id.log_time)).getText().toString().trim());
			ListItemEditPopup p = new ListItemEditPopup(view);
			p.showListEditPopup(15, -180);
			return false;
		}
	};


    /**
     * Builds the month list and chart for one event. It queries rows of that event for the current
     * baby inside the month of mCalendar, newest first, formats each value by event kind, builds
     * the date-header flags, attaches a fresh adapter, then draws the combined chart and sets the
     * title and chart labels.
     */
    private void makeHistoryCategoryListThread(final String event){

        //Will show only current month's data, latest at the top
        Calendar curCal = Calendar.getInstance();
        // Copies mCalendar so moving to day 1 and to the month end leaves the viewed date
        // unchanged.
        curCal.setTimeInMillis(mCalendar.getTimeInMillis());
        curCal.set(Calendar.DATE, 1);
        curCal.set(Calendar.HOUR, 0);
        curCal.set(Calendar.MINUTE, 0);
        curCal.set(Calendar.SECOND, 0);
        curCal.set(Calendar.MILLISECOND, 0);
        // HOUR_OF_DAY is set last, so the start is midnight regardless of the 12-hour field set
        // before it.
        curCal.set(Calendar.HOUR_OF_DAY, 0);
        // Millis of day 1 at 00:00:00.000 of the viewed month in the default time zone.
        long monthbegin = curCal.getTimeInMillis();

        // Moving to the last day and adding one day gives midnight of the next month's first day;
        // in a 30-day month day 30 plus one becomes day 1 of the next month, and December rolls
        // into January of the next year.
        curCal.set(Calendar.DATE, curCal.getActualMaximum(Calendar.DATE));
        curCal.add(Calendar.DATE, 1);

        // Half-open range: time at or after the month start and before the next month's start, so
        // a row exactly at the next midnight belongs to the next month.
        String strMonthFilter = " AND time>="+ monthbegin + " AND time <" + curCal.getTimeInMillis() + " ";
        // Recorded when the build actually runs, so later rebuilds repeat this event.
        lastItem = event;

        SQLiteDatabase db = new ActivityLogDBHelper(getApplicationContext()).getReadableDatabase();

        String table = "activitylog";
        String[] columns = new String[]{"time","value","memo"};
        // LIKE without wildcards matches the whole event value, ignoring ASCII case in SQLite; the
        // event itself is bound through selectArg.
        String selection = "event like ? and baby_id = " + Common.giShowBabyID + strMonthFilter;
        String[] selectArg = new String[]{event};
        String groupby = null;
        String having = null;
        // Newest first, which the date-header flags rely on to keep each day's rows together.
        String orderby = "time desc";

        Cursor cursor = db.query(table, columns, selection, selectArg, groupby, having, orderby);
        Calendar cal = Calendar.getInstance();
        ArrayList<HistoryListItem> orders = new ArrayList<HistoryListItem>();

        // unit and opt live outside the loop, so each row keeps the last value set; in a
        // non-Korean locale unit stays empty for every event.
        String unit = "";
        String opt = "";
        while(cursor.moveToNext()){
            cal.setTimeInMillis(cursor.getLong(0));
            String dateTime = Util.datetimeToString(context, cal.getTime());
            String value = cursor.getString(1);
            String typeMemo = "";
            String memo = "";

            // Each branch converts the raw value for display and sets the kind string opt that is
            // handed to HistoryListItem with it.
            if(event.equals("weight")){
                if(locale.equalsIgnoreCase("ko")) unit = "몸무게";
                value = Util.convertWeightWithUnit(context, value);
                opt = "growth";
            }else if(event.equals("height")){
                if(locale.equalsIgnoreCase("ko")) unit = "키";
                value = Util.convertHeightWithUnit(context, value);
                opt = "growth";
            }else if(event.equals("emotion")){
                if(locale.equalsIgnoreCase("ko")) unit = "감정";
                // Defaults to 1 when the stored value is not a number; the memo is read only when
                // parsing succeeds, because that read sits after the parse inside the try.
                int emotionId = 1;
                try {
                    emotionId = Integer.parseInt(value);
                    memo = cursor.getString(2);
                } catch (Exception err){
                }
                value = Util.convertEmotion(context, emotionId);
                opt = "emotion";
            }else if(event.equals("sleeping")){

                // In Korean, duration letters are replaced in the order s, m, h, so a stored
                // "1h30m" becomes hours and minutes written with Korean unit words.
                if(locale.equalsIgnoreCase("ko")){
                    unit = "수면";
                    value = value.replace("s", "초").replace("m", "분").replace("h", "시간");
                }
                memo = cursor.getString(2);
                opt = "sleeping";
            }else if(event.equals("defecation")){
                if(locale.equalsIgnoreCase("ko")){
                    unit = "배변";
                    // Korean display swaps the English defecation words for Korean ones; the
                    // defecation edit dialog later detects the state by those same Korean words.
                    value = value.replace("Pee", "소변").replace("Poo", "대변").replace("bad", "나쁨").replace("normal", "보통").replace("good", "양호");
                }
                memo = cursor.getString(2);
                opt = "defecation";
            }else if(event.equals("feeding")){
                if(locale.equalsIgnoreCase("ko")) unit = "수유";
                // For feeding, opt comes from the stored value itself, so the kind (milk,
                // breast-feeding or weaning) is decided per row.
                opt = Util.convertFeedingType(context, value);
                typeMemo = Util.convertFeedingTypeMemo(context, value, "type");
                value = Util.convertFeedingInfo(context, value);
                memo = cursor.getString(2);
            }
            // The row's time millis is kept as the first field; the adapter writes it into the
            // hidden log_time view that taps and deletes read back.
            orders.add(new HistoryListItem(cursor.getLong(0), dateTime, unit, value , opt, typeMemo, memo));
        }

        // Swapped before the adapter is built so the popup and the adapter index the same list.
        mCurrentOrders = orders;
        mListItemTitleLayout.setVisibility(View.VISIBLE);
        strTopDate = "";

        m_adapter = new HistoryItemAdapter(HistoryActivity.this, R.layout.history_item_list, orders);

        //Set Top date list
        m_Top_orders.clear();

        // Same header-flag rule as the growth list: a row gets "true" when its date differs from
        // the row before it, so each day's first row shows the date header.
        for(int i = 0 ; i < orders.size(); i++){

            String strAddDate = orders.get(i).getDate().split(", ")[0].trim();

            HistoryTopListItem mHistoryTopListItem;
            if(i == 0){
                mHistoryTopListItem = new HistoryTopListItem(strAddDate, "true");
                m_Top_orders.add(mHistoryTopListItem);
            }

            if(i != 0){
                String TopListDate = m_Top_orders.get(i - 1).getTdate();

                if(TextUtils.equals(TopListDate, strAddDate)){
                    mHistoryTopListItem = new HistoryTopListItem(strAddDate, "false");
                    m_Top_orders.add(mHistoryTopListItem);
                }else{
                    //date list true
                    mHistoryTopListItem = new HistoryTopListItem(strAddDate, "true");
                    m_Top_orders.add(mHistoryTopListItem);
                }
            }
        }

        historyList = (ListView)findViewById(R.id.history_list);
        // A new adapter on every build discards the previous rows entirely.
        historyList.setAdapter(m_adapter);
        historyList.setSelector(R.drawable.listview_selector_long);
        historyList.setOnItemClickListener(editPopupClickListener);

        // The cursor and connection are closed only after every row has been copied into orders.
        cursor.close();
        db.close();

        //Get Graph Info
        ActivityLogDBHelper dbHelper = new ActivityLogDBHelper(getApplicationContext());
        SQLiteDatabase dbLogInfo = dbHelper.getReadableDatabase();

        // The chart query gets mCalendar's full millis rather than the month start computed above;
        // getMonthlySumByBase decides how to bound its range.
        long filterTime = mCalendar.getTimeInMillis();

        mCombinedGraphItems = dbHelper.getMonthlySumByBase(dbLogInfo, Common.giShowBabyID, filterTime, event);

        // Draws the month chart for this event into the combined chart.
        mDrawCombinedGraph.makeGraph(mCombinedGraphItems, event);

        dbLogInfo.close();

        TextView noDataTxt = (TextView)findViewById(R.id.no_data_text);
        TextView noDataCombined = (TextView)findViewById(R.id.txt_nodata_combinedChart);
        // Both the list and the chart no-data labels follow the list's emptiness; the chart query
        // result is not checked.
        if(m_adapter.isEmpty()){
            noDataTxt.setVisibility(View.VISIBLE);
            noDataCombined.setVisibility(View.VISIBLE);
        }else{
            noDataTxt.setVisibility(View.GONE);
            noDataCombined.setVisibility(View.GONE);
        }

        // The graph shows for every category except emotion, which hides it again below.
        findViewById(R.id.LL_Graph_Layout).setVisibility(View.VISIBLE);

        // Weight and height set only the icon and title, so the chart labels keep whatever text
        // they held before.
        if(event.equals("weight")){
            mListItemTitleImgView.setBackgroundResource(R.drawable.list_icon_m05);
            mListItemTitleTextView.setText(getResources().getString(R.string.string_growth));
        }else if(event.equals("height")){
            mListItemTitleImgView.setBackgroundResource(R.drawable.list_icon_m05);
            mListItemTitleTextView.setText(getResources().getString(R.string.string_growth));
        }else if(event.equals("emotion")){
            mListItemTitleImgView.setBackgroundResource(R.drawable.list_icon_m04);
            mListItemTitleTextView.setText(getResources().getString(R.string.string_emotion));
            findViewById(R.id.LL_Graph_Layout).setVisibility(View.GONE);
        }else if(event.equals("sleeping")){
            mListItemTitleImgView.setBackgroundResource(R.drawable.list_icon_m03);
            mListItemTitleTextView.setText(getResources().getString(R.string.string_sleeping));
            mCombinedLabel_L.setText(R.string.combined_label_l_sleep);
            mCombinedLabel_R.setText(R.string.combined_label_r_sleep);
        }else if(event.equals("defecation")){
            mListItemTitleImgView.setBackgroundResource(R.drawable.list_icon_m02);
            mListItemTitleTextView.setText(getResources().getString(R.string.string_defecation));
            mCombinedLabel_L.setText(R.string.combined_label_l_peepoo);
            mCombinedLabel_R.setText(R.string.combined_label_r_peepoo);
        }else if(event.equals("feeding")){
            mListItemTitleImgView.setBackgroundResource(R.drawable.list_icon_m01_1);
            mListItemTitleTextView.setText(getResources().getString(R.string.string_feeding));
            mCombinedLabel_L.setText(R.string.combined_label_l_feeding);
            mCombinedLabel_R.setText(R.string.combined_label_r_feeding);
        }


    }

    private String getPastTimeString(long startTime){
        long endTime = System.currentTimeMillis();

        long intervalSec = (endTime - startTime)/1000;
        if(intervalSec < 60){
            return intervalSec + getResources().getString(R.string.secondsago);
        }else if(intervalSec < 60*60){
            return intervalSec / 60 + getResources().getString(R.string.minutesago);
        }else if(intervalSec < 60*60*24){
            return intervalSec / 3600 + getResources().getString(R.string.hoursago);
        }else if(intervalSec < 60*60*24*30){
            return intervalSec / (3600*24) + getResources().getString(R.string.daysago);
        }else{
            return intervalSec / (3600*24*30) + getResources().getString(R.string.monthsago);
        }
    }

    /**
     * Fills the summary page with the newest entry of each kind: one query per event ordered by
     * time descending with limit 1, each showing its date and formatted value, or "No data." when
     * none exists. Growth combines the newest height and weight, and the vaccine row comes from a
     * separate database.
     */
    private void makeHistoryMainList(){

        mListItemTitleLayout.setVisibility(View.GONE);

        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(mCalendar.getTimeInMillis());
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);

        long beginTime = cal.getTimeInMillis();


        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        cal.add(Calendar.DATE, 1);
        long endTime = cal.getTimeInMillis();

        // One readable connection serves all the activity queries; the selection changes only its
        // event name, and the other query arguments are reused.
        ActivityLogDBHelper logHelper = new ActivityLogDBHelper(context);
        SQLiteDatabase dbActivity = logHelper.getReadableDatabase();
        String table = "activitylog";
        String[] columns = new String[]{"time", "event", "value"};
        String selection = "event like 'feeding' and baby_id = " + Common.giShowBabyID;
        String[] selectArg = null;
        String groupby = null;
        String having = null;
        String orderby = "time desc";
        String limit = "1";
        // With time desc and limit 1 the cursor holds at most the newest feeding row.
        Cursor cursor = dbActivity.query(table, columns, selection, selectArg, groupby, having, orderby, limit);
        if(cursor.moveToNext()){
            cal.setTimeInMillis(cursor.getLong(0));
            String date = Util.datetimeToString(context, cal.getTime());
            String value = cursor.getString(2);
            // Feeding values are stored as JSON text by the feeding dialog and turned into display
            // text by Util.convertFeedingInfo.
            value = Util.convertFeedingInfo(context, value);
            ((TextView)findViewById(R.id.history_lastdata_feeding_ago)).setText(date);
            ((TextView)findViewById(R.id.history_lastdata_feeding)).setText(value);
        }else{
            ((TextView)findViewById(R.id.history_lastdata_feeding_ago)).setText("");
            ((TextView)findViewById(R.id.history_lastdata_feeding)).setText("No data.");
        }
        cursor.close();

        selection = "event like 'defecation' and baby_id = " + Common.giShowBabyID;
        cursor = dbActivity.query(table, columns, selection, selectArg, groupby, having, orderby, limit);
        if(cursor.moveToNext()){
            cal.setTimeInMillis(cursor.getLong(0));
            String date = Util.datetimeToString(context, cal.getTime());
            String value = cursor.getString(2);
            ((TextView)findViewById(R.id.history_lastdata_defecation_ago)).setText(date);
            ((TextView)findViewById(R.id.history_lastdata_defecation)).setText(Util.convertDefecation(context, value));
        }else{
            ((TextView)findViewById(R.id.history_lastdata_defecation_ago)).setText("");
            ((TextView)findViewById(R.id.history_lastdata_defecation)).setText("No data.");
        }
        cursor.close();

        selection = "event like 'sleeping' and baby_id = " + Common.giShowBabyID;
        cursor = dbActivity.query(table, columns, selection, selectArg, groupby, having, orderby, limit);
        if(cursor.moveToNext()){
            cal.setTimeInMillis(cursor.getLong(0));
            String date = Util.datetimeToString(context, cal.getTime());
            String value = cursor.getString(2);
            // Each replacement runs only when its letter occurs, which gives the same text as
            // replacing unconditionally; a value like "2h15m" gains Korean unit words.
            if(locale.contains("ko")){
                if(value.contains("s")) value = value.replace("s", "초");
                if(value.contains("m")) value = value.replace("m", "분");
                if(value.contains("h")) value = value.replace("h", "시간");
            }
            ((TextView)findViewById(R.id.history_lastdata_sleeping_ago)).setText(date);
            ((TextView)findViewById(R.id.history_lastdata_sleeping)).setText(value);
        }else{
            ((TextView)findViewById(R.id.history_lastdata_sleeping_ago)).setText("");
            ((TextView)findViewById(R.id.history_lastdata_sleeping)).setText("No data.");
        }
        cursor.close();

        selection = "event like 'emotion' and baby_id = " + Common.giShowBabyID;
        cursor = dbActivity.query(table, columns, selection, selectArg, groupby, having, orderby, limit);
        if(cursor.moveToNext()){
            cal.setTimeInMillis(cursor.getLong(0));
            String date = Util.datetimeToString(context, cal.getTime());
            // Falls back to emotion id 1 when the stored value does not parse.
            int emotionId = 1;
            try {
                emotionId = Integer.parseInt(cursor.getString(2));
            } catch (Exception err){
            }
            ((TextView)findViewById(R.id.history_lastdata_emotion_ago)).setText(date);
            ((TextView)findViewById(R.id.history_lastdata_emotion)).setText(Util.convertEmotion(context, emotionId));
        }else{
            ((TextView)findViewById(R.id.history_lastdata_emotion_ago)).setText("");
            ((TextView)findViewById(R.id.history_lastdata_emotion)).setText("No data.");
        }
        cursor.close();

        // Growth shows the newest height and the newest weight together, with the date of the
        // height row.
        selection = "event like 'height' and baby_id = " + Common.giShowBabyID;
        cursor = dbActivity.query(table, columns, selection, selectArg, groupby, having, orderby, limit);
        if(cursor.moveToNext()){
            cal.setTimeInMillis(cursor.getLong(0));
            String date = Util.datetimeToString(context, cal.getTime());
            String value = cursor.getString(2);
            value = Util.convertHeightWithUnit(context, value);
            // Closed here because cursor is reused for the weight query; the close after the
            // if/else then closes whichever cursor is current.
            cursor.close();
            selection = "event like 'weight' and baby_id = " + Common.giShowBabyID;
            cursor = dbActivity.query(table, columns, selection, selectArg, groupby, having, orderby, limit);
            // When a height exists but no weight row does, neither growth text view is set, so
            // both keep their layout text.
            if(cursor.moveToNext()){
                String weight = cursor.getString(2);
                weight = Util.convertWeightWithUnit(context, weight);
                ((TextView)findViewById(R.id.history_lastdata_growth_ago)).setText(date);
                ((TextView)findViewById(R.id.history_lastdata_growth)).setText(value + ", " + weight);
            }
        }else{
            ((TextView)findViewById(R.id.history_lastdata_growth_ago)).setText("");
            ((TextView)findViewById(R.id.history_lastdata_growth)).setText("No data.");
        }
        cursor.close();

        dbActivity.close();
        logHelper.close();

        VaccinationDBHelper vaccinationHelper = new VaccinationDBHelper(context);
        SQLiteDatabase dbVaccine = vaccinationHelper.getReadableDatabase();
        table = "vaccine";
        // The vaccine table lives in its own database, so a separate helper and connection are
        // opened and closed here.
        columns = new String[]{"inoculate_date", "vaccine_name", "hospital_name"};
        selection = "baby_id = " + Common.giShowBabyID;
        // inoculate_date is ordered as stored text; with zero-padded year-first values, descending
        // order puts the latest date first.
        orderby = "inoculate_date desc";
        limit = "1";
        cursor = dbVaccine.query(table, columns, selection, selectArg, groupby, having, orderby, limit);
        if(cursor.moveToNext()){
            String regDate = cursor.getString(0);
            // Values of two characters or fewer count as no date and show "No data."; longer ones
            // are parsed by getDateFromString.
            if(regDate.length() > 2){
                Date vDate = getDateFromString(regDate);
                String tmpStr = Util.datetimeToString(context, vDate);
                // Only the date part before ", " of the formatted text is shown.
                tmpStr = tmpStr.split(", ")[0];
                ((TextView)findViewById(R.id.history_lastdata_vaccine_ago)).setText(tmpStr);
                ((TextView)findViewById(R.id.history_lastdata_vaccine)).setText(cursor.getString(1) + " - " + cursor.getString(2));
                ((TextView)findViewById(R.id.history_lastdata_vaccine)).setEllipsize(TextUtils.TruncateAt.MARQUEE);
                ((TextView)findViewById(R.id.history_lastdata_vaccine)).setMarqueeRepeatLimit(-1);
                findViewById(R.id.history_lastdata_vaccine).setSelected(true);
            }else{
                ((TextView)findViewById(R.id.history_lastdata_vaccine_ago)).setText("");
                ((TextView)findViewById(R.id.history_lastdata_vaccine)).setText("No data.");
            }

        }else{
            ((TextView)findViewById(R.id.history_lastdata_vaccine_ago)).setText("");
            ((TextView)findViewById(R.id.history_lastdata_vaccine)).setText("No data.");
        }

        cursor.close();
        dbVaccine.close();
        vaccinationHelper.close();

    }

    /**
     * Parses year-month-day text split at the first two dashes. A value without two dashes throws
     * from substring; any part that fails to parse falls back to 2010, 1 or 1.
     */
    private Date getDateFromString(String regDate){
        String year = regDate.substring(0, regDate.indexOf("-"));
        String monthDate = regDate.substring(regDate.indexOf("-") + 1);
        String month = monthDate.substring(0, monthDate.indexOf("-"));
        String date = monthDate.substring(monthDate.indexOf("-")+1);

        int iYear = 2010;
        try{
            iYear = Integer.parseInt(year);
        }catch (Exception err){
        }

        int iMonth = 1;
        try{
            iMonth = Integer.parseInt(month);
        }catch (Exception err){}

        int iDate = 1;
        try{
            iDate = Integer.parseInt(date);
        }catch (Exception err){}

        // Starts from the current moment; only the date fields are replaced, so the time of day
        // stays the current one.
        Date retDate = new Date();
        // Day 1 is set before the year and month so a change of month cannot roll over: with today
        // on day 31, moving to a 30-day month would otherwise land on the following month's first
        // day.
        retDate.setDate(1);
        // Date.setYear takes years since 1900 and setMonth a 0-based month, hence the -1900 and
        // -1.
        retDate.setYear(iYear - 1900);
        retDate.setMonth(iMonth - 1);
        retDate.setDate(iDate);

        return retDate;
    }

    /**
     * Layout onClick handler for the navigation bars and header buttons, dispatched on the view
     * id.
     */
    public void mmClickHandler(View target){
        if(target.getId() == R.id.mm_back){
            strTopDate = "";
            onBackPressed();
        }else if(target.getId() == R.id.mm_list){
            // no action
        }else if(target.getId() == R.id.mm_save){
            finish();
        }else if(target.getId() == R.id.diary_daily_btn){
            findViewById(R.id.diary_daily_btn).setBackgroundResource(R.drawable.up_navi_1_p);
            // Starts a fresh HistoryActivity without extras and finishes this one, so the summary
            // of the current month appears with fade transitions.
            Intent intentDailyDiary = new Intent(context, HistoryActivity.class);
            startActivity(intentDailyDiary);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            finish();
        }else if(target.getId() == R.id.diary_calendar_btn){
            findViewById(R.id.diary_calendar_btn).setBackgroundResource(R.drawable.up_navi_2_p);
            Intent intentCalendar = new Intent(context, DiaryCalendarActivity.class);
            startActivity(intentCalendar);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            finish();
        }else if(target.getId() == R.id.down_navi_back_btn){
            onBackPressed();
        }else if(target.getId() == R.id.down_navi_hoem_btn){
            Intent intentGoToHome = new Intent(HistoryActivity.this, MainActivity2.class);
            // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity2 instance in the task,
            // closing the activities above it, instead of stacking a new one.
            intentGoToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentGoToHome);
        }else if(target.getId() == R.id.down_navi_today_btn){
            // Opens another HistoryActivity on top without finishing this one; it starts on the
            // current month.
            Intent intentGoToToday = new Intent(HistoryActivity.this, HistoryActivity.class);
            startActivity(intentGoToToday);
        }else if(target.getId() == R.id.prev_btn){
            strTopDate = "";
            // Calendar.add rolls the year, so one month back from January shows December of the
            // previous year; the list for lastItem is then rebuilt for the new month.
            mCalendar.add(Calendar.MONTH, -1);
            mCurrentMonthTextView.setText(getMonthName(mCalendar.get(Calendar.MONTH)) + ", " + mCalendar.get(Calendar.YEAR));
            makeHistoryCategoryList(lastItem);
        }else if(target.getId() == R.id.next_btn){
            strTopDate = "";
            mCalendar.add(Calendar.MONTH, 1);
            mCurrentMonthTextView.setText(getMonthName(mCalendar.get(Calendar.MONTH)) +  ", " + mCalendar.get(Calendar.YEAR));
            makeHistoryCategoryList(lastItem);
        }else if(target.getId() == R.id.diary_exist_data_linear_layout){
            Intent intentDailyDiary = new Intent(context, DiaryMainActivity.class);
            // Passes the comma-separated date from the extra, or null when none was given.
            intentDailyDiary.putExtra("diary_date", mStrHistoryTodayDate);
            startActivity(intentDailyDiary);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }else if(target.getId() == R.id.zoomCombined){
            Intent zoomCombined = new Intent(context, HistoryFullChartActivity.class);
            // The zoomed chart gets the viewed month's millis and the open category.
            zoomCombined.putExtra("curdate", mCalendar.getTimeInMillis());
            zoomCombined.putExtra("curevent", lastItem);
            startActivity(zoomCombined);
        }
    }

    /**
     * Back returns one page: from the month list to a rebuilt summary; from the growth page to the
     * summary, or finishes when the activity opened straight into growth; from the summary it
     * finishes.
     */
    @Override
    public void onBackPressed(){
        if(page == 0){
            finish();
        }else if(page == 1){
            mPage2.startAnimation(push_right_out);
            mPage2.setVisibility(View.GONE);
            findViewById(R.id.LL_Graph_Layout).setVisibility(View.GONE);
            mPage1.setVisibility(View.VISIBLE);
            mPage1.startAnimation(push_right_in);
            page = 0;
            // The summary is rebuilt so edits or deletes made on the month page appear.
            makeHistoryMainList();
        }else if(page == 2){
            if(isFromGrowthActivity){
                finish();
            }else{
                mPage3.startAnimation(push_right_out);
                mPage3.setVisibility(View.GONE);
                mPage1.setVisibility(View.VISIBLE);
                mPage1.startAnimation(push_right_in);
                // The growth page returns to the summary without rebuilding it.
                page = 0;
            }
        }
        // Runs in every branch, including after finish, so the title row is hidden whichever page
        // is left.
        mListItemTitleLayout.setVisibility(View.GONE);
    }

    /**
     * Each edit dialog registers the activity as its dismiss listener. Clearing the animation is
     * needed because the fade-in fills after, which would keep the layer drawn.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mPopupDimLayout.clearAnimation();
        mPopupDimLayout.setVisibility(View.GONE);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Edit dialog for one emotion row: date and 12-hour time fields filled from the row, one
     * emotion out of nine, and a memo. Saving validates the date, writes the row keyed by the old
     * time and rebuilds the list.
     */
    private class EmotionEditPopupWindow extends HAPopupDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
        /**
         * Emotion codes 1 to 9 stored as the row value; the picker index plus one gives the code.
         */
        public static final int EMOTION_HAPPY = 1;
        public static final int EMOTION_CALM = 2;
        public static final int EMOTION_SAD = 3;
        public static final int EMOTION_SLEEP = 4;
        public static final int EMOTION_ANGRY = 5;
        public static final int EMOTION_CRY = 6;
        public static final int EMOTION_SICK = 7;
        public static final int EMOTION_HUNGRY = 8;
        public static final int EMOTION_SMILE = 9;

        /**
         * Calendar.AM (0) or Calendar.PM (1); the toggle, the time picker and initData keep it in
         * step with the toggle state.
         */
        int miAmPmType = 0;
        int miSelectEmotionType = 0;
        /**
         * New time of the row, computed from the fields at save.
         */
        long mlMillTimePK = 0;
        // Set by onCreate, which runs inside the super constructor; an initialiser here would
        // run after it and wipe them.
        ToggleButton mAmPmSelectButton;
        EditText mYearEditText;
        EditText mMonthEditText;
        EditText mDayEditText;
        EditText mHourEditText;
        EditText mMinEditText;
        EditText mEmoMemo;
        TextView mEmotionTextView;

        /**
         * The device AM/PM value is only a starting point; initData replaces it from the row's
         * time.
         */
        public EmotionEditPopupWindow(Context context){
            super(context);

            miAmPmType = Util.getDeviceAmPm(); // to decide a current am or pm
        }

        /**
         * Inflates the layout and wires the buttons, emotion field, date and time fields and input
         * rows to onClick; taps on the date or time fields open pickers there.
         */
        @Override
        protected void onCreate() {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup group = (ViewGroup) inflater.inflate(R.layout.emotion_add_popup, null);

            LinearLayout outsideLayout = (LinearLayout) group.findViewById(R.id.outside_layout);
            outsideLayout.setOnClickListener(this);

            ImageButton closeBtn = (ImageButton) group.findViewById(R.id.emotion_edit_popup_close_btn);
            Button saveBtn = (Button) group.findViewById(R.id.emotion_save_btn);
            Button cancelBtn = (Button) group.findViewById(R.id.emotion_cancel_btn);
            mYearEditText = (EditText) group.findViewById(R.id.emotion_year_edit_text);
            mMonthEditText = (EditText) group.findViewById(R.id.emotion_month_edit_text);
            mDayEditText = (EditText) group.findViewById(R.id.emotion_day_edit_text);
            mHourEditText = (EditText) group.findViewById(R.id.emotion_time_hour_edit_text);
            mMinEditText = (EditText) group.findViewById(R.id.emotion_time_min_edit_text);
            mEmoMemo =  (EditText) group.findViewById(R.id.emo_memo_text_view);
            mAmPmSelectButton = (ToggleButton) group.findViewById(R.id.emotion_time_am_pm_toggle_btn);
            mAmPmSelectButton.setOnCheckedChangeListener(this);
            mEmotionTextView = (TextView) group.findViewById(R.id.emotion_value_text_view);
            mEmotionTextView.setOnClickListener(this);

            closeBtn.setOnClickListener(this);
            saveBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);

            LinearLayout mlvInputDate = (LinearLayout) group.findViewById(R.id.lvInputDate);
            LinearLayout mlvInputTime = (LinearLayout) group.findViewById(R.id.lvInputTime);
            mlvInputDate.setOnClickListener(this);
            mlvInputTime.setOnClickListener(this);

            mYearEditText.setOnClickListener(this);
            mMonthEditText.setOnClickListener(this);
            mDayEditText.setOnClickListener(this);

            mHourEditText.setOnClickListener(this);
            mMinEditText.setOnClickListener(this);

            setContentView(group);
        }

        /**
         * Fills the fields from a list row. The row's date text is parsed with the pattern
         * matching the current language; if parsing fails the fields show the current time. Hours
         * are shown on a 12-hour clock and the emotion is derived from the row's content.
         */
        private void initData(HistoryListItem emoHistoryItem){
            Calendar calendar = Calendar.getInstance();

            try {
                String sourceDateFormat = "yyyy.MM.dd, HH:mm";
                String dbDateString = emoHistoryItem.getDate();
                SimpleDateFormat simpleDateFormat;

                // The year-first pattern matches the Korean date text, the month-first pattern the
                // others.
                if (locale.contains("ko")) {
                    simpleDateFormat = new SimpleDateFormat(sourceDateFormat);
                } else {
                    simpleDateFormat = new SimpleDateFormat("MM.dd.yyyy, HH:mm");
                }

                Date date = simpleDateFormat.parse(dbDateString);
                calendar.setTime(date);

            }catch (ParseException e){
            }

            // Calendar months are 0-based, so one is added for display.
            mYearEditText.setText(""+calendar.get(Calendar.YEAR));
            mMonthEditText.setText(""+(calendar.get(Calendar.MONTH) + 1));
            mDayEditText.setText(""+calendar.get(Calendar.DAY_OF_MONTH));

            // Calendar.HOUR runs 0 to 11; 13:05 gives 1 with PM, and 0 is shown as 12 just below,
            // so midnight reads 12 AM and noon 12 PM.
            mHourEditText.setText(""+calendar.get(Calendar.HOUR));
            mMinEditText.setText(""+calendar.get(Calendar.MINUTE));

            if(calendar.get(Calendar.HOUR) == 0) {
                mHourEditText.setText("12");
            }

            if(calendar.get(Calendar.AM_PM) == Calendar.AM){
                miAmPmType = Calendar.AM;
                // setChecked also fires onCheckedChanged, which sets the same AM/PM value again.
                mAmPmSelectButton.setChecked(false);
            }else if(calendar.get(Calendar.AM_PM) == Calendar.PM){
                miAmPmType = Calendar.PM;
                mAmPmSelectButton.setChecked(true);
            }

            // Converts the displayed emotion text back to its code, then the code back to a name,
            // so the field shows the name of the resolved code.
            miSelectEmotionType = Util.convertEmotion(context, emoHistoryItem.getContent());
            String emotionName = (Util.convertEmotion(context, miSelectEmotionType));

            if(emotionName == null) {
                emotionName = "";
            }

            //메모 표시
            if (emoHistoryItem.getMemo() !=  null) mEmoMemo.setText(emoHistoryItem.getMemo().toString());
            mEmotionTextView.setText(emotionName);

        }

        /**
         * Validates the date first; the dialog closes only when save returns true, which it does
         * not when no emotion is chosen.
         */
        private void saveEmotion(){
            // input값 검증
            if(validationDate()){
                // 현재 일어난 감정을 DB에 저장
                if(save()){
                    dismiss();
                }
            }else{
                new HAToast(context).makeShow(context, R.string.eidt_popup_date_error_text, Toast.LENGTH_SHORT);
            }
        }

        /**
         * Writes the edited emotion: checks a type is chosen, recomputes the time from the fields,
         * and updates the activitylog row whose time is the old mEditLogTime. It then shows a
         * toast and rebuilds the list through the activity.
         */
        private boolean save(){
            boolean bResult = false;

            if(miSelectEmotionType == 0) {
                HAToast toast = new HAToast(context);
                toast.makeShow(context, R.string.please_emotion_select_text , Toast.LENGTH_SHORT);
                return bResult;
            }

            String sYear = mYearEditText.getText().toString().trim();
            String sMonth = mMonthEditText.getText().toString().trim();
            String sDay = mDayEditText.getText().toString().trim();
            String sHour = mHourEditText.getText().toString().trim();
            String sMin = mMinEditText.getText().toString().trim();

            String sDate = String.format("%s.%s.%s %s %s:%s",
                    sYear,
                    sMonth,
                    sDay,
                    ((miAmPmType == Calendar.AM) ? "AM" : "PM"),
                    sHour,
                    sMin);

            // The new time can differ from mEditLogTime when the user changed the date or time;
            // the WHERE clause still finds the row by the old one.
            mlMillTimePK = getMillSecToInputDate();

            // 메모 저장 시작
            String sEmoMemo =  mEmoMemo.getText().toString();

            ActivityLogDBHelper emotionDBHelper = new ActivityLogDBHelper(HistoryActivity.this.getApplicationContext());

            SQLiteDatabase db = emotionDBHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("time", mlMillTimePK);
            values.put("event", "emotion");
            values.put("value", ""+miSelectEmotionType); // 감정 타입 (1:행복, 2:평안, 3:슬픔, 4:졸림, 5:짜증, 6:울음, 7:아픔, 8:허기, 9:웃음)
            values.put("baby_id", Common.giShowBabyID); // 선택된 아기 아이디

            // A non-empty memo is stored as typed; an empty one is stored as an empty string
            // rather than null.
            if (sEmoMemo.getBytes().length >= 1) {
                values.put("memo", sEmoMemo);
            } else {
                values.put("memo", "");
            }

            final String where = "time = '" + mEditLogTime + "' and event = 'emotion' and baby_id = " + Common.giShowBabyID;

            try {
                // update changes rows matching the old time, event and baby; replace runs only if
                // update throws.
                db.update("activitylog", values, where, null);
            } catch (Exception e) {
                long t = db.replace("activitylog", null, values);
            }
            if (db != null) db.close();
            if (emotionDBHelper != null) emotionDBHelper.close();

            // 메모 저장 끝

            new HAToast(context).makeShow(mAppContext, HistoryActivity.this.getResources().getString(R.string.edit_complete), Toast.LENGTH_SHORT);

            // Rebuilds through lastItem, which is "emotion" while this dialog is open.
            HistoryActivity.this.makeHistoryCategoryList();
            return true;
        }

        /**
         * Converts the year, month, day and 12-hour time fields to millis. 12 AM becomes hour 0,
         * 12 PM stays 12, 3 PM becomes 15 and 3 AM stays 3. Every field must hold an integer or
         * Integer.valueOf throws; seconds and milliseconds are those of the moment of the call.
         */
        private long getMillSecToInputDate() {
            String sYear = mYearEditText.getText().toString();
            String sMonth = mMonthEditText.getText().toString();
            String sDay = mDayEditText.getText().toString();
            String sHour = mHourEditText.getText().toString();
            String sMin = mMinEditText.getText().toString();

            int iYear = Integer.valueOf(sYear);
            int iMonth = Integer.valueOf(sMonth);
            int iDay = Integer.valueOf(sDay);
            int iHour = Integer.valueOf(sHour);
            int iMin = Integer.valueOf(sMin);

            if(iHour < 12){
                if(miAmPmType == Calendar.PM) {
                    iHour += 12;

                }
            }else if(iHour == 12){
                if(miAmPmType == Calendar.AM) {
                    iHour = 0;
                }
            }

            Calendar c = Calendar.getInstance(Locale.getDefault());
            c.set(Calendar.YEAR, iYear);
            c.set(Calendar.MONTH, iMonth-1);
            c.set(Calendar.DAY_OF_MONTH, iDay);
            c.set(Calendar.HOUR_OF_DAY, iHour);
            c.set(Calendar.MINUTE, iMin);

            return c.getTimeInMillis();
        }

        /**
         * Checks the date and time fields with Util.checkDate using "yyyy.MM.dd h:m"; AM/PM is not
         * part of the check, so only the 12-hour digits are tested.
         */
        private boolean validationDate(){
            String sYear = mYearEditText.getText().toString().trim();
            String sMonth = mMonthEditText.getText().toString().trim();
            String sDay = mDayEditText.getText().toString().trim();
            String sHour = mHourEditText.getText().toString().trim();
            String sMin = mMinEditText.getText().toString().trim();

            String sDate = String.format("%s.%s.%s %s:%s", sYear, sMonth, sDay,
                    sHour,
                    sMin);
            return Util.checkDate(sDate, "yyyy.MM.dd h:m");
        }

        /**
         * Routes taps: save, cancel, close and the outer area; the emotion field opens a nine-item
         * picker; date parts open a date picker; time parts and the toggle open a time picker
         * seeded with the current field values.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.emotion_save_btn) {

                saveEmotion();
            } else if (view.getId() == R.id.emotion_cancel_btn) {

                dismiss();

            } else if (view.getId() == R.id.emotion_edit_popup_close_btn) {

                dismiss();

            } else if (view.getId() == R.id.outside_layout) {

                dismiss();

            } else if (view.getId() == R.id.emotion_value_text_view) { //감정

                String[] parameter = new String[9];
                parameter[0] = "행복";
                parameter[1] = "평안";
                parameter[2] = "슬픔";
                parameter[3] = "졸림";
                parameter[4] = "짜증";
                parameter[5] = "울음";
                parameter[6] = "아픔";
                parameter[7] = "허기";
                parameter[8] = "웃음";

                // The picker starts at the current code minus one, since indices run 0 to 8 and
                // codes 1 to 9.
                Picker.numberPickerDialog(context, onEmotionListener, 0, 8, parameter, miSelectEmotionType - 1);

            } else if ((view.getId() == R.id.emotion_year_edit_text) || (view.getId() == R.id.emotion_month_edit_text) || (view.getId() == R.id.emotion_day_edit_text) || (view.getId() == R.id.lvInputDate) ) {

                Picker.datePickerDialog(context, dateSetListener);

            } else if ((view.getId() == R.id.emotion_time_hour_edit_text) || (view.getId() == R.id.emotion_time_min_edit_text) || (view.getId() == R.id.emotion_time_am_pm_toggle_btn) || (view.getId() == R.id.lvInputTime)) {

                // The time picker starts from what the fields currently hold, converted to 24-hour
                // time.
                long lMillSec = getMillSecToInputDate();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(lMillSec);

                Picker.timePickerDialog(context, onTimeSetListener, calendar);
            }
        }

        /**
         * Checked means PM, unchecked AM.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if(b){
                miAmPmType = Calendar.PM;
            }else{
                miAmPmType = Calendar.AM;
            }
        }

        /**
         * DatePicker months are 0-based, so one is added for the month field.
         */
        private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                L.d("DATE", year + "-" + monthOfYear + "-" + dayOfMonth);
                mYearEditText.setText(Integer.toString(year));
                mMonthEditText.setText(Integer.toString(monthOfYear+1));
                mDayEditText.setText(Integer.toString(dayOfMonth));
            }
        };

        /**
         * Converts the picker's 24-hour time to the 12-hour fields: 0 becomes 12 AM, 1 to 11 stay
         * AM, 12 stays 12 PM, and 13 to 23 lose 12 and become PM.
         */
        private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                mMinEditText.setText(Integer.toString(minute));

                // AM is decided before the midnight rewrite, so hour 0 still counts as AM after it
                // is changed to 12.
                Boolean isAm = false;

                if (hourOfDay < 12) {
                    isAm = true;
                }
                if (hourOfDay == 0) {
                    hourOfDay = 12;

                }
                if (isAm) {
                    miAmPmType = 0;
                    mAmPmSelectButton.setChecked(false);
                    mHourEditText.setText(Integer.toString(hourOfDay));

                } else {
                    miAmPmType = 1;
                    mAmPmSelectButton.setChecked(true);

                    if (hourOfDay == 12) {
                        mHourEditText.setText(Integer.toString(hourOfDay));

                    } else {
                        mHourEditText.setText(Integer.toString(hourOfDay - 12));
                    }
                }
            }

        };

        /**
         * Maps picker index 0 to 8 to emotion codes 1 to 9 in the same order as the picker labels.
         */
        private NumberPicker.OnValueChangeListener onEmotionListener = new NumberPicker.OnValueChangeListener(){

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                if(newVal == 0) {
                    setEmotion(EMOTION_HAPPY);
                } else if(newVal == 1) {
                    setEmotion(EMOTION_CALM);
                } else if(newVal == 2) {
                    setEmotion(EMOTION_SAD);
                } else if(newVal == 3) {
                    setEmotion(EMOTION_SLEEP);
                } else if(newVal == 4) {
                    setEmotion(EMOTION_ANGRY);
                } else if(newVal == 5) {
                    setEmotion(EMOTION_CRY);
                } else if(newVal == 6) {
                    setEmotion(EMOTION_SICK);
                } else if(newVal == 7) {
                    setEmotion(EMOTION_HUNGRY);
                } else if(newVal == 8) {
                    setEmotion(EMOTION_SMILE);
                }
            }

        };

        /**
         * Stores the code and shows its name; an unknown code gives an empty label instead of
         * null.
         */
        public void setEmotion(int iEmotionType){
            miSelectEmotionType = iEmotionType;
            String emotionName = (Util.convertEmotion(context, miSelectEmotionType));

            if(emotionName == null) {
                emotionName = "";
            }

            mEmotionTextView.setText(emotionName);
        }

    }

    private class EmotionSelectPopupMenu extends HAPopupWindow implements View.OnClickListener{
        EmotionEditPopupWindow parent;

        public EmotionSelectPopupMenu(View v, EmotionEditPopupWindow parent){
            super(v);
            this.parent = parent;
        }

        @Override
        protected void onCreate() {
            LayoutInflater inflater = (LayoutInflater)anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup group = (ViewGroup) inflater.inflate(R.layout.emotion_select_popup, null);
            setContentView(group);

            ImageButton emotionHappyBtn = (ImageButton) group.findViewById(R.id.popup_emotion_happy);
            ImageButton emotionCalmBtn = (ImageButton) group.findViewById(R.id.popup_emotion_calm);
            ImageButton emotionSadBtn = (ImageButton) group.findViewById(R.id.popup_emotion_sad);
            ImageButton emotionSleepBtn = (ImageButton) group.findViewById(R.id.popup_emotion_sleep);
            ImageButton emotionAngryBtn = (ImageButton) group.findViewById(R.id.popup_emotion_angry);
            ImageButton emotionCryBtn = (ImageButton) group.findViewById(R.id.popup_emotion_cry);
            ImageButton emotionSickBtn = (ImageButton) group.findViewById(R.id.popup_emotion_sick);
            ImageButton emotionHungryBtn = (ImageButton) group.findViewById(R.id.popup_emotion_hungry);
            ImageButton emotionSmileBtn = (ImageButton) group.findViewById(R.id.popup_emotion_smile);

            emotionHappyBtn.setOnClickListener(this);
            emotionCalmBtn.setOnClickListener(this);
            emotionSadBtn.setOnClickListener(this);
            emotionSleepBtn.setOnClickListener(this);
            emotionAngryBtn.setOnClickListener(this);
            emotionCryBtn.setOnClickListener(this);
            emotionSickBtn.setOnClickListener(this);
            emotionHungryBtn.setOnClickListener(this);
            emotionSmileBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.popup_emotion_happy) {

                parent.setEmotion(EmotionEditPopupWindow.EMOTION_HAPPY);
                dismiss();

            }else if(v.getId() == R.id.popup_emotion_calm) {

                parent.setEmotion(EmotionEditPopupWindow.EMOTION_CALM);
                dismiss();

            }else if(v.getId() == R.id.popup_emotion_sad) {

                parent.setEmotion(EmotionEditPopupWindow.EMOTION_SAD);
                dismiss();

            }else if(v.getId() == R.id.popup_emotion_sleep) {

                parent.setEmotion(EmotionEditPopupWindow.EMOTION_SLEEP);
                dismiss();

            }else if(v.getId() == R.id.popup_emotion_angry) {

                parent.setEmotion(EmotionEditPopupWindow.EMOTION_ANGRY);
                dismiss();

            }else if(v.getId() == R.id.popup_emotion_cry) {

                parent.setEmotion(EmotionEditPopupWindow.EMOTION_CRY);
                dismiss();

            }else if(v.getId() == R.id.popup_emotion_sick) {

                parent.setEmotion(EmotionEditPopupWindow.EMOTION_SICK);
                dismiss();

            }else if(v.getId() == R.id.popup_emotion_hungry) {

                parent.setEmotion(EmotionEditPopupWindow.EMOTION_HUNGRY);
                dismiss();

            }else if(v.getId() == R.id.popup_emotion_smile) {

                parent.setEmotion(EmotionEditPopupWindow.EMOTION_SMILE);
                dismiss();

            }
        }
    }

	/**
	 * Edit dialog for a growth entry: a date plus height and weight in the units of the user's
	 * settings. Saving converts to centimetres and kilograms and updates both the height and the
	 * weight rows that share the old time.
	 */
	private class GrowthEditPopupWindow extends HAPopupDialog implements View.OnClickListener{

		EditText mYearEditText;
		EditText mMonthEditText;
		EditText mDayEditText;
		EditText mHeightEditText;
		EditText mWeightEditText;
		TextView mHeightUnitTextView;
		TextView mWeightUnitTextView;
		
		/**
		 * Holds the row's time from initData.
		 */
		long     mlMillTimePK = 0;

		public GrowthEditPopupWindow(Context contxt) {
			super(contxt);
		}

		@Override
		protected void onCreate() {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.growth_add_popup, null);
			LinearLayout outSideLayout = (LinearLayout) layout.findViewById(R.id.outside_layout);
			outSideLayout.setOnClickListener(this);
			
			ImageButton close_btn = (ImageButton) layout.findViewById(R.id.growth_edit_popup_close_btn);
			Button save_btn       = (Button) layout.findViewById(R.id.growth_save_btn);
			Button cancel_btn     = (Button) layout.findViewById(R.id.growth_cancel_btn);

			mYearEditText   = (EditText) layout.findViewById(R.id.growth_year_edit_text);
			mMonthEditText  = (EditText) layout.findViewById(R.id.growth_month_edit_text);
			mDayEditText    = (EditText) layout.findViewById(R.id.growth_day_edit_text);
			mHeightEditText = (EditText) layout.findViewById(R.id.growth_height_edit_text);
			mWeightEditText = (EditText) layout.findViewById(R.id.growth_weight_edit_text);
			
			mHeightUnitTextView = (TextView) layout.findViewById(R.id.growth_height_unit_text_view);
			mWeightUnitTextView = (TextView) layout.findViewById(R.id.growth_weight_unit_text_view);
			
			close_btn.setOnClickListener(this);
			save_btn.setOnClickListener(this);
			cancel_btn.setOnClickListener(this);
			
			((LinearLayout) layout.findViewById(R.id.lvInputDate)).setOnClickListener(this);
			((LinearLayout) layout.findViewById(R.id.lvInputHeight)).setOnClickListener(this);
			((LinearLayout) layout.findViewById(R.id.lvInputWeight)).setOnClickListener(this);

			mYearEditText.setOnClickListener(this);
			mMonthEditText.setOnClickListener(this);
			mDayEditText.setOnClickListener(this);
			mHeightEditText.setOnClickListener(this);
			mWeightEditText.setOnClickListener(this);

			setContentView(layout);
		}
		
		/**
		 * Fills the date from the row's parsed date text and splits the content into height and
		 * weight. Units "Kg" and "cm" are detected, otherwise "lb" and "inch" are assumed; both
		 * are removed, then the text splits at the comma.
		 */
		private void initData(HistoryListItem listitem) {
			Calendar cal = Calendar.getInstance();
			
			try {
				SimpleDateFormat df;
				String sDate = listitem.getDate();
				
				if (HistoryActivity.this.locale.contains("ko")) {
					df = new SimpleDateFormat("yyyy.MM.dd, HH:mm");
				} else {
					df = new SimpleDateFormat("MM.dd.yyyy, HH:mm");
				}
								
				cal.setTime(df.parse(sDate));
				
			} catch (ParseException e) { }
			
			mlMillTimePK = listitem.getTime();
			
			mYearEditText.setText(""+cal.get(Calendar.YEAR));
			mMonthEditText.setText(""+(cal.get(Calendar.MONTH)+1));
			mDayEditText.setText(""+cal.get(Calendar.DAY_OF_MONTH));

			HistoryActivity.this.getResources().getConfiguration().locale.getLanguage();
			String orgContent = listitem.getContent();

			String milkUnit = "lb";
			String heightUnit = "inch";

			if (orgContent.contains("Kg")) {
				milkUnit = "Kg";
			}
			if(orgContent.contains("cm")) {
				heightUnit = "cm";
			}
			
			// Example: "75cm, 9.5Kg" becomes "75cm, 9.5", then "75, 9.5", then "75,9.5", giving
			// height 75 and weight 9.5. Anything other than exactly two parts leaves both fields
			// as laid out.
			orgContent = orgContent.replace(milkUnit, "");
			orgContent = orgContent.replace(heightUnit, "");
			
			orgContent = orgContent.replace(", ", ",");
			String tempList[] = orgContent.split(",");

			if (tempList.length == 2) {
				mHeightEditText.setText(tempList[0]);
				mWeightEditText.setText(tempList[1]);
			}
			
			// Unit labels follow the settings, where 1 means pounds or inches, not the units
			// detected in the row text.
			if (Util.getWeightUnitSystem(context) == 1) {
				mWeightUnitTextView.setText("lb");
			} else {
				mWeightUnitTextView.setText("kg");
			}
			
			if (Util.getLengthUnitSystem(context) == 1) {
				mHeightUnitTextView.setText("inch");
			} else {
				mHeightUnitTextView.setText("cm");
			}
		}
		/**
		 * Writes the picked date into the fields, adding one to the 0-based month.
		 */
		private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, 
					int dayOfMonth) {
				L.d("DATE", year + "-" + monthOfYear + "-" + dayOfMonth);
				mYearEditText.setText(Integer.toString(year));
				mMonthEditText.setText(Integer.toString(monthOfYear+1));
				mDayEditText.setText(Integer.toString(dayOfMonth));
			}
		};
		
		private NumberPicker.OnValueChangeListener onGrowth_HeightListener = new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {				
				mHeightEditText.setText(Integer.toString(newVal));		
			}
		};
		
		private NumberPicker.OnValueChangeListener onGrowth_WeightListener = new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {				
				mWeightEditText.setText(Integer.toString(newVal));		
			}
		};
		
		/**
		 * Checks the date, then the height and weight ranges; save and dismiss happen only when
		 * all pass, otherwise a date or value error toast is shown.
		 */
		private void saveGrowth() {			
			if (validationDate()) {
				if (validationHeightData() && validationWeightData()) {
					save();
					dismiss();	
				} else {
					new HAToast(context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);
				}		
			} else {
				new HAToast(context).makeShow(context, R.string.eidt_popup_date_error_text, Toast.LENGTH_SHORT);
			}
		}
		
		/**
		 * Converts and writes both growth values. Weight in pounds is divided by 2.2 and kept to
		 * one decimal; height in inches is multiplied by 2.54. Each row is updated by the old time
		 * and its event, and both get the same new time so they stay paired.
		 */
		private void save() {
			// 1. open database
			ActivityLogDBHelper helper = new ActivityLogDBHelper(context);
			SQLiteDatabase db = helper.getWritableDatabase();
			
			String valueStringW;
			String weightStringW = mWeightEditText.getText().toString();
			if (Util.getWeightUnitSystem(context) == 1) {
				
				float newValueW = 0; 
				try { newValueW = Float.parseFloat(weightStringW);
				} catch (Exception nfe) { }
				
				// pounds to kilograms
				float value2 = newValueW / 2.2F;
				valueStringW = String.format(Locale.US, "%.1f", value2);				
			} else {
				valueStringW = weightStringW;
			}
			
			// Only the date is edited, so the time of day comes from the moment of saving.
			long newTime = getMillSecToInputDate();
			
			// 2. Save height			
			String heightStringH = mHeightEditText.getText().toString();
			float newValueH = Float.valueOf(heightStringH);
			String valueStringH;				
			
			if (Util.getLengthUnitSystem(context) != 0) {
				// inches to centimetres
				valueStringH = String.format(Locale.US, "%.1f", (float) (newValueH * 2.54)).replace(".0", "");	
			} else {
				// Metric text drops a trailing ".0" or ".00": "75.0" becomes "75", while "75.5" is
				// kept.
				valueStringH = heightStringH.replaceAll("\\.0+$", "");
			}
			
			ContentValues values = new ContentValues();
			
			// find query
			String whereClause = "time = '" + mEditLogTime +
					"' and event = 'height' and baby_id = " 
					+ Common.giShowBabyID;
						
			values.put("time",  newTime);
			values.put("event", "height");			
			values.put("value", valueStringH);
			values.put("baby_id", Common.giShowBabyID);
			
			// 3. update
			try {
				// The row is found by the old time and the height event; replace runs only if
				// update throws.
				db.update("activitylog", values, whereClause, null);
			} catch (Exception e) {
				db.replace("activitylog", null, values);
			}
			
			// for weight
			values = new ContentValues();
			
			values.put("time",  newTime);
			values.put("event", "weight");
			values.put("value", valueStringW);
			values.put("baby_id", Common.giShowBabyID);
			
			Log.d("TouchMeBaby", "GrowthActivity. save weight : " + valueStringW + "Kg");
			
			whereClause = "time = '" + mEditLogTime +
					"' and event = 'weight' and baby_id = " 
					+ Common.giShowBabyID;
			
			try {
				db.update("activitylog", values, whereClause, null);
			} catch (Exception e) {
				db.replace("activitylog", null, values);
			}
			
			db.close();
			helper.close();
			
			new HAToast(context).makeShow(mAppContext, HistoryActivity.this.getResources().getString(R.string.edit_complete), Toast.LENGTH_SHORT);

			// Rebuilds the growth list since lastItem is "growth" while this dialog is open.
			makeHistoryCategoryList();
		}
		
		/**
		 * Builds millis from the date fields only; hour, minute and smaller fields stay those of
		 * the current moment. Non-integer text throws.
		 */
		private long getMillSecToInputDate() {
			String sYear = mYearEditText.getText().toString();
			String sMonth = mMonthEditText.getText().toString();
			String sDay = mDayEditText.getText().toString();
			
			int iYear  = Integer.valueOf(sYear);
			int iMonth = Integer.valueOf(sMonth);
			int iDay   = Integer.valueOf(sDay);
						
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			
			cal.set(Calendar.YEAR, iYear);
			cal.set(Calendar.MONTH, iMonth-1);	// months start with 0 = January
			cal.set(Calendar.DAY_OF_MONTH, iDay);
			
			return cal.getTimeInMillis();
		}
		
		/**
		 * Checks the year, month and day text against "yyyy.MM.dd" with Util.checkDate.
		 */
		private boolean validationDate() {
			String sYear = mYearEditText.getText().toString();
			String sMonth = mMonthEditText.getText().toString();
			String sDay = mDayEditText.getText().toString();
			
			String sDate = String.format("%s.%s.%s", sYear, sMonth, sDay);
			
			if (Util.checkDate(sDate, "yyyy.MM.dd") == true) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Height range check in the current length unit: 20 to 120 cm, or 7 to 47 inches (about
		 * 17.8 to 119.4 cm). Empty or non-numeric text fails.
		 */
		private boolean validationHeightData() {
			boolean result = false;
			float value = 0;
			
			String mHeightText = mHeightEditText.getText().toString();
			if (mHeightText == null || mHeightText.equals("")) {
				return result;
			}
			
			try {
				value = Float.valueOf(mHeightText); 
			} catch (NumberFormatException e) { return result; }
			
			if (Util.getLengthUnitSystem(context) == 0) {
				if (value >= 20.0F && value <= 120.0F) {
					result = true;
				}
			} else {
				if (value >= 7.0F && value <= 47.0F) {
					result = true;
				}
			}
			
			return result;
		}
		
		/**
		 * Weight range check in the current unit: 2 to 20 kg, or 2 to 40 lb (about 0.9 to 18.2 kg
		 * after the 2.2 division). Empty or non-numeric text fails.
		 */
		private boolean validationWeightData() {
			boolean result = false;
			float value = 0;
			
			String mWeightText = mWeightEditText.getText().toString();
			if (mWeightText == null || mWeightText.equals("")) {
				return result;
			}
			
			try {
				value = Float.valueOf(mWeightText);
			} catch (NumberFormatException e) { return result; }
			
			if (Util.getWeightUnitSystem(context) == 0) {
				if (value >= 2.0F && value <= 20.0F) {
					result = true;
				}
			} else {
				if (value >= 2.0F && value <= 40.0F) {
					result = true;
				}
			}
			
			return result;
		}
		
		/********************************************************************************
		 * click listener
		 ********************************************************************************/
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.growth_save_btn) {
				saveGrowth();
			} else if (v.getId() == R.id.growth_cancel_btn) {
				dismiss();
			} else if (v.getId() == R.id.growth_edit_popup_close_btn) {
				dismiss();
			} else if (v.getId() == R.id.outside_layout) {
				dismiss();
			} else if (v.getId() == R.id.growth_year_edit_text || 
					   v.getId() == R.id.growth_month_edit_text || 
					   v.getId() == R.id.growth_day_edit_text || v.getId() == R.id.lvInputDate) {
				Picker.datePickerDialog(context, dateSetListener);
			}
		}
	}

	/**
	 * Edit dialog for a feeding entry in one of three modes fixed by the row's kind: milk amount,
	 * breast-feeding minutes per side, or weaning amount and types. Saving builds a JSON value for
	 * the mode and updates the feeding row found by the old time.
	 */
	private class FeedEditPopupDialog extends HAPopupDialog implements View.OnClickListener, 
		CompoundButton.OnCheckedChangeListener {
		
		public FeedEditPopupDialog(Context contxt) {
			super(contxt);
		}

		// data
		int  miCurrentFeedMode = 0;	// 0:milk, 1:bf, 2:weaning.
		int  miAmPmType        = 0;	// 0 : am, 1 : pm
		
		/**
		 * Values parsed from the row by initData; the mode methods copy them into the visible
		 * fields, so initData must run before setCurrentFeedMode shows them.
		 */
		String mStrMilkValue   = "";
		String mStrLeftValue   = "";
		String mStrRightValue  = "";
		String mStrWeanigValue = "";
		String mStrWeanType    = "";
		String mStrWeanMemo    = "";
		String mStrMilkMemo    = "";
		String mStrBfMemo      = "";
		String mStrMilkUnit    = "";
		
		long   mlMillTimePK    = 0;
		
		LinearLayout mOutsideLayout;
		EditText     mYearEditText;
		EditText     mMonthEditText;
		EditText     mDayEditText;
		EditText     mHourEditText;
		EditText     mMinEditText;
		ToggleButton mAmPmSelectButton;
		ImageView    mModeTitleImageView;	
		LinearLayout mMilkModeLayout;
		LinearLayout mBfModeLayout;
		LinearLayout mWeaningModeLayout;
		EditText     mMilkValueEditText;
		TextView     mMilkValueUnitText;
		EditText     mBfLeftValueEditText;
		EditText     mBfRightValueEditText;
		TextView     mWeaningValueText;
		TextView     mWeaningValueUnit;
		EditText     mWeaningTypeText;
		EditText     mWeaningMemoText;
		EditText     mMilkMemoText;
		EditText     mBfMemoText;

		private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, 
					int dayOfMonth) {
				L.d("DATE", year + "-" + monthOfYear + "-" + dayOfMonth);
				mYearEditText.setText(Integer.toString(year));
				mMonthEditText.setText(Integer.toString(monthOfYear+1));
				mDayEditText.setText(Integer.toString(dayOfMonth));
			}
		};

		private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				mMinEditText.setText(Integer.toString(minute));

				boolean isAm = false;
				if (hourOfDay < 12) {
					isAm = true;
				}
				// midnight is shown as 12 am
				if (hourOfDay == 0) {
					hourOfDay = 12;
				}

				if (isAm) {
					miAmPmType = 0;
					mAmPmSelectButton.setChecked(false);
					mHourEditText.setText(Integer.toString(hourOfDay));
				} else {
					miAmPmType = 1;
					mAmPmSelectButton.setChecked(true);
					if (hourOfDay == 12) {
						mHourEditText.setText(Integer.toString(hourOfDay));
					} else {
						mHourEditText.setText(Integer.toString(hourOfDay - 12));
					}
				}
			}
		};

		/**
		 * With metric units the picker index is multiplied by five, so index 12 shows 60; with
		 * imperial units the index is the ounce count.
		 */
		private NumberPicker.OnValueChangeListener onMilkNumListener = new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// metric picker steps by 5 ml
				if (Util.getFluidUnitSystem(context) == 0) {
					mMilkValueEditText.setText(Integer.toString(newVal * 5));
				} else {
					mMilkValueEditText.setText(Integer.toString(newVal));
				}
			}
		};

		private NumberPicker.OnValueChangeListener onBF_L_NumListener = new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mBfLeftValueEditText.setText(Integer.toString(newVal));
			}
		};

		private NumberPicker.OnValueChangeListener onBF_R_NumListener = new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mBfRightValueEditText.setText(Integer.toString(newVal));
			}
		};

		/**
		 * Picker indices 0 to 3 map to the amounts 1/4, 2/4, 3/4 and 1; the index is kept on the
		 * activity for the next picker.
		 */
		private NumberPicker.OnValueChangeListener onWeaningNumListener = new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (newVal == 0) {
					setWeaningValue("1/4");
					HistoryActivity.this.mWeaningValue = 0;
				} else if (newVal == 1) {
					setWeaningValue("2/4");
					HistoryActivity.this.mWeaningValue = 1;
				} else if (newVal == 2) {
					setWeaningValue("3/4");
					HistoryActivity.this.mWeaningValue = 2;
				} else if (newVal == 3) {
					setWeaningValue("1");
					HistoryActivity.this.mWeaningValue = 3;
				}
			}
		};

		/**
		 * Checked flags by position in mWeaningTypes; genWeaningTypeList fills them only when
		 * empty, so choices survive reopening the type popup while this dialog lives.
		 */
		ArrayList<Boolean> mWeaningTypeCheckedItem = new ArrayList<Boolean>();
		ArrayList<String> mWeaningTypes = new ArrayList<String>();

		
		/**
		 * Inflates the feeding layout with the mode arrows hidden, so the mode stays the one set
		 * from the row.
		 */
		@Override
		protected void onCreate() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.feed_add_popup, null);
			
			layout.findViewById(R.id.feed_mode_left_move_btn).setVisibility(View.GONE);
			layout.findViewById(R.id.feed_mode_right_move_btn).setVisibility(View.GONE);
			
			mModeTitleImageView = (ImageView) layout.findViewById(R.id.feed_mode_title_image_view);
			mOutsideLayout = (LinearLayout) layout.findViewById(R.id.outside_layout);
			mMilkModeLayout = (LinearLayout) layout.findViewById(R.id.feed_milk_mode_edit_layout);
			mBfModeLayout   = (LinearLayout) layout.findViewById(R.id.feed_bf_mode_edit_layout);
			mWeaningModeLayout = (LinearLayout) layout.findViewById(R.id.feed_weaning_mode_edit_layout);
			ImageButton close_btn = (ImageButton) layout.findViewById(R.id.feed_edit_popup_close_btn);
			Button save_btn       = (Button) layout.findViewById(R.id.feed_save_btn);
			Button cancel_btn     = (Button) layout.findViewById(R.id.feed_cancel_btn);

			mYearEditText   = (EditText)     layout.findViewById(R.id.feed_year_edit_text);
			mMonthEditText  = (EditText)     layout.findViewById(R.id.feed_month_edit_text);
			mDayEditText    = (EditText)     layout.findViewById(R.id.feed_day_edit_text);
			mHourEditText   = (EditText)     layout.findViewById(R.id.feed_time_hour_edit_text);
			mMinEditText    = (EditText)     layout.findViewById(R.id.feed_time_min_edit_text);
			mMilkValueUnitText = (TextView) layout.findViewById(R.id.feed_milk_unit_text);
			mMilkValueEditText = (EditText) layout.findViewById(R.id.feed_milk_quantity_edit_text);
			mBfLeftValueEditText  = (EditText) layout.findViewById(R.id.feed_bf_left_min_edit_text);
			mBfRightValueEditText = (EditText) layout.findViewById(R.id.feed_bf_right_min_edit_text);

			mAmPmSelectButton = (ToggleButton) layout.findViewById(R.id.feed_time_am_pm_toggle_btn);
			mAmPmSelectButton.setOnCheckedChangeListener(this);			

			mWeaningValueText = (TextView) layout.findViewById(R.id.feed_weaning_value_text_view);
			mWeaningValueUnit = (TextView) layout.findViewById(R.id.feed_weaning_unit_text_view);
			mWeaningTypeText  = (EditText) layout.findViewById(R.id.feed_weaning_type_text_view);
			mWeaningMemoText  = (EditText) layout.findViewById(R.id.feed_weaning_memo_text_view);
			mMilkMemoText     = (EditText) layout.findViewById(R.id.feed_milk_memo_text_view);
			mBfMemoText       = (EditText) layout.findViewById(R.id.feed_bf_memo_text_view);

			// Tapping the type field opens the multi-select type popup instead of typing.
			mWeaningTypeText.setOnClickListener(this);
			
			close_btn.setOnClickListener(this);
			save_btn.setOnClickListener(this);
			cancel_btn.setOnClickListener(this);

			mYearEditText.setOnClickListener(this);
			mMonthEditText.setOnClickListener(this);
			mDayEditText.setOnClickListener(this);
			mHourEditText.setOnClickListener(this);
			mMinEditText.setOnClickListener(this);
			mBfLeftValueEditText.setOnClickListener(this);
			mBfRightValueEditText.setOnClickListener(this);
			mMilkValueEditText.setOnClickListener(this);
			mWeaningValueText.setOnClickListener(this);
			mOutsideLayout.setOnClickListener(this);
			setContentView(layout);
		}
		
		/**
		 * 0 shows the milk fields, 1 the breast-feeding fields, and any other value the weaning
		 * fields.
		 */
		public void setCurrentFeedMode(int iCurrentFeedMode) {
			miCurrentFeedMode = iCurrentFeedMode;
			if (iCurrentFeedMode == 0) {
				modeMilk();
			} else if (iCurrentFeedMode == 1) {
				modeBF();
			} else {
				modeWeaning();
			}
		}
		
		private void changeUnit() {		
			// just only milk mode
			 
			if (Util.getFluidUnitSystem(context) == 0) {
				mMilkValueUnitText.setText(" ml");
			} else {
				mMilkValueUnitText.setText(" oz");
			}
		}

		/**
		 * Fills the date and 12-hour time from the row's date text, then picks the mode from the
		 * row's kind and strips labels from its content: units for milk, bowl words and ml for
		 * weaning, side and minute labels for breast-feeding. A row matching none of the kinds
		 * stays in milk mode.
		 */
		private void initData(HistoryListItem selItem) {

			Calendar cal = Calendar.getInstance();

			try {

				String strDate = selItem.getDate();
				SimpleDateFormat sdf;
				if (HistoryActivity.this.locale.contains("ko")) {
					sdf = new SimpleDateFormat("yyyy.MM.dd, HH:mm");
				} else {
					sdf = new SimpleDateFormat("MM.dd.yyyy, HH:mm");
				}

				Date _date = sdf.parse(strDate);

				cal.setTime(_date);
			} catch (ParseException e) {

			}

			mlMillTimePK = selItem.getTime();
			mYearEditText.setText(cal.get(Calendar.YEAR) + "");
			mMonthEditText.setText(cal.get(Calendar.MONTH) + 1 + "");
			mDayEditText.setText(cal.get(Calendar.DAY_OF_MONTH) + "");
			mHourEditText.setText(cal.get(Calendar.HOUR) + "");
			mMinEditText.setText(cal.get(Calendar.MINUTE) + "");
			// Calendar.HOUR is 0 at midnight and noon, shown as 12.
			if (cal.get(Calendar.HOUR) == 0) {
				mHourEditText.setText("12");
			}
			if (cal.get(Calendar.AM_PM) == 0) { // am
				miAmPmType = 0;
				mAmPmSelectButton.setChecked(false);
			} else if (cal.get(Calendar.AM_PM) == 1) { // pm
				miAmPmType = 1;
				mAmPmSelectButton.setChecked(true);
			}

			String locale = HistoryActivity.this.getResources().getConfiguration().locale.getLanguage();

			String strContent = selItem.getContent();
			String strEventType = selItem.getEventType();

			// Kinds are compared with TextUtils.equals, so a null kind matches none of them.
			if (TextUtils.equals(strEventType, "feeding_mlik")) {

				if (strContent.contains("oz")) {
					mMilkValueUnitText.setText(" oz");
					mStrMilkUnit = "oz";
				} else {
					mMilkValueUnitText.setText(" ml");
					mStrMilkUnit = "ml";
				}
				// Example: "120 ml" becomes "120" with unit ml.
				mStrMilkValue = strContent.replace("oz", "").replace("ml", "").trim();
				miCurrentFeedMode = 0;
				mStrMilkMemo = selItem.getMemo();
			}

			if (TextUtils.equals(strEventType, "feeding_weaning")) {
				mStrWeanigValue = strContent.replace("공기", "").replace("Bowl", "").replace("ml", "");
				mStrWeanType = selItem.getType();
				mStrWeanMemo = selItem.getMemo();
				miCurrentFeedMode = 2;
			}

			if (TextUtils.equals(strEventType, "feeding_bf")) {

				// Example: "L:10분, R:5분" becomes "10,5", giving left 10 and right 5. Text without
				// a comma throws at strValue[1].
				strContent = strContent.replace("L:", "");
				strContent = strContent.replace("R:", "");
				strContent = strContent.replace("분", "");
				strContent = strContent.replace("min", "");
				strContent = strContent.replace(", ", ",").trim();
				String strValue[] = strContent.split(",");

				mStrLeftValue = strValue[0].trim();
				mStrRightValue = strValue[1].trim();
				mStrBfMemo = selItem.getMemo();
				miCurrentFeedMode = 1;

			}

			// Shows the fields of the chosen mode and copies the parsed values into them.
			setCurrentFeedMode(miCurrentFeedMode);
		}

		/**
		 * Builds the stored value as JSON by mode: {"milk": ml}, {"bf": {"left": n, "right": n}}
		 * or {"weaning": amount, "type": types}, with the mode's memo stored in its own column. It
		 * then updates the feeding row found by the old time and rebuilds the list.
		 */
		private void save_feeding() {
			String memo = "";
			JSONObject root = new JSONObject();
			if (miCurrentFeedMode == 0) {

				String strMemo;
				String strValue = "";

				try {

					if (Util.getFluidUnitSystem(context) == 0) { // metric

						strValue = mMilkValueEditText.getText().toString();
						strMemo = strValue + "\n- " + HistoryActivity.this.getResources().getString(R.string.feed_weaning_memo) + ":" + mMilkMemoText.getText().toString();

					} else { // US, imperical

						String _value = mMilkValueEditText.getText().toString();
						float drate = Float.valueOf(_value);
						// Ounces become millilitres at 30 ml each, truncated: 4 oz gives "120",
						// 2.5 oz gives "75".
						strValue = String.valueOf((int) (drate * 30.0f));

						strMemo = _value + "\n- " + HistoryActivity.this.getResources().getString(R.string.feed_weaning_memo) + ":" + mMilkMemoText.getText().toString();
					}

					root.put("milk", strValue);

					memo = mMilkMemoText.getText().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (miCurrentFeedMode == 1) {

				int iLeft = Integer.valueOf(mBfLeftValueEditText.getText().toString());
				int iRight = Integer.valueOf(mBfRightValueEditText.getText().toString());

				// Nothing is saved when both sides are zero; validationBfValue already rejects
				// that case.
				if (iLeft == 0 && iRight == 0) { //예외 처리
					return;
				}

				try {

					JSONObject bf = new JSONObject();
					// A side with zero minutes is left out of the bf object.
					if (iLeft != 0) {
						bf.put("left", iLeft);
					}
					if (iRight != 0) {
						bf.put("right", iRight);
					}

					root.put("bf", bf);

					memo = mBfMemoText.getText().toString();

					String strValue = "";

					strValue = "Left " + iLeft + "m" + " / Right " + iRight + "m";
					strValue = strValue + "\n- " + HistoryActivity.this.getResources().getString(R.string.feed_weaning_memo) + ":" + mBfMemoText.getText().toString();


				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				try {

					root.put("weaning", mWeaningValueText.getText().toString());
					root.put("type", mWeaningTypeText.getText().toString());
					memo = mWeaningMemoText.getText().toString();

					String strValue = mWeaningValueText.getText().toString() + mWeaningValueUnit.getText().toString();
					strValue = strValue + "\n- " + HistoryActivity.this.getResources().getString(R.string.feed_weaning_type) + ": " + mWeaningTypeText.getText().toString();
					strValue = strValue + "\n- " + HistoryActivity.this.getResources().getString(R.string.feed_weaning_memo) + ": " + mWeaningMemoText.getText().toString();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			SQLiteDatabase sqlDB = null;

			int currentFeedMode = miCurrentFeedMode;
			// The new time comes from the edited fields, while the WHERE clause keys on the old
			// mEditLogTime.
			long mills = getMillSecToInputDate();

			String weaningValue = root.toString();

			ActivityLogDBHelper mDBHelper = new ActivityLogDBHelper(HistoryActivity.this.getApplicationContext());
			sqlDB = mDBHelper.getWritableDatabase();

			ContentValues values = new ContentValues();


			values.put("time", mills);
			values.put("event", "feeding");
			values.put("value", weaningValue);
			values.put("baby_id", Common.giShowBabyID);
			values.put("memo", memo);
			// Keys on the old time, the feeding event and the baby; replace runs only if update
			// throws.
			String whereclause = "time = " + "'" + HistoryActivity.this.mEditLogTime + "'" + " and " + "event = " + "'" + "feeding" + "'" + " and " + "baby_id = " + Common.giShowBabyID;
			try {
				sqlDB.update("activitylog", values, whereclause, null);

			} catch (Exception e) {
				sqlDB.replace("activitylog", null, values);
			}
			sqlDB.close();

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mills);
			SimpleDateFormat sd = new SimpleDateFormat("yyyy.MM.dd, aa hh:mm");
			String time = sd.format(cal.getTime());

			new HAToast(context).makeShow(HistoryActivity.this.mAppContext, HistoryActivity.this.getResources().getString(R.string.edit_complete), Toast.LENGTH_SHORT);
			// Rebuilds the feeding list through lastItem.
			HistoryActivity.this.makeHistoryCategoryList();

		}

		/**
		 * Converts the date and 12-hour time fields to millis: 12 AM gives hour 0, 3 PM gives 15,
		 * 12 PM stays 12. Non-integer text throws; seconds and milliseconds are those of the
		 * current moment.
		 */
		private long getMillSecToInputDate() {

			String ImputYear;
			String ImputMonth;
			String ImputDay;
			String ImputHour;
			String ImputMin;

			int iYear;
			int iMonth;
			int iDay;
			int iHour;
			int iMin;

			ImputYear = mYearEditText.getText().toString();
			ImputMonth = mMonthEditText.getText().toString();
			ImputDay = mDayEditText.getText().toString();
			ImputHour = mHourEditText.getText().toString();
			ImputMin = mMinEditText.getText().toString();

			iYear = Integer.valueOf(ImputYear);
			iMonth = Integer.valueOf(ImputMonth);
			iDay = Integer.valueOf(ImputDay);
			iHour = Integer.valueOf(ImputHour);
			iMin = Integer.valueOf(ImputMin);

			if (iHour < 12) {
				if (miAmPmType == 1) {
					iHour += 12;
				}
			} else if (iHour == 12) {
				if (miAmPmType == 0) {
					iHour = 0;
				}
			}

			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			calendar.set(Calendar.YEAR, iYear);
			calendar.set(Calendar.MONTH, iMonth - 1);
			calendar.set(Calendar.DATE, iDay);
			calendar.set(Calendar.HOUR_OF_DAY, iHour);
			calendar.set(Calendar.MINUTE, iMin);

			long values = calendar.getTimeInMillis();

			return values;
		}

		public void setWeaningValue(String value) {
			mWeaningValueText.setText(value);
		}

		/**
		 * Routes taps: save by mode; cancel, close and the outer area dismiss; the milk field
		 * opens an amount picker; the weaning fields open the type popup or amount picker; date
		 * and time fields open pickers seeded from the fields.
		 */
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.feed_save_btn) {
				saveTotal(miCurrentFeedMode);
			} else if (v.getId() == R.id.feed_cancel_btn) {
				dismiss();
			} else if (v.getId() == R.id.feed_edit_popup_close_btn) {
				dismiss();
			} else if (v.getId() == R.id.feed_mode_left_move_btn) {
				leftMoveFeedingInputItem();
			} else if (v.getId() == R.id.feed_mode_right_move_btn) {
				rightMoveFeedingInputItem();
			} else if (v.getId() == R.id.feed_milk_quantity_edit_text) {

				int max = 10;
				String strUnit = "ml";

				if (Util.getFluidUnitSystem(context) == 0) {

					max = 60;

					strUnit = "ml";

				} else {
					strUnit = "oz";
				}

				// Metric gives 61 labels from 0 to 300 ml in steps of 5; imperial gives 11 labels
				// from 0 to 10 oz. The max > 50 test tells the two label styles apart.
				String[] displayedValues = new String[max + 1];
				for (int i = 0; i < displayedValues.length; i++) {
					if (max > 50) {
						displayedValues[i] = Integer.toString(i * 5) + " " + strUnit;
					} else {
						displayedValues[i] = Integer.toString(i) + " " + strUnit;
					}
				}

				Picker.numberPickerDialog(context, onMilkNumListener, 0, max, displayedValues);

			} else if (v.getId() == R.id.feed_weaning_type_text_view) {

				// The popup writes the chosen types as comma-joined text into mWeaningTypeText.
				WeaningTypePopupWindow pop = new WeaningTypePopupWindow(context);
				pop.setTarget(mWeaningTypeText);
				pop.show(0, 0, 0, 0);

			} else if (v.getId() == R.id.feed_weaning_value_text_view) {

				String[] displayedValues = {"1/4 공기", "2/4 공기", "3/4 공기", "1 공기"};

				// Starts at the activity's last chosen index.
				Picker.numberPickerDialog(context, onWeaningNumListener, 0, 3, displayedValues, HistoryActivity.this.mWeaningValue);
			} else if (v.getId() == R.id.outside_layout) {
				dismiss();
			} else if (v.getId() == R.id.feed_year_edit_text) {
				Picker.datePickerDialog(context, dateSetListener);
			} else if (v.getId() == R.id.feed_month_edit_text) {
				Picker.datePickerDialog(context, dateSetListener);
			} else if (v.getId() == R.id.feed_day_edit_text) {
				Picker.datePickerDialog(context, dateSetListener);
			} else if (v.getId() == R.id.lvInputDate) {
				Picker.datePickerDialog(context, dateSetListener);
			} else if (v.getId() == R.id.feed_time_hour_edit_text) {
				long mills = getMillSecToInputDate();
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(mills);
				Picker.timePickerDialog(context, onTimeSetListener, cal);
			} else if (v.getId() == R.id.feed_time_min_edit_text) {
				long mills = getMillSecToInputDate();
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(mills);
				Picker.timePickerDialog(context, onTimeSetListener, cal);
			} else if (v.getId() == R.id.feed_time_am_pm_toggle_btn) {
				long mills = getMillSecToInputDate();
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(mills);
				Picker.timePickerDialog(context, onTimeSetListener, cal);
			} else if (v.getId() == R.id.lvInputTime) {
				long mills = getMillSecToInputDate();
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(mills);
				Picker.timePickerDialog(context, onTimeSetListener, cal);
			} else if (v.getId() == R.id.outside_layout) {
				dismiss();
			}

		}

		/**
		 * Dispatches save by mode: 0 milk, 1 breast-feeding, anything else weaning.
		 */
		private void saveTotal(int iFeedingMode) {

			if (iFeedingMode == 0) {
				saveMilk();
			} else if (iFeedingMode == 1) {
				saveBF();
			} else {
				saveWeaning();
			}

		}

		/**
		 * Milk save requires a valid date and an amount in range before writing and closing.
		 */
		private void saveMilk() {

			if (validationDate()) {


				if (validationMilkValue()) {
					save_feeding();
					dismiss();
				} else {
					new HAToast(context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);
				}
			} else {
				new HAToast(context).makeShow(context, R.string.eidt_popup_date_error_text, Toast.LENGTH_SHORT);
			}
		}

		/**
		 * Breast-feeding save requires a valid date and valid side minutes before writing and
		 * closing.
		 */
		private void saveBF() {

			if (validationDate()) {

				if (validationBfValue()) {
					save_feeding();
					dismiss();
				} else {
					new HAToast(context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);
				}
			} else {
				new HAToast(context).makeShow(context, R.string.eidt_popup_date_error_text, Toast.LENGTH_SHORT);
			}
		}

		/**
		 * Weaning save checks only the date; amount and types are stored as shown.
		 */
		private void saveWeaning() {

			if (validationDate()) {

				save_feeding();
				dismiss();
			} else {
				new HAToast(context).makeShow(context, R.string.eidt_popup_date_error_text, Toast.LENGTH_SHORT);
			}
		}

		/**
		 * Milk mode: shows its layout and tab image, hides the others, and loads the buffered
		 * amount and memo.
		 */
		private void modeMilk() {
			miCurrentFeedMode = 0;
			mModeTitleImageView.setBackgroundResource(R.drawable.data_popup_tab_1);
			mBfModeLayout.setVisibility(View.GONE);
			mWeaningModeLayout.setVisibility(View.GONE);
			mMilkModeLayout.setVisibility(View.VISIBLE);

			mMilkValueEditText.setText(mStrMilkValue);
			mMilkMemoText.setText(mStrMilkMemo);
		}

		/**
		 * Breast-feeding mode: shows its layout and loads the buffered left and right minutes and
		 * memo.
		 */
		private void modeBF() {
			miCurrentFeedMode = 1;
			mModeTitleImageView.setBackgroundResource(R.drawable.data_popup_tab_2);
			mWeaningModeLayout.setVisibility(View.GONE);
			mMilkModeLayout.setVisibility(View.GONE);
			mBfModeLayout.setVisibility(View.VISIBLE);

			mBfLeftValueEditText.setText(mStrLeftValue);
			mBfRightValueEditText.setText(mStrRightValue);
			mBfMemoText.setText(mStrBfMemo);
		}

		/**
		 * Weaning mode: shows its layout and loads the buffered amount, types and memo.
		 */
		private void modeWeaning() {
			miCurrentFeedMode = 2;
			mModeTitleImageView.setBackgroundResource(R.drawable.data_popup_tab_3);
			mBfModeLayout.setVisibility(View.GONE);
			mMilkModeLayout.setVisibility(View.GONE);
			mWeaningModeLayout.setVisibility(View.VISIBLE);

			mWeaningValueText.setText(mStrWeanigValue);
			mWeaningTypeText.setText(mStrWeanType);
			mWeaningMemoText.setText(mStrWeanMemo);

		}

		private void leftMoveFeedingInputItem() {

			if (miCurrentFeedMode == 0) { //Milk

			} else if (miCurrentFeedMode == 1) {
				modeMilk();
			} else { //미음
				modeBF();
			}

		}

		private void rightMoveFeedingInputItem() {

			if (miCurrentFeedMode == 0) {
				modeBF();
			} else if (miCurrentFeedMode == 1) {
				modeWeaning();
			} else { //미음
			}

		}

		/**
		 * Checks date and time digits with the "yyyy.MM.dd h:m" pattern; AM/PM is not checked.
		 */
		private boolean validationDate() {
			String strDate = String.format("%s.%s.%s %s:%s", mYearEditText.getText().toString(), mMonthEditText.getText().toString(), mDayEditText.getText().toString(), mHourEditText.getText().toString(), mMinEditText.getText().toString());

			return Util.checkDate(strDate, "yyyy.MM.dd h:m");
		}

		/**
		 * Milk range in the current unit: 10 to 300 ml, or 1 to 10 oz; 10 oz at 30 ml each is 300
		 * ml, the same upper bound. Empty or non-numeric text fails.
		 */
		private boolean validationMilkValue() {
			boolean bResult = false;
			String strValue = mMilkValueEditText.getText().toString();

			if (strValue == null) {
				return false;
			}
			if (strValue.trim().equals("")) {
				return false;
			}

			float fMilkValue = 0.0f;

			try {
				fMilkValue = Float.valueOf(strValue);

			} catch (NumberFormatException e) {

				return false;
			}

			if (Util.getFluidUnitSystem(context) == 0) {
				if (fMilkValue >= 10.0f && fMilkValue <= 300.0f) {
					bResult = true;
				} else {
					bResult = false;
				}

			} else { // US, imperical

				if (fMilkValue >= 1.0f && fMilkValue <= 10.0f) {
					bResult = true;
				} else {
					bResult = false;
				}

			}

			return bResult;
		}

		/**
		 * Both sides must be non-empty whole numbers from 0 to 60, and at least one must be above
		 * 0: left 0 and right 15 pass, 0 and 0 fail, 61 fails.
		 */
		private boolean validationBfValue() {
			boolean bResult = false;
			String strLeftValue = mBfLeftValueEditText.getText().toString();
			String strRightValue = mBfRightValueEditText.getText().toString();

			if (strLeftValue == null) {
				return false;
			}
			if (strLeftValue.trim().equals("")) {
				return false;
			}
			if (strRightValue == null) {
				return false;
			}
			if (strRightValue.trim().equals("")) {
				return false;
			}

			if (Util.checkValidationNumber(strLeftValue) == false) {
				return false;

			}
			if (Util.checkValidationNumber(strRightValue) == false) {
				return false;
			}

			int iLeft = Integer.valueOf(strLeftValue);
			int iRight = Integer.valueOf(strRightValue);

			boolean bLeft = false;
			boolean bRight = false;
			if (iLeft >= 0 && iLeft <= 60) {
				bLeft = true;
			}
			if (iRight >= 0 && iRight <= 60) {
				bRight = true;
			}
			if (iLeft == 0 && iRight == 0) {
				bResult = false;
			} else {
				if (bLeft && bRight) {
					bResult = true;
				}
			}

			return bResult;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (isChecked) {
				miAmPmType = 1;
			} else {
				miAmPmType = 0;
			}
		}

		/**
		 * Grid adapter for weaning types; the shown check state comes from mWeaningTypeCheckedItem
		 * by position.
		 */
		private class WeaningTypeListAdapter extends BaseAdapter {

			private ArrayList<String> item = new ArrayList<String>();

			public WeaningTypeListAdapter(ArrayList<String> data) {
				item = data;
			}

			@Override
			public int getCount() {
				return item.size();
			}

			@Override
			public Object getItem(int position) {
				return item.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final ViewHolder holder;

				if (convertView == null) {
					convertView = HistoryActivity.this.getLayoutInflater().inflate(R.layout.list_weaning_type, parent, false);

					holder = new ViewHolder();
					holder.ctv = (CheckedTextView) convertView.findViewById(R.id.tv_weaning_type);
					holder.iLbl = (ImageView) convertView.findViewById(R.id.iv_weaning_icon);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.ctv.setText(item.get(position));

				// Recycled rows take their check state from the flag list, so a reused view does
				// not show another row's state.
				if (mWeaningTypeCheckedItem != null && mWeaningTypeCheckedItem.size() > 0) {
					holder.ctv.setChecked(mWeaningTypeCheckedItem.get(position));
				}

				// A new listener on each bind captures this position, keeping the view and its
				// flag in step when tapped.
				holder.ctv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (holder.ctv.isChecked()) {
							holder.ctv.setChecked(false);
							mWeaningTypeCheckedItem.set(position, false);
						} else {
							holder.ctv.setChecked(true);
							mWeaningTypeCheckedItem.set(position, true);
						}

					}
				});

				return convertView;
			}

			class ViewHolder {
				public CheckedTextView ctv;
				public ImageView iLbl;

			}

		}

	/*********************************  이유식 관련  ********************************/

		private class WeaningTypePopupWindow extends HAPopupDialog implements View.OnClickListener
		{
			WeaningTypeListAdapter adapter;
			TextView targetTv;

			public void setTarget(TextView tv)
			{
				targetTv = tv;
			}

			public WeaningTypePopupWindow (Context context)
			{
				super (context);
			}

			/**
			 * Builds the type list and flags before the adapter, since the adapter reads both by
			 * position.
			 */
			@Override
			protected void onCreate ()
			{
				LayoutInflater infService = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ViewGroup layout = (ViewGroup) infService.inflate(R.layout.feed_weaning_type_select_popup, null);

				GridView gvWeaningType = (GridView) layout.findViewById(R.id.lv_weaning_type);
				// This layout reuses the emotion dialog's button ids for close, save and cancel.
				ImageButton btnClose = (ImageButton) layout.findViewById(R.id.emotion_edit_popup_close_btn);
				Button btnSave = (Button) layout.findViewById(R.id.emotion_save_btn);
				Button btnCancel = (Button) layout.findViewById(R.id.emotion_cancel_btn);

				genWeaningTypeList();
				adapter = new WeaningTypeListAdapter(FeedEditPopupDialog.this.mWeaningTypes);
				gvWeaningType.setAdapter(adapter);

				btnClose.setOnClickListener(this);
				btnSave.setOnClickListener(this);
				btnCancel.setOnClickListener(this);

				setContentView(layout);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onClick (View v)
			{
				if (v.getId() == R.id.emotion_save_btn)
				{
					saveWeaningType();
				}
				else if (v.getId() == R.id.emotion_cancel_btn)
				{
					dismiss();
				}
				else if (v.getId() == R.id.emotion_edit_popup_close_btn)
				{
					dismiss();
				}
				else if (v.getId() == R.id.outside_layout)
				{
					dismiss();
				}
			}

			// 선택된 이유식 종류를 쉼표로 이어 대상 텍스트뷰에 표시한다.
			private void saveWeaningType()
			{
				// Example: types A, B, C with A and C checked give "A,C"; with none checked the
				// target becomes empty text.
				String strTypes = "";
				for (int i = 0; i < FeedEditPopupDialog.this.mWeaningTypes.size(); i++)
				{
					if (FeedEditPopupDialog.this.mWeaningTypeCheckedItem.get(i))
					{
						if (!TextUtils.isEmpty(strTypes))
						{
							strTypes += ",";
						}
						strTypes += FeedEditPopupDialog.this.mWeaningTypes.get(i);
					}
				}

				if (targetTv != null)
				{
					targetTv.setText(strTypes);
				}
				dismiss();
			}

			// 이유식 종류 목록을 만들고, 선택 상태가 없으면 모두 해제 상태로 초기화한다.
			private void genWeaningTypeList()
			{
				String[] arrTypes = HistoryActivity.this.getResources().getStringArray(R.array.array_weaning_type);
				// Types are reloaded from resources every time while existing flags are kept, so
				// both stay aligned by index as long as the resource array keeps its length.
				FeedEditPopupDialog.this.mWeaningTypes = new ArrayList<>(Arrays.asList(arrTypes));

				if (FeedEditPopupDialog.this.mWeaningTypeCheckedItem == null
						|| FeedEditPopupDialog.this.mWeaningTypeCheckedItem.size() < 1)
				{
					Boolean[] arrChecked = new Boolean[FeedEditPopupDialog.this.mWeaningTypes.size()];
					Arrays.fill(arrChecked, false);
					FeedEditPopupDialog.this.mWeaningTypeCheckedItem = new ArrayList<>(Arrays.asList(arrChecked));
				}
			}
		}
	}

	// 이유식 양 선택 메뉴
	private class WeaningSelectPopupMenu extends HAPopupWindow implements View.OnClickListener
	{
		FeedEditPopupDialog parent;

		public WeaningSelectPopupMenu (View anchor, FeedEditPopupDialog parent)
		{
			super (anchor);
			this.parent = parent;
		}

		@Override
		protected void onCreate ()
		{
			LayoutInflater infService = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup layout = (ViewGroup) infService.inflate(R.layout.feed_bowl_select_popup, null);

			ImageButton btnQuarter = (ImageButton) layout.findViewById(R.id.feed_bowl_select_1_4_btn);
			ImageButton btnHalf = (ImageButton) layout.findViewById(R.id.feed_bowl_select_2_4_btn);
			ImageButton btnThreeQuarters = (ImageButton) layout.findViewById(R.id.feed_bowl_select_3_4_btn);
			ImageButton btnFull = (ImageButton) layout.findViewById(R.id.feed_bowl_select_1_btn);

			btnQuarter.setOnClickListener(this);
			btnHalf.setOnClickListener(this);
			btnThreeQuarters.setOnClickListener(this);
			btnFull.setOnClickListener(this);

			setContentView(layout);
		}

		@Override
		public void onClick (View v)
		{
			if (v.getId() == R.id.feed_bowl_select_1_4_btn)
			{
				parent.setWeaningValue("1/4");
				dismiss();
			}
			else if (v.getId() == R.id.feed_bowl_select_2_4_btn)
			{
				parent.setWeaningValue("2/4");
				dismiss();
			}
			else if (v.getId() == R.id.feed_bowl_select_3_4_btn)
			{
				parent.setWeaningValue("3/4");
				dismiss();
			}
			else if (v.getId() == R.id.feed_bowl_select_1_btn)
			{
				parent.setWeaningValue("1");
				dismiss();
			}
		}
	}


	/*********************************  기저귀 관련  ********************************/

	private class DefecationEditPopupWindow extends HAPopupDialog implements View.OnClickListener,CheckBox.OnCheckedChangeListener
	{

		/**
		 * Fields of the defecation edit dialog: date, 12-hour time, a pee check, one of three poo
		 * states and a memo, filled by initData and written back by save.
		 */
		EditText mYearEditText;
		EditText mMonthEditText;
		EditText mDayEditText;
		EditText mHourEditText;
		EditText mMinEditText;
		ToggleButton mAmPmSelectButton;
		int miAmPmType = 0; // 0: AM, 1: PM
		EditText mDefMemoEditText;

		CheckBox mPeeCheck;
		/**
		 * Mirrors the pee check box; onCheckedChanged keeps it in step.
		 */
		boolean mbPeeCheck = false;

		/**
		 * The three poo boxes act as a single choice, enforced in onCheckedChanged.
		 */
		CheckBox  mPooBadButton;
		CheckBox  mPooNormalButton;
		CheckBox  mPooGoodButton;

		LinearLayout mOutsideLayout;

		int miPooStateType = 0; // 1: bad, 2:normal, 3:goood

		long mlMillTimePK = 0;
		String strMemo ="";


		/**
		 * Routes taps: save, cancel, close and the outer area; date parts open a date picker, and
		 * time parts or the toggle a time picker seeded with the current fields.
		 */
		@Override
		public void onClick (View v)
		{
			if (v.getId() == R.id.defecation_save_btn)
			{
				saveDefecation();
			}
			else if (v.getId() == R.id.defecation_cancel_btn)
			{
				dismiss();
			}
			else if (v.getId() == R.id.defecation_edit_popup_close_btn)
			{
				dismiss();
			}
			else if (v.getId() == R.id.outside_layout)
			{
				dismiss();
			}
			else if (v.getId() == R.id.defecation_year_edit_text || v.getId() == R.id.defecation_month_edit_text
					|| v.getId() == R.id.defecation_day_edit_text || v.getId() == R.id.lvInputDate)
			{
				Picker.datePickerDialog(context, dateSetListener);
			}
			else if (v.getId() == R.id.defecation_time_hour_edit_text || v.getId() == R.id.defecation_time_min_edit_text
					|| v.getId() == R.id.defecation_time_am_pm_toggle_btn || v.getId() == R.id.lvInputTime)
			{
				long lMillSec = getMillSecToInputDate();
				final Calendar c = Calendar.getInstance();
				c.setTimeInMillis(lMillSec);

				Picker.timePickerDialog(context, onTimeSetListener,c);
			}
		}

		public DefecationEditPopupWindow (Context context)
		{
			super (context);
		}

		@Override
		protected void onCreate ()
		{
			LayoutInflater infService = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup layout = (ViewGroup) infService.inflate(R.layout.defecation_add_popup, null);

			mOutsideLayout = (LinearLayout)layout.findViewById(R.id.outside_layout);

			ImageButton btnClose = (ImageButton)layout.findViewById(R.id.defecation_edit_popup_close_btn);
			Button btnSave = (Button)layout.findViewById(R.id.defecation_save_btn);
			Button btnCancel = (Button)layout.findViewById(R.id.defecation_cancel_btn);

			mYearEditText = (EditText)layout.findViewById(R.id.defecation_year_edit_text);
			mMonthEditText = (EditText)layout.findViewById(R.id.defecation_month_edit_text);
			mDayEditText = (EditText)layout.findViewById(R.id.defecation_day_edit_text);
			mHourEditText = (EditText)layout.findViewById(R.id.defecation_time_hour_edit_text);
			mMinEditText = (EditText)layout.findViewById(R.id.defecation_time_min_edit_text);
			mDefMemoEditText = (EditText)layout.findViewById(R.id.def_memo_text_view);
			mAmPmSelectButton = (ToggleButton)layout.findViewById(R.id.defecation_time_am_pm_toggle_btn);
			mAmPmSelectButton.setOnCheckedChangeListener(this);

			mPeeCheck = (CheckBox)layout.findViewById(R.id.defecation_pee_check_box);
			mPeeCheck.setOnCheckedChangeListener(this);
			mPooBadButton = (CheckBox)layout.findViewById(R.id.defecation_poo_bad_btn);
			mPooNormalButton = (CheckBox)layout.findViewById(R.id.defecation_poo_normal_btn);
			mPooGoodButton = (CheckBox)layout.findViewById(R.id.defecation_poo_good_btn);
			mPooBadButton.setOnCheckedChangeListener(this);
			mPooNormalButton.setOnCheckedChangeListener(this);
			mPooGoodButton.setOnCheckedChangeListener(this);
			mOutsideLayout.setOnClickListener(this);

			btnClose.setOnClickListener(this);
			btnSave.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
			layout.findViewById(R.id.lvInputDate).setOnClickListener(this);
			layout.findViewById(R.id.lvInputTime).setOnClickListener(this);

			mYearEditText.setOnClickListener(this);
			mMonthEditText.setOnClickListener(this);
			mDayEditText.setOnClickListener(this);
			mHourEditText.setOnClickListener(this);
			mMinEditText.setOnClickListener(this);

			setContentView(layout);
		}

		/**
		 * Fills the fields from a row: date and 12-hour time from the parsed date text, the memo,
		 * and the checks from words in the content. In a Korean locale the content is searched for
		 * the Korean words, otherwise for Pee, Poo and bad, normal, good; "Pee,Poo(bad)" checks
		 * pee and sets state 1.
		 */
		public void initData(HistoryListItem item)
		{
			Calendar c = Calendar.getInstance();

			// Reset first; the memo is read before the date is parsed, so it survives a parse
			// failure.
			strMemo = "";
			try
			{
				String strDate = item.getDate();
				strMemo = item.getMemo();

				SimpleDateFormat formatter;
				if(locale.contains("ko"))
					formatter = new SimpleDateFormat("yyyy.MM.dd, HH:mm");
				else
					formatter = new SimpleDateFormat("MM.dd.yyyy, HH:mm");

				c.setTime(formatter.parse(strDate));
			}
			catch (ParseException e)
			{
				// 날짜를 읽지 못하면 현재 시간을 그대로 사용한다.
			}

			mYearEditText.setText("" + c.get(Calendar.YEAR));
			mMonthEditText.setText("" + (c.get(Calendar.MONTH)+1));
			mDayEditText.setText("" + c.get(Calendar.DAY_OF_MONTH));
			mHourEditText.setText("" + c.get(Calendar.HOUR));
			mMinEditText.setText("" + c.get(Calendar.MINUTE));
			mDefMemoEditText.setText(strMemo);


			if (c.get(Calendar.HOUR) == 0)
			{
				mHourEditText.setText("12");
			}
			// AM
			if (c.get(Calendar.AM_PM) == Calendar.AM)
			{
				miAmPmType = 0;
				mAmPmSelectButton.setChecked(false);
			}
			// PM
			else if (c.get(Calendar.AM_PM) == Calendar.PM)
			{
				miAmPmType = 1;
				mAmPmSelectButton.setChecked(true);
			}
			String lang = HistoryActivity.this.getResources().getConfiguration().locale.getLanguage();

			String strEvent = item.getContent();

			if(lang.equalsIgnoreCase("ko"))
			{
				// 소변 여부 결정
				// value 값에 따라 볼일의 종류를 결정한다.
				if (strEvent.contains("소변"))
				{
					mbPeeCheck = true;
					// setChecked also fires onCheckedChanged, which writes the same value to
					// mbPeeCheck.
					mPeeCheck.setChecked(true);
				}
				else
				{
					mbPeeCheck = false;
					mPeeCheck.setChecked(false);
				}

				// value 값에 따라 볼일의 종류를 결정한다.
				if (strEvent.contains("대변"))
				{
					if (strEvent.contains("나쁨"))
					{
						mPooBadButton.setChecked(true);
						miPooStateType = 1;
					}
					else if (strEvent.contains("보통"))
					{
						mPooNormalButton.setChecked(true);
						miPooStateType = 2;
					}
					else if (strEvent.contains("양호"))
					{
						mPooGoodButton.setChecked(true);
						miPooStateType = 3;
					}
				}
				else
				{
					mPooBadButton.setChecked(false);
					mPooNormalButton.setChecked(false);
					mPooGoodButton.setChecked(false);
					miPooStateType = 0;
				}
			}else
			{
				// 소변 여부 결정
				// value 값에 따라 볼일의 종류를 결정한다
				if (strEvent.contains("Pee"))
				{
					mbPeeCheck = true;
					mPeeCheck.setChecked(true);
				}
				else
				{
					mbPeeCheck = false;
					mPeeCheck.setChecked(false);
				}

				// value 값에 따라 볼일의 종류를 결정한다.
				if (strEvent.contains("Poo"))
				{
					if (strEvent.contains("bad"))
					{
						mPooBadButton.setChecked(true);
						miPooStateType = 1;
					}
					else if (strEvent.contains("normal"))
					{
						mPooNormalButton.setChecked(true);
						miPooStateType = 2;
					}
					else if (strEvent.contains("good"))
					{
						mPooGoodButton.setChecked(true);
						miPooStateType = 3;
					}
				}
				else
				{
					mPooBadButton.setChecked(false);
					mPooNormalButton.setChecked(false);
					mPooGoodButton.setChecked(false);
					miPooStateType = 0;
				}
			}


		}

		/**
		 * Shows the date error or the missing-choice error and stops; otherwise saves and closes.
		 */
		private void saveDefecation()
		{

			if (!validationDate())
			{
				new HAToast(context).makeShow(context, R.string.eidt_popup_date_error_text, Toast.LENGTH_SHORT);
				return;
			}

			if (! validatonPeePooCheck())
			{
				new HAToast(context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);
				return;
			}

			save(); // 데이터 저장
			dismiss();

		}

		/**
		 * Builds the stored value from the checks and updates the defecation row found by the old
		 * time. Pee alone gives "Pee", pee with normal poo "Pee,Poo(normal)", good poo alone
		 * "Poo(good)".
		 */
		private void save()
		{
			String strYear = mYearEditText.getText().toString().trim();
			String strMonth = mMonthEditText.getText().toString().trim();
			String strDay = mDayEditText.getText().toString().trim();
			String strHour = mHourEditText.getText().toString().trim();
			String strMin = mMinEditText.getText().toString().trim();
			String strAmPm = "";

			if (miAmPmType == 0)
			{
				strAmPm = "AM";
			}
			else
			{
				strAmPm = "PM";
			}

			String eventContent = String.format("%s.%s.%s %s %s:%s", strYear, strMonth, strDay, strAmPm, strHour, strMin);
			if (mbPeeCheck == false && miPooStateType == 0)
			{
				return;
			}

			String strValue = "";
			// 소변이 체크되어 있는경우
			if (mbPeeCheck)
			{
				if (miPooStateType == 0)
				{
					strValue = "Pee";
				}
				else
				{
					// The trailing comma separates pee from the poo part appended below.
					strValue = "Pee,";
				}
			}

			switch (miPooStateType)
			{
				case 1 :
					strValue += "Poo(bad)";
					break;
				case 2 :
					strValue += "Poo(normal)";
					break;
				case 3 :
					strValue += "Poo(good)";
					break;
			}

			// New time from the fields; the row is still located by mEditLogTime.
			mlMillTimePK = getMillSecToInputDate();

			String strMemo = mDefMemoEditText.getText().toString();

			ActivityLogDBHelper mAlDbHelper;
			mAlDbHelper = new ActivityLogDBHelper(HistoryActivity.this.getApplicationContext());
			SQLiteDatabase db = mAlDbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("time", mlMillTimePK);
			values.put("event", "defecation");
			values.put("value", strValue);
			values.put("baby_id",Common.giShowBabyID);
			if(strMemo.getBytes().length >= 1)
			{
				values.put("memo", strMemo);
			}
			else
			{
				values.put("memo", "");
			}

			Log.d("TouchMeBaby", "Def : " + strValue);

			String strCondition = "time = '" + mEditLogTime + "' and event = 'defecation' and baby_id = " + Common.giShowBabyID;
			try
			{
				db.update("activitylog", values, strCondition, null);
			}
			catch(Exception e)
			{
				// replace runs only if update throws.
				db.replace("activitylog", null, values);
			}
			db.close();
			String strMsg = HistoryActivity.this.getResources().getString(R.string.edit_complete);
			new HAToast(context).makeShow(mAppContext, strMsg, Toast.LENGTH_SHORT);
			HistoryActivity.this.makeHistoryCategoryList();
		}

		/**
		 * Example of the conversion below: 3 PM gives hour 15, 12 AM gives hour 0, 12 PM stays 12.
		 */
		private long getMillSecToInputDate()
		{
			String strYear = mYearEditText.getText().toString();
			String strMonth = mMonthEditText.getText().toString();
			String strDay = mDayEditText.getText().toString();

			String strHour = mHourEditText.getText().toString();
			String strMin = mMinEditText.getText().toString();

			int iYear = Integer.valueOf(strYear);
			int iMonth = Integer.valueOf(strMonth);
			int iDay = Integer.valueOf(strDay);

			int iHour = Integer.valueOf(strHour);
			int iMin = Integer.valueOf(strMin);

			// 12시간제 입력을
			// 24시간제로 변경해 준다.
			if (iHour < 12)
			{
				// 오후인 경우 시간을 24시간제로 변경
				if (miAmPmType == 1)
				{
					iHour = iHour + 12;
				}
			}
			else if (iHour == 12)
			{
				// 오전인 경우 시간을 12시간제에서 24시간제로 변경
				if (miAmPmType == 0)
				{
					iHour = 0;
				}
			}

			Calendar cal = Calendar.getInstance(Locale.getDefault());

			cal.set(Calendar.YEAR, iYear);
			cal.set(Calendar.MONTH, iMonth-1);
			cal.set(Calendar.DAY_OF_MONTH, iDay);

			cal.set(Calendar.HOUR_OF_DAY, iHour);
			cal.set(Calendar.MINUTE, iMin);

			return cal.getTimeInMillis();
		}


		// 저장: 날짜값 검사
		private boolean validationDate()
		{
			String strYear = mYearEditText.getText().toString();
			String strMonth = mMonthEditText.getText().toString();
			String strDay = mDayEditText.getText().toString();
			String strHour = mHourEditText.getText().toString();
			String strMin = mMinEditText.getText().toString();

			// Year.month.day hour:minute without AM/PM, checked against "yyyy.MM.dd h:m".
			String strDate = String.format("%s.%s.%s %s:%s", strYear, strMonth, strDay, strHour, strMin);

			String strFormat = "yyyy.MM.dd h:m";
			return Util.checkDate(strDate, strFormat);
		}

		// 저장: 소변 또는 대변 상태 중 하나라도 체크되었는지 검사
		private boolean validatonPeePooCheck()
		{
			if (mbPeeCheck || miPooStateType != 0)
			{
				return true;
			}
			return false;
		}



		/**
		 * Pee and toggle changes copy straight into their fields. Checking a poo box unchecks the
		 * other two; those setChecked(false) calls re-enter this method and set the state to 0, so
		 * the state assignment must come after them to win; switching from bad to normal ends with
		 * state 2.
		 */
		@Override
		public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
		{
			if (buttonView.getId() == R.id.defecation_pee_check_box)
			{
				mbPeeCheck = isChecked;
			}else if(buttonView.getId() == R.id.defecation_time_am_pm_toggle_btn)
			{
				if(isChecked)
					miAmPmType = 1;
				else
					miAmPmType = 0;
			}
			else if (buttonView.getId() == R.id.defecation_poo_bad_btn)
			{
				if (isChecked)
				{
					mPooBadButton.setChecked(true);
					mPooNormalButton.setChecked(false);
					mPooGoodButton.setChecked(false);
					miPooStateType = 1;
				}
				else
				{
					// Unchecking the chosen box directly leaves no poo state.
					miPooStateType = 0;
				}
			}
			else if (buttonView.getId() == R.id.defecation_poo_normal_btn)
			{
				if (isChecked)
				{
					mPooBadButton.setChecked(false);
					mPooNormalButton.setChecked(true);
					mPooGoodButton.setChecked(false);
					miPooStateType = 2;
				}
				else
				{
					miPooStateType = 0;
				}
			}
			else if (buttonView.getId() == R.id.defecation_poo_good_btn)
			{
				if (isChecked)
				{
					mPooBadButton.setChecked(false);
					mPooNormalButton.setChecked(false);
					mPooGoodButton.setChecked(true);
					miPooStateType = 3;
				}
				else
				{
					miPooStateType = 0;
				}
			}
		}

		/**
		 * Writes the picked date, adding one to the 0-based month.
		 */
		private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				L.d ("DATE", year + "-" + monthOfYear + "-" + dayOfMonth);
				mYearEditText.setText (Integer.toString (year));
				mMonthEditText.setText (Integer.toString (monthOfYear + 1));
				mDayEditText.setText (Integer.toString (dayOfMonth));
			}
		};
		/**
		 * Same 24-to-12-hour conversion as the other dialogs: 0 becomes 12 AM, 13 becomes 1 PM, 12
		 * stays 12 PM.
		 */
		private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener()
		{

			@Override
			public void onTimeSet (TimePicker view, int hourOfDay, int minute)
			{
				mMinEditText.setText (Integer.toString (minute));

				boolean isAM = (hourOfDay < 12);
				if (hourOfDay == 0)
					hourOfDay = 12;

				if (isAM)
				{
					miAmPmType = 0;
					mAmPmSelectButton.setChecked(false);
					mHourEditText.setText (Integer.toString (hourOfDay));
				}
				else
				{
					miAmPmType = 1;
					mAmPmSelectButton.setChecked(true);
					if (hourOfDay == 12)
						mHourEditText.setText (Integer.toString (hourOfDay));
					else
						mHourEditText.setText (Integer.toString (hourOfDay - 12));
				}
			}
		};
	}

	/**
	 * Edit dialog for a sleep entry, with start and end date/time fields and a sleep duration in
	 * hours and minutes.
	 * Any change to the hour or minute duration text recomputes the end fields from the start
	 * fields.
	 */
	private class SleepEditPopupWindow extends HAPopupDialog implements View.OnClickListener, CheckBox.OnCheckedChangeListener
	{

		EditText mYearEditText;
		EditText mMonthEditText;
		EditText mDayEditText;
		EditText mHourEditText;
		EditText mMinEditText;
		ToggleButton mAmPmSelectButton;
		int miAmPmType = 0; // 0: AM, 1: PM
		EditText mSleMemo;

		EditText mYearEditTextEnd;
		EditText mMonthEditTextEnd;
		EditText mDayEditTextEnd;
		EditText mHourEditTextEnd;
		EditText mMinEditTextEnd;
		ToggleButton mAmPmSelectButtonEnd;
		int miAmPmTypeEnd = 0; // 0: AM, 1: PM

		/**
		 * Sleep duration as hour and minute text; watchers on both recompute the end fields from
		 * the start fields and the duration.
		 */
		EditText mSleepHourEditText;
		EditText mSleepMinEditText;

		/**
		 * Holds the start time computed at save.
		 */
		long mlMillTimePK = 0;

		/**
		 * After a new start date the duration is recomputed from the start and end fields by
		 * PopupTimeSetting.
		 */
		private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				L.d ("DATE", year + "-" + monthOfYear + "-" + dayOfMonth);
				mYearEditText.setText (Integer.toString (year));
				mMonthEditText.setText (Integer.toString (monthOfYear + 1));
				mDayEditText.setText (Integer.toString (dayOfMonth));

				PopupTimeSetting("end");
			}
		};


        /**
         * After a new end date the duration is recomputed from start to end.
         */
        private DatePickerDialog.OnDateSetListener dateSetListenerEnd =
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        L.d("DATE", year+"-"+monthOfYear+"-"+dayOfMonth);
                        mYearEditTextEnd.setText(Integer.toString(year));
                        mMonthEditTextEnd.setText(Integer.toString(monthOfYear+1));
                        mDayEditTextEnd.setText(Integer.toString(dayOfMonth));
                        PopupTimeSetting("end");
                    }
                };

        /**
         * Converts the picked start time to the 12-hour fields, then recomputes the duration from
         * start to end.
         */
        private TimePickerDialog.OnTimeSetListener onTimeSetListener
                = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mMinEditText.setText(Integer.toString(minute));

                Boolean isAM = false;
                if (hourOfDay < 12) {
                    isAM = true;
                }
                if (hourOfDay == 0) {
                    hourOfDay = 12;
                }

                if (isAM) {
                    miAmPmType = 0;
                    mAmPmSelectButton.setChecked(false);
                    mHourEditText.setText(Integer.toString(hourOfDay));
                } else {
                    miAmPmType = 1;
                    mAmPmSelectButton.setChecked(true);
                    if (hourOfDay == 12) {
                        mHourEditText.setText(Integer.toString(hourOfDay));
                    } else {
                        mHourEditText.setText(Integer.toString(hourOfDay - 12));
                    }

                }
                PopupTimeSetting("end");
            }
        };

        /**
         * Same conversion for the end fields and the end AM/PM flag, then the duration is
         * recomputed.
         */
        private TimePickerDialog.OnTimeSetListener onTimeSetListenerEnd
                = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mMinEditTextEnd.setText(Integer.toString(minute));

                Boolean isAM = false;
                if (hourOfDay < 12) {
                    isAM = true;
                }
                if (hourOfDay == 0) {
                    hourOfDay = 12;
                }

                if (isAM) {
                    miAmPmTypeEnd = 0;
                    mAmPmSelectButtonEnd.setChecked(false);
                    mHourEditTextEnd.setText(Integer.toString(hourOfDay));
                } else {
                    miAmPmTypeEnd = 1;
                    mAmPmSelectButtonEnd.setChecked(true);
                    if (hourOfDay == 12) {
                        mHourEditTextEnd.setText(Integer.toString(hourOfDay));
                    } else {
                        mHourEditTextEnd.setText(Integer.toString(hourOfDay - 12));
                    }

                }
                PopupTimeSetting("end");
            }
        };

        private NumberPicker.OnValueChangeListener onSleep_HourListener
                = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mSleepHourEditText.setText(Integer.toString(newVal));
            }
        };

        private NumberPicker.OnValueChangeListener onSleep_MinListener
                = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mSleepMinEditText.setText(Integer.toString(newVal));
            }
        };

        public SleepEditPopupWindow(Context context) {
            super(context);

            // Both start and end flags begin from the same device value and change through the
            // time listeners and the toggles.
            miAmPmType = Util.getDeviceAmPm();
            miAmPmTypeEnd = Util.getDeviceAmPm();
        }

        /**
         * Inflates the sleep layout with the application context, wires the start and end inputs
         * to onClick and adds the duration watchers. initData sets the start fields before the
         * duration text, so the watchers can derive the end fields from them.
         */
        @Override
        protected void onCreate() {
            LayoutInflater inflater = (LayoutInflater) HistoryActivity.this.mAppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.sleep_add_popup, null);
            LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.outside_layout);
            linearLayout.setOnClickListener(this);
            final ImageButton buttonClose = (ImageButton) rootView.findViewById(R.id.sleep_edit_popup_close_btn);
            final Button buttonSave = (Button) rootView.findViewById(R.id.sleep_save_btn);
            final Button buttonCancel = (Button) rootView.findViewById(R.id.sleep_cancel_btn);
            mYearEditText = (EditText) rootView.findViewById(R.id.sleep_year_edit_text);
            mMonthEditText = (EditText) rootView.findViewById(R.id.sleep_month_edit_text);
            mDayEditText = (EditText) rootView.findViewById(R.id.sleep_day_edit_text);
            mHourEditText = (EditText) rootView.findViewById(R.id.sleep_start_hour_edit_text);
            mMinEditText = (EditText) rootView.findViewById(R.id.sleep_start_min_edit_text);
            mYearEditTextEnd = (EditText) rootView.findViewById(R.id.sleep_year_edit_text_end);
            mMonthEditTextEnd = (EditText) rootView.findViewById(R.id.sleep_month_edit_text_end);
            mDayEditTextEnd = (EditText) rootView.findViewById(R.id.sleep_day_edit_text_end);
            mHourEditTextEnd = (EditText) rootView.findViewById(R.id.sleep_start_hour_edit_text_end);
            mMinEditTextEnd = (EditText) rootView.findViewById(R.id.sleep_start_min_edit_text_end);
            mSleMemo = (EditText) rootView.findViewById(R.id.sle_memo_text_view);
            mSleepHourEditText = (EditText) rootView.findViewById(R.id.sleep_hour_edit_text);
            mSleepMinEditText = (EditText) rootView.findViewById(R.id.sleep_min_edit_text);

            mAmPmSelectButton = (ToggleButton) rootView.findViewById(R.id.sleep_start_am_pm_toggle_btn);
            mAmPmSelectButtonEnd = (ToggleButton) rootView.findViewById(R.id.sleep_start_am_pm_toggle_btn_end);

            // Both toggles report changes to this dialog, the start one and the end one.
            mAmPmSelectButton.setOnCheckedChangeListener(this);
            mAmPmSelectButtonEnd.setOnCheckedChangeListener(this);

            buttonClose.setOnClickListener(this);
            buttonSave.setOnClickListener(this);
            buttonCancel.setOnClickListener(this);

            LinearLayout lvButtonDate1 = (LinearLayout) rootView.findViewById(R.id.lvInputDate);
            LinearLayout lvButtonTime1 = (LinearLayout) rootView.findViewById(R.id.lvInputTime);
            LinearLayout lvButtonTime2 = (LinearLayout) rootView.findViewById(R.id.lvInputTimeEnd);
            LinearLayout lvButtonDate2 = (LinearLayout) rootView.findViewById(R.id.lvInputDateEnd);
            LinearLayout lvButtonTime3 = (LinearLayout) rootView.findViewById(R.id.lvInputTime_end);

            lvButtonDate1.setOnClickListener(this);
            lvButtonTime1.setOnClickListener(this);
            lvButtonTime2.setOnClickListener(this);
            lvButtonDate2.setOnClickListener(this);
            lvButtonTime3.setOnClickListener(this);

            mYearEditText.setOnClickListener(this);
            mMonthEditText.setOnClickListener(this);
            mDayEditText.setOnClickListener(this);
            mHourEditText.setOnClickListener(this);
            mMinEditText.setOnClickListener(this);
            mSleepHourEditText.setOnClickListener(this);
            mSleepMinEditText.setOnClickListener(this);

            // Hour watcher: builds a duration string in Korean hour and minute units, asks
            // Util.getSleepEndDate for the end, and writes its date and 12-hour time into the end
            // fields. Above 24 hours it warns, puts the start values into the end fields and sets
            // the duration to 24 and 0; those setText calls fire the watchers again, which derive
            // the end from the start and a 24-hour duration.
            mSleepHourEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String sTextHour = mSleepHourEditText.getText().toString().trim();
                    String sTextMin = mSleepMinEditText.getText().toString().trim();
                    String sText = "";

                    // Example: hour "1" and minute "30" give a string of 1 hour followed by 30
                    // minutes; an empty part is left out.
                    if (sTextHour != null && !TextUtils.equals(sTextHour, "")) {
                        sText = sTextHour + "시간";
                    }

                    if (sTextMin != null && !TextUtils.equals(sTextMin, "")) {
                        sText = sText + sTextMin + "분";
                    }

                    // More than 24 hours: warn and clamp the sleep duration to 24 hours
                    if (sTextHour != null && !TextUtils.equals(sTextHour, "") && Integer.parseInt(sTextHour) > 24) {
                        new HAToast(context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);

                        int iYear = Integer.parseInt(mYearEditText.getText().toString().trim());
                        int iMonth = Integer.parseInt(mMonthEditText.getText().toString().trim());
                        int iDay = Integer.parseInt(mDayEditText.getText().toString().trim());
                        int iHour = Integer.parseInt(mHourEditText.getText().toString().trim());
                        int iMin = Integer.parseInt(mMinEditText.getText().toString().trim());
                        int amPmType = miAmPmType;

                        // 12-hour start time to 24-hour: 3 PM gives 15, 12 AM gives 0.
                        if (iHour < 12) {
                            if (miAmPmType == 1) {
                                iHour += 12;
                            }

                        } else if (iHour == 12) {
                            if (miAmPmType == 0) {
                                iHour = 0;
                            }
                        }

                        Calendar calendar = Calendar.getInstance(Locale.getDefault());
                        calendar.set(Calendar.YEAR, iYear);
                        calendar.set(Calendar.MONTH, iMonth - 1);
                        calendar.set(Calendar.DATE, iDay);
                        calendar.set(Calendar.HOUR_OF_DAY, iHour);
                        calendar.set(Calendar.MINUTE, iMin);

                        long startTime = calendar.getTimeInMillis();
                        Calendar calendarEnd = Calendar.getInstance();
                        calendarEnd.setTimeInMillis(startTime);
                        String sEndDateTime = Util.getSleepEndDate(context, calendarEnd, "24시간");
                        // The end text is split at its comma into date and time; the date is read
                        // at fixed positions 0-4, 5-7 and 8-10, and the time as hours at 0-2 and
                        // minutes at 3-5.
                        String sDate = sEndDateTime.split(",")[0];
                        String sTime = sEndDateTime.split(",")[1].trim();

                        try{
                            mYearEditTextEnd.setText("" + Integer.parseInt(sDate.substring(0, 4)));
                            mMonthEditTextEnd.setText("" + Integer.parseInt(sDate.substring(5, 7)));
                            mDayEditTextEnd.setText("" + Integer.parseInt(sDate.substring(8, 10)));
                        } catch (Exception e){
                            mYearEditTextEnd.setText("" + iYear);
                            mMonthEditTextEnd.setText("" + iMonth);
                            mDayEditTextEnd.setText("" + iDay);
                            mHourEditTextEnd.setText("" + iHour);
                            mMinEditTextEnd.setText("" + iMin);
                            mSleepHourEditText.setText("0");
                            mSleepMinEditText.setText("0");
                        }

                        if (Integer.parseInt(sTime.substring(0, 2).toString()) >= 12) {
                            mAmPmSelectButtonEnd.setChecked(true);

                            // 24-hour end hour to 12-hour: 12 stays 12, 13 becomes 1, 23 becomes
                            // 11; the toggle is checked for PM.
                            int hourEnd = (Integer.parseInt(sTime.substring(0, 2).toString()) + 11) % 12 + 1;
                            mHourEditTextEnd.setText("" + hourEnd);
                        } else {
                            mAmPmSelectButtonEnd.setChecked(false);

                            // Hour "00" is shown as 12 AM; 01 to 11 are shown as they are.
                            if (TextUtils.equals(sTime.substring(0, 2).toString(), "00")) {
                                mHourEditTextEnd.setText(12 + "");
                            } else {
                                int hourEnd = Integer.parseInt(sTime.substring(0, 2).toString());

                                mHourEditTextEnd.setText("" + hourEnd);
                            }
                        }

                        mMinEditTextEnd.setText("" + Integer.parseInt(sTime.substring(3, 5)));
                        // These writes put the start values into the end fields before the
                        // duration is set to 24, whose watcher run then computes the final end.
                        mYearEditTextEnd.setText("" + iYear);
                        mMonthEditTextEnd.setText("" + iMonth);
                        mDayEditTextEnd.setText("" + iDay);
                        mHourEditTextEnd.setText("" + iHour);
                        mMinEditTextEnd.setText("" + iMin);
                        mSleepHourEditText.setText("24");
                        mSleepMinEditText.setText("0");

                    }else{
                        int iYear = Integer.parseInt(mYearEditText.getText().toString().trim());
                        int iMonth = Integer.parseInt(mMonthEditText.getText().toString().trim());
                        int iDay = Integer.parseInt(mDayEditText.getText().toString().trim());
                        int iHour = Integer.parseInt(mHourEditText.getText().toString().trim());
                        int iMin = Integer.parseInt(mMinEditText.getText().toString().trim());
                        int amPmType = miAmPmType;

                        if (iHour < 12) {
                            if (miAmPmType == 1) {
                                iHour += 12;
                            }

                        } else if (iHour == 12) {
                            if (miAmPmType == 0) {
                                iHour = 0;
                            }
                        }

                        Calendar calendar = Calendar.getInstance(Locale.getDefault());
                        calendar.set(Calendar.YEAR, iYear);
                        calendar.set(Calendar.MONTH, iMonth - 1);
                        calendar.set(Calendar.DATE, iDay);
                        calendar.set(Calendar.HOUR_OF_DAY, iHour);
                        calendar.set(Calendar.MINUTE, iMin);

                        long startTime = calendar.getTimeInMillis();
                        Calendar calendarEnd = Calendar.getInstance();
                        calendarEnd.setTimeInMillis(startTime);
                        String sEndDateTime = Util.getSleepEndDate(context, calendarEnd, sText);
                        String sDate = sEndDateTime.split(",")[0];
                        String sTime = sEndDateTime.split(",")[1].trim();

                        try{
                            mYearEditTextEnd.setText("" + Integer.parseInt(sDate.substring(0, 4)));
                            mMonthEditTextEnd.setText("" + Integer.parseInt(sDate.substring(5, 7)));
                            mDayEditTextEnd.setText("" + Integer.parseInt(sDate.substring(8, 10)));
                        } catch (Exception e){
                            mYearEditTextEnd.setText("" + iYear);
                            mMonthEditTextEnd.setText("" + iMonth);
                            mDayEditTextEnd.setText("" + iDay);
                            mHourEditTextEnd.setText("" + iHour);
                            mMinEditTextEnd.setText("" + iMin);
                            mSleepHourEditText.setText("0");
                            mSleepMinEditText.setText("0");
                        }

                        if (Integer.parseInt(sTime.substring(0, 2).toString()) >= 12) {
                            mAmPmSelectButtonEnd.setChecked(true);

                            int hourEnd = (Integer.parseInt(sTime.substring(0, 2).toString()) + 11) % 12 + 1;
                            mHourEditTextEnd.setText("" + hourEnd);
                        } else {
                            mAmPmSelectButtonEnd.setChecked(false);

                            if (TextUtils.equals(sTime.substring(0, 2).toString(), "00")) {
                                mHourEditTextEnd.setText(12 + "");
                            } else {
                                int hourEnd = Integer.parseInt(sTime.substring(0, 2).toString());

                                mHourEditTextEnd.setText("" + hourEnd);
                            }
                        }

                        mMinEditTextEnd.setText("" + Integer.parseInt(sTime.substring(3, 5)));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Minute watcher: recomputes the end from the start fields and the current duration
            // the same way, but without the 24-hour check or a fallback for an unreadable date.
            mSleepMinEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int iYear = Integer.parseInt(mYearEditText.getText().toString().trim());
                        int iMonth = Integer.parseInt(mMonthEditText.getText().toString().trim());
                        int iDay = Integer.parseInt(mDayEditText.getText().toString().trim());
                        int iHour = Integer.parseInt(mHourEditText.getText().toString().trim());
                        int iMin = Integer.parseInt(mMinEditText.getText().toString().trim());
                        int amPmType = miAmPmType;

                        if (iHour < 12) {
                            if (miAmPmType == 1) {
                                iHour += 12;
                            }

                        } else if (iHour == 12) {
                            if (miAmPmType == 0) {
                                iHour = 0;
                            }
                        }

                        Calendar calendar = Calendar.getInstance(Locale.getDefault());
                        calendar.set(Calendar.YEAR, iYear);
                        calendar.set(Calendar.MONTH, iMonth - 1);
                        calendar.set(Calendar.DATE, iDay);
                        calendar.set(Calendar.HOUR_OF_DAY, iHour);
                        calendar.set(Calendar.MINUTE, iMin);

                        long startTime = calendar.getTimeInMillis();

                        String sTextHour = mSleepHourEditText.getText().toString().trim();
                        String sTextMin = mSleepMinEditText.getText().toString().trim();
                        String sText = "";

                        if (sTextHour != null && !TextUtils.equals(sTextHour, "")) {
                            sText = sTextHour + "시간";
                        }

                        if (sTextMin != null && !TextUtils.equals(sTextMin, "")) {
                            sText = sText + sTextMin + "분";
                        }

                        Calendar calendarEnd = Calendar.getInstance();
                        calendarEnd.setTimeInMillis(startTime);
                        String sEndDateTime = Util.getSleepEndDate(context, calendarEnd, sText);

                        String sDate = sEndDateTime.split(",")[0];
                        String sTime = sEndDateTime.split(",")[1].trim();

                        mYearEditTextEnd.setText("" + Integer.parseInt(sDate.substring(0, 4)));
                        mMonthEditTextEnd.setText("" + Integer.parseInt(sDate.substring(5, 7)));
                        mDayEditTextEnd.setText("" + Integer.parseInt(sDate.substring(8, 10)));

                        if (Integer.parseInt(sTime.substring(0, 2).toString()) >= 12) {
                            mAmPmSelectButtonEnd.setChecked(true);

                            int hourEnd = (Integer.parseInt(sTime.substring(0, 2).toString()) + 11) % 12 + 1;
                            mHourEditTextEnd.setText("" + hourEnd);
                        } else {
                            mAmPmSelectButtonEnd.setChecked(false);

                            if (TextUtils.equals(sTime.substring(0, 2).toString(), "00")) {
                                mHourEditTextEnd.setText(12 + "");
                            } else {
                                int hourEnd = Integer.parseInt(sTime.substring(0, 2).toString());

                                mHourEditTextEnd.setText("" + hourEnd);
                            }
                        }

                        mMinEditTextEnd.setText("" + Integer.parseInt(sTime.substring(3, 5)));
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            setContentView(rootView);
        }

		/**
		 * Fills the start fields from the row's millis rather than its date text, sets both AM/PM
		 * flags from the start, and splits the content into hours and minutes by the unit words of
		 * the current language. Setting the duration text fires the watchers, which compute the
		 * end fields.
		 */
		public void initData(HistoryListItem item)
		{
			long milliTime = item.getTime();

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(milliTime);
			mYearEditText.setText(cal.get(Calendar.YEAR) + "");
			mMonthEditText.setText((cal.get(Calendar.MONTH) + 1) + "");
			mDayEditText.setText(cal.get(Calendar.DAY_OF_MONTH) + "");
			mHourEditText.setText(cal.get(Calendar.HOUR) + "");
			mMinEditText.setText(cal.get(Calendar.MINUTE) + "");

			if(cal.get(Calendar.HOUR) == 0)
			{
				mHourEditText.setText(12 + "");
			}

			if(cal.get(Calendar.AM_PM) == Calendar.AM)
			{
				miAmPmType = 0;
				miAmPmTypeEnd = 0;
				mAmPmSelectButton.setChecked(false);
				mAmPmSelectButtonEnd.setChecked(false);
			}
			else if(cal.get(Calendar.AM_PM) == Calendar.PM)		//daytime
			{
				miAmPmType = 1;
				miAmPmTypeEnd = 1;
				mAmPmSelectButtonEnd.setChecked(true);
				mAmPmSelectButton.setChecked(true);
			}

			String strHour = "시간";
			String strMin  = "분";

			if(!HistoryActivity.this.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ko"))
			{
				strHour = "h";
				strMin  = "m";
			}

			String strContent   = item.getContent();
			String strSleepHour = "";
			String strSleepMin  = "0";

			// Example with English units: "1h30m" becomes "1,30," and splits into 1 and 30; "45m"
			// gives minutes 45; "2h" gives hours 2 with minutes left at 0. split drops the
			// trailing empty part.
			String strSleep = strContent.replace(strHour, ",");
			strSleep = strSleep.replace(strMin, ",");

			String strSplit[] = strSleep.split(",");

				 if(strContent.contains(strHour) == true)
				{
					strSleepHour = strSplit[0].trim();

						 if(strContent.contains(strMin) == true)
						{
							strSleepMin  = strSplit[1].trim();
						}
				}
				 else if(strContent.contains(strMin) == true)
				{
					strSleepMin  = strSplit[0].trim();
				}


			mSleepHourEditText.setText(strSleepHour);
			mSleepMinEditText.setText(strSleepMin);
			// Explicit black text for all date, time and duration fields.
			mSleepHourEditText.setTextColor(Color.BLACK);
			mSleepMinEditText.setTextColor(Color.BLACK);
			mYearEditText.setTextColor(Color.BLACK);
			mMonthEditText.setTextColor(Color.BLACK);
			mDayEditText.setTextColor(Color.BLACK);
			mHourEditText.setTextColor(Color.BLACK);
			mMinEditText.setTextColor(Color.BLACK);
			mYearEditTextEnd.setTextColor(Color.BLACK);
			mMonthEditTextEnd.setTextColor(Color.BLACK);
			mDayEditTextEnd.setTextColor(Color.BLACK);
			mHourEditTextEnd.setTextColor(Color.BLACK);
			mMinEditTextEnd.setTextColor(Color.BLACK);

			if(item.getMemo() != null)
			{
				final String str = item.getMemo().toString();
				mSleMemo.setText(str);
			}
		}

		/**
		 * Requires a valid start date and a valid duration before writing and closing; otherwise
		 * shows the matching error toast.
		 */
		private void saveSleep(){
			if (validationDate()) {
				if (validationSleepTime()) {
					save();
					dismiss();
				} else {
					new HAToast(context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);
				}
			} else {
				new HAToast(context).makeShow(context, R.string.eidt_popup_date_error_text, Toast.LENGTH_SHORT);
			}
		}
		/**
		 * Stores the duration as compact text and updates the sleeping row found by the old time,
		 * using the start fields as the new time. Minutes of 60 or more carry into hours: 0 h 90
		 * min becomes 1 h 30 min.
		 */
		private void save(){
			String strYear   = mYearEditText.getText().toString().trim();
			String strMonth  = mMonthEditText.getText().toString().trim();
			String strDay    = mDayEditText.getText().toString().trim();
			String strHour   = mHourEditText.getText().toString().trim();
			String strMin    = mMinEditText.getText().toString().trim();

			final String strSaveStartDate = String.format("%s.%s.%s %s %s:%s", strYear, strMonth, strDay, (miAmPmType==0)?"AM":"PM", strHour, strMin);

			String strSleepHour = mSleepHourEditText.getText().toString().trim();
			String strSleepMin  = mSleepMinEditText.getText().toString().trim();

			int iHour = Integer.valueOf(strSleepHour);
			int iMin  = Integer.valueOf(strSleepMin);
			if(iMin >= 60)
			{
				iHour += (iMin / 60);
				iMin  = iMin % 60;
			}

			String strSleepValueHour = "";
			String strSleepValueMin  = "";

			String strHour2 = "h";
			String strMin2  = "m";

			if(iHour == 0) {
				strHour2 = "";
				strSleepValueHour = "";
			} else {
				strSleepValueHour = String.valueOf(iHour);
			}
			if(iMin == 0) {
				strMin2 = "";
				strSleepValueMin = "";
			} else {
				strSleepValueMin  = String.valueOf(iMin);
			}

			// Zero parts are left out with their letters: 1 h 30 min gives "1h30m", 2 h 0 min
			// gives "2h", 0 h 45 min gives "45m".
			String sleepTime = strSleepValueHour + strHour2 + strSleepValueMin + strMin2;

			// The returned time depends on the start fields; the duration strings passed in do not
			// change it.
			mlMillTimePK = getMillSecToInputDate(strSleepValueHour, strSleepValueMin);

			String memo = "";
			memo = mSleMemo.getText().toString();

			ActivityLogDBHelper mActivityLogDBHelper = new ActivityLogDBHelper(HistoryActivity.this.getApplicationContext());

			SQLiteDatabase db = mActivityLogDBHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("time", mlMillTimePK);
			cv.put("event", "sleeping");
			cv.put("value", sleepTime);
			cv.put("baby_id", Common.giShowBabyID);
			if(memo.getBytes().length >= 1){
				cv.put("memo", memo);
			} else {
				cv.put("memo", "");
			}

			String strWhere = "time = '" + mEditLogTime + "' and event = 'sleeping' and baby_id = "
					+ Common.giShowBabyID;
			try
			{
				db.update("activitylog", cv, strWhere, null);
			}
			catch(Exception e)
			{
				// replace runs only if update throws.
				db.replace("activitylog", null, cv);
			}

			db.close();
			mActivityLogDBHelper.close();

			new HAToast(context).makeShow(mAppContext,
					HistoryActivity.this.getResources().getString(R.string.edit_complete), Toast.LENGTH_SHORT);
			HistoryActivity.this.makeHistoryCategoryList();

			Log.d("TouchMeBaby", "DB SAVE => Sleep : " + sleepTime);
		}
		/**
		 * Converts the start date and 12-hour time fields to millis using miAmPmType. Empty
		 * duration strings become "0" before parsing; the duration does not alter the result.
		 */
		private long getMillSecToInputDate(final String strSleepHour, final String strSleepMin) {
			String strYear   = mYearEditText.getText().toString().trim();
			String strMonth  = mMonthEditText.getText().toString().trim();
			String strDay    = mDayEditText.getText().toString().trim();
			String strHour   = mHourEditText.getText().toString().trim();
			String strMin    = mMinEditText.getText().toString().trim();
			String strSHour  = strSleepHour.equals("") ? "0" : strSleepHour;
			String strSMin   = strSleepMin.equals("")  ? "0" : strSleepMin;

			int year    = Integer.valueOf(strYear);
			int month   = Integer.valueOf(strMonth);
			int day     = Integer.valueOf(strDay);
			int hour    = Integer.valueOf(strHour);
			int min     = Integer.valueOf(strMin);
			Integer.valueOf(strSHour);
			int sleepMin  = Integer.valueOf(strSMin);

			if (sleepMin >= 60) {
				sleepMin = (sleepMin / 60);
				sleepMin  = sleepMin % 60;
			}
			if(hour < 12)
			{
				if(miAmPmType == 1)
				{
					hour += 12;
				}
			}
			else if(hour == 12)
			{
				if(miAmPmType == 0)
				{
					hour = 0;
				}
			}

			// Seconds and milliseconds are not set, so they carry over from the current time.
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month-1);//월은 0부터 시작..
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);

			return cal.getTimeInMillis();
		}
		/**
		 * Same conversion for the end fields with miAmPmTypeEnd; onClick uses it to seed the end
		 * pickers.
		 */
		private long getMillSecToInputDateEnd(final String strSleepHour, final String strSleepMin) {

			String strYear   = mYearEditTextEnd.getText().toString().trim();
			String strMonth  = mMonthEditTextEnd.getText().toString().trim();
			String strDay    = mDayEditTextEnd.getText().toString().trim();
			String strHour   = mHourEditTextEnd.getText().toString().trim();
			String strMin    = mMinEditTextEnd.getText().toString().trim();
			String strSHour  = strSleepHour.equals("") ? "0" : strSleepHour;
			String strSMin   = strSleepMin.equals("")  ? "0" : strSleepMin;

			int year    = Integer.valueOf(strYear);
			int month   = Integer.valueOf(strMonth);
			int day     = Integer.valueOf(strDay);
			int hour    = Integer.valueOf(strHour);
			int min     = Integer.valueOf(strMin);
			Integer.valueOf(strSHour);
			int sleepMin  = Integer.valueOf(strSMin);

			if (sleepMin >= 60) {
				sleepMin = (sleepMin / 60);
				sleepMin  = sleepMin % 60;
			}
			if(hour < 12)
			{
				if(miAmPmTypeEnd == 1)
				{
					hour += 12;
				}
			}
			else if(hour == 12)
			{
				if(miAmPmTypeEnd == 0)
				{
					hour = 0;
				}
			}

			Calendar cal = Calendar.getInstance(Locale.getDefault());
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month-1);//월은 0부터 시작..
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);

			return cal.getTimeInMillis();
		}
		/**
		 * Checks only the start date and time against "yyyy.MM.dd h:m"; the end fields are not
		 * validated.
		 */
		private boolean validationDate() {

			String strYear   = mYearEditText.getText().toString().trim();
			String strMonth  = mMonthEditText.getText().toString().trim();
			String strDay    = mDayEditText.getText().toString().trim();
			String strHour   = mHourEditText.getText().toString().trim();
			String strMin    = mMinEditText.getText().toString().trim();

			final String strSaveStartDate = String.format("%s.%s.%s %s:%s", strYear, strMonth, strDay, strHour, strMin);

			return Util.checkDate(strSaveStartDate, "yyyy.MM.dd h:m");
		}
		/**
		 * Empty duration fields are filled with "0" first, which also fires the watchers. With
		 * hours above 0, minutes may be 0 to 59; with 0 hours, minutes must be 1 to 59; negative
		 * hours and non-numbers fail. So 0 h 0 min and 0 h 60 min fail, while 3 h 0 min passes.
		 */
		private boolean validationSleepTime() {
			boolean rtn = true;

			String strSleepHour = mSleepHourEditText.getText().toString().trim();
			String strSleepMin  = mSleepMinEditText.getText().toString().trim();

			if(strSleepHour != null && strSleepMin != null){
				if(strSleepHour.equals("")) {
					mSleepHourEditText.setText("0");
					strSleepHour = "0";
				}
				if(strSleepMin.equals("")) {
					mSleepMinEditText.setText("0");
					strSleepMin = "0";
				}

				try {
					if(Integer.valueOf(strSleepHour) > 0) {
						if (Integer.valueOf(strSleepMin) < 0 || Integer.valueOf(strSleepMin) >= 60) {
							rtn = false;
						}
					} else if(Integer.valueOf(strSleepHour) == 0) {
						if(Integer.valueOf(strSleepMin) <= 0 || Integer.valueOf(strSleepMin) >= 60) {
							rtn = false;
						}
					} else {
						rtn = false;
					}
				} catch (NumberFormatException e) {
					rtn = false;
				}
			} else {
				rtn = false;
			}
			return rtn;
		}

        /**
         * Routes taps: start date parts open the start date picker; end date parts and
         * lvInputTimeEnd the end date picker; end time parts the end time picker; start time parts
         * the start time picker. End pickers are seeded from the end fields.
         */
        @Override
        public void onClick(View v)
		{
		    if (v.getId() == R.id.sleep_save_btn)
		    {
		    	saveSleep();
		    }
		    else if (v.getId() == R.id.sleep_cancel_btn)
		    {
		    	dismiss();
		    }
		    else if(v.getId() == R.id.sleep_edit_popup_close_btn)
		    {
		    	dismiss();
		    }
		    else if(v.getId() == R.id.outside_layout)
		    {
		    	dismiss();
		    }
		    else if(v.getId() == R.id.sleep_year_edit_text || v.getId() == R.id.sleep_month_edit_text || v.getId() == R.id.sleep_day_edit_text || v.getId() == R.id.lvInputDate)    //start date
		    {
				Picker.datePickerDialog(context, dateSetListener);
		    }
		    else if(v.getId() == R.id.sleep_year_edit_text_end || v.getId() == R.id.sleep_month_edit_text_end || v.getId() == R.id.sleep_day_edit_text_end || v.getId() == R.id.lvInputTimeEnd)    //end date
		    {
                long milliTime = getMillSecToInputDateEnd("", "");
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(milliTime);
				Picker.datePickerDialog(context, dateSetListenerEnd, cal);
		    }
		    else if(v.getId() == R.id.sleep_start_hour_edit_text_end || v.getId() == R.id.sleep_start_min_edit_text_end || v.getId() == R.id.sleep_start_am_pm_toggle_btn_end || v.getId() == R.id.lvInputTime_end)    //end time
		    {
                long milliTime = getMillSecToInputDateEnd("", "");
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(milliTime);
				Picker.timePickerDialog(context, onTimeSetListenerEnd, cal);
		    }
		    else if (v.getId() == R.id.sleep_start_hour_edit_text || v.getId() == R.id.sleep_start_min_edit_text || v.getId() == R.id.lvInputTime || v.getId() == R.id.sleep_start_am_pm_toggle_btn)
		    {
                long milliTime = getMillSecToInputDate("", "");
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(milliTime);

				Picker.timePickerDialog(context, onTimeSetListener, cal);
			}
		}

        /**
         * The start toggle updates miAmPmType and the end toggle miAmPmTypeEnd.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean b)
        {
            // Toggling AM/PM alone does not recompute the duration or the end; only picker results
            // do.
            if(buttonView == mAmPmSelectButton)
            {
                miAmPmType = b ? 1 : 0;     //1 pm, 0 am
            }
            else
            {
                miAmPmTypeEnd = b ? 1 : 0;  //1 pm, 0 am
            }
        }

		/**
		 * Recomputes the duration as the absolute minute difference between the start and end
		 * fields and writes it to the duration fields. When the gap exceeds 1440 minutes it resets
		 * the end to the start and the duration to 24 hours and 0 minutes; the duration setText
		 * calls fire the watchers, which rewrite the end fields from start plus duration.
		 */
		private void PopupTimeSetting(String TimeCheck)
		{
			String strSleeHour = mSleepHourEditText.getText().toString().trim();
			String strSleeMin  = mSleepMinEditText.getText().toString().trim();
			if(strSleeHour != null && !TextUtils.equals(strSleeHour, ""))
			{
				strSleeHour = strSleeHour + "시간";
			}

			int year    = Integer.parseInt(mYearEditText.getText().toString().trim());
			int month   = Integer.parseInt(mMonthEditText.getText().toString().trim());
			int day     = Integer.parseInt(mDayEditText.getText().toString().trim());
			int hour    = Integer.parseInt(mHourEditText.getText().toString().trim());
			int min     = Integer.parseInt(mMinEditText.getText().toString().trim());
			int tempAmPm = miAmPmType;

			if(hour < 12)
			{
				if(tempAmPm == 1)
				{
					hour += 12;
				}
			}
			else if(hour == 12)
			{
				if(tempAmPm == 0)
				{
					hour = 0;
				}
			}

			Calendar cal = Calendar.getInstance(Locale.getDefault());
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month-1);//월은 0부터 시작..
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);


			long startTime = cal.getTimeInMillis();



			int yearE;
			int monthE;
			int dayE;
			int hourE;
			int minE;
			int tempAmPmEnd;

			yearE            = Integer.parseInt(mYearEditTextEnd.getText().toString().trim());
			monthE           = Integer.parseInt(mMonthEditTextEnd.getText().toString().trim());
			dayE             = Integer.parseInt(mDayEditTextEnd.getText().toString().trim());
			hourE            = Integer.parseInt(mHourEditTextEnd.getText().toString().trim());
			minE             = Integer.parseInt(mMinEditTextEnd.getText().toString().trim());
			tempAmPmEnd      = miAmPmTypeEnd;

			if(hourE < 12)
			{
				if(tempAmPmEnd == 1)
				{
					hourE += 12;
				}
			}
			else if(hourE == 12)
			{
				if(tempAmPmEnd == 0)
				{
					hourE = 0;
				}
			}

			cal = Calendar.getInstance(Locale.getDefault());
			cal.set(Calendar.YEAR, yearE);
			cal.set(Calendar.MONTH, monthE-1);//월은 0부터 시작..
			cal.set(Calendar.DAY_OF_MONTH, dayE);
			cal.set(Calendar.HOUR_OF_DAY, hourE);
			cal.set(Calendar.MINUTE, minE);

			long endTime = cal.getTimeInMillis();


			// Example: start 10 PM and end 6 AM on the next day differ by 480 minutes, giving 8 h
			// 0 min; an end one hour before the start still gives 60 because of the absolute
			// value.
			long diffTime = Math.abs((startTime - endTime)/1000/60);         //diffTime : minutes
            long sleepHour = (diffTime / 60);
            long sleepMin  = (diffTime % 60);


			mSleepHourEditText.setText(sleepHour + "");
			mSleepMinEditText.setText(sleepMin + "");


           // 1440 minutes is 24 hours.
           if (diffTime > 1440){

			   cal.setTimeInMillis(startTime);

			   String startDate = Util.getSleepEndDate(context, cal, "24시간");
			   String endDate = startDate.split(",")[0];
			   String endTime1 = startDate.split(",")[1].trim();

			   int endYear =   Integer.parseInt(endDate.substring(0,4));
			   int endMonth =   Integer.parseInt(endDate.substring(5,7));
			   int endDay =   Integer.parseInt(endDate.substring(8,10));

			   mYearEditTextEnd.setText(endYear + "");
			   mMonthEditTextEnd.setText(endMonth + "");
			   mDayEditTextEnd.setText(endDay + "");

				int endHour = 12;
				int endMin = 0;

			   // A 24-hour value of 12 or more is shown as PM, 13-23 minus 12. "00" is shown as 12 AM.
			   if(Integer.parseInt(endTime1.substring(0,2).toString()) >= 12){
					mAmPmSelectButtonEnd.setChecked(true);
					endHour = (Integer.parseInt(endTime1.substring(0,2).toString()) + 11) % 12 + 1;
					mHourEditTextEnd.setText(endHour + "");

			   }else {

				   mAmPmSelectButtonEnd.setChecked(false);
				   if(TextUtils.equals(endTime1.substring(0,2).toString(), "00")){
				   		mHourEditTextEnd.setText(12 + ""); //12시 표시

				   }else{
				   		endHour = Integer.parseInt(endTime1.substring(0,2).toString());
				   		mHourEditTextEnd.setText(endHour + "");
				   }
			   }

				endMin = Integer.parseInt(endTime1.substring(3, 5));
				mMinEditTextEnd.setText(endMin + "");


			   // These writes replace the end fields computed just above with the start values;
			   // setting the duration to 24 next makes the watchers recompute the end.
			   mYearEditTextEnd.setText(year + "");
			   mMonthEditTextEnd.setText(month + "");
			   mDayEditTextEnd.setText(day + "");
			   mHourEditTextEnd.setText(hour + "");
			   mMinEditTextEnd.setText(min + "");

			   mSleepHourEditText.setText(24 + "");
			   mSleepMinEditText.setText(0 + "");

		   }else{
				 mSleepHourEditText.setText(sleepHour + "");
				 mSleepMinEditText.setText(sleepMin + "");
		   }
		}
	}

    /**
     * Small edit/delete popup anchored on the tapped row. Edit opens the dialog matching lastItem,
     * filled from mCurrentOrders at the tapped position, with the activity as its dismiss listener
     * and the dim layer faded in; delete hands the row view to deleteCategoryItem.
     */
    private class ListItemEditPopup extends HAPopupWindow implements View.OnClickListener {
        public ListItemEditPopup(View anchor) {
            super(anchor);
        }

        @Override
        protected void onCreate() {
            LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.list_delete_popup, null);

            ImageButton deleteButton = (ImageButton) root.findViewById(R.id.list_item_del_btn);
            ImageButton editButton = (ImageButton) root.findViewById(R.id.list_item_edit_btn);

            editButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);

            setContentView(root);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.list_item_edit_btn) {
                // 수정 기능 인식
                switch (lastItem) {
                    case "feeding": {
                        // 수유 리스트 수정 클릭 시
                        FeedEditPopupDialog feedingPopupDialog = new FeedEditPopupDialog(HistoryActivity.this);
                        feedingPopupDialog.initData(mCurrentOrders.get(miListItemLongClickPosition));
                        feedingPopupDialog.setOnDismissListener(HistoryActivity.this);
                        feedingPopupDialog.show(0, 0, 0, 0);
                        // The dim layer appears behind the dialog; onDismiss hides it again.
                        mPopupDimLayout.setAnimation(mFadeInAni);
                        mPopupDimLayout.setVisibility(View.VISIBLE);
                        mFadeInAni.start();
                        break;
                    }
                    case "defecation": {
                        // 배변 리스트 수정 클릭 시
                        DefecationEditPopupWindow defecatingPopupWindow = new DefecationEditPopupWindow(HistoryActivity.this);
                        defecatingPopupWindow.initData(mCurrentOrders.get(miListItemLongClickPosition));
                        defecatingPopupWindow.setOnDismissListener(HistoryActivity.this);
                        defecatingPopupWindow.show(0, 0, 0, 0);
                        mPopupDimLayout.setAnimation(mFadeInAni);
                        mPopupDimLayout.setVisibility(View.VISIBLE);
                        mFadeInAni.start();
                        break;
                    }
                    case "sleeping": {
                        // 수면 리스트 수정 클릭 시
                        SleepEditPopupWindow sleepingPopupWindow = new SleepEditPopupWindow(HistoryActivity.this);
                        sleepingPopupWindow.initData(mCurrentOrders.get(miListItemLongClickPosition));
                        sleepingPopupWindow.setOnDismissListener(HistoryActivity.this);
                        sleepingPopupWindow.show(0, 0, 0, 0);
                        mPopupDimLayout.setAnimation(mFadeInAni);
                        mPopupDimLayout.setVisibility(View.VISIBLE);
                        mFadeInAni.start();
                        break;
                    }
                    case "growth": {
                        // 성장 리스트 수정 클릭 시
                        GrowthEditPopupWindow growthPopupWindow = new GrowthEditPopupWindow(HistoryActivity.this);
                        growthPopupWindow.initData(mCurrentOrders.get(miListItemLongClickPosition));
                        growthPopupWindow.setOnDismissListener(HistoryActivity.this);
                        growthPopupWindow.show(0, 0, 0, 0);
                        mPopupDimLayout.setAnimation(mFadeInAni);
                        mPopupDimLayout.setVisibility(View.VISIBLE);
                        mFadeInAni.start();
                        break;
                    }
                    case "emotion": {
                        // 감정 리스트 수정 클릭 시
                        EmotionEditPopupWindow emotionPopupWindow = new EmotionEditPopupWindow(HistoryActivity.this);
                        emotionPopupWindow.initData(mCurrentOrders.get(miListItemLongClickPosition));
                        emotionPopupWindow.setOnDismissListener(HistoryActivity.this);
                        emotionPopupWindow.show(0, 0, 0, 0);
                        mPopupDimLayout.setAnimation(mFadeInAni);
                        mPopupDimLayout.setVisibility(View.VISIBLE);
                        mFadeInAni.start();
                        break;
                    }
                }

                dismiss();
            } else if (view.getId() == R.id.list_item_del_btn) {
                // The anchor is the row view, whose hidden log_time text identifies the record.
                HistoryActivity.this.deleteCategoryItem(anchor);
                dismiss();
            }
        }
    }

    // history list Item adapter
    class HistoryItemAdapter extends ArrayAdapter<HistoryListItem> {
        /**
         * Same list object as passed in, also held as mCurrentOrders by the list builders.
         */
        private ArrayList<HistoryListItem> items;
        int resourceID = 0;

        /**
         * Keeps the row layout id for inflating new rows.
         */
        public HistoryItemAdapter(Context context, int textViewResourceId, ArrayList<HistoryListItem> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
            resourceID = textViewResourceId;
        }

        /**
         * Binds one row: a date header when m_Top_orders marks the first row of a day, the time,
         * kind icon and memo by event kind, a sleep range over one or two dates, the value text
         * and the hidden time key. Visibility is reset first because rows are recycled.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            ViewWrapper wrapper = null;

            if (convertView == null) {
                view = getLayoutInflater().inflate(resourceID, parent, false);
                wrapper = new ViewWrapper(view);
                view.setTag(wrapper);
            } else {
                view = convertView;
                wrapper = (ViewWrapper) convertView.getTag();
            }

            HistoryListItem item = items.get(position);
            // m_Top_orders must have an entry for every position, which the list builders ensure
            // by adding one flag per item.
            if (item != null) {
                String[] date = item.getDate().split(", ");

                ///TODO :: wrapper 적용 필요
                LinearLayout basic_date_layout = (LinearLayout) view.findViewById(R.id.basic_date_text_linear_layout);

                LinearLayout top_date = (LinearLayout) view.findViewById(R.id.basic_date_text_top_linear_layout);
                TextView tv_top_date = (TextView) view.findViewById(R.id.log_tv_top_date);
                top_date.setVisibility(View.VISIBLE);
                String origin_date = date[0].trim();
                tv_top_date.setText(origin_date);

                if(TextUtils.equals(m_Top_orders.get(position).getBool(),"true"))
                {
                    top_date.setVisibility(View.VISIBLE);
                }
                else
                {
                    top_date.setVisibility(View.GONE);
                }

                TextView tv_pk_time = (TextView) view.findViewById(R.id.log_time);
                TextView tv_day = (TextView) view.findViewById(R.id.log_tv_date);
                tv_day.setVisibility(View.GONE);
                TextView tv_time = (TextView) view.findViewById(R.id.log_tv_time);
                TextView tv_event = (TextView) view.findViewById(R.id.log_tv_event);
                TextView tv_content = (TextView) view.findViewById(R.id.log_tv_content);
                ImageView item_type_view = (ImageView) view.findViewById(R.id.list_item_img_view);
                TextView tv_sleep_start_date = (TextView) view.findViewById(R.id.log_tv_sleep_start_date);
                TextView tv_sleep_start_time = (TextView) view.findViewById(R.id.log_tv_sleep_start_time);
                TextView tv_sleep_end_date = (TextView) view.findViewById(R.id.log_tv_sleep_end_date);
                TextView tv_sleep_end_time = (TextView) view.findViewById(R.id.log_tv_sleep_end_time);
                TextView tv_memo = (TextView) view.findViewById(R.id.tv_memo);

                LinearLayout sleep_multi_layout = (LinearLayout) view.findViewById(R.id.sleep_multi_date_text_linear_layout);

                // Defaults reset on every bind so a recycled row does not keep another kind's
                // layout.
                basic_date_layout.setVisibility(View.VISIBLE);
                sleep_multi_layout.setVisibility(View.GONE);
                item_type_view.setVisibility(View.GONE);
                tv_memo.setVisibility(View.GONE);

                if (item.getEventType() == "defecation") {
                    tv_time.setText(date[1].trim());
                } else if (item.getEventType() == "emotion") {
                    tv_time.setText(date[1].trim());
                } else if (item.getEventType() == "growth") {
                    tv_time.setText(date[1].trim());
                } else if (item.getEventType() == "sleeping") {
                    Calendar start_cal = Calendar.getInstance();
                    start_cal.setTimeInMillis(item.getTime());

                    // The end of a sleep is derived from its start millis and the duration text.
                    String end_sleep_cal = Util.getSleepEndDate(context, start_cal, item.getContent());

                    // When the end text does not contain the start date, the sleep crosses
                    // midnight and both times show in the multi-date layout; otherwise one line
                    // shows start ~ end.
                    if (end_sleep_cal.contains(date[0]) == false) {
                        String[] end_date = end_sleep_cal.split(", ");
                        // 다중 날짜
                        tv_sleep_start_time.setText(date[1].trim());
                        tv_sleep_end_time.setText(end_date[1].trim());

                        basic_date_layout.setVisibility(View.GONE);
                        sleep_multi_layout.setVisibility(View.VISIBLE);
                    } else {
                        String[] end_date = end_sleep_cal.split(", ");
                        // 다중 날짜가 아님 같음
                        tv_time.setText(date[1].trim() + " ~ " + end_date[1].trim());

                        basic_date_layout.setVisibility(View.VISIBLE);
                        sleep_multi_layout.setVisibility(View.GONE);
                    }
                } else if (item.getEventType() == "feeding_mlik") {
                    tv_time.setText(date[1].trim());

                    item_type_view.setImageResource(R.drawable.list_icon_m01_1);
                    item_type_view.setVisibility(View.VISIBLE);

                    // The memo line shows the type, the memo, or the type with the memo in
                    // parentheses on the next line: type "A" and memo "B" give "A" then "(B)".
                    if (TextUtils.isEmpty(item.getType()) == false
                            || TextUtils.isEmpty(item.getMemo()) == false) {
                        tv_memo.setVisibility(View.VISIBLE);

                        tv_memo.setText("");
                        tv_memo.setText(item.getType());

                        if (TextUtils.isEmpty(tv_memo.getText()) == false) {
                            if (TextUtils.isEmpty(item.getMemo()) == false) {
                                tv_memo.setText(tv_memo.getText() + "\n(" + item.getMemo() + ")");

                            }
                        } else {
                            tv_memo.setText(item.getMemo());

                        }

                    }
                } else if (item.getEventType() == "feeding_bf") {
                    tv_time.setText(date[1].trim());

                    item_type_view.setImageResource(R.drawable.list_icon_m01_2);
                    item_type_view.setVisibility(View.VISIBLE);

                    if (TextUtils.isEmpty(item.getType()) == false
                            || TextUtils.isEmpty(item.getMemo()) == false) {
                        tv_memo.setVisibility(View.VISIBLE);

                        tv_memo.setText("");
                        tv_memo.setText(item.getType());

                        if (TextUtils.isEmpty(tv_memo.getText()) == false) {
                            if (TextUtils.isEmpty(item.getMemo()) == false) {
                                tv_memo.setText(tv_memo.getText() + "\n(" + item.getMemo() + ")");

                            }
                        } else {
                            tv_memo.setText(item.getMemo());

                        }

                    }
                } else if (item.getEventType() == "feeding_weaning") {
                    tv_time.setText(date[1].trim());

                    item_type_view.setImageResource(R.drawable.list_icon_m01_3);
                    item_type_view.setVisibility(View.VISIBLE);

                    if (TextUtils.isEmpty(item.getType()) == false
                            || TextUtils.isEmpty(item.getMemo()) == false) {
                        tv_memo.setVisibility(View.VISIBLE);

                        tv_memo.setText("");
                        tv_memo.setText(item.getType());

                    if (TextUtils.isEmpty(tv_memo.getText()) == false) {
                            if (TextUtils.isEmpty(item.getMemo()) == false) {
                                tv_memo.setText(tv_memo.getText() + "\n(" + item.getMemo() + ")");

                            }
                        } else {
                            tv_memo.setText(item.getMemo());

                        }

                    }
                }

                // Hidden primary key: the row's millis, read back by the tap listener and by
                // deleteCategoryItem.
                tv_pk_time.setText(item.getTime() + "");
                tv_event.setText(item.getEvent());

                tv_content.setText(item.getContent());
                // Selected so a long value can scroll as a marquee if the layout enables it.
                tv_content.setSelected(true);
            }

            return view;
        }
    }

    /**
     * 이력 목록 뷰 홀더 객체
     */
    class ViewWrapper {
        /**
         * Stored as each row's tag when the row is created; each getter finds its view on first
         * use and caches it.
         */
        private View mBaseView = null;
        private TextView mtv_memo;
        // ListView에서 사용되는 모든 리소스들 LinearLayout 만
        private LinearLayout mBasicDateLayout = null;
        private LinearLayout mSleepMultiDateLayout = null;
        // 월령/날짜/몇번째/시간 데이터 TextView 만
        private TextView mlog_tv_cnt = null;
        private TextView mDateTimeTextView = null;
        private TextView mSleepStartTimeTextView = null;
        private TextView mSleepEndDateTextView = null;
        private TextView mSleepEndTimeTextView = null;
        private TextView mtv_time_term = null;

        // 아이템 타입이미지/내용 만

        private ImageView mItemTypeImgView = null;
        private TextView mValueTextView = null;
        private TextView mPKTimeTextView = null;

        public ViewWrapper(View base) {
            mBaseView = base;
        }

        /**
         * Cached lookup: the first call finds the view, later calls reuse it.
         */
        public LinearLayout getBasicDateLayout() {
            if (mBasicDateLayout == null) {
                mBasicDateLayout =
                        (LinearLayout) mBaseView.findViewById(R.id.basic_date_text_linear_layout);
            }
            return mBasicDateLayout;
        }

        public LinearLayout getSleepMultiDateLayout() {
            if (mSleepMultiDateLayout == null) {
                mSleepMultiDateLayout =
                        (LinearLayout) mBaseView.findViewById(R.id.sleep_multi_date_text_linear_layout);
            }
            return mSleepMultiDateLayout;
        }

        /**
         * Text view getters also select the view, so marquee text can scroll.
         */
        public TextView getDateTimeTextView() {
            if (mDateTimeTextView == null) {
                mDateTimeTextView = (TextView) mBaseView.findViewById(R.id.log_tv_time);
            }

            mDateTimeTextView.setSelected(true);
            return mDateTimeTextView;
        }

        public TextView getTimeTermTextView() {
            if (mtv_time_term == null) {
                mtv_time_term = (TextView) mBaseView.findViewById(R.id.tv_time_term);
            }

            mtv_time_term.setSelected(true);
            return mtv_time_term;
        }

        public TextView getTvMemoTextView() {
            if (mtv_memo == null) {
                mtv_memo = (TextView) mBaseView.findViewById(R.id.tv_memo);
            }

            mtv_memo.setSelected(true);
            return mtv_memo;
        }

        public TextView getCntTextView() {
            if (mlog_tv_cnt == null) {
                mlog_tv_cnt = (TextView) mBaseView.findViewById(R.id.log_tv_cnt);
            }

            mlog_tv_cnt.setSelected(true);
            return mlog_tv_cnt;
        }

        public TextView getSleepStartTimeTextView() {
            if (mSleepStartTimeTextView == null) {
                mSleepStartTimeTextView = (TextView) mBaseView.findViewById(R.id.log_tv_sleep_start_time);
            }

            mSleepStartTimeTextView.setSelected(true);
            return mSleepStartTimeTextView;
        }

        public TextView getSleepEndDateTextView() {
            if (mSleepEndDateTextView == null) {
                mSleepEndDateTextView = (TextView) mBaseView.findViewById(R.id.log_tv_sleep_end_date);
            }

            mSleepEndDateTextView.setSelected(true);
            return mSleepEndDateTextView;
        }

        public TextView getSleepEndTimeTextView() {
            if (mSleepEndTimeTextView == null) {
                mSleepEndTimeTextView = (TextView) mBaseView.findViewById(R.id.log_tv_sleep_end_time);
            }

            mSleepEndTimeTextView.setSelected(true);
            return mSleepEndTimeTextView;
        }

        public ImageView getItemTypeImgView() {
            if (mItemTypeImgView == null) {
                mItemTypeImgView = (ImageView) mBaseView.findViewById(R.id.list_item_img_view);
            }

            return mItemTypeImgView;
        }

        public TextView getValueTextView() {
            if (mValueTextView == null) {
                mValueTextView = (TextView) mBaseView.findViewById(R.id.log_tv_content);
            }

            mValueTextView.setSelected(true);
            return mValueTextView;
        }

        public TextView getPKTimeTextView() {
            if (mPKTimeTextView == null) {
                mPKTimeTextView = (TextView) mBaseView.findViewById(R.id.log_time);
            }

            mPKTimeTextView.setSelected(true);
            return mPKTimeTextView;
        }
    }
}
