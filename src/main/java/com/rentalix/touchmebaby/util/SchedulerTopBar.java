/*
 * Keeps one repeating broadcast alarm aimed at CustomNotificationReceiver, identified by request
 * code 91 and the receiver component. registerAlarm cancels any existing alarm and then schedules
 * from today's local midnight. checkRegisteredAlarm tests for the PendingIntent without creating
 * it, and unregisterAlarm cancels both the alarm and the PendingIntent.
 */
package com.rentalix.touchmebaby.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SchedulerTopBar {
    static String TAG="SchedulerTopBar";
    static int TOPBAR_NOTIFICATION_SET_CODE = 91;
    public static boolean checkRegisteredAlarm(Context context){
        Intent intent = new Intent(context, CustomNotificationReceiver.class);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this is true only
        // while a matching PendingIntent (same code and component) still exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, TOPBAR_NOTIFICATION_SET_CODE, intent, PendingIntent.FLAG_NO_CREATE);
        if(pendingIntent == null){
            return false;

        }else{
            return true;
        }
    }

    public static void registerAlarm(Context context){
        // Cancelling first leaves at most one alarm.
        unregisterAlarm(context);
        Log.e(TAG, "registerAlarm");
        Intent intent = new Intent(context, CustomNotificationReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, TOPBAR_NOTIFICATION_SET_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            // Repeats every 12 hours. RTC does not wake the
            // device. Below KitKat nothing is scheduled.
            am.setRepeating(AlarmManager.RTC,  getTriggerTime(),AlarmManager.INTERVAL_HALF_DAY , pIntent);
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//API 19부터
                // Both calls share one PendingIntent, and AlarmManager replaces an alarm set with
                // the same PendingIntent, so the exact repeating alarm set second is the one that
                // stays.
                am.setInexactRepeating(AlarmManager.RTC,  getTriggerTime(), AlarmManager.INTERVAL_HALF_DAY, pIntent);
                am.setRepeating(AlarmManager.RTC,  getTriggerTime(),AlarmManager.INTERVAL_HALF_DAY , pIntent);
            }
        }
    }

    public static void unregisterAlarm(Context context){
        Log.e(TAG, "unregisterAlarm");
        Intent intent = new Intent(context, CustomNotificationReceiver.class);
        // Flag 0 creates the PendingIntent when none exists, so cancel always has a non-null
        // target.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, TOPBAR_NOTIFICATION_SET_CODE, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        // Cancelling the PendingIntent as well makes checkRegisteredAlarm return false afterwards.
        pendingIntent.cancel();
    }
    long INTERVAL_1DAY = 24*60*60*1000L, INTERVAL_HALF_DAY = 12*60*60*1000L, INTERVAL_1HOUR = 60*60*1000L;
    /**
     * 알람이 설정될 시간구하기
     */
    private static long getTriggerTime(){
        // Formats now as yyyyMMdd and parses it back to drop the time, e.g. 14:30 becomes 00:00 of
        // the same local day. That moment is already past, so the first broadcast comes right
        // away. On a parse failure, cal keeps the current time.
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = new GregorianCalendar();
        try {
            cal.setTime(df.parse(df.format(new Date())));
        }catch(Exception e){}
        long triggerTime = cal.getTimeInMillis();
        L.d("오늘 자정",cal.getTime().toString());
        return triggerTime;
    }
}
