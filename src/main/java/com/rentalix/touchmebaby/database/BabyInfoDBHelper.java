/*
 * Opens babyInfo.db at version 2, with one tbBabyInfo row per baby holding a name, a birthday, a
 * sex, a unique baby_id and a top_bar flag.
 */
package com.rentalix.touchmebaby.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BabyInfoDBHelper extends SQLiteOpenHelper {

	public BabyInfoDBHelper(Context context) {
        super(context, "babyInfo.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbBabyInfo ( '_id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL UNIQUE, 'baby_name' CHAR(20) NOT NULL, 'birth_day' VARCHAR(30) NOT NULL, 'sex' INTEGER NOT NULL  DEFAULT 1, 'baby_id' INTEGER  NOT NULL UNIQUE DEFAULT 0, 'top_bar' BOOLEAN default true);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {

		// Version 1 databases gain the top_bar column, which fresh installs get from onCreate.
		if(oldV < 2) {
            db.execSQL("ALTER TABLE tbBabyInfo add top_bar BOOLEAN default true;");
        }

	}
}
