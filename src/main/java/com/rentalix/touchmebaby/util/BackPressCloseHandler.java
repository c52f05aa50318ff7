/*
 * Implements press-Back-twice-to-exit for an activity. The first press shows a guide toast and
 * records the time. A second press within 2000 ms moves the task to the back and finishes the
 * activity.
 */
package com.rentalix.touchmebaby.util;

import android.app.Activity;
import android.widget.Toast;

import com.rentalix.touchmebaby.R;

public class BackPressCloseHandler {
    private long backKeyPressedTime = 0;
    private Toast toast;
    private Activity activity;

    public BackPressCloseHandler(Activity context) {
        this.activity = context;
    }

    public void onBackPressed() {
        // Example: a press at 10,000 ms shows the guide; a press at 11,500 ms is within 12,000 and
        // exits, while one at 12,500 shows the guide again and restarts the wait.
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            showGuide();
            return;
        }
        if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
            activity.moveTaskToBack(true);
            activity.finish();
            if (toast != null) {
                toast.cancel();
            }
        }
    }

    public void showGuide()
    {
        new HAToast(activity.getApplicationContext()).makeShow(activity.getApplicationContext(), activity.getResources().getString(R.string.txt_back_confirm), Toast.LENGTH_SHORT);
    }
}
