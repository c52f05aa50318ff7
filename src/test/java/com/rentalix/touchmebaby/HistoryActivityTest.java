/*
 * Robolectric tests of the history screen on a 360×740 dp display. Rows are inserted for baby 1,
 * the screen is built from a plain intent, the growth screen's intent or a date extra. The tests
 * check the latest-entry summaries, a category's month list and its combined or growth chart,
 * moving month by month, the edit and delete flows and the full-screen chart. Lists are read
 * through their adapters as HistoryListItem contents, charts through their data set entries, and
 * stored rows from activitylog. Times are built from now with at, birthdayMonthsAgo and daysAfter,
 * so the month and birthday ranges line up whenever the tests run.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.rentalix.touchmebaby.database.ActivityLogDBHelper;
import com.rentalix.touchmebaby.util.HistoryListItem;
import com.rentalix.touchmebaby.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

// A phone-sized screen, so the lists have room for their rows.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class HistoryActivityTest {
    /**
     * Application from AppHost.install, used for the database, string lookups and started
     * activities.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        // Baby 1 with this birthday; the growth tests register it again with one relative to now.
        AppHost.seedBaby(app, 1, "Mina", "2024-1-15", 2);
    }

    /** From the home screen: the latest entry per category, then a category's month list and chart, month by month. */
    @Test
    public void latestEntriesAndTheMonthListMovingMonthByMonth() throws Exception {
        // at(0, 2, 9) is the 2nd of this month at 09:00.
        AppHost.insertRecord(app, 1, at(0, 2, 9), "feeding", "{\"milk\":120}");
        // Breast feeding, 10 min left and 5 min right, on the 3rd: the newest feeding.
        AppHost.insertRecord(app, 1, at(0, 3, 14), "feeding", "{\"bf\":{\"left\":10,\"right\":5}}");
        // Last month, so it shows only after moving back one month.
        AppHost.insertRecord(app, 1, at(-1, 10, 8), "feeding", "{\"milk\":90}");
        AppHost.insertRecord(app, 1, at(0, 2, 9), "defecation", "Pee,Poo(good)");
        AppHost.insertRecord(app, 1, at(0, 3, 14), "sleeping", "1h30m");
        AppHost.insertRecord(app, 1, at(0, 3, 14), "emotion", "3");
        AppHost.insertRecord(app, 1, at(0, 2, 9), "height", "70");
        AppHost.insertRecord(app, 1, at(0, 2, 9), "weight", "8.5");

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Each summary shows the category's newest row: the breastfeeding on the 3rd beats the
        // milk on the 2nd.
        assertEquals("L:10min, R:5min", text(history, R.id.history_lastdata_feeding));
        assertEquals("Pee,Poo(good)", text(history, R.id.history_lastdata_defecation));
        assertEquals("1h30m", text(history, R.id.history_lastdata_sleeping));
        // Mood value 3 shows as Sad.
        assertEquals("Sad", text(history, R.id.history_lastdata_emotion));
        // Height and weight taken at the same time join in one summary with their units.
        assertEquals("70cm, 8.5Kg", text(history, R.id.history_lastdata_growth));
        // No vaccine rows were inserted.
        assertEquals("No data.", text(history, R.id.history_lastdata_vaccine));

        history.findViewById(R.id.feeding).performClick();
        AppHost.runLooper(300);
        assertEquals(monthLabel(0), text(history, R.id.month_year_text_view));
        // The month list is newest first.
        assertEquals(Arrays.asList("L:10min, R:5min", "120 ml"), contents(history, R.id.history_list));
        CombinedData chart = ((CombinedChart) history.findViewById(R.id.combinedChart)).getData();
        // The bar set holds breast feedings. x is the day of the month minus 1 (the 3rd gives 2),
        // and the y values stack left over right.
        BarEntry breast = chart.getBarData().getDataSetByIndex(0).getValues().get(0);
        assertEquals(2f, breast.getX(), 0f);
        assertArrayEquals(new float[] {10, 5}, breast.getYVals(), 0f);
        // Milk is the line set: on the 2nd, x 1, with y in ml.
        assertEntries(chart.getLineData(), 0, 1f, 120f);

        history.findViewById(R.id.prev_btn).performClick();
        AppHost.runLooper(300);
        assertEquals(monthLabel(-1), text(history, R.id.month_year_text_view));
        // Only last month's row, on the 10th, which the chart puts at x 9.
        assertEquals(Arrays.asList("90 ml"), contents(history, R.id.history_list));
        assertEntries(((CombinedChart) history.findViewById(R.id.combinedChart)).getData().getLineData(), 0, 9f, 90f);

        history.findViewById(R.id.next_btn).performClick();
        // The first click returns to this month and the second goes on to next month, which has no
        // rows.
        history.findViewById(R.id.next_btn).performClick();
        AppHost.runLooper(300);
        assertEquals(monthLabel(1), text(history, R.id.month_year_text_view));
        assertEquals(0, contents(history, R.id.history_list).size());
        // An empty month shows no_data_text.
        assertEquals(View.VISIBLE, history.findViewById(R.id.no_data_text).getVisibility());
    }

    /** An entry is changed through its category's popup (the row is updated) and deleted after a confirmation. */
    @Test
    public void editAnEntryThroughItsPopupAndDeleteOne() throws Exception {
        // The 1st of this month at 09:00.
        long time = at(0, 1, 9);
        AppHost.insertRecord(app, 1, time, "defecation", "Pee,Poo(good)");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        history.findViewById(R.id.defecation).performClick();
        AppHost.runLooper(300);

        // The popup opens with the stored choices ticked.
        Dialog popup = openEditPopup(history, R.id.history_list);
        assertTrue(((CheckBox) popup.findViewById(R.id.defecation_pee_check_box)).isChecked());
        assertTrue(((CheckBox) popup.findViewById(R.id.defecation_poo_good_btn)).isChecked());
        ((CheckBox) popup.findViewById(R.id.defecation_poo_bad_btn)).setChecked(true);
        // The save updates the single row in place, now holding Pee,Poo(bad), and the list shows
        // it.
        popup.findViewById(R.id.defecation_save_btn).performClick();
        AppHost.runLooper(300);
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("defecation Pee,Poo(bad)"), rows());
        assertEquals(Arrays.asList("Pee,Poo(bad)"), contents(history, R.id.history_list));

        // Delete asks first with listview_delete_item.
        AlertDialog confirm = openDeleteConfirm(history);
        assertEquals(app.getString(R.string.listview_delete_item), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // The negative button keeps the row; idling lets the dismiss run before counting.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows().size());

        // The positive button deletes the row, and the empty list shows no_data_text.
        openDeleteConfirm(history).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runLooper(300);
        assertEquals(0, rows().size());
        assertEquals(View.VISIBLE, history.findViewById(R.id.no_data_text).getVisibility());
    }

    /** The growth screen's history button opens the growth history: each height with the weight taken at its time, and the standard growth chart. */
    @Test
    public void growthHistoryWithTheStandardGrowthChart() throws Exception {
        // Birthday six months ago, at midnight.
        Calendar birth = birthdayMonthsAgo(6);
        // Days 30, 60 and 90 after the birthday, at 10:00; day 60 has a height but no weight.
        AppHost.insertRecord(app, 1, daysAfter(birth, 30), "height", "55");
        AppHost.insertRecord(app, 1, daysAfter(birth, 30), "weight", "4.5");
        AppHost.insertRecord(app, 1, daysAfter(birth, 60), "height", "58");
        AppHost.insertRecord(app, 1, daysAfter(birth, 90), "height", "61");
        AppHost.insertRecord(app, 1, daysAfter(birth, 90), "weight", "6.0");

        GrowthActivity growth = Robolectric.buildActivity(GrowthActivity.class).setup().get();
        // The growth screen's history button starts HistoryActivity; that intent is caught and
        // used to build the screen.
        growth.findViewById(R.id.down_navi_today_btn).performClick();
        Intent toHistory = shadowOf(app).getNextStartedActivity();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, toHistory).setup().get();
        AppHost.runLooper(300);

        // Newest first; a height with no weight at its time is listed alone.
        assertEquals(Arrays.asList("61cm, 6.0Kg", "58cm", "55cm, 4.5Kg"), contents(history, R.id.history_grow_list));
        LineData chart = ((LineChart) history.findViewById(R.id.grow_graphMP)).getData();
        // With heights and weights in range there are four data sets; set 0 has 28 entries.
        assertEquals(4, chart.getDataSetCount());
        assertEquals(28, chart.getDataSetByIndex(0).getValues().size());
        Entry oneMonth = chart.getDataSetByIndex(0).getValues().get(1);
        // Set 0's second entry sits at x 10, the chart's point for one month.
        assertEquals(10f, oneMonth.getX(), 0f);
        assertEquals(4.18f, oneMonth.getY(), 0.001f);
        // Set 2 is the baby's weights at x 10 and 30 (days 30 and 90, ten per month); day 60 has
        // no weight and no point.
        assertEntries(chart, 2, 10f, 4.5f, 30f, 6.0f);
        // Set 3 is the heights at one, two and three months.
        assertEntries(chart, 3, 10f, 55f, 20f, 58f, 30f, 61f);

        history.onBackPressed();
        assertTrue(history.isFinishing());
    }

    /** A growth entry edited in inch and lb is stored back in cm and kg; moved from before the birthday into the chart's range, it joins the chart. */
    @Test
    public void growthEditInInchAndPoundJoinsTheChart() throws Exception {
        Util.setLengthUnitSystem(app, 1);
        Util.setWeightUnitSystem(app, 1);
        Calendar birth = birthdayMonthsAgo(6);
        // Twenty days before the birthday, outside the chart's range.
        AppHost.insertRecord(app, 1, daysAfter(birth, -20), "height", "76.2");
        AppHost.insertRecord(app, 1, daysAfter(birth, -20), "weight", "10.0");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        history.findViewById(R.id.growth).performClick();
        AppHost.runLooper(300);
        // 76.2 cm / 2.54 = 30.0 in and 10.0 kg × 2.2 = 22.0 lb, each shown with one decimal.
        assertEquals(Arrays.asList("30.0inch, 22.0lb"), contents(history, R.id.history_grow_list));
        // The only entry lies before the birthday, so the chart has just its two sets.
        assertEquals(2, ((LineChart) history.findViewById(R.id.grow_graphMP)).getData().getDataSetCount());

        Dialog popup = openEditPopup(history, R.id.history_grow_list);
        // The popup shows the height in inches too.
        assertEquals("30.0", ((EditText) popup.findViewById(R.id.growth_height_edit_text)).getText().toString());
        Calendar moved = Calendar.getInstance();
        // The new day is 30 days after the birthday; the month field takes the month counted from
        // 1.
        moved.setTimeInMillis(daysAfter(birth, 30));
        ((EditText) popup.findViewById(R.id.growth_year_edit_text)).setText("" + moved.get(Calendar.YEAR));
        ((EditText) popup.findViewById(R.id.growth_month_edit_text)).setText("" + (moved.get(Calendar.MONTH) + 1));
        ((EditText) popup.findViewById(R.id.growth_day_edit_text)).setText("" + moved.get(Calendar.DAY_OF_MONTH));
        popup.findViewById(R.id.growth_save_btn).performClick();
        AppHost.runLooper(300);

        // 30.0 in and 22.0 lb convert back to the same 76.2 cm and 10.0 kg, and there are still
        // two rows, so the entry was moved, not copied.
        assertEquals(Arrays.asList("height 76.2", "weight 10.0"), rows());
        assertEquals(Arrays.asList("30.0inch, 22.0lb"), contents(history, R.id.history_grow_list));
        LineData chart = ((LineChart) history.findViewById(R.id.grow_graphMP)).getData();
        // Now inside the range, the entry adds the weight and height sets.
        assertEquals(4, chart.getDataSetCount());
        Entry weight = chart.getDataSetByIndex(2).getValues().get(0);
        // About one month lands at x 10, within half a unit.
        assertEquals(10f, weight.getX(), 0.5f);
        assertEquals(10.0f, weight.getY(), 0.001f);
    }

    /** Heights logged without weights: each row shows its time, and the baby's height line joins the chart. */
    @Test
    public void heightsWithoutWeightsAreListedAndCharted() throws Exception {
        Calendar birth = birthdayMonthsAgo(6);
        AppHost.insertRecord(app, 1, daysAfter(birth, 30), "height", "55");
        AppHost.insertRecord(app, 1, daysAfter(birth, 60), "height", "58");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        history.findViewById(R.id.growth).performClick();
        AppHost.runLooper(300);

        ListView list = history.findViewById(R.id.history_grow_list);
        // daysAfter puts every row at 10:00, which the row's time field shows.
        assertEquals("10:00", ((TextView) list.getChildAt(0).findViewById(R.id.log_tv_time)).getText().toString());
        LineData chart = ((LineChart) history.findViewById(R.id.grow_graphMP)).getData();
        // With heights and no weights there are three sets, and the heights are set 2.
        assertEquals(3, chart.getDataSetCount());
        assertEntries(chart, 2, 10f, 55f, 20f, 58f);
    }

    /** The diary calendar's date extra opens the category lists on that month. */
    @Test
    public void aDateExtraOpensThatMonth() throws Exception {
        Calendar march = Calendar.getInstance();
        // This row lies in the month the date extra names.
        march.set(2025, Calendar.MARCH, 20, 8, 0, 0);
        AppHost.insertRecord(app, 1, march.getTimeInMillis(), "feeding", "{\"milk\":150}");
        // This month's row must not appear in that month's list.
        AppHost.insertRecord(app, 1, at(0, 1, 9), "feeding", "{\"milk\":120}");

        // The date extra is year-month-day without padding.
        Intent fromCalendar = new Intent(app, HistoryActivity.class).putExtra("date", "2025-3-15");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, fromCalendar).setup().get();
        history.findViewById(R.id.feeding).performClick();
        AppHost.runLooper(300);
        // The label has the form month월, year, as monthLabel builds it.
        assertEquals("3월, 2025", text(history, R.id.month_year_text_view));
        assertEquals(Arrays.asList("150 ml"), contents(history, R.id.history_list));
    }

    /** The zoom button opens the month's chart full screen (curdate, curevent), which also moves month by month. */
    @Test
    public void fullScreenMonthChart() throws Exception {
        AppHost.insertRecord(app, 1, at(0, 2, 9), "feeding", "{\"milk\":120}");
        AppHost.insertRecord(app, 1, at(-1, 10, 8), "feeding", "{\"milk\":90}");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        history.findViewById(R.id.feeding).performClick();
        AppHost.runLooper(300);
        // The zoom button starts the full-screen chart with the current event in the curevent
        // extra.
        history.findViewById(R.id.zoomCombined).performClick();
        Intent zoom = shadowOf(app).getNextStartedActivity();
        assertEquals("feeding", zoom.getStringExtra("curevent"));

        // Built from the intent the history screen started.
        HistoryFullChartActivity full = Robolectric.buildActivity(HistoryFullChartActivity.class, zoom).setup().get();
        AppHost.runLooper(300);
        assertEquals(monthLabel(0), ((TextView) full.findViewById(R.id.month_year_text_view)).getText().toString());
        assertEquals(app.getString(R.string.string_feeding), ((TextView) full.findViewById(R.id.list_item_title_text_view)).getText().toString());
        CombinedChart chart = full.findViewById(R.id.combinedChart);
        assertEntries(chart.getData().getLineData(), 0, 1f, 120f);
        // The no-data text is hidden while the month has data.
        assertEquals(View.GONE, full.findViewById(R.id.txt_nodata_combinedChart).getVisibility());

        full.findViewById(R.id.prev_btn).performClick();
        AppHost.runLooper(300);
        assertEquals(monthLabel(-1), ((TextView) full.findViewById(R.id.month_year_text_view)).getText().toString());
        assertEntries(chart.getData().getLineData(), 0, 9f, 90f);
        // Two months back there are no rows, so the no-data text shows.
        full.findViewById(R.id.prev_btn).performClick();
        AppHost.runLooper(300);
        assertEquals(View.VISIBLE, full.findViewById(R.id.txt_nodata_combinedChart).getVisibility());
    }

    /**
     * Clicks the list's first row, then the edit button in the popup menu that click shows, and
     * returns the newest dialog.
     */
    private Dialog openEditPopup(HistoryActivity history, int listId) {
        shadowOf((ListView) history.findViewById(listId)).performItemClick(0);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.list_item_edit_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Same as openEditPopup but for the delete button on history_list; that dialog is an
     * AlertDialog.
     */
    private AlertDialog openDeleteConfirm(HistoryActivity history) {
        shadowOf((ListView) history.findViewById(R.id.history_list)).performItemClick(0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_item_del_btn).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Asserts the entries of one data set as x, y pairs. */
    private static void assertEntries(ChartData<?> data, int set, float... xy) {
        List<? extends Entry> values = data.getDataSetByIndex(set).getValues();
        float[] actual = new float[values.size() * 2];
        for (int i = 0; i < values.size(); i++) {
            actual[2 * i] = values.get(i).getX();
            actual[2 * i + 1] = values.get(i).getY();
        }
        assertArrayEquals(xy, actual, 0.001f);
    }

    /** The shown contents of a list's rows. */
    private static List<String> contents(HistoryActivity history, int listId) {
        ListView list = history.findViewById(listId);
        List<String> contents = new ArrayList<>();
        // Reads the adapter, not the row views, so rows not laid out are counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) contents.add(((HistoryListItem) list.getAdapter().getItem(i)).getContent());
        return contents;
    }

    /** Day of the month offset by some months from now, at an hour. */
    private static long at(int monthOffset, int day, int hour) {
        Calendar c = Calendar.getInstance();
        // Moving to the 1st before adding months starts the shift from a day every month has; the
        // wanted day is set in the target month afterwards.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthOffset);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Month label as the screen shows it, for the month at that offset; the month has no padding.
     */
    private static String monthLabel(int monthOffset) {
        Calendar c = Calendar.getInstance();
        // The 1st at noon, so the label's month is the offset month.
        c.setTimeInMillis(at(monthOffset, 1, 12));
        return (c.get(Calendar.MONTH) + 1) + "월, " + c.get(Calendar.YEAR);
    }

    /** Registers the baby's birthday some months back and returns it at midnight. */
    private Calendar birthdayMonthsAgo(int months) {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.MONTH, -months);
        // The day before the time of day is cleared, so the returned calendar is the birthday at
        // 00:00.
        AppHost.seedBaby(app, 1, "Mina", birth.get(Calendar.YEAR) + "-" + (birth.get(Calendar.MONTH) + 1) + "-" + birth.get(Calendar.DAY_OF_MONTH), 2);
        birth.set(Calendar.HOUR_OF_DAY, 0);
        birth.set(Calendar.MINUTE, 0);
        birth.set(Calendar.SECOND, 0);
        birth.set(Calendar.MILLISECOND, 0);
        return birth;
    }

    /** Some days after a day, at 10:00 (so a day of summer time changes nothing). */
    private static long daysAfter(Calendar day, int days) {
        Calendar c = (Calendar) day.clone();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, 10);
        return c.getTimeInMillis();
    }

    private static String text(HistoryActivity history, int id) {
        return ((TextView) history.findViewById(id)).getText().toString();
    }


    /** "event value" of the baby's rows, oldest first. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = new ActivityLogDBHelper(app).getReadableDatabase();
        // Ordering by time and then event puts a height before the weight taken at the same time.
        try (Cursor c = db.rawQuery("SELECT event, value FROM activitylog WHERE baby_id = 1 ORDER BY time, event", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getString(1));
        }
        db.close();
        return rows;
    }
}
