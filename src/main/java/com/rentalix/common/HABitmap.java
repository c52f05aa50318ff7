package com.rentalix.common;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * 비트맵 관련 함수 선언
 * @usage HABitmap.cropCenterBitmap. . .
 */
public class HABitmap {
    
    static String TAG = "HABitmap";

    /**
     * 비트맵의 가운데를 정사각형으로 잘라 반환합니다.
     * 고정된 비트맵에서 사용해야 합니다.
     *
     * @param bitmap 원본 비트맵
     * @return 가운데를 기준으로 자른 정사각형 비트맵
     */
    public static Bitmap cropCenterBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int x = 0;
        int y = 0;
        if (h > w) {
            x = 0;
            y = (h-w)/2;
            h = w;
        } else if (w > h) {
            x = (w-h)/2;
            w = h;
            y = 0;
        }
        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, x, y, w, h);

        Log.i(TAG, "called cropBitmap(Bitmap bitmap)");
        return croppedBitmap;
    }
}
