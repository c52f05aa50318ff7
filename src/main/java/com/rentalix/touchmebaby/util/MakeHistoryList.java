/*
 * Builds the history list for one baby, identified by Common.giShowBabyID, and one event category
 * from the activitylog table, newest first. For "growth" it queries height and weight rows
 * separately and appends to each height entry the weight recorded at the same timestamp. Every
 * other category is queried with the category bound as a parameter. Each row's value is formatted
 * per category through Util converters, and when the locale language is Korean a label is set and
 * some words in the value are replaced. The database and all cursors are opened and closed within
 * the one call.
 */
package com.rentalix.touchmebaby.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentalix.touchmebaby.database.ActivityLogDBHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class MakeHistoryList {
	/**
	 * Returns one HistoryListItem per row of the driving cursor, so for "growth" a weight row
	 * whose time matches no height row produces no item. category must be non-null, since equals
	 * is called on it. SQLite's LIKE ignores ASCII case, so an event stored as "Height" also
	 * matches.
	 */
	public static ArrayList<HistoryListItem> makeHistoryCategoryList(Context ct, Activity ac, String category)
	{
		Cursor Csr, CsrHeight, CsrWeight;
		String [] columns = null;
		String where = "";
		// The language code is used only to choose the Korean labels and word replacements.
		String getLocale = ct.getResources().getConfiguration().locale.getLanguage();
	
		ActivityLogDBHelper dbHelper = new ActivityLogDBHelper(ct);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		if(category.equals("growth"))
		{
			// The event column is fetched only for growth, where the loop reads it at index 2.
			columns = new String[] {"time", "value", "event"};
			where = "event like 'height' and baby_id = " + Common.giShowBabyID;
			// Both cursors are sorted by time desc; the weight scan below starts over for each height row.
			CsrHeight = db.query("activitylog", columns, where, null, null, null, "time desc");
			columns = new String[] {"time", "value", "event"};
			where = "event like 'weight' and baby_id = " + Common.giShowBabyID;					
			CsrWeight = db.query("activitylog", columns, where, null, null, null, "time desc");					
			Csr = CsrHeight;
		}
		else
		{
			columns = new String[] {"time", "value"};
			where = "event like ? and baby_id = " + Common.giShowBabyID;
			// Only the category is bound as a parameter; the baby id is concatenated into the
			// where text.
			Csr = db.query("activitylog", columns, where, new String[] {category}, null, null, "time desc");
			// A null weight cursor keeps the pairing loop from running for non-growth categories.
			CsrWeight = null;
		}
		
		// One Calendar is reused for every row to turn the epoch millis in column 0 into a display
		// string.
		Calendar c = Calendar.getInstance();
		ArrayList<HistoryListItem> arrayList = new ArrayList<HistoryListItem>();
		
		String time="";
		// label stays empty for growth, and for every category when the locale is not Korean.
		String label="";
		// These persist across loop iterations. For "growth", subCategory is set to "growth" for
		// each row, with or without a matching weight, as the weight and height lists set it.
		String subCategory="";
		String value="";
		
		while(Csr.moveToNext()) {
			c.setTimeInMillis(Csr.getLong(0));
			time = Util.datetimeToString(ct, c.getTime());
			value = Csr.getString(1);
			if(category.equals("growth"))
			{
				subCategory="growth";
				if(Csr.getString(2).equals("height"))
				{
					value = Util.convertHeightWithUnit(ct, value);
				}
				
				// Weight rows are matched to the height row by identical time
				if(CsrWeight != null)	{
				    // Rewinding is needed because a failed scan leaves the cursor exhausted. With
				    // heights at 300, 200, 100 and weights at 300, 100, the scan for 200 runs to
				    // the end, and without the rewind 100 would find no weight.
				    CsrWeight.moveToPosition(-1);
				    while(CsrWeight.moveToNext()) {
				    	if(Csr.getLong(0) == CsrWeight.getLong(0))	{
				    		String wgt = CsrWeight.getString(1);
				    		wgt = Util.convertWeightWithUnit(ct, wgt);
				    		// The value becomes the height and the weight, each with its unit,
				    		// joined by a comma.
				    		value = value + ", "+wgt;
				    		subCategory="growth";
				    		break;
				    	}
				    }
				}
			}
			else if(category.equals("weight"))
			{
				subCategory="growth";
				if(getLocale.equalsIgnoreCase("ko")) label = "몸무게";
				value = Util.convertWeightWithUnit(ct, value);
			}
			else if(category.equals("height"))
			{
				subCategory="growth";
				if(getLocale.equalsIgnoreCase("ko")) label = "키";
				value = Util.convertHeightWithUnit(ct, value);
			}			
			else if(category.equals("emotion"))
			{
				subCategory="emotion";
				if(getLocale.equalsIgnoreCase("ko")) label = "감정";
				// Defaults to 1 when the stored value is not an integer; the parse failure is
				// swallowed.
				int index = 1;
				try {
					index = Integer.parseInt(value);
				}
				catch(Exception e){}
					
				value = Util.convertEmotion(ct, index);
			}
			else if(category.equals("sleeping"))
			{
				subCategory="sleeping";
				if(getLocale.equalsIgnoreCase("ko")) {
					label = "수면";
					// Each unit letter is replaced throughout the duration string. The inserted
					// Korean text holds no Latin letters, so later replacements never alter
					// earlier ones.
					value = value.replace("s", "초");
					value = value.replace("m", "분");
					value = value.replace("h", "시간");
				}				
			}
			else if(category.equals("defecation"))
			{
				subCategory="defecation";
				if(getLocale.equalsIgnoreCase("ko")) {
					label = "배변";
					value = value.replace("Pee", "소변");					
					value = value.replace("Poo", "대변");
					value = value.replace("bad", "나쁨");	
					value = value.replace("normal", "보통");
					value = value.replace("good", "양호");
				}				
			}
			else if(category.equals("feeding"))
			{
				// The feeding type is taken from the raw value before the next line overwrites it
				// with formatted info.
				subCategory=Util.convertFeedingType(ct, value);
				if(getLocale.equalsIgnoreCase("ko")) label = "수유";
				value = Util.convertFeedingInfo(ct, value);				
			}
			
			// The row's raw time in millis is kept alongside the formatted time; the last two
			// fields are always empty.
			HistoryListItem item = new HistoryListItem(Csr.getLong(0), time, label, value, subCategory, "", "");				
			arrayList.add(item);
		}
		Csr.close();
			
		if(category.equals("growth"))
		{
			// The weight cursor exists only on the growth path, so it is closed only there.
			CsrWeight.close();
		}
		db.close();
		
		return arrayList;
	}	
}
