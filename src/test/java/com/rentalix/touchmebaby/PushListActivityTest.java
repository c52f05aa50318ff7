/*
 * Fills the push database with three messages and checks that the push list shows them by type,
 * newest first, as the tab buttons switch types. Each row is built directly from the list's
 * adapter and flattened into index, type, message and date, joined with "|".
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalix.touchmebaby.database.PushDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The push list, which the manifest registers and nothing in the code starts. */
@RunWith(RobolectricTestRunner.class)
public class PushListActivityTest {

    @Test
    public void eachTypeListsWhatPushDbHoldsForItNewestFirst() {
        Application app = RuntimeEnvironment.getApplication();
        PushDBHelper push = new PushDBHelper(app);
        // Rows are saved in order 11, 12, 13. These ids never appear in the list: the index column
        // counts 1, 2 from the newest row of each type.
        push.pushDataSaveDB(app, "BBS", "NOTICE", "11", "Vaccine week starts Monday");
        push.pushDataSaveDB(app, "BBS", "MESSAGE", "12", "Hana's mom replied to your post");
        push.pushDataSaveDB(app, "BBS", "NOTICE", "13", "New growth charts");
        // The rows are stored during the test, so each row's date is expected to be today's, as
        // yyyy-MM-dd.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        Activity list = Robolectric.buildActivity(PushListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.push_history_list);
        // The list starts on NOTICE and shows two of the three rows. The MESSAGE row waits for its
        // tab.
        assertEquals(2, rows.getCount());
        assertEquals("1|NOTICE|New growth charts|" + today, row(rows, 0));
        assertEquals("2|NOTICE|Vaccine week starts Monday|" + today, row(rows, 1));

        list.findViewById(R.id.btn_message).performClick();
        // The list view is looked up again after each tab tap instead of reusing the earlier
        // reference.
        rows = list.findViewById(R.id.push_history_list);
        assertEquals(1, rows.getCount());
        assertEquals("1|MESSAGE|Hana's mom replied to your post|" + today, row(rows, 0));

        list.findViewById(R.id.btn_trade).performClick();
        // Nothing was saved as a trade push, so that tab's list is empty.
        assertEquals(0, ((ListView) list.findViewById(R.id.push_history_list)).getCount());
    }

    private static String row(ListView rows, int position) {
        // Idling the main looper first applies any posted adapter update before the row is built.
        shadowOf(Looper.getMainLooper()).idle();
        // A null convertView makes the adapter inflate a fresh row for the position.
        View row = rows.getAdapter().getView(position, null, rows);
        return text(row, R.id.tv_idx) + "|" + text(row, R.id.tv_pushtype) + "|" + text(row, R.id.tv_message) + "|" + text(row, R.id.tv_push_date);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
