package com.rentalix.touchmebaby;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Activity hosting the edit dialogs for history entries. It listens for dialog dismissal and chart
 * value selection.
 */
public class HistoryActivity extends AppCompatActivity implements DialogInterface.OnDismissListener,OnChartValueSelectedListener
{
	Context mAppContext;
	String locale;
	Context context = this;
	/**
	 * Time key of the log row being edited. save() matches the row by this value and writes the
	 * new time over it.
	 */
	long mEditLogTime = 0;


	/*********************************  이유식 관련  ********************************/

	private class FeedEditPopupDialog extends HAPopupDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
	{
		/**
		 * Parallel to mWeaningTypes: index i is the checked state of type i, so both lists must
		 * have the same size.
		 */
		ArrayList<Boolean> mWeaningTypeCheckedItem = new ArrayList<>();
		ArrayList<String> mWeaningTypes = new ArrayList<>();

		private class WeaningTypePopupWindow extends HAPopupDialog implements View.OnClickListener
		{
			WeaningTypeListAdapter adapter;
			TextView targetTv;

			public void setTarget(TextView tv)
			{
				targetTv = tv;
			}

			public WeaningTypePopupWindow (Context context)
			{
				super (context);
			}

			@Override
			protected void onCreate ()
			{
				LayoutInflater infService = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ViewGroup layout = (ViewGroup) infService.inflate(R.layout.feed_weaning_type_select_popup, null);

				GridView gvWeaningType = (GridView) layout.findViewById(R.id.lv_weaning_type);
				ImageButton btnClose = (ImageButton) layout.findViewById(R.id.emotion_edit_popup_close_btn);
				Button btnSave = (Button) layout.findViewById(R.id.emotion_save_btn);
				Button btnCancel = (Button) layout.findViewById(R.id.emotion_cancel_btn);

				genWeaningTypeList();
				adapter = new WeaningTypeListAdapter(FeedEditPopupDialog.this.mWeaningTypes);
				gvWeaningType.setAdapter(adapter);

				btnClose.setOnClickListener(this);
				btnSave.setOnClickListener(this);
				btnCancel.setOnClickListener(this);

				setContentView(layout);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onClick (View v)
			{
				if (v.getId() == R.id.emotion_save_btn)
				{
					saveWeaningType();
				}
				else if (v.getId() == R.id.emotion_cancel_btn)
				{
					dismiss();
				}
				else if (v.getId() == R.id.emotion_edit_popup_close_btn)
				{
					dismiss();
				}
				else if (v.getId() == R.id.outside_layout)
				{
					dismiss();
				}
			}

			// 선택된 이유식 종류를 쉼표로 이어 대상 텍스트뷰에 표시한다.
			private void saveWeaningType()
			{
				// Joins checked types in list order, e.g. types A, B, C with A and C checked give
				// "A,C". Nothing checked gives "".
				String strTypes = "";
				for (int i = 0; i < FeedEditPopupDialog.this.mWeaningTypes.size(); i++)
				{
					if (FeedEditPopupDialog.this.mWeaningTypeCheckedItem.get(i))
					{
						if (!TextUtils.isEmpty(strTypes))
						{
							strTypes += ",";
						}
						strTypes += FeedEditPopupDialog.this.mWeaningTypes.get(i);
					}
				}

				if (targetTv != null)
				{
					targetTv.setText(strTypes);
				}
				dismiss();
			}

			// 이유식 종류 목록을 만들고, 선택 상태가 없으면 모두 해제 상태로 초기화한다.
			private void genWeaningTypeList()
			{
				String[] arrTypes = HistoryActivity.this.getResources().getStringArray(R.array.array_weaning_type);
				FeedEditPopupDialog.this.mWeaningTypes = new ArrayList<>(Arrays.asList(arrTypes));

				// A non-empty checked list is kept, so earlier selections survive reopening. It
				// must still match the length of the resource array.
				if (FeedEditPopupDialog.this.mWeaningTypeCheckedItem == null
						|| FeedEditPopupDialog.this.mWeaningTypeCheckedItem.size() < 1)
				{
					Boolean[] arrChecked = new Boolean[FeedEditPopupDialog.this.mWeaningTypes.size()];
					Arrays.fill(arrChecked, false);
					FeedEditPopupDialog.this.mWeaningTypeCheckedItem = new ArrayList<>(Arrays.asList(arrChecked));
				}
			}
		}
	}

	// 이유식 양 선택 메뉴
	private class WeaningSelectPopupMenu extends HAPopupWindow implements View.OnClickListener
	{
		FeedEditPopupDialog parent;

		public WeaningSelectPopupMenu (View anchor, FeedEditPopupDialog parent)
		{
			super (anchor);
			this.parent = parent;
		}

		@Override
		protected void onCreate ()
		{
			LayoutInflater infService = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup layout = (ViewGroup) infService.inflate(R.layout.feed_bowl_select_popup, null);

			ImageButton btnQuarter = (ImageButton) layout.findViewById(R.id.feed_bowl_select_1_4_btn);
			ImageButton btnHalf = (ImageButton) layout.findViewById(R.id.feed_bowl_select_2_4_btn);
			ImageButton btnThreeQuarters = (ImageButton) layout.findViewById(R.id.feed_bowl_select_3_4_btn);
			ImageButton btnFull = (ImageButton) layout.findViewById(R.id.feed_bowl_select_1_btn);

			btnQuarter.setOnClickListener(this);
			btnHalf.setOnClickListener(this);
			btnThreeQuarters.setOnClickListener(this);
			btnFull.setOnClickListener(this);

			setContentView(layout);
		}

		@Override
		public void onClick (View v)
		{
			if (v.getId() == R.id.feed_bowl_select_1_4_btn)
			{
				parent.setWeaningValue("1/4");
				dismiss();
			}
			else if (v.getId() == R.id.feed_bowl_select_2_4_btn)
			{
				parent.setWeaningValue("2/4");
				dismiss();
			}
			else if (v.getId() == R.id.feed_bowl_select_3_4_btn)
			{
				parent.setWeaningValue("3/4");
				dismiss();
			}
			else if (v.getId() == R.id.feed_bowl_select_1_btn)
			{
				parent.setWeaningValue("1");
				dismiss();
			}
		}
	}


	/*********************************  기저귀 관련  ********************************/

	private class DefecationEditPopupWindow extends HAPopupDialog implements View.OnClickListener,CheckBox.OnCheckedChangeListener
	{

		EditText mYearEditText;
		EditText mMonthEditText;
		EditText mDayEditText;
		EditText mHourEditText;
		EditText mMinEditText;
		ToggleButton mAmPmSelectButton;
		int miAmPmType = 0; // 0: AM, 1: PM
		EditText mDefMemoEditText;

		CheckBox mPeeCheck;
		boolean mbPeeCheck = false;

		CheckBox  mPooBadButton;
		CheckBox  mPooNormalButton;
		CheckBox  mPooGoodButton;

		LinearLayout mOutsideLayout;

		int miPooStateType = 0; // 1: bad, 2:normal, 3:goood

		long mlMillTimePK = 0;
		String strMemo ="";


		@Override
		public void onClick (View v)
		{
			if (v.getId() == R.id.defecation_save_btn)
			{
				saveDefecation();
			}
			else if (v.getId() == R.id.defecation_cancel_btn)
			{
				dismiss();
			}
			else if (v.getId() == R.id.defecation_edit_popup_close_btn)
			{
				dismiss();
			}
			else if (v.getId() == R.id.outside_layout)
			{
				dismiss();
			}
			else if (v.getId() == R.id.defecation_year_edit_text || v.getId() == R.id.defecation_month_edit_text
					|| v.getId() == R.id.defecation_day_edit_text || v.getId() == R.id.lvInputDate)
			{
				Picker.datePickerDialog(context, dateSetListener);
			}
			else if (v.getId() == R.id.defecation_time_hour_edit_text || v.getId() == R.id.defecation_time_min_edit_text
					|| v.getId() == R.id.defecation_time_am_pm_toggle_btn || v.getId() == R.id.lvInputTime)
			{
				// Starts the time picker at the time currently in the fields. Every date and time
				// field must hold a number, or Integer.valueOf throws.
				long lMillSec = getMillSecToInputDate();
				final Calendar c = Calendar.getInstance();
				c.setTimeInMillis(lMillSec);

				Picker.timePickerDialog(context, onTimeSetListener,c);
			}
		}

		public DefecationEditPopupWindow (Context context)
		{
			super (context);
		}

		@Override
		protected void onCreate ()
		{
			LayoutInflater infService = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup layout = (ViewGroup) infService.inflate(R.layout.defecation_add_popup, null);

			mOutsideLayout = (LinearLayout)layout.findViewById(R.id.outside_layout);

			ImageButton btnClose = (ImageButton)layout.findViewById(R.id.defecation_edit_popup_close_btn);
			Button btnSave = (Button)layout.findViewById(R.id.defecation_save_btn);
			Button btnCancel = (Button)layout.findViewById(R.id.defecation_cancel_btn);

			mYearEditText = (EditText)layout.findViewById(R.id.defecation_year_edit_text);
			mMonthEditText = (EditText)layout.findViewById(R.id.defecation_month_edit_text);
			mDayEditText = (EditText)layout.findViewById(R.id.defecation_day_edit_text);
			mHourEditText = (EditText)layout.findViewById(R.id.defecation_time_hour_edit_text);
			mMinEditText = (EditText)layout.findViewById(R.id.defecation_time_min_edit_text);
			mDefMemoEditText = (EditText)layout.findViewById(R.id.def_memo_text_view);
			mAmPmSelectButton = (ToggleButton)layout.findViewById(R.id.defecation_time_am_pm_toggle_btn);
			mAmPmSelectButton.setOnCheckedChangeListener(this);

			mPeeCheck = (CheckBox)layout.findViewById(R.id.defecation_pee_check_box);
			mPeeCheck.setOnCheckedChangeListener(this);
			mPooBadButton = (CheckBox)layout.findViewById(R.id.defecation_poo_bad_btn);
			mPooNormalButton = (CheckBox)layout.findViewById(R.id.defecation_poo_normal_btn);
			mPooGoodButton = (CheckBox)layout.findViewById(R.id.defecation_poo_good_btn);
			mPooBadButton.setOnCheckedChangeListener(this);
			mPooNormalButton.setOnCheckedChangeListener(this);
			mPooGoodButton.setOnCheckedChangeListener(this);
			mOutsideLayout.setOnClickListener(this);

			btnClose.setOnClickListener(this);
			btnSave.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
			layout.findViewById(R.id.lvInputDate).setOnClickListener(this);
			layout.findViewById(R.id.lvInputTime).setOnClickListener(this);

			mYearEditText.setOnClickListener(this);
			mMonthEditText.setOnClickListener(this);
			mDayEditText.setOnClickListener(this);
			mHourEditText.setOnClickListener(this);
			mMinEditText.setOnClickListener(this);

			setContentView(layout);
		}

		/**
		 * Fills the fields from a list item. The date string must match the locale pattern below,
		 * or the current time is shown instead.
		 */
		public void initData(HistoryListItem item)
		{
			Calendar c = Calendar.getInstance();

			strMemo = "";
			try
			{
				String strDate = item.getDate();
				strMemo = item.getMemo();

				SimpleDateFormat formatter;
				// Both patterns use a 24-hour HH field. Calendar.HOUR below turns it into 12-hour
				// form.
				if(locale.contains("ko"))
					formatter = new SimpleDateFormat("yyyy.MM.dd, HH:mm");
				else
					formatter = new SimpleDateFormat("MM.dd.yyyy, HH:mm");

				c.setTime(formatter.parse(strDate));
			}
			catch (ParseException e)
			{
				// 날짜를 읽지 못하면 현재 시간을 그대로 사용한다.
			}

			mYearEditText.setText("" + c.get(Calendar.YEAR));
			mMonthEditText.setText("" + (c.get(Calendar.MONTH)+1));
			mDayEditText.setText("" + c.get(Calendar.DAY_OF_MONTH));
			mHourEditText.setText("" + c.get(Calendar.HOUR));
			mMinEditText.setText("" + c.get(Calendar.MINUTE));
			mDefMemoEditText.setText(strMemo);


			// Calendar.HOUR gives 0 for both midnight and noon, shown as "12". 00:30 shows 12 AM
			// and 12:15 shows 12 PM.
			if (c.get(Calendar.HOUR) == 0)
			{
				mHourEditText.setText("12");
			}
			// AM
			if (c.get(Calendar.AM_PM) == Calendar.AM)
			{
				miAmPmType = 0;
				mAmPmSelectButton.setChecked(false);
			}
			// PM
			else if (c.get(Calendar.AM_PM) == Calendar.PM)
			{
				miAmPmType = 1;
				mAmPmSelectButton.setChecked(true);
			}
			// Matching uses the resource language, not the `locale` field above. Event text is
			// checked for Korean words only when the language is "ko".
			String lang = HistoryActivity.this.getResources().getConfiguration().locale.getLanguage();

			String strEvent = item.getContent();

			if(lang.equalsIgnoreCase("ko"))
			{
				// 소변 여부 결정
				// value 값에 따라 볼일의 종류를 결정한다.
				if (strEvent.contains("소변"))
				{
					mbPeeCheck = true;
					mPeeCheck.setChecked(true);
				}
				else
				{
					mbPeeCheck = false;
					mPeeCheck.setChecked(false);
				}

				// value 값에 따라 볼일의 종류를 결정한다.
				if (strEvent.contains("대변"))
				{
					// setChecked(true) also fires onCheckedChanged, which sets the same state
					// code. The explicit assignment keeps the code right if the box was already
					// checked.
					if (strEvent.contains("나쁨"))
					{
						mPooBadButton.setChecked(true);
						miPooStateType = 1;
					}
					else if (strEvent.contains("보통"))
					{
						mPooNormalButton.setChecked(true);
						miPooStateType = 2;
					}
					else if (strEvent.contains("양호"))
					{
						mPooGoodButton.setChecked(true);
						miPooStateType = 3;
					}
				}
				else
				{
					mPooBadButton.setChecked(false);
					mPooNormalButton.setChecked(false);
					mPooGoodButton.setChecked(false);
					miPooStateType = 0;
				}
			}else
			{
				// 소변 여부 결정
				// value 값에 따라 볼일의 종류를 결정한다
				if (strEvent.contains("Pee"))
				{
					mbPeeCheck = true;
					mPeeCheck.setChecked(true);
				}
				else
				{
					mbPeeCheck = false;
					mPeeCheck.setChecked(false);
				}

				// value 값에 따라 볼일의 종류를 결정한다.
				if (strEvent.contains("Poo"))
				{
					if (strEvent.contains("bad"))
					{
						mPooBadButton.setChecked(true);
						miPooStateType = 1;
					}
					else if (strEvent.contains("normal"))
					{
						mPooNormalButton.setChecked(true);
						miPooStateType = 2;
					}
					else if (strEvent.contains("good"))
					{
						mPooGoodButton.setChecked(true);
						miPooStateType = 3;
					}
				}
				else
				{
					mPooBadButton.setChecked(false);
					mPooNormalButton.setChecked(false);
					mPooGoodButton.setChecked(false);
					miPooStateType = 0;
				}
			}


		}

		/**
		 * Date check first, then pee/poo check. Either failure shows a toast and leaves the dialog
		 * open.
		 */
		private void saveDefecation()
		{

			if (!validationDate())
			{
				new HAToast(context).makeShow(context, R.string.eidt_popup_date_error_text, 0);
				return;
			}

			if (! validatonPeePooCheck())
			{
				new HAToast(context).makeShow(context, R.string.eidt_popup_info_error_text, 0);
				return;
			}

			save(); // 데이터 저장
			dismiss();

		}

		private void save()
		{
			String strYear = mYearEditText.getText().toString().trim();
			String strMonth = mMonthEditText.getText().toString().trim();
			String strDay = mDayEditText.getText().toString().trim();
			String strHour = mHourEditText.getText().toString().trim();
			String strMin = mMinEditText.getText().toString().trim();
			String strAmPm = "";

			if (miAmPmType == 0)
			{
				strAmPm = "AM";
			}
			else
			{
				strAmPm = "PM";
			}

			String eventContent = String.format("%s.%s.%s %s %s:%s", strYear, strMonth, strDay, strAmPm, strHour, strMin);
			// Nothing is written unless pee or a poo state is set.
			if (mbPeeCheck == false && miPooStateType == 0)
			{
				return;
			}

			// Builds the stored value in English whatever the UI language. Pee with normal gives
			// "Pee,Poo(normal)", pee alone gives "Pee", bad alone gives "Poo(bad)".
			String strValue = "";
			// 소변이 체크되어 있는경우
			if (mbPeeCheck)
			{
				if (miPooStateType == 0)
				{
					strValue = "Pee";
				}
				else
				{
					strValue = "Pee,";
				}
			}

			switch (miPooStateType)
			{
				case 1 :
					strValue += "Poo(bad)";
					break;
				case 2 :
					strValue += "Poo(normal)";
					break;
				case 3 :
					strValue += "Poo(good)";
					break;
			}

			// The new time becomes the row's time key, so editing the time moves the record.
			mlMillTimePK = getMillSecToInputDate();

			String strMemo = mDefMemoEditText.getText().toString();

			ActivityLogDBHelper mAlDbHelper;
			mAlDbHelper = new ActivityLogDBHelper(HistoryActivity.this.getApplicationContext());
			SQLiteDatabase db = mAlDbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("time", mlMillTimePK);
			values.put("event", "defecation");
			values.put("value", strValue);
			values.put("baby_id",Common.giShowBabyID);
			if(strMemo.getBytes().length >= 1)
			{
				values.put("memo", strMemo);
			}
			else
			{
				values.put("memo", "");
			}

			Log.d("TouchMeBaby", "Def : " + strValue);

			// Matches the row by its pre-edit time, the defecation event and the shown baby.
			String strCondition = "time = '" + mEditLogTime + "' and event = 'defecation' and baby_id = " + Common.giShowBabyID;
			try
			{
				// replace runs only when update throws. An update that matches no row does not
				// throw.
				db.update("activitylog", values, strCondition, null);
			}
			catch(Exception e)
			{
				db.replace("activitylog", null, values);
			}
			db.close();
			String strMsg = HistoryActivity.this.getResources().getString(R.string.edit_complete);
			new HAToast(context).makeShow(mAppContext, strMsg, 0);
			// Rebuilds the history list so it shows the written row.
			HistoryActivity.this.makeHistoryCategoryList();
		}

		/**
		 * Turns the 12-hour fields into epoch millis in the default time zone. Fields not set
		 * here, seconds and milliseconds, keep the values of the current moment.
		 */
		private long getMillSecToInputDate()
		{
			String strYear = mYearEditText.getText().toString();
			String strMonth = mMonthEditText.getText().toString();
			String strDay = mDayEditText.getText().toString();

			String strHour = mHourEditText.getText().toString();
			String strMin = mMinEditText.getText().toString();

			int iYear = Integer.valueOf(strYear);
			int iMonth = Integer.valueOf(strMonth);
			int iDay = Integer.valueOf(strDay);

			int iHour = Integer.valueOf(strHour);
			int iMin = Integer.valueOf(strMin);

			// 12시간제 입력을
			// 24시간제로 변경해 준다.
			if (iHour < 12)
			{
				// 오후인 경우 시간을 24시간제로 변경
				if (miAmPmType == 1)
				{
					iHour = iHour + 12;
				}
			}
			else if (iHour == 12)
			{
				// 오전인 경우 시간을 12시간제에서 24시간제로 변경
				if (miAmPmType == 0)
				{
					iHour = 0;
				}
			}

			Calendar cal = Calendar.getInstance(Locale.getDefault());

			cal.set(Calendar.YEAR, iYear);
			// Calendar months are 0-based, so the field value 3 (March) is stored as 2.
			cal.set(Calendar.MONTH, iMonth-1);
			cal.set(Calendar.DAY_OF_MONTH, iDay);

			cal.set(Calendar.HOUR_OF_DAY, iHour);
			cal.set(Calendar.MINUTE, iMin);

			return cal.getTimeInMillis();
		}


		// 저장: 날짜값 검사
		private boolean validationDate()
		{
			String strYear = mYearEditText.getText().toString();
			String strMonth = mMonthEditText.getText().toString();
			String strDay = mDayEditText.getText().toString();
			String strHour = mHourEditText.getText().toString();
			String strMin = mMinEditText.getText().toString();

			// The hour field is a 12-hour value, hence the "h" pattern. AM/PM is not part of this
			// check.
			String strDate = String.format("%s.%s.%s %s:%s", strYear, strMonth, strDay, strHour, strMin);

			String strFormat = "yyyy.MM.dd h:m";
			return Util.checkDate(strDate, strFormat);
		}

		// 저장: 소변 또는 대변 상태 중 하나라도 체크되었는지 검사
		private boolean validatonPeePooCheck()
		{
			// Valid when pee is checked or one poo state is set.
			if (mbPeeCheck || miPooStateType != 0)
			{
				return true;
			}
			return false;
		}



		@Override
		public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
		{
			if (buttonView.getId() == R.id.defecation_pee_check_box)
			{
				mbPeeCheck = isChecked;
			}else if(buttonView.getId() == R.id.defecation_time_am_pm_toggle_btn)
			{
				if(isChecked)
					miAmPmType = 1;
				else
					miAmPmType = 0;
			}
			else if (buttonView.getId() == R.id.defecation_poo_bad_btn)
			{
				// The three poo boxes act as one choice. Unchecking the others fires this listener
				// again with isChecked false, which resets the code to 0. The assignment after
				// those calls must stay last.
				if (isChecked)
				{
					mPooBadButton.setChecked(true);
					mPooNormalButton.setChecked(false);
					mPooGoodButton.setChecked(false);
					miPooStateType = 1;
				}
				else
				{
					miPooStateType = 0;
				}
			}
			else if (buttonView.getId() == R.id.defecation_poo_normal_btn)
			{
				if (isChecked)
				{
					mPooBadButton.setChecked(false);
					mPooNormalButton.setChecked(true);
					mPooGoodButton.setChecked(false);
					miPooStateType = 2;
				}
				else
				{
					miPooStateType = 0;
				}
			}
			else if (buttonView.getId() == R.id.defecation_poo_good_btn)
			{
				if (isChecked)
				{
					mPooBadButton.setChecked(false);
					mPooNormalButton.setChecked(false);
					mPooGoodButton.setChecked(true);
					miPooStateType = 3;
				}
				else
				{
					miPooStateType = 0;
				}
			}
		}

		private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				L.d ("DATE", year + "-" + monthOfYear + "-" + dayOfMonth);
				mYearEditText.setText (Integer.toString (year));
				// The picker month is 0-based. The field shows the 1-based month.
				mMonthEditText.setText (Integer.toString (monthOfYear + 1));
				mDayEditText.setText (Integer.toString (dayOfMonth));
			}
		};
		private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener()
		{

			@Override
			public void onTimeSet (TimePicker view, int hourOfDay, int minute)
			{
				mMinEditText.setText (Integer.toString (minute));

				// AM/PM is decided before midnight is rewritten as 12. Reversing the order would
				// treat hour 0 as PM.
				boolean isAM = (hourOfDay < 12);
				if (hourOfDay == 0)
					hourOfDay = 12;

				if (isAM)
				{
					miAmPmType = 0;
					mAmPmSelectButton.setChecked(false);
					mHourEditText.setText (Integer.toString (hourOfDay));
				}
				else
				{
					miAmPmType = 1;
					mAmPmSelectButton.setChecked(true);
					// 24-hour to 12-hour for PM: 12 stays 12 and 13 becomes 1.
					if (hourOfDay == 12)
						mHourEditText.setText (Integer.toString (hourOfDay));
					else
						mHourEditText.setText (Integer.toString (hourOfDay - 12));
				}
			}
		};
	}

	/**
	 * Edit dialog for a sleep entry, with start and end date/time fields and a sleep duration in
	 * hours and minutes.
	 */
	private class SleepEditPopupWindow extends HAPopupDialog implements View.OnClickListener, CheckBox.OnCheckedChangeListener
	{

		EditText mYearEditText;
		EditText mMonthEditText;
		EditText mDayEditText;
		EditText mHourEditText;
		EditText mMinEditText;
		ToggleButton mAmPmSelectButton;
		int miAmPmType = 0; // 0: AM, 1: PM
		EditText mSleMemo;

		EditText mYearEditTextEnd;
		EditText mMonthEditTextEnd;
		EditText mDayEditTextEnd;
		EditText mHourEditTextEnd;
		EditText mMinEditTextEnd;
		ToggleButton mAmPmSelectButtonEnd;
		int miAmPmTypeEnd = 0; // 0: AM, 1: PM

		EditText mSleepHourEditText;
		EditText mSleepMinEditText;

		long mlMillTimePK = 0;

		private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				L.d ("DATE", year + "-" + monthOfYear + "-" + dayOfMonth);
				mYearEditText.setText (Integer.toString (year));
				mMonthEditText.setText (Integer.toString (monthOfYear + 1));
				mDayEditText.setText (Integer.toString (dayOfMonth));

				PopupTimeSetting("end");
			}
		};

	}

}
