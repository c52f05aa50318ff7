/*
 * Exercises the sleep screen two ways: the big button, which starts a timer kept in Util's sleep
 * start time and stops it into a sleeping record, and the add popup, whose start, end and duration
 * fields recompute one another. Each test opens the screen with open, acts on it through view ids
 * and the helpers below, and checks the rows AppHost.records returns as time, value and memo. It
 * then closes the screen with leave. pickTime, duration and end drive and read the popup's fields.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentalix.touchmebaby.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** Sleep, opened as the home screen's tile opens it (no extras), with a registered baby. */
@RunWith(RobolectricTestRunner.class)
public class SleepingActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        AppHost.seedBaby(app, 1, "Mina", "2024-1-15", 2);
    }

    @Test
    public void startAndStopSavesTheSleepAcrossScreens() throws Exception {
        ActivityController<SleepingActivity> c = open();
        SleepingActivity a = c.get();
        // Pressing the area with no sleep running begins one.
        a.findViewById(R.id.sleep_btn_area).performClick();
        assertEquals("Mina is sleeping.", text(a, R.id.sleep_tv_info));
        long started = Util.getSleepStartTime(app);
        assertTrue(started != 0);
        leave(c);

        // two hours and five minutes on, the screen is opened again from the home screen
        long asleep = started - (2 * 3600 + 5 * 60 + 10) * 1000;
        // Moving the stored start back by 2 h 5 min 10 s (7510 s) makes the reopened screen see
        // that much elapsed; the extra 10 s keep the truncated minutes at 5 even though a little
        // more time passes.
        Util.setSleepStartTime(app, asleep);
        c = open();
        a = c.get();
        // Lets the screen's elapsed-time display update before its hour and minute fields are
        // read; seconds show in neither field.
        AppHost.runLooper(1500);
        assertEquals("2", text(a, R.id.sleep_tv_elapsed_hour));
        assertEquals("5", text(a, R.id.sleep_tv_elapsed_time));
        ((EditText) a.findViewById(R.id.tv_sle_memo)).setText("nap");
        // The second press, with a start time stored, ends the sleep and writes it with the memo
        // typed above.
        a.findViewById(R.id.sleep_btn_area).performClick();

        List<String[]> rows = AppHost.records(app, 1, "sleeping");
        assertEquals(1, rows.size());
        // Column 0 of a record is its start in milliseconds, so the record keeps the moved-back
        // start, not the moment of the press.
        assertEquals(asleep, Long.parseLong(rows.get(0)[0]));
        // The stored value is whole hours and minutes: 7510 s gives 2h5m.
        assertEquals("2h5m", rows.get(0)[1]);
        assertEquals("nap", rows.get(0)[2]);
        assertEquals(0, Util.getSleepStartTime(app));
        assertTrue(AppHost.toast().contains(app.getString(R.string.add_popup_title_wakeup_message)));
        assertEquals(app.getString(R.string.sleep_tv_info_nowAwake), text(a, R.id.sleep_tv_info));
        leave(c);
    }

    @Test
    public void addPopupKeepsStartEndAndDurationInStep() {
        ActivityController<SleepingActivity> c = open();
        SleepingActivity a = c.get();
        a.findViewById(R.id.down_navi_add_btn).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();

        // Start 8:00 plus 5 h 30 min gives an end of 13:30, shown on a 12-hour clock as 1:30 PM;
        // typing the duration alone moves the end.
        pickTime(popup, R.id.lvInputTime, 8, 0);
        duration(popup, "5", "30");
        assertEquals("1:30 PM", end(popup));
        // Moving the start to 9:00 keeps the end at 13:30 and recomputes the duration as 4h30m.
        pickTime(popup, R.id.lvInputTime, 9, 0);
        assertEquals("4h30m", duration(popup));
        // A 1 h duration from 9:00 ends at 10:00, shown with an unpadded minute as 10:0 AM.
        duration(popup, "1", "0");
        assertEquals("10:0 AM", end(popup));
        // Start 9:15 against the kept 10:00 end leaves 45 minutes; setting the end to 13:15 then
        // gives exactly 4 h.
        pickTime(popup, R.id.lvInputTime, 9, 15);
        assertEquals("0h45m", duration(popup));
        pickTime(popup, R.id.lvInputTime_end, 13, 15);
        assertEquals("4h0m", duration(popup));

        ((EditText) popup.findViewById(R.id.sle_memo_text_view)).setText("morning");
        popup.findViewById(R.id.sleep_save_btn).performClick();
        // Lets anything the save button posted run before the popup and the dim layer are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(popup.isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.popup_dim_layout).getVisibility());
        List<String[]> rows = AppHost.records(app, 1, "sleeping");
        assertEquals(1, rows.size());
        // today keeps the current seconds and milliseconds, so both sides are cut to whole minutes
        // before they are compared with the saved 9:15 start.
        assertEquals(today(9, 15) / 60000, Long.parseLong(rows.get(0)[0]) / 60000);
        // With zero minutes the stored value drops the minute part: 4h, not the 4h0m the popup
        // fields read.
        assertEquals("4h", rows.get(0)[1]);
        assertEquals("morning", rows.get(0)[2]);
        // The save toast puts AM before the time, unlike the popup's end field.
        assertTrue(AppHost.toast().contains("AM 9:15"));
        leave(c);
    }

    @Test
    public void anEndInTheNoonHourIsPm() {
        ActivityController<SleepingActivity> c = open();
        Dialog popup = add(c.get());
        pickTime(popup, R.id.lvInputTime, 10, 0);
        duration(popup, "2", "0");
        // 10:00 plus 2 h reaches 12:00, which must show PM; moving the start to 9:00 then gives
        // 3h0m against that noon end.
        assertEquals("12:0 PM", end(popup));
        pickTime(popup, R.id.lvInputTime, 9, 0);
        assertEquals("3h0m", duration(popup));
        leave(c);
    }

    @Test
    public void shortOrEmptyOrDuplicateSleepsAreNotSaved() {
        ActivityController<SleepingActivity> c = open();
        SleepingActivity a = c.get();

        // stopped within the first minute: nothing is written and the baby is awake again
        a.findViewById(R.id.sleep_btn_area).performClick();
        a.findViewById(R.id.sleep_btn_area).performClick();
        assertEquals(0, Util.getSleepStartTime(app));
        assertEquals(app.getString(R.string.sleep_tv_info_nowAwake), text(a, R.id.sleep_tv_info));
        assertEquals(0, AppHost.records(app, 1, "sleeping").size());

        // the popup refuses no duration, then a second sleep starting in the same minute
        Dialog popup = add(a);
        pickTime(popup, R.id.lvInputTime, 6, 40);
        duration(popup, "0", "0");
        popup.findViewById(R.id.sleep_save_btn).performClick();
        assertEquals(app.getString(R.string.eidt_popup_info_error_text), AppHost.toast());
        // Changing only the duration in the still-open popup is enough for the second save to go
        // through.
        duration(popup, "0", "50");
        popup.findViewById(R.id.sleep_save_btn).performClick();
        assertEquals(1, AppHost.records(app, 1, "sleeping").size());

        popup = add(a);
        // A second popup starting at the same 6:40 is refused even with another duration; the
        // popup stays open and the first record, stored as 50m with no hour part, is kept.
        pickTime(popup, R.id.lvInputTime, 6, 40);
        duration(popup, "1", "0");
        popup.findViewById(R.id.sleep_save_btn).performClick();
        assertEquals(app.getString(R.string.disable_save_msg), AppHost.toast());
        assertTrue(popup.isShowing());
        assertEquals(1, AppHost.records(app, 1, "sleeping").size());
        assertEquals("50m", AppHost.records(app, 1, "sleeping").get(0)[1]);
        leave(c);
    }

    private ActivityController<SleepingActivity> open() {
        // setup takes the activity through create, start and resume before the controller is
        // returned.
        return Robolectric.buildActivity(SleepingActivity.class, new Intent(app, SleepingActivity.class)).setup();
    }

    /** Leaves the screen as the home button or another app would: it pauses and finishes itself. */
    private static void leave(ActivityController<? extends Activity> c) {
        // Destroying after stop means the next open works on a new instance that reads its state
        // afresh.
        c.pause().stop().destroy();
    }

    private static Dialog add(Activity a) {
        a.findViewById(R.id.down_navi_add_btn).performClick();
        // The popup is taken as whatever dialog was shown last, so this must run right after the
        // click.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a time row of the popup and sets the picker it opens. */
    private static void pickTime(Dialog popup, int row, int hourOfDay, int minute) {
        popup.findViewById(row).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime takes a 24-hour hour, so 13 means 1 PM; the positive button then hands the
        // time to the popup.
        picker.updateTime(hourOfDay, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so that anything the picker's button posted has updated the popup before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Setting the texts is all it takes: the popup recomputes its end from them, as the end checks
     * after each call show.
     */
    private static void duration(Dialog popup, String hours, String minutes) {
        ((EditText) popup.findViewById(R.id.sleep_hour_edit_text)).setText(hours);
        ((EditText) popup.findViewById(R.id.sleep_min_edit_text)).setText(minutes);
    }

    private static String duration(Dialog popup) {
        // Joins the two fields as typed, so unlike a stored value a zero part still appears, as in
        // 0h45m or 4h0m.
        return text(popup, R.id.sleep_hour_edit_text) + "h" + text(popup, R.id.sleep_min_edit_text) + "m";
    }

    /** The end time as the popup shows it: hour:minute and the toggle's AM or PM. */
    private static String end(Dialog popup) {
        return text(popup, R.id.sleep_start_hour_edit_text_end) + ":" + text(popup, R.id.sleep_start_min_edit_text_end) + " "
                + text(popup, R.id.sleep_start_am_pm_toggle_btn_end);
    }

    /**
     * Separate overloads for Activity and Dialog, since each declares its own findViewById; both
     * expect the view to be a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Today at the given hour and minute in the default time zone; seconds and milliseconds stay
     * at the current time.
     */
    private static long today(int hourOfDay, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        return cal.getTimeInMillis();
    }
}
