/*
 * Robolectric test of the month grid in HACalendarTemplate. It lays the view out at 700 by 600
 * pixels, giving seven columns and six rows of 100-pixel cells. It checks that getPoint and
 * getDate are inverses for each day of May 2021. It also checks that taps on cells of April, June
 * and May report month states 1, 2 and 0 in that order.
 */
package com.rentalix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HACalendarTemplateTest {

    /**
     * A down and an up at the same point 50 ms apart count as one tap; the listener is expected to
     * get action 1 from it.
     */
    private static void tap(HACalendarTemplate calendar, int x, int y) {
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theCellOfADayAndTheDayUnderATouchAgree() {
        // May 2021 starts on a Saturday and ends on a Monday; cells are 100 x 100 pixels.
        HACalendarTemplate calendar = new HACalendarTemplate(RuntimeEnvironment.getApplication());
        calendar.setDate(2021, Calendar.MAY);
        calendar.layout(0, 0, 700, 600);
        final ArrayList<Integer> monthStates = new ArrayList<>();
        calendar.setOnSelectDayListener(new HACalendarTemplate.OnSelectDayListener() {
            @Override
            public void OnSelectDayListener(View v, int iAction, int iX, int iY, int monthstate) {
                assertEquals(1, iAction);
                monthStates.add(monthstate);
            }
        });

        // May 1st sits in column 6 of row 0, so day d is in cell d + 5. For example, May 31st is
        // cell 36: row 5, column 1.
        assertEquals(6, calendar.getPoint(1).x);
        assertEquals(0, calendar.getPoint(1).y);
        for (int day = 1; day <= 31; day++) {
            HACalendarTemplate.Point p = calendar.getPoint(day);
            // Each cell's centre, x * 100 + 50 and y * 100 + 50, must map back to the same day.
            assertEquals(String.valueOf(day), calendar.getDate(p.x * 100 + 50, p.y * 100 + 50));
        }
        assertNull(calendar.getPoint(32));

        // The first cell is April 25th and the last June 5th; a tap there turns the month.
        assertEquals("25", calendar.getDate(50, 50));
        assertEquals("5", calendar.getDate(650, 550));
        tap(calendar, 50, 50);
        tap(calendar, 650, 550);
        tap(calendar, 150, 550);
        // The three taps hit April 25th, June 5th and May 31st, in that order.
        assertEquals("[1, 2, 0]", monthStates.toString());
    }
}
