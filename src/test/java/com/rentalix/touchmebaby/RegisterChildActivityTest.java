/*
 * Walks baby registration from end to end. The tests cover a first registration from the home
 * screen's no-baby dialog, an edit with a camera photo, adding babies from the panel, switching
 * and deleting babies, and refusing or abandoning unsaved input. Each test drives activities by
 * hand. It takes the intent a screen started and builds the next activity from it, and it hands
 * results back with receiveResult, including the crop result. Checks then read tbBabyInfo, the
 * vaccine table, preferences, broadcasts, scheduled alarms and posted notifications directly.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.rentalix.touchmebaby.database.BabyInfoDBHelper;
import com.rentalix.touchmebaby.database.VaccinationDBHelper;
import com.rentalix.touchmebaby.util.MyBabyWidget;
import com.rentalix.touchmebaby.util.SchedulerTopBar;
import com.rentalix.touchmebaby.util.Util;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * NATIVE graphics lets Bitmap decode and compress real pixels. The shadow named in Config replaces
 * MediaStore's getBitmap for every test in the class, so photo sizes can be asserted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RegisterChildActivityTest.DecodingMedia.class)
public class RegisterChildActivityTest {

    /** MediaStore's getBitmap decoding the picture as the framework does; Robolectric's own hands back a blank 100x100. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        /**
         * Opens the URI through the resolver and decodes what it holds, so an 800x600 gallery file
         * comes back at that size. Try-with-resources closes the stream even if decoding fails.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Only the call's effect is needed here, so the returned server is not kept.
        AppHost.server();
        app = AppHost.install();
        // Set before each test, ahead of building any screen.
        Util.setPersonalData(app, true);
    }

    @Test
    public void firstBabyRegisteredFromTheHomeScreensFirstRunDialog() throws Exception {
        ActivityController<MainActivity2> home = Robolectric.buildActivity(MainActivity2.class, new Intent(app, MainActivity2.class)).setup();
        AppHost.runLooper(500);
        // With no baby stored, the home screen's latest dialog is the no-baby question. Its
        // positive button starts registration.
        AlertDialog noBaby = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_baby_info_dialog_msg), message(noBaby));
        noBaby.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Registration is built from the intent the home screen started, so it gets whatever
        // extras the app itself passes.
        RegisterChildActivity register = Robolectric.buildActivity(RegisterChildActivity.class, next(home.get())).setup().get();
        ((EditText) register.findViewById(R.id.reg_child_et_name)).setText("Mina");
        register.findViewById(R.id.reg_child_et_bir_year).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January in updateDate. The table keeps month and day unpadded, as the row
        // check below shows.
        picker.updateDate(2024, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        register.findViewById(R.id.reg_btn_girl).performClick();
        register.findViewById(R.id.reg_btn_photo).performClick();
        // The library choice must start ACTION_PICK. The result then returns a file URI to an
        // 800x600 picture.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_btn_library).performClick();
        Intent pick = next(register);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(800, 600))));
        // crop plays the crop screen on the request that registration started and feeds its result
        // back. The saved photo later measures 500x500.
        crop(register);
        register.findViewById(R.id.down_navi_save_btn).performClick();
        // A second and a half of looper time lets the save's posted work finish before the screen
        // is expected to be finishing.
        AppHost.runLooper(1500);
        assertTrue(register.isFinishing());

        // tbBabyInfo and the preferences
        SQLiteDatabase db = new BabyInfoDBHelper(app).getReadableDatabase();
        Cursor row = db.rawQuery("SELECT baby_name, birth_day, sex, top_bar FROM tbBabyInfo WHERE baby_id = ?", new String[] {"0"});
        assertTrue(row.moveToFirst());
        assertEquals("Mina", row.getString(0));
        assertEquals("2024-1-2", row.getString(1));
        // sex is 2 for the girl button. top_bar is 1 even though the card box was never touched in
        // this first registration.
        assertEquals(2, row.getInt(2));
        assertEquals(1, row.getInt(3));
        row.close();
        db.close();
        assertEquals("Mina", Util.getBabyname(app, 0));
        assertEquals(2, Util.getBabySex(app));
        // the cropped photo, the vaccine schedule, the widget told, the card's 12-hour alarm
        Bitmap photo = BitmapFactory.decodeFile(app.getApplicationInfo().dataDir + "/profile_photo.jpg");
        // The 800x600 pick comes out as a 500x500 square after the crop.
        assertEquals(500, photo.getWidth());
        assertEquals(500, photo.getHeight());
        assertTrue(vaccineCount(0) > 0);
        // Scans every broadcast sent for a widget update aimed at MyBabyWidget. |= keeps the flag
        // true once any match is found.
        boolean widgetTold = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            widgetTold |= "android.appwidget.action.APPWIDGET_UPDATE".equals(sent.getAction())
                    && MyBabyWidget.class.getName().equals(sent.getComponent().getClassName());
        }
        assertTrue(widgetTold);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The repeat interval is twelve hours: 12 × 60 × 60 × 1000 = 43,200,000 ms.
        assertEquals(12 * 60 * 60 * 1000L, alarm.getIntervalMs());
        // its trigger time (today's midnight) is past, so it fires at once and the card appears
        alarms.fireAlarm(alarm);
        AppHost.runLooper(1000);
        // cardTitle looks up notification 300 − 0 = 300 for this baby, and its title must start
        // with the name.
        assertTrue(cardTitle(0).startsWith("Mina"));

        // back on the home screen
        home.pause().resume();
        // After the pause and resume above, the home screen's name tile reads the new row.
        assertEquals("Mina", ((TextView) home.get().findViewById(R.id.main_tv_name)).getText().toString());
    }

    @Test
    public void editKeepsTheCardAsStoredAndTakesACameraPhoto() throws Exception {
        AppHost.seedBaby(app, 0, "Mina", "2024-1-2", 2);
        // seedBaby leaves the card off, so this edit starts from a stored top_bar of 0.
        assertFalse(Util.getBabyTopBar(app));
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "CameraActivity";
        // A resolvable handler is needed so the camera button has somewhere to send
        // ACTION_IMAGE_CAPTURE.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // FileProvider keeps the roots it first saw in a static; an earlier test's folders are gone
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it must be made accessible. get(null) reads it as a static.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        // an edit that leaves the card box alone keeps the card off
        RegisterChildActivity register = openRegister(null);
        assertFalse(((CheckBox) register.findViewById(R.id.chkTopBar)).isChecked());
        ((EditText) register.findViewById(R.id.reg_child_et_name)).setText("Mina Kim");
        register.findViewById(R.id.reg_btn_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_btn_camera).performClick();
        Intent capture = next(register);
        // The camera intent carries its target in EXTRA_OUTPUT. The test writes a 480x640 JPEG
        // there, then returns RESULT_OK with no data, as a camera that writes to the given URI
        // would.
        Uri shot = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(shot)) {
            Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(register).receiveResult(capture, Activity.RESULT_OK, null);
        crop(register);
        save(register);
        assertEquals("Mina Kim", Util.getBabyname(app, 0));
        assertFalse(Util.getBabyTopBar(app));
        // The column stays 0 because the edit did not touch the box.
        assertEquals(0, topBarColumn(0));
        // The saved photo is 480 wide, the shot's own width, while the larger gallery picture came
        // out at 500.
        assertEquals(480, BitmapFactory.decodeFile(app.getApplicationInfo().dataDir + "/profile_photo.jpg").getWidth());

        // ticking it turns the card on and schedules its alarm
        register = openRegister(null);
        ((CheckBox) register.findViewById(R.id.chkTopBar)).performClick();
        save(register);
        assertEquals(1, topBarColumn(0));
        // Saving with the box ticked schedules the card's alarm.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void secondAndThirdBabyFromThePanelThenSwitchAndDeleteAfterAsking() throws Exception {
        AppHost.seedBaby(app, 0, "Mina", "2024-1-2", 2);
        ActivityController<MainActivity2> home = Robolectric.buildActivity(MainActivity2.class, new Intent(app, MainActivity2.class)).setup();
        // Adds baby 1 from slot 1 while baby 0 is shown. The new baby then becomes the shown one.
        addFromPanel(home, R.id.baby_add_btn_1, 0, "Joon");
        assertEquals(1, Util.getShowBabyID(app));
        addFromPanel(home, R.id.baby_add_btn_2, 1, "Ara");
        // The third baby gets vaccine rows too, and as many as the second.
        assertTrue(vaccineCount(1) > 0 && vaccineCount(2) == vaccineCount(1));
        assertEquals("Ara", text(home.get(), R.id.main_tv_name));
        // Once Ara is shown, the panel's slot 1 label holds the baby added before her.
        assertEquals("Joon", text(home.get(), R.id.baby_name_text_view_1));

        // switching to the first baby restarts the home screen for her
        MainActivity2 main = switchTo(home.get(), R.id.baby_select_btn_0);
        // The restarted screen is built for the baby whose id is now stored as shown.
        assertEquals(0, Util.getShowBabyID(app));
        assertEquals("Mina", text(main, R.id.main_tv_name));

        // the second baby is deleted from its edit screen, after a question naming him
        main = switchTo(main, R.id.baby_select_btn_1);
        main.findViewById(R.id.main_tile_register).performClick();
        AppHost.runLooper(300);
        // The edit screen comes from the intent the register tile started, so it opens on baby 1.
        RegisterChildActivity register = openRegister(next(main));
        assertEquals("Joon", ((EditText) register.findViewById(R.id.reg_child_et_name)).getText().toString());
        register.findViewById(R.id.down_navi_del_btn).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The delete question names the baby being deleted.
        assertTrue(message(ask).contains("Joon"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(register.isFinishing());
        // After the delete, the DB lookup gives null, the name preference reads as an empty
        // string, and baby 1's vaccine rows are gone. Baby 2 keeps its row under its own id.
        assertNull(Util.getBabyNameFromDB(app, 1));
        assertEquals("", Util.getBabyname(app, 1));
        assertEquals(0, vaccineCount(1));
        assertEquals("Ara", Util.getBabyNameFromDB(app, 2));
    }

    @Test
    public void deletingTheShownBabyShowsTheFirstAndTakesItsCardDown() throws Exception {
        AppHost.seedBaby(app, 0, "Mina", "2024-1-2", 2);
        // A height record for baby 0 lets the home screen after the delete show her data.
        AppHost.insertRecord(app, 0, System.currentTimeMillis() - 60 * 1000L, "height", "52.5");
        Util.saveBabyInfoDB(app, "Jun", "2024-6-7", 1, 1, false);
        Util.saveBabyInfoDB(app, "Ara", "2025-3-4", 2, 2, true);
        Util.setShowBabyID(app, 2);
        SchedulerTopBar.registerAlarm(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the alarm at once, instead of waiting for its trigger time, posts baby 2's card.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppHost.runLooper(500);
        // Baby 2's card has notification id 300 − 2 = 298, which the checks after the delete
        // expect to be gone.
        assertTrue(cardTitle(2).startsWith("Ara"));

        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, new Intent(app, MainActivity2.class)).setup().get();
        AppHost.runLooper(300);
        main.findViewById(R.id.main_tile_register).performClick();
        AppHost.runLooper(300);
        RegisterChildActivity register = openRegister(next(main));
        register.findViewById(R.id.down_navi_del_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Deleting the shown baby makes baby 0 the shown one.
        assertEquals(0, Util.getShowBabyID(app));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(298));
        // Firing the alarm again must not bring back a card for the deleted baby.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppHost.runLooper(500);
        assertNull(shadowOf(notifications).getNotification(298));
        main = Robolectric.buildActivity(MainActivity2.class, new Intent(app, MainActivity2.class)).setup().get();
        AppHost.runLooper(300);
        assertEquals("Mina", text(main, R.id.main_tv_name));
        // A newly built home screen shows baby 0's name and her height record.
        assertEquals("52.5", text(main, R.id.main_tv_height));
    }

    @Test
    public void emptyNameIsRefusedAndLeavingUnsavedAsksOrPutsTheShownBabyBack() throws Exception {
        RegisterChildActivity register = openRegister(null);
        register.findViewById(R.id.down_navi_save_btn).performClick();
        // Saving with an empty name shows the plz_check_name message.
        assertEquals(app.getString(R.string.plz_check_name), message(ShadowDialog.getLatestDialog()));
        // The looper runs so that any delayed finish or write would already have happened before
        // the checks.
        AppHost.runLooper(500);
        assertFalse(register.isFinishing());
        assertNull(Util.getBabyNameFromDB(app, 0));

        // leaving the first registration asks, and OK ends the app
        register.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.reg_input_baby_info), message(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowProcess records the kill rather than ending the test process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // leaving a new second baby unsaved shows the first one again
        AppHost.seedBaby(app, 0, "Mina", "2024-1-2", 2);
        Util.setShowBabyID(app, 1);
        // preBabyId 0 names the baby shown before. Shown id 1 has no stored row, as when the panel
        // has just started adding a second baby.
        register = openRegister(new Intent(app, RegisterChildActivity.class).putExtra("preBabyId", 0));
        register.onBackPressed();
        assertTrue(register.isFinishing());
        // Leaving without saving puts the shown id back to preBabyId.
        assertEquals(0, Util.getShowBabyID(app));
    }

    /** The baby panel's add button for an empty slot, then registration with just a name. */
    private void addFromPanel(ActivityController<MainActivity2> home, int addButton, int shownBefore, String name) throws Exception {
        home.get().findViewById(R.id.multi_baby_select_img_btn).performClick();
        home.get().findViewById(addButton).performClick();
        AppHost.runLooper(300);
        Intent intent = next(home.get());
        // The add button passes the previously shown baby as preBabyId. The default of −1 would
        // make a missing extra fail the assertion.
        assertEquals(shownBefore, intent.getIntExtra("preBabyId", -1));
        // Home is paused while registration runs and resumed afterwards, as when one activity
        // covers another.
        home.pause();
        RegisterChildActivity register = openRegister(intent);
        ((EditText) register.findViewById(R.id.reg_child_et_name)).setText(name);
        save(register);
        home.resume();
    }

    /** Taps a baby in the panel; the home screen restarts itself for that baby. */
    private MainActivity2 switchTo(MainActivity2 main, int babyButton) throws Exception {
        main.findViewById(R.id.multi_baby_select_img_btn).performClick();
        main.findViewById(babyButton).performClick();
        AppHost.runLooper(300);
        // The home screen finishes itself, and the fresh copy is built from the intent it started.
        assertTrue(main.isFinishing());
        MainActivity2 restarted = Robolectric.buildActivity(MainActivity2.class, next(main)).setup().get();
        AppHost.runLooper(300);
        return restarted;
    }

    /** Plays the crop stand-in for the crop RegisterChildActivity asked for, and hands its result back. */
    private static void crop(RegisterChildActivity register) {
        Intent cropRequest = next(register);
        // The crop activity is built from the exact request, and its result code and intent are
        // returned to registration as that request's answer.
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, cropRequest).setup().get();
        shadowOf(register).receiveResult(cropRequest, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** A picture in the device's gallery. */
    private File picture(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid fill, since only the picture's size is checked later.
        bitmap.eraseColor(Color.rgb(240, 180, 200));
        // The file name is fixed, so each call overwrites the previous picture in the cache
        // directory.
        File file = new File(app.getCacheDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private RegisterChildActivity openRegister(Intent intent) {
        // A null intent means a bare explicit intent with no extras.
        return Robolectric.buildActivity(RegisterChildActivity.class, intent != null ? intent : new Intent(app, RegisterChildActivity.class)).setup().get();
    }

    private static void save(RegisterChildActivity register) throws InterruptedException {
        register.findViewById(R.id.down_navi_save_btn).performClick();
        // One second of looper time for the save's posted work. Every save made through this
        // helper must finish the screen.
        AppHost.runLooper(1000);
        assertTrue(register.isFinishing());
    }

    private int topBarColumn(int babyId) {
        SQLiteDatabase db = new BabyInfoDBHelper(app).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT top_bar FROM tbBabyInfo WHERE baby_id = ?", new String[] {String.valueOf(babyId)});
        // The baby's row must exist. With no row, getInt throws on the empty cursor.
        c.moveToFirst();
        int topBar = c.getInt(0);
        c.close();
        db.close();
        return topBar;
    }

    private String cardTitle(int babyId) {
        // A card's notification id is 300 minus the baby id, for example 300 for baby 0 and 298
        // for baby 2. Applying the RemoteViews inflates them so the title view can be read.
        Notification card = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(300 - babyId);
        assertNotNull(card);
        return ((TextView) card.contentView.apply(app, null).findViewById(R.id.tvCustomNotiTitle)).getText().toString();
    }

    private int vaccineCount(int babyId) {
        SQLiteDatabase db = new VaccinationDBHelper(app).getReadableDatabase();
        // COUNT(*) always returns one row, so moveToFirst succeeds even for a baby with no
        // vaccines, giving 0.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM vaccine WHERE baby_id = ?", new String[] {String.valueOf(babyId)});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity activity) {
        // Removes and returns the oldest started intent not yet read, or null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String message(Dialog dialog) {
        // Reads the standard message view of a platform AlertDialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
