/*
 * Robolectric tests that use the growth screen as a user would: they type height and weight, click
 * save, open the add popup through its date picker and drag the rulers. They then check the
 * results in the activitylog table, in the toast text and in the gather_term lines the server
 * stores. setUp gives the device an ANDROID_ID unique to the run and registers baby 1, so query
 * finds rows by baby_id = 1 and terms finds requests by that device id. Tests that switch to inch
 * and lb do it through Util before the activity is built. query, rows and rowDays share one order,
 * time and then event, so a height sorts before the weight taken at the same time.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentalix.touchmebaby.database.ActivityLogDBHelper;
import com.rentalix.touchmebaby.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GrowthActivityTest {
    /**
     * Application returned by AppHost.install for each test; the database helper and every string
     * lookup go through it.
     */
    private Application app;
    /**
     * Key that terms() uses to pick this run's lines out of a file that keeps the requests of
     * other tests too.
     */
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        app = AppHost.install();
        // A device always has an ANDROID_ID; the growth figures are sent under it.
        deviceId = "growth-" + System.nanoTime();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        // Baby 1, gender 2; the first test expects exactly these as baby_idx=1 and baby_gender=2
        // in each request.
        AppHost.seedBaby(app, 1, "Mina", "2024-1-15", 2);
    }

    /** Typed height and weight are saved as the newest growth, and coming back to the screen sends them with gather_term. */
    @Test
    public void typedGrowthIsSavedAndSentToTheServer() throws Exception {
        // The controller is kept, not just the activity, because the test pauses and resumes the
        // screen later.
        ActivityController<GrowthActivity> screen = Robolectric.buildActivity(GrowthActivity.class).setup();
        GrowthActivity growth = screen.get();
        // Every test gives the new screen 700 ms of looper time before it types or clicks.
        AppHost.runLooper(700);

        ((EditText) growth.findViewById(R.id.tv_height)).setText("85.5");
        ((EditText) growth.findViewById(R.id.tv_weight)).setText("11.2");
        // Saving from the bottom bar writes one height row and one weight row with the typed
        // strings as they stand.
        growth.findViewById(R.id.down_navi_save_btn).performClick();

        assertEquals(Arrays.asList("height 85.5", "weight 11.2"), rows());
        // The toast ends with both figures and their units.
        assertTrue(AppHost.toast().endsWith("- 85.5cm, 11.2kg"));

        // Resuming the screen leads to the two gather_term requests; the loop polls terms() every
        // 250 ms until both have arrived, for at most 5 s.
        screen.pause().resume();
        for (int waited = 0; waited < 5000 && terms().size() < 2; waited += 250) AppHost.runLooper(250);
        // The resumed screen still shows the height that was just saved.
        assertEquals("85.5", text(growth, R.id.tv_height));
        // target_date is expected as today's date in yyyyMMdd form, in the default time zone.
        String today = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        List<String> terms = terms();
        assertEquals(2, terms.size());
        for (String term : terms) {
            // terms() wraps each line in tabs, so "\tkey=value\t" matches a whole field even when
            // it is the first or last one on the line.
            assertTrue(term.contains("\ttarget_date=" + today + "\t") && term.contains("\tbaby_idx=1\t") && term.contains("\tbaby_gender=2\t"));
        }
        // The two requests can arrive in either order, so each term_data is looked for in the
        // joined text: WT for weight, HT for height, each followed by :0:0.
        assertTrue(String.join("", terms).contains("\tterm_data=WT:11.2:0:0\t"));
        assertTrue(String.join("", terms).contains("\tterm_data=HT:85.5:0:0\t"));
    }

    /** The add popup saves a growth entry on the day picked; a second one for that day is refused and the popup stays. */
    @Test
    public void addOnAChosenDayOncePerDay() throws Exception {
        GrowthActivity growth = Robolectric.buildActivity(GrowthActivity.class).setup().get();
        AppHost.runLooper(700);

        // updateDate counts months from 0, so month 2 is the third month, which rowDays shows as
        // 03.
        Dialog popup = openAddPopup(growth, 2024, 2, 1, "60", "6.1");
        popup.findViewById(R.id.growth_save_btn).performClick();
        // A successful save closes the popup.
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("height 60", "weight 6.1"), rows());
        // Both rows carry the picked day, not today.
        assertEquals(Arrays.asList("2024-03-01", "2024-03-01"), rowDays());

        // Same day again with other figures.
        popup = openAddPopup(growth, 2024, 2, 1, "61", "6.3");
        popup.findViewById(R.id.growth_save_btn).performClick();
        // The second save for that day is refused: the popup stays open, disable_save_msg is
        // shown, and the row count stays at 2.
        assertTrue(popup.isShowing());
        assertEquals(app.getString(R.string.disable_save_msg), AppHost.toast());
        assertEquals(2, rows().size());
    }

    /** A height typed in the add popup keeps the zeros inside its decimals. */
    @Test
    public void popupHeightKeepsTheZerosInItsDecimals() throws Exception {
        GrowthActivity growth = Robolectric.buildActivity(GrowthActivity.class).setup().get();
        AppHost.runLooper(700);

        // The height is stored as the typed string, so 85.05 does not lose the 0 after the point.
        openAddPopup(growth, 2024, 2, 1, "85.05", "11.2").findViewById(R.id.growth_save_btn).performClick();
        assertEquals(Arrays.asList("height 85.05", "weight 11.2"), rows());
    }

    /** Figures outside 20–120 cm or 2–20 kg are refused with their message, on the screen and in the add popup. */
    @Test
    public void outOfRangeFiguresAreRefused() throws Exception {
        GrowthActivity growth = Robolectric.buildActivity(GrowthActivity.class).setup().get();
        AppHost.runLooper(700);
        // Both fields are reused through the whole test; each save click reads their current text.
        EditText height = growth.findViewById(R.id.tv_height), weight = growth.findViewById(R.id.tv_weight);

        // 15 cm is below the 20 cm floor, and the weight is in range, so only the height is
        // refused.
        height.setText("15");
        weight.setText("9");
        growth.findViewById(R.id.down_navi_save_btn).performClick();
        // The refusal toast ends with the allowed height range.
        assertTrue(AppHost.toast().endsWith("(20~120cm)"));

        // The height is now valid and 1.5 kg is below the 2 kg floor.
        height.setText("70");
        weight.setText("1.5");
        growth.findViewById(R.id.down_navi_save_btn).performClick();
        assertTrue(AppHost.toast().endsWith("(2~20kg)"));

        // Above the ceiling, the field resets itself to 120 as soon as the text changes and shows
        // eidt_popup_info_error_text, with no save click.
        height.setText("130");
        assertEquals("120", height.getText().toString());
        assertEquals(app.getString(R.string.eidt_popup_info_error_text), AppHost.toast());

        // The popup does not clamp; 121 is refused only when saved, with the same info error.
        Dialog popup = openAddPopup(growth, 2024, 2, 1, "121", "6");
        popup.findViewById(R.id.growth_save_btn).performClick();
        assertEquals(app.getString(R.string.eidt_popup_info_error_text), AppHost.toast());
        ((EditText) popup.findViewById(R.id.growth_height_edit_text)).setText("60");
        ((EditText) popup.findViewById(R.id.growth_month_edit_text)).setText("2");
        ((EditText) popup.findViewById(R.id.growth_day_edit_text)).setText("30");
        // With a valid height, day 30 of month 2 still fails the popup's date check and shows
        // eidt_popup_date_error_text.
        popup.findViewById(R.id.growth_save_btn).performClick();
        assertEquals(app.getString(R.string.eidt_popup_date_error_text), AppHost.toast());
        assertTrue(popup.isShowing());
        // No save in this test got through.
        assertEquals(0, rows().size());
    }

    /** In inch and lb the screen shows the stored cm and kg converted, and saves what is typed back as cm and kg. */
    @Test
    public void inchAndPoundAreShownAndSavedAsCmAndKg() throws Exception {
        // Unit system 1 selects inch for length, which height_unit shows, and lb for weight.
        Util.setLengthUnitSystem(app, 1);
        Util.setWeightUnitSystem(app, 1);
        Calendar lastWeek = Calendar.getInstance();
        lastWeek.add(Calendar.DATE, -7);
        // 76.2 cm is exactly 30 in (76.2 / 2.54), so the screen opens on the field showing 30.
        AppHost.insertRecord(app, 1, lastWeek.getTimeInMillis(), "height", "76.2");
        AppHost.insertRecord(app, 1, lastWeek.getTimeInMillis(), "weight", "10.0");

        GrowthActivity growth = Robolectric.buildActivity(GrowthActivity.class).setup().get();
        AppHost.runLooper(700);
        assertEquals("inch", text(growth, R.id.height_unit));
        assertEquals("30", text(growth, R.id.tv_height));

        ((EditText) growth.findViewById(R.id.tv_height)).setText("31");
        ((EditText) growth.findViewById(R.id.tv_weight)).setText("15");
        growth.findViewById(R.id.down_navi_save_btn).performClick();
        // The old pair comes first by time. 31 in × 2.54 = 78.74 cm and 15 lb / 2.2 = 6.82, stored
        // as 6.8 kg.
        assertEquals(Arrays.asList("height 76.2", "weight 10.0", "height 78.74", "weight 6.8"), rows());

        // In the popup 22 in × 2.54 = 55.88 is stored as 55.9 cm, one decimal, unlike 78.74 from
        // the screen; 13.2 lb / 2.2 = 6.0 kg.
        Dialog popup = openAddPopup(growth, 2024, 2, 1, "22", "13.2");
        assertEquals("inch", ((TextView) popup.findViewById(R.id.growth_height_unit_text_view)).getText().toString());
        popup.findViewById(R.id.growth_save_btn).performClick();
        // The popup pair is on the picked day, older than last week's rows, so it sorts to the
        // front.
        assertEquals(Arrays.asList("height 55.9", "weight 6.0"), rows().subList(0, 2));
    }

    /** Where the decimal mark is a comma, inch and lb are stored as cm and kg with a point, and the screen opens again. */
    @Test
    public void inchAndPoundAreStoredWithAPointInACommaLocale() throws Exception {
        Util.setLengthUnitSystem(app, 1);
        Util.setWeightUnitSystem(app, 1);
        // The default locale is restored in finally so later tests keep it even if an assertion
        // fails.
        Locale locale = Locale.getDefault();
        // This locale writes decimals with a comma.
        Locale.setDefault(Locale.GERMANY);
        try {
            ActivityController<GrowthActivity> screen = Robolectric.buildActivity(GrowthActivity.class).setup();
            GrowthActivity growth = screen.get();
            AppHost.runLooper(700);
            openAddPopup(growth, 2024, 2, 1, "22", "13.2").findViewById(R.id.growth_save_btn).performClick();
            ((EditText) growth.findViewById(R.id.tv_height)).setText("31");
            ((EditText) growth.findViewById(R.id.tv_weight)).setText("15");
            growth.findViewById(R.id.down_navi_save_btn).performClick();
            // The same figures as the previous test, each with a point, so the stored values do
            // not follow the locale.
            assertEquals(Arrays.asList("height 55.9", "weight 6.0", "height 78.74", "weight 6.8"), rows());

            // Resuming reads those rows back under the comma locale; the test passes if this does
            // not throw.
            screen.pause().resume();
            AppHost.runLooper(700);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** In inch and lb, 24 in and 24 lb typed stay when a ruler is touched on a 2x screen, and are saved as their cm and kg. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void typedInchAndPoundStayWhenARulerIsTouched() throws Exception {
        // The xhdpi qualifier gives a density of 2, so a dp is 2 px here.
        Util.setLengthUnitSystem(app, 1);
        Util.setWeightUnitSystem(app, 1);
        GrowthActivity growth = Robolectric.buildActivity(GrowthActivity.class).setup().get();
        AppHost.runLooper(700);

        ((EditText) growth.findViewById(R.id.tv_height)).setText("24");
        ((EditText) growth.findViewById(R.id.tv_weight)).setText("24");
        // Lets the typed height reach the height ruler before the weight ruler is touched.
        settle(growth.findViewById(R.id.tv_height), 500);
        // dy 0: the weight ruler is pressed, held and let go without moving.
        drag(growth.findViewById(R.id.Scroll_Weight), 0);
        // Touching a ruler leaves the typed values in both fields.
        assertEquals("24", text(growth, R.id.tv_height));
        assertEquals("24", text(growth, R.id.tv_weight));

        growth.findViewById(R.id.down_navi_save_btn).performClick();
        // 24 in × 2.54 = 60.96 cm and 24 lb / 2.2 = 10.91, stored as 10.9 kg.
        assertEquals(Arrays.asList("height 60.96", "weight 10.9"), rows());
    }

    /** A dragged inch ruler stays where it is let go, below 20 in too, and the field shows what it reads (22 dp an inch down from 47). */
    @Test
    public void draggedInchRulerStaysWhereItIsLetGo() throws Exception {
        Util.setLengthUnitSystem(app, 1);
        GrowthActivity growth = Robolectric.buildActivity(GrowthActivity.class).setup().get();
        AppHost.runLooper(700);
        ((EditText) growth.findViewById(R.id.tv_height)).setText("12");
        settle(growth.findViewById(R.id.tv_height), 500);

        // The inch ruler; only length is switched to inch in this test.
        View ruler = growth.findViewById(R.id.Scroll_Height_American);
        // Drags 40 px down; letGo is the scroll position just before the finger lifts.
        int letGo = drag(ruler, 40);
        // After release and settling, the ruler is within 3 px of where it was let go.
        assertEquals(letGo, ruler.getScrollY(), 3);
        // With no density qualifier the px scrollY is compared at 22 per inch. For example,
        // scrollY 660 reads 47 − 660 / 22 = 17 in, within 0.1.
        assertEquals(47 - ruler.getScrollY() / 22f, Float.parseFloat(text(growth, R.id.tv_height)), 0.1f);
    }

    /** In inch and lb the screen keeps to 7–47 in and 2–40 lb, as the add popup does. */
    @Test
    public void inchAndPoundBoundsAreThePopups() throws Exception {
        Util.setLengthUnitSystem(app, 1);
        Util.setWeightUnitSystem(app, 1);
        GrowthActivity growth = Robolectric.buildActivity(GrowthActivity.class).setup().get();
        AppHost.runLooper(700);
        EditText height = growth.findViewById(R.id.tv_height), weight = growth.findViewById(R.id.tv_weight);

        // Values above 47 in and 40 lb are reset in the field as soon as they are typed.
        height.setText("50");
        weight.setText("41");
        assertEquals("47", height.getText().toString());
        assertEquals("40", weight.getText().toString());

        // 6.5 in is below the 7 in floor and is refused only on save.
        height.setText("6.5");
        growth.findViewById(R.id.down_navi_save_btn).performClick();
        assertTrue(AppHost.toast().endsWith("(7~47inch)"));
        // 7 in passes; 1.5 lb is below the 2 lb floor.
        height.setText("7");
        weight.setText("1.5");
        growth.findViewById(R.id.down_navi_save_btn).performClick();
        assertTrue(AppHost.toast().endsWith("(2~40lb)"));
        // 40 lb, the ceiling, is accepted.
        weight.setText("40");
        growth.findViewById(R.id.down_navi_save_btn).performClick();
        // 7 in × 2.54 = 17.78 cm; 40 lb / 2.2 = 18.18, stored as 18.2 kg.
        assertEquals(Arrays.asList("height 17.78", "weight 18.2"), rows());
    }

    /**
     * Clicks add, takes the newest dialog as the popup, opens its date picker and sets year, month
     * (counted from 0) and day. It confirms and idles the main looper so the picker's callback
     * fills the popup's date before the figures are typed. The order matters: the picker must be
     * the newest dialog right after lvInputDate is clicked. The popup is returned unsaved.
     */
    private Dialog openAddPopup(GrowthActivity growth, int year, int month, int day, String height, String weight) {
        growth.findViewById(R.id.down_navi_add_btn).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.lvInputDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) popup.findViewById(R.id.growth_height_edit_text)).setText(height);
        ((EditText) popup.findViewById(R.id.growth_weight_edit_text)).setText(weight);
        return popup;
    }

    /** A finger put on a ruler, moved dy px down (0: not at all), held, and let go; gives the ruler's scrollY as it is let go. */
    private static int drag(View ruler, float dy) throws Exception {
        // All events are at x 20; the finger goes down at y 100.
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 100, 0));
        // The first move goes to the target y at 100 ms.
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 20, 100 + dy, 0));
        // A second move to the same spot at 900 ms holds the finger still.
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_MOVE, 20, 100 + dy, 0));
        // Lets any scroll started by the move land before the position is read.
        settle(ruler, 300);
        // Read before ACTION_UP so the caller can compare it with where the ruler ends after
        // release.
        int letGo = ruler.getScrollY();
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 20, 100 + dy, 0));
        // Lets any scroll started by the release land.
        settle(ruler, 300);
        return letGo;
    }

    /** Runs the screen for ms in clock time, then draws it as the display would, which lets a ruler's smooth scroll land. */
    private static void settle(View view, long ms) throws Exception {
        AppHost.runLooper(ms);
        View screen = view.getRootView();
        // Drawing the whole root view into a bitmap of its size calls each view's computeScroll,
        // which is how a Scroller-driven scroll advances.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static String text(GrowthActivity growth, int id) {
        return ((TextView) growth.findViewById(id)).getText().toString();
    }


    /** The server's stored gather_term requests from this device, oldest first. */
    private List<String> terms() throws Exception {
        List<String> mine = new ArrayList<>();
        // A relative path from the working directory; if it does not exist no request has been
        // stored, and the list stays empty.
        File file = new File("target/standin-data/terms.txt");
        if (!file.exists()) return mine;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            // Each kept line is wrapped in tabs so every field, first and last too, has a tab on
            // both sides.
            if (line.contains("\tdevice=" + deviceId + "\t")) mine.add("\t" + line + "\t");
        }
        return mine;
    }


    /** "event value" of every growth row, oldest first. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // row[1] is the event and row[2] the value, as query() selects them.
        for (String[] row : query()) rows.add(row[1] + " " + row[2]);
        return rows;
    }

    /**
     * Day of each row, oldest first, formatted in the default time zone from the stored
     * milliseconds.
     */
    private List<String> rowDays() {
        List<String> days = new ArrayList<>();
        // row[0] holds the time as milliseconds, turned into a string by query().
        for (String[] row : query()) days.add(new SimpleDateFormat("yyyy-MM-dd").format(Long.parseLong(row[0])));
        return days;
    }

    /**
     * Opens a new helper on each call and closes the database after the cursor. Ordering by time
     * and then event puts height before weight for the same time.
     */
    private List<String[]> query() {
        List<String[]> rows = new ArrayList<>();
        SQLiteDatabase db = new ActivityLogDBHelper(app).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT time, event, value FROM activitylog WHERE baby_id = 1 ORDER BY time, event", null)) {
            while (c.moveToNext()) rows.add(new String[] {String.valueOf(c.getLong(0)), c.getString(1), c.getString(2)});
        }
        db.close();
        return rows;
    }
}
