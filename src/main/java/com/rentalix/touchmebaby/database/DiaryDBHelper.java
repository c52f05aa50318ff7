/*
 * Manages the diary database, which has three tables: text entries, photo entries with up to three
 * paths, and audio entries. Each table has an autoincrement _id, a 10-character date string and a
 * baby_id that defaults to 0. onCreate builds all three tables at version 5, and onUpgrade picks a
 * migration by the exact pair of old and new versions. Upgrades from 2 rebuild each table through
 * a temporary renamed copy. Upgrades from 3 or 4 rebuild only the tables that are missing, filling
 * them from those temporary copies. getDiaryCountByDay counts one baby's text entries, optionally
 * only those after a given date.
 */
package com.rentalix.touchmebaby.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class DiaryDBHelper extends SQLiteOpenHelper {
	public DiaryDBHelper(Context context) {
		// Version 5 is the current schema version; onUpgrade is written against this number.
		super(context, "diary.db", null, 5);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String createSql;
		
		// Keep the column order here the same as in the INSERT ... SELECT statements of both
		// migration methods. Those inserts name no target columns, so values are copied by
		// position.
		createSql = "CREATE TABLE tbDiaryText (";
		createSql = createSql + "'_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , ";
		createSql = createSql + "'date' CHAR(10) NOT NULL, ";
		createSql = createSql + "'comment' TEXT, ";
		createSql = createSql + "'reg_date' DATETIME NOT NULL, ";
		createSql = createSql + "'update_date' DATETIME NOT NULL, ";
		createSql = createSql + "'baby_id' INTEGER NOT NULL  DEFAULT 0 ";
		createSql = createSql + ");";
		db.execSQL(createSql);
		
		createSql = "CREATE TABLE tbDiaryPhoto (";
		createSql = createSql + "'_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , ";
		createSql = createSql + "'date' CHAR(10) NOT NULL, ";
		createSql = createSql + "'photo_path_1' VARCAHR(255), ";
		createSql = createSql + "'photo_path_2' VARCAHR(255), ";
		createSql = createSql + "'photo_path_3' VARCAHR(255), ";
		createSql = createSql + "'reg_date' DATETIME NOT NULL, ";
		createSql = createSql + "'update_date' DATETIME NOT NULL, ";
		createSql = createSql + "'baby_id' INTEGER NOT NULL  DEFAULT 0  ";
		createSql = createSql + ");";
		db.execSQL(createSql);
		
		createSql = "CREATE TABLE tbDiaryAudio (";
		createSql = createSql + "'_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , ";
		createSql = createSql + "'date' CHAR(10) NOT NULL, ";
		createSql = createSql + "'audio_path' VARCAHR(255), ";
		createSql = createSql + "'audio_reg_date' DATETIME NOT NULL , ";
		createSql = createSql + "'reg_date' DATETIME NOT NULL, ";
		createSql = createSql + "'update_date' DATETIME NOT NULL, ";
		createSql = createSql + "'baby_id' INTEGER NOT NULL  DEFAULT 0  ";
		createSql = createSql + ");";
		db.execSQL(createSql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only these six version pairs do anything. Any other pair, for example 1 to 5, leaves the
		// schema as it is. Every pair starting at 2 runs editDateColumn, and every pair starting
		// at 3 or 4 runs createTableByTempTableData.
		if(oldVersion==2 && newVersion==3){
			editDateColumn(db);
		}else if(oldVersion==3 && newVersion==4){
			createTableByTempTableData(db);
		}else if(oldVersion==2 && newVersion==4){
			editDateColumn(db);
		}else if(oldVersion==2 && newVersion==5){
			editDateColumn(db);
		}else if(oldVersion==3 && newVersion==5){
			createTableByTempTableData(db);		
		}else if(oldVersion==4 && newVersion==5){
			createTableByTempTableData(db); 
		}
	}

	/**
	 * Rebuilds each of the three tables in a fixed sequence: rename it to the temporary name,
	 * create a new table with the current definition, copy the rows back, then drop the temporary
	 * table. The temporary names here must match the ones createTableByTempTableData reads from.
	 */
	private void editDateColumn(SQLiteDatabase db){
		String createSql = "";
		
		//rename tbDiaryText
		createSql = "ALTER TABLE 'tbDiaryText' RENAME TO 'oXHFcGcd04oXHFcGcd04_tbDiaryText'";
		db.execSQL(createSql);
		
		//create tbDiaryText
		createSql = "CREATE TABLE 'tbDiaryText' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, 'date' CHAR(10) NOT NULL ";
		createSql = createSql + ",'comment' TEXT,'reg_date' DATETIME NOT NULL, ";
		createSql = createSql + "'update_date' DATETIME NOT NULL ,'baby_id' INTEGER NOT NULL  DEFAULT 0 )";
		db.execSQL(createSql);
		
		//insert temp table data
		createSql = "INSERT INTO 'tbDiaryText' SELECT _id, date, comment, reg_date, update_date, baby_id FROM 'oXHFcGcd04oXHFcGcd04_tbDiaryText'";
		db.execSQL(createSql);
		
		//drop temp table
		createSql = "DROP TABLE 'oXHFcGcd04oXHFcGcd04_tbDiaryText'";
		db.execSQL(createSql);
		
		//rename tbDiaryPhoto
		createSql = "ALTER TABLE 'tbDiaryPhoto' RENAME TO 'oXHFcGcd04oXHFcGcd04_tbDiaryPhoto'";
		db.execSQL(createSql);

		
		//create tbDiaryPhoto
		createSql = "CREATE TABLE tbDiaryPhoto ('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , 'date' CHAR(10) NOT NULL, ";
		createSql = createSql + "'photo_path_1' VARCAHR(255), 'photo_path_2' VARCAHR(255), 'photo_path_3' VARCAHR(255), 'reg_date' DATETIME NOT NULL, ";
		createSql = createSql + "'update_date' DATETIME NOT NULL, 'baby_id' INTEGER NOT NULL  DEFAULT 0  )";
		db.execSQL(createSql);
		
		//insert temp table data
		createSql = "INSERT INTO 'tbDiaryPhoto' SELECT _id, date, photo_path_1, photo_path_2, photo_path_3, reg_date, update_date, baby_id FROM 'oXHFcGcd04oXHFcGcd04_tbDiaryPhoto'";
		db.execSQL(createSql);
		
		//drop temp table
		createSql = "DROP TABLE 'oXHFcGcd04oXHFcGcd04_tbDiaryPhoto'";
		db.execSQL(createSql);
				
		//rename tbDiaryAudio
		createSql = "ALTER TABLE 'tbDiaryAudio' RENAME TO 'oXHFcGcd04oXHFcGcd04_tbDiaryAudio'";
		db.execSQL(createSql);
		
		//create tbDiaryAudio
		createSql = "CREATE TABLE tbDiaryAudio ('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , 'date' CHAR(10) NOT NULL, ";
		createSql = createSql + "'audio_path' VARCAHR(255), 'audio_reg_date' DATETIME NOT NULL , 'reg_date' DATETIME NOT NULL, ";
		createSql = createSql + "'update_date' DATETIME NOT NULL, 'baby_id' INTEGER NOT NULL  DEFAULT 0 )";
		db.execSQL(createSql);
		
		//insert temp table data
		createSql = "INSERT INTO 'tbDiaryAudio' SELECT _id, date, audio_path, audio_reg_date, reg_date, update_date, baby_id FROM 'oXHFcGcd04oXHFcGcd04_tbDiaryAudio'";
		db.execSQL(createSql);
		
		//drop temp table
		createSql = "DROP TABLE 'oXHFcGcd04oXHFcGcd04_tbDiaryAudio'";
		db.execSQL(createSql);
		
	}

	/**
	 * Looks for each table in sqlite_master. A table that exists is left alone. A missing table is
	 * recreated and filled from its temporary copy, so that copy must exist, or the INSERT throws.
	 */
	private void createTableByTempTableData(SQLiteDatabase db){
		//exists check table(tbDiaryText)
		boolean tbDiaryTextCheck = false;
		Cursor tbDiaryTextCheckCusor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='tbDiaryText'", null);
		// A name match returns at most one row, so the loop runs zero times or once and sets the
		// flag only when the table exists.
		if(tbDiaryTextCheckCusor!=null)
			while(tbDiaryTextCheckCusor.moveToNext()){
				tbDiaryTextCheck = true;
			}
		tbDiaryTextCheckCusor.close();
		//exists check table(tbDiaryPhoto)
		boolean tbDiaryPhotoCheck = false;
		Cursor tbDiaryPhotoCheckCusor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='tbDiaryPhoto'", null);
		if(tbDiaryPhotoCheckCusor!=null)
			while(tbDiaryPhotoCheckCusor.moveToNext()){
				tbDiaryPhotoCheck = true;
			}		
		tbDiaryPhotoCheckCusor.close();
		//exists check table(tbDiaryAudio)		
		boolean tbDiaryAudioCheck = false;		
		Cursor tbDiaryAudioCheckCusor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='tbDiaryAudio'", null);
		if(tbDiaryAudioCheckCusor!=null)
			while(tbDiaryAudioCheckCusor.moveToNext()){
				tbDiaryAudioCheck = true;
			}	
		tbDiaryAudioCheckCusor.close();
		
		String createSql = "";
		
		// The three blocks are independent. For example, if only tbDiaryPhoto is missing, only the
		// photo table is rebuilt and only its temporary copy is dropped.
		if(!tbDiaryTextCheck){
			//create tbDiaryText
			createSql = "CREATE TABLE 'tbDiaryText' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, 'date' CHAR(10) NOT NULL ";
			createSql = createSql + ",'comment' TEXT,'reg_date' DATETIME NOT NULL, ";
			createSql = createSql + "'update_date' DATETIME NOT NULL ,'baby_id' INTEGER NOT NULL  DEFAULT 0 )";
			db.execSQL(createSql);		
			//insert temp table data		
			createSql = "INSERT INTO 'tbDiaryText' SELECT _id, date, comment, reg_date, update_date, baby_id FROM 'oXHFcGcd04oXHFcGcd04_tbDiaryText'";			
			db.execSQL(createSql);
			//drop temp table
			createSql = "DROP TABLE 'oXHFcGcd04oXHFcGcd04_tbDiaryText'";
			db.execSQL(createSql);
		}

		if(!tbDiaryPhotoCheck){
			//create tbDiaryPhoto
			createSql = "CREATE TABLE tbDiaryPhoto ('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , 'date' CHAR(10) NOT NULL, ";
			createSql = createSql + "'photo_path_1' VARCAHR(255), 'photo_path_2' VARCAHR(255), 'photo_path_3' VARCAHR(255), 'reg_date' DATETIME NOT NULL, ";
			createSql = createSql + "'update_date' DATETIME NOT NULL, 'baby_id' INTEGER NOT NULL  DEFAULT 0  )";
			db.execSQL(createSql);	
			
			//insert temp table data
			createSql = "INSERT INTO 'tbDiaryPhoto' SELECT _id, date, photo_path_1, photo_path_2, photo_path_3, reg_date, update_date, baby_id FROM 'oXHFcGcd04oXHFcGcd04_tbDiaryPhoto'";
			db.execSQL(createSql);
			
			//drop temp table
			createSql = "DROP TABLE 'oXHFcGcd04oXHFcGcd04_tbDiaryPhoto'";
			db.execSQL(createSql);
		}

		if(!tbDiaryAudioCheck){
			//create tbDiaryAudio
			createSql = "CREATE TABLE tbDiaryAudio ('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , 'date' CHAR(10) NOT NULL, ";
			createSql = createSql + "'audio_path' VARCAHR(255), 'audio_reg_date' DATETIME NOT NULL , 'reg_date' DATETIME NOT NULL, ";
			createSql = createSql + "'update_date' DATETIME NOT NULL, 'baby_id' INTEGER NOT NULL  DEFAULT 0 )";
			db.execSQL(createSql);
			
			//insert temp table data
			createSql = "INSERT INTO 'tbDiaryAudio' SELECT _id, date, audio_path, audio_reg_date, reg_date, update_date, baby_id FROM 'oXHFcGcd04oXHFcGcd04_tbDiaryAudio'";
			db.execSQL(createSql);
			
			//drop temp table
			createSql = "DROP TABLE 'oXHFcGcd04oXHFcGcd04_tbDiaryAudio'";
			db.execSQL(createSql);			
		}
	}
	
	public int getColumn(Cursor cursor, String columnName){
		return cursor.getColumnIndex(columnName);
	}	


	public int getDiaryCountByDay(String date, int baby_id){
		int count = 0;
		int cnt = 0;

		SQLiteDatabase db = getWritableDatabase();
		boolean hasDate = !TextUtils.isEmpty(date);
		// The date condition is added only for a non-empty date, and the date is bound as a
		// parameter. The test is a strict comparison of strings, so an entry whose date equals the
		// argument is not counted. baby_id is written into the SQL as a quoted literal.
		Cursor cursor = db.rawQuery("select count(*) cnt from tbDiaryText where 1=1 "+(hasDate?" and date>? ":"")+" and baby_id='"+baby_id+"'", hasDate ? new String[]{date} : null);

		// count(*) returns exactly one row. Its value is copied out unless it is zero, and in that
		// case count already holds 0, so the result is the same either way.
		while(cursor.moveToNext()){
			cnt = cursor.getInt(getColumn(cursor, "cnt"));
			if(cnt!=0) count = cnt;
		}
		cursor.close();
		db.close();

		return count;
	}	


}
