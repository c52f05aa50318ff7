/*
 * Runs the app's launch flow against a free-edition content provider backed by a file in a
 * temporary folder, and checks what the import copies. start launches the splash screen, and
 * follow builds each screen it starts in turn until the wanted one opens. The import is accepted
 * on ConfigActivity's offer dialog. The results are read back through Util and through raw queries
 * on the baby, activity-log and vaccination helpers. Two import counters and the import preference
 * show whether the offer is made again at the next start, and that it is not made without the free
 * edition.
 */
package com.rentalix.touchmebaby.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentalix.common.BabyTouchFree;
import com.rentalix.standin.FreeEditionProvider;
import com.rentalix.touchmebaby.AppHost;
import com.rentalix.touchmebaby.ConfigActivity;
import com.rentalix.touchmebaby.MainActivity2;
import com.rentalix.touchmebaby.R;
import com.rentalix.touchmebaby.SplashActivity;
import com.rentalix.touchmebaby.util.Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Import from the free edition, offered by the start's first-run check and by settings. */
@RunWith(RobolectricTestRunner.class)
public class ImportFreeDBHelperTest {

    @Rule
    public TemporaryFolder free = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        app = AppHost.install();
        // Consent was given at an earlier start.
        Util.setPersonalData(app, true);
    }

    @Test
    public void theFreeEditionsBabyRecordsAndVaccinesAreImportedAtTheFirstStart() throws Exception {
        installFreeEdition();

        ConfigActivity config = follow(start(), ConfigActivity.class);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.free_ver_data_import_msg), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click does not finish the import, so the looper runs in 100 ms steps, up to five
        // seconds, until the screen finishes.
        for (int i = 0; i < 50 && !config.isFinishing(); i++) AppHost.runLooper(100);
        assertTrue(config.isFinishing());

        assertEquals("Hana", Util.getBabyNameFromDB(app, 0));
        assertEquals("Hana", Util.getBabyname(app, 0));
        assertEquals("2022-11-5", Util.getBabyBirthDay(app));
        // The time is cast to INTEGER so it reads back as the whole number 1700000000000.
        assertEquals("{\"bottle\":90}|feeding|1700000000000", row(new ActivityLogDBHelper(app), "SELECT value, event, CAST(time AS INTEGER) FROM activitylog WHERE baby_id = 0"));
        // Month 0 picks the imported shot, which keeps its date and hospital.
        assertEquals("BCG|Tuberculosis|2022-11-6|Seoul Clinic", row(new VaccinationDBHelper(app), "SELECT vaccine_name, disease, inoculate_date, hospital_name FROM vaccine WHERE baby_id = 0 AND month = 0"));
        assertEquals(2, Util.getMainFreeDataImportCount(app));
        assertEquals(1, Util.getConfigDataImportCount(app));

        // Next start: not offered again.
        Activity home = follow(start(), MainActivity2.class);
        AppHost.runLooper(500);
        // After the import the preference is off, so this start reaches the home screen and
        // ConfigActivity is not started.
        assertFalse(Util.getEnableFreeDataImportPref(app));
        assertNextStartedIsNot(ConfigActivity.class);
        assertFalse(home.isFinishing());
    }

    @Test
    public void withoutTheFreeEditionNothingIsOffered() throws Exception {
        AppHost.seedBaby(app, 0, "Mina", "2023-3-14", 2);

        follow(start(), MainActivity2.class);
        AppHost.runLooper(500);
        // Without the provider the counter stays 0 and the preference is off.
        assertEquals(0, Util.getMainFreeDataImportCount(app));
        assertFalse(Util.getEnableFreeDataImportPref(app));
        assertNextStartedIsNot(ConfigActivity.class);

        Robolectric.buildActivity(ConfigActivity.class).setup();
        // Opening settings directly shows no offer dialog either.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withABabyRegisteredTheImportReplacesItsRowAndItsSameVaccinesOnce() throws Exception {
        AppHost.seedBaby(app, 0, "Mina", "2023-3-14", 2);
        SQLiteDatabase db = new VaccinationDBHelper(app).getWritableDatabase();
        ContentValues bcg = new ContentValues();
        bcg.put("month", 0);
        bcg.put("vaccine_name", "BCG");
        bcg.put("disease", "Tuberculosis");
        bcg.put("baby_id", 0);
        db.insert("vaccine", null, bcg);
        db.close();
        installFreeEdition();

        ConfigActivity config = follow(start(), ConfigActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 50 && !config.isFinishing(); i++) AppHost.runLooper(100);

        // The import replaces the registered baby's row instead of adding one: the table still
        // holds one row, now named Hana.
        assertEquals("1", row(new BabyInfoDBHelper(app), "SELECT count(*) FROM tbBabyInfo"));
        assertEquals("Hana", Util.getBabyNameFromDB(app, 0));
        // The existing BCG row without a date gives way to the imported one, so a single BCG row
        // remains, carrying the imported date.
        assertEquals("1|2022-11-6", row(new VaccinationDBHelper(app), "SELECT count(*), inoculate_date FROM vaccine WHERE vaccine_name = 'BCG' AND baby_id = 0"));
    }

    /** The free edition is installed and holds a baby, one record and one vaccine shot. */
    private void installFreeEdition() throws Exception {
        // Registers the provider over a database file in the test's temporary folder. The three
        // inserts below fill its baby, record and vaccine tables.
        FreeEditionProvider.register(new File(free.getRoot(), "free.db"));
        ContentResolver resolver = app.getContentResolver();
        ContentValues baby = new ContentValues();
        baby.put("baby_name", "Hana");
        baby.put("birth_day", "2022-11-5");
        baby.put("sex", 2);
        baby.put("baby_id", 0);
        resolver.insert(BabyTouchFree.BabyTouchFreeBabyInfo.CONTENT_URI, baby);
        ContentValues record = new ContentValues();
        record.put("time", 1700000000000L);
        record.put("event", "feeding");
        record.put("value", "{\"bottle\":90}");
        record.put("baby_id", 0);
        resolver.insert(BabyTouchFree.BabyTouchFreeRecord.CONTENT_URI, record);
        ContentValues shot = new ContentValues();
        shot.put("month", 0);
        shot.put("vaccine_name", "BCG");
        shot.put("disease", "Tuberculosis");
        shot.put("vaccine_info", "Once, within 4 weeks of birth");
        shot.put("inoculate_date", "2022-11-6");
        shot.put("hospital_name", "Seoul Clinic");
        shot.put("baby_id", 0);
        resolver.insert(BabyTouchFree.BabyTouchFreeVaccine.CONTENT_URI, shot);
    }

    /** Launches the app from its launcher entry, as the home screen's icon does. */
    private Activity start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs create, start and resume, so the splash screen's start logic runs before this
        // returns.
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /** Follows the screens started from the given one until one of the given type opens, and builds it. */
    private <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        // Gives up to 40 rounds of 100 ms looper time. Every screen started on the way is built
        // too, so the screens it starts are followed in turn.
        for (int i = 0; i < 40; i++) {
            AppHost.runLooper(100);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                continue;
            }
            // The class is loaded by name from the started intent's component, so any screen in
            // the chain can be built.
            Activity opened = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName(), true, getClass().getClassLoader()).asSubclass(Activity.class), next)
                    .setup().get();
            if (type.isInstance(opened)) {
                return type.cast(opened);
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not opened");
    }

    private void assertNextStartedIsNot(Class<?> type) {
        // Drains every queued started intent and fails on the first that names the given class;
        // the queue is empty afterwards.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(next.toString(), type.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** The first row of a query as "a|b|c". */
    private static String row(android.database.sqlite.SQLiteOpenHelper helper, String sql) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        // Fails when the query returns no rows.
        assertTrue(c.moveToFirst());
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < c.getColumnCount(); i++) {
            // Each column is read as a string and joined with |; a null column would print as
            // "null".
            b.append(i == 0 ? "" : "|").append(c.getString(i));
        }
        c.close();
        db.close();
        return b.toString();
    }
}
