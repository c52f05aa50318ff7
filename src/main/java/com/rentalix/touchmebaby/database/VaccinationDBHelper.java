/*
 * Creates and versions vaccine.db, whose vaccine table holds schedule rows tagged with baby_id.
 */
package com.rentalix.touchmebaby.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VaccinationDBHelper extends SQLiteOpenHelper {
	public VaccinationDBHelper(Context context) {
		super(context, "vaccine.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE vaccine( " +
				"month INTEGER, " +
				"vaccine_name TEXT, " +
				"disease TEXT, " +
				"vaccine_info TEXT, " +
				"inoculate_date TEXT, " +
				"hospital_name TEXT," +
				"baby_id INTEGER NOT NULL DEFAULT 0 " +
				");"
		);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Going from version 1 to 2 adds baby_id with default 0 and keeps existing rows; any other
		// version change drops the table and recreates it empty.
		if (oldVersion == 1 && newVersion == 2) {
			addBabyIdColumn(db);
		} else {
			db.execSQL("DROP TABLE IF EXISTS vaccine");
			onCreate(db);
		}
	}

	private void addBabyIdColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE 'vaccine' ADD COLUMN 'baby_id' INTEGER NOT NULL  DEFAULT 0");
	}
}
