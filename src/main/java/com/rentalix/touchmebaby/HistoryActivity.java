package com.rentalix.touchmebaby;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.rentalix.touchmebaby.database.ActivityLogDBHelper;
import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.DrawCombinedGraph;
import com.rentalix.touchmebaby.util.DrawGraph;
import com.rentalix.touchmebaby.util.HistoryListItem;
import com.rentalix.touchmebaby.util.HistoryTopListItem;
import com.rentalix.touchmebaby.util.L;
import com.rentalix.touchmebaby.util.MakeHistoryList;
import com.rentalix.touchmebaby.util.Util;
import java.util.ArrayList;
import java.util.Calendar;

public class HistoryActivity extends AppCompatActivity implements
        DialogInterface.OnDismissListener, OnChartValueSelectedListener {
	private static final int SWIPE_MIN_DISTANCE = 20;
	private static final int SWIPE_MAX_OFF_PATH = 20;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	Context context = this;
	short page = 0;

	private AdRequest mAdRequest;
	private AdView mAdView;
	private Thread thread;

	private ImageButton mPrevBtn;
	private ImageButton mNextBtn;
	private TextView mCurrentMonthTextView;
	
	LinearLayout mTopPadding;

	private Calendar mCalendar;
	
	CombinedData combinedData;
	DrawCombinedGraph mDrawCombinedGraph;
	
	Context mAppContext;

	CombinedChart mCombinedChart;
	TextView mCombinedLabel_L;
	TextView mCombinedLabel_R;

	ArrayList<ArrayList> mCombinedGraphItems;
	
	LineChart mChart;
	
	HistoryItemAdapter m_adapter;
	
	String locale;

	int miCurruntHistoryType = 0;
	
	int miListItemLongClickPosition = 0;
	long mEditLogTime = 0;

	ArrayList<HistoryListItem> mCurrentOrders = null;

	private int miSelectedYear=0;
	private int miSelectedMonth=0;
	private String mStrHistoryTodayDate = "";
	
	private int miCurrentSearchAddDay = 0;

	Animation fadeout;
	Animation fadein;

	Animation push_left_in;
	Animation push_left_out;
	
	Animation push_right_in;
	Animation push_right_out;
	
	View mPage1;
	View mPage2;
	View mPage3;
	
	FrameLayout mPopupDimLayout;
	Animation   mFadeInAni;
	
	private final int[] arriMonth = {0,1,2,3,4,5,6,7,8,9,10,11};
	private final String[] arrStrMonth = {"1월","2월","3월","4월","5월","6월","7월","8월","9월","10월","11월","12월"};
	
	private LinearLayout mListItemTitleLayout = null;
	private ImageView mListItemTitleImgView  = null;
	private TextView   mListItemTitleTextView= null;
	
	private boolean isFromGrowthActivity = false;
	private int mWeaningValue = 0;

    ArrayList<HistoryTopListItem> m_Top_orders = new ArrayList<HistoryTopListItem>();
	ScrollView scrollViewForGraph = null;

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
			mAdView.pause();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.history2);

        initializeAD();

		new AnalyticsUtil(this).setScreen();

		mAppContext = getApplicationContext();
		locale = getResources().getConfiguration().locale.getLanguage();

		mPopupDimLayout = (FrameLayout) findViewById(R.id.popup_dim_layout);
		mFadeInAni = AnimationUtils.loadAnimation(context, R.anim.fadein);
		// Fill-after keeps the dim layer at its final faded-in state once the animation ends.
		mFadeInAni.setFillAfter(true);

		mPrevBtn = (ImageButton) findViewById(R.id.prev_btn);
		mNextBtn = (ImageButton) findViewById(R.id.next_btn);
		mCalendar = Calendar.getInstance();
		
		mTopPadding = (LinearLayout)findViewById(R.id.top_padding);
		
		mCombinedLabel_L = (TextView)findViewById(R.id.combined_label_left);
		mCombinedLabel_R = (TextView)findViewById(R.id.combined_label_right);
		/*
		 * Date Parameter 로 입력받음
		 * 입력받지 않았을 시 현재 calendar 의 년, 월을 사용한다.
		 */
		mStrHistoryTodayDate = getIntent().getStringExtra("date");
		// The date extra is split on "-", "." or ",", so "2021.3.15" and "2021-3-15" both become
		// year 2021, month 3, day 15. Fewer than three parts, or a part that is not a number,
		// throws here.
		if (mStrHistoryTodayDate != null && !mStrHistoryTodayDate.equals("") ){
			mStrHistoryTodayDate = mStrHistoryTodayDate.replace("-", ",").replace(".", ",");
			
			String arr[] = mStrHistoryTodayDate.split(",");
			int year = Integer.parseInt(arr[0].trim());
			int monOfYear = Integer.parseInt(arr[1].trim());
			int day = Integer.parseInt(arr[2].trim());
			
			mCalendar.set(year, monOfYear, day);
			
			miSelectedYear = year;
			miSelectedMonth = monOfYear;
		}
		
		mCurrentMonthTextView = (TextView)findViewById(R.id.month_year_text_view);
		// Zero means no usable date was passed. The label then shows whatever mCalendar holds,
		// which is the current month when there was no extra.
		if (miSelectedYear == 0 || miSelectedMonth == 0) {
			mCurrentMonthTextView.setText( getMonthName( mCalendar.get(Calendar.MONTH) ) + ", " + mCalendar.get(Calendar.YEAR) );
		} else {
			// This turns the 1-based month back into a Calendar month and sets day 1. For month 3,
			// arriMonth[2] is 2 (March) and the label reads "3월, 2021". A month outside 1..12
			// throws here.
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

		mCurrentOrders = new ArrayList<HistoryListItem>();

		mListItemTitleLayout = (LinearLayout)findViewById(R.id.list_item_title_layout);
		mListItemTitleLayout.setVisibility(View.GONE);
		
		mListItemTitleImgView = (ImageView)findViewById(R.id.list_item_title_img);
		mListItemTitleTextView= (TextView)findViewById(R.id.list_item_title_text_view);
		
		// 페이지 1 : 종류별 보기
		// 페이지 2 : 월별 보기
		// 페이지 3 : 성장 이력
		mPage1 = findViewById(R.id.page1);
		mPage2 = findViewById(R.id.page2);
		mPage3 = findViewById(R.id.page3);
		
		// The activity starts on the category menu with the graph hidden until a category is
		// picked.
		mPage1.setVisibility(View.VISIBLE);
		mPage2.setVisibility(View.GONE);
		findViewById(R.id.LL_Graph_Layout).setVisibility(View.GONE);
		mPage3.setVisibility(View.GONE);
		
		mDrawCombinedGraph = new DrawCombinedGraph(context, (CombinedChart)findViewById(R.id.combinedChart));
		// The GROWTH_HISTORY extra opens straight onto the growth page instead of the category
		// menu.
		if(getIntent().getBooleanExtra("GROWTH_HISTORY", false)) {
			view_growth_history();
			isFromGrowthActivity = true;
		} else {
			makeHistoryMainList();
		}
	}

    private void initializeAD() {
		Boolean isAdBlock = Util.getIsAdBlock(context,"BANNER_BOTTOM_HISTOR");

        mAdView = findViewById(R.id.adView);
        mAdRequest = new AdRequest.Builder().build();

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
        // The banner layout is shown and an ad is requested only when getIsAdBlock returns true.
        // Otherwise no request is sent.
        if(isAdBlock){
            bannerAdLayout.setVisibility(View.VISIBLE);
            mAdView.loadAd(mAdRequest);
        } else {
            bannerAdLayout.setVisibility(View.GONE);
        }
    }

	/**
	 * iMonth must be a 0-based Calendar month from 0 to 11. The Korean label is returned whatever
	 * the locale.
	 */
	private String getMonthName(int iMonth) {
		String strMonthName = "";
		
		strMonthName = arrStrMonth[iMonth];
		
		return strMonthName;
	}	

	private void view_growth_history() {
		// 4 is View.INVISIBLE. The arrows keep their space, so the header does not shift on the
		// growth page.
		mPrevBtn.setVisibility(4);
		mNextBtn.setVisibility(4);
		mCurrentMonthTextView.setVisibility(View.GONE);
		// page 2 is the growth page, page 1 is a category list, and 0 is the initial category
		// menu.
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
				// The vaccine record opens its own screen and returns before any page switch.
				startActivity( new Intent(context, VaccineActivity2.class) );
				new AnalyticsUtil(this).setEvent("기록보기-종류별보기", "예방접종");
				return ;
			}
			
			// 0 is View.VISIBLE.
			mPrevBtn.setVisibility(0);
			mNextBtn.setVisibility(0);
			mCurrentMonthTextView.setVisibility(View.VISIBLE);
			page = 1;
			mPage1.startAnimation(push_left_out);
			mPage1.setVisibility(View.GONE);
			mPage2.startAnimation(push_left_in);
			mPage2.setVisibility(View.VISIBLE);
			// The graph area is only shown for category lists, not for the growth page.
			findViewById(R.id.LL_Graph_Layout).setVisibility(View.VISIBLE);
		}
	}


	ListView historyList;
	
	/**
	 * 성장이력
	 */
	private void makeGrowthHistory()
	{
		lastItem = "growth";

		mChart = (LineChart)findViewById(R.id.grow_graphMP);
		DrawGraph DG = new DrawGraph(context, mChart, "history");
		DG.setDataBaby();
		
		String str = "";

		ArrayList<HistoryListItem> orders = new ArrayList<HistoryListItem>();
		orders = MakeHistoryList.makeHistoryCategoryList(context, this, "growth");
		mCurrentOrders = orders;
		
		/**
		 * 날짜별 헤더 표시 여부
		 */
		m_Top_orders.clear();
		// This builds one header entry per list row, so m_Top_orders index i always matches orders
		// index i. "true" marks the first row of a new day. An empty list leaves no entries.
		for(int i=0;i< orders.size();i++)
		{
			HistoryListItem hItem = orders.get(i);
			// The day key is the text before the first ", " in the date. A date without ", " is
			// used whole.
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

		growList.setOnItemClickListener(editPopupClickListener);
		
		TextView tv = (TextView)findViewById(R.id.grow_no_data_text);
		if (adapter.isEmpty()) {
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}

		mListItemTitleImgView.setBackgroundResource(R.drawable.list_icon_m05);
		mListItemTitleTextView.setText(getResources().getString(R.string.string_growth));
		mListItemTitleLayout.setVisibility(View.VISIBLE);
	}

	private void deleteCategoryItem(View view) {
		final String time = ((TextView)view.findViewById(R.id.log_time)).getText().toString();

		Log.d("TouchMeBaby", " long click time => " + time);
		
		new AlertDialog.Builder(context).setMessage(R.string.listview_delete_item)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityLogDBHelper dbHelper = new ActivityLogDBHelper(context);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
			    
				// This deletes every activitylog row for the shown baby whose time equals the
				// row's log_time text. A count of 0 means nothing matched, and the list is
				// reloaded either way.
				int cnt = db.delete("activitylog", 
					    "time = ? and baby_id = " + Common.giShowBabyID, new String[] { time });
				Log.d("TouchMeBaby", "Delete Log count : " + cnt);
				db.close();
				dialog.dismiss();
				makeHistoryCategoryList();
			}
		}).setNegativeButton("Cancel",new DialogInterface.OnClickListener(){//취소버튼
            @Override
            public void onClick(DialogInterface dialog, int which) {	
            	dialog.dismiss();
            }
		}).show();
	}
	
	String lastItem = "";
	/**
	 * This redraws whichever list was last built. "growth" goes to the growth page, and an empty
	 * lastItem means nothing has been shown yet, so it does nothing.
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
	
	/**
	 * Any existing dialog is always dismissed and dropped, so each call shows a fresh dialog. The
	 * message is set after show().
	 */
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

	/**
	 * This keeps the dialog reference, and the next showProgress discards it.
	 */
	private void hideProgress() {
		if (mProgress != null) {
			if (mProgress.isShowing()) {
				mProgress.dismiss();
			}
		}
	}
	
	/**
	 * Interrupting the previous thread does not cancel list building, because that work runs on
	 * the UI thread. The background thread only posts it there, so this method returns before the
	 * list is built.
	 */
	private void makeHistoryCategoryList(final String event) {
		if (thread != null) {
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
		    miListItemLongClickPosition = position;
		    // The hidden log_time view must hold a plain number. Any other text throws
		    // NumberFormatException from Long.valueOf.
		    mEditLogTime = Long.valueOf(((TextView)view.findViewById(R.id.log_time)).getText().toString().trim());

            // The popup offset is given as 160dp right and 80dp up, converted to pixels for the
            // screen density.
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
			// These offsets are raw pixels, not converted from dp.
			p.showListEditPopup(15, -180);
			// Returning false leaves the long press unconsumed by this listener.
			return false;
		}
	};

}
