package com.rentalix.touchmebaby.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;

import com.rentalix.touchmebaby.database.ActivityLogDBHelper;
import com.rentalix.touchmebaby.database.BabyInfoDBHelper;
import com.rentalix.touchmebaby.database.DiaryDBHelper;
import com.rentalix.touchmebaby.database.VaccinationDBHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers. Settings that belong to one baby live in the preference file
 * "BabyTouch_BabyInfo" + baby id (the file that already holds BBS_PUSH); app-wide settings live in
 * "TouchMeBaby", which also holds the single baby of old versions under NAME, BIRTHDAY, SEX and
 * TOPBAR. Those old keys are read for baby 0 until SplashActivity has moved them into the DB.
 */
public class Util {

    public static class PREF_BANNER {
        // The vendor name is appended, e.g. "PREF_BANNER_ADMOB"; the keys are the ad types.
        public static final String FILE_KEY = "PREF_BANNER_";
    }

    public static class PREF_MOMS {
        public static final String FILE_KEY = "PREF_MOMS";
        public static final String KEY_LASTIDX = "LAST_IDX";
    }

    public static class PREF_USERAUTH {
        public static final String FILE_KEY = "PREF_USERAUTH";
        public static final String KEY_FIREBASEUID = "FIREBASE_UID";
        public static final String KEY_LOCALINFO = "LOCAL_INFO";
        public static final String KEY_USERNAME = "USER_NAME";
        public static final String KEY_USERPHOTO = "USER_PHOTO";
    }

    private static final String PREF_APP = "TouchMeBaby";
    private static final String PREF_BABY = "BabyTouch_BabyInfo";
    private static final String NO_AD_FILE = "NO_AD_FILE";
    private static final String AD_VENDOR = "ADMOB";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final long CHECK_WINDOW_MS = 60 * 1000;

    // Codes 1..9 in the order of the mood buttons and the mood pickers' lists.
    private static final String[] EMOTION_KO = {"행복", "평안", "슬픔", "졸림", "짜증", "울음", "아픔", "허기", "웃음"};
    private static final String[] EMOTION_EN = {"Happy", "Calm", "Sad", "Sleepy", "Cranky", "Crying", "Sick", "Hungry", "Smiling"};

    // ---------------------------------------------------------------- preferences

    private static SharedPreferences getAppPref(Context ctx) {
        return ctx.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getBabyPref(Context ctx, int babyId) {
        return ctx.getSharedPreferences(PREF_BABY + babyId, Context.MODE_PRIVATE);
    }

    // The value an old version stored for its only baby, which is baby 0 now.
    private static Object getLegacyValue(Context ctx, int babyId, String key) {
        if (babyId != 0) return null;
        return getAppPref(ctx).getAll().get(key);
    }

    public static String getPrefString(Context ctx, String file, String key) {
        return ctx.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static boolean getPrefBoolean(Context ctx, String file, String key) {
        return ctx.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setPref(Context ctx, String file, String key, String value) {
        ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void setPref(Context ctx, String file, String key, Boolean value) {
        ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /**
     * True only on the first call ever; the call itself records that it was made.
     */
    public static boolean getPrefIsAppFirstExec(Context ctx) {
        SharedPreferences sp = getAppPref(ctx);
        if (!sp.getBoolean("APP_FIRST_EXEC", true)) return false;
        sp.edit().putBoolean("APP_FIRST_EXEC", false).commit();
        return true;
    }

    public static boolean getPersonalData(Context ctx) {
        return getAppPref(ctx).getBoolean("PERSONAL_DATA", false);
    }

    public static void setPersonalData(Context ctx, boolean agreed) {
        getAppPref(ctx).edit().putBoolean("PERSONAL_DATA", agreed).commit();
    }

    public static String getPushToken(Context ctx) {
        return getAppPref(ctx).getString("PUSH_TOKEN", "");
    }

    public static void setPushToken(Context ctx, String token) {
        getAppPref(ctx).edit().putString("PUSH_TOKEN", token).commit();
    }

    public static int getWeightUnitSystem(Context ctx) {
        return getAppPref(ctx).getInt("WEIGHT_UNIT_SYSTEM", 0);
    }

    public static void setWeightUnitSystem(Context ctx, int unit) {
        getAppPref(ctx).edit().putInt("WEIGHT_UNIT_SYSTEM", unit).commit();
    }

    public static int getLengthUnitSystem(Context ctx) {
        return getAppPref(ctx).getInt("LENGTH_UNIT_SYSTEM", 0);
    }

    public static void setLengthUnitSystem(Context ctx, int unit) {
        getAppPref(ctx).edit().putInt("LENGTH_UNIT_SYSTEM", unit).commit();
    }

    public static int getFluidUnitSystem(Context ctx) {
        return getAppPref(ctx).getInt("FLUID_UNIT_SYSTEM", 0);
    }

    public static void setFluidUnitSystem(Context ctx, int unit) {
        getAppPref(ctx).edit().putInt("FLUID_UNIT_SYSTEM", unit).commit();
    }

    public static int getMainFreeDataImportCount(Context ctx) {
        return getAppPref(ctx).getInt("MAIN_FREE_DATA_IMPORT_COUNT", 0);
    }

    public static void setMainFreeDataImportCount(Context ctx, int count) {
        getAppPref(ctx).edit().putInt("MAIN_FREE_DATA_IMPORT_COUNT", count).commit();
    }

    public static int getConfigDataImportCount(Context ctx) {
        return getAppPref(ctx).getInt("CONFIG_FREE_DATA_IMPORT_COUNT", 0);
    }

    public static void setConfigFreeDataImportCount(Context ctx, int count) {
        getAppPref(ctx).edit().putInt("CONFIG_FREE_DATA_IMPORT_COUNT", count).commit();
    }

    public static boolean getEnableFreeDataImportPref(Context ctx) {
        return getAppPref(ctx).getBoolean("ENABLE_FREE_DATA_IMPORT", false);
    }

    public static void setEnableFreeDataImportPref(Context ctx, boolean enable) {
        getAppPref(ctx).edit().putBoolean("ENABLE_FREE_DATA_IMPORT", enable).commit();
    }

    public static ArrayList<String> getAdViewPref(Context ctx) {
        String list = getAppPref(ctx).getString("AD_VIEW_LIST", "");
        ArrayList<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(list)) result.addAll(Arrays.asList(list.split(",")));
        return result;
    }

    public static void setAdViewPref(Context ctx, ArrayList<String> adViewList) {
        getAppPref(ctx).edit().putString("AD_VIEW_LIST", TextUtils.join(",", adViewList)).commit();
    }

    /**
     * True when the ad may be shown: the server's banner setting for the type is "Y", and ads are
     * not switched off for today (key yyyyMMdd) or for good (key UNLIMIT) in NO_AD_FILE.
     */
    public static Boolean getIsAdBlock(Context ctx, String adType) {
        String isView = ctx.getSharedPreferences(PREF_BANNER.FILE_KEY + AD_VENDOR, Context.MODE_PRIVATE).getString(adType, "N");
        if (!TextUtils.equals(isView, "Y")) return false;

        SharedPreferences noAd = ctx.getSharedPreferences(NO_AD_FILE, Context.MODE_PRIVATE);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return !noAd.getBoolean("UNLIMIT", false) && !noAd.getBoolean(today, false);
    }

    // ---------------------------------------------------------------- shown baby

    public static int getShowBabyID(Context ctx) {
        return getAppPref(ctx).getInt("SHOW_BABY_ID", 0);
    }

    public static void setShowBabyID(Context ctx, int babyId) {
        getAppPref(ctx).edit().putInt("SHOW_BABY_ID", babyId).commit();
        Common.giShowBabyID = babyId;
    }

    // ---------------------------------------------------------------- baby info

    public static String getBabyname(Context ctx) {
        return getBabyname(ctx, getShowBabyID(ctx));
    }

    /**
     * "" when the baby has no name.
     */
    public static String getBabyname(Context ctx, int babyId) {
        SharedPreferences sp = getBabyPref(ctx, babyId);
        if (sp.contains("NAME")) return sp.getString("NAME", "");
        Object legacy = getLegacyValue(ctx, babyId, "NAME");
        return legacy != null ? legacy.toString() : "";
    }

    private static String getBabyBirthDay(Context ctx, int babyId) {
        SharedPreferences sp = getBabyPref(ctx, babyId);
        if (sp.contains("BIRTHDAY")) return sp.getString("BIRTHDAY", "");
        Object legacy = getLegacyValue(ctx, babyId, "BIRTHDAY");
        return legacy != null ? legacy.toString() : "";
    }

    /**
     * The birthday as stored, "yyyy-M-d" or "yyyy-MM-dd"; "" when there is none.
     */
    public static String getBabyBirthDay(Context ctx) {
        return getBabyBirthDay(ctx, getShowBabyID(ctx));
    }

    /**
     * 1 for a boy (also the default, as in tbBabyInfo), anything else for a girl.
     */
    public static int getBabySex(Context ctx) {
        int babyId = getShowBabyID(ctx);
        SharedPreferences sp = getBabyPref(ctx, babyId);
        if (sp.contains("SEX")) return sp.getInt("SEX", 1);
        Object legacy = getLegacyValue(ctx, babyId, "SEX");
        if (legacy instanceof Integer) return (Integer) legacy;
        if (legacy != null) {
            try {
                return Integer.parseInt(legacy.toString().trim());
            } catch (NumberFormatException e) {
            }
        }
        return 1;
    }

    public static boolean getBabyTopBar(Context ctx) {
        int babyId = getShowBabyID(ctx);
        SharedPreferences sp = getBabyPref(ctx, babyId);
        if (sp.contains("TOPBAR")) return sp.getBoolean("TOPBAR", true);
        Object legacy = getLegacyValue(ctx, babyId, "TOPBAR");
        if (legacy instanceof Boolean) return (Boolean) legacy;
        if (legacy != null) return !legacy.toString().equalsIgnoreCase("false") && !legacy.toString().equals("N");
        return true;
    }

    /**
     * Icon code "1".."11" or "1_1".."1_3"; "1" when none is stored.
     */
    public static String getBabyTopBarIcon(Context ctx) {
        return getBabyPref(ctx, getShowBabyID(ctx)).getString("TOPBAR_ICON", "1");
    }

    /**
     * Background code "1".."7"; "1" when none is stored.
     */
    public static String getBabyTopBarBg(Context ctx) {
        return getBabyPref(ctx, getShowBabyID(ctx)).getString("TOPBAR_BG", "1");
    }

    public static void setBabyTopBarStyle(Context ctx, int babyId, String icon, String bg) {
        getBabyPref(ctx, babyId).edit().putString("TOPBAR_ICON", icon).putString("TOPBAR_BG", bg).commit();
    }

    public static BirthCountType getBirthCountType(Context ctx) {
        return getBirthCountType(ctx, getShowBabyID(ctx));
    }

    public static void setBirthCountType(Context ctx, BirthCountType type) {
        getBabyPref(ctx, getShowBabyID(ctx)).edit().putString("BIRTH_COUNT_TYPE", type.name()).commit();
    }

    public static void saveBabyInfoPref(Context ctx, String name, String birthDay, int sex, int babyId) {
        getBabyPref(ctx, babyId).edit()
                .putString("NAME", name)
                .putString("BIRTHDAY", birthDay)
                .putInt("SEX", sex)
                .commit();
    }

    public static void saveBabyInfoPref(Context ctx, String name, String birthDay, int sex, int babyId, boolean topBar) {
        getBabyPref(ctx, babyId).edit()
                .putString("NAME", name)
                .putString("BIRTHDAY", birthDay)
                .putInt("SEX", sex)
                .putBoolean("TOPBAR", topBar)
                .commit();
    }

    /**
     * Writes the baby's row in tbBabyInfo (update, or insert when there is none) and mirrors it in
     * the preferences.
     */
    public static void saveBabyInfoDB(Context ctx, String name, String birthDay, int sex, int babyId, boolean topBar) {
        BabyInfoDBHelper helper = new BabyInfoDBHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("baby_name", name);
        values.put("birth_day", birthDay);
        values.put("sex", sex);
        values.put("baby_id", babyId);
        values.put("top_bar", topBar);

        if (db.update("tbBabyInfo", values, "baby_id = ?", new String[]{String.valueOf(babyId)}) == 0) {
            db.insert("tbBabyInfo", null, values);
        }
        db.close();

        saveBabyInfoPref(ctx, name, birthDay, sex, babyId, topBar);
    }

    /**
     * The name in tbBabyInfo, or null when the baby has no row.
     */
    public static String getBabyNameFromDB(Context ctx, int babyId) {
        BabyInfoDBHelper helper = new BabyInfoDBHelper(ctx);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("tbBabyInfo", new String[]{"baby_name"}, "baby_id = ?", new String[]{String.valueOf(babyId)}, null, null, null);
        String name = null;
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return name;
    }

    /**
     * Removes the baby's row and its preferences, and the records kept under its id (logs,
     * vaccines, diary entries and profile photo), so the slot starts empty for the next baby.
     * Its status-bar card is taken down, and when it was the baby shown, baby 0 is shown.
     */
    public static boolean delBabyInfo(Context ctx, int babyId) {
        String[] args = new String[]{String.valueOf(babyId)};

        SQLiteDatabase db = new BabyInfoDBHelper(ctx).getWritableDatabase();
        int rows = db.delete("tbBabyInfo", "baby_id = ?", args);
        db.close();

        db = new ActivityLogDBHelper(ctx).getWritableDatabase();
        db.delete("activitylog", "baby_id = ?", args);
        db.close();

        db = new VaccinationDBHelper(ctx).getWritableDatabase();
        db.delete("vaccine", "baby_id = ?", args);
        db.close();

        db = new DiaryDBHelper(ctx).getWritableDatabase();
        db.delete("tbDiaryText", "baby_id = ?", args);
        db.delete("tbDiaryPhoto", "baby_id = ?", args);
        db.delete("tbDiaryAudio", "baby_id = ?", args);
        db.close();

        new File(ctx.getApplicationInfo().dataDir + (babyId == 0 ? "/profile_photo.jpg" : "/profile_photo" + babyId + ".jpg")).delete();

        getBabyPref(ctx, babyId).edit().clear().commit();
        new CustomNotification(ctx).releaseNotification(ctx, babyId);
        if (getShowBabyID(ctx) == babyId) setShowBabyID(ctx, 0);
        return rows > 0;
    }

    // ---------------------------------------------------------------- age

    private static Calendar getBirthCalendar(String birthDay) {
        if (TextUtils.isEmpty(birthDay)) return null;
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthDay));
            return cal;
        } catch (ParseException e) {
            return null;
        }
    }

    // Whole calendar days from one date to another, ignoring the time of day and DST.
    private static int daysBetween(Calendar from, Calendar to) {
        Calendar a = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        a.clear();
        a.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DATE));
        Calendar b = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        b.clear();
        b.set(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DATE));
        return (int) ((b.getTimeInMillis() - a.getTimeInMillis()) / DAY_MS);
    }

    // Whole months from the birthday to today.
    private static int monthsBetween(Calendar birth, Calendar now) {
        int months = (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (now.get(Calendar.DATE) < birth.get(Calendar.DATE)) months--;
        return months;
    }

    // The day count shown: Korean counting makes the birthday day 1, American day 0.
    private static int getCountedDays(Calendar birth, BirthCountType type) {
        int days = daysBetween(birth, Calendar.getInstance());
        return type == BirthCountType.Korean ? days + 1 : days;
    }

    private static BirthCountType getBirthCountType(Context ctx, int babyId) {
        String type = getBabyPref(ctx, babyId).getString("BIRTH_COUNT_TYPE", BirthCountType.American.name());
        return BirthCountType.Korean.name().equals(type) ? BirthCountType.Korean : BirthCountType.American;
    }

    private static BirthCountItem makeBirthCountItem(Context ctx, int babyId) {
        BirthCountItem item = new BirthCountItem();
        Calendar birth = getBirthCalendar(getBabyBirthDay(ctx, babyId));
        if (birth == null) {
            item.setBirthday("");
            item.setDayCount("");
            item.setWeekCount("");
            item.setMonthCount("");
            item.setStdAge("");
            item.setKrAge("");
            return item;
        }
        BirthCountType type = getBirthCountType(ctx, babyId);
        Calendar now = Calendar.getInstance();

        int days = getCountedDays(birth, type);
        int months = monthsBetween(birth, now);
        Calendar monthDay = (Calendar) birth.clone();
        monthDay.add(Calendar.MONTH, months);
        int monthRestDays = daysBetween(monthDay, now) + (type == BirthCountType.Korean ? 1 : 0);
        int years = months / 12;
        int krAge = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR) + 1;

        item.setBirthday(new SimpleDateFormat("yyyy-MM-dd").format(birth.getTime()));
        if (isKorean(ctx)) {
            item.setDayCount(days + "일");
            item.setWeekCount((days / 7) + "주 " + (days % 7) + "일");
            item.setMonthCount(months + "개월 " + monthRestDays + "일");
            item.setKrAge(krAge + "살");
            item.setStdAge("만 " + years + "세");
        } else {
            item.setDayCount(days + " Days");
            item.setWeekCount((days / 7) + " Weeks " + (days % 7) + " Days");
            item.setMonthCount(months + " Months " + monthRestDays + " Days");
            item.setKrAge(krAge + " Years");
            item.setStdAge(years + " Years old");
        }
        return item;
    }

    public static BirthCountItem getBirthCountAge(Context ctx) {
        return makeBirthCountItem(ctx, getShowBabyID(ctx));
    }

    public static BirthCountItem getBirthCountAgeWidget(Context ctx, int babyId) {
        return makeBirthCountItem(ctx, babyId);
    }

    /**
     * The day count of the baby as getBirthCountAge shows it; 0 without a birthday.
     */
    public static int getDaysFromBirthWidget(Context ctx, int babyId) {
        Calendar birth = getBirthCalendar(getBabyBirthDay(ctx, babyId));
        if (birth == null) return 0;
        return getCountedDays(birth, getBirthCountType(ctx, babyId));
    }

    public static int getMonthsFromBirth(Context ctx) {
        Calendar birth = getBirthCalendar(getBabyBirthDay(ctx));
        if (birth == null) return 0;
        return monthsBetween(birth, Calendar.getInstance());
    }

    /**
     * Midnight of the birthday; now when there is no birthday.
     */
    public static long getBirthTimeMillis(Context ctx) {
        Calendar birth = getBirthCalendar(getBabyBirthDay(ctx));
        return birth != null ? birth.getTimeInMillis() : System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- per-baby state

    public static long getSleepStartTime(Context ctx) {
        return getBabyPref(ctx, getShowBabyID(ctx)).getLong("SLEEP_START_TIME", 0);
    }

    public static void setSleepStartTime(Context ctx, long time) {
        getBabyPref(ctx, getShowBabyID(ctx)).edit().putLong("SLEEP_START_TIME", time).commit();
    }

    public static long getBfLeftStartTime(Context ctx) {
        return getBabyPref(ctx, getShowBabyID(ctx)).getLong("BF_LEFT_START_TIME", 0);
    }

    public static void setBfLeftStartTime(Context ctx, long time) {
        getBabyPref(ctx, getShowBabyID(ctx)).edit().putLong("BF_LEFT_START_TIME", time).commit();
    }

    public static long getBfRightStartTime(Context ctx) {
        return getBabyPref(ctx, getShowBabyID(ctx)).getLong("BF_RIGHT_START_TIME", 0);
    }

    public static void setBfRightStartTime(Context ctx, long time) {
        getBabyPref(ctx, getShowBabyID(ctx)).edit().putLong("BF_RIGHT_START_TIME", time).commit();
    }

    /**
     * 0 milk, 1 breastfeeding, 2 weaning food.
     */
    public static int getLastFeedingType(Context ctx) {
        return getBabyPref(ctx, getShowBabyID(ctx)).getInt("LAST_FEEDING_TYPE", 0);
    }

    public static void setLastFeedingType(Context ctx, int type) {
        getBabyPref(ctx, getShowBabyID(ctx)).edit().putInt("LAST_FEEDING_TYPE", type).commit();
    }

    /**
     * JSON text; "{}" when nothing is stored.
     */
    public static String getLastFeedingAmount(Context ctx) {
        return getBabyPref(ctx, getShowBabyID(ctx)).getString("LAST_FEEDING_AMOUNT", "{}");
    }

    public static void setLastFeedingAmount(Context ctx, String amount) {
        getBabyPref(ctx, getShowBabyID(ctx)).edit().putString("LAST_FEEDING_AMOUNT", amount).commit();
    }

    public static int getEmotion(Context ctx) {
        return getBabyPref(ctx, getShowBabyID(ctx)).getInt("EMOTION", 0);
    }

    public static String getEmotionMemo(Context ctx) {
        return getBabyPref(ctx, getShowBabyID(ctx)).getString("EMOTION_MEMO", "");
    }

    public static void setEmotion(Context ctx, int emotion, String memo) {
        getBabyPref(ctx, getShowBabyID(ctx)).edit().putInt("EMOTION", emotion).putString("EMOTION_MEMO", memo).commit();
    }

    // ---------------------------------------------------------------- records

    /**
     * True when a row of the event for the shown baby already lies in [start, end]; the callers
     * then refuse the save.
     */
    public static boolean isSaveEnableCheck(Context ctx, String event, long start, long end) {
        SQLiteDatabase db = new ActivityLogDBHelper(ctx).getReadableDatabase();
        Cursor cursor = db.query("activitylog", new String[]{"time"}, "event = ? AND baby_id = ? AND time >= ? AND time <= ?",
                new String[]{event, String.valueOf(Common.giShowBabyID), String.valueOf(start), String.valueOf(end)},
                null, null, null, "1");
        boolean exists = cursor.moveToFirst();
        cursor.close();
        db.close();
        return exists;
    }

    // The duplicate window is one minute either side of the time.
    public static long getCheckStartMills(long time) {
        return time - CHECK_WINDOW_MS;
    }

    public static long getCheckEndMills(long time) {
        return time + CHECK_WINDOW_MS;
    }

    // Growth is one entry per day: the window is the whole calendar day of the time.
    public static long getGrowthCheckStartMills(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static long getGrowthCheckEndMills(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getGrowthCheckStartMills(time));
        cal.add(Calendar.DATE, 1);
        return cal.getTimeInMillis() - 1;
    }

    private static JSONObject toJson(String value) {
        if (value == null) return null;
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The EVENT_TYPE constant of a feeding value; EVENT_TYPE.FEEDING when it is not the JSON form.
     */
    public static String convertFeedingType(Context ctx, String value) {
        JSONObject jo = toJson(value);
        if (jo == null) return EVENT_TYPE.FEEDING;
        if (jo.has("milk")) return EVENT_TYPE.FEED_MILK;
        if (jo.has("bf")) return EVENT_TYPE.FEED_BF;
        if (jo.has("weaning")) return EVENT_TYPE.FEED_WEANING;
        return EVENT_TYPE.FEEDING;
    }

    /**
     * Display text of a feeding value: milk "120 ml" or "4.0 oz" (stored in ml, 30 ml an ounce),
     * breastfeeding "L:10분, R:5분" or "L:10min, R:5min", weaning "200ml" for an amount and
     * "1/4 공기" or "1/4 Bowl" for a portion. A value that is not JSON is returned as it is.
     */
    public static String convertFeedingInfo(Context ctx, String value) {
        JSONObject jo = toJson(value);
        if (jo == null) return value;

        if (jo.has("milk")) {
            int ml = jo.optInt("milk", 0);
            if (getFluidUnitSystem(ctx) == 0) return ml + " ml";
            return String.format(Locale.US, "%.1f", ml / 30f) + " oz";
        }
        if (jo.has("bf")) {
            JSONObject bf = toJson(jo.optString("bf"));
            int left = bf != null ? bf.optInt("left", 0) : 0;
            int right = bf != null ? bf.optInt("right", 0) : 0;
            String unit = isKorean(ctx) ? "분" : "min";
            return "L:" + left + unit + ", R:" + right + unit;
        }
        if (jo.has("weaning")) {
            String weaning = jo.optString("weaning", "0").trim();
            if (weaning.matches("\\d+(\\.\\d+)?")) return weaning + "ml";
            return weaning + (isKorean(ctx) ? " 공기" : " Bowl");
        }
        return value;
    }

    /**
     * The named field of a feeding value (the weaning food type for "type"); "" when absent.
     */
    public static String convertFeedingTypeMemo(Context ctx, String value, String key) {
        JSONObject jo = toJson(value);
        return jo != null ? jo.optString(key, "") : "";
    }

    /**
     * Rewrites feeding rows still in the old plain-text form into the JSON form: a portion
     * ("1/2", 공기, Bowl) becomes weaning, two numbers or a left side become breastfeeding
     * minutes, and anything else milk (oz turned into ml).
     */
    public static void upgradeFeedingDB(Context ctx) {
        SQLiteDatabase db = new ActivityLogDBHelper(ctx).getWritableDatabase();
        Cursor cursor = db.query("activitylog", new String[]{"time", "value", "baby_id"}, "event = ? AND value NOT LIKE ?",
                new String[]{"feeding", "%{%"}, null, null, null);
        Pattern number = Pattern.compile("\\d+(/\\d+|\\.\\d+)?");
        while (cursor.moveToNext()) {
            String old = cursor.getString(1) == null ? "" : cursor.getString(1);
            ArrayList<String> nums = new ArrayList<>();
            Matcher m = number.matcher(old);
            while (m.find()) nums.add(m.group());
            String first = nums.size() > 0 ? nums.get(0) : "0";

            JSONObject jo = new JSONObject();
            try {
                if (old.contains("/") || old.contains("공기") || old.contains("Bowl")) {
                    jo.put("weaning", first.contains("/") ? first : first + "/1");
                    jo.put("type", "");
                } else if (nums.size() >= 2 || old.contains("L") || old.contains("좌")) {
                    JSONObject bf = new JSONObject();
                    bf.put("left", (int) Float.parseFloat(first));
                    bf.put("right", nums.size() >= 2 ? (int) Float.parseFloat(nums.get(1)) : 0);
                    jo.put("bf", bf);
                } else if (old.contains("oz")) {
                    jo.put("milk", (int) (Float.parseFloat(first) * 30));
                } else {
                    jo.put("milk", (int) Float.parseFloat(first));
                }
            } catch (JSONException e) {
                continue;
            }
            ContentValues cv = new ContentValues();
            cv.put("value", jo.toString());
            db.update("activitylog", cv, "time = ? AND event = ? AND baby_id = ?",
                    new String[]{String.valueOf(cursor.getLong(0)), "feeding", String.valueOf(cursor.getInt(2))});
        }
        cursor.close();
        db.close();
    }

    public static String convertDefecation(Context ctx, String value) {
        if (value == null || !isKorean(ctx)) return value;
        return value.replace("Pee", "소변").replace("Poo", "대변").replace("bad", "나쁨").replace("normal", "보통").replace("good", "양호");
    }

    /**
     * The name of emotion 1..9, or null for any other code.
     */
    public static String convertEmotion(Context ctx, int emotion) {
        if (emotion < 1 || emotion > EMOTION_EN.length) return null;
        return isKorean(ctx) ? EMOTION_KO[emotion - 1] : EMOTION_EN[emotion - 1];
    }

    /**
     * The code of an emotion name (either language), or 0 when it is not one.
     */
    public static int convertEmotion(Context ctx, String name) {
        if (name == null) return 0;
        name = name.trim();
        for (int i = 0; i < EMOTION_EN.length; i++) {
            if (name.equals(EMOTION_KO[i]) || name.equalsIgnoreCase(EMOTION_EN[i])) return i + 1;
        }
        return 0;
    }

    /**
     * Stored height is in cm: "85cm", or inches with one decimal, "33.5inch".
     */
    public static String convertHeightWithUnit(Context ctx, String value) {
        if (getLengthUnitSystem(ctx) == 0) return value + "cm";
        try {
            return String.format(Locale.US, "%.1f", Float.parseFloat(value) / 2.54f) + "inch";
        } catch (Exception e) {
            return value + "inch";
        }
    }

    /**
     * Stored weight is in kg: "10.5Kg", or pounds with one decimal, "23.1lb".
     */
    public static String convertWeightWithUnit(Context ctx, String value) {
        if (getWeightUnitSystem(ctx) == 0) return value + "Kg";
        try {
            return String.format(Locale.US, "%.1f", Float.parseFloat(value) * 2.2f) + "lb";
        } catch (Exception e) {
            return value + "lb";
        }
    }

    // ---------------------------------------------------------------- sleep

    // A sleep length such as "8시간30분", "30분", "1h30m", "5m" or "24시간", in milliseconds.
    private static long getSleepDurationMillis(String duration) {
        long millis = 0;
        if (duration == null) return 0;
        Matcher m = Pattern.compile("(\\d+)\\s*(시간|h|분|m|초|s)").matcher(duration);
        while (m.find()) {
            long n = Long.parseLong(m.group(1));
            String unit = m.group(2);
            if (unit.equals("시간") || unit.equals("h")) millis += n * 60 * 60 * 1000;
            else if (unit.equals("분") || unit.equals("m")) millis += n * 60 * 1000;
            else millis += n * 1000;
        }
        return millis;
    }

    /**
     * The end of a sleep as "yyyy.MM.dd, HH:mm" (zero-padded, year first in every language).
     * The Calendar passed in is left as it is.
     */
    public static String getSleepEndDate(Context ctx, Calendar start, String duration) {
        Calendar end = (Calendar) start.clone();
        end.setTimeInMillis(start.getTimeInMillis() + getSleepDurationMillis(duration));
        return new SimpleDateFormat("yyyy.MM.dd, HH:mm").format(end.getTime());
    }

    /**
     * The start of a sleep row saved at its end: the row time minus the sleep length in value.
     */
    public static long getSleepStartMillTime(long time, String value) {
        return time - getSleepDurationMillis(value);
    }

    // ---------------------------------------------------------------- dates

    private static boolean isKorean(Context ctx) {
        return ctx.getResources().getConfiguration().locale.getLanguage().contains("ko");
    }

    /**
     * "yyyy.MM.dd, HH:mm" in Korean, "MM.dd.yyyy, HH:mm" otherwise, as the edit popups parse it.
     */
    public static String datetimeToString(Context ctx, Date date) {
        String pattern = isKorean(ctx) ? "yyyy.MM.dd, HH:mm" : "MM.dd.yyyy, HH:mm";
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * True when the whole text is a real date in the pattern (no lenient roll-over, so
     * "2020.2.30" fails).
     */
    public static boolean checkDate(String date, String pattern) {
        if (date == null) return false;
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        return format.parse(date, pos) != null && pos.getIndex() == date.length();
    }

    public static boolean checkValidationNumber(String value) {
        return value != null && value.matches("[0-9]+");
    }

    /**
     * "yyyy-MM-dd" to "yyyy.MM.dd" followed by the day of the week; other text comes back as it
     * is.
     */
    public static String dateToWeekName(String date) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
            int index = cal.get(Calendar.DAY_OF_WEEK) - 1;
            String dayName = Locale.getDefault().getLanguage().contains("ko") ? Common.arrStrDayOfWeekKR[index] : Common.arrStrDayOfWeek[index];
            return new SimpleDateFormat("yyyy.MM.dd").format(cal.getTime()) + " " + dayName;
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * A "yyyy-MM-dd" date as a Calendar at midnight; today when the text is not such a date.
     */
    public static Calendar getTimeCalObj(String date) {
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (Exception e) {
        }
        return cal;
    }

    /**
     * Moves the Calendar itself by addDays and returns its date as "yyyy-MM-dd".
     */
    public static String getRankingSearchTime(Calendar cal, int addDays) {
        cal.add(Calendar.DATE, addDays);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    /**
     * Calendar.DAY_OF_WEEK (1 Sunday .. 7 Saturday) of a date given with a 0-based month.
     */
    public static int getDayofWeek(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    public static String getTwoTimeFormat(String value) {
        return value.length() < 2 ? "0" + value : value;
    }

    public static String getDeviceYear() {
        return "" + Calendar.getInstance().get(Calendar.YEAR);
    }

    // 1..12
    public static String getDeviceMonth() {
        return "" + (Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    public static String getDeviceDay() {
        return "" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    // 12-hour clock, 1..12
    public static String getDeviceHour() {
        int hour = Calendar.getInstance().get(Calendar.HOUR);
        return "" + (hour == 0 ? 12 : hour);
    }

    public static String getDeviceMin() {
        return "" + Calendar.getInstance().get(Calendar.MINUTE);
    }

    // 0 AM, 1 PM
    public static int getDeviceAmPm() {
        return Calendar.getInstance().get(Calendar.AM_PM);
    }

    // ---------------------------------------------------------------- device

    public static String getDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceLang() {
        return Locale.getDefault().getLanguage();
    }

    public static String getAppVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean checkNetworkStatus(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Size in bytes of the volume holding path.
    public static long getTotalStorageInfo(String path) {
        StatFs stat = new StatFs(path);
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getUsedStorageInfo(String path) {
        StatFs stat = new StatFs(path);
        return (stat.getBlockCountLong() - stat.getAvailableBlocksLong()) * stat.getBlockSizeLong();
    }

    /**
     * Deletes everything inside dir; dir itself stays.
     */
    public static void deleteAllFile(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) deleteAllFile(f);
            f.delete();
        }
    }

    public static float dp2Pixel(float dp, Context ctx) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    public static Spanned fromHTML(String html) {
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    // ---------------------------------------------------------------- bitmaps

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) return null;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static Bitmap getRotateBitmap(int degrees, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * True when the photo's EXIF orientation says it was taken upright and is stored turned, so it
     * needs a 90 degree turn.
     */
    public static boolean isVerticalModeBitmap(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) == ExifInterface.ORIENTATION_ROTATE_90;
        } catch (IOException e) {
            return false;
        }
    }
}
