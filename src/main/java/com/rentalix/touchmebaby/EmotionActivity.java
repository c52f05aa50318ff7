/*
 * Records a baby's mood as one of nine numeric codes (1 to 9, with 0 meaning none) and an optional
 * memo, either at the current moment or at a date and time typed into a popup. Taps on the grid
 * buttons toggle the shared field emotion and swap button backgrounds, using Korean or other
 * drawables depending on the device language read once in onCreate. Both save paths first ask Util
 * whether a time window around the save time is blocked. They then insert a row into the
 * activitylog table, store the choice with Util.setEmotion so a later onCreate can restore it, and
 * show a summary toast. The popup dims the screen while open, and the activity, as its dismiss
 * listener, hides the dim layer again.
 */
package com.rentalix.touchmebaby;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.NumberPicker;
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
import com.rentalix.touchmebaby.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as the dismiss listener of its own edit popup, so the dim layer is hidden however the popup
 * closes.
 */
public class EmotionActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {

    Context context = this;
    /**
     * Selected mood code: 0 means nothing chosen, and 1 to 9 match buttons emo_btn_1 to emo_btn_9.
     * The direct save refuses to write while it is 0.
     */
    int emotion = 0;
    /**
     * Memo of the last saved mood. It is seeded from Util in onCreate, replaced after a direct
     * save, and copied into the edit popup when that popup is built.
     */
    String emotionMemo = "";
    /**
     * Language code of the device configuration. Only a case-insensitive "ko" selects the Korean
     * drawables; every other value selects the _en set.
     */
    String locale;
    Animation mGrowthAni;
    Animation mFadeInAni;
    /**
     * Overlay made visible with the fade-in while the edit popup is open, and set to GONE in
     * onDismiss.
     */
    FrameLayout mPopupDimLayout;
    /**
     * Memo field on the main screen. drawPressedIcon fills it from emotionMemo, and the direct
     * save reads it.
     */
    private EditText tv_emo_memo;

    /**
     * Order matters: locale must be read before resetBtns and drawPressedIcon, which both branch
     * on it, and setContentView must run before any findViewById. The stored mood and memo are
     * loaded before drawPressedIcon, so the last saved choice appears highlighted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locale = this.getResources().getConfiguration().locale.getLanguage();

        setContentView(R.layout.emotion);

        resetBtns();

        ActionBar actionBar = getSupportActionBar();
        // With only DISPLAY_SHOW_CUSTOM set, the bar shows just the custom toolbar view set next,
        // whose title and baby-name text views are then filled.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.toolbar);
        ((TextView) actionBar.getCustomView().findViewById(R.id.tbTitle)).setText(this.getResources().getString(R.string.scr_title_emotion));
        ((TextView) actionBar.getCustomView().findViewById(R.id.tbBabyName)).setText(Util.getBabyname(this) + getResources().getString(R.string.scr_title_name_addstr));
        new AnalyticsUtil(this).setScreen();

        //마지막 선택한 감정값 가져옴
        emotion = Util.getEmotion(context);
        emotionMemo = Util.getEmotionMemo(context);
        mPopupDimLayout = (FrameLayout) findViewById(R.id.popup_dim_layout);

        mFadeInAni = AnimationUtils.loadAnimation(context, R.anim.fadein);
        // Fill-after keeps the overlay at the fade's final state once the animation ends instead
        // of snapping back; onDismiss clears it.
        mFadeInAni.setFillAfter(true);

        mGrowthAni = AnimationUtils.loadAnimation(context, R.anim.grow);

        ((TextView) findViewById(R.id.baby_name_text_view)).setText(Util.getBabyname(context));
        tv_emo_memo = (EditText) findViewById(R.id.tv_emo_memo);

        drawPressedIcon();
    }

    /**
     * Restores the pressed look for the stored mood by building resource names from the code. For
     * example, emotion 3 resolves view id emo_btn_3 and drawable emotion_btn_3_p, or
     * emotion_btn_3_p_en outside Korean. With code 0 it only empties the memo field. Any other
     * stored code must be 1 to 9 so the id lookup finds a button.
     */
    private void drawPressedIcon() {
        if (emotion == 0) {
            tv_emo_memo.setText("");
            return;
        }

        tv_emo_memo.setText(emotionMemo);
        int id = getResources().getIdentifier("emo_btn_" + emotion, "id", getPackageName());
        int resId = 0;
        if (locale.equalsIgnoreCase("ko")) {
            resId = getResources().getIdentifier("emotion_btn_" + emotion + "_p", "drawable", getPackageName());
        } else {
            resId = getResources().getIdentifier("emotion_btn_" + emotion + "_p_en", "drawable", getPackageName());
        }

        findViewById(id).setBackgroundResource(resId);
    }

    /**
     * Handles taps on the nine grid buttons. resetBtns runs first, returning every button to its
     * selector so at most one stays pressed. Tapping the selected button again clears the choice
     * to 0 and leaves all buttons unpressed; tapping another button sets its code and pressed
     * drawable. Example: with emotion 4, tapping emo_btn_4 gives 0, while tapping emo_btn_2 gives
     * 2 and highlights button 2. A view with any other id only triggers the reset.
     */
    public void btnClickHandler(View v) {
        resetBtns();

        if (v.getId() == R.id.emo_btn_1) {
            if (emotion == 1) emotion = 0;
            else {
                emotion = 1;
                if (locale.equalsIgnoreCase("ko"))
                    findViewById(R.id.emo_btn_1).setBackgroundResource(R.drawable.emotion_btn_1_p);
                else
                    findViewById(R.id.emo_btn_1).setBackgroundResource(R.drawable.emotion_btn_1_p_en);
            }
        } else if (v.getId() == R.id.emo_btn_2) {
            if (emotion == 2) emotion = 0;
            else {
                emotion = 2;
                if (locale.equalsIgnoreCase("ko"))
                    findViewById(R.id.emo_btn_2).setBackgroundResource(R.drawable.emotion_btn_2_p);
                else
                    findViewById(R.id.emo_btn_2).setBackgroundResource(R.drawable.emotion_btn_2_p_en);
            }
        } else if (v.getId() == R.id.emo_btn_3) {
            if (emotion == 3) emotion = 0;
            else {
                emotion = 3;
                if (locale.equalsIgnoreCase("ko"))
                    findViewById(R.id.emo_btn_3).setBackgroundResource(R.drawable.emotion_btn_3_p);
                else
                    findViewById(R.id.emo_btn_3).setBackgroundResource(R.drawable.emotion_btn_3_p_en);
            }
        } else if (v.getId() == R.id.emo_btn_4) {
            if (emotion == 4) emotion = 0;
            else {
                emotion = 4;
                if (locale.equalsIgnoreCase("ko"))
                    findViewById(R.id.emo_btn_4).setBackgroundResource(R.drawable.emotion_btn_4_p);
                else
                    findViewById(R.id.emo_btn_4).setBackgroundResource(R.drawable.emotion_btn_4_p_en);
            }
        } else if (v.getId() == R.id.emo_btn_5) {
            if (emotion == 5) emotion = 0;
            else {
                emotion = 5;
                if (locale.equalsIgnoreCase("ko"))
                    findViewById(R.id.emo_btn_5).setBackgroundResource(R.drawable.emotion_btn_5_p);
                else
                    findViewById(R.id.emo_btn_5).setBackgroundResource(R.drawable.emotion_btn_5_p_en);
            }
        } else if (v.getId() == R.id.emo_btn_6) {
            if (emotion == 6) emotion = 0;
            else {
                emotion = 6;
                if (locale.equalsIgnoreCase("ko"))
                    findViewById(R.id.emo_btn_6).setBackgroundResource(R.drawable.emotion_btn_6_p);
                else
                    findViewById(R.id.emo_btn_6).setBackgroundResource(R.drawable.emotion_btn_6_p_en);
            }
        } else if (v.getId() == R.id.emo_btn_7) {
            if (emotion == 7) emotion = 0;
            else {
                emotion = 7;
                if (locale.equalsIgnoreCase("ko"))
                    findViewById(R.id.emo_btn_7).setBackgroundResource(R.drawable.emotion_btn_7_p);
                else
                    findViewById(R.id.emo_btn_7).setBackgroundResource(R.drawable.emotion_btn_7_p_en);
            }
        } else if (v.getId() == R.id.emo_btn_8) {
            if (emotion == 8) emotion = 0;
            else {
                emotion = 8;
                if (locale.equalsIgnoreCase("ko"))
                    findViewById(R.id.emo_btn_8).setBackgroundResource(R.drawable.emotion_btn_8_p);
                else
                    findViewById(R.id.emo_btn_8).setBackgroundResource(R.drawable.emotion_btn_8_p_en);
            }
        } else if (v.getId() == R.id.emo_btn_9) {
            if (emotion == 9) emotion = 0;
            else {
                emotion = 9;
                if (locale.equalsIgnoreCase("ko"))
                    findViewById(R.id.emo_btn_9).setBackgroundResource(R.drawable.emotion_btn_9_p);
                else
                    findViewById(R.id.emo_btn_9).setBackgroundResource(R.drawable.emotion_btn_9_p_en);
            }
        }

    }

    /**
     * Gives all nine buttons their selector backgrounds from the language-specific set, undoing
     * any pressed drawable set earlier. It does not change emotion.
     */
    private void resetBtns() {
        if (locale.equalsIgnoreCase("ko")) {
            findViewById(R.id.emo_btn_1).setBackgroundResource(R.drawable.emotion_btn_1_selector);
            findViewById(R.id.emo_btn_2).setBackgroundResource(R.drawable.emotion_btn_2_selector);
            findViewById(R.id.emo_btn_3).setBackgroundResource(R.drawable.emotion_btn_3_selector);
            findViewById(R.id.emo_btn_4).setBackgroundResource(R.drawable.emotion_btn_4_selector);
            findViewById(R.id.emo_btn_5).setBackgroundResource(R.drawable.emotion_btn_5_selector);
            findViewById(R.id.emo_btn_6).setBackgroundResource(R.drawable.emotion_btn_6_selector);
            findViewById(R.id.emo_btn_7).setBackgroundResource(R.drawable.emotion_btn_7_selector);
            findViewById(R.id.emo_btn_8).setBackgroundResource(R.drawable.emotion_btn_8_selector);
            findViewById(R.id.emo_btn_9).setBackgroundResource(R.drawable.emotion_btn_9_selector);
        } else {
            findViewById(R.id.emo_btn_1).setBackgroundResource(R.drawable.emotion_btn_1_selector_en);
            findViewById(R.id.emo_btn_2).setBackgroundResource(R.drawable.emotion_btn_2_selector_en);
            findViewById(R.id.emo_btn_3).setBackgroundResource(R.drawable.emotion_btn_3_selector_en);
            findViewById(R.id.emo_btn_4).setBackgroundResource(R.drawable.emotion_btn_4_selector_en);
            findViewById(R.id.emo_btn_5).setBackgroundResource(R.drawable.emotion_btn_5_selector_en);
            findViewById(R.id.emo_btn_6).setBackgroundResource(R.drawable.emotion_btn_6_selector_en);
            findViewById(R.id.emo_btn_7).setBackgroundResource(R.drawable.emotion_btn_7_selector_en);
            findViewById(R.id.emo_btn_8).setBackgroundResource(R.drawable.emotion_btn_8_selector_en);
            findViewById(R.id.emo_btn_9).setBackgroundResource(R.drawable.emotion_btn_9_selector_en);
        }
    }

    /**
     * Saves the grid choice stamped with the current time. It stops with a toast when no mood is
     * chosen. Afterwards the choice and memo are stored through Util and emotionMemo is updated,
     * so an edit popup opened later starts from them.
     */
    private void save() {
        if (emotion == 0) {
            HAToast sToast = new HAToast(context);
            sToast.makeShow(context, R.string.please_emotion_select_text, Toast.LENGTH_SHORT);
            return;
        }

        long saveTime = System.currentTimeMillis();
        long checkTime = saveTime;
        long start = Util.getCheckStartMills(checkTime);
        long end = Util.getCheckEndMills(checkTime);

        // Util computes the window bounds from the save time. A true result from
        // Util.isSaveEnableCheck for the "emotion" event means saving is refused with a toast.
        boolean isDupicationSave = Util.isSaveEnableCheck(
                getApplicationContext(), "emotion",
                start, end);
        if (isDupicationSave) {
            HAToast sToast = new HAToast(context);
            sToast.makeShow(context, R.string.disable_save_msg,
                    Toast.LENGTH_SHORT);
            return;
        }

        // The memo is read at save time, so text typed since the last save is included.
        String memo = tv_emo_memo.getText().toString();

        Log.d("TouchMeBaby", "Emo value : " + emotion);
        //데이터 베이스 접근
        ActivityLogDBHelper helper = new ActivityLogDBHelper(getApplicationContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("time", saveTime);
        values.put("event", "emotion");
        values.put("value", "" + emotion);
        values.put("baby_id", Common.giShowBabyID);
        values.put("baby_id", Common.giShowBabyID);
        // A memo with no bytes is stored as an empty string rather than left out of the row.
        if (memo.getBytes().length >= 1)
            values.put("memo", memo);
        else
            values.put("memo", "");

        // insertOrThrow raises on failure, such as a constraint conflict. The catch retries with
        // replace, which removes a conflicting row and inserts this one.
        try {
            db.insertOrThrow("activitylog", null, values);
        } catch (Exception e) {
            db.replace("activitylog", null, values);
        }
        db.close();

        //저장날짜 팝업 출력..
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(saveTime);
        // Gives a 12-hour clock with the locale's AM/PM marker before the time, e.g. "PM 07:05"
        // for five past seven in the evening in an English locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd, aa hh:mm");
        String strSaveDate = sdf.format(c.getTime());

        //팝업 출력
        showAddSaveMsg(strSaveDate, emotion, memo);
        // Persisting here is what onCreate reads back through Util.getEmotion and
        // Util.getEmotionMemo.
        Util.setEmotion(context, emotion, memo);
        emotionMemo = memo;

        // Analytics failures are swallowed, so they cannot interrupt a save whose row is already
        // written.
        try {
            AnalyticsUtil analyticsUtil = new AnalyticsUtil(context);
            analyticsUtil.setEvent("감정", "일반저장");
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches the bottom navigation buttons by view id; an unmatched id does nothing.
     */
    public void mmClickHandler(View v) {
        if (v.getId() == R.id.down_navi_home_btn) {
            Intent i = new Intent(this, MainActivity2.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity2 in the task to the front
            // and removes activities above it, instead of stacking a new instance.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        } else if (v.getId() == R.id.down_navi_add_btn) {
            // Registering the activity as dismiss listener lets onDismiss hide the overlay whether
            // the popup closes through save, cancel, close or an outside tap.
            EmotionEditPopupWindow popup = new EmotionEditPopupWindow(this);
            popup.setOnDismissListener(this);
            popup.show(0, 0, 0, 0);

            mPopupDimLayout.setAnimation(mFadeInAni);
            mPopupDimLayout.setVisibility(View.VISIBLE);
            // The overlay is shown together with the popup, so the screen behind it fades as the
            // popup appears.
            mFadeInAni.start();
        } else if (v.getId() == R.id.down_navi_today_btn) {
            Intent i = new Intent(context, HistoryActivity.class);
            startActivity(i);
            // finish removes this screen, so pressing back from the history screen does not return
            // here.
            finish();
        } else if (v.getId() == R.id.down_navi_save_btn) {
            save();
        }
    }


    /**
     * Anchored popup offering the nine moods as image buttons. A tap hands a code to the owning
     * edit popup through setEmotion, from 1 for the happy button up to 9 for the smile button,
     * then closes this popup.
     */
    private class EmotionSelectPopupMenu extends HAPopupWindow implements View.OnClickListener {
        EmotionEditPopupWindow parent;

        public EmotionSelectPopupMenu(View anchor, EmotionEditPopupWindow parent) {
            super(anchor);
            this.parent = parent;
        }

        @Override
        protected void onCreate() {
            LayoutInflater inflater = (LayoutInflater)
                    anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.emotion_select_popup, null);
            setContentView(root);

            ImageButton popup_emeotion_happy_btn = (ImageButton) root.findViewById(R.id.popup_emotion_happy);
            ImageButton popup_emotion_calm_btn = (ImageButton) root.findViewById(R.id.popup_emotion_calm);
            ImageButton popup_emotion_sad_btn = (ImageButton) root.findViewById(R.id.popup_emotion_sad);
            ImageButton popup_emotion_sleep_btn = (ImageButton) root.findViewById(R.id.popup_emotion_sleep);
            ImageButton popup_emotion_angry_btn = (ImageButton) root.findViewById(R.id.popup_emotion_angry);
            ImageButton popup_emotion_cry_btn = (ImageButton) root.findViewById(R.id.popup_emotion_cry);
            ImageButton popup_emotion_sick_btn = (ImageButton) root.findViewById(R.id.popup_emotion_sick);
            ImageButton popup_emotion_hungry_btn = (ImageButton) root.findViewById(R.id.popup_emotion_hungry);
            ImageButton popup_emotion_smile_btn = (ImageButton) root.findViewById(R.id.popup_emotion_smile);

            popup_emeotion_happy_btn.setOnClickListener(this);
            popup_emotion_calm_btn.setOnClickListener(this);
            popup_emotion_sad_btn.setOnClickListener(this);
            popup_emotion_sleep_btn.setOnClickListener(this);
            popup_emotion_angry_btn.setOnClickListener(this);
            popup_emotion_cry_btn.setOnClickListener(this);
            popup_emotion_sick_btn.setOnClickListener(this);
            popup_emotion_hungry_btn.setOnClickListener(this);
            popup_emotion_smile_btn.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A view with any other id falls through without closing the popup.
            if (view.getId() == R.id.popup_emotion_happy) {
                parent.setEmotion(1);
                dismiss();
            } else if (view.getId() == R.id.popup_emotion_calm) {
                parent.setEmotion(2);
                dismiss();
            } else if (view.getId() == R.id.popup_emotion_sad) {
                parent.setEmotion(3);
                dismiss();
            } else if (view.getId() == R.id.popup_emotion_sleep) {
                parent.setEmotion(4);
                dismiss();
            } else if (view.getId() == R.id.popup_emotion_angry) {
                parent.setEmotion(5);
                dismiss();
            } else if (view.getId() == R.id.popup_emotion_cry) {
                parent.setEmotion(6);
                dismiss();
            } else if (view.getId() == R.id.popup_emotion_sick) {
                parent.setEmotion(7);
                dismiss();
            } else if (view.getId() == R.id.popup_emotion_hungry) {
                parent.setEmotion(8);
                dismiss();
            } else if (view.getId() == R.id.popup_emotion_smile) {
                parent.setEmotion(9);
                dismiss();
            }
        }
    }

    /**
     * Builds a five-line summary (title, baby name, time text, mood name, memo) and shows it as a
     * short toast. The time text arrives already formatted, so each caller decides its layout.
     * Util.convertEmotion turns the code into its label.
     */
    private void showAddSaveMsg(String strSaveDate, int iEmotionType, String Memo) {
        String babyName = Util.getBabyname(context);
        // Each %s takes the next argument in order. The memo line carries a fixed Korean label and
        // shows an empty value when the memo is empty.
        String resultMsg = String.format("%s\n- %s : %s\n- %s\n- %s\n- %s"
                , getResources().getString(R.string.add_popup_title_emotion)
                , getResources().getString(R.string.add_popup_baby_name_title)
                , babyName
                , strSaveDate
                , Util.convertEmotion(context, iEmotionType)
                , "메모 : " + Memo
        );

        HAToast popup = new HAToast(context);
        popup.makeShow(context, resultMsg,
                Toast.LENGTH_SHORT);
    }

    /**
     * Dialog for saving a mood at a typed date and time. It keeps its own code, memo and AM/PM
     * flag, so choices made in it do not change the grid selection or the field emotion. Values
     * reach the fields by typing or through pickers. validationDate checks them,
     * getMillSecToInputDate turns them into milliseconds, and save writes the row.
     */
    private class EmotionEditPopupWindow extends HAPopupDialog
            implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        EditText mYearEditText;
        EditText mMonthEditText;
        EditText mDayEditText;
        EditText mHourEditText;
        EditText mMinEditText;

        ToggleButton mAmPmSelectButton;
        TextView mEmotionTextView;
        EditText mEmoMemo;

        /**
         * 0 means AM and 1 means PM. It is kept in step with the toggle, where checked means PM.
         */
        int miAmPmType = 0;
        /**
         * Mood code for this dialog, using the same 0-to-9 meaning as emotion.
         */
        int miSelectEmotionType = 0;
        String miSelectEmotionMemo = "";

        /**
         * Copies the activity's current code and memo; initData repeats this when the views are
         * built.
         */
        public EmotionEditPopupWindow(Context context) {
            super(context);
            miAmPmType = Util.getDeviceAmPm();
            miSelectEmotionType = emotion;
            miSelectEmotionMemo = emotionMemo;
        }

        /**
         * Every date and time field, plus its surrounding layout, routes to onClick so it can open
         * a picker. initData runs only after all views are found, because it writes into them.
         */
        @Override
        protected void onCreate() {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.emotion_add_popup, null);

            LinearLayout outsideLayout = (LinearLayout) root.findViewById(R.id.outside_layout);
            outsideLayout.setOnClickListener(this);

            ImageButton closeBtn = (ImageButton) root.findViewById(R.id.emotion_edit_popup_close_btn);
            Button saveBtn = (Button) root.findViewById(R.id.emotion_save_btn);
            Button cancelBtn = (Button) root.findViewById(R.id.emotion_cancel_btn);

            mYearEditText = (EditText) root.findViewById(R.id.emotion_year_edit_text);
            mMonthEditText = (EditText) root.findViewById(R.id.emotion_month_edit_text);
            mDayEditText = (EditText) root.findViewById(R.id.emotion_day_edit_text);

            mHourEditText = (EditText) root.findViewById(R.id.emotion_time_hour_edit_text);
            mMinEditText = (EditText) root.findViewById(R.id.emotion_time_min_edit_text);
            mEmoMemo = (EditText) root.findViewById(R.id.emo_memo_text_view);

            mAmPmSelectButton = (ToggleButton) root.findViewById(R.id.emotion_time_am_pm_toggle_btn);
            mAmPmSelectButton.setOnCheckedChangeListener(this);

            mEmotionTextView = (TextView) root.findViewById(R.id.emotion_value_text_view);
            mEmotionTextView.setOnClickListener(this);

            LinearLayout lvInputDate = (LinearLayout) root.findViewById(R.id.lvInputDate);
            lvInputDate.setOnClickListener(this);

            LinearLayout lvInputTime = (LinearLayout) root.findViewById(R.id.lvInputTime);
            lvInputTime.setOnClickListener(this);

            mYearEditText.setOnClickListener(this);
            mMonthEditText.setOnClickListener(this);
            mDayEditText.setOnClickListener(this);
            mHourEditText.setOnClickListener(this);
            mMinEditText.setOnClickListener(this);

            initData();

            closeBtn.setOnClickListener(this);
            saveBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);

            setContentView(root);
        }

        /**
         * Fills the fields with the current device date and time from Util. If Util.getDeviceAmPm
         * returns neither 0 nor 1, miAmPmType and the toggle keep their earlier states.
         */
        private void initData() {
            mYearEditText.setText(Util.getDeviceYear().trim());
            mMonthEditText.setText(Util.getDeviceMonth().trim());
            mDayEditText.setText(Util.getDeviceDay().trim());
            mHourEditText.setText(Util.getDeviceHour().trim());
            mMinEditText.setText(Util.getDeviceMin().trim());
            if (Util.getDeviceAmPm() == 0) {
                miAmPmType = 0;
                mAmPmSelectButton.setChecked(false);
            } else if (Util.getDeviceAmPm() == 1) {
                miAmPmType = 1;
                mAmPmSelectButton.setChecked(true);
            }
            miSelectEmotionType = emotion;
            miSelectEmotionMemo = emotionMemo;

            String convertEmotion = Util.convertEmotion(context, miSelectEmotionType);
            // A null label from Util.convertEmotion is shown as empty text.
            if (convertEmotion == null) convertEmotion = "";
            mEmotionTextView.setText(convertEmotion);
            mEmoMemo.setText(miSelectEmotionMemo);
        }

        /**
         * Validation of the typed date runs first and shows an error toast on failure. The dialog
         * closes only when save returns true; on any refusal it stays open with the typed values.
         */
        private void saveEmotion() {
            boolean bValidation = false;
            bValidation = validationDate();

            // validation
            if (!bValidation) {
                HAToast sToast = new HAToast(context);
                sToast.makeShow(context,
                        R.string.eidt_popup_date_error_text,
                        Toast.LENGTH_SHORT);
                return;
            }

            if (save()) {
                dismiss();
            }
        }

        /**
         * Writes a row stamped with the typed date and time rather than the current time. It
         * returns false, keeping the dialog open, when no mood is chosen or when Util reports the
         * window around that time as blocked.
         */
        private boolean save() {
            if (miSelectEmotionType == 0) {
                HAToast sToast = new HAToast(context);
                sToast.makeShow(context, R.string.please_emotion_select_text, Toast.LENGTH_SHORT);
                return false;
            }

            String year = mYearEditText.getText().toString().trim();
            String month = mMonthEditText.getText().toString().trim();
            String day = mDayEditText.getText().toString().trim();
            String hour = mHourEditText.getText().toString().trim();
            String min = mMinEditText.getText().toString().trim();

            // Summary text built from the trimmed fields as typed, plus AM or PM from miAmPmType.
            // For example, hour "7", minute "5" and PM give "... PM 7:5", with no padding added.
            String inputTime = String.format("%s.%s.%s %s %s:%s", year, month, day, (miAmPmType == 0 ? "AM" : "PM"), hour, min);
            long saveTime = getMillSecToInputDate();
            long checkTime = saveTime;
            long start = Util.getCheckStartMills(checkTime);
            long end = Util.getCheckEndMills(checkTime);

            // 수동저장인 경우 중복확인을 한다.
            boolean isDupicationSave = Util.isSaveEnableCheck(
                    EmotionActivity.this.getApplicationContext(), "emotion",
                    start, end);
            if (isDupicationSave) {
                HAToast sToast = new HAToast(context);
                sToast.makeShow(context, R.string.disable_save_msg,
                        Toast.LENGTH_SHORT);
                return false;
            }


            Log.d("TouchMeBaby", "Emo value : " + emotion);

            String memo = mEmoMemo.getText().toString();
            int iMemoLength = memo.getBytes().length;

            //데이터 베이스 접근
            ActivityLogDBHelper helper = new ActivityLogDBHelper(EmotionActivity.this.getApplicationContext());
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("time", saveTime);
            values.put("event", "emotion");
            // The dialog's own code is stored, not the activity's field emotion.
            values.put("value", "" + miSelectEmotionType);
            values.put("baby_id", Common.giShowBabyID);

            if (memo.getBytes().length >= 1)
                values.put("memo", memo);
            else
                values.put("memo", "");

            try {
                db.insertOrThrow("activitylog", null, values);
            } catch (Exception e) {
                db.replace("activitylog", null, values);
            }
            db.close();
            helper.close();

            //메모장 저장
            Util.setEmotion(context, miSelectEmotionType, memo);

            //팝업 출력
            showAddSaveMsg(inputTime, miSelectEmotionType, memo);

            // Analytics failures are swallowed, so a written row still counts as saved.
            try {
                AnalyticsUtil analyticsUtil = new AnalyticsUtil(context);
                analyticsUtil.setEvent("감정", "수동저장");
            } catch (Exception e) {
            }

            return true;
        }

        /**
         * Converts the five 12-hour fields into a timestamp. Hours below 12 gain 12 for PM, and 12
         * becomes 0 for AM. 12 PM stays 12, and hours above 12 pass through unchanged. Example: 7
         * PM gives 19, and 12 AM gives 0. The month field is one-based, hence the minus one for
         * Calendar. Each field must hold an integer, because Integer.valueOf throws
         * NumberFormatException otherwise.
         */
        private long getMillSecToInputDate() {
            String inputYear = mYearEditText.getText().toString();
            String inputMonth = mMonthEditText.getText().toString();
            String inputDay = mDayEditText.getText().toString();
            String inputHour = mHourEditText.getText().toString();
            String inputMin = mMinEditText.getText().toString();

            int iYear, iMonth, iDay, iHour, iMin;
            iYear = Integer.valueOf(inputYear);
            iMonth = Integer.valueOf(inputMonth);
            iDay = Integer.valueOf(inputDay);
            iHour = Integer.valueOf(inputHour);
            iMin = Integer.valueOf(inputMin);

            if (iHour < 12) {
                if (miAmPmType == 1)
                    iHour += 12;
            } else if (iHour == 12) {
                if (miAmPmType == 0)
                    iHour = 0;
            }

            Calendar c = Calendar.getInstance(Locale.getDefault());
            c.set(Calendar.YEAR, iYear);
            c.set(Calendar.MONTH, iMonth - 1);
            c.set(Calendar.DAY_OF_MONTH, iDay);
            c.set(Calendar.HOUR_OF_DAY, iHour);
            c.set(Calendar.MINUTE, iMin);

            return c.getTimeInMillis();
        }

        /**
         * Checks the trimmed date and time text against the pattern yyyy.MM.dd h:m using
         * Util.checkDate. The AM/PM choice is not part of the checked text.
         */
        private boolean validationDate() {
            String txtInputDate = String.format("%s.%s.%s %s:%s",
                    mYearEditText.getText().toString().trim(),
                    mMonthEditText.getText().toString().trim(),
                    mDayEditText.getText().toString().trim(),
                    mHourEditText.getText().toString().trim(),
                    mMinEditText.getText().toString().trim());
            String dateFormat = "yyyy.MM.dd h:m";

            return Util.checkDate(txtInputDate, dateFormat);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.emotion_save_btn) {
                saveEmotion();
            } else if (v.getId() == R.id.emotion_cancel_btn) {
                dismiss();
            } else if (v.getId() == R.id.emotion_edit_popup_close_btn) {
                dismiss();
            } else if (v.getId() == R.id.outside_layout) {
                dismiss();
            } else if (v.getId() == R.id.emotion_value_text_view) {
                // This order defines the picker index: index 0 is code 1, up to index 8 as code 9.
                // With no mood chosen yet (code 0) the picker opens at index 0.
                String arrEmotion[] = {"행복", "평안", "슬픔", "졸림", "짜증", "울음", "아픔", "허기", "웃음"};
                Picker.numberPickerDialog(context, onEmotionListener, 0, 8, arrEmotion, Math.max(miSelectEmotionType - 1, 0));
            } else if (v.getId() == R.id.emotion_year_edit_text || v.getId() == R.id.emotion_month_edit_text || v.getId() == R.id.emotion_day_edit_text
                    || v.getId() == R.id.lvInputDate) {
                Picker.datePickerDialog(context, dateSetListener);
            } else if (v.getId() == R.id.emotion_time_hour_edit_text || v.getId() == R.id.emotion_time_min_edit_text
                    || v.getId() == R.id.emotion_time_am_pm_toggle_btn || v.getId() == R.id.lvInputTime) {
                // Seeds the time picker from the fields, converted to 24-hour form by
                // getMillSecToInputDate, so it opens at the typed time. The fields must already
                // hold integers.
                long dateMillis = getMillSecToInputDate();
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(dateMillis);
                Picker.timePickerDialog(context, onTimeSetListener, c);
            }
        }

        /**
         * Keeps miAmPmType in step with the toggle, whether the user flips it or initData or
         * onTimeSet calls setChecked.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                miAmPmType = 1;
            } else {
                miAmPmType = 0;
            }
        }

        /**
         * Date picker months are zero-based, so one is added before display; getMillSecToInputDate
         * subtracts it again.
         */
        private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                L.d("DATE", year + "-" + monthOfYear + "-" + dayOfMonth);
                mYearEditText.setText(Integer.toString(year));
                mMonthEditText.setText(Integer.toString(monthOfYear + 1));
                mDayEditText.setText(Integer.toString(dayOfMonth));
            }
        };

        /**
         * Converts the picker's 24-hour value into 12-hour fields plus AM/PM. Examples: 0 shows 12
         * AM, 9 shows 9 AM, 12 shows 12 PM, and 15 shows 3 PM. isAM is taken before hour 0 is
         * rewritten to 12, so midnight stays AM.
         */
        private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Boolean isAM = hourOfDay < 12;

                mMinEditText.setText(Integer.toString(minute));

                if (hourOfDay == 0) hourOfDay = 12;
                if (isAM) {
                    miAmPmType = 0;
                    mAmPmSelectButton.setChecked(false);
                    mHourEditText.setText(Integer.toString(hourOfDay));
                } else {
                    miAmPmType = 1;
                    mAmPmSelectButton.setChecked(true);
                    if (hourOfDay == 12) mHourEditText.setText(Integer.toString(hourOfDay));
                    else mHourEditText.setText(Integer.toString(hourOfDay - 12));
                }
            }
        };

        /**
         * Any value outside 0 to 8 leaves the dialog's selection unchanged.
         */
        private NumberPicker.OnValueChangeListener onEmotionListener = new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal == 0) {
                    setEmotion(1);
                } else if (newVal == 1) {
                    setEmotion(2);
                } else if (newVal == 2) {
                    setEmotion(3);
                } else if (newVal == 3) {
                    setEmotion(4);
                } else if (newVal == 4) {
                    setEmotion(5);
                } else if (newVal == 5) {
                    setEmotion(6);
                } else if (newVal == 6) {
                    setEmotion(7);
                } else if (newVal == 7) {
                    setEmotion(8);
                } else if (newVal == 8) {
                    setEmotion(9);
                }
            }
        };

        /**
         * Called by the number picker listener and by EmotionSelectPopupMenu. It updates only this
         * dialog's code and label.
         */
        public void setEmotion(int iEmotionType) {
            miSelectEmotionType = iEmotionType;
            String convertEmotion = Util.convertEmotion(context, miSelectEmotionType);
            if (convertEmotion == null) convertEmotion = "";
            mEmotionTextView.setText(convertEmotion);
        }
    }

    /**
     * Runs when the edit popup closes by any path. clearAnimation drops the fill-after fade so
     * that setting GONE actually hides the overlay.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mPopupDimLayout.clearAnimation();
        mPopupDimLayout.setVisibility(View.GONE);
    }
}
