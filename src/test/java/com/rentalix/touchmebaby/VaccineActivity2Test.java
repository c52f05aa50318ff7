/*
 * Exercises the vaccination screens end to end: the list of a baby's schedule, the add/edit screen
 * it opens, and the dialogs that confirm clearing, deleting and resetting rows. Each test seeds
 * baby 1, builds VaccineActivity2 and drives clicks on list rows and dialog buttons. It then
 * checks both the shown rows and the stored rows, read straight from the vaccine table. Building a
 * schedule from the dialogs runs in the background, so tests either poll the list's count or
 * capture the AsyncTask work and run it by hand. The helpers at the end scroll rows into view,
 * press the newest dialog's buttons and format stored rows as month|name|date|hospital.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalix.touchmebaby.database.MakeVaccineTable;
import com.rentalix.touchmebaby.database.VaccinationDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VaccineActivity2Test {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        // The birthday 2024-3-15 fixes the due months seen in the list, such as 2024/4 for a shot
        // due at one month.
        AppHost.seedBaby(app, 1, "Mina", "2024-3-15", 2);
    }

    @Test
    public void recordsAShotFromTheBabysSchedule() {
        // Registering the baby seeds its schedule, as RegisterChildActivity does.
        MakeVaccineTable.make_database(app, 1);
        ActivityController<VaccineActivity2> controller = Robolectric.buildActivity(VaccineActivity2.class).setup();
        ListView list = controller.get().findViewById(R.id.lv_vaccine_list);
        // The schedule seeded by make_database shows 18 rows.
        assertEquals(18, list.getAdapter().getCount());
        View row = row(list, 1);
        assertEquals("HepB(2nd)", text(row, R.id.vaccine_item_list_line1));
        // Before a shot is recorded, the date column shows the due month: birthday month 2024/3
        // plus month 1 gives 2024/4.
        assertEquals("2024/4", text(row, R.id.vaccine_item_list_line2_date));

        list.performItemClick(row, 1, 1);
        VaccineAddActivity add = Robolectric.buildActivity(VaccineAddActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        EditText month = add.findViewById(R.id.va_et_month);
        assertEquals("1", month.getText().toString());
        // A row taken from the schedule opens with its month filled in and locked.
        assertFalse(month.isEnabled());
        add.findViewById(R.id.va_et_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 3 is April. The stored date becomes
        // 2024-4-20, with no zero padding.
        picker.updateDate(2024, 3, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picker's callback write the date into the field before saving.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) add.findViewById(R.id.va_et_hospital)).setText("Seoul Clinic");
        add.findViewById(R.id.down_navi_save_btn).performClick();
        assertTrue(add.isFinishing());

        assertEquals("[1|HepB(2nd)|2024-4-20|Seoul Clinic]", rows("HepB(2nd)"));
        // Pausing and resuming makes the list reload, so the saved shot shows in the row.
        controller.pause().resume();
        row = row(list, 1);
        assertTrue(((CheckBox) row.findViewById(R.id.CheckBox)).isChecked());
        assertEquals("2024-4-20", text(row, R.id.vaccine_item_list_line2_date));
        assertEquals("Seoul Clinic", text(row, R.id.vaccine_item_list_line2_hospital));

        // Editing the shot opens it filled in and keeps one row.
        list.performItemClick(row, 1, 1);
        add = Robolectric.buildActivity(VaccineAddActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        assertEquals("2024-4-20", ((EditText) add.findViewById(R.id.va_et_date)).getText().toString());
        ((EditText) add.findViewById(R.id.va_et_hospital)).setText("Busan Clinic");
        add.findViewById(R.id.down_navi_save_btn).performClick();
        // Saving the edit updates the same row instead of inserting a second one, so the query
        // still returns one entry.
        assertEquals("[1|HepB(2nd)|2024-4-20|Busan Clinic]", rows("HepB(2nd)"));
    }

    @Test
    public void aShotRenamedInEditingReplacesItsRow() {
        MakeVaccineTable.make_database(app, 1);
        ActivityController<VaccineActivity2> controller = Robolectric.buildActivity(VaccineActivity2.class).setup();
        ListView list = controller.get().findViewById(R.id.lv_vaccine_list);
        list.performItemClick(row(list, 1), 1, 1);
        VaccineAddActivity add = Robolectric.buildActivity(VaccineAddActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.va_et_name)).setText("HepB 2");
        ((EditText) add.findViewById(R.id.va_et_date)).setText("2024-4-20");
        add.findViewById(R.id.down_navi_save_btn).performClick();

        // Changing the name removes the row under the old name rather than leaving it beside the
        // new one.
        assertEquals("[]", rows("HepB(2nd)"));
        // The hospital was never typed and reads back as an empty string; a null would have
        // printed as "null" in this format.
        assertEquals("[1|HepB 2|2024-4-20|]", rows("HepB 2"));
    }

    @Test
    public void saveWithoutMonthOrDateIsRefused() {
        VaccineAddActivity add = Robolectric.buildActivity(VaccineAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.va_et_name)).setText("MMR");
        ((EditText) add.findViewById(R.id.va_et_month)).setText("");
        add.findViewById(R.id.down_navi_save_btn).performClick();
        // The month is checked first, so with both month and date missing only the month error
        // shows.
        assertEquals(app.getString(R.string.vaccine_add_month_error), message());

        ((EditText) add.findViewById(R.id.va_et_month)).setText("12");
        add.findViewById(R.id.down_navi_save_btn).performClick();
        // With a month given, the missing shot date is refused next; the screen stays open and
        // nothing is written.
        assertEquals(app.getString(R.string.vaccine_add_no_shotdate_error), message());
        assertFalse(add.isFinishing());
        assertEquals("[]", rows("MMR"));
    }

    @Test
    public void clearDeleteAndResetAskFirstAndAddedRowsJoinTheList() throws Exception {
        MakeVaccineTable.make_database(app, 1);
        ActivityController<VaccineActivity2> controller = Robolectric.buildActivity(VaccineActivity2.class).setup();
        VaccineActivity2 activity = controller.get();
        ListView list = activity.findViewById(R.id.lv_vaccine_list);

        // Add a row of its own.
        activity.findViewById(R.id.down_navi_add_btn).performClick();
        VaccineAddActivity add = Robolectric.buildActivity(VaccineAddActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.va_et_month)).setText("0");
        ((EditText) add.findViewById(R.id.va_et_name)).setText("BCG");
        ((EditText) add.findViewById(R.id.va_et_disease)).setText("Tuberculosis");
        ((EditText) add.findViewById(R.id.va_et_date)).setText("2024-3-20");
        add.findViewById(R.id.down_navi_save_btn).performClick();
        controller.pause().resume();
        // The added row makes 19, and it is shown at position 0.
        assertEquals(19, list.getAdapter().getCount());
        View bcg = row(list, 0);
        assertEquals("BCG", text(bcg, R.id.vaccine_item_list_line1));

        // Clearing its record asks first; No keeps it, Yes clears the date and hospital but keeps the row.
        bcg.findViewById(R.id.ll_checkbox).performClick();
        assertEquals("Clear the shot record of BCG?", message());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[0|BCG|2024-3-20|]", rows("BCG"));
        bcg.findViewById(R.id.ll_checkbox).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Yes blanks the date and hospital to empty strings and keeps the month and name.
        assertEquals("[0|BCG||]", rows("BCG"));
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.CheckBox)).isChecked());

        // A long press deletes the row after asking.
        bcg = row(list, 0);
        // The long-click listener is called directly with the row's view and position 0.
        list.getOnItemLongClickListener().onItemLongClick(list, bcg, 0, 0);
        assertEquals("Delete BCG?", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[]", rows("BCG"));
        assertEquals(18, list.getAdapter().getCount());

        // Reset asks, then seeds the schedule again with no shot recorded.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        // A second delete, this time of a seeded row, leaves 17, so the count after reset shows
        // the schedule was seeded again.
        assertEquals(17, list.getAdapter().getCount());
        activity.findViewById(R.id.down_navi_reset_btn).performClick();
        assertEquals(app.getString(R.string.resetVaccineTable), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Reset rebuilds the table in the background, so the list is polled until it holds 18
        // again.
        waitForList(list, 18);
        assertEquals(18, list.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanScheduleIsBuiltOnFirstOpenWithDueMonthsFromTheBirthday() throws Exception {
        // Re-seeds baby 1 with a later birthday for this test, replacing the one from setUp.
        AppHost.seedBaby(app, 1, "Mina", "2024-11-5", 2);
        ActivityController<VaccineActivity2> controller = Robolectric.buildActivity(VaccineActivity2.class).setup();
        ListView list = controller.get().findViewById(R.id.lv_vaccine_list);
        // No table yet: the empty-list notice shows over the prompt that builds the table.
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Two dialogs are shown. Index 1, shown later, is the empty-table notice, and index 0
        // beneath it is the prompt that builds the table.
        assertEquals(app.getString(R.string.vaccine_table_empty), shadowOf((AlertDialog) dialogs.get(1)).getMessage().toString());
        ((AlertDialog) dialogs.get(1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.makingVaccineTable), shadowOf((AlertDialog) dialogs.get(0)).getMessage().toString());
        ((AlertDialog) dialogs.get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForList(list, 52);

        // The Korean schedule has 52 rows.
        assertEquals(52, list.getAdapter().getCount());
        assertEquals("BCG 1회 2024/11", nameAndDue(row(list, 0)));
        // Due months are added to the 2024/11 birthday: one month gives 2024/12, two give 2025/1,
        // thirteen give 2025/12 and 144 give 2036/11.
        assertEquals("HepB 2차 2024/12", nameAndDue(row(list, 3)));
        assertEquals("DTap 1차 2025/1", nameAndDue(row(list, 4)));
        assertEquals("IJEV 2차 2025/12", nameAndDue(row(list, 31)));
        assertEquals("IJEV 5차 2036/11", nameAndDue(row(list, 51)));
    }

    @Test
    public void aScreenLeftWhileTheTableIsBuiltIsNotRebuilt() {
        List<Runnable> building = new ArrayList<>();
        // The AsyncTask's work is collected instead of run, so the build can be held until the
        // screen has gone.
        ShadowPausedAsyncTask.overrideExecutor(building::add);
        ActivityController<VaccineActivity2> controller = Robolectric.buildActivity(VaccineActivity2.class).setup();
        ListView list = controller.get().findViewById(R.id.lv_vaccine_list);
        // As in the Korean test, the notice at index 1 is confirmed first, then the build prompt
        // at index 0.
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        ((AlertDialog) dialogs.get(1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((AlertDialog) dialogs.get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The screen goes away before the build ends.
        controller.pause().stop().destroy();
        // The screen was destroyed before this point; running the held build here, and idling
        // after it, delivers its completion to a screen that no longer exists.
        building.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();

        // The table is built, and the dead screen's list is left alone.
        assertFalse("[]".equals(rows("HepB(2nd)")));
        // The destroyed screen's list never got an adapter, so the finished build did not fill it.
        assertNull(list.getAdapter());
    }

    /**
     * Runs the looper in 50 ms steps until the list has an adapter with the wanted count or five
     * seconds pass. On timeout it returns quietly and leaves the caller's assertion to fail.
     */
    private static void waitForList(ListView list, int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && (list.getAdapter() == null || list.getAdapter().getCount() != count); ) {
            AppHost.runLooper(50);
        }
    }

    /** The shown row at position, scrolled into view. */
    private static View row(ListView list, int position) {
        // Selecting then idling lays the row out. Children are indexed from the first visible
        // position, so with the first visible at 0, position 1 is child 1.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String nameAndDue(View row) {
        return text(row, R.id.vaccine_item_list_line1) + " " + text(row, R.id.vaccine_item_list_line2_date);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Presses a button of the newest alert dialog and idles, so the handler's work is done before
     * the caller checks.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The shown baby's rows of the vaccine, as month|name|date|hospital. */
    private String rows(String name) {
        // A new helper and database are opened on each call and closed before returning. The
        // filter is fixed to baby 1, and no matches give "[]".
        SQLiteDatabase db = new VaccinationDBHelper(app).getReadableDatabase();
        Cursor c = db.query("vaccine", new String[] {"month", "vaccine_name", "inoculate_date", "hospital_name"},
                "baby_id = 1 AND vaccine_name = ?", new String[] {name}, null, null, null);
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) out.add(c.getInt(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
        c.close();
        db.close();
        return out.toString();
    }
}
