package com.rentalix.touchmebaby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalix.standin.StandInServer;
import com.rentalix.touchmebaby.database.ActivityLogDBHelper;
import com.rentalix.touchmebaby.util.Util;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the device and the network give the app in a run or a test: an installed, signed package with its permissions, and the stand-in server. */
public final class AppHost {
    /** The ANDROID_ID a device gives the app; Robolectric sets none. */
    public static final String DEVICE_ID = "5e1a7c0d2b9f4e36";

    private static StandInServer server;

    private AppHost() {
    }

    /** Starts the stand-in server once per JVM and routes the app's http hosts to it. */
    public static synchronized StandInServer server() throws IOException {
        if (server == null) {
            server = StandInServer.start(new File("target/standin-data"));
        }
        server.useAsProxy();
        return server;
    }

    /** Signs the installed package as an installer would, grants the permissions the manifest asks for and gives the device its id. */
    public static Application install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
        PackageInfo withPermissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(withPermissions.requestedPermissions);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        return app;
    }

    /**
     * A baby registered as RegisterChildActivity saves one (birthday "yyyy-M-d", sex 1 boy / 2 girl), shown on
     * the home screen, with the start's consent already given.
     */
    public static void seedBaby(Context context, int babyId, String name, String birthday, int sex) {
        Util.setPersonalData(context, true);
        Util.saveBabyInfoDB(context, name, birthday, sex, babyId, false);
        Util.setShowBabyID(context, babyId);
    }

    /** A record as the record screens store it in activitylog. */
    public static void insertRecord(Context context, int babyId, long time, String event, String value) {
        SQLiteDatabase db = new ActivityLogDBHelper(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("time", time);
        cv.put("event", event);
        cv.put("value", value);
        cv.put("baby_id", babyId);
        db.insert("activitylog", null, cv);
        db.close();
    }

    /** The records of one event of a baby in the order they were saved: time, value, memo. */
    public static List<String[]> records(Context context, int babyId, String event) {
        SQLiteDatabase db = new ActivityLogDBHelper(context).getReadableDatabase();
        List<String[]> rows = new ArrayList<>();
        try (Cursor cur = db.rawQuery("SELECT time, value, memo FROM activitylog WHERE event = ? AND baby_id = ? ORDER BY rowid",
                new String[] {event, String.valueOf(babyId)})) {
            while (cur.moveToNext()) rows.add(new String[] {String.valueOf(cur.getLong(0)), cur.getString(1), cur.getString(2)});
        }
        db.close();
        return rows;
    }

    /** The text of the latest HAToast, or null when none was shown. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvMessages)).getText().toString();
    }

    /** Runs the main looper for a while in clock time, letting the network threads answer. */
    public static void runLooper(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
