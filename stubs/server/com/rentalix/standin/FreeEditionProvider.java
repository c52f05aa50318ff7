/*
 * Stand-in for the free edition of this app (package com.rentalix.touchmebaby_free), which is another
 * program: its three content providers, which com.rentalix.touchmebaby.database.ImportFreeDBHelper
 * reads to import the free edition's babies, records and vaccines.
 *
 * One plain provider, registered under the three authorities; each instance serves the table of the
 * authority it was created with, from one small SQLite file:
 *   ...babytouchfreebabyinfoprovider  tbBabyInfo (baby_name, birth_day, sex, baby_id)
 *   ...babytouchfreerecordprovider    activitylog (time, value, event, baby_id)
 *   ...babytouchfreevaccineprovider   vaccine (month, vaccine_name, disease, vaccine_info,
 *                                     inoculate_date, hospital_name, baby_id)
 * register(dbFile) does a run's part under Robolectric: it creates the providers, and installs the
 * free package with a launch intent, which ImportFreeDBHelper.isFreeVersionInstalled() checks. The
 * free edition's data goes in through the providers' insert (or is already in the file).
 */
package com.rentalix.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

public class FreeEditionProvider extends ContentProvider {

    public static final String PACKAGE = "com.rentalix.touchmebaby_free";
    public static final String AUTHORITY_BABYINFO = PACKAGE + ".babytouchfreebabyinfoprovider";
    public static final String AUTHORITY_VACCINE = PACKAGE + ".babytouchfreevaccineprovider";
    public static final String AUTHORITY_RECORD = PACKAGE + ".babytouchfreerecordprovider";

    private static File sDbFile;

    private String mTable;
    private SQLiteDatabase mDb;

    /**
     * Registers the three providers, backed by dbFile (created when missing), and installs the
     * free package with a launch intent.
     */
    public static void register(File dbFile) {
        sDbFile = dbFile;
        Robolectric.buildContentProvider(FreeEditionProvider.class).create(AUTHORITY_BABYINFO);
        Robolectric.buildContentProvider(FreeEditionProvider.class).create(AUTHORITY_VACCINE);
        Robolectric.buildContentProvider(FreeEditionProvider.class).create(AUTHORITY_RECORD);

        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = PACKAGE;
        ActivityInfo launcher = new ActivityInfo();
        launcher.packageName = PACKAGE;
        launcher.name = PACKAGE + ".IntroActivity";
        launcher.applicationInfo = app;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = PACKAGE;
        pkg.applicationInfo = app;
        pkg.activities = new ActivityInfo[] { launcher };
        pm.installPackage(pkg);

        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = launcher;
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(PACKAGE), resolve);
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        if (AUTHORITY_BABYINFO.equals(info.authority)) {
            mTable = "tbBabyInfo";
        } else if (AUTHORITY_VACCINE.equals(info.authority)) {
            mTable = "vaccine";
        } else if (AUTHORITY_RECORD.equals(info.authority)) {
            mTable = "activitylog";
        }
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        sDbFile.getParentFile().mkdirs();
        mDb = SQLiteDatabase.openOrCreateDatabase(sDbFile, null);
        mDb.execSQL("CREATE TABLE IF NOT EXISTS tbBabyInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "baby_name TEXT NOT NULL, birth_day TEXT NOT NULL, sex INTEGER NOT NULL DEFAULT 1, "
                + "baby_id INTEGER NOT NULL UNIQUE DEFAULT 0)");
        mDb.execSQL("CREATE TABLE IF NOT EXISTS activitylog (time REAL, event TEXT, value TEXT, "
                + "baby_id INTEGER NOT NULL DEFAULT 0)");
        mDb.execSQL("CREATE TABLE IF NOT EXISTS vaccine (month INTEGER, vaccine_name TEXT, disease TEXT, "
                + "vaccine_info TEXT, inoculate_date TEXT, hospital_name TEXT, baby_id INTEGER NOT NULL DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query(mTable, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + uri.getAuthority();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert(mTable, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(mTable, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(mTable, values, selection, selectionArgs);
    }
}
