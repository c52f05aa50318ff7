package com.rentalix.touchmebaby;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity implements DialogInterface.OnDismissListener, OnChartValueSelectedListener {

	String locale;
	Context mAppContext;
	/**
	 * The activity itself. Pickers, toasts and the unit setting use it.
	 */
	Context context = this;
	/**
	 * Time of the log being edited. It is the key the update uses to find the row.
	 */
	long mEditLogTime = 0L;
	private int mWeaningValue = 0;

	/**
	 * 수정 Popup Dialog
	 */

	private class FeedEditPopupDialog extends HAPopupDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

		ToggleButton mAmPmSelectButton;
		EditText mBfLeftValueEditText;
		EditText mBfMemoText;
		LinearLayout mBfModeLayout;
		EditText mBfRightValueEditText;
		EditText mDayEditText;
		EditText mHourEditText;
		EditText mMilkMemoText;
		LinearLayout mMilkModeLayout;
		EditText mMilkValueEditText;
		TextView mMilkValueUnitText;
		EditText mMinEditText;
		ImageView mModeTitleImageView;
		EditText mMonthEditText;
		EditText mWeaningMemoText;
		LinearLayout mWeaningModeLayout;
		EditText mWeaningTypeText;
		TextView mWeaningValueText;
		TextView mWeaningValueUnit;
		EditText mYearEditText;

		int miCurrentFeedMode = 0;
		int miAmPmType = 0;
		String mStrMilkValue = "";
		String mStrLeftValue = "";
		String mStrRightValue = "";
		String mStrWeanigValue = "";
		String mStrWeanType = "";
		String mStrWeanMemo = "";
		String mStrMilkMemo = "";
		String mStrBfMemo = "";
		String mStrMilkUnit = "";
		long mlMillTimePK = 0;
		ArrayList<Boolean> mWeaningTypeCheckedItem = new ArrayList<Boolean>();

		/**
		 * Fills the dialog from the selected history entry. The date string's field order depends
		 * on the locale, and the mode is chosen from the event type.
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

				// If parsing fails the catch is empty and cal keeps the current time, so the
				// fields show now instead of the log's time.
				Date _date = sdf.parse(strDate);

				cal.setTime(_date);
			} catch (ParseException e) {

			}

			mlMillTimePK = selItem.getTime();
			mYearEditText.setText(cal.get(Calendar.YEAR) + "");
			// Calendar months are 0-based, so the field shows 1..12. The minus one at the MONTH
			// set undoes this.
			mMonthEditText.setText(cal.get(Calendar.MONTH) + 1 + "");
			mDayEditText.setText(cal.get(Calendar.DAY_OF_MONTH) + "");
			mHourEditText.setText(cal.get(Calendar.HOUR) + "");
			mMinEditText.setText(cal.get(Calendar.MINUTE) + "");
			// Calendar.HOUR reports 12 o'clock as 0. It is shown as 12 so the field stays in
			// 1..12, and getMillSecToInputDate maps it back.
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

			if (TextUtils.equals(strEventType, "feeding_mlik")) {

				if (strContent.contains("oz")) {
					mMilkValueUnitText.setText(" oz");
					mStrMilkUnit = "oz";
				} else {
					mMilkValueUnitText.setText(" ml");
					mStrMilkUnit = "ml";
				}
				// Drops the unit so "120 ml" becomes "120". The unit itself is kept separately in
				// mStrMilkUnit.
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

				// Strips the side labels and minute units so that, for example, "L:10min, R:5min"
				// becomes "10,5". Both a left and a right part are expected after the split.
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

			setCurrentFeedMode(miCurrentFeedMode);
		}

		/**
		 * Builds the feeding JSON for the current mode, writes it with the memo and the entered
		 * time, then refreshes the history list.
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
						// Imperial input is stored in ml at 30 per ounce and truncated, so 4.5 oz
						// is saved as "135". The stored milk value is therefore always in ml.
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

				// Both sides zero means nothing is saved. validationBfValue rejects this case too.
				if (iLeft == 0 && iRight == 0) { //예외 처리
					return;
				}

				try {

					JSONObject bf = new JSONObject();
					// A side with zero minutes is left out of the JSON. Left 10 with right 0 gives
					// {"bf":{"left":10}}.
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
			long mills = getMillSecToInputDate();

			// The whole JSON object goes into the value column. The memo is stored on its own.
			String weaningValue = root.toString();

			ActivityLogDBHelper mDBHelper = new ActivityLogDBHelper(HistoryActivity.this.getApplicationContext());
			sqlDB = mDBHelper.getWritableDatabase();

			ContentValues values = new ContentValues();


			values.put("time", mills);
			values.put("event", "feeding");
			values.put("value", weaningValue);
			values.put("baby_id", Common.giShowBabyID);
			values.put("memo", memo);
			// The row is matched on the log's original time in mEditLogTime, not the edited time,
			// so changing the date or hour moves the existing entry instead of adding a second
			// one.
			String whereclause = "time = " + "'" + HistoryActivity.this.mEditLogTime + "'" + " and " + "event = " + "'" + "feeding" + "'" + " and " + "baby_id = " + Common.giShowBabyID;
			try {
				sqlDB.update("activitylog", values, whereclause, null);

			} catch (Exception e) {
				// If the update throws, the same values are written with replace, which inserts a
				// row or overwrites one with a conflicting key.
				sqlDB.replace("activitylog", null, values);
			}
			sqlDB.close();

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mills);
			SimpleDateFormat sd = new SimpleDateFormat("yyyy.MM.dd, aa hh:mm");
			String time = sd.format(cal.getTime());

			new HAToast(context).makeShow(HistoryActivity.this.mAppContext, HistoryActivity.this.getResources().getString(R.string.edit_complete), Toast.LENGTH_SHORT);
			// The history list is rebuilt so the edited entry shows at once.
			HistoryActivity.this.makeHistoryCategoryList();

		}

		/**
		 * Converts the typed date and 12-hour time fields into epoch milliseconds in the default
		 * time zone.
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

			// Integer.valueOf throws NumberFormatException on an empty or non-numeric field. The
			// save paths run validationDate first, but the time-picker clicks call this directly.
			iYear = Integer.valueOf(ImputYear);
			iMonth = Integer.valueOf(ImputMonth);
			iDay = Integer.valueOf(ImputDay);
			iHour = Integer.valueOf(ImputHour);
			iMin = Integer.valueOf(ImputMin);

			// Converts the 12-hour fields to HOUR_OF_DAY. For example 3 PM becomes 15, 12 AM
			// becomes 0, and 12 PM stays 12.
			if (iHour < 12) {
				if (miAmPmType == 1) {
					iHour += 12;
				}
			} else if (iHour == 12) {
				if (miAmPmType == 0) {
					iHour = 0;
				}
			}

			// Seconds and milliseconds are not set and keep the values from the moment getInstance
			// ran.
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			calendar.set(Calendar.YEAR, iYear);
			calendar.set(Calendar.MONTH, iMonth - 1);
			calendar.set(Calendar.DATE, iDay);
			calendar.set(Calendar.HOUR_OF_DAY, iHour);
			calendar.set(Calendar.MINUTE, iMin);

			long values = calendar.getTimeInMillis();

			return values;
		}

		/**
		 * Sets the shown weaning portion text that save_feeding writes as the "weaning" value.
		 */
		public void setWeaningValue(String value) {
			mWeaningValueText.setText(value);
		}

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

				// Metric shows 61 entries in 5 ml steps (0..300 ml). Imperial shows 0..10 oz in
				// whole ounces. The step is chosen by max > 50.
				int max = 10;
				String strUnit = "ml";

				if (Util.getFluidUnitSystem(context) == 0) {

					max = 60;

					strUnit = "ml";

				} else {
					strUnit = "oz";
				}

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

				WeaningTypePopupWindow pop = new WeaningTypePopupWindow(context);
				pop.setTarget(mWeaningTypeText);
				pop.show(0, 0, 0, 0);

			} else if (v.getId() == R.id.feed_weaning_value_text_view) {

				// Four portion entries with indexes 0..3. The picker opens at mWeaningValue.
				String[] displayedValues = {"1/4 공기", "2/4 공기", "3/4 공기", "1 공기"};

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
				// The time picker is seeded with the time currently typed in the fields.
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
		 * Any mode other than 0 or 1 is saved as weaning.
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
		 * Weaning has no value check; only the date is validated.
		 */
		private void saveWeaning() {

			if (validationDate()) {

				save_feeding();
				dismiss();
			} else {
				new HAToast(context).makeShow(context, R.string.eidt_popup_date_error_text, Toast.LENGTH_SHORT);
			}
		}

		private void modeMilk() {
			miCurrentFeedMode = 0;
			mModeTitleImageView.setBackgroundResource(R.drawable.data_popup_tab_1);
			mBfModeLayout.setVisibility(View.GONE);
			mWeaningModeLayout.setVisibility(View.GONE);
			mMilkModeLayout.setVisibility(View.VISIBLE);

			mMilkValueEditText.setText(mStrMilkValue);
			mMilkMemoText.setText(mStrMilkMemo);
		}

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

		/**
		 * Modes are ordered milk (0), breastfeeding (1), weaning (2). Moving left steps back one
		 * and does nothing at milk.
		 */
		private void leftMoveFeedingInputItem() {

			if (miCurrentFeedMode == 0) { //Milk

			} else if (miCurrentFeedMode == 1) {
				modeMilk();
			} else { //미음
				modeBF();
			}

		}

		/**
		 * Moving right steps forward one and does nothing at weaning.
		 */
		private void rightMoveFeedingInputItem() {

			if (miCurrentFeedMode == 0) {
				modeBF();
			} else if (miCurrentFeedMode == 1) {
				modeWeaning();
			} else { //미음
			}

		}

		private boolean validationDate() {
			// The fields are joined into one string and checked with a 12-hour pattern, matching
			// how the hour field is filled.
			String strDate = String.format("%s.%s.%s %s:%s", mYearEditText.getText().toString(), mMonthEditText.getText().toString(), mDayEditText.getText().toString(), mHourEditText.getText().toString(), mMinEditText.getText().toString());

			return Util.checkDate(strDate, "yyyy.MM.dd h:m");
		}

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
				// Milk must be 10..300 ml for metric or 1..10 oz for imperial, inclusive. Empty or
				// non-numeric text fails before this point.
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

			// Parsing here relies on the checkValidationNumber checks above having passed.
			int iLeft = Integer.valueOf(strLeftValue);
			int iRight = Integer.valueOf(strRightValue);

			boolean bLeft = false;
			boolean bRight = false;
			// Each side must be 0..60 minutes and at least one side must be nonzero.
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

				// mWeaningTypeCheckedItem needs an entry for every adapter position whenever it is
				// non-empty. If it is empty, the row's check state is left as it was.
				if (mWeaningTypeCheckedItem != null && mWeaningTypeCheckedItem.size() > 0) {
					holder.ctv.setChecked(mWeaningTypeCheckedItem.get(position));
				}

				holder.ctv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Both the view and the backing list are flipped, so a recycled row reads
						// the right state in getView.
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
	}
}
