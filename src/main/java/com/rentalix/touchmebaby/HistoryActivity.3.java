package com.rentalix.touchmebaby;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.rentalix.common.HAPopupDialog;
import com.rentalix.common.HAPopupWindow;
import com.rentalix.touchmebaby.database.ActivityLogDBHelper;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.HAToast;
import com.rentalix.touchmebaby.util.HistoryListItem;
import com.rentalix.touchmebaby.util.L;
import com.rentalix.touchmebaby.util.Picker;
import com.rentalix.touchmebaby.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HistoryActivity extends AppCompatActivity implements DialogInterface.OnDismissListener, OnChartValueSelectedListener{
    Context context = this;
    Context mAppContext;
    String locale;
    long mEditLogTime = 0;   // 감정 수정시에 변수

    /**
     * Dialog for editing an existing emotion log entry: date, 12-hour time with AM/PM, emotion
     * type and memo. The emotion constants 1 to 9 are the values stored in the log's value column.
     */
    private class EmotionEditPopupWindow extends HAPopupDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
        public static final int EMOTION_HAPPY = 1;
        public static final int EMOTION_CALM = 2;
        public static final int EMOTION_SAD = 3;
        public static final int EMOTION_SLEEP = 4;
        public static final int EMOTION_ANGRY = 5;
        public static final int EMOTION_CRY = 6;
        public static final int EMOTION_SICK = 7;
        public static final int EMOTION_HUNGRY = 8;
        public static final int EMOTION_SMILE = 9;

        int miAmPmType = 0;
        int miSelectEmotionType = 0;
        long mlMillTimePK = 0;
        ToggleButton mAmPmSelectButton = null;
        EditText mYearEditText = null;
        EditText mMonthEditText = null;
        EditText mDayEditText = null;
        EditText mHourEditText = null;
        EditText mMinEditText = null;
        EditText mEmoMemo = null;
        TextView mEmotionTextView = null;

        public EmotionEditPopupWindow(Context context){
            super(context);

            // Only a starting value. initData and the toggle overwrite it once an entry is loaded.
            miAmPmType = Util.getDeviceAmPm(); // to decide a current am or pm
        }

        @Override
        protected void onCreate() {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup group = (ViewGroup) inflater.inflate(R.layout.emotion_add_popup, null);

            LinearLayout outsideLayout = (LinearLayout) group.findViewById(R.id.outside_layout);
            // Tapping the area around the card closes the dialog, just as the close and cancel
            // buttons do.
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
         * Fills the fields from a list item before the dialog is used. The item's text content is
         * mapped back to an emotion type, and an unknown name leaves the label blank.
         */
        private void initData(HistoryListItem emoHistoryItem){
            Calendar calendar = Calendar.getInstance();

            try {
                String sourceDateFormat = "yyyy.MM.dd, HH:mm";
                String dbDateString = emoHistoryItem.getDate();
                SimpleDateFormat simpleDateFormat;

                if (locale.contains("ko")) {
                    simpleDateFormat = new SimpleDateFormat(sourceDateFormat);
                } else {
                    simpleDateFormat = new SimpleDateFormat("MM.dd.yyyy, HH:mm");
                }

                // The parse pattern must match the form the list item's date string was built in:
                // year first for Korean locales, month first otherwise. If parsing fails, the
                // exception is swallowed and the fields show the current date and time.
                Date date = simpleDateFormat.parse(dbDateString);
                calendar.setTime(date);

            }catch (ParseException e){
            }

            mYearEditText.setText(""+calendar.get(Calendar.YEAR));
            mMonthEditText.setText(""+(calendar.get(Calendar.MONTH) + 1));
            mDayEditText.setText(""+calendar.get(Calendar.DAY_OF_MONTH));

            // Calendar.HOUR runs 0 to 11, so midnight and noon read 0 and are shown as 12 below,
            // in line with the 12-hour field and the AM/PM toggle.
            mHourEditText.setText(""+calendar.get(Calendar.HOUR));
            mMinEditText.setText(""+calendar.get(Calendar.MINUTE));

            if(calendar.get(Calendar.HOUR) == 0) {
                mHourEditText.setText("12");
            }

            // The toggle's checked state means PM. Setting it here keeps the button in step with
            // miAmPmType.
            if(calendar.get(Calendar.AM_PM) == Calendar.AM){
                miAmPmType = Calendar.AM;
                mAmPmSelectButton.setChecked(false);
            }else if(calendar.get(Calendar.AM_PM) == Calendar.PM){
                miAmPmType = Calendar.PM;
                mAmPmSelectButton.setChecked(true);
            }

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
         * Validation comes before save(), so getMillSecToInputDate never parses a field that fails
         * the date check. The dialog closes only after a successful save.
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

        private boolean save(){
            boolean bResult = false;

            // Type 0 means no emotion has been chosen, so nothing is written.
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

            // An empty memo is stored as an empty string, never as null.
            if (sEmoMemo.getBytes().length >= 1) {
                values.put("memo", sEmoMemo);
            } else {
                values.put("memo", "");
            }

            // The row is found by its old time in mEditLogTime, while values carry the new time,
            // so an edited date or time moves the row to the new timestamp.
            final String where = "time = '" + mEditLogTime + "' and event = 'emotion' and baby_id = " + Common.giShowBabyID;

            // update() reports zero matched rows as a count, not an exception, so replace() runs
            // only when update() itself throws.
            try {
                db.update("activitylog", values, where, null);
            } catch (Exception e) {
                long t = db.replace("activitylog", null, values);
            }
            if (db != null) db.close();
            if (emotionDBHelper != null) emotionDBHelper.close();

            // 메모 저장 끝

            new HAToast(context).makeShow(mAppContext, HistoryActivity.this.getResources().getString(R.string.edit_complete), Toast.LENGTH_SHORT);

            // Rebuilds the history list so the edited entry shows its new time, emotion and memo.
            HistoryActivity.this.makeHistoryCategoryList();
            return true;
        }

        private long getMillSecToInputDate() {
            String sYear = mYearEditText.getText().toString();
            String sMonth = mMonthEditText.getText().toString();
            String sDay = mDayEditText.getText().toString();
            String sHour = mHourEditText.getText().toString();
            String sMin = mMinEditText.getText().toString();

            // Integer.valueOf throws NumberFormatException on an empty or non-numeric field.
            // save() only gets here after validationDate() passes, but the time-field click path
            // calls this with no check.
            int iYear = Integer.valueOf(sYear);
            int iMonth = Integer.valueOf(sMonth);
            int iDay = Integer.valueOf(sDay);
            int iHour = Integer.valueOf(sHour);
            int iMin = Integer.valueOf(sMin);

            // Converts the 12-hour field and the AM/PM choice to HOUR_OF_DAY: 3 PM gives 15, 12 AM
            // gives 0, 12 PM stays 12, and AM hours 1 to 11 stay as they are.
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
            // Calendar.MONTH is 0-based, so month field 1 becomes 0.
            c.set(Calendar.MONTH, iMonth-1);
            c.set(Calendar.DAY_OF_MONTH, iDay);
            c.set(Calendar.HOUR_OF_DAY, iHour);
            c.set(Calendar.MINUTE, iMin);

            return c.getTimeInMillis();
        }

        private boolean validationDate(){
            String sYear = mYearEditText.getText().toString().trim();
            String sMonth = mMonthEditText.getText().toString().trim();
            String sDay = mDayEditText.getText().toString().trim();
            String sHour = mHourEditText.getText().toString().trim();
            String sMin = mMinEditText.getText().toString().trim();

            String sDate = String.format("%s.%s.%s %s:%s", sYear, sMonth, sDay,
                    sHour,
                    sMin);
            // The pattern uses h, the 1 to 12 clock hour, because the hour field holds the 12-hour
            // form. The AM/PM choice is not part of this check.
            return Util.checkDate(sDate, "yyyy.MM.dd h:m");
        }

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

                Picker.numberPickerDialog(context, onEmotionListener, 0, 8, parameter, miSelectEmotionType);

            } else if ((view.getId() == R.id.emotion_year_edit_text) || (view.getId() == R.id.emotion_month_edit_text) || (view.getId() == R.id.emotion_day_edit_text) || (view.getId() == R.id.lvInputDate) ) {

                Picker.datePickerDialog(context, dateSetListener);

            } else if ((view.getId() == R.id.emotion_time_hour_edit_text) || (view.getId() == R.id.emotion_time_min_edit_text) || (view.getId() == R.id.emotion_time_am_pm_toggle_btn) || (view.getId() == R.id.lvInputTime)) {

                // Opens the time picker at the time already in the fields, so those fields must
                // hold numbers here.
                long lMillSec = getMillSecToInputDate();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(lMillSec);

                Picker.timePickerDialog(context, onTimeSetListener, calendar);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Checked means PM and unchecked means AM. The toggle is the only control that changes
            // AM/PM apart from the time picker and initData.
            if(b){
                miAmPmType = Calendar.PM;
            }else{
                miAmPmType = Calendar.AM;
            }
        }

        private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                L.d("DATE", year + "-" + monthOfYear + "-" + dayOfMonth);
                mYearEditText.setText(Integer.toString(year));
                // DatePicker months are 0-based, while the month field is 1-based.
                mMonthEditText.setText(Integer.toString(monthOfYear+1));
                mDayEditText.setText(Integer.toString(dayOfMonth));
            }
        };

        private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                mMinEditText.setText(Integer.toString(minute));

                Boolean isAm = false;

                // Splits the picker's 24-hour value into the 12-hour field plus AM/PM: 0 gives 12
                // AM, 13 gives 1 PM, and 12 gives 12 PM.
                if (hourOfDay < 12) {
                    isAm = true;
                }
                if (hourOfDay == 0) {
                    hourOfDay = 12;

                }
                if (isAm) {
                    // 0 and 1 are the values of Calendar.AM and Calendar.PM, so this matches what
                    // onCheckedChanged and getMillSecToInputDate compare against.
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

        private NumberPicker.OnValueChangeListener onEmotionListener = new NumberPicker.OnValueChangeListener(){

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // Picker indexes 0 to 8 map to emotion types 1 to 9, in the same order as the
                // labels built in onClick.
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
         * Used by both the number picker and EmotionSelectPopupMenu. A type with no name shows an
         * empty label.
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

    /**
     * Button grid offering another way to choose an emotion. Each button sets the parent dialog's
     * type and then closes this popup.
     */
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
}
