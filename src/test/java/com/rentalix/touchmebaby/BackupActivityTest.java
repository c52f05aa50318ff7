/*
 * Drives BackupActivity through making, listing, sharing, deleting and restoring backups. setUp
 * seeds a baby, one activitylog record, one diary row and a small photo file under the app's
 * external files directory. The tests start a backup and poll until the list shows it. They then
 * change or delete data, restore, and check through assertRestored that the backed-up data
 * returned. Dialogs are driven through the latest AlertDialog. The final exit is caught by
 * exitStatusAfter so the JVM keeps running.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalix.touchmebaby.database.ActivityLogDBHelper;
import com.rentalix.touchmebaby.database.BackupDBHelper;
import com.rentalix.touchmebaby.database.DiaryDBHelper;
import com.rentalix.touchmebaby.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Backup and restore, opened from settings: make, list, delete, share, restore, restore a picked zip. */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

    /**
     * A path under getExternalFilesDir(null); the backup must carry this file and the restore must
     * put it back.
     */
    private static final String PHOTO = "BabyTouch/.2024-05-01_0/.Photo/first_bath.jpg";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        AppHost.seedBaby(app, 0, "Mina", "2023-3-14", 2);
        ContentValues record = new ContentValues();
        // Times are stored in epoch milliseconds.
        record.put("time", 1714550400000L);
        record.put("event", "feeding");
        record.put("value", "{\"bottle\":120}");
        record.put("baby_id", 0);
        SQLiteDatabase db = new ActivityLogDBHelper(app).getWritableDatabase();
        db.insert("activitylog", null, record);
        db.close();
        ContentValues diary = new ContentValues();
        diary.put("date", "2024-05-01");
        diary.put("comment", "First bath");
        diary.put("reg_date", "2024-05-01 20:00:00");
        diary.put("update_date", "2024-05-01 20:00:00");
        db = new DiaryDBHelper(app).getWritableDatabase();
        db.insert("tbDiaryText", null, diary);
        db.close();
        // The parent folders are nested, so they are created before five bytes of content are
        // written.
        File photo = new File(app.getExternalFilesDir(null), PHOTO);
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
    }

    @Test
    public void aBackupIsMadeListedSharedAndRestoredThenTheAppCloses() throws Exception {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(R.id.info_btn_backup).performClick();
        // The activity is built from the intent that the settings button started, so the path from
        // settings is part of the test.
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = backup.findViewById(R.id.lv_backup_list);
        AppHost.runLooper(200);
        // With no backups yet, the guide text shows.
        assertEquals(View.VISIBLE, backup.findViewById(R.id.tv_backup_guide).getVisibility());

        backup.findViewById(R.id.btnReengsBackup).performClick();
        // The backup finishes off the main thread. This loop waits up to 50 runs of 100 ms, about
        // 5 s, for the list to gain a row.
        for (int i = 0; i < 50 && list.getCount() == 0; i++) AppHost.runLooper(100);
        assertEquals(1, list.getCount());
        assertEquals("백업이 완료 되었습니다.", toastText());
        String path = new BackupDBHelper(app).getBackupHistory().get(0).getPath();
        File zip = new File(path);
        assertEquals(app.getExternalFilesDir(null), zip.getParentFile());
        // The zip sits directly in the external files directory, named babyBackup_ followed by
        // digits.
        assertTrue(zip.getName(), zip.getName().matches("babyBackup_\\d+\\.zip"));
        // entryNames drops folder paths and sorts, so the zip must hold exactly two entries, named
        // db.zip and diary.zip, wherever they sit in the archive.
        assertEquals(List.of("db.zip", "diary.zip"), entryNames(zip));

        // Share: the zip goes out through the FileProvider.
        row(list).findViewById(R.id.btnShare).performClick();
        // Confirms the share prompt.
        clickLatestAlert(AlertDialog.BUTTON_POSITIVE);
        // The share is started for a result as a chooser that wraps the ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(backup).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a FileProvider content URI under the external_files root, ending with the
        // zip's file name.
        assertEquals("content://com.rentalix.touchmebaby.provider/external_files/" + zip.getName(),
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // Sending RESULT_OK back from the chooser must bring up the sent alert.
        shadowOf(backup).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("보내기가 완료 되었습니다.", latestAlertMessage());

        // The data changes after the backup; the restore brings the backup's data back.
        Util.saveBabyInfoDB(app, "Renamed", "2023-3-14", 2, 0, false);
        SQLiteDatabase db = new ActivityLogDBHelper(app).getWritableDatabase();
        db.delete("activitylog", null, null);
        db.close();
        db = new DiaryDBHelper(app).getWritableDatabase();
        db.delete("tbDiaryText", null, null);
        db.close();
        new File(app.getExternalFilesDir(null), PHOTO).delete();

        row(list).findViewById(R.id.btnRestore).performClick();
        clickLatestAlert(AlertDialog.BUTTON_POSITIVE);
        // 600 ms covers the 500 ms the restore waits before it starts its work.
        idleFor(600);
        assertEquals("데이터 복원을 완료하였습니다.\n앱 재시작이 필요합니다.\n\n확인을 누르시면 앱을 종료합니다.", latestAlertMessage());
        assertRestored();

        // Confirming the final alert must ask for System.exit(0), and the activity must be
        // finishing.
        assertEquals(0, exitStatusAfter(() -> clickLatestAlert(AlertDialog.BUTTON_POSITIVE)));
        assertTrue(backup.isFinishing());

        // Delete flags the backup in backup_log.db and the list empties.
        backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // A new screen is built because the earlier one finished.
        list = backup.findViewById(R.id.lv_backup_list);
        AppHost.runLooper(200);
        // Deletes the only row and confirms, after which the list is empty and the guide text
        // shows again.
        row(list).findViewById(R.id.btnDelete).performClick();
        clickLatestAlert(AlertDialog.BUTTON_POSITIVE);
        AppHost.runLooper(200);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, backup.findViewById(R.id.tv_backup_guide).getVisibility());
        assertEquals("삭제 되었습니다.", toastText());
        assertTrue(new BackupDBHelper(app).getBackupHistory().isEmpty());
    }

    @Test
    public void aZipPickedWithGetContentIsRestored() throws Exception {
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        backup.findViewById(R.id.btnReengsBackup).performClick();
        ListView list = backup.findViewById(R.id.lv_backup_list);
        for (int i = 0; i < 50 && list.getCount() == 0; i++) AppHost.runLooper(100);
        // The backup was kept elsewhere (sent to another app) and the app's own copy and data are gone.
        File zip = new File(new BackupDBHelper(app).getBackupHistory().get(0).getPath());
        // Moves the zip out of the path the list knows, so the only copy is the one picked through
        // GET_CONTENT.
        File kept = new File(app.getCacheDir(), "download/" + zip.getName());
        kept.getParentFile().mkdirs();
        Files.move(zip.toPath(), kept.toPath());
        // Changes only the name and the photo; assertRestored later requires both to be back.
        Util.saveBabyInfoDB(app, "Renamed", "2023-3-14", 2, 0, false);
        new File(app.getExternalFilesDir(null), PHOTO).delete();

        backup.findViewById(R.id.btnPickRestore).performClick();
        // The pick is also started for a result as a chooser that wraps the GET_CONTENT intent.
        Intent chooser = shadowOf(backup).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("application/zip", pick.getType());
        // Returns a file URI to the picked zip as the result data.
        shadowOf(backup).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(kept)));
        // The first idle lets the picked file be handled and the confirmation appear; the click
        // confirms it; the second idle covers the restore's delay.
        idleFor(600);
        clickLatestAlert(AlertDialog.BUTTON_POSITIVE);
        idleFor(600);

        assertEquals("데이터 복원을 완료하였습니다.\n앱 재시작이 필요합니다.\n\n확인을 누르시면 앱을 종료합니다.", latestAlertMessage());
        assertRestored();
        assertEquals(0, exitStatusAfter(() -> clickLatestAlert(AlertDialog.BUTTON_POSITIVE)));
    }

    @Test
    public void aRestoreIsRefusedForAMissingFileOrAZipWithoutDatabasesAndCancelKeepsTheData() throws Exception {
        // A backup whose file is gone from the list's path.
        new BackupDBHelper(app).setBackup(new File(app.getExternalFilesDir(null), "babyBackup_1.zip").getAbsolutePath());
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        ListView list = backup.findViewById(R.id.lv_backup_list);
        AppHost.runLooper(200);
        row(list).findViewById(R.id.btnRestore).performClick();
        // Cancel opens no further alert, so the latest alert is still the confirmation prompt.
        clickLatestAlert(AlertDialog.BUTTON_NEGATIVE);
        idleFor(600);
        assertEquals("복원할 경우 백업 이후의 데이터는 모두 초기화 됩니다.\n\n지금 복원 할까요?", latestAlertMessage());
        row(list).findViewById(R.id.btnRestore).performClick();
        clickLatestAlert(AlertDialog.BUTTON_POSITIVE);
        idleFor(600);
        assertEquals("복원 파일이 존재하지 않습니다.", latestAlertMessage());

        // A picked zip that is not a backup: no db.zip in it.
        File other = new File(app.getCacheDir(), "photos.zip");
        // Writes a zip that holds only photos/a.jpg, with no db.zip.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(other))) {
            out.putNextEntry(new ZipEntry("photos/a.jpg"));
            out.write(new byte[] {1, 2, 3});
        }
        backup.findViewById(R.id.btnPickRestore).performClick();
        Intent chooser = shadowOf(backup).getNextStartedActivityForResult().intent;
        shadowOf(backup).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        idleFor(600);
        clickLatestAlert(AlertDialog.BUTTON_POSITIVE);
        idleFor(600);
        assertEquals("복원 파일이 존재하지 않습니다.", latestAlertMessage());
        // The name is still Mina and the screen stays open, so a refused restore changes no data.
        assertEquals("Mina", Util.getBabyNameFromDB(app, 0));
        assertFalse(backup.isFinishing());
    }

    @Test
    public void aCutOffBackupEndsTheRestoreWithTheMissingFileMessage() throws Exception {
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        backup.findViewById(R.id.btnReengsBackup).performClick();
        ListView list = backup.findViewById(R.id.lv_backup_list);
        for (int i = 0; i < 50 && list.getCount() == 0; i++) AppHost.runLooper(100);
        File zip = new File(new BackupDBHelper(app).getBackupHistory().get(0).getPath());
        // Cuts the file to half its length, for example 4000 bytes to 2000. The ZIP central
        // directory, which the format keeps at the end, is lost, so the archive can no longer be
        // read.
        try (RandomAccessFile file = new RandomAccessFile(zip, "rw")) {
            file.setLength(zip.length() / 2);
        }

        row(list).findViewById(R.id.btnRestore).performClick();
        clickLatestAlert(AlertDialog.BUTTON_POSITIVE);
        idleFor(600);
        assertEquals("복원 파일이 존재하지 않습니다.", latestAlertMessage());
    }

    /**
     * Checks the four seeded items: the baby's name, the feeding record's value, the diary comment
     * and the photo file.
     */
    private void assertRestored() {
        assertEquals("Mina", Util.getBabyNameFromDB(app, 0));
        SQLiteDatabase db = new ActivityLogDBHelper(app).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT value FROM activitylog WHERE event = ?", new String[] {"feeding"});
        assertTrue(c.moveToFirst());
        assertEquals("{\"bottle\":120}", c.getString(0));
        c.close();
        db.close();
        db = new DiaryDBHelper(app).getReadableDatabase();
        c = db.rawQuery("SELECT comment FROM tbDiaryText WHERE date = ?", new String[] {"2024-05-01"});
        assertTrue(c.moveToFirst());
        assertEquals("First bath", c.getString(0));
        c.close();
        db.close();
        assertTrue(new File(app.getExternalFilesDir(null), PHOTO).isFile());
    }

    private static View row(ListView list) {
        // ListView creates row views only during layout. The list is therefore measured and laid
        // out at 480 by 800 after idling, or getChildAt(0) would be null.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertNotNull(row);
        return row;
    }

    /** Lets the screen's delayed steps (the restore waits 500 ms for its progress dialog) run. */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void clickLatestAlert(int which) {
        // Idles after the click so the work the click handler posts also runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestAlertMessage() {
        // Reads the latest AlertDialog, which may be an earlier one if the step under test showed
        // none.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String toastText() {
        // The app's toast uses a custom view, and its text sits in tvMessages.
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.tvMessages)).getText().toString();
    }

    private static List<String> entryNames(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            // lastIndexOf('/') + 1 keeps the name after the last slash; for example "x/db.zip"
            // gives "db.zip", and a name with no slash gives -1 + 1 = 0, so the whole name.
            file.stream().forEach(e -> names.add(e.getName().substring(e.getName().lastIndexOf('/') + 1)));
        }
        // A null comparator sorts in natural string order.
        names.sort(null);
        return names;
    }

    /**
     * Runs the action with System.exit turned into a SecurityException (which the app's catch takes),
     * and gives the status the app asked to exit with, or -1.
     */
    private static int exitStatusAfter(Runnable action) {
        int[] status = {-1};
        // Both permission checks do nothing so that everything else is allowed. checkExit records
        // the code and throws, which stops the exit.
        SecurityManager noExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("System.exit(" + code + ") in a test");
            }
        };
        // The manager is installed only while the action runs and is removed in finally even if
        // the action throws. The result stays -1 when no exit was asked for.
        System.setSecurityManager(noExit);
        try {
            action.run();
        } finally {
            System.setSecurityManager(null);
        }
        return status[0];
    }
}
