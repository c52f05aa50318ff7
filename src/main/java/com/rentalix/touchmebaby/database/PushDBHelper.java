/*
 * Stores received push messages in a local push.db table and reads them back as PushItem lists.
 * Each save stamps the current time in milliseconds and an unread flag of 0. Reads filter by
 * pushtype and return the newest first.
 */
package com.rentalix.touchmebaby.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentalix.common.PushItem;

import java.util.ArrayList;

public class PushDBHelper extends SQLiteOpenHelper {
	public PushDBHelper(Context context) {
		super(context, "push.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite assigns idx on each insert, and getPushList orders on it to put the latest
		// message first.
		db.execSQL("CREATE TABLE pushDB( " + "idx  INTEGER PRIMARY KEY "
				+ " AUTOINCREMENT  NOT NULL  UNIQUE, " + "type  TEXT, "
				+ "pushtype  TEXT, pushidx  INTEGER, message  TEXT, "
				+ "push_date  REAL," + "read  INTEGER " + ");");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void pushDataSaveDB(Context ctx, String push_type,
			String push_sub_type, String push_idx, String push_msg) {

		// Opens a new helper rather than using this instance, and closes its database before
		// returning.
		PushDBHelper mHelper = new PushDBHelper(ctx);
		SQLiteDatabase db = mHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("type", push_type);
		values.put("pushtype", push_sub_type);
		values.put("pushidx ", push_idx);
		values.put("message", push_msg);
		values.put("push_date", System.currentTimeMillis());
		values.put("read", 0);

		// If the plain insert throws any exception, the same values are written with replace
		// instead.
		try {
			db.insertOrThrow("pushDB", null, values);
		} catch (Exception e) {
			db.replace("pushDB", null, values);
		}

		db.close();

	}

	public ArrayList<PushItem> getPushList(Context ctx, String gp_type) {

		PushDBHelper mHelper = new PushDBHelper(ctx);
		SQLiteDatabase db = mHelper.getReadableDatabase();

		PushItem item;
		ArrayList<PushItem> retPostList = new ArrayList<PushItem>();

		Cursor cur = db
				.rawQuery(
						"SELECT idx,type, pushtype, pushidx, message, push_date, read FROM pushDB WHERE pushtype = ?"
								+ "  ORDER BY idx DESC",
						new String[] { String.valueOf(gp_type) });

		while (cur.moveToNext()) {

			// Cursor columns follow the SELECT order and map to PushItem's arguments in that
			// order, with push_date read as a long and read as a string. If no rows match, the
			// list is empty.
			item = new PushItem(cur.getString(0), cur.getString(1),
					cur.getString(2), cur.getString(3), cur.getString(4),
					cur.getLong(5), cur.getString(6));

			retPostList.add(item);
		}
		cur.close();
		db.close();

		return retPostList;
	}

	private int getColumn(Cursor query, String pattern) {
		return query.getColumnIndex(pattern);
	}

}
