/*
 * Runs a baby sleep timer screen and a popup for entering a past sleep by hand, and both paths end
 * in a row with event sleeping in the activitylog table. A tap on the sleep area toggles between
 * sleepingStart and sleepingStop. sleepingStart stores the start instant through Util and launches
 * an ElapseTimer thread that posts elapsed seconds to handler once a second. sleepingStop reads
 * the shown elapsed text back, drops sleeps still shown in seconds, and inserts the rest. The
 * static ElapseTimer.runFlag and current fields are shared by all timer threads, so clearing the
 * flag in onPause or sleepingStop ends each running loop at its next check. SleepEditPopupWindow
 * keeps its start, end and duration fields in step through text watchers, picker listeners and
 * PopupTimeSetting, then validates and saves.
 */
package com.rentalix.touchmebaby;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.rentalix.common.HAPopupDialog;
import com.rentalix.touchmebaby.database.ActivityLogDBHelper;
import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.HAToast;
import com.rentalix.touchmebaby.util.L;
import com.rentalix.touchmebaby.util.Picker;
import com.rentalix.touchmebaby.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimerTask;

public class SleepingActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {

    /**
     * Start of the running sleep in epoch milliseconds, or 0 when no sleep is running; each
     * sleeping-or-awake decision in this class tests it against 0. It mirrors the value stored
     * through Util.setSleepStartTime, which onResume reads back, so a running sleep survives the
     * activity being finished and recreated.
     */
    private long sleep_start_time = 0;

    /**
     * Unit labels written next to the elapsed number. They start as short English letters, and
     * setResource swaps all three for Korean words when the device language is Korean.
     * sleepingStop later tests the shown unit text for either form to tell seconds from minutes.
     */
    String sec = "s";
    String min = "m";
    String hour = "h";
    /**
     * Receives the elapsed seconds that ElapseTimer posts under the key time_sec and redraws the
     * counter. It is built with the no-argument constructor while the activity is being
     * constructed on the main thread. It is therefore bound to the main looper, and its view
     * updates run there even though the messages come from a background thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int sleepingTime = msg.getData().getInt("time_sec");
            // Under a minute the number is plain seconds. From 60 on, seconds are dropped: the
            // number is the minutes within the current hour, and hours go to a separate pair of
            // views. For example, 3725 seconds gives 3725 % 3600 = 125, then 125 / 60 = 2 minutes
            // and 3725 / 3600 = 1 hour, shown as 1 h 2 m with the English labels.
            if (sleepingTime < 60) {
                ((TextView) findViewById(R.id.sleep_tv_elapsed_time)).setText(sleepingTime + "");
                ((TextView) findViewById(R.id.sleep_tv_elapsed_time_unit)).setText(sec);
            } else {
                ((TextView) findViewById(R.id.sleep_tv_elapsed_time)).setText(((sleepingTime % 3600) / 60) + "");
                ((TextView) findViewById(R.id.sleep_tv_elapsed_time_unit)).setText(min);
                // This local int shadows the hour unit-label field, which is why the label below
                // is reached as SleepingActivity.this.hour.
                int hour = sleepingTime / 3600;
                if (hour > 0) {
                    ((TextView) findViewById(R.id.sleep_tv_elapsed_hour)).setText(hour + "");
                    ((TextView) findViewById(R.id.sleep_tv_elapsed_hour_unit)).setText(SleepingActivity.this.hour);
                    findViewById(R.id.sleep_tv_elapsed_hour).setVisibility(View.VISIBLE);
                    findViewById(R.id.sleep_tv_elapsed_hour_unit).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) findViewById(R.id.sleep_tv_elapsed_hour)).setText(hour + "");
                    // Before the first full hour the hour view still receives the text 0 and is
                    // then hidden; sleepingStop and sleepingAnimationControl both read a 0 there
                    // as no hour part.
                    findViewById(R.id.sleep_tv_elapsed_hour).setVisibility(View.GONE);
                    findViewById(R.id.sleep_tv_elapsed_hour_unit).setVisibility(View.GONE);
                }
            }
        }


    };

    /**
     * Large state image whose background drawable sleepingAnimationControl switches between the
     * sleeping and the awake resource; onCreate starts the grow animation on it once.
     */
    private ImageView mBabyStateImageView;
    private Context context;

    /**
     * Sleep and awake image views looked up by loadAnimation; sleepingAnimationControl makes one
     * visible and the other invisible on every call.
     */
    private ImageView imgview_sleep_anim;
    private ImageView imgview_awake_anim;

    // 팝업관련
    private FrameLayout mPopupDimLayout;
    /**
     * Fade-in played on the dim layer when the manual-entry popup opens. Fill-after is set in
     * onCreate, so the layer keeps its final look until onDismiss clears the animation.
     */
    private Animation mFadeInAni;
    private Animation mGrowthAni;
    /**
     * Memo typed on the main screen. sleepingStop stores it with a timed sleep, and the popup's
     * initData copies it into the popup's own memo field.
     */
    EditText tv_sle_memo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setContentView(R.layout.sleeping);

        // The application context, not the activity, is kept here and used for Util preferences,
        // toasts, analytics, database helpers and the popup's layout inflater.
        context = getApplicationContext();


        // The action bar shows only the custom toolbar layout, whose title and baby-name views are
        // filled right after. getSupportActionBar must return a bar here, which depends on the
        // activity theme providing one.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.toolbar);
        TextView tbTitle = (TextView)actionBar.getCustomView().findViewById(R.id.tbTitle);
        tbTitle.setText(getResources().getString(R.string.scr_title_diray_sleep));

        TextView tbBabyName = (TextView)actionBar.getCustomView().findViewById(R.id.tbBabyName);
        tbBabyName.setText(Util.getBabyname(this) +getResources().getString(R.string.scr_title_name_addstr));

        new AnalyticsUtil(this).setScreen();

        // Dim layer laid over the screen while the manual-entry popup is open. mmClickHandler
        // shows it, and onDismiss hides it because this activity is registered as the popup's
        // dismiss listener.
        mPopupDimLayout = (FrameLayout)findViewById(R.id.popup_dim_layout);

        mFadeInAni = AnimationUtils.loadAnimation(context, R.anim.fadein);
        mFadeInAni.setFillAfter(true);

        mGrowthAni = AnimationUtils.loadAnimation(context, R.anim.grow_big);

        mBabyStateImageView = (ImageView) findViewById(R.id.baby_state_img_anim);
        mBabyStateImageView.startAnimation(mGrowthAni);

        tv_sle_memo = (EditText) findViewById(R.id.tv_sle_memo);

        ((TextView) findViewById(R.id.baby_name_text_view)).setText(Util.getBabyname(context));

        // Must run before onResume, since sleepingAnimationControl there toggles the two image
        // views this call looks up.
        loadAnimation();
    }

    class SleepAnimationStartTask extends TimerTask {
        @Override
        public void run() {
            AnimationDrawable frameAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.sleep_img_anim)).getBackground();

        }
    }

    class AwakeAnimationStartTask extends TimerTask {
        @Override
        public void run() {
            AnimationDrawable frameAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.awake_img_anim)).getBackground();

        }
    }


    private void loadAnimation() {
        imgview_sleep_anim = (ImageView) findViewById(R.id.sleep_img_anim);
        imgview_awake_anim = (ImageView) findViewById(R.id.awake_img_anim);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // setResource runs first, so the unit labels are localized before any timer message
        // arrives and before sleepingStop compares the shown unit text.
        setResource();

        // A non-zero stored start means a sleep was left running when a previous instance
        // finished. The new ElapseTimer resumes counting from that stored start, not from now,
        // because its run method reads the start time itself.
        sleep_start_time = Util.getSleepStartTime(context);
        if (sleep_start_time != 0) {
            ElapseTimer ElapseTimer = new ElapseTimer(handler, getApplicationContext());
            // runFlag is static, so setting it here reopens the loop condition for any timer
            // thread. The constructor just above made this thread the current one, so an older
            // thread still leaves at its next check.
            ElapseTimer.runFlag = true;
            ElapseTimer.start();
        }

        // Called whether or not a timer started, so the images and info text always follow the
        // stored state.
        sleepingAnimationControl();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the shared static flag makes every ElapseTimer loop exit at its next one-second
        // check. The stored start time is left untouched, so the sleep keeps counting from the
        // same start when a new instance resumes.
        ElapseTimer.runFlag = false;
        stopAwakeAnimation();
        stopSleepAnimation();

        // Every pause finishes the activity, so each return to this screen builds a new instance,
        // and only the stored start time carries a running sleep across.
        finish();
    }

    /**
     * The order matters: sleepingTimerControl changes sleep_start_time first, and
     * sleepingAnimationControl then draws the state that results. Any exception from the analytics
     * call is swallowed, so it cannot stop the toggle.
     */
    private void startSleepingClick() {
        sleepingTimerControl();
        sleepingAnimationControl();
        try {
            new AnalyticsUtil(context).setEvent("수면", "타이머시작");
        }catch (Exception ex){}
    }

    /**
     * Draws the sleeping or awake look from sleep_start_time alone. The hour text is read before
     * any change. When awake, a 0 or empty hour means no hour part, and both hour views are then
     * blanked so the stopped counter shows only minutes or seconds.
     */
    private void sleepingAnimationControl() {
        String ssleepingHour = ((TextView) findViewById(R.id.sleep_tv_elapsed_hour)).getText()
                .toString();
        if (sleep_start_time != 0) {
            mBabyStateImageView.setBackgroundResource(R.drawable.ani_sleep_z);
            imgview_awake_anim.setVisibility(View.INVISIBLE);
            imgview_sleep_anim.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.sleep_tv_info)).setText(Util.getBabyname(context) + " "
                    + getResources().getString(R.string.sleep_tv_info_nowSleeping));
        } else {
            mBabyStateImageView.setBackgroundResource(R.drawable.ani_awake_s);


            if (ssleepingHour.equals("0") || ssleepingHour.equals("")) {
                ((TextView) findViewById(R.id.sleep_tv_elapsed_hour)).setText("");
                ((TextView) findViewById(R.id.sleep_tv_elapsed_hour_unit)).setText("");
            }
            imgview_sleep_anim.setVisibility(View.INVISIBLE);
            imgview_awake_anim.setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.sleep_tv_info)).setText(getResources().getString(R.string.sleep_tv_info_nowAwake));
        }

    }

    /**
     * Runs when the manual-entry popup closes by any route. Clearing the animation first drops the
     * fill-after state of the fade, so setting the layer to GONE takes effect.
     */
    @Override
    public void onDismiss(DialogInterface arg0) {
        mPopupDimLayout.clearAnimation();
        mPopupDimLayout.setVisibility(View.GONE);
    }

    private void startAwakeAnimation() {
    }

    private void startSleepAnimation() {
    }

    private void stopAwakeAnimation() {
    }

    private void stopSleepAnimation() {
    }

    /**
     * Public with a single View argument, the form Android requires for a click handler named in a
     * layout's onClick attribute; only the sleep area id is acted on.
     */
    public void btnClickHandler(View view) {
        if (view.getId() == R.id.sleep_btn_area) {
            startSleepingClick();
        }
    }

    /**
     * A non-zero start means a sleep is running, so a tap stops it; otherwise the tap starts one.
     */
    private void sleepingTimerControl() {
        if (sleep_start_time != 0) {
            sleepingStop();
        } else {
            sleepingStart();
        }

    }

    /**
     * Ends the running sleep and stores it, working from the text the counter shows rather than
     * from the clock. A counter still in seconds means under a minute, and nothing is stored.
     * Otherwise the method builds a display text and a compact stored value, checks the stop
     * instant with Util.isSaveEnableCheck, and inserts a row whose time is the start instant.
     */
    private void sleepingStop() {
        try {
            new AnalyticsUtil(context).setEvent("수면", "타이머멈춤");
        }catch (Exception ex){}

        // Clearing the shared flag first freezes the counter text, so the values read below are
        // the last ones the handler drew.
        ElapseTimer.runFlag = false;

        String sleepingTime = ((TextView) findViewById(R.id.sleep_tv_elapsed_time)).getText()
                .toString();
        String sleppingTimeUnit =
                ((TextView) findViewById(R.id.sleep_tv_elapsed_time_unit)).getText().toString();
        // The hour text is 0 before the first full hour, because handleMessage writes 0 there
        // before hiding the view.
        String sleepingHour = ((TextView) findViewById(R.id.sleep_tv_elapsed_hour)).getText().toString();
        String normalsleepText = ((TextView) findViewById(R.id.sleep_tv_elapsed_hour)).getText().toString();

        // 60초(1분) 미만은 저장하지 않음.
        if (sleppingTimeUnit.contains("초") || sleppingTimeUnit.contains("s")) {
            // Seconds are shown only under 60, so this branch is the under-a-minute case. The
            // stored and in-memory starts are reset to 0 so the next tap starts a new sleep, and
            // no row is written.
            Log.d("TouchMeBaby", "Sleep stop : (" + sleepingTime + "s.) => NOT SAVED.");

            Util.setSleepStartTime(context, 0);
            Log.d("TouchMeBaby", "DB SAVE => Sleep : " + sleepingTime);
            sleep_start_time = 0;
            return;
        } else {
            // 분으로 들어가므로
            if (sleppingTimeUnit.contains("분")) {
                // Under a Korean locale the unit text is the Korean minute word; it is turned into
                // m so the stored value uses the same letter in every language.
                sleppingTimeUnit = "m";
            }

            // 스트링 초기화
            String noneText = "";
            String hourText = "hour";
            String miniteText = "minute";
            String hourSleepUnit = "h";

            // The human-readable words are localized here, while hourSleepUnit stays h so the
            // stored value is the same in every language.
            if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ko")) {
                hourText = "시간";
                miniteText = "분";
            }

            // An hour text of 0 means under an hour, so the number and both hour units are
            // blanked. For example, 45 minutes gives 45minute for display and 45m for storage, not
            // 0hour45minute and 0h45m.
            if (sleepingHour.equals("0")) {
                sleepingHour = noneText;
                hourText = noneText;
                hourSleepUnit = noneText;
            }

            // With 2 hours and 15 minutes this gives 2hour15minute in English, or the same with
            // the Korean words; it is used only in the confirmation toast.
            normalsleepText = sleepingHour + hourText + sleepingTime + miniteText;

            long sleep_stop_time = System.currentTimeMillis();

            // Util derives the check window from the stop instant. When isSaveEnableCheck returns
            // true, the save is refused with a toast. The method then returns before the stored
            // start is cleared, so sleep_start_time stays non-zero while the timer loop has
            // already stopped.
            long lCheckStart = Util.getCheckStartMills(sleep_stop_time);
            long lCheckEnd = Util.getCheckEndMills(sleep_stop_time);

            if (Util.isSaveEnableCheck(getApplicationContext(), "sleeping", lCheckStart, lCheckEnd)) {
                new HAToast(context).makeShow(context, R.string.disable_save_msg, Toast.LENGTH_SHORT);

                return;
            }

            String sleepMemo = tv_sle_memo.getText().toString();
            // Stored value is hours, h, minutes, m, for example 2h15m; the variable
            // sleppingTimeUnit is reused to hold it.
            sleppingTimeUnit = sleepingHour + hourSleepUnit + sleepingTime + sleppingTimeUnit;

            ActivityLogDBHelper helper = new ActivityLogDBHelper(getApplicationContext());
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // The row's time is the start of the sleep, not the stop instant used for the check
            // and the toast.
            values.put("time", sleep_start_time);

            values.put("event", "sleeping");
            values.put("value", sleppingTimeUnit);
            // Common.giShowBabyID selects which baby the row belongs to.
            values.put("baby_id", Common.giShowBabyID);

            // A memo of one or more bytes is stored as typed; otherwise an empty string is stored,
            // so the memo column always receives a value.
            if (sleepMemo.getBytes().length >= 1) {
                values.put("memo", sleepMemo);
            } else {
                String textMemo = "";
                values.put("memo", textMemo);
            }
            try {
                // insertOrThrow raises an exception when the insert fails, for example on a
                // constraint conflict. The catch then calls replace with the same values, which
                // under SQLite's REPLACE deletes a conflicting row and inserts this one.
                db.insertOrThrow("activitylog", null, values);
            } catch (Exception ex) {
                db.replace("activitylog", null, values);
            }
            // The database and its helper are closed right after the single write; nothing later
            // in this method touches them.
            db.close();
            helper.close();

            // 날짜포맷
            Calendar calStartTime = Calendar.getInstance();
            // The toast shows the stop instant in a 12-hour format with an AM/PM marker, while the
            // stored row keeps the start.
            calStartTime.setTimeInMillis(sleep_stop_time);
            String mSimpleDate = new SimpleDateFormat("yyyy.MM.dd, aa hh:mm").format(calStartTime.getTime());

            showAddSaveMsg(mSimpleDate, normalsleepText, sleepMemo);

            Log.d("TouchMeBaby", "DB SAVE => Sleep : " + sleepingTime);
            // Clearing both the stored and the in-memory start makes the next tap take the start
            // branch.
            Util.setSleepStartTime(context, 0);

            sleep_start_time = 0;
            new AnalyticsUtil(context).setEvent("수면", "자동입력저장");
        }
    }

    /**
     * Chooses the unit words by the configuration language: Korean gets the Korean second, minute
     * and hour words, and any other language keeps the English letters set at declaration. Because
     * every pause finishes the activity, each instance starts from those defaults. The unit view
     * is then reset to the seconds label.
     */
    private void setResource() {
        int changedLang = getResources().getConfiguration().locale.getLanguage()
                .equalsIgnoreCase("ko") ? 1
                : 0;

        if (changedLang > 0) {

            sec = "초";
            min = "분";
            hour = "시간";
        }

        ((TextView) findViewById(R.id.sleep_tv_elapsed_time_unit)).setText(sec);
    }


    /**
     * Starts a new sleep at the current instant. The hour views are blanked first so no hour from
     * an earlier sleep stays on screen. The start is stored through Util before the thread starts,
     * because ElapseTimer.run reads it from there. The start toast appears only when no timer was
     * flagged as running.
     */
    private void sleepingStart() {

        ((TextView) findViewById(R.id.sleep_tv_elapsed_hour)).setText("");
        ((TextView) findViewById(R.id.sleep_tv_elapsed_hour_unit)).setText("");
        sleep_start_time = System.currentTimeMillis();
        Util.setSleepStartTime(context, sleep_start_time);

        ElapseTimer ElapseTimer = new ElapseTimer(handler, getApplicationContext());
        // runFlag is static and is false after any stop or pause, so a fresh start shows the
        // toast. The constructor above has already made this the current timer, so any older
        // thread exits at its next loop check.
        if (!ElapseTimer.runFlag) {
            // 날짜포맷
            Calendar calStartTime = Calendar.getInstance();
            calStartTime.setTimeInMillis(sleep_start_time);
            String mSimpleDate = new SimpleDateFormat("yyyy.MM.dd, aa hh:mm").format(calStartTime.getTime());
            showSleepStartMsg(mSimpleDate);
        }
        ElapseTimer.runFlag = true;
        ElapseTimer.start();
    }

    /**
     * Background thread that ticks once a second and posts elapsed whole seconds to the handler it
     * was given. It keeps no start time in a field; run reads the stored start once, so the count
     * runs from the stored start and not from thread creation. The static runFlag stops every
     * instance, and the static current field lets only the newest instance keep looping.
     */
    static class ElapseTimer extends Thread {

        /**
         * Shared by all instances and written from the main thread; each loop re-reads it before
         * every tick.
         */
        static boolean runFlag = false;
        // The most recently created timer. An earlier timer leaves its loop once a newer one exists.
        static volatile ElapseTimer current;
        Context context;
        Handler mHandler;

        /**
         * Registration as current happens at construction, not at start, so merely building a
         * timer retires any older running one at that thread's next check.
         */
        public ElapseTimer(Handler h, Context con) {
            mHandler = h;
            context = con;
            current = this;
        }

        @Override
        public void run() {
            // Read once before the loop, so changing the stored start while this thread runs does
            // not change its count; sleepingStart stores the start before starting a thread for
            // that reason.
            long startTime = Util.getSleepStartTime(context);
            while (runFlag && current == this) {

                long tmpElapsedTime = System.currentTimeMillis();
                // Whole seconds since the stored start: the millisecond difference is cast to int
                // and then divided by 1000, so 125400 ms gives 125.
                int elapedTime = (int) ((tmpElapsedTime - startTime)) / 1000;

                // Each tick takes a Message from the handler and attaches a new Bundle under
                // time_sec, the key handleMessage reads.
                Message msg = mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("time_sec", elapedTime);
                msg.setData(bundle);
                mHandler.sendMessage(msg);

                // The one-second sleep sets the tick rate; an interrupt only prints the trace, and
                // the loop goes on to its next check.
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Bottom navigation. Home brings MainActivity2 forward with clear-top and single-top, which
     * removes the activities above it and reuses an existing instance. Add opens the manual-entry
     * popup over a fading dim layer. Today opens HistoryActivity and finishes this screen.
     */
    public void mmClickHandler(View view) {

        if (view.getId() == R.id.down_navi_home_btn) {
            Intent it = new Intent(this, MainActivity2.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(it);
        } else if (view.getId() == R.id.down_navi_add_btn) {
            // A new popup is built on each tap, so it always opens seeded by initData with the
            // current device time and the main screen's memo.
            SleepEditPopupWindow popup = new SleepEditPopupWindow(this);
            popup.setOnDismissListener(this);
            popup.show(0, 0, 0, 0);
            mPopupDimLayout.setAnimation(mFadeInAni);
            mPopupDimLayout.setVisibility(View.VISIBLE);
            mFadeInAni.start();
        } else if (view.getId() == R.id.down_navi_today_btn) {
            Intent it = new Intent(context, HistoryActivity.class);
            startActivity(it);
            finish();
        }
    }

    // 수면 기록 직접 입력 팝업
    private class SleepEditPopupWindow extends HAPopupDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        /**
         * Start date and time of the sleep as typed numbers: year, month counted from 1, day, a
         * 12-hour hour and minute. The half of day comes from miAmPmType, and
         * getMillSecToInputDate turns them into an instant.
         */
        EditText mYearEditText;
        EditText mMonthEditText;
        EditText mDayEditText;
        EditText mHourEditText;
        EditText mMinEditText;

        /**
         * End date and time in the same form, paired with miAmPmTypeEnd; the text watchers,
         * PopupTimeSetting and the end pickers all write them.
         */
        EditText mYearEditTextEnd;
        EditText mMonthEditTextEnd;
        EditText mDayEditTextEnd;
        EditText mHourEditTextEnd;
        EditText mMinEditTextEnd;


        /**
         * Popup memo, seeded from the main screen's memo by initData and stored by save.
         */
        EditText mSleMemo;

        /**
         * Start and end AM/PM toggles, where checked means PM. onCheckedChanged maps the start
         * toggle to miAmPmType and any other toggle to miAmPmTypeEnd.
         */
        ToggleButton mAmPmSelectButton;
        ToggleButton mAmPmSelectButtonEnd;

        /**
         * Sleep duration as whole hours and minutes. Text watchers on both fields recompute the
         * end fields whenever either one changes, including changes made by code.
         */
        EditText mSleepHourEditText;
        EditText mSleepMinEditText;

        /**
         * A second set of end hour, minute and AM/PM views, filled by initData and
         * onTimeSetListener_end. Its toggle also writes miAmPmTypeEnd through onCheckedChanged, so
         * it shares that flag with mAmPmSelectButtonEnd.
         */
        EditText mEndHourEditText;
        EditText mEndMinEditText;
        ToggleButton mAmPmEndSelectButton;

        String mSleepingMemo = "";
        /**
         * Half-of-day flags, 0 for AM and 1 for PM, as save's format shows. They start from
         * Util.getDeviceAmPm and are kept in step with the toggles by onCheckedChanged and the
         * time listeners.
         */
        int miAmPmType = 0;
        int miAmPmTypeEnd = 0;

        public SleepEditPopupWindow(Context mContext) {
            super(mContext);
            miAmPmType = Util.getDeviceAmPm();
            miAmPmTypeEnd = Util.getDeviceAmPm();
        }

        @Override
        protected void onCreate() {
            // Inflates with the application context and no parent. setContentView is called only
            // at the very end, after every view is bound and every listener is attached.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.sleep_add_popup, null);
            LinearLayout outside_layout = (LinearLayout) layout.findViewById(R.id.outside_layout);
            // A click on the outside layout dismisses the popup, as onClick shows.
            outside_layout.setOnClickListener(this);
            ImageButton close_button = (ImageButton) layout.findViewById(R.id.sleep_edit_popup_close_btn);
            Button sleep_save_btn = (Button) layout.findViewById(R.id.sleep_save_btn);
            Button sleep_cancel_btn = (Button) layout.findViewById(R.id.sleep_cancel_btn);

            mYearEditText = (EditText) layout.findViewById(R.id.sleep_year_edit_text);
            mMonthEditText = (EditText) layout.findViewById(R.id.sleep_month_edit_text);
            mDayEditText = (EditText) layout.findViewById(R.id.sleep_day_edit_text);
            mHourEditText = (EditText) layout.findViewById(R.id.sleep_start_hour_edit_text);
            mMinEditText = (EditText) layout.findViewById(R.id.sleep_start_min_edit_text);

            mYearEditTextEnd = (EditText) layout.findViewById(R.id.sleep_year_edit_text_end);
            mMonthEditTextEnd = (EditText) layout.findViewById(R.id.sleep_month_edit_text_end);
            mDayEditTextEnd = (EditText) layout.findViewById(R.id.sleep_day_edit_text_end);
            mHourEditTextEnd = (EditText) layout.findViewById(R.id.sleep_start_hour_edit_text_end);
            mMinEditTextEnd = (EditText) layout.findViewById(R.id.sleep_start_min_edit_text_end);

            mSleMemo = (EditText) layout.findViewById(R.id.sle_memo_text_view);
            mSleepHourEditText = (EditText) layout.findViewById(R.id.sleep_hour_edit_text);
            mSleepMinEditText = (EditText) layout.findViewById(R.id.sleep_min_edit_text);
            mAmPmSelectButton = (ToggleButton) layout.findViewById(R.id.sleep_start_am_pm_toggle_btn);
            mAmPmSelectButtonEnd = (ToggleButton) layout.findViewById(R.id.sleep_start_am_pm_toggle_btn_end);
            mAmPmSelectButton.setOnCheckedChangeListener(this);
            mAmPmSelectButtonEnd.setOnCheckedChangeListener(this);
            mEndHourEditText = (EditText) layout.findViewById(R.id.sleep_end_hour_edit_text);
            mEndMinEditText = (EditText) layout.findViewById(R.id.sleep_end_min_edit_text);
            mAmPmEndSelectButton = (ToggleButton) layout.findViewById(R.id.sleep_end_am_pm_toggle_btn);
            mAmPmEndSelectButton.setOnCheckedChangeListener(this);

            // initData runs after the toggle listeners are attached, so its setChecked calls also
            // pass through onCheckedChanged, which writes the same values into miAmPmType and
            // miAmPmTypeEnd.
            initData();
            close_button.setOnClickListener(this);
            sleep_save_btn.setOnClickListener(this);
            sleep_cancel_btn.setOnClickListener(this);
            ((LinearLayout) layout.findViewById(R.id.lvInputDate)).setOnClickListener(this);
            ((LinearLayout) layout.findViewById(R.id.lvInputTime)).setOnClickListener(this);
            ((LinearLayout) layout.findViewById(R.id.lvInputTimeEnd)).setOnClickListener(this);
            ((LinearLayout) layout.findViewById(R.id.lvInputDateEnd)).setOnClickListener(this);
            ((LinearLayout) layout.findViewById(R.id.lvInputTime_end)).setOnClickListener(this);
            // A tap on any date or time field or its row opens a picker; onClick chooses the
            // picker and its listener by view id.
            mYearEditText.setOnClickListener(this);
            mMonthEditText.setOnClickListener(this);
            mDayEditText.setOnClickListener(this);
            mHourEditText.setOnClickListener(this);
            mMinEditText.setOnClickListener(this);

            mYearEditTextEnd.setOnClickListener(this);
            mMonthEditTextEnd.setOnClickListener(this);
            mDayEditTextEnd.setOnClickListener(this);
            mHourEditTextEnd.setOnClickListener(this);
            mMinEditTextEnd.setOnClickListener(this);
            mEndHourEditText.setOnClickListener(this);
            mEndMinEditText.setOnClickListener(this);
            mAmPmEndSelectButton.setOnClickListener(this);

            // Recomputes the end fields from the start fields plus the duration each time the hour
            // text changes. The duration goes to Util.getSleepEndDate as text: the hours followed
            // by the Korean hour word and the minutes followed by the Korean minute word, with an
            // empty part left out. An hour above 24 is refused with a toast, and the duration is
            // forced to 24 hours and 0 minutes.
            mSleepHourEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Both duration fields are read from the views, not from the change
                            // arguments, so the end is computed from the full current duration
                            // even when only one field changed.
                            String sshour = mSleepHourEditText.getText().toString().trim();
                            String ssmin = mSleepMinEditText.getText().toString().trim();
                            String sleepText = "";

                            if (sshour != null && TextUtils.equals(sshour, "") == false) {
                                sleepText += sshour + "시간";
                            }


                            if (ssmin != null && TextUtils.equals(ssmin, "") == false) {
                                sleepText += ssmin + "분";
                            }

                            // Hours of 25 or more take this branch; exactly 24 is accepted and
                            // goes to the normal computation below.
                            if (sshour != null && TextUtils.equals(sshour, "") == false) {
                                if (Integer.parseInt(sshour) > 24) {
                                    new HAToast(context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);

                                    // 기존 텍스트
                                    int iyear = Integer.parseInt(mYearEditText.getText().toString().trim());
                                    int imonth = Integer.parseInt(mMonthEditText.getText().toString().trim());
                                    int iday = Integer.parseInt(mDayEditText.getText().toString().trim());
                                    int ihour = Integer.parseInt(mHourEditText.getText().toString().trim());
                                    int imin = Integer.parseInt(mMinEditText.getText().toString().trim());
                                    int amPmType = miAmPmType;

                                    if (ihour < 12) {
                                        if (amPmType == 1) {
                                            ihour += 12;
                                        }
                                    } else if (ihour == 12 && amPmType == 0) {
                                        ihour = 0;
                                    }

                                    // 12시 → 0시, 10시 →10시
                                    // 1시→ 13시 10시 → 22시, 12시 → 12시

                                    Calendar cal = Calendar.getInstance(Locale.getDefault());
                                    cal.set(Calendar.YEAR, iyear);
                                    cal.set(Calendar.MONTH, imonth - 1);
                                    cal.set(Calendar.DATE, iday);
                                    cal.set(Calendar.HOUR_OF_DAY, ihour);
                                    cal.set(Calendar.MINUTE, imin);


                                    long millsec = cal.getTimeInMillis();

                                    Calendar cal_sleep = Calendar.getInstance();
                                    cal_sleep.setTimeInMillis(millsec);

                                    // For a refused entry the end is measured with a fixed 24-hour
                                    // text, whatever minutes were typed.
                                    String endDateTime = Util.getSleepEndDate(context, cal_sleep, "24시간");

                                    // The result is split at commas. The date part carries year,
                                    // month and day at the fixed character positions 0–3, 5–6 and
                                    // 8–9. The trimmed time part carries a two-digit 24-hour hour
                                    // at 0–1 and minutes at 3–4.
                                    String date = endDateTime.split(",")[0];
                                    String time = endDateTime.split(",")[1].trim();

                                    try {
                                        mYearEditTextEnd.setText(Integer.parseInt(date.substring(0, 4)) + "");
                                        mMonthEditTextEnd.setText(Integer.parseInt(date.substring(5, 7)) + "");
                                        mDayEditTextEnd.setText(Integer.parseInt(date.substring(8, 10)) + "");
                                    } catch (Exception ex) {
                                        // If the date part cannot be parsed, the end fields fall
                                        // back to the start values and the duration is reset to 0
                                        // hours and 0 minutes; those two setText calls fire the
                                        // duration watchers again.
                                        mYearEditTextEnd.setText(iyear + "");
                                        mMonthEditTextEnd.setText(imonth + "");
                                        mDayEditTextEnd.setText(iday + "");
                                        mHourEditTextEnd.setText(ihour + "");
                                        mMinEditTextEnd.setText(imin + "");
                                        mSleepHourEditText.setText("0");
                                        mSleepMinEditText.setText("0");

                                    }

                                    //yyyy.MM.dd h:m a hh:mm
                                    if (Integer.parseInt(time.substring(0, 2).toString()) >= 12) {
                                        mAmPmSelectButtonEnd.setChecked(true);
                                        // The 24-hour end hour becomes a 12-hour value plus the
                                        // end toggle. 13 gives (13 + 11) % 12 + 1 = 1 with PM, 12
                                        // gives 12 with PM, 00 gives 12 with AM, and 09 gives 9
                                        // with AM. setChecked also updates miAmPmTypeEnd through
                                        // onCheckedChanged.
                                        int hour12 = (Integer.parseInt(time.substring(0, 2).toString()) + 11) % 12 + 1;
                                        mHourEditTextEnd.setText(hour12 + "");
                                    } else {
                                        mAmPmSelectButtonEnd.setChecked(false);
                                        if (TextUtils.equals(time.substring(0, 2).toString(), "00") == true) {
                                            mHourEditTextEnd.setText(12 + "");
                                        } else {
                                            int hour12 = Integer.parseInt(time.substring(0, 2).toString());
                                            mHourEditTextEnd.setText(hour12 + "");
                                        }
                                    }

                                    int minute = Integer.parseInt(time.substring(3, 5));
                                    mMinEditTextEnd.setText(minute + "");
                                    // 기존 텍스트
                                    mYearEditTextEnd.setText(iyear + "");
                                    mMonthEditTextEnd.setText(imonth + "");
                                    mDayEditTextEnd.setText(iday + "");
                                    mHourEditTextEnd.setText(ihour + "");
                                    mMinEditTextEnd.setText(imin + "");
                                    // The end fields were just overwritten with the start values.
                                    // Setting the hour to 24 re-enters this watcher with a value
                                    // that is not above 24, and setting the minutes to 0 runs the
                                    // minute watcher; both rewrite the end fields from the start
                                    // plus the new duration.
                                    mSleepHourEditText.setText("24");
                                    mSleepMinEditText.setText("0");
                                } else {
                                    // 기존 텍스트
                                    int iyear = Integer.parseInt(mYearEditText.getText().toString().trim());
                                    int imonth = Integer.parseInt(mMonthEditText.getText().toString().trim());
                                    int iday = Integer.parseInt(mDayEditText.getText().toString().trim());
                                    int ihour = Integer.parseInt(mHourEditText.getText().toString().trim());
                                    int imin = Integer.parseInt(mMinEditText.getText().toString().trim());
                                    int amPmType = miAmPmType;

                                    if (ihour < 12) {
                                        if (amPmType == 1) {
                                            ihour += 12;
                                        }
                                    } else if (ihour == 12 && amPmType == 0) {
                                        ihour = 0;
                                    }

                                    Calendar cal = Calendar.getInstance(Locale.getDefault());
                                    cal.set(Calendar.YEAR, iyear);
                                    cal.set(Calendar.MONTH, imonth - 1);
                                    cal.set(Calendar.DATE, iday);
                                    cal.set(Calendar.HOUR_OF_DAY, ihour);
                                    cal.set(Calendar.MINUTE, imin);


                                    long millsec = cal.getTimeInMillis();

                                    Calendar cal_sleep = Calendar.getInstance();
                                    cal_sleep.setTimeInMillis(millsec);

                                    // For hours from 0 to 24 the typed duration text is used as
                                    // is; for example, 7 and 30 give the
                                    // seven-hours-thirty-minutes text, and the end fields are
                                    // parsed from the result as in the branch above.
                                    String endDateTime = Util.getSleepEndDate(context, cal_sleep, sleepText);
                                    String date = endDateTime.split(",")[0];
                                    String time = endDateTime.split(",")[1].trim();

                                    try {
                                        mYearEditTextEnd.setText(Integer.parseInt(date.substring(0, 4)) + "");
                                        mMonthEditTextEnd.setText(Integer.parseInt(date.substring(5, 7)) + "");
                                        mDayEditTextEnd.setText(Integer.parseInt(date.substring(8, 10)) + "");
                                    } catch (Exception ex) {
                                        mYearEditTextEnd.setText(iyear + "");
                                        mMonthEditTextEnd.setText(imonth + "");
                                        mDayEditTextEnd.setText(iday + "");
                                        mHourEditTextEnd.setText(ihour + "");
                                        mMinEditTextEnd.setText(imin + "");
                                        mSleepHourEditText.setText("0");
                                        mSleepMinEditText.setText("0");

                                    }

                                    //yyyy.MM.dd h:m a hh:mm
                                    if (Integer.parseInt(time.substring(0, 2).toString()) >= 12) {
                                        mAmPmSelectButtonEnd.setChecked(true);
                                        int hour12 = (Integer.parseInt(time.substring(0, 2).toString()) + 11) % 12 + 1;
                                        mHourEditTextEnd.setText(hour12 + "");
                                    } else {
                                        mAmPmSelectButtonEnd.setChecked(false);
                                        if (TextUtils.equals(time.substring(0, 2).toString(), "00") == true) {
                                            mHourEditTextEnd.setText(12 + "");
                                        } else {
                                            int hour12 = Integer.parseInt(time.substring(0, 2).toString());
                                            mHourEditTextEnd.setText(hour12 + "");
                                        }
                                    }
                                    int minute = Integer.parseInt(time.substring(3, 5));
                                    mMinEditTextEnd.setText(minute + "");
                                }
                            }
                            else{
                                // 기존 텍스트
                                int iyear = Integer.parseInt(mYearEditText.getText().toString().trim());
                                int imonth = Integer.parseInt(mMonthEditText.getText().toString().trim());
                                int iday = Integer.parseInt(mDayEditText.getText().toString().trim());
                                int ihour = Integer.parseInt(mHourEditText.getText().toString().trim());
                                int imin = Integer.parseInt(mMinEditText.getText().toString().trim());
                                int amPmType = miAmPmType;

                                if (ihour < 12) {
                                    if (amPmType == 1) {
                                        ihour += 12;
                                    }
                                } else if (ihour == 12 && amPmType == 0) {
                                    ihour = 0;
                                }

                                // 12시 → 0시, 10시 →10시
                                // 1시→ 13시 10시 → 22시, 12시 → 12시

                                Calendar cal = Calendar.getInstance(Locale.getDefault());
                                cal.set(Calendar.YEAR, iyear);
                                cal.set(Calendar.MONTH, imonth - 1);
                                cal.set(Calendar.DATE, iday);
                                cal.set(Calendar.HOUR_OF_DAY, ihour);
                                cal.set(Calendar.MINUTE, imin);


                                long millsec = cal.getTimeInMillis();

                                Calendar cal_sleep = Calendar.getInstance();
                                cal_sleep.setTimeInMillis(millsec);

                                // With an empty hour the duration text holds only the minutes
                                // part, or nothing when both fields are empty, and the end fields
                                // are still rewritten from it.
                                String endDateTime = Util.getSleepEndDate(context, cal_sleep, sleepText);
                                String date = endDateTime.split(",")[0];
                                String time = endDateTime.split(",")[1].trim();

                                try {
                                    mYearEditTextEnd.setText(Integer.parseInt(date.substring(0, 4)) + "");
                                    mMonthEditTextEnd.setText(Integer.parseInt(date.substring(5, 7)) + "");
                                    mDayEditTextEnd.setText(Integer.parseInt(date.substring(8, 10)) + "");
                                } catch (Exception ex) {
                                    mYearEditTextEnd.setText(iyear + "");
                                    mMonthEditTextEnd.setText(imonth + "");
                                    mDayEditTextEnd.setText(iday + "");
                                    mHourEditTextEnd.setText(ihour + "");
                                    mMinEditTextEnd.setText(imin + "");
                                    mSleepHourEditText.setText("0");
                                    mSleepMinEditText.setText("0");

                                }

                                //yyyy.MM.dd h:m a hh:mm
                                if (Integer.parseInt(time.substring(0, 2).toString()) >= 12) {
                                    mAmPmSelectButtonEnd.setChecked(true);
                                    int hour12 = (Integer.parseInt(time.substring(0, 2).toString()) + 11) % 12 + 1;
                                    mHourEditTextEnd.setText(hour12 + "");
                                } else {
                                    mAmPmSelectButtonEnd.setChecked(false);
                                    if (TextUtils.equals(time.substring(0, 2).toString(), "00") == true) {
                                        mHourEditTextEnd.setText(12 + "");
                                    } else {
                                        int hour12 = Integer.parseInt(time.substring(0, 2).toString());
                                        mHourEditTextEnd.setText(hour12 + "");
                                    }
                                }

                                int minute = Integer.parseInt(time.substring(3, 5));
                                mMinEditTextEnd.setText(minute + "");
                            }

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    }
            );



            // Recomputes the end fields from the start fields plus the full duration whenever the
            // minute text changes. Unlike the hour watcher it applies no upper limit, so a minute
            // count of 60 or more goes to Util.getSleepEndDate unchanged.
            mSleepMinEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            // 기존 텍스트
                            int iyear = Integer.parseInt(mYearEditText.getText().toString().trim());
                            int imonth = Integer.parseInt(mMonthEditText.getText().toString().trim());
                            int iday = Integer.parseInt(mDayEditText.getText().toString().trim());
                            int ihour = Integer.parseInt(mHourEditText.getText().toString().trim());
                            int imin = Integer.parseInt(mMinEditText.getText().toString().trim());
                            int amPmType = miAmPmType;

                            if (ihour < 12) {
                                if (amPmType == 1) {
                                    ihour += 12;
                                }
                            } else if (ihour == 12 && amPmType == 0) {
                                ihour = 0;
                            }

                            // 12시 → 0시, 10시 →10시
                            // 1시→ 13시 10시 → 22시, 12시 → 12시

                            Calendar cal = Calendar.getInstance(Locale.getDefault());
                            cal.set(Calendar.YEAR, iyear);
                            cal.set(Calendar.MONTH, imonth - 1);
                            cal.set(Calendar.DATE, iday);
                            cal.set(Calendar.HOUR_OF_DAY, ihour);
                            cal.set(Calendar.MINUTE, imin);


                            long millsec = cal.getTimeInMillis();


                            String sshour = mSleepHourEditText.getText().toString().trim();
                            String ssmin = mSleepMinEditText.getText().toString().trim();

                            String sleepText = "";
                            if (sshour != null && TextUtils.equals(sshour, "") == false) {
                                sleepText += sshour + "시간";
                            }
                            if (ssmin != null && TextUtils.equals(ssmin, "") == false) {
                                sleepText += ssmin + "분";
                            }

                            Calendar cal_sleep = Calendar.getInstance();
                            cal_sleep.setTimeInMillis(millsec);

                            String endDateTime = Util.getSleepEndDate(context, cal_sleep, sleepText);
                            String date = endDateTime.split(",")[0];
                            String time = endDateTime.split(",")[1].trim();

                            try {
                                mYearEditTextEnd.setText(Integer.parseInt(date.substring(0, 4)) + "");
                                mMonthEditTextEnd.setText(Integer.parseInt(date.substring(5, 7)) + "");
                                mDayEditTextEnd.setText(Integer.parseInt(date.substring(8, 10)) + "");
                            } catch (Exception ex) {
                                mYearEditTextEnd.setText(iyear + "");
                                mMonthEditTextEnd.setText(imonth + "");
                                mDayEditTextEnd.setText(iday + "");

                                mHourEditTextEnd.setText(ihour + "");
                                mMinEditTextEnd.setText(imin + "");
                                mSleepHourEditText.setText("0");
                                mSleepMinEditText.setText("0");

                            }


                            //yyyy.MM.dd h:m a hh:mm
                            if (Integer.parseInt(time.substring(0, 2).toString()) >= 12) {
                                mAmPmSelectButtonEnd.setChecked(true);
                                int hour12 = (Integer.parseInt(time.substring(0, 2).toString()) + 11) % 12 + 1;
                                mHourEditTextEnd.setText(hour12 + "");
                            } else {
                                mAmPmSelectButtonEnd.setChecked(false);
                                if (TextUtils.equals(time.substring(0, 2).toString(), "00") == true) {
                                    mHourEditTextEnd.setText(12 + "");
                                } else {
                                    int hour12 = Integer.parseInt(time.substring(0, 2).toString());
                                    mHourEditTextEnd.setText(hour12 + "");
                                }
                            }

                            int minute = Integer.parseInt(time.substring(3, 5));
                            mMinEditTextEnd.setText(minute + "");

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    }
            );

           setContentView(layout);
        }

        /**
         * Seeds the start fields, the end fields and the second end-time views with the device's
         * current date and time from Util, so start and end begin equal; the duration fields are
         * left untouched. A Util.getDeviceAmPm value other than 0 or 1 leaves the flags as the
         * constructor set them and the toggles unchanged.
         */
        private void initData() {

            mYearEditText.setText(Util.getDeviceYear().trim());
            mMonthEditText.setText(Util.getDeviceMonth().trim());
            mDayEditText.setText(Util.getDeviceDay().trim());
            mHourEditText.setText(Util.getDeviceHour().trim());
            mMinEditText.setText(Util.getDeviceMin().trim());

            mYearEditTextEnd.setText(Util.getDeviceYear().trim());
            mMonthEditTextEnd.setText(Util.getDeviceMonth().trim());
            mDayEditTextEnd.setText(Util.getDeviceDay().trim());
            mHourEditTextEnd.setText(Util.getDeviceHour().trim());
            mMinEditTextEnd.setText(Util.getDeviceMin().trim());
            mEndHourEditText.setText(Util.getDeviceHour().trim());
            mEndMinEditText.setText(Util.getDeviceMin().trim());

            if (Util.getDeviceAmPm() == 0) {
                miAmPmType = 0;
                miAmPmTypeEnd = 0;
                mAmPmSelectButton.setChecked(false);
                mAmPmEndSelectButton.setChecked(false);
                mAmPmSelectButtonEnd.setChecked(false);
            } else if (Util.getDeviceAmPm() == 1) {
                miAmPmType = 1;
                miAmPmTypeEnd = 1;
                mAmPmSelectButton.setChecked(true);
                mAmPmEndSelectButton.setChecked(true);
                mAmPmSelectButtonEnd.setChecked(true);
            }

            // The main screen's memo is carried into the popup, so a note typed there before the
            // popup opened is stored with the manual entry.
            String sleMemo = tv_sle_memo.getText().toString() != null ? tv_sle_memo.getText().toString() : "";

            mSleMemo.setText(sleMemo);
        }

        /**
         * Checks run in order: the start date, then the duration, then save. The popup is
         * dismissed only when save returns true, so a refused duplicate leaves it open with the
         * entered values. Each failed check shows its own error toast.
         */
        private void saveSleep() {

            if (validationDate()) {
                if (validationSleepTime()) {
                    if (save()) {
                        dismiss();
                    }
                } else {

                    new HAToast(context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);
                }
            } else {
                new HAToast(context).makeShow(context, R.string.eidt_popup_date_error_text, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.sleep_save_btn) {
                saveSleep();
            } else if (v.getId() == R.id.sleep_cancel_btn) {
                dismiss();
            } else if (v.getId() == R.id.sleep_edit_popup_close_btn) {
                dismiss();
            } else if (v.getId() == R.id.outside_layout) {
                dismiss();
            } else if (v.getId() == R.id.sleep_year_edit_text || v.getId() == R.id.sleep_month_edit_text
                    || v.getId() == R.id.sleep_day_edit_text || v.getId() == R.id.lvInputDate) {
                Picker.datePickerDialog(context, dateSetListener);
            }else if (v.getId() == R.id.sleep_year_edit_text_end || v.getId() == R.id.sleep_month_edit_text_end
                    || v.getId() == R.id.sleep_day_edit_text_end || v.getId() == R.id.lvInputTimeEnd) {
                long millsec = getMillSecToInputDateEnd("", "");

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(millsec);
                Picker.datePickerDialog(context, dateSetListenerEnd, cal);
            } else if (v.getId() == R.id.sleep_start_hour_edit_text_end || v.getId() == R.id.sleep_start_min_edit_text_end
                    || v.getId() == R.id.sleep_start_am_pm_toggle_btn_end || v.getId() == R.id.lvInputTime_end) {
                long millsec = getMillSecToInputDateEnd("", "");

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(millsec);
                Picker.timePickerDialog(context, onTimeSetListenerEnd, cal);
            } else if (v.getId() == R.id.sleep_start_hour_edit_text || v.getId() == R.id.sleep_start_min_edit_text
                    || v.getId() == R.id.lvInputTime || v.getId() == R.id.sleep_start_am_pm_toggle_btn) {
                long millsec = getMillSecToInputDate("", "");

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(millsec);
                Picker.timePickerDialog(context, onTimeSetListener, cal);
            } else if (v.getId() == R.id.sleep_end_hour_edit_text || v.getId() == R.id.sleep_end_min_edit_text
                    || v.getId() == R.id.lvInputTimeEnd || v.getId() == R.id.sleep_end_am_pm_toggle_btn) {
                // The second end-time views open a picker seeded with the start time, and its
                // listener writes only those views and miAmPmTypeEnd.
                long millsec = getMillSecToInputDate("", "");

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(millsec);
                Picker.timePickerDialog(context, onTimeSetListener_end, cal);
            }
        }

        /**
         * Builds and stores one sleeping row from the popup. The duration is normalized and turned
         * into a stored value with h and m and a display value with localized units. The start
         * instant is checked with Util.isSaveEnableCheck, and only then is the row written and the
         * toast shown. Parsing expects validationSleepTime to have put integers in the duration
         * fields already.
         */
        private boolean save() {

            String year = mYearEditText.getText().toString().trim();
            String month = mMonthEditText.getText().toString().trim();
            String day = mDayEditText.getText().toString().trim();
            String hour = mHourEditText.getText().toString().trim();
            String min = mMinEditText.getText().toString().trim();

            // Display date for the toast, with the half of day written as AM or PM from miAmPmType
            // and the numbers as they stand in the fields; picker-set values are unpadded, so an
            // afternoon start at 7:05 reads PM 7:5.
            String saveDate = String.format("%s.%s.%s %s %s:%s", year, month, day, miAmPmType == 0 ? "AM" : "PM", hour, min);

            String sleepHour = mSleepHourEditText.getText().toString().trim();
            String sleepMin = mSleepMinEditText.getText().toString().trim();

            int sleeping_hour = Integer.valueOf(sleepHour);
            int sleeping_min = Integer.valueOf(sleepMin);
            int hour_min = 60;
            int iMinute = 0;
            // Minutes of 60 or more carry into hours: 1 hour 75 minutes becomes 75 % 60 = 15
            // minutes and 1 + 75 / 60 = 2 hours.
            if (sleeping_min >= hour_min) {
                iMinute = sleeping_min % hour_min;
                sleeping_hour = sleeping_hour + (sleeping_min / hour_min);
                sleeping_min = iMinute;
            }

            // 스트링 초기화 (저장값은 h/m, 표시값은 언어별 단위)
            String noneText = "";
            String minute = "m";
            String minuteSleepUnit = "m";
            String hourUnit = "시간";
            String hourSleepUnit = "h";

            // The stored units stay h and m; only the display units change with the language,
            // where Korean gets the Korean hour and minute words and other languages get h and m.
            boolean changedLang = getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ko");

            if (changedLang == false) //영어
            {
                hourUnit = "h";
                minute = "m";
            } else//한국어
            {
                hourUnit = "시간";
                minute = "분";
                hourSleepUnit = "h";

            }


            // A zero part is dropped from both texts together with its unit: 2 hours 0 minutes
            // gives 2h, and 0 hours 15 minutes gives 15m. validationSleepTime refuses 0 hours with
            // 0 minutes before save runs, so at least one part remains.
            if (sleeping_hour == 0) {
                sleepHour = noneText;
                hourUnit = noneText;
                hourSleepUnit = noneText;

            } else {
                sleepHour = String.valueOf(sleeping_hour) + "";

            }

            if (sleeping_min == 0) {
                sleepMin = noneText;
                minute = noneText;
                minuteSleepUnit = noneText;

            } else {
                sleepMin = String.valueOf(sleeping_min) + "";
            }

            String sleepTime = sleepHour + hourSleepUnit + sleepMin + minuteSleepUnit;
            String sleepTimeShow = sleepHour + hourUnit + sleepMin + minute;

            // The blanked zero parts arrive here as empty strings, which getMillSecToInputDate
            // reads as 0. The returned instant comes from the start fields and miAmPmType only, so
            // the row's time is the start of the sleep.
            long sleep_start_time = getMillSecToInputDate(sleepHour, sleepMin);



            // The same refusal as in sleepingStop, but the window is derived from the start
            // instant. On refusal nothing is written, and false keeps the popup open.
            long lCheckStart = Util.getCheckStartMills(sleep_start_time);
            long lCheckEnd = Util.getCheckEndMills(sleep_start_time);

            if (Util.isSaveEnableCheck(getApplicationContext(), "sleeping", lCheckStart, lCheckEnd)) {
                new HAToast(context).makeShow(context, R.string.disable_save_msg, Toast.LENGTH_SHORT);
                return false;
            }

            ActivityLogDBHelper helper = new ActivityLogDBHelper(getApplicationContext());
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("time", sleep_start_time);
            values.put("event", "sleeping");
            values.put("value", sleepTime);
            values.put("baby_id", Common.giShowBabyID);

            String sleepMemo = mSleMemo.getText().toString();

            // 메모필드 추가
            if (sleepMemo.getBytes().length >= 1) {
                values.put("memo", sleepMemo);
            } else {
                String textMemo = "";
                values.put("memo", textMemo);
            }

            try {
                db.insertOrThrow("activitylog", null, values);
            } catch (Exception ex) {
                db.replace("activitylog", null, values);
            }

            db.close();
            helper.close();

            // The toast shows the start as typed and the localized duration text, for example
            // 2시간15분 under Korean or 2h15m otherwise.
            showAddPopupSaveMsg(saveDate, sleepTimeShow);

            new AnalyticsUtil(context).setEvent("수면", "수동입력저장");

            Log.d("TouchMeBaby", "DB SAVE => Sleep : " + sleepTime);
            return true;
        }

        /**
         * Turns the start fields and miAmPmType into epoch milliseconds in the default time zone.
         * The duration arguments are checked for empty text, parsed and normalized, but the
         * returned instant is built from the start fields alone. Callers pass two empty strings
         * when they only want the start.
         */
        private long getMillSecToInputDate(String sleepHour, String sleepMin) {
            int hour = 0;
            int minute = 0;
            int sleep_hour = 0;
            int sleep_min = 0;
            String tmpYear = "";
            String tmpMonth = "";
            String tmpDay = "";
            String tmpHour = "";
            String tmpMinute = "";
            String tmpSleepHour = "";
            String tmpSleepMin = "";

            tmpYear = mYearEditText.getText().toString().trim();
            tmpMonth = mMonthEditText.getText().toString().trim();
            tmpDay = mDayEditText.getText().toString().trim();
            tmpHour = mHourEditText.getText().toString().trim();
            tmpMinute = mMinEditText.getText().toString().trim();

            tmpSleepHour = sleepHour;
            tmpSleepMin = sleepMin;

            // Empty text stands for 0, so Integer.valueOf does not throw on the blanked parts that
            // save passes in.
            if (sleepHour.equals("")) {
                tmpSleepHour = "0";
            }

            if (sleepMin.equals("")) {
                tmpSleepMin = "0";
            }

            int year = Integer.valueOf(tmpYear);
            int month = Integer.valueOf(tmpMonth);
            int day = Integer.valueOf(tmpDay);
            hour = Integer.valueOf(tmpHour);
            minute = Integer.valueOf(tmpMinute);

            sleep_hour = Integer.valueOf(tmpSleepHour).intValue();
            sleep_min = Integer.valueOf(tmpSleepMin);

            int hour_min = 60;
            int iMinute = 0;

            if (sleep_min >= hour_min) {
                iMinute = sleep_min % hour_min;
                sleep_hour = sleep_hour + (sleep_min / hour_min);
                sleep_min = iMinute;
            }


            // 12-hour to 24-hour conversion. An hour below 12 gets 12 added when the flag is PM,
            // 12 with AM becomes 0, and 12 with PM stays 12. So 10 AM is 10, 1 PM is 13, 10 PM is
            // 22 and 12 AM is 0.
            if (hour < 12) {
                if (miAmPmType == 1) {
                    hour += 12;
                }
            } else if (hour == 12 && miAmPmType == 0) {
                hour = 0;
            }

            // Calendar months count from 0, hence month - 1. Only year, month, day, hour and
            // minute are set, so seconds and milliseconds keep their values from the moment the
            // Calendar was created, and two calls with equal fields can differ by less than a
            // minute.
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month - 1);
            cal.set(Calendar.DATE, day);
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);

            return cal.getTimeInMillis();
        }

        /**
         * The same conversion for the end fields, using miAmPmTypeEnd. The duration arguments are
         * only checked for empty text and do not affect the result. onClick uses this method to
         * seed the end date and end time pickers.
         */
        private long getMillSecToInputDateEnd(String sleepHour, String sleepMin) {
            int hour = 0;
            int minute = 0;
            String tmpYear = "";
            String tmpMonth = "";
            String tmpDay = "";
            String tmpHour = "";
            String tmpMinute = "";
            String tmpSleepHour = "";
            String tmpSleepMin = "";

            tmpYear = mYearEditTextEnd.getText().toString().trim();
            tmpMonth = mMonthEditTextEnd.getText().toString().trim();
            tmpDay = mDayEditTextEnd.getText().toString().trim();
            tmpHour = mHourEditTextEnd.getText().toString().trim();
            tmpMinute = mMinEditTextEnd.getText().toString().trim();

            tmpSleepHour = sleepHour;
            tmpSleepMin = sleepMin;

            if (sleepHour.equals("")) {
                tmpSleepHour = "0";
            }

            if (sleepMin.equals("")) {
                tmpSleepMin = "0";
            }

            int year = Integer.valueOf(tmpYear);
            int month = Integer.valueOf(tmpMonth);
            int day = Integer.valueOf(tmpDay);
            hour = Integer.valueOf(tmpHour);
            minute = Integer.valueOf(tmpMinute);

            if (hour < 12) {
                if (miAmPmTypeEnd == 1) {
                    hour += 12;
                }
            } else if (hour == 12 && miAmPmTypeEnd == 0) {
                hour = 0;
            }

            Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month - 1);
            cal.set(Calendar.DATE, day);
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);

            return cal.getTimeInMillis();
        }

        /**
         * Formats the start fields as year.month.day hour:minute and lets Util.checkDate test them
         * against the pattern yyyy.MM.dd h:m. AM/PM is not part of the check, and the end fields
         * are not checked.
         */
        private boolean validationDate() {
            String dateStr = String.format("%s.%s.%s %s:%s", mYearEditText.getText().toString().trim(), mMonthEditText.getText().toString().trim(), mDayEditText.getText().toString().trim(), mHourEditText.getText().toString().trim(), mMinEditText.getText().toString().trim());
            return Util.checkDate(dateStr, "yyyy.MM.dd h:m");
        }

        /**
         * Accepts a duration only when both parts are integers and the minutes are below 60. With
         * hours above 0 the minutes may be 0, with 0 hours they must be at least 1, and negative
         * hours fail. Empty fields are first written back as 0, which fires the duration watchers.
         * So 0 and 0 fail, 3 and empty pass as 3 hours, and 0 and 60 fail; no upper hour bound is
         * applied here.
         */
        private boolean validationSleepTime() {
            String sleepHourText = mSleepHourEditText.getText().toString().trim();
            String sleepMinText = mSleepMinEditText.getText().toString().trim();

            if (sleepHourText == null || sleepMinText == null) {
                return false;
            }

            if (sleepHourText.equals("")) {
                mSleepHourEditText.setText("0");
                sleepHourText = "0";
            }

            if (sleepMinText.equals("")) {
                mSleepMinEditText.setText("0");
                sleepMinText = "0";
            }

            try {
                int sleepHour = Integer.valueOf(sleepHourText);
                int sleepMin = Integer.valueOf(sleepMinText);

                if (sleepHour > 0) {
                    return sleepMin >= 0 && sleepMin < 60;
                } else if (sleepHour == 0) {
                    return sleepMin > 0 && sleepMin < 60;
                }
            } catch (NumberFormatException e) {
            }


            return false;
        }

        /**
         * DatePicker months count from 0, hence month + 1 in the field. After the start date
         * changes, PopupTimeSetting recomputes the duration from the new start and the current
         * end.
         */
        private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                L.d("DATE", year + "-" + month + "-" + day);
                mYearEditText.setText(Integer.toString(year));
                mMonthEditText.setText(Integer.toString(month + 1));
                mDayEditText.setText(Integer.toString(day));
                PopupTimeSetting("end");
            }
        };
        /**
         * The same for the end date; PopupTimeSetting then recomputes the duration from the start
         * and the new end.
         */
        private DatePickerDialog.OnDateSetListener dateSetListenerEnd = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                L.d("DATE", year + "-" + month + "-" + day);
                mYearEditTextEnd.setText(Integer.toString(year));
                mMonthEditTextEnd.setText(Integer.toString(month + 1));
                mDayEditTextEnd.setText(Integer.toString(day));
                PopupTimeSetting("end");
            }
        };

        /**
         * Splits the picker's 24-hour value into a 12-hour field and the start toggle: 0 becomes
         * 12 AM, 9 stays 9 AM, 12 stays 12 PM, and 13 becomes 1 PM. PopupTimeSetting runs last, so
         * it sees the new hour and half of day.
         */
        private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                mMinEditText.setText(Integer.toString(minute));
                Boolean isAM = (hour < 12);
                hour = hour == 0 ? 12 : hour;
                if (isAM) {
                    miAmPmType = 0;
                    mAmPmSelectButton.setChecked(false);
                    mHourEditText.setText(Integer.toString(hour));
                } else {
                    miAmPmType = 1;
                    mAmPmSelectButton.setChecked(true);
                    if (hour == 12)
                        mHourEditText.setText(Integer.toString(hour));
                    else
                        mHourEditText.setText(Integer.toString(hour - 12));
                }
                PopupTimeSetting("end");
            }
        };

        /**
         * The same split for the second end-time views and mAmPmEndSelectButton. Unlike the other
         * two time listeners it does not call PopupTimeSetting, so the duration and the primary
         * end fields stay as they were.
         */
        private TimePickerDialog.OnTimeSetListener onTimeSetListener_end = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                mEndMinEditText.setText(Integer.toString(minute));
                Boolean isAM = (hour < 12);
                hour = hour == 0 ? 12 : hour;
                if (isAM) {
                    miAmPmTypeEnd = 0;
                    mAmPmEndSelectButton.setChecked(false);
                    mEndHourEditText.setText(Integer.toString(hour));
                } else {
                    miAmPmTypeEnd = 1;
                    mAmPmEndSelectButton.setChecked(true);
                    if (hour == 12)
                        mEndHourEditText.setText(Integer.toString(hour));
                    else
                        mEndHourEditText.setText(Integer.toString(hour - 12));
                }
            }
        };

        /**
         * The same split for the primary end fields and their toggle, followed by PopupTimeSetting
         * so the duration follows the new end time.
         */
        private TimePickerDialog.OnTimeSetListener onTimeSetListenerEnd = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                mMinEditTextEnd.setText(Integer.toString(minute));
                Boolean isAM = (hour < 12);
                hour = hour == 0 ? 12 : hour;
                if (isAM) {
                    miAmPmTypeEnd = 0;
                    // setChecked also runs onCheckedChanged, which sets miAmPmTypeEnd to the same
                    // value.
                    mAmPmSelectButtonEnd.setChecked(false);
                    mHourEditTextEnd.setText(Integer.toString(hour));
                } else {
                    miAmPmTypeEnd = 1;
                    mAmPmSelectButtonEnd.setChecked(true);
                    if (hour == 12)
                        mHourEditTextEnd.setText(Integer.toString(hour));
                    else
                        mHourEditTextEnd.setText(Integer.toString(hour - 12));
                }

                PopupTimeSetting("end");


            }
        };

        /**
         * Writes the picked hour count into the duration hour field; like any text change there,
         * this fires the hour watcher, which recomputes the end fields.
         */
        private NumberPicker.OnValueChangeListener onSleep_HourListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                mSleepHourEditText.setText(Integer.toString(newVal));
            }
        };

        /**
         * Writes the picked minute count into the duration minute field, which fires the minute
         * watcher and recomputes the end fields.
         */
        private NumberPicker.OnValueChangeListener onSleep_MinListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                mSleepMinEditText.setText(Integer.toString(newVal));
            }
        };

        // am,pm
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The start toggle writes miAmPmType and the end toggles write miAmPmTypeEnd. It does
            // not recompute the end fields or the duration.
            if (buttonView == mAmPmSelectButton) {
                miAmPmType = isChecked ? 1 : 0;
            } else {
                miAmPmTypeEnd = isChecked ? 1 : 0;
            }



        }

        /**
         * Derives the duration from the start and end fields and writes it into the two duration
         * fields. The gap is taken as an absolute count of whole minutes, so an end earlier than
         * the start gives the same duration as the reverse order. A gap over 1440 minutes is
         * capped at 24 hours. Each duration setText fires its watcher, which rewrites the end
         * fields from the start plus the new duration.
         */
        private void PopupTimeSetting(String timeCheck){

            String sshour = mSleepHourEditText.getText().toString().trim();
            String ssmin = mSleepMinEditText.getText().toString().trim();
            String sleepText = "";
            if (sshour != null && TextUtils.equals(sshour, "") == false) {
                sleepText += sshour + "시간";
            }



            // 기존 텍스트
            int iyear = Integer.parseInt(mYearEditText.getText().toString().trim());
            int imonth = Integer.parseInt(mMonthEditText.getText().toString().trim());
            int iday = Integer.parseInt(mDayEditText.getText().toString().trim());
            int ihour = Integer.parseInt(mHourEditText.getText().toString().trim());
            int imin = Integer.parseInt(mMinEditText.getText().toString().trim());
            int amPmType = miAmPmType;

            if (ihour < 12) {
                if (amPmType == 1) {
                    ihour += 12;
                }
            } else if (ihour == 12 && amPmType == 0) {
                ihour = 0;
            }

            // 12시 → 0시, 10시 →10시
            // 1시→ 13시 10시 → 22시, 12시 → 12시

            Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.set(Calendar.YEAR, iyear);
            cal.set(Calendar.MONTH, imonth - 1);
            cal.set(Calendar.DATE, iday);
            cal.set(Calendar.HOUR_OF_DAY, ihour);
            cal.set(Calendar.MINUTE, imin);
            long millsec = cal.getTimeInMillis();



            // 종료시간


            int iyear_end = Integer.parseInt(mYearEditTextEnd.getText().toString().trim());
            int imonth_end = Integer.parseInt(mMonthEditTextEnd.getText().toString().trim());
            int iday_end = Integer.parseInt(mDayEditTextEnd.getText().toString().trim());
            int ihour_end = Integer.parseInt(mHourEditTextEnd.getText().toString().trim());
            int imin_end = Integer.parseInt(mMinEditTextEnd.getText().toString().trim());
            // The end half of day comes from miAmPmTypeEnd, not from the start's miAmPmType.
            int amPmType_end = miAmPmTypeEnd;

            if (ihour_end < 12) {
                if (amPmType_end == 1) {
                    ihour_end += 12;
                }
            } else if (ihour_end == 12 && amPmType_end == 0) {
                ihour_end = 0;
            }



            Calendar cal_end = Calendar.getInstance(Locale.getDefault());
            cal_end.set(Calendar.YEAR, iyear_end);
            cal_end.set(Calendar.MONTH, imonth_end - 1);
            cal_end.set(Calendar.DATE, iday_end);
            cal_end.set(Calendar.HOUR_OF_DAY, ihour_end);
            cal_end.set(Calendar.MINUTE, imin_end);
            long millsecend = cal_end.getTimeInMillis();

            long diffMinutes = 0;


            // Example: a start at 10 PM and an end at 6:30 AM the next day differ by 510 minutes,
            // which gives 510 / 60 = 8 hours and 510 % 60 = 30 minutes.
            diffMinutes = Math.abs(((millsec - millsecend) / 1000) / 60);

            int hour = (int) (diffMinutes / 60);
            int minute = (int) (diffMinutes % 60);

             // Writing the hour first fires the hour watcher with the new hours and the old
             // minutes. Writing the minutes then fires the minute watcher with both new values, so
             // the end fields are left at the start plus the full new duration.
             mSleepHourEditText.setText(hour + "");
             mSleepMinEditText.setText(minute+"");

            // 24시간(1440분) 넘었을 때 --> 24시간으로 교체
            if (diffMinutes > 1440) {
                        // Over the cap, the end is first computed from the start plus a fixed
                        // 24-hour text and then overwritten with the start values. The duration is
                        // set to 24 and 0, and its watchers compute the final end fields.
                        cal.setTimeInMillis(millsec);

                        String _24hour = "24시간";

                        String endDateTime = Util.getSleepEndDate(context, cal, _24hour);
                        String date = endDateTime.split(",")[0];
                        String time = endDateTime.split(",")[1].trim();

                        mYearEditTextEnd.setText(Integer.parseInt(date.substring(0, 4)) + "");
                        mMonthEditTextEnd.setText(Integer.parseInt(date.substring(5, 7)) + "");
                        mDayEditTextEnd.setText(Integer.parseInt(date.substring(8, 10)) + "");

                        // 다른 필드초기화
                        if (Integer.parseInt(time.substring(0, 2).toString()) >= 12) {
                            mAmPmSelectButtonEnd.setChecked(true);
                            int hour12 = (Integer.parseInt(time.substring(0, 2).toString()) + 11) % 12 + 1;
                            mHourEditTextEnd.setText(hour12 + "");
                        } else {
                            mAmPmSelectButtonEnd.setChecked(false);
                            if (TextUtils.equals(time.substring(0, 2).toString(), "00") == true) {
                                mHourEditTextEnd.setText(12 + "");
                            } else {
                                int hour12 = Integer.parseInt(time.substring(0, 2).toString());
                                mHourEditTextEnd.setText(hour12 + "");
                            }
                        }
                        int minute1 = Integer.parseInt(time.substring(3, 5));
                        mMinEditTextEnd.setText(minute1 + "");

                        mYearEditTextEnd.setText(iyear + "");
                        mMonthEditTextEnd.setText(imonth + "");
                        mDayEditTextEnd.setText(iday + "");
                        mHourEditTextEnd.setText(ihour + "");
                        mMinEditTextEnd.setText(imin + "");
                        mSleepHourEditText.setText("24");
                        mSleepMinEditText.setText("0");

            }else{
                mSleepHourEditText.setText(hour + "");
                mSleepMinEditText.setText(minute+"");
            }


        }
    }

    /**
     * Long toast for a manual entry. It shows the sleeping title, the baby name after its label,
     * the start date text, and the sleep-time label followed by the duration text, each on its own
     * line after a dash.
     */
    private void showAddPopupSaveMsg(String dateText, String timeText) {
        String babyNameText = Util.getBabyname(context);
        String msg = String.format("%s\n- %s : %s\n- %s\n- %s %s", getResources().getString(R.string.add_popup_title_sleeping),
                getResources().getString(R.string.add_popup_baby_name_title), babyNameText, dateText, getResources().getString(R.string.add_popup_title_sleeping_time_title), timeText);
        new HAToast(context).makeShow(context, msg, Toast.LENGTH_LONG);
    }


    /**
     * Long toast after a timed sleep is stored. It shows the title, the baby name, the stop time,
     * the wake-up message, and last the memo after a fixed prefix; that line appears even when the
     * memo is empty.
     */
    private void showAddSaveMsg(String mSimpleDate, String normalsleepText, String sleepMemo) {
        String babyNameText = Util.getBabyname(context);
        String msg = String.format("%s\n- %s : %s\n- %s\n- %s\n %s", getResources().getString(R.string.add_popup_title_sleeping),
                getResources().getString(R.string.add_popup_baby_name_title), babyNameText, mSimpleDate, getResources().getString(R.string.add_popup_title_wakeup_message),
                "메모 : " + sleepMemo);
        new HAToast(context).makeShow(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * Long toast when a timed sleep starts, showing the title, the baby name, the formatted start
     * time and the sleeping message.
     */
    private void showSleepStartMsg(String dateText) {
        String babyNameText = Util.getBabyname(context);
        String msg = String.format("%s\n- %s : %s\n- %s\n- %s", getResources().getString(R.string.add_popup_title_sleeping),
                getResources().getString(R.string.add_popup_baby_name_title), babyNameText, dateText, getResources().getString(R.string.add_popup_title_sleeping_message));
        new HAToast(context).makeShow(context, msg, Toast.LENGTH_LONG);
    }

}
