package com.rentalix.touchmebaby;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.rentalix.common.HAPopupDialog;
import com.rentalix.touchmebaby.database.ActivityLogDBHelper;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.HAToast;
import com.rentalix.touchmebaby.util.HistoryListItem;
import com.rentalix.touchmebaby.util.Picker;
import com.rentalix.touchmebaby.util.Util;
import java.util.Calendar;
import java.util.Locale;

public class HistoryActivity extends AppCompatActivity implements DialogInterface.OnDismissListener, OnChartValueSelectedListener{
    Context context = this;

    long     mEditLogTime = 0;

    String locale;

    Context mAppContext;

	/**
	 * Popup for editing one "sleeping" log entry. It has start date and time fields, end date and
	 * time fields in 12-hour form with AM/PM toggles, a duration in hours and minutes, and a memo.
	 */
	private class SleepEditPopupWindow extends HAPopupDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
	{
		EditText mYearEditText;
		EditText mYearEditTextEnd;
		EditText mMonthEditText;
		EditText mMonthEditTextEnd;
		EditText mDayEditText;
		EditText mDayEditTextEnd;
		EditText mHourEditText;
		EditText mHourEditTextEnd;
		EditText mMinEditText;
		EditText mMinEditTextEnd;
		EditText mSleepHourEditText;
		EditText mSleepMinEditText;
		EditText mSleMemo;

		ToggleButton mAmPmSelectButton;
		int miAmPmType = 0;

		ToggleButton mAmPmSelectButtonEnd;
		int miAmPmTypeEnd = 0;

		long mlMillTimePK = 0;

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

			// Calendar.HOUR is 0 to 11, so 12 o'clock reads as 0 and is shown as 12 on the 12-hour
			// display.
			if(cal.get(Calendar.HOUR) == 0)
			{
				mHourEditText.setText(12 + "");
			}

			// Both the start and end AM/PM states are taken from the entry's start time.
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

			// Duration unit words depend on the UI language: 시간/분 for Korean, h/m otherwise. Only
			// the shape "<n>unit<n>unit" is parsed.
			if(!HistoryActivity.this.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ko"))
			{
				strHour = "h";
				strMin  = "m";
			}

			String strContent   = item.getContent();
			String strSleepHour = "";
			String strSleepMin  = "0";

			String strSleep = strContent.replace(strHour, ",");
			strSleep = strSleep.replace(strMin, ",");

			// Unit words become commas before the split, so "2시간 30분" becomes "2, 30," and splits
			// to ["2", " 30"]; Java's split drops the trailing empty piece. "45분" gives ["45"], so
			// a minutes-only entry is read from index 0.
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

		private void saveSleep(){
			// The date is checked before the duration, and the popup closes only after a
			// successful save. Either failure leaves it open with a message.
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
			// Minutes of 60 or more are folded into hours, so 0h 90m is stored as 1h 30m.
			if(iMin >= 60)
			{
				iHour += (iMin / 60);
				iMin  = iMin % 60;
			}

			String strSleepValueHour = "";
			String strSleepValueMin  = "";

			String strHour2 = "h";
			String strMin2  = "m";

			// A zero part is left out together with its unit. 1h 0m becomes "1h" and 0h 45m
			// becomes "45m". 0h 0m cannot get here because validationSleepTime rejects it first.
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

			String sleepTime = strSleepValueHour + strHour2 + strSleepValueMin + strMin2;

			// The key is the start date and time only. The duration arguments are defaulted and
			// parsed but never change the result.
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
			// An empty memo is stored as "" instead of being left out of the row.
			if(memo.getBytes().length >= 1){
				cv.put("memo", memo);
			} else {
				cv.put("memo", "");
			}

			// The row is matched by the time it had when the edit began (mEditLogTime). The new
			// start time written in cv replaces it, so editing the start moves the row's key.
			// replace() runs only if update() throws; an update that matches no row returns 0
			// without throwing.
			String strWhere = "time = '" + mEditLogTime + "' and event = 'sleeping' and baby_id = "
					+ Common.giShowBabyID;
			try
			{
				db.update("activitylog", cv, strWhere, null);
			}
			catch(Exception e)
			{
				db.replace("activitylog", null, cv);
			}

			db.close();
			mActivityLogDBHelper.close();

			new HAToast(context).makeShow(mAppContext,
					HistoryActivity.this.getResources().getString(R.string.edit_complete), Toast.LENGTH_SHORT);
			HistoryActivity.this.makeHistoryCategoryList();

			Log.d("TouchMeBaby", "DB SAVE => Sleep : " + sleepTime);
		}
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
			// Converts 12-hour input to 24-hour: 12 AM gives 0, 12 PM stays 12, and 3 PM gives 15.
			// Hours above 12 pass through unchanged.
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

			// Fields 1, 2, 5, 11 and 12 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY and MINUTE.
			// Seconds and milliseconds are not set, so they carry over from the current time.
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			cal.set(1, year);
			cal.set(2, month-1);//월은 0부터 시작..
			cal.set(5, day);
			cal.set(11, hour);
			cal.set(12, min);

			return cal.getTimeInMillis();
		}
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
			cal.set(1, year);
			cal.set(2, month-1);//월은 0부터 시작..
			cal.set(5, day);
			cal.set(11, hour);
			cal.set(12, min);

			return cal.getTimeInMillis();
		}
		private boolean validationDate() {

			String strYear   = mYearEditText.getText().toString().trim();
			String strMonth  = mMonthEditText.getText().toString().trim();
			String strDay    = mDayEditText.getText().toString().trim();
			String strHour   = mHourEditText.getText().toString().trim();
			String strMin    = mMinEditText.getText().toString().trim();

			final String strSaveStartDate = String.format("%s.%s.%s %s:%s", strYear, strMonth, strDay, strHour, strMin);

			// Checks only the calendar date and the hour:minute form. The AM/PM choice is not part
			// of this check.
			return Util.checkDate(strSaveStartDate, "yyyy.MM.dd h:m");
		}
		/**
		 * Rules: hour > 0 allows minutes 0 to 59; hour 0 needs minutes 1 to 59; a negative hour or
		 * a non-numeric field fails. As a side effect, empty fields are written back to the screen
		 * as "0".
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
                // Empty duration arguments are enough here because only the end date fields decide
                // the time. This opens the picker at the end time currently shown.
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
         * Updates only the start AM/PM flag. miAmPmTypeEnd is not changed here.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean b)
        {
            if(b == true)
            {
                miAmPmType = 1;     //pm
            }
            else
            {
                miAmPmType = 0;     //am
            }
        }

		/**
		 * Works out the duration between the start and end fields and writes it into the duration
		 * boxes. Every date and time field must hold an integer, or parseInt throws.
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
			cal.set(1, year);
			cal.set(2, month-1);//월은 0부터 시작..
			cal.set(5, day);
			cal.set(11, hour);
			cal.set(12, min);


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
			cal.set(1, yearE);
			cal.set(2, monthE-1);//월은 0부터 시작..
			cal.set(5, dayE);
			cal.set(11, hourE);
			cal.set(12, minE);

			long endTime = cal.getTimeInMillis();


			// The absolute value makes the order of start and end irrelevant, and leftover seconds
			// are dropped. For example, 10:00 PM to 6:30 AM the next day is 510 minutes, which
			// gives 8h 30m.
			long diffTime = Math.abs((startTime - endTime)/1000/60);         //diffTime : minutes
            long sleepHour = (diffTime / 60);
            long sleepMin  = (diffTime % 60);


			mSleepHourEditText.setText(sleepHour + "");
			mSleepMinEditText.setText(sleepMin + "");


           // Spans over 1440 minutes (24 hours) are capped at 24h 0m. Exactly 1440 takes the else
           // branch and also shows 24h 0m.
           if (diffTime > 1440){

			   cal.setTimeInMillis(startTime);

			   String startDate = Util.getSleepEndDate(context, cal, "24시간");
			   // The code depends on getSleepEndDate returning "<yyyy?MM?dd>, <HH:mm>". The year,
			   // month and day are read at offsets 0-4, 5-7 and 8-10, and the hour and minute at
			   // 0-2 and 3-5.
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

			   // A 24-hour value above 12 is shown as PM minus 12. "00" is shown as 12 AM.
			   if(Integer.parseInt(endTime1.substring(0,2).toString()) > 12){
					mAmPmSelectButtonEnd.setChecked(true);
					endHour = Integer.parseInt(endTime1.substring(0,2).toString()) - 12;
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
}
