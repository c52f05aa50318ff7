/*
 * A broadcast starts a background thread that refreshes the per-baby notifications and then
 * redraws any placed MyBabyWidget instances. onReceive stores the context in a field for the
 * Runnable and returns at once. setNotification cycles the stored "show baby" id through 0 to 2 so
 * that the Util getters return each baby's data, then restores the earlier selection.
 */
package com.rentalix.touchmebaby.util;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;

public class CustomNotificationReceiver extends BroadcastReceiver {
    Context context;
    int babyID = 0;
    String TAG = "CustomNotificationService";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored before the thread starts because mTask reads this field.
        this.context = context;
        Thread myThread = new Thread(null, mTask, TAG);
        myThread.start();

    }
    /**
     * Returns the ids of placed widgets for a provider class name in this package.
     */
    public int[] getAllWidget(Context ctx, String wdgProviderName) {
        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(ctx);
        ComponentName name = new ComponentName(ctx.getPackageName(), wdgProviderName);
        int[] appWidgetIds = mAppWidgetManager.getAppWidgetIds(name);
        return appWidgetIds;

    }

    /**
     * 수신 시 스레드에서 실행될 작업: 알림창과 위젯을 갱신한다.
     */
    Runnable mTask = new Runnable() {
        public void run() {

            setNotification();

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            ComponentName name = new ComponentName(context, MyBabyWidget.class);
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(name);
            // Widgets are redrawn only when at least one is placed, by calling onUpdate on a new
            // provider instance.
            if (ids.length > 0) {
                new MyBabyWidget().onUpdate(context, appManager, ids);
            }

        }
    };
    private void setNotification(){

        L.d(TAG, "notification service started");

        Spanned title = null;
        Spanned subTitle = null;
        // Saved because setShowBabyID changes the baby that the other Util getters read.
        int notShowBabyID = Util.getShowBabyID(context);

        String currentLang = context.getResources().getConfiguration().locale.getLanguage();
        for (int ii = 0; ii < 3; ii++) {

            Util.setShowBabyID(context, ii);

            if(!Util.getBabyname(context).equals("") && Util.getBabyTopBar(context)) {//아기가 없거나 알림창에서 사용안할 경우는 위젯 설정해 줄 필요 없다.
                BirthCountItem bDayItem = Util.getBirthCountAge(context);
                if (currentLang.equalsIgnoreCase("ko")) {
                    // Korean locale shows the Korean age with the standard age in parentheses;
                    // other languages show only the standard age.
                    title = Util.fromHTML(Util.getBabyname(context) + "　" + bDayItem.getKrAge() + "(" + bDayItem.getStdAge() + ")");
                } else {
                    title = Util.fromHTML(Util.getBabyname(context) + "　" + bDayItem.getStdAge());
                }

                subTitle = Util.fromHTML(bDayItem.getDayCount() + "　" + bDayItem.getWeekCount() + "　" + bDayItem.getMonthCount());

                CustomNotification noti = new CustomNotification(context);

                // Common.giShowBabyID picks the notification id and photo file for this baby.
                noti.showWidget(context, Common.giShowBabyID, title, subTitle);
            }

        }

        //원래 선택되어 있던 아기 ID로 되돌린다.
        Util.setShowBabyID(context,notShowBabyID);

    }
}
