/*
 * Shows push notifications stored in a local database as a list, filtered by a category string
 * chosen with three buttons. Each button click stores the category in pushSType and calls
 * makePushList. makePushList reads the matching rows through PushDBHelper and replaces the
 * ListView's adapter with a new PushListAdapter. The adapter inflates one row per item, keeps the
 * row's four text views in a ViewWrapper stored as the view tag, and fills them with a 1-based
 * position, type, message and formatted date.
 */
package com.rentalix.touchmebaby;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rentalix.common.PushItem;
import com.rentalix.touchmebaby.database.PushDBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PushListActivity extends AppCompatActivity {

	private PushListAdapter mPushListAdapter = null;
	public ListView mPushList = null;
	Context context = this;

	/**
	 * Category for the first list shown in onCreate; each button click overwrites it before
	 * reloading.
	 */
	private String pushSType = "NOTICE";

	Button btn_notice = null;
	Button btn_message = null;
	Button btn_trade = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pushlist);

		btn_notice = (Button) findViewById(R.id.btn_notice);
		btn_message = (Button) findViewById(R.id.btn_message);
		btn_trade = (Button) findViewById(R.id.btn_trade);

		// The list is loaded before the listeners are attached, so the screen opens on the NOTICE
		// category.
		makePushList(pushSType);

		// Listener
		btn_notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pushSType = "NOTICE";
				makePushList(pushSType);
			}
		});

		btn_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pushSType = "MESSAGE";
				makePushList(pushSType);
			}
		});

		btn_trade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				pushSType = "TRADE";
				makePushList(pushSType);
			}
		});

	}

	private void makePushList(String pushStr) {

		// A new helper is built on every reload; getReadableDatabase opens the database before
		// getPushList queries it, and its return value is not kept.
		PushDBHelper mDBHelper = new PushDBHelper(getApplicationContext());
		mDBHelper.getReadableDatabase();

		ArrayList<PushItem> arrLData = mDBHelper.getPushList(context, pushStr);

		mPushList = (ListView) findViewById(R.id.push_history_list);
		// A fresh adapter is made on each reload, so the previous category's rows are replaced
		// rather than merged.
		mPushListAdapter = new PushListAdapter(arrLData);

		mPushList.setAdapter(mPushListAdapter);
	}


	class ViewHolder {

		public TextView 	tv_idx = null;					// ListVIewItem 번호
		public TextView 	tv_pushtype = null;				// Push 구분값
		public TextView 	tv_message = null;				// Push 메세지
		public TextView 	tv_push_date = null;			// Push 받은 날짜

	}

	/**
	 * Holds one row view and looks up each TextView only on its first request, keeping the found
	 * view for later calls on the same recycled row.
	 */
	class ViewWrapper {
		private View mBaseView = null;

		private TextView 	tv_idx = null;					// ListVIewItem 번호
		private TextView 	tv_pushtype = null;				// Push 구분값
		private TextView 	tv_message = null;				// Push 메세지
		private TextView 	tv_push_date = null;			// Push 받은 날짜


		public ViewWrapper(View baseView) {
			this.mBaseView = baseView;
		}

		// -------인덱스-------
		public TextView getTv_idxTextView(){

			if (tv_idx == null){
				tv_idx = (TextView)mBaseView.findViewById(R.id.tv_idx);
			}
			// Selection is set on every call; a selected TextView runs a marquee if its layout
			// enables marquee ellipsizing.
			tv_idx.setSelected(true);
			return tv_idx;

		}

		// -------pushtype-------
		public TextView getTv_pushtypeTextView(){

			if (tv_pushtype == null){
				tv_pushtype = (TextView)mBaseView.findViewById(R.id.tv_pushtype);
			}
			tv_pushtype.setSelected(true);
			return tv_pushtype;

		}

		// -------message-------
		public TextView getTv_messageTextView(){

			if (tv_message == null){
				tv_message = (TextView)mBaseView.findViewById(R.id.tv_message);
			}
			tv_message.setSelected(true);
			return tv_message;

		}

		// -------Push 받은 날짜-------
		public TextView getTv_push_dateTextView(){

			if (tv_push_date == null){
				tv_push_date = (TextView)mBaseView.findViewById(R.id.tv_push_date);
			}
			tv_push_date.setSelected(true);
			return tv_push_date;

		}

	}


	class PushListAdapter extends ArrayAdapter<PushItem> {

		ArrayList<PushItem> listData = null;
		private LayoutInflater inflater;
		private int nListCnt = 0;

		public PushListAdapter(ArrayList<PushItem> listData) {
			super(context, R.layout
					.push_item_list, listData);
			this.listData = listData;
			// The count is fixed here and getCount returns it, so items added to listData after
			// construction are not shown.
			nListCnt = listData.size();


			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}



		@Override
		public int getCount() {

			return nListCnt;
		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewWrapper wrapper = null;

			// Recycled rows reuse the ViewWrapper kept in their tag, so each row view is searched
			// with findViewById only once per field.
			if (convertView == null) {

				convertView = getLayoutInflater().inflate(
						R.layout.push_item_list, parent, false);

				wrapper = new ViewWrapper(convertView);

				convertView.setTag(wrapper);

			} else {

				// Get ViewWrapper object from the ViewholderPattern
				wrapper = (ViewWrapper) convertView.getTag();

			}


			// 날짜변환
			Long date =  listData.get(position).getDate();
			// The stored value is taken as milliseconds since the epoch and shown as yyyy-MM-dd in
			// the device's default time zone; for example, 0 becomes 1970-01-01 in UTC.
			Date dateObj = new Date(date);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateStr = sdf.format(dateObj);


			// Set wrapper data
			TextView tv_idx = wrapper.getTv_idxTextView();
			TextView tv_pushtype = wrapper.getTv_pushtypeTextView();			// Push 구분값
			TextView tv_message = wrapper.getTv_messageTextView();				// Push 메세지
			TextView tv_push_date = wrapper.getTv_push_dateTextView();

			// Position is 0-based, so the first row shows 1.
			tv_idx.setText((position + 1) + "");
			// Concatenating with an empty string turns a null field into the text "null" instead
			// of passing null to setText.
			tv_pushtype.setText(listData.get(position).getPushtype() + "");
		    tv_message.setText(listData.get(position).getMessage() + "");
			tv_push_date.setText(dateStr);

			return convertView;

		}
	}

}
