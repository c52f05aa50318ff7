/*
 * Checks the diary calendar screen under Robolectric: stepping months with the arrow buttons, a
 * horizontal swipe and the month strip, then tapping a day cell to open that day's history, and
 * opening on a date passed in the intent. Each step is checked by reading the month header, which
 * header() rebuilds from a Calendar the test moves in step with the screen. Touches are a down and
 * an up built by event(), and tapDay() turns a date into the centre of its cell in a 7 by 6 grid
 * on the page shownMonth() returns.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.rentalix.ui.HACalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DiaryCalendarActivityTest.DeviceViewSwitcher.class)
public class DiaryCalendarActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test works on a freshly installed app with the same
        // seeded data.
        AppHost.seedBaby(AppHost.install(), 1, "Mina", "2024-3-15", 2);
    }

    @Test
    public void movesByMonthAndOpensThePickedDaysHistory() throws Exception {
        DiaryCalendarActivity activity = Robolectric.buildActivity(DiaryCalendarActivity.class).setup().get();
        AppHost.runLooper(100);
        // The expected month follows the device clock, so the first test checks moves relative to
        // the current month. Only MONTH and YEAR feed header(), so add() clamping the day (31
        // January plus one month gives the end of February) never changes what is compared.
        Calendar month = Calendar.getInstance();
        assertEquals(header(month), text(activity));

        activity.findViewById(R.id.next_btn).performClick();
        month.add(Calendar.MONTH, 1);
        assertEquals(header(month), text(activity));
        activity.findViewById(R.id.prev_btn).performClick();
        activity.findViewById(R.id.prev_btn).performClick();
        // From next month, two taps back land one month before the starting month, hence -2.
        month.add(Calendar.MONTH, -2);
        assertEquals(header(month), text(activity));

        // A swipe to the left turns to the next month.
        AppHost.runLooper(100);
        View grid = shownMonth(activity);
        // Down at 90% of the width and up at 10% on the same row moves the finger left by 80% of
        // the grid's width with no vertical travel.
        touch(grid, grid.getWidth() * 0.9f, grid.getHeight() / 2f, grid.getWidth() * 0.1f);
        month.add(Calendar.MONTH, 1);
        assertEquals(header(month), text(activity));

        // The month strip: its fifth slot is May of the shown year.
        View strip = activity.findViewById(R.id.month_index_scroll_btn);
        float density = activity.getResources().getDisplayMetrics().density;
        // The x position is scaled by the screen density so the tap lands on the same
        // density-independent spot at any density. y is a fixed 5 pixels near the top of the
        // strip, and the down and the up share one point, so this is a tap, not a drag.
        strip.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 170 / 1.5f * density, 5));
        strip.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 170 / 1.5f * density, 5));
        assertEquals("5월, " + month.get(Calendar.YEAR), text(activity));

        // Picking the 20th opens that day's history.
        AppHost.runLooper(100);
        Calendar may20 = Calendar.getInstance();
        may20.set(month.get(Calendar.YEAR), Calendar.MAY, 20);
        tapDay(activity, may20);
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(month.get(Calendar.YEAR) + "-05-20", history.getStringExtra("date"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDateOpensItsMonthAndDaysOfTheNeighbourMonthsTurnThePage() throws Exception {
        // The extra uses dots and no zero padding, yet the screen opens March 2025.
        DiaryCalendarActivity activity = Robolectric.buildActivity(DiaryCalendarActivity.class,
                new Intent().putExtra("date", "2025.3.5")).setup().get();
        AppHost.runLooper(100);
        assertEquals("3월, 2025", text(activity));

        // 1 March 2025 is a Saturday: the first cell of the grid is 23 February.
        View grid = shownMonth(activity);
        // width/14 and height/12 are half a column (width/7) and half a row (height/6), the centre
        // of the top-left cell. The up point equals the down point.
        touch(grid, grid.getWidth() / 14f, grid.getHeight() / 12f, grid.getWidth() / 14f);
        assertEquals("2월, 2025", text(activity));
        AppHost.runLooper(100);
        // The page is read again after the turn to February.
        grid = shownMonth(activity);
        // February 2025 ends on a Friday: the last cell is 8 March.
        touch(grid, grid.getWidth() * 13 / 14f, grid.getHeight() * 11 / 12f, grid.getWidth() * 13 / 14f);
        // February 2025 starts on a Saturday, so its 28 days fill cells 6 to 33, and cells 34 to
        // 41 carry 1 to 8 March. The tap on cell 41 turns the page forward.
        assertEquals("3월, 2025", text(activity));

        // The picked date pads the month but not the day.
        activity.findViewById(R.id.prev_btn).performClick();
        // From March, two taps back show January 2025.
        activity.findViewById(R.id.prev_btn).performClick();
        AppHost.runLooper(100);
        Calendar jan1 = Calendar.getInstance();
        jan1.set(2025, Calendar.JANUARY, 1);
        // 1 January 2025 is a Wednesday (DAY_OF_WEEK 4), so tapDay() aims at cell 3, the fourth
        // cell of the first row.
        tapDay(activity, jan1);
        assertEquals("2025-01-1", shadowOf(activity).getNextStartedActivity().getStringExtra("date"));
    }

    /**
     * Robolectric's ViewAnimator keeps the shown child apart from the field ViewSwitcher.getNextView reads, so
     * that always answers the second child; on a device it is the child not shown.
     */
    @Implements(ViewSwitcher.class)
    public static class DeviceViewSwitcher extends ShadowViewAnimator {
        @RealObject
        private ViewSwitcher switcher;

        @Implementation
        protected View getNextView() {
            // A ViewSwitcher holds at most two children. Shown child 0 gives child 1, and any
            // other shown index gives child 0.
            return switcher.getChildAt(switcher.getDisplayedChild() == 0 ? 1 : 0);
        }
    }

    /**
     * cell counts from the first grid cell. It is the leading days before the 1st (DAY_OF_WEEK
     * minus SUNDAY, so columns start on Sunday) plus the date minus one. In May 2025 the 1st is a
     * Thursday (5), so the 20th is cell 5 - 1 + 20 - 1 = 23: column 2, row 3, tapped at x = 2.5 ×
     * width / 7 and y = 3.5 × height / 6. The clone leaves the caller's Calendar unchanged.
     */
    private static void tapDay(DiaryCalendarActivity activity, Calendar day) {
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DATE, 1);
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DATE) - 1;
        View grid = shownMonth(activity);
        float x = (cell % 7 + 0.5f) * grid.getWidth() / 7, y = (cell / 7 + 0.5f) * grid.getHeight() / 6;
        touch(grid, x, y, x);
    }

    /** The month page the calendar shows. */
    private static View shownMonth(DiaryCalendarActivity activity) {
        HACalendarView calendar = activity.findViewById(R.id.diary_ha_calendar);
        // Takes the calendar's first child as its ViewSwitcher.
        return ((ViewSwitcher) calendar.getChildAt(0)).getCurrentView();
    }

    /** A finger down at (x, y) and up at (upX, y). */
    private static void touch(View view, float x, float y, float upX) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, upX, y));
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    private static String header(Calendar month) {
        // Calendar.MONTH counts from 0, hence +1: May is 4 and gives "5월, 2025".
        return (month.get(Calendar.MONTH) + 1) + "월, " + month.get(Calendar.YEAR);
    }

    private static String text(DiaryCalendarActivity activity) {
        return ((TextView) activity.findViewById(R.id.month_year_text_view)).getText().toString();
    }
}
