/*
 * Lists activity-log entries of one event type, given by the launching intent under "Event", and
 * lets a long press delete an entry. makeList builds the rows with MakeHistoryList, binds them
 * through HistoryItemAdapter and shows a no-data text when nothing is found. A long press reads
 * the time shown in the row, asks for confirmation, deletes activitylog rows with that time for
 * the baby id in Common.giShowBabyID, and then rebuilds the list.
 */
package com.rentalix.touchmebaby;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rentalix.touchmebaby.database.ActivityLogDBHelper;
import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.HistoryListItem;
import com.rentalix.touchmebaby.util.MakeHistoryList;

import java.util.ArrayList;

public class SimpleLogActivity extends AppCompatActivity {
	Context context = this;
	String event_type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_log);
		
		/** Analytics 화면 기록 **/
		new AnalyticsUtil(this).setScreen();
		
		// The intent must carry extras; event_type is read by makeList and the delete log, so it
		// is set before the first makeList call.
		event_type = getIntent().getExtras().getString("Event");

		// History
		makeList();

		// Listener
		((ListView)findViewById(R.id.history_list)).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v,	int position, long id) {

				// The time comes from the displayed row rather than from the adapter item, so it
				// depends on getView writing getTime into log_time.
				final String time = ((TextView)v.findViewById(R.id.log_time)).getText().toString();

				Log.d("TouchMeBaby", " long click data => " + time + ", " + event_type);

				DialogInterface.OnClickListener okButton = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SQLiteDatabase db = (new ActivityLogDBHelper(context)).getWritableDatabase();
						// The time is bound as a query argument and the baby id is joined into the
						// where text; every row matching both is removed, so entries sharing a
						// time are deleted together.
						int delCnt = db.delete("activitylog", "time = ? and baby_id = " + Common.giShowBabyID, new String[] { time });
						
						Log.d("TouchMeBaby", "Delete Log count : " + delCnt);

						db.close();

						dialog.dismiss();
						// Rebuilding the list and adapter after closing the database makes the
						// deleted entry disappear from the screen.
						makeList();
					}
				};

				DialogInterface.OnClickListener cancelButton = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};


				new AlertDialog.Builder(context)
				.setMessage(R.string.listview_delete_item)
				.setPositiveButton("OK", okButton)
				.setNegativeButton("Cancel", cancelButton).show();
				
				// Returning false reports the long click as not handled.
				return false;
			}


		});
	}

	private void makeList() {
		ArrayList<HistoryListItem> arrData = new ArrayList<HistoryListItem>();
		arrData = MakeHistoryList.makeHistoryCategoryList(context, this, event_type);

		HistoryItemAdapter adapter = new HistoryItemAdapter(SimpleLogActivity.this, R.layout.history_item_list, arrData);
		ListView lv = (ListView)findViewById(R.id.history_list);
		
		lv.setAdapter(adapter);
		lv.setSelector(R.drawable.listview_selector_long);
		
		TextView no_data_text = (TextView)findViewById(R.id.no_data_text_simplelog);
		// ArrayAdapter reports empty when its count is zero, which switches the no-data text on.
		if(adapter.isEmpty()) {
			no_data_text.setVisibility(View.VISIBLE);
		} else {
			no_data_text.setVisibility(View.GONE);
		}
		
	}


	class HistoryItemAdapter extends ArrayAdapter<HistoryListItem> {
		private ArrayList<HistoryListItem> items;

		public HistoryItemAdapter(Context context, int textViewResourceId, ArrayList<HistoryListItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// Rows are inflated without a parent only when no recycled view is given;
				// otherwise the old view is reused.
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.history_item_list, null);
			}
			HistoryListItem item = items.get(position);
			// A null item leaves a recycled row showing whatever text it held before.
			if (item != null) {
				TextView tv_date = (TextView)v.findViewById(R.id.log_tv_date);
				TextView tv_event = (TextView)v.findViewById(R.id.log_tv_event);
				TextView tv_content = (TextView)v.findViewById(R.id.log_tv_content);
				TextView tv_time = (TextView)v.findViewById(R.id.log_time);
				tv_time.setText(item.getTime() + "");
				tv_date.setText(item.getDate());
				tv_event.setText(item.getEvent());
				tv_content.setText(item.getContent());
			}
			return v;
		}
	}
	
	
	/** mmClickHandler
	 *
	 *  button click 이용하는 함수
	 *
	 **/
	public void mmClickHandler(View v) {
		// Dispatches on the clicked view's id; back and save both close the screen with finish.
		if(v.getId() == R.id.mm_back) {				// 뒤로 가기 버튼

			finish();

		} else if(v.getId() == R.id.mm_list) {			// History 목록 버튼

		} else if(v.getId() == R.id.mm_save) {			// 저장 버튼

			finish();

		}
	}
}
