/*
 * Manages the activity log SQLite database, where each row is one logged event with a millisecond
 * time, an event name, a value text (often JSON), a baby id and a memo. onUpgrade migrates older
 * schemas step by step, and memocChange moves feeding memos out of the JSON value into the memo
 * column. getActivitySumByBase reads one baby's events within a time window and folds them into
 * one SummaryItem per event type, adding up sums and counts and comma-joining event times.
 * getMonthlySumByBase repeats this for every day of a month.
 */
package com.rentalix.touchmebaby.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.rentalix.common.SummaryItem;
import com.rentalix.touchmebaby.util.L;
import com.rentalix.touchmebaby.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogDBHelper extends SQLiteOpenHelper {

    /**
     * Kept for Util.convertFeedingType, which names the feeding types while summing.
     */
    private Context mCtx;

	public ActivityLogDBHelper(Context ctx) {
		// Version 5. onCreate already includes baby_id and memo, so fresh installs skip every
		// migration.
		super(ctx, "activitylog.db", null, 5);
        mCtx = ctx;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE activitylog( time REAL, event TEXT, value TEXT,  'baby_id' INTEGER NOT NULL  DEFAULT 0 , memo TEXT);");

    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		// The steps are cumulative: a version 1 database runs every block below in order.
		if (newV > oldV) {
    		//버전업하면서 스키마 변경 가능성이 있는 부분을 처리하면 된다.
			if (oldV < 2) {
				// Existing rows get baby_id 0 from the column default.
				addBabyIdColumn(db);
                changeSleepTime(db);
			}

			if(oldV < 3 ){
                // These indexes serve the time range and event filters used by the summary
                // queries.
                db.execSQL("CREATE INDEX idx_activitylog_time ON activitylog(time);");
                db.execSQL("CREATE INDEX idx_activitylog_event ON activitylog(event);");
            }
            if(oldV < 4 ){
                // Turns the old fractional weaning text into numeric amounts: 1 becomes 200, 3/4
                // becomes 150, 1/2 becomes 100, 1/4 becomes 50, and empty becomes 0.
                db.execSQL("UPDATE activitylog set value='{\"weaning\":200}'  where event='feeding' and value='{\"weaning\":\"1\"}';");
                db.execSQL("UPDATE activitylog set value='{\"weaning\":50}'   where event='feeding' and value='{\"weaning\":\"1\\/4\"}';");
                db.execSQL("UPDATE activitylog set value='{\"weaning\":100}'  where event='feeding' and value='{\"weaning\":\"1\\/2\"}';");
                db.execSQL("UPDATE activitylog set value='{\"weaning\":0}'    where event='feeding' and value='{\"weaning\":\"\"}';");
                db.execSQL("UPDATE activitylog set value='{\"weaning\":150}'  where event='feeding' and value='{\"weaning\":\"3\\/4\"}';");
            }
		}

        // Any database at version 4 or earlier gets the memo column and the memo move.
        if(oldV<=4){
            memocChange(db);
        }

	}

	// Moves the memo out of the feeding JSON value into the separate memo column
	public void memocChange(SQLiteDatabase  db){
        // ADD COLUMN fails if memo already exists, so this step only suits databases created
        // before version 5.
        db.execSQL("ALTER TABLE 'activitylog' ADD COLUMN 'memo' TEXT");
        Cursor c = db.rawQuery("SELECT time, event, value, baby_id " +
                "FROM activitylog where event='feeding' ", null);

        while (c.moveToNext()) {
            String value = c.getString(2);
            int babyID = c.getInt(3);
            JSONObject jo=null;
            try {
                jo = new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // optString returns the given empty default when there is no memo key, so those rows
            // keep their value unchanged.
            String memo = jo.optString("memo", "");
            if(memo!=null && memo != "") {
                ContentValues cv = new ContentValues();
                cv.put("memo", memo);
                // A row is identified by its time plus baby id, with the time written as a quoted
                // long.
                db.update("activitylog", cv, "time = '" + c.getLong(0) + "' and baby_id=" + babyID, null);

                String weaning = jo.optString("weaning", "");
                String type = jo.optString("type", "");

                // The new value holds only type and weaning, both as strings; no other key from
                // the old JSON is carried over.
                JSONObject jObj = new JSONObject();
                try {
                    jObj.put("type", type);
                    jObj.put("weaning", weaning);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String strJson = jObj.toString();
                ContentValues cv2 = new ContentValues();
                cv2.put("value", strJson);
                db.update("activitylog", cv2, "time = '" + c.getLong(0) + "' and baby_id=" + babyID, null);

            }
        }
        c.close();
    }

	private void addBabyIdColumn(SQLiteDatabase db) {

    	String sql = "ALTER TABLE activitylog ADD COLUMN 'baby_id' INTEGER NOT NULL DEFAULT 0";

    	db.execSQL(sql);
    }

    private void changeSleepTime(SQLiteDatabase db) {

    	String where = "event like 'sleeping'";

        // Limited to one row, newest first, so only the most recent sleeping entry has its time
        // moved to the start time computed by Util.
        Cursor cs = db.query("activitylog", new String[]{"time", "value"}, where, null, null, null, "time desc", "1");

        while (cs.moveToNext()) {
            long time = Util.getSleepStartMillTime(cs.getLong(0), cs.getString(1));
            ContentValues cv = new ContentValues();
            cv.put("time", time);
            db.update("activitylog", cv, "time = '" + cs.getLong(0) + "' and event = 'sleeping'", null);
        }

        cs.close();
    }

	// Util Func
	public int getColumn(Cursor c, String colName){

		return c.getColumnIndex(colName);
	}

	/**
	 * Returns one list per day of the month containing stime, from the first day to the last. Each
	 * list is getActivitySumByBase over that day's midnight-to-midnight range; in a 30-day month,
	 * i runs from 0 to 29 and sets DATE to 1 through 30.
	 */
	public ArrayList<ArrayList> getMonthlySumByBase(SQLiteDatabase db, int babyid, long stime, String evnetType){
        Calendar datecal = Calendar.getInstance();
        datecal.setTimeInMillis(stime);


        int monthMaxDay = datecal.getActualMaximum(Calendar.DATE);
        L.d("datecal", datecal.get(Calendar.YEAR) + "-" + (datecal.get(Calendar.MONTH) + 1)+ "-" + datecal.get(Calendar.DATE)+ " " + monthMaxDay);

        ArrayList<ArrayList> monthItem = new ArrayList<>();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(stime);
        for(int i=0; i<monthMaxDay; i++) {
            ArrayList<SummaryItem> dayTalbe;
            cal.set(Calendar.DATE, i + 1);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            // Zeroing both HOUR and HOUR_OF_DAY makes each day start at local midnight whatever
            // the AM/PM field holds.
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);

            long day_start = cal.getTimeInMillis();

            // Adding one day after reading day_start gives the next midnight. The next iteration's
            // set(DATE) resets the day within the month.
            cal.add(Calendar.DATE, 1);
            long day_end = cal.getTimeInMillis();

            dayTalbe = getActivitySumByBase(db, day_start, day_end, babyid, SummaryItem.SummaryBase.DAY, evnetType);
            monthItem.add(dayTalbe);
        }

        return monthItem;
    }

	/**
	 * Same summary with no event filter.
	 */
	public ArrayList<SummaryItem> getActivitySumByBase(SQLiteDatabase db, long stime, long etime, int babyid, SummaryItem.SummaryBase base) {

	    return getActivitySumByBase(db, stime, etime, babyid, base, null);
    }

	public ArrayList<SummaryItem> getActivitySumByBase(SQLiteDatabase db, long stime, long etime, int babyid, SummaryItem.SummaryBase base, String eventType) {

		ArrayList<SummaryItem> item = new ArrayList<>();
		// Both ends of the time range are exclusive. Only eventType is bound as an argument; the
		// numbers are concatenated into the SQL. Rows come sorted by event name in descending
		// order.
		Cursor c = db.rawQuery("SELECT event,value value, time FROM activitylog WHERE time>" + stime + " AND time <" + etime + " AND baby_id="+babyid+" "+ (TextUtils.isEmpty(eventType)?"":" AND event=? ") + " ORDER BY event DESC",
				TextUtils.isEmpty(eventType) ? null : new String[]{eventType});
		while (c.moveToNext()) {
			float sum1=0, sum2=0;
			int cnt1=0, cnt2=0;
			String eventtime="";
			String event = c.getString(getColumn(c, "event"));
			// These events only count occurrences: each row adds 1 to cnt1, leaves the sums at
			// zero and records an empty event time.
			if(event.equals("weight")||event.equals("height")||event.equals("emotion")||event.equals("vaccine")){
				sum1 = 0.0f;
				sum2 = 0.0f;
				cnt1 = 1;
				cnt2 = 0;

			} else if(event.equals("sleeping")) {
				// value is "<h>h<m>" or "<m>"; sum1 becomes total minutes
				String sum = c.getString(getColumn(c, "value")).replace("m", "");
				if(sum.contains("h")){
					String[] sleepTime = sum.split("h");
					try {
						// After the m is removed, 1h30 splits into 1 and 30, giving sum1 = 60 + 30
						// = 90. For 2h, split yields a single part, so sum1 = 120.
						sum1 = sleepTime.length>1?Integer.parseInt(sleepTime[0])*60:Integer.parseInt(sleepTime[0])*60;
                                                sum1 += sleepTime.length>1?Integer.parseInt(sleepTime[1]):0;
						cnt1 = 1;
						cnt2 = 0;
					} catch (Exception e) {
						L.d("PARSE ERROR", e.getMessage());
						sum1 = 0.0f;
						cnt1 = 0;
						cnt2 = 0;

					}
				}else{
					sum1 = Integer.parseInt(sum);
					cnt1 = 1;
				}

				eventtime = String.valueOf(c.getLong(getColumn(c, "time")));

			} else if(event.equals("feeding")){
				String jsonStr = c.getString(getColumn(c, "value"));
				// The event name is replaced by Util's feeding type name, so different feeding
				// kinds are grouped into separate items.
				event = Util.convertFeedingType(mCtx, jsonStr);
				JSONObject jo=null;
				try {
					jo = new JSONObject(jsonStr);
				} catch (JSONException e) {
					// A feeding value that is not valid JSON makes the whole method return null
					// instead of a list.
					e.printStackTrace(); return null;
				}
				// Milk and weaning amounts go to sum1. For a bf value, which is nested JSON text,
				// the left side goes to sum1/cnt1 and the right side to sum2/cnt2.
				if(jo.has("milk")){
					sum1 = jo.optInt("milk", 0);
					cnt1 = 1;
					cnt2 = 0;
					eventtime = String.valueOf(c.getLong(getColumn(c, "time")));
				} else if(jo.has("bf")){
					String bfStr = jo.optString("bf");
					if(bfStr.contains("left")){
						try {
							JSONObject bfJo = new JSONObject(bfStr);
							sum1 = bfJo.optInt("left", 0);
							cnt1 = 1;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				if(bfStr.contains("right")){
						try {
							JSONObject bfJo = new JSONObject(bfStr);
							sum2 = bfJo.optInt("right", 0);
							cnt2 = 1;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					eventtime = String.valueOf(c.getLong(getColumn(c, "time")));
				} else if(jo.has("weaning")){
					sum1 = jo.optInt("weaning", 0);
					cnt1 = 1;
					cnt2 = 0;
					eventtime = String.valueOf(c.getLong(getColumn(c, "time")));
				}

			} else if(event.equals("defecation")){
				String type = c.getString(getColumn(c, "value"));
				sum1 = 1.0f;
				sum2 = 0.0f;
				// Each defecation row adds 1 to sum1, counts pee in cnt1 and poo in cnt2; a value
				// containing both raises both counts.
				cnt1 = (type.contains("Pee"))?1:0;
				cnt2 = (type.contains("Poo"))?1:0;
				eventtime = String.valueOf(c.getLong(getColumn(c, "time")));
			}


			// Linear search for an item with the same event name. An event not handled above still
			// gets an item, with zero sums and counts.
			int isFind=-1;

				for(int i=0; i<item.size(); i++){

				    if(TextUtils.equals(item.get(i).eventtype, event)) {
				        isFind=i;
				        break;
                    }
                }

			if(isFind>-1){
                SummaryItem summaryItem = item.get(isFind);
                // Only positive parts are added, so zeros never change an item. Event times are
                // comma-joined, so two rows give t1,t2.
                if(sum1>0)summaryItem.setSum1(summaryItem.getSum1() + sum1);
                if(sum2>0)summaryItem.setSum2(summaryItem.getSum2() + sum2);
                if(cnt1>0)summaryItem.setCnt1(summaryItem.getCnt1() + cnt1);
                if(cnt2>0)summaryItem.setCnt2(summaryItem.getCnt2() + cnt2);
	            summaryItem.setEventtime(summaryItem.getEventtime()+","+eventtime);
                item.set(isFind,summaryItem);
            }else{
                item.add(new SummaryItem(event,
											base,
											sum1,
											sum2,
											cnt1,
											cnt2,
	                                        eventtime));
			}

		}
		c.close();
		return item;

	}
}
