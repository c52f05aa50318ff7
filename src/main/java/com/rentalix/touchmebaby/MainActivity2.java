/*
 * Drives the home screen of a baby-care log for one selected baby, slot 0 to 2. The slot is stored
 * through Util.setShowBabyID and mirrored in Common.giShowBabyID, and the local SQLite queries
 * here filter on it. onCreate handles push and launch extras, sizes the sliding baby panel and
 * runs one-time setup. onResume picks a bottom banner and calls resumeMain, which reloads the
 * latest feeding, defecation, emotion, growth and vaccine data, starts the elapsed-time and blink
 * threads, and fades the tiles in. Those threads send Bundles to Handlers created on the main
 * thread, which update the views; onPause stops them by clearing shared flags. Picking another
 * baby restarts this activity, and tile taps fade the other tiles out before opening a feature
 * screen.
 */
package com.rentalix.touchmebaby;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rentalix.common.Api;
import com.rentalix.common.HAPopupDialog;
import com.rentalix.common.MyResponse;
import com.rentalix.common.NoticeRecord;
import com.rentalix.touchmebaby.database.ActivityLogDBHelper;
import com.rentalix.touchmebaby.database.ImportFreeDBHelper;
import com.rentalix.touchmebaby.database.VaccinationDBHelper;
import com.rentalix.touchmebaby.member.SignInActivity;
import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.BirthCountItem;
import com.rentalix.touchmebaby.util.ChromeClient;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.CustomNotification;
import com.rentalix.touchmebaby.util.HAToast;
import com.rentalix.touchmebaby.util.L;
import com.rentalix.touchmebaby.util.SchedulerTopBar;
import com.rentalix.touchmebaby.util.ShareUtil;
import com.rentalix.touchmebaby.util.SimpleProgress;
import com.rentalix.touchmebaby.util.UserAuth;
import com.rentalix.touchmebaby.util.Util;
import com.rentalix.touchmebaby.util.WebViewInterface;
import com.rentalix.ui.ADDialogPopupWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity2 extends AppCompatActivity {
	/**
	 * Language code of the configuration read in onCreate, such as "ko". onCreate, setBirthCount
	 * and setNoti compare it to choose the Korean age format or larger labels; the Handler rereads
	 * the live locale instead.
	 */
	private String locale;
	/**
	 * Holds this activity itself. Inner classes, timers and dialogs use it to start screens and
	 * load animations, and main_tile_fadein and main_tile_fadeout cast it back to Activity to
	 * reach runOnUiThread.
	 */
	private Context 	context = this;
	/**
	 * Application context captured in onCreate and passed to requestKillProcess by both quit
	 * paths.
	 */
	private Context  	mAppContext = null;
	/**
	 * The sliding baby-selection panel. Its leftMargin, held in layoutParams, is 0 while open and
	 * screen width minus 60 dp while closed.
	 */
	private LinearLayout mLayoutForBabySelect = null;
	/**
	 * One params object is shared by onCreate, resumeMain and both panel methods, so each margin
	 * change is applied by passing it back through setLayoutParams.
	 */
	private FrameLayout.LayoutParams layoutParams = null;
	private ScrollView 	mainScrollView = null;
	/**
	 * The three slot buttons, kept so closeMultiBabySelectLayout(int) can highlight the chosen
	 * slot without looking the views up again.
	 */
	private ImageButton babyPhotoSelectImgBtnOne = null;
	private ImageButton babyPhotoSelectImgBtnTwo = null;
	private ImageButton babyPhotoSelectImgBtnThree = null;

	/**
	 * These label views are looked up only for non-Korean locales on a later run, where onCreate
	 * raises them to 18sp; otherwise they stay null and nothing else here reads them.
	 */
	private TextView tv_main_community_un_title = null;
	private TextView tv_main_friends_un_title = null;
	private TextView textView4 = null;
	private TextView def_title_txt = null;
	private TextView main_tv_sleep = null;
	private TextView main_tv_diary = null;
	private TextView growth_title_txt = null;
	private TextView main_tv_emotion = null;
	private TextView main_tv_vaccine = null;
	private TextView title_09 = null;

	UserAuth auth;
	/**
	 * True while the current baby has a stored name. resumeMain sets it, and btnClickHandler opens
	 * the feature tiles only when it is true.
	 */
	private boolean     bIsRegBaby = false;
	/**
	 * Slot last chosen in the panel. The delayed refreshBabyInfo reads it 100 ms after
	 * closeMultiBabySelectLayout(int) stores it.
	 */
	private int 			miSelectedBabyID = 0;
	private String 		viewContentsNum = "";
	/**
	 * Start time in milliseconds that onActivityResult subtracts from the current time to judge
	 * whether a share returned too quickly.
	 */
	private long 			SHARE_EVENT_TIMER = 0;
	/**
	 * Thread that posts elapsed minutes once a minute. A new one starts on every resume, and
	 * onPause stops the previous one through its runThread flag.
	 */
	private EventElapsedTimer eventTimerThread;
	ShowZmarkThread zmarkThread;
	ShowBfmarkThread bfmarkThread;
	/**
	 * Set when the intro popup is shown on the first execution. It keeps the AdMob container
	 * hidden and the quit dialog without a square banner for this run.
	 */
	boolean mFirstTimeRun = false;
	/**
	 * Last seen community feed index. It is read from prefs, replaced in memory by the server's
	 * last_idx, and saved back only when the friends or community tile is tapped, so the next
	 * badge count starts from there.
	 */
	String mMoms_lastIdx = "0";
	/**
	 * Badge showing the count of new community posts; hidden when the count is 0 or empty.
	 */
	TextView mMoms_new_feed;

	/**
	 * Root view recorded by the setContentView overrides; onDestroy walks it to drop drawables.
	 */
	private ViewGroup m_contentView = null;
	/**
	 * Becomes true only when the open animation ends and false when the close animation ends, so a
	 * tap during an animation sees the previous state.
	 */
	private boolean 	bIsMultiBabySelectLayoutShow = false;
	/**
	 * Gate for tile taps. It is false while a baby switch or panel opening is in progress and set
	 * back to true by the panel close and by each fade-in task.
	 */
	boolean 	bBtnClick = true;

	/**
	 * Exclusive bound in milliseconds for the random delay before each tile animation; 50 gives
	 * delays of 0 to 49 ms.
	 */
	int startTimeOffset = 50;
	final int animDuration = 50;
	/**
	 * Delay in milliseconds between a tile tap and starting its screen, leaving the 50 ms fade-out
	 * time to run first.
	 */
	int activityTimer = 100;
	/**
	 * Index 0 to 14 of the last tapped tile, or -1 before any tap. main_tile_fadeout stores it,
	 * and main_tile_fadein skips that tile because it was never hidden.
	 */
	int selectedTile = -1;
	private AdView mAdView;
	private AdRequest mAdRequest;
	/**
	 * Quit confirmation dialog built by initQuitDialog; onBackPressed builds one if it is still
	 * null.
	 */
	ADDialogPopupWindow dQuitPopup;
	private WebView mWebView;
	private ArrayList<String> adArray;
	/**
	 * Which bottom banner setAdSetting chose, "ad" or "web"; alertErrorMessage finishes the
	 * activity only for "ad".
	 */
	private String strAdType = "";
	private ChromeClient chromeClient;
	private WebViewInterface mWebInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates the home layout through the superclass method rather than this class's
		// setContentView(int) override.
		super.setContentView(R.layout.main_new);
		// Mutes ad audio before any ad request is made on this screen.
		MobileAds.setAppVolume(0.0f);
		MobileAds.setAppMuted(true);
		auth = new UserAuth(this);
		locale = getResources().getConfiguration().locale.getLanguage();

		Bundle bundle = getIntent().getExtras();
		// A babyId extra of 0 or more, such as from the top-bar notification, overrides the stored
		// selection before anything reads it; the default -1 leaves the selection unchanged.
		int pushedBabyId = getIntent().getIntExtra("babyId", -1);
		if(pushedBabyId>-1){
			Common.giShowBabyID = pushedBabyId;
			Util.setShowBabyID(context, pushedBabyId);
		}
		// Logs entry to analytics and Crashlytics, tagged by whether fromTop equals "OK" and by
		// the baby ID. Any exception is dropped so logging never blocks startup.
		try {
			if(TextUtils.equals(getIntent().getStringExtra("fromTop"), "OK")) {
				new AnalyticsUtil(context).setEvent("메인진입","탑바-아기-"+pushedBabyId);
				FirebaseCrashlytics.getInstance().log("메인진입 탑바-아기-"+pushedBabyId);
			}
			else {
				int baby_id = Util.getShowBabyID(context);
				new AnalyticsUtil(context).setEvent("메인진입","일반-아기-"+baby_id);
				FirebaseCrashlytics.getInstance().log("메인진입 일반-아기-"+baby_id);
			}
		} catch (Exception e) {
		}
		// Push launch. With viewConents_pushFlag "Y" it opens FriendsActivity, with URL
		// FRIENDS_MAIN for VIEWCONTENTS or SMART_MAIN for VIEWFMARKET; another type sends no URL
		// extra. Without the flag it shows the title, message and link in a popup.
		if (Boolean.valueOf(getIntent().getBooleanExtra("pushed", false))) {
			String pushmsg = getIntent().getStringExtra("pushMsg");
			String pushtit = getIntent().getStringExtra("pushTit");
			String pushUrl = getIntent().getStringExtra("pushUrl");
			String pushimg = getIntent().getStringExtra("pushImg");
			String viewContentsPushFlag = getIntent().getStringExtra("viewConents_pushFlag");
			String viewContentsType = getIntent().getStringExtra("viewContentsType");
			viewContentsNum = getIntent().getStringExtra("viewContentsNum");
			if(TextUtils.equals(viewContentsPushFlag, "Y")){
				Intent i = new Intent(this, FriendsActivity.class);
				if(TextUtils.equals(viewContentsType, "VIEWCONTENTS")){
					i.putExtra("URL", "FRIENDS_MAIN");
				}
				else if(TextUtils.equals(viewContentsType, "VIEWFMARKET")){
					i.putExtra("URL","SMART_MAIN");
				}
				i.putExtra("viewContentsNum", viewContentsNum);
				startActivity(i);
			}
			else {
				showPushedMessage(pushtit, pushmsg, pushUrl, pushimg);
			}
		}

		mAppContext = getApplicationContext();

		mMoms_new_feed = (TextView)findViewById(R.id.tv_main_friends_title_1);

		mLayoutForBabySelect = (LinearLayout)findViewById(R.id.multi_baby_select_layout);
		// Panel width is the screen width in pixels minus 30 dp. For example, 1080 px at density 3
		// gives 1080 - 90 = 990 px.
		layoutParams = (FrameLayout.LayoutParams)mLayoutForBabySelect.getLayoutParams();
		layoutParams.width = (int)curWidthPX() - (int)Util.dp2Pixel(30, context);
		mLayoutForBabySelect.setLayoutParams(layoutParams);

		babyPhotoSelectImgBtnOne = (ImageButton)findViewById(R.id.baby_select_btn_0);
		babyPhotoSelectImgBtnTwo = (ImageButton)findViewById(R.id.baby_select_btn_1);
		babyPhotoSelectImgBtnThree = (ImageButton)findViewById(R.id.baby_select_btn_2);

		// Reloads the global ID from prefs so it matches storage whether or not a babyId extra was
		// given.
		Common.giShowBabyID = Util.getShowBabyID(context);

		// Enable if first time use
		bIsRegBaby = false;
		// Starts in the no-baby state; resumeMain switches to baby_info once it finds a stored
		// name.
		findViewById(R.id.baby_info).setVisibility(View.GONE);
		findViewById(R.id.no_baby_info_text).setVisibility(View.VISIBLE);

		mainScrollView = (ScrollView)findViewById(R.id.ScrollView01);
		// Any touch on the scroll view closes the baby panel. Returning false lets the scroll view
		// still handle the touch and scroll.
		mainScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// For Multi Baby User : Hide BabySelection Menu
				closeMultiBabySelectLayout();
				return false;
			}
		});

		// Setup only for a current baby with a name. The first execution shows the intro popup;
		// later runs fetch the latest notice in Korean or enlarge labels otherwise. Either way the
		// top-bar alarm is then registered if it is missing.
		if(!Util.getBabyname(context).equals("")){
			if (Util.getPrefIsAppFirstExec(context)) {
				new IntroPopupWindow(MainActivity2.this).show(0, 0, 0, 0);
				mFirstTimeRun = true;
			} else {
				try {
					if (locale.equals("ko")) {
						checkNewNotice();
					} else {
						// Any failure while resizing labels is reported to Crashlytics and does
						// not stop onCreate.
						tv_main_community_un_title = ((TextView) findViewById(R.id.tv_main_community_un_title));
						tv_main_friends_un_title = ((TextView) findViewById(R.id.tv_main_friends_un_title));
						textView4 = ((TextView) findViewById(R.id.textView4));
						def_title_txt = ((TextView) findViewById(R.id.def_title_txt));
						main_tv_sleep = ((TextView) findViewById(R.id.main_tv_sleep));
						main_tv_diary = ((TextView) findViewById(R.id.main_tv_diary));
						growth_title_txt = ((TextView) findViewById(R.id.growth_title_txt));
						main_tv_emotion = ((TextView) findViewById(R.id.main_tv_emotion));
						main_tv_vaccine = ((TextView) findViewById(R.id.main_tv_vaccine));
						title_09 = ((TextView) findViewById(R.id.title_09));
						textView4.setTextSize(18f);
						def_title_txt.setTextSize(18f);
						main_tv_sleep.setTextSize(18f);
						main_tv_diary.setTextSize(18f);
						growth_title_txt.setTextSize(18f);
						main_tv_emotion.setTextSize(18f);
						main_tv_vaccine.setTextSize(18f);
						title_09.setTextSize(18f);
						tv_main_community_un_title.setTextSize(18f);
						tv_main_friends_un_title.setTextSize(18f);
					}
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			}
			new SchedulerTopBar();
			// Registers the alarm only when it is not already registered, so repeated launches do
			// not add another.
			if(!SchedulerTopBar.checkRegisteredAlarm(context)){
				new SchedulerTopBar();
				SchedulerTopBar.registerAlarm(context);
			}
		}

		try {
			// A failure to ask the server for the new-post count is printed and ignored; the badge
			// stays hidden.
			checkMomsCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows one bottom banner kind, chosen at random from the stored ad list, and only while
	 * getIsAdBlock for BANNER_BOTTOM_MAIN is true. Both containers are hidden first, so at most
	 * one is visible. An empty list or an unlisted type leaves both hidden. dQuitPopup is created
	 * through initQuitDialog, which is reached from here, or from onBackPressed when it is missing.
	 */
	private void setAdSetting(){
		try {
			// If reading the stored ad list throws, adArray keeps its earlier value, which is null
			// on the first resume, and then no container is touched.
			adArray = Util.getAdViewPref(context);
		} catch (Exception e) {
		}

		if(adArray!=null) {
			LinearLayout adLayout = findViewById(R.id.adLayout);
			LinearLayout wvLayout = findViewById(R.id.wvLayout);

			adLayout.setVisibility(View.GONE);
			wvLayout.setVisibility(View.GONE);
			// Requires a non-empty list and the BANNER_BOTTOM_MAIN flag. With a list of two types,
			// each one is picked on about half of the resumes.
			if (adArray.size() > 0 && (boolean) Util.getIsAdBlock(context, "BANNER_BOTTOM_MAIN")==true) {
				int rnd = new Random().nextInt(adArray.size());
				String type = adArray.get(rnd);
				if(TextUtils.equals("BANNER_BOTTOM_MAIN", type)){
					adLayout.setVisibility(View.VISIBLE);
					strAdType = "ad";
					initializeAD();
					Log.e("dev ", "  =================== ad");
				} else if(TextUtils.equals("BANNER_BOTTOM_MAIN_CUSTOM", type)){
					// The web banner gets a quit dialog with no ad request, so that dialog never
					// creates a square banner.
					initQuitDialog(null);
					wvLayout.setVisibility(View.VISIBLE);
					strAdType = "web";
					initializeWebView();
					Log.e("dev ", "  =================== web");
				}
			}
		}
	}


	/**
	 * Shows a progress spinner, asks the server for notices and looks only at the first entry of
	 * data. It opens the notice popup only when NoticeRecord does not already mark that noticeIdx
	 * as shown.
	 */
	private void checkNewNotice() {
		SimpleProgress.show(this);
		Api.boardNotice(new MyResponse() {
			@Override
			public void onResponse(int requestCode, JSONObject response) {
				// A finishing activity skips all UI work, including dismissing the spinner.
				if (isFinishing()) return;

				SimpleProgress.dismiss();
				// A response other than SUCCESS, or an empty data array, dismisses the spinner and
				// shows nothing.
				if (response.optString("resultMsg").equals("SUCCESS")) {

					JSONArray array = response.optJSONArray("data");
					if (array != null && array.length() > 0) {
						JSONObject notice = array.optJSONObject(0);
						if (!NoticeRecord.isShown(getApplicationContext(),
								notice.optInt("noticeIdx"))) {
							showNewNotice(notice);
						}
					}
				}
			}
		});
	}
	private void checkMomsCount(){
		// Hides the badge first so a failed or non-SUCCESS reply leaves it hidden.
		mMoms_new_feed.setVisibility(View.GONE);
		mMoms_lastIdx = Util.getPrefString(context, Util.PREF_MOMS.FILE_KEY, Util.PREF_MOMS.KEY_LASTIDX );
		// No stored index means the server is asked with "0".
		if(TextUtils.isEmpty(mMoms_lastIdx)){
			mMoms_lastIdx = "0";
		}
		Api.checkMomsLastIdx(Util.getDeviceLang(), mMoms_lastIdx, new MyResponse() {
			@Override
			public void onResponse(int requestCode, JSONObject response) {
				if (isFinishing()) return;
				if(TextUtils.equals(response.optString("resultMsg"), "SUCCESS")){
					L.d("TOTAL", response.optString("total_count"));
					// Keeps the server's newest index in memory only; btnClickHandler persists it
					// when the user opens the feed.
					mMoms_lastIdx = response.optString("last_idx");
					// A total of "0" or an empty total hides the badge; any other value is shown
					// as text, for example "7".
					if(TextUtils.equals(response.optString("total_count"), "0") || TextUtils.isEmpty(response.optString("total_count"))){
						mMoms_new_feed.setText("0");
						mMoms_new_feed.setVisibility(View.GONE);
					}
					else {
						mMoms_new_feed.setText(response.optString("total_count"));
						mMoms_new_feed.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	private void initializeWebView() {
		// Sets up the WebView banner. It builds a custom user agent, enables JavaScript, loads the
		// banner page and exposes WebViewInterface to the page as "app".
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.setWebViewClient(new CustomScheme());
		WebSettings webViewSetting = mWebView.getSettings();

		String versionName = "";
		int versionCode = 0;
		// If the package lookup fails, the version name stays "" and the code stays 0.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {

		}
		String provider_id = auth.getProvider_id();
		String useremail = auth.getUseremail();
		String username = auth.getUsername();
		String deviceid = Util.getDeviceId(context);
		String versionCodeStr = versionCode + "";
		String locale = Util.getDeviceLang();
		String mainBabyId = Util.getShowBabyID(context) + "";
		String mainBabyBirth = Util.getBabyBirthDay(context);
		String mainBabySex = Util.getBabySex(context) + "";
		String mainBabyName = Util.getBabyname(context) + "";
		String userphoto = auth.getUserphoto();
		// The user agent joins 13 fields with "||" in a fixed order: a fixed token, provider,
		// email, name, device ID, a second fixed token, language, version code, baby ID, birth
		// date, sex, baby name and photo. A null field becomes the text "null" by string
		// concatenation.
		String userAgentStr = "ALLBABYAPP" + "||" + provider_id + "||";
		userAgentStr = userAgentStr + useremail + "||";
		userAgentStr = userAgentStr + username + "||";
		userAgentStr = userAgentStr + deviceid + "||";
		userAgentStr = userAgentStr + "D002" + "||";
		userAgentStr = userAgentStr + locale + "||";
		userAgentStr = userAgentStr + versionCodeStr + "||";
		userAgentStr = userAgentStr + mainBabyId + "||";
		userAgentStr = userAgentStr + mainBabyBirth + "||";
		userAgentStr = userAgentStr + mainBabySex + "||";
		userAgentStr = userAgentStr + mainBabyName + "||";
		userAgentStr = userAgentStr + userphoto;
		try {
			// Percent-encodes the whole string as UTF-8. If encoding throws, the unencoded string
			// is set instead.
			userAgentStr = URLEncoder.encode(userAgentStr, "UTF-8");
			webViewSetting.setUserAgentString(userAgentStr);
		} catch (Exception e1) {
			webViewSetting.setUserAgentString(userAgentStr);
		}

		webViewSetting.setAppCacheEnabled(false);
		// JavaScript must be on for the "app" bridge. File and content access stay on, while
		// file-URL and universal access from file pages stay off.
		webViewSetting.setJavaScriptEnabled(true);
		webViewSetting.setLoadWithOverviewMode(true);
		webViewSetting.setAllowFileAccess(true);
		webViewSetting.setAllowContentAccess(true);
		webViewSetting.setAllowFileAccessFromFileURLs(false);
		webViewSetting.setAllowUniversalAccessFromFileURLs(false);
		webViewSetting.setDefaultTextEncodingName("UTF-8");
		webViewSetting.setUseWideViewPort(true);
		// A transparent background lets the banner area show the layout behind it while the page
		// loads.
		mWebView.setBackgroundColor(Color.TRANSPARENT);

		String ts = Long.valueOf(System.currentTimeMillis()).toString();
		String strUrl = "https://app.example/apps/_baby_wap/banner/banner_main_bottom.htm";
		mWebView.loadUrl(strUrl);

		mWebInterface = new WebViewInterface(this, mWebView);
		// Registers the bridge under the name "app" for script in the loaded page.
		mWebView.addJavascriptInterface(mWebInterface, "app");
	}
	private void initializeAD() {
		//광고
		Boolean isBlockAd  = (Boolean)Util.getIsAdBlock(context,"BANNER_BOTTOM_MAIN");
		mAdView = (AdView)findViewById(R.id.adView);

		mAdRequest = new AdRequest.Builder().build();

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);

		// The listener only logs, except onAdLoaded. The showToast helper is not called in the
		// code shown here.
		mAdView.setAdListener(new AdListener() {
			private void showToast(String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onAdLoaded() {
				// A loaded ad becomes visible only after the first run and with a named baby;
				// otherwise the container stays hidden.
				if(mFirstTimeRun == false){
					if(TextUtils.equals(Util.getBabyname(context), "")){
						adLayout.setVisibility(View.GONE);
					}else
						adLayout.setVisibility(View.VISIBLE);
				}else{
					adLayout.setVisibility(View.GONE);
				}

				L.d("ADMOB", "Ad Loaded 광고를 받으면 호출됩니다.");
			}
			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				super.onAdFailedToLoad(adError);
				L.d("ADMOB", String.format("Ad failed to load with error code %d.",adError.getCode()));
			}

			@Override
			public void onAdOpened() {
				L.d("ADMOB", "Ad opened. 광고에서 화면을 채우는 오버레이가 열리면 호출");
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

		// The container is hidden until onAdLoaded decides, so an empty slot is never shown while
		// the request is pending.
		adLayout.setVisibility(View.GONE);
		if(isBlockAd){
			mAdView.loadAd(mAdRequest);
		}else{
			adLayout.setVisibility(View.GONE);
		}

		// The quit dialog reuses this ad request only after the first run with a named baby, which
		// allows its square banner; otherwise it is built with null.
		if(mFirstTimeRun == false){
			if(TextUtils.equals(Util.getBabyname(context), "")){
				initQuitDialog(null);
				adLayout.setVisibility(View.GONE);
			}else
				initQuitDialog(mAdRequest);
		}else{
			initQuitDialog(null);
			adLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Builds the quit dialog. A draw of 0 to 9 picks the variant: 7 adds a rate-the-app line and
	 * store link, 8 adds a share line, and the other eight values give the plain text. Yes always
	 * finishes and kills the process.
	 */
	private void initQuitDialog(AdRequest adRequest){
		//All Ad Type - key = SQUARE_DIALOG
		dQuitPopup = new ADDialogPopupWindow(MainActivity2.this, true);
		String strPopupMsg = getResources().getString(R.string.quit_message);
		String strPopupCancelBtn = getResources().getString(android.R.string.cancel);
		int mfRand   = new Random().nextInt(10);
		// One draw in ten, a 10% chance, turns the cancel button into a link to the store listing.
		if(mfRand == 7){
			strPopupMsg = strPopupMsg+getResources().getString(R.string.quit_message_rateApp);
			strPopupCancelBtn = getResources().getString(R.string.quit_message_rateApp_cancel);
		}
		if(mfRand == 8){
			strPopupMsg = strPopupMsg+getResources().getString(R.string.quit_message_shareApp);
			strPopupCancelBtn = getResources().getString(R.string.quit_message_shareApp_cancel);
		}
		dQuitPopup.setCancelText(strPopupCancelBtn);
		dQuitPopup.setMessage(strPopupMsg);
		dQuitPopup.setOnClickListener(new View.OnClickListener() {
			// Finishes first, then requestKillProcess ends the whole process rather than leaving
			// it in the background.
			@Override
			public void onClick(View view) {//YES
				MainActivity2.this.finish();
				requestKillProcess(mAppContext);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View view) {//NO
				// The cancel button acts only on the draw: 7 opens the store, 8 shares the app,
				// and anything else just dismisses the dialog.
				if(mfRand==7) {
					new AnalyticsUtil(context).setEvent("종료할때", "투표하러 이동");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Builds a market: URI from the package name. Without an app that handles it,
					// ActivityNotFoundException is caught and nothing opens.
					intent.setData(Uri.parse("market://details?id=" + MainActivity2.this.context.getPackageName()));
					try {
						MainActivity2.this.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// no store app installed; nothing to open
					}
				}
				else if(mfRand==8) {
					new AnalyticsUtil(context).setEvent("종료할때", "앱소개 이동");
					ShareUtil.shareApp(MainActivity2.this.context);
				}
				else {
					dQuitPopup.dismiss();
				}
			}
		});

		// The request is handed over only when given; a null request means the dialog has none.
		if(adRequest!=null)
			dQuitPopup.setAdRequest(adRequest);
		// The square banner is created only when the SQUARE_DIALOG flag is true, the draw is
		// neither 7 nor 8, and a request was given, so the rate and share variants never show an
		// ad.
		if (Boolean.valueOf((Boolean)Util.getIsAdBlock(context, "SQUARE_DIALOG")) && mfRand !=7 && mfRand!=8 && adRequest!=null) {
			dQuitPopup.createBanner(getResources().getString(R.string.AD_ID_BANNER_SQUARE));
			dQuitPopup.setAdListener(new AdListener() {
					private void showToast(String message) {
						Toast.makeText(MainActivity2.this.context, message, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onAdLoaded() {
						L.d("ADMOB", "Ad Loaded 광고를 받으면 호출됩니다.");
					}

					@Override
					public void onAdFailedToLoad(LoadAdError adError) {
						super.onAdFailedToLoad(adError);
						L.d("ADMOB", String.format("Ad failed to load with error code %d.", adError.getCode()));
					}

					@Override
					public void onAdOpened() {
						L.d("ADMOB", "Ad opened. 광고에서 화면을 채우는 오버레이가 열리면 호출");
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
		}
	}
	private void callNoAdsProcess() {
		// Asks whether to hide ads for today. The positive button, labelled cancel, does nothing.
		AlertDialog.Builder ad_builder = new AlertDialog.Builder(MainActivity2.this);
		ad_builder.setMessage(R.string.no_ad_guide2).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				//No
			}
		})
				.setNegativeButton(getString(R.string.no_ad_btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						// Stores true in NO_AD_FILE under today's date as an eight-digit yyyyMMdd
						// key, which lets a date-based check find today's choice.
						String postfixDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
						Util.setPref(MainActivity2.this.context, "NO_AD_FILE", postfixDate, (Boolean) true);
						new AnalyticsUtil(MainActivity2.this.context).setEvent("광고제거 하기", "오늘 광고 제거 성공함");

						// Pauses and hides the banner at once instead of waiting for the next
						// resume.
						if(mAdView!=null){
							mAdView.pause();
							mAdView.setVisibility(View.GONE);
						}

						final String strresult = getResources().getString(R.string.today)+" "+getResources().getString(R.string.ad_remove_completed);
						// The thread only posts the toast back to the UI thread, so the toast is
						// built on the main thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								MainActivity2.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										new HAToast(MainActivity2.this.context).makeShow(MainActivity2.this.context, strresult, Toast.LENGTH_SHORT);
									}
								});
							}
						}).start();
					}
				});
		ad_builder.show();
	}
	private void setBirthCountByDay(){

	}
	private void initReengs(){

	}
	/**
	 * Fills the popup with a server notice: the title as an h4 heading, the content between line
	 * breaks, and an open-link button only when locationUrl is not empty.
	 */
	private void showNewNotice(final JSONObject n) {
		final int noticeIdx = n.optInt("noticeIdx");

		// The show methods write into tvMsg, tvGoUrl and chkDontShow, which
		// PushPopupWindow.onCreate assigns, so the popup must have created its views when show
		// returns.
		final PushPopupWindow pushPopup = new PushPopupWindow(MainActivity2.this);
		pushPopup.show(0, 0,0,0);

		String strtitle = n.optString("title");
		String strcontent = n.optString("content");
		final String strlocationUrl = n.optString("locationUrl");
		String strimgPath = n.optString("imgPath");
		String msg = "";

		if(!TextUtils.isEmpty(strtitle))
			msg = "<h4>"+strtitle+"</h4>";
		if(!TextUtils.isEmpty(strcontent))
			msg = msg+"<br>"+strcontent+"<br><br>";
		if(!TextUtils.isEmpty(strlocationUrl)) {
			tvGoUrl.setVisibility(View.VISIBLE);
			tvGoUrl.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(strlocationUrl));
					startActivity(intent);
				}
			});
		}
		// Html.fromHtml with flags exists from API 24; older devices use the one-argument form.
		if (Build.VERSION.SDK_INT < 24) {
			tvMsg.setText(Html.fromHtml(msg));
		} else {
			tvMsg.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT));
		}
		chkDontShow.setVisibility(View.VISIBLE);
		// Checking the box records noticeIdx as shown. Unchecking records noticeIdx - 1, for
		// example 11 for notice 12, so the current notice is no longer the recorded one.
		chkDontShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chkDontShow.isChecked())
					NoticeRecord.setShown(getApplicationContext(), noticeIdx);
				else
					NoticeRecord.setShown(getApplicationContext(), noticeIdx - 1);
			}
		});

	}

	/**
	 * Same popup as a server notice but fed from push extras, and without the do-not-show
	 * checkbox. Empty title or message parts are left out of the HTML.
	 */
	private void showPushedMessage(String pushtit, String pushmsg, String pushUrl, String pushimg) {
		final PushPopupWindow pushPopup = new PushPopupWindow(
				MainActivity2.this);
		pushPopup.show(0, 0,0,0);
		String msg = "";
		if(!TextUtils.isEmpty(pushtit))
			msg = "<h4>"+pushtit+"</h4>";
		if(!TextUtils.isEmpty(pushmsg))
			msg = msg+"<br>"+pushmsg+"<br><br>";
		if(!TextUtils.isEmpty(pushUrl)) {
			final String strlocationUrl = pushUrl;
			tvGoUrl.setVisibility(View.VISIBLE);
			tvGoUrl.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(strlocationUrl));
					startActivity(intent);
				}
			});
		}
		if (Build.VERSION.SDK_INT < 24) {
			tvMsg.setText(Html.fromHtml(msg));
		} else {
			tvMsg.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT));
		}

	}

	/**
	 * Popup inflated from push_popup. It publishes its message view, link button and checkbox into
	 * the activity's shared fields for the show methods to fill, and its OK button dismisses it.
	 */
	private class PushPopupWindow extends HAPopupDialog implements android.view.View.OnClickListener {

		public String msg;

		public PushPopupWindow(Context context) {
			super(context);
		}

		public void setMessage(String msg) {
			this.msg = msg;
		}

		@Override
		protected void onCreate() {
			// Inflates through the enclosing activity's context field, not the context passed to
			// the constructor.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup contentView = (ViewGroup) inflater.inflate(
					R.layout.push_popup, null);

			setContentView(contentView);
			tvMsg = (TextView) contentView.findViewById(R.id.tvMessages);
			tvGoUrl = (Button) contentView.findViewById(R.id.btnGo);
			chkDontShow = (CheckBox) contentView.findViewById(R.id.chk_dont_show_next);

			Button ok = (Button) contentView.findViewById(R.id.btn_pshOK);
			ok.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_pshOK) {
				dismiss();
			}
		}
	}

	/**
	 * Shared popup views. Each new PushPopupWindow overwrites them, so they always point at the
	 * most recent popup.
	 */
	TextView tvMsg;
	Button tvGoUrl;
	CheckBox chkDontShow;

	/**
	 * Builds all three panel slots by resource name, such as no_baby_info_1 or
	 * baby_name_text_view_2, so the layout needs those IDs for every slot. An empty name shows the
	 * add layout; otherwise it shows the photo button and name.
	 */
	private void initSelectBabyLayout(){
		for(int i=0; i<3; i++){
			String text = Util.getBabyname(getApplicationContext(), i);
			int multiBabyLayoutId = getResources().getIdentifier("no_baby_info_"+String.valueOf(i), "id", getPackageName());
			int multiBabyInfoLayoutId = getResources().getIdentifier("baby_info_"+String.valueOf(i), "id", getPackageName());
			LinearLayout multiBabyLayout = (LinearLayout)findViewById(multiBabyLayoutId);
			LinearLayout multiBabyInfoLayout = (LinearLayout)findViewById(multiBabyInfoLayoutId);
			if(text.equals("")){//no baby
				multiBabyLayout.setVisibility(View.VISIBLE);
				multiBabyInfoLayout.setVisibility(View.GONE);
			} else {
				ImageButton btn = (ImageButton)findViewById(getResources().getIdentifier("baby_select_btn_"+String.valueOf(i), "id", getPackageName()));
				setBabySelectImage(btn, i);
				TextView tv = (TextView)findViewById(getResources().getIdentifier("baby_name_text_view_"+String.valueOf(i), "id", getPackageName()));
				tv.setText(text);
				multiBabyLayout.setVisibility(View.GONE);
				multiBabyInfoLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Choosing the baby already shown only closes the panel. Any other slot is stored globally and
	 * in prefs, and the activity restarts, so all views, queries and threads are rebuilt for that
	 * baby.
	 */
	private void refreshBabyInfo( int nSelectedBabyID ) {
		// Blocks tile taps while the switch runs; the same-baby path re-enables them at once.
		bBtnClick = false;
		if( Common.giShowBabyID == nSelectedBabyID ) {
			bBtnClick = true;
			closeMultiBabySelectLayout();
		} else {

			System.gc();

			Common.giShowBabyID = nSelectedBabyID;
			Util.setShowBabyID(context, nSelectedBabyID);
			Intent intent = new Intent(this, MainActivity2.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		System.gc();
		super.onResume();
		// Ads are chosen before resumeMain on each resume, so a different banner type can appear
		// after returning from another screen.
		setAdSetting();
		resumeMain();
	}

	public void resumeMain(){
		// Refreshes the panel first so its photos and highlight match the current baby.
		new AnalyticsUtil(this).setScreen();
		initSelectBabyLayout();

		// Parks the panel at screen width minus 60 dp. For example, 1080 - 180 = 900 px at density
		// 3 leaves a 180 px strip on screen.
		layoutParams.leftMargin = (int)curWidthPX() - (int)Util.dp2Pixel(60, context);
		mLayoutForBabySelect.setLayoutParams(layoutParams);

		//Should be performed after UI initialization
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// first execute check
				checkFirstRun();
			}
		}, 200); // 0.2 sec after.

		// Reloads the latest records and restarts the elapsed-time thread for the current global
		// baby ID.
		getRecentDatasFromDB();
		getNextVaccineDay();

		// Starts or stops the blinking marks from the stored breastfeeding and sleep start times.
		checkBfing();
		checkSleeping();
		// Fades the tiles back in 300 ms later and re-enables taps, undoing the fade-out from the
		// last tile tap.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				main_tile_fadein();
				bBtnClick = true;
			}
		}, 300);


		// A stored name fills the header with photo, age counts, name and upcoming milestones;
		// without one, the no-baby text returns.
		if(!Util.getBabyname(context).equals("")){
			bIsRegBaby = true;
			setProfileImage();
			setBirthCount();
			setBirthCountByDay();
			setBabyName();
			findViewById(R.id.baby_info).setVisibility(View.VISIBLE);
			findViewById(R.id.no_baby_info_text).setVisibility(View.GONE);
			setBirthEvent();
		}else {
			bIsRegBaby = false;
			findViewById(R.id.baby_info).setVisibility(View.GONE);
			findViewById(R.id.no_baby_info_text).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Inflates with a null parent and routes to the View overload so the root is recorded for
	 * onDestroy.
	 */
	public void setContentView(int layoutResID) {
		ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(
				layoutResID, null);
		setContentView(contentView);
	}

	public void setContentView(View view) {
		super.setContentView(view);
		// The root must be a ViewGroup, because the cast here and the walk in onDestroy both
		// assume one.
		m_contentView = (ViewGroup) view;
	}

	/**
	 * Walks the tree depth first and clears children before their parent. A plain View fails the
	 * ViewGroup cast, and the caught exception sends it straight to the drawable clearing.
	 */
	private void nullViewDrawablesRecursive(View view) {
		if (view != null) {
			try {
				ViewGroup viewGroup = ((ViewGroup) view);
				int childCount = viewGroup.getChildCount();
				for (int index = 0; index < childCount; index++) {
					View child = viewGroup.getChildAt(index);
					nullViewDrawablesRecursive(child);
				}
			} catch (Exception e) {
			}
			nullViewDrawable(view);
		}
	}

	/**
	 * Clears the background of any view. The ImageView cast throws for other views, and the caught
	 * exception skips the image clearing.
	 */
	private void nullViewDrawable(View view) {
		try {
			view.setBackgroundDrawable(null);
		} catch (Exception e) {
		}
		try {
			ImageView imageView = (ImageView)view;
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
		} catch (Exception e) {
		}
	}

	private void setBabyName() {
		String babyName = Util.getBabyname(context);
		TextView babyNameTextView = (TextView)findViewById(R.id.main_tv_name);
		babyNameTextView.setText(babyName);
	}

	/**
	 * Shows the age line: Korean locales get the Korean age followed by the standard age in
	 * parentheses, others only the standard age. Week and month counts share one line, separated
	 * by a full-width space.
	 */
	private void setBirthCount() {
		BirthCountItem item = Util.getBirthCountAge(context);
		TextView monthTextView = (TextView)findViewById(R.id.main_tv_month);
		TextView birthTextView = (TextView)findViewById(R.id.main_tv_birth);

		if(locale.equalsIgnoreCase("ko")){
			birthTextView.setText(Util.fromHTML(item.getKrAge() + "(" + item.getStdAge() +")"));
		} else {
			birthTextView.setText(Util.fromHTML(item.getStdAge()));
		}

		if (Build.VERSION.SDK_INT < 24) {
			monthTextView.setText(Html.fromHtml(item.getWeekCount() + "　" + item.getMonthCount()));
		} else {
			monthTextView.setText(Html.fromHtml(item.getWeekCount() + "　" + item.getMonthCount(), Html.FROM_HTML_MODE_COMPACT));
		}
		((TextView) findViewById(R.id.main_tv_etc)).setText(Util.fromHTML(item.getDayCount()));
	}

	//특별한 날

	private void setBirthEvent() {
		// Finds up to three upcoming milestones from the birthday. It collects each count's date
		// in a comma string, turns each into a countdown, and keeps the first three in array order
		// whose countdown is above zero.
		Log.e("dev qqqq", "setBirthEvent() start");
		// The two arrays are matched by index, so label i belongs to count i and both need the
		// same length.
		String strEventArray[] = getResources().getStringArray(R.array.strEventArray);
		String strEventArrayCnt[] = getResources().getStringArray(R.array.strEventArrayCnt);

		String event = "";
		String eventDate = "";
		String strBirthday = "";

		BirthCountItem item = Util.getBirthCountAge(context);
		strBirthday = item.getBirthday(); //yyyy-MM-dd
		Log.e("dev qqqq", strBirthday);

		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		try {
			for (int i = 0; i < strEventArrayCnt.length; i++) {
				int eventCnt = Integer.parseInt(strEventArrayCnt[i]);
				Date baseDate = dateFormat.parse(strBirthday);
				Calendar cal=Calendar.getInstance();
				cal.setTime(baseDate);
				// Whole-year counts from 0 to 3650 add calendar years, so an anniversary keeps its
				// day even across leap years; 730 adds 2 years.
				if(eventCnt == 0 || eventCnt == 365 || eventCnt == 730 || eventCnt == 1095 || eventCnt == 1460 || eventCnt == 1825 || eventCnt == 2190 ||
						eventCnt == 2555 || eventCnt == 2920 || eventCnt == 3285 || eventCnt == 3650) {
					int yearAdd = eventCnt / 365;
					cal.add(Calendar.YEAR, yearAdd);
					eventDate += dateFormat.format(cal.getTime()) + ",";
				} else {
					// Other counts treat the birth day as day 1, so a count of 100 lands on the
					// birthday plus 99 days.
					int dayAdd = eventCnt -1;
					cal.add(Calendar.DAY_OF_MONTH, dayAdd);
					eventDate += dateFormat.format(cal.getTime()) + ",";
				}
			}


			// Drops the final comma before splitting the collected dates back apart.
			eventDate = eventDate.substring(0, eventDate.length() - 1);
			String eventDateArray[] = eventDate.split(",");

			int eventDisplayCnt = 0;
			Date now = new Date();
			for (int i = 0; i < eventDateArray.length; i++) {

				Date eventDateWithDate = dateFormat.parse(eventDateArray[i]);
				long eventDateTime = eventDateWithDate.getTime();
				// Whole days until the event start at midnight, rounded down, with 1 added when
				// positive. For example, 2.5 days ahead gives 2, shown as 3; 0.5 days ahead gives
				// 0 and is skipped.
				long eventDateDDay = (eventDateTime - now.getTime()) / (1000 * 60 * 60 * 24);
				if(eventDateDDay>0)
					eventDateDDay = eventDateDDay+1;

				if (eventDateDDay > 0) {
					event += strEventArray[i] + "," + eventDateArray[i] + "," + eventDateDDay + ",";
					eventDisplayCnt++;
				}
				// Stops after three events, so the string holds 3, 6 or 9 comma fields of label,
				// date and countdown.
				if (eventDisplayCnt == 3) {
					break;
				}
			}
		}catch (ParseException e){
			// A date that fails to parse ends the loop; events collected so far are still shown.
			e.printStackTrace();
		}
		Log.e("dev", event);
		// With no upcoming event, the milestone views keep their layout state.
		if(!TextUtils.isEmpty(event)) {
			String[] eventDateArray = event.substring(0, event.length() - 1).split(",");

			LinearLayout ll_anni_text_daysd = (LinearLayout)findViewById(R.id.ll_anni_text_daysd);
			LinearLayout ll_anni_text_un_daysd = (LinearLayout)findViewById(R.id.ll_anni_text_un_daysd);

			ll_anni_text_daysd.setVisibility(View.VISIBLE);
			ll_anni_text_un_daysd.setVisibility(View.INVISIBLE);

			//로딩시 정보 세팅
			TextView event_title_1 = (TextView) findViewById(R.id.tv_main_anni_title_1);
			TextView event_date_1 = (TextView) findViewById(R.id.tv_main_anni_day_1);
			TextView event_title_2 = (TextView) findViewById(R.id.tv_main_anni_title_2);
			TextView event_date_2 = (TextView) findViewById(R.id.tv_main_anni_day_2);
			TextView event_title_3 = (TextView) findViewById(R.id.tv_main_anni_title_3);
			TextView event_date_3 = (TextView) findViewById(R.id.tv_main_anni_day_3);

			event_title_1.setText(eventDateArray[0] + " D-" + eventDateArray[2]);
			event_date_1.setText(Util.dateToWeekName(eventDateArray[1]));


			// Three fields mean one event, so rows 2 and 3 are hidden.
			if (eventDateArray.length < 4) {

				event_title_2.setVisibility(View.INVISIBLE);
				event_date_2.setVisibility(View.INVISIBLE);
				event_title_3.setVisibility(View.INVISIBLE);
				event_date_3.setVisibility(View.INVISIBLE);

			}

			// Six fields mean two events, so row 3 is hidden.
			if (eventDateArray.length > 3 && eventDateArray.length < 7) {
				event_title_2.setText(eventDateArray[3] + " D-" + eventDateArray[5]);
				event_date_2.setText(Util.dateToWeekName(eventDateArray[4]));

				event_title_3.setVisibility(View.INVISIBLE);
				event_date_3.setVisibility(View.INVISIBLE);
			}

			// Nine fields fill all three rows; a count of 7 or 8 cannot occur.
			if (eventDateArray.length > 7) {
				event_title_2.setText(eventDateArray[3] + " D-" + eventDateArray[5]);
				event_date_2.setText(Util.dateToWeekName(eventDateArray[4]));
				event_title_3.setText(eventDateArray[6] + " D-" + eventDateArray[8]);
				event_date_3.setText(Util.dateToWeekName(eventDateArray[7]));
			}
		}
	}

	/**
	 * Builds top-bar notifications for every slot. It switches the global and stored baby ID to
	 * each slot so the Util getters read that baby, posts a notification for named babies with the
	 * top bar enabled, then restores the original ID so later reads see the shown baby again.
	 */
	private void setNoti() {
		int nCurrentBabyId = Common.giShowBabyID;
		for(int i=0; i<3; i++){
			Common.giShowBabyID = i; //Global variable
			Util.setShowBabyID(context, i); //key
			if(!Util.getBabyname(context).equals("") && Util.getBabyTopBar(context)) {
				BirthCountItem item = Util.getBirthCountAge(context);
				Spanned FirstLine  = null;
				if(locale.equalsIgnoreCase("ko")){
					FirstLine = Util.fromHTML(Util.getBabyname(this) + "　" +
								   item.getKrAge() + "(" + item.getStdAge() +")");
				} else {
					FirstLine = Util.fromHTML(Util.getBabyname(this) + "　" + item.getStdAge());
				}
				Spanned ThirdLine = Util.fromHTML(item.getDayCount() + "　" + item.getWeekCount() + "　" + item.getMonthCount());
				new CustomNotification(context).showWidget(context, Common.giShowBabyID, FirstLine, ThirdLine);
			}
		}
		Common.giShowBabyID = nCurrentBabyId; //Global variable
		Util.setShowBabyID(context, nCurrentBabyId); //key
	}

	private void setProfileImage() {
		// Decodes the current baby's photo file into the header frame; with no file, it shows the
		// placeholder picture.
		File imgFile = getProfilePhotoByBabyID(Common.giShowBabyID);
		if (imgFile.exists()) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inPurgeable lets older Android versions reclaim the decoded pixels under memory
				// pressure.
				options.inPurgeable = true;
				FileInputStream photoStream = new FileInputStream(imgFile);
				Bitmap bitmap = BitmapFactory.decodeStream (photoStream, null, options);
				try {
					photoStream.close();
				} catch (IOException e) {
				}
				ImageView imageView = (ImageView) findViewById(R.id.main_img_photoframe);
				// Drops the previous image and background before setting the new bitmap.
				nullViewDrawable(imageView);
				imageView.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			ImageView imageView = (ImageView) findViewById(R.id.main_img_photoframe);
			nullViewDrawable(imageView);
			imageView.setImageResource(R.drawable.pic_nopicture);
		}
	}

	/**
	 * Sets a slot button's photo, scaled to an 80 dp square (240 px at density 3), and a
	 * highlighted background when the slot is the baby shown.
	 */
	private void setBabySelectImage(ImageButton btn, int nCurBabyID) {
		File imgFile = getProfilePhotoByBabyID(nCurBabyID);
		if (imgFile.exists()) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				FileInputStream photoStream = new FileInputStream(imgFile);
				Bitmap photoBitmap = BitmapFactory.decodeStream(photoStream, null, options);
				try {
					photoStream.close();
				} catch (IOException e) {
				}
				Bitmap thumbImage = Bitmap.createScaledBitmap(photoBitmap, (int) Util.dp2Pixel(80.0f, context), (int)Util.dp2Pixel(80.0f, context), true);
				nullViewDrawable(btn);
				if( Common.giShowBabyID == nCurBabyID ) {
					btn.setBackgroundResource(R.drawable.multi_backgroundl_btn_selector);
				} else {
					btn.setBackgroundResource(R.drawable.multi_baby_normal_btn_selector);
				}
				btn.setImageBitmap(thumbImage);
				// The scaled copy is a separate bitmap, so the full-size decode is recycled after
				// use.
				photoBitmap.recycle();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			nullViewDrawable(btn);
			if( Common.giShowBabyID == nCurBabyID ) {
				btn.setBackgroundResource(R.drawable.multi_backgroundl_btn_selector);
			} else {
				btn.setBackgroundResource(R.drawable.multi_baby_normal_btn_selector);
			}
			btn.setImageResource(R.drawable.btn_baby_default_n);
		}
	}

	/**
	 * A nonzero left or right start time means a breastfeeding timer is running. The feed icon
	 * then switches to the mom icon, the last feeding type becomes 1 and the mark blinks; when
	 * both are zero, the mark is hidden.
	 */
	private void checkBfing() {
		long left_starttime = Util.getBfLeftStartTime(context);
		long right_starttime = Util.getBfRightStartTime(context);
		if (left_starttime != 0 || right_starttime != 0 ) {
			ImageView feedIconImageView = (ImageView)findViewById(R.id.main_feed_icon);
			feedIconImageView.setImageResource(R.drawable.main_icon_mom);
			Util.setLastFeedingType(context, 1);
			showBfmark(true);
		}
		if( left_starttime == 0 && right_starttime == 0 ) {
			showBfmark(false);
		}
	}

	/**
	 * A nonzero sleep start time starts the blinking sleep mark; zero hides it.
	 */
	private void checkSleeping() {
		long starttime = Util.getSleepStartTime(context);
		if (starttime != 0 ) {
			showZmark(true);
		} else {
			showZmark(false);
		}
	}

	/**
	 * Shows the next vaccine due for the current baby, or the placeholder text when no baby is
	 * named or every row is done.
	 */
	private void getNextVaccineDay() {
		String babyName = Util.getBabyname(context);
		if (babyName.equals("")) {
			Log.d("TouchMeBaby", "Main, getNextVaccineDay : no baby info.");
			findViewById(R.id.vaccine_text).setVisibility(View.VISIBLE);
			findViewById(R.id.vaccine_dday).setVisibility(View.GONE);

		} else {
			int babyMonth = Util.getMonthsFromBirth(context);

			VaccinationDBHelper dbHelper = new VaccinationDBHelper(context);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] columns = new String[]{"month", "vaccine_name", "disease"};
			// Picks rows not yet given (empty inoculate_date) scheduled at or after the baby's age
			// in months. Sorting by month and then name with a limit of 1 returns the earliest
			// one.
			String selection = "month >= '" + babyMonth + "' and inoculate_date = '' and baby_id = " + Common.giShowBabyID;
			Cursor cursor = db.query("vaccine", columns, selection, null, null, null, "month asc, vaccine_name asc", "1");
			if (cursor.moveToNext()) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(Util.getBirthTimeMillis(context));
				int defaultYear = cal.get(Calendar.YEAR);
				int defaultMonth = cal.get(Calendar.MONTH) + 1;
				// Due month is the birth month plus the scheduled month. For a baby born in month
				// 10 with a vaccine at 6 months: year + 0, month 16, which wraps to year + 1,
				// month 4.
				int year = defaultYear + cursor.getInt(0) / 12;
				int month = defaultMonth + cursor.getInt(0) % 12;
				// Wraps only above 12, so a total of exactly 12 stays December of the same year.
				if (month > 12) {
					year += month / 12;
					month %= 12;
				}
				String date = year + "/" + month;
				((TextView) findViewById(R.id.main_tv_vaccine_date)).setText(date);
				((TextView) findViewById(R.id.main_tv_vaccine_name)).setText(cursor.getString(1));
				findViewById(R.id.main_tv_vaccine_name).setSelected(true);

				findViewById(R.id.vaccine_text).setVisibility(View.GONE);
				findViewById(R.id.vaccine_dday).setVisibility(View.VISIBLE);

			} else {
				findViewById(R.id.vaccine_text).setVisibility(View.VISIBLE);
				findViewById(R.id.vaccine_dday).setVisibility(View.GONE);
			}
			// Cursor and database are closed on both branches before the method returns.
			cursor.close();
			db.close();
		}
	}

	@Override
	protected void onPause() {
		// Clearing these flags ends the blink loops within one sleep. The elapsed-time thread ends
		// after its current minute-long sleep, so it may send one more message.
		bshowZMarkThreadRun = false;
		bshowBfMarkThreadRun = false;
		if (eventTimerThread != null) {
			eventTimerThread.runThread = false;
		}
		// Pauses the banner while the screen is hidden; setAdSetting may load a new one on resume.
		if (mAdView != null) {
			mAdView.pause();
		}
		System.gc();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops drawables from the recorded root before the views go, then destroys the ad and web
		// views.
		nullViewDrawablesRecursive(m_contentView);
		m_contentView = null;
		System.gc();
		if (mAdView != null) {
			mAdView.destroy();
		}
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.d("DiaryActivity", "" + resultCode);
		L.d("NOWDATE", "" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
		// Share-to-remove-ads result. Coming back within 10000 ms of SHARE_EVENT_TIMER counts as
		// cancelled, for example 4000 ms; a later return saves the UNLIMIT no-ad flag and hides
		// the banner.
		if (requestCode == ShareUtil.SHARE_APP_RESULT_CODE) {
			long elapsed = new Date().getTime() - SHARE_EVENT_TIMER;
			L.d("TIMER", "" + elapsed);
			// Returning within 10 seconds counts as a cancelled share
			if (elapsed < 10000) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						MainActivity2.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new HAToast(MainActivity2.this.context).makeShow(MainActivity2.this.context, "Cancelled", Toast.LENGTH_SHORT);
								new AnalyticsUtil(MainActivity2.this.context).setEvent("광고제거 하기", "공유로하기 실패-10초이내");
							}
						});
					}
				}).start();
				return;
			}
			Util.setPref(this, "NO_AD_FILE", "UNLIMIT", (Boolean) true);
			new AnalyticsUtil(context).setEvent("광고제거 하기", "공유로하기 성공");
			final String strresult = getResources().getString(R.string.ad_remove_completed);
			if (mAdView != null) {
				mAdView.pause();
				mAdView.setVisibility(View.GONE);
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					MainActivity2.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new HAToast(MainActivity2.this.context).makeShow(MainActivity2.this.context, strresult, Toast.LENGTH_SHORT);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Background loop that, every 60 s, sends the minutes since the last feeding, defecation and
	 * sleep start to the Handler, using -1 for none or for events too old to show.
	 */
	class EventElapsedTimer  extends Thread {
		Handler mHandler;
		long feeding_event_time = 0;
		long defecation_event_time = 0;
		long sleeping_event_time = 0;
		/**
		 * Cleared by onPause; the loop checks it once per minute.
		 */
		boolean runThread = true;

		public EventElapsedTimer(Handler NHandler, long feed_time, long defecation_time, long sleep_time) {
			mHandler = NHandler;
			feeding_event_time = feed_time;
			defecation_event_time = defecation_time;
			sleeping_event_time = sleep_time;
		}

		public void run() {

			while(runThread) {
				// Each message gets a fresh Bundle with feed_time, defecate_time and sleep_time
				// keys, which handler reads back.
				Message msg  = mHandler.obtainMessage();

				Bundle item = new Bundle();
				item.putInt("feed_time", feedTime());
				item.putInt("defecate_time", defTime());
				item.putInt("sleep_time", sleepTime());
				msg.setData(item);
				mHandler.sendMessage(msg);
				try {
					sleep(60000);
				} catch (Exception e){
				}
			}
		}
		/**
		 * Returns -1 for a zero start time. Otherwise it returns the whole minutes since the
		 * start, with 0 raised to 1 so a just-logged event shows 1; at 2940 minutes, 2940 / 60 =
		 * 49 hours exceeds the 48-hour limit and gives -1.
		 */
		private int feedTime() {
			int ret = 1;
			if(feeding_event_time == 0) {
				ret = -1;
			} else {
				long startTime = System.currentTimeMillis();
				long feedTime = (startTime - feeding_event_time)/1000/60;
				if(feedTime == 0)
					feedTime = 1;
				if( VISIBLE_LIMIT_TIME >= feedTime/60 ) {
					ret = (int)feedTime;
				} else {
					ret = -1;
				}
			}
			return ret;
		}

		/**
		 * Same rule as feedTime, applied to the last defecation time.
		 */
		private int defTime() {
			int ret = 1;
			if(defecation_event_time == 0) {
				ret = -1;
			} else {
				long startTime = System.currentTimeMillis();
				long defTime = (startTime - defecation_event_time)/1000/60;
				if(defTime == 0)
					defTime = 1;
				if( VISIBLE_LIMIT_TIME >= defTime/60 ) {
					ret = (int)defTime;
				} else {
					ret = -1;
				}
			}
			return ret;
		}

		/**
		 * Same rule as feedTime, applied to the sleep start time from prefs.
		 */
		private int sleepTime() {
			int ret = 1;
			if(sleeping_event_time == 0) {
				ret = -1;
			} else {
				long startTime = System.currentTimeMillis();
				long sleepTime = (startTime - sleeping_event_time)/1000/60;
				if(sleepTime == 0)
					sleepTime = 1;
				if( VISIBLE_LIMIT_TIME >= sleepTime/60 ) {
					ret = (int)sleepTime;
				} else {
					ret = -1;
				}
			}
			return ret;
		}
	}
	/**
	 * Created with the activity on the main thread, so messages from the timer thread update views
	 * on the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage (Message message) {
			int total_time = message.getData().getInt("feed_time");
			// -1 means no recent feeding: the value is cleared and the placeholder text is shown
			// instead.
			if( total_time == -1) {
				((TextView) findViewById(R.id.main_tv_feed_time)).setText("0");
				((TextView) findViewById(R.id.main_tv_feed_hour)).setText("");
				((TextView) findViewById(R.id.main_tv_feed_hour_unit)).setText("");
				findViewById(R.id.feeding_values).setVisibility(View.GONE);
				findViewById(R.id.feeding_text).setVisibility(View.VISIBLE);

			} else {
				// Under an hour shows only minutes. Otherwise 135 minutes is split into hour "2"
				// with the localized unit and minutes "15".
				if( total_time < 60 ) {
					((TextView) findViewById(R.id.main_tv_feed_time)).setText("" + total_time);
					((TextView) findViewById(R.id.main_tv_feed_hour)).setText("");
					((TextView) findViewById(R.id.main_tv_feed_hour_unit)).setText("");
				} else {
					//혹시나 만몫을 계산하지 못해서 남는 시간이 60 분을 넘는 경우
					((TextView) findViewById(R.id.main_tv_feed_time)).setText("" + total_time%60);
					//시간이 있는 경우만 시간 표시
					int n_hour =  total_time/60;
					if( n_hour > 0 ) {
						((TextView) findViewById(R.id.main_tv_feed_hour)).setText("" + n_hour);
						if(getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ko")){
							((TextView) findViewById(R.id.main_tv_feed_hour_unit)).setText("시간");
						} else {
							((TextView) findViewById(R.id.main_tv_feed_hour_unit)).setText("h");
						}
					} else {
						((TextView) findViewById(R.id.main_tv_feed_hour)).setText("");
						((TextView) findViewById(R.id.main_tv_feed_hour_unit)).setText("");
					}
				}
				findViewById(R.id.feeding_values).setVisibility(View.VISIBLE);
				findViewById(R.id.feeding_text).setVisibility(View.GONE);
			}

			int defecation_total_time = message.getData().getInt("defecate_time");
			// -1 means no recent defecation: the value group is hidden and the placeholder text is
			// shown.
			if( defecation_total_time == -1) {
				((TextView) findViewById(R.id.main_tv_def_time)).setText("0");
				findViewById(R.id.defecation_values).setVisibility(View.GONE);
				findViewById(R.id.defecation_text).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.main_tv_sleep_hour)).setText("");
				((TextView) findViewById(R.id.main_tv_sleep_hour_unit)).setText("");

			} else {
				if( defecation_total_time < 60 ) {
					((TextView) findViewById(R.id.main_tv_def_time)).setText("" + defecation_total_time);
					((TextView) findViewById(R.id.main_tv_def_hour)).setText("");
					((TextView) findViewById(R.id.main_tv_def_hour_unit)).setText("");
				} else {
					//혹시나 만몫을 계산하지 못해서 남는 시간이 60 분을 넘는 경우
					((TextView) findViewById(R.id.main_tv_def_time)).setText("" + defecation_total_time%60);
					//시간이 있는 경우만 시간 표시
					int n_hour =  defecation_total_time/60;
					if( n_hour > 0 ) {
						((TextView) findViewById(R.id.main_tv_def_hour)).setText("" + n_hour);
						if(getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ko")){
							((TextView) findViewById(R.id.main_tv_def_hour_unit)).setText("시간");
						} else {
							((TextView) findViewById(R.id.main_tv_def_hour_unit)).setText("h");
						}
					} else {
						((TextView) findViewById(R.id.main_tv_def_hour)).setText("");
						((TextView) findViewById(R.id.main_tv_def_hour_unit)).setText("");
					}
				}
				findViewById(R.id.defecation_values).setVisibility(View.VISIBLE);
				findViewById(R.id.defecation_text).setVisibility(View.GONE);
			}

			int sleep_total_time = message.getData().getInt("sleep_time");
			// -1 means no sleep is running: the minute field shows a label at 25sp and the hour
			// fields are emptied.
			if( sleep_total_time == -1) {
				((TextView) findViewById(R.id.main_tv_sleep)).setTextSize(25f);
				((TextView) findViewById(R.id.main_tv_sleep_hour)).setText("");
				((TextView) findViewById(R.id.main_tv_sleep_hour_unit)).setText("");
				((TextView) findViewById(R.id.main_tv_sleep_hour)).setTextSize(20f);
				((TextView) findViewById(R.id.main_tv_sleep_hour_unit)).setTextSize(20f);
				findViewById(R.id.main_tv_sleep_unit).setVisibility(View.GONE);
				if(getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ko")){
					((TextView) findViewById(R.id.main_tv_sleep)).setText("수면");
				} else {
					((TextView) findViewById(R.id.main_tv_sleep)).setText("");
				}

			} else {
				((TextView) findViewById(R.id.main_tv_sleep)).setTextSize(30f);
				findViewById(R.id.main_tv_sleep_unit).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.main_tv_sleep_hour)).setTextSize(30f);
				((TextView) findViewById(R.id.main_tv_sleep_hour_unit)).setTextSize(15f);
				//시간이 1시간 미만인 경우
				if( sleep_total_time < 60 ) {
					((TextView) findViewById(R.id.main_tv_sleep)).setText("" + sleep_total_time);
					((TextView) findViewById(R.id.main_tv_sleep_hour)).setText("");
					((TextView) findViewById(R.id.main_tv_sleep_hour_unit)).setText("");
				} else {
					//혹시나 만몫을 계산하지 못해서 남는 시간이 60 분을 넘는 경우
					((TextView) findViewById(R.id.main_tv_sleep)).setText("" + sleep_total_time%60);
					//시간이 있는 경우만 시간 표시
					int n_hour =  sleep_total_time/60;
					if( n_hour > 0 ) {
						((TextView) findViewById(R.id.main_tv_sleep_hour)).setText("" + n_hour);
						if(getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ko")){
							((TextView) findViewById(R.id.main_tv_sleep_hour_unit)).setText("시간");
						} else {
							((TextView) findViewById(R.id.main_tv_sleep_hour_unit)).setText("h");
						}
					} else {
						((TextView) findViewById(R.id.main_tv_sleep_hour)).setText("");
						((TextView) findViewById(R.id.main_tv_sleep_hour_unit)).setText("");
					}
				}
			}
		}
	};
	/**
	 * Reads the latest times for the current baby, refreshes emotion and growth, then starts a new
	 * elapsed-time thread with those three times.
	 */
	private void getRecentDatasFromDB() {
		long feeding_time = getFeedingEventTime();
		long defecation_time = getDefecationEventTime();
		long sleep_time = Util.getSleepStartTime(context);
		getEmotion();
		getGrowth();
		eventTimerThread = new EventElapsedTimer(handler, feeding_time, defecation_time, sleep_time);
		eventTimerThread.runThread = true;
		eventTimerThread.start();
	}

	/**
	 * Returns the time of the newest defecation row for the current baby, or 0 when there is none.
	 */
	private long getDefecationEventTime() {
		long ret = 0;
		ActivityLogDBHelper dbHelper = new ActivityLogDBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String[] columns = new String[] { "time", "event", "value" };
		String selection = "event like 'defecation' and baby_id = " + Common.giShowBabyID;
		Cursor cursor = db.query("activitylog", columns, selection, null, null, null, "time desc", "1");

		if (cursor.moveToNext()) {
			ret = cursor.getLong(0);
		}
		cursor.close();
		db.close();

		return ret;
	}

	/**
	 * Reads the newest feeding row, fills the feeding tile and saves the last feeding type and
	 * amount to prefs. It returns that row's time, or 0 when the baby has no feeding row.
	 */
	private long getFeedingEventTime() {
		long ret = 0;
		ActivityLogDBHelper dbHelper = new ActivityLogDBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String[] columns = new String[] { "time", "event", "value", "memo"};
		String selection = "event like 'feeding' and baby_id = " + Common.giShowBabyID;
		Cursor cursor = db.query("activitylog", columns, selection, null, null, null, "time desc", "1");
		JSONObject feedingObj = new JSONObject();
		String strFeedType = "";
		if (cursor.moveToNext()) {
			String feedingValue = cursor.getString(2);
			// A value containing "{" is the JSON format, and its content picks the icon and
			// parsing path; anything else is the older plain format.
			if (feedingValue.contains("{")) { //new DB
				changeMainFeedIcon(feedingValue);
				String unit = "";
				String feedingInfo = "";
				// Breastfeeding text from convertFeedingInfo is split at its first comma. For
				// example, "L:10, R:5" gives left "10" and right "5" after the unit is stripped;
				// the right side skips two characters after the comma.
				if (feedingValue.contains("bf")) {
					feedingInfo = Util.convertFeedingInfo(context, feedingValue);
					// Korean minute text keeps its unit, while "min" is shown as "m".
					if( feedingInfo.contains("분") ) {
						feedingInfo = feedingInfo.replace("분", "");
						unit = "분";
					}else if( feedingInfo.contains("min") ){
						feedingInfo = feedingInfo.replace("min", "");
						unit = "m";
					} else {
						unit = "";
					}
					String leftAmout = feedingInfo.substring(0,feedingInfo.indexOf(",")).replace("L:","");
					String rightAmout = feedingInfo.substring(feedingInfo.indexOf(",")+2).replace("R:","");
					((TextView)findViewById(R.id.main_tv_bf_l_amount)).setText("" + leftAmout);
					((TextView)findViewById(R.id.main_tv_bf_r_amount)).setText("" + rightAmout);
					((TextView)findViewById(R.id.main_tv_bf_l_amount_unit)).setText(unit);
					((TextView)findViewById(R.id.main_tv_bf_r_amount_unit)).setText(unit);

					ret = cursor.getLong(0);
					String memo = cursor.getString(3);
					JSONObject objFeedingAmout = new JSONObject();
					try {
						objFeedingAmout.put("left", leftAmout);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						objFeedingAmout.put("right", rightAmout);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// Saves left, right and memo as JSON, and marks type 1, so the feeding
						// screen can show the last amounts.
						feedingObj.put("bf", objFeedingAmout);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						feedingObj.put("memo", memo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String feedingAmountValue = feedingObj.toString();

					// Set Feeding info
					Util.setLastFeedingType(context, 1);
					Util.setLastFeedingAmount(context, feedingAmountValue);
				}
				else {
					feedingInfo = Util.convertFeedingInfo(context, feedingValue);
					// Milk keeps the converted number with "ml" or "oz" as the unit. For oz, the
					// milk entry is replaced by the raw milk field from the stored JSON.
					if (feedingValue.contains("milk")){
						if( feedingInfo.contains("ml") ) {
							feedingInfo = feedingInfo.replace("ml", "");
							strFeedType = "ml";
							try {
								feedingObj.put("milk", feedingInfo);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if( feedingInfo.contains("oz") ){
							feedingInfo = feedingInfo.replace("oz", "");
							strFeedType = "oz";
							try {
								feedingObj.put("milk", feedingInfo);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								feedingObj.put("milk", new JSONObject(feedingValue).optString("milk"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else { //Baby food
						// Weaning food in ml loses "Bowl" and "ml", and the stored type is saved;
						// both weaning cases show the unit label "B.".
						if( feedingInfo.contains("ml") ) {
							feedingInfo = feedingInfo.replace("Bowl", "").replace("ml", "");
							try {
								JSONObject jObj = new JSONObject(feedingValue);
								strFeedType = jObj.optString("type", "");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								feedingObj.put("weaning", feedingInfo);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								feedingObj.put("type", strFeedType);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							strFeedType = "B.";
						} else if( feedingInfo.contains("공기") ){
							feedingInfo = feedingInfo.replace("공기", "");
							try {
								feedingObj.put("weaning", feedingInfo);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							strFeedType = "B.";
						}

					}
					(((TextView)findViewById(R.id.main_tv_feed_amount))).setText("" + feedingInfo);
					(((TextView)findViewById(R.id.main_tv_feed_amount_unit))).setText(strFeedType);

					ret = cursor.getLong(0);
					String memo = cursor.getString(3);
					try {
						feedingObj.put("memo", memo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Type 0 is milk and 2 is weaning food, matching type 1 for breastfeeding
					// above.
					if (feedingValue.contains("milk"))
						Util.setLastFeedingType(context, 0); // milk
					else
						Util.setLastFeedingType(context, 2); // weaning food

					String feedingAmountValue = feedingObj.toString();
					Util.setLastFeedingAmount(context, feedingAmountValue);
				}
			} else {
				// Old-format rows show their raw value, and upgradeFeedingDB converts the table
				// for later reads.
				Log.d("TouchMeBaby", "MainActivity.getFeedingEventTime() : DB is old one. : " + feedingValue);
				// DB is old one.
				ret = cursor.getLong(0);
				(((TextView)findViewById(R.id.main_tv_feed_amount))).setText(feedingValue);
				Util.upgradeFeedingDB(context);
			}
		} else {
			((ImageView)findViewById(R.id.main_feed_icon)).setImageResource(R.drawable.main_icon_bottle);
			(((TextView)findViewById(R.id.main_tv_feed_amount))).setText("0");
		}
		cursor.close();
		db.close();

		return ret;
	}

	/**
	 * Checks milk, then bf, then weaning, so the first match wins; text matching none leaves the
	 * icon unchanged.
	 */
	private void changeMainFeedIcon(String type) {
		ImageView feedIconImageView = (ImageView)findViewById(R.id.main_feed_icon);

		if (type.contains("milk")) {	// Milk
			feedIconImageView.setImageResource(R.drawable.main_icon_bottle);
		} else if (type.contains("bf")) { // BF
			feedIconImageView.setImageResource(R.drawable.main_icon_mom);
		} else if (type.contains("weaning")) { // weaning food
			feedIconImageView.setImageResource(R.drawable.main_icon_bowl);
		}
	}

	/**
	 * Reads the newest emotion row, shows its icon and label, and saves the mood and memo to
	 * prefs, saving 0 and "" when there is none.
	 */
	private void getEmotion() {
		ActivityLogDBHelper dbHelper = new ActivityLogDBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String[] columns = new String[] { "time", "event", "value" , "memo"};
		String selection = "event like 'emotion' and baby_id = " + Common.giShowBabyID;
		Cursor cursor = db.query("activitylog", columns, selection, null, null, null, "time desc", "1");

		int mood = 0;
		String memo = "";
		if (cursor.moveToNext()) {
			try {
				// A value that does not parse leaves mood 0, and memo stays "" because it is
				// assigned after the parse.
				mood = Integer.parseInt(cursor.getString(2));
				memo = cursor.getString(3);
			} catch (Exception e) {
				//No value
			}
		}
		cursor.close();
		db.close();

		if (mood != 0) { //load emotion into main
			// The icon is found by name, so mood 3 loads main2_emotion_icon_3; each mood value
			// needs a matching drawable.
			String resName = "main2_emotion_icon_" + mood;
			int resId = getResources().getIdentifier(resName, "drawable", getPackageName());

			findViewById(R.id.main_img_emotion).setBackgroundResource(resId);
			(((TextView)findViewById(R.id.main_tv_emotion))).setText(Util.convertEmotion(context, mood));
			findViewById(R.id.main_tv_emotion).setSelected(true);

		} else {
			(((TextView)findViewById(R.id.main_tv_emotion))).setText(getResources().getString(R.string.emotion_edit_popup_title));
			findViewById(R.id.main_img_emotion).setBackgroundResource(R.drawable.main2_icon_4);
		}

		Util.setEmotion(context, mood, memo);
	}

	/**
	 * Shows the newest height and weight in the user's unit system; when both are "0" it shows the
	 * placeholder text.
	 */
	private void getGrowth(){

		ActivityLogDBHelper dbHelper = new ActivityLogDBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String[] columns = new String[] { "time", "event", "value" };
		String selection = "event like 'height' and baby_id = " + Common.giShowBabyID;
		Cursor cursor = db.query("activitylog", columns, selection, null, null, null, "time desc", "1");

		String height = "0";
		if (cursor.moveToNext()) {
			height = cursor.getString(2);
		}
		cursor.close();

		// Unit system 0 shows centimetres. Any other value shows inches, with ".0" removed so
		// "30.0" reads "30".
		if (Util.getLengthUnitSystem(context) == 0) {
			String heightText = Util.convertHeightWithUnit(context, height).replace("cm", "");
			(((TextView)findViewById(R.id.main_tv_height))).setText(heightText);
			(((TextView)findViewById(R.id.height_unit))).setText("cm");
		} else {
			String heightText = Util.convertHeightWithUnit(context, height).replace("inch", "").replace(".0", "");
			(((TextView)findViewById(R.id.main_tv_height))).setText(heightText);
			(((TextView)findViewById(R.id.height_unit))).setText("in.");

		}

		selection = "event like 'weight' and baby_id = " + Common.giShowBabyID;
		cursor = db.query("activitylog", columns, selection, null, null, null, "time desc", "1");
		String weight = "0";
		if (cursor.moveToNext()) {
			//In DB, weight is saved in KG. Need to convert as LENGTH_UNIT_SYSTEM
			String weightInKG = cursor.getString(2);
			// Weight is stored in kilograms and converted first, and the unit label follows
			// whichever suffix the conversion produced.
			weight = Util.convertWeightWithUnit(context, weightInKG);
			if (weight.contains("lb")) {
				weight = weight.replace("lb", "");
				(((TextView)findViewById(R.id.main_tv_weight_unit))).setText("lb");
			} else {
				weight = weight.replace("Kg", "");
				(((TextView)findViewById(R.id.main_tv_weight_unit))).setText("Kg");
			}
		}
		cursor.close();
		// Removes ".0" so "4.0" shows as "4"; with no row, weight stays "0" and the unit view is
		// left unchanged.
		weight = weight.replace(".0","");
		(((TextView)findViewById(R.id.main_tv_weight))).setText(weight);
		if (height.equals("0") && weight.equals("0")) {
			findViewById(R.id.growth_values).setVisibility(View.GONE);
			findViewById(R.id.growth_text).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.growth_values).setVisibility(View.VISIBLE);
			findViewById(R.id.growth_text).setVisibility(View.GONE);
		}
		db.close();

	}
	/**
	 * Runs 200 ms after resume. With no baby in slot 0 it opens the data-import screen or a
	 * non-cancellable prompt to register. With a baby, it opens the import screen only when the
	 * free version is installed and its data is importable.
	 */
	private void checkFirstRun() {
		if (Util.getBabyname(getApplicationContext(), 0).equals("")) { //아기 등록 정보가 아무것도 없는 상태
			// Import count 1 together with import enabled sends the user straight to
			// ConfigActivity, whatever the free version's state.
			if (Util.getMainFreeDataImportCount(getApplicationContext()) == 1 && Util.getEnableFreeDataImportPref(getApplicationContext())) {
				Intent intent = new Intent(context, ConfigActivity.class);
				startActivity(intent); //DB에 1 == 불러오기를 사용하겠다는 뜻 - 조건에 상관없이 무조건 백업복구 조회로 고고 하는 로직
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity2.this);
				builder.setMessage(R.string.no_baby_info_dialog_msg);
				builder.setPositiveButton("OK", new
						DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context, RegisterChildActivity.class);
								startActivity(intent);
							}
						});
				// Not cancellable, so the only way out is OK, which opens registration.
				builder.setCancelable(false);
				builder.show();
			}
		} else {
			if (Util.getMainFreeDataImportCount(getApplicationContext()) == 1 && Util.getEnableFreeDataImportPref(getApplicationContext())) {
				ImportFreeDBHelper dbCtrl = new ImportFreeDBHelper(getApplicationContext(), this);
				if (dbCtrl.isFreeVersionInstalled() && dbCtrl.isEableFreeVersionDataImport()) {
					Util.setMainFreeDataImportCount(getApplicationContext(), 1);
					Intent intent = new Intent(context, ConfigActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Slides the panel in by setting leftMargin to 0, blocking tile taps meanwhile; the open flag
	 * turns true only when the animation ends.
	 */
	private void openMultiBabySelectLayout() {
		bBtnClick = false;
		Animation selectBabyLayoutAnimation = AnimationUtils.loadAnimation(context, R.anim.push_left_out_for_multi_baby);
		layoutParams.leftMargin = 0;
		mLayoutForBabySelect.setLayoutParams(layoutParams);
		mLayoutForBabySelect.clearAnimation();
		mLayoutForBabySelect.setAnimation(selectBabyLayoutAnimation);
		selectBabyLayoutAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				bIsMultiBabySelectLayoutShow = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		selectBabyLayoutAnimation.start();
	}

	/**
	 * Schedules refreshBabyInfo for 100 ms later, then stores the slot and highlights its button.
	 * The stored slot is set before the posted runnable reads it, because the runnable runs later
	 * on the main thread.
	 */
	private void closeMultiBabySelectLayout(int BabyID) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				refreshBabyInfo( miSelectedBabyID );
			}
		}, 100); // 0.1 sec after.

		miSelectedBabyID = BabyID;

		if ( miSelectedBabyID == 0) {
			babyPhotoSelectImgBtnOne.setBackgroundResource(R.drawable.multi_backgroundl_btn_selector);
			babyPhotoSelectImgBtnTwo.setBackgroundResource(R.drawable.multi_baby_normal_btn_selector);
			babyPhotoSelectImgBtnThree.setBackgroundResource(R.drawable.multi_baby_normal_btn_selector);
		} else if ( miSelectedBabyID == 1) {
			babyPhotoSelectImgBtnOne.setBackgroundResource(R.drawable.multi_baby_normal_btn_selector);
			babyPhotoSelectImgBtnTwo.setBackgroundResource(R.drawable.multi_backgroundl_btn_selector);
			babyPhotoSelectImgBtnThree.setBackgroundResource(R.drawable.multi_baby_normal_btn_selector);
		} else if ( miSelectedBabyID == 2) {
			babyPhotoSelectImgBtnOne.setBackgroundResource(R.drawable.multi_baby_normal_btn_selector);
			babyPhotoSelectImgBtnTwo.setBackgroundResource(R.drawable.multi_baby_normal_btn_selector);
			babyPhotoSelectImgBtnThree.setBackgroundResource(R.drawable.multi_backgroundl_btn_selector);
		} else {
			babyPhotoSelectImgBtnOne.setBackgroundResource(R.drawable.multi_backgroundl_btn_selector);
			babyPhotoSelectImgBtnTwo.setBackgroundResource(R.drawable.multi_baby_normal_btn_selector);
			babyPhotoSelectImgBtnThree.setBackgroundResource(R.drawable.multi_baby_normal_btn_selector);
		}
	}

	/**
	 * Screen width in dp, for example 1080 / 3 = 360.
	 */
	private float curWidthDP() { //NOT USED
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		float screenScale = getResources().getDisplayMetrics().density;
		return metrics.widthPixels / screenScale;
	}

	/**
	 * Returns the raw screen width in pixels; the density read is not used in the result.
	 */
	private float curWidthPX() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		float screenScale = getResources().getDisplayMetrics().density;
		return metrics.widthPixels;
	}

	private float getCurrentDensity() {
		int mLength = context.getResources().getDisplayMetrics().widthPixels;

		float mDensity = context.getResources().getDisplayMetrics().density;
		return mDensity;
	}

	/**
	 * Slides the panel back to width minus 60 dp only when it is open, but always re-enables tile
	 * taps.
	 */
	private void closeMultiBabySelectLayout() {

		if( bIsMultiBabySelectLayoutShow == true ) {
			Animation selectBabyLayoutAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_out_for_multi_baby);

			layoutParams.leftMargin = (int)curWidthPX() - (int)Util.dp2Pixel(60, context);
			mLayoutForBabySelect.setLayoutParams(layoutParams);
			mLayoutForBabySelect.clearAnimation();
			mLayoutForBabySelect.setAnimation(selectBabyLayoutAnimation);
			selectBabyLayoutAnimation.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
					bIsMultiBabySelectLayoutShow = false;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			selectBabyLayoutAnimation.start();
		}
		bBtnClick = true;
	}

	/**
	 * Handles taps by view ID. Panel buttons are handled first and then, after the bBtnClick gate,
	 * tiles: each fades the others out and starts its screen after activityTimer ms on a Timer
	 * thread. Most feature tiles need a registered baby.
	 */
	public void btnClickHandler(View v) {
		// A new Timer per tap; each scheduled task calls startActivity from that Timer's thread.
		Timer timer = new Timer();
		boolean bIsForMultiBaby = false;
		View defaultBabyInfo = findViewById(R.id.baby_info);
		View defaultNoBabyInfo = findViewById(R.id.no_baby_info_text);
		// The panel toggle button opens or closes the panel according to its current state.
		if(v.getId() == R.id.multi_baby_select_img_btn){//Open Multi Baby Selection Layout
			bIsForMultiBaby = true;
			if( bIsMultiBabySelectLayoutShow == true )
				closeMultiBabySelectLayout();
			else{
				openMultiBabySelectLayout();
			}
		} else if(v.getId() == R.id.baby_add_btn_0){//no baby on multi baby layout
			bIsForMultiBaby = true;
			//except NoBaby if first run
			defaultBabyInfo.setVisibility(View.GONE);
			defaultNoBabyInfo.setVisibility(View.VISIBLE);
			closeMultiBabySelectLayout();
			main_tile_fadeout(0);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Util.setShowBabyID(getApplicationContext(), 0);
					Intent i = new Intent(context, RegisterChildActivity.class);
					new AnalyticsUtil(context).setEvent("메인아기목록-아기0","아기0 선택");
					startActivity(i);
				}
			}, activityTimer);

		} else if(v.getId() == R.id.baby_add_btn_1){//no baby on multi baby layout
			bIsForMultiBaby = true;
			defaultBabyInfo.setVisibility(View.GONE);
			defaultNoBabyInfo.setVisibility(View.VISIBLE);
			closeMultiBabySelectLayout();
			main_tile_fadeout(0);
			// Captures the baby shown before the switch and passes it as preBabyId, so
			// registration knows the previous main baby.
			int mainBabyId = Util.getShowBabyID(context);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Util.setShowBabyID(getApplicationContext(), 1);
					Intent i = new Intent(context, RegisterChildActivity.class);
					i.putExtra("preBabyId", mainBabyId);
					new AnalyticsUtil(context).setEvent("메인아기목록-아기1","아기1 선택");
					startActivity(i);
				}
			}, activityTimer);
		} else if(v.getId() == R.id.baby_add_btn_2){//no baby on multi baby layout
			bIsForMultiBaby = true;
			defaultBabyInfo.setVisibility(View.GONE);
			defaultNoBabyInfo.setVisibility(View.VISIBLE);
			closeMultiBabySelectLayout();
			main_tile_fadeout(0);
			int mainBabyId = Util.getShowBabyID(context);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Util.setShowBabyID(getApplicationContext(), 2);
					Intent i = new Intent(context, RegisterChildActivity.class);
					i.putExtra("preBabyId", mainBabyId);
					new AnalyticsUtil(context).setEvent("메인아기목록-아기2","아기2 선택");
					startActivity(i);
				}
			}, activityTimer);
		} else if(v.getId() == R.id.baby_select_btn_0){//baby on multi baby layout
			bIsForMultiBaby = true;
			closeMultiBabySelectLayout(0);
			return;
		} else if(v.getId() == R.id.baby_select_btn_1){//baby on multi baby layout
			bIsForMultiBaby = true;
			closeMultiBabySelectLayout(1);
			return;
		} else if(v.getId() == R.id.baby_select_btn_2){//baby on multi baby layout
			bIsForMultiBaby = true;
			closeMultiBabySelectLayout(2);
			return;
		}
		// Any other tap closes the panel, except the register tile.
		if( bIsForMultiBaby == false && v.getId() != R.id.main_tile_register) {
			closeMultiBabySelectLayout();
		}
		// Ignores tile taps while a switch or panel opening is in progress.
		if( bBtnClick == false )
			return;
		if(v.getId() == R.id.main_btn_ads) {
			callNoAdsProcess();
		}
		else if(v.getId() == R.id.main_tile_register) {
			// Index 0 is the register tile; each tile passes its own index so main_tile_fadeout
			// keeps it visible.
			main_tile_fadeout(0);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Intent i = new Intent(context, RegisterChildActivity.class);
					startActivity(i);
				}
			}, activityTimer);
		}
		else if(v.getId() == R.id.main_btn_feeding){
			// Needs a registered baby; without one the tap does nothing.
			if (bIsRegBaby) {
				main_tile_fadeout(1);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Intent i = new Intent(context, FeedingActivity2.class);
						startActivity(i);
					}
				}, activityTimer);
			}
		}
		else if(v.getId() == R.id.main_btn_defecation){
			if (bIsRegBaby) {
				main_tile_fadeout(2);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Intent i = new Intent(context, DefecationActivity.class);
						startActivity(i);
					}
				}, activityTimer);
			}
		}
		else if(v.getId() == R.id.main_btn_sleeping){
			if (bIsRegBaby) {
				main_tile_fadeout(3);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Intent i = new Intent(context, SleepingActivity.class);
						startActivity(i);
					}
				}, activityTimer);
			}
		}
		else if(v.getId() == R.id.main_btn_emotion){
			if (bIsRegBaby) {
				main_tile_fadeout(4);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Intent i = new Intent(context, EmotionActivity.class);
						startActivity(i);
					}
				}, activityTimer);
			}
		}
		else if(v.getId() == R.id.main_btn_growth){
			if (bIsRegBaby) {
				main_tile_fadeout(5);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Intent i = new Intent(context, GrowthActivity.class);
						startActivity(i);
					}
				}, activityTimer);
			}
		}
		else if(v.getId() == R.id.main_btn_vaccine){
			if (bIsRegBaby) {
				main_tile_fadeout(6);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Intent i = new Intent(context, VaccineActivity2.class);
						startActivity(i);
					}
				}, activityTimer);
			}
		}
		else if(v.getId() == R.id.main_btn_history) {
			if (bIsRegBaby) {
				main_tile_fadeout(7);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Intent i = new Intent(context, HistoryActivity.class);
						startActivity(i);
					}
				}, activityTimer);
			}
		}
		else if(v.getId() == R.id.main_btn_birthday) {
			if (bIsRegBaby) {
				main_tile_fadeout(8);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Intent i = new Intent(context, BirthdayEventActivity.class);
						startActivity(i);
					}
				}, activityTimer);
			}
		}
		else if(v.getId() == R.id.main_btn_info){
			if (bIsRegBaby) {
				main_tile_fadeout(9);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Intent i = new Intent(context, FriendsActivity.class);
						i.putExtra("URL","INFO_MAIN");
						context.startActivity(i);
					}
				}, activityTimer);
			}
		}
		else if(v.getId() == R.id.main_btn_config){
			if (bIsRegBaby) {
				main_tile_fadeout(10);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Intent i = new Intent(context, ConfigActivity.class);
						startActivity(i);
					}
				}, activityTimer);
			}
		}
		else if(v.getId() == R.id.main_btn_diary){
			if (bIsRegBaby) {
				main_tile_fadeout(11);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Intent i = new Intent(context, DiaryMainActivity.class);
						startActivity(i);
					}
				}, activityTimer);
			}
		}
		else if(v.getId() == R.id.main_btn_pdfpub){
			if (bIsRegBaby) {
				// The PDF tile passes index 13, which main_tile_fadeout maps to main_tile_backup.
				main_tile_fadeout(13);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Intent i = new Intent(MainActivity2.this, FriendsActivity.class);
						i.putExtra("URL", "PDFPUB_MAIN");
						startActivity(i);
					}
				}, activityTimer);
			}
		}
		else if(v.getId() == R.id.main_btn_friends){
			// Opening the feed saves the newest index from checkMomsCount as seen and clears the
			// badge. This tile and community do not require a registered baby.
			Util.setPref(context, Util.PREF_MOMS.FILE_KEY, Util.PREF_MOMS.KEY_LASTIDX, mMoms_lastIdx );
			mMoms_new_feed.setText("0");
			mMoms_new_feed.setVisibility(View.GONE);
			main_tile_fadeout(14);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Intent i = new Intent(context, FriendsActivity.class);
					i.putExtra("URL","FRIENDS_MAIN");
					context.startActivity(i);
				}
			}, activityTimer);

		}
		else if(v.getId() == R.id.main_btn_community){
			Util.setPref(context, Util.PREF_MOMS.FILE_KEY, Util.PREF_MOMS.KEY_LASTIDX, mMoms_lastIdx );
			mMoms_new_feed.setText("0");
			mMoms_new_feed.setVisibility(View.GONE);
			main_tile_fadeout(12);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Intent i = new Intent(context, FriendsActivity.class);
					i.putExtra("URL","SMART_MAIN");
					context.startActivity(i);
				}
			}, activityTimer);
		}
	}
	/**
	 * Fades in every tile except selectedTile, each on its own Timer after a random 0 to 49 ms
	 * delay, so the tiles appear staggered. Each task posts to the UI thread and re-enables taps.
	 */
	private void main_tile_fadein() {
		Random rnd = new Random();
		final Activity mainActivity = (Activity)context;

		if(selectedTile!=0) {
			// Views must be changed on the UI thread, so each timer task only posts the real work
			// through runOnUiThread.
			TimerTask task0 = new TimerTask() {
				@Override
				public void run() {
					LinearLayout main_tile = (LinearLayout)findViewById(R.id.main_tile_register);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.VISIBLE);
					bBtnClick = true;
				}
			};
			TimerTask post0 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task0);
				}
			};
			Timer t0 = new Timer();
			t0.schedule(post0, rnd.nextInt(startTimeOffset));
		}

		if (selectedTile != 1) {
			TimerTask task1 = new TimerTask() {
				@Override
				public void run() {
					LinearLayout main_tile = (LinearLayout)findViewById(R.id.main_tile_feeding);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.VISIBLE);
					bBtnClick = true;
				}
			};
			TimerTask post1 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task1);
				}
			};
			Timer t1 = new Timer();
			t1.schedule(post1, rnd.nextInt(startTimeOffset));
		}

		if (selectedTile != 2) {
			TimerTask task2 = new TimerTask() {
				@Override
				public void run() {
					LinearLayout main_tile = (LinearLayout)findViewById(R.id.main_tile_defecation);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.VISIBLE);
					bBtnClick = true;
				}
			};
			TimerTask post2 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task2);
				}
			};
			Timer t2 = new Timer();
			t2.schedule(post2, rnd.nextInt(startTimeOffset));
		}

		if (selectedTile != 3) {
			TimerTask task3 = new TimerTask() {
				@Override
				public void run() {
					LinearLayout main_tile = (LinearLayout)findViewById(R.id.main_tile_sleeping);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.VISIBLE);
					bBtnClick = true;
				}
			};
			TimerTask post3 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task3);
				}
			};
			Timer t3 = new Timer();
			t3.schedule(post3, rnd.nextInt(startTimeOffset));
		}

		if (selectedTile != 4) {
			TimerTask task4 = new TimerTask() {
				@Override
				public void run() {
					LinearLayout main_tile = (LinearLayout)findViewById(R.id.main_tile_emotion);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.VISIBLE);
					bBtnClick = true;
				}
			};
			TimerTask post4 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task4);
				}
			};
			Timer t4 = new Timer();
			t4.schedule(post4, rnd.nextInt(startTimeOffset));
		}

		if (selectedTile != 5) {
			TimerTask task5 = new TimerTask() {
				@Override
				public void run() {
					LinearLayout main_tile = (LinearLayout)findViewById(R.id.main_tile_growth);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.VISIBLE);
					bBtnClick = true;
				}
			};
			TimerTask post5 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task5);
				}
			};
			Timer t5 = new Timer();
			t5.schedule(post5, rnd.nextInt(startTimeOffset));
		}

		if (selectedTile != 6) {
			TimerTask task6 = new TimerTask() {
				@Override
				public void run() {
					LinearLayout main_tile = (LinearLayout)findViewById(R.id.main_tile_vaccine);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.VISIBLE);
					bBtnClick = true;
				}
			};
			TimerTask post6 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task6);
				}
			};
			Timer t6 = new Timer();
			t6.schedule(post6, rnd.nextInt(startTimeOffset));
		}

		if (selectedTile != 7) {
			TimerTask task7 = new TimerTask() {
				@Override
				public void run() {
					LinearLayout main_tile = (LinearLayout)findViewById(R.id.main_tile_log);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.VISIBLE);
					bBtnClick = true;
				}
			};
			TimerTask post7 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task7);
				}
			};
			Timer t7 = new Timer();
			t7.schedule(post7, rnd.nextInt(startTimeOffset));
		}

		if (selectedTile != 8) {
			TimerTask task8 = new TimerTask() {
				@Override
				public void run() {
					LinearLayout main_tile = (LinearLayout)findViewById(R.id.main_tile_call);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.VISIBLE);
					bBtnClick = true;
				}
			};
			TimerTask post8 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task8);
				}
			};
			Timer t8 = new Timer();
			t8.schedule(post8, rnd.nextInt(startTimeOffset));
		}

		if (selectedTile != 9) {
			TimerTask task9 = new TimerTask() {
				@Override
				public void run() {
					View main_tile = findViewById(R.id.main_tile_info);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.VISIBLE);
					bBtnClick = true;
				}
			};
			TimerTask post9 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task9);
				}
			};
			Timer t9 = new Timer();
			t9.schedule(post9, rnd.nextInt(startTimeOffset));
		}

		if (selectedTile != 10) {
			TimerTask task10 = new TimerTask() {
				@Override
				public void run() {
					View main_tile = findViewById(R.id.main_tile_config);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.VISIBLE);
					bBtnClick = true;
				}
			};
			TimerTask post10 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task10);
				}
			};
			Timer t10 = new Timer();
			t10.schedule(post10, rnd.nextInt(startTimeOffset));
		}

		if (selectedTile != 11) {
			TimerTask task11 = new TimerTask() {
				@Override
				public void run() {
					View main_tile = findViewById(R.id.main_tile_diary);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.VISIBLE);
					bBtnClick = true;
				}
			};
			TimerTask post11 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task11);
				}
			};
			Timer t11 = new Timer();
			t11.schedule(post11, rnd.nextInt(startTimeOffset));
		}

		if (selectedTile != 12) {
			TimerTask task12 = new TimerTask() {
				@Override
				public void run() {
					View main_tile = findViewById(R.id.main_tile_smartmom);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.VISIBLE);
					bBtnClick = true;
				}
			};
			TimerTask post12 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task12);
				}
			};
			Timer t12 = new Timer();
			t12.schedule(post12, rnd.nextInt(startTimeOffset));
		}
		// Tiles 13 and 14 are null-checked because their views may be absent from the layout.
		if (selectedTile != 13) {
			TimerTask task13 = new TimerTask() {
				@Override
				public void run() {
					View main_tile = findViewById(R.id.main_tile_backup);
					if(main_tile!=null) {
						Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
						anim.setDuration(animDuration);
						main_tile.startAnimation(anim);
						main_tile.setVisibility(View.VISIBLE);
						bBtnClick = true;
					}
				}
			};
			TimerTask post13 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task13);
				}
			};
			Timer t13 = new Timer();
			t13.schedule(post13, rnd.nextInt(startTimeOffset));
		}
		if (selectedTile != 14) {
			TimerTask task14 = new TimerTask() {
				@Override
				public void run() {
					View main_tile = findViewById(R.id.main_tile_friends);
					if(main_tile!=null) {
						Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
						anim.setDuration(animDuration);
						main_tile.startAnimation(anim);
						main_tile.setVisibility(View.VISIBLE);
						bBtnClick = true;
					}
				}
			};
			TimerTask post14 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task14);
				}
			};
			Timer t14 = new Timer();
			t14.schedule(post14, rnd.nextInt(startTimeOffset));
		}
	}

	/**
	 * Records the tapped tile and fades the other fourteen out on random 0 to 49 ms delays.
	 * INVISIBLE keeps their space, so the grid does not shift before the next screen opens.
	 */
	private void main_tile_fadeout(int selected) {
		selectedTile = selected;
		Random rnd = new Random();
		final Activity mainActivity = (Activity)context;

		if (selected != 0) {
			TimerTask task0 = new TimerTask() {
				@Override
				public void run() {
					LinearLayout main_tile = (LinearLayout)findViewById(R.id.main_tile_register);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadeout);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.INVISIBLE);
				}
			};
			TimerTask post0 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task0);
				}
			};
			Timer t0 = new Timer();
			t0.schedule(post0, rnd.nextInt(startTimeOffset));
		}

		if (selected != 1) {
			TimerTask task1 = new TimerTask() {
				@Override
				public void run() {
					LinearLayout main_tile = (LinearLayout)findViewById(R.id.main_tile_feeding);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadeout);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.INVISIBLE);
				}
			};
			TimerTask post1 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task1);
				}
			};
			Timer t1 = new Timer();
			t1.schedule(post1, rnd.nextInt(startTimeOffset));
		}

		if (selected != 2) {
			TimerTask task2 = new TimerTask() {
				@Override
				public void run() {
					LinearLayout main_tile = (LinearLayout)findViewById(R.id.main_tile_defecation);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadeout);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.INVISIBLE);
				}
			};
			TimerTask post2 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task2);
				}
			};
			Timer t2 = new Timer();
			t2.schedule(post2, rnd.nextInt(startTimeOffset));
		}

		if (selected != 3) {
			TimerTask task3 = new TimerTask() {
				@Override
				public void run() {
					LinearLayout main_tile = (LinearLayout)findViewById(R.id.main_tile_sleeping);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadeout);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.INVISIBLE);
				}
			};
			TimerTask post3 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task3);
				}
			};
			Timer t3 = new Timer();
			t3.schedule(post3, rnd.nextInt(startTimeOffset));
		}

		if (selected != 4) {
			TimerTask task4 = new TimerTask() {
				@Override
				public void run() {
					LinearLayout main_tile = (LinearLayout)findViewById(R.id.main_tile_emotion);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadeout);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.INVISIBLE);
				}
			};
			TimerTask post4 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task4);
				}
			};
			Timer t4 = new Timer();
			t4.schedule(post4, rnd.nextInt(startTimeOffset));
		}

		if (selected != 5) {
			TimerTask task5 = new TimerTask() {
				@Override
				public void run() {
					LinearLayout main_tile = (LinearLayout)findViewById(R.id.main_tile_growth);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadeout);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.INVISIBLE);
				}
			};
			TimerTask post5 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task5);
				}
			};
			Timer t5 = new Timer();
			t5.schedule(post5, rnd.nextInt(startTimeOffset));
		}

		if (selected != 6) {
			TimerTask task6 = new TimerTask() {
				@Override
				public void run() {
					LinearLayout main_tile = (LinearLayout)findViewById(R.id.main_tile_vaccine);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadeout);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.INVISIBLE);
				}
			};
			TimerTask post6 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task6);
				}
			};
			Timer t6 = new Timer();
			t6.schedule(post6, rnd.nextInt(startTimeOffset));
		}

		if (selected != 7) {
			TimerTask task7 = new TimerTask() {
				@Override
				public void run() {
					LinearLayout main_tile = (LinearLayout)findViewById(R.id.main_tile_log);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadeout);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.INVISIBLE);
				}
			};
			TimerTask post7 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task7);
				}
			};
			Timer t7 = new Timer();
			t7.schedule(post7, rnd.nextInt(startTimeOffset));
		}

		if (selected != 8) {
			TimerTask task8 = new TimerTask() {
				@Override
				public void run() {
					LinearLayout main_tile = (LinearLayout)findViewById(R.id.main_tile_call);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadeout);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.INVISIBLE);
				}
			};
			TimerTask post8 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task8);
				}
			};
			Timer t8 = new Timer();
			t8.schedule(post8, rnd.nextInt(startTimeOffset));
		}

		if (selected != 9) {
			TimerTask task9 = new TimerTask() {
				@Override
				public void run() {
					View main_tile = findViewById(R.id.main_tile_info);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadeout);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.INVISIBLE);
				}
			};
			TimerTask post9 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task9);
				}
			};
			Timer t9 = new Timer();
			t9.schedule(post9, rnd.nextInt(startTimeOffset));
		}

		if (selected != 10) {
			TimerTask task10 = new TimerTask() {
				@Override
				public void run() {
					View main_tile = findViewById(R.id.main_tile_config);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadeout);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.INVISIBLE);
				}
			};
			TimerTask post10 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task10);
				}
			};
			Timer t10 = new Timer();
			t10.schedule(post10, rnd.nextInt(startTimeOffset));
		}

		if (selected != 11) {
			TimerTask task11 = new TimerTask() {
				@Override
				public void run() {
					View main_tile = findViewById(R.id.main_tile_diary);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadeout);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.INVISIBLE);
				}
			};
			TimerTask post11 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task11);
				}
			};
			Timer t11 = new Timer();
			t11.schedule(post11, rnd.nextInt(startTimeOffset));
		}

		if (selected != 12) {
			TimerTask task12 = new TimerTask() {
				@Override
				public void run() {
					View main_tile = findViewById(R.id.main_tile_smartmom);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadeout);
					anim.setDuration(animDuration);
					main_tile.startAnimation(anim);
					main_tile.setVisibility(View.INVISIBLE);
				}
			};
			TimerTask post12 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task12);
				}
			};
			Timer t12 = new Timer();
			t12.schedule(post12, rnd.nextInt(startTimeOffset));
		}
		if (selected != 13) {
			TimerTask task13 = new TimerTask() {
				@Override
				public void run() {
					View main_tile = findViewById(R.id.main_tile_backup);
					if(main_tile!=null) {
						Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadeout);
						anim.setDuration(animDuration);
						main_tile.startAnimation(anim);
						main_tile.setVisibility(View.INVISIBLE);
					}
				}
			};
			TimerTask post13 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task13);
				}
			};
			Timer t13 = new Timer();
			t13.schedule(post13, rnd.nextInt(startTimeOffset));
		}
		if (selected != 14) {
			TimerTask task14 = new TimerTask() {
				@Override
				public void run() {
					View main_tile = findViewById(R.id.main_tile_friends);
					if(main_tile!=null) {
						Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadeout);
						anim.setDuration(animDuration);
						main_tile.startAnimation(anim);
						main_tile.setVisibility(View.INVISIBLE);
					}
				}
			};
			TimerTask post14 = new TimerTask() {
				@Override
				public void run() {
					mainActivity.runOnUiThread(task14);
				}
			};
			Timer t14 = new Timer();
			t14.schedule(post14, rnd.nextInt(startTimeOffset));
		}
	}

	boolean bshowBfMarkThreadRun = false;
	/**
	 * True starts a new blink thread and sets the flag it loops on; false clears the flag, which
	 * stops the thread within one sleep, and hides the mark at once.
	 */
	private void showBfmark(boolean bshow) {
		if (bshow) {
			bshowBfMarkThreadRun = true;
			bfmarkThread = new ShowBfmarkThread(bfMarkHandler);
			bfmarkThread.start();
		} else {
			bshowBfMarkThreadRun = false;
			findViewById(R.id.main_tv_strBf).setVisibility(View.GONE);
		}
	}

	boolean bshowZMarkThreadRun = false;
	/**
	 * Same start and stop pattern as showBfmark, for the sleep mark.
	 */
	private void showZmark(boolean bshow) {
		if (bshow) {
			bshowZMarkThreadRun = true;
			zmarkThread = new ShowZmarkThread(zMarkHandler);
			zmarkThread.start();
		} else {
			bshowZMarkThreadRun = false;
			findViewById(R.id.main_tv_zMark).setVisibility(View.GONE);
		}
	}

	/**
	 * Ticks every 100 ms and flips status on every twelfth tick, so the sleep mark toggles about
	 * every 1200 ms.
	 */
	class ShowZmarkThread extends Thread {
		Handler mHandler;

		boolean status = false;
		public ShowZmarkThread(Handler NHandler) {
			mHandler = NHandler;
		}

		public void run() {
			int count = 0;
			while(bshowZMarkThreadRun) {
				try{
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The count runs from 0 to 11 before a flip, which gives 12 sleeps per toggle.
				if (count > 10) {
					status = !status;

					Message msg  = mHandler.obtainMessage();

					Bundle item = new Bundle();
					item.putBoolean("show", status);
					msg.setData(item);
					mHandler.sendMessage(msg);

					count = 0;
				} else {
					count++;
				}
			}
		}
	}
	/**
	 * Receives the flipped status on the main thread; a true value hides the sleep mark and false
	 * shows it.
	 */
	Handler zMarkHandler = new Handler() {

		@Override
		public void handleMessage (Message message) {
			boolean visible = message.getData().getBoolean("show");

			if (visible) {
				findViewById(R.id.main_tv_zMark).setVisibility(View.GONE);
			} else {
				findViewById(R.id.main_tv_zMark).setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Ticks every 75 ms with the same twelve-tick rule, so the breastfeeding mark toggles about
	 * every 900 ms.
	 */
	class ShowBfmarkThread extends Thread {
		Handler mHandler;

		boolean status = false;
		public ShowBfmarkThread(Handler NHandler) {
			mHandler = NHandler;
		}

		public void run() {
			int count = 0;
			while(bshowBfMarkThreadRun) {
				try{
					sleep(75);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (count > 10) {
					status = !status;

					Message msg  = mHandler.obtainMessage();

					Bundle item = new Bundle();
					item.putBoolean("show", status);
					msg.setData(item);
					mHandler.sendMessage(msg);

					count = 0;
				} else {
					count++;
				}
			}
		}
	}
	/**
	 * A true value hides the breastfeeding mark and false shows it, so the mark alternates with
	 * each message.
	 */
	Handler bfMarkHandler = new Handler() {

		@Override
		public void handleMessage (Message message) {
			boolean visible = message.getData().getBoolean("show");

			if (visible) {
				findViewById(R.id.main_tv_strBf).setVisibility(View.GONE);
			} else {
				findViewById(R.id.main_tv_strBf).setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Back first closes the baby panel. Otherwise, with the BANNER_BOTTOM_MAIN flag true, it uses
	 * dQuitPopup from initQuitDialog, made here without the square banner when onResume made none
	 * (the flag may have turned true since); with the flag false, a plain yes/no dialog quits on yes.
	 */
	@Override
	public void onBackPressed() {
		// An open panel takes the first back press and only closes.
		if (bIsMultiBabySelectLayoutShow) {
			closeMultiBabySelectLayout();
		} else {
			if(Util.getIsAdBlock(context, "BANNER_BOTTOM_MAIN")) {
				if(dQuitPopup == null) initQuitDialog(null);
				dQuitPopup.showWarp();
			}
			else {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which==DialogInterface.BUTTON_POSITIVE) {
							MainActivity2.this.finish();
							requestKillProcess(mAppContext);
						}
					}
				};
				AlertDialog.Builder ad_builder = new AlertDialog.Builder(context);
				ad_builder.setMessage(getString(R.string.quit_message)).setPositiveButton(getString(R.string.free_ver_import_yes_msg), dialogClickListener).setNegativeButton(getString(R.string.free_ver_import_no_msg), dialogClickListener).show();
			}
		}
	}

	/**
	 * Builds whose SDK string parses below 8 call restartPackage only. Newer ones move the task
	 * back, finish, then kill the app's own process by its PID.
	 */
	public void requestKillProcess(final Context context) {
		if (Integer.parseInt(Build.VERSION.SDK) < 8) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		} else {
			moveTaskToBack(true);
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		}
	}

	/**
	 * Baby 0 uses profile_photo.jpg with no number; other babies add their ID, so 2 gives
	 * profile_photo2.jpg, in the app's data folder.
	 */
	private File getProfilePhotoByBabyID(int nBabyID ) {
		String filePath = "";
		if( nBabyID == 0 ) {
			filePath = "/profile_photo.jpg";
		} else {
			filePath = "/profile_photo" + nBabyID + ".jpg";
		}

		return new File(getApplicationInfo().dataDir + filePath);
	}
	private void doLogin(){
		// Opens sign-in only when UserAuth reports no login.
		if(!auth.isLogin()){
			Intent i = new Intent(MainActivity2.this, SignInActivity.class);
			startActivity(i);
		}
	}

	/**
	 * First-run introduction popup inflated from intro_info_popup; its OK button dismisses it.
	 */
	private class IntroPopupWindow extends HAPopupDialog implements View.OnClickListener {
		public IntroPopupWindow(Context context) {
			super(context);
		}

		@Override
		protected void onCreate() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.intro_info_popup, null);

			setContentView(contentView);

			Button ok = (Button) contentView.findViewById(R.id.popup_intro_ok_button);
			ok.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.popup_intro_ok_button) {
				this.dismiss();
			}
		}
	}
	public void clearWebView() {
		// Replaces the page with a tiny empty document so no error page stays in the banner area.
		mWebView.loadData("<b></b>", "text/html", "UTF-8");
	}
	/**
	 * WebViewClient for the banner page. It sends other sites to the browser, clears the page on
	 * two network errors, logs failing sub-requests, syncs cookies and maps back to page history.
	 */
	private class CustomScheme extends WebViewClient {
		private Pattern params = Pattern.compile("params=(.+)");

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Pages off the app's own sites open in the browser, away from the bridge and the user agent.
			String host = url != null ? Uri.parse(url).getHost() : null;
			// A null URL and the two listed hosts fall to the default handling and stay in this
			// WebView; any other host opens in an external app, and a failure to open one is
			// ignored.
			if (url != null && !"app.example".equals(host) && !"webapp.example".equals(host)) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
				}
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}
		/**
		 * Shows a retry-later toast, and finishes the activity only when strAdType is "ad".
		 */
		private void alertErrorMessage(){
			new HAToast(MainActivity2.this.context).makeShow(MainActivity2.this.context, getString(R.string.error_try_again_later), Toast.LENGTH_SHORT);
			if(TextUtils.equals(strAdType, "ad")) {
				MainActivity2.this.finish();
			}
		}
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// The error description is read only on API 23 and above. Only the offline and
			// name-not-resolved errors clear the page and alert; other errors pass through.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String errCode = error.getDescription().toString();
				if(TextUtils.equals(errCode, "net::ERR_INTERNET_DISCONNECTED") || TextUtils.equals(errCode, "net::ERR_NAME_NOT_RESOLVED")){
					MainActivity2.this.clearWebView();
					alertErrorMessage();
				}
			}
			super.onReceivedError(view, request, error);
		}
		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Logs only URLs where ".htm" and ".php" are not found after index 0, which
					// excludes page requests. Any exception while logging is ignored.
					if(request.getUrl().toString().indexOf(".htm")<1 && request.getUrl().toString().indexOf(".php")<1 )
						L.d("WebView ERROR:", request.getUrl().toString()+"==>"+errorResponse.toString());
				}
			} catch(Exception e) {}
			super.onReceivedHttpError(view, request, errorResponse);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Flushes cookies set by the banner page to persistent storage.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			L.d("BACKBUTTON_WEBVIEW", event.getKeyCode()+":"+KeyEvent.KEYCODE_BACK);
			// Back goes to the previous page, and the method still returns false, which leaves the
			// key event to the WebView; other keys use the default.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				view.goBack();
			} else {
				return super.shouldOverrideKeyEvent(view, event);
			}
			return false;
		}
	}

	/**
	 * Hour limit for elapsed times. At 48, an event up to 48 whole hours old is shown, and one 49
	 * hours old shows as none.
	 */
	int VISIBLE_LIMIT_TIME = 48;
}
