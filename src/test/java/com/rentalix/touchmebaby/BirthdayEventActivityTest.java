/*
 * Checks the anniversary list against a baby seeded through AppHost with a birth date set relative
 * to today, so the expected rows hold on any run. Each test builds BirthdayEventActivity and reads
 * rows straight from the list adapter. It compares the title, date and days-left text joined by
 * bars. It then checks the header, which shows the next upcoming event or, once every event is
 * past, the screen title alone. The day helper rebuilds each expected date in the list's own
 * format.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BirthdayEventActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test starts from the application AppHost.install returns. The baby is seeded inside
        // each test because its birth date differs per case.
        app = AppHost.install();
    }

    @Test
    public void listsEachEventWithItsDateAndDaysLeftOrAgo() {
        // Born 99 days ago: the 100th day (the birthday counts as day 1) is today.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.DATE, -99);
        AppHost.seedBaby(app, 1, "Mina", new SimpleDateFormat("yyyy-M-d").format(birth.getTime()), 2);

        BirthdayEventActivity activity = Robolectric.buildActivity(BirthdayEventActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.birth_event_list);
        // The list holds nineteen events, from Birth through the day counts and yearly birthdays,
        // and the indexes used below rely on their order.
        assertEquals(19, list.getAdapter().getCount());
        // Today is birth+99, so the birth row reads 99 days ago and 50 days (birth+49) is 99-49 =
        // 50 days ago. 200 days, at birth+199, is 199-99 = 100 days left.
        assertEquals("Birth|" + day(birth, 0) + "|99 days ago", row(list, 0));
        assertEquals("50 days|" + day(birth, 49) + "|50 days ago", row(list, 1));
        assertEquals("100 days|" + day(birth, 99) + "|D-day", row(list, 2));
        assertEquals("200 days|" + day(birth, 199) + "|100 days left", row(list, 3));

        // The header shows the next event to come.
        assertEquals("200 days (" + day(birth, 199) + ")", text(activity, R.id.main_tv_title));
        assertEquals("100 days left", text(activity, R.id.main_tv_sub));
    }

    @Test
    public void anEventTomorrowIsOneDayLeftAndComesNext() {
        // Born 98 days ago: the 100th day is tomorrow.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.DATE, -98);
        AppHost.seedBaby(app, 1, "Mina", new SimpleDateFormat("yyyy-M-d").format(birth.getTime()), 2);

        BirthdayEventActivity activity = Robolectric.buildActivity(BirthdayEventActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.birth_event_list);
        // The 100 days row falls one day ahead of today, so it shows 1 days left rather than
        // D-day, and the header picks it as the next event.
        assertEquals("100 days|" + day(birth, 99) + "|1 days left", row(list, 2));
        assertEquals("100 days (" + day(birth, 99) + ")", text(activity, R.id.main_tv_title));
        assertEquals("1 days left", text(activity, R.id.main_tv_sub));
    }

    @Test
    public void datesFollowTheCountRulesAndPastEventsAreDimmed() {
        // A leap-day birth tests the year rule: the first birthday lands on the 28th because that
        // February has no 29th, and the fourth lands on the 29th again.
        AppHost.seedBaby(app, 1, "Mina", "2012-2-29", 2);

        BirthdayEventActivity activity = Robolectric.buildActivity(BirthdayEventActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.birth_event_list);
        // Day counts take the birthday as day 1; whole years keep the day, or the month's last day.
        assertEquals("50 days|2012.04.18 Wednesday", rowDate(list, 1));
        assertEquals("1st birthday|2013.02.28 Thursday", rowDate(list, 5));
        assertEquals("4th birthday|2016.02.29 Monday", rowDate(list, 10));
        assertEquals("3000 days|2020.05.16 Saturday", rowDate(list, 16));
        // Row 18 is long past, so its title view is drawn at half opacity; the delta of 0 requires
        // exactly 0.5.
        assertEquals(0.5f, list.getAdapter().getView(18, null, list).findViewById(R.id.event_title).getAlpha(), 0f);

        // With every event past, the header shows the screen's title alone.
        assertEquals(app.getString(R.string.scr_title_anniversary), text(activity, R.id.main_tv_title));
        assertEquals(View.GONE, activity.findViewById(R.id.main_tv_sub).getVisibility());
    }

    /** The date days after the birthday as the list shows it, "yyyy.MM.dd Weekday". */
    private static String day(Calendar birth, int days) {
        // The calendar is cloned because Calendar.add changes the object, and each test passes the
        // same birth to several calls.
        Calendar cal = (Calendar) birth.clone();
        cal.add(Calendar.DATE, days);
        // Locale.US gives English weekday names, which matches the weekday text the assertions
        // expect from the list.
        return new SimpleDateFormat("yyyy.MM.dd EEEE", Locale.US).format(cal.getTime());
    }

    private static String row(ListView list, int position) {
        // Asks the adapter for a fresh view with no recycled one, so the row need not be laid out
        // or scrolled into view.
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.event_title) + "|" + text(row, R.id.event_day) + "|" + text(row, R.id.event_day_count);
    }

    private static String rowDate(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.event_title) + "|" + text(row, R.id.event_day);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(BirthdayEventActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
