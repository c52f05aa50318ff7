/*
 * Drives the splash screen through first and repeat launches: the two-box consent popup, the
 * storage permission request, moving old files into the app's external folder when there is room,
 * and the hand-off to MainActivity2. Each test launches it as the home screen would, with a
 * MAIN/LAUNCHER intent. It then reads Robolectric's record of dialogs, toasts, requested
 * permissions, started activities and killed processes. Several tests launch again in the same
 * test, so values Util stored earlier carry into later launches.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.rentalix.touchmebaby.util.AppOpenManager;
import com.rentalix.touchmebaby.util.GlobalApplication;
import com.rentalix.touchmebaby.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Starts AppHost's local server before the application is installed, so the launches below
        // have it to talk to.
        AppHost.server();
        app = AppHost.install();
    }

    @Test
    public void firstLaunchAsksConsentThenOpensHomeAndSecondLaunchSkipsIt() throws Exception {
        assertTrue(app instanceof GlobalApplication);
        SplashActivity splash = launch();
        // the app-open ad manager made by GlobalApplication follows the screens: the app is started
        AppOpenManager appOpen = null;
        // Application keeps its registered lifecycle callbacks in a private list, so it is read by
        // reflection; if no AppOpenManager is registered, appOpen stays null and the next line
        // throws.
        for (Object callbacks : (List<?>) ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks")) {
            if (callbacks instanceof AppOpenManager) appOpen = (AppOpenManager) callbacks;
        }
        assertEquals(Lifecycle.State.STARTED, appOpen.getLifecycle().getCurrentState());

        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        Button ok = consent.findViewById(R.id.btn_pshOK);
        // OK stays disabled until both boxes are ticked; one alone is not enough.
        assertFalse(ok.isEnabled());
        ((CheckBox) consent.findViewById(R.id.personal_chk_1)).performClick();
        assertFalse(ok.isEnabled());
        ((CheckBox) consent.findViewById(R.id.personal_chk_2)).performClick();
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Gives the main looper 1500 ms to run what the accepted consent set off before the
        // results are checked.
        AppHost.runLooper(1500);

        assertTrue(Util.getPersonalData(app));
        // getNextStartedActivity returns the intent the splash started, here for the home screen,
        // and the splash finishes itself after it.
        assertEquals(MainActivity2.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // check_banner's answer (every type allowed by the stand-in server) is kept for getIsAdBlock
        assertTrue(Util.getIsAdBlock(app, "BANNER_BOTTOM_MAIN"));
        assertTrue(Util.getAdViewPref(app).contains("BANNER_BOTTOM_MAIN"));
        // the push token went to the server with this device's id and was stored
        String token = FirebaseMessaging.getInstance().token();
        assertEquals(token, Util.getPushToken(app));
        // The server's record of push registrations is read back from disk; keys is also the
        // failure message, so its content shows when the match fails.
        String keys = new String(Files.readAllBytes(new File("target/standin-data/push_keys.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(keys, keys.contains("device=" + AppHost.DEVICE_ID + "\tpushKey=" + token));

        // a registered baby, second launch: no consent popup, the greeting, then the home screen
        Util.saveBabyInfoDB(app, "Mina", "2024-1-2", 2, 0, true);
        // Counts shown dialogs before the second launch, so an equal count after it shows no
        // consent popup appeared.
        int dialogs = ShadowDialog.getShownDialogs().size();
        splash = launch();
        AppHost.runLooper(1500);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The greeting is a toast with its own layout, so its text is read from that layout's
        // tvMessages view.
        TextView greeting = ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessages);
        assertTrue(greeting.getText().toString(), greeting.getText().toString().startsWith("Hello! Mina is "));
        assertEquals(MainActivity2.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedConsentOrStorageEndsTheApp() throws Exception {
        // OK with one box unticked closes the splash and stores no consent
        SplashActivity splash = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        ((CheckBox) consent.findViewById(R.id.personal_chk_1)).performClick();
        consent.findViewById(R.id.btn_pshOK).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(Util.getPersonalData(app));
        // No permission was requested, so refusing consent stops before the storage step.
        assertNull(shadowOf(splash).getLastRequestedPermission());

        // storage refused: the message, and its OK ends the process
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Consent is set directly so this launch goes straight to the storage request.
        Util.setPersonalData(app, true);
        splash = launch();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Feeds back a refusal with the request code the splash used, as the system would after
        // the user declines.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.write_storage_permission_denied_msg), message(denied));
        // Pressing the dialog's negative button kills the process, which ShadowProcess records
        // instead of carrying out.
        denied.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void legacyFolderAndBackupsMoveIntoTheAppFolderWhenThereIsRoom() throws Exception {
        Util.setPersonalData(app, true);
        File root = Environment.getExternalStorageDirectory();
        // A file in the BabyTouch folder at the storage root and a 1 MB backup zip beside it are
        // what the splash has to move.
        File legacy = new File(root, "BabyTouch/diary/photo1.jpg");
        legacy.getParentFile().mkdirs();
        Files.write(legacy.toPath(), new byte[] {1, 2, 3});
        File backup = new File(root, "babyBackup_20240102.zip");
        Files.write(backup.toPath(), new byte[1024 * 1024]);

        // 40 MB free: not enough for 1 MB plus the 50 MB margin, so the message, and its OK ends the process
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 25600, 10240, 10240);
        SplashActivity splash = launch();
        AlertDialog noRoom = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_available_storage, 52L), message(noRoom));
        noRoom.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Stopping for lack of room leaves both originals where they were.
        assertTrue(backup.exists() && legacy.exists());

        // 100 MB free: the folder and the backup move into the app's own folder, then the home screen
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 51200, 25600, 25600);
        splash = launch();
        // Two seconds of looper time let the move finish and the next screen start before the
        // files are checked.
        AppHost.runLooper(2000);
        File appDir = app.getExternalFilesDir(null);
        assertTrue(new File(appDir, "BabyTouch/diary/photo1.jpg").isFile());
        assertEquals(1024 * 1024, new File(appDir, "babyBackup_20240102.zip").length());
        // The originals are gone afterwards, so the files were moved, not copied.
        assertFalse(backup.exists() || new File(root, "BabyTouch").exists());
        assertEquals(MainActivity2.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the platform id of an AlertDialog's message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private SplashActivity launch() {
        // The same action and category the home screen uses, with the class set directly; setup
        // then runs create, start and resume.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }
}
