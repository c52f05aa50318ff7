/*
 * Runs the feeding screen: three swipeable pages for bottle, breastfeeding and weaning records,
 * where gauges that scroll and text fields are kept in step, plus popups for entering a feeding at
 * a chosen time. Each page is set up by its mode_ method. That method reloads the last saved
 * amount from Util, wires text watchers that scroll a gauge to typed values, and wires touch
 * listeners that start polling threads which turn scroll offsets back into text. The shared
 * bReadThreadRun flag decides which direction wins: while it is true the pollers write text and
 * the bottle and breastfeeding watchers stay quiet. Breastfeeding timers keep their start time in
 * Util and run as threads with static run flags, posting elapsed seconds to l_handler and
 * r_handler; saving, adding and page changes are refused while either runs. Saving builds JSON
 * records, writes a row to the activitylog table and stores the type and amount so the next visit
 * reopens with them.
 */
package com.rentalix.touchmebaby;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.rentalix.common.HAPopupDialog;
import com.rentalix.common.HAPopupWindow;
import com.rentalix.touchmebaby.database.ActivityLogDBHelper;
import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.HAToast;
import com.rentalix.touchmebaby.util.L;
import com.rentalix.touchmebaby.util.Picker;
import com.rentalix.touchmebaby.util.SoftKeyboard;
import com.rentalix.touchmebaby.util.Util;
import com.rentalix.ui.HAUiUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnGestureListener so the GestureDetector built in onCreate reports flings to onFling,
 * and OnDismissListener so popups opened here can hide the dim layer when they close.
 */
public class FeedingActivity2 extends AppCompatActivity implements OnGestureListener, OnDismissListener{
    private Context context = this; 
    private FrameLayout mPopupDimLayout;
    private GestureDetector gestureScanner;
    private View feed_view1,feed_view2,feed_view3;
    private ImageView page_dot , img_feeding_txt;
    /**
     * Current bottle-level polling thread. A Java Thread cannot be started twice, so the touch
     * listener replaces it with a new instance once the old one has finished.
     */
    private ReadBottleLevel rbl;
    private Animation push_left_in, push_left_out, push_right_in, push_right_out;
    private ImageButton mRightMoveBtn,mLeftMoveBtn;
    /**
     * botte_level_text is the same level_text EditText that several listeners look up again by id.
     */
    private EditText botte_level_text,left_Time,right_Time,tv_bf_memo,tv_milk_memo;
    private Animation mFadeInAni;
    private Animation mGrowthAni;
    private ImageView mLeftStartBtn;
    private ImageView mRightStartBtn;
    private ImageView mLeftStoptBtn;
    private ImageView mRightStopBtn;

    private TextView mBfLeftMiniute;
    private TextView mBfLeftMiniuteUnit;
    private TextView mBfLeftSecond;
    private TextView mBfLeftSecondUnit;

    private TextView mBfRightMiniute;
    private TextView mBfRightMiniuteUnit;
    private TextView mBfRightSecond;
    private TextView mBfRightSecondUnit;
    private TextView mBfRightTimeUnit;

    /**
     * milk_level is the bottle gauge scroller, whose vertical offset stands for the amount;
     * scr_wean plays the same role for weaning.
     */
    private ScrollView milk_level,scr_wean;
    private EditText tv_wean_amount,tv_wean_type,tv_wean_memo;
    /**
     * While true, polling threads copy gauge scroll offsets into the text fields and the bottle
     * and breastfeeding text watchers skip their scroll logic, so the two directions do not
     * trigger each other; the pollers' loops end once it turns false.
     */
    private boolean bReadThreadRun=false;
    private int feeding_type = 0; // 0=milk, 1=bf, 2=weaning
    private ActionBar ab;

    /**
     * Wall-clock millis when each side's timer started, mirrored in Util storage. 0 means that
     * side is idle, which startLeftTimerControl and startRightTimerControl use to choose between
     * starting and stopping.
     */
    private long left_start_time = 0;
    private long right_start_time = 0;
    
    /**
     * Last weaning amount worked out from the weaning scroll, or the picker index when the edit
     * popup's number picker sets it.
     */
    private int mWeaningVal = 0;
    /**
     * Set on any touch of the weaning scroller and cleared 10 ms after touch-up, so the weaning
     * text watcher does not scroll back while the finger is setting the value.
     */
    private boolean isWeaningScrolling = false;
    SoftKeyboard softKeyboard;
    /**
     * One breastfeeding poller is shared by both minute scrollers, since each pass reads both
     * offsets.
     */
    private ReadBFLevel readBF;
    /**
     * Kept so each mode_ method can remove the watcher it added on an earlier visit before adding
     * a new one. The mode_ methods run on every page change, and without the removal each visit
     * would stack another watcher on the same field.
     */
    private TextWatcher mBottleWatcher, mBfLeftWatcher, mBfRightWatcher, mWeaningWatcher;
    private HAUiUtility util;
    /**
     * Check state for each weaning type, indexed like mWeaningTypes. It is filled with false only
     * while empty, so choices survive reopening the type popup within this activity.
     */
    private ArrayList<Boolean> mWeaningTypeCheckedItem = new ArrayList<Boolean>();
    private ArrayList<String> mWeaningTypes = new ArrayList<String>();
    
    /**
     * Minimum horizontal travel for a fling, scaled by HAUiUtility.getRateSampledSize in onFling
     * before it is compared.
     */
    private static final int SWIPE_MIN_DISTANCE = 40;
    /**
     * White tint, applied with SRC_IN to EditText backgrounds at setup and again whenever a field
     * gives up focus through Back or Enter.
     */
    int color = Color.parseColor("#FFFFFF");
    int et_bg_color = Color.parseColor("#FFFFFFAA");
    PorterDuffColorFilter greyFilter = new PorterDuffColorFilter(Color.GRAY , Mode.MULTIPLY);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeding2);

        // Replaces the action bar content with the custom toolbar layout; each mode_ method later
        // looks up its tbTitle view to retitle the page.
        ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.toolbar);
        
        TextView tvTitle = (TextView) ab.getCustomView().findViewById(R.id.tbTitle);
        tvTitle.setText(getResources().getString(R.string.scr_title_feed_bottle));
        String babyname = Util.getBabyname(FeedingActivity2.this);
        TextView tvSubTitle = (TextView) ab.getCustomView().findViewById(R.id.tbBabyName);
        // The subtitle is the baby name followed by a suffix string from resources.
        tvSubTitle.setText(babyname+getResources().getString(R.string.scr_title_name_addstr));
        
        // Reports this screen to analytics once per creation.
        AnalyticsUtil analyticsUtil  = new AnalyticsUtil(FeedingActivity2.this);
        analyticsUtil.setScreen();

        util = new HAUiUtility(context);
        // The in-action label stays hidden until a breastfeeding timer layout is shown by
        // SettingCheckBtn.
        findViewById(R.id.tv_bf_feed_inaction).setVisibility(View.INVISIBLE);
        mPopupDimLayout = (FrameLayout)findViewById(R.id.popup_dim_layout);
        mFadeInAni = AnimationUtils.loadAnimation(context, R.anim.fadein);
        // Fill-after keeps the dim layer at full opacity after the fade-in ends, for as long as a
        // popup is open.
        mFadeInAni.setFillAfter(true);
        // Touches not consumed by child views reach onTouchEvent, which forwards them here so
        // onFling can switch pages.
        gestureScanner = new GestureDetector(this);
        
        push_left_in = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
        push_left_out = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
        push_right_in = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
        push_right_out= AnimationUtils.loadAnimation(context, R.anim.push_right_out);
        
        feed_view1 = findViewById(R.id.bottle);
        feed_view2 = findViewById(R.id.bf);
        feed_view3 = findViewById(R.id.weaning);
        
        // All three pages start hidden; firstPage shows only the one matching feeding_type.
        feed_view1.setVisibility(View.GONE);
        feed_view2.setVisibility(View.GONE);
        feed_view3.setVisibility(View.GONE);

        page_dot = (ImageView)findViewById(R.id.page_dot);
        img_feeding_txt = (ImageView)findViewById(R.id.feeding_txt);
        milk_level = (ScrollView)findViewById(R.id.milk_scroll);
        scr_wean = (ScrollView)findViewById(R.id.scr_weaning);
        mRightMoveBtn = (ImageButton)findViewById(R.id.right_move_btn);
        mLeftMoveBtn = (ImageButton)findViewById(R.id.left_move_btn);
        tv_wean_amount = (EditText)findViewById(R.id.tv_wean_amount);
        mGrowthAni = AnimationUtils.loadAnimation(context,R.anim.grow);

        // The page type written by the last save through Util.setLastFeedingType.
        feeding_type = Util.getLastFeedingType(FeedingActivity2.this);
        // A timer left running opens the breastfeeding page, the only page where it can be stopped.
        if (Util.getBfLeftStartTime(context) != 0 || Util.getBfRightStartTime(context) != 0) feeding_type = 1;
        tv_wean_type = (EditText)findViewById(R.id.tv_wean_type);
        tv_wean_memo = (EditText)findViewById(R.id.tv_wean_memo);
        tv_milk_memo = (EditText)findViewById(R.id.tv_milk_memo);
        tv_bf_memo = (EditText)findViewById(R.id.tv_bf_memo);
        
        // Memo fields get the white underline tint once here; the amount fields get theirs in the
        // mode_ methods.
        tv_wean_type.getBackground().setColorFilter(color, Mode.SRC_IN);
        tv_wean_memo.getBackground().setColorFilter(color, Mode.SRC_IN);
        tv_milk_memo.getBackground().setColorFilter(color, Mode.SRC_IN);
        tv_bf_memo.getBackground().setColorFilter(color, Mode.SRC_IN);
        
        TextView baby_name = (TextView)findViewById(R.id.baby_name_text_view);
        baby_name.setText(Util.getBabyname(FeedingActivity2.this));

        // Minute fields for each breast; the timer handlers, text watchers and scroll poller all
        // write into these.
        left_Time = (EditText)findViewById(R.id.tv_bf_left_time);
        right_Time = (EditText)findViewById(R.id.tv_bf_right_time);

        
        mLeftStartBtn = (ImageView)findViewById(R.id.left_start_btn);
        mLeftStoptBtn = (ImageView)findViewById(R.id.left_stop_btn);
        mRightStartBtn = (ImageView)findViewById(R.id.right_start_btn);
        mRightStopBtn = (ImageView)findViewById(R.id.right_stop_btn);

        mBfLeftMiniute = (TextView)findViewById(R.id.bf_left_miniute);
        mBfLeftMiniuteUnit = (TextView)findViewById(R.id.bf_left_miniute_unit);
        mBfLeftSecond = (TextView)findViewById(R.id.bf_left_second);
        mBfLeftSecondUnit = (TextView)findViewById(R.id.bf_left_second_unit);


        mBfRightMiniute = (TextView)findViewById(R.id.bf_right_miniute);
        mBfRightMiniuteUnit = (TextView)findViewById(R.id.bf_right_miniute_unit);
        mBfRightSecond = (TextView)findViewById(R.id.bf_right_second);
        mBfRightSecondUnit = (TextView)findViewById(R.id.bf_right_second_unit);

        botte_level_text = (EditText)findViewById(R.id.level_text);

        // Start and stop buttons and the minute and second readouts all start hidden; mode_bf
        // shows the start buttons, and SettingCheckBtn switches the rest as timers start and stop.
        mLeftStartBtn.setVisibility(View.GONE);
        mRightStartBtn.setVisibility(View.GONE);
        mLeftStoptBtn.setVisibility(View.GONE);
        mRightStopBtn.setVisibility(View.GONE);

        
        mBfRightMiniute.setVisibility(View.INVISIBLE);
        mBfRightMiniuteUnit.setVisibility(View.INVISIBLE);
        mBfRightSecond.setVisibility(View.INVISIBLE);
        mBfRightSecondUnit.setVisibility(View.INVISIBLE);

        mBfLeftMiniute.setVisibility(View.INVISIBLE);
        mBfLeftMiniuteUnit.setVisibility(View.INVISIBLE);
        mBfLeftSecond.setVisibility(View.INVISIBLE);
        mBfLeftSecondUnit.setVisibility(View.INVISIBLE);
       
        // Runs after every view field is bound, since each mode_ method uses them.
        firstPage();
    }
    
    /**
     * Sets the unit labels beside both timer readouts. For a Korean locale it swaps in Korean
     * words; otherwise the s, m and h defaults given with the fields stay. onResume calls it
     * before starting any timer thread, so the labels are in place before the first tick.
     */
    private void setResource(){
        Configuration config = getResources().getConfiguration();
        
        String lang = config.locale.getLanguage(); // ko, en
        if(lang.equalsIgnoreCase("ko")){
            l_sec = "초";
            l_min = "분";
            l_hour = "시간";
            r_sec = "초";
            r_min = "분";
            r_hour = "시간";
        }
        ((TextView)findViewById(R.id.bf_left_second_unit)).setText(l_sec);
        ((TextView)findViewById(R.id.bf_right_second_unit)).setText(r_sec);
        ((TextView)findViewById(R.id.bf_left_miniute_unit)).setText(l_min);
        ((TextView)findViewById(R.id.bf_right_miniute_unit)).setText(r_min);
    }
    
    @Override
    protected void onPause() {
        // Clearing the static run flags ends both elapse threads after their current sleep, and
        // finish() closes the screen whenever it leaves the foreground. The start times stay
        // stored in Util, so the next instance's onCreate opens the breastfeeding page and its
        // onResume restarts the timers.
        super.onPause();
        LeftElapseTimer.runFlag=false;
        RightElapseTimer.runFlag=false;
        finish();       
    }
    @Override
    protected void onResume() {
        // A stored non-zero start time means the timer was running when an earlier instance
        // closed. A new thread measures from that stored time, so the elapsed time includes the
        // time spent away from the screen.
        super.onResume();
        setResource();
        left_start_time = Util.getBfLeftStartTime(FeedingActivity2.this);
        right_start_time = Util.getBfRightStartTime(FeedingActivity2.this);
        if(left_start_time!=0){
            // The application context is passed because the thread reads the start time from Util
            // itself.
            LeftElapseTimer utThread = new LeftElapseTimer(l_handler,getApplicationContext());
            LeftElapseTimer.runFlag = true;
            utThread.start();
        }
        if(right_start_time!=0){
            RightElapseTimer ttThread = new RightElapseTimer(r_handler,getApplicationContext());
            RightElapseTimer.runFlag = true;
            ttThread.start();
        }

        // Runs after the threads are started, so the run flags tested inside already reflect them.
        SettingFilter();
    }
    /**
     * Shows the running layout for each timer whose run flag is set. If both are set, the r_start
     * call runs last and its layout is what stays on screen, because each start state hides the
     * other side's readouts and stop button.
     */
    public void SettingFilter(){
        if(LeftElapseTimer.runFlag)
            SettingCheckBtn("l_start");
        if(RightElapseTimer.runFlag)
            SettingCheckBtn("r_start");
    }
    /**
     * Loop flag for the left stop-icon blink thread; showLSmark(false) clears it.
     */
    boolean showLStopThreadRun = false;
    Show_L_STOP_Thread bfLStopThread;
    /**
     * Runs on the main thread, so it can change the stop icon, which the blink thread itself does
     * not touch: true shows the stop drawable, false clears the image.
     */
    Handler bfLStopHandler =new Handler(){
        public void handleMessage(Message msg){
            boolean b= msg.getData().getBoolean("show"); 
            if(b)
                mLeftStoptBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop));
            else
                mLeftStoptBtn.setImageDrawable(null);
        }
    };
    /**
     * true starts a new blink thread; false ends the loop and restores the icon.
     */
    private void showLSmark(boolean start){
        if(start){
            showLStopThreadRun = true;
            bfLStopThread= new Show_L_STOP_Thread(bfLStopHandler);
            bfLStopThread.start();
        }
        else{
            showLStopThreadRun = false;
            // Puts the icon back whatever toggle state the blink thread stopped on.
            mLeftStoptBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop));
        }
    }
    /**
     * Toggles the icon about every 300 ms: each pass sleeps 25 ms, and a message goes out only on
     * the pass after count exceeds 10, once every 12 passes, so 12 × 25 = 300 ms. The loop ends
     * when showLStopThreadRun turns false.
     */
    class Show_L_STOP_Thread extends Thread{
        Handler mHandler;
        public Show_L_STOP_Thread(Handler h)
        {
            mHandler = h;
        }
        public void run()
        {
            int count=0;
            boolean show=false;
            while(showLStopThreadRun)
            {
                try {
                    sleep(25);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(count>10){
                    show =! show; 
                    Message msg = mHandler.obtainMessage();

                    Bundle b = new Bundle();

                    b.putBoolean("show",show);
                    msg.setData(b);

                    mHandler.sendMessage(msg);
                    count=0;
                }
                else
                    count++;
            }
        }
    }
    /**
     * The same blink machinery for the right stop icon, with its own flag, thread and handler so
     * each side can blink on its own.
     */
    boolean showRStopThreadRun = false;
    Show_R_STOP_Thread bfRStopThread;
    Handler bfRStopHandler =new Handler(){
        public void handleMessage(Message msg){
            boolean b= msg.getData().getBoolean("show"); 
            if(b)
                mRightStopBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop));
            else
                mRightStopBtn.setImageDrawable(null);
        }
    };
    private void showRSmark(boolean start){
        if(start){
            showRStopThreadRun = true;
            bfRStopThread= new Show_R_STOP_Thread(bfRStopHandler);
            bfRStopThread.start();
        }
        else{
            showRStopThreadRun = false;
            mRightStopBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop));
        }
    }
    class Show_R_STOP_Thread extends Thread{
        Handler mHandler;
        public Show_R_STOP_Thread(Handler h)
        {
            mHandler = h;
        }
        public void run()
        {
            int count=0;
            boolean show=false;
            while(showRStopThreadRun)
            {
                try {
                    sleep(25);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(count>10){
                    show =! show; 
                    Message msg = mHandler.obtainMessage();

                    Bundle b = new Bundle();

                    b.putBoolean("show",show);
                    msg.setData(b);

                    mHandler.sendMessage(msg);
                    count=0;
                }
                else
                    count++;
            }
        }
    }
    
    /**
     * Switches the timer controls among three layouts by string. l_start shows only the left stop
     * button and left readouts, and r_start does the same for the right. Any other string,
     * including l_stop and r_stop, hides every readout and stop button and shows both start
     * buttons. Starting one side hides both start buttons, so while a timer runs no other one can
     * be started from the screen.
     */
    public void SettingCheckBtn(String Type)
    {
        if(Type.equals("l_start"))
        {
            mLeftStartBtn.setVisibility(View.GONE);
            mRightStartBtn.setVisibility(View.GONE);

            mRightStopBtn.setVisibility(View.GONE);
            mBfRightMiniute.setVisibility(View.INVISIBLE);
            mBfRightMiniuteUnit.setVisibility(View.INVISIBLE);
            mBfRightSecond.setVisibility(View.INVISIBLE);
            mBfRightSecondUnit.setVisibility(View.INVISIBLE);
            
            mLeftStoptBtn.setVisibility(View.VISIBLE);

            mBfLeftMiniute.setVisibility(View.VISIBLE);
            mBfLeftMiniuteUnit.setVisibility(View.VISIBLE);
            mBfLeftSecond.setVisibility(View.VISIBLE);
            mBfLeftSecondUnit.setVisibility(View.VISIBLE);
            // The in-action label shows only in the two running layouts.
            findViewById(R.id.tv_bf_feed_inaction).setVisibility(View.VISIBLE);
            
        }
        else if(Type.equals("l_stop"))
        {
            mLeftStoptBtn.setVisibility(View.GONE);
            mRightStopBtn.setVisibility(View.GONE);

            mBfLeftMiniute.setVisibility(View.INVISIBLE);
            mBfLeftMiniuteUnit.setVisibility(View.INVISIBLE);
            mBfLeftSecond.setVisibility(View.INVISIBLE);
            mBfLeftSecondUnit.setVisibility(View.INVISIBLE);
            
            mBfRightMiniute.setVisibility(View.INVISIBLE);
            mBfRightMiniuteUnit.setVisibility(View.INVISIBLE);
            mBfRightSecond.setVisibility(View.INVISIBLE);
            mBfRightSecondUnit.setVisibility(View.INVISIBLE);
            
            mLeftStartBtn.setVisibility(View.VISIBLE);
            mRightStartBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_bf_feed_inaction).setVisibility(View.INVISIBLE);
            
        }
        else if(Type.equals("r_start"))
        {
            mLeftStartBtn.setVisibility(View.GONE);
            mRightStartBtn.setVisibility(View.GONE);
            
            mLeftStoptBtn.setVisibility(View.GONE);
            mBfLeftMiniute.setVisibility(View.INVISIBLE);
            mBfLeftMiniuteUnit.setVisibility(View.INVISIBLE);
            mBfLeftSecond.setVisibility(View.INVISIBLE);
            mBfLeftSecondUnit.setVisibility(View.INVISIBLE);
            
            mRightStopBtn.setVisibility(View.VISIBLE);
            mBfRightMiniute.setVisibility(View.VISIBLE);
            mBfRightMiniuteUnit.setVisibility(View.VISIBLE);
            mBfRightSecond.setVisibility(View.VISIBLE);
            mBfRightSecondUnit.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_bf_feed_inaction).setVisibility(View.VISIBLE);
        }
        else
        {

            mLeftStoptBtn.setVisibility(View.GONE);
            mRightStopBtn.setVisibility(View.GONE);

            mBfLeftMiniute.setVisibility(View.INVISIBLE);
            mBfLeftMiniuteUnit.setVisibility(View.INVISIBLE);
            mBfLeftSecond.setVisibility(View.INVISIBLE);
            mBfLeftSecondUnit.setVisibility(View.INVISIBLE);
            
            mBfRightMiniute.setVisibility(View.INVISIBLE);
            mBfRightMiniuteUnit.setVisibility(View.INVISIBLE);
            mBfRightSecond.setVisibility(View.INVISIBLE);
            mBfRightSecondUnit.setVisibility(View.INVISIBLE);
            
            mLeftStartBtn.setVisibility(View.VISIBLE);
            mRightStartBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_bf_feed_inaction).setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Click handler, wired from the layout, for the four timer buttons. Start clears the side's
     * minute field so the readouts begin from 0. Stop runs leftStop or rightStop, which read the
     * minute field before resetting it, and then returns the controls to the idle layout.
     */
    public void btnTimeClickHandler(View v)
    {
        if(v.getId() == R.id.left_start_btn)
        {
            left_Time.setText("0");
            startLeftClick();
            SettingCheckBtn("l_start");
        }
        else if(v.getId() == R.id.left_stop_btn)
        {
           // leftStop must run before SettingCheckBtn, because it reads the minute text the timer
           // wrote.
           leftStop();
           SettingCheckBtn("l_stop");
           mLeftStartBtn.clearAnimation();
        }
        else if(v.getId() == R.id.right_start_btn)
        {
            right_Time.setText("0");
            startRightClick();
            SettingCheckBtn("r_start");
        }
        else if(v.getId() == R.id.right_stop_btn)
        {
            rightStop();
            SettingCheckBtn("r_stop");
            mRightStartBtn.clearAnimation();
        }
    }
   
    private void startLeftClick() {
        startLeftTimerControl();
    }

    private void startRightClick() {
        startRightTimerControl();
    }

    /**
     * Toggles on left_start_time: non-zero means running, so it stops; otherwise it starts. The
     * analytics calls sit in empty catches, so a failure there cannot interrupt the timer change.
     */
    private void startLeftTimerControl() {
        if(left_start_time != 0){
            leftStop();
            try {
                AnalyticsUtil analyticsUtil;
                analyticsUtil  = new AnalyticsUtil(FeedingActivity2.this);
                analyticsUtil.setEvent("모유타이머", "좌-멈춤");
            } catch(Exception e){}
        }
        else{
            leftStartTimer();
            try {
                AnalyticsUtil analyticsUtil;
                analyticsUtil  = new AnalyticsUtil(FeedingActivity2.this);
                analyticsUtil.setEvent("모유타이머", "좌-시작");
            } catch(Exception e){}
        }
    }

    private void startRightTimerControl() {
        if(right_start_time != 0){
            rightStop();
            try {
                AnalyticsUtil analyticsUtil;
                analyticsUtil  = new AnalyticsUtil(FeedingActivity2.this);
                analyticsUtil.setEvent("모유타이머", "우-멈춤");
            } catch(Exception e){}
        }
        else{
            rightStartTimer();
            try {
                AnalyticsUtil analyticsUtil;
                analyticsUtil  = new AnalyticsUtil(FeedingActivity2.this);
                analyticsUtil.setEvent("모유타이머", "우-시작");
            } catch(Exception e){}
        }
    }
    
    /**
     * Unit labels for the timer readouts; setResource replaces them for a Korean locale.
     */
    String l_sec="s",l_min="m",l_hour="h";
    String r_sec="s",r_min="m",r_hour="h";
    /**
     * Resets the left readouts and records now as the start time, both in the field and in Util,
     * so a later instance can resume from it. It then starts a new elapse thread.
     */
    private void leftStartTimer() {
        ((EditText)findViewById(R.id.tv_bf_left_time)).setText("0");
        ((TextView)findViewById(R.id.bf_left_miniute_unit)).setText(l_min);
        ((TextView)findViewById(R.id.bf_left_second)).setText("0");
        ((TextView)findViewById(R.id.bf_left_second_unit)).setText(l_sec);
        left_start_time = System.currentTimeMillis();
        Util.setBfLeftStartTime(FeedingActivity2.this, left_start_time);
        
        LeftElapseTimer ltThread = new LeftElapseTimer(l_handler,getApplicationContext());
        
        if (!LeftElapseTimer.runFlag) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(left_start_time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd, aa hh:mm");
            sdf.format(cal.getTime());
        }
        
        // The static flag is set before start, because the thread's loop checks it first and would
        // otherwise exit at once.
        LeftElapseTimer.runFlag = true;
        ltThread.start();
    }

    /**
     * Same as leftStartTimer for the right side.
     */
    private void rightStartTimer() {
        ((EditText)findViewById(R.id.tv_bf_right_time)).setText("0");
        ((TextView)findViewById(R.id.bf_right_miniute_unit)).setText(r_min);
        ((TextView)findViewById(R.id.bf_right_second)).setText("0");
        ((TextView)findViewById(R.id.bf_right_second_unit)).setText(r_sec);
        // Both minute scrollers jump to the top, so the count starts from 0 on screen.
        findViewById(R.id.scr_left_min).scrollTo(0, 0);
        findViewById(R.id.scr_right_min).scrollTo(0, 0);
        right_start_time = System.currentTimeMillis();
        Util.setBfRightStartTime(FeedingActivity2.this, right_start_time);

        RightElapseTimer rtThread = new RightElapseTimer(r_handler,getApplicationContext());
        
        if (!RightElapseTimer.runFlag) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(right_start_time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd, aa hh:mm");
            sdf.format(cal.getTime());
        }
        RightElapseTimer.runFlag = true;
        rtThread.start();
    }

    /**
     * Short toast that places the stopped minute text between two resource strings.
     */
    private void showBfMsg(String Time) {
        String message = String.format("%s %s %s",
                getResources().getString(R.string.scr_stop_time_bf_s)
                , Time,
                getResources().getString(R.string.scr_stop_time_bf_e)
                );
        new HAToast(context).makeShow(context, message, Toast.LENGTH_SHORT);
    }
    /**
     * Clearing runFlag lets the left thread's loop end after its current sleep. The minute text is
     * read before the readouts are zeroed, written back to left_Time and shown in a toast.
     */
    private void leftStop() {
        LeftElapseTimer.runFlag = false;
        String strLastTime="";
        strLastTime = ((EditText)findViewById(R.id.tv_bf_left_time)).getText().toString();
        mBfLeftMiniute.setText("0");
        mBfLeftSecond.setText("0");
        left_Time.setText(strLastTime);
        // A stored start time of 0 keeps onResume and onCreate from treating the timer as still
        // running.
        Util.setBfLeftStartTime(context,0);
        left_start_time = 0;
        showBfMsg(strLastTime);
    }
    /**
     * Same as leftStop for the right side; here the field is reset after the toast instead of
     * before.
     */
    private void rightStop() {
        RightElapseTimer.runFlag = false;
        String strLastTime="";
        strLastTime = ((EditText)findViewById(R.id.tv_bf_right_time)).getText().toString();
        mBfRightMiniute.setText("0");
        mBfRightSecond.setText("0");
        right_Time.setText(strLastTime);
        Util.setBfRightStartTime(context,0);
        showBfMsg(strLastTime);
        right_start_time = 0;
    }
    /**
     * After 300 ms, scrolls the left minute scroller and writes the minutes into the field. The
     * offset is ceil(minutes × bf_delta) × density / bfScrRate; for 2 minutes at density 2 that is
     * ceil(9.8) = 10, then 10 × 2 / 5 = 4 px.
     */
    private void SettingLeftTime(int miniute) {
        final String strLeftMin = "" + miniute;
        final int iLeftMin = (int)Math.ceil(miniute * bf_delta);
        
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                ((ScrollView)findViewById(R.id.scr_left_min)).smoothScrollTo(0, (int)(iLeftMin * getCurrentDensity() / bfScrRate));
                final EditText ll = ((EditText)findViewById(R.id.tv_bf_left_time));
                Log.e("test timerHandlerForBf ", strLeftMin);
                ll.setText(strLeftMin);
            }
        }, 300);
    }
    /**
     * Same as SettingLeftTime for the right scroller and field.
     */
    private void SettingRightTime(int miniute) {
        final String strRightMin = "" + miniute;
        final int iRightMin = (int)Math.ceil(miniute * bf_delta);
        
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                ((ScrollView)findViewById(R.id.scr_right_min)).smoothScrollTo(0, (int)(iRightMin * getCurrentDensity() / bfScrRate));
                final EditText rr = (EditText)findViewById(R.id.tv_bf_right_time);
                rr.setText(strRightMin);
            }
        }, 300);
    }
    /**
     * Builds a long toast with the breastfeeding label, the left-side label with the baby name,
     * the given start time and a start word, one line each.
     */
    private void showLeftStartMsg(String strStartTime) {
        String babyname = Util.getBabyname(context);
        String message = "";
        message = String.format("%s\n- %s : %s\n- %s\n- %s",
                                getResources().getString(R.string.word_bf)
                                , getResources().getString(R.string.feed_edit_popup_feeding_bf_left)
                                , babyname
                                , strStartTime
                                , getResources().getString(R.string.sleep_edit_popup_start)
                               );
        new HAToast(context).makeShow(context, message, Toast.LENGTH_LONG);
    }

    /**
     * Enables or disables the page arrow; the grow animation plays only while the arrow is
     * enabled, and clearing it stops the animation.
     */
    private void setRightMoveButton(boolean bEnable) {
        mRightMoveBtn.setEnabled(bEnable);
        if (bEnable) mRightMoveBtn.startAnimation(mGrowthAni);
        else mRightMoveBtn.clearAnimation();
    }
    private void setLeftMoveButton(boolean bEnable) {
        mLeftMoveBtn.setEnabled(bEnable);
        if (bEnable) mLeftMoveBtn.startAnimation(mGrowthAni);
        else mLeftMoveBtn.clearAnimation();
    }
    /**
     * Shows the page for feeding_type; a value outside 0 to 2 leaves all three pages hidden.
     */
    private void firstPage() {
        switch (feeding_type) {
        	case 0:
        		mode_bottle();
                break;
        	case 1:
        		mode_bf();
                break;
        	case 2:
        		mode_weaning();
                break;
        }
    }

    /**
     * Sets up the bottle page each time it is shown. It clears bReadThreadRun so typed text drives
     * the gauge, chooses the ml or oz gauge skin from Util.getFluidUnitSystem (0 is ml, anything
     * else oz), and wires key, touch and text listeners on level_text. It then scrolls the gauge
     * to the last saved milk amount once the layout is ready.
     */
    private void mode_bottle() {
        bReadThreadRun = false;
        AnalyticsUtil analyticsUtil;
        analyticsUtil  = new AnalyticsUtil(FeedingActivity2.this);
        analyticsUtil.setEvent("수유-분유", "분유");
        feed_view1.setVisibility(View.VISIBLE);
        page_dot.setImageResource(R.drawable.page_dot_1);
        TextView tvTitle = (TextView) ab.getCustomView().findViewById(R.id.tbTitle);
        tvTitle.setText(getResources().getString(R.string.scr_title_feed_bottle));
        
        // Bottle is the first page, so only the right arrow is active.
        setLeftMoveButton(false);
        setRightMoveButton(true);
        // The unit checks here and in the watcher read the setting each time, so a changed setting
        // applies on the next visit.
        if(Util.getFluidUnitSystem(context) == 0)
        {
            ((ImageView)findViewById(R.id.gauge)).setBackgroundResource(R.drawable.feed_skin_bottle_ml);
            ((TextView)findViewById(R.id.unit_text)).setText("ml");
        }
        else
        {
            ((ImageView)findViewById(R.id.gauge)).setBackgroundResource(R.drawable.feed_skin_bottle_oz);
            ((TextView)findViewById(R.id.unit_text)).setText("oz");
        }
        final EditText botle_text = (EditText) findViewById(R.id.level_text);
        EditText botle_memo = (EditText) findViewById(R.id.tv_milk_memo);
     
       // Back on key-up, or Enter on key-down, hides the keyboard, drops focus and restores the
       // white tint. Returning true consumes those keys so the activity does not act on them as
       // well. Other keys return false and reach the field as usual.
       botle_text.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				EditText et = (EditText)findViewById(R.id.level_text);
				
				et.onKeyPreIme(keyCode, event);
				InputMethodManager imm = (InputMethodManager)getSystemService(context.INPUT_METHOD_SERVICE);
				et.dispatchKeyEventPreIme(event);
				if(keyCode ==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP){
					imm.hideSoftInputFromWindow(et.getWindowToken(),0);
					et.clearFocus();
					et.getBackground().setColorFilter(color, Mode.SRC_IN);
					
					return true;
				} else {
					if (event.getAction() == KeyEvent.ACTION_DOWN
				                && keyCode == KeyEvent.KEYCODE_ENTER) {
						imm.hideSoftInputFromWindow(et.getWindowToken(),0);
						et.clearFocus();
						et.getBackground().setColorFilter(color, Mode.SRC_IN);
				           return true;
				     }
										
				}
				
				return false;
			}
		});
        
		// Created but not started; the milk_level touch listener starts a new instance when
		// needed.
		rbl = new ReadBottleLevel(bottleLevelHandler);
		
		// Clears focus on every touch and asks for it again on ACTION_UP, so focus is taken only
		// when a tap completes. Returning false lets the EditText still place the cursor.
		botle_text.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				EditText et = (EditText)findViewById(R.id.level_text);
				
		        // 터치가 일어났을 때
		        et.clearFocus();
		        if (event.getAction() == MotionEvent.ACTION_UP) {
		            et.requestFocus();
		        }
		        return false;
		    }
		});

		// Removes the watcher from the previous visit before adding the new one.
		if (mBottleWatcher != null) botte_level_text.removeTextChangedListener(mBottleWatcher);
		botte_level_text.addTextChangedListener(mBottleWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Skipped while the poller writes gauge values into this field, so the scroll this
				// branch starts does not work against the finger.
				if(	!bReadThreadRun )
				{
					EditText et = (EditText)findViewById(R.id.level_text);
			        String s1 = et.getText().toString();
			        
			        // In ml the amount is a whole number. Commas are turned into dots and then
			        // every dot is removed, so typing 1,5 ends as 15.
			        if(Util.getFluidUnitSystem(context) == 0)
			        {
			        	if (s1.contains(","))
			        	{
			        		s1 = s1.replace(",", ".");
			        	}
			        	
			        	if (s1.contains("."))
			        	{
			        		s1 = s1.replace(".", "");
			        	}
			        }
			        
			        // An emptied field becomes 0; setText runs this watcher again with the new
			        // text, and the cursor moves to the end.
			        if(s1.getBytes().length <= 0)
			        {
			        	et.setText("0");
			        	et.setSelection(et.getText().length());
			        }
			        else
			        {
			            if(Util.getFluidUnitSystem(context) == 0)
			            {
			            	
			                // More than 300 ml is refused with a toast and clamped to 300. The
			                // return skips scrolling for the refused text, and the setText call
			                // runs the watcher again, which scrolls to 300.
			                if(Integer.parseInt(s1)>300)
			                {
			                	new HAToast( context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);
			                	et.setText("300");
			                	et.setSelection(et.getText().length());
			                	return;
			                }
			                
			            	// A leading zero is removed by parsing: 080 becomes 80.
			            	if(s1.length()>1 && TextUtils.equals(String.valueOf(s1.charAt(0)), "0") ){
			            		s1=""+Integer.parseInt(s1);
			            		et.setText(s1);
			            		et.setSelection(et.getText().length());
			            	}
			            	
			            	// Gauge offset in px is ml × density, because the 1.5 factors cancel:
			            	// 120 ml at density 2 gives 240 px. The scroll is posted 300 ms later.
			            	final int  y = (int)(Integer.parseInt(s1) * 1.5f * getCurrentDensity() / 1.5);
			            	
		                	Handler delayHandler = new Handler();
		                	delayHandler.postDelayed(new Runnable()
		                	{
		                		public void run()
		                		{
		                			milk_level.smoothScrollTo(0, y);
		                		}
		                	}, 300);
			            }
			            else
			            {
			            	// A lone dot cannot be parsed, so it is refused and reset to 0.
			            	if(TextUtils.equals(s1.substring(0), ".") ){
			            		new HAToast( context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);
			            		et.setText("0");
			            		et.setSelection(et.getText().length());
			            		return;
			            	}
			            	
			            	// In oz mode a leading zero is normalised only for input longer than
			            	// three characters, and the text is set only when that changes it.
			            	// "0.50" becomes "0.5", while "0.5" and "0.25" are left as typed.
			            	if(s1.length()>3 && TextUtils.equals(String.valueOf(s1.charAt(0)), "0") && !TextUtils.equals(s1, ""+Float.parseFloat(s1))){
			            		s1=""+Float.parseFloat(s1);
			            		et.setText(s1);
			            		et.setSelection(et.getText().length());
			            	}
			            	
			                // More than 10 oz is refused and clamped to 10, with the same re-entry
			                // through setText.
			                if(Float.parseFloat(s1)>10.0f){
			                	Log.e("devlog", "에러에러에러");
			                	new HAToast( context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);
			                	et.setText("10");
			                	et.setSelection(et.getText().length());
			                	return;
			                }
			            	
			            	// Offset is oz × 30 × density: 4 oz at density 2 gives 240 px, the
			            	// same spot as 120 ml, which matches the 30 ml per oz used when
			            	// saving.
			            	final int  y = (int)(Float.parseFloat(s1) * 1.5f * getCurrentDensity() / 1.5 * 30);
			            	
		                	Handler delayHandler = new Handler();
		                	delayHandler.postDelayed(new Runnable()
		                	{
		                		public void run()
		                		{
		                			milk_level.smoothScrollTo(0, y);
		                		}
		                	}, 300);
			            }
			        }
				}
			}
			
		});
		
        // Dragging the gauge sets bReadThreadRun and starts a poller if none is alive, so
        // level_text follows the scroll. On lift or cancel, a posted task snaps the gauge with
        // setSimiliarLevel, using step 10 in ml or 15 in oz. The flag is cleared so the poller's
        // loop ends and typing drives the gauge again. Returning false leaves the scrolling itself
        // to the ScrollView.
        milk_level.setOnTouchListener(new OnTouchListener(){@Override public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            	bReadThreadRun = true;
                if (!rbl.isAlive()) {
                	rbl = new ReadBottleLevel(bottleLevelHandler);
                	rbl.start();
                }
            }
            // The snap is posted rather than run inline, so it runs after the ScrollView has
            // handled this event.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                Handler delayHandler = new Handler();
                delayHandler.postDelayed( new Runnable() {
                	public void run() {
                		if(Util.getFluidUnitSystem(context) == 0)
                            setSimiliarLevel(10);
                        else
                            setSimiliarLevel(15);
                	}
                }, 0);
            	bReadThreadRun = false;
            }
            return false;
        }});
        // Reads the last saved amount JSON. level stays 0 when the last record was another type or
        // has no milk key, and a JSON parse failure is printed and leaves these defaults.
        int level = 0;
        float fLevel = 0;
        String memo="";
        try {
            JSONObject  json_amount = new JSONObject(Util.getLastFeedingAmount(FeedingActivity2.this));
            if (json_amount.has("milk")) {
                if(Util.getFluidUnitSystem(context) == 0){
                    level = json_amount.optInt("milk", 0);
                    // The memo is restored only together with a non-zero amount.
                    if (level > 0 && json_amount.has("memo")) {
                        memo = json_amount.optString("memo", "");
                    }
                }
                else {
                    // Saved in ml at 30 ml per oz, as save_feeding and the add popup store it.
                    fLevel = Float.parseFloat(json_amount.optString("milk","0")) / 30;
                    if (fLevel > 0 && json_amount.has("memo")) {
                        memo = json_amount.optString("memo", "");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // The gauge scroll is posted 300 ms later, after layout, with the same ml × density
        // mapping the watcher uses. Setting the text also fires the watcher, since bReadThreadRun
        // is false here.
        if(Util.getFluidUnitSystem(context) == 0){
            final int scrollTarget = (int)(level * 1.5f * getCurrentDensity() / 1.5);
            Handler delayHandler = new Handler();
            delayHandler.postDelayed(new Runnable(){ public void run() {
                milk_level.smoothScrollTo(0, scrollTarget);
            }}, 300);
            botle_text.setText(""+level);
            botle_memo.setText(memo);
            botle_text.getBackground().setColorFilter(color, Mode.SRC_IN);
        }
        else{
            // fLevel × 30 × density: a stored 135 ml gives fLevel 4.5, which at density 2 is 270
            // px.
            final int scrollTarget = (int)(1.5f * fLevel * getCurrentDensity() / 1.5 * 30);
            Handler delayHandler = new Handler();
            delayHandler.postDelayed(new Runnable(){ public void run() {
                milk_level.smoothScrollTo(0, scrollTarget);
            }}, 300);
            // The float is shown as Java prints it, such as 4.5, or 0.0 when nothing was saved.
            botle_text.setText(""+fLevel);
            botle_memo.setText(memo);
            botle_text.getBackground().setColorFilter(color, Mode.SRC_IN);
        }
    }

    /**
     * Sets up the breastfeeding page. It restores the last saved left and right minutes and memo,
     * scrolls each minute scroller after 300 ms, and wires touch, text and key listeners on both
     * minute fields plus drag listeners on both scrollers. Both arrows are enabled because this is
     * the middle page.
     */
    private void mode_bf() {
        bReadThreadRun = false;
        feed_view2.setVisibility(View.VISIBLE);
        mLeftStartBtn.setVisibility(View.VISIBLE);
        mRightStartBtn.setVisibility(View.VISIBLE);
        
        AnalyticsUtil analyticsUtil;
        analyticsUtil  = new AnalyticsUtil(FeedingActivity2.this);
        analyticsUtil.setEvent("수유-모유", "모유");
        page_dot.setImageResource(R.drawable.page_dot_2);
        TextView tvTitle = (TextView) ab.getCustomView().findViewById(R.id.tbTitle);
        tvTitle.setText(getResources().getString(R.string.scr_title_feed_bf));

        EditText bf_memo = (EditText)findViewById(R.id.tv_bf_memo);
        int l_time = 0;
        int r_time = 0;
        String memo="";
        try {
            JSONObject  json_amount = new JSONObject(Util.getLastFeedingAmount(FeedingActivity2.this));
            // Saved breastfeeding minutes sit under bf with left and right keys. A side that was 0
            // is left out when saving, so optInt falls back to 0.
            if (json_amount.has("bf")) {
                JSONObject jobj = json_amount.optJSONObject("bf");
                l_time = jobj.optInt("left", 0);
                r_time = jobj.optInt("right", 0);
                
                if (json_amount.has("memo")) {
                    memo = json_amount.optString("memo", "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        bf_memo.setText(memo);
        final float fl = l_time;
        final float fr = r_time;
        
        final String strLeftMin = "" + l_time;
        final String strRighttMin = "" + r_time;
        
        final int scrl = (int)Math.ceil(l_time * bf_delta);
        final int scrr = (int)Math.ceil(r_time * bf_delta);
        
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                ScrollView scr_l = (ScrollView)findViewById(R.id.scr_left_min);
                ScrollView scr_r = (ScrollView)findViewById(R.id.scr_right_min);
                // Offset is minutes × density × bfScrRate: 20 minutes at density 2 gives 200 px.
                scr_l.smoothScrollTo(0, (int)(fl * getCurrentDensity() * bfScrRate));
                scr_r.smoothScrollTo(0, (int)(fr * getCurrentDensity() * bfScrRate));
                EditText ll = ((EditText)findViewById(R.id.tv_bf_left_time));
                ll.setText(strLeftMin);
                EditText rr = ((EditText)findViewById(R.id.tv_bf_right_time));
                rr.setText(strRighttMin);
                
                ReadBFLevel bflabel = new ReadBFLevel(bfLabelHandler);
                bflabel.start();
            }
        }, 300);

        setLeftMoveButton(true);
        setRightMoveButton(true);
        
        EditText tv_l = (EditText)findViewById(R.id.tv_bf_left_time);

        EditText tv_r = (EditText)findViewById(R.id.tv_bf_right_time);
        
        ScrollView scr_l = (ScrollView)findViewById(R.id.scr_left_min);
        ScrollView scr_r = (ScrollView)findViewById(R.id.scr_right_min);
        
        // Same focus-on-tap handling as the bottle field.
        tv_l.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditText et = (EditText)findViewById(R.id.tv_bf_left_time);
		        // 터치가 일어났을 때
		        et.clearFocus();
		        if (event.getAction() == MotionEvent.ACTION_UP) {
		            et.requestFocus();
		        }
		        return false;
			}
		});

        tv_r.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        // 터치가 일어났을 때
				EditText et = (EditText)findViewById(R.id.tv_bf_right_time);
				
		        et.clearFocus();
		        if (event.getAction() == MotionEvent.ACTION_UP) {
		            et.requestFocus();
		        }
		        return false;
			}
		});
        
        // Removes the watcher from the previous visit before adding the new one.
        if (mBfLeftWatcher != null) tv_l.removeTextChangedListener(mBfLeftWatcher);
        tv_l.addTextChangedListener(mBfLeftWatcher = new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(	!bReadThreadRun)
				{
					EditText tv_l = (EditText)findViewById(R.id.tv_bf_left_time);
			        String s1 = tv_l.getText().toString();
			        // An empty field becomes 0; the setText runs the watcher again.
			        if(s1.getBytes().length <= 0)
			        {
			        	tv_l.setText("0");
			        	tv_l.setSelection(tv_l.getText().length());
			        }
			        else
			        {
			            // More than 60 minutes is refused with a toast and clamped to 60.
			            if(Integer.parseInt(s1)>60)
			            {
			            	new HAToast( context)	.makeShow(	context, R.string.eidt_popup_info_error_text,  Toast.LENGTH_SHORT);
			            	tv_l.setText("60");
		                	tv_l.setSelection(tv_l.getText().length());
		                	return;
			            }
			            
		            	// A leading zero is removed by parsing: 05 becomes 5.
		            	if( s1.length()>1 && TextUtils.equals(String.valueOf(s1.charAt(0)), "0") ){
		            		tv_l.setText(""+Integer.parseInt(s1));
		            		tv_l.setSelection(tv_l.getText().length());
		            	}
			            
		                // Minutes to px, the reverse of bfLabelHandler: 30 minutes at density 2
		                // gives 30 × 2 × 5 = 300 px. The visible minute readout mirrors the typed
		                // value.
		                final int y = (int)(Integer.parseInt(s1) * getCurrentDensity() * bfScrRate);

        	        	ScrollView sv = (ScrollView)findViewById(R.id.scr_left_min);
        	        	sv.smoothScrollTo(0, y);
        	        	mBfLeftMiniute.setText(s1);
			        }
				}
			}
        	
        });
        
        if (mBfRightWatcher != null) tv_r.removeTextChangedListener(mBfRightWatcher);
        // Same rules as the left watcher, applied to the right field, scroller and readout.
        tv_r.addTextChangedListener(mBfRightWatcher = new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(	!bReadThreadRun)
				{
					EditText tv_r = (EditText)findViewById(R.id.tv_bf_right_time);
					String s1 = tv_r.getText().toString();
			        if(s1.getBytes().length <= 0)
			        {
			        	tv_r.setText("0");
			        	tv_r.setSelection(tv_r.getText().length());
			        }
			        else
			        {
			            if(Integer.parseInt(s1)>60)
			            {

			            	new HAToast( context)	.makeShow(	context, R.string.eidt_popup_info_error_text,  Toast.LENGTH_SHORT);
		            		tv_r.setText("60");
		            		tv_r.setSelection(tv_r.getText().length());
		            		return;
			            }
			            
		            	if(s1.length()>1 && TextUtils.equals(String.valueOf(s1.charAt(0)), "0") ){
		            		tv_r.setText(""+Integer.parseInt(s1));
		            		tv_r.setSelection(tv_r.getText().length());
		            	}
			            
		                final int y = (int)(Integer.parseInt(s1) * getCurrentDensity() * bfScrRate);

        	        	ScrollView sv = (ScrollView)findViewById(R.id.scr_right_min);
        	        	sv.smoothScrollTo(0, y);
        	        	mBfRightMiniute.setText(s1);
			        }
				}
			}
        	
        });

		// Created unstarted here; the scroller listeners start a new one whenever it is not alive.
		readBF = new ReadBFLevel(bfLabelHandler);
		
	        // Dragging either scroller sets bReadThreadRun and starts the shared poller if needed,
	        // so both minute fields follow the scroll. Lift or cancel clears the flag, which ends
	        // the poll loop.
	        scr_l.setOnTouchListener(new OnTouchListener(){@Override public boolean onTouch(View v, MotionEvent event) {
	            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            	bReadThreadRun = true;
                if (!readBF.isAlive()) {
                	readBF = new ReadBFLevel(bfLabelHandler);
                	readBF.start();
                	}
	            }
	            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
	            	bReadThreadRun = false;
	            }
	            return false;
	            }});
	        
	        scr_r.setOnTouchListener(new OnTouchListener(){@Override public boolean onTouch(View v, MotionEvent event) {
	            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            	bReadThreadRun = true;
                if (!readBF.isAlive()) {
                	readBF = new ReadBFLevel(bfLabelHandler);
                	readBF.start();
                }
	            }
	            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
	            	bReadThreadRun = false;
	            }
	            return false;
	            }});
        
        // Only Enter is handled on the minute fields: it hides the keyboard, drops focus and
        // restores the tint.
        tv_l.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				EditText l = (EditText)findViewById(R.id.tv_bf_left_time);
				
				InputMethodManager imm= (InputMethodManager)getSystemService(context.INPUT_METHOD_SERVICE);
				if (event.getAction() == KeyEvent.ACTION_DOWN
		                && keyCode == KeyEvent.KEYCODE_ENTER) {
		        imm.hideSoftInputFromWindow(l.getWindowToken(),0);
		        l.clearFocus();
		        l.getBackground().setColorFilter(color, Mode.SRC_IN);
           
		           return true;
		     }
				
				return false;
			}
		});
	        
		tv_r.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				EditText r = (EditText)findViewById(R.id.tv_bf_right_time);
				InputMethodManager imm= (InputMethodManager)getSystemService(context.INPUT_METHOD_SERVICE);
				if (event.getAction() == KeyEvent.ACTION_DOWN
		                && keyCode == KeyEvent.KEYCODE_ENTER) {
		        imm.hideSoftInputFromWindow(r.getWindowToken(),0);
		        r.clearFocus();
		        r.getBackground().setColorFilter(color, Mode.SRC_IN);
		           return true;
		     }
				
				return false;
			}
		});

		tv_l.getBackground().setColorFilter(color, Mode.SRC_IN);
		tv_r.getBackground().setColorFilter(color, Mode.SRC_IN);

    }
    
    /**
     * Sets up the weaning page, the last one, so only the left arrow is active. It sets
     * bReadThreadRun and starts a bottle-level poller, which keeps writing the bottle gauge value
     * into level_text and keeps the bottle and breastfeeding watchers quiet until another mode_
     * method, a gauge touch-up or onDestroy clears the flag. The weaning watcher does not check
     * that flag.
     */
    private void mode_weaning() {
    	bReadThreadRun = true;
    	
    	rbl = new ReadBottleLevel(bottleLevelHandler);
    	rbl.start();
    	
        AnalyticsUtil analyticsUtil;
        analyticsUtil  = new AnalyticsUtil(FeedingActivity2.this);
        analyticsUtil.setEvent("수유-이유식", "이유식");

        feed_view3.setVisibility(View.VISIBLE);
        page_dot.setImageResource(R.drawable.page_dot_3);
        
        TextView tvTitle = (TextView) ab.getCustomView().findViewById(R.id.tbTitle);
        tvTitle.setText(getResources().getString(R.string.scr_title_feed_weaning));
        
        setLeftMoveButton(true);
        setRightMoveButton(false);
        
        // Any touch marks the scroller as driven by the user. During a drag the amount is scrollY
        // / density × 1.2, so 200 px at density 2 gives 100 × 1.2 = 120. On lift the same value is
        // worked out again 10 ms later, after the last move, and only then is isWeaningScrolling
        // cleared. Other actions, such as cancel, leave it set.
        scr_wean.setOnTouchListener(new OnTouchListener() {
        	public boolean onTouch(View v, MotionEvent event) {
        		isWeaningScrolling = true;
        		switch(event.getAction()){
        			case MotionEvent.ACTION_UP:
        				new Handler().postDelayed(new Runnable(){
		    				public void run() {
		    					int t = (int) (scr_wean.getScrollY() / getCurrentDensity());
		    		            L.d("WEANING_LEVEL", "" + t);
		    		            
		    	        		float volume = t * 1.2f;
		    	                tv_wean_amount.setText(""+(int)volume);
		    	                mWeaningVal = (int) volume;
		    	                
		    	                isWeaningScrolling = false;
		    				}
        				}, 10);
        			break;
        			
        			case MotionEvent.ACTION_MOVE:
        				int t = (int) (scr_wean.getScrollY() / getCurrentDensity());
        	            L.d("WEANING_LEVEL", "" + t);
        	            
        	    		float volume = t * 1.2f;
        	            tv_wean_amount.setText(""+(int)volume);
        	            mWeaningVal = (int) volume;
        			break;
        		}
        		
        		return false;
        	}
        });

        // Weaning fields are filled only from a record that has a weaning key; otherwise all three
        // start empty.
        String strWeaningVal = "";
        String strWeaningType = "";
        String memo="";
        try {
            JSONObject  json_amount = new JSONObject(Util.getLastFeedingAmount(FeedingActivity2.this));
            if (json_amount.has("weaning")) {
                strWeaningVal = json_amount.optString("weaning", "0");
                strWeaningType = json_amount.optString("type", "");
                memo = json_amount.optString("memo", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tv_wean_amount.setText(strWeaningVal);
        tv_wean_type.setText(strWeaningType);
        tv_wean_memo.setText(memo);

        tv_wean_amount.getBackground().setColorFilter(color, Mode.SRC_IN);
        // Same focus-on-tap handling as the other amount fields.
        tv_wean_amount.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        // 터치가 일어났을 때
		        tv_wean_amount.clearFocus();
		        if (event.getAction() == MotionEvent.ACTION_UP) {
		            tv_wean_amount.requestFocus();
		        }
		        return false;
			}
		});
        
        // Same Back and Enter handling as the bottle field.
        tv_wean_amount.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				tv_wean_amount.onKeyPreIme(keyCode, event);
				InputMethodManager imm = (InputMethodManager)getSystemService(context.INPUT_METHOD_SERVICE);
				tv_wean_amount.dispatchKeyEventPreIme(event);
				if(keyCode ==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP){
					imm.hideSoftInputFromWindow(tv_wean_amount.getWindowToken(),0);
					tv_wean_amount.clearFocus();
					tv_wean_amount.getBackground().setColorFilter(color, Mode.SRC_IN);
					
					return true;
				} else {
					if (event.getAction() == KeyEvent.ACTION_DOWN
				                && keyCode == KeyEvent.KEYCODE_ENTER) {
						imm.hideSoftInputFromWindow(tv_wean_amount.getWindowToken(),0);
						tv_wean_amount.clearFocus();
						tv_wean_amount.getBackground().setColorFilter(color, Mode.SRC_IN);
						return true;
				     }
				}
				
				return false;
			}
		});
        
        if (mWeaningWatcher != null) tv_wean_amount.removeTextChangedListener(mWeaningWatcher);
        // Maps the typed amount back to a scroll offset, the reverse of the touch listener: 120 /
        // 1.2 = 100, × density 2 = 200 px. Text that does not parse leaves the value at 0, so the
        // scroll goes to the top. The scroll is skipped while the user is dragging, so the view is
        // not pulled against the finger.
        tv_wean_amount.addTextChangedListener(mWeaningWatcher = new TextWatcher() {
        	public void afterTextChanged(Editable s) {
        		
        	}
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        		
        	}
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
        		float value = 0.f;
        		try{
	        		value = Float.parseFloat(tv_wean_amount.getText().toString());
	        		value = value / 1.2f;
        		}
        		catch(Exception e)
        		{
        			
        		}
        		
        		final int scrollTarget = (int) (value * getCurrentDensity());
        		L.d("levelt", ""+scrollTarget);
        		
        		if(!isWeaningScrolling) {	
	        		Handler delayHandler = new Handler();
	        		delayHandler.postDelayed(new Runnable(){  public void run() {
	        			scr_wean.smoothScrollTo(0, scrollTarget);
	        		}}, 150);
        		}
        	}
        });
        
        // Same mapping for the saved amount. After the 300 ms scroll the text is set again,
        // showing 0 when nothing was saved.
        float value = 0.f;
        try{
	        value = Float.parseFloat(strWeaningVal);
	        value = value / 1.2f;
        }
        catch(Exception e)
        {
        	
        }
        
        final int scrollTarget = (int) (value * getCurrentDensity());
        final String str = !TextUtils.isEmpty(strWeaningVal) ? strWeaningVal : "0";
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable(){  public void run() {
        	TextView wean_amount = (TextView)findViewById(R.id.tv_wean_amount);
            scr_wean.smoothScrollTo(0, scrollTarget);
            wean_amount.setText(str);
        }}, 300);
    }
    
    /**
     * Display density factor, which turns the dp-based mappings in this class into px.
     */
    private float getCurrentDensity() {
        return context.getResources().getDisplayMetrics().density;	
    }
    
    /**
     * Snaps the bottle gauge upward to the next multiple of nLevel × 1.5 px. With scrollY 100 and
     * nLevel 10: 100 / 1.5 = 66.7, ceil(6.67) = 7, and 7 × 10 × 1.5 = 105 px. An offset already on
     * a step, including 0, stays put, and scrollTo jumps without animation.
     */
    private void setSimiliarLevel(int nLevel) {
        float l = milk_level.getScrollY() / 1.5f;
        l = (int)Math.ceil(l / nLevel);
        int pos = (int) Math.ceil(l * nLevel * 1.5f) ;
        milk_level.scrollTo(0, pos);
        Log.d("TOUCH", "level : " + l + ", target : " + pos);
    }
    /**
     * Clearing the flag lets any running poller loop end.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bReadThreadRun = false;
    }

    /**
     * Handles clicks, declared in the layout, for the bottom navigation, the page arrows and the
     * weaning type field. Adding a manual record and moving between pages are refused with a toast
     * while either breastfeeding timer runs.
     */
    public void mmClickHandler(View v) {
        if (v.getId() == R.id.down_navi_home_btn) {
            Intent intent = new Intent(FeedingActivity2.this, MainActivity2.class);
            // CLEAR_TOP with SINGLE_TOP returns to an existing main screen instance instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }else if (v.getId() == R.id.down_navi_add_btn) {
        	if(LeftElapseTimer.runFlag || RightElapseTimer.runFlag){
        		new HAToast(context).makeShow(context, R.string.scr_time_check_feed_bf, Toast.LENGTH_SHORT);
        		return;
        	}
        	
        	// The popup opens on the current page's type. This activity is its dismiss listener,
        	// so onDismiss hides the dim layer shown next.
        	FeedEditPopupDialog sp = new FeedEditPopupDialog(FeedingActivity2.this);
            sp.setCurrentFeedMode(feeding_type);
            sp.setOnDismissListener(this);
            sp.show(0,0,0,0);
            
            mPopupDimLayout.setAnimation(mFadeInAni);
            mPopupDimLayout.setVisibility(View.VISIBLE);
            mFadeInAni.start();
        }  else if (v.getId() == R.id.down_navi_today_btn) {
        	// History opens and this screen finishes, so Back from history does not return here.
        	startActivity(new Intent(context, HistoryActivity.class));
        	finish();
        } else if (v.getId() == R.id.down_navi_save_btn) {
            save_feeding();
        } else if (v.getId() == R.id.left_move_btn) {
        	if(LeftElapseTimer.runFlag || RightElapseTimer.runFlag){
        		new HAToast(context).makeShow(context, R.string.scr_time_check_feed_bf, Toast.LENGTH_SHORT);
        		return;
        	}
        	leftMoveFeedingView();
        	
        } else if (v.getId() == R.id.right_move_btn) {
        	if(LeftElapseTimer.runFlag || RightElapseTimer.runFlag){
        		new HAToast(context).makeShow(context, R.string.scr_time_check_feed_bf, Toast.LENGTH_SHORT);
        		return;
        	}
        	rightMoveFeedingView();
        	
        } else if (v.getId() == R.id.tv_wean_type) {
        	// With no target set, the type popup writes its result into the weaning page's type
        	// field.
        	WeaningTypePopupWindow sp = new WeaningTypePopupWindow(FeedingActivity2.this);
        	sp.setOnDismissListener(this);
            sp.show(0,0,0 ,0);
        } else if(v.getId() == R.id.til_wean_type) {
        	WeaningTypePopupWindow sp = new WeaningTypePopupWindow(FeedingActivity2.this);
        	sp.setOnDismissListener(this);
            sp.show(0,0,0 ,0);
        }
    }
    
    /**
     * Moves one page left with slide animations: breastfeeding to bottle, and any other non-bottle
     * type to breastfeeding; on the bottle page it does nothing. The memo of the page being
     * entered is cleared before its mode_ method reloads the saved memo.
     */
    private void leftMoveFeedingView() {
        switch (feeding_type) {
          case 0:
                break;
          case 1:
              feed_view2.startAnimation(push_right_out);
              feed_view2.setVisibility(View.GONE);
              feed_view1.startAnimation(push_right_in);
              feed_view1.setVisibility(View.VISIBLE);
              tv_milk_memo.setText("");
              feeding_type = 0;
	          mode_bottle();
	          
              break;
          default:
              feed_view3.startAnimation(push_right_out);
              feed_view3.setVisibility(View.GONE);
              feed_view2.startAnimation(push_right_in);
              feed_view2.setVisibility(View.VISIBLE);
              tv_bf_memo.setText("");
              feeding_type = 1;
	          mode_bf();
	          
              break;
        }
    }
    /**
     * Moves one page right: bottle to breastfeeding, breastfeeding to weaning; on the weaning page
     * nothing happens.
     */
    private void rightMoveFeedingView() {
        switch (feeding_type) {
                case 0:
                    feed_view1.startAnimation(push_left_out);
                    feed_view1.setVisibility(View.GONE);
                    feed_view2.setVisibility(View.VISIBLE);
                    feed_view2.startAnimation(push_left_in);
                    tv_bf_memo.setText("");
                    feeding_type = 1;
	                mode_bf();
	                break;
                case 1:
                    feed_view2.startAnimation(push_left_out);
                    feed_view2.setVisibility(View.GONE);
                    feed_view3.setVisibility(View.VISIBLE);
                    feed_view3.startAnimation(push_left_in);
                    feeding_type = 2;
                    tv_wean_memo.setText("");
	                mode_weaning();
                    break;
        }
    }

    /**
     * Saves the current page as a feeding record stamped with the current time. It refuses while a
     * timer runs, builds two JSON objects, writes a row into activitylog, stores type and amount
     * through Util so the page reopens with them, and shows a summary toast. json_amount carries
     * the memo and is what Util keeps; json_value leaves it out, because the memo goes into its
     * own column.
     */
    private void save_feeding() {
    	if( LeftElapseTimer.runFlag || RightElapseTimer.runFlag )
    	{
    		new HAToast(context).makeShow(context, R.string.message_timer_stop, Toast.LENGTH_SHORT);
    		return;
    	}
		
        JSONObject json_amount = new JSONObject();
        JSONObject json_value = new JSONObject();

        String strFeedValue = "";
        String strFeedMemo = "";
        if (feeding_type == 0) {
            // Less than one density unit of gauge scroll counts as no amount and is refused.
            int level = (int) (milk_level.getScrollY() / getCurrentDensity());
            if(level==0)
            {
            	new HAToast(context)
            	.makeShow(context,R.string.eidt_popup_info_error_text,Toast.LENGTH_SHORT);
            			return;
            }
            float level2 = 0;
            // The saved amount is then taken from the text, not the gauge. In oz the integer parse
            // fails on text such as 4.5 and level stays 0, but only the ml branch uses level.
            level = 0;
            try {
            	try {
                	level = Integer.parseInt(botte_level_text.getText().toString());
            	} catch (Exception e) {
            		
            	}
                if(Util.getFluidUnitSystem(context) == 0)
                {
                    json_amount.put("milk", level);
                    json_amount.put("memo", tv_milk_memo.getText().toString());
                    json_value.put("milk", level);
                }
                else
                {
                	// Oz are stored as whole ml at 30 per oz: 4.5 oz becomes 135.
                	int level4 = 0;
                	level2 = Float.parseFloat(botte_level_text.getText().toString());
                	if(level2 > 0)
                		level4 = (int) (level2 * 30);
                    json_amount.put("milk", level4);
                    json_amount.put("memo", tv_milk_memo.getText().toString());
                    json_value.put("milk", level4);
                }

                strFeedMemo = tv_milk_memo.getText().toString();
               
                if(Util.getFluidUnitSystem(context) == 0)
                {
                	// The summary shows the amount with the unit label, followed by a memo line.
                	strFeedValue = level+((TextView)findViewById(R.id.unit_text)).getText().toString();
                }
                else
                {
                	strFeedValue = level2+((TextView)findViewById(R.id.unit_text)).getText().toString();
                }
                strFeedValue += "\n- "+getResources().getString(R.string.feed_weaning_memo)+": " + tv_milk_memo.getText().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (feeding_type == 1) {
        	try {

                // Minutes come from the two minute fields; if either fails to parse, both become
                // 0, which the check below refuses.
                left_min = 	Integer.parseInt(left_Time.getText().toString());
        	   right_min =  	Integer.parseInt(right_Time.getText().toString());
        	}
        	catch(Exception e ){
        		left_min =0;
        		right_min=0;
        	}
        	
        	// Both branches below build the same record.
        	if( LeftElapseTimer.runFlag || RightElapseTimer.runFlag )
        	{
        		// Only non-zero sides go into the bf object: left 12 and right 0 give an object
        		// holding only left 12. Both zero is refused with a toast.
        		if ( (left_min != 0) | (right_min != 0)   ) {
        			try {
	                	JSONObject json_bf = new JSONObject();
	                	if(left_min != 0)
	                    	json_bf.put("left", left_min);
	                	if(right_min != 0)
	                    	json_bf.put("right", right_min);
	                    json_amount.put("bf", json_bf);
	                    json_amount.put("memo", tv_bf_memo.getText().toString());
	                    json_value.put("bf", json_bf);
	           
	                    strFeedMemo = tv_bf_memo.getText().toString();
	                    if(getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ko")){
	                        strFeedValue = "\n- 좌 : " + left_min+"분";
	                        strFeedValue += "\n- 우 : " + right_min+"분";
	                    }
	                    else{
	                        strFeedValue = "\n- Left : " + left_min+"min";
	                        strFeedValue += "\n- Right : " + right_min+"min";
	                    }
	                    strFeedValue += "\n- "+getResources().getString(R.string.feed_weaning_memo)+": " + tv_bf_memo.getText().toString();
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	        	} else { 
        		new HAToast(context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);
        		return;
        		}
        	} else {
        		if ( (left_min != 0) | (right_min != 0)   ) {
            		try {
                    	JSONObject json_bf = new JSONObject();
                    	if(left_min != 0)
        	                json_bf.put("left", left_min);
                    	if(right_min != 0)

        	                json_bf.put("right", right_min);
                        json_amount.put("bf", json_bf);
                        json_amount.put("memo", tv_bf_memo.getText().toString());
                        json_value.put("bf", json_bf);
               
                        strFeedMemo = tv_bf_memo.getText().toString();
                        if(getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ko")){
                            strFeedValue = "\n- 좌 : " + left_min+"분";
                            strFeedValue += "\n- 우 : " + right_min+"분";
                        }
                        else{
                            strFeedValue = "\n- Left : " + left_min+"min";
                            strFeedValue += "\n- Right : " + right_min+"min";
                        }
                        strFeedValue += "\n- "+getResources().getString(R.string.feed_weaning_memo)+": " + tv_bf_memo.getText().toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
	        	} else { 
	        		new HAToast(context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);

	        		return;
	        	}
        	}
        }else {
        	
            try {
            	// An amount of exactly 0 is refused; text that does not parse as an int is saved
            	// as 0.
            	if(tv_wean_amount.getText().toString().trim().equals("0"))
            	{
            		new HAToast(context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);
            		return;
            	}
            	int level = 0;
            	try {
                	level = Integer.parseInt(tv_wean_amount.getText().toString());
            	} catch (Exception e) {

            	}
                json_amount.put("weaning", level);
                json_amount.put("type", tv_wean_type.getText().toString());
                json_amount.put("memo", tv_wean_memo.getText().toString());
                json_value.put("weaning", level);
                json_value.put("type", tv_wean_type.getText().toString());
                
                strFeedMemo = tv_wean_memo.getText().toString();
                strFeedValue = level+((TextView)findViewById(R.id.tv_wean_unit)).getText().toString();
                strFeedValue += "\n- "+getResources().getString(R.string.feed_weaning_type)+": " + tv_wean_type.getText().toString();
                strFeedValue += "\n- "+getResources().getString(R.string.feed_weaning_memo)+": " + tv_wean_memo.getText().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The summary gets a type word in Korean or English by locale, and an analytics event is
        // sent for each type, with failures ignored.
        Configuration config = getResources().getConfiguration();
        String lang = config.locale.getLanguage(); // ko, en
        
        if (feeding_type == 0)
        {
        	strFeedValue = lang.equalsIgnoreCase("ko")? "우유 " + strFeedValue : "Milk " + strFeedValue;
        	try {
                AnalyticsUtil analyticsUtil;
                analyticsUtil  = new AnalyticsUtil(FeedingActivity2.this);
                analyticsUtil.setEvent("수유-슬라이딩","우유");
            } catch(Exception e){}
        }
        else if (feeding_type == 1){
        	strFeedValue = lang.equalsIgnoreCase("ko")? "모유 " + strFeedValue : "Breastfeeding " + strFeedValue;
        	try {
                AnalyticsUtil analyticsUtil;
                analyticsUtil  = new AnalyticsUtil(FeedingActivity2.this);
                analyticsUtil.setEvent("수유-슬라이딩","모유");
            } catch(Exception e){}
        }
        else{
        	strFeedValue = lang.equalsIgnoreCase("ko")? "이유식 " + strFeedValue : "Weaning " + strFeedValue;
        	try {
                AnalyticsUtil analyticsUtil;
                analyticsUtil  = new AnalyticsUtil(FeedingActivity2.this);
                analyticsUtil.setEvent("수유-슬라이딩","이유식");
            } catch(Exception e){}
        }

        // The current time is both the record time and the time shown in the toast.
        long utc_time = System.currentTimeMillis();
        String strValue = json_amount.toString();
        String strValue2 = json_value.toString(); 
        ActivityLogDBHelper db_helper0 = new ActivityLogDBHelper(getApplicationContext());
        SQLiteDatabase db = db_helper0.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("time", utc_time);
        values.put("event", "feeding");
        values.put("value", strValue2);

        // The row belongs to the baby id held in the static Common.giShowBabyID.
        values.put("baby_id", Common.giShowBabyID);
        values.put("memo", strFeedMemo);
        // If insertOrThrow throws, the row is written with replace, which in SQLite removes a
        // conflicting row before inserting.
        try {
        	db.insertOrThrow("activitylog", null, values);
        } catch (Exception e) {
        	db.replace( "activitylog", null, values);
		}
        // The database is closed after each save; a helper is made again on the next one.
        db.close();
        
        // These stored values are what firstPage and the mode_ methods read back on the next
        // visit.
        Util.setLastFeedingType(context, feeding_type);
        Util.setLastFeedingAmount(context, strValue);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(utc_time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd, aa hh:mm");
        String strSaveDate = String.format("%s", sdf.format(cal.getTime()));

        showAddSaveMsg(strSaveDate, strFeedValue);

    }

    /**
     * Long toast with title, baby name, save date and the caller's summary, one line each; the
     * edit popup uses it as well.
     */
    private void showAddSaveMsg(String strSaveDate, String strFeedValue) {
        String babyname = Util.getBabyname(context);
        String message = "";
        
		message = String.format("%s\n- %s : %s\n- %s\n- %s",
							getResources().getString(R.string.add_popup_title_feed),
							getResources().getString(R.string.add_popup_baby_name_title),
							babyname, strSaveDate, strFeedValue);
        
        new HAToast(context).makeShow(context, message, Toast.LENGTH_LONG);
    }

    /**
     * Turns horizontal flings into page changes: a fling to the right (start x smaller than end x)
     * goes to the previous page, any other to the next one. While a timer runs the fling is
     * consumed with a toast. Flings shorter than the scaled SWIPE_MIN_DISTANCE, or any exception
     * while measuring, such as a missing start event, are ignored. Unlike the arrow buttons, these
     * moves do not clear the memo fields first.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	if( LeftElapseTimer.runFlag || RightElapseTimer.runFlag )
    	{
    		new HAToast(context).makeShow(context, R.string.scr_time_check_feed_bf, Toast.LENGTH_SHORT);
    		return true;
    	}
        try {
            if (Math.abs(e1.getX() - e2.getX()) < util.getRateSampledSize((float)SWIPE_MIN_DISTANCE)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        // Equal x values cannot reach here, because the distance check already returned.
        if (e1.getX() < e2.getX()) {
            switch (feeding_type) {
                case 0:
                    break;
                case 1:
                    feed_view2.startAnimation(push_right_out);
                    feed_view2.setVisibility(View.GONE);
                    feed_view1.startAnimation(push_right_in);
                    feed_view1.setVisibility(View.VISIBLE);
                    feeding_type = 0;
                    mode_bottle();
                    break;
                case 2:
                    feed_view3.startAnimation(push_right_out);
                    feed_view3.setVisibility(View.GONE);
                    feed_view2.startAnimation(push_right_in);
                    feed_view2.setVisibility(View.VISIBLE);
                    feeding_type = 1;
                    mode_bf();
                    break;
            }
        } else {
            switch (feeding_type) {
                case 0:
                    feed_view1.startAnimation(push_left_out);
                    feed_view1.setVisibility(View.GONE);
                    feed_view2.setVisibility(View.VISIBLE);
                    feed_view2.startAnimation(push_left_in);
                    feeding_type = 1;
                    mode_bf();
                    break;
                case 1:
                    feed_view2.startAnimation(push_left_out);
                    feed_view2.setVisibility(View.GONE);
                    feed_view3.setVisibility(View.VISIBLE);
                    feed_view3.startAnimation(push_left_in);
                    feeding_type = 2;
	                mode_weaning();
	                
                    break;
            }
        }
        return false;
    }

    /**
     * Every touch that reaches the activity goes through the gesture detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return gestureScanner.onTouchEvent(ev);
    }

    /**
     * Called when a popup opened with this listener closes; it hides the dim layer that
     * mmClickHandler showed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mPopupDimLayout.clearAnimation();
        mPopupDimLayout.setVisibility(View.GONE);
    }

    
    /**
     * Polls the bottle gauge every 25 ms while bReadThreadRun is true and posts the amount as text
     * to bottleLevelHandler. In ml the value is scrollY / density, so 240 px at density 2 gives
     * 120.
     */
    private class ReadBottleLevel extends Thread {
        Handler mHandler;
        public ReadBottleLevel(Handler h)
        {
            mHandler = h;
        }
        
        public void run()
        {
            while(bReadThreadRun)
            {
            	try{
            		Thread.sleep(25);
            	}
            	catch(Exception ee){
            		
            	}
                Message msg = mHandler.obtainMessage();
                Bundle b = new Bundle();
                if(Util.getFluidUnitSystem(context) == 0)
                    b.putString("scrollY",""+(int)(milk_level.getScrollY() / 1.5 / getCurrentDensity()*1.5));
                else
                {
                	// In oz the steps use integer division: 240 px at density 2 gives (int)160 / 3
                	// = 53, 53 / 10 = 5.3, / 2 × 1.5 = 3.975, formatted with Locale.US as 4.0 so
                	// the decimal mark is a dot, then .0 is removed to leave 4.
                	String s1 =  String.format(Locale.US, "%.1f",  ((int) (milk_level.getScrollY() / 1.5f ) /3/10F / getCurrentDensity()*1.5F));
                	s1 = s1.replace(".0", "");
                    b.putString("scrollY",s1);
                    Log.e("devlog   111111 ", ""+s1);
                }
                msg.setData(b);
                
                mHandler.sendMessage(msg);
            }
        }
    }
    /**
     * Writes the polled value into level_text on the main thread; the bottle watcher ignores it
     * while bReadThreadRun is true.
     */
    Handler bottleLevelHandler = new Handler(){
        public void handleMessage(Message msg){
            String s = msg.getData().getString("scrollY");
            EditText tv_level = ((EditText)findViewById(R.id.level_text));
            tv_level.setText(s);
        }
    };
    /**
     * Converts polled scroll offsets to minutes as px / density / bfScrRate: 300 px at density 2
     * is 30 minutes. The result is kept in the left_min and right_min fields, which save_feeding
     * and the popup's modeBF also use, and written into both minute fields.
     */
    Handler bfLabelHandler = new Handler(){
        public void handleMessage(Message msg){
            left_min = msg.getData().getInt("left");
            right_min = msg.getData().getInt("right");

            left_min = (int)(left_min / getCurrentDensity() / bfScrRate);
            right_min = (int)(right_min / getCurrentDensity() / bfScrRate);
            
            // Negative offsets, as from overscroll, clamp to 0.
            if(left_min < 0)
                left_min = 0;
            
            if(right_min < 0)
                right_min = 0;
            
            EditText tv_l = (EditText)findViewById(R.id.tv_bf_left_time);
            tv_l.setText(String.valueOf(left_min));
            EditText tv_r = (EditText)findViewById(R.id.tv_bf_right_time);
            tv_r.setText(String.valueOf(right_min));
        }
    };
    
    /**
     * Poll thread for both breastfeeding scrollers. The views are looked up once when it is
     * created, and each pass sends both offsets to the handler and then sleeps 25 ms.
     */
    class ReadBFLevel extends Thread {
        Handler mHandler;
        ScrollView scr_left, scr_right;
        public ReadBFLevel(Handler h)
        {
            mHandler = h;
            scr_left = (ScrollView)findViewById(R.id.scr_left_min);
            scr_right = (ScrollView)findViewById(R.id.scr_right_min);
        }
        
        public void run()
        {
            // The flag is checked before each pass, so a thread started while it is false ends
            // without sending anything.
            while(bReadThreadRun)
            {
                int left, right;
                left = scr_left.getScrollY();
                right = scr_right.getScrollY();

                Message msg = mHandler.obtainMessage();
                
                Bundle b = new Bundle();
                b.putInt("left",left);
                b.putInt("right",right);
                msg.setData(b);
                
                mHandler.sendMessage(msg);
                
            	try{
            		Thread.sleep(25);
            	}
            	catch(Exception e){}
            }
        }
    }
    
    /**
     * The remaining gesture callbacks return false or do nothing, which leaves onFling as the only
     * gesture handled.
     */
    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }
    @Override
    public void onLongPress(MotionEvent arg0) {
    }
    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
            float arg3) {
        return false;
    }
    @Override
    public void onShowPress(MotionEvent arg0) {
    }
    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }
    
    /**
     * Multi-select dialog of weaning types from R.array.array_weaning_type. Check state lives in
     * the activity's mWeaningTypeCheckedItem, so it survives reopening. Saving joins the checked
     * names with commas into targetTv if one is set, or else into the weaning page's type field.
     */
    private class WeaningTypePopupWindow extends HAPopupDialog implements View.OnClickListener{
    	TextView targetTv;
    	/**
    	 * Lets the feed edit popup receive the result in its own field instead of tv_wean_type.
    	 */
    	public void setTarget(TextView tv){
    		targetTv = tv;
    	}
    	WeaningTypeListAdapter adapter;
        public WeaningTypePopupWindow(Context context) {super(context);        }

        @Override
        protected void onCreate() {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup root = (ViewGroup)inflater.inflate(R.layout.feed_weaning_type_select_popup, null);
            GridView lvWeaningType = (GridView) root.findViewById(R.id.lv_weaning_type);
            ImageButton closeBtn = (ImageButton) root.findViewById(R.id.emotion_edit_popup_close_btn);
            Button inputBtn = (Button) root.findViewById(R.id.emotion_save_btn);
            Button cancelBtn = (Button) root.findViewById(R.id.emotion_cancel_btn);

            genWeaningTypeList();
            // The adapter gets the freshly built name list; the check list is matched to it by
            // index.
            adapter = new WeaningTypeListAdapter(mWeaningTypes);
            lvWeaningType.setAdapter(adapter);
            
            closeBtn.setOnClickListener(this);
            inputBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);

            setContentView(root);
            
            adapter.notifyDataSetChanged();
        }

        public void onClick(View v) {
            if (v.getId() == R.id.emotion_save_btn) {
                saveWeaningType();
            } else if (v.getId() == R.id.emotion_cancel_btn) {
                dismiss();
            } else if (v.getId() == R.id.emotion_edit_popup_close_btn) {
                dismiss();
            } else if (v.getId() == R.id.outside_layout) {
                dismiss();
            }
        }
        
        /**
         * Joins the checked types in list order with commas and no spaces: with the first and
         * third checked, the text is the first name, a comma, then the third name. With none
         * checked, the target becomes empty.
         */
        private void saveWeaningType() {
        	String str = "";
        	for(int i = 0; i < mWeaningTypes.size(); i ++){
        		if(mWeaningTypeCheckedItem.get(i))
        		{
        			if(!TextUtils.isEmpty(str)) str +=",";
        			str += mWeaningTypes.get(i);
        		}
        	}
        	if(targetTv != null)
        		targetTv.setText(str);
        	else
        		tv_wean_type.setText(str);
        	dismiss();
        }
        
        /**
         * Rebuilds the names from resources each time, but creates the all-false check list only
         * while it is empty, so earlier choices stay and its size is fixed by the first build.
         */
        private void genWeaningTypeList() {
            Resources res = FeedingActivity2.this.getResources();
            String[] weaningTypes =  res.getStringArray(R.array.array_weaning_type);
            mWeaningTypes = new ArrayList<String>(Arrays.asList(weaningTypes));
            if (mWeaningTypeCheckedItem == null || mWeaningTypeCheckedItem.size() < 1) {
                Boolean[] checkedItems = new Boolean[mWeaningTypes.size()];
                Arrays.fill(checkedItems, false);
                mWeaningTypeCheckedItem = new ArrayList<Boolean>(Arrays.asList(checkedItems));
            }
        	
        }
        
    }
    
    /**
     * Grid adapter showing one CheckedTextView per type; views are reused through a ViewHolder
     * kept as the view's tag.
     */
    private class WeaningTypeListAdapter extends BaseAdapter{
    	private ArrayList<String> item = new ArrayList<String>();
    	
        public WeaningTypeListAdapter(ArrayList<String> item) {
        	this.item = item;
		}
        
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = getLayoutInflater();
                v = vi.inflate(R.layout.list_weaning_type, parent, false);

                final ViewHolder holder = new ViewHolder();
                
                holder.ctv = (CheckedTextView)v.findViewById(R.id.tv_weaning_type);
                holder.iLbl = (ImageView)v.findViewById(R.id.iv_weaning_icon);
                
                v.setTag(holder);
            }

            final ViewHolder holder = (ViewHolder)v.getTag();
            holder.ctv.setText(item.get(position));
            
            // A reused view is reset to the stored check state, so it does not keep the state of
            // the row it showed before.
            if(mWeaningTypeCheckedItem != null && mWeaningTypeCheckedItem.size() > 0){
            	boolean b = mWeaningTypeCheckedItem.get(position);
            	holder.ctv.setChecked(b);
            }
                        
            // Each click flips both the view and the shared list entry at this position. The
            // listener is replaced on every bind, so it always refers to the current position.
            holder.ctv.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					if(holder.ctv.isChecked()){
						holder.ctv.setChecked(false);
						mWeaningTypeCheckedItem.set(position, false);
					} else { 
						holder.ctv.setChecked(true);
						mWeaningTypeCheckedItem.set(position, true);
					}
				}
            });
            
            return v;
        }

        class ViewHolder {
            public CheckedTextView ctv;
            public ImageView iLbl;
        }

        public int getCount() {
            return item.size();
        }

        public Object getItem(int position) {
            return item.get(position);
        }

        /**
         * Positions serve as ids.
         */
        public long getItemId(int position) {
            return position;
        }
    }
    
    /**
     * Popup for entering a feeding at a chosen date and time. Its three modes are switched by
     * arrows without animation and filled in from the main page's current values. Saving validates
     * the date and the mode's value, writes an activitylog row with the entered time and updates
     * the last feeding stored in Util, as the activity's own save does.
     */
    private class FeedEditPopupDialog extends HAPopupDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        LinearLayout mWeaningModeLayout;

        ImageView mModeTitleImageView;

        LinearLayout mOutsideLayout;
        LinearLayout mBfModeLayout;
        LinearLayout mMilkModeLayout;

        EditText mYearEditText;
        EditText mMonthEditText;
        EditText mDayEditText;

        EditText mHourEditText;
        EditText mMinEditText;

        ToggleButton mAmPmSelectButton;
        TextView mMilkValueUnitText;
        EditText mMilkValueEditText;
        EditText mBfLeftValueEditText;
        EditText mBfRightValueEditText;
        
        EditText mWeaningValueText;
        TextView mWeaningUnitText;
        EditText mWeaningTypeText;
        EditText mWeaningMemoText;
        EditText mBfMemoText;
        EditText mMilkMemoText;
        
        ImageButton mLeftMoveButton;
        ImageButton mRightMoveButton;
        
        // 0=milk, 1=bf, 2=weaning
        int miCurrentFeedMode = 0;
        
        // 0=AM, 1=PM
        int miAmPmType = 0;

        /**
         * AM/PM starts from the device clock; initData sets it again together with the toggle.
         */
        public FeedEditPopupDialog(Context contxt) {
            super(contxt);
            miAmPmType = Util.getDeviceAmPm();
        }

        /**
         * Inflates the popup and binds its fields. This dialog is the click listener for the date
         * and time fields and rows, which open pickers, and for the value fields and buttons.
         */
        @Override
        protected void onCreate() {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup root = (ViewGroup)inflater.inflate(R.layout.feed_add_popup, null);
            
            mLeftMoveButton = (ImageButton) root.findViewById(R.id.feed_mode_left_move_btn);
            mRightMoveButton = (ImageButton) root.findViewById(R.id.feed_mode_right_move_btn);
            mModeTitleImageView = (ImageView) root.findViewById(R.id.feed_mode_title_image_view);
            
            mOutsideLayout = (LinearLayout) root.findViewById(R.id.outside_layout);
            mMilkModeLayout = (LinearLayout) root.findViewById(R.id.feed_milk_mode_edit_layout);
            mBfModeLayout = (LinearLayout) root.findViewById(R.id.feed_bf_mode_edit_layout);
            mWeaningModeLayout = (LinearLayout) root.findViewById(R.id.feed_weaning_mode_edit_layout);
            ImageButton closeBtn = (ImageButton) root.findViewById(R.id.feed_edit_popup_close_btn);
            Button saveBtn = (Button) root.findViewById(R.id.feed_save_btn);
            Button cancelBtn = (Button) root.findViewById(R.id.feed_cancel_btn);
            
            mYearEditText = (EditText) root.findViewById(R.id.feed_year_edit_text);
            mMonthEditText = (EditText) root.findViewById(R.id.feed_month_edit_text);
            mDayEditText = (EditText) root.findViewById(R.id.feed_day_edit_text);
            mHourEditText = (EditText) root.findViewById(R.id.feed_time_hour_edit_text);
            mMinEditText = (EditText) root.findViewById(R.id.feed_time_min_edit_text);
            
            mMilkValueUnitText = (TextView) root.findViewById(R.id.feed_milk_unit_text);
            mMilkValueEditText = (EditText) root.findViewById(R.id.feed_milk_quantity_edit_text);
            mBfLeftValueEditText = (EditText) root.findViewById(R.id.feed_bf_left_min_edit_text);
            mBfRightValueEditText = (EditText) root.findViewById(R.id.feed_bf_right_min_edit_text);
            mAmPmSelectButton = (ToggleButton) root.findViewById(R.id.feed_time_am_pm_toggle_btn);
            mAmPmSelectButton.setOnCheckedChangeListener(this);
            
            mWeaningValueText = (EditText) root.findViewById(R.id.feed_weaning_value_text_view);
            mWeaningUnitText = (TextView) root.findViewById(R.id.feed_weaning_unit_text_view);
            mWeaningTypeText = (EditText) root.findViewById(R.id.feed_weaning_type_text_view);
            mWeaningMemoText = (EditText) root.findViewById(R.id.feed_weaning_memo_text_view);
            mMilkMemoText = (EditText) root.findViewById(R.id.feed_milk_memo_text_view);
            mBfMemoText = (EditText) root.findViewById(R.id.feed_bf_memo_text_view);
            mWeaningTypeText.setOnClickListener(this);
            mYearEditText.setOnClickListener(this);
            mMonthEditText.setOnClickListener(this);
            mDayEditText.setOnClickListener(this);
            mHourEditText.setOnClickListener(this);
            mMinEditText.setOnClickListener(this);
            mBfLeftValueEditText.setOnClickListener(this);
            mBfRightValueEditText.setOnClickListener(this);
            mMilkValueEditText.setOnClickListener(this);

            
            // initData runs before setContentView and fills the fields of the inflated tree
            // directly.
            initData();

            closeBtn.setOnClickListener(this);
            saveBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);
            mLeftMoveButton.setOnClickListener(this);
            mRightMoveButton.setOnClickListener(this);
            mOutsideLayout.setOnClickListener(this);

            setContentView(root);

            LinearLayout lvInputDate = (LinearLayout)root.findViewById(R.id.lvInputDate);
            lvInputDate.setOnClickListener(this);
            LinearLayout lvInputTime = (LinearLayout)root.findViewById(R.id.lvInputTime);
            lvInputTime.setOnClickListener(this);
        }
        
        /**
         * Chooses the mode shown first: 0 milk, 1 breastfeeding, any other value weaning.
         */
        public void setCurrentFeedMode(int iCurrentFeedMode) {
            miCurrentFeedMode = iCurrentFeedMode;
            if (miCurrentFeedMode == 0) {
                modeMilk();
            } else if (miCurrentFeedMode == 1) {
                modeBF();
            } else {
                modeWeaning();
            }
        }
        
        /**
         * Shows the fluid unit set in Util, with a leading space, beside the milk value.
         */
        private void changeUnit(){
        	if(Util.getFluidUnitSystem(context) == 0)
            {
            	mMilkValueUnitText.setText(" ml");
            }   	
            else
            {
            	mMilkValueUnitText.setText(" oz");
            }
        }
        /**
         * Fills the date and time fields from the device clock through Util; only the values 0 and
         * 1 from getDeviceAmPm change the toggle.
         */
        private void initData() {
            mYearEditText.setText(Util.getDeviceYear());
            mMonthEditText.setText(Util.getDeviceMonth());
            mDayEditText.setText(Util.getDeviceDay());
            mHourEditText.setText(Util.getDeviceHour());
            mMinEditText.setText(Util.getDeviceMin());

            // Setting the toggle also fires onCheckedChanged, which sets miAmPmType to the same
            // value.
            if(Util.getDeviceAmPm() == 0){
                miAmPmType = 0;
                mAmPmSelectButton.setChecked(false);
            }  else if(Util.getDeviceAmPm() == 1){
                miAmPmType = 1;
                mAmPmSelectButton.setChecked(true);
            }
            changeUnit();    
        }
        
        /**
         * Builds and writes the record for the popup's mode, stamped with the entered date and
         * time. It returns false only when both breastfeeding sides are 0 or building their JSON
         * fails; any exception reaching the outer catch is printed and the method returns true.
         * Unlike the activity's save, amounts are stored as strings here: milk as ml text and
         * weaning exactly as typed.
         */
        private boolean save_feeding() {
            JSONObject json_amount = new JSONObject();
            JSONObject json_value = new JSONObject();

            String strFeedMemo = "";
            String strFeedValue = "";
            try {
                switch (miCurrentFeedMode) {
                    case 0:
                    	try {
                    		if(Util.getFluidUnitSystem(context) == 0)
                            {
                            	String level = mMilkValueEditText.getText().toString();
                            	strFeedValue = level+mMilkValueUnitText.getText().toString();
                            	strFeedValue += "\n- "+getResources().getString(R.string.feed_weaning_memo)+": " + mMilkMemoText.getText().toString();
                            	
                            	json_amount.put("milk", level);
                                json_amount.put("memo", mMilkMemoText.getText().toString());
                                json_value.put("milk", level);
                                strFeedMemo = mMilkMemoText.getText().toString();
                            }   	
                            else
                            {
                            	String s1 = mMilkValueEditText.getText().toString();
                            	strFeedValue = s1+mMilkValueUnitText.getText().toString();
                            	strFeedValue += "\n- "+getResources().getString(R.string.feed_weaning_memo)+": " + mMilkMemoText.getText().toString();
                            	
                            	// Oz text is turned into whole ml at 30 per oz: 2.5 becomes 75.
                            	String level = String.valueOf((int)(Float.valueOf(s1)*30.0f));
                            	
                            	json_amount.put("milk", level);
                                json_amount.put("memo", mMilkMemoText.getText().toString());
                                json_value.put("milk", level);
                                strFeedMemo = mMilkMemoText.getText().toString();                                
                            }    
                    	} catch (JSONException e) {
                            e.printStackTrace();
                            // After a JSONException the milk record falls back to 0 with an empty
                            // memo.
                            json_amount.put("milk", "0");
                            json_amount.put("memo", "");
                            json_value.put("milk", "0");
                        }
                        break;
                    case 1:
                    	try {
                    	int left_min = Integer.valueOf(mBfLeftValueEditText.getText().toString());
                        int right_min = Integer.valueOf(mBfRightValueEditText.getText().toString());
                        
                    	// Only non-zero sides are stored, as in the activity's save.
                    	if ( (left_min != 0) | (right_min != 0)   ) {
                        	JSONObject json_bf = new JSONObject();
                        	if(left_min != 0)json_bf.put("left",left_min);
                        	if(right_min != 0)json_bf.put("right", right_min);
                            json_amount.put("bf", json_bf);
                            json_value.put("bf", json_bf);
                            
                            json_amount.put("memo", mBfMemoText.getText().toString());
                            strFeedMemo = mBfMemoText.getText().toString();
                            if(getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ko")){
                                strFeedValue = "\n- 좌 : " + left_min+"분";
                                strFeedValue += "\n- 우 : " + right_min+"분";
                            }
                            else{
                                strFeedValue = "\n- Left : " + left_min+"min";
                                strFeedValue += "\n- Right : " + right_min+"min";
                            }
                            strFeedValue += "\n- "+getResources().getString(R.string.feed_weaning_memo)+": " + mBfMemoText.getText().toString();
                    	} else 
                       		return false;
                    	
	                    	} catch (JSONException e) {
	                    		return false;
	                        }
                        break;
                    default:
                        try {
                        	json_amount.put("weaning", mWeaningValueText.getText().toString());
                            json_amount.put("type", mWeaningTypeText.getText().toString());
                            json_value.put("weaning", mWeaningValueText.getText().toString());
                            json_value.put("type", mWeaningTypeText.getText().toString());
                            json_amount.put("memo", mWeaningMemoText.getText().toString());
                            
                            strFeedMemo = mWeaningMemoText.getText().toString();
                            strFeedValue = mWeaningValueText.getText().toString()+mWeaningUnitText.getText().toString();
                            strFeedValue += "\n- "+getResources().getString(R.string.feed_weaning_type)+": " + mWeaningTypeText.getText().toString();
                            strFeedValue += "\n- "+getResources().getString(R.string.feed_weaning_memo)+": " + mWeaningMemoText.getText().toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            json_amount.put("weaning", "0");
                            json_amount.put("type", "");
                            json_value.put("weaning", "0");
                            json_value.put("type", "");
                            json_amount.put("memo", "");
                        }
                        break;
                }
                
                // The type word here is Korean whatever the locale; an analytics event is sent for
                // each mode.
                if (miCurrentFeedMode == 0) {
                	strFeedValue = "우유 " + strFeedValue;
                    try {
                        AnalyticsUtil analyticsUtil;
                        analyticsUtil  = new AnalyticsUtil(context);
                        analyticsUtil.setEvent("수유-수동저장","우유");
                    } catch(Exception e){}
                }
                else if (miCurrentFeedMode == 1) {
                	strFeedValue = "모유 " + strFeedValue;
                    try {
                        AnalyticsUtil analyticsUtil;
                        analyticsUtil  = new AnalyticsUtil(context);
                        analyticsUtil.setEvent("수유-수동저장","모유");
                    } catch(Exception e){}
                }
                else {
                	strFeedValue = "이유식 " + strFeedValue;
                    try {
                        AnalyticsUtil analyticsUtil;
                        analyticsUtil  = new AnalyticsUtil(context);
                        analyticsUtil.setEvent("수유-수동저장","이유식");
                    } catch(Exception e){}
                }
                // The record time is the entered date and time, not now.
                long utc_time = getMillSecToInputDate();
                String strValue = json_amount.toString();
                String strValue2 = json_value.toString();
                ActivityLogDBHelper db_helper0 = new ActivityLogDBHelper(getApplicationContext());
                SQLiteDatabase db = db_helper0.getWritableDatabase();


                ContentValues values = new ContentValues();
                values.put("time", utc_time);
                values.put("event", "feeding");
                values.put("value", strValue2);
                values.put("baby_id", Common.giShowBabyID);
                values.put("memo", strFeedMemo);

                try {
                	db.insertOrThrow("activitylog", null, values);
                } catch (Exception e) {
                	db.replace( "activitylog", null, values);
        		}
                db.close();
                // Saving here also changes the page and amount the main screen restores on its
                // next visit.
                Util.setLastFeedingType(context, miCurrentFeedMode);
                Util.setLastFeedingAmount(context, strValue);

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(utc_time);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd, aa hh:mm");
                String strSaveDate = String.format("%s", sdf.format(cal.getTime()));

                showAddSaveMsg(strSaveDate, strFeedValue);

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }

        /**
         * Turns the five fields and the AM/PM state into epoch millis in the default time zone. 5
         * PM gives 17, 12 AM gives 0 and 12 PM stays 12. Only date, hour and minute are set, so
         * seconds and milliseconds come from the current time. Non-numeric fields throw
         * NumberFormatException.
         */
        private long getMillSecToInputDate() {
            int userYear = Integer.valueOf(mYearEditText.getText().toString());
            int userMonth = Integer.valueOf(mMonthEditText.getText().toString());
            int userMonthDay = Integer.valueOf(mDayEditText.getText().toString());

            int userHour = Integer.valueOf(mHourEditText.getText().toString());
            int userMinute = Integer.valueOf(mMinEditText.getText().toString());

            // convert the 12-hour input to 24-hour time
            if (userHour < 12) {
                if (miAmPmType == 1) userHour += 12;
            } else {
                if (userHour == 12) {
                    if (miAmPmType == 0) userHour = 0;
                }
            }

            Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.set(Calendar.YEAR, userYear);
            // Calendar months start at zero, so the typed month is lowered by 1.
            cal.set(Calendar.MONTH, userMonth -1);
            cal.set(Calendar.DAY_OF_MONTH, userMonthDay);

            cal.set(Calendar.HOUR_OF_DAY, userHour);
            cal.set(Calendar.MINUTE, userMinute);

            return cal.getTimeInMillis();
        }

        public void setWeaningValue(String strVal) {
            mWeaningValueText.setText(strVal);
        }
        
        /**
         * Routes popup clicks. Save goes through saveTotal for the current mode. The weaning type
         * field opens the type popup aimed at this dialog's field. The date fields or row open a
         * date picker, and the time fields, toggle or row open a time picker set to the entered
         * time.
         */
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
            } else if (v.getId() == R.id.feed_weaning_type_text_view) {
            	WeaningTypePopupWindow sp = new WeaningTypePopupWindow(context);
            	sp.setTarget(mWeaningTypeText);
                sp.show(0,0,0 ,0);
            } else if (v.getId() == R.id.outside_layout) {
                dismiss();
            } else if (v.getId() == R.id.feed_year_edit_text 
            		|| v.getId() == R.id.feed_month_edit_text 
            		|| v.getId() == R.id.feed_day_edit_text 
            		|| v.getId() == R.id.lvInputDate) {
                Picker.datePickerDialog(context, dateSetListener);
            } else if (v.getId() == R.id.feed_time_hour_edit_text 
            		|| v.getId() == R.id.feed_time_min_edit_text
            		|| v.getId() == R.id.feed_time_am_pm_toggle_btn
            		|| v.getId() == R.id.lvInputTime) {
            	// The time picker starts from the entered time, built with the same conversion
            	// used for saving.
            	long lt = getMillSecToInputDate();
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(lt);
                Picker.timePickerDialog(context, onTimeSetListener, cal);
            } 
        }

        /**
         * Picker months start at zero, so 1 is added before display.
         */
        private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                L.d("DATE",year+"-"+monthOfYear+"-"+dayOfMonth);
                mYearEditText.setText(Integer.toString(year));
                mMonthEditText.setText(Integer.toString(monthOfYear+1));
                mDayEditText.setText(Integer.toString(dayOfMonth));
            }
        };

        /**
         * Converts the picker's 24-hour time to the 12-hour fields: 0 becomes 12 AM, 13 becomes 1
         * PM, and 12 stays 12 PM.
         */
        private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mMinEditText.setText(Integer.toString(minute));

                boolean bAm = true;
                if (hourOfDay < 12) {
                    bAm = true;
                } else {
                    bAm = false;
                }

                if (hourOfDay == 0) hourOfDay = 12;

                if (bAm){ 
                    miAmPmType = 0;
                    mAmPmSelectButton.setChecked(false);
                    mHourEditText.setText(Integer.toString(hourOfDay));
                }
                else { 
                    miAmPmType = 1;
                    mAmPmSelectButton.setChecked(true);
                    if(hourOfDay == 12)
                        mHourEditText.setText(Integer.toString(hourOfDay));
                    else        
                        mHourEditText.setText(Integer.toString(hourOfDay - 12));
                }
            }
        };

        /**
         * In ml the picker index counts 5 ml steps, so 24 shows 120; in oz the index is shown as
         * it is.
         */
        private NumberPicker.OnValueChangeListener onMilkNumListener = new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if(Util.getFluidUnitSystem(context) == 0)
                    mMilkValueEditText.setText(Integer.toString(newVal * 5));
                else
                    mMilkValueEditText.setText(Integer.toString(newVal));
            }
        };

        /**
         * Left and right breastfeeding pickers copy their value straight into the minute fields.
         */
        private NumberPicker.OnValueChangeListener onBF_L_NumListener = new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mBfLeftValueEditText.setText(Integer.toString(newVal));
            }
        };

        private NumberPicker.OnValueChangeListener onBF_R_NumListener = new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mBfRightValueEditText.setText(Integer.toString(newVal));
            }
        };

        /**
         * Maps picker indexes 0 to 3 to the bowl fractions 1/4, 2/4, 3/4 and 1; any other index
         * only updates mWeaningVal.
         */
        private NumberPicker.OnValueChangeListener onWeaningNumListener = new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mWeaningVal = newVal;
                if (newVal == 0)
                    setWeaningValue("1/4");
                else if (newVal == 1)
                    setWeaningValue("2/4");
                else if (newVal == 2)
                    setWeaningValue("3/4");
                else if (newVal == 3)
                    setWeaningValue("1");
            }
        };

        /**
         * Dispatches on the mode: 0 milk, 1 breastfeeding, any other value weaning.
         */
        private void saveTotal(int iFeedingMode) {
            switch (iFeedingMode) {
                case 0:
                    saveMilk();
                    break;
                case 1:
                    saveBF();
                    break;
                default:
                    saveWeaning();
                    break;
            }
        }

        /**
         * Checks the date first, then the amount; the popup stays open when a check fails or
         * save_feeding returns false.
         */
        private void saveMilk() {
            boolean bReturn = false;
            if (!validationDate()) {
                new HAToast(context).makeShow(context, R.string.eidt_popup_date_error_text, Toast.LENGTH_SHORT);
                return;
            } else if (!validationMilkValue()) {
                new HAToast(context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);
                return;
            }
            bReturn = save_feeding();
            if (bReturn) dismiss();
        }
        /**
         * Dismisses after save_feeding whatever it returns.
         */
        private void saveBF() {
            if (!validationDate()) {
                new HAToast(context).makeShow(context, R.string.eidt_popup_date_error_text, Toast.LENGTH_SHORT);
                return;
            } else if (!validationBfValue()) {
                new HAToast(context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);
                return;
            }
            save_feeding();
            dismiss();
        }

        /**
         * Only the date is validated; the weaning value is saved as typed.
         */
        private void saveWeaning() {
            if (!validationDate()) {
                new HAToast(context).makeShow(context, R.string.eidt_popup_date_error_text, Toast.LENGTH_SHORT);
                return;
            }
            save_feeding();
            dismiss();
        }

        /**
         * Fills in the value from the main bottle field, or 0 when it is empty.
         */
        private void modeMilk() {
            miCurrentFeedMode = 0;
            mModeTitleImageView.setBackgroundResource(R.drawable.data_popup_tab_1);
            mBfModeLayout.setVisibility(View.GONE);
            mWeaningModeLayout.setVisibility(View.GONE);
            mMilkModeLayout.setVisibility(View.VISIBLE);

            setRightMoveButton(true);
            setLeftMoveButton(false);
            
            if(Util.getFluidUnitSystem(context) == 0)
            {
                String milk = "0";
                // Empty text falls back to 0.
                if(TextUtils.equals(botte_level_text.getText(), "") || botte_level_text.getText() == null)
                    milk = "0"; 
                else 
                    milk = botte_level_text.getText().toString();
     
                mMilkValueEditText.setText(milk);
            }   	
            else
            {
                String milk = "0";
                if(TextUtils.equals(botte_level_text.getText(), "") || botte_level_text.getText() == null)
                    milk = "0"; 
                else 
                    milk = botte_level_text.getText().toString();
                mMilkValueEditText.setText(milk);
            }    
        }

        /**
         * Fills in the values from left_min and right_min, which hold the last values polled from
         * the scrollers or parsed by a save attempt.
         */
        private void modeBF() {
            miCurrentFeedMode = 1;
            mModeTitleImageView.setBackgroundResource(R.drawable.data_popup_tab_2);
            mWeaningModeLayout.setVisibility(View.GONE);
            mMilkModeLayout.setVisibility(View.GONE);
            mBfModeLayout.setVisibility(View.VISIBLE);

            setRightMoveButton(true);
            setLeftMoveButton(true);
            
            mBfLeftValueEditText.setText(String.valueOf(left_min));
            mBfRightValueEditText.setText(String.valueOf(right_min));
        }
        
        /**
         * Fills in the value from the weaning page's amount field.
         */
        private void modeWeaning() {
            miCurrentFeedMode = 2;
            mModeTitleImageView.setBackgroundResource(R.drawable.data_popup_tab_3);
            mBfModeLayout.setVisibility(View.GONE);
            mMilkModeLayout.setVisibility(View.GONE);
            mWeaningModeLayout.setVisibility(View.VISIBLE);

            setRightMoveButton(false);
            setLeftMoveButton(true);
            
            mWeaningValueText.setText(tv_wean_amount.getText().toString());
        }
        
        /**
         * Unlike the activity's arrows, these only change the enabled state, with no animation.
         */
        private void setRightMoveButton(boolean bEnable) {
            mRightMoveButton.setEnabled(bEnable);
        }

        private void setLeftMoveButton(boolean bEnable) {
            mLeftMoveButton.setEnabled(bEnable);
        }
        
        /**
         * Milk is the first mode, so moving left from it does nothing; weaning moves back to
         * breastfeeding.
         */
        private void leftMoveFeedingInputItem() {
            switch (miCurrentFeedMode) {
                case 0:
                    break;
                case 1:
                    modeMilk();
                    break;
                default:
                    modeBF();
                    break;
            }
        }

        /**
         * Weaning is the last mode, so moving right from it does nothing.
         */
        private void rightMoveFeedingInputItem() {
            switch (miCurrentFeedMode) {
                case 0:
                    modeBF();
                    break;
                case 1:
                    modeWeaning();
                    break;
            }
        }

        /**
         * Joins the fields as year.month.day hour:minute text and leaves the check to
         * Util.checkDate with the pattern yyyy.MM.dd h:m.
         */
        private boolean validationDate() {
            boolean bPossible = false;

            String strInputDate = String.format("%s.%s.%s %s:%s",
                                                mYearEditText.getText().toString(),
                                                mMonthEditText.getText().toString(),
                                                mDayEditText.getText().toString(),
                                                mHourEditText.getText().toString(),
                                                mMinEditText.getText().toString());
            bPossible = Util.checkDate(strInputDate, "yyyy.MM.dd h:m");

            return bPossible;
        }

        /**
         * Accepts 10 to 300 in ml or 1 to 10 in oz, both inclusive; empty or unparsable text
         * fails.
         */
        private boolean validationMilkValue() {
            boolean bPossible = false;

            String milkValueString = mMilkValueEditText.getText().toString();
            if (milkValueString == null) return false;
            if (milkValueString.trim().equals("")) return false;

            float milkValue;
            try {
                milkValue = Float.valueOf(milkValueString);
            } catch(NumberFormatException e) {
                return false;
            }
            
            if(Util.getFluidUnitSystem(context) == 0)
            {
                if ((milkValue >= 10) && (milkValue <= 300)) {
                    bPossible = true;
                }
            }     	
            else
            {
                if ((milkValue >= 1) && (milkValue <= 10)) {
                    bPossible = true;
                }
            }
            
            return bPossible;
        }

        /**
         * Each side must be non-empty, pass Util.checkValidationNumber and lie in 0 to 60, and at
         * least one must be non-zero: 0 and 15 pass, 0 and 0 fail, 61 and 0 fail.
         */
        private boolean validationBfValue() {
            boolean bPossible = false;
            boolean bLeftPossible = false;
            boolean bRightPossible = false;

            String BfLeftValueString = mBfLeftValueEditText.getText().toString();
            if (BfLeftValueString == null) return false;
            if (BfLeftValueString.trim().equals("")) return false;

            String BfRightValueString = mBfRightValueEditText.getText().toString();
            if (BfRightValueString == null) return false;
            if (BfRightValueString.trim().equals("")) return false;
            
            // The number checks come before Integer.valueOf, whose parse would throw on text they
            // reject.
            if (!Util.checkValidationNumber(BfLeftValueString)) return false;
            if (!Util.checkValidationNumber(BfRightValueString)) return false;
            
            int iLeftValue = Integer.valueOf(BfLeftValueString);
            int iRightValue = Integer.valueOf(BfRightValueString);
            
            if ((iLeftValue >= 0) && (iLeftValue <= 60)) {
                bLeftPossible = true;
            }
            if ((iRightValue >= 0) && (iRightValue <= 60)) {
                bRightPossible = true;
            }
            if (bLeftPossible && bRightPossible && ((iLeftValue != 0) || (iRightValue != 0))) {
                bPossible = true;
            }
            return bPossible;
        }

        /**
         * Checked means PM.
         */
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked){
                miAmPmType = 1;
           } else {
                miAmPmType = 0;
            }
        }

    }

    
    
    /**
     * Popup anchored to a view, with four bowl buttons; each writes a fraction string into the
     * parent edit dialog's weaning value and closes.
     */
    private class WeaningSelectPopupMenu extends HAPopupWindow implements View.OnClickListener{
        FeedEditPopupDialog parent;

        public WeaningSelectPopupMenu(View anchorView, FeedEditPopupDialog prt) {
            super(anchorView);
            parent = prt;
        }

        @Override
        protected void onCreate() {
            Context context = anchor.getContext();
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup root = (ViewGroup)inflater.inflate(R.layout.feed_bowl_select_popup, null);

            ImageButton oneFourthButton = (ImageButton) root.findViewById(R.id.feed_bowl_select_1_4_btn);
            ImageButton twoFourthButton = (ImageButton) root.findViewById(R.id.feed_bowl_select_2_4_btn);
            ImageButton threeFourthButton = (ImageButton) root.findViewById(R.id.feed_bowl_select_3_4_btn);
            ImageButton oneButton = (ImageButton) root.findViewById(R.id.feed_bowl_select_1_btn);
            
            oneFourthButton.setOnClickListener(this);
            twoFourthButton.setOnClickListener(this);
            threeFourthButton.setOnClickListener(this);
            oneButton.setOnClickListener(this);

            setContentView(root);
        }

        public void onClick(View v) {
            if (v.getId() == R.id.feed_bowl_select_1_4_btn) {
                parent.setWeaningValue("1/4");
                dismiss();
            } else if (v.getId() == R.id.feed_bowl_select_2_4_btn) {
                parent.setWeaningValue("2/4");
                dismiss();
            } else if (v.getId() == R.id.feed_bowl_select_3_4_btn) {
                parent.setWeaningValue("3/4");
                dismiss();
            } else if (v.getId() == R.id.feed_bowl_select_1_btn) {
                parent.setWeaningValue("1");
                dismiss();
            }
        }
    }

    /**
     * Receives elapsed seconds from the left timer thread. Minutes are (time % 3600) / 60 and
     * seconds are time % 60, so 3725 s shows 2 min 5 s, because whole hours are dropped. The
     * scroller moves to minutes × density × bfScrRate.
     */
    private Handler l_handler= new Handler() {
        public void handleMessage(Message msg) {
            int time=0;
            time = msg.getData().getInt("time_sec");
            int min_time, sec_time;

            min_time = (time%3600)/60;
            sec_time = (time%60);

            int minpx = (int)(min_time * getCurrentDensity() * bfScrRate);
            ScrollView scr_l = (ScrollView)findViewById(R.id.scr_left_min);
            scr_l.smoothScrollTo(0, minpx);
                  
             
            // Under a minute the minute field shows 0 and only the seconds update.
            if(time<60)
            {
                ((EditText)findViewById(R.id.tv_bf_left_time)).setText("0");
                ((TextView)findViewById(R.id.bf_left_second)).setText(""+time);
                ((TextView)findViewById(R.id.bf_left_second_unit)).setText("" + l_sec);
            } 

            else 
            {
        
                // From the first full minute on, the minute readout and its unit are made visible.
                findViewById(R.id.bf_left_miniute).setVisibility(View.VISIBLE);
                findViewById(R.id.bf_left_miniute_unit).setVisibility(View.VISIBLE);

                ((EditText)findViewById(R.id.tv_bf_left_time)).setText(""+min_time);
                ((TextView)findViewById(R.id.bf_left_miniute_unit)).setText("" + l_min);
                ((TextView)findViewById(R.id.bf_left_second)).setText(""+sec_time);
                ((TextView)findViewById(R.id.bf_left_second_unit)).setText("" + l_sec);
           
            }
        }
    };
    
    /**
     * Same handling as l_handler for the right side's readouts and scroller.
     */
    private Handler r_handler= new Handler() {
        public void handleMessage(Message msg) {
            int time=0;
            time = msg.getData().getInt("time_sec");
            
            int min_time, sec_time;

            min_time = (time%3600)/60;
            sec_time = (time%60);

            int minpx = (int)(min_time * getCurrentDensity() * bfScrRate);
            ScrollView scr_l = (ScrollView)findViewById(R.id.scr_right_min);
            scr_l.smoothScrollTo(0, minpx);
                  
             
            if(time<60)
            {
                ((EditText)findViewById(R.id.tv_bf_right_time)).setText("0");
                ((TextView)findViewById(R.id.bf_right_second)).setText(""+time);
                ((TextView)findViewById(R.id.bf_right_second_unit)).setText("" + r_sec);
            } 

            else 
            {
        
                findViewById(R.id.bf_right_miniute).setVisibility(View.VISIBLE);
                findViewById(R.id.bf_right_miniute_unit).setVisibility(View.VISIBLE);
               

                ((EditText)findViewById(R.id.tv_bf_right_time)).setText(""+min_time);
                ((TextView)findViewById(R.id.bf_right_miniute_unit)).setText(""+r_min);
                ((TextView)findViewById(R.id.bf_right_second)).setText(""+sec_time);
                ((TextView)findViewById(R.id.bf_right_second_unit)).setText("" + r_sec);
            }
        }
    };
    
    /**
     * Left elapse thread. Its run flag is static and shared by every instance, so clearing it
     * stops every left thread and setting it lets any thread still in its loop go on. Each pass
     * measures from the start time stored in Util, not from a counter, so delays in sleep do not
     * add up.
     */
    static class LeftElapseTimer extends Thread {
        Handler mHandler;
        Context context;
        static boolean runFlag = false;
        
        public LeftElapseTimer(Handler h, Context con)
        {
            mHandler = h;
            context = con;
        }
        
        public void run() {
            long left_start_time = Util.getBfLeftStartTime(context);
            int second = 0;
            
            while (runFlag) {
                // Millis since the stored start, cast to int and then divided: 125400 ms becomes
                // 125 s.
                second = (int) (System.currentTimeMillis()-left_start_time) ;
                second = (second/1000);
                Message msg = mHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("time_sec",second);
                msg.setData(b);
                mHandler.sendMessage(msg);

                try {
                    // One update per second.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Same as LeftElapseTimer for the right side, but it posts every 300 ms, so its readout shows
     * each new second within about a third of a second.
     */
    static class RightElapseTimer extends Thread {
        Handler mHandler;
        Context context;
        static boolean runFlag = false;
        
        public RightElapseTimer(Handler h, Context con)
        {
            mHandler = h;
            context = con;
        }
        
        public void run() {
            long right_start_time = Util.getBfRightStartTime(context);
            int second = 0;
            
            while (runFlag) {
                second = (int) ((System.currentTimeMillis()-right_start_time)) ;
                second = (second/1000);
                
                Message msg = mHandler.obtainMessage();
                Bundle b = new Bundle();
                
                b.putInt("time_sec",second);
                
                msg.setData(b);
                mHandler.sendMessage(msg);

                try {
                    sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Breastfeeding minutes shared by bfLabelHandler, the activity's save and the popup's modeBF.
     */
    int left_min = 0;
    int right_min = 0;
    /**
     * Factor that SettingLeftTime, SettingRightTime and mode_bf apply to minutes before rounding
     * up with ceil.
     */
    final float bf_delta = 4.9f;
    /**
     * Scroll px per minute per density unit for the breastfeeding scrollers: at density 2, one
     * minute is 10 px.
     */
    private float bfScrRate=5f;
}
