/*
 * Keeps one notice index in private preferences: setShown overwrites it and isShown compares
 * against it, so only the most recently marked notice reads as shown.
 */
package com.rentalix.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentalix.touchmebaby.util.L;

public class NoticeRecord {

    private static final String TAG = "NoticeRecord";

    public static boolean isShown(Context ctx, int noticeIdx) {
        SharedPreferences pref = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // With nothing stored this reads 0, so index 0 counts as shown from the start.
        int lastIdx = pref.getInt("lastIdx", 0);
        boolean result = (lastIdx == noticeIdx);

        L.d(TAG, "isShown : " + noticeIdx + " => " + result);
        return result;
    }

    public static void setShown(Context ctx, int noticeIdx) {
        L.d(TAG, "setShown : " + noticeIdx);
        SharedPreferences pref = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        pref.edit().putInt("lastIdx", noticeIdx).apply();
    }
}
