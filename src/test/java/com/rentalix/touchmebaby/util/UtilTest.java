/*
 * Robolectric checks of Util's static helpers. They cover feeding JSON turned into a type and
 * display text in ml or oz and in English or Korean, and date and sleep-end formats. They also
 * cover the save-window check against the activity log per event and shown baby, ad visibility
 * from banner preferences and "no ads today", and baby getters that follow the shown baby.
 * Common.giShowBabyID is static, so @After puts it back to 0 for the next test.
 */
package com.rentalix.touchmebaby.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.rentalix.touchmebaby.database.ActivityLogDBHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The rules in Util that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void showFirstBabyAgain() {
        // The static outlives the test's preferences.
        Common.giShowBabyID = 0;
    }

    /**
     * clear() zeroes the seconds and milliseconds, so the times are exact. month0 is Calendar's
     * zero-based month.
     */
    private static Calendar at(int year, int month0, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month0, day, hour, minute);
        return cal;
    }

    @Test
    public void feedingValuesConvertAsHomeAndHistoryParseThem() throws Exception {
        // The type is compared with == by its callers, so it must be the constant itself.
        JSONObject bf = new JSONObject().put("bf", new JSONObject().put("left", 10).put("right", 5));
        // The JSON key decides the type: milk, bf or weaning.
        assertSame(EVENT_TYPE.FEED_MILK, Util.convertFeedingType(ctx, "{\"milk\":120}"));
        assertSame(EVENT_TYPE.FEED_BF, Util.convertFeedingType(ctx, bf.toString()));
        assertSame(EVENT_TYPE.FEED_WEANING, Util.convertFeedingType(ctx, "{\"weaning\":200,\"type\":\"rice\"}"));

        assertEquals("120 ml", Util.convertFeedingInfo(ctx, "{\"milk\":120}"));
        // With unit system 1, 120 ml shows as "4.0 oz".
        Util.setFluidUnitSystem(ctx, 1);
        assertEquals("4.0 oz", Util.convertFeedingInfo(ctx, "{\"milk\":120}"));

        // Both sides always appear, so MainActivity2 can split at the comma.
        assertEquals("L:10min, R:5min", Util.convertFeedingInfo(ctx, bf.toString()));
        // A missing side shows as 0 minutes.
        assertEquals("L:0min, R:5min", Util.convertFeedingInfo(ctx, "{\"bf\":{\"right\":5}}"));
        // Weaning amounts stay in ml with no space, even though the oz setting is still on.
        assertEquals("200ml", Util.convertFeedingInfo(ctx, "{\"weaning\":200,\"type\":\"rice\"}"));
        assertEquals("1/4 Bowl", Util.convertFeedingInfo(ctx, "{\"weaning\":\"1/4\"}"));

        // The Korean locale changes only the unit words.
        RuntimeEnvironment.setQualifiers("ko");
        assertEquals("L:10분, R:5분", Util.convertFeedingInfo(ctx, bf.toString()));
        assertEquals("1/4 공기", Util.convertFeedingInfo(ctx, "{\"weaning\":\"1/4\"}"));

        // With nothing stored, the result is "{}", an empty object that still parses.
        assertEquals("{}", Util.getLastFeedingAmount(ctx));
        assertEquals(0, new JSONObject(Util.getLastFeedingAmount(ctx)).length());
    }

    @Test
    public void datesAndSleepEndsHaveTheFormatsThePopupsCut() {
        Date date = at(2021, Calendar.MARCH, 5, 7, 9).getTime();
        // Outside Korean, dates are month.day.year with a 24-hour time.
        assertEquals("03.05.2021, 07:09", Util.datetimeToString(ctx, date));

        // The sleep end is year first and zero-padded in every language, across a month and a year end.
        assertEquals("2021.02.01, 04:30", Util.getSleepEndDate(ctx, at(2021, Calendar.JANUARY, 31, 20, 0), "8시간30분"));
        assertEquals("2022.01.01, 00:30", Util.getSleepEndDate(ctx, at(2021, Calendar.DECEMBER, 31, 23, 0), "1h30m"));

        RuntimeEnvironment.setQualifiers("ko");
        assertEquals("2021.03.05, 07:09", Util.datetimeToString(ctx, date));
        // "24시간" moves 07:09 on Mar 5 to the same time the next day.
        assertEquals("2021.03.06, 07:09", Util.getSleepEndDate(ctx, at(2021, Calendar.MARCH, 5, 7, 9), "24시간"));
    }

    @Test
    public void aRowInTheWindowBlocksTheSaveForThatEventAndBabyOnly() {
        // One sleeping row for baby 0 at 07:09:00.
        long time = at(2021, Calendar.MARCH, 5, 7, 9).getTimeInMillis();
        SQLiteDatabase db = new ActivityLogDBHelper(ctx).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("time", time);
        row.put("event", "sleeping");
        row.put("value", "1h30m");
        row.put("baby_id", 0);
        db.insert("activitylog", null, row);
        db.close();

        Util.setShowBabyID(ctx, 0);
        // The row is 30 s away from "near" and 2 minutes away from "far".
        long near = time + 30 * 1000, far = time + 2 * 60 * 1000;
        // true here when a matching row lies in the window. A row 30 s away is inside it and a row
        // 2 minutes away is outside.
        assertTrue(Util.isSaveEnableCheck(ctx, "sleeping", Util.getCheckStartMills(near), Util.getCheckEndMills(near)));
        assertFalse(Util.isSaveEnableCheck(ctx, "sleeping", Util.getCheckStartMills(far), Util.getCheckEndMills(far)));
        // Rows match only the same event.
        assertFalse(Util.isSaveEnableCheck(ctx, "defecation", Util.getCheckStartMills(near), Util.getCheckEndMills(near)));
        // Growth's window is the whole day.
        assertFalse(Util.isSaveEnableCheck(ctx, "sleeping", Util.getGrowthCheckStartMills(time + 86400000L), Util.getGrowthCheckEndMills(time + 86400000L)));
        assertTrue(Util.isSaveEnableCheck(ctx, "sleeping", Util.getGrowthCheckStartMills(far), Util.getGrowthCheckEndMills(far)));

        Util.setShowBabyID(ctx, 1);
        // With baby 1 shown, baby 0's row does not count.
        assertFalse(Util.isSaveEnableCheck(ctx, "sleeping", Util.getCheckStartMills(near), Util.getCheckEndMills(near)));
    }

    @Test
    public void adsShowOnlyWhereTheServerAllowsThemAndNotWhenHiddenForToday() {
        // Stored as SplashActivity.setBannerPref stores the server's banner settings.
        Util.setPref(ctx, Util.PREF_BANNER.FILE_KEY + "ADMOB", "BANNER_BOTTOM_MAIN", "Y");
        Util.setPref(ctx, Util.PREF_BANNER.FILE_KEY + "ADMOB", "SQUARE_DIALOG", "N");

        // TRUE for the placement set to "Y". Both "N" and a placement never stored give FALSE.
        assertEquals(Boolean.TRUE, Util.getIsAdBlock(ctx, "BANNER_BOTTOM_MAIN"));
        assertEquals(Boolean.FALSE, Util.getIsAdBlock(ctx, "SQUARE_DIALOG"));
        assertEquals(Boolean.FALSE, Util.getIsAdBlock(ctx, "BANNER_FRIENDS"));

        // As MainActivity2's "no ads today" button stores it.
        Util.setPref(ctx, "NO_AD_FILE", new SimpleDateFormat("yyyyMMdd").format(new Date()), (Boolean) true);
        assertEquals(Boolean.FALSE, Util.getIsAdBlock(ctx, "BANNER_BOTTOM_MAIN"));
    }

    @Test
    public void theShownBabySwitchesWhatTheGettersRead() {
        // An old version's only baby, before SplashActivity moves it into the DB.
        ctx.getSharedPreferences("TouchMeBaby", Context.MODE_PRIVATE).edit()
                .putString("NAME", "Old").putString("BIRTHDAY", "2019-1-2").putInt("SEX", 2).putBoolean("TOPBAR", false).commit();
        // With no DB rows, the getters read the old TouchMeBaby preference file, while the DB
        // lookup gives null.
        assertEquals("Old", Util.getBabyname(ctx));
        assertEquals("2019-1-2", Util.getBabyBirthDay(ctx));
        assertEquals(2, Util.getBabySex(ctx));
        assertFalse(Util.getBabyTopBar(ctx));
        assertNull(Util.getBabyNameFromDB(ctx, 0));

        Util.saveBabyInfoDB(ctx, "Mina", "2020-5-6", 2, 0, true);
        Util.saveBabyInfoDB(ctx, "Joon", "2021-7-8", 1, 1, true);
        // setShowBabyID sets both the static and the stored id.
        Util.setShowBabyID(ctx, 1);
        assertEquals(1, Common.giShowBabyID);
        assertEquals(1, Util.getShowBabyID(ctx));
        assertEquals("Joon", Util.getBabyname(ctx));
        assertEquals("2021-7-8", Util.getBabyBirthDay(ctx));
        assertEquals(1, Util.getBabySex(ctx));
        // Lookup by id ignores which baby is shown.
        assertEquals("Mina", Util.getBabyNameFromDB(ctx, 0));

        Util.setShowBabyID(ctx, 2);
        assertEquals(2, Common.giShowBabyID);
        // For baby 2 there is no row. The name getter returns the empty-string literal itself
        // rather than null, and the DB lookup returns null.
        assertSame("", Util.getBabyname(ctx));
        assertNull(Util.getBabyNameFromDB(ctx, 2));
    }
}
