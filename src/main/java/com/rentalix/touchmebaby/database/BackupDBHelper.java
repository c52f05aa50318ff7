/*
 * Keeps a log of backup files in one SQLite table. setBackup adds a row with the file path and the
 * current time. delBackupItem marks a row as deleted with a flag instead of removing it, and
 * getBackupHistory returns only the unflagged rows, newest first. Each public method opens the
 * database, does its work and closes it, so callers keep no connection between calls.
 */
package com.rentalix.touchmebaby.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentalix.touchmebaby.util.BackupListItem;

import java.util.ArrayList;
import java.util.Date;

public class BackupDBHelper extends SQLiteOpenHelper {
	private Context mCtx;

	private static String DB_NAME = "backup_log.db";	
	private static String TABLE_NAME = "backup"; 

	public BackupDBHelper(Context context) {
		// Passes schema version 2 and no cursor factory, so a database file still at version 1
		// goes through onUpgrade when first opened.
		super(context, getDBName(), null, 2);
	}

	static String getDBName(){
		return DB_NAME;
	}

	/**
	 * Returns the package's versionCode, or 1 when looking up the app's own package name throws
	 * NameNotFoundException.
	 */
	private static int getDBVersion(Context context){
		int thisVersion = 1 ;

		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			thisVersion = info.versionCode;    	
		} catch (PackageManager.NameNotFoundException e) {

		}  
		return thisVersion;
	}  


	/**
	 * Because id is an INTEGER PRIMARY KEY, SQLite fills it from the rowid when an insert omits
	 * it, as setBackup does; isDel starts at 0 and result stays null for rows added by setBackup.
	 */
	private void createDB(SQLiteDatabase db){
		String createSql = "CREATE TABLE IF NOT EXISTS " +TABLE_NAME+" ( ";

		createSql = createSql + " id          INTEGER  PRIMARY KEY , ";  
		createSql = createSql + " date        LONG, ";
		createSql = createSql + " path        VARCHAR(500), ";
		createSql = createSql + " isDel       INTEGER DEFAULT 0,  ";
		createSql = createSql + " result      INTEGER  )";
		db.execSQL(createSql);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		createDB(db);	

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The statement uses IF NOT EXISTS, so an upgrade keeps an existing table and its rows
		// unchanged and only creates the table if it is missing.
		createDB(db);
	}


	public long setBackup(String filePath){
		SQLiteDatabase db = getWritableDatabase();


		Date currentTime = new Date();

		ContentValues values = new ContentValues();		
		values.put("path", filePath);
		values.put("date", currentTime.getTime());

		// insert returns the new row id, or -1 if the insert fails, and that value goes back to
		// the caller unchanged.
		long resultId = db.insert(TABLE_NAME, null, values);
		values.clear();

		db.close();

		return resultId;
	}


	public void delBackupItem(Integer id){
		SQLiteDatabase db = getWritableDatabase();
		// The id is placed directly into the SQL text; a null Integer throws NullPointerException
		// when it is unboxed for Integer.toString.
		db.execSQL("UPDATE "+TABLE_NAME+" SET isDel=1 WHERE id="+Integer.toString(id));
		db.close();
	}

	public int getColumn(Cursor cursor, String columnName){
		return cursor.getColumnIndex(columnName);
	}


	public ArrayList<BackupListItem> getBackupHistory(){
		ArrayList<BackupListItem> list = new ArrayList<BackupListItem>();

		int id = 0;
		String path = "";
		long date = 0;

		SQLiteDatabase db = getWritableDatabase();

		// isDel<>1 hides rows flagged by delBackupItem, and the descending date order puts a
		// backup stamped 200 ahead of one stamped 100.
		Cursor cursor = db.rawQuery("select id,date,path FROM "+TABLE_NAME+" WHERE isDel<>1 order by date desc", null);

		while(cursor.moveToNext()){
			id = cursor.getInt(getColumn(cursor, "id"));
			path = cursor.getString(getColumn(cursor, "path"));	
			date = cursor.getLong(getColumn(cursor, "date"));

			list.add(new BackupListItem(id, date,path));
		}

		cursor.close();
		db.close();

		return list;
	}


}
