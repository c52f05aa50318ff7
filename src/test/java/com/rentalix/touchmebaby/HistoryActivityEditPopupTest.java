/*
 * Robolectric tests of the history screen's sleep and mood edit popups. Each test inserts one row
 * for baby 1 at a time today, then edit() builds HistoryActivity from a plain intent, picks the
 * category, waits for the list, clicks its first row and presses edit in the popup menu, which
 * returns the newest dialog. The sleep test checks that moving the start keeps the end and changes
 * the stored time and duration. The mood test checks that the picker opens at the stored mood.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.rentalix.touchmebaby.database.ActivityLogDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * The sleep and mood edit popups of the history screen, opened as the record screens' "today" button
 * opens it (no extras): category, entry, edit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class HistoryActivityEditPopupTest {
    /**
     * Application from AppHost.install; insert() and the string lookups use it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        // Baby 1 is the one the rows in these tests are inserted for.
        AppHost.seedBaby(app, 1, "Mina", "2024-1-15", 2);
    }

    /**
     * A 3h sleep from 11:00 ends at 2 PM. Moving the start to 10:00 keeps that end and turns the
     * duration into 4h, which is saved with the new start.
     */
    @Test
    public void sleepEditKeepsTheEndsAmPmWhenTheStartMoves() throws Exception {
        insert(today(11, 0), "sleeping", "3h");
        Dialog popup = edit(R.id.sleeping);
        // The end fields show hour and minute without padding, so two o'clock reads 2:0.
        assertEquals("2:0 PM", text(popup, R.id.sleep_start_hour_edit_text_end) + ":" + text(popup, R.id.sleep_start_min_edit_text_end)
                + " " + text(popup, R.id.sleep_start_am_pm_toggle_btn_end));

        popup.findViewById(R.id.lvInputTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime takes a 24-hour hour, so 10 is 10 AM.
        picker.updateTime(10, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 10:00 to 2 PM is 4 hours and 0 minutes.
        assertEquals("4", text(popup, R.id.sleep_hour_edit_text));
        assertEquals("0", text(popup, R.id.sleep_min_edit_text));
        popup.findViewById(R.id.sleep_save_btn).performClick();

        SQLiteDatabase db = new ActivityLogDBHelper(app).getReadableDatabase();
        try (Cursor cur = db.rawQuery("SELECT time, value FROM activitylog WHERE event = ?", new String[] {"sleeping"})) {
            // The edit updated the one row rather than adding a second.
            assertEquals(1, cur.getCount());
            cur.moveToFirst();
            // Compared in whole minutes because today() keeps the current seconds and
            // milliseconds.
            assertEquals(today(10, 0) / 60000, cur.getLong(0) / 60000);
            assertEquals("4h", cur.getString(1));
        }
        db.close();
    }

    /**
     * A stored mood of 3 is shown as rec_emo_3, and the number picker opens at 2, one below the
     * stored value; confirming without a change leaves the text as it was.
     */
    @Test
    public void moodPickerOpensAtTheEntrysMood() throws Exception {
        insert(today(9, 0), "emotion", "3");
        Dialog popup = edit(R.id.emotion);
        TextView mood = popup.findViewById(R.id.emotion_value_text_view);
        assertEquals(app.getString(R.string.rec_emo_3), mood.getText().toString());

        mood.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(2, ((NumberPicker) picker.findViewById(R.id.numberPicker1)).getValue());
        picker.findViewById(R.id.button1).performClick();
        assertEquals(app.getString(R.string.rec_emo_3), mood.getText().toString());
    }

    /** Opens the history screen, shows a category, taps its only entry and then the edit button. */
    private Dialog edit(int category) throws InterruptedException {
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class, new Intent(app, HistoryActivity.class)).setup().get();
        a.findViewById(category).performClick();
        // the list is built from the screen's own thread: wait for it in clock time, at most 10 s
        ListView list = a.findViewById(R.id.history_list);
        // Up to 100 waits of 100 ms, stopping as soon as the list has a row.
        for (int i = 0; i < 100 && list.getCount() == 0; i++) AppHost.runLooper(100);
        View root = a.getWindow().getDecorView();
        // The window is drawn once before getChildAt(0), which needs a row view on the list.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // The item click shows a PopupWindow, and its edit button opens the category's edit
        // dialog, taken as the newest one.
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_item_edit_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Writes one activitylog row for baby 1 with an empty memo.
     */
    private void insert(long time, String event, String value) {
        SQLiteDatabase db = new ActivityLogDBHelper(app).getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("time", time);
        v.put("event", event);
        v.put("value", value);
        v.put("baby_id", 1);
        v.put("memo", "");
        db.insert("activitylog", null, v);
        db.close();
    }

    /**
     * Only hour and minute are set; seconds and milliseconds stay those of now.
     */
    private static long today(int hourOfDay, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        return cal.getTimeInMillis();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
