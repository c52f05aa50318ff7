package com.rentalix.touchmebaby;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.rentalix.common.HAPopupDialog;
import com.rentalix.touchmebaby.util.HAToast;
import com.rentalix.touchmebaby.util.L;
import com.rentalix.touchmebaby.util.Util;
import java.util.Calendar;
import java.util.Locale;

public class HistoryActivity extends AppCompatActivity implements DialogInterface.OnDismissListener, OnChartValueSelectedListener{

    Context context = this;
    Context mAppContext;

    /**
     * Popup with start date/time, sleep duration and end date/time fields. Any change to the hour
     * or minute duration text recomputes the end fields from the start fields.
     */
    private class SleepEditPopupWindow extends HAPopupDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

        EditText mYearEditText, mMonthEditText, mDayEditText, mHourEditText, mMinEditText;
        EditText mSleepHourEditText, mSleepMinEditText;
        EditText mYearEditTextEnd, mMonthEditTextEnd, mDayEditTextEnd, mHourEditTextEnd, mMinEditTextEnd;
        EditText mSleMemo;
        ToggleButton mAmPmSelectButton, mAmPmSelectButtonEnd;
        /**
         * Uses 0 for AM and 1 for PM, matching what the time listeners store and the toggle's
         * unchecked and checked states.
         */
        int miAmPmType = 0;
        int miAmPmTypeEnd = 0;

        private DatePickerDialog.OnDateSetListener dateSetListenerEnd =
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        L.d("DATE", year+"-"+monthOfYear+"-"+dayOfMonth);
                        mYearEditTextEnd.setText(Integer.toString(year));
                        // DatePicker months are zero-based, while the month field holds 1–12.
                        mMonthEditTextEnd.setText(Integer.toString(monthOfYear+1));
                        mDayEditTextEnd.setText(Integer.toString(dayOfMonth));
                        PopupTimeSetting("end");
                    }
                };

        private TimePickerDialog.OnTimeSetListener onTimeSetListener
                = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mMinEditText.setText(Integer.toString(minute));

                Boolean isAM = false;
                if (hourOfDay < 12) {
                    isAM = true;
                }
                // isAM must be decided before midnight is rewritten to 12; with the order swapped,
                // hour 0 would fail the < 12 test and show as 12 PM instead of 12 AM.
                if (hourOfDay == 0) {
                    // Hour 0 is shown as 12 in the 12-hour field.
                    hourOfDay = 12;
                }

                if (isAM) {
                    miAmPmType = 0;
                    mAmPmSelectButton.setChecked(false);
                    mHourEditText.setText(Integer.toString(hourOfDay));
                } else {
                    miAmPmType = 1;
                    mAmPmSelectButton.setChecked(true);
                    // Hour 12 is 12 PM and is shown as is. Hours 13–23 are shown as 1–11.
                    if (hourOfDay == 12) {
                        mHourEditText.setText(Integer.toString(hourOfDay));
                    } else {
                        mHourEditText.setText(Integer.toString(hourOfDay - 12));
                    }

                }
                PopupTimeSetting("end");
            }
        };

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
                    // Hour 0 is shown as 12 in the 12-hour field. isAM was already decided above.
                    hourOfDay = 12;
                }

                if (isAM) {
                    miAmPmTypeEnd = 0;
                    mAmPmSelectButtonEnd.setChecked(false);
                    mHourEditTextEnd.setText(Integer.toString(hourOfDay));
                } else {
                    miAmPmTypeEnd = 1;
                    mAmPmSelectButtonEnd.setChecked(true);
                    // Hour 12 is 12 PM. Hours 13–23 become 1–11.
                    if (hourOfDay == 12) {
                        mHourEditTextEnd.setText(Integer.toString(hourOfDay));
                    } else {
                        mHourEditTextEnd.setText(Integer.toString(hourOfDay - 12));
                    }

                }
                PopupTimeSetting("end");
            }
        };

        /**
         * Copying the picker value into the text field fires the duration watcher, which
         * recomputes the end fields.
         */
        private NumberPicker.OnValueChangeListener onSleep_HourListener
                = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mSleepHourEditText.setText(Integer.toString(newVal));
            }
        };

        /**
         * Copying the picker value into the text field fires the minute watcher, which recomputes
         * the end fields.
         */
        private NumberPicker.OnValueChangeListener onSleep_MinListener
                = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mSleepMinEditText.setText(Integer.toString(newVal));
            }
        };

        public SleepEditPopupWindow(Context context) {
            super(context);

            // Both start and end flags begin from the same device value and change only through
            // the time listeners.
            miAmPmType = Util.getDeviceAmPm();
            miAmPmTypeEnd = Util.getDeviceAmPm();
        }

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

            // Only the start toggle reports changes to this dialog. The end toggle is set from
            // code.
            mAmPmSelectButton.setOnCheckedChangeListener(this);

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

            // Runs on every edit, including edits made by setText in this class, so every write to
            // the duration fields re-enters here.
            mSleepHourEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String sTextHour = mSleepHourEditText.getText().toString().trim();
                    String sTextMin = mSleepMinEditText.getText().toString().trim();
                    String sText = "";

                    // Builds the duration text from the non-empty parts. For example, hour "7" and
                    // minute "30" give "7시간30분", hour "7" alone gives "7시간", and both empty give
                    // "".
                    if (sTextHour != null && !TextUtils.equals(sTextHour, "")) {
                        sText = sTextHour + "시간";
                    }

                    if (sTextMin != null && !TextUtils.equals(sTextMin, "")) {
                        sText = sText + sTextMin + "분";
                    }

                    // More than 24 hours: warn and clamp the sleep duration to 24 hours
                    if (sTextHour != null && !TextUtils.equals(sTextHour, "") && Integer.parseInt(sTextHour) > 24) {
                        new HAToast(context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);

                        // All five start fields must hold integers. An empty or non-numeric field
                        // throws NumberFormatException out of this callback.
                        int iYear = Integer.parseInt(mYearEditText.getText().toString().trim());
                        int iMonth = Integer.parseInt(mMonthEditText.getText().toString().trim());
                        int iDay = Integer.parseInt(mDayEditText.getText().toString().trim());
                        int iHour = Integer.parseInt(mHourEditText.getText().toString().trim());
                        int iMin = Integer.parseInt(mMinEditText.getText().toString().trim());
                        int amPmType = miAmPmType;

                        // Converts the 12-hour field plus the AM/PM flag to 0–23 for HOUR_OF_DAY.
                        // For example, 3 PM gives 15, 12 AM gives 0, and 12 PM stays 12.
                        if (iHour < 12) {
                            if (miAmPmType == 1) {
                                iHour += 12;
                            }

                        } else if (iHour == 12) {
                            if (miAmPmType == 0) {
                                iHour = 0;
                            }
                        }

                        // Only the fields down to MINUTE are set, so seconds and milliseconds keep
                        // the values of the moment getInstance was called.
                        Calendar calendar = Calendar.getInstance(Locale.getDefault());
                        calendar.set(Calendar.YEAR, iYear);
                        // Calendar.MONTH is zero-based, so a typed month of 3 is stored as 2.
                        calendar.set(Calendar.MONTH, iMonth - 1);
                        calendar.set(Calendar.DATE, iDay);
                        calendar.set(Calendar.HOUR_OF_DAY, iHour);
                        calendar.set(Calendar.MINUTE, iMin);

                        long startTime = calendar.getTimeInMillis();
                        // A second Calendar built from the start millis is handed on, so whatever
                        // is done to it leaves calendar holding the start time.
                        Calendar calendarEnd = Calendar.getInstance();
                        calendarEnd.setTimeInMillis(startTime);
                        // When capping, a fixed 24-hour duration string is passed instead of the
                        // typed text, so the end is start plus 24 hours whatever hour count was
                        // entered.
                        String sEndDateTime = Util.getSleepEndDate(context, calendarEnd, "24시간");
                        // The end string must contain a comma, with the date before it and the
                        // time after it. Without a comma, index [1] throws.
                        String sDate = sEndDateTime.split(",")[0];
                        String sTime = sEndDateTime.split(",")[1].trim();

                        // The date part is read by fixed positions: year at 0–4, month at 5–7, day
                        // at 8–10, e.g. "2020-03-07". If those positions do not parse, the end
                        // fields fall back to the start values and the duration is reset to 0.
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
                            // Setting the duration to 0 re-enters this watcher. The same happens
                            // in the else branch below.
                            mSleepHourEditText.setText("0");
                            mSleepMinEditText.setText("0");
                        }

                        // sTime is read as 24-hour "HH:mm". For example, "15:05" checks the PM
                        // toggle, shows hour 3, and below gives minute 5.
                        if (Integer.parseInt(sTime.substring(0, 2).toString()) > 12) {
                            mAmPmSelectButtonEnd.setChecked(true);

                            int hourEnd = Integer.parseInt(sTime.substring(0, 2).toString()) - 12;
                            mHourEditTextEnd.setText("" + hourEnd);
                        } else {
                            mAmPmSelectButtonEnd.setChecked(false);

                            // Hour "00" is shown as 12 with the AM toggle unchecked.
                            if (TextUtils.equals(sTime.substring(0, 2).toString(), "00")) {
                                mHourEditTextEnd.setText(12 + "");
                            } else {
                                int hourEnd = Integer.parseInt(sTime.substring(0, 2).toString());

                                mHourEditTextEnd.setText("" + hourEnd);
                            }
                        }

                        mMinEditTextEnd.setText("" + Integer.parseInt(sTime.substring(3, 5)));
                        mYearEditTextEnd.setText("" + iYear);
                        mMonthEditTextEnd.setText("" + iMonth);
                        mDayEditTextEnd.setText("" + iDay);
                        mHourEditTextEnd.setText("" + iHour);
                        mMinEditTextEnd.setText("" + iMin);
                        // setText fires this watcher again. 24 is not above 24, so the second pass
                        // takes the else branch and recomputes the end from the capped duration
                        // instead of looping.
                        mSleepHourEditText.setText("24");
                        // This also fires the minute watcher, which recomputes the end fields once
                        // more from the start plus 24 hours and 0 minutes.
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

                        if (Integer.parseInt(sTime.substring(0, 2).toString()) > 12) {
                            mAmPmSelectButtonEnd.setChecked(true);

                            int hourEnd = Integer.parseInt(sTime.substring(0, 2).toString()) - 12;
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

            mSleepMinEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Unlike the hour watcher, this one has no 24-hour cap and no fallback for
                        // a date string that does not parse.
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

                        // Builds the duration text the same way as the hour watcher, so both
                        // watchers pass getSleepEndDate the same format.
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

                        if (Integer.parseInt(sTime.substring(0, 2).toString()) > 12) {
                            mAmPmSelectButtonEnd.setChecked(true);

                            int hourEnd = Integer.parseInt(sTime.substring(0, 2).toString()) - 12;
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

            // Called after all listeners are attached, so the content shown is already wired.
            setContentView(rootView);
        }
    }
}
