/*
 * Drives the per-category log screen under Robolectric against a database seeded with baby id 1.
 * Rows are inserted straight into the log, the screen is opened with an Event extra, and its list,
 * delete dialog and table are checked after each step. The rows helper reads the table back on its
 * own, apart from the screen's adapter.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalix.touchmebaby.database.ActivityLogDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleLogActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh application from AppHost; baby id 1 is the one every insert here
        // and the rows query use.
        app = AppHost.install();
        AppHost.seedBaby(app, 1, "Mina", "2024-1-15", 2);
    }

    /** The Event extra picks the category listed; a long press asks, and OK deletes that row. */
    @Test
    public void listsOneCategoryAndDeletesARowAfterALongPress() throws Exception {
        // time adds its argument as days, so -2 lands two days before now and -1 one day before,
        // making older strictly earlier than newer.
        long older = time(-2), newer = time(-1);
        AppHost.insertRecord(app, 1, older, "emotion", "1");
        AppHost.insertRecord(app, 1, newer, "emotion", "3");
        // The sleeping row shares the newer timestamp but has another event, so a list of the
        // emotion category leaves it out, which gives the count of 2 below.
        AppHost.insertRecord(app, 1, newer, "sleeping", "1h");

        Intent intent = new Intent(app, SimpleLogActivity.class).putExtra("Event", "emotion");
        SimpleLogActivity log = Robolectric.buildActivity(SimpleLogActivity.class, intent).setup().get();
        // Runs whatever the activity posted to the main thread, so the list has its child rows
        // before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = log.findViewById(R.id.history_list);
        assertEquals(2, list.getAdapter().getCount());
        // Child 0 holds the newer row, so the list is newest first, and its stored value 3 is
        // shown as the label Sad.
        assertEquals("Sad", ((TextView) list.getChildAt(0).findViewById(R.id.log_tv_content)).getText().toString());
        assertEquals(String.valueOf(newer), ((TextView) list.getChildAt(0).findViewById(R.id.log_time)).getText().toString());

        AlertDialog confirm = longPress(list, 0);
        assertEquals(app.getString(R.string.listview_delete_item), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // The negative button closes the dialog without deleting: all three inserted rows are
        // still in the table.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows().size());

        longPress(list, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Happy", ((TextView) list.getChildAt(0).findViewById(R.id.log_tv_content)).getText().toString());
        assertEquals(List.of("emotion 1"), rows());
        assertEquals(View.GONE, log.findViewById(R.id.no_data_text_simplelog).getVisibility());
    }

    private static AlertDialog longPress(ListView list, int position) {
        // Calls the long-click listener directly with the child view, position and adapter id, the
        // arguments a real long press would pass.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static long time(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysAgo);
        return c.getTimeInMillis();
    }


    /** "event value" of the baby's rows left, oldest first. */
    private List<String> rows() {
        // Opens its own helper rather than going through the activity; ordering by event after
        // time keeps rows with equal times, like the two newer ones, in a fixed order.
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = new ActivityLogDBHelper(app).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT event, value FROM activitylog WHERE baby_id = 1 ORDER BY time, event", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getString(1));
        }
        db.close();
        return rows;
    }
}
