/*
 * Runs the app's launch screen. It logs the signing-key hashes, sends the push token to the
 * server, sets the title, and caches banner visibility settings in the background. On first launch
 * it shows a consent popup, and after consent it asks for external-storage write permission. With
 * permission, it checks free space and then moves a named folder and backup-named files from the
 * storage root into app-specific storage on a worker task. It then greets the user, copies baby
 * profiles from the database into preferences, and opens the main screen; a permission denial or
 * too little space ends the process after a dialog.
 */
package com.rentalix.touchmebaby;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.rentalix.common.Api;
import com.rentalix.common.HAPopupDialog;
import com.rentalix.common.MyResponse;
import com.rentalix.touchmebaby.database.BabyInfoDBHelper;
import com.rentalix.touchmebaby.database.ImportFreeDBHelper;
import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.BirthCountItem;
import com.rentalix.touchmebaby.util.HAToast;
import com.rentalix.touchmebaby.util.L;
import com.rentalix.touchmebaby.util.Util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import okhttp3.Call;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields below are shared between the activity, its consent popup and its tasks: the popup
 * fills the view fields and chk_info, and the storage check fills needSpaceSize for the error
 * dialog.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Refers to this activity; callbacks and inner classes use it for preferences, system services
     * and layout inflation.
     */
    Context context = this;
    String TAG = ".SplashActivity";
    /**
     * Set to true only when both consent boxes are checked at the moment OK is pressed, and never
     * reset afterwards.
     */
    boolean chk_info = false;
    /**
     * 50 × 1024 × 1024 = 52428800 bytes; a safety margin added on top of the bytes to be copied.
     */
    private static final long MB_50_TO_BYTE = 52428800L;
    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private int WRITE_EXTERNAL_STORAGE_REQUEST = 4165;
    TextView tvMsg, tvMsg2;
    Button tvGoUrl;
    CheckBox chk1, chk2;
    /**
     * Holds the required space in whole megabytes, rounded up, after isStorageAvailable runs; it
     * is formatted into the no-space message.
     */
    long needSpaceSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);

        try {
            // Each signing certificate gets a fresh digest; "SHA" names SHA-1 in the standard Java
            // providers, and the Base64 result is only logged.
            PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // The installation ID is only logged; a failed task is ignored.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
            if (!task.isSuccessful())
                return;

            L.d(TAG, "FireBase ID : " + task.getResult());
        });

        // On success the token and device id are sent to the server. The token is saved locally
        // only inside the server callback, so a request that never answers leaves no stored token.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        final String deviceId = Util.getDeviceId(context);
                        final String result = task.getResult();

                        L.d(TAG, "Token : " + result);
                        Api.pushRegister(result, deviceId, new MyResponse() {

                            @Override
                            public void onResponse(int statusCode, JSONObject response) {
                                try {
                                    L.d(TAG, "pushRegister() : " + statusCode);
                                    // Saved whatever the status code is; any exception while
                                    // saving is swallowed.
                                    Util.setPushToken(context, result);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                });

        // With no saved baby name the title is the plain app name; otherwise the name fills the
        // subtitle format string.
        String babyname = Util.getBabyname(SplashActivity.this);

        if (TextUtils.isEmpty(babyname)) {
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText(getResources().getString(R.string.app_name));
        } else {
            String tempbabyname = getResources().getString(R.string.app_name_subtitle);
            String inputname = String.format(tempbabyname, babyname);
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText(inputname);
        }

        // Asynchronous: the banner check runs alongside the consent and permission flow and does
        // not block startup.
        checkBannerStatus();

        AnalyticsUtil analyticsUtil = new AnalyticsUtil(SplashActivity.this);
        analyticsUtil.setScreen();

        // The consent flag is saved by the popup's OK button, so only launches before consent show
        // the popup, whose OK leads back into checkWriteStoragePermission.
        if (Util.getPersonalData(context)) {
            checkWriteStoragePermission();
        } else {
            showNewNotice();
        }
    }

    /**
     * If permission is already granted, the copy step runs at once; otherwise the answer arrives
     * later in onRequestPermissionsResult.
     */
    private void checkWriteStoragePermission() {
        String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            fileCopyProcess();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, WRITE_EXTERNAL_STORAGE_REQUEST);
        }
    }

    /**
     * 권한 요청 결과
     *
     * @param requestCode
     * @param permissions 내가 요청한 권한이 배열로 넘어옴
     * @param grantResults 결과
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST) {
            // An empty result array, which occurs when the request is interrupted, is handled like
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fileCopyProcess();
            } else {
                // permission denied: show a message and terminate the app
                final AlertDialog.Builder ab = new AlertDialog.Builder(SplashActivity.this);
                ab.setMessage(getString(R.string.write_storage_permission_denied_msg));
                ab.setNegativeButton(getString(R.string.ok), (dialog, which) -> requestKillProcess(SplashActivity.this));
                ab.show();
            }
        }
    }

    private void fileCopyProcess() {
        // mediaFile is the named folder under the storage root; srcDir is the root itself, scanned
        // for loose backup files.
        String strSourcefile = getString(R.string.folder_name);
        File mediaFile = new File(Environment.getExternalStorageDirectory(), strSourcefile);
        File srcDir = new File(Environment.getExternalStorageDirectory(), "");

        String containFileName = getString(R.string.file_name_contains_backup);

        // Accepts any root entry whose name contains the backup marker string; String.contains is
        // case-sensitive.
        FileFilter fileFilter = new FileFilter() {
            public boolean accept(File file) {
                if (file.getName().contains(containFileName)) {
                    return true;
                }
                return false;
            }
        };

        // 출처 폴더의 내용(파일 목록)을 가져오기
        File[] files = srcDir.listFiles(fileFilter);
        // Nothing to move, because the folder is absent and no file matches, so the app starts at
        // once. A null listing, where the root could not be read, counts as no files.
        if (!mediaFile.exists() && (files == null || files.length <= 0)) {
            startApp();
        } else {
            // Something exists to move: copy only if free space covers it, otherwise report the
            // needed megabytes and end the process when OK is pressed.
            if (isStorageAvailable(mediaFile, files)) {
                new DoFileCopyTask(SplashActivity.this).execute();
            } else {
                String tempText = getResources().getString(R.string.no_available_storage);
                String text = String.format(tempText, needSpaceSize);
                final AlertDialog.Builder ab = new AlertDialog.Builder(SplashActivity.this);
                ab.setMessage(text);
                ab.setNegativeButton(getString(R.string.ok), (dialog, which) -> requestKillProcess(SplashActivity.this));
                ab.show();
            }
        }
    }

    /**
     * Returns true when the free bytes on the first app-specific external directory exceed the
     * folder size, plus matched file sizes, plus 50 MiB. For example, a 10 MiB folder and 5 MiB of
     * files need 65 MiB, so needSpaceSize becomes 65 and the free space must be above 68157440
     * bytes.
     */
    private boolean isStorageAvailable(File mediaFile, File[] files) {
        File[] storesPath;
        // Above API 19 the platform method is called directly; older levels go through the compat
        // helper.
        if (Build.VERSION.SDK_INT > 19) {
            storesPath = getExternalFilesDirs(null);
        } else {
            storesPath = ContextCompat.getExternalFilesDirs(context, null);

        }

        long buffer = 0;
        long freeSize = 0;
        long srcSize = 0;
        long addSrcSize = 0;

        // If no directory is reported, freeSize stays 0, and the check below then fails.
        if (storesPath != null && storesPath.length >= 1) {
            freeSize = Util.getTotalStorageInfo(storesPath[0].getPath()) - Util.getUsedStorageInfo(storesPath[0].getPath());
        }

        // Size errors are swallowed and leave whatever was summed so far. A null file array throws
        // at files.length and lands here, so only the folder size is counted.
        try {
            if (mediaFile.exists()) {
                srcSize = FileUtils.sizeOfDirectory(mediaFile);
            }

            for (int i = 0; i < files.length; i++) {
                addSrcSize += FileUtils.sizeOf(files[i]);
            }
        } catch (Exception e) {
        }

        buffer = srcSize + addSrcSize;
        needSpaceSize = buffer;
        buffer = buffer + MB_50_TO_BYTE;
        needSpaceSize = buffer;

        // Converts bytes to MiB and rounds up. For example, 68157441 bytes / 1048576 ≈ 65.000001,
        // which ceil turns into 66.
        needSpaceSize = (long) Math.ceil(needSpaceSize / 1024.0f / 1024.0f);

        // Zero free space is treated as unknown and rejected; equal sizes also fail because the
        // comparison is strict.
        if (freeSize != 0 && freeSize > buffer) {
            return true;
        }

        return false;
    }

    /**
     * Shows the consent popup; its OK button either continues to the permission check or closes
     * the activity.
     */
    private void showNewNotice() {
        PushPopupWindow popup = new PushPopupWindow(this);
        popup.show(0, 0, 0, 0);
    }

    /**
     * An inner class, so it can write the activity's view fields and chk_info and call the
     * activity's methods.
     */
    private class PushPopupWindow extends HAPopupDialog implements View.OnClickListener {
        public String msg;

        public PushPopupWindow(Context context) {
            super(context);
        }

        public void setMessage(String m) {
            msg = m;
        }

        @Override
        protected void onCreate() {

            ViewGroup container = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.personal_popup, null);
            setContentView(container);

            tvMsg = (TextView) container.findViewById(R.id.tvlink1);
            tvMsg2 = (TextView) container.findViewById(R.id.tvlink2);
            tvGoUrl = (Button) container.findViewById(R.id.btnGo);
            chk1 = (CheckBox) container.findViewById(R.id.personal_chk_1);
            chk2 = (CheckBox) container.findViewById(R.id.personal_chk_2);

            Button btn_pshOK = container.findViewById(R.id.btn_pshOK);

            btn_pshOK.setOnClickListener(this);
            // OK starts disabled and half transparent; the checkbox listeners enable it only while
            // both boxes are checked.
            btn_pshOK.setEnabled(false);
            btn_pshOK.setAlpha(0.5f);

            // Both listeners apply the same rule and read both boxes, so unchecking either one
            // disables OK again.
            chk1.setOnCheckedChangeListener((v, chked) -> {
                if (chk1.isChecked() && chk2.isChecked()) {
                    btn_pshOK.setEnabled(true);
                    btn_pshOK.setAlpha(1f);
                } else {
                    btn_pshOK.setEnabled(false);
                    btn_pshOK.setAlpha(0.5f);
                }
            });

            chk2.setOnCheckedChangeListener((v, chked) -> {
                if (chk1.isChecked() && chk2.isChecked()) {
                    btn_pshOK.setEnabled(true);
                    btn_pshOK.setAlpha(1f);
                } else {
                    btn_pshOK.setEnabled(false);
                    btn_pshOK.setAlpha(0.5f);
                }
            });

            // Each link label opens one tab of the terms page in an external viewer.
            tvMsg.setOnClickListener(v -> {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/member/member_legal_for_app.php#tab-1"));
                SplashActivity.this.startActivity(i);
            });

            tvMsg2.setOnClickListener(v -> {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/member/member_legal_for_app.php#tab-2"));
                SplashActivity.this.startActivity(i);
            });
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_pshOK) {
                if (chk1.isChecked() && chk2.isChecked()) {
                    // Consent is recorded only when both boxes are checked at click time.
                    chk_info = true;
                }
                // Consent is saved before asking for permission, so later launches skip the popup
                // even if permission is then denied.
                if (chk_info) {
                    Util.setPersonalData(context, chk_info);
                    checkWriteStoragePermission();
                } else {
                    SplashActivity.this.finish();
                }
            }
        }
    }


    /**
     * 프로세스 종료
     *
     * @param context
     */
    private void requestKillProcess(Context context) {
        // Below API 8 only the package restart is requested. From API 8 on, the task is moved to
        // the back, the activity finishes, and the process is killed.
        if (android.os.Build.VERSION.SDK_INT < 8) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(getPackageName());
        } else {
            moveTaskToBack(true);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(getPackageName());
        }
    }


    private void checkBannerStatus() {
        // Caches banner settings from the server. Each returned entry is stored through
        // setBannerPref, and visible main-bottom types are collected into the ad-view preference.
        Api.checkBanner(new MyResponse() {

            @Override
            public void onResponse(int statusCode, JSONObject jsonData) {
                // Any result other than SUCCESS, including a missing resultMsg that optString
                // turns into "", leaves all stored banner settings unchanged.
                if (!TextUtils.equals(jsonData.optString("resultMsg"), "SUCCESS")) {
                    return;
                }
                ArrayList<String> adViewList = new ArrayList<>();

                JSONArray bannerList = jsonData.optJSONArray("data");
                if (bannerList != null && bannerList.length() > 0) {
                    for (int i = 0; i < bannerList.length(); i++) {
                        JSONObject data = bannerList.optJSONObject(i);
                        setBannerPref(data);

                        // The two main-bottom types are checked separately; the list keeps each
                        // visible one in server order, and repeated entries from the server would
                        // repeat here.
                        if (TextUtils.equals(data.optString("ad_type"), "BANNER_BOTTOM_MAIN_CUSTOM") && TextUtils.equals(data.optString("is_view"), "Y")) {
                            adViewList.add(data.optString("ad_type"));
                        }

                        if (TextUtils.equals(data.optString("ad_type"), "BANNER_BOTTOM_MAIN") && TextUtils.equals(data.optString("is_view"), "Y")) {
                            adViewList.add(data.optString("ad_type"));
                        }
                    }
                    // Stored only when the data array is non-empty, so an empty array keeps the
                    // previously saved list.
                    Util.setAdViewPref(getApplicationContext(), adViewList);
                }
            }

            // On network failure, a built-in default in which every listed banner has is_view N is
            // written through setBannerPref; the ad-view list is not touched.
            @Override
            public void onFailure(Call call, IOException e) {
                // fallback banner settings: every banner hidden
                String response = "{\t\t\t\t\t\t\t\t\t\t\t" +
                        "  \"resultCode\": \"0000\",                " +
                        "  \"resultMsg\": \"SUCCESS\",              " +
                        "  \"data\": [                              " +
                        "    {                                      " +
                        "      \"vendor\": \"ADMOB\",               " +
                        "      \"ad_type\": \"BANNER_BOTTOM_MAIN\",      " +
                        "      \"is_view\": \"N\"                   " +
                        "    },                                     " +
                        "    {                                      " +
                        "      \"vendor\": \"ADMOB\",               " +
                        "      \"ad_type\": \"BANNER_BOTTOM_HISTOR\",      " +
                        "      \"is_view\": \"N\"                   " +
                        "    },                                     " +
                        "    {                                      " +
                        "      \"vendor\": \"ADMOB\",               " +
                        "      \"ad_type\": \"SQUARE_DIALOG\",      " +
                        "      \"is_view\": \"N\"                   " +
                        "    },                                     " +
                        "    {                                      " +
                        "      \"vendor\": \"ADMOB\",               " +
                        "      \"ad_type\": \"FULL_QUIT\",          " +
                        "      \"is_view\": \"N\"                   " +
                        "    }\t\t\t\t\t\t\t\t\t\t" +
                        "  ],                                       " +
                        "  \"apiType\": \"check_banner\"            " +
                        "}                                          ";

                try {
                    // The tabs and padding spaces inside the literal are plain whitespace, which
                    // the JSON parser ignores.
                    JSONObject jsonData = new JSONObject(response);
                    JSONArray bannerList = jsonData.optJSONArray("data");
                    if (bannerList != null && bannerList.length() > 0) {
                        for (int i = 0; i < bannerList.length(); i++) {
                            JSONObject data = bannerList.optJSONObject(i);
                            setBannerPref(data);
                        }
                    }
                } catch (Exception ex) {
                    e.printStackTrace();
                }
                // The base failure handling still runs after the defaults are written.
                super.onFailure(call, e);
            }
        });
    }

    /**
     * Writes into the preference file named by PREF_BANNER.FILE_KEY plus the vendor, using ad_type
     * as the key and is_view as the value. For example, vendor ADMOB and ad_type FULL_QUIT give
     * file FILE_KEY+"ADMOB", key FULL_QUIT, value "N"; missing fields become "".
     */
    private void setBannerPref(JSONObject data) {
        String vendor = data.optString("vendor");
        String adType = data.optString("ad_type");
        String isView = data.optString("is_view");
        Util.setPref(context, Util.PREF_BANNER.FILE_KEY + vendor, adType, isView);
    }

    /**
     * Called on the main thread from fileCopyProcess or from the copy task's onPostExecute. The
     * greeting is posted at 500 ms and the loading task at 600 ms, so the toast is queued before
     * the main screen opens.
     */
    private void startApp() {

        Handler handler = new Handler();

        handler.postDelayed(this::showToast, 500);


        Handler handler2 = new Handler();
        handler2.postDelayed(
                () -> new DoBabyInfoLoadingTask().execute((Object) null, (Object) null, (Object[]) null), 600);
    }

    private void showToast() {

        // Greets only when baby 0 exists in the database. _name_, _day_ and _month_ are replaced;
        // for example, a day count of 120 and a month text of "4" give "120" and "(4)", and an
        // empty month text removes the placeholder.
        if (Util.getBabyNameFromDB(SplashActivity.this, 0) != null) {
            String greeting = getResources().getString(R.string.greeting);
            BirthCountItem bcItem = Util.getBirthCountAge(SplashActivity.this);

            String text = greeting.replace("_name_", Util.getBabyname(SplashActivity.this));
            text = text.replace("_day_", bcItem.getDayCount() + "");
            if (!TextUtils.isEmpty(bcItem.getMonthCount()))
                text = text.replace("_month_", "(" + bcItem.getMonthCount() + ")");
            else
                text = text.replace("_month_", "");

            HAToast m_Toast = new HAToast(context);
            m_Toast.makeShow(getApplicationContext(), text, Toast.LENGTH_LONG);
        }
    }

    /**
     * Static, and holds the activity only through a weak reference that onPreExecute resolves once
     * into the activity field used by the later steps.
     */
    private static class DoFileCopyTask extends AsyncTask<String, Integer, Boolean> {

        ProgressDialog mCopyProgressDialog = null;
        private WeakReference<SplashActivity> activityReference;
        SplashActivity activity;

        DoFileCopyTask(SplashActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {

            activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // An indeterminate dialog that cannot be cancelled, shown until onPostExecute or
            // onCancelled dismisses it.
            mCopyProgressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.file_is_copying), true);
            mCopyProgressDialog.setCancelable(false); // not cancelable
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // Moves loose backup files first and the named folder second, always into app-specific
            // external storage under the same names, then returns true, so onPostExecute always
            // starts the app.
            File srcDir = new File(Environment.getExternalStorageDirectory(), "");

            FileFilter fileFilter = new FileFilter() {
                public boolean accept(File file) {
                    if (file.getAbsolutePath().contains(activity.getString(R.string.file_name_contains_backup))) {
                        return true;
                    }
                    return false;
                }
            };

            // 출처 폴더의 내용(파일 목록)을 가져오기
            File[] files = srcDir.listFiles(fileFilter);

            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File destination = new File(activity.getExternalFilesDir(null), files[i].getName());
                    try {
                        FileUtils.copyFile(files[i], destination);
                        // Runs only if the copy succeeded, because a throwing copyFile skips it; a
                        // failed file is logged and the loop moves on to the next one.
                        FileUtils.forceDelete(files[i]);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            String strSourcefile = activity.getString(R.string.folder_name);
            File destDir = new File(activity.getExternalFilesDir(null), strSourcefile);

            // The destination folder is created ahead of the copy so that it exists even when
            // there is nothing to copy into it.
            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            srcDir = new File(Environment.getExternalStorageDirectory(), strSourcefile);

            try {
                // Merges into the existing destination; the source is deleted only after a
                // successful copy. A missing source folder raises an IOException, which is caught
                // here.
                FileUtils.copyDirectory(srcDir, destDir);
                FileUtils.deleteDirectory(srcDir);

            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onCancelled() {
            mCopyProgressDialog.dismiss();
            mCopyProgressDialog = null;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean isOkToSkip) {
            // Dismisses the progress dialog, then continues to the normal start path with the
            // greeting and the loading task.
            mCopyProgressDialog.dismiss();
            mCopyProgressDialog = null;
            if (isOkToSkip) {
                activity.startApp();
            }
            super.onPostExecute(isOkToSkip);
        }
    }

    // 초기화 작업을 백그라운드 스레드에서 처리
    class DoBabyInfoLoadingTask extends AsyncTask<Object, Object, Object> {

        ProgressDialog progDialog;

        @Override
        protected void onPreExecute() {
        }

        /**
         * Method to perform task in the background thread
         * Save 3 item of baby information and set whether free version data import is enabled.
         */
        @Override
        protected Object doInBackground(Object... params) {

            // The legacy-preference migration and profile caching run before the import flag is
            // set, both on the worker thread.
            setBabyInfo();
            setEnableFreeDataImport();
            return null;
        }

        /**
         * Method to perform job after task in the background thread is finished
         */
        @Override
        protected void onPostExecute(Object result) {

            Intent intent = new Intent(SplashActivity.this, MainActivity2.class);
            startActivity(intent);
            // Applied right after startActivity so that the fade-in animation is used for this
            // transition.
            overridePendingTransition(R.anim.main_fadein, R.anim.hold);

            // The splash is finished so that back from the main screen does not return to it.
            finish();
        }
    }

    /**
     * Import is enabled at most once. The counter must be 0, the free version must be installed,
     * and its data must be importable; the counter is then set to 1, so every later launch stores
     * false.
     */
    private void setEnableFreeDataImport() {

        ImportFreeDBHelper dbHelper = new ImportFreeDBHelper(getApplicationContext(), SplashActivity.this);
        // 프리버전 import flag 가져오기
        int importFlag = Util.getMainFreeDataImportCount(getApplicationContext());

        if (importFlag == 0 && dbHelper.isFreeVersionInstalled() && dbHelper.isEableFreeVersionDataImport()) {
            Util.setMainFreeDataImportCount(getApplicationContext(), 1);
            Util.setEnableFreeDataImportPref(getApplicationContext(), true);
        } else {
            Util.setEnableFreeDataImportPref(getApplicationContext(), false);
        }
    }

    /**
     * 아기 정보 설정
     */
    private void setBabyInfo() {

        // Migration: when baby 0 is missing from the database and the old preference file still
        // has NAME, the legacy values are written as baby 0, then the four legacy keys are
        // removed.
        if (Util.getBabyNameFromDB(getApplicationContext(), 0) == null) {
            SharedPreferences myPrefs = getSharedPreferences("TouchMeBaby", Context.MODE_PRIVATE);
            boolean containsOldName = myPrefs.contains("NAME");
            if (containsOldName) {
                // Import baby info from pref
                Util.saveBabyInfoDB(
                        getApplicationContext(),
                        Util.getBabyname(SplashActivity.this),
                        Util.getBabyBirthDay(SplashActivity.this),
                        Util.getBabySex(SplashActivity.this),
                        0,
                        Util.getBabyTopBar(SplashActivity.this)
                );
                SharedPreferences.Editor prefsPrivateEditor = myPrefs.edit();
                prefsPrivateEditor.remove("NAME");
                prefsPrivateEditor.remove("BIRTHDAY");
                prefsPrivateEditor.remove("SEX");
                prefsPrivateEditor.remove("TOPBAR");
                // commit writes synchronously, which is acceptable here because this runs on the
                // worker thread.
                prefsPrivateEditor.commit();
            }
        }

        // Write BabyInfo to Pref
        for (int i = 0; i < 3; i++) {
            BabyInfo item = getBabyInfo(i);
            if (item.getiBabyID() == -1)
                continue;
            // Pref 에 기록
            Util.saveBabyInfoPref(getApplicationContext(), item.getStrName(), item.getStrBirthday(), item.getiSex(), item.getiBabyID(), item.isTopBar());
        }
    }

    /**
     * A plain holder for one baby row; its defaults apply only until getBabyInfo sets every field.
     */
    class BabyInfo {
        // 아기정보
        private int iBabyID = 0;
        private String strName = "";
        private String strBirthday = "";
        private int iSex = 0;

        private boolean topBar = true;

        public boolean isTopBar() {
            return topBar;
        }

        public void setTopBar(boolean topBar) {
            this.topBar = topBar;
        }

        public int getiBabyID() {
            return iBabyID;
        }

        public String getStrName() {
            return strName;
        }

        public String getStrBirthday() {
            return strBirthday;
        }

        public int getiSex() {
            return iSex;
        }
        public void setiBabyID(int iBabyID) {this.iBabyID = iBabyID;}
        public void setStrName(String strName) {this.strName = strName;}
        public void setStrBirthday(String strBirthday) {this.strBirthday = strBirthday;}
        public void setiSex(int iSex) {this.iSex = iSex;}
    }

    /**
     * Reads the row for the given baby_id and uses only the first match. With no row, it returns
     * id -1, an empty name and birthday, sex 0 and a top bar of true. Each call opens, then
     * closes, its own cursor, database and helper.
     */
    private BabyInfo getBabyInfo(int iSelectBabyID) {
        // 기존 저장된 정보가 있다면 출력
        BabyInfoDBHelper babyInfoDB = new BabyInfoDBHelper(context);
        SQLiteDatabase db = babyInfoDB.getReadableDatabase();

        Cursor cursor = db.query("tbBabyInfo", new String[]{"baby_id", "baby_name", "birth_day", "sex", "top_bar"}, "baby_id = '" + iSelectBabyID + "'", null, null, null, null);

        int iBabyID = -1;
        String strName = "";
        String strBirthday = "";
        int iSex = 0;
        boolean topBar = true;
        if (cursor != null && cursor.moveToNext()) {
            iBabyID = cursor.getInt(0);
            strName = cursor.getString(1);
            strBirthday = cursor.getString(2);
            iSex = cursor.getInt(3);
            // top_bar is stored as an integer; any value above 0 means true.
            topBar = cursor.getInt(4) > 0;

        }

        BabyInfo item = new BabyInfo();
        item.setiBabyID(iBabyID);
        item.setStrName(strName);
        item.setStrBirthday(strBirthday);
        item.setiSex(iSex);
        item.setTopBar(topBar);

        cursor.close();
        db.close();
        babyInfoDB.close();
        return item;

    }
}
