/*
 * Robolectric tests for the feeding screen. They cover its bottle, breastfeeding and weaning
 * modes, reached with right_move_btn, and its add popup. Each test opens FeedingActivity2 after
 * seeding baby 1, types into fields or drags the gauge, then presses save. It checks the JSON
 * stored in column 1 of AppHost.records, the memo in column 2, and the toast. frame() runs after
 * typing or changing mode so posted work and scroll animations settle before the save reads the
 * screen. leave() destroys the screen so the next open() shows what was stored. Fluid unit 1
 * switches to ounces, which the tests show stored at 30 ml each.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.rentalix.touchmebaby.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** Feeding, opened as the home screen's tile opens it (no extras), with a registered baby. */
@RunWith(RobolectricTestRunner.class)
public class FeedingActivity2Test {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        AppHost.seedBaby(app, 1, "Mina", "2024-1-15", 2);
    }

    @Test
    public void bottleAmountIsSavedAndComesBackNextTime() {
        ActivityController<FeedingActivity2> c = open();
        FeedingActivity2 a = c.get();
        type(a, R.id.level_text, "120");
        type(a, R.id.tv_milk_memo, "warm");
        // Lets the typed amount reach the gauge before the save reads it.
        frame(a);
        long before = System.currentTimeMillis();
        a.findViewById(R.id.down_navi_save_btn).performClick();

        List<String[]> rows = AppHost.records(app, 1, "feeding");
        assertEquals(1, rows.size());
        // The main save stores the bottle amount as a JSON number under "milk".
        assertEquals("{\"milk\":120}", rows.get(0)[1]);
        assertEquals("warm", rows.get(0)[2]);
        assertTrue(Long.parseLong(rows.get(0)[0]) >= before);
        assertTrue(AppHost.toast().contains("Milk 120ml"));
        leave(c);

        FeedingActivity2 b = open().get();
        // A fresh screen shows the last saved bottle amount and memo.
        assertEquals("120", text(b, R.id.level_text));
        assertEquals("warm", text(b, R.id.tv_milk_memo));
    }

    @Test
    public void ouncesAreStoredAsMillilitresAndShownAsOunces() {
        // Unit 1 switches to ounces: 4.5 oz is stored as 4.5 × 30 = 135 ml.
        Util.setFluidUnitSystem(app, 1);
        ActivityController<FeedingActivity2> c = open();
        FeedingActivity2 a = c.get();
        assertEquals("oz", text(a, R.id.unit_text));
        type(a, R.id.level_text, "4.5");
        frame(a);
        a.findViewById(R.id.down_navi_save_btn).performClick();
        assertEquals("{\"milk\":135}", AppHost.records(app, 1, "feeding").get(0)[1]);
        leave(c);

        c = open();
        a = c.get();
        assertEquals("4.5", text(a, R.id.level_text));
        // the add popup takes ounces too, and stores millilitres
        a.findViewById(R.id.down_navi_add_btn).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup's unit label carries a leading space.
        assertEquals(" oz", ((TextView) popup.findViewById(R.id.feed_milk_unit_text)).getText().toString());
        ((EditText) popup.findViewById(R.id.feed_milk_quantity_edit_text)).setText("2.5");
        popup.findViewById(R.id.feed_save_btn).performClick();
        assertEquals("{\"milk\":\"75\"}", AppHost.records(app, 1, "feeding").get(1)[1]);
        leave(c);

        // The newest row, 75 ml, reopens as 75 / 30 = 2.5 oz.
        assertEquals("2.5", text(open().get(), R.id.level_text));
    }

    @Test
    public void ouncesShownOnTheHomeScreenReopenAsTheSameOunces() throws Exception {
        // AppHost.server() is started before the home screen is built, ahead of any of its
        // requests.
        AppHost.server();
        Util.setFluidUnitSystem(app, 1);
        ActivityController<FeedingActivity2> c = open();
        type(c.get(), R.id.level_text, "4.5");
        frame(c.get());
        c.get().findViewById(R.id.down_navi_save_btn).performClick();
        leave(c);

        ActivityController<MainActivity2> home = Robolectric.buildActivity(MainActivity2.class, new Intent(app, MainActivity2.class)).setup();
        // Gives the home screen's posted work time to fill in the last feeding before the amount
        // is read.
        AppHost.runLooper(500);
        // Trimmed because the home screen's text may carry spacing around the number.
        assertEquals("4.5", text(home.get(), R.id.main_tv_feed_amount).trim());
        assertEquals("4.5", text(open().get(), R.id.level_text));
        home.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "de")
    public void aDraggedOunceLevelIsSavedWhereTheDecimalMarkIsAComma() throws Exception {
        Util.setFluidUnitSystem(app, 1);
        ActivityController<FeedingActivity2> c = open();
        FeedingActivity2 a = c.get();
        View gauge = a.findViewById(R.id.milk_scroll);
        gauge.scrollTo(0, 135);
        gauge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        // the drag's reader thread posts the level it reads
        for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        // Ends the drag so the level it settled on is kept.
        gauge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        frame(a);
        // Under the German locale the level still shows with a dot, and the save parses it
        // correctly.
        assertEquals("4.5", text(a, R.id.level_text));
        a.findViewById(R.id.down_navi_save_btn).performClick();
        assertEquals("{\"milk\":135}", AppHost.records(app, 1, "feeding").get(0)[1]);
        leave(c);
    }

    @Test
    public void smallOunceAmountsAreTakenWithoutLooping() {
        ActivityController<FeedingActivity2> c = open();
        // 10 ml is saved while the unit is still millilitres.
        type(c.get(), R.id.level_text, "10");
        frame(c.get());
        c.get().findViewById(R.id.down_navi_save_btn).performClick();
        leave(c);

        Util.setFluidUnitSystem(app, 1);
        FeedingActivity2 a = open().get();
        // Reopened in ounces, 10 ml shows as the string form of 10 / 30f, an unrounded float.
        assertEquals("" + 10 / 30f, text(a, R.id.level_text));
        // Each type() returning with settled text shows that typing an amount under one ounce does
        // not set off an endless rewrite; "0.50" is normalised to "0.5".
        type(a, R.id.level_text, "0.25");
        assertEquals("0.25", text(a, R.id.level_text));
        type(a, R.id.level_text, "0.50");
        assertEquals("0.5", text(a, R.id.level_text));
    }

    @Test
    public void breastTimerKeepsRunningAcrossScreensAndSavesMinutesPerSide() throws Exception {
        ActivityController<FeedingActivity2> c = open();
        FeedingActivity2 a = c.get();
        a.findViewById(R.id.right_move_btn).performClick();
        frame(a);
        a.findViewById(R.id.left_start_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.left_stop_btn).getVisibility());
        // The left-side start time is kept through Util, outside the activity, so the timer
        // survives leaving the screen.
        long started = Util.getBfLeftStartTime(app);
        assertTrue(started != 0);
        leave(c);

        // five minutes on, the screen is opened again from the home screen
        Util.setBfLeftStartTime(app, started - (5 * 60 + 5) * 1000);
        c = open();
        a = c.get();
        // Lets the resumed timer tick and redraw the minutes.
        AppHost.runLooper(1500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bf).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.left_stop_btn).getVisibility());
        // The timer shows whole minutes only.
        assertEquals("5", text(a, R.id.tv_bf_left_time));

        a.findViewById(R.id.left_stop_btn).performClick();
        // Stopping clears the stored start time back to 0.
        assertEquals(0, Util.getBfLeftStartTime(app));
        assertEquals("Breastfeeding stopped after 5 min.", AppHost.toast());
        type(a, R.id.tv_bf_right_time, "3");
        type(a, R.id.tv_bf_memo, "sleepy");
        a.findViewById(R.id.down_navi_save_btn).performClick();

        List<String[]> rows = AppHost.records(app, 1, "feeding");
        assertEquals(1, rows.size());
        // The left minutes come from the timer and the right minutes from the typed text; both are
        // stored as numbers under "bf".
        assertEquals("{\"bf\":{\"left\":5,\"right\":3}}", rows.get(0)[1]);
        assertEquals("sleepy", rows.get(0)[2]);
        assertTrue(AppHost.toast().contains("Left : 5min"));
        leave(c);
    }

    @Test
    public void weaningAmountAndTypesFromTheMultiSelectPopup() {
        ActivityController<FeedingActivity2> c = open();
        FeedingActivity2 a = c.get();
        a.findViewById(R.id.right_move_btn).performClick();
        // A second move to the right reaches weaning mode.
        a.findViewById(R.id.right_move_btn).performClick();
        frame(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.weaning).getVisibility());
        type(a, R.id.tv_wean_amount, "80");

        a.findViewById(R.id.tv_wean_type).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup is drawn so the grid lays out its children; getChildAt returns null before
        // that.
        frame(popup.getWindow().getDecorView());
        GridView grid = popup.findViewById(R.id.lv_weaning_type);
        grid.getChildAt(0).findViewById(R.id.tv_weaning_type).performClick();
        // Items 0 and 2 are ticked; their labels are later joined with a comma in grid order.
        grid.getChildAt(2).findViewById(R.id.tv_weaning_type).performClick();
        assertTrue(((CheckedTextView) grid.getChildAt(2).findViewById(R.id.tv_weaning_type)).isChecked());
        // The weaning popup's confirm button has the id emotion_save_btn.
        popup.findViewById(R.id.emotion_save_btn).performClick();
        assertFalse(popup.isShowing());
        assertEquals("Rice porridge,Fruit", text(a, R.id.tv_wean_type));

        type(a, R.id.tv_wean_memo, "first");
        a.findViewById(R.id.down_navi_save_btn).performClick();
        // The weaning amount is stored as a number and the chosen types as one comma-joined
        // string.
        assertEquals("{\"weaning\":80,\"type\":\"Rice porridge,Fruit\"}", AppHost.records(app, 1, "feeding").get(0)[1]);
        assertEquals("first", AppHost.records(app, 1, "feeding").get(0)[2]);
        leave(c);

        c = open();
        a = c.get();
        frame(a);
        // A reopened screen comes back in the last saved mode with its values filled in.
        assertEquals(View.VISIBLE, a.findViewById(R.id.weaning).getVisibility());
        assertEquals("80", text(a, R.id.tv_wean_amount));
        assertEquals("Rice porridge,Fruit", text(a, R.id.tv_wean_type));
        assertEquals("first", text(a, R.id.tv_wean_memo));
        leave(c);
    }

    @Test
    public void addPopupSavesAtTheChosenDateAndTime() {
        ActivityController<FeedingActivity2> c = open();
        FeedingActivity2 a = c.get();
        a.findViewById(R.id.down_navi_add_btn).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, a.findViewById(R.id.popup_dim_layout).getVisibility());

        Calendar when = Calendar.getInstance();
        // The target is yesterday at 19:05.
        when.add(Calendar.DATE, -1);
        when.set(Calendar.HOUR_OF_DAY, 19);
        when.set(Calendar.MINUTE, 5);
        popup.findViewById(R.id.lvInputDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date picker's posted work before the time picker opens.
        shadowOf(Looper.getMainLooper()).idle();
        popup.findViewById(R.id.lvInputTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(19, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The popup shows a 12-hour clock, so hour 19 reads "7".
        assertEquals("7", ((TextView) popup.findViewById(R.id.feed_time_hour_edit_text)).getText().toString());

        ((EditText) popup.findViewById(R.id.feed_milk_quantity_edit_text)).setText("150");
        ((EditText) popup.findViewById(R.id.feed_milk_memo_text_view)).setText("night");
        popup.findViewById(R.id.feed_save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(popup.isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.popup_dim_layout).getVisibility());
        List<String[]> rows = AppHost.records(app, 1, "feeding");
        assertEquals(1, rows.size());
        // Compared in whole minutes, since `when` keeps the current seconds.
        assertEquals(when.getTimeInMillis() / 60000, Long.parseLong(rows.get(0)[0]) / 60000);
        assertEquals("{\"milk\":\"150\"}", rows.get(0)[1]);
        assertEquals("night", rows.get(0)[2]);
        // The toast shows the time in 12-hour form as "PM 07:05".
        assertTrue(AppHost.toast().contains("PM 07:05"));
        leave(c);
    }

    @Test
    public void addPopupSavesTheTypeItsArrowsChose() {
        ActivityController<FeedingActivity2> c = open();
        c.get().findViewById(R.id.down_navi_add_btn).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // One arrow to the right in the popup selects breastfeeding, so the save stores "bf"
        // minutes.
        popup.findViewById(R.id.feed_mode_right_move_btn).performClick();
        ((EditText) popup.findViewById(R.id.feed_bf_left_min_edit_text)).setText("7");
        ((EditText) popup.findViewById(R.id.feed_bf_right_min_edit_text)).setText("4");
        popup.findViewById(R.id.feed_save_btn).performClick();
        assertEquals("{\"bf\":{\"left\":7,\"right\":4}}", AppHost.records(app, 1, "feeding").get(0)[1]);
        leave(c);

        FeedingActivity2 a = open().get();
        frame(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bf).getVisibility());
        // The popup's breastfeeding save also makes the reopened screen start in that mode.
        assertEquals("7", text(a, R.id.tv_bf_left_time));
    }

    @Test
    public void emptyOrOutOfRangeEntriesAreRefusedWithTheirMessage() {
        // The same message covers an empty gauge, too large an amount, too small an amount and no
        // minutes.
        String valueError = app.getString(R.string.eidt_popup_info_error_text);
        ActivityController<FeedingActivity2> c = open();
        FeedingActivity2 a = c.get();

        // bottle: nothing on the gauge, then more than 300 ml typed
        a.findViewById(R.id.down_navi_save_btn).performClick();
        assertEquals(valueError, AppHost.toast());
        type(a, R.id.level_text, "400");
        // 400 is cut back to the 300 ml maximum and the error toast is shown.
        assertEquals("300", text(a, R.id.level_text));
        assertEquals(valueError, AppHost.toast());

        // add popup: below 10 ml and empty stay open with the message
        a.findViewById(R.id.down_navi_add_btn).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // 5 ml is under the popup's 10 ml minimum, and an empty field is refused as well.
        for (String amount : new String[] {"5", ""}) {
            // Cleared on each pass so each assertion sees a toast raised by that pass's save.
            ShadowToast.reset();
            ((EditText) popup.findViewById(R.id.feed_milk_quantity_edit_text)).setText(amount);
            popup.findViewById(R.id.feed_save_btn).performClick();
            assertEquals(valueError, AppHost.toast());
            assertTrue(popup.isShowing());
        }
        popup.findViewById(R.id.feed_cancel_btn).performClick();

        // breastfeeding: no minutes on either side, then a timer still running
        a.findViewById(R.id.right_move_btn).performClick();
        frame(a);
        ShadowToast.reset();
        a.findViewById(R.id.down_navi_save_btn).performClick();
        assertEquals(valueError, AppHost.toast());
        a.findViewById(R.id.left_start_btn).performClick();
        // While a timer runs, save is refused with message_timer_stop and add with
        // scr_time_check_feed_bf.
        a.findViewById(R.id.down_navi_save_btn).performClick();
        assertEquals(app.getString(R.string.message_timer_stop), AppHost.toast());
        a.findViewById(R.id.down_navi_add_btn).performClick();
        assertEquals(app.getString(R.string.scr_time_check_feed_bf), AppHost.toast());
        // Stops the timer so its start time is cleared rather than carried into later screens.
        a.findViewById(R.id.left_stop_btn).performClick();

        // None of the refused attempts stored a row.
        assertEquals(0, AppHost.records(app, 1, "feeding").size());
        leave(c);
    }

    private ActivityController<FeedingActivity2> open() {
        // An intent with no extras, as the home screen's tile sends.
        return Robolectric.buildActivity(FeedingActivity2.class, new Intent(app, FeedingActivity2.class)).setup();
    }

    /** Leaves the screen as the home button or another app would: it pauses and finishes itself. */
    private static void leave(ActivityController<? extends Activity> c) {
        c.pause().stop().destroy();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets posted work run and draws a frame, which moves the scroll animations on. */
    private static void frame(Activity a) {
        frame(a.getWindow().getDecorView());
    }

    private static void frame(View root) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The bitmap is at least 1×1 because Bitmap.createBitmap rejects zero sizes before layout.
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        // Runs any work the draw itself posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
