/*
 * Drives the top-bar card feature through Robolectric. The first test reaches the setting screen
 * from child registration and stores an icon and colour choice. It then inspects the ongoing
 * notification built from that choice by inflating its RemoteViews. The second test registers the
 * twelve-hour refresh alarm, fires it, and checks which babies get a card and what the home-screen
 * widget shows. setUp stores baby 0 with its card on, and the assertions expect card ids 300, 299
 * and 298 for babies 0, 1 and 2.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.rentalix.touchmebaby.util.MyBabyWidget;
import com.rentalix.touchmebaby.util.SchedulerTopBar;
import com.rentalix.touchmebaby.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class TopBarSettingActivityTest {

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        AppHost.seedBaby(app, 0, "Mina", "2024-1-2", 2);
        // Baby 0 is stored a second time through Util, whose last argument turns its card on. The
        // second test shows the effect: Joon, saved with false, gets no card.
        Util.saveBabyInfoDB(app, "Mina", "2024-1-2", 2, 0, true);
    }

    @Test
    public void chosenIconAndColourAreStoredAndShownOnTheCard() throws Exception {
        RegisterChildActivity register = Robolectric.buildActivity(RegisterChildActivity.class, new Intent(app, RegisterChildActivity.class)).setup().get();
        register.findViewById(R.id.btnTopBarSetup).performClick();
        Intent intent = shadowOf(register).getNextStartedActivity();
        TopBarSettingActivity setting = Robolectric.buildActivity(TopBarSettingActivity.class, intent).setup().get();
        // The title starts with the baby's name and a wide space, the same prefix checked later on
        // the card itself.
        assertTrue(((TextView) setting.findViewById(R.id.tvCustomNotiTitle)).getText().toString().startsWith("Mina　"));

        setting.findViewById(R.id.iv_noti_icon_5).performClick();
        setting.findViewById(R.id.iv_noti_bg_3).performClick();
        // Saving finishes the screen and posts the card at once, so notification 300 is read
        // without running the looper.
        setting.findViewById(R.id.down_navi_save_btn).performClick();
        assertTrue(setting.isFinishing());

        // The choices are stored as the digit strings of the tapped views, 5 and 3.
        assertEquals("5", Util.getBabyTopBarIcon(app));
        assertEquals("3", Util.getBabyTopBarBg(app));
        Notification card = notifications.getNotification(300);
        assertEquals(R.drawable.noti_icon_5, card.getSmallIcon().getResId());
        assertTrue((card.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Only one channel exists here, so index 0 is the card's channel.
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannels().get(0).getImportance());
        // apply inflates the card's RemoteViews against the app, so its text and background can be
        // read as ordinary views.
        View shown = card.contentView.apply(app, null);
        assertTrue(((TextView) shown.findViewById(R.id.tvCustomNotiTitle)).getText().toString().startsWith("Mina　"));
        assertEquals(app.getColor(R.color.colorTopBar_3), ((ColorDrawable) shown.findViewById(R.id.ll_customBackground).getBackground()).getColor());

        // tapping the card opens the home screen on this baby
        card.contentIntent.send();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("babyId", -1));
        assertEquals("OK", home.getStringExtra("fromTop"));
    }

    @Test
    public void twelveHourAlarmRefreshesTheCardsOfBabiesWithTheCardOnAndTheWidgets() throws Exception {
        Util.saveBabyInfoDB(app, "Joon", "2024-6-7", 1, 1, false);
        Util.saveBabyInfoDB(app, "Ara", "2025-3-4", 2, 2, true);
        Util.setShowBabyID(app, 1);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(MyBabyWidget.class, R.layout.baby_widget);
        // as BabySelectWidgetActivity stores the choice of baby 2 for it
        app.getSharedPreferences("com.rentalix.touchmebaby", 0).edit().putString(widgetId + "_baby", "2").commit();

        // the home screen registers the alarm once
        assertFalse(SchedulerTopBar.checkRegisteredAlarm(app));
        SchedulerTopBar.registerAlarm(app);
        assertTrue(SchedulerTopBar.checkRegisteredAlarm(app));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The repeat interval is 12 × 60 × 60 × 1000 = 43,200,000 ms.
        assertEquals(12 * 60 * 60 * 1000L, alarm.getIntervalMs());

        alarms.fireAlarm(alarm);
        // The fired alarm's work is given a second of looper time before any card or widget is
        // read.
        AppHost.runLooper(1000);
        assertTrue(title(notifications.getNotification(300)).startsWith("Mina　"));
        // Baby 1 was saved with its card off, so id 299 stays empty while babies 0 and 2 get 300
        // and 298.
        assertNull(notifications.getNotification(299));
        assertTrue(title(notifications.getNotification(298)).startsWith("Ara　"));
        assertTrue(((TextView) widgets.getViewFor(widgetId).findViewById(R.id.tvCustomNotiTitleWidget)).getText().toString().startsWith("Ara　"));
        // The refresh leaves the shown baby as it was set before, baby 1.
        assertEquals(1, Util.getShowBabyID(app));
    }

    /**
     * Reads a card's title by inflating its content view.
     */
    private String title(Notification card) {
        return ((TextView) card.contentView.apply(app, null).findViewById(R.id.tvCustomNotiTitle)).getText().toString();
    }
}
