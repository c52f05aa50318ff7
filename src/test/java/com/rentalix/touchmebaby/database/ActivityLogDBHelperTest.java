/*
 * Checks the per-day sums that ActivityLogDBHelper builds for one month from the activitylog
 * table. Rows are written directly through insert and march. getMonthlySumByBase is then asked for
 * one baby, a time inside the month and an event type. It returns one list per day, each holding
 * SummaryItems by event type. assertSum picks an item by type and compares its two sums and two
 * counts.
 */
package com.rentalix.touchmebaby.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.rentalix.common.SummaryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

/** The daily sums behind the history charts. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLogDBHelperTest {
    private Application app;
    private ActivityLogDBHelper helper;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        helper = new ActivityLogDBHelper(app);
        db = helper.getWritableDatabase();
    }

    /** Feeding: milk amounts and breast minutes (left, right) add up per day, weaning amounts too, whatever JSON form the value takes. */
    @Test
    public void feedingSumsPerDayOfTheMonth() {
        insert(march(1, 9), "feeding", "{\"milk\":120}", 1);
        insert(march(1, 18), "feeding", "{\"milk\":90}", 1);
        insert(march(1, 12), "feeding", "{\"bf\":{\"left\":10,\"right\":5}}", 1);
        insert(march(1, 15), "feeding", "{\"bf\":{\"left\":7,\"right\":0}}", 1);
        insert(march(31, 9), "feeding", "{\"weaning\":100}", 1);
        insert(march(31, 12), "feeding", "{\"type\":\"rice\",\"weaning\":\"50\"}", 1);
        insert(march(1, 10), "feeding", "{\"milk\":500}", 2);
        insert(march(32, 9), "feeding", "{\"milk\":500}", 1);
        insert(march(1, 11), "sleeping", "1h", 1);

        // A time inside March selects the whole month as 31 day lists, index 0 being March 1st.
        // Baby 2's row, the April 1st row and the sleeping row are left out.
        ArrayList<ArrayList> month = helper.getMonthlySumByBase(db, 1, march(15, 12), "feeding");
        assertEquals(31, month.size());
        // Milk on day 1: 120 + 90 = 210 over 2 records.
        assertSum(month.get(0), "feeding_mlik", 210, 0, 2, 0);
        // Breast minutes: left 10 + 7 = 17 and right 5 + 0 = 5. Both counts are 2, so a side with
        // 0 minutes still counts.
        assertSum(month.get(0), "feeding_bf", 17, 5, 2, 2);
        assertEquals(2, month.get(0).size());
        // Weaning on day 31: 100 + 50 = 150, the quoted "50" added as a number.
        assertSum(month.get(30), "feeding_weaning", 150, 0, 2, 0);
        assertEquals(1, month.get(30).size());
        for (int day = 1; day < 30; day++) assertEquals(0, month.get(day).size());
    }

    /** Nappies count pee and poo apart (a row with both counts for each) and every nappy once; sleep adds up minutes and counts sleeps. */
    @Test
    public void nappyCountsAndSleepMinutesPerDay() {
        insert(march(3, 8), "defecation", "Pee", 1);
        insert(march(3, 11), "defecation", "Pee,Poo(good)", 1);
        insert(march(3, 15), "defecation", "Poo(bad)", 1);
        insert(march(4, 1), "sleeping", "1h30m", 1);
        insert(march(4, 13), "sleeping", "45m", 1);
        insert(march(4, 20), "sleeping", "2h", 1);

        ArrayList<ArrayList> nappies = helper.getMonthlySumByBase(db, 1, march(1, 0), "defecation");
        // Three nappies on March 3rd: sum1 counts each nappy once, cnt1 the two with pee and cnt2
        // the two with poo.
        assertSum(nappies.get(2), "defecation", 3, 0, 2, 2);
        ArrayList<ArrayList> sleep = helper.getMonthlySumByBase(db, 1, march(1, 0), "sleeping");
        // Sleep on March 4th: 90 + 45 + 120 = 255 minutes over 3 sleeps.
        assertSum(sleep.get(3), "sleeping", 255, 0, 3, 0);
    }

    /**
     * Fails unless the day holds an item of the event type; the float sums must match exactly.
     */
    private static void assertSum(ArrayList day, String event, float sum1, float sum2, int cnt1, int cnt2) {
        for (Object o : day) {
            SummaryItem item = (SummaryItem) o;
            if (item.eventtype.equals(event)) {
                assertEquals(sum1, item.getSum1(), 0f);
                assertEquals(sum2, item.getSum2(), 0f);
                assertEquals(cnt1, item.getCnt1());
                assertEquals(cnt2, item.getCnt2());
                return;
            }
        }
        throw new AssertionError("no " + event + " in " + day.size() + " items");
    }

    /** A day of March 2025 (day 32 is April 1st) at an hour. */
    private static long march(int day, int hour) {
        Calendar c = Calendar.getInstance();
        // clear drops the current time, so only the fields set and the offsets added below count.
        c.clear();
        c.set(2025, Calendar.MARCH, 1, hour, 0);
        // Adding days rolls past the month's end, so day 32 lands on April 1st.
        c.add(Calendar.DATE, day - 1);
        // Five minutes past the hour, so an hour-0 record falls just after midnight rather than on
        // it.
        c.add(Calendar.MINUTE, 5);
        return c.getTimeInMillis();
    }

    private void insert(long time, String event, String value, int babyId) {
        ContentValues cv = new ContentValues();
        cv.put("time", time);
        cv.put("event", event);
        cv.put("value", value);
        cv.put("baby_id", babyId);
        db.insert("activitylog", null, cv);
    }
}
