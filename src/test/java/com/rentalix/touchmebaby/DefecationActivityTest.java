/*
 * Tests the nappy screen for baby 1, seeded in setUp, saving both through the bottom bar and
 * through the add popup. Stored rows are read back with AppHost.records as the time in
 * milliseconds, the joined kind text and the memo. The poo choice is made by touching a strip at a
 * dp offset, and the popup starts from the screen's current choice. Both routes refuse, with a
 * toast, an empty entry or a second save in the same minute.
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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** Nappies, opened as the home screen's tile opens it (no extras), with a registered baby. */
@RunWith(RobolectricTestRunner.class)
public class DefecationActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        AppHost.seedBaby(app, 1, "Mina", "2024-1-15", 2);
    }

    @Test
    public void peeAndNormalPooAreSavedNow() {
        DefecationActivity a = open();
        a.findViewById(R.id.def_btn_pee).performClick();
        tapPoo(a, 110);
        assertEquals(View.VISIBLE, a.findViewById(R.id.def_icon_normal).getVisibility());
        ((EditText) a.findViewById(R.id.tv_def_memo)).setText("after bath");
        // Taken before the save, so the stored time must be no earlier than this.
        long before = System.currentTimeMillis();
        a.findViewById(R.id.down_navi_save_btn).performClick();

        List<String[]> rows = AppHost.records(app, 1, "defecation");
        assertEquals(1, rows.size());
        assertTrue(Long.parseLong(rows.get(0)[0]) >= before);
        // Both kinds in one entry are stored as a single comma-joined label, pee first.
        assertEquals("Pee,Poo(normal)", rows.get(0)[1]);
        assertEquals("after bath", rows.get(0)[2]);
        // The toast names the baby and carries the defecation message.
        assertTrue(AppHost.toast().contains("Mina"));
        assertTrue(AppHost.toast().contains(app.getString(R.string.add_popup_title_defecation_message)));
    }

    @Test
    public void popupSavesAtTheChosenTimeStartingFromTheScreensChoice() {
        DefecationActivity a = open();
        tapPoo(a, 200);
        Dialog popup = add(a);
        CheckBox good = popup.findViewById(R.id.defecation_poo_good_btn);
        // The popup opens with the screen's choice, good at 200 dp, already ticked; the click
        // unticks it so only pee is saved.
        assertTrue(good.isChecked());
        good.performClick();
        ((CheckBox) popup.findViewById(R.id.defecation_pee_check_box)).performClick();

        Calendar when = Calendar.getInstance();
        // Yesterday, so the saved time is on a different day from the current one.
        when.add(Calendar.DATE, -1);
        popup.findViewById(R.id.lvInputDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date dialog's result reach the popup before the time picker opens.
        shadowOf(Looper.getMainLooper()).idle();
        popup.findViewById(R.id.lvInputTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(6, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        popup.findViewById(R.id.defecation_save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(popup.isShowing());
        // Saving closes the popup and hides the dim layer behind it.
        assertEquals(View.GONE, a.findViewById(R.id.popup_dim_layout).getVisibility());
        List<String[]> rows = AppHost.records(app, 1, "defecation");
        assertEquals(1, rows.size());
        when.set(Calendar.HOUR_OF_DAY, 6);
        when.set(Calendar.MINUTE, 30);
        // Only the minute is compared, because seconds may differ between when and the stored
        // time. For example, 6:30:42 and 6:30:00 give the same value after dividing by 60000.
        assertEquals(when.getTimeInMillis() / 60000, Long.parseLong(rows.get(0)[0]) / 60000);
        assertEquals("Pee", rows.get(0)[1]);
        // The toast shows the chosen time in AM/PM form.
        assertTrue(AppHost.toast().contains("AM 6:30"));
    }

    @Test
    public void nothingChosenOrASecondEntryInTheSameMinuteIsRefused() {
        DefecationActivity a = open();
        a.findViewById(R.id.down_navi_save_btn).performClick();
        // With neither pee nor poo chosen, the save is refused with the info error toast.
        assertEquals(app.getString(R.string.eidt_popup_info_error_text), AppHost.toast());

        // a second tap on the chosen state clears it
        tapPoo(a, 20);
        tapPoo(a, 20);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.def_icon_bad).getVisibility());
        Dialog popup = add(a);
        // With nothing chosen, the popup refuses too, and cancel closes it.
        popup.findViewById(R.id.defecation_save_btn).performClick();
        assertEquals(app.getString(R.string.eidt_popup_info_error_text), AppHost.toast());
        popup.findViewById(R.id.defecation_cancel_btn).performClick();

        tapPoo(a, 200);
        a.findViewById(R.id.down_navi_save_btn).performClick();
        assertEquals("Poo(good)", AppHost.records(app, 1, "defecation").get(0)[1]);
        // A second save right after lands in the same minute and is refused. The popup's save is
        // refused the same way and the popup stays open, leaving one row.
        a.findViewById(R.id.down_navi_save_btn).performClick();
        assertEquals(app.getString(R.string.disable_save_msg), AppHost.toast());
        popup = add(a);
        popup.findViewById(R.id.defecation_save_btn).performClick();
        assertEquals(app.getString(R.string.disable_save_msg), AppHost.toast());
        assertTrue(popup.isShowing());
        assertEquals(1, AppHost.records(app, 1, "defecation").size());
    }

    private DefecationActivity open() {
        // An intent with no extras, the way the home tile starts the screen.
        return Robolectric.buildActivity(DefecationActivity.class, new Intent(app, DefecationActivity.class)).setup().get();
    }

    private static Dialog add(Activity a) {
        a.findViewById(R.id.down_navi_add_btn).performClick();
        // The add button shows the popup, which is then the latest dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** Touches the poo strip xDp from its left edge: bad, normal and good lie left to right. */
    private static void tapPoo(Activity a, int xDp) {
        // Offsets are given in dp and scaled by density so the same band is hit at any screen
        // density; y stays at 10 px.
        float x = xDp * a.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0);
        // An up 50 ms after the down at the same point makes a tap. 20, 110 and 200 dp fall in the
        // bad, normal and good bands.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0);
        View strip = a.findViewById(R.id.def_view_poo);
        strip.dispatchTouchEvent(down);
        strip.dispatchTouchEvent(up);
    }
}
