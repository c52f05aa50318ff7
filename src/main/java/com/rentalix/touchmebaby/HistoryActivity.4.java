package com.rentalix.touchmebaby;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.rentalix.common.HAPopupDialog;
import com.rentalix.touchmebaby.database.ActivityLogDBHelper;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.HAToast;
import com.rentalix.touchmebaby.util.HistoryListItem;
import com.rentalix.touchmebaby.util.L;
import com.rentalix.touchmebaby.util.Picker;
import com.rentalix.touchmebaby.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class HistoryActivity extends AppCompatActivity 
		implements DialogInterface.OnDismissListener, OnChartValueSelectedListener {

	/**
	 * Time of the entry being edited; save uses it as the key of the rows to update.
	 */
	long   mEditLogTime = 0;
	String locale;

	Context			mAppContext;
	Context 		context = this;

	/**
	 * Weaning picker index, 0 to 3.
	 */
	private int				mWeaningValue = 0;
	
	/**
	 * Popup for editing a paired height and weight entry; height is saved in centimetres and
	 * weight in kilograms whatever units are shown.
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
		 * save matches rows on the activity's mEditLogTime, not on this field.
		 */
		long     mlMillTimePK = 0;

		public GrowthEditPopupWindow(Context contxt) {
			super(contxt);
		}

		@Override
		protected void onCreate() {

			// The outer activity's context inflates the layout, not the dialog's own.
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
		
		private void initData(HistoryListItem listitem) {
			Calendar cal = Calendar.getInstance();
			
			try {
				SimpleDateFormat df;
				String sDate = listitem.getDate();
				
				// The display date format depends on the locale; if parsing fails, cal keeps the
				// current date.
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

			// Content that has no "Kg" is read as pounds and content that has no "cm" is read as
			// inches; the unit text is stripped before the split, e.g. "50cm, 3.5Kg" becomes
			// "50,3.5".
			if (orgContent.contains("Kg")) {
				milkUnit = "Kg";
			}
			if(orgContent.contains("cm")) {
				heightUnit = "cm";
			}
			
			orgContent = orgContent.replace(milkUnit, "");
			orgContent = orgContent.replace(heightUnit, "");
			
			orgContent = orgContent.replace(", ", ",");
			String tempList[] = orgContent.split(",");

			// The height and weight fields are filled only when the content splits into exactly
			// two parts; otherwise they stay as they were.
			if (tempList.length == 2) {
				mHeightEditText.setText(tempList[0]);
				mWeightEditText.setText(tempList[1]);
			}
			
			// The unit labels follow the current setting, and the numbers taken from the content
			// are not converted to match them.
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
		private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, 
					int dayOfMonth) {
				L.d("DATE", year + "-" + monthOfYear + "-" + dayOfMonth);
				mYearEditText.setText(Integer.toString(year));
				// The picker month is zero-based, while the text field holds 1 to 12.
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
		
		private void saveGrowth() {			
			// The date is checked first, so an invalid date shows the date error even when height
			// or weight is also wrong.
			if (validationDate()) {
				if (validationHeightData() && validationWeightData()) {
					save();
					// The popup closes only after a successful save; failed validation keeps it
					// open with the entered values.
					dismiss();	
				} else {
					new HAToast(context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);
				}		
			} else {
				new HAToast(context).makeShow(context, R.string.eidt_popup_date_error_text, Toast.LENGTH_SHORT);
			}
		}
		
		private void save() {
			// 1. open database
			ActivityLogDBHelper helper = new ActivityLogDBHelper(context);
			SQLiteDatabase db = helper.getWritableDatabase();
			
			String valueStringW;
			String weightStringW = mWeightEditText.getText().toString();
			// Setting 1 means pounds; the stored value is always kilograms, e.g. 22 lb / 2.2 =
			// 10.0 is saved as "10.0".
			if (Util.getWeightUnitSystem(context) == 1) {
				
				float newValueW = 0; 
				// save is reached only after validationWeightData has parsed this text, so the
				// fallback 0 does not come into play.
				try { newValueW = Float.parseFloat(weightStringW);
				} catch (Exception nfe) { }
				
				// pounds to kilograms
				float value2 = newValueW / 2.2F;
				valueStringW = String.format("%.1f", value2);				
			} else {
				valueStringW = weightStringW;
			}
			
			// Computed once so the height and weight rows keep the same time and stay paired as
			// one entry.
			long newTime = getMillSecToInputDate();
			
			// 2. Save height			
			String heightStringH = mHeightEditText.getText().toString();
			float newValueH = Float.valueOf(heightStringH);
			String valueStringH;				
			
			if (Util.getLengthUnitSystem(context) != 0) {
				// inches to centimetres
				valueStringH = String.format("%.1f", (float) (newValueH * 2.54)).replace(".0", "");	
			} else {
				valueStringH = heightStringH.replace(".0", "");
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
				// update reports no error when the where clause matches no row, and then nothing
				// is written; replace runs only when update throws.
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

			// The history list is rebuilt so the edited entry appears with its new values.
			makeHistoryCategoryList();
		}
		
		private long getMillSecToInputDate() {
			String sYear = mYearEditText.getText().toString();
			String sMonth = mMonthEditText.getText().toString();
			String sDay = mDayEditText.getText().toString();
			
			// Integer.valueOf throws on non-numeric text, so this runs only after validationDate
			// has passed.
			int iYear  = Integer.valueOf(sYear);
			int iMonth = Integer.valueOf(sMonth);
			int iDay   = Integer.valueOf(sDay);
						
			// Only year, month and day are set, so the hour, minute, second and millisecond come
			// from the moment of saving.
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			
			cal.set(Calendar.YEAR, iYear);
			cal.set(Calendar.MONTH, iMonth-1);	// months start with 0 = January
			cal.set(Calendar.DAY_OF_MONTH, iDay);
			
			return cal.getTimeInMillis();
		}
		
		private boolean validationDate() {
			String sYear = mYearEditText.getText().toString();
			String sMonth = mMonthEditText.getText().toString();
			String sDay = mDayEditText.getText().toString();
			
			// Built as year.month.day to match the "yyyy.MM.dd" pattern passed to checkDate.
			String sDate = String.format("%s.%s.%s", sYear, sMonth, sDay);
			
			if (Util.checkDate(sDate, "yyyy.MM.dd") == true) {
				return true;
			} else {
				return false;
			}
		}
		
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
			
			// Setting 0 means centimetres (20 to 120); inches allow 7 to 47, about the same span,
			// since 47 * 2.54 = 119.4.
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
			
			// Setting 0 means kilograms (2 to 20); pounds allow 2 to 40.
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
				// A tap on the outer layout closes the popup without saving, the same as cancel.
				dismiss();
			} else if (v.getId() == R.id.growth_year_edit_text || 
					   v.getId() == R.id.growth_month_edit_text || 
					   v.getId() == R.id.growth_day_edit_text || v.getId() == R.id.lvInputDate) {
				Picker.datePickerDialog(context, dateSetListener);
			}
		}
	}
	
	/**
	 * Popup for editing a feeding entry in milk, breastfeeding or weaning mode.
	 */
	private class FeedEditPopupDialog extends HAPopupDialog implements View.OnClickListener, 
		CompoundButton.OnCheckedChangeListener {
		
		public FeedEditPopupDialog(Context contxt) {
			super(contxt);
		}

		// data
		int  miCurrentFeedMode = 0;	// 0:milk, 1:bf, 2:weaning.
		int  miAmPmType        = 0;	// 0 : am, 1 : pm
		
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
				// Converts a 24-hour time to 12-hour form: 0 becomes 12 am, 12 stays 12 pm, and 13
				// becomes 1 pm.
				mMinEditText.setText(Integer.toString(minute));

				boolean isAm = false;
				if (hourOfDay < 12) {
					isAm = true;
				}
				// midnight is shown as 12 am
				if (hourOfDay == 0) {
					hourOfDay = 12;
				}

				// miAmPmType and the toggle are set together; checked means pm.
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

		private NumberPicker.OnValueChangeListener onMilkNumListener = new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// metric picker steps by 5 ml
				if (Util.getFluidUnitSystem(context) == 0) {
					// The picker value is an index, e.g. index 24 shows 120 ml.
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

		private NumberPicker.OnValueChangeListener onWeaningNumListener = new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Picker indexes 0 to 3 map to a quarter through a whole portion, and the index is
				// kept in mWeaningValue; any other value changes nothing.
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

		ArrayList<Boolean> mWeaningTypeCheckedItem = new ArrayList<Boolean>();
		ArrayList<String> mWeaningTypes = new ArrayList<String>();

		
		@Override
		protected void onCreate() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.feed_add_popup, null);
			
			// The mode arrows are hidden, so the mode can only come from setCurrentFeedMode.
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
		 * Any value other than 0 or 1 selects weaning.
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
				// The leading space separates the unit from the amount.
				mMilkValueUnitText.setText(" ml");
			} else {
				mMilkValueUnitText.setText(" oz");
			}
		}
	}
}
