/*
 * Shows the vaccination schedule of the baby picked in Common.giShowBabyID, reading rows of the
 * "vaccine" table and turning each row's month offset into a year/month counted from the birthday.
 * onCreate loads the birthday and, if the database file is absent, offers to build it; onResume
 * rebuilds the list through getVaccineListFromDB and VaccineListAdapter. Each row keeps its raw
 * fields in hidden text views, and the click, long-click and checkbox handlers read them back to
 * open VaccineAddActivity prefilled, delete the row, or clear a recorded shot. MakeVaccineDatabase
 * fills the table off the UI thread for creation and reset, then rebuilds the list.
 */
package com.rentalix.touchmebaby;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.rentalix.touchmebaby.database.MakeVaccineTable;
import com.rentalix.touchmebaby.database.VaccinationDBHelper;
import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class VaccineActivity2 extends AppCompatActivity {

	Context context = this;
	/**
	 * Set in onCreate, before onResume first builds the list; getVaccineListFromDB counts every
	 * schedule month from it, so at 0 the dates start from the epoch.
	 */
	long birthdayTimeMillis = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vaccine2);

		//툴바 활성화
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.toolbar);
		((TextView)actionBar.getCustomView().findViewById(R.id.tbTitle)).setText(this.getResources().getString(R.string.scr_title_vaccine));
		((TextView)actionBar.getCustomView().findViewById(R.id.tbBabyName)).setText(Util.getBabyname(this) + this.getResources().getString(R.string.scr_title_name_addstr));

		//Analytics
		AnalyticsUtil analyticsUtil = new AnalyticsUtil(this);
		analyticsUtil.setScreen();

		// 아이 생일
		birthdayTimeMillis = Util.getBirthTimeMillis(context);
		// 데이터베이스 생성
		checkVaccineDB();

		TextView tv = (TextView) findViewById(R.id.baby_name_text_view);
		tv.setText(Util.getBabyname(context));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Building the list here rather than in onCreate refreshes it each time the screen returns
		// to the foreground, for instance after VaccineAddActivity finishes.
		makeVaccineList();
	}

	private void checkVaccineDB() {
		String packageName = getPackageName();
		String strDatabasePath = getDatabasePath("vaccine.db").getPath();
		// Only the file's existence is tested; an existing but empty table is handled later by
		// makeVaccineList's empty-list notice.
		if(new File(strDatabasePath).exists() == false) {
			AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(context);
			// Not cancelable, so the user can only go on by accepting, which starts the table
			// build.
			alertDlgBuilder.setMessage(getResources().getString(R.string.makingVaccineTable))
					.setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							new MakeVaccineDatabase().execute(null, null, null);
						}
					})
					.show();
		}
	}

	/**
	 * Every menu item leads to the reset prompt; returning false leaves the item to the
	 * framework's normal handling as well.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.resetVaccineTable))
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Rebuilds the table for the current baby in the background, and its
						// onPostExecute rebuilds the list.
						new MakeVaccineDatabase().execute(null, null, null);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

		return false;
	}

	/**
	 * Shown when the current baby has no rows; the OK handler does nothing, so pressing it just
	 * closes the dialog.
	 */
	private void requestVaccineTable() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.vaccine_table_empty)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
	}

	private void makeVaccineList() {
		Log.d("TouchMeBaby", "makeVaccineList() is called.");
		ArrayList<VaccineItem> items = getVaccineListFromDB();
		// With no rows the method returns before touching the ListView, so no new adapter is set.
		if(items.size() == 0) {
			requestVaccineTable();
			return;
		}
		// A new adapter over a fresh query is made on every call, so each rebuild shows the
		// database's current contents.
		VaccineListAdapter adapter = new VaccineListAdapter(this, R.layout.vaccine_item_list2, items);
		ListView listv = (ListView) findViewById(R.id.lv_vaccine_list);
		listv.setAdapter(adapter);
		listv.setSelector(R.drawable.listview_selector_long);
		listv.setOnItemClickListener(vaccineItemClickListener);
		listv.setOnItemLongClickListener(vaccineItemLongClickListener);
	}

	private AdapterView.OnItemLongClickListener vaccineItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			// Reads the hidden name and disease views filled in getView rather than the visible
			// lines.
			String vaccine_name = ((TextView)view.findViewById(R.id.vaccine_item_list_name)).getText().toString();
			String disease = ((TextView)view.findViewById(R.id.vaccine_item_list_disease)).getText().toString();

			// Alert to delete
			deleteItem(vaccine_name, disease);

			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}
	};

	/**
	 * 아이템 삭제
	 * @param vaccine_name
	 * @param disease
	 */
	private void deleteItem(final String vaccine_name, final String disease) {
		String strAlertMsg = getResources().getString(R.string.deleteVaccineItem);
		String tempVaccineName = "_name_";
		// The "_name_" placeholder in the string resource is replaced by the vaccine name shown in
		// the prompt.
		strAlertMsg = strAlertMsg.replace(tempVaccineName, vaccine_name);

		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setMessage(strAlertMsg)
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						VaccinationDBHelper helper = new VaccinationDBHelper(getApplicationContext());
						SQLiteDatabase db = helper.getWritableDatabase();
						// Rows are matched on vaccine name, disease and the shown baby together,
						// so the same vaccine listed for another baby is untouched; rtn is the
						// number of rows removed.
						int rtn = db.delete("vaccine", "vaccine_name = ? and disease = ? and baby_id = " + Common.giShowBabyID, new String[] { vaccine_name, disease });
						Log.d("TouchMeBaby", "Delete Row : " + rtn);
						db.close();
						// The list is rebuilt from the database so the removed row disappears.
						makeVaccineList();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private ArrayList<VaccineItem> getVaccineListFromDB() {

		ArrayList<VaccineItem> items = new ArrayList<VaccineItem>();

		// Get list from database
		VaccinationDBHelper helper = new VaccinationDBHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] vaccination_columns = new String[] {
				"month",
				"vaccine_name",
				"disease",
				"inoculate_date",
				"hospital_name"
		};
		// Sorted by month and then name, so rows appear in schedule order.
		Cursor cursor = db.query("vaccine", vaccination_columns, "baby_id = " + Common.giShowBabyID, null, null, null, "month asc, vaccine_name asc");
		// Vaccination Table start date =  birthday
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(birthdayTimeMillis);
		int birth_yyyy = calendar.get(Calendar.YEAR);
		int birth_mm = (calendar.get(Calendar.MONTH) + 1);

		while(cursor.moveToNext()) {
			int month = cursor.getInt(0);
			// 접종 개월 수를 생일 기준 년/월로 변환
			int y = (month / 12) + birth_yyyy;
			// birth_mm is 1 to 12 and month % 12 is 0 to 11, so m is at most 23 and one carry is
			// enough.
			int m = (month % 12) + birth_mm;
			if(m> 12) {
				// Example: born in month 3, a row at month 11 gives m = 14, so y goes up by one
				// and m becomes 2.
				y += m/12;
				m = m%12;
			}
			String date = y + "/" + m;
			// The constructor takes the month last; it is kept as the raw offset string so
			// handlers can parse it back into an int.
			items.add(new VaccineItem(date,cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),(cursor.getInt(0)+"")));
		}
		cursor.close();
		db.close();

		return items;
	}

	/**
	 * onPreExecute shows a blocking progress dialog on the UI thread, doInBackground builds the
	 * table, and onPostExecute closes the dialog and reloads the list.
	 */
	class MakeVaccineDatabase extends AsyncTask<Object, Object, Object> {

		ProgressDialog makedbprogressdialog;

		@Override
		protected Object doInBackground(Object... arg0) {

			Log.d("TouchMeBaby", "MakeVaccineDatabase RUN!!");
			// Builds the table for whichever baby Common.giShowBabyID names when the task runs.
			MakeVaccineTable.init_database(context, Common.giShowBabyID);

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so closing the dialog and rebuilding the list
			// here is allowed. A screen destroyed meanwhile took the dialog's window with it, and
			// has no list left to rebuild.
			if (isDestroyed()) return;
			makedbprogressdialog.dismiss();

			makeVaccineList();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			makedbprogressdialog = new ProgressDialog(context);
			makedbprogressdialog.setMessage("Please wait..");
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			makedbprogressdialog.setCancelable(false);
			makedbprogressdialog.show();


		}

	}

	class VaccineListAdapter extends ArrayAdapter<VaccineItem> {

		/**
		 * The same list given to the ArrayAdapter, read here by position.
		 */
		private ArrayList<VaccineItem> items;
		public VaccineListAdapter(Context context, int vaccine_item_list, ArrayList<VaccineItem> items) {
			super(context, vaccine_item_list, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on each call, so both branches below start from the layout's
			// default visibility and colors.
			final View itemView = vi.inflate(R.layout.vaccine_item_list2, null);

			VaccineItem v = items.get(position);
			if (v != null) {
				String vaccine_name = v.getVaccineName();
				((TextView) itemView.findViewById(R.id.vaccine_item_list_line1)).setText(vaccine_name);

				CheckBox cb = (CheckBox) itemView.findViewById(R.id.CheckBox);
				String shot_date = v.getShotDate();
				// inoculate_date decides the state: an empty value (length 0) shows an unchecked
				// box with the scheduled date and disease; a value longer than two characters
				// counts as a recorded shot.
				if (shot_date.length() > 2) {
					cb.setChecked(true);
					// The box itself is made not clickable when a shot is recorded; taps are
					// handled by the ll_checkbox container listener below.
					cb.setClickable(false);
					// 접종 했을 경우
					((TextView) itemView.findViewById(R.id.vaccine_item_list_line2_date)).setText(shot_date);
					((TextView) itemView.findViewById(R.id.vaccine_item_list_line2_date)).setTextColor(0xa0ffffff);
					// A recorded row shows shot date and hospital in place of the disease line.
					itemView.findViewById(R.id.vaccine_item_list_line2_disease).setVisibility(View.GONE);
					((TextView) itemView.findViewById(R.id.vaccine_item_list_line2_hospital)).setText(v.getHospitalName());
					((TextView) itemView.findViewById(R.id.vaccine_item_list_line2_hospital)).setTextColor(0xa0ffffff);
					itemView.findViewById(R.id.vaccine_item_list_line2_hospital).setVisibility(View.VISIBLE);
				} else {
					// 접종 하지 않았을 경우
					cb.setChecked(false);
					((TextView) itemView.findViewById(R.id.vaccine_item_list_line2_date)).setText(v.getDate());
					((TextView) itemView.findViewById(R.id.vaccine_item_list_line2_disease)).setText(v.getDisease());
				}

				/// Hidden
				((TextView) itemView.findViewById(R.id.vaccine_item_list_shotdate)).setText(shot_date);
				((TextView) itemView.findViewById(R.id.vaccine_item_list_date)).setText(v.getDate());
				((TextView) itemView.findViewById(R.id.vaccine_item_list_month)).setText(v.getMonth());
				((TextView) itemView.findViewById(R.id.vaccine_item_list_name)).setText(v.getVaccineName());
				((TextView) itemView.findViewById(R.id.vaccine_item_list_disease)).setText(v.getDisease());
				((TextView) itemView.findViewById(R.id.vaccine_item_list_hospitalname)).setText(v.getHospitalName());

				// Reads the row's hidden fields back from itemView when tapped, so the handler
				// uses what the row was bound with.
				itemView.findViewById(R.id.ll_checkbox).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						CheckBox a_cb = (CheckBox) itemView.findViewById(R.id.CheckBox);
						// Checked means a shot is recorded, so the tap offers to clear it;
						// unchecked opens the add screen to record one.
						if(a_cb.isChecked())
						{
							final String vaccine_name = ((TextView)itemView.findViewById(R.id.vaccine_item_list_name)).getText().toString();
							final String disease = ((TextView)itemView.findViewById(R.id.vaccine_item_list_disease)).getText().toString();
							final String month = ((TextView)itemView.findViewById(R.id.vaccine_item_list_month)).getText().toString();
							final String shot_date = ((TextView)itemView.findViewById(R.id.vaccine_item_list_shotdate)).getText().toString();
							final String hospital = ((TextView)itemView.findViewById(R.id.vaccine_item_list_hospitalname)).getText().toString();

							String strAlertMsg = getResources().getString(R.string.deleteVaccineItemReset);
							String tempVaccineName = "_name_";
							strAlertMsg = strAlertMsg.replace(tempVaccineName, vaccine_name);

							AlertDialog.Builder builder= new AlertDialog.Builder(VaccineActivity2.this);
							builder.setMessage(strAlertMsg)
									.setCancelable(false)
									.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											VaccinationDBHelper helper = new VaccinationDBHelper(getApplicationContext());
											SQLiteDatabase db = helper.getWritableDatabase();

											ContentValues values = new ContentValues();
											// month here came from an int column turned into a
											// string, so parsing it back gives the original
											// number.
											values.put("month", Integer.parseInt(month));
											values.put("vaccine_name", vaccine_name);
											values.put("disease", disease);
											values.put("vaccine_info", "");
											values.put("inoculate_date", "");
											values.put("hospital_name", "");
											values.put("baby_id", Common.giShowBabyID);
											// An update, not a delete: the row stays in the
											// schedule with inoculate_date, hospital_name and
											// vaccine_info set to empty, so it shows unchecked
											// after the rebuild.
											int rtn = db.update("vaccine", values, "vaccine_name = ? and disease = ? and baby_id = " + Common.giShowBabyID, new String[] { vaccine_name, disease });
											Log.d("TouchMeBaby", "Delete Row : " + rtn);
											db.close();
											// Rebuilds the list so the row shows as unrecorded.
											makeVaccineList();
										}
									})
									.setNegativeButton("No", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						}
						else
						{
							String month = ((TextView)itemView.findViewById(R.id.vaccine_item_list_month)).getText().toString();
							String name = ((TextView)itemView.findViewById(R.id.vaccine_item_list_name)).getText().toString();
							String disease = ((TextView)itemView.findViewById(R.id.vaccine_item_list_disease)).getText().toString();
							String shotdate = ((TextView)itemView.findViewById(R.id.vaccine_item_list_shotdate)).getText().toString();
							String hospital = ((TextView)itemView.findViewById(R.id.vaccine_item_list_hospitalname)).getText().toString();

							// Defaults to 0 if the hidden month text does not parse.
							int iMonth = 0;
							try {
								iMonth = Integer.parseInt(month);
							} catch (Exception e) {
							}
							call_vaccine_add_with_info(iMonth, name , disease, shotdate, hospital );
						}

					}
				});
			}
			return itemView;

		}
	}

	/**
	 * One list row: date is the computed "year/month" text, month the raw offset, shot_date the
	 * stored inoculation date, empty if none.
	 */
	class VaccineItem {
		private String month;
		private String date;
		private String vaccine_name;
		private String disease;
		private String shot_date;
		private String hospital_name;

		public VaccineItem(String d, String vname, String dis, String sd, String hn, String m) {
			date = d;
			vaccine_name = vname;
			disease = dis;
			shot_date = sd;
			hospital_name = hn;
			month = m;
		}
		public String getDate() {
			return date;
		}
		public String getVaccineName() {
			return vaccine_name;
		}
		public String getDisease() {
			return disease;
		}
		public String getShotDate() {return shot_date;}
		public String getHospitalName() {
			return hospital_name;
		}
		public String getMonth()
		{
			return month;
		}
	}

	/**
	 * Opens VaccineAddActivity with the row's values as extras, so it opens on an existing
	 * schedule entry.
	 */
	private void call_vaccine_add_with_info(int month,String v_name, String dis, String shotdate, String hospital  ) {
		Intent vaccine_add_intent = new Intent(this, VaccineAddActivity.class);
		vaccine_add_intent.putExtra("month", month);
		vaccine_add_intent.putExtra("name", v_name);
		vaccine_add_intent.putExtra("disease", dis);
		vaccine_add_intent.putExtra("shotdate", shotdate);
		vaccine_add_intent.putExtra("hospital", hospital);
		startActivity(vaccine_add_intent);
	}
	private void add_vaccine_item()
	{
		// Starts the add screen with no extras, unlike call_vaccine_add_with_info.
		Intent vaccine_add_intent = new Intent(getApplicationContext(), VaccineAddActivity.class);
		startActivity(vaccine_add_intent);
	}

	/**
	 * Dispatches on the tapped view's id among the bottom navigation buttons; other ids do
	 * nothing.
	 */
	public void mmClickHandler(View target) {

		int viewId = target.getId();

		if(viewId == R.id.down_navi_home_btn)
		{
			Intent intent = new Intent(this, MainActivity2.class);
			// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity2 instance, finishing
			// the activities above it rather than stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);

		}
		else if(viewId == R.id.down_navi_add_btn)
		{
			add_vaccine_item();
		}
		else if(viewId == R.id.down_navi_reset_btn)
		{
			AlertDialog.Builder builder= new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.resetVaccineTable))
					.setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Same reset path as the options menu: rebuild the table, then reload
							// the list.
							new MakeVaccineDatabase().execute(null, null, null);
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	private AdapterView.OnItemClickListener vaccineItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The hidden views carry the raw values; the visible lines show different text
			// depending on whether a shot is recorded.
			String month = ((TextView)view.findViewById(R.id.vaccine_item_list_month)).getText().toString();
			String vaccine_name = ((TextView)view.findViewById(R.id.vaccine_item_list_name)).getText().toString();
			String disease = ((TextView)view.findViewById(R.id.vaccine_item_list_disease)).getText().toString();
			String shot_date = ((TextView)view.findViewById(R.id.vaccine_item_list_shotdate)).getText().toString();
			String hospital_name = ((TextView)view.findViewById(R.id.vaccine_item_list_hospitalname)).getText().toString();

			int iMonth = 0;
			try {
				iMonth = Integer.parseInt(month);
			} catch (Exception e) {
			}

			// Tapping anywhere else on a row opens the add screen prefilled, whether or not a shot
			// is recorded.
			call_vaccine_add_with_info(iMonth, vaccine_name, disease, shot_date, hospital_name);
		}
	};
}
